package com.selvato.x_drop.model;

/**
 * A user who signed up with this user's referral code (one entry of user_reward.php's "invites").
 */
public class Invite {
    private String id;
    private String name;
    private String surname;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }
}
