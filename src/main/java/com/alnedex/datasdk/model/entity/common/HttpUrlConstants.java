/*
 * Builds the HTTP endpoint addresses the SDK calls and holds them as strings on one shared object
 * that is created on first use. Each endpoint has a private relative path field and a public Url
 * field that puts a host in front of that path. reportUrl uses reportHost, createUrl uses a fixed
 * literal host, and every other Url field uses newsHost; reportHost and newsHost both come from
 * AppConfig.SMART_HOST. The joining happens once, in field initializers, when getInstance first
 * builds the object. After that the values stay fixed unless a caller reassigns a public non-final
 * field. Initializer order matters because each Url field reads path fields declared above it, and
 * toString dumps most of the values for logging.
 */
package com.alnedex.datasdk.model.entity.common;

import com.alnedex.core.config.AppConfig;

/**
 * Callers read the public Url fields off the object that getInstance returns. The private path
 * fields are read only by the initializers below and by toString. The strings live in instance
 * fields, not static ones, so their initializers run when the singleton is constructed.
 */
public class HttpUrlConstants {

    /**
     * Shared singleton reference, null until the first getInstance call. It has package access, so
     * other classes in this package can read or replace it directly without going through
     * getInstance.
     */
    static HttpUrlConstants instance;
    /**
     * Copied from AppConfig.SMART_HOST when the object is built. It must stay declared above
     * reportUrl, because the compiler rejects an initializer that reads a later-declared field by
     * its simple name.
     */
    private String reportHost = AppConfig.SMART_HOST;
    /**
     * Report endpoint, built as reportHost followed by gate/report with no separator added, so the
     * host value must supply the trailing slash. The field is public and not final, so reassigning
     * it changes the value that every holder of the singleton sees.
     */
    public String reportUrl = reportHost + "gate/report";
    /**
     * Base host for every Url field from getUidUrl through bindingAccountUrl. It reads the same
     * AppConfig.SMART_HOST value as reportHost but is a separate field. Being final it cannot be
     * reassigned after construction, though the Url strings already built from it can be.
     */
    public final String newsHost = AppConfig.SMART_HOST;

    /**
     * Path fields hold relative paths with no leading slash, and each is appended verbatim to a
     * host. For a host H ending in '/', this one gives H + gate/getuid. This path and the three
     * below use the gate/ prefix, as the report path does; the paths after them use gateweb/,
     * apart from create.
     */
    private String getUidAction = "gate/getuid";
    /**
     * News list path under gate/info, the same segment as the detail and relevant paths that
     * follow.
     */
    private String newsListAction = "gate/info/list";
    private String newsDetailAction = "gate/info/detail";
    private String relevantAction = "gate/info/relevant";
    /**
     * From here on, each path names a service segment after gateweb/ (profile, user, push,
     * comment, usercenter, info, task, circle), and that segment is what to edit when a route
     * moves. The all-channel and video-channel paths differ only in their final segment.
     */
    private String allChannelAction = "gateweb/profile/getAllChannel";
    private String personalChannelAction = "gateweb/profile/getUserChannel";
    private String videoChannelAction = "gateweb/profile/getAllVideoChannel";
    /**
     * Channel update goes to a separate path from the two channel reads above, though all of them
     * sit under gateweb/profile.
     */
    private String updateChannelAction = "gateweb/profile/updateChannel";
    /**
     * The path ends in profile/upgrade, which does not echo the field name; toString labels it
     * checkNewVersion.
     */
    private String checkNewVersionAction = "gateweb/profile/upgrade";
    private String locateCountryAction = "gateweb/profile/getWzInfo";
    /**
     * Stored as user/info/thumb, the only path under gateweb/user rather than gateweb/usercenter.
     */
    private String praiseAction = "gateweb/user/info/thumb";
    /**
     * Token binding lives under gateweb/push, the same segment as offlinePushAction further down.
     */
    private String bindGcmTokenAction = "gateweb/push/bindtoken";
    private String getAdConfigAction = "gateweb/profile/adconfig";
    /**
     * The comment paths below share gateweb/comment. The page query for comments and the one for
     * child comments are separate paths that differ only by the Child segment.
     */
    private String getAllCommentAction = "gateweb/comment/queryCommentByPage";
    private String queryChildCommentsAction = "gateweb/comment/queryChildCommentByPage";
    private String getHotCommentAction = "gateweb/comment/queryHotComment";
    private String addCommentAction = "gateweb/comment/addComment";
    /**
     * Batch update and single update use the distinct paths batchUpdComment and updComment, and
     * each has its own Url field below.
     */
    private String batchUpdateCommentAction = "gateweb/comment/batchUpdComment";
    private String updateCommentAction = "gateweb/comment/updComment";
    /**
     * Switch configuration is read from gateweb/profile, alongside the ad and interest
     * configuration paths.
     */
    private String switchConfigAction = "gateweb/profile/getSwitch";
    private String noInterestAction = "gateweb/usercenter/noInterest";
    /**
     * Poll statistics and poll submission go to two different paths under gateweb/comment.
     */
    private String getArticlePollAction = "gateweb/comment/articleBallotStatistics";
    private String postArticlePollAction = "gateweb/comment/articlePoll";
    /**
     * Interest configuration is fetched from profile but reported to usercenter, so the two fields
     * point at different segments.
     */
    private String requestInterestAction = "gateweb/profile/interestconfig";
    private String reportInterestAction = "gateweb/usercenter/interest";
    private String incrConfigAction = "gateweb/profile/incrConfig";
    /**
     * Collection paths: single cancel and batch cancel are separate paths, and the list read is a
     * third.
     */
    private String collectAction = "gateweb/usercenter/collect";
    private String cancelCollectAction = "gateweb/usercenter/cancelCollect";
    private String cancelCollectBatchAction = "gateweb/usercenter/cancelCollectBatch";
    private String getCollectListAction = "gateweb/usercenter/getCollectList";
    /**
     * Login and logout live under gateweb/usercenter, the same segment as the account paths near
     * the end.
     */
    private String loginAction = "gateweb/usercenter/login";
    private String logoutAction = "gateweb/usercenter/logout";

