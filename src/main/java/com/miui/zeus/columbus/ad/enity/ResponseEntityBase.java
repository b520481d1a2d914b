/*
 * Abstract base for server responses parsed from JSON. It maps "code" to a status and "message" to
 * an error text, and treats a status of zero as success.
 */
package com.miui.zeus.columbus.ad.enity;

import com.miui.zeus.google.gson.annotations.Expose;
import com.miui.zeus.google.gson.annotations.SerializedName;

public abstract class ResponseEntityBase extends GsonEntityBase implements IResponseEntity {
    @Expose
    @SerializedName(value = "code")
    private int status = -1;

    @Override
    public final int getStatus() {
        return status;
    }

    @Override
    public final boolean isSuccessful() {
        return 0 == status;
    }

    @Expose
    @SerializedName(value = "message")
    private String errorMessage;

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }
}
