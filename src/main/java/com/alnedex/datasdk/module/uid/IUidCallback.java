package com.alnedex.datasdk.module.uid;

/**
 * Told by UidManager when a uid is known, or when getting one has failed for good.
 */
public interface IUidCallback {

    void getUidOk(String uid);

    void onFailed(String reason);
}