    /**
     * The subscription list comes from usercenter, while subscription detail and content list come
     * from gateweb/info; the Url fields below keep that split.
     */
    private String getSubscriptionsAction = "gateweb/usercenter/subscribeList";
    private String getSubscriptionDetailAction = "gateweb/info/querySubSourceInfo";
    private String getSubscriptionInfoListAction = "gateweb/info/querySubSourceContentList";

    /**
     * Comics fields map to paths spelled with Cartoon, so searching for the path text will not
     * find these field names.
     */
    private String comicsDetailAction = "gateweb/info/getCartoonDetail";
    private String comicsChapterAction = "gateweb/info/getCartoonChapterList";

    /**
     * Subscribe is a usercenter path, unlike the info paths for subscription detail above.
     */
    private String subscribeAction ="gateweb/usercenter/subscribe";

    /**
     * Weather is read from gateweb/profile.
     */
    private String weatherAction ="gateweb/profile/weather";

    /**
     * Feedback submission and feedback history are separate usercenter paths.
     */
    private String feedbackAction ="gateweb/usercenter/feedback";
    private String feedbackHisAction ="gateweb/usercenter/feedbackList";

    private String offlinePushAction = "gateweb/push/offlinePush";  //offline push

    /**
     * Search, hot word and subscribed search are all gateweb/info paths.
     */
    private String searchAction ="gateweb/info/search";
    private String getHotWordAction ="gateweb/info/getHotWord";
    private String searchSubscribedAction ="gateweb/info/searchSubscribed";

    /**
     * Task paths share gateweb/task. subscribeRecommendListAction at the end of this run belongs
     * to usercenter instead.
     */
    private String userAccountAction ="gateweb/task/getUserAccount";
    private String settingListAction ="gateweb/task/getSettingList";
    private String userWalletAction ="gateweb/task/getUserWallet";
    private String userIncomeDetailAction ="gateweb/task/getUserIncomeDetail";
    private String taskCenterInfoAction ="gateweb/task/getTaskCenterInfo";
    private String userExchangeInfoAction ="gateweb/task/getUserExchangeInfo";
    private String userSignAction ="gateweb/task/userSign";
    private String taskFinishAction ="gateweb/task/taskFinish";
    private String userIsNewGoldAction ="gateweb/task/getUserIsNewGold";
    private String subscribeRecommendListAction ="gateweb/usercenter/subscribeRecommendList";

