package com.xiaomi.utils;

/**
 * Stand-in for the Xiaomi SDK utils' Version (not served): a four-part version number.
 */
public class Version {

    private final int major;
    private final int minor;
    private final int patch;
    private final int build;

    public Version(int major, int minor, int patch, int build) {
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
