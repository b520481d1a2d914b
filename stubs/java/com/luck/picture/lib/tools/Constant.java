// Stand-in for the PictureSelector library's (com.luck.picture.lib, not served) storage constants:
// only what the circle module calls. a(context) fixes the folder that pictures taken or cropped for
// posts are written to; b is that folder.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class Constant {

    /** Folder of the pictures taken or cropped for posts; set by a(context). */
    public static String b;

    private Constant() {
    }

    public static void a(Context context) {
        File dir = new File(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir(), "picture");
        dir.mkdirs();
        b = dir.getAbsolutePath();
    }
}
