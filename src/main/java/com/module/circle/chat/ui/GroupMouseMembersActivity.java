/*
 * Shows a circle's members in a pull-to-refresh list and returns the tapped member to the caller
 * as the "K_BUNDLE_MEMBERS" extra with RESULT_OK. A pull gesture reaches the presenter, which asks
 * the data source for pages of 20 members. Its callbacks call showMembers, appendMembers or
 * showLoadError, which fill one of three reusable PullResponseRunnable tasks and hand it to the
 * list's completeLoad. The task's run then changes the member list, which the activity and adapter
 * share as one ArrayList object, and turns pull-up loading on or off. The presenter reads the
 * circle id from the launching intent, and release in onDestroy detaches it so that late callbacks
 * are dropped.
 */
package com.module.circle.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 圈子 - 成员列表页面
 */
public class GroupMouseMembersActivity extends CircleBaseFragmentActivity implements View.OnClickListener, CommonDividerLinearItemDecoration.IDrawLineReferee, IPullCallBacks.IPullCallBackListener {
    private IRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private ImageButton backButton;
    private CircleMembersAdapter adapter;
    private CircleMemberPresenter presenter;
    private LoadingDialog loadingDialog2;
    private int listMode;
    /**
     * 是否第一次加载{刷新}列表
     */
    private boolean firstLoad = true;
    /**
     * Handed to the adapter by reference, so the adapter's replaceMembers and addMembers change
     * this same object.
     */
    private ArrayList<CircleMemberModel> members = new ArrayList<CircleMemberModel>();
    /**
     * There is one reusable task for each outcome. The methods below overwrite its fields before
     * each completeLoad, and run clears pendingMembers afterwards.
     */
    private PullResponseRunnable refreshTask = new PullResponseRunnable();
    private PullResponseRunnable loadMoreTask = new PullResponseRunnable();
    private PullResponseRunnable errorTask = new PullResponseRunnable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_group_members);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
        // The presenter is created before the views because its constructor reads the circle id
        // from the intent. With no intent the activity closes before any view lookup.
        boolean valid = initPresenter(savedInstanceState);
        if (!valid) {
            finish();
            return;
        }

        // initViews must run first, because setupRecyclerView and bindListeners use the
        // recyclerView it looks up.
        initViews();
        setupRecyclerView();
        bindListeners();
        new SlidingLayout(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setDefaultStatusBar(this);
    }

    private void setupRecyclerView() {
        // Assigned before addDivider, which reads this manager's orientation.
        layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        addDivider();

        adapter = new CircleMembersAdapter(recyclerView.getContext(), members, listMode);
        adapter.setItemViewClickListener(new CircleMembersAdapter.onItemViewClickListener() {
            @Override
            public void onItemViewClick(View v, CircleMemberModel model) {
                Intent intent = new Intent();
                intent.putExtra("K_BUNDLE_MEMBERS", model);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        // Pull-up starts disabled. PullResponseRunnable.run enables it only after a non-empty page
        // arrives.
        recyclerView.setPullUpEnabled(false);
        recyclerView.setAutoPullUpEnabled(false);
        recyclerView.autoRefresh(2L);
    }

    private void bindListeners() {
        recyclerView.setPullCallBackListener(this);
        findViewById(R.id.top_left).setOnClickListener(this);
    }

    /**
     * Tells the divider decoration whether the line under a row is turned off. With groups A, A,
     * B: row 0 gives false because the next row is also A, row 1 gives true because A differs from
     * B, and row 2, the last row, gives false. A row with an empty group never gets true from the
     * comparison branch, and an empty list gives false.
     */
    @Override
    public boolean isDisableLine(int position) {
        if (adapter.getItemCount() == 0) {
            return false;
        }
        if (position < adapter.members.size() - 1) {
            CircleMemberModel current = adapter.members.get(position);
            CircleMemberModel next = adapter.members.get(position + 1);

            return !TextUtils.isEmpty(current.getGroup()) && !current.getGroup().equals(next.getGroup());
        }
        return position != adapter.members.size() - 1;

    }

    private void initViews() {
        recyclerView = (IRecyclerView) findViewById(R.id.circle_users);
        titleView = (TextView) findViewById(R.id.top_title);
        backButton = (ImageButton) findViewById(R.id.top_left);
        backButton.setOnClickListener(this);
        loadingDialog2 = new LoadingDialog(this);
    }

    private boolean initPresenter(Bundle savedInstanceState) {
        if (getIntent() == null) {
            return false;
        }

        setPresenter(new CircleMemberPresenter(this));
        return true;
    }

    public void setPresenter(CircleMemberPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Called after a page-1 success. allUser is the count the data source parsed from the same
     * response and fills the title. The cast needs users to be an ArrayList, which the data
     * source's parser provides. When users is null the task's fields are left as they were, so
     * after an earlier run it replays its old action with pendingMembers null, counts 0 and
     * disables pull-up.
     */
    public void showMembers(List<CircleMemberModel> users, int allUser) {

        if (users != null) {
            titleView.setText(getString(R.string.circle_setting_total, "" + allUser));
            //填充异步刷新Task参数
            refreshTask.action = PullResponseRunnable.REPLACE_DATA;
            refreshTask.pendingMembers = (ArrayList<CircleMemberModel>) users;
            refreshTask.resultType = 1;
        }
        // 向列表提交完成刷新的任务
        recyclerView.completeLoad(1, refreshTask);
        DialogFactory.dismiss(loadingDialog2);
    }


    /**
     * The inset is 19dp converted to pixels. The first argument is 2 for a vertical layout manager
     * and 1 otherwise, so the default vertical LinearLayoutManager gives 2. Passing this makes
     * isDisableLine decide each row's line.
     */
    private void addDivider() {
        int dist = DensityUtils.dp2px(this, 19.0F);
        CommonDividerLinearItemDecoration decoration =
                new CommonDividerLinearItemDecoration(
                        layoutManager.canScrollVertically() ? 2 : 1,
                        ContextCompat.getDrawable(this, R.drawable.linear_address_itemdecoration),
                        false, false, dist, 0, this);
        recyclerView.addItemDecoration(decoration);
    }


    /**
     * Follows a successful loadMore and queues the page for APPEND_DATA under code 2. An empty
     * page reaches run with count 0 and turns pull-up off, which ends further paging.
     */
    public void appendMembers(List<CircleMemberModel> users) {
        loadMoreTask.action = PullResponseRunnable.APPEND_DATA;
        loadMoreTask.pendingMembers = (ArrayList<CircleMemberModel>) users;
        loadMoreTask.resultType = 1;
        recyclerView.completeLoad(2, loadMoreTask);
    }

    /**
     * Used for failures of both refresh and loadMore. resultType 2 makes run skip the data branch
     * and show the offline failure view only while the list is still empty.
     */
    public void showLoadError(String errorMessage) {
        errorTask.resultType = 2;
        errorTask.pendingMembers = null;
        recyclerView.completeLoad(1, errorTask);
        DialogFactory.dismiss(loadingDialog2);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release clears the presenter's activity reference, so network callbacks that arrive
        // after this point return without touching views.
        if (presenter != null) presenter.release();

        if (null != loadingDialog2) {
            DialogFactory.dismiss(loadingDialog2);
            loadingDialog2 = null;
        }
    }


    /**
     * The caller receives the chosen member in onActivityResult under "K_BUNDLE_MEMBERS". circleId
     * becomes the presenter's query key.
     */
    public static void launch(Activity context, String circleId, int requestCode) {

        Intent intent = new Intent(context, GroupMouseMembersActivity.class);
        intent.putExtra("circle_id", circleId);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPullDown() {

        presenter.refresh();
    }

    @Override
    public void onPullUp() {

        presenter.loadMore();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.top_left) {
            finish();
        }

    }


    /**
     * Binds rows from a list it keeps by reference and shows a letter header above the first row
     * of each group. The adapter itself is the one click listener for every row.
     */
    public static class CircleMembersAdapter extends
            BaseRecyclerAdapter implements View.OnClickListener {
        private List<CircleMemberModel> members;
        private Context context;
        private LayoutInflater inflater;
        private onItemViewClickListener itemClickListener;

        public interface onItemViewClickListener {
            void onItemViewClick(View v, CircleMemberModel model);
        }

        public CircleMembersAdapter(Context context,
                                    List<CircleMemberModel> members,
                                    int listMode) {
            super();

            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.members = members;

        }

        public void setItemViewClickListener(
                onItemViewClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = new CircleMemberViewHolder(
                    inflater.inflate(R.layout.circle_activity_members_mouse, parent,
                            false));
            return holder;
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            CircleMemberViewHolder viewHolder = (CircleMemberViewHolder) holder;
            CircleMemberModel model = members.get(position);
            // A header is shown on the first row and wherever the group changes, so groups A, A, B
            // give headers on rows 0 and 2. A row with an empty group never shows a header.
            boolean showLetter = !TextUtils.isEmpty(model.getGroup()) && (position == 0 || (!model.getGroup().equals(members.get(position - 1).getGroup())));
            if (showLetter) {
                viewHolder.groupLetterView.setVisibility(View.VISIBLE);
                viewHolder.groupLetterView.setText(model.getGroup());
            } else {
                viewHolder.groupLetterView.setVisibility(View.GONE);
            }
            // The model rides on the row as a tag so that the shared onClick can recover it
            // without looking up a position.
            viewHolder.itemView.setTag(R.id.circle_item_tag, model);
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.nameView.setText(model.getUserName());
            //头像
            CircleUtil.loadAvatar(context, viewHolder.avatarView, model.getIcon());
        }


        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public void onClick(View v) {

            if (itemClickListener != null) {
                itemClickListener.onItemViewClick(v, (CircleMemberModel) v.getTag(R.id.circle_item_tag));
            }
            return;
        }

        /**
         * Changes the list in place rather than swapping it, so the activity's members field stays
         * the same object. Callers refresh the adapter afterwards.
         */
        public void replaceMembers(List<CircleMemberModel> users) {
            members.clear();
            members.addAll(users);
        }

        public void addMembers(List<CircleMemberModel> users) {

            members.addAll(users);
        }

        /**
         * Ids equal positions, so they change whenever rows are inserted or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        class CircleMemberViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;
            TextView nameView;
            TextView groupLetterView;

            public CircleMemberViewHolder(View itemView) {
                super(itemView);
                this.avatarView = (ImageView) itemView.findViewById(R.id.group_chat_avatar);
                this.nameView = (TextView) itemView.findViewById(R.id.group_chat_name);

                this.groupLetterView = (TextView) itemView.findViewById(R.id.friend_group_letter);
            }

        }
    }


    /**
     * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and logs it under
     * the "probe" tag, so the exception does not propagate out of onLayoutChildren.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }


        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }


    /**
     * IPullCallBackListener异步加载数据后回调runnable
     */
    private class PullResponseRunnable implements Runnable {
        public static final int REPLACE_DATA = 1; // 刷新动作
        public static final int APPEND_DATA = 2; // 加载跟多动作
        ArrayList<CircleMemberModel> pendingMembers = null; //准备刷新的数据
        int action;
        int resultType; // 异步加载数据状态标记位 表示加载成功与失败，以便可以提示用户

        /**
         * Applies the queued result. For resultType 1 it replaces or appends pendingMembers and
         * refreshes the adapter, then looks at the page size: a page of 20 enables pull-down,
         * pull-up and auto pull-up, while an empty or null page disables pull-up and shows the
         * empty view only if nothing is listed.
         */
        @Override
        public void run() {
            // The task may run after finish(); views are left untouched then.
            if (isFinishing())
                return;

            if (resultType == 1) {
                int count = pendingMembers != null ? pendingMembers.size() : 0;

                if (action == REPLACE_DATA && pendingMembers != null) {
                    adapter.replaceMembers(pendingMembers);
                }
                if (action == APPEND_DATA && pendingMembers != null) {
                    adapter.addMembers(pendingMembers);
                }


                // Redraws the whole list, since replace and append both change it in place.
                adapter.notifyDataSetChanged();
                if (0 == count) {
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    if (adapter.getItemCount() == 0) {
                        recyclerView.showEmptyView();
                    } else {
                        recyclerView.showListView();
                    }
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.showListView();
                }
            }

            if (this.resultType == 2) {
                if (null != adapter && adapter.getItemCount() == 0) {
                    showOfflineFailView(recyclerView);
                }
                recyclerView.finishLoadMore();
            }
            // Sent for every result type, including 0 from a task that has never been filled.
            recyclerView.sendMessage(3, 3001, "");
            // Dropping the reference after each run means a reused task with no new data sees a
            // count of 0.
            pendingMembers = null;
        }
    }

    /**
     * Holds the circle id and current page and turns pull gestures into data-source requests. Each
     * callback checks activity first because release may have cleared it.
     */
    public static class CircleMemberPresenter {
        public GroupMouseMembersActivity activity;
        public CircleMemberDataSource dataSource = new CircleMemberDataSource();
        private int pageNo = 1;
        private String circleId;

        public CircleMemberPresenter(GroupMouseMembersActivity act) {
            this.activity = act;
            this.circleId = activity.getIntent().getStringExtra("circle_id");
        }

        public void release() {
            if (this.activity != null) activity = null;
            if (this.dataSource != null) dataSource = null;
        }


        /**
         * Resets to page 1 before requesting, so a refresh always restarts paging.
         */
        public void refresh() {
            pageNo = 1;
            if (dataSource == null) return;
            dataSource.loadMembers(circleId, pageNo, new OnDataLoadCallBack<List<CircleMemberModel>>() {

                @Override
                public void onSuccess(List<CircleMemberModel> _data) {

                    if (activity == null) return;
                    // userCount was set while parsing this same response.
                    activity.showMembers(_data, dataSource.userCount);
                    return ;
                }

                @Override
                public void onFailure(int _errorCode, JSONObject _errObj, String _errMsg) {

                    if (activity == null) return;
                    activity.showLoadError(_errMsg);
                }
            });
        }

        public void loadMore() {
            if (dataSource == null) return;
            // The page is advanced before the request and stepped back on failure. From page 3, a
            // failed loadMore asks for page 4 and then returns to 3, so the next pull retries page
            // 4.
            pageNo++;
            dataSource.loadMembers(circleId, pageNo, new OnDataLoadCallBack<List<CircleMemberModel>>() {

                @Override
                public void onSuccess(List<CircleMemberModel> _data) {

                    if (activity == null) return;
                    activity.appendMembers(_data);
                    return ;
                }

                @Override
                public void onFailure(int _errorCode, JSONObject _errObj, String _errMsg) {

                    if (activity == null) return;
                    activity.showLoadError(_errMsg);
                    pageNo--;
                }
            });
        }
    }


    /**
     * Requests one page of 20 members and stores the response's userCount for the presenter to
     * read.
     */
    public static class CircleMemberDataSource {
        private int userCount = 0;

        public void loadMembers(String circleID,
                                int pageNo,
                                OnDataLoadCallBack cb) {
            XZDataAgent.getCircleUserList(circleID, 20, pageNo, new IRequestCallback.SimpleRequestCallback<ArrayList<CircleMemberModel>>(cb) {

                @Override
                public ArrayList<CircleMemberModel> parseResponse(JSONObject resp) {
                    return parseMembers(resp);
                }

                public ArrayList<CircleMemberModel> parseMembers(JSONObject resp) {
                    ArrayList<CircleMemberModel> retData = null;
                    // Only a response with code 200 is parsed. Otherwise null is returned and
                    // userCount keeps its previous value.
                    if (resp != null && resp.optInt("code") == 200) {
                        retData = (ArrayList<CircleMemberModel>) CircleMemberModel.Parser
                                .parse(resp.optJSONArray("data"));
                        userCount = resp.optInt("userCount");
                    }

                    return retData;
                }
            });
        }
    }
}
