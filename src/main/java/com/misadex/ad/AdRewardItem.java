/*
 * Immutable pair of a reward's type and amount, passed to onUserEarnedReward.
 */
package com.misadex.ad;

/**
 * 激励视频的奖励：平台给出的奖励类型和数量
 */
public class AdRewardItem {

    public final String type;
    public final int amount;

    public AdRewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
