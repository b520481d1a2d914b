package com.module.base.application;

import android.os.Build;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.skin.base.BaseSkinActivity;
import com.module.base.R;
import com.module.base.widget.recyclerview.IRecyclerView;

/**
 * Base of the app's activities. setContentView applies the status bar style through
 * setStatusBar(), which subclasses override (an empty override keeps the window as it is).
 */
public class BaseActivity extends BaseSkinActivity {

    protected CommonLog log = LogFactory.createLog();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBar();
    }

    /**
     * 设置状态栏颜色, 默认使用主题的 colorPrimaryDark
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    /**
     * The list shows its empty view with the plain "nothing here" text.
     */
    public static void initEmptyView(IRecyclerView recyclerView) {
        recyclerView.sendMessage(2, 4002, R.string.circle_list_empty, R.drawable.lib_listview_emptyer_nodata);
    }

    /**
     * 全屏显示, 隐藏状态栏
     */
    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
