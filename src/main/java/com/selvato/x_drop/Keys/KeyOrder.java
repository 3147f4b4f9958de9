/*
 * String constants naming the "Orders" collection, runner rating and feedback entries, and the
 * field names of an order record. The order fields cover its status, ids, cost, coupon, date,
 * description, payment and parcel type, then source and destination coordinates, sender and
 * recipient names and phones, and the runner's details. Code that reads or writes an order uses
 * these constants so each field name is spelled in only one place.
 */
package com.selvato.x_drop.Keys;

public class KeyOrder
{
    /**
     * Names of collections or entries rather than fields inside one order.
     */
    public static final String KEY_ORDER ="Orders" ;
    public static final String KEY_RATING ="runnerRating" ;
    public static final String KEY_FEEDBACK ="runnerFeedback" ;

    public static final String KEY_ORDER_STATUS = "status";
    /**
     * The order's id is read and written under the field "courier_id".
     */
    public static final String KEY_ORDER_ID = "courier_id";
    public static final String KEY_ORDER_USER_ID = "user_id";
    public static final String KEY_ORDER_COST = "cost";
    public static final String KEY_ORDER_COUPON_CODE = "coupon_code";
    public static final String KEY_ORDER_CREATE_DATE = "creation_date";
    public static final String KEY_ORDER_DESCRIPTION = "description";
    public static final String KEY_ORDER_PAYMENT_STATUS = "payment_status";
    public static final String KEY_ORDER_PARCEL_TYPE = "parcel_type";

    /**
     * Coordinates are split into separate latitude and longitude fields for the source point and
     * the destination point.
     */
    public static final String KEY_ORDER_DES_LATITUDE = "des_latitude";
    public static final String KEY_ORDER_DES_LONGITUDE = "des_longitude";
    public static final String KEY_ORDER_SRC_LATITUDE = "src_latitude";
    public static final String KEY_ORDER_SRC_LONGITUDE = "src_longitude";

    public static final String KEY_ORDER_ADDRESS = "address";
    public static final String KEY_ORDER_TO_ADDRESS = "to_address";
    public static final String KEY_ORDER_TO_MOBILE = "to_mobile";
    public static final String KEY_ORDER_TO_NAME = "to_name";
    public static final String KEY_ORDER_FROM_MOBILE = "from_mobile";
    public static final String KEY_ORDER_FROM_NAME = "from_name";

    /**
     * The runner fields use bare names with no prefix, so "name" and "mobile" here belong to the
     * runner, not to the sender or recipient.
     */
    public static final String KEY_ORDER_RUNNER_MOBILE = "mobile";
    public static final String KEY_ORDER_RUNNER_NAME = "name";
    public static final String KEY_ORDER_RUNNER_ID = "runner_id";
    public static final String KEY_ORDER_RUNNER_PHOTO = "photo";

}
