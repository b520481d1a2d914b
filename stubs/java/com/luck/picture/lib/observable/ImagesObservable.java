// Stand-in for PictureSelector's (com.luck.picture.lib, not served) hand-over of the media list to
// the preview screen.
package com.luck.picture.lib.observable;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class ImagesObservable {

    private static final ImagesObservable INSTANCE = new ImagesObservable();
    private final List<LocalMedia> medias = new ArrayList<>();

    public static ImagesObservable a() {
        return INSTANCE;
    }

    /** the list the next preview shows */
    public void a(List<LocalMedia> list) {
        medias.clear();
        if (list != null) {
            medias.addAll(list);
        }
    }

    public List<LocalMedia> getMedias() {
        return medias;
    }
}
