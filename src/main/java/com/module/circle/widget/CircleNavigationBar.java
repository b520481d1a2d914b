/*
 * A title bar that inflates a layout holding a title and left and right icons, then lets callers
 * and XML attributes change them. Every constructor inflates the layout first, and the two
 * constructors that take attributes then read the title, the right icon and the status-bar flag
 * from them. The flag is stored in isFill and read later in onAttachedToWindow. The other public
 * methods change the title, listeners, height, color and margins after construction.
 */
package com.module.circle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.application.BaseMainApplication;
import com.module.circle.R;

public class CircleNavigationBar extends RelativeLayout {

    private TextView titleView;

    private ImageView leftItemIv;

    private ImageView rightItemIv;
    private Context mContext;
    /**
     * Boxed so it can stay null when no attributes were read, as with the one-argument constructor
     * or an empty attribute set.
     */
    private Boolean isFill;

    public CircleNavigationBar(Context context) {
        super(context);
        initViews(context);
    }

    public CircleNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run before initAttrs, because initAttrs writes into titleView and
        // rightItemIv.
        initViews(context);
        initAttrs(context, attrs, 0);
    }

    public CircleNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initViews(Context context) {
        mContext = context;
        inflate(context, R.layout.circle_navigation_bar, this);

        titleView = (TextView) findViewById(R.id.navigation_title_tv);
        leftItemIv = (ImageView) findViewById(R.id.navigation_left_item_iv);
        rightItemIv = (ImageView) findViewById(R.id.navigation_right_item_iv);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // With no attributes, the title and right icon are left as the layout defines them and
        // isFill stays null.
        if (attrs == null || attrs.getAttributeCount() <= 0) {
            return;
        }
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleNavigationBar, defStyleAttr, 0);
        String title = typedArray.getString(R.styleable.CircleNavigationBar_title);
        titleView.setText(title);

        // Yields 0 when rightButtonSrc is absent, and that 0 is still passed to setImageResource.
        int resourceId = typedArray.getResourceId(R.styleable.CircleNavigationBar_rightButtonSrc, 0);
        rightItemIv.setImageResource(resourceId);

        // Once attributes are parsed, a missing autoAddStatusBarHeight counts as true, which
        // matches the null case.
        isFill = typedArray.getBoolean(R.styleable.CircleNavigationBar_autoAddStatusBarHeight, true);

        // The TypedArray must not be read after recycle, so every value is taken out above.
        typedArray.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftOnClickListener(OnClickListener l) {
        leftItemIv.setOnClickListener(l);
    }

    public void setRightOnClickListener(OnClickListener l) {
        rightItemIv.setOnClickListener(l);
    }

    public ImageView getRightItemIv() {
        return rightItemIv;
    }

    public ImageView getLeftItemIv() {
        return leftItemIv;
    }

    public void setNavigationBarHeight(int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Needs layout params to exist, so call this only after the bar has been added to a
        // parent. The height argument is in dp and is converted with the application context.
        layoutParams.height = DensityUtils.dp2px(BaseMainApplication.getInstance(), height);
        setLayoutParams(layoutParams);
    }

    public void setTitleColor(int colorResId) {
        // Takes a color resource id, not a color value, and resolves it through the application
        // context.
        titleView.setTextColor(ContextCompat.getColor(BaseMainApplication.getInstance(), colorResId));
    }

    public void setTitleColor(String colorStr) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // missing '#'.
        titleView.setTextColor(Color.parseColor(colorStr));
    }

    public void setTitleMarginBottom(int dp){
        LayoutParams params = (LayoutParams) titleView.getLayoutParams();
        // Moves the title from centered to pinned at the bottom, then lifts it by the given dp
        // margin.
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DensityUtils.dp2px(mContext, dp);
        titleView.setLayoutParams(params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // without attributes the status bar height is added by default
        if (isFill == null || isFill) {
            StatusBarUtil.addStatusBarHeight(this, 1);
        }
    }

    public void addBottomSeparateLine() {
        View view = new View(mContext);
        // A 1 dp full-width line pinned to the bottom. Each call adds another line view.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mContext, 1.0F));
        params.addRule(ALIGN_PARENT_BOTTOM);
        view.setBackgroundColor(Color.parseColor("#f5f5f5"));
        addView(view, params);
    }
}
