package com.module.circle.detail.listener;

/**
 * Told the user's role in the circle as the circle's post list answered it.
 */
public interface UpdateRoleIdListener {

    void updateRoleId(int roleId);
}
