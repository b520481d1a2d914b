package com.module.base.application;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.base.R;

/**
 * An activity with a title bar above its content: setContentView puts the layout under the bar,
 * setTitle shows in the bar, and setLeftDrawable sets the bar's left button, which closes the
 * screen.
 */
public class BaseTitleActivity extends BaseActivity {

    private TextView titleView;
    private ImageView leftView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_title_activity);
        titleView = (TextView) findViewById(R.id.base_title_text);
        leftView = (ImageView) findViewById(R.id.base_title_left);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(getTitle());
        ViewGroup content = (ViewGroup) findViewById(R.id.base_title_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    /**
     * Activity.setTitle ends here; the bar shows the new title.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setLeftDrawable(int resId) {
        if (leftView != null) {
            leftView.setImageResource(resId);
        }
    }
}