    /**
     * Circle paths share gateweb/circle, except the two usercenter entries and the one info entry
     * further down in this run.
     */
    private String getMessageAction = "gateweb/circle/getMessage";
    private String addMessageAction = "gateweb/circle/addMessage";
    private String newMessageCountAction = "gateweb/circle/newMessageCount";
    private String getAttentionCircleListAction = "gateweb/circle/getAttentionCircleList";
    private String getHotCircleListAction = "gateweb/circle/getHotCircleList";
    private String saveUpdateCircleAction = "gateweb/circle/saveUpdateCircle";
    private String manageCircleUserStatusAction = "gateweb/circle/manageCircleUserStatus";
    private String getCircleUserListAction = "gateweb/circle/getCircleUserList";
    private String manageCircleUserRoleAction = "gateweb/circle/manageCircleUserRole";
    /**
     * A single path, circle/interactive, with no verb suffix, unlike its neighbours.
     */
    private String interactiveAction = "gateweb/circle/interactive";
    private String getPostListAction = "gateweb/circle/getPostList";
    private String setPostStateAction = "gateweb/circle/setPostState";
    private String savePostAction = "gateweb/circle/savePost";
    /**
     * File upload goes to the same host and gateweb/circle segment as the other circle calls.
     */
    private String uploadFileAction = "gateweb/circle/uploadFile";
    private String delPostByCircleIdAction = "gateweb/circle/delPostByCircleId";
    private String getPostByIdAction = "gateweb/circle/getPostById";
    private String getCircleByIdAction = "gateweb/circle/getCircleById";
    private String getCircleRedDotAction = "gateweb/circle/getCircleRedDot";
    private String getUserFollowPostListAction = "gateweb/circle/getUserFollowPostList";
    /**
     * Declared in the circle block, but its Url field is built in the news group further down,
     * next to getForyouPostUrl. That placement is fine as long as the Url stays below this path.
     */
    private String getCircleRecommendAction = "gateweb/circle/getCircleRecommend";
    private String getForyouPostAction = "gateweb/circle/getForyouPost";
    /**
     * The field says Personal while the path literal says getPersonCenterInfo; the literal is what
     * gets appended to the host.
     */
    private String getPersonalCenterInfoAction = "gateweb/circle/getPersonCenterInfo";
    private String getPostListByUserIdAction = "gateweb/circle/getPostListByUserId";
    private String getChatMessageCountAction = "gateweb/circle/getChatMessageCount";
    private String inviteFriendAction = "gateweb/circle/inviteFriend";
    private String confirmInviteFriendAction = "gateweb/circle/confirmInviteFriend";
    private String inviteFriendListAction = "gateweb/circle/inviteFriendList";
    private String getFriendListAction = "gateweb/circle/getFriendList";
    private String getGroupListAction = "gateweb/circle/getGroupList";
    private String deleteFriendAction = "gateweb/circle/deleteFriend";
    private String createChatRoomsAction = "gateweb/circle/createChatRooms";
    /**
     * toString prints this path under the label exitChatRoom.
     */
    private String quitGroupByUserIdAction = "gateweb/circle/quitGroupByUserId";
    private String getNoticeAction = "gateweb/circle/getNotice";
    private String saveNoticeAction = "gateweb/circle/saveNotice";
    /**
     * The path says ByGroupId, while toString labels it updateGroupNameByUserId.
     */
    private String updateGroupNameByGroupIdAction = "gateweb/circle/updateGroupNameByGroupId";
    private String getPersonChatIdAction = "gateweb/circle/getPersonChatId";
    /**
     * toString labels this path getGroupUser.
     */
    private String getCircleGroupUserListAction = "gateweb/circle/getCircleGroupUserList";
    private String saveUpdateUserRemarkAction = "gateweb/circle/saveUpdateUserRemark";
    private String delGroupByUserIdAction = "gateweb/circle/delGroupByUserId";
    private String addUserToCircleAction = "gateweb/circle/addUserToCircle";
    private String getCircleTopRedDotAction = "gateweb/circle/getCircleTopRedDot";
    private String getRecommendUserListAction = "gateweb/circle/getRecommendUserList";
    private String recommendPostListAction = "gateweb/circle/recommendPostList";
    private String getSortUserCircleAction = "gateweb/circle/getSortUserCircle";
    private String sortUserCircleAction = "gateweb/circle/sortUserCircle";
    /**
     * These two user-info paths sit among the circle paths but resolve under gateweb/usercenter.
     */
    private String saveUserInfoAction = "gateweb/usercenter/saveUserInfo";
    private String getUserInfoAction = "gateweb/usercenter/getUserInfo";
    private String getUserListAction = "gateweb/circle/getUserList";
    private String updatePushStatusAction = "gateweb/circle/updatePushStatus";
    /**
     * Its Url field is named circleCountUrl, without the get prefix, and the Url for the next path
     * is likewise named contentStatusUrl.
     */
    private String getCircleCountAction = "gateweb/circle/getCircleCount";
    /**
     * Content status is a gateweb/info path, not a circle one.
     */
    private String getContentStatusAction = "gateweb/info/getContentStatus";

    // account module urls
    private String allCountryAction = "gateweb/usercenter/getAllCountryList";
    /**
     * Account paths continue the block that starts with allCountryAction above, and every one of
     * them is under gateweb/usercenter.
     */
    private String sendCodeAction = "gateweb/usercenter/sendCode";
    /**
     * The path literal spells verifiCode, and the field name mirrors that spelling.
     */
    private String verifiCodeAction = "gateweb/usercenter/verifiCode";
    private String registerAccountAction = "gateweb/usercenter/registerAccount";
    private String forgotPasswordAction = "gateweb/usercenter/forgotPassword";
    private String changePasswordAction = "gateweb/usercenter/changePassword";
    private String getBindingAccountListAction = "gateweb/usercenter/getBindingAccountList";
    private String unbindAccountAction = "gateweb/usercenter/unbindAccount";
    private String bindingAccountAction = "gateweb/usercenter/bindingAccount";

    // ugc module urls
    private String createAction= "create";

