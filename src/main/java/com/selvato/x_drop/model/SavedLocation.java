/*
 * One saved place as a Realm row: a tag, an optional name, the address parts and its coordinates,
 * read and written through plain getters and setters. Tests look rows up with string queries on
 * the field names "street" and "id", and read the highest id as the newest row, so renaming a
 * field breaks those queries.
 */
package com.selvato.x_drop.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A place the user saved under a tag (Home, Work or Other, with a name for Other).
 */
public class SavedLocation extends RealmObject {
    /**
     * Realm keeps this key unique but does not assign it, so the caller must set an id before the
     * row is stored.
     */
    @PrimaryKey
    private int id;
    private String tag;
    private String name;
    private String building;
    private String landmark;
    private String street;
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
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
}
