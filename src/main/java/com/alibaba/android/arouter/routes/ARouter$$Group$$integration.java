package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.module.integration.IntegrationFragment;
import com.module.integration.IntegrationProviderImpl;

import java.util.Map;

/**
 * The routes filed under "integration": the module's PROVIDER and its main tab FRAGMENT.
 */
public class ARouter$$Group$$integration implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its case while the stored path is lower-cased. Look up the mixed-case key.
    atlas.put("/integration/IntegrationService", RouteMeta.build(RouteType.PROVIDER, IntegrationProviderImpl.class, "/integration/integrationservice", "integration", null, -1, -2147483648));
    // The task centre tab of the main screen (MainHomeActivity's ":app_integration").
    atlas.put("/integration/main", RouteMeta.build(RouteType.FRAGMENT, IntegrationFragment.class, "/integration/main", "integration", null, -1, -2147483648));
  }
}