    /**
     * Url fields start here and must stay below the paths they read, because instance initializers
     * run top to bottom and the compiler rejects a forward simple-name reference. Each is newsHost
     * plus its path. With a host H ending in '/', this gives H + gate/getuid; without the slash,
     * the host's last segment and gate run together.
     */
    public String getUidUrl =newsHost+getUidAction;   // news module urls
    public String newsListUrl =newsHost+newsListAction;
    public String newsDetailUrl =newsHost+newsDetailAction;
    public String relevantUrl =newsHost+relevantAction;
    public String allChannelUrl =newsHost+allChannelAction;
    public String personalChannelUrl =newsHost+personalChannelAction;
    public String videoChannelUrl =newsHost+videoChannelAction;
    public String updateChannelUrl =newsHost+updateChannelAction;
    /**
     * Order in this group does not follow the order of the path declarations. Each Url names its
     * own path, so reordering inside the group changes nothing, provided every path stays declared
     * above.
     */
    public String praiseUrl = newsHost+praiseAction;
    public String locateCountryUrl = newsHost+locateCountryAction;
    public String checkNewVersionUrl = newsHost+checkNewVersionAction;
    public String bindGcmTokenUrl = newsHost+bindGcmTokenAction;
    public String getAdConfigUrl = newsHost+getAdConfigAction;
    public String getAllCommentUrl = newsHost+getAllCommentAction;
    public String queryChildCommentsUrl = newsHost+queryChildCommentsAction;
    public String getHotCommentUrl = newsHost+getHotCommentAction;
    /**
     * Add-comment Url, built the same way as its neighbours; toString omits it, though it prints
     * the add-comment path.
     */
    public String addCommentUrl = newsHost+addCommentAction;
    public String updateCommentUrl = newsHost+updateCommentAction;
    /**
     * updateCommentUrl and batchUpdateCommentUrl are separate fields, matching the two separate
     * paths.
     */
    public String batchUpdateCommentUrl = newsHost+batchUpdateCommentAction;
    public String switchConfigUrl = newsHost+switchConfigAction;
    public String noInterestUrl = newsHost+noInterestAction;
    public String getArticlePollUrl = newsHost+getArticlePollAction;
    public String postArticlePollUrl = newsHost+postArticlePollAction;
    public String requestInterestUrl = newsHost+requestInterestAction;
    public String reportInterestUrl = newsHost+reportInterestAction;
    public String incrConfigUrl = newsHost+incrConfigAction;
    public String collectUrl = newsHost+collectAction;
    public String cancelCollectUrl = newsHost+cancelCollectAction;
    public String cancelCollectBatchUrl = newsHost+cancelCollectBatchAction;
    public String getCollectListUrl = newsHost+getCollectListAction;
    /**
     * Like the other Url fields, loginUrl and logoutUrl are public and not final, so any holder of
     * the singleton can overwrite them for every other caller.
     */
    public String loginUrl = newsHost+loginAction;
    public String logoutUrl = newsHost + logoutAction;

    /**
     * The subscription Urls keep the usercenter and info split of their paths; toString prints the
     * detail one under the label getGetSubscriptionDetailUrl.
     */
    public String getSubscriptionsUrl = newsHost + getSubscriptionsAction;
    public String getSubscriptionDetailUrl = newsHost + getSubscriptionDetailAction;
    public String getSubscriptionInfoListUrl = newsHost + getSubscriptionInfoListAction;

    /**
     * toString prints these two Urls as getComicsDetailUrl and getComicsChapterListUrl.
     */
    public String comicsDetailUrl = newsHost + comicsDetailAction;
    public String comicsChapterUrl = newsHost + comicsChapterAction;

    public String subscribeUrl = newsHost + subscribeAction;
    public String weatherUrl = newsHost + weatherAction;
    public String feedbackUrl = newsHost + feedbackAction;
    public String feedbackHisUrl = newsHost + feedbackHisAction;

    /**
     * Built from the gateweb/push path, the same segment bindGcmTokenUrl uses above.
     */
    public String offlinePushUrl = newsHost + offlinePushAction;

    public String searchUrl = newsHost + searchAction;
    public String getHotWordUrl = newsHost + getHotWordAction;
    /**
     * Two circle-path Urls are built in this news group: getCircleRecommendUrl and
     * getForyouPostUrl. toString prints the first but not the second.
     */
    public String getCircleRecommendUrl = newsHost + getCircleRecommendAction;
    public String getForyouPostUrl = newsHost + getForyouPostAction;
    public String searchSubscribedUrl = newsHost + searchSubscribedAction;

    /**
     * Task Urls drop the Action suffix of their paths, and toString prints most of them under
     * get-prefixed labels such as getUserAccountUrl.
     */
    public String userAccountUrl = newsHost + userAccountAction;
    public String settingListUrl = newsHost + settingListAction;
    public String userWalletUrl = newsHost + userWalletAction;
    public String userIncomeDetailUrl = newsHost + userIncomeDetailAction;
    public String taskCenterInfoUrl = newsHost + taskCenterInfoAction;
    public String userExchangeInfoUrl = newsHost + userExchangeInfoAction;
    public String userSignUrl = newsHost + userSignAction;
    public String taskFinishUrl = newsHost + taskFinishAction;
    public String userIsNewGoldUrl = newsHost + userIsNewGoldAction;
    /**
     * Built from a usercenter path although it is grouped with the task Urls.
     */
    public String subscribeRecommendListUrl = newsHost + subscribeRecommendListAction;


