/*
 * Holds the signed-in user's profile as Gson reads it. The fields carry the JSON key names
 * themselves, including profile_img and referral_code, so renaming one stops it from being filled
 * or written. Only name, lastname, email, profile_img and address can be changed in place; id,
 * mobile and rating are set from the parsed reply alone.
 */
package com.selvato.x_drop.model;

/**
 * The signed-in user, parsed by Gson from the login, registration and rating replies and stored
 * as JSON under USERDETAILS.
 */
public class UserBean {
    private int id;
    private String name;
    private String lastname;
    private String email;
    private String mobile;
    private String profile_img;
    private String address;
    private String referral_code;
    /**
     * A reply without a rating key leaves it at 0.
     */
    private float rating;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public void setProfile_img(String profile_img) {
        this.profile_img = profile_img;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public float getRating() {
        return rating;
    }
}
