package com.selvato.x_drop.model;

import java.util.List;

/**
 * Reply of show_notifications.php: the user's notifications under "data".
 */
public class NotificationModel {
    private List<NotiData> data;

    public List<NotiData> getData() {
        return data;
    }
}
