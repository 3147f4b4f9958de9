package com.selvato.x_drop.model;

import com.google.gson.annotations.SerializedName;

/**
 * One notification row: title, description and when it was made.
 */
public class NotiData {
    private String title;
    private String description;
    @SerializedName("created_at")
    private String createdAt;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
