package com.miui.zeus.columbus.util;

/**
 * Stand-in for Xiaomi columbus' SdkVersion (the columbus SDK is not served).
 */
public class SdkVersion {

    private final int major;
    private final int minor;
    private final int patch;
    private final int build;

    public SdkVersion(int major, int minor, int patch, int build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.build = build;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + "." + build;
    }
}
