package com.module.base.circle.home.controller;

/**
 * Told when the circle module found something new: flag 1 for the circle list page, 2 for the
 * second page, other values for a plain red point.
 */
public interface RedDotListener {

    void onLoadCircleRedDot(int flag);
}
