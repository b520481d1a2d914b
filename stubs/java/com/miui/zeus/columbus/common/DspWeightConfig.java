package com.miui.zeus.columbus.common;

/**
 * Stand-in for Xiaomi columbus' DspWeightConfig (the columbus SDK is not served): a bidding dsp and
 * its weight.
 */
public class DspWeightConfig {

    private final String dsp;
    private final int weight;

    public DspWeightConfig(String dsp, int weight) {
        this.dsp = dsp;
        this.weight = weight;
    }

    public String getDsp() {
        return dsp;
    }

    public int getWeight() {
        return weight;
    }
}