    //circle module urls
    public String getMessageUrl = newsHost+getMessageAction;
    /**
     * The circle Urls mirror the circle paths in order; each is newsHost plus a gateweb/circle
     * path, or a usercenter or info path near the end.
     */
    public String addMessageUrl = newsHost+addMessageAction;
    public String newMessageCountUrl = newsHost+newMessageCountAction;
    public String getAttentionCircleListUrl = newsHost+getAttentionCircleListAction;
    public String getHotCircleListUrl = newsHost+getHotCircleListAction;
    public String saveUpdateCircleUrl = newsHost+saveUpdateCircleAction;
    public String manageCircleUserStatusUrl = newsHost+manageCircleUserStatusAction;
    public String getCircleUserListUrl = newsHost+getCircleUserListAction;
    public String manageCircleUserRoleUrl = newsHost+manageCircleUserRoleAction;
    public String interactiveUrl = newsHost+interactiveAction;
    public String getPostListUrl = newsHost+getPostListAction;
    /**
     * The space after the plus sign here and on the next line is formatting only; the value is
     * still newsHost followed directly by the path.
     */
    public String setPostStateUrl = newsHost+ setPostStateAction;
    public String savePostUrl = newsHost+ savePostAction;
    public String uploadFileUrl = newsHost+uploadFileAction;
    public String delPostByCircleIdUrl = newsHost+delPostByCircleIdAction;
    public String getPostByIdUrl = newsHost+getPostByIdAction;
    public String getCircleByIdUrl = newsHost+getCircleByIdAction;
    public String getCircleRedDotUrl = newsHost+getCircleRedDotAction;
    public String getUserFollowPostListUrl = newsHost+getUserFollowPostListAction;
    public String getPersonalCenterInfoUrl = newsHost+getPersonalCenterInfoAction;
    public String getPostListByUserIdUrl = newsHost+getPostListByUserIdAction;
    public String getChatMessageCountUrl = newsHost+getChatMessageCountAction;
    public String inviteFriendUrl = newsHost+inviteFriendAction;
    public String confirmInviteFriendUrl = newsHost+confirmInviteFriendAction;
    public String inviteFriendListUrl = newsHost+inviteFriendListAction;
    public String getFriendListUrl = newsHost+getFriendListAction;
    public String getGroupListUrl = newsHost+getGroupListAction;
    public String deleteFriendUrl = newsHost+deleteFriendAction;
    public String createChatRoomsUrl = newsHost+createChatRoomsAction;
    /**
     * Printed by toString as exitChatRoomUrl, matching the label used for its path.
     */
    public String quitGroupByUserIdUrl = newsHost+quitGroupByUserIdAction;
    public String getNoticeUrl = newsHost+getNoticeAction;
    public String saveNoticeUrl = newsHost+saveNoticeAction;
    public String updateGroupNameByGroupIdUrl = newsHost+updateGroupNameByGroupIdAction;
    public String getPersonChatIdUrl = newsHost+getPersonChatIdAction;
    public String getCircleGroupUserListUrl = newsHost+getCircleGroupUserListAction;
    public String saveUpdateUserRemarkUrl = newsHost+saveUpdateUserRemarkAction;
    public String delGroupByUserIdUrl = newsHost+delGroupByUserIdAction;
    public String addUserToCircleUrl = newsHost+addUserToCircleAction;
    public String getCircleTopRedDotUrl = newsHost+getCircleTopRedDotAction;
    public String getRecommendUserListUrl = newsHost+getRecommendUserListAction;
    public String recommendPostListUrl = newsHost+recommendPostListAction;
    public String getSortUserCircleUrl = newsHost+getSortUserCircleAction;
    public String sortUserCircleUrl = newsHost+sortUserCircleAction;
    /**
     * saveUserInfoUrl and getUserInfoUrl resolve to usercenter paths even though they are grouped
     * with the circle Urls.
     */
    public String saveUserInfoUrl = newsHost+saveUserInfoAction;
    public String getUserInfoUrl = newsHost+getUserInfoAction;
    public String getUserListUrl = newsHost+getUserListAction;
    public String updatePushStatusUrl = newsHost+updatePushStatusAction;
    /**
     * toString prints neither this Url nor any other Url from saveUserInfoUrl onward, so these
     * values do not appear in its output.
     */
    public String circleCountUrl = newsHost+getCircleCountAction;
    public String contentStatusUrl = newsHost+getContentStatusAction;

    //Account module urls
    public String allCountryUrl =newsHost+allCountryAction;
    /**
     * Account Urls join newsHost with the usercenter paths from the account block above;
     * allCountryUrl, the first field of this block, is built the same way.
     */
    public String sendCodeUrl = newsHost+sendCodeAction;
    public String verifiCodeUrl =newsHost+verifiCodeAction;
    public String registerAccountUrl =newsHost+registerAccountAction;
    public String forgotPasswordUrl =newsHost+forgotPasswordAction;
    public String changePasswordUrl =newsHost+changePasswordAction;
    public String getBindingAccountListUrl =newsHost+getBindingAccountListAction;
    public String unbindAccountUrl =newsHost+unbindAccountAction;
    /**
     * Last newsHost-based Url. createUrl after it prepends a fixed literal host to createAction
     * instead, so it does not depend on AppConfig.SMART_HOST at all.
     */
    public String bindingAccountUrl =newsHost+bindingAccountAction;

    // ugc module urls
    public String createUrl = "https://s.content.example/"+createAction;

    /**
     * Private, so getInstance is the only way for outside code to obtain an object. Every field is
     * set by its own initializer, and those initializers run in declaration order before this
     * empty body.
     */
    private HttpUrlConstants(){}

    /**
     * Returns the shared object and builds it on the first call. Every Url is computed at that
     * moment, so AppConfig.SMART_HOST is read once here, and the object keeps the host it saw
     * then.
     */
    public static HttpUrlConstants getInstance(){

        // The field is null before the first call, or if code in the same package has cleared it;
        // in that case a new object is built.
        if (instance == null){
            // Construction runs all the host-plus-path concatenations. Later calls skip this line
            // and return the same object, so the values are never rebuilt.
            instance = new HttpUrlConstants();
        }

        // The same reference is handed to every caller, so a Url field reassigned by one caller is
        // seen by all of them.
        return instance;
    }

