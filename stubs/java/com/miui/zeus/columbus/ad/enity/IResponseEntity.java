package com.miui.zeus.columbus.ad.enity;

/**
 * Stand-in for Xiaomi columbus' IResponseEntity (the columbus SDK is not served).
 */
public interface IResponseEntity {

    int getStatus();

    boolean isSuccessful();

    String getErrorMessage();
}
