/*
 * Drives the settings screen for a one-to-one chat. It builds the rows shown by a
 * CircleChatSettingAdapter, reacts to row clicks and to the push switch, and removes the friend
 * and session after deletion is confirmed. The host view comes through setView and the Params
 * through setParams. Both must be set before getAdapter or initView, since those read mParams and
 * mSettingView. Calls into other modules go through string-keyed DispatcherUtils calls, and server
 * results arrive through OnDataLoadCallBack. A nickname event observer is registered in the
 * constructor and removed in onDestroy, and it keeps the nickname in Params current for later
 * dialogs and screens.
 */
package com.module.circle.chat.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.router.CommonRouter;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.chat.adapter.CircleChatSettingAdapter;
import com.module.circle.chat.contract.ChatContracts;
import com.module.circle.chat.controller.CircleChatSettingController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleChatPersonalSettingController
        implements CompoundButton.OnCheckedChangeListener, CircleChatSettingAdapter.OnUserMemberItemClickListener,
        CircleChatSettingController {

    private ChatContracts.SettingView mSettingView;

    private CircleChatSettingAdapter mAdapter;
    private IMDataSourceCache mDataSourceCache;
    private static final String TAG = "CircleChatPersonalSettingController";

    /**
     * Push status for this friend, read once in getAdapter and carried by the switch row built in
     * initializeItemModels.
     */
    private boolean isDisplay;

    /**
     * True only while onFailure is setting the switch back. If that change calls onCheckedChanged
     * again, the call returns early and sends no second server update.
     */
    private boolean mRevertingSwitch;

    private static final int MAX_USER_COUNT = 14;

    private Params mParams;


    /**
     * Copies the new nickname into mParams so the delete dialog and the screens opened later show
     * the current name; this assumes setParams ran before the event arrives.
     */
    private EventEye.IObserver mListenChatInfoUpdate = new EventEye.IObserver() {
        @Override
        public void onUpdate(String eventName, EventEye.CustomObservable observable, Bundle params) {
            if ("ACTION_UPDATE_NICKNAME".equals(eventName)) {
                mParams.nickname = params.getString("KEY_REQ_NICKNAME");
            }
        }
    };

    private Context mContext;

    /**
     * The observer is registered under TAG, so onDestroy must be called to unregister it with the
     * same event name and tag.
     */
    public CircleChatPersonalSettingController(Context ctx) {
        mContext = ctx;
        mDataSourceCache = IMDataSourceCache.getInstance();

        EventEye.registerObserver("ACTION_UPDATE_NICKNAME", TAG, mListenChatInfoUpdate);
    }


    @Override
    public void onDestroy() {
        EventEye.unRegisterObserver("ACTION_UPDATE_NICKNAME", TAG, mListenChatInfoUpdate);
    }

    @Override
    public void setView(ChatContracts.SettingView view) {
        mSettingView = view;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // The stored context is replaced, so later navigation and error messages use the context
        // passed here.
        this.mContext = context;
        // The adapter is built only once. Later calls return the same instance, with the rows and
        // push status from the first call.
        if(mAdapter==null){
            // This has to run before initializeItemModels, because the type 10 row takes isDisplay
            // as its value.
            isDisplay= (Boolean) DispatcherUtils.dispatch("MyFriendDBSource_getPushStatus_String",mParams.userId);

            mAdapter=new CircleChatSettingAdapter(context,initializeItemModels(context));
            mAdapter.setUserMemberItemClickListener(this);
            mAdapter.setOnSwitchCheckChangeListener(this);
        }
        return mAdapter;
    }

    @Override
    public void setParams(CircleChatSettingController.BasePa params) {
        // Any other BasePa subclass is ignored, and mParams keeps its earlier value, which may be
        // null.
        if (params instanceof Params)
            this.mParams = (Params) params;
    }

    @Override
    public void deleteContacts() {
        // 3 is the session type of a personal chat
        if (mDataSourceCache.isExist(3, mParams.sessionId)) {
            // The friend is deleted on the server using the id of the cached session. The local
            // session is deleted only when the server reports true; a false result does nothing.
            DispatcherUtils.dispatch("MyFriendServerSource_deleteFriend_String_callback",
                    mDataSourceCache.findSession(3, mParams.sessionId).getId(),
                    new OnDataLoadCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            if (aBoolean){
                                DispatcherUtils.dispatch("IMSessionsUseCase_deleteSessionById_String_callback",
                                        mParams.sessionId, new OnDataLoadCallBack<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean ifImport) {
                                                // The cache entry is removed only after the session
                                                // delete succeeds, and the main page opens only
                                                // while the screen is still showing.
                                                mDataSourceCache.removeSession(3,
                                                        mParams.sessionId);
                                                if (mSettingView != null && !mSettingView.isFinishing()) {
                                                    CommonRouter.openMainPage(mContext);
                                                }

                                            }

                                            @Override
                                            public void onFailure(int code, JSONObject resultJson,
                                                          String msg) {
                                                CircleUtil.showRequestError(mContext);

                                            }
                                        });
                            }


                        }

                        @Override
                        public void onFailure(int code, JSONObject resultJson, String msg) {
                            // The error is shown only while the settings screen is still alive.
                            if ( mSettingView != null&& !mSettingView.isFinishing()) {
                            CircleUtil.showRequestError(mContext);
                            }
                        }
                    });
        }
    }


    @Override
    public void initView() {
        mSettingView.showTitle(mContext.getResources().getString(R.string.circle_setting_top_title_2));
    }


    /**
     * Builds six rows in a fixed order. Three type 7 rows with actions 5, 1 and 2 come first, then
     * a type 10 row holding the push flag, a type 8 row with no data, and a type 9 row with the
     * logout text. onItemClick routes each row by these type and action values.
     */
    public List<CircleListItemModel> initializeItemModels(Context context) {
        List<CircleListItemModel> items = new ArrayList<>();

        CircleChatSettingAdapter.ItemViewDTO profileItem = new CircleChatSettingAdapter.ItemViewDTO(context.getString(R.string.circle_chatroom_visite_person_info), "",5);
        items.add(new CircleListItemModel(7, profileItem));

        CircleChatSettingAdapter.ItemViewDTO cellItem = new CircleChatSettingAdapter.ItemViewDTO(context.getString(R.string.circle_chatroom_visite_person_group), "",1);
        items.add(new CircleListItemModel(7, cellItem));

        CircleChatSettingAdapter.ItemViewDTO settingNameItem = new CircleChatSettingAdapter.ItemViewDTO(context.getString(R.string.circle_chatroom_visite_person_nickname), "",2);
        items.add(new CircleListItemModel(7, settingNameItem));

        items.add(new CircleListItemModel(10, isDisplay));

        items.add(new CircleListItemModel(8, null));

        items.add(new CircleListItemModel(9, context.getString(R.string.circle_chatroom_logout)));
        return items;
    }
    @Override
    public void onItemClick(int type, int action, View view) {
        switch (type) {
            case 7:
                checkoutItemViewClick(action);
                break;
            case 9:
                // The message includes the current nickname. Confirming the dialog reaches
                // deleteContacts through the activity's onConfirm.
                mSettingView.showConfirmDialog(mContext.getString(R.string.message_session_setting_delete_friend,mParams.nickname));
                break;
            default:
                break;
        }
    }

    /**
     * 检查点击的item
     *
     * @param action the action of the clicked item
     */
    private void checkoutItemViewClick(int action) {
        // Maps the action stored in a type 7 row to a screen: 5 opens the account page, 1 the
        // user's circles, and 2 the nickname setting.
        switch (action) {
            case 5:
                AccountController.start(mContext, mParams.userId,
                        mParams.nickname, mParams.avatarUrl);
                break;
            case 1:
                CircleController.openMyCircleOfUser(mContext, mParams.userId,mParams.nickname);
                break;
            case 2:
                // The cast requires mContext to be an Activity, which holds when getAdapter was
                // given the settings activity.
                CircleController.openNoticeUser(((Activity)mContext), mParams.userId,
                       mParams.nickname, mParams.sessionId);
                break;
            case 4:
                clearSessionData();
                break;
            default:

        }
    }

    /**
     * 清除所有的会话数据
     */
    private void clearSessionData() {
        // The screen closes and the main page opens right after the clear is dispatched, with no
        // check of its result.
        DispatcherUtils.dispatch("IMSessionsUseCase_clearSession_String",mParams.sessionId);
        mSettingView.finish();
        CommonRouter.openMainPage(mContext);
    }


    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // 1 turns push on and 2 turns it off. The local friend record and the analytics event
        // change only when the server returns true. On failure the switch is set back and an
        // error is shown.
        if (mRevertingSwitch) {
            return;
        }
        XZDataAgent.updateChatStatus(mParams.sessionId,
                isChecked ? 1 : 2, new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean pushStatus) {
                        if (pushStatus){
                            DispatcherUtils.dispatch("MyFriendDBSource_updatePushStatus_String_int",mParams.userId,
                                    isChecked ? 1 : 2);
                            //用户点击屏蔽时的计数器
                            if(isChecked){
                                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"perschat_notification_open");
                            }else{
                                AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"perschat_notification_off");

                            }
                        }



                    }
                    @Override
                    public void onFailure(int code, JSONObject resultJson, String msg) {
                        // The flag wraps setChecked so a listener call caused by the revert is
                        // skipped. For example, a user turns push on, the server fails, and the
                        // switch goes back to off; without the flag, that change would send status
                        // 2.
                        mRevertingSwitch = true;
                        buttonView.setChecked(!isChecked);
                        mRevertingSwitch = false;
                        if (mSettingView != null && !mSettingView.isFinishing()) {
                            CircleUtil.showRequestError(mContext);
                        }
                    }
                });
    }

    /**
     * 设置用户信息所需要的参数
     */
    public static class Params extends BasePa implements Parcelable {

        private String userId;
        private String nickname;
        private String avatarUrl;
        private String sessionId;


        /**
         * Private, so create and the Parcel constructor are the only ways to build Params.
         */
        private Params(String userId, String nickname,
                       String avatarUrl, String sessionId) {
            this.userId = userId;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
            this.sessionId = sessionId;

        }

        public static Params create(String userId, String nickname,
                                    String avatarUrl, String sessionId) {
            return new Params(userId, nickname, avatarUrl, sessionId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in Params(Parcel); swapping two lines
            // would swap field values after unparceling.
            dest.writeString(this.userId);
            dest.writeString(this.nickname);
            dest.writeString(this.avatarUrl);
            dest.writeString(this.sessionId);

        }

        protected Params(Parcel in) {
            this.userId = in.readString();
            this.nickname = in.readString();
            this.avatarUrl = in.readString();
            this.sessionId = in.readString();
        }

        /**
         * Rebuilds Params from a Parcel, which lets the activity's getParcelableExtra return a
         * Params instance.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            public Params[] newParamsArray(int size) {
                return new Params[size];
            }

            @Override
            public Params createFromParcel(Parcel in) {
                return newParams(in);
            }

            @Override
            public Params[] newArray(int size) {
                return newParamsArray(size);
            }

            public Params newParams(Parcel in) {
                return new Params(in);
            }
        };
    }
}
