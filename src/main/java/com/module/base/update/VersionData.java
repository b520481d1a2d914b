package com.module.base.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The newest version the server offers ("gateweb/profile/upgrade"), as AccountDao.parseVersion
 * reads it.
 */
public class VersionData implements Parcelable {

    /**
     * The update is taken from Google Play; any other type downloads the APK from downloadUrl.
     */
    public static final int TYPE_GOOGLE_PLAY = 1;

    public int versionCode;
    public String versionName;
    public int updateType;
    public String updateMessage;
    public String downloadUrl;
    /**
     * 1 when the server says the version asked about is older than versionCode
     */
    public int hasUpdate;

    public VersionData() {
    }

    protected VersionData(Parcel in) {
        versionCode = in.readInt();
        versionName = in.readString();
        updateType = in.readInt();
        updateMessage = in.readString();
        downloadUrl = in.readString();
        hasUpdate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeInt(updateType);
        dest.writeString(updateMessage);
        dest.writeString(downloadUrl);
        dest.writeInt(hasUpdate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VersionData> CREATOR = new Creator<VersionData>() {
        @Override
        public VersionData createFromParcel(Parcel in) {
            return new VersionData(in);
        }

        @Override
        public VersionData[] newArray(int size) {
            return new VersionData[size];
        }
    };
}
