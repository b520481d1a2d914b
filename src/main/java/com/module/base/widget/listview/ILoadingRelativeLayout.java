/*
 * Centres a 48 dp ImageView in the layout and plays a looping frame animation on it. init creates
 * the image and asks the shared AnimationsContainer for a FramesSequenceAnimation, which shows the
 * first frame at once. startLoadingAnimation makes the image visible and starts posting frames on
 * the main thread. stopLoadingAnimation clears the run flag, so the next posted step ends the
 * loop, and hides the image.
 */
package com.module.base.widget.listview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.module.base.R;

import java.lang.ref.WeakReference;

/**
 * A loading area: an image in its centre that plays the loading frames between
 * startLoadingAnimation and stopLoadingAnimation. AnimationsContainer makes the same frame animation
 * for any ImageView (LoadingAnimationView uses it for its own image).
 */
public class ILoadingRelativeLayout extends RelativeLayout {

    private ImageView mLoadingImage;
    private AnimationsContainer.FramesSequenceAnimation mAnimation;

    public ILoadingRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public ILoadingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ILoadingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mLoadingImage = new ImageView(context);
        // 48 dp in pixels; at density 2.0 that is 96 px square.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(mLoadingImage, params);
        mAnimation = AnimationsContainer.getInstance().createAnimation(mLoadingImage);
    }

    public void startLoadingAnimation() {
        mLoadingImage.setVisibility(VISIBLE);
        mAnimation.start();
    }

    public void stopLoadingAnimation() {
        mAnimation.stop();
        mLoadingImage.setVisibility(GONE);
    }

    /**
     * The loading frames, played in a loop on an ImageView.
     */
    public static class AnimationsContainer {

        private static final int FPS = 12;

        /**
         * Created lazily on the first getInstance call and then shared by every caller.
         */
        private static AnimationsContainer mInstance;

        private final int[] mLoadingFrames = {
                R.drawable.loading_frame_1, R.drawable.loading_frame_2, R.drawable.loading_frame_3,
                R.drawable.loading_frame_4, R.drawable.loading_frame_5, R.drawable.loading_frame_6};

        public static AnimationsContainer getInstance() {
            if (mInstance == null) {
                mInstance = new AnimationsContainer();
            }
            return mInstance;
        }

        /**
         * The animation shows its first frame at once; start() plays it.
         */
        public FramesSequenceAnimation createAnimation(ImageView imageView) {
            return new FramesSequenceAnimation(imageView, mLoadingFrames, FPS);
        }

        /**
         * Sets the image's frames one after another on the main thread, from the first again after
         * the last, until stop(). It holds the image weakly: a dropped view ends it.
         */
        public class FramesSequenceAnimation {
            private final int[] mFrames;
            private final int mDelayMillis;
            private final WeakReference<ImageView> mImageView;
            private final Handler mHandler = new Handler(Looper.getMainLooper());
            private int mIndex = -1;
            private boolean mShouldRun;
            private boolean mIsRunning;

            public FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
                mFrames = frames;
                // Integer division: at 12 fps each step is 1000 / 12 = 83 ms, so a full six-frame
                // loop takes about half a second.
                mDelayMillis = 1000 / fps;
                mImageView = new WeakReference<>(imageView);
                imageView.setImageResource(mFrames[0]);
            }

            /**
             * The index starts at -1, so the first call returns frame 0; after the last frame
             * (index 5 of 6) it wraps back to 0.
             */
            private int getNext() {
                mIndex++;
                if (mIndex >= mFrames.length) {
                    mIndex = 0;
                }
                return mFrames[mIndex];
            }

            public synchronized void start() {
                // Setting mShouldRun before the running check means a start right after stop keeps
                // the existing loop alive instead of posting a second one.
                mShouldRun = true;
                if (mIsRunning) {
                    return;
                }
                mIsRunning = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView = mImageView.get();
                        // Ending here resets mIsRunning, so the next start posts a fresh loop.
                        if (!mShouldRun || imageView == null) {
                            mIsRunning = false;
                            return;
                        }
                        // Each step shows one frame and reposts itself, so one step is pending
                        // while the loop runs.
                        imageView.setImageResource(getNext());
                        mHandler.postDelayed(this, mDelayMillis);
                    }
                });
            }

            public synchronized void stop() {
                // The pending step is not removed: the loop stops when that step next runs, up to
                // one frame delay later.
                mShouldRun = false;
            }
        }
    }
}
