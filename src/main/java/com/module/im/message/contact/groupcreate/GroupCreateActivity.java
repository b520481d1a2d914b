/*
 * Shows a friend picker and, on confirm, either shares the picked friends, adds them to an
 * existing group, or creates a group chat. The picking itself happens in GroupCreateFragment,
 * which is looked up by tag or added once in onCreate. On confirm, submitGroup reads the
 * fragment's selection and existing members, builds up to four names and icons for the chat
 * header, and computes a member count. It then calls the data agent and opens the chat on success.
 * Intent extras decide which path runs. The shared members cache is cleared when the activity is
 * destroyed.
 */
package com.module.im.message.contact.groupcreate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseActivity;
import com.module.base.circle.chat.data.CircleChatMembersCache;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionModel;
import com.module.base.router.IMRouter;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/im/group_create")
public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {


    private String groupId;
    private String groupName;
    /**
     * -1 when the extra is missing; 1 selects the add-to-existing-group path in submitGroup.
     */
    private int type = -1;
    /**
     * Member count supplied by the caller; used as the chat size only on the add path.
     */
    private int personNum;
    private GroupCreateFragment fragment;

    private View topRightButton;
    private View backButton;
    private TextView titleView;
    
    /**
     * 2003 switches the screen to the share path: a different title, a confirm label, and a share
     * dialog instead of a group call.
     */
    private int scenarioFrom;// 有的场景不需要群聊功能

    /**
     * Tag used to find an already attached fragment after recreation, so a second copy is not
     * added.
     */
    public static String fragmentTag = "SubRecommendActivity";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.im_tab_message_contact_group_create);

        // Must run before setupFragment, which reads groupId and scenarioFrom.
        readIntentExtras(savedInstanceState);


        bindViews();

        // Also looks up titleView, so it must come before setupFragment, which sets the title in
        // scenario 2003.
        bindListeners();

        setupFragment();

        new SlidingLayout(this);
    }

    /**
     * activity销毁的时候记得清除缓存
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment reads this cache for groupId when it builds its list, so stale members
        // would leak into the next screen without this.
        CircleChatMembersCache.getInstance().clear();
    }

    private void readIntentExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("groupId");
            groupName = intent.getStringExtra("groupName");
            // The int extras fall back to -1 and 0 when absent, so start() gives a plain "create
            // new group" screen.
            type = intent.getIntExtra("type", -1);
            personNum = intent.getIntExtra("personNum", 0);
            scenarioFrom = getIntent().getIntExtra("scenario_from", -1);
        }
    }


    private void bindViews() {
        backButton = findViewById(R.id.search_back);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_title);
        topRightButton = findViewById(R.id.top_right);
        // The confirm button is always shown; the fragment enables or disables it through
        // setConfirmEnabled as the selection changes.
        topRightButton.setVisibility(View.VISIBLE);
        topRightButton.setOnClickListener(this);

    }

    private void setupFragment() {
        if (scenarioFrom == 2003) {
            titleView.setText(getString(R.string.im_chat_seletor_my_friend));
            ((TextView) findViewById(R.id.top_right)).setText(R.string.circle_auto_code_confirm);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After a configuration change the fragment manager may already hold the fragment; it is
        // reused and only shown.
        fragment = (GroupCreateFragment) fm.findFragmentByTag(fragmentTag );
        if (fragment == null) {
            fragment = GroupCreateFragment.newInstance(groupId);
            transaction.add(R.id.fragment_container, fragment, fragmentTag);
        } else {
            transaction.show(fragment);
        }

        transaction.commitAllowingStateLoss();
        // Runs the add now, so the fragment field is attached before any click can call
        // submitGroup.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        if (fragment != null) {
            // Rebuilds the list divider so it picks up the drawable for the new skin.
            fragment.refreshDivider();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_back) {
            finish();
        } else if (id == R.id.top_right) {
            submitGroup();
        }
    }

    /**
     * 点击确认后进行下一步创建群操作
     */
    private void submitGroup() {
        // 有点击事件才收集数据
        if(scenarioFrom == 2003){//分享
            // Share path: the selection is passed to the dispatcher as is, and no group request is
            // made.
            ArrayList<Friend> friends = fragment.getSelectedFriends();
            DispatcherUtils.dispatch("show_share_dialog" , friends);
            return;
        }
        //创建群
        ArrayList<Friend> friends = fragment.getSelectedFriends();
        // Holds at most four entries, used for the group name and the joined icon string.
        ArrayList<String> namesToCache = new ArrayList(4);
        ArrayList<String> iconsToCache = new ArrayList(4);

        // 群主和群成员加在前4位
        boolean isStartedByChat = !TextUtils.isEmpty(groupId);
        // The add path (type 1) only applies when the screen was opened from an existing chat.
        boolean isAdd = type == 1;
        int size = 0;
        String groupName = "";
        if (isStartedByChat) {
            // 群成员加在前4位
            int placeholders = 4 - namesToCache.size();
            List<CircleMemberModel> groupMembers = fragment.getGroupMembers();
            if(groupMembers != null){
                for (int i = 0; i < placeholders && i < groupMembers.size(); i++) {
                    namesToCache.add((groupMembers.get(i)).getUserName());
                    iconsToCache.add((groupMembers.get(i)).getIcon());
                }
            }
               

            // 选中的好友加进去
            placeholders = 4 - namesToCache.size();
            for (int i = 0; i < placeholders && i < friends.size(); i++) {
                Friend sf = friends.get(i);
                namesToCache.add(sf.userName);
                iconsToCache.add(sf.icon);
            }

            // Reads as isAdd ? personNum : (members + friends); e.g. 3 members and 2 picks give 5
            // when not adding.
            size = isAdd ? personNum : (groupMembers != null ? groupMembers.size() : 0) + friends.size();
            // 群聊直接名称更改
            groupName = this.groupName;

        } else {
            // For a new group the current user always takes the first slot, so at most three
            // friends fill the rest.
            namesToCache.add(CircleUserUtil.getUserName());
            iconsToCache.add(CircleUserUtil.getUserIcon());

            // 选中的好友加进去
            int placeholders = 4 - namesToCache.size();
            for (int i = 0; i < placeholders && i < friends.size(); i++) {
                Friend sf = friends.get(i);
                namesToCache.add(sf.userName);
                iconsToCache.add(sf.icon);
            }

            // Counts the current user plus every pick; e.g. 5 picks give 6 while only 3 names are
            // cached.
            size = 1 + friends.size();
            // Default name from the cached names, e.g. four names joined by "、"; names beyond the
            // fourth are left out.
            groupName = ListUtils.join(namesToCache, "、");
        }

        // 将被选中的成员收集起来
        ArrayList<String> groupMembers = new ArrayList(size);
        // Only the selected friends' ids are sent; existing members and the current user are not
        // included.
        for (int i = 0; i < friends.size(); i++) {
            groupMembers.add((friends.get(i)).userId);
        }

        if (isAdd) {
            // Copies into finals so the anonymous callback can capture them.
            final String finalGroupName1 = groupName;
            final int finalSize1 = size;
            XZDataAgent.addUsersToCircle(groupId, groupMembers, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // The activity may already be closing when the callback returns, so no UI work
                    // is done then.
                    if(isFinishing()){
                        return;
                    }
                    if (result) {
                        finish();
                        IMSessionModel sm = IMDataSourceCache.getInstance().findSession(1, groupId);
                        // Falls back to 1 when no cached session exists.
                        int disturb = sm != null ? sm.getDisturb() : 1;

                        IMRouter.openChat(GroupCreateActivity.this, groupId, finalGroupName1, ListUtils.join(iconsToCache, ";"),
                                disturb, finalSize1, type, 2, true);
                    }else{
                        CircleUtil.showRequestError(GroupCreateActivity.this);
                    }
                }

                @Override
                public void onFailure(int errorCode, JSONObject rootElement, String msg) {
                    if(isFinishing()) {
                        return;
                    }
                    //统一处理错误情况
                    CircleUtil.showRequestError(GroupCreateActivity.this);
                }
            });
        } else {
            final String finalGroupName = groupName;
            final int finalSize = size;
            // An empty name is sent when starting from an existing chat, so only a fresh group
            // gets the joined default name.
            XZDataAgent.createChatRooms(groupId, groupMembers, isStartedByChat ? "" : groupName, new OnDataLoadCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if(isFinishing()){
                                return;
                            }
                            // A non-empty result is the chat id used to open the new chat; an
                            // empty one is treated as failure.
                            if (!TextUtils.isEmpty(result)) {
                                finish();
                                IMSessionModel sm = IMDataSourceCache.getInstance().findSession(2, groupId);
                                int disturb = sm != null ? sm.getDisturb() : 1;
                                IMRouter.openChat(GroupCreateActivity.this, result, finalGroupName, ListUtils.join(iconsToCache, ";"),
                                        disturb, finalSize, 2, true);
                                // Observers get an update event when members were added to an
                                // existing chat and a create event for a new group.
                                if (isStartedByChat)
                                    EventEye.notifyObservers("ACTION_GROUP_UPDATE", null, null);
                                else
                                    EventEye.notifyObservers("ACTION_GROUP_CREATE", null, null);
                            } else {
                                CircleUtil.showRequestError(GroupCreateActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, JSONObject rootElement, String msg) {
                            if(isFinishing()){
                                return;
                            }
                            //统一处理错误情况
                            CircleUtil.showRequestError(GroupCreateActivity.this);
                        }
                    }
            );

        }

    }


    /**
     * Called by the fragment after each selection change.
     */
    public void setConfirmEnabled(final boolean enable) {
        topRightButton.setEnabled(enable);
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        context.startActivity(intent);
    }

    /**
     * The int is stored under "scenario_from", which both this activity and the fragment read.
     */
    public static void startWithScenario(Context mContext, int seletor_my_friend) {
        Intent intent = new Intent(mContext, GroupCreateActivity.class);
        intent.putExtra("scenario_from", seletor_my_friend);
        mContext.startActivity(intent);
    }
}
