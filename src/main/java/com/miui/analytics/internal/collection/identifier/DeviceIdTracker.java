/*
 * Reads each tracked identifier twice when constructed: the value last saved in the given shared
 * preferences and the value the device helpers return now. The `is…Changed` methods compare these
 * pairs, and the getters expose the current values and some stored ones for callers to report or
 * save. The class writes nothing back, so its stored values stay as read until a new instance is
 * built. Device id, IMEI and MEID count as changed on any difference, even when the current value
 * is empty. The advertising-style ids count only when the current value is non-empty.
 */
package com.miui.analytics.internal.collection.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.miui.analytics.internal.util.DeviceIdUtils;
import com.miui.analytics.internal.util.TelephonyUtils;
import com.miui.analytics.internal.util.IdentifierUtils;
import com.miui.analytics.internal.util.Logger;
import com.miui.analytics.internal.util.SharedPrefs;

public class DeviceIdTracker {
    private static final String TAG = "a";

    private String serialNumber;

    private String storedImeiList;
    private String currentImei;
    private String storedMeidList;
    private String currentMeid;
    private String storedDeviceId;
    private String currentDeviceId;

    private String storedAaid;
    private String currentAaid;
    private String storedGaid;
    private String currentGaid;

    private String storedUdid;
    private String currentUdid;

    private String storedOaid;
    private String currentOaid;

    private String storedVaid;
    private String currentVaid;

    public DeviceIdTracker(Context context, SharedPrefs sharedPrefs) {
        // The serial number is only captured for callers; no stored copy is read and no change
        // check uses it.
        serialNumber = IdentifierUtils.getSerialNumber(context);

        // Missing keys read as an empty string, so on a first run the device id counts as changed
        // unless the current reading is also an empty string.
        storedDeviceId = sharedPrefs.getString("device_id", "");
        currentDeviceId = DeviceIdUtils.getDeviceId(context);
        storedImeiList = sharedPrefs.getString("imei_list", "");
        currentImei = TelephonyUtils.getImeiList(context);
        storedMeidList = sharedPrefs.getString("meid_list", "");
        currentMeid = TelephonyUtils.getMeidList(context);

        storedAaid = sharedPrefs.getString("last_aaid", "");
        currentAaid = IdentifierUtils.getAaid(context);
        storedGaid = sharedPrefs.getString("last_gaid", "");
        currentGaid = DeviceIdUtils.getGaid(context);

        currentUdid = IdProvider.getUdid(context);
        storedUdid = sharedPrefs.getString("last_udid", "");
        currentOaid = IdProvider.getOaid(context);
        storedOaid = sharedPrefs.getString("last_oaid", "");
        currentVaid = IdProvider.getVaid(context);
        storedVaid = sharedPrefs.getString("last_vaid", "");

        Logger.log(TAG,  " currentUDID  " + currentUdid + " currentOAID  " + currentOaid + " currentVAID  " + currentVaid);
    }

    public boolean isDeviceIdChanged() {
        // `TextUtils.equals` treats two nulls as equal, but a null current value against the empty
        // default counts as a change.
        return !TextUtils.equals(currentDeviceId, storedDeviceId);
    }

    public boolean isImeiChanged() {
        return !TextUtils.equals(currentImei, storedImeiList);
    }

    public boolean isMeidChanged() {
        return !TextUtils.equals(currentMeid, storedMeidList);
    }

    public boolean isAaidChanged() {
        // A null or empty current AAID never counts as a change. For example, stored "x" and
        // current "" gives false, so losing the id is not reported.
        return !TextUtils.isEmpty(currentAaid) && !TextUtils.equals(currentAaid, storedAaid);
    }

    public boolean isGaidChanged() {
        return !TextUtils.isEmpty(currentGaid) && !TextUtils.equals(currentGaid, storedGaid);
    }

    public boolean isUdidChanged() {
        return !TextUtils.isEmpty(currentUdid) && !TextUtils.equals(currentUdid, storedUdid);
    }

    public boolean isOaidChanged() {
        return !TextUtils.isEmpty(currentOaid) && !TextUtils.equals(currentOaid, storedOaid);
    }

    public boolean isVaidChanged() {
        return !TextUtils.isEmpty(currentVaid) && !TextUtils.equals(currentVaid, storedVaid);
    }

    public boolean hasAnyIdChanged() {
        // Short-circuit OR stops at the first changed id; the order changes only which checks run,
        // not the result.
        return isOaidChanged() ||  isUdidChanged() ||  isVaidChanged() || isDeviceIdChanged() ||  isImeiChanged() ||  isMeidChanged() || isAaidChanged() || isGaidChanged();
    }

    public String getCurrentUdid() {
        return currentUdid;
    }

    public String getStoredUdid() {
        return storedUdid;
    }

    public String getCurrentOaid() {
        return currentOaid;
    }

    public String getStoredOaid() {
        return storedOaid;
    }

    public String getCurrentVaid() {
        return currentVaid;
    }

    public String getStoredVaid() {
        return storedVaid;
    }

    public String getStoredAaid() {
        return storedAaid;
    }

    public String getCurrentAaid() {
        return currentAaid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public String getCurrentImei() {
        return currentImei;
    }

    public String getCurrentMeid() {
        return currentMeid;
    }

    public String getCurrentGaid() {
        return currentGaid;
    }
}
