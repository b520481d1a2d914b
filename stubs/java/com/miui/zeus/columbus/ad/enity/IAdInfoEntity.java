package com.miui.zeus.columbus.ad.enity;

/**
 * Stand-in for Xiaomi columbus' IAdInfoEntity (the columbus SDK is not served).
 */
public interface IAdInfoEntity {

    long getId();

    String getAdPassBack();
}
