package com.selvato.x_drop.model;

import java.io.Serializable;

/**
 * A runner as the backend answers it (runner location, placed order). The coordinates arrive as
 * strings. Passed between screens as a Serializable extra.
 */
public class RunnerBean implements Serializable {
    private String name;
    private String mobile;
    private String photo;
    private String latitude;
    private String longitude;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
