package com.alnedex.datasdk.module.news;

/**
 * Told when cached data must be dropped, e.g. after the user id changed or the server asked for a
 * reset of a scenario.
 */
public interface IResetListener {

    void onReset();
}
