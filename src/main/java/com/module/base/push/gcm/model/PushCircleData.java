package com.module.base.push.gcm.model;

/**
 * A circle push with its report, as the message store saves it.
 */
public class PushCircleData {
    public PushReport report;
    public PushCircle custData;

    public PushCircleData(PushCircle circle, PushReport report) {
        this.custData = circle;
        this.report = report;
    }
}
