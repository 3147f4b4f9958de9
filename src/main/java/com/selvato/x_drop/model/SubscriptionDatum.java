/*
 * One package row filled by Gson, which maps each snake_case key through its annotation. Counts
 * and prices stay strings as they arrive, so a caller must parse them before doing arithmetic.
 */
package com.selvato.x_drop.model;

import com.google.gson.annotations.SerializedName;

/**
 * One subscription package. is_subscribed is 1 once the user holds it; the coupon code and the
 * remaining orders then apply.
 */
public class SubscriptionDatum {
    /**
     * Boxed, so a missing key leaves it null, and unboxing it then throws a NullPointerException.
     */
    private Integer id;
    @SerializedName("package_type")
    private String packageType;
    @SerializedName("no_of_drops")
    private String noOfDrops;
    private String validity;
    private String amount;
    @SerializedName("actual_price")
    private String actualPrice;
    /**
     * The same holds here: check for null or compare with Integer equality rather than unboxing to
     * test for 1.
     */
    @SerializedName("is_subscribed")
    private Integer isSubscribed;
    @SerializedName("coupon_code")
    private String couponCode;
    @SerializedName("orders_remaining")
    private String ordersRemaining;

    public Integer getId() {
        return id;
    }

    public String getPackageType() {
        return packageType;
    }

    public String getNoOfDrops() {
        return noOfDrops;
    }

    public String getValidity() {
        return validity;
    }

    public String getAmount() {
        return amount;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public Integer getIsSubscribed() {
        return isSubscribed;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getOrdersRemaining() {
        return ordersRemaining;
    }
}
