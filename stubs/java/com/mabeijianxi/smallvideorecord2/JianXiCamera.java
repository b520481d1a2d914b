// Stand-in for the small-video recorder library (com.mabeijianxi.smallvideorecord2, not served):
// only the set-up call the circle module makes. There is no camera here; a(...) only fixes the
// folder recorded videos would be written to.
package com.mabeijianxi.smallvideorecord2;

import android.content.Context;

import java.io.File;

public final class JianXiCamera {

    private static String videoCachePath;

    private JianXiCamera() {
    }

    /**
     * @param isDebug   whether the recorder logs
     * @param logFolder where it would log, or null for none
     */
    public static void a(Context context, boolean isDebug, String logFolder) {
        File dir = new File(context.getCacheDir(), "video");
        dir.mkdirs();
        videoCachePath = dir.getAbsolutePath() + File.separator;
    }
}
