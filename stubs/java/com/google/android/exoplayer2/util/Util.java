package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/**
 * Stand-in for ExoPlayer 2.8's Util (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public final class Util {

    /** The device's API level, as ExoPlayer reports it. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /**
     * A user agent: "applicationName/versionName (Linux;Android release) ExoPlayerLib/2.8.4".
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.8.4";
    }

    /**
     * The content type of the media, from overrideExtension when given, else from the URI's path:
     * ".mpd" DASH, ".m3u8" HLS, ".ism"/".isml" (optionally "/manifest") SmoothStreaming, anything
     * else C.TYPE_OTHER.
     */
    @C.ContentType
    public static int inferContentType(Uri uri, String overrideExtension) {
        String fileName = TextUtils.isEmpty(overrideExtension) ? uri.getPath() : "." + overrideExtension;
        if (fileName == null) {
            return C.TYPE_OTHER;
        }
        fileName = fileName.toLowerCase(Locale.US);
        if (fileName.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (fileName.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (fileName.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        } else {
            return C.TYPE_OTHER;
        }
    }
}
