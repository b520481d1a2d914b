package com.module.base.account;

/**
 * The header of a user's page: who the user is, their fans, and how the signed-in user stands
 * with them.
 */
public class AccountInfo {

    public String userId;
    public String userName;
    /**
     * Head picture URL.
     */
    public String avatar;
    /**
     * Fans count as shown.
     */
    public String fans;
    /**
     * Posts count as shown.
     */
    public String postCount;
    /**
     * 0 the signed-in user's own page, 1 friend request sent, 2 friends, else not friends.
     */
    public int friendStatus;
}
