package com.module.base.circle.post.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.module.base.R;

/**
 * An image cell of a post that can stand for a video: then the play mark is drawn in its middle.
 */
public class PlayImageView extends AppCompatImageView {

    private boolean isVideo;
    private Drawable playDrawable;

    public PlayImageView(Context context) {
        this(context, null);
    }

    public PlayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param isVideo true to show the play mark over the image
     */
    public void setVideo(boolean isVideo) {
        if (this.isVideo != isVideo) {
            this.isVideo = isVideo;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isVideo) {
            return;
        }
        if (playDrawable == null) {
            playDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_post_video_play);
        }
        if (playDrawable != null) {
            int size = Math.min(Math.min(getWidth(), getHeight()) / 3, playDrawable.getIntrinsicWidth() * 2);
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            playDrawable.setBounds(left, top, left + size, top + size);
            playDrawable.draw(canvas);
        }
    }
}
