/*
 * Holds string constants that serve as event action keys. The class has no state or behavior;
 * callers refer to a field and dispatch by comparing its string value. Most values repeat the
 * field name exactly, which makes a key easy to search for in code and logs, but a few differ from
 * their names and are noted where they occur. Because matching is done on the string, two fields
 * with the same value could not be told apart, so a new key needs a value that no other field
 * uses, not just a new name.
 */
package com.alnedex.core.event;

/**
 * 事件配置文件
 * */
public class Event {

    /**
     * Friend-related keys. The plain and the _2 confirm keys are separate values, so code that
     * compares against one never matches the other.
     */
    public static final String ACTION_FRIEND_CONFIRM = "ACTION_FRIEND_CONFIRM";
    public static final String ACTION_FRIEND_CONFIRM_2 = "ACTION_FRIEND_CONFIRM_2";
    public static final String ACTION_FRIEND_DELETE = "ACTION_FRIEND_DELETE";
    public static final String ACTION_ADD_FRIEND = "ACTION_ADD_FRIEND";
    public static final String ACTION_GET_NEW_FRIEND = "ACTION_GET_NEW_FRIEND";
    /**
     * Shares its prefix with ACTION_GET_NEW_FRIEND; only exact string equality keeps the two
     * apart, and a prefix or contains test would treat the insert key as the plain one.
     */
    public static final String ACTION_GET_NEW_FRIEND_INSERT = "ACTION_GET_NEW_FRIEND_INSERT";
    public static final String ACTION_GET_NEW_MSG = "ACTION_GET_NEW_MSG";
    public static final String ACTION_UPDATE_CHAT = "ACTION_UPDATE_CHAT";
    public static final String ACTION_GROUP_CREATE = "ACTION_GROUP_CREATE";
    public static final String ACTION_GROUP_UPDATE = "ACTION_GROUP_UPDATE";
    public static final String ACTION_GROUP_ADD_REMOVED = "ACTION_GROUP_ADD_REMOVED";
    public static final String ACTION_UPDATE_NICKNAME = "ACTION_UPDATE_NICKNAME";
    /**
     * These three chat-member keys share a prefix with one another; like the friend keys above,
     * they are told apart only by exact comparison of their full values.
     */
    public static final String  ACTION_UPDATE_CHAT_MEMBERS = "ACTION_UPDATE_CHAT_MEMBERS";
    public static final String  ACTION_UPDATE_CHAT_MEMBERS_ROLE = "ACTION_UPDATE_CHAT_MEMBERS_ROLE";
    public static final String  ACTION_UPDATE_CHAT_MEMBERS_NUM = "ACTION_UPDATE_CHAT_MEMBERS_NUM";

    /**
     * Subscription keys have no ACTION_ prefix, but each value still equals its field name
     * exactly.
     */
    public static final String SUBSCRIPTION_CHANGED = "SUBSCRIPTION_CHANGED";
    public static final String SUBSCRIPTION_STATUS_SIMPLE = "SUBSCRIPTION_STATUS_SIMPLE";
    public static final String SUBSCRIPTION_STATUS_DETAIL = "SUBSCRIPTION_STATUS_DETAIL";
    public static final String SUBSCRIPTION_SOURCE = "SUBSCRIPTION_SOURCE";

    /**
     * The value repeats the field name, so the raw text and the field can be found from each other
     * by search.
     */
    public static final String ACTION_CONTACT_CHANGED = "ACTION_CONTACT_CHANGED";
    public static final String ACTION_CHOOSE_ADDRESS = "ACTION_CHOOSE_ADDRESS";

    public static final String LABEL_UPDATE_MESSAGE = "LABEL_UPDATE_MESSAGE";

    public static final String ACTION_SHARE_COMPLETED = "ACTION_SHARE_COMPLETED";

    public static final String ACTION_COLLECT = "ACTION_COLLECT";

    public static final String ACTION_CHECK_VERSION = "ACTION_CHECK_VERSION";

    public static final String ACTION_GET_FLOAT = "ACTION_GET_FLOAT";

    /**
     * The value matches the field name letter for letter, spelling included, so any code that
     * compares against the raw literal must use the same text.
     */
    public static final String ACTION_LOGEIN_ILLEGAL = "ACTION_LOGEIN_ILLEGAL";

    public static final String ACTION_GET_HOT_WORD = "ACTION_GET_HOT_WORD";
    public static final String ACTION_FLOWNEWS_NOT_LIKE = "ACTION_FLOWNEWS_NOT_LIKE";

