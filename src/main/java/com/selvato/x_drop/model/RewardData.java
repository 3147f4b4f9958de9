package com.selvato.x_drop.model;

import java.util.List;

/**
 * Reply of user_reward.php: status "1" with the invites, or "0".
 */
public class RewardData {
    private String status;
    private List<Invite> invites;

    public String getStatus() {
        return status;
    }

    public List<Invite> getInvites() {
        return invites;
    }
}
