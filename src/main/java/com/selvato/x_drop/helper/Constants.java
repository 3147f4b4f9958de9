package com.selvato.x_drop.helper;

/**
 * Keys of the order flow: the pickup (Src*) is kept in the "OrderPrif" preferences, the drop
 * (Des*) and the sender travel in the bundles between the booking screens.
 */
public class Constants {
    public static final String SrcAddress = "SrcAddress";
    public static final String SrcBuilding = "SrcBuilding";
    public static final String SrcLandmark = "SrcLandmark";
    public static final String SrcUserName = "SrcUserName";
    public static final String SrcMobileNumber = "SrcMobileNumber";
    public static final String DesAddress = "DesAddress";
    public static final String DesBuilding = "DesBuilding";
    public static final String DesLandmark = "DesLandmark";
    /**
     * Key of the sender choice; its value is "Other" when the parcel is sent for someone else.
     */
    public static final String SelectOther = "Other";
}
