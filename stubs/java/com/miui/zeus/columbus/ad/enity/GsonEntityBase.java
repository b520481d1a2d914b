package com.miui.zeus.columbus.ad.enity;

/**
 * Stand-in for Xiaomi columbus' GsonEntityBase (the columbus SDK is not served): the base of the
 * entities its bundled Gson fills from a response.
 */
public abstract class GsonEntityBase {
}
