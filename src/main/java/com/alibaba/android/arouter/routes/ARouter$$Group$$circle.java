/*
 * Registers the "circle" route group: loadInto puts one RouteMeta per path into the map the router
 * passes in, binding each string key to a destination class and a RouteType. The router reads that
 * map afterwards to resolve a path, so a destination is reachable only through the exact key
 * written here. No state is kept between calls, and a repeated call overwrites the same keys with
 * equal entries.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.module.circle.CircleController;
import com.module.circle.CircleFragment;
import com.module.circle.CircleProviderImpl;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.account.AccountActivity;
import com.module.circle.account.AccountDetailsActivity;
import com.module.circle.account.AccountSecurityActivity;
import com.module.circle.chat.ui.CircleChatDetailActivity;
import com.module.circle.chat.ui.ImageGalleryBrowserUI;
import com.module.circle.create.ui.CircleCreateActivity;
import com.module.circle.detail.CircleDetailActivity;
import com.module.circle.home.controller.CircleHomeRedDotController;
import com.module.circle.home.ui.CircleMyCircleActivity;
import com.module.circle.home.ui.CircleRecommendPersonActivity;
import com.module.circle.post.CirclePostDetailActivity;
import com.module.circle.selector.CircleSelectorActivity;
import com.module.circle.setting.ui.CircleSettingActivity;
import com.module.circle.util.CircleCleaner;

import java.util.Map;

/**
 * Five entries are PROVIDER routes, one (/circle/main) is a FRAGMENT and the other twelve are
 * ACTIVITY routes.
 */
public class ARouter$$Group$$circle implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its mixed case while the third argument, the stored path, is its lower-cased
    // form, as with every mixed-case key here. The remaining arguments are the group, a null
    // parameter-type map, priority -1 and an extra of Integer.MIN_VALUE, identical on every line.
    atlas.put("/circle/CircleCleaner", RouteMeta.build(RouteType.PROVIDER, CircleCleaner.class, "/circle/circlecleaner", "circle", null, -1, -2147483648));
    atlas.put("/circle/CircleController", RouteMeta.build(RouteType.PROVIDER, CircleController.class, "/circle/circlecontroller", "circle", null, -1, -2147483648));
    // The key says CircleService but the destination is CircleProviderImpl, so callers must ask
    // for the key, not a name derived from the class.
    atlas.put("/circle/CircleService", RouteMeta.build(RouteType.PROVIDER, CircleProviderImpl.class, "/circle/circleservice", "circle", null, -1, -2147483648));
    atlas.put("/circle/XZCircleDataAgent", RouteMeta.build(RouteType.PROVIDER, XZCircleDataAgent.class, "/circle/xzcircledataagent", "circle", null, -1, -2147483648));
    atlas.put("/circle/account", RouteMeta.build(RouteType.ACTIVITY, AccountActivity.class, "/circle/account", "circle", null, -1, -2147483648));
    // A three-segment path still carries group "circle", the first segment, so this entry and
    // /circle/account are independent keys in a flat map with no parent–child link.
    atlas.put("/circle/account/account_security", RouteMeta.build(RouteType.ACTIVITY, AccountSecurityActivity.class, "/circle/account/account_security", "circle", null, -1, -2147483648));
    atlas.put("/circle/account_details", RouteMeta.build(RouteType.ACTIVITY, AccountDetailsActivity.class, "/circle/account_details", "circle", null, -1, -2147483648));
    atlas.put("/circle/chat_detail", RouteMeta.build(RouteType.ACTIVITY, CircleChatDetailActivity.class, "/circle/chat_detail", "circle", null, -1, -2147483648));
    atlas.put("/circle/create_circle", RouteMeta.build(RouteType.ACTIVITY, CircleCreateActivity.class, "/circle/create_circle", "circle", null, -1, -2147483648));
    atlas.put("/circle/details", RouteMeta.build(RouteType.ACTIVITY, CircleDetailActivity.class, "/circle/details", "circle", null, -1, -2147483648));
    atlas.put("/circle/image_gallery_browser", RouteMeta.build(RouteType.ACTIVITY, ImageGalleryBrowserUI.class, "/circle/image_gallery_browser", "circle", null, -1, -2147483648));
    // The only FRAGMENT in this group: navigating to it yields a fragment instance for the caller
    // to place, rather than opening a screen.
    atlas.put("/circle/main", RouteMeta.build(RouteType.FRAGMENT, CircleFragment.class, "/circle/main", "circle", null, -1, -2147483648));
    atlas.put("/circle/my", RouteMeta.build(RouteType.ACTIVITY, CircleMyCircleActivity.class, "/circle/my", "circle", null, -1, -2147483648));
    atlas.put("/circle/post_details", RouteMeta.build(RouteType.ACTIVITY, CirclePostDetailActivity.class, "/circle/post_details", "circle", null, -1, -2147483648));
    atlas.put("/circle/recommend_person", RouteMeta.build(RouteType.ACTIVITY, CircleRecommendPersonActivity.class, "/circle/recommend_person", "circle", null, -1, -2147483648));
    // Stored as /circle/reddot. It is a PROVIDER placed among ACTIVITY keys because the entries
    // are ordered by key, not by type.
    atlas.put("/circle/redDot", RouteMeta.build(RouteType.PROVIDER, CircleHomeRedDotController.class, "/circle/reddot", "circle", null, -1, -2147483648));
    atlas.put("/circle/selector", RouteMeta.build(RouteType.ACTIVITY, CircleSelectorActivity.class, "/circle/selector", "circle", null, -1, -2147483648));
    atlas.put("/circle/setting", RouteMeta.build(RouteType.ACTIVITY, CircleSettingActivity.class, "/circle/setting", "circle", null, -1, -2147483648));
  }
}
