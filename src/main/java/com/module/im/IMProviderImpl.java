/*
 * Routes string-keyed requests from other modules to IM storage, contact sources and session use
 * cases, and also builds and sends share messages to chats. invoke compares the id against a fixed
 * set of strings, casts the varargs to the types each target expects, and returns a value only for
 * query-style ids. init must run first, because most branches build their sources and repositories
 * from the stored context. For "show_share_dialog", showShareDialog reads the static shareInfo to
 * decide what is shared and params[0] to decide where, shows a ShareToChatDialog, and on confirm
 * hands off to one of four shareTo methods. Each of those sends through XZDataAgent.addMessage
 * and, on success or failure alike, records a local MessageEntity and a session update through
 * DispatcherUtils, using ids that invoke itself handles.
 */
package com.module.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.BaseProvider;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionModel;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.share.ShareCircle;
import com.module.base.share.ShareInfo;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.circle.chat.util.ChatUtils;
import com.module.im.circle.repository.IMDataRepository;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.contact.data.DataSetting;
import com.module.im.message.contact.data.local.MyCircleDBSource;
import com.module.im.message.contact.data.local.MyFriendDBSource;
import com.module.im.message.contact.data.local.MyGroupDBSource;
import com.module.im.message.contact.data.remote.MyCircleServerSource;
import com.module.im.message.contact.data.remote.MyFriendServerSource;
import com.module.im.message.contact.data.remote.MyGroupServerSource;
import com.module.im.message.contact.data.remote.NewFriendServerSource;
import com.module.im.selector.ShareToChatDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered with ARouter under this path, so callers obtain the provider by path and reach
 * everything through invoke. Instance state is the context from init and the currently shown share
 * dialog; the share payload lives in the static shareInfo.
 */
@Route(path = "/im/ImService")
public class IMProviderImpl implements BaseProvider {
    /**
     * Set only by init. Every branch that passes context to a source, repository or use case
     * relies on init having run first; branches that use BaseMainApplication.getInstance() do not.
     */
    private Context context;

    /**
     * The share dialog currently on screen, or null. showShareDialog passes any previous one to
     * DialogFactory.dismiss before replacing it, and the confirm and cancel handlers dismiss it
     * and clear the field.
     */
    private ShareToChatDialog chatDialog;
    /**
     * Static share payload that callers must set before dispatching show_share_dialog.
     * showShareDialog reads it with no null check to pick the preview content, and the confirm
     * handler reads it again when the user confirms, so at that point it must still describe the
     * same content. Its news, post, circle and description fields are tested in that order.
     */
    public static ShareInfo shareInfo;

