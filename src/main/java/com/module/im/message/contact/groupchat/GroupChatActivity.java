/*
 * Hosts GroupChatFragment under a title bar: the back button finishes the screen and the top-right
 * button opens group creation. onCreate reads the scenario extra before initClickListeners,
 * because the top-right button is hidden for scenario 2003. initFragment reuses a fragment found
 * by tag and runs the transaction at once. A new intent to a running instance refreshes the
 * fragment from the server, and a skin change resets its item decoration.
 */
package com.module.im.message.contact.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.im.R;
import com.module.im.message.contact.groupcreate.GroupCreateActivity;

@Route(path = "/im/group_chat")
public class GroupChatActivity extends BaseActivity {

    private GroupChatFragment chatFragment;

    /**
     * Set to -1 when started without scenario_from, as startGroupChat does.
     */
    private int scenario;

    private void initViews() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_tab_message_contact_new_friend);
        // Must run before initClickListeners, which reads scenario.
        readScenario(savedInstanceState);
        initViews();
        initClickListeners();
        initFragment();
        new SlidingLayout(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // chatFragment was set by initFragment during onCreate, so it is non-null here.
        chatFragment.refreshFromServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void readScenario(Bundle savedInstanceState) {
        scenario = getIntent().getIntExtra("scenario_from", -1);
    }

    // 初始化点击监听器
    private void initClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.search_back) {
                    finish();
                } else if (id == R.id.top_right) {
                    // 右上角按钮进入建群页面
                    GroupCreateActivity.start(GroupChatActivity.this);
                }
            }
        };
        findViewById(R.id.search_back).setOnClickListener(clickListener);
        View topRight = findViewById(R.id.top_right);
        // The button is first made visible and enabled; scenario 2003 then hides it.
        topRight.setVisibility(View.VISIBLE);
        topRight.setEnabled(true);
        topRight.setOnClickListener(clickListener);

        if (scenario == 2003) {
            topRight.setVisibility(View.GONE);
        }
    }

    private void initFragment(){

        TextView title = findViewById(R.id.top_title);
        title.setText(R.string.message_chatroom);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Looking the fragment up by tag lets a recreated activity reuse the restored fragment
        // instead of adding a second one.
        chatFragment = (GroupChatFragment) manager.findFragmentByTag(fragmentTag);
        if (chatFragment == null) {
            chatFragment = new GroupChatFragment();
            transaction.add(R.id.fragment_container, chatFragment, fragmentTag);
        } else {
            transaction.show(chatFragment);
        }

        // commitAllowingStateLoss avoids an exception if state was already saved, and
        // executePendingTransactions attaches the fragment before onCreate returns.
        transaction.commitAllowingStateLoss();
        this.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The same tag is used to add the fragment and to find it again.
     */
    public static String fragmentTag = "SubRecommendActivity";

    public static void startGroupChat(Context context) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        context.startActivity(intent);
    }

    public static void startGroupChatFrom(Context context, int scenario) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("scenario_from", scenario);
        context.startActivity(intent);
    }


    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        if (chatFragment != null) {
            chatFragment.resetItemDecoration();
        }
    }
}
