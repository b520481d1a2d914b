package com.module.circle.home.controller;

import static com.alnedex.datasdk.model.entity.common.CommonParams.putParam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.BaseController;
import com.module.base.circle.home.controller.RedDotListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * Polls the server for news in the circles while the circle tab is not shown, and tells the home
 * screen through its RedDotListener: flag 1 new posts of followed circles, 2 new things on the
 * discover page. The home screen drives it by action: setRedDotListener, beginLoadRedDot (circle
 * tab left), stopLoadRedDot (circle tab entered), pauseLoadRedDot/continueLoadRedDot (screen
 * paused/resumed) and onDestroy. A found red dot ends the polling until it is continued.
 */
@Route(path = "/circle/redDot")
public class CircleHomeRedDotController implements BaseController {

    /** Time between two asks. */
    static final long POLL_INTERVAL_MS = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RedDotListener listener;
    /** True while the circle tab is shown: nothing is polled then. */
    private boolean stopped;
    private boolean polling;
    /** When the user last saw the circle tab, in seconds; 0 before the first time. */
    private long lastSeenTime;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            loadRedDot();
        }
    };

    @Override
    public void init(Context context) {
    }

    @Override
    public Object invoke(String action, Object... args) {
        switch (action) {
            case "setRedDotListener":
                setRedDotListener((RedDotListener) args[0]);
                break;
            case "beginLoadRedDot":
                beginLoadRedDot();
                break;
            case "stopLoadRedDot":
                stopLoadRedDot();
                break;
            case "pauseLoadRedDot":
                pauseLoadRedDot();
                break;
            case "continueLoadRedDot":
                continueLoadRedDot();
                break;
            case "onDestroy":
                onDestroy();
                break;
            default:
                break;
        }
        return null;
    }

    public void setRedDotListener(RedDotListener listener) {
        this.listener = listener;
    }

    /**
     * The circle tab was left: what is new from now on earns a red dot.
     */
    public void beginLoadRedDot() {
        stopped = false;
        lastSeenTime = System.currentTimeMillis() / 1000;
        schedule(POLL_INTERVAL_MS);
    }

    /**
     * The circle tab is shown: no red dot is needed.
     */
    public void stopLoadRedDot() {
        stopped = true;
        cancel();
    }

    public void pauseLoadRedDot() {
        cancel();
    }

    public void continueLoadRedDot() {
        if (!stopped) {
            schedule(0);
        }
    }

    public void onDestroy() {
        cancel();
        listener = null;
    }

    private void schedule(long delay) {
        cancel();
        polling = true;
        handler.postDelayed(pollTask, delay);
    }

    private void cancel() {
        polling = false;
        handler.removeCallbacks(pollTask);
    }

    boolean isPolling() {
        return polling;
    }

    private void loadRedDot() {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "lastTime", lastSeenTime + "", true);
        putParam(params, "scenario", "0x081834", true);
        XZDataAgent.post(HttpUrlConstants.getInstance().getCircleRedDotUrl, params, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                return data == null ? 0 : data.optInt("flag");
            }

            @Override
            public void onSuccess(Result result) {
                if (!polling || stopped) {
                    return;
                }
                int flag = (Integer) result.getData();
                if (flag > 0 && listener != null) {
                    polling = false;
                    listener.onLoadCircleRedDot(flag);
                } else {
                    schedule(POLL_INTERVAL_MS);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (polling && !stopped) {
                    schedule(POLL_INTERVAL_MS);
                }
            }
        });
    }
}
