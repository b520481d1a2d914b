package com.miui.zeus.columbus.remote;

import com.miui.zeus.columbus.ad.nativead.NativeAdError;

/**
 * Stand-in for Xiaomi columbus' ApiResult (the columbus SDK is not served): a response entity or
 * the error of a failed request.
 */
public class ApiResult<T> {

    public final T result;
    public final NativeAdError error;

    private ApiResult(T result, NativeAdError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ApiResult<T> success(T result) {
        return new ApiResult<>(result, null);
    }

    public static <T> ApiResult<T> failure(NativeAdError error) {
        return new ApiResult<>(null, error);
    }

    public boolean isSuccessful() {
        return error == null;
    }
}
