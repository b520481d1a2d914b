package com.miui.zeus.columbus.util;

import com.xiaomi.utils.Version;

/**
 * Stand-in for Xiaomi columbus' SdkVersion (the columbus SDK is not served): a four-part version
 * number, as the Xiaomi SDK utils' Version.
 */
public class SdkVersion extends Version {

    public SdkVersion(int major, int minor, int patch, int build) {
        super(major, minor, patch, build);
    }
}
