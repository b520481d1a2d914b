// Stand-in for PictureSelector (com.luck.picture.lib, not served), the image/video picker. There is
// no gallery here: the picker screen (PictureSelectorActivity) answers with the files the run
// supplies in the system property "xiaozhi.picker.files" (paths separated by ','), as the real
// picker answers with the files the user chose.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    static final String EXTRA_RESULT = "extra_result_media";
    static final String PROPERTY_FILES = "xiaozhi.picker.files";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelectionModel a(Activity activity) {
        return new PictureSelectionModel(new PictureSelector(activity));
    }

    Activity getActivity() {
        return activity;
    }

    /** the media a picker or camera answered with; empty when none */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Object list = data == null ? null : data.getSerializableExtra(EXTRA_RESULT);
        return list instanceof List ? (List<LocalMedia>) list : new ArrayList<LocalMedia>();
    }

    /** the first media a picker or camera answered with, or null */
    public static LocalMedia b(Intent data) {
        List<LocalMedia> list = obtainMultipleResult(data);
        return list.isEmpty() ? null : list.get(0);
    }

    /** the supplied files of the kind (0 any, 1 image, 2 video), at most max */
    static ArrayList<LocalMedia> suppliedMedia(int kind, int max) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        String files = System.getProperty(PROPERTY_FILES, "");
        for (String path : files.split(",")) {
            File file = new File(path.trim());
            if (path.trim().isEmpty() || !file.isFile() || result.size() >= max) {
                continue;
            }
            String mime = PictureMimeType.fileMime(file.getName());
            int type = PictureMimeType.a(mime);
            if (kind != 0 && kind != type) {
                continue;
            }
            int[] size = imageSize(file, type);
            result.add(new LocalMedia(file.getAbsolutePath(), mime, type, size[0], size[1], file.length()));
        }
        return result;
    }

    private static int[] imageSize(File file, int type) {
        if (type != 1) {
            return new int[]{0, 0};
        }
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
