/*
 * Declares string constants that name the fields of key–value payloads: the request envelope, user
 * profile, image compression, comments, push messages, upgrade info, H5 device parameters and the
 * external-app handshake. There are no methods or state, so callers read the constants directly
 * and no call order matters. Several names share one value, such as FORCE and ACTION_KEY both
 * being "action" and SERVER_TIME and TIME_KEY both being "tm", so each pair addresses the same
 * entry in one map.
 */
package com.alnedex.se.config;

/**
 * Each member is a static final String set from a literal, so it is a compile-time constant that
 * the Java compiler copies into every class that uses it; after a value changes, those classes
 * must be rebuilt too, or they keep the old string.
 */
public class KeyString {

    /**
     * post请求加密加盐值
     */
    public static final String POST_ENCRYPTION_KEY = "YOUR_POST_ENCRYPTION_KEY";


    /**
     * md5
     */
    public static final String MD5 = "md5";


    /**
     * 请求的json数据
     */
    public static final String DATA = "data";

    /**
     * 错误码
     */
    public static final String CODE = "code";

    /**
     * 用户id
     */
    public static final String USER_ID = "userid";

    /**
     * 开放平台id
     */
    public static final String OPEN_ID_KEY = "openid";

    /**
     * 话题是否已经提交key
     */
    public static final String INTEREST_SUBMITTED = "isSubmit";

    /**
     * 话题的id key
     */
    public static final String INTEREST_FEEDBACK_ID = "feedbackId";


    /**
     * 话题的名称key
     */
    public static final String INTEREST_FEEDBACK_NAME = "feedbackName";

    /**
     * 名称key
     */
    public static final String INTEREST_NAME = "name";

    /**
     * 版本号key
     */
    public static final String INTEREST_VER = "ver";

    /**
     * 序列号key
     */
    public static final String INTEREST_SEQ = "seq";

    /**
     * 是否为用户请求key
     */
    public static final String ISUSER = "isUserRequest";

    /**
     * 昵称
     */
    public static final String NICK_NAME_KEY = "username";

    /**
     * 用户的头像
     */
    public static final String HEAD_KEY = "headpic";

    /**
     * ltk
     */
    public static final String LTK_KEY = "ltk";

    /**
     * 密码
     */
    public static final String OPW_KEY = "opw";

    /**
     * phone
     */
    public static final String PHONE_KEY = "phone";

    /*************
     * compress会用到的key
     *******************************/

    /**
     * 格式，gif等类型
     */
    public static final String FORMATS_KEY = "format";

    /**
     * 图片集合
     */
    public static final String IMGES_KEY = "imgs";

    /**
     * 图片的大小（字符串形式）参数
     */
    public static final String IMGE_KEY = "img";

    /**
     * 图片的消息
     */
    public static final String MSG_KEY = "msg";

    /**
     * 宽 key
     */
    public static final String WIDTH_KEY = "wd";

    /**
     * 高key
     */
    public static final String HEIGHT_KEY = "hg";

    /**
     * hash的key
     */
    public static final String HASH_KEY = "hash";

    /**
     * 时间的key
     */
    public static final String TIME_KEY = "tm";

    /**
     * 网址
     */
    public static final String URL_KEY = "url";

    /**
     * 链接
     */
    public static final String LINK_KEY = "link";


    /**
     * 文章内容的id
     */
    public static final String COMMENT_ID = "id";

    /**
     * 文章内容 的用户id
     */
    public static final String COMMENT_USERID = "user_id";

    /**
     * 评论内容
     */
    public static final String COMMENT_CONTENT = "content";

    /**
     * 评论内容点赞
     */
    public static final String COMMENT_LIKE = "like";

    /**
     * 内容证书
     */
    public static final String COMMENT_IUP = "iup";

    /**
     * 评论内容图片链接
     */
    public static final String COMMENT_UHURL = "uhurl";

    /**
     * 打开内容类型
     */
    public static final String TYPE_KEY = "type";

    /**
     * 文章要跳转到真实网页
     */
    public static final String XZYJ_URL = "xzyjurl";

    /**
     * 是否是第三方登陆key
     */
    public static final String KEY_THIRDLOGINTYPE = "thirdLoginType";

    /**
     * 阅读方式
     */
    public static final String KEY_VIEW_MODE = "view_mode";

    /**
     * push
     */
    public static final String AB_CODE = "abCode";
    /**
     * The ab-prefixed keys are camelCase, while the push style keys below are snake_case; string
     * keys match exactly and case-sensitively, so the spelling must equal the payload's character
     * for character.
     */
    public static final String AB_PRODUCT_ID = "abProductId";
    public static final String AB_ICON = "abIcon";
    public static final String AB_LANGUAGE = "abLanguage";
    public static final String AB_DESCRIPTION = "abDescription";
    public static final String AB_ID = "abId";
    public static final String AB_NAME = "abName";
    /**
     * DESC and TITLE hold the same strings as UPDATE_DESC and UPDATE_TITLE further down, so either
     * pair reads the same field.
     */
    public static final String DESC = "desc";
    public static final String TITLE = "title";
    public static final String PUSH_NOTIFICATION_STYLE = "notification_style";
    public static final String PUSH_LAYOUT = "layout";
    public static final String PUSH_PRIORITY = "priority";
    public static final String PUSH_BG_COLOR = "bg_color";


    /**
     * Android ID的key
     */
    public static final String KEY_ANDROID_ID = "aid";

