package com.module.circle.chat.controller;

/**
 * What every chat controller does for its screen: let go of the screen when it closes.
 */
public interface CircleBaseController {

    void onDestroy();
}
