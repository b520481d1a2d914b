package com.alnedex.datasdk;

/**
 * Configuration handed to XZSDKManager.init by the host app.
 */
class DataSdkConfig {

    // xzlibsdk配置参数
    static String configA;
    static String configB;

    /**
     * Hex XXTEA key for the third-party account data sent on login and bind (see InvxxTea). The
     * host app supplies none, so it stays empty and InvxxTea pads it to an all-zero key.
     */
    static String key = "";
}
