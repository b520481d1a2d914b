/*
 * Manages a single floating log overlay through static state. show adds a LogWindow across the
 * full screen width and the top half of the screen, hide removes it, and log forwards JSON entries
 * only while it is showing. A non-null logWindow is the showing state, and the WindowManager is
 * looked up lazily and dropped on hide. Every call uses XZSDKManager.appContext.
 */
package com.alnedex.datasdk.ui.log_window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.XZSDKManager;

import org.json.JSONObject;

public class LogWindowManager {


    private static LogWindow logWindow;
    private static WindowManager windowManager;

    public static boolean isShowing() {
        return logWindow != null;
    }

    public static void show() {
        if (isShowing()) {
            return;
        }
        WindowManager wm = getWindowManager(XZSDKManager.appContext);
        LogWindow window = new LogWindow(XZSDKManager.appContext);
        int width = ScreenUtils.getScreenWidth(XZSDKManager.appContext);
        int height = ScreenUtils.getScreenHeight(XZSDKManager.appContext);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.x = 0;
        params.y = 0;
        // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT. Both need overlay permission for addView to succeed.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Not focusable keeps key input with the app below, not touch modal lets touches outside
        // the window pass through, and watch outside touch reports those touches as
        // ACTION_OUTSIDE.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.format = PixelFormat.RGBA_8888;
        // With a top-left gravity and x and y at 0, the window is pinned to the top-left corner;
        // on a 1080x1920 screen it measures 1080x960.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = width;
        params.height = height / 2;
        window.setWindowParams(params);
        wm.addView(window, params);
        // Stored only after addView returns, so if addView throws, isShowing stays false.
        logWindow = window;
    }

    public static void hide() {
        if (logWindow != null) {
            WindowManager wm = getWindowManager(XZSDKManager.appContext);
            wm.removeView(logWindow);
        }
        logWindow = null;
        // Dropping the cached manager means the next show fetches it again from appContext.
        windowManager = null;
    }

    private static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static void log(JSONObject jsonObject) {
        if (logWindow != null) {
            logWindow.addLog(jsonObject);
        }
    }
}
