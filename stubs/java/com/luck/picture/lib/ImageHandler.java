// Stand-in for PictureSelector's (com.luck.picture.lib, not served) image compressor. Nothing is
// compressed here: the listener gets the media unchanged (not marked compressed), so callers send
// the picked files themselves.
package com.luck.picture.lib;

import android.content.Context;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class ImageHandler {

    public interface OnImageResultListener {
        void a(boolean success, List<LocalMedia> originals, List<LocalMedia> results);
    }

    private static final ImageHandler INSTANCE = new ImageHandler();

    public static ImageHandler a() {
        return INSTANCE;
    }

    public void a(Context context, PictureSelectionConfig config, List<LocalMedia> medias, OnImageResultListener listener) {
        if (listener != null) {
            listener.a(true, medias, new ArrayList<>(medias));
        }
    }
}
