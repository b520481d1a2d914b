/*
 * Backs the settings screen of a circle's room or group chat. The screen calls setView and
 * setParams, then getAdapter, which builds the members grid over the shared mMembers list, and
 * then initBindData, whose request refills that list and refreshes the grid. Row taps arrive in
 * onItemClick, which opens the page for the row or asks the screen to confirm leaving; the
 * confirmation comes back as deleteContacts. onDestroy drops the view so late network replies
 * leave the closed screen alone.
 */
package com.module.circle.chat.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.chat.contract.ChatContracts;
import com.module.circle.chat.controller.CircleChatSettingController;
import com.module.circle.setting.adapter.GridCircleUserAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Settings controller for a circle's room or a group chat: the members grid (GridCircleUserAdapter)
 * with the rows for all members, title, notice, cover, push, and leaving the circle or, for its
 * owner, clearing its posts. The members are loaded once the adapter is attached (initBindData).
 */
public class CircleChatGroupSettingController implements CircleChatSettingController, GridCircleUserAdapter.OnUserMemberItemClickListener {

    /**
     * Size of the single page (page 1) asked for in a circle's member request; a group's member
     * request takes no count.
     */
    private static final int MEMBER_COUNT = 100;

    private Context mContext;
    private ChatContracts.SettingView mSettingView;
    private Params mParams;
    private GridCircleUserAdapter mAdapter;
    /**
     * The grid's data: the adapter holds this same list, so clearing and refilling it and then
     * calling notifyDataSetChanged updates the grid without a new adapter.
     */
    private final ArrayList<CircleMemberModel> mMembers = new ArrayList<>();

    public CircleChatGroupSettingController(Context context) {
        mContext = context;
    }

    @Override
    public void setView(ChatContracts.SettingView view) {
        mSettingView = view;
    }

    @Override
    public void setParams(BasePa params) {
        // Parameters of another chat kind are ignored, leaving mParams as it was (null until a
        // Params arrives); getAdapter and initBindData read it, so a Params must be set before
        // them.
        if (params instanceof Params)
            this.mParams = (Params) params;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // The latest context replaces the constructor's; later pages, dialogs and error messages
        // use it.
        mContext = context;
        // Built once; later calls return the same adapter, still tied to the circle given on the
        // first call.
        if (mAdapter == null) {
            mAdapter = new GridCircleUserAdapter(context, mParams.circle, mMembers, this);
        }
        return mAdapter;
    }

    @Override
    public void initView() {
        mSettingView.showTitle(mContext.getString(R.string.circle_setting_top_title));
    }

    /**
     * Loads the members of the circle (of the group, for a group chat) into the grid.
     */
    public void initBindData() {
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                // A null parse result becomes an empty list, so the cast and addAll in onSuccess
                // always have a list.
                List<CircleMemberModel> list = CircleMemberModel.Parser.parse(json.optJSONArray("data"));
                return list == null ? new ArrayList<CircleMemberModel>() : list;
            }

