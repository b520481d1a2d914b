// Stand-in for Huawei HMS (not served by Maven Central): HMS Core is never available here, so
// LocationManager always takes the platform location path. Called members only.
package com.huawei.hms.common;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
