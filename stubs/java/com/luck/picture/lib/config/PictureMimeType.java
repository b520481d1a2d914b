// Stand-in for PictureSelector's (com.luck.picture.lib, not served) media kinds, under the member
// names the app calls: 0 all, 1 image, 2 video, 3 audio.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** pick any kind */
    public static int a() {
        return 0;
    }

    /** pick images */
    public static int b() {
        return 1;
    }

    /** the kind of a MIME type: 2 video, 3 audio, else 1 image */
    public static int a(String mime) {
        if (mime == null) {
            return 1;
        }
        if (mime.startsWith("video")) {
            return 2;
        }
        if (mime.startsWith("audio")) {
            return 3;
        }
        return 1;
    }

    /** the MIME type of a file by its name */
    public static String fileMime(String path) {
        String p = path.toLowerCase(java.util.Locale.US);
        if (p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov") || p.endsWith(".webm")) {
            return "video/mp4";
        }
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }
}