            @Override
            public void onSuccess(Result result) {
                // Results are dropped if the screen has gone or getAdapter has not been called
                // yet, since nothing would show them.
                if (mSettingView == null || mSettingView.isFinishing() || mAdapter == null) {
                    return;
                }
                mMembers.clear();
                mMembers.addAll((List<CircleMemberModel>) result.getData());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (mSettingView == null || mSettingView.isFinishing()) {
                    return;
                }
                CircleUtil.showRequestError(mContext);
            }
        };
        // Type 2 (a group) reads the group's members; any other type reads the circle's first page
        // of MEMBER_COUNT members.
        if (mParams.chatType == 2) {
            XZDataAgent.getCircleGroupUserList(mParams.circle.getCircleId(), callback);
        } else {
            XZDataAgent.getCircleUserList(mParams.circle.getCircleId(), MEMBER_COUNT, 1, callback);
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // unpack fills the array with the grid position's row and its index within that row; only
        // the row decides the action.
        int[] rowAndIndex = new int[2];
        mAdapter.unpack(rowAndIndex, position);
        int row = rowAndIndex[0];
        CirCircleModel circle = mParams.circle;
        // Order matters: the all-members and title rows are tested with chatType 2 first, so a
        // group gets its member list and renaming, and any other type falls through to the circle
        // pages. Example: the title row with chatType 2 opens openNoticeChatName with the circle's
        // role id; with chatType 1 it opens openNoticeTitle.
        if (mAdapter.isItemUpdateAllUser(row) && mParams.chatType == 2) {
            CircleController.openGroupMembers(mContext, circle);
        } else if (mAdapter.isItemUpdateAllUser(row)) {
            CircleController.openCircleMembers(mContext, circle);
        } else if (mAdapter.isItemUpdateTitle(row) && mParams.chatType == 2) {
            CircleController.openNoticeChatName((Activity) mContext, circle.getCircleId(), circle.getTitle(), circle.getRoleId());
        } else if (mAdapter.isItemUpdateTitle(row)) {
            CircleController.openNoticeTitle((Activity) mContext, circle);
        } else if (mAdapter.isItemUpdateDesc(row)) {
            CircleController.openNoticeDescription((Activity) mContext, circle);
        } else if (mAdapter.isItemCover(row)) {
            CircleController.openCoverUpdate(mContext, circle);
        } else if (mAdapter.isItemExitCircle(row)) {
            // Leaving is only confirmed here; the screen calls deleteContacts once the user
            // agrees.
            mSettingView.showConfirmDialog(mContext.getString(R.string.circle_not_join_dialog));
        } else if (mAdapter.isItemClearPost(row)) {
            clearPosts();
        }
    }

    private void clearPosts() {
        XZDataAgent.delPostByCircleId(mParams.circle.getCircleId(), new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean deleted) {
                // A reply other than TRUE, false or null alike, counts as failure; success shows
                // nothing.
                if (!Boolean.TRUE.equals(deleted)) {
                    CircleUtil.showRequestError(mContext);
                }
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                CircleUtil.showRequestError(mContext);
            }
        });
    }

    /**
     * The user confirmed leaving the circle: the lists hear it (CIRCLE_EXIT_CIRCLE) and the screen
     * closes.
     */
    @Override
    public void deleteContacts() {
        final String circleId = mParams.circle.getCircleId();
        // The status string "0" matches the join state 0 that is broadcast on success.
        XZDataAgent.manageCircleUserStatus("0x081834", circleId, null, String.valueOf(0), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                // The raw reply is kept as the result; onSuccess reads nothing from it.
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                Bundle extra = new Bundle();
                extra.putString("CIRCLE_ID", circleId);
                extra.putInt("CIRCLE_JOIN_STATE", 0);
                // Observers of CIRCLE_EXIT_CIRCLE get the circle id and join state 0 in the extras
                // bundle, with a null second argument.
                EventEye.notifyObservers("CIRCLE_EXIT_CIRCLE", null, extra);
                // The broadcast goes out even if the screen closed meanwhile; only finishing waits
                // for a live view.
                if (mSettingView != null && !mSettingView.isFinishing()) {
                    mSettingView.finish();
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                // On failure the screen stays open and the request error is shown.
                CircleUtil.showRequestError(mContext);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the view is dropped; the callbacks above check it for null before touching the
        // screen.
        mSettingView = null;
    }

    /**
     * The circle (or group) whose chat is set, and its chat type (1 a circle's room, 2 a group,
     * whose title row renames the group).
     */
    public static class Params extends BasePa implements Parcelable {

        private final CirCircleModel circle;
        private final int chatType;

        /**
         * Private, so instances come only from create or from a parcel.
         */
        private Params(CirCircleModel circle, int chatType) {
            this.circle = circle;
            this.chatType = chatType;
        }

        public static Params create(CirCircleModel circle, int chatType) {
            return new Params(circle, chatType);
        }

        /**
         * Reads the fields in the order writeToParcel writes them, the circle and then the chat
         * type; changing one order without the other mixes the fields up.
         */
        protected Params(Parcel in) {
            circle = in.readParcelable(CirCircleModel.class.getClassLoader());
            chatType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(circle, flags);
            dest.writeInt(chatType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets the "chat_params" extra be rebuilt as a Params on the settings screen.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
