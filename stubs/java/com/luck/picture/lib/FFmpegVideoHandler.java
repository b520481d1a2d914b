// Stand-in for PictureSelector's (com.luck.picture.lib, not served) FFmpeg video tasks (compress a
// video, grab its first frame). There is no FFmpeg here: each task reports failure.
package com.luck.picture.lib;

import android.os.Handler;
import android.os.Looper;

public final class FFmpegVideoHandler {

    public interface FFmpegListener {
        /** the first frame was written to path */
        void a(boolean success, String path, int width, int height, long duration);

        /** the video was compressed to path */
        void a(boolean success, String path, long size);

        void a(boolean success, String path, long duration, int bitrate);
    }

    public static final class FFmpegTask {
        final String source;
        final String thumbnailPath;
        final boolean compress;
        final FFmpegListener listener;

        private FFmpegTask(String source, String thumbnailPath, boolean compress, FFmpegListener listener) {
            this.source = source;
            this.thumbnailPath = thumbnailPath;
            this.compress = compress;
            this.listener = listener;
        }

        /** compress the video to width x height (0 keeps its size) and grab its first frame */
        public static FFmpegTask a(String source, int width, int height, String thumbnailPath, FFmpegListener listener) {
            return new FFmpegTask(source, thumbnailPath, true, listener);
        }

        /** only grab the video's first frame */
        public static FFmpegTask a(String source, String thumbnailPath, FFmpegListener listener) {
            return new FFmpegTask(source, thumbnailPath, false, listener);
        }
    }

    private static final FFmpegVideoHandler INSTANCE = new FFmpegVideoHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FFmpegVideoHandler a() {
        return INSTANCE;
    }

    public void a(final FFmpegTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (task.listener == null) {
                    return;
                }
                task.listener.a(false, task.thumbnailPath, 0, 0, 0L);
                if (task.compress) {
                    task.listener.a(false, task.source, 0L);
                }
            }
        });
    }
}
