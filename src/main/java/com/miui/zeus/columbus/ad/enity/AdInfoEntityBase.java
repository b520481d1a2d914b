/*
 * Abstract base for ad-info entities read from JSON. It holds an id and a pass-back string stored
 * under the key "ex".
 */
package com.miui.zeus.columbus.ad.enity;

import com.miui.zeus.columbus.util.StringUtils;
import com.miui.zeus.google.gson.annotations.Expose;
import com.miui.zeus.google.gson.annotations.SerializedName;

public abstract class AdInfoEntityBase extends GsonEntityBase implements IAdInfoEntity {
    @Expose
    private long id = 0;

    @Override
    public final long getId() {
        return id;
    }

    @Expose
    @SerializedName(value = "ex")
    private String adPassBack;

    @Override
    public final String getAdPassBack() {
        // Returns the raw field passed through StringUtils.normalize rather than the stored value.
        return StringUtils.normalize(adPassBack);
    }

    public AdInfoEntityBase() {
    }
}
