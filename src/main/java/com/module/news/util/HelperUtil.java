package com.module.news.util;

/**
 * Shared timing of the news screens.
 */
public class HelperUtil {

    /** When a pager of the short videos last switched (or re-set) its page, in ms since the epoch. */
    public static long lastPageSwitchTime;
}
