/*
 * Shows one screen with a send button. The button calls XZDataAgent.inviteFriend for the user id
 * taken from the intent. While the request runs the button is disabled. A true result shows a
 * toast, broadcasts the user id and closes the screen. A false, null or failed result re-enables
 * the button and shows the request error.
 */
package com.module.im.message.contact.apply;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseActivity;
import com.module.base.circle.util.CircleUtil;
import com.module.im.R;

import org.json.JSONObject;

/**
 * Sends a friend request to the user given as the "userId" extra (IMRouter.openAddFriend). On
 * success observers get ACTION_ADD_FRIEND (with "data": the user id) and the screen closes.
 */
@Route(path = "/im/add_friend")
public class AddFriendActivity extends BaseActivity {

    /** inviteFriend type of a request sent from this screen. */
    private static final int INVITE_TYPE_REQUEST = 1;

    private String userId;
    private Button sendButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_add_friend);
        // Read once here and sent unchanged; a missing extra leaves it null.
        userId = getIntent().getStringExtra("userId");
        ((TextView) findViewById(R.id.top_title)).setText(R.string.im_add_friend_title);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendButton = findViewById(R.id.add_friend_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteFriend();
            }
        });
    }

    private void inviteFriend() {
        // Disabled until the request ends, so repeated taps cannot send the request twice; every
        // path except success enables it again.
        sendButton.setEnabled(false);
        XZDataAgent.inviteFriend(userId, INVITE_TYPE_REQUEST, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isOK) {
                // The callback can arrive after the user has left the screen; nothing is touched
                // then.
                if (isFinishing()) {
                    return;
                }
                if (isOK != null && isOK) {
                    ToastUtils.showShort(AddFriendActivity.this, getString(R.string.im_add_friend_sent));
                    Bundle data = new Bundle();
                    data.putString("data", userId);
                    // Sent with no observable; observers read the user id from the bundle.
                    EventEye.notifyObservers("ACTION_ADD_FRIEND", null, data);
                    finish();
                } else {
                    sendButton.setEnabled(true);
                    CircleUtil.showRequestError(AddFriendActivity.this);
                }
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                if (isFinishing()) {
                    return;
                }
                sendButton.setEnabled(true);
                CircleUtil.showRequestError(AddFriendActivity.this);
            }
        });
    }
}
