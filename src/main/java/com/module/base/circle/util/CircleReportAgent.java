package com.module.base.circle.util;

import android.os.SystemClock;

import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 圈子统计: impressions and clicks of circles and posts, reported through the data SDK like news
 * items (scenario, the circle's or post's id, its cpack).
 */
public class CircleReportAgent {

    // click types, as news items use them: 1 open, 2 video
    private static final String CLICK_OPEN = "1";
    private static final String CLICK_VIDEO = "2";

    // scenario + id of a circle or post on screen -> when it came on screen and its position
    private static final Map<String, long[]> shownSince = new HashMap<>();

    /**
     * A circle card was shown in the list of scenario.
     */
    public static void reportShow(CirCircleModel circle, String scenario) {
        if (circle != null) {
            XZReportAgent.reportImpression(scenario, circle.getCircleId(), circle.getCpack(), 0L, null, null, null);
        }
    }

    /**
     * A post card was shown in the list of scenario.
     */
    public static void reportShow(CirPostModel post, String scenario) {
        if (post != null) {
            XZReportAgent.reportImpression(scenario, post.getPostId(), post.getCpack(), 0L, null, null, null);
        }
    }

    /**
     * A circle or a post was shown; other data is not reported.
     */
    public static void reportShow(String scenario, Object data) {
        if (data instanceof CirCircleModel) {
            reportShow((CirCircleModel) data, scenario);
        } else if (data instanceof CirPostModel) {
            reportShow((CirPostModel) data, scenario);
        }
    }

    public static void reportCircleClick(CirCircleModel circle, String scenario) {
        if (circle != null) {
            XZReportAgent.reportClick(scenario, circle.getCircleId(), circle.getCpack(), CLICK_OPEN, null, null, null);
        }
    }

    public static void reportPostClick(String scenario, CirPostModel post) {
        if (post != null) {
            XZReportAgent.reportClick(scenario, post.getPostId(), post.getCpack(),
                    post.hasVideo() ? CLICK_VIDEO : CLICK_OPEN, null, null, null);
        }
    }

    /**
     * The post of a list item was clicked (nothing is reported for items that hold no post).
     */
    public static void reportPostClick(String scenario, CircleListItemModel item) {
        if (item != null && item.data instanceof CirPostModel) {
            reportPostClick(scenario, (CirPostModel) item.data);
        }
    }

    /**
     * A list item (a circle or a post) was clicked.
     */
    public static void reportItemClick(String scenario, CircleListItemModel item) {
        if (item != null) {
            reportClick(scenario, item.data);
        }
    }

    /**
     * A circle or a post was clicked; other data is not reported.
     */
    public static void reportClick(String scenario, Object data) {
        if (data instanceof CirCircleModel) {
            reportCircleClick((CirCircleModel) data, scenario);
        } else if (data instanceof CirPostModel) {
            reportPostClick(scenario, (CirPostModel) data);
        }
    }

    public static void reportVideoClick(String scenario, CirPostModel post) {
        if (post != null) {
            XZReportAgent.reportClick(scenario, post.getPostId(), post.getCpack(), CLICK_VIDEO, null, null, null);
        }
    }

    /**
     * A circle (its page, its chat) came on screen at position; the impression with its duration
     * is reported by reportCircleHide.
     */
    public static void reportCircleShow(CirCircleModel circle, String scenario, int position) {
        if (circle != null) {
            startShow(scenario, circle.getCircleId(), position);
        }
    }

    public static void reportCircleHide(CirCircleModel circle, String scenario) {
        if (circle != null) {
            endShow(scenario, circle.getCircleId(), circle.getCpack());
        }
    }

    /**
     * A post (its detail page) came on screen at position; the impression with its duration is
     * reported by reportPostHide.
     */
    public static void reportPostShow(CirPostModel post, String scenario, int position) {
        if (post != null) {
            startShow(scenario, post.getPostId(), position);
        }
    }

    public static void reportPostHide(CirPostModel post, String scenario) {
        if (post != null) {
            endShow(scenario, post.getPostId(), post.getCpack());
        }
    }

    private static synchronized void startShow(String scenario, String id, int position) {
        shownSince.put(scenario + "#" + id, new long[]{SystemClock.elapsedRealtime(), position});
    }

    /**
     * Nothing is reported for an item that was not shown.
     */
    private static synchronized void endShow(String scenario, String id, String cpack) {
        long[] shown = shownSince.remove(scenario + "#" + id);
        if (shown != null) {
            XZReportAgent.reportImpression(scenario, id, cpack, SystemClock.elapsedRealtime() - shown[0], null,
                    String.valueOf(shown[1]), null);
        }
    }
}
