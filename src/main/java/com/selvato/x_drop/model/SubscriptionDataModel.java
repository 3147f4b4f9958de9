/*
 * Parsed by Gson: code and message keep the reply's own key names, while the package list comes
 * from the snake_case subscription_data key and stays null when that key is absent.
 */
package com.selvato.x_drop.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of subscription_data.php: code "1" with the packages, or "0" with a message.
 */
public class SubscriptionDataModel {
    private String code;
    private String message;
    @SerializedName("subscription_data")
    private List<SubscriptionDatum> subscriptionData;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<SubscriptionDatum> getSubscriptionData() {
        return subscriptionData;
    }
}
