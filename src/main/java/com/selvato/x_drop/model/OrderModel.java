/*
 * Realm model of one order, holding its addresses, both end points, status, payment, cost, runner,
 * rating and feedback in plain fields behind getters and setters. Realm persists the fields
 * themselves, so their names and types form the stored schema.
 */
package com.selvato.x_drop.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An order of the user, cached in Realm from get_orders.php. The id is the backend's courier_id.
 * Field names are the ones queried by name ("id", "user_id").
 */
public class OrderModel extends RealmObject {
    /**
     * Primary key, so the cache holds at most one row per id.
     */
    @PrimaryKey
    private int id;
    /**
     * orderNo is separate from the primary key id, and this class does not require it to be
     * unique.
     */
    private int orderNo;
    /**
     * Set, but never read through a getter; it serves only as a query field.
     */
    private int user_id;
    private String address;
    private String description;
    private String to_name;
    private String to_address;
    private String to_mobile;
    private String parcel_type;
    /**
     * Each end point is stored as two plain doubles, since Realm stores no LatLng; a caller
     * rebuilds a point from the matching latitude and longitude getters.
     */
    private double src_latitude;
    private double src_longitude;
    private double des_latitude;
    private double des_longitude;
    /**
     * status and payment_status are free strings; this class checks them against no set of allowed
     * values.
     */
    private String status;
    private String payment_status;
    /**
     * cost is text, so any arithmetic needs parsing first.
     */
    private String cost;
    /**
     * rating and runner_id default to 0 until set.
     */
    private double rating;
    private int runner_id;
    private String runner_name;
    private String runner_photo;
    private String runner_mobile;
    /**
     * Date and time are separate strings, with no format enforced here.
     */
    private String creation_date;
    private String creation_time;
    private String user_feedback;
    private String from_name;
    /**
     * from_mobile has a setter but, unlike from_name, no getter.
     */
    private String from_mobile;
    /**
     * Stays null until setCoupon_code is called.
     */
    private String coupon_code;

    public int getId() {
        return id;
    }

    /**
     * Realm does not allow changing the primary key of an object it already manages, so set the id
     * before the object is stored.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getTo_address() {
        return to_address;
    }

    public void setTo_address(String to_address) {
        this.to_address = to_address;
    }

    public String getTo_mobile() {
        return to_mobile;
    }

    public void setTo_mobile(String to_mobile) {
        this.to_mobile = to_mobile;
    }

    public String getParcel_type() {
        return parcel_type;
    }

    public void setParcel_type(String parcel_type) {
        this.parcel_type = parcel_type;
    }

    public double getSrc_latitude() {
        return src_latitude;
    }

    public void setSrc_latitude(double src_latitude) {
        this.src_latitude = src_latitude;
    }

    public double getSrc_longitude() {
        return src_longitude;
    }

    public void setSrc_longitude(double src_longitude) {
        this.src_longitude = src_longitude;
    }

    public double getDes_latitude() {
        return des_latitude;
    }

    public void setDes_latitude(double des_latitude) {
        this.des_latitude = des_latitude;
    }

    public double getDes_longitude() {
        return des_longitude;
    }

    public void setDes_longitude(double des_longitude) {
        this.des_longitude = des_longitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getRunner_id() {
        return runner_id;
    }

    public void setRunner_id(int runner_id) {
        this.runner_id = runner_id;
    }

    public String getRunner_name() {
        return runner_name;
    }

    public void setRunner_name(String runner_name) {
        this.runner_name = runner_name;
    }

    public String getRunner_photo() {
        return runner_photo;
    }

    public void setRunner_photo(String runner_photo) {
        this.runner_photo = runner_photo;
    }

    public String getRunner_mobile() {
        return runner_mobile;
    }

    public void setRunner_mobile(String runner_mobile) {
        this.runner_mobile = runner_mobile;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(String creation_time) {
        this.creation_time = creation_time;
    }

    public String getUser_feedback() {
        return user_feedback;
    }

    public void setUser_feedback(String user_feedback) {
        this.user_feedback = user_feedback;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public void setFrom_mobile(String from_mobile) {
        this.from_mobile = from_mobile;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }
}
