/*
 * Registers the "im" route group by putting eight path-to-RouteMeta entries into the router's map:
 * two PROVIDER, one FRAGMENT and five ACTIVITY routes. Each entry has group "im", a null
 * parameter-type map, priority -1 and extra Integer.MIN_VALUE.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.module.im.IMProviderImpl;
import com.module.im.MessageFragment;
import com.module.im.message.MessageDaoRegistry;
import com.module.im.message.contact.apply.AddFriendActivity;
import com.module.im.message.contact.groupchat.GroupChatActivity;
import com.module.im.message.contact.groupcreate.GroupCreateActivity;
import com.module.im.message.contact.newfrend.NewFriendActivity;
import com.module.im.selector.ChatSelectorActivity;

import java.util.Map;

public class ARouter$$Group$$im implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key ImService is stored with the path /im/imservice, so the two differ only in case, and
    // the destination is IMProviderImpl.
    atlas.put("/im/ImService", RouteMeta.build(RouteType.PROVIDER, IMProviderImpl.class, "/im/imservice", "im", null, -1, -2147483648));
    atlas.put("/im/add_friend", RouteMeta.build(RouteType.ACTIVITY, AddFriendActivity.class, "/im/add_friend", "im", null, -1, -2147483648));
    atlas.put("/im/group_chat", RouteMeta.build(RouteType.ACTIVITY, GroupChatActivity.class, "/im/group_chat", "im", null, -1, -2147483648));
    atlas.put("/im/group_create", RouteMeta.build(RouteType.ACTIVITY, GroupCreateActivity.class, "/im/group_create", "im", null, -1, -2147483648));
    atlas.put("/im/main", RouteMeta.build(RouteType.FRAGMENT, MessageFragment.class, "/im/main", "im", null, -1, -2147483648));
    // Although this key sits textually under /im/main, the map is flat. It is a separate PROVIDER
    // key, unrelated to the FRAGMENT at /im/main, and its stored path is lower-cased to
    // /im/main/messagedaoregistry.
    atlas.put("/im/main/MessageDaoRegistry", RouteMeta.build(RouteType.PROVIDER, MessageDaoRegistry.class, "/im/main/messagedaoregistry", "im", null, -1, -2147483648));
    atlas.put("/im/new_friend", RouteMeta.build(RouteType.ACTIVITY, NewFriendActivity.class, "/im/new_friend", "im", null, -1, -2147483648));
    atlas.put("/im/selector", RouteMeta.build(RouteType.ACTIVITY, ChatSelectorActivity.class, "/im/selector", "im", null, -1, -2147483648));
  }
}
