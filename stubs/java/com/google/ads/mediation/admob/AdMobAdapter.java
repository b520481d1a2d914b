package com.google.ads.mediation.admob;

/**
 * Stand-in for AdMob's mediation adapter class (play-services-ads is not served): the key of the
 * AdMob network extras in an AdRequest.
 */
public final class AdMobAdapter {
}
