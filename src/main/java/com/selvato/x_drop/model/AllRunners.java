/*
 * Realm model of a runner; SearchPickUpActivity.markRunners reads every stored row and places a
 * marker titled with the name at its latitude and longitude.
 */
package com.selvato.x_drop.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A runner near the pickup point, cached in Realm from get_all_runner.php.
 */
public class AllRunners extends RealmObject {
    /**
     * The primary key keeps one row per id.
     */
    @PrimaryKey
    private int id;
    private String name;
    /**
     * Email, mobile and photo have setters only, so the shown code fills them but never reads them
     * back.
     */
    private String email;
    private String mobile;
    private double latitude;
    private double longitude;
    private String photo;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
