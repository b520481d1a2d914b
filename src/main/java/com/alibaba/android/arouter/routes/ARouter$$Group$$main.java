/*
 * Puts one entry into the route table passed to loadInto: "/main/loading" maps to LoadingActivity
 * as an activity route whose group "main" matches the path's first segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alnedex.xiaozhi.main.LoadingActivity;

import java.util.Map;

/**
 * Registers the "main" group: the splash screen.
 */
public class ARouter$$Group$$main implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/main/loading", RouteMeta.build(RouteType.ACTIVITY, LoadingActivity.class, "/main/loading", "main", null, -1, -2147483648));
  }
}
