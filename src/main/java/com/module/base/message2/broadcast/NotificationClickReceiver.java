/*
 * Routes taps on push notifications to the matching screen, and also forwards page enter and exit
 * report broadcasts to the report agent. onReceive first handles the report action and returns.
 * Otherwise it dispatches on the integer "code" extra. A logged-in user gets a single activity
 * started in a new task. A logged-out user gets an intent stack from one of the two private
 * helpers: the home task is restarted, the target page sits above it, and the loading page is on
 * top. Codes 513 and 514 also build a chat session and add it to the session cache before
 * navigating, in both login states.
 */
package com.module.base.message2.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.xiaozhi.main.LoadingActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.chat.data.PushInstantMessage;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.controller.CircleCoreController;
import com.module.base.controller.MessageController;
import com.module.base.message.contact.bean.PushInviteFriend;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionMapper;
import com.module.base.message.data.IMSessionModel;
import com.module.base.push.gcm.model.PushCircleChatMessage;
import com.module.base.push.gcm.model.PushGroupChatMessage;
import com.module.base.router.CommonRouter;
import com.module.base.router.IMRouter;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives an empty action, which fails the report check; the later null check
        // then skips all routing, so a null intent does nothing.
        String action = intent !=null ? intent.getAction() : "";
        if("com.welookin.global.event.report".equals(action)){
            String event = intent.getStringExtra("event");
            String activityName = intent.getStringExtra("activityName");
            // Only "onPageEnter" and "onPageExit" are forwarded. Any other event value is dropped,
            // but the method still returns, so a report broadcast never triggers navigation.
            if("onPageEnter".equals(event)){
                XZReportAgent.reportPageEnter(activityName, null);
            }else if("onPageExit".equals(event)){
                XZReportAgent.reportPageExit(activityName);
            }
            return;
        }
        if(intent != null){
            // A missing "code" extra yields -1, which matches no branch below, so nothing is
            // started.
            final int cCode = intent.getIntExtra("code", -1);
            // Read once and used by every branch to choose between a single activity and the
            // rebuilt task stack.
            boolean isLogin = CircleUserUtil.isLoggedIn();
            if (cCode == 506 || cCode == 508) {
                String circleId = intent.getStringExtra("circle_id");
                if(isLogin){
                    Intent i = new Intent(context, CommonRouter.getActivityClass("/circle/details"));
                    // The receiver's context is not an Activity, and Android refuses to start an
                    // activity from such a context without FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("circle_id", circleId);
                    i.putExtra("from", intent.getStringExtra("from"));
                    // A missing "_id" extra is passed on as -1.
                    i.putExtra("_id", intent.getLongExtra("_id",-1L));
                    context.startActivity(i);
                }else{
                    // Index 1 of the helper's array is the target page, so the extras go there and
                    // not onto the home (0) or loading (2) intents.
                    Intent i[] = createTargetTaskIntents(context, CommonRouter.getActivityClass("/circle/details"));
                    i[1].putExtra("circle_id", circleId);
                    i[1].putExtra("from", intent.getStringExtra("from"));
                    i[1].putExtra("_id",intent.getLongExtra("_id",-1L));
                    context.startActivities(i);
                }
            } else if (cCode == 503
                    || cCode == 507 || cCode == 504) {
                if(isLogin){
                    Intent i = new Intent(context, CommonRouter.getActivityClass("/circle/post_details"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("post_id", intent.getStringExtra("post_id"));
                    i.putExtra("from", intent.getStringExtra("from"));
                    i.putExtra("_id",intent.getLongExtra("_id",-1L));
                    context.startActivity(i);
                }else{
                    Intent i[] = createTargetTaskIntents(context, CommonRouter.getActivityClass("/circle/post_details"));
                    // Same layout as the circle branch: extras go only on the post-details intent
                    // at index 1.
                    i[1].putExtra("post_id",intent.getStringExtra("post_id"));
                    i[1].putExtra("from", intent.getStringExtra("from"));
                    i[1].putExtra("_id",intent.getLongExtra("_id",-1L));
                    context.startActivities(i);
                }
            } else if (cCode == 505) {
                // Read before the login split so both paths share the same parcel instance.
                CirCircleModel circle = intent.getParcelableExtra("circle");
                if(isLogin){
                    Intent i = new Intent(context, CommonRouter.getActivityClass("/circle/setting"));
                    // Without a "circle" extra this branch starts nothing, in either login state.
                    if(circle != null){
                        // The role id is set on the unparcelled object before it is attached, so
                        // the settings page receives the circle with role id 1 whatever the push
                        // carried.
                        circle.setRoleId(1);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("circle", circle);
                        i.putExtra("from",intent.getStringExtra("from"));
                        i.putExtra("_id",intent.getLongExtra("_id",-1L));
                        context.startActivity(i);
                    }
                }else{
                    Intent i[] = createTargetTaskIntents(context, CommonRouter.getActivityClass("/circle/setting"));
                    if(circle != null){
                        // Same role override as the logged-in path, applied to the object placed
                        // on the target intent at index 1.
                        circle.setRoleId(1);
                        i[1].putExtra("circle", circle);
                        i[1].putExtra("from",intent.getStringExtra("from"));
                        i[1].putExtra("_id",intent.getLongExtra("_id",-1L));
                        context.startActivities(i);
                    }
                }
            } else if(cCode == 509) {
                if(isLogin){
                    // The "data" parcel decides the destination: status "0" opens the new-friend
                    // page, "1" opens a chat with the inviting user, and any other status starts
                    // nothing.
                    PushInviteFriend inviteFriend = (PushInviteFriend) intent.getParcelableExtra("data");
                    if("0".equals(inviteFriend.status)){
                        // This opens the page from the application's current activity rather than
                        // from the receiver context.
                        MessageController.openNewFriendPage(BaseMainApplication.getInstance().getCurrentActivity());
                    }else if("1".equals(inviteFriend.status)){
                        IMRouter.startChat(context,inviteFriend.userId, inviteFriend.userName, inviteFriend.avatarUrl);
                    }
                }else{
                    PushInviteFriend inviteFriend = (PushInviteFriend) intent.getParcelableExtra("data");
                    if("0".equals(inviteFriend.status)){
                        // The new-friend page gets no extras; only the stack order matters here.
                        Intent i[] = createTargetTaskIntents(context, CommonRouter.getActivityClass("/im/new_friend"));
                        context.startActivities(i);
                    }else if("1".equals(inviteFriend.status)){
                        Intent i[] = createTargetTaskIntents(context, CommonRouter.getActivityClass("/circle/chat_detail"));
                        // Fills the chat target at index 1 with the inviting user's id, name and
                        // avatar.
                        CircleCoreController.setupChatIntent(context, i[1], inviteFriend.userId, inviteFriend.userName, inviteFriend.avatarUrl);
                        context.startActivities(i);
                    }
                }
            } else if (cCode == 510) {
                PushInstantMessage instantMessage = (PushInstantMessage) intent.getParcelableExtra("data");
                if(isLogin){
                    IMRouter.startChat(context,instantMessage.senderId, instantMessage.senderName, instantMessage.avatarUrl);
                }else{
                    Intent i[] = createTargetTaskIntents(context,CommonRouter.getActivityClass("/circle/chat_detail"));
                    // This extra goes on index 0, the restarted home intent, not on the chat page.
                    i[0].putExtra("target_radio_id", 2);
                    CircleCoreController.setupChatIntent(context, i[1], instantMessage.senderId, instantMessage.senderName, instantMessage.avatarUrl);
                    context.startActivities(i);
                }
            } else if (cCode == 513) {
                PushGroupChatMessage groupMessage = (PushGroupChatMessage) intent.getParcelableExtra("data");

                // Builds a group session from the push: the group id becomes the session id,
                // userId is empty, and the avatar URLs are joined with ";" (for example, two URLs
                // a and b become "a;b"). chatType 2 here contrasts with 1 in the 514 branch.
                IMSession session1 = new IMSession();
                session1.id = groupMessage.groupId;
                session1.userId = "";
                session1.avatarUrl = StringUtils.join(";", groupMessage.avatarUrls);
                session1.userName = groupMessage.groupName;
                session1.chatType = 2;
                session1.pushDataTime = groupMessage.pushDataTime;
                session1.personNum = groupMessage.personNum;
                session1.roleId = groupMessage.roleId;
                IMSessionModel session = IMSessionMapper.toModel(session1);
                // The session is cached before the login split, so it is in the cache whichever
                // navigation path follows.
                IMDataSourceCache.getInstance().addSession(session);
                if(isLogin){
                    IMRouter.startChat(context, session);
                }else{
                    Intent i[] = createTargetTaskIntents(context,CommonRouter.getActivityClass("/circle/chat_detail"));
                    i[0].putExtra("target_radio_id", 2);
                    // The chat intent at index 1 is filled from the cached session model; the
                    // extra on index 0 matches the 510 branch.
                    IMRouter.setupChatIntent(i[1], context, session, 4, true);
                    context.startActivities(i);
                }
            } else if (cCode == 514) {
                PushCircleChatMessage circleChatMessage = (PushCircleChatMessage) intent.getParcelableExtra("data");

                IMSession session1 = new IMSession();
                // Mirrors the 513 branch but takes its id and name from the circle, adds the cover
                // icon, and uses chatType 1.
                session1.id = circleChatMessage.circleId;
                session1.userId = "";
                session1.coverIcon = circleChatMessage.coverIcon;
                session1.avatarUrl = StringUtils.join(";", circleChatMessage.avatarUrls);
                session1.userName = circleChatMessage.circleName;
                session1.chatType = 1;
                session1.pushDataTime = circleChatMessage.pushDataTime;
                session1.personNum = circleChatMessage.personNum;
                session1.roleId = circleChatMessage.roleId;
                IMSessionModel session = IMSessionMapper.toModel(session1);
                IMDataSourceCache.getInstance().addSession(session);
                if(isLogin){
                    IMRouter.startChat(context, session);
                }else{
                    Intent i[] = createTargetTaskIntents(context,CommonRouter.getActivityClass("/circle/chat_detail"));
                    i[0].putExtra("target_radio_id", 2);
                    IMRouter.setupChatIntent(i[1], context, session, 4, true);
                    context.startActivities(i);
                }
            } else if (cCode == 511) {
                // For a logged-in user this code deliberately starts nothing.
                if(isLogin){
                    return;
                }
                // Only home and loading are stacked here; index 0 is the restarted home intent.
                Intent i[] = createHomeLoadingIntents(context);
                i[0].putExtra("target_radio_id", 2);
                context.startActivities(i);
            }
        }
    }

    // Restarted home task with the loading page on top
    private static Intent[] createHomeLoadingIntents(Context context){
        // makeRestartActivityTask sets FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK, so the
        // existing task is wiped and home becomes its root. startActivities shows the last intent,
        // so loading appears first and back leads to home.
        Intent[] i = new Intent[] {
                Intent.makeRestartActivityTask(new ComponentName(context, CommonRouter.getActivityClass("/app/home"))),
                new Intent(context,LoadingActivity.class)};
        // The scenario extra goes only on the loading intent, the last one in the array.
        i[1].putExtra("splash_ad_scenario","0x0820ff");
        return i;
    }

    // Restarted home task, then the target page, then the loading page on top
    private static Intent[] createTargetTaskIntents(Context context, Class targetClass){
        // The order is fixed because callers address index 1 as the target page; inserting an
        // intent would shift their extras onto the wrong screen.
        Intent[] i = new Intent[] {
                Intent.makeRestartActivityTask(new ComponentName(context, CommonRouter.getActivityClass("/app/home"))),
                new Intent(context,targetClass),
                new Intent(context,LoadingActivity.class)};
        // As in the two-intent helper, only the loading intent (last, so shown first) carries the
        // scenario extra.
        i[2].putExtra("splash_ad_scenario","0x0820ff");
        return i;
    }
}
