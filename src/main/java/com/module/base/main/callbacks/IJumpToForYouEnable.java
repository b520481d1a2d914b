package com.module.base.main.callbacks;

/**
 * A parent fragment that says whether its channel pages may jump to the "For You" channel.
 */
public interface IJumpToForYouEnable {

    boolean isJumpToForYouEnabled();
}