    /**
     * 上传的信息
     */
    public static final String KEY_SIGN = "sign";
    /**
     * Same value as DATA, so a payload built with KEY_SIGN and KEY_DATA keeps its body under the
     * same "data" key as the request constants above.
     */
    public static final String KEY_DATA = "data";


    /**
     * 升级信息的key
     */
    public static final String VCODE = "target_vercode";
    /**
     * VCODE and UPV have the same values as UPDATE_TARGET_VERSION_CODE and
     * UPDATE_TARGET_VERSION_NAME below, so swapping one for its twin changes nothing.
     */
    public static final String UPV = "target_version";
    public static final String UPDATE_DESC = "desc";
    public static final String UPDATE_TITLE = "title";
    /**
     * Same "url" value as URL_KEY.
     */
    public static final String UPDATE_URL = "url";
    public static final String UPDATE_PACKAGE_NAME = "package_name";
    public static final String UPDATE_TARGET_VERSION_CODE = "target_vercode";
    public static final String UPDATE_TARGET_VERSION_NAME = "target_version";
    /**
     * Differs from H5_PROMOTION ("promotion"), so upgrade payloads and H5 payloads name promotion
     * differently.
     */
    public static final String UPDATE_TARGET_PROMOTION = "target_promotion";

    public static final String BALLOTS = "ballots";

    /**
     * 用来统计user激活的key
     */
    public static final String COUNT_KEY = "count";


    /*********
     * H5相关
     ******************************************************************************/

    public static final String H5_PRODUCTID = "productId";
    /**
     * Differs from H5_PRODUCTID only in spelling ("product_id" versus "productId"); the two
     * address separate fields, so use whichever one the receiving side expects.
     */
    public static final String H5_PRODUCTID_S = "product_id";
    public static final String H5_MODEL = "model";
    public static final String H5_MCC = "mcc";
    /**
     * The n-prefixed nmcc and nmnc are keys separate from mcc and mnc, so one payload can carry
     * both pairs.
     */
    public static final String H5_MNC = "mnc";
    public static final String H5_NMCC = "nmcc";
    public static final String H5_NMNC = "nmnc";
    public static final String H5_PROMOTION = "promotion";
    public static final String H5_IMEI = "imei";
    public static final String H5_UID = "uid";
    public static final String H5_FUID = "fuid";
    /**
     * Same "ltk" value as LTK_KEY; tk on the next line is a different key.
     */
    public static final String H5_LTK = "ltk";
    public static final String H5_TK = "tk";
    public static final String H5_PLATFORM = "platform";
    public static final String H5_CELL_ID = "cell_id";
    public static final String H5_APPVER = "appVer";
    public static final String H5_BRAND = "brand";
    public static final String H5_DEVICELAN = "deviceLan";
    public static final String H5_LATITUDE = "latitude";
    public static final String H5_COUNTRY = "country";
    /**
     * Same "aid" value as KEY_ANDROID_ID.
     */
    public static final String H5_AID = "aid";
    public static final String H5_SDKVER = "sdkVer";
    public static final String H5_LAC = "lac";
    public static final String H5_LONGITUDE = "longitude";
    public static final String H5_MAC = "mac";
    public static final String H5_OSV = "osv";
    /**
     * The mixed form "app_Lan" sits next to "deviceLan"; both spellings have to be kept exactly
     * for lookups to match.
     */
    public static final String H5_APPLAN = "app_Lan";
    public static final String H5_NETWORK = "network";
    public static final String H5_APIVER = "apiVer";
    /**
     * Has no H5_ prefix but sits with the H5 keys; its value is snake_case, like product_id and
     * cell_id.
     */
    public static final String FROM_OPEN_ORIGINAL = "from_open_original";
    public static final String H5_REQUEST_TIME = "request_time";


    /*********
     * 外接
     ****************************************************************************/
    //com.alnedex.se和外部通信APP_NAME字段
    public static final String APP_NAME = "APP_NAME";
    /**
     * Like APP_NAME, its value is its own name in upper case.
     */
    public static final String VERSION_NAME = "VERSION_NAME";


    /******
     * 内容的key
     ********************************************************************/

    /**
     * 运营的中间值
     */
    public static final String SERVER_KEY = "server";


    /**
     * 时间
     */
    public static final String SERVER_TIME = "tm";
    /**
     * 内容的id
     */
    public static final String ID_KEY = "id";

    /**
     * 内容的发布者
     */
    public static final String NEWS_PUBLISHER = "publisher";

    /**
     * 内容的内容id
     */
    public static final String NEWS_CONTENT_ID = "content_id";


    /***********
     * push
     **********************************************************************************************/

    public static final String ABS_COUNT = "absCount";


    /**
     * push强制下载
     */
    public static final String FORCE = "action";
    public static final String GIF = "gif";

    /**
     * push的action
     */
    public static final String ACTION_KEY = "action";

    /***********
     * 上报点击的key
     * ************************************************************************************************/
    public static final String CLICK_KEY = "click";
    /**
     * "size" is a key separate from IMGE_KEY, which the compress group uses for an image size
     * given as a string.
     */
    public static final String SIZE = "size";


    /***********
	 * 厂家下载
	 * ************************************************************************************************/
	public static final String STORE= "thru_store";
    /**
     * Unlike the other constants, this field name is lower camelCase, and its value equals the
     * name.
     */
    public static final String onSuccess="onSuccess";
}