    /**
     * Written as one long word without underscores, and its value follows the same form; literal
     * comparisons must keep that exact form.
     */
    public static final String ACTION_INCREASENEGATIVEFEEDBACKCOUNT = "ACTION_INCREASENEGATIVEFEEDBACKCOUNT";
    public static final String  ACTION_GET_CIRCLE = "ACTION_GET_CIRCLE";

    public static final String ACTION_REMOVE_CARD_CIRCLE = "ACTION_REMOVE_CARD_CIRCLE";

    public static final String ACTION_UPDATE_SORT_CIRCLE = "ACTION_UPDATE_SORT_CIRCLE";

    /**
     * The configuration and blocking keys are separate values, so listening for one does not cover
     * the other.
     */
    public static final String ACTION_ON_AD_CONFIG_UPDATE = "ACTION_ON_AD_CONFIG_UPDATE";
    public static final String ACTION_ON_AD_BLOCK_UPDATE = "ACTION_ON_AD_BLOCK_UPDATE";

  /**
   * A run of ACTION_ON_ keys whose values equal their names; ACTION_ON_APPWALL_CONGFIG_CHANGED
   * further down follows the same letter-for-letter rule as the login key above.
   */
  public static final String ACTION_ON_CHANGE_TO_TASK_FRAGMENT = "ACTION_ON_CHANGE_TO_TASK_FRAGMENT";
  public static final String ACTION_ON_UPDATE_ACCOUNT = "ACTION_ON_UPDATE_ACCOUNT";
    public static final String ACTION_ON_TASK_FINISH = "ACTION_ON_TASK_FINISH";
    public static final String ACTION_ON_INTEGRATION_SETTING_CHANGED = "ACTION_ON_INTEGRATION_SETTING_CHANGED";
    public static final String ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED = "ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED";
    public static final String ACTION_ON_UPDATE_TASK_CENTER_INFO = "ACTION_ON_UPDATE_TASK_CENTER_INFO";
    public static final String ACTION_ON_WALLET_REFRESH = "ACTION_ON_WALLET_REFRESH";
    public static final String ACTION_ON_AD_CLICK = "ACTION_ON_AD_CLICK";
    public static final String ACTION_ON_AD_BACK = "ACTION_ON_AD_BACK";
    public static final String ACTION_ON_COMMON_WEB_CLOSE = "ACTION_ON_COMMON_WEB_CLOSE";
    public static final String ACTION_ON_APPWALL_CONGFIG_CHANGED = "ACTION_ON_APPWALL_CONGFIG_CHANGED";
    public static final String ACTION_ON_LABELSWITCH_CHANGED="ACTION_ON_LABELSWITCH_CHANGED";
    public static final String ACTION_ON_FLOWNEWS_CHANGED="ACTION_ON_FLOWNEWS_CHANGED";
    public static final String ACTION_ON_OFFLINE_MODE_CHANGED="ACTION_ON_OFFLINE_MODE_CHANGED";
    public static final String ACTION_ON_LOADING_ORIGINIMAGE="ACTION_ON_LOADING_ORIGINIMAGE";

    /**
     * The guide key and the guide traffic key below are separate values, even though one name
     * contains the other.
     */
    public static final String ACTION_ON_GUIDE="ACTION_ON_GUIDE";
    public static final String ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED="ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED";
    /**
     * Unlike its neighbours, this value is a dotted, package-style string rather than the field
     * name, so searching for the field name's text will not find places that use the raw value.
     */
    public static final String ACTION_GET_PICS_DATA="com.hotoday.news.get.pics.data";

    /**
     * Circle keys have no ACTION_ prefix; each value equals its field name, and joining, creating,
     * success and exit are four separate values.
     */
    public static final String CIRCLE_JOINED_CIRCLE = "CIRCLE_JOINED_CIRCLE";
    public static final String CIRCLE_CREATING_CIRCLE = "CIRCLE_CREATING_CIRCLE";
    public static final String CIRCLE_CREATE_SUCCESS = "CIRCLE_CREATE_SUCCESS";
    public static final String CIRCLE_EXIT_CIRCLE = "CIRCLE_EXIT_CIRCLE";

