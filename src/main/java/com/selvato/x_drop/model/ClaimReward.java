package com.selvato.x_drop.model;

import java.util.List;

/**
 * Reply of view_reward.php: code "1" with the coupon codes the user earned, or "0".
 */
public class ClaimReward {
    private String code;
    private List<String> coupon;

    public String getCode() {
        return code;
    }

    public List<String> getCoupon() {
        return coupon;
    }
}