    /**
     * Builds a diagnostic string in which each entry appears as label='value', covering both
     * hosts, the report Url, path values and Url values.
     */
    @Override
    public String toString() {
        // Labels do not always match field names: reportUrl prints as sReportUrl,
        // quitGroupByUserId values print as exitChatRoom, and task Urls get a get prefix. Only the
        // fields listed here appear. The account paths and Urls, createAction and createUrl, the
        // user-info and push-status entries, the count and content-status entries, addCommentUrl
        // and both for-you post fields are absent, so a new field shows up only if a line is added
        // here.
        return "HttpUrlConstants{" +
                "reportHost='" + reportHost + '\'' +
                ", sReportUrl='" + reportUrl + '\'' +
                ", newsHost='" + newsHost + '\'' +
                ", getUidAction='" + getUidAction + '\'' +
                ", newsListAction='" + newsListAction + '\'' +
                ", newsDetailAction='" + newsDetailAction + '\'' +
                ", relevantAction='" + relevantAction + '\'' +
                ", allChannelAction='" + allChannelAction + '\'' +
                ", personalChannelAction='" + personalChannelAction + '\'' +
                ", videoChannelAction='" + videoChannelAction + '\'' +
                ", updateChannelAction='" + updateChannelAction + '\'' +
                ", checkNewVersion='" + checkNewVersionAction + '\'' +
                ", locateCountry='" + locateCountryAction + '\'' +
                ", praiseAction='" + praiseAction + '\'' +
                ", bindGcmToken='" + bindGcmTokenAction + '\'' +
                ", getAdConfig='" + getAdConfigAction + '\'' +
                ", getAllCommentAction='" + getAllCommentAction + '\'' +
                ", queryChildComments='" + queryChildCommentsAction + '\'' +
                ", getHotCommentAction='" + getHotCommentAction + '\'' +
                ", addCommentAction='" + addCommentAction + '\'' +
                ", batchUpdateComment='" + batchUpdateCommentAction + '\'' +
                ", switchConfig='" + switchConfigAction + '\'' +
                ", noInterest='" + noInterestAction + '\'' +
                ", getArticlePoll='" + getArticlePollAction + '\'' +
                ", postArticlePoll='" + postArticlePollAction + '\'' +
                ", requestInterestAction='" + requestInterestAction + '\'' +
                ", reportInterestAction='" + reportInterestAction + '\'' +
                ", incrConfig='" + incrConfigAction + '\'' +
                ", collect='" + collectAction + '\'' +
                ", cancelCollect='" + cancelCollectAction + '\'' +
                ", cancelCollectBatch='" + cancelCollectBatchAction + '\'' +
                ", getCollectList='" + getCollectListAction + '\'' +
                ", login='" + loginAction + '\'' +
                ", logout='" + logoutAction + '\'' +
                ", getSubscriptions='" + getSubscriptionsAction + '\'' +
                ", getSubscriptionDetail='" + getSubscriptionDetailAction + '\'' +
                ", getSubscriptionInfoList='" + getSubscriptionInfoListAction + '\'' +
                ", comicsDetailAction='" + comicsDetailAction + '\'' +
                ", comicsChapterAction='" + comicsChapterAction + '\'' +
                ", subscribe='" + subscribeAction + '\'' +
                ", weather='" + weatherAction + '\'' +
                ", feedback='" + feedbackAction + '\'' +
                ", feedbackHisData='" + feedbackHisAction + '\'' +
                ", offlinePush='" + offlinePushAction + '\'' +
                ", search='" + searchAction + '\'' +
                ", getHotWord='" + getHotWordAction + '\'' +
                ", searchSubscribed='" + searchSubscribedAction + '\'' +
                ", userAccount='" + userAccountAction + '\'' +
                ", settingList='" + settingListAction + '\'' +
                ", userWallet='" + userWalletAction + '\'' +
                ", userIncomeDetail='" + userIncomeDetailAction + '\'' +
                ", taskCenterInfo='" + taskCenterInfoAction + '\'' +
                ", userExchangeInfo='" + userExchangeInfoAction + '\'' +
                ", userSign='" + userSignAction + '\'' +
                ", taskFinish='" + taskFinishAction + '\'' +
                ", userIsNewGold='" + userIsNewGoldAction + '\'' +
                ", subscribeRecommendList='" + subscribeRecommendListAction + '\'' +
                ", getMessage='" + getMessageAction + '\'' +
                ", addMessage='" + addMessageAction + '\'' +
                ", newMessageCount='" + newMessageCountAction + '\'' +
                ", getAttentionCircleList='" + getAttentionCircleListAction + '\'' +
                ", getHotCircleList='" + getHotCircleListAction + '\'' +
                ", saveUpdateCircle='" + saveUpdateCircleAction + '\'' +
                ", manageCircleUserStatus='" + manageCircleUserStatusAction + '\'' +
                ", getCircleUserList='" + getCircleUserListAction + '\'' +
                ", manageCircleUserRole='" + manageCircleUserRoleAction + '\'' +
                ", interactive='" + interactiveAction + '\'' +
                ", getPostList='" + getPostListAction + '\'' +
                ", setPostState='" + setPostStateAction + '\'' +
                ", savePost='" + savePostAction + '\'' +
                ", uploadFile='" + uploadFileAction + '\'' +
                ", delPostByCircleId='" + delPostByCircleIdAction + '\'' +
                ", getPostById='" + getPostByIdAction + '\'' +
                ", getCircleById='" + getCircleByIdAction + '\'' +
                ", getCircleRedDot='" + getCircleRedDotAction + '\'' +
                ", getUserFollowPostList='" + getUserFollowPostListAction + '\'' +
                ", getCircleRecommend='" + getCircleRecommendAction + '\'' +
                ", getPersonalCenterInfo='" + getPersonalCenterInfoAction + '\'' +
                ", getPostListByUserId='" + getPostListByUserIdAction + '\'' +
                ", getChatMessageCount='" + getChatMessageCountAction + '\'' +
                ", getInviteFriend='" + inviteFriendAction + '\'' +
                ", getConfirmInviteFriend='" + confirmInviteFriendAction + '\'' +
                ", getInviteFriendList='" + inviteFriendListAction + '\'' +
                ", getFriendList='" + getFriendListAction + '\'' +
                ", getGroupList='" + getGroupListAction + '\'' +
                ", deleteFriend='" + deleteFriendAction + '\'' +
                ", createChatRooms='" + createChatRoomsAction + '\'' +
                ", exitChatRoom='" + quitGroupByUserIdAction + '\'' +
                ", getNotice='" + getNoticeAction + '\'' +
                ", saveNotice='" + saveNoticeAction + '\'' +
                ", updateGroupNameByUserId='" + updateGroupNameByGroupIdAction + '\'' +
                ", getPersonChatId='" + getPersonChatIdAction + '\'' +
                ", getGroupUser='" + getCircleGroupUserListAction + '\'' +
                ", saveUpdateUserRemark='" + saveUpdateUserRemarkAction + '\'' +
                ", delGroupByUserId='" + delGroupByUserIdAction + '\'' +
                ", addUserToCircle='" + addUserToCircleAction + '\'' +
                ", getCircleTopRedDot='" + getCircleTopRedDotAction + '\'' +
                ", getRecommendUserList='" + getRecommendUserListAction + '\'' +
                ", recommendPostList='" + recommendPostListAction + '\'' +
                ", getSortUserCircle='" + getSortUserCircleAction + '\'' +
                ", sortUserCircle='" + sortUserCircleAction + '\'' +
                ", getUidUrl='" + getUidUrl + '\'' +
                ", newsListUrl='" + newsListUrl + '\'' +
                ", newsDetailUrl='" + newsDetailUrl + '\'' +
                ", relevantUrl='" + relevantUrl + '\'' +
                ", allChannelUrl='" + allChannelUrl + '\'' +
                ", personalChannelUrl='" + personalChannelUrl + '\'' +
                ", videoChannelUrl='" + videoChannelUrl + '\'' +
                ", updateChannelUrl='" + updateChannelUrl + '\'' +
                ", praiseUrl='" + praiseUrl + '\'' +
                ", locateCountryUrl='" + locateCountryUrl + '\'' +
                ", checkNewVersionUrl='" + checkNewVersionUrl + '\'' +
                ", bindGcmTokenUrl='" + bindGcmTokenUrl + '\'' +
                ", getAdConfigUrl='" + getAdConfigUrl + '\'' +
                ", getAllCommentUrl='" + getAllCommentUrl + '\'' +
                ", queryChildCommentsUrl='" + queryChildCommentsUrl + '\'' +
                ", getHotCommentUrl='" + getHotCommentUrl + '\'' +
                ", updateCommentUrl='" + updateCommentUrl + '\'' +
                ", batchUpdateCommentUrl='" + batchUpdateCommentUrl + '\'' +
                ", switchConfigUrl='" + switchConfigUrl + '\'' +
                ", noInterestUrl='" + noInterestUrl + '\'' +
                ", getArticlePollUrl='" + getArticlePollUrl + '\'' +
                ", postArticlePollUrl='" + postArticlePollUrl + '\'' +
                ", requestInterestUrl='" + requestInterestUrl + '\'' +
                ", reportInterestUrl='" + reportInterestUrl + '\'' +
                ", incrConfigUrl='" + incrConfigUrl + '\'' +
                ", collectUrl='" + collectUrl + '\'' +
                ", cancelCollectUrl='" + cancelCollectUrl + '\'' +
                ", cancelCollectBatchUrl='" + cancelCollectBatchUrl + '\'' +
                ", getCollectListUrl='" + getCollectListUrl + '\'' +
                ", loginUrl='" + loginUrl + '\'' +
                ", logoutUrl='" + logoutUrl + '\'' +
                ", getSubscriptionsUrl='" + getSubscriptionsUrl + '\'' +
                ", getGetSubscriptionDetailUrl='" + getSubscriptionDetailUrl + '\'' +
                ", getSubscriptionInfoListUrl='" + getSubscriptionInfoListUrl + '\'' +
                ", getComicsDetailUrl='" + comicsDetailUrl + '\'' +
                ", getComicsChapterListUrl='" + comicsChapterUrl + '\'' +
                ", subscribeUrl='" + subscribeUrl + '\'' +
                ", weatherUrl='" + weatherUrl + '\'' +
                ", feedbackUrl='" + feedbackUrl + '\'' +
                ", feedbackHisUrl='" + feedbackHisUrl + '\'' +
                ", offlinePushUrl='" + offlinePushUrl + '\'' +
                ", searchUrl='" + searchUrl + '\'' +
                ", getHotWordUrl='" + getHotWordUrl + '\'' +
                ", getCircleRecommendUrl='" + getCircleRecommendUrl + '\'' +
                ", searchSubscribedUrl='" + searchSubscribedUrl + '\'' +
                ", getUserAccountUrl='" + userAccountUrl + '\'' +
                ", getSettingListUrl='" + settingListUrl + '\'' +
                ", getUserWalletUrl='" + userWalletUrl + '\'' +
                ", getUserIncomeDetailUrl='" + userIncomeDetailUrl + '\'' +
                ", getTaskCenterInfoUrl='" + taskCenterInfoUrl + '\'' +
                ", getUserExchangeInfo='" + userExchangeInfoUrl + '\'' +
                ", getUserSignUrl='" + userSignUrl + '\'' +
                ", taskFinishUrl='" + taskFinishUrl + '\'' +
                ", getUserIsNewGold='" + userIsNewGoldUrl + '\'' +
                ", getSubscribeRecommendListUrl='" + subscribeRecommendListUrl + '\'' +
                ", getMessageUrl='" + getMessageUrl + '\'' +
                ", addMessageUrl='" + addMessageUrl + '\'' +
                ", newMessageCountUrl='" + newMessageCountUrl + '\'' +
                ", getAttentionCircleListUrl='" + getAttentionCircleListUrl + '\'' +
                ", getHotCircleListUrl='" + getHotCircleListUrl + '\'' +
                ", saveUpdateCircleUrl='" + saveUpdateCircleUrl + '\'' +
                ", manageCircleUserStatusUrl='" + manageCircleUserStatusUrl + '\'' +
                ", getCircleUserListUrl='" + getCircleUserListUrl + '\'' +
                ", manageCircleUserRoleUrl='" + manageCircleUserRoleUrl + '\'' +
                ", interactiveUrl='" + interactiveUrl + '\'' +
                ", getPostListUrl='" + getPostListUrl + '\'' +
                ", setPostStateUrl='" + setPostStateUrl + '\'' +
                ", savePostUrl='" + savePostUrl + '\'' +
                ", uploadFileUrl='" + uploadFileUrl + '\'' +
                ", delPostByCircleIdUrl='" + delPostByCircleIdUrl + '\'' +
                ", getPostByIdUrl='" + getPostByIdUrl + '\'' +
                ", getCircleByIdUrl='" + getCircleByIdUrl + '\'' +
                ", getCircleRedDotUrl='" + getCircleRedDotUrl + '\'' +
                ", getUserFollowPostListUrl='" + getUserFollowPostListUrl + '\'' +
                ", getPersonalCenterInfoUrl='" + getPersonalCenterInfoUrl + '\'' +
                ", getPostListByUserIdUrl='" + getPostListByUserIdUrl + '\'' +
                ", getChatMessageCountUrl='" + getChatMessageCountUrl + '\'' +
                ", getInviteFriendUrl='" + inviteFriendUrl + '\'' +
                ", getConfirmInviteFriendUrl='" + confirmInviteFriendUrl + '\'' +
                ", getInviteFriendListUrl='" + inviteFriendListUrl + '\'' +
                ", getFriendListUrl='" + getFriendListUrl + '\'' +
                ", getGroupListUrl='" + getGroupListUrl + '\'' +
                ", deleteFriendUrl='" + deleteFriendUrl + '\'' +
                ", createChatRoomsUrl='" + createChatRoomsUrl + '\'' +
                ", exitChatRoomUrl='" + quitGroupByUserIdUrl + '\'' +
                ", getNoticeUrl='" + getNoticeUrl + '\'' +
                ", saveNoticeUrl='" + saveNoticeUrl + '\'' +
                ", updateGroupNameByUserIdUrl='" + updateGroupNameByGroupIdUrl + '\'' +
                ", getPersonChatIdUrl='" + getPersonChatIdUrl + '\'' +
                ", getGroupUserUrl='" + getCircleGroupUserListUrl + '\'' +
                ", saveUpdateUserRemarkUrl='" + saveUpdateUserRemarkUrl + '\'' +
                ", delGroupByUserIdUrl='" + delGroupByUserIdUrl + '\'' +
                ", addUserToCircleUrl='" + addUserToCircleUrl + '\'' +
                ", getCircleTopRedDotUrl='" + getCircleTopRedDotUrl + '\'' +
                ", getRecommendUserListUrl='" + getRecommendUserListUrl + '\'' +
                ", recommendPostListUrl='" + recommendPostListUrl + '\'' +
                ", getSortUserCircleUrl='" + getSortUserCircleUrl + '\'' +
                ", sortUserCircleUrl='" + sortUserCircleUrl + '\'' +
                '}';
    }
}