    /**
     * Each id selects one branch. params are cast by position, so callers must pass exactly the
     * types and order the branch expects: a wrong type throws ClassCastException and too few
     * params throw ArrayIndexOutOfBoundsException. Only the query branches assign a result; the
     * rest act through side effects or callbacks and return null.
     */
    @Override
    public Object invoke(String id, final Object... params) {
        // Stays null unless a branch assigns a result, so every action-style id returns null to
        // its caller.
        Object o = null;
        // id must be non-null, because these early branches call equals on it. A null id throws
        // here, before it could reach the constant-first comparisons further down.
        if (id.equals("DataSetting_clear")) {
            //清理IM 数据
            DataSetting.clear(context);
        } else if (id.equals("IMSessionsUseCase_saveLocalStorageSession")) {
            // Builds a repository scoped to the current user id and passes it to
            // IMSessionsUseCase.getInstance on each call; most session branches below repeat this
            // pattern. The _0 variant further down adds a completion callback to the same save.
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).saveLocalStorageSession((IMSession) params[0]);
        } else if (id.equals("NewFriendServerSource_query")) {
            // Skips the remote new-friend query and returns null at once when no user is logged
            // in.
            if (!CircleUserUtil.isLoggedIn()) {
                return null;
            }
            // Uses the application instance rather than the stored context, so this branch does
            // not depend on init. query receives null, so no result callback is supplied and the
            // caller gets nothing back.
            NewFriendServerSource source = new NewFriendServerSource(BaseMainApplication.getInstance());
            source.query(null);
        } else if (id.equals("MyFriendServerSource_query")) {
            MyFriendServerSource source = new MyFriendServerSource(BaseMainApplication.getInstance());
            // No login check here, unlike get_my_friend below, which performs the same loadFriends
            // call behind one. The null argument means no callback is supplied.
            source.loadFriends(null);
        } else if (id.equals("MyFriendDBSource_getPushStatus")) {
            MyFriendDBSource myFriendDBSource = new MyFriendDBSource(context);
            // Returns the raw push value from getPush unchanged. The _String variant below
            // converts the same value to a boolean instead.
            o = myFriendDBSource.getPush((String) params[0]);
        } else if (id.equals("IMSessionsUseCase_getPushCount")) {
            // Uses the context-taking getInstance overload, unlike most use-case branches, which
            // pass a fresh IMDataRepository. The count is delivered through the caller's callback,
            // not through the return value.
            IMSessionsUseCase.getInstance(context).getPushCount((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateSessionPushNum")) {
            // params[1] must be an Integer object; the cast unboxes it for updateSessionPushNum.
            IMSessionsUseCase.getInstance(context).updateSessionPushNum((String) params[0], (Integer) params[1]);
        } else if (id.equals("IMSessionsUseCase_saveLocalStorageSession_0")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).saveLocalStorageSession((IMSession) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMDataSourceCache_register")) {
            // Adds the session model to the cache returned by IMDataSourceCache.getInstance(), the
            // same cache that the isExist branch queries.
            IMDataSourceCache.getInstance().addSession((IMSessionModel) params[0]);
        } else if (id.equals("IMDataRepository_pullLocalInstantMessage")) {
            // Results are delivered through the callback in params[0]'s companion params[1], and
            // the branch itself returns null. The _String_callback id later performs the identical
            // call.
            new IMDataRepository(context, CircleUserUtil.getUserId()).loadMessages((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMDataRepository_saveLocalStorageMessage")) {
            // Stores one message under the session id in params[0]. The shareTo methods dispatch
            // this id for every message they record locally.
            new IMDataRepository(context, CircleUserUtil.getUserId()).saveMessage((String) params[0], (MessageEntity) params[1]);
        } else if (id.equals("IMDataRepository_updateLocalStorageSession")) {
            // Handles two argument shapes: the four-argument form sent by the shareTo methods, and
            // a two-argument form that only refreshes the session's latest message.
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // With four arguments, saveMessageWithSession receives the built session message plus
            // the session and callback. Either of those becomes null when params[2] or params[3]
            // is not of the expected type. Any other length uses updateMessage with just the id
            // and the built message.
            if (params.length == 4) {
                IMSession imSession = null;
                OnDataLoadCallBack callBack = null;
                if (params[2] instanceof IMSession) {
                    imSession = (IMSession) params[2];
                }
                if (params[3] instanceof OnDataLoadCallBack) {
                    callBack = (OnDataLoadCallBack) params[3];
                }
                // Both paths pass the entity through ChatUtils.buildSessionMessage before it
                // reaches the repository.
                imDataRepository.saveMessageWithSession((String) params[0], ChatUtils.buildSessionMessage((MessageEntity) params[1]), imSession, callBack);
            } else {
                imDataRepository.updateMessage((String) params[0], ChatUtils.buildSessionMessage((MessageEntity) params[1]));
            }

        } else if (id.equals("IMDataSourceCache_isExist")) {
            // params[0] must be an Integer, unboxed by the cast, and params[1] a String. The
            // existence flag is returned to the caller.
            o = IMDataSourceCache.getInstance().isExist((int) params[0], (String) params[1]);
        } else if (id.equals("IMDataRepository_updateLocalStorageSession_2")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Reduces the list to one summary message with ChatUtils.getLastMessageSummary (second
            // argument false), stores it as the session's latest message, and returns its id as a
            // string; for example, msgId 57 is returned as "57". The _String_Message id below does
            // the same with true.
            MessageEntity messageEntity = ChatUtils.getLastMessageSummary((List<MessageEntity>) params[1], false);
            imDataRepository.updateMessage((String) params[0], messageEntity);
            o = messageEntity.getMsgId() + "";
        } else if (id.equals("IMDataRepository_updateLocalStorageSessionMsgCount")) {
            // Clears the unread counter of the session named by params[0]. The _String variant
            // further down performs the same call.
            new IMDataRepository(context, CircleUserUtil.getUserId()).clearUnreadCount((String) params[0]);
        } else if (id.equals("IMDataRepository_updateLocalStorageSession_String_int")) {
            // params[1] is unboxed from Integer and written as the session's role id.
            new IMDataRepository(context, CircleUserUtil.getUserId()).updateSessionRoleId((String) params[0], (int) params[1]);
        } else if (id.equals("IMDataRepository_saveLocalStorageSession_IMSession")) {
            new IMDataRepository(context, CircleUserUtil.getUserId()).saveSession((IMSession) params[0]);
        } else if (id.equals("IMDataRepository_updateLocalStorageSession_String_ChatUtils")) {
            // Same summary reduction as the _2 branch with false, but this branch returns nothing
            // to the caller.
            new IMDataRepository(context, CircleUserUtil.getUserId()).updateMessage((String) params[0], ChatUtils.getLastMessageSummary((List<MessageEntity>) params[1], false));
        } else if (id.equals("IMDataRepository_saveLocalStorageMessage_String_List_MessEn")) {
            // Stores a whole list of messages for one session. The _String_List_Message id further
            // down runs the same call.
            new IMDataRepository(context, CircleUserUtil.getUserId()).saveMessages((String) params[0], (List<MessageEntity>) params[1]);
        } else if (id.equals("IMDataRepository_pullLocalInstantMessage_String_callback")) {
            new IMDataRepository(context, CircleUserUtil.getUserId()).loadMessages((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateSession_String_String")) {
            // This id and _updateLocalSessionName_String_String both call updateLocalSessionName
            // with the same two string arguments.
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateLocalSessionName((String) params[0], (String) params[1]);
        } else if (id.equals("IMSessionsUseCase_getChatNotice_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).loadChatNotice((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateGroupNameByUserId_Stirng_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateGroupNameByUserId((String) params[0], (String) params[1], (OnDataLoadCallBack) params[2]);
        } else if (id.equals("IMSessionsUseCase_updateNickName_String_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateNickName((String) params[0], (String) params[1], (OnDataLoadCallBack) params[2]);
        } else if (id.equals("IMSessionsUseCase_updateLocalSessionName_String_String")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateLocalSessionName((String) params[0], (String) params[1]);
        } else if (id.equals("IMSessionsUseCase_saveChatNotice_String_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).saveChatNotice((String) params[0], (String) params[1], (OnDataLoadCallBack) params[2]);
        } else if (id.equals("MyFriendServerSource_deleteFriend_String_callback")) {
            new MyFriendServerSource(context).deleteFriend((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMSessionsUseCase_deleteSessionById_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).deleteSessionById((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("MyFriendDBSource_getPushStatus_String")) {
            // Converts the friend's push value to a boolean: only 2 gives false, and every other
            // value, including 0 and 1, gives true.
            o = new MyFriendDBSource(context).getPush((String) params[0]) != 2;
        } else if (id.equals("MyFriendDBSource_updatePushStatus_String_int")) {
            // Writes the push value with a null callback, so the caller receives no confirmation
            // of the write.
            new MyFriendDBSource(context).setPush((String) params[0], (int) params[1], null);
        } else if (id.equals("IMSessionsUseCase_clearSession_String")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).clearSession((String) params[0]);
        } else if (id.equals("IMSessionsUseCase_queryAnnouncementCreateTime_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).queryAnnouncementCreateTime((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateSessionAnnouncementCreate_String_Long")) {
            // params[1] is cast to int, so the caller must pass it as an Integer.
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateSessionAnnouncementCreate((String) params[0], (int) params[1]);
        } else if (id.equals("IMSessionsUseCase_querySessionByUserId_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).querySessionByUserId((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateSessionVisible_String")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateSessionVisible((String) params[0]);
        } else if (id.equals("IMSessionsUseCase_getPersonalChatId_String_callback")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).getPersonalChatId((String) params[0], (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateSessionPushNum_String_int")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateSessionPushNum((String) params[0], (int) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateSessionRoleId_String_int")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateSessionRoleId((String) params[0], (int) params[1]);
        } else if (id.equals("IMSessionsUseCase_updateSessionPersonNum_String_int")) {
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).updateSessionPersonNum((String) params[0], (int) params[1]);
        } else if (id.equals("IMSessionsUseCase_exitChatRoom_String_callback")) {
            // Wraps the chat id in IMSessionsUseCase.Params before calling exitChatRoom. The
            // outcome arrives through the callback in params[1].
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).exitChatRoom(IMSessionsUseCase.Params.of((String) params[0]), (OnDataLoadCallBack) params[1]);
        } else if (id.equals("IMDataRepository_updateLocalStorageSession_String_Message")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Like the _2 branch, but passes true to getLastMessageSummary. Returns the chosen
            // message's id as a string.
            MessageEntity messageEntity = ChatUtils.getLastMessageSummary((List<MessageEntity>) params[1],true);
            imDataRepository.updateMessage((String) params[0], messageEntity);
            o = messageEntity.getMsgId() + "";
        }else if (id.equals("IMDataRepository_saveLocalStorageMessage_String_Message")) {
            new IMDataRepository(context, CircleUserUtil.getUserId()).saveMessage((String) params[0], (MessageEntity) params[1]);
        }else if (id.equals("IMDataRepository_updateLocalStorageSession_String_Message_Chat_Save")) {
            IMDataRepository imDataRepository = new IMDataRepository(context, CircleUserUtil.getUserId());
            // Builds the session form of a single message rather than summarising a list, writes
            // it with updateMessage, and returns its id as a string.
            MessageEntity messageEntity = ChatUtils.buildSessionMessage((MessageEntity) params[1]);
            imDataRepository.updateMessage((String) params[0], messageEntity);
            o = messageEntity.getMsgId() + "";
        }else if (id.equals("IMDataRepository_saveLocalStorageMessage_String_List_Message")) {
            new IMDataRepository(context, CircleUserUtil.getUserId()).saveMessages((String) params[0], (List<MessageEntity>) params[1]);
        }else if (id.equals("IMDataRepository_updateLocalStorageSessionMsgCount_String")) {
            new IMDataRepository(context, CircleUserUtil.getUserId()).clearUnreadCount((String) params[0]);
        }else if (id.equals("IMDataRepository_updateLocalStorageSession_String_Message_Chat_getLastElement")) {
            new IMDataRepository(context, CircleUserUtil.getUserId()).updateMessage((String) params[0], ChatUtils.getLastMessageSummary((List<MessageEntity>) params[1],true));
        }else if (id.equals("IMSessionsUseCase_deleteSessionById_String")) {
            // One-argument deleteSessionById overload with no callback, alongside the callback
            // form above.
            IMSessionsUseCase.getInstance(new IMDataRepository(context, CircleUserUtil.getUserId())).deleteSessionById((String) params[0]);
        }else if (id.equals("MyGroupDBSource_getPushStatus_String")){
            // Group push uses the same rule as friends: true for every value except 2.
            o =  new MyGroupDBSource(context).getPush((String)params[0])!=2;
        }else if (id.equals("MyGroupDBSource_getGroupList")){
            // This id reloads groups from the server source, not the database, and passes no
            // callback.
            MyGroupServerSource source = new MyGroupServerSource(BaseMainApplication.getInstance());
            source.loadGroups(null);
        }else if (id.equals("MyGroupDBSource_updatePushStatus_String_int")){
            new MyGroupDBSource(context).setPush((String)params[0],(int)params[1],null);
        }else if("CircleDBSource_getPushStatus_String".equals(id)) {
            // Circle push uses an equality test instead: true only when getPush returns exactly 1,
            // so 0, 2 or any other value gives false.
            o = new MyCircleDBSource(context).getPush((String)params[0])==1;
        }else if("CircleDBSource_updatePushStatus_String_int".equals(id)){
            new MyCircleDBSource(context).setPush((String)params[0],(int)params[1],null);
        }else if("CircleDBSource_delete_String".equals(id)){
            // Deletes the local circle record with a null callback.
            new MyCircleDBSource(context).deleteCircle((String)params[0],null);
        }else if("get_im_controller".equals(id)) {
            // Returns a new IMContractEngine on every call rather than a shared instance.
            return new IMContractEngine();
        }else if("get_my_friend".equals(id)) {
           // get_my_friend, get_my_group and get_my_circle each return null immediately when no
           // user is logged in.
           if (!CircleUserUtil.isLoggedIn()) {
                return null;
            }
            MyFriendServerSource source = new MyFriendServerSource(BaseMainApplication.getInstance());
            source.loadFriends(null);
        }else if("get_my_group".equals(id)) {
           if (!CircleUserUtil.isLoggedIn()) {
                return null;
            }
            MyGroupServerSource source = new MyGroupServerSource(BaseMainApplication.getInstance());
            source.loadGroups(null);
        }else if("get_my_circle".equals(id)) {
           if (!CircleUserUtil.isLoggedIn()) {
                return null;
            }
            // The remote circle source takes no context. Results go to the callback in params[0].
            MyCircleServerSource source = new MyCircleServerSource();
            source.loadCircles((OnDataLoadCallBack) params[0]);
        }else if("get_my_circle_from_local".equals(id)) {
            // Reads circles from the local database, with no login check, unlike get_my_circle.
            MyCircleDBSource source = new MyCircleDBSource(BaseMainApplication.getInstance());
            source.loadCircles((OnDataLoadCallBack) params[0]);
        }else if("show_share_dialog".equals(id)) {
            // Shows the share dialog and returns null; params[0] is the share target.
            showShareDialog(params);
        }else {
            // Unmatched ids are only logged at verbose level and return null, so a misspelled id
            // produces no error for the caller.
            Log.v("Testing","No method id matches " + id);
        }
        return o;
    }

    /**
     * Works in two stages. First, the target in params[0] (an IMSession, CirCircleModel, Group or
     * ArrayList of Friend) fills the dialog header. Second, the static shareInfo fills the content
     * preview and picks the share type. The confirm listener later re-reads shareInfo to build the
     * payload and routes to the shareTo method matching the same params[0] type; any other type of
     * params[0] keeps the header defaults and sends nothing on confirm.
     */
    private void showShareDialog(Object... params) {
        boolean isCircle = false;
        boolean isAsSingleUser = false;
        // Session targets are tested first; the remaining instanceof checks run only when this is
        // false.
        boolean isSessionShare = params[0] instanceof IMSession;

        String userName = null;
        String icon = null;
        ArrayList<String> userAvatarList = null;
        // Defaults kept when params[0] matches none of the four target types: no name, no avatars,
        // zero persons, and not a circle.
        int personsNum = 0;

        if (isSessionShare) {
            IMSession session = (IMSession) params[0];
            // Circle sessions (chatType 1) show their cover icon and all other sessions their
            // avatar URL. The chosen string is split on ';', the same separator shareToGroup uses
            // when it joins group icons into avatarUrl.
            icon = session.chatType == 1 ? session.coverIcon : session.avatarUrl;
            userAvatarList = new ArrayList<>(ListUtils.split(icon, ";"));
            userName = session.userName;
            personsNum = session.personNum;
            isCircle = session.chatType == 1;
        } else if (params[0] instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel) params[0];
            CirCircleModel.Cover cover = circle.getCover();
            icon = null;
            // A null cover maps to -1, which matches no case, so icon stays null. Cover type 1
            // takes the image URL and type 2 the video thumbnail URL, each only when that part is
            // present.
            switch (cover == null ? -1 : cover.getCoverType()) {
                case 1:
                    if (null != cover.image) {
                        icon = cover.image.getUrl();
                    }
                    break;
                case 2:
                    if (null != cover.video && null != cover.video.getThumbnail()) {
                        icon = cover.video.getThumbnail().getUrl();
                    }
                    break;
            }
            // The cover URL goes through the same ';' split as session icons, so the header always
            // receives a list.
            userAvatarList = new ArrayList<>(ListUtils.split(icon, ";"));
            userName = circle.getTitle();
            // Circle targets use the fan count as the person count and are always flagged as
            // circles.
            personsNum = circle.getFansCount();
            isCircle = true;
        } else if (params[0] instanceof Group) {
            Group group = (Group) params[0];
            // Groups already carry a list of icons, so that list reference is used without any
            // splitting.
            userAvatarList = group.iconList;
            userName = group.groupName;
            personsNum = group.userCount;
            // Groups are never shown as several single users.
            isAsSingleUser = false;
        } else if (params[0] instanceof ArrayList) {
            // A list target means one direct message per friend. The unchecked cast assumes every
            // element is a Friend, and a wrong element fails only when it is read.
            ArrayList<Friend> friends = (ArrayList<Friend>) params[0];
            userAvatarList = new ArrayList<>();
            // Only the builder's starting capacity, about ten characters per name; it does not
            // limit the result.
            int nameLen = friends.size() * 10;
            StringBuilder sb = new StringBuilder(nameLen);
            // Collects each friend's icon and joins the names with the '、' separator. For example,
            // friends named A and B give "A、B" and a person count of 2.
            for (int i = 0; i < friends.size(); i++) {
                userAvatarList.add(friends.get(i).icon);
                sb.append(friends.get(i).userName);
                if (i != friends.size() - 1) {
                    sb.append("、");
                }
            }
            userName = sb.toString();
            personsNum = friends.size();
            // More than one friend shows the header as several single users; a single friend does
            // not.
            isAsSingleUser = (personsNum > 1) ? true : false;
        }


        // Defaults to 1 for plain text. The branches below change it to 6 for news, 7 for a post
        // and 8 for a circle, and the same number is sent to the server as the message type.
        int shareType = 1;
        String shareIcon = "";
        String sendContent = "";
        boolean hideVideoIcon = false;
        //分享资讯
        if (shareInfo.news != null) {
            FlowNewsinfo news = shareInfo.news;
            shareIcon = news.getCoverImageUrl();
            // Two particular link_type values hide the video marker on the preview.
            if (news.link_type == 32768 || news.link_type == 64) {
                hideVideoIcon = true;
            }
            shareType = 6;
            // Two display values use fixed localized strings. Otherwise the preview is "source :
            // title" when both exist (source S and title T give "S : T"), else whichever one is
            // non-empty, else it stays empty.
            if (news.display == 524288) {
                sendContent = BaseMainApplication.getInstance().getString(R.string.im_share_news_gif);
            } else if (news.display == 1024) {
                sendContent = BaseMainApplication.getInstance().getString(R.string.im_share_news_img);
            } else if (!TextUtils.isEmpty(news.source) && !TextUtils.isEmpty(news.title)) {
                sendContent = news.source + " : " + news.title;
            } else if (!TextUtils.isEmpty(news.source)) {
                sendContent = "" + news.source;
            } else if (!TextUtils.isEmpty(news.title)) {
                sendContent = "" + news.title;
            }
        } else if (shareInfo.post != null && shareInfo.circle != null) { //分享帖子
            CirPostModel post = shareInfo.post;
            // Icon priority for a post with circle info is: video thumbnail, then first image,
            // then the circle's cover URL, else empty. The preview text is the localized
            // from-circle label, followed by the quoted post title when there is one.
            if (post.isCircleInfoExist()) {
                shareIcon = "";
                CirCircleModel circle = shareInfo.circle;
                if (null != post.getVideo() && null != post.getVideo().getThumbnail()) {
                    shareIcon = post.getVideo().getThumbnail().getUrl();
                } else if (null != post.getImages() && !post.getImages().isEmpty()) {
                    shareIcon = post.getImages().get(0).getUrl();
                } else {
                    if (null != circle.getCover()) {
                        shareIcon = circle.getCover().getCoverUrl();
                    }
                }


                String title = BaseMainApplication.getInstance().getResources().getString(R.string.circle_share_from_circle);
                // With title X, the preview becomes the label followed by "X" in double quotes.
                // With no title, it is the label alone.
                if (!TextUtils.isEmpty(post.getTitle())) {
                    sendContent = title + "\"" + post.getTitle() + "\"";
                } else {
                    sendContent = title;
                }
            } else {
                // Posts without circle info preview as the author handle on one line and the post
                // text on the next. When the text is empty, the localized share string is used
                // instead; for example, user A with text hi gives @A, a CRLF, then hi.
                shareIcon = post.getIcon();
                String postContent = BaseMainApplication.getInstance().getResources().getString(R.string.share);
                if (!TextUtils.isEmpty(post.getText())) {
                    postContent = post.getText();
                }
                sendContent = "@" + post.getUserName() + "\r\n" + postContent;
            }

            // Any post with a video hides the video marker, whichever icon was chosen above.
            if (null != post.getVideo()) {
                hideVideoIcon = true;
            }

            shareType = 7;
        } else if (shareInfo.circle != null) {      //分享圈子
            CirCircleModel circle = shareInfo.circle;
            shareIcon = "";
            // A circle cover with a video thumbnail takes precedence over a cover image; with
            // neither, the icon stays empty.
            if (null != circle.getCover() && null != circle.getCover().getVideo() && null != circle.getCover().getVideo().getThumbnail()) {
                shareIcon = circle.getCover().getVideo().getThumbnail().getUrl();
            } else if (null != circle.getCover() && null != circle.getCover().getImage()) {
                shareIcon = circle.getCover().getImage().getUrl();
            }
            String title = BaseMainApplication.getInstance().getResources().getString(R.string.circle_share_from_circle);
            if (!TextUtils.isEmpty(circle.getTitle())) {
                sendContent = title + "\"" + circle.getTitle() + "\"";
            } else {
                sendContent = title;
            }

            // Hides the video marker whenever the cover has a video, even when it has no thumbnail
            // and the icon stayed empty.
            if (null != circle.getCover() && null != circle.getCover().getVideo()) {
                hideVideoIcon = true;
            }

            shareType = 8;
        } else if (shareInfo.description != null) { // 分享文字
            shareIcon = "";
            sendContent = shareInfo.description;
        }

        // Any earlier dialog is dismissed and dropped before a new one is built, so chatDialog
        // only ever refers to the latest dialog.
        DialogFactory.dismiss(chatDialog);
        chatDialog = null;
        // The dialog is attached to whichever activity getCurrentActivity returns at this moment.
        chatDialog = new ShareToChatDialog(BaseMainApplication.getInstance().getCurrentActivity());
        chatDialog.setChatInfo(userAvatarList, userName, personsNum, isCircle, isAsSingleUser);
        chatDialog.setShareContent(shareIcon, sendContent, hideVideoIcon);
        // Copied into a final local so the anonymous listener can capture it; shareType itself is
        // reassigned above, so it cannot be captured.
        final int finalShareType = shareType;
        chatDialog.setConfirmListener(new ShareToChatDialog.IConfirmDialogClickListener() {
            @Override
            public void onConfirm(ShareToChatDialog dialog, final String extraText) {
                DialogFactory.dismiss(chatDialog);
                chatDialog = null;
                ToastUtils.showLong(BaseMainApplication.getInstance().getCurrentActivity(), BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_sent));
                EventEye.notifyObservers("ACTION_SHARE_COMPLETED", null, null);

                // Only the share object matching finalShareType is built. The others stay null and
                // are later attached to the MessageEntity as null.
                final ShareNews shareNews = finalShareType == 6
                        ? ShareNews.shiftFromNews(shareInfo.news) : null;
                SharePost sharePost = finalShareType == 7
                        ? SharePost.shiftFromPost(shareInfo.post) : null;
                // A post that already carries a sharePost replaces the converted one, with its
                // post id and text copied in. This check looks only at shareInfo.post, so it also
                // runs when finalShareType is not 7.
                if (shareInfo.post != null && shareInfo.post.sharePost != null) {
                    sharePost = shareInfo.post.sharePost;
                    sharePost.postId = shareInfo.post.getPostId();
                    sharePost.desc = shareInfo.post.getText();
                }
                // Circle shares convert shareInfo.circle only for type 8; a post share leaves this
                // null even though shareInfo.circle is set.
                ShareCircle shareCircle = finalShareType == 8
                        ? ShareCircle.shiftFromCircle(shareInfo.circle) : null;
                final String sendInfo;
                final String contentInfo;

                // sendInfo is the body sent to the server: the Gson JSON of the share object for
                // types 6 to 8, or the raw description for type 1. contentInfo is the localized
                // summary written onto the session entry.
                if (finalShareType == 6) {
                    sendInfo = new Gson().toJson(shareNews);
                    // The news summary depends on display_type: three specific values map to their
                    // own localized strings, and everything else gets the generic news string.
                    if (shareNews.display_type == 1024) {
                        contentInfo = BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_news_mems);
                    } else if (shareNews.display_type == 524288) {
                        contentInfo = BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_news_gif);
                    } else if (shareNews.display_type == 2097152) {
                        contentInfo = BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_news_video);
                    } else {
                        contentInfo = BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_news);
                    }
                }else if (finalShareType == 7) {
                    sendInfo = new Gson().toJson(sharePost);
                    contentInfo = BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_post);
                } else if (finalShareType == 8) {
                    sendInfo = new Gson().toJson(shareCircle);
                    contentInfo = BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_circle);
                } else {
                    // Type 1 sends the description text exactly as stored in shareInfo.
                    sendInfo = shareInfo.description;
                    contentInfo = BaseMainApplication.getInstance().getString(com.module.base.R.string.message_session_link);
                }

                // Mirrors the target checks at the top of showShareDialog, so each target kind
                // reaches its own shareTo method.
                if (params[0] instanceof IMSession) {
                    shareToSession((IMSession) params[0], shareNews, sharePost, shareCircle, contentInfo, finalShareType, sendInfo, extraText);
                } else if (params[0] instanceof CirCircleModel) {
                    shareToCircle((CirCircleModel) params[0], shareNews, sharePost, shareCircle, contentInfo, finalShareType, sendInfo, extraText);
                } else if (params[0] instanceof Group) {
                    shareToGroup((Group) params[0], shareNews, sharePost, shareCircle, contentInfo, finalShareType, sendInfo, extraText);
                } else if (params[0] instanceof ArrayList) {
                    shareToFriends((ArrayList<Friend>) params[0], shareNews, sharePost, shareCircle, contentInfo, finalShareType, sendInfo, extraText);
                }
            }

            @Override
            public void onCancel(ShareToChatDialog dialog) {
                // Cancel only closes and forgets the dialog; nothing is sent and no event is
                // fired.
                DialogFactory.dismiss(chatDialog);
                chatDialog = null;
            }
        });
        chatDialog.show();
    }

    /**
     * Sends the share to an existing session and, when extraText is non-empty, a second type-1
     * message to the same chat. The second addMessage call does not wait for the first callback,
     * so the two responses may be handled in either order. Each response writes its summary, time
     * and state onto the passed-in session object before storing it.
     */
    private void shareToSession(final IMSession session, final ShareNews shareNews, final SharePost sharePost, final ShareCircle shareCircle, final String contentInfo, final int finalShareType, final String sendInfo, final String extraText) {
        //发送消息
        String chatId = session.chatType == 3?session.userId : session.id;
        // The empty string and "0x0820ff" arguments are passed unchanged in every addMessage call
        // in this class.
        XZDataAgent.addMessage(session.chatType, chatId, finalShareType + "", sendInfo, "", "0x0820ff", new IRequestCallback() {
            @Override
            public void onSuccess(Result result) {
                // Both success and failure run saveResult, so a local copy of the message is
                // recorded either way; only its state and msgId differ.
                saveResult(result.getJsonObject());
            }

            @Override
            public void onFailure(int i, JSONObject jsonObject, String s) {
                saveResult(jsonObject);
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            // Decides success only from the JSON body: code 200 counts as sent, while any other
            // code, a missing code or a null body counts as not sent. Builds the local outgoing
            // message stamped with the current time in seconds, attaches the share objects, and
            // updates the session. It then dispatches a message save followed by a session update,
            // firing ACTION_UPDATE_SESSION whether the update succeeds or fails.
            private boolean saveResult(JSONObject jsonObject) {
                boolean isSend;
                if (jsonObject != null && jsonObject.optInt("code") == 200) {
                    isSend = true;
                } else {
                    isSend = false;
                }
                // The builder's state 3 is never kept: below it is replaced by 2 on success or 1
                // on failure.
                MessageEntity messageEntity = new MessageEntity.Builder()
                        .setState(3)
                        .setType(finalShareType)
                        .setIsSelf(1)
                        .setIcon(CircleUserUtil.getUserIcon())
                        .setSendTime(System.currentTimeMillis() / 1000)
                        .build();
                // Only plain-text shares put text on the entity; the other types carry their
                // content in the share object fields set next.
                if (finalShareType == 1) {
                    messageEntity.setText(sendInfo);
                }
                messageEntity.shareNews = shareNews;
                messageEntity.sharePost = sharePost;
                messageEntity.shareCircle = shareCircle;
                if (isSend) {
                    // msgId comes from the response's msgId field, and optInt gives 0 when the
                    // field is absent. jsonObject cannot be null here, because isSend required it.
                    messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                    messageEntity.setState(2);
                } else {
                    messageEntity.setState(1);
                }
                // These assignments change the caller's session object itself, so whoever passed
                // it in sees the new summary, time and state.
                session.message = contentInfo;
                session.pushDataTime = messageEntity.getSendTime();
                session.state = messageEntity.getState();

                // The message save is dispatched before the session update. Both ids match
                // branches of invoke, and the four-argument session update matches the branch that
                // calls saveMessageWithSession.
                DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", session.id, messageEntity);
                DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", session.id, messageEntity, session, new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                    }

                    @Override
                    public void onFailure(int i, JSONObject jsonObject, String s) {
                        EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                    }
                });
                return isSend;
            }
        });

        // The optional note is a separate type-1 message with its own request, response handling
        // and local record.
        if (!TextUtils.isEmpty(extraText)) {
            XZDataAgent.addMessage(session.chatType, chatId, "1", extraText, "", "0x0820ff", new IRequestCallback() {
                @Override
                public void onSuccess(Result result) {
                    saveResult(result.getJsonObject());
                }

                @Override
                public void onFailure(int i, JSONObject jsonObject, String s) {
                    saveResult(jsonObject);
                }

                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    return jsonObject;
                }

                // Same success rule as the share callback, but the entity carries the note text
                // and type 1 and has no share objects attached.
                private boolean saveResult(JSONObject jsonObject) {
                    boolean isSend;
                    if (jsonObject != null && jsonObject.optInt("code") == 200) {
                        isSend = true;
                    } else {
                        isSend = false;
                    }
                    MessageEntity messageEntity = new MessageEntity.Builder()
                            .setState(3)
                            .setText(extraText)
                            .setType(1)
                            .setIsSelf(1)
                            .setIcon(CircleUserUtil.getUserIcon())
                            .setSendTime(System.currentTimeMillis() / 1000)
                            .build();
                    if (isSend) {
                        messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                        messageEntity.setState(2);
                    } else {
                        messageEntity.setState(1);
                    }
                    // The note's local record keeps contentInfo, not the note text, as the session
                    // summary.
                    session.message = contentInfo;
                    session.pushDataTime = messageEntity.getSendTime();
                    session.state = messageEntity.getState();

                    DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", session.id, messageEntity);
                    DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", session.id, messageEntity, session, new OnDataLoadCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }

                        @Override
                        public void onFailure(int i, JSONObject jsonObject, String s) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }
                    });
                    return isSend;
                }
            });
        }
    }

    /**
     * Sends to a circle chat, using chat type 1 and the circle id as the address. There is no
     * session object here, so each response builds a new IMSession from the circle's id, cover,
     * user name and role id.
     */
    private void shareToCircle(final CirCircleModel circle, final ShareNews shareNews, final SharePost sharePost, final ShareCircle shareCircle, final String contentInfo, final int finalShareType, final String sendInfo, final String extraText) {
        //发送消息
        XZDataAgent.addMessage(1, circle.getCircleId(), finalShareType + "", sendInfo, "", "0x0820ff", new IRequestCallback() {
            @Override
            public void onSuccess(Result result) {
                saveResult(result.getJsonObject());
            }

            @Override
            public void onFailure(int i, JSONObject jsonObject, String s) {
                saveResult(jsonObject);
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            private boolean saveResult(JSONObject jsonObject) {
                boolean isSend;
                if (jsonObject != null && jsonObject.optInt("code") == 200) {
                    isSend = true;
                } else {
                    isSend = false;
                }
                MessageEntity messageEntity = new MessageEntity.Builder()
                        .setState(3)
                        .setType(finalShareType)
                        .setIsSelf(1)
                        .setIcon(CircleUserUtil.getUserIcon())
                        .setSendTime(System.currentTimeMillis() / 1000)
                        .build();
                if (finalShareType == 1) {
                    messageEntity.setText(sendInfo);
                }
                messageEntity.shareNews = shareNews;
                messageEntity.sharePost = sharePost;
                messageEntity.shareCircle = shareCircle;
                if (isSend) {
                    messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                    messageEntity.setState(2);
                } else {
                    messageEntity.setState(1);
                }

                // The session is keyed by the circle id, which is also the key used for the
                // message save and the session update.
                IMSession imSession = new IMSession();
                imSession.id = circle.getCircleId();
                imSession.chatType = 1;
                // The cover icon follows the same rule as in showShareDialog: type 1 uses the
                // image URL, type 2 the video thumbnail URL, and anything else null.
                CirCircleModel.Cover cover = circle.getCover();
                String icon = null;
                switch (cover == null ?
                        -1 : cover.getCoverType()) {
                    case 1:
                        if (null != cover.image) {
                            icon = cover.image.getUrl();
                        }
                        break;
                    case 2:
                        if (null != cover.video && null != cover.video.getThumbnail()) {
                            icon = cover.video.getThumbnail().getUrl();
                        }
                        break;
                }
                imSession.coverIcon = icon;
                // The session name comes from getUserName here, while the dialog header used
                // getTitle.
                imSession.userName = circle.getUserName();
                imSession.message = contentInfo;
                imSession.roleId = circle.getRoleId();
                imSession.pushDataTime = messageEntity.getSendTime();
                imSession.state = messageEntity.getState();

                DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", circle.getCircleId(), messageEntity);
                DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", circle.getCircleId(), messageEntity, imSession, new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                    }

                    @Override
                    public void onFailure(int i, JSONObject jsonObject, String s) {
                        EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                    }
                });
                return isSend;
            }
        });

        if (!TextUtils.isEmpty(extraText)) {
            // The circle note is sent as a type-1 message to the same circle id, independently of
            // the share request.
            XZDataAgent.addMessage(1, circle.getCircleId(), "1", extraText, "", "0x0820ff", new IRequestCallback() {
                @Override
                public void onSuccess(Result result) {
                    saveResult(result.getJsonObject());
                }

                @Override
                public void onFailure(int i, JSONObject jsonObject, String s) {
                    saveResult(jsonObject);
                }

                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    return jsonObject;
                }

                private boolean saveResult(JSONObject jsonObject) {
                    boolean isSend;
                    if (jsonObject != null && jsonObject.optInt("code") == 200) {
                        isSend = true;
                    } else {
                        isSend = false;
                    }
                    MessageEntity messageEntity = new MessageEntity.Builder()
                            .setState(3)
                            .setText(extraText)
                            .setType(1)
                            .setIsSelf(1)
                            .setIcon(CircleUserUtil.getUserIcon())
                            .setSendTime(System.currentTimeMillis() / 1000)
                            .build();
                    if (isSend) {
                        messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                        messageEntity.setState(2);
                    } else {
                        messageEntity.setState(1);
                    }
                    // Rebuilds the circle session from scratch for the note's record, with the
                    // same id, type, cover rule and role id as the share's record.
                    IMSession imSession = new IMSession();
                    imSession.id = circle.getCircleId();
                    imSession.chatType = 1;
                    CirCircleModel.Cover cover = circle.getCover();
                    String icon = null;
                    switch (cover == null ?
                            -1 : cover.getCoverType()) {
                        case 1:
                            if (null != cover.image) {
                                icon = cover.image.getUrl();
                            }
                            break;
                        case 2:
                            if (null != cover.video && null != cover.video.getThumbnail()) {
                                icon = cover.video.getThumbnail().getUrl();
                            }
                            break;
                    }
                    imSession.coverIcon = icon;
                    imSession.userName = circle.getUserName();
                    // For the note, the session summary is the note text itself.
                    imSession.message = extraText;
                    imSession.roleId = circle.getRoleId();
                    imSession.pushDataTime = messageEntity.getSendTime();
                    imSession.state = messageEntity.getState();

                    DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", circle.getCircleId(), messageEntity);
                    DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", circle.getCircleId(), messageEntity, imSession, new OnDataLoadCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }

                        @Override
                        public void onFailure(int i, JSONObject jsonObject, String s) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }
                    });
                    return isSend;
                }
            });
        }
    }

    /**
     * Sends to a group chat, using chat type 2 and the group id as the address, and builds a fresh
     * IMSession for each response.
     */
    private void shareToGroup(final Group group, final ShareNews shareNews, final SharePost sharePost, final ShareCircle shareCircle, final String contentInfo, final int finalShareType, final String sendInfo, final String extraText) {
        //发送消息
        XZDataAgent.addMessage(2, group.groupId, finalShareType + "", sendInfo, "", "0x0820ff", new IRequestCallback() {
            @Override
            public void onSuccess(Result result) {
                saveResult(result.getJsonObject());
            }

            @Override
            public void onFailure(int i, JSONObject jsonObject, String s) {
                saveResult(jsonObject);
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            private boolean saveResult(JSONObject jsonObject) {
                boolean isSend;
                if (jsonObject != null && jsonObject.optInt("code") == 200) {
                    isSend = true;
                } else {
                    isSend = false;
                }
                MessageEntity messageEntity = new MessageEntity.Builder()
                        .setState(3)
                        .setType(finalShareType)
                        .setIsSelf(1)
                        .setIcon(CircleUserUtil.getUserIcon())
                        .setSendTime(System.currentTimeMillis() / 1000)
                        .build();
                if (finalShareType == 1) {
                    messageEntity.setText(sendInfo);
                }
                messageEntity.shareNews = shareNews;
                messageEntity.sharePost = sharePost;
                messageEntity.shareCircle = shareCircle;
                if (isSend) {
                    messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                    messageEntity.setState(2);
                } else {
                    messageEntity.setState(1);
                }
                IMSession imSession = new IMSession();
                imSession.id = group.groupId;
                imSession.chatType = 2;
                // Group icons are stored joined by ';', the same separator showShareDialog splits
                // session icons on.
                imSession.avatarUrl = ListUtils.join(group.iconList, ";");
                imSession.userName = group.groupName;
                imSession.message = contentInfo;
                imSession.roleId = group.roleId;
                imSession.pushDataTime = messageEntity.getSendTime();
                imSession.state = messageEntity.getState();

                DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", group.groupId, messageEntity);
                DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", group.groupId, messageEntity, imSession, new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                    }

                    @Override
                    public void onFailure(int i, JSONObject jsonObject, String s) {
                        EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                    }
                });
                return isSend;
            }
        });

        if (!TextUtils.isEmpty(extraText)) {
            // The group note is a separate type-1 request to the same group id.
            XZDataAgent.addMessage(2, group.groupId, "1", extraText, "", "0x0820ff", new IRequestCallback() {
                @Override
                public void onSuccess(Result result) {
                    saveResult(result.getJsonObject());
                }

                @Override
                public void onFailure(int i, JSONObject jsonObject, String s) {
                    saveResult(jsonObject);
                }

                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    return jsonObject;
                }

                private boolean saveResult(JSONObject jsonObject) {
                    boolean isSend;
                    if (jsonObject != null && jsonObject.optInt("code") == 200) {
                        isSend = true;
                    } else {
                        isSend = false;
                    }
                    MessageEntity messageEntity = new MessageEntity.Builder()
                            .setState(3)
                            .setText(extraText)
                            .setType(1)
                            .setIsSelf(1)
                            .setIcon(CircleUserUtil.getUserIcon())
                            .setSendTime(System.currentTimeMillis() / 1000)
                            .build();
                    if (isSend) {
                        messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                        messageEntity.setState(2);
                    } else {
                        messageEntity.setState(1);
                    }
                    // The note's session record matches the share's, except that its summary is
                    // the note text.
                    IMSession imSession = new IMSession();
                    imSession.id = group.groupId;
                    imSession.chatType = 2;
                    imSession.avatarUrl = ListUtils.join(group.iconList, ";");
                    imSession.userName = group.groupName;
                    imSession.message = extraText;
                    imSession.roleId = group.roleId;
                    imSession.pushDataTime = messageEntity.getSendTime();
                    imSession.state = messageEntity.getState();

                    DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", group.groupId, messageEntity);
                    DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", group.groupId, messageEntity, imSession, new OnDataLoadCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }

                        @Override
                        public void onFailure(int i, JSONObject jsonObject, String s) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }
                    });
                    return isSend;
                }
            });
        }
    }

    /**
     * Sends one share and, when present, one note to each friend, so n friends produce up to 2n
     * requests and as many local records. Each friend is treated as a direct chat: chat type 3,
     * with the session id, user id and address all set to friend.userId.
     */
    private void shareToFriends(final ArrayList<Friend> friends, final ShareNews shareNews, final SharePost sharePost, final ShareCircle shareCircle, final String contentInfo, final int finalShareType, final String sendInfo, final String extraText) {
        // friend is final, so each anonymous callback captures its own loop element.
        for (final Friend friend : friends) {
            //发送消息
            XZDataAgent.addMessage(3, friend.userId, finalShareType + "", sendInfo, "", "0x0820ff", new IRequestCallback() {
                @Override
                public void onSuccess(Result result) {
                    saveResult(result.getJsonObject());
                }

                @Override
                public void onFailure(int i, JSONObject jsonObject, String s) {
                    saveResult(jsonObject);
                }

                @Override
                public Object parseResponse(JSONObject jsonObject) {
                    return jsonObject;
                }

                private boolean saveResult(JSONObject jsonObject) {
                    boolean isSend;
                    if (jsonObject != null && jsonObject.optInt("code") == 200) {
                        isSend = true;
                    } else {
                        isSend = false;
                    }
                    MessageEntity messageEntity = new MessageEntity.Builder()
                            .setState(3)
                            .setType(finalShareType)
                            .setIsSelf(1)
                            .setIcon(CircleUserUtil.getUserIcon())
                            .setSendTime(System.currentTimeMillis() / 1000)
                            .build();
                    if (finalShareType == 1) {
                        messageEntity.setText(sendInfo);
                    }
                    messageEntity.shareNews = shareNews;
                    messageEntity.sharePost = sharePost;
                    messageEntity.shareCircle = shareCircle;
                    if (isSend) {
                        messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                        messageEntity.setState(2);
                    } else {
                        messageEntity.setState(1);
                    }
                    // The session id and user id are both the friend's id, matching how
                    // shareToSession addresses chatType 3 sessions by userId.
                    IMSession imSession = new IMSession();
                    imSession.id = friend.userId;
                    imSession.chatType = 3;
                    imSession.avatarUrl = friend.icon;
                    imSession.userId = friend.userId;
                    imSession.userName = friend.userName;
                    imSession.message = contentInfo;
                    imSession.pushDataTime = messageEntity.getSendTime();
                    imSession.state = messageEntity.getState();

                    DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", friend.userId, messageEntity);
                    // Keyed by imSession.id, which equals friend.userId, so the message save and
                    // the session update target the same record.
                    DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", imSession.id, messageEntity, imSession, new OnDataLoadCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }

                        @Override
                        public void onFailure(int i, JSONObject jsonObject, String s) {
                            EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                        }
                    });
                    return isSend;
                }
            });

            // Checked inside the loop, so every friend receives the note after their own share
            // request.
            if (!TextUtils.isEmpty(extraText)) {
                XZDataAgent.addMessage(3, friend.userId, "1", extraText, "", "0x0820ff", new IRequestCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        saveResult(result.getJsonObject());
                    }

                    @Override
                    public void onFailure(int i, JSONObject jsonObject, String s) {
                        saveResult(jsonObject);
                    }

                    @Override
                    public Object parseResponse(JSONObject jsonObject) {
                        return jsonObject;
                    }

                    private boolean saveResult(JSONObject jsonObject) {
                        boolean isSend;
                        if (jsonObject != null && jsonObject.optInt("code") == 200) {
                            isSend = true;
                        } else {
                            isSend = false;
                        }
                        MessageEntity messageEntity = new MessageEntity.Builder()
                                .setState(3)
                                .setText(extraText)
                                .setType(1)
                                .setIsSelf(1)
                                .setIcon(CircleUserUtil.getUserIcon())
                                .setSendTime(System.currentTimeMillis() / 1000)
                                .build();
                        if (isSend) {
                            messageEntity.setMsgId(jsonObject != null ? jsonObject.optInt("msgId") : 0);
                            messageEntity.setState(2);
                        } else {
                            messageEntity.setState(1);
                        }
                        // The note's record for this friend uses the note text as the session
                        // summary.
                        IMSession imSession = new IMSession();
                        imSession.id = friend.userId;
                        imSession.chatType = 3;
                        imSession.avatarUrl = friend.icon;
                        imSession.userId = friend.userId;
                        imSession.userName = friend.userName;
                        imSession.message = extraText;
                        imSession.pushDataTime = messageEntity.getSendTime();
                        imSession.state = messageEntity.getState();

                        DispatcherUtils.dispatch("IMDataRepository_saveLocalStorageMessage", friend.userId, messageEntity);
                        DispatcherUtils.dispatch("IMDataRepository_updateLocalStorageSession", imSession.id, messageEntity, imSession, new OnDataLoadCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                            }

                            @Override
                            public void onFailure(int i, JSONObject jsonObject, String s) {
                                EventEye.notifyObservers("ACTION_UPDATE_SESSION", null, null);
                            }
                        });
                        return isSend;
                    }
                });
            }
        }
    }

    /**
     * Stores the context used by most invoke branches; it must be called before those branches
     * run.
     */
    @Override
    public void init(Context context) {
        this.context = context;
    }

}
