package com.module.base.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answers about the app's own version.
 */
public class AccountDao {

    /**
     * The newest version from an upgrade answer's "data" object.
     *
     * @throws JSONException when the answer has no "data" object
     */
    public static VersionData parseVersion(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("data");
        VersionData version = new VersionData();
        version.versionCode = data.optInt("versionCode");
        version.versionName = data.optString("versionName");
        version.updateType = data.optInt("updateType");
        version.updateMessage = data.optString("updateMessage");
        version.downloadUrl = data.optString("downloadUrl");
        version.hasUpdate = data.optInt("hasUpdate");
        return version;
    }
}
