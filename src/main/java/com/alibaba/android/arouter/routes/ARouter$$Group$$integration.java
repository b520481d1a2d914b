package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.module.integration.IntegrationProviderImpl;

import java.util.Map;

/**
 * A group holding a single PROVIDER route, filed under "integration".
 */
public class ARouter$$Group$$integration implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its case while the stored path is lower-cased. Look up the mixed-case key.
    atlas.put("/integration/IntegrationService", RouteMeta.build(RouteType.PROVIDER, IntegrationProviderImpl.class, "/integration/integrationservice", "integration", null, -1, -2147483648));
  }
}
