/*
 * Puts one entry into the route table passed to loadInto: "/app/home" maps to MainHomeActivity as
 * an activity route whose group "app" matches the path's first segment.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.module.main.MainHomeActivity;

import java.util.Map;

/**
 * Registers the "app" group: the main screen.
 */
public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/app/home", RouteMeta.build(RouteType.ACTIVITY, MainHomeActivity.class, "/app/home", "app", null, -1, -2147483648));
  }
}
