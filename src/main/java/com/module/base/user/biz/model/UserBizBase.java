package com.module.base.user.biz.model;

/**
 * An entry of a user-centre list (the message centre keeps a list of these for its notification
 * page).
 */
public class UserBizBase {
}
