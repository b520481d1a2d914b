package com.module.circle.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.chat.setting.CircleChatGroupSettingController;
import com.module.circle.chat.setting.CircleChatPersonalSettingController;

/**
 * A chat ("/circle/chat_detail"): a circle's, a group's or a person's, as the intent's extras say
 * (set up by IMRouter.setupChatIntent): "chatId", "chatType", "scenario", "isRoleEnable", and the
 * chat's name as "chatName". Hosts CircleChatFragment for them.
 */
@Route(path = "/circle/chat_detail")
public class CircleChatDetailActivity extends BaseActivity {

    public static final String EXTRA_CHAT_ID = "chatId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_SCENARIO = "scenario";
    public static final String EXTRA_ROLE_ENABLE = "isRoleEnable";
    public static final String EXTRA_CHAT_NAME = "chatName";

    private CircleChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_host);
        Intent intent = getIntent();
        final String chatId = intent.getStringExtra(EXTRA_CHAT_ID);
        if (TextUtils.isEmpty(chatId)) {
            finish();
            return;
        }
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String name = intent.getStringExtra(EXTRA_CHAT_NAME);
        if (!TextUtils.isEmpty(name)) {
            ((TextView) findViewById(R.id.circle_host_title)).setText(name);
        }
        final int chatType = intent.getIntExtra(EXTRA_CHAT_TYPE, 1);
        final String icon = intent.getStringExtra("userIcon");
        View settings = findViewById(R.id.circle_host_right);
        settings.setVisibility(View.VISIBLE);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings(chatId, chatType, name, icon);
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        chatFragment = (CircleChatFragment) fragmentManager.findFragmentById(R.id.circle_host_container);
        if (chatFragment == null) {
            chatFragment = CircleChatFragment.newInstance(chatId, intent.getIntExtra(EXTRA_CHAT_TYPE, 1),
                    intent.getStringExtra(EXTRA_SCENARIO), intent.getBooleanExtra(EXTRA_ROLE_ENABLE, true));
            fragmentManager.beginTransaction().replace(R.id.circle_host_container, chatFragment).commit();
        }
    }

    /**
     * The title bar's settings button: a person's chat settings for a person-to-person chat (the
     * chat's id is the other user's), the circle's or group's settings otherwise.
     */
    private void openSettings(String chatId, int chatType, String name, String icon) {
        if (chatType == 3) {
            CircleController.openChatSetting(this, chatType,
                    CircleChatPersonalSettingController.Params.create(chatId, name, icon, chatId));
            return;
        }
        CirCircleModel circle = CircleUtil.findCircle(chatId);
        if (circle == null) {
            circle = new CirCircleModel();
            circle.setCircleId(chatId);
            circle.setTitle(name);
        }
        CircleController.openChatSetting(this, chatType, CircleChatGroupSettingController.Params.create(circle, chatType));
    }

    /**
     * The chat polls for new messages only while it is shown: like a page of a pager, the
     * fragment is told it is hidden once its views exist, shown on resume and hidden on pause.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (chatFragment != null) {
            chatFragment.setUserVisibleHint(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chatFragment != null) {
            chatFragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (chatFragment != null) {
            chatFragment.setUserVisibleHint(false);
        }
    }

    /**
     * The chat's pickers (the "@" member list, the album and the camera) are started by this
     * activity, so their results are handed on to the chat.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
