package com.alnedex.datasdk.model.entity.feedback;

/**
 * One feedback choice on a piece of content, sent by XZDataAgent.sendFeedback.
 */
public class XZDataFeedbackModel {
    public String contentId;
    public String feedbackId;
    public String feedbackType;
    public String remark;

    public XZDataFeedbackModel(String contentId, String feedbackId, String feedbackType, String remark) {
        this.contentId = contentId;
        this.feedbackId = feedbackId;
        this.feedbackType = feedbackType;
        this.remark = remark;
    }
}
