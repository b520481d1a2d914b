package com.module.circle.home.model;

/**
 * A server answer's payload together with the extra values that came with it (counts ...).
 */
public class CircleServerPackage<D, C> {

    private final D data;
    private final C counts;

    public CircleServerPackage(D data, C counts) {
        this.data = data;
        this.counts = counts;
    }

    public D getData() {
        return data;
    }

    public C getCounts() {
        return counts;
    }
}
