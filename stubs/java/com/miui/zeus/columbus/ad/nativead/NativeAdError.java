package com.miui.zeus.columbus.ad.nativead;

/**
 * Stand-in for Xiaomi columbus' NativeAdError (the columbus SDK is not served).
 */
public class NativeAdError {

    public static final NativeAdError NO_FILL = new NativeAdError(1001, "No fill");
    public static final NativeAdError SERVER_ERROR = new NativeAdError(2000, "Server error");
    public static final NativeAdError INTERNAL_ERROR = new NativeAdError(2001, "Internal error");

    private final int errorCode;
    private final String errorMessage;

    public NativeAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
