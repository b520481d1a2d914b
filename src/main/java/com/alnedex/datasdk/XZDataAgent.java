/*
 * Builds the form parameters for each server endpoint of the data SDK and sends them through
 * XZNetRequest. Each request starts from CommonParams, either by adding common fields to a fresh
 * map or by taking a prebuilt map. It then adds its own fields and ends in post or upload, both of
 * which append uid; post also wraps the caller's callback so that a failure code of -999 raises a
 * login-illegal event. Feed-style calls wrap an OnDataLoadCallBack in a SimpleRequestCallback
 * whose parseResponse turns the JSON into model objects. The feed parser also updates shared SDK
 * state (device id, per-scenario expiry, reset notices) and filters duplicates through
 * NewsInfoDeDuplicationManager while holding the class lock.
 */
package com.alnedex.datasdk;

import static com.alnedex.datasdk.model.entity.common.CommonParams.putParam;

import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.common.Session;
import com.alnedex.datasdk.model.entity.feedback.XZDataFeedbackModel;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.news.NewsInfoDeDuplicationManager;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.IRequestCallback.SimpleRequestCallback;
import com.alnedex.datasdk.network.InvxxTea;
import com.alnedex.datasdk.network.XZNetRequest;
import com.alnedex.datasdk.util.NewsDetailTools;
import com.ysj.log.L;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XZDataAgent {
    /**
     * Resolved once when the class loads and shared by every static method that reads an endpoint
     * address from it; two methods fetch HttpUrlConstants.getInstance() again instead.
     */
    private static HttpUrlConstants urlConstants = HttpUrlConstants.getInstance();

    /**
     * Private, so the class is used only through its static methods.
     */
    private XZDataAgent() {
    }

    /**
     * 拉取信息流
     *
     * @param scenario
     * @param requestNum
     * @param contentType
     * @param linkType
     * @param display
     * @param callBack
     */
    public static void loadFlowNews(String scenario, int requestNum, int contentType, int linkType,
            int display, boolean isPaging, OnDataLoadCallBack<FlowNews> callBack) {
        // Asks for operation 3. The private overload replaces it with 1 whenever the scenario is
        // currently expired.
        loadFlowNews(scenario, requestNum, contentType, linkType, display, isPaging, callBack, 3);
    }

    /**
     * 拉取信息流，刷新数据
     *
     * @param scenario
     * @param requestNum
     * @param contentType
     * @param linkType
     * @param display
     * @param callBack
     */
    public static void loadFlowNewsRefresh(String scenario, int requestNum, int contentType, int linkType,
            int display, boolean isPaging, OnDataLoadCallBack<FlowNews> callBack) {
        // Same request as loadFlowNews except that it asks for operation 2. Expiry still overrides
        // this with 1, so an expired scenario sends 1 here as well.
        loadFlowNews(scenario, requestNum, contentType, linkType, display, isPaging, callBack, 2);
    }

    /**
     * 默认信息流
     *
     * @param callBack
     * @param requestNum
     */
    public static void loadFlowNewsDefault(OnDataLoadCallBack<FlowNews> callBack, int requestNum, boolean isPaging) {
        // Fixed scenario, content type, link type and display values for the default feed. It uses
        // the same operation code, 3, as the public loadFlowNews.
        loadFlowNews("0x0712ff", requestNum, 1, 14, 12591, isPaging, callBack, 3);
    }

    /**
     * 拉取信息流
     *
     * @param scenario
     * @param requestNum
     * @param contentType
     * @param linkType
     * @param display
     * @param callBack
     * @param operationOfMust
     */
    private static void loadFlowNews(String scenario, int requestNum, int contentType, int linkType,
            int display, boolean isPaging, OnDataLoadCallBack<FlowNews> callBack, int operationOfMust) {
        // Expiry is read once, at request time, and captured by the callback below. Both the
        // operation sent and the later decision to clear the expired flag therefore reflect the
        // state when the request started, not when the response arrived. For example, an expired
        // scenario sends operation 1 even from loadFlowNewsRefresh, which asked for 2.
        boolean isExpired = ExpireManager.getInstance().isExpired(scenario);
        int operation = isExpired ? 1 : operationOfMust;

        Map<String, String> params = CommonParams.getInstance()
                .buildFlowParams(scenario, requestNum, contentType, linkType, display, operation);
        // Written after buildFlowParams returns, so ability_type is added to whatever map that
        // builder produced; if the builder already set this key, it is replaced.
        params.put("ability_type", StringUtils.intToHexString(1, 8));

        // Wraps the caller's OnDataLoadCallBack. The FlowNews returned from parseResponse is the
        // value passed on to that callback.
        SimpleRequestCallback<FlowNews> callback = new SimpleRequestCallback<FlowNews>(callBack) {
            @Override
            public Object parseResponse(JSONObject json) {
                // The class monitor serialises this whole parse with the other parsers in this
                // class that lock XZDataAgent.class (detail, relevant and subscription list).
                // Reset notices, expiry updates, device id changes and de-duplication records are
                // therefore applied by one response at a time.
                synchronized (XZDataAgent.class) {
                    // A reset value of 1 in the raw JSON notifies XZSDKManager for this scenario.
                    // This is separate from flowNews.reset, which clears the de-duplication
                    // records further down.
                    if (json.has("reset") && json.optInt("reset") == 1) {
                        XZSDKManager.notifyReset(scenario);
                    }

                    // Only this scenario stores a server-supplied expiry time taken from
                    // t_expire_c, and only when that key is present. Any other scenario clears its
                    // expired flag, and only if the request was sent while the scenario was
                    // expired.
                    if ("0x0713ff".equals(scenario)) {
                        if (json.has("t_expire_c")) {
                            long expireTime = json.optLong("t_expire_c");
                            XZSDKManager.setExpireTime(scenario, expireTime);
                        }
                    } else if (isExpired) {
                        ExpireManager.getInstance().clearExpired(scenario);
                    }

                    // When present, upack replaces the stored device id. The detail, relevant and
                    // subscription parsers repeat this same check.
                    if (json.has("upack")) {
                        XZSDKManager.setDeviceId(json.optString("upack"));
                    }

                    // Parsed with the request scenario as the key. Title line counts are measured
                    // here, before filtering, so blocks that filtering removes later have already
                    // been measured.
                    FlowNews flowNews = FlowNews.parse(json, scenario);
                    setTitleLineCounts(flowNews.newsBlocks);

                    // 为该场景的每条资讯生成摘要，最多120个字符
                    if ("0x0713ff".equals(scenario)) {
                        // Builds model.desc for each block of this scenario. Link type 8192 uses
                        // the processed html_paragraphs string whole. Any other link type
                        // concatenates processed paragraphs, each followed by a space and a
                        // newline, and skips paragraphs that are empty or equal to the text null
                        // in any letter case.
                        for (FlowNewsinfo model : flowNews.newsBlocks) {
                            StringBuilder stringBuilder = new StringBuilder("");
                            if (model.link_type == 8192) {
                                if (StringUtils.isNotEmpty(model.newsDetailInfo.html_paragraphs)) {
                                    stringBuilder.append(
                                            StringUtils.handlerContentText(model.newsDetailInfo.html_paragraphs));
                                }
                            } else {
                                if (!ListUtils.isEmpty(model.newsDetailInfo.paragraphs)) {
                                    for (NewsDetailParagraph model2 : model.newsDetailInfo.paragraphs) {
                                        String htt = StringUtils.handlerContentText(model2.paragraph);
                                        if (StringUtils.isNotEmpty(htt) && !"null".equalsIgnoreCase(htt)) {
                                            stringBuilder.append(htt);
                                            stringBuilder.append(" \n");
                                        }
                                        // The length test runs after each paragraph is appended,
                                        // so the builder stops just past 90 characters rather than
                                        // at 90. For example, two 50-character paragraphs give
                                        // lengths 52 and then 104, and the loop ends after the
                                        // second. The html_paragraphs branch has no such limit.
                                        if (stringBuilder.length() > 90) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // Html.fromHtml turns the collected markup into plain text, and the
                            // 120 limit then applies to that text. A 104-character buffer
                            // therefore passes through untouched. A 300-character html_paragraphs
                            // result is cut to its first 120 characters.
                            String desc = Html.fromHtml(stringBuilder.toString()).toString();
                            if (desc.length() > 120) {
                                desc = desc.substring(0, 120);
                            }
                            model.desc = desc;
                        }
                    }

                    // The manager keeps impressed and unimpressed content ids per scenario across
                    // requests. The filtering below both reads and writes it.
                    NewsInfoDeDuplicationManager manager = NewsInfoDeDuplicationManager.getInstance(); // 新闻资讯去重管理类instance
                    // When the parsed result is flagged as reset, this scenario's records are
                    // cleared before filtering. Nothing seen in earlier loads then counts as a
                    // duplicate in this response.
                    if (flowNews.reset) {
                        manager.reset(scenario);
                    }
                    // Filtering and recording run only for non-paging loads. Paged results are
                    // returned exactly as parsed and leave the manager untouched.
                    if (!isPaging) { // 下拉刷新
                        if (flowNews.newsBlocks != null) {
                            List<String> topContentIds = null;
                            List<String> removedContentIds = null;

                            // First pass. It keeps the first top item for each id and removes any
                            // later block, top or not, whose id matches a top item already seen.
                            // Blocks that come before that first top item survive this pass. Trace
                            // [A, A(top), B(top), A(top), C]: the last A(top) is removed, leaving
                            // [A, A(top), B(top), C] with top ids [A, B] and removed ids [A].
                            Iterator<FlowNewsinfo> iterator_front = flowNews.newsBlocks.iterator();
                            while (iterator_front.hasNext()) {
                                FlowNewsinfo flowNewsinfo = iterator_front.next();

                                // remove duplication of top contentId
                                if (topContentIds != null && topContentIds.contains(flowNewsinfo.content_id)) {
                                    iterator_front.remove();
                                    if (removedContentIds == null) {
                                        removedContentIds = new ArrayList<>(2);
                                    }
                                    removedContentIds.add(flowNewsinfo.content_id);
                                    continue;
                                }

                                if (flowNewsinfo.top == 1) {
                                    if (topContentIds == null) {
                                        topContentIds = new ArrayList<>();
                                    }
                                    topContentIds.add(flowNewsinfo.content_id);
                                }
                            }
                            // Second pass over the survivors. Non-top blocks that share an id with
                            // a top item are removed; in the trace this is the leading A, so
                            // removed ids become [A, A]. Top blocks are kept. The remaining
                            // non-top blocks are checked against the manager's records.
                            Iterator<FlowNewsinfo> iterator_back = flowNews.newsBlocks.iterator();
                            while (iterator_back.hasNext()) {
                                FlowNewsinfo flowNewsinfo = iterator_back.next();
                                // The top check comes before the id lookup, so a top block with a
                                // listed id is not removed here and goes on to the recording
                                // branch.
                                if (topContentIds != null && (flowNewsinfo.top != 1) && topContentIds
                                        .contains(flowNewsinfo.content_id)) {
                                    iterator_back.remove();
                                    if (removedContentIds == null) {
                                        removedContentIds = new ArrayList<>(2);
                                    }
                                    removedContentIds.add(flowNewsinfo.content_id);
                                    continue;
                                } else if (flowNewsinfo.top == 1) {
                                    // A top block is recorded only if the manager lists it neither
                                    // as impressed nor as unimpressed. A top block that is already
                                    // known is kept anyway, not removed.
                                    if (!manager.isImpressed(flowNewsinfo.scenario, flowNewsinfo.content_id)
                                            && !manager.isUnimpressed(
                                            flowNewsinfo.scenario, flowNewsinfo.content_id)) {
                                        manager.record(flowNewsinfo.scenario, flowNewsinfo.content_id);
                                    }
                                } else {
                                    // Manager lookups use each block's own scenario field, while
                                    // the log lines print the request scenario. A non-top block
                                    // already marked impressed is removed, reported as a
                                    // duplication event and added to the removed ids.
                                    if (manager.isImpressed(flowNewsinfo.scenario, flowNewsinfo.content_id)) {
                                        iterator_back.remove();
                                        // scenario:wasimpressed
                                        XZReportAgent.reportEvent("NewsInfo_Duplication", String
                                                .format("impressed scenario:%s,contentId:%s",
                                                        flowNewsinfo.scenario, flowNewsinfo.content_id), null);
                                        if (removedContentIds == null) {
                                            removedContentIds = new ArrayList<>(2);
                                        }
                                        removedContentIds.add(flowNewsinfo.content_id);

                                        L.log("DataSDK",
                                                "与已读资讯重复 scenario = " + scenario + " contentId = " + flowNewsinfo.content_id);
                                    } else if (manager.isUnimpressed(
                                            flowNewsinfo.scenario, flowNewsinfo.content_id)) {
                                        // scenario:wasunimpressed
                                        XZReportAgent.reportEvent("NewsInfo_Duplication", String
                                                        .format("unimpressed scenario:%s,contentId:%s",
                                                                flowNewsinfo.scenario, flowNewsinfo.content_id),
                                                null);
                                        iterator_back.remove();
                                        if (removedContentIds == null) {
                                            removedContentIds = new ArrayList<>(2);
                                        }
                                        removedContentIds.add(flowNewsinfo.content_id);

                                        L.log("DataSDK",
                                                "与未读资讯重复 scenario = " + scenario + " contentId = " + flowNewsinfo.content_id);
                                    } else {
                                        // A non-top block that is in neither record is kept and
                                        // recorded with the manager under its own scenario.
                                        manager.record(flowNewsinfo.scenario, flowNewsinfo.content_id);
                                    }
                                }

                            }

                            // Sends one summary event per refresh, and only when something was
                            // removed. Ids are joined with underscores, so [x, y, z] gives x_y_z.
                            // removed_num counts entries including repeats, so the trace above
                            // reports 2 with the id text A_A.
                            if (removedContentIds != null) {
                                // 去重事件-下拉刷新时
                                StringBuilder remvoedIdsBuilder = new StringBuilder();
                                for (int i = 0, n = removedContentIds.size(); i < n; i++) {
                                    String contentId = removedContentIds.get(i);
                                    remvoedIdsBuilder.append(contentId);
                                    if (i != n - 1) {
                                        remvoedIdsBuilder.append("_");
                                    }
                                }
                                // Only the put calls can throw here. A JSONException is printed,
                                // the event is skipped, and the filtered result is still returned.
                                try {
                                    JSONObject event = new JSONObject();
                                    event.put("request_num", requestNum);
                                    event.put("server_return_num", flowNews.count);
                                    event.put("removed_num", removedContentIds.size());
                                    event.put("scenario", scenario);
                                    event.put("contentId", remvoedIdsBuilder.toString());
                                    XZReportAgent.reportEvent("NewsInfo_Duplicate_removed", event, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    // Returned inside the lock. flowNews.count is not adjusted by the filtering
                    // above, so it can differ from the final size of newsBlocks.
                    return flowNews;
                }
            }

            // Measures the title of each block whose display is 2, using an 18 sp paint and a
            // width of the device width minus dp2px of 148, and stores the StaticLayout line count
            // in title_line_count. For example, with a device width of 1080 and dp2px returning
            // 444, titles wrap at 636 pixels. Blocks with any other display value keep their
            // existing count.
            private void setTitleLineCounts(ArrayList<FlowNewsinfo> newsBlocks) {
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(DensityUtils.sp2px(XZSDKManager.appContext, 18.0F));
                for (FlowNewsinfo model : newsBlocks) {
                    if (model.display == 2) {
                        // Spacing multiplier 1, extra spacing 0 and no font padding, so the count
                        // reflects plain wrapping at that width.
                        StaticLayout staticLayout = new StaticLayout(model.title, textPaint,
                                DeviceConfig.getDeviceWidth() - DensityUtils
                                        .dp2px(XZSDKManager.appContext, 148.0F),
                                Layout.Alignment.ALIGN_NORMAL,
                                1.0F, 0.0F, false);
                        model.title_line_count = staticLayout.getLineCount();
                    }
                }
            }
        };
        // Sent through post, which adds uid and the -999 login handling.
        post(urlConstants.newsListUrl, params, callback);
    }

    /**
     * 拉取资讯详情
     *
     * @param contentId
     * @param callBack
     */
    public static void loadNewsDetail(String contentId, String scenario, int linkType,
            OnDataLoadCallBack<NewsDetailInfo> callBack) {
        // All detail request fields come from buildDetailParams. No expiry or de-duplication state
        // is involved.
        Map<String, String> params = CommonParams.getInstance()
                .buildDetailParams(contentId, scenario, linkType);

        SimpleRequestCallback<NewsDetailInfo> callback = new SimpleRequestCallback<NewsDetailInfo>(callBack) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseDetail(json);
            }

            // Only the device id update is held under the class lock. NewsDetailTools parses the
            // body outside it, using the application context.
            public NewsDetailInfo parseDetail(@NonNull JSONObject json) {
                synchronized (XZDataAgent.class) {
                    if (json.has("upack")) {
                        XZSDKManager.setDeviceId(json.optString("upack"));
                    }
                }
                return NewsDetailTools.parseNewsDetail(XZSDKManager.appContext, json);
            }
        };

        post(urlConstants.newsDetailUrl, params, callback);
    }

    /**
     * 拉取相关资讯
     *
     * @param contentId
     * @param scenario
     * @param linkType
     * @param count
     * @param order_by
     * @param callBack
     */
    public static void loadRelevantNews(String contentId, String scenario, int linkType, int count, int order_by,
            OnDataLoadCallBack<FlowNews> callBack) {
        // The relevant-news fields, including count and order_by, come from buildRelevantParams.
        Map<String, String> params = CommonParams.getInstance()
                .buildRelevantParams(contentId, scenario, linkType, count, order_by);

        SimpleRequestCallback<FlowNews> callback = new SimpleRequestCallback<FlowNews>(callBack) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseRelevant(json);
            }

            // Like the detail parser, this updates the device id under the lock and parses outside
            // it. FlowNews.parse is keyed by contentId, where the feed parser passes the scenario.
            public FlowNews parseRelevant(@NonNull JSONObject json) {
                synchronized (XZDataAgent.class) {
                    if (json.has("upack")) {
                        XZSDKManager.setDeviceId(json.optString("upack"));
                    }
                }
                return FlowNews.parse(json, contentId);
            }
        };

        post(urlConstants.relevantUrl, params, callback);
    }

    /**
     * 获取所有频道信息
     *
     * @param chVer     所有频道版本号
     * @param callBack
     */
    public static void loadAllChannels(String chVer, IRequestCallback callBack) {
        // The three channel loaders have the same shape: common fields plus ch_ver and a fixed
        // api_ch_ver of 0. They differ only in the URL, and the caller's callback receives the raw
        // result.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("ch_ver", chVer);
        params.put("api_ch_ver", "0");

        post(urlConstants.allChannelUrl, params, callBack);
    }

    /**
     * 获取个人频道信息
     *
     * @param chVer     个人频道版本号
     * @param callBack
     */
    public static void loadPersonalChannels(String chVer, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("ch_ver", chVer);
        params.put("api_ch_ver", "0");

        post(urlConstants.personalChannelUrl, params, callBack);
    }

    /**
     * 视频频道接口
     *
     * @param chVer
     * @param callBack
     */
    public static void loadVideoChannels(String chVer, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("ch_ver", chVer);
        params.put("api_ch_ver", "0");

        post(urlConstants.videoChannelUrl, params, callBack);
    }

    /**
     * 更新频道
     *
     * @param channels
     * @param callBack
     */
    public static void updateChannels(String channels, IRequestCallback callBack) {
        // The channels string goes to buildChannelParams unchanged.
        Map<String, String> params = CommonParams.getInstance()
                .buildChannelParams(channels);
        post(urlConstants.updateChannelUrl, params, callBack);
    }

    /**
     * 检测新版本
     *
     * @param versionCode
     * @param callBack
     */
    public static void checkNewVersion(int versionCode, IRequestCallback callBack) {
        // versionCode goes to buildVersionParams.
        Map<String, String> params = CommonParams.getInstance()
                .buildVersionParams(versionCode);
        post(urlConstants.checkNewVersionUrl, params, callBack);
    }

    /**
     * 点赞，针对信息流资讯
     *
     * @param contentId
     * @param optType
     * @param callBack
     */
    public static void praise(String contentId, int optType, IRequestCallback callBack) {
        // contentId and optType go to buildPraiseParams.
        Map<String, String> params = CommonParams.getInstance()
                .buildPraiseParams(contentId, optType);
        post(urlConstants.praiseUrl, params, callBack);
    }

    /**
     * 绑定GcmToken
     *
     * @param token
     * @param newSwitch 开关消息推送
     * @param mesgSwitch 开关快讯推送
     * @param callBack
     */
    public static void bindGcmToken(String token, boolean newSwitch, boolean mesgSwitch,
            IRequestCallback callBack) {
        // Both switches are sent as 1 for true and 0 for false. The token is put as given.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("token", token);
        params.put("mesgSwitch", mesgSwitch ? "1" : "0");
        params.put("newSwitch", newSwitch ? "1" : "0");

        post(urlConstants.bindGcmTokenUrl, params, callBack);
    }

    /**
     * 拉取离线推送
     *
     * @param recId    近24小时已收到的推送id，逗号分隔
     * @param callBack
     */
    public static void getOfflinePush(String recId, IRequestCallback callBack) {
        // recId is put as given. The class does not split or check the list.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("recId", recId);

        post(urlConstants.offlinePushUrl, params, callBack);
    }

    /**
     * 拉取视频详情评论列表
     *
     * @param contentId
     * @param contentType
     * @param cmtId
     * @param curPage
     * @param count
     * @param callBack
     */
    public static void getArticleComments(String contentId, String contentType, String cmtId, int curPage, int count,
            IRequestCallback callBack) {
        // Sends childCommentSwitch 2, with page and size as decimal strings under currPage and
        // sizePerPage. The scenario variant below adds the scenario, switches to 3 and asks for 3
        // sub-comments per comment.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        params.put("currPage", curPage + "");
        params.put("sizePerPage", count + "");
        params.put("childCommentSwitch", "2");

        post(urlConstants.getAllCommentUrl, params, callBack);
    }

    /**
     * 拉取视频详情评论列表
     *
     * @param contentId
     * @param contentType
     * @param scenario
     * @param curPage
     * @param count
     * @param callBack
     */
    public static void getArticleCommentsWithScenario(String contentId, String contentType, String scenario,
            int curPage, int count, IRequestCallback callBack) {
        // Same endpoint as getArticleComments. It adds the scenario and uses childCommentSwitch 3
        // with subCommSize 3.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        params.put("currPage", curPage + "");
        params.put("sizePerPage", count + "");
        params.put("scenario", scenario);
        params.put("childCommentSwitch", "3");
        params.put("subCommSize", "3");

        post(urlConstants.getAllCommentUrl, params, callBack);
    }

    /**
     * 拉取评论回复
     *
     * @param refId
     * @param contentId
     * @param last_time
     * @param size
     */
    public static void queryChildComments(String refId, String contentId, int last_time, int size, IRequestCallback callback) {
        // Checks the input before any network call. An empty contentId, or a last_time or size
        // below 1, fails at once with code -6 and null JSON, and nothing is posted; for example,
        // size 0 or last_time 0 is rejected. With a null callback the rejection is silent. refId
        // is not checked here.
        if (TextUtils.isEmpty(contentId) || last_time < 1 || size < 1) {
            if (callback != null) {
                callback.onFailure(-6, null, "commId or currPage or sizePerPage is illegal");
            }
        } else {
            // The valid arguments go to buildChildCommentParams in the order contentId, last_time,
            // size, refId.
            Map<String, String> params = CommonParams.getInstance().buildChildCommentParams(contentId, last_time, size, refId);
            post(urlConstants.queryChildCommentsUrl, params, callback);
        }
    }

    /**
     * 拉取热评
     *
     * @param contentId
     * @param callBack
     */
    public static void getHotComments(String contentId, IRequestCallback callBack) {
        // contentId is sent under the key ver.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("ver", contentId);

        post(urlConstants.getHotCommentUrl, params, callBack);
    }

    /**
     * 拉取信息流广告配置表
     *
     * @param confVersion
     * @param resourceType
     * @param waitTimeout
     * @param callBack
     */
    public static void getAdConfig(String confVersion, int resourceType, int waitTimeout, IRequestCallback callBack) {
        // resourceType and waitTimeout are sent as decimal strings under the keys phoneX and
        // phoneY.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("ver", confVersion);
        params.put("phoneX", resourceType + "");
        params.put("phoneY", waitTimeout + "");

        post(urlConstants.getAdConfigUrl, params, callBack);
    }

    /**
     * 获取配置，并从appSession配置中读取sessionTtl,保持会话
     *
     * @param listVersion
     * @param configApiVer
     * @param phoneX
     * @param phoneY
     * @param cardStyleLevel
     * @param callBack
     */
    public static void getSwitchConfig(String listVersion, String configApiVer, String phoneX, String phoneY,
            String cardStyleLevel, IRequestCallback callBack) {
        // Wraps the caller's callback so that the session setting is applied before the caller
        // parses the same JSON. Success and failure are passed on unchanged. A null caller
        // callback makes the parse result null, but the session setting is still applied.
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                handleSessionConfig(json);
                if (callBack != null) {
                    return callBack.parseResponse(json);
                } else {
                    return null;
                }
            }

            @Override
            public void onSuccess(Result result) {
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (callBack != null) {
                    callBack.onFailure(errorCode, json, errorMsg);
                }
            }

            // Acts only on a non-null response with code 200 and a non-empty data array. For an
            // item named appSession whose configData holds sessionTtl, the value is multiplied by
            // 1000 and stored on Session; for example, 1800 becomes 1800000. An appSession item
            // without configData or sessionTtl ends the scan. Array entries that are not objects
            // are skipped.
            private void handleSessionConfig(JSONObject json) {
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONArray dataArray = json.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            int arrayLength = dataArray.length();
                            String configName;
                            for (int i = 0; i < arrayLength; i++) {
                                JSONObject item = dataArray.optJSONObject(i);
                                if (item != null) {
                                    configName = item.optString("configName");
                                    if ("appSession".equals(configName)) {
                                        JSONObject configData = item.optJSONObject("configData");
                                        if (configData != null && configData.has("sessionTtl")) {
                                            long sessionTtl = configData.optLong("sessionTtl");
                                            sessionTtl = sessionTtl * 1000;
                                            Session.getInstance().setSessionTtl(sessionTtl);
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        // The request is posted with the wrapper built above, not with callBack directly, so the
        // session handling runs on every response that reaches parseResponse.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("ver", listVersion);
        params.put("configApiVer", configApiVer);
        params.put("phoneX", phoneX);
        params.put("phoneY", phoneY);
        params.put("cardStyleLevel", cardStyleLevel);

        post(urlConstants.switchConfigUrl, params, callback);
    }

    /**
     * 获取增量配置
     *
     * @param version
     * @param appType
     * @param phoneX
     * @param phoneY
     * @param platform
     * @param callBack
     */
    public static void getIncrementConfig(String version, String appType, String phoneX, String phoneY,
            String platform, IRequestCallback callBack) {
        // The fields are put as given. Null values go straight into the map, since no putParam
        // check is used here.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("ver", version);
        params.put("app_type", appType);
        params.put("phoneX", phoneX);
        params.put("phoneY", phoneY);
        params.put("platform", platform);

        post(urlConstants.incrConfigUrl, params, callBack);
    }

    /**
     * 不感兴趣反馈，map 为 contentId -> feedbackId
     *
     * @param map
     * @param callBack
     */
    public static void sendNoInterestFeedback(HashMap<String, String> map, IRequestCallback callBack) {
        // A null or empty map sends nothing and never invokes the callback. Each entry with a
        // non-empty key and value becomes an object with contentId and feedbackId. If every entry
        // is skipped, an empty JSON array is still sent.
        if (map != null && map.size() > 0) {
            JSONArray jsArr = new JSONArray();
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();

            Map.Entry<String, String> entry;
            while (iter.hasNext()) {
                entry = (Map.Entry<String, String>) iter.next();
                String key = entry.getKey();
                String val = entry.getValue();

                try {
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("contentId", key);
                        jsObj.put("feedbackId", val);
                        jsArr.put(jsObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Hands the serialised array to the string overload, which posts it to the no-interest
            // endpoint.
            sendNoInterestFeedback(jsArr.toString(), callBack);
        }
    }

    /**
     * 不感兴趣反馈
     *
     * @param feedbackInfo JSON数组字符串
     * @param callBack
     */
    public static void sendNoInterestFeedback(String feedbackInfo, IRequestCallback callBack) {
        // feedbackInfo is put as given; the map overload passes a serialised JSON array here.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("feedbackInfo", feedbackInfo);

        post(urlConstants.noInterestUrl, params, callBack);
    }

    /**
     * 感兴趣/不感兴趣反馈
     *
     * @param list
     * @param callBack
     */
    public static void sendFeedback(ArrayList<XZDataFeedbackModel> list, IRequestCallback callBack) {
        // Unlike the map overload, a null list still posts, with feedbackInfo set to the empty
        // string. Entries without contentId or feedbackId are skipped. feedbackType is added
        // whenever it is non-null, and remark only when it is non-empty. The same no-interest
        // endpoint is used.
        String feedbackInfo = "";
        if (list != null) {
            JSONArray jsArr = new JSONArray();
            Iterator<XZDataFeedbackModel> iter = list.iterator();
            XZDataFeedbackModel item;

            while (iter.hasNext()) {
                item = iter.next();
                try {
                    if (!TextUtils.isEmpty(item.contentId) && !TextUtils.isEmpty(item.feedbackId)) {
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("contentId", item.contentId);
                        jsObj.put("feedbackId", item.feedbackId);
                        if (item.feedbackType != null) {
                            jsObj.put("feedbackType", item.feedbackType);
                        }
                        if (item.remark != null && !item.remark.isEmpty()) {
                            jsObj.put("remark", item.remark);
                        }
                        jsArr.put(jsObj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            feedbackInfo = jsArr.toString();
        }

        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("feedbackInfo", feedbackInfo);

        post(urlConstants.noInterestUrl, params, callBack);
    }

    /**
     * 拉取文章投票信息
     *
     * @param contentId
     * @param scenario
     * @param callBack
     */
    public static void getArticlePoll(String contentId, String scenario, IRequestCallback callBack) {
        // The scenario is sent under the key contentType. postArticlePoll and the comment calls
        // use the same mapping.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        params.put("contentType", scenario);

        post(urlConstants.getArticlePollUrl, params, callBack);
    }

    /**
     * 文章投票 提交
     *
     * @param contentId
     * @param scenario
     * @param abId
     * @param callBack
     */
    public static void postArticlePoll(String contentId, String scenario, String abId, IRequestCallback callBack) {
        // abId is added to the same contentId and contentType pair that getArticlePoll sends.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        params.put("contentId", contentId);
        params.put("contentType", scenario);
        params.put("abId", abId);

        post(urlConstants.postArticlePollUrl, params, callBack);
    }

    /**
     * 获取评论开关提示语等
     *
     * @param contentId
     * @param scenario
     * @param cmtId
     * @param callBack
     */
    public static void getChildCommentsSwitch(String contentId, String scenario, String cmtId, IRequestCallback callBack) {
        // Same endpoint and switch value as getArticleComments, but without page or size fields.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        params.put("contentType", scenario);
        params.put("childCommentSwitch", "2");

        post(urlConstants.getAllCommentUrl, params, callBack);
    }

    /**
     * 评论
     *
     * @param contentId     非空
     * @param scenario      非空
     * @param commContent   非空
     * @param signatureInfo
     * @param callBack
     */
    public static void addComment(String contentId, String scenario, String commContent, String signatureInfo,
            IRequestCallback callBack) {
        // ltk is sent only when signatureInfo is non-empty. The other fields are put directly,
        // without putParam.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        params.put("contentType", scenario);
        params.put("commContent", commContent + "");
        if (!TextUtils.isEmpty(signatureInfo)) {
            params.put("ltk", signatureInfo);
        }

        post(urlConstants.addCommentUrl, params, callBack);
    }

    /**
     * 回复评论
     *
     * @param contentId
     * @param contentType
     * @param commContent
     * @param commParentId
     * @param commReplyId
     */
    public static void addCommentWithParent(String contentId, String contentType, String commContent,
            String commParentId, String commReplyId, IRequestCallback callBack) {
        // Built on buildBaseParams and putParam. Content id, content type and text are passed with
        // true; the parent and reply ids are passed with false.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "contentId", contentId, true);
        putParam(params, "contentType", contentType, true);
        putParam(params, "commContent", commContent, true);
        putParam(params, "commParentId", commParentId, false);
        putParam(params, "commReplyId", commReplyId, false);

        post(urlConstants.addCommentUrl, params, callBack);
    }

    /**
     * 回复评论
     *
     * @param contentId
     * @param contentType
     * @param commContent
     * @param commParentId
     * @param signatureInfo
     */
    public static void addCommentWithParentAndLtk(String contentId, String contentType,
            String commContent, String commParentId, String signatureInfo, IRequestCallback callBack) {
        // Same fields as addComment plus commParentId. ltk is added only when a signature is
        // given.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        params.put("contentType", contentType);
        params.put("commContent", commContent + "");
        params.put("commParentId", commParentId);
        if (!TextUtils.isEmpty(signatureInfo)) {
            params.put("ltk", signatureInfo);
        }

        post(urlConstants.addCommentUrl, params, callBack);
    }

    /**
     * 回复评论
     *
     * @param scenario
     * @param contentId
     * @param contentType
     * @param commContent
     * @param commParentId
     * @param commReplyId
     */
    public static void addCommentFull(String scenario, String contentId, String contentType,
            String commContent, String commParentId, String commReplyId, IRequestCallback callBack) {
        // Like addCommentWithParent, with an extra scenario field passed with false.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "scenario", scenario, false);
        putParam(params, "contentId", contentId, true);
        putParam(params, "contentType", contentType, true);
        putParam(params, "commContent", commContent, true);
        putParam(params, "commParentId", commParentId, false);
        putParam(params, "commReplyId", commReplyId, false);

        post(urlConstants.addCommentUrl, params, callBack);
    }

    /**
     * 更新评论状态（点赞和举报）
     *
     * @param commId
     * @param optType
     * @param callBack
     */
    public static void updateComment(String commId, int optType, IRequestCallback callBack) {
        // optType is sent as a decimal string alongside commId.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "commId", commId, true);
        putParam(params, "optType", optType + "", true);

        post(urlConstants.updateCommentUrl, params, callBack);
    }

    /**
     * 批量更新评论（点赞和举报）
     *
     * @param contentIdList
     * @param typeId
     * @param callBack
     */
    public static void batchUpdateComments(JSONArray contentIdList, String typeId, IRequestCallback callBack) {
        // An empty array sends nothing and never calls back. Otherwise the whole array is
        // serialised into updComments, and typeId is sent as ltk when it is non-empty.
        if (contentIdList.length() > 0) {
            Map<String, String> params = new HashMap<>();
            CommonParams.getInstance().addCommon(params);
            params.put("updComments", contentIdList.toString());
            if (!TextUtils.isEmpty(typeId)) {
                params.put("ltk", typeId);
            }

            post(urlConstants.batchUpdateCommentUrl, params, callBack);
        }
    }

    /**
     * 获取不感兴趣列表
     *
     * @param scenario
     * @param callback
     */
    public static void getNoInterestList(@NonNull String scenario, IRequestCallback callback) {
        // The fields come from buildNoInterestParams. The URL is read from a fresh
        // HttpUrlConstants.getInstance() call rather than the cached field.
        Map<String, String> params = CommonParams.getInstance().buildNoInterestParams(scenario);
        post(HttpUrlConstants.getInstance().requestInterestUrl, params, callback);
    }

    /**
     * 批量感兴趣事件
     *
     * @param jsonArray
     * @param callback
     */
    public static void reportInterest(JSONArray jsonArray, IRequestCallback callback) {
        // A null or empty array returns without a request or a callback.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        Map<String, String> params = CommonParams.getInstance().buildBatchParams(jsonArray);
        post(HttpUrlConstants.getInstance().reportInterestUrl, params, callback);
    }

    // 收藏内容
    public static void collect(String contentId, IRequestCallback callBack) {
        // Common fields plus contentId. cancelCollect below differs only in the URL.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        post(urlConstants.collectUrl, params, callBack);
    }

    // 取消收藏内容
    public static void cancelCollect(String contentId, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentId", contentId);
        post(urlConstants.cancelCollectUrl, params, callBack);
    }

    // 批量取消收藏，contentIds 以JSON数组传递
    public static void cancelCollectBatch(List<String> contentIds, IRequestCallback callBack) {
        // A null or empty list returns without a request or a callback. Otherwise the ids are sent
        // as one JSON array string, so [a, b] goes out as ["a","b"].
        if (contentIds == null || contentIds.size() <= 0) {
            return;
        }
        JSONArray idJsonArray = new JSONArray();
        for (String contentId : contentIds) {
            idJsonArray.put(contentId);
        }
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("contentIds", idJsonArray.toString());

        post(urlConstants.cancelCollectBatchUrl, params, callBack);
    }

    /**
     * 获取收藏列表
     */
    public static void getCollectList(int part, String scenario, int count, int content_type, int link_type,
            int display, String last_collect_id, OnDataLoadCallBack<FlowNews> callBack) {
        // Page 1 sends operation 3 and any other page sends 2. Unlike the feed, expiry is not
        // consulted here.
        int operation = (1 == part ? 3 : 2); // call this method first time is 3
        Map<String, String> params = CommonParams.getInstance()
                .buildFlowParams(scenario, count, content_type, link_type, display, operation);
        params.put("pageNum", String.valueOf(part));
        // last_collect_id is put directly, so a null value on the first page goes into the map as
        // null.
        params.put("last_collect_id", last_collect_id); // 最后条目的收藏id,上拉需要使用

        SimpleRequestCallback<FlowNews> callback = new SimpleRequestCallback<FlowNews>(callBack) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseCollect(json);
            }

            // Parses without the class lock, and does not update the device id, expiry or
            // de-duplication state.
            public FlowNews parseCollect(@NonNull JSONObject json) {
                FlowNews flowNews = FlowNews.parse(json, scenario);
                return flowNews;
            }
        };

        post(urlConstants.getCollectListUrl, params, callback);
    }

    /**
     * 第三方登录
     *
     * @param openId    用户唯一标识符
     * @param typeStr   第三方类型：1,facebook;2,google;3,twitter
     * @param username  用户昵称
     * @param imagePath 用户头像
     * @param paramsJs  第三方账号的附加信息
     * @param callBack
     */
    public static void login(String openId, String typeStr, String username, String imagePath, JSONObject paramsJs,
            IRequestCallback callBack) {
        // Common fields plus the identity fields are put directly. The third-party payload and the
        // sendKey are added after them.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("openid", openId);
        params.put("opentype", typeStr);
        params.put("username", username);
        params.put("headpic", imagePath);
        // paramsJs is serialised, encrypted with InvxxTea using the key from DataSdkConfig.key as
        // converted by StringUtils.asBin, and Base64-encoded without line breaks so it fits in one
        // form field. paramsJs must not be null, because toString is called on it.
        byte[] encrypt = InvxxTea.encrypt(paramsJs.toString().getBytes(), StringUtils.asBin(DataSdkConfig.key));
        String base64Str = Base64.encodeToString(encrypt, Base64.NO_WRAP);
        // typeStr 1, 2 or 3 decides which field carries the encrypted payload. For any other type
        // the payload is not sent; instead, the MD5 of paramsJs' password is sent if that key
        // exists.
        if ("1".equals(typeStr)) {
            params.put("fbUser", base64Str);
        } else if ("2".equals(typeStr)) {
            params.put("gUser", base64Str);
        } else if ("3".equals(typeStr)) {
            params.put("tUser", base64Str);
        } else if (paramsJs.has("password")) {
            params.put("password", MD5Util.getMD5(paramsJs.optString("password"))); // 手机/邮箱登录密码MD5码
        }

        // sendKey is the MD5 of a fixed prefix, the device id, openId and typeStr joined in that
        // order. sendCode and forgotPassword build it the same way with their own final field, so
        // the order of the parts matters.
        String text = "SEND_KEY_PLACEHOLDER" + CommonParams.getInstance().getDeviceId() + openId + typeStr;
        String sendKey = MD5Util.getMD5(text);
        putParam(params, "sendKey", sendKey, true);

        post(urlConstants.loginUrl, params, callBack);
    }

    // 登出
    public static void logout(IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        // Only common fields plus the uid that post adds.
        post(urlConstants.logoutUrl, params, callBack);
    }

    /**
     * 获取用户订阅信息
     *
     * @param count
     * @param currPage
     * @param callBack
     */
    public static void getSubscriptions(int count, int currPage, IRequestCallback callBack) {
        // count and currPage are sent as decimal strings.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        params.put("count", String.valueOf(count));
        params.put("currPage", String.valueOf(currPage));

        post(urlConstants.getSubscriptionsUrl, params, callBack);
    }

    // 查询单个媒体
    public static void getSubscriptionDetail(@NonNull String source, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        // source is put as given, under the same key that setSubscriptionHandle uses.
        params.put("source", source);

        post(urlConstants.getSubscriptionDetailUrl, params, callBack);
    }

    /**
     * 获取订阅列表内容
     *
     * @param source
     * @param count
     * @param callBack
     */
    public static void getSubscriptionInfoList(@NonNull String source, int count, @Nullable String lastTime,
            OnDataLoadCallBack<FlowNews> callBack) {
        // Uses the fixed scenario 0x010180. Expiry, read at request time, picks operation 1,
        // otherwise 2, the same rule as loadFlowNews. The content, display and link filters are
        // fixed values converted with intToHexString at width 8.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        params.put("source", source);
        // lastTime is marked nullable and is passed to putParam as is.
        putParam(params, "lastPublishTime", lastTime, true);
        boolean isExpired = ExpireManager.getInstance().isExpired("0x010180");
        params.put("operation", String.valueOf((isExpired ? 1 : 2)));
        params.put("scenario", "0x010180");

        params.put("count", String.valueOf(count));
        params.put("content_type", StringUtils.intToHexString(179, 8));
        params.put("display", StringUtils.intToHexString(529423, 8));
        params.put("link_type", StringUtils.intToHexString(45439, 8));
        params.put("mode", String.valueOf(CommonParams.getInstance().getMode()));

        SimpleRequestCallback<FlowNews> callback = new SimpleRequestCallback<FlowNews>(callBack) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseInfoList(json);
            }

            public FlowNews parseInfoList(@NonNull JSONObject json) {
                // The list sits under data. A missing data object returns null without touching
                // expiry or the device id.
                JSONObject jsonObject = json.optJSONObject("data");
                if (jsonObject == null) {
                    return null;
                }

                return parseNews(jsonObject);
            }

            private FlowNews parseNews(@NonNull JSONObject json) {
                synchronized (XZDataAgent.class) {
                    // The expired flag is cleared only after a response with data arrives, under
                    // the same class lock as the feed parser.
                    if (isExpired) {
                        ExpireManager.getInstance().clearExpired("0x010180");
                    }
                    if (json.has("upack")) {
                        XZSDKManager.setDeviceId(json.optString("upack"));
                    }
                }
                // Parsed with the fixed scenario, not the source, as the key.
                return FlowNews.parse(json, "0x010180");
            }
        };

        post(urlConstants.getSubscriptionInfoListUrl, params, callback);
    }

    /**
     * 设置用户订阅媒体
     *
     * @param source
     * @param handle
     * @param callBack
     */
    public static void setSubscriptionHandle(@NonNull String source, int handle, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        params.put("source", source);
        // handle is sent as a decimal string alongside source.
        params.put("handle", String.valueOf(handle));

        post(urlConstants.subscribeUrl, params, callBack);
    }

    /**
     * 获取天气
     *
     * @param callBack
     */
    public static void getWeather(IRequestCallback callBack) {
        // Common fields only; no location or other extra values are added here.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        post(urlConstants.weatherUrl, params, callBack);
    }

    /**
     * 获取短网址验证码
     *
     * @param link     创建短网址的链接
     * @param callBack
     */
    public static void getUrlVerifyCode(String link, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        params.put("vcode", "VCODE_PLACEHOLDER");
        // The link is URL-encoded before it is stored, so its own query characters arrive as a
        // single value.
        params.put("url", URLEncoder.encode(link));

        post(urlConstants.createUrl, params, callBack);
    }

    /**
     * 问题反馈
     *
     * @param mode
     * @param email
     * @param feedback
     * @param callBack
     */
    public static void feedback(int mode, String email, String feedback, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        // mode is sent as respType. getFeedbackTypes uses the same key for its mode.
        params.put("email", email);
        params.put("message", feedback);
        params.put("respType", String.valueOf(mode));

        post(urlConstants.feedbackUrl, params, callBack);
    }

    /**
     * 获取问题反馈类型
     *
     * @param mode
     * @param callBack
     */
    public static void getFeedbackTypes(int mode, IRequestCallback callBack) {
        // Only respType is added; the request goes to the feedback history URL.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        params.put("respType", String.valueOf(mode));

        post(urlConstants.feedbackHisUrl, params, callBack);
    }

    /**
     * 获取文章状态
     *
     * @param contentIds
     * @param callBack
     */
    public static void getContentStatus(String contentIds, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        // contentIds is put as given, under content_ids.
        params.put("content_ids", contentIds);

        post(urlConstants.contentStatusUrl, params, callBack);
    }

    /**
     * 搜索内容
     *
     * @param scenario
     * @param keyword
     * @param page
     * @param contentType
     * @param linkType
     * @param display
     * @param searchTime
     * @param callBack
     */
    public static void search(String scenario, String keyword, int page, int contentType, int linkType, int display,
            String searchTime, IRequestCallback.IRequestCallbackAdapter callBack) {
        // The keyword is sent as text and the page as a decimal string. The content, link and
        // display filters are converted with intToHexString at width 8, as the fixed subscription
        // filters are.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        params.put("scenario", scenario);
        params.put("text", keyword);
        params.put("page", page + "");
        params.put("content_type", StringUtils.intToHexString(contentType, 8));
        params.put("link_type", StringUtils.intToHexString(linkType, 8));
        params.put("display", StringUtils.intToHexString(display, 8));
        params.put("search_time", searchTime);

        post(urlConstants.searchUrl, params, callBack);
    }

    /**
     * 搜索热词
     *
     * @param requestTime
     * @param callBack
     */
    public static void getHotWords(String requestTime, IRequestCallback callBack) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        // requestTime is sent as updateTime.
        params.put("updateTime", requestTime);

        post(urlConstants.getHotWordUrl, params, callBack);
    }

    // 圈子接口

    /**
     * 发现更多
     *
     * @param count
     * @param callback
     */
    public static void getCircleRecommend(int count, IRequestCallback callback) {
        // Uses the fixed scenario 0x081835, with count as a decimal string.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        params.put("count", count + "");
        params.put("scenario", "0x081835");

        post(urlConstants.getCircleRecommendUrl, params, callback);
    }

    /**
     * 搜索关注圈子
     *
     * @param searchContent
     * @param page           the page asked for, from 1
     * @param callback
     */
    public static void searchSubscribed(String searchContent, int page, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        // The search text is sent as text, with the page as a decimal string starting from 1.
        params.put("text", searchContent);
        params.put("page", page + "");

        post(urlConstants.searchSubscribedUrl, params, callback);
    }

    /**
     * 推荐圈子接口
     *
     * @param count
     * @param currPage
     * @param callback
     */
    public static void getSubscribeRecommend(int count, int currPage, IRequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);

        // count and currPage are sent as decimal strings.
        params.put("count", String.valueOf(count));
        params.put("currPage", String.valueOf(currPage));

        post(urlConstants.subscribeRecommendListUrl, params, callback);
    }

    /**
     * 获取设置项配置项
     *
     * @param version
     * @param callback
     */
    public static void getSettingList(String version, IRequestCallback callback) {
        // All fields come from buildSettingParams.
        Map<String, String> params = CommonParams.getInstance().buildSettingParams(version);
        post(urlConstants.settingListUrl, params, callback);
    }

    /**
     * 获取聊天消息
     *
     * @param chatType
     * @param id
     * @param maxId
     * @param minId
     * @param callback
     */
    public static void getMessages(int chatType, String id, String maxId, String minId, IRequestCallback callback) {
        // id is always sent as chatId. For chatType 3 it is also sent as friendUserId. The
        // scenario is fixed at 0x0820ff.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "chatType", chatType + "", true);
        if (chatType == 3) {
            putParam(params, "friendUserId", id, true);
        }
        putParam(params, "maxMsgId", maxId, true);
        putParam(params, "minMsgId", minId, true);
        putParam(params, "chatId", id, true);
        putParam(params, "scenario", "0x0820ff", true);

        post(urlConstants.getMessageUrl, params, callback);
    }

    /**
     * 发送聊天消息
     *
     * @param chatType
     * @param id
     * @param msgType
     * @param newMsg
     * @param userIds
     * @param scenario
     * @param callBack
     */
    public static void addMessage(int chatType, String id, String msgType, String newMsg, String userIds,
            String scenario, IRequestCallback callBack) {
        // For chatType 3, id is sent only as friendUserId; for any other type, only as chatId.
        // opposingIds is passed with false, unlike the other fields.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "chatType", chatType + "", true);
        if (chatType == 3) {
            putParam(params, "friendUserId", id, true);
        } else {
            putParam(params, "chatId", id, true);
        }
        putParam(params, "msgType", msgType, true);
        putParam(params, "msg", newMsg, true);
        putParam(params, "scenario", scenario, true);
        putParam(params, "opposingIds", userIds, false);

        post(urlConstants.addMessageUrl, params, callBack);
    }

    /**
     * 获取聊天室最新消息未读的数量
     *
     * @param identity
     * @param superScenario
     * @param maxMsgId
     * @param callback
     */
    public static void getNewMessageCount(String identity, String superScenario, String maxMsgId,
            IRequestCallback callback) {
        // identity is sent as circleId and superScenario as scenario.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "circleId", identity, true);
        putParam(params, "maxMsgId", maxMsgId, true);
        putParam(params, "scenario", superScenario, true);

        post(urlConstants.newMessageCountUrl, params, callback);
    }

    /**
     * 关注圈子接口
     *
     * @param scenario
     * @param type
     * @param currPage
     * @param count
     * @param callBack
     */
    public static void getAttentionCircles(int type, int count, int currPage, String scenario, List<String> tags,
            IRequestCallback callBack) {
        // Delegates with an empty userId, which the full overload passes to putParam with false.
        String userId = "";
        getAttentionCircles(type, count, currPage, scenario, tags, userId, callBack);
    }

    /**
     * 关注圈子接口
     *
     * @param scenario
     * @param type
     * @param currPage
     * @param count
     * @param userId
     * @param callBack
     */
    public static void getAttentionCircles(int type, int count, int currPage, String scenario, List<String> tags,
            String userId, IRequestCallback callBack) {
        // tags are joined with the single-argument ListUtils.join, and userId is the only field
        // passed with false.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "type", type + "", true);
        putParam(params, "count", count + "", true);
        putParam(params, "currPage", currPage + "", true);
        putParam(params, "scenario", scenario, true);
        putParam(params, "tags", ListUtils.join(tags), true);
        putParam(params, "userId", userId, false);

        post(urlConstants.getAttentionCircleListUrl, params, callBack);
    }

    /**
     * 获取推荐圈子接口
     *
     * @param count
     * @param currPage
     * @param tags
     * @param scenario
     * @param callback
     */
    public static void getHotCircles(int count, int currPage, String scenario, List<String> tags,
            IRequestCallback callback) {
        // Same count, page, scenario and tag fields as getAttentionCircles, without type or
        // userId.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "count", count + "", true);
        putParam(params, "currPage", currPage + "", true);
        putParam(params, "scenario", scenario, true);
        putParam(params, "tags", ListUtils.join(tags), true);

        post(urlConstants.getHotCircleListUrl, params, callback);
    }

    /**
     * 获取时间线帖子接口
     *
     * @param count
     * @param currPage
     * @param scenario
     * @param tags
     * @param timeline
     * @param callback
     */
    public static void getUserFollowPosts(int count, int currPage, String scenario, List<String> tags, String timeline,
            IRequestCallback callback) {
        // Adds an optional timeline, passed with false, to the hot-circle field set.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "count", count + "", true);
        putParam(params, "currPage", currPage + "", true);
        putParam(params, "scenario", scenario, true);
        putParam(params, "tags", ListUtils.join(tags), true);
        putParam(params, "timeline", timeline, false);

        post(urlConstants.getUserFollowPostListUrl, params, callback);
    }

    /**
     * 获取用户发表的帖子
     *
     * @param count
     * @param postId
     * @param scenario
     * @param userId
     * @param callback
     */
    public static void getPostListByUserId(int count, String postId, String scenario, String userId,
            IRequestCallback callback) {
        // All four fields are passed with true, including postId.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "count", count + "", true);
        putParam(params, "postId", postId, true);
        putParam(params, "scenario", scenario, true);
        putParam(params, "userId", userId, true);

        post(urlConstants.getPostListByUserIdUrl, params, callback);
    }

    /**
     * 创建更新圈子
     *
     * @param title
     * @param description
     * @param coverType
     * @param cover
     * @param authType
     * @param authCode
     * @param tags
     * @param mCustomTag
     * @param callback
     */
    public static void saveUpdateCircle(String title, String description, int coverType,
            String cover, int authType, String authCode, List<String> tags, String mCustomTag,
            IRequestCallback.IRequestCallbackAdapter callback) {
        // Creation form. cover, authCode and customTag are passed with false and the rest with
        // true. The fixed scenario 0x081834 is shared by the circle calls below.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "title", title, true);
        putParam(params, "description", description, true);
        putParam(params, "coverType", coverType + "", true);
        putParam(params, "cover", cover, false);
        putParam(params, "authType", authType + "", true);
        putParam(params, "authCode", authCode, false);
        putParam(params, "tags", ListUtils.join(tags), true);
        putParam(params, "customTag", mCustomTag, false);
        putParam(params, "scenario", "0x081834", true);

        post(urlConstants.saveUpdateCircleUrl, params, callback);
    }

    /**
     * 创建更新圈子
     *
     * @param circleId
     * @param title
     * @param description
     * @param coverType
     * @param cover
     * @param authType
     * @param authCode
     * @param callback
     */
    public static void saveUpdateCircle(String circleId, String title, String description, int coverType, String cover,
            int authType, String authCode, OnDataLoadCallBack<Boolean> callback) {
        // Delegates with isOpen set to -1. The full overload sends isOpen only when it is above 0,
        // so this form leaves the field out.
        saveUpdateCircle(circleId, title, description, coverType, cover, authType, authCode, -1, callback);
    }

    /**
     * 创建更新圈子
     *
     * @param circleId
     * @param title
     * @param description
     * @param coverType
     * @param cover
     * @param authType
     * @param authCode
     * @param isOpen
     * @param callback
     */
    public static void saveUpdateCircle(String circleId, String title, String description, int coverType, String cover,
            int authType, String authCode, int isOpen, OnDataLoadCallBack<Boolean> callback) {
        // circleId and the fixed scenario are passed with true; every other field with false.
        // coverType, authType and isOpen are added only when above 0, so 0 or a negative value
        // omits them.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "circleId", circleId, true);
        putParam(params, "title", title, false);
        putParam(params, "description", description, false);
        if (coverType > 0) {
            putParam(params, "coverType", coverType + "", false);
        }
        putParam(params, "cover", cover, false);
        if (authType > 0) {
            putParam(params, "authType", authType + "", false);
        }
        putParam(params, "authCode", authCode, false);
        putParam(params, "scenario", "0x081834", true);
        if (isOpen > 0) {
            putParam(params, "isOpen", isOpen + "", false);
        }

        SimpleRequestCallback<Boolean> simpleRequestCallback = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseBoolean(json);
            }

            // true only when the response code is 200; any other code, or a missing one, gives
            // false. That Boolean is the parsed value passed on to the caller.
            public Boolean parseBoolean(@NonNull JSONObject json) {
                boolean isOK = false;
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        isOK = true;
                    }
                }
                return isOK;
            }
        };

        post(urlConstants.saveUpdateCircleUrl, params, simpleRequestCallback);
    }

    /**
     * 获取圈子信息
     *
     * @param circleId
     * @param callback
     */
    public static void getCircleById(String circleId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "circleId", circleId, true);
        putParam(params, "scenario", "0x081834", true);

        post(urlConstants.getCircleByIdUrl, params, callback);
    }

    /**
     * 删除圈子
     *
     * @param circleId
     * @param callback
     */
    public static void delPostByCircleId(String circleId, OnDataLoadCallBack<Boolean> callback) {
        // Sends circleId with the fixed circle scenario. The reply becomes true only for code 200.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "circleId", circleId, true);
        putParam(params, "scenario", "0x081834", true);

        SimpleRequestCallback<Boolean> simpleRequestCallback = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseBoolean(json);
            }

            public Boolean parseBoolean(@NonNull JSONObject json) {
                boolean isOK = false;
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        isOK = true;
                    }
                }
                return isOK;
            }
        };

        post(urlConstants.delPostByCircleIdUrl, params, simpleRequestCallback);
    }

    /**
     * 圈人接口
     *
     * @param scenario
     * @param circleId
     * @param userId
     * @param status
     * @param callback
     */
    public static void manageCircleUserStatus(String scenario, String circleId, String userId, String status,
            IRequestCallback callback) {
        // All four fields are passed with true, with the scenario supplied by the caller.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "scenario", scenario, true);
        putParam(params, "circleId", circleId, true);
        putParam(params, "userId", userId, true);
        putParam(params, "status", status, true);

        post(urlConstants.manageCircleUserStatusUrl, params, callback);
    }

    /**
     * 获取圈子成员信息
     *
     * @param circleId
     * @param count
     * @param currPage
     * @param callback
     */
    public static void getCircleUserList(String circleId, int count, int currPage, IRequestCallback callback) {
        // count and currPage are decimal strings, under the fixed circle scenario.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "circleId", circleId, true);
        putParam(params, "count", count + "", true);
        putParam(params, "currPage", currPage + "", true);
        putParam(params, "scenario", "0x081834", true);

        post(urlConstants.getCircleUserListUrl, params, callback);
    }

    /**
     * 获取圈组群成员信息
     *
     * @param groupId
     * @param callback
     */
    public static void getCircleGroupUserList(String groupId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // groupId is the only field added.
        putParam(params, "groupId", groupId, true);

        post(urlConstants.getCircleGroupUserListUrl, params, callback);
    }

    /**
     * 获取社区访问量与浏览量
     *
     * @param circleId
     * @param type
     * @param callback
     */
    public static void getCircleCount(String circleId, int type, IRequestCallback callback) {
        // type is sent under the key currPage, next to circleId.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "circleId", circleId, true);
        putParam(params, "currPage", type + "", true);

        post(urlConstants.circleCountUrl, params, callback);
    }

    /**
     * parent_scenario goes out as scenario, parent_id as corpId, last_time as corpType and size as
     * actionType. The callback receives the whole response JSON without any parsing.
     */
    public static void interactive(String parent_scenario, String parent_id,
            int last_time, int size, OnDataLoadCallBack<JSONObject> callBack) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "scenario", parent_scenario, true);
        putParam(params, "corpId", parent_id, true);
        putParam(params, "corpType", last_time + "", true);
        putParam(params, "actionType", size + "", true);

        SimpleRequestCallback<JSONObject> callback = new SimpleRequestCallback<JSONObject>(callBack) {

            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

        };

        post(urlConstants.interactiveUrl, params, callback);

    }

    /**
     * 修改备注名称
     *
     * @param userId
     * @param mgs
     * @param callback
     */
    public static void saveUpdateUserRemark(String userId, String mgs, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // userId and mgs are both passed with true.
        putParam(params, "userId", userId, true);
        putParam(params, "mgs", mgs, true);

        post(urlConstants.saveUpdateUserRemarkUrl, params, callback);
    }

    /**
     * 邀请好友
     *
     * @param userId
     * @param callback
     */
    public static void inviteFriend(String userId, int inviteType, OnDataLoadCallBack<Boolean> callback) {
        // inviteType is sent as type. The reply is true only for code 200.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "userId", userId, true);
        putParam(params, "type", inviteType + "", true);

        SimpleRequestCallback<Boolean> simpleRequestCallback = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseBoolean(json);
            }

            public Boolean parseBoolean(@NonNull JSONObject json) {
                boolean isOK = false;
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        isOK = true;
                    }
                }
                return isOK;
            }
        };

        post(urlConstants.inviteFriendUrl, params, simpleRequestCallback);
    }

    /**
     * 确认好友申请
     *
     * @param userId
     * @param toUserId 申请用户的 id
     * @param callback
     */
    public static void confirmFriend(String userId, String toUserId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "userId", userId, true);
        putParam(params, "toUserId", toUserId, true);

        post(urlConstants.confirmInviteFriendUrl, params, callback);
    }

    /**
     * 删除好友
     *
     * @param friendId
     * @param callback
     */
    public static void deleteFriend(String friendId, OnDataLoadCallBack<Boolean> callback) {
        // friendId is sent under the key userId.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "userId", friendId, true);

        SimpleRequestCallback<Boolean> simpleRequestCallback = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseBoolean(json);
            }

            public Boolean parseBoolean(@NonNull JSONObject json) {
                boolean isOK = false;
                if (json != null) {
                    int code = json.optInt("code");
                    // Code 323 counts as success along with 200, so the caller gets true for
                    // either.
                    if (code == 200 || code == 323) {
                        isOK = true;
                    }
                }
                return isOK;
            }
        };

        post(urlConstants.deleteFriendUrl, params, simpleRequestCallback);
    }

    /**
     * 群聊接口
     *
     * @param senUserId
     * @param arrayList
     * @param callback
     */
    public static void createChatRooms(String senUserId, ArrayList<String> arrayList, String name,
            OnDataLoadCallBack<String> callback) {
        // User ids are joined with #, so [u1, u2] becomes u1#u2. senUserId is sent as groupId and
        // passed with false, as is the group name.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "groupId", senUserId, false);
        putParam(params, "userIds", ListUtils.join(arrayList, "#"), true);
        putParam(params, "groupName", name, false);

        SimpleRequestCallback<String> simpleRequestCallback = new SimpleRequestCallback<String>(callback) {

            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseGroupId(json);
            }

            // Returns the data's groupId on code 200, and the empty string for any other code or a
            // missing data object. optString also yields the empty string when groupId is absent.
            public String parseGroupId(@NonNull JSONObject json) {
                String groupId = "";
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject dataJson = json.optJSONObject("data");
                        if (dataJson != null) {
                            groupId = dataJson.optString("groupId");
                        }
                    }
                }
                return groupId;
            }
        };

        post(urlConstants.createChatRoomsUrl, params, simpleRequestCallback);
    }

    /**
     * 退出群聊
     *
     * @param groupId
     * @param callback
     */
    public static void quitGroupByUserId(String groupId, OnDataLoadCallBack<Boolean> callback) {
        // Like deleteFriend, code 323 is accepted along with 200.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "groupId", groupId, true);

        SimpleRequestCallback<Boolean> simpleRequestCallback = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseBoolean(json);
            }

            public Boolean parseBoolean(@NonNull JSONObject json) {
                boolean isOK = false;
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200 || code == 323) {
                        isOK = true;
                    }
                }
                return isOK;
            }
        };
        post(urlConstants.quitGroupByUserIdUrl, params, simpleRequestCallback);
    }

    /**
     * 获取聊天室最新数据
     *
     * @param time
     * @param callback
     */
    public static void getFriendUpdates(String time, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // time is sent as updateTime. getFriendList and getGroupList below build the same field
        // for their own URLs.
        putParam(params, "updateTime", time, true);

        post(urlConstants.getUserListUrl, params, callback);
    }

    /**
     * 获取好友信息
     *
     * @param time
     * @param callback
     */
    public static void getFriendList(String time, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "updateTime", time, true);

        post(urlConstants.getFriendListUrl, params, callback);
    }

    /**
     * 获取群成员信息
     *
     * @param time
     * @param callback
     */
    public static void getGroupList(String time, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "updateTime", time, true);

        post(urlConstants.getGroupListUrl, params, callback);
    }

    /**
     * 重置备注名
     *
     * @param userId
     * @param userReMark
     * @param callback
     */
    public static void updateRemark(String userId, String userReMark, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // userId is sent as remarkUserId and userReMark as userName. This uses the same URL as
        // saveUpdateUserRemark but different keys.
        putParam(params, "remarkUserId", userId, true);
        putParam(params, "userName", userReMark, true);

        post(urlConstants.saveUpdateUserRemarkUrl, params, callback);
    }

    public static void getNotice(String chatId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // chatId is the only field added.
        putParam(params, "chatId", chatId, true);

        post(urlConstants.getNoticeUrl, params, callback);
    }

    public static void saveNotice(String parent_id, String content, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // parent_id is sent as chatId, together with the notice content.
        putParam(params, "chatId", parent_id, true);
        putParam(params, "content", content, true);

        post(urlConstants.saveNoticeUrl, params, callback);
    }

    /**
     * 修改群组昵称接口
     *
     * @param groupId   被修改的群聊Id
     * @param groupName 被修改的群聊名称
     * @param callback
     */
    public static void updateGroupName(String groupId, String groupName, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // Both the id and the new name are passed with true.
        putParam(params, "groupId", groupId, true);
        putParam(params, "groupName", groupName, true);

        post(urlConstants.updateGroupNameByGroupIdUrl, params, callback);
    }

    /**
     * 获取聊天室未读消息数量
     *
     * @param chatIds
     * @param callback
     */
    public static void getChatMessageCount(String chatIds, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // chatIds is put as given; the class does not split it.
        putParam(params, "chatIds", chatIds, true);

        post(urlConstants.getChatMessageCountUrl, params, callback);
    }

    /**
     * 二人聊天获取chatId
     *
     * @param selectedUserId
     * @param handlingRequestCallback
     */
    public static void getPersonChatId(String selectedUserId, IRequestCallback handlingRequestCallback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // selectedUserId is sent under userId.
        putParam(params, "userId", selectedUserId, true);

        post(urlConstants.getPersonChatIdUrl, params, handlingRequestCallback);
    }

    /**
     * 获取所有国家
     *
     * @param callBack
     */
    public static void getAllCountries(IRequestCallback callBack) {
        // Base fields only, plus the uid that post adds.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        post(urlConstants.allCountryUrl, params, callBack);
    }

    /**
     * 圈人接口
     *
     * @param groupId
     * @param mAddCircleman
     * @param callback
     */
    public static void addUsersToCircle(String groupId, ArrayList<String> mAddCircleman,
            OnDataLoadCallBack<Boolean> callback) {
        // User ids are joined with commas, unlike the # used by createChatRooms. groupId is sent
        // as circleId. The reply is true only for code 200.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "circleId", groupId, true);
        putParam(params, "userIds", ListUtils.join(mAddCircleman, ","), true);

        SimpleRequestCallback<Boolean> simpleRequestCallback = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseBoolean(json);
            }

            public Boolean parseBoolean(@NonNull JSONObject json) {
                boolean isOK = false;
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        isOK = true;
                    }
                }
                return isOK;
            }
        };

        post(urlConstants.addUserToCircleUrl, params, simpleRequestCallback);
    }

    public static void getLocateCountry(IRequestCallback handlingRequestCallback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // Base fields only, plus the uid that post adds.
        post(urlConstants.locateCountryUrl, params, handlingRequestCallback);
    }

    /**
     * 更新聊天状态
     */
    public static void updateChatStatus(String chatId, int status, OnDataLoadCallBack<Boolean> callback) {
        // status is sent as a decimal string, and the request goes to the push-status URL. The
        // reply is true only for code 200.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "chatId", chatId, true);
        putParam(params, "status", status + "", true);

        SimpleRequestCallback<Boolean> simpleRequestCallback = new SimpleRequestCallback<Boolean>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseBoolean(json);
            }

            public Boolean parseBoolean(@NonNull JSONObject json) {
                boolean isOK = false;
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == 200) {
                        isOK = true;
                    }
                }
                return isOK;
            }
        };

        post(urlConstants.updatePushStatusUrl, params, simpleRequestCallback);
    }

    /**
     * 上传图片
     *
     * @param file
     * @param callback
     */
    public static void uploadImage(File file, OnDataLoadCallBack<String> callback) {
        // The text fileUpload becomes fileType, and uploadFile sends uploadType 1. The parsed
        // result is imageUrl on code 200 and null otherwise.
        uploadFile("fileUpload", file, new SimpleRequestCallback<String>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseImageUrl(json);
            }

            public String parseImageUrl(JSONObject json) {
                String url = null;
                if (json != null) {
                    if (json.optInt("code") == 200) {
                        url = json.optString("imageUrl");
                    }
                }
                return url;
            }
        });
    }

    /**
     * Same as uploadImage but goes through uploadFileUser, which sends uploadType 2.
     */
    public static void uploadImageUser(File file, OnDataLoadCallBack<String> callback) {
        uploadFileUser("fileUpload", file, new SimpleRequestCallback<String>(callback) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseImageUrl(json);
            }

            public String parseImageUrl(JSONObject json) {
                String url = null;
                if (json != null) {
                    if (json.optInt("code") == 200) {
                        url = json.optString("imageUrl");
                    }
                }
                return url;
            }
        });
    }

    /**
     * The scenario argument is sent as fileType. The single file is keyed by its own name and sent
     * under the form field file, so file must not be null.
     */
    public static void uploadFile(String scenario, File file, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "fileType", scenario, true);
        putParam(params, "uploadType", "1", true);

        Map<String, File> files = new HashMap<>();
        files.put(file.getName(), file);

        // Goes through upload rather than post, so a -999 failure here does not raise the
        // login-illegal event.
        upload(urlConstants.uploadFileUrl, params, "file", files, callback);
    }

    public static void uploadFileUser(String scenario, File file, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "fileType", scenario, true);
        putParam(params, "uploadType", "2", true);

        Map<String, File> files = new HashMap<>();
        files.put(file.getName(), file);

        // Identical to uploadFile except that uploadType is 2.
        upload(urlConstants.uploadFileUrl, params, "file", files, callback);
    }

    /**
     * 更新用户信息
     *
     * @param nick
     * @param imagePath
     * @param sex
     * @param email
     * @param age
     * @param infoState
     * @param area
     * @param areaId
     * @param city
     * @param cityId
     * @param county
     * @param countyId
     * @param timeStamp
     * @param callback
     */
    public static void updateUserInfo(String nick, String imagePath, int sex, String email, String age, int infoState,
            String area, String areaId, String city, String cityId, String county, String countyId,
            String timeStamp, IRequestCallback callback) {
        // Nick, head picture, age and birthday are passed with true; the other fields with false.
        // sex and infoState are sent as decimal strings.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "userNick", nick, true);
        putParam(params, "headpic", imagePath, true);
        putParam(params, "email", email, false);
        putParam(params, "sex", sex + "", false);
        // An empty or null age becomes 0, so this field always carries a value.
        putParam(params, "age", (TextUtils.isEmpty(age) ? "0" : age), true); // 为空时赋默认值0
        putParam(params, "infoState", infoState + "", false);
        putParam(params, "area", area, false);
        putParam(params, "areaId", areaId, false);
        putParam(params, "city", city, false);
        putParam(params, "cityId", cityId, false);
        putParam(params, "county", county, false);
        putParam(params, "countyId", countyId, false);
        putParam(params, "birthday", timeStamp, true);

        post(urlConstants.saveUserInfoUrl, params, callback);
    }

    /**
     * 获取用户信息
     *
     * @param userId
     * @param callback
     */
    public static void getUserInfo(String userId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // userId is passed with false.
        putParam(params, "userId", userId, false);

        post(urlConstants.getUserInfoUrl, params, callback);
    }

    /**
     * Each non-upload request in this class that reaches the network ends here. uid is added just
     * before sending, after the caller's fields.
     */
    public static void post(String url, Map<String, String> params, final IRequestCallback iRequestCallback) {
        putParam(params, "uid", CommonParams.getInstance().getUid(), true);

        // Forwards parse, success and failure to the caller's callback, and tolerates a null
        // caller callback by returning null from parse.
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                if (iRequestCallback != null) {
                    return iRequestCallback.parseResponse(json);
                }
                return null;
            }

            @Override
            public void onSuccess(Result result) {
                if (iRequestCallback != null) {
                    iRequestCallback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                // When the failure JSON carries code -999, EventEye observers are notified with
                // ACTION_LOGEIN_ILLEGAL before the caller's onFailure runs. A null JSON skips this
                // check.
                if (json != null) {
                    int code = json.optInt("code");
                    if (code == -999) {
                        EventEye.notifyObservers("ACTION_LOGEIN_ILLEGAL", null, null);
                    }
                }
                if (iRequestCallback != null) {
                    iRequestCallback.onFailure(errorCode, json, errorMsg);
                }
            }
        };
        XZNetRequest.post(url, params, callback);
    }

    /**
     * Adds uid and passes the caller's callback straight to XZNetRequest.upload, with none of
     * post's failure handling. extensionName is the form field name; both callers here pass file.
     */
    private static void upload(String url, Map<String, String> params, String extensionName, Map<String, File> files,
            final IRequestCallback iRequestCallback) {
        putParam(params, "uid", CommonParams.getInstance().getUid(), true);

        XZNetRequest.upload(url, params, extensionName, files, iRequestCallback);
    }

    /**
     * 获取验证码
     *
     * @param openId    用户身份标识
     * @param sendCode  类型
     * @param modelCode 验证码模板
     * @param callBack
     */
    public static void sendCode(String openId, int sendCode, String modelCode, IRequestCallback callBack) {
        // sendCode is sent as opentype and modelCode as sendCodeType. The sendKey uses sendCode as
        // its decimal final part.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        putParam(params, "openid", openId, true);
        putParam(params, "opentype", sendCode + "", true);
        putParam(params, "sendCodeType", modelCode, true);

        String text = "SEND_KEY_PLACEHOLDER" + CommonParams.getInstance().getDeviceId() + openId + sendCode;
        String sendKey = MD5Util.getMD5(text);
        putParam(params, "sendKey", sendKey, true);

        post(urlConstants.sendCodeUrl, params, callBack);
    }

    /**
     * 校验验证码
     *
     * @param openId
     * @param code
     * @param callBack
     */
    public static void verifyCode(String openId, String code, IRequestCallback callBack) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // Only openid and code are sent; no sendKey is built here.
        putParam(params, "openid", openId, true);
        putParam(params, "code", code, true);

        post(urlConstants.verifiCodeUrl, params, callBack);
    }

    /**
     * 注册账号
     */
    public static void registerAccount(String openId, String openType, String userName, String imagePath,
            String pwd, String smsCode, IRequestCallback callBack) {
        // The password is MD5-hashed before it is put. All six fields are passed with true, and no
        // sendKey is added.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "openid", openId, true);
        putParam(params, "opentype", openType, true);
        putParam(params, "username", userName, true);
        putParam(params, "headpic", imagePath, true);
        putParam(params, "password", MD5Util.getMD5(pwd), true);
        putParam(params, "code", smsCode, true);

        post(urlConstants.registerAccountUrl, params, callBack);
    }

    /**
     * 忘记密码
     */
    public static void forgotPassword(String openId, String newPwd, String smsCode, String openType,
            IRequestCallback callBack) {
        // The new password is MD5-hashed. The sendKey ends with openType, in the same layout login
        // uses with typeStr.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "openid", openId, true);
        putParam(params, "password", MD5Util.getMD5(newPwd), true);
        putParam(params, "code", smsCode, true);
        putParam(params, "opentype", openType, true);
        String text = "SEND_KEY_PLACEHOLDER" + CommonParams.getInstance().getDeviceId() + openId + openType;
        String sendKey = MD5Util.getMD5(text);
        putParam(params, "sendKey", sendKey, true);

        post(urlConstants.forgotPasswordUrl, params, callBack);
    }

    public static void getBindingAccountList(IRequestCallback callBack) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // Base fields only, plus the uid that post adds.
        post(urlConstants.getBindingAccountListUrl, params, callBack);
    }

    public static void unbindAccount(String bindId, IRequestCallback callBack) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();

        // bindId is the only field added.
        putParam(params, "bindId", bindId, true);

        post(urlConstants.unbindAccountUrl, params, callBack);
    }

    /**
     * 绑定账号
     */
    public static void bindAccount(String openId, String openType, String userName, String imagePath, String pwd,
            String smsCode, JSONObject paramsJs, IRequestCallback callBack) {
        // password and code are added only when non-empty, with the password MD5-hashed first.
        // paramsJs may be null. When present, it is encrypted the same way as in login, but sent
        // only for types 1 to 3. No sendKey is built.
        Map<String, String> params = new HashMap<>();
        CommonParams.getInstance().addCommon(params);
        params.put("openid", openId);
        params.put("opentype", openType);
        params.put("username", userName);
        params.put("headpic", imagePath);
        if (!TextUtils.isEmpty(pwd)) {
            pwd = MD5Util.getMD5(pwd);
            params.put("password", pwd); // 用户登录密码MD5码
        }
        if (!TextUtils.isEmpty(smsCode)) {
            params.put("code", smsCode);
        }
        if (paramsJs != null) {
            byte[] encrypt = InvxxTea.encrypt(paramsJs.toString().getBytes(), StringUtils.asBin(DataSdkConfig.key));
            String base64Str = Base64.encodeToString(encrypt, Base64.NO_WRAP);
            if ("1".equals(openType)) {
                params.put("fbUser", base64Str);
            } else if ("2".equals(openType)) {
                params.put("gUser", base64Str);
            } else if ("3".equals(openType)) {
                params.put("tUser", base64Str);
            }
        }
        post(urlConstants.bindingAccountUrl, params, callBack);
    }

    /**
     * 修改密码
     */
    public static void changePassword(String openId, String newPwd, String oldPwd, IRequestCallback callBack) {
        // Both passwords are MD5-hashed before they are sent. The sendKey hashes the prefix, the
        // device id, openId, the new hash and the old hash in that order.
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "openid", openId, true);
        putParam(params, "password", MD5Util.getMD5(newPwd), true);
        putParam(params, "oldPassword", MD5Util.getMD5(oldPwd), true);
        String text = "SEND_KEY_PLACEHOLDER" + CommonParams.getInstance().getDeviceId() + openId + MD5Util.getMD5(newPwd)
                + MD5Util.getMD5(oldPwd);
        String sendKey = MD5Util.getMD5(text);
        putParam(params, "sendKey", sendKey, true);

        post(urlConstants.changePasswordUrl, params, callBack);
    }
}
