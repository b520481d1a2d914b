package com.module.base.push.gcm.model;

/**
 * A circle post push with its report, as the message store saves it.
 */
public class PushCirclePostData {
    public PushReport report;
    public PushPost custData;

    public PushCirclePostData(PushPost post, PushReport report) {
        this.custData = post;
        this.report = report;
    }
}
