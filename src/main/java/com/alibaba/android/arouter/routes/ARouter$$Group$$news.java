/*
 * Registers the "news" route group: loadInto adds twenty RouteMeta entries to the map the router
 * supplies, each tying a path key to a destination class and a RouteType. The group holds one
 * PROVIDER, four FRAGMENT, two SERVICE and thirteen ACTIVITY routes, all with group "news", a null
 * parameter-type map, priority -1 and extra Integer.MIN_VALUE. The keys are distinct, so the order
 * of the put calls has no effect on the resulting map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.module.news.H5Fragment;
import com.module.news.HomeFragment;
import com.module.news.NewsProviderImpl;
import com.module.news.UserFragment;
import com.module.news.VideoFragment;
import com.module.news.detail.ui.NewsDetailFeedbackActivity;
import com.module.news.detail.ui.NewsDetailNativeActivity;
import com.module.news.detail.ui.NewsShortVideoFeedbackActivity;
import com.module.news.detail.ui.PhotoLargeActivity;
import com.module.news.detail.ui.PhotosViewActivity;
import com.module.news.lock.view.LockViewPageActivity;
import com.module.news.offline.activity.OfflineDownloadActivity;
import com.module.news.search.main.ui.SearchActivity;
import com.module.news.service.KeepAliveService;
import com.module.news.service.PushHandleService;
import com.module.news.setting.CommonWebActivity;
import com.module.news.setting.SeparateProcessWebViewActivity;
import com.module.news.setting.ThirdLoginActivity;
import com.module.news.setting.UserFeedbackNewActivity;
import com.module.news.setting.UserMessageActivity;

import java.util.Map;

/**
 * Each of the twenty keys names a different destination class, and no class is registered under
 * two keys.
 */
public class ARouter$$Group$$news implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // This is the only mixed-case key in the group, and its stored path is /news/newsservice.
    // Every other entry has a key and stored path that match exactly.
    atlas.put("/news/NewsService", RouteMeta.build(RouteType.PROVIDER, NewsProviderImpl.class, "/news/newsservice", "news", null, -1, -2147483648));
    atlas.put("/news/detail_feedback", RouteMeta.build(RouteType.ACTIVITY, NewsDetailFeedbackActivity.class, "/news/detail_feedback", "news", null, -1, -2147483648));
    atlas.put("/news/detail_native", RouteMeta.build(RouteType.ACTIVITY, NewsDetailNativeActivity.class, "/news/detail_native", "news", null, -1, -2147483648));
    // Registered as a FRAGMENT, like /news/main, /news/me and /news/video, so a caller receives an
    // instance to place in its own container instead of a screen being opened.
    atlas.put("/news/h5_page", RouteMeta.build(RouteType.FRAGMENT, H5Fragment.class, "/news/h5_page", "news", null, -1, -2147483648));
    atlas.put("/news/lock_viewpage", RouteMeta.build(RouteType.ACTIVITY, LockViewPageActivity.class, "/news/lock_viewpage", "news", null, -1, -2147483648));
    atlas.put("/news/main", RouteMeta.build(RouteType.FRAGMENT, HomeFragment.class, "/news/main", "news", null, -1, -2147483648));
    atlas.put("/news/me", RouteMeta.build(RouteType.FRAGMENT, UserFragment.class, "/news/me", "news", null, -1, -2147483648));
    atlas.put("/news/offline_download", RouteMeta.build(RouteType.ACTIVITY, OfflineDownloadActivity.class, "/news/offline_download", "news", null, -1, -2147483648));
    atlas.put("/news/photo_large", RouteMeta.build(RouteType.ACTIVITY, PhotoLargeActivity.class, "/news/photo_large", "news", null, -1, -2147483648));
    atlas.put("/news/photo_view", RouteMeta.build(RouteType.ACTIVITY, PhotosViewActivity.class, "/news/photo_view", "news", null, -1, -2147483648));
    atlas.put("/news/search", RouteMeta.build(RouteType.ACTIVITY, SearchActivity.class, "/news/search", "news", null, -1, -2147483648));
    // This entry and the next are the only SERVICE routes, and their type marks KeepAliveService
    // and PushHandleService as Android services rather than activities.
    atlas.put("/news/service_keep_alive", RouteMeta.build(RouteType.SERVICE, KeepAliveService.class, "/news/service_keep_alive", "news", null, -1, -2147483648));
    atlas.put("/news/service_message_handle", RouteMeta.build(RouteType.SERVICE, PushHandleService.class, "/news/service_message_handle", "news", null, -1, -2147483648));
    atlas.put("/news/shortvideo_feedback", RouteMeta.build(RouteType.ACTIVITY, NewsShortVideoFeedbackActivity.class, "/news/shortvideo_feedback", "news", null, -1, -2147483648));
    atlas.put("/news/third_login", RouteMeta.build(RouteType.ACTIVITY, ThirdLoginActivity.class, "/news/third_login", "news", null, -1, -2147483648));
    atlas.put("/news/user_feedback_new", RouteMeta.build(RouteType.ACTIVITY, UserFeedbackNewActivity.class, "/news/user_feedback_new", "news", null, -1, -2147483648));
    atlas.put("/news/user_message", RouteMeta.build(RouteType.ACTIVITY, UserMessageActivity.class, "/news/user_message", "news", null, -1, -2147483648));
    atlas.put("/news/video", RouteMeta.build(RouteType.FRAGMENT, VideoFragment.class, "/news/video", "news", null, -1, -2147483648));
    // This route and /news/web_separate_process lead to two different activity classes, so the
    // caller selects the class purely by which key it navigates to.
    atlas.put("/news/web_common", RouteMeta.build(RouteType.ACTIVITY, CommonWebActivity.class, "/news/web_common", "news", null, -1, -2147483648));
    atlas.put("/news/web_separate_process", RouteMeta.build(RouteType.ACTIVITY, SeparateProcessWebViewActivity.class, "/news/web_separate_process", "news", null, -1, -2147483648));
  }
}
