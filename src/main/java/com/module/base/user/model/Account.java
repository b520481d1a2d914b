package com.module.base.user.model;

/**
 * A user as the circle's personal centre shows them (the "data" of getPersonCenterInfo, read with
 * Gson).
 */
public class Account {

    public long userId;
    public String userName;
    /**
     * Head picture URL.
     */
    public String icon;
    public int postCount;
    public int circleCount;
    public int friendCount;
    /**
     * How the signed-in user stands with this user: 0 own page, 1 friend request sent, 2 friends,
     * else not friends.
     */
    public int status;
    public String cpack;

    public Account(long userId) {
        this.userId = userId;
    }
}
