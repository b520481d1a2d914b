package com.alnedex.core.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Video helpers: the size of a video and where its thumbnail is kept.
 */
public class VideoUtil {

    /**
     * Width and height of the video at url (a local path or a URL); {0, 0} when unknown.
     */
    public static int[] getVideoWidthHeight(String url) {
        int[] size = new int[]{0, 0};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                retriever.setDataSource(url, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                size[0] = Integer.parseInt(width);
                size[1] = Integer.parseInt(height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    /**
     * The file the thumbnail of the video named fileName is written to (app cache, "thumbnails").
     */
    public static String getThumbnailPath(Context context, String fileName) {
        File dir = new File(context.getCacheDir(), "thumbnails");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName + ".jpg").getAbsolutePath();
    }
}
