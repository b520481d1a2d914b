package com.module.circle.chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.module.circle.R;

/**
 * The strip at the top of a chat that previews a new message while the user reads older ones:
 * the sender's avatar and the text, sliding in and out, with a close button.
 */
public class NotesView extends LinearLayout {

    public interface OnCloseListener {
        void onClose();
    }

    private ImageView iconView;
    private TextView textView;
    private OnCloseListener closeListener;

    public NotesView(Context context) {
        this(context, null);
    }

    public NotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.circle_chat_notes_view, this);
        iconView = findViewById(R.id.chat_notes_icon);
        textView = findViewById(R.id.chat_notes_text);
        findViewById(R.id.chat_notes_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setNotesContent(String icon, String text) {
        textView.setText(text);
        Glide.with(getContext()).load(icon).apply(new RequestOptions().circleCrop()).into(iconView);
    }

    /**
     * Slides the strip in (display true) or out over duration ms.
     */
    public void scroll2Display(boolean display, long duration) {
        animate().cancel();
        if (display) {
            setVisibility(VISIBLE);
            setTranslationY(-getHeight());
            animate().translationY(0).setDuration(duration).start();
        } else {
            animate().translationY(-getHeight()).setDuration(duration).start();
        }
    }
}