    /**
     * The update and removal circle keys also use values equal to their names, so these too can be
     * renamed only together with any literal comparisons.
     */
    public static final String  CIRCLE_UPDATE_CIRCLE_INFO = "CIRCLE_UPDATE_CIRCLE_INFO";
    public static final String  CIRCLE_UPDATE_POST_INFO = "CIRCLE_UPDATE_POST_INFO";
    public static final String  CIRCLE_REMOVE_ALL_POST_SUCCESS = "CIRCLE_REMOVE_ALL_POST_SUCCESS";

    //锁屏状态
    public static final String ACTION_ON_LOCKNEWS_STATE = "ACTION_ON_LOCKNEWS_STATE";

    //启动推送页面
    public static final String ACTION_START_PUSH_ACTIVITY = "ACTION_START_PUSH_ACTIVITY";
    //服务停止监听
    public static final String ACTION_ON_SERVICE_STOP_LISTENER="ACTION_ON_SERVICE_STOP_LISTENER";
    //锁屏新闻自动刷新
    public static final String ACTION_ON_LOCKNEWS_REFRESH="ACTION_ON_LOCKNEWS_REFRESH";
    //锁屏新闻有效期
    public static final String ACTION_ON_LOCKNEWS_EXPIRED="ACTION_ON_LOCKNEWS_EXPIRED";
    //显示更多视频
    public static final String ACTION_SHOW_VIDEO_MORE = "ACTION_SHOW_VIDEO_MORE";
    //圈子切换标签页
    public static final String ACTION_CIRCLE_CHOOSE_TAB = "ACTION_CIRCLE_CHOOSE_TAB";
    /***
     * 详情页 新闻点踩
     */
    public static final String ACTION_ON_NEGATIVE_FEEDBACK = "ACTION_ON_NEGATIVE_FEEDBACK";

    // 视频播放结束
    public static final String ACTION_PLAYER_END = "ACTION_PLAYER_END";
    //推荐的订阅发生变化
    public static final String ACTION_ON_GET_RECOMMEND_SUBSCRIPTION = "ACTION_ON_GET_RECOMMEND_SUBSCRIPTION";

    /**
     * 通知所有渠道重新获取list
     */
    public static final String ACTION_ON_GET_LIST = "ACTION_ON_GET_LIST";
    /**
     * Paired with ACTION_ON_GET_LIST above and told apart by its suffix. Among the keys that
     * follow, ACTION_ITEM_READ uses a dotted value like ACTION_GET_PICS_DATA, while the two comics
     * collection and read-location keys and LOGIN_SUC carry values that differ from their field
     * names. For those, the field and its string cannot be derived from each other, so look up the
     * value before matching on text.
     */
    public static final String ACTION_ON_GET_LIST_COMPLETED = "ACTION_ON_GET_LIST_COMPLETED";
    /**
     * 新闻已读
     */
    public static final String ACTION_ITEM_READ = "com.hotoday.news.item.read";


    /**
     * 小视频的播放事件
     */
    public static final String ACTION_SHORT_VIDEO_PLAYED  = "ACTION_SHORT_VIDEO_PLAYED";
    /**
     * deeplink返回
     */
    public static final String ACTION_ON_DEEPLINK_BACK = "ACTION_ON_DEEPLINK_BACK";
    /**
     * 天气
     */
    public static final String ACTION_ON_WEATHER_BACK = "ACTION_ON_WEATHER_BACK";
    /**
     * 推送新闻
     */
    public static final String ACTION_ON_PUSHNEWS_BACK = "ACTION_ON_PUSHNEWS_BACK";

    /**
     * 故事漫画收藏
     */
    public static final String ACTION_ON_COMICS_COLLECTION = "ACTION_ON_COMIC_COLLECTION";
    /**
     * 故事漫画阅读位置
     */
    public static final String ACTION_ON_COMICS_READ_LOCATIO = "ACTION_ON_COMIC_READ_LOCATION";
    /**
     * 故事漫画加载更多
     */
    public static final String ACTION_ON_COMICS_CHAPTER_LOADING_MORE = "ACTION_ON_COMICS_CHAPTER_LOADING_MORE";
    /**
     * 故事漫画需要加载更多
     */
    public static final String ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE = "ACTION_ON_COMICS_CHAPTER_NEED_LOADING_MORE";
    /**
     * 浏览记录item点击事件（跳转/选中）
     */
    public static final String ACTION_ON_HISTORY_ITEM_SELECT = "ACTION_ON_HISTORY_ITEM_SELECT";
    /**
     * 浏览历史编辑状态
     */
    public static final String ACTION_ON_HISTORY_ITEM_EDIT_STATE = "ACTION_ON_HISTORY_ITEM_EDIT_STATE";
    /**
     * 隐私政策发生变化
     */
    public static final String ACTION_PRIVACY_POLICY_CHANGED = "ACTION_PRIVACY_POLICY_CHANGED";

    /**
     * 标签页配置变化
     */
    public static final String ACTION_GET_TAB_CHANGED="ACTION_GET_TAB_CHANGED";

    /**
     * 添加或删除兴趣
     */
    public static final String ACTION_INTEREST_ADD_OR_REMOVE = "ACTION_INTEREST_ADD_OR_REMOVE";

    /**
     * 更新全部兴趣
     */
    public static final String ACTION_UPDATE_INTEREST_ALL = "ACTION_UPDATE_INTEREST_ALL";
    /**
     * 更新用户兴趣
     */
    public static final String ACTION_UPDATE_INTEREST_USER = "ACTION_UPDATE_INTEREST_USER";
    /**
     * 更新视频兴趣
     */
    public static final String ACTION_UPDATE_INTEREST_VIDEO = "ACTION_UPDATE_INTEREST_VIDEO";
    /**
     * 更新绑定状态
     */
    public static final String ACTION_UPDATE_BIND_STATE = "ACTION_UPDATE_BIND_STATE";

    /**
     * 个人信息就绪
     */
    public static final String ACTION_PERSONAL_READY = "ACTION_PERSONAL_READY";

    /**
     * 更新目标场景
     */
    public static final String ACTION_UPDATE_TARGET_SCENARIO = "ACTION_UPDATE_TARGET_SCENARIO";

    /**
     * 兴趣
     */
    public static final String ACTION_INTEREST_TO_FORYOU = "ACTION_INTEREST_TO_FORYOU";
    /**
     * 小视频兴趣
     */
    public static final String ACTION_INTEREST_TO_FORYOU_VIDEO = "ACTION_INTEREST_TO_FORYOU_VIDEO";

    /**
     * 更新本地用户
     */
    public static final String ACTION_UPDATE_LOCAL_USER = "ACTION_UPDATE_LOCAL_USER";

    /**
     * 登陆后触发
     */
    public static final String ACTION_AFTER_LOGIN = "ACTION_AFTER_LOGIN";

    /**
     * 登录状态变更
     */
    public static final String LOGIN_STATE_CHANGE = "LOGIN_STATE_CHANGE";

    /**
     * 登陆成功
     */
    public static final String LOGIN_SUC = "LOGIN_SUC_STATU";
    /**
     * 通知弹框
     */
    public static final String ACTION_NOTIFICATION_POPUP = "ACTION_NOTIFICATION_POPUP";

  /**
   * One of the few keys without an ACTION_ prefix; its value still equals its name. When adding a
   * key anywhere in this class, choose a value that no other field uses, since receivers match on
   * the string alone.
   */
  public static final String USER_INFO_CHANGE = "USER_INFO_CHANGE";

    /**
     * 定位变化
     */
    public static final String ACTION_LOCATION_CHANGED = "ACTION_LOCATION_CHANGED";

    /**
     * 获取UID成功
     */
    public static final String ACTION_GET_UID_SUCCESS = "ACTION_GET_UID_SUCCESS";

    /**
     * 地区切换
     */
    public static final String ACTION_LOCATE_COUNTRY_CHANGED = "ACTION_LOCATE_COUNTRY_CHANGED";

    /**
     * 安装信息
     */
    public static final String INSTALL_MESSAGE = "INSTALL_MESSAGE";

    /**
     * 消息更新
     */
    public static final String UPDATE_MESSAGE = "UPDATE_MESSAGE";

    /**
     * 通知更新session
     */
    public static final String ACTION_UPDATE_SESSION = "ACTION_UPDATE_SESSION";
    
    /**
     * 新消息清空
     */
    public static final String NEW_MESSAGE_CLEAR = "NEW_MESSAGE_CLEAR";

    /**
     * 收到新消息
     */
    public static final String NEW_MESSAGE = "NEW_MESSAGE";

    /**
     * 目标场景
     */
    public static final String TARGET_SCENARIO = "TARGET_SCENARIO";

    /**
     * 目标场景离线推送
     */
    public static final String TARGET_OFFLINE_PUSH_SCENARIO = "TARGET_OFFLINE_PUSH_SCENARIO";

    /**
     * 切换语言
     */
    public static final String UPDATE_LANGUAGE = "UPDATE_LANGUAGE";
}
