/*
 * Extends the shared circle feed adapter with two kinds of rows: type 5, a post with a strip of
 * circle info, and types 6, 7, 12 and 13, a horizontal card group that hosts a nested adapter.
 * Creation, binding and clicks each try the superclass first and then handle these types. Nested
 * adapters are cached per item type in adapterCache, so rows of one type share one adapter and one
 * list. The static joinedCount, written by setSceneCounts, decides whether the type 13 group shows
 * a create tile. releaseContext has to run for the people adapter to drop its event observer.
 */
package com.module.circle.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.Task;
import com.module.base.controller.LoginController;
import com.module.base.router.IMRouter;
import com.module.base.router.logic.IntegrationLogic;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.SelectorTextView;
import com.module.base.widget.SequenceSuperposeImage;
import com.module.circle.CircleController;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.home.controller.CircleRecommendPersonController;
import com.module.circle.home.mapper.CircleHomeMapper;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 二次开发说明：
 * 1. 定义新的cell item type
 * 2. 重写创建ViewHolder函数，使用自定义逻辑创建ViewHolder
 * 3. 根据自定义类型重写数据绑定方法
 * 4. 监听自定义点击事件
 */
public class CircleListPlusAdapter extends CircleListAdapter {

    /**
     * The superclass constructor takes the list; this class adds no state of its own beyond the
     * adapter cache and the shared static counters.
     */
    public CircleListPlusAdapter(Context context, List<CircleListItemModel> data) {
        super(context, data);
    }

    /**
     * 创建ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The superclass builds the holders for its own types. This method fills in only when that
        // result is null.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);

        // Types 6, 7, 12 and 13 share one group layout and one holder class, and the bind step
        // tells them apart by type. Any other type that the superclass left null is returned as
        // null.
        if (holder == null) {
            switch (viewType) {

                case 5://带圈子信息的帖子
                    holder = new PostViewShowCircleHolder(inflater.inflate(R.layout.circle_list_item_post, parent, false));
                    break;

                case 6://水平展示的卡片组
                case 7:
                case 12:
                case 13:
                    holder = new CardGroupHolder(inflater.inflate(R.layout.circle_list_item_card_popular_group_2, parent, false));
                    break;
            }
        }

        return holder;
    }

    @Override
    public void releaseContext() {
        // The superclass is released first. Then the type 12 adapter, if one was cached,
        // unregisters its event observer. No other cached adapter registers anything, so type 12
        // is the only one looked up here.
        super.releaseContext();

        // The cast holds because getOrCreateAdapter stores only a CircleRecommendPersonAdapter
        // under the type 12 key.
        if (adapterCache != null) {//释放监听
            CircleRecommendPersonAdapter adapter = (CircleRecommendPersonAdapter) adapterCache.get(adapterKey(12));
            if (adapter != null) {
                adapter.release();
            }
        }

    }

    /**
     * 删除缓存的adapter
     */
    public void removeAdapter(int itemType) {
        // Removing the entry and then rebinding the whole outer list makes every row of that type
        // build a fresh nested adapter from its current data the next time it binds. A type with
        // no cached adapter causes no rebind.
        if (adapterCache != null) {
            String key = adapterKey(itemType);
            RecyclerView.Adapter cache = adapterCache.get(key);

            if (cache != null) {
                adapterCache.remove(key);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the class-wide static fields, so every instance and every CircleCardAdapter sees the
     * new values. Call it before the type 13 group binds: otherwise the group counts and places
     * its cards from the old count.
     */
    public void setSceneCounts(int scene, int joinCount) {
        sceneType = scene;
        joinedCount = joinCount;
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This method reads currentItem after the superclass bind has run, and does not set it
        // itself.
        super.onBindViewHolder(holder, position);

        // Stamps the item with the position it was bound at. indexOfTag looks items up by this
        // stamp, so a tag names the position from the item's latest bind. An item that has not
        // been bound yet keeps whatever tag it had before.
        currentItem.setTag(position);//设置索引

        // The casts below depend on onCreateViewHolder having built a PostViewShowCircleHolder for
        // type 5 and a CardGroupHolder for types 6, 7, 12 and 13.
        switch (currentItem.type) {

            case 5://带圈子信息的帖子
                // A type 5 row whose data is not a post is left as the superclass bound it.
                if (currentItem.data instanceof CirPostModel) {
                    bindPostView((PostViewShowCircleHolder) holder, (CirPostModel) currentItem.data, currentItem);
                }
                break;

            case 6://发现圈子
                bindFindGroup((CardGroupHolder) holder, currentItem);
                break;

            case 7://推荐圈子
                bindRecommendGroup((CardGroupHolder) holder, currentItem);
                break;

            case 12://推荐的人
                bindPersonGroup((CardGroupHolder) holder, currentItem);
                break;

            case 13://我的圈子
                bindMyCircleGroup((CardGroupHolder) holder, currentItem);
                break;
        }

    }

    /**
     * 处理点击事件
     */
    @Override
    protected boolean handleCustomClick(View view, CircleListItemModel currentItem) {
        // The superclass result is ignored. This method reports only whether one of its own two
        // views took the click.
        super.handleCustomClick(view, currentItem);

        boolean result = false;
        int vId = view.getId();

        // The more icon is tagged with the row item in bindFindGroup and bindMyCircleGroup. It
        // opens the hot list for type 6 and the user's circles for type 13. For any other type it
        // does nothing, yet it still returns true.
        if (vId == R.id.circle_hot_card_more) {

            if (currentItem.type == 6) {//查看更多组件
                CircleController.startHotCircle(context);

            } else if (currentItem.type == 13) {
                CircleController.openMyCircles(context);

            }

            result = true;

        } else if (vId == R.id.post_container_circle_info) {

            // Opens the circle page and then reports the click. The circle model for the report is
            // built from the post's fields and not looked up again.
            if (currentItem.data instanceof CirPostModel) {//圈子信息

                CircleController.openCircleDetail(context, ((CirPostModel) currentItem.data).getCircleId());//跳转到圈子首页

                //圈子信息容器点击上报
                final CirCircleModel circle = CircleHomeMapper.toCircleModelFromPost((CirPostModel) currentItem.data);
                // reportPage comes from the superclass, so the report carries whatever page that
                // adapter was given.
                CircleReportAgent.reportCircleClick(circle, reportPage);
                result = true;
            }
        }

        return result;
    }

    /**
     * Holders are pooled per view type, so each group holder here only ever shows type 6. Its
     * title text stays as the layout set it.
     */
    private void bindFindGroup(CardGroupHolder findGroup, CircleListItemModel currentItem) {
        findGroup.moreIcon.setVisibility(View.VISIBLE);
        findGroup.moreIcon.setEnabled(true);
        findGroup.moreIcon.setOnClickListener(this);
        findGroup.moreIcon.setTag(R.id.circle_item_tag, currentItem);
        findGroup.fireIcon.setVisibility(View.GONE);

        // Clears any click listener on the whole row, so only the more icon and the nested cards
        // react.
        findGroup.itemView.setOnClickListener(null);

        bindCardList(findGroup.recyclerView, currentItem);
    }

    /**
     * The more icon is made INVISIBLE rather than GONE, so it keeps its space in the layout while
     * it can neither be seen nor clicked.
     */
    private void bindRecommendGroup(final CardGroupHolder group, CircleListItemModel currentItem) {
        group.moreIcon.setVisibility(View.INVISIBLE);
        group.moreIcon.setEnabled(false);
        group.fireIcon.setVisibility(View.VISIBLE);
        group.fireIcon.setImageResource(R.drawable.circle_recommend_hot_icon);
        group.tagText.setText(context.getString(R.string.circle_recommend_circle));

        bindCardList(group.recyclerView, currentItem);
    }

    /**
     * Like the recommend group, but with no fire icon and with its own title string.
     */
    private void bindPersonGroup(CardGroupHolder group, CircleListItemModel currentItem) {
        group.moreIcon.setVisibility(View.INVISIBLE);
        group.moreIcon.setEnabled(false);
        group.fireIcon.setVisibility(View.GONE);
        group.tagText.setText(R.string.circle_recommend_person);

        bindCardList(group.recyclerView, currentItem);
    }

    /**
     * The post body is bound by the superclass's bindPost. The circle strip on the same item view
     * is bound here.
     */
    private void bindPostView(PostViewShowCircleHolder showCircle, CirPostModel post, CircleListItemModel root) {
        bindPost(showCircle.postView, post, root);
        bindCircleInfo(showCircle.circleInfo, post, root);
    }

    /**
     * The strip's container is tagged with the row item and routed through this adapter's click
     * listener, which handleCustomClick then matches by post_container_circle_info.
     */
    private void bindCircleInfo(PostCircleInfoHolder circleInfo, CirPostModel post, CircleListItemModel root) {
        //圈子信息模块是否显示
        circleInfo.container.setVisibility(post.isCircleInfoExist() ? View.VISIBLE : View.GONE);
        circleInfo.container.setTag(R.id.circle_item_tag, root);
        circleInfo.container.setOnClickListener(this);

        // Without a cover no image is loaded and the avatar is cleared.
        if (post.getCover() != null) {
            CircleUtil.loadImage(context, circleInfo.avatar, post.getCover().url);
        } else {
            circleInfo.avatar.setImageDrawable(null);
        }

        // 头像、成员信息
        if (circleInfo.iconGroup != null) {
            circleInfo.iconGroup.setUrlList(post.getIconList());
        }

        circleInfo.postsName.setText(post.getTitle());
        // The post and fan counts are formatted into string resources that take one argument each.
        circleInfo.postsNum.setText(context.getString(R.string.circle_post_number, post.getPostCount()));
        circleInfo.personNum.setText(context.getString(R.string.circle_person_number, post.getFansCount()));
    }

    /**
     * Unlike the find group, the more icon's visibility and enabled state are not set here, so
     * they stay as the layout or an earlier bind left them.
     */
    private void bindMyCircleGroup(CardGroupHolder group, CircleListItemModel currentItem) {
        group.fireIcon.setVisibility(View.GONE);
        group.tagText.setText(context.getString(R.string.circle_tips_my_circle));
        group.moreIcon.setOnClickListener(this);
        group.moreIcon.setTag(R.id.circle_item_tag, currentItem);

        bindCardList(group.recyclerView, currentItem);
    }

    /**
     * Builds a new horizontal LinearLayoutManager on every bind and attaches the cached adapter. A
     * recycled holder therefore picks up the adapter of the type it shows.
     */
    private void bindCardList(RecyclerView recyclerView, CircleListItemModel currentItem) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getOrCreateAdapter(currentItem));
    }

    /**
     * Maps the key "itemType_N" to the nested adapter for that type. It starts out empty, and
     * entries leave only through removeAdapter or evictAdapter.
     */
    private HashMap<String, RecyclerView.Adapter> adapterCache = new HashMap<>();

    /**
     * 缓存各卡片组的Adapter
     */
    private RecyclerView.Adapter getOrCreateAdapter(CircleListItemModel item) {
        // The lookup uses the type alone. When two rows share a type, the second gets the first
        // row's adapter and list, and its own data is not used until the entry is removed.
        RecyclerView.Adapter adapter = adapterCache.get(adapterKey(item.type));

        if (adapter == null) {

            // Each case casts item.data to the list its adapter expects; a different data shape
            // fails with ClassCastException. A type outside these four leaves adapter null.
            switch (item.type) {
                case 6:
                    adapter = new CircleFindCardAdapter(context, (List<CirclePopularCard>) item.data);
                    break;

                case 7:
                    adapter = new CircleRecommendCardAdapter(context, (List<CirCircleModel>) item.data);
                    break;

                case 12:
                    adapter = new CircleRecommendPersonAdapter(context, (List<CirclePersonCard>) item.data);
                    break;

                case 13:
                    adapter = new CircleCardAdapter(context, (List<CirclePopularCard>) item.data);
                    break;
            }

            // Stores the result even when it is null. A null entry is found as null again on the
            // next call, so the switch simply runs once more.
            adapterCache.put(adapterKey(item.type), adapter);//缓存adapter
        }

        return adapter;
    }

    /**
     * For example, type 12 gives "itemType_12". The same type always gives the same key.
     */
    private String adapterKey(int itemType) {
        return String.format("itemType_%s", itemType);
    }

    /**
     * Drops the entry without rebinding. Rows already on screen keep the old adapter until they
     * bind again.
     */
    public void evictAdapter(int itemType) {
        adapterCache.remove(adapterKey(itemType));
    }

    /**
     * Both inner holders wrap the same item view, so one row carries the post views and the circle
     * strip views at once.
     */
    static class PostViewShowCircleHolder extends RecyclerView.ViewHolder {

        PostViewHolder postView;

        PostCircleInfoHolder circleInfo;

        PostViewShowCircleHolder(View itemView) {
            super(itemView);
            postView = new PostViewHolder(itemView);
            circleInfo = new PostCircleInfoHolder(itemView);
        }
    }

    /**
     * Every field is looked up by id in the given view. A field whose id is missing from the
     * layout stays null.
     */
    public static class PostCircleInfoHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;

        public TextView postsName;

        public TextView postsNum;

        public TextView personNum;

        public ConstraintLayout container;

        public SequenceSuperposeImage iconGroup;

        public PostCircleInfoHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.circle_info_avatar_iv);
            postsName = itemView.findViewById(R.id.circle_info_posts_name_tv);
            postsNum = itemView.findViewById(R.id.circle_info_posts_num_tv);
            personNum = itemView.findViewById(R.id.circle_info_person_num_tv);
            container = itemView.findViewById(R.id.post_container_circle_info);
            iconGroup = itemView.findViewById(R.id.circle_info_icon_group_ll);
        }
    }

    /**
     * One holder class serves all four group types. Which header views show is decided per type by
     * the bind methods.
     */
    public static class CardGroupHolder extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        public ImageView moreIcon;

        public ImageView fireIcon;

        public TextView tagText;

        public CardGroupHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.circle_hot_circle_rv);
            moreIcon = itemView.findViewById(R.id.circle_hot_card_more);
            fireIcon = itemView.findViewById(R.id.circle_hot_icon_fire);
            tagText = itemView.findViewById(R.id.circle_popular_group_tag_tv);
        }
    }

    /**
     * Backs the type 7 group. It shows at most MAX_ITEM_COUNT circles, and joining a circle takes
     * its card out, filling the gap from the hidden ones.
     */
    public static class CircleRecommendCardAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private static final int MAX_ITEM_COUNT = 10;

        private List<CirCircleModel> cards;

        private Context context;

        private LayoutInflater inflater;

        private boolean hasMore = false;

        public CircleRecommendCardAdapter(Context context, List<CirCircleModel> cards) {
            // The list is passed through ListUtils.randomList once, here, so the order is fixed
            // for the life of this adapter.
            this.cards = ListUtils.randomList(cards);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardRecommendHolder(inflater.inflate(R.layout.circle_hot_circle_recommend, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCard((CardRecommendHolder) holder, position);
        }

        @Override
        public int getItemCount() {//仅显示有限的项目
            // For example, with 14 cards the group shows 10. With 6 cards, or an empty list, it
            // shows all of them.
            return isTruncated() ? MAX_ITEM_COUNT : cards.size();
        }

        private boolean isTruncated() {
            return !ListUtils.isEmpty(cards)
                    && cards.size() > MAX_ITEM_COUNT;
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();

            if (vId == R.id.circle_recommend_circle_join_tv) {

                final CirCircleModel item = (CirCircleModel) v.getTag(R.id.circle_item_tag);

                if (CircleUserUtil.isLoggedIn()) {
                    final String circleId = item.getCircleId();
                    // The card is found by indexOf on the tag object, so the lookup works even
                    // after earlier removals have shifted positions.
                    final int index = cards.indexOf(item);

                    if (index < 0 || index > cards.size()) {
                        return;
                    }

                    // When cards are hidden, the first hidden one (index 10) is moved into the
                    // clicked slot, so the row still shows 10. For example, with 12 cards and a
                    // click at index 3, the card at 10 moves to 3 and the list shrinks to 11.
                    if (isTruncated()) {
                        CirCircleModel head = cards.remove(MAX_ITEM_COUNT);
                        cards.set(index, head);
                        notifyItemChanged(index);

                    } else {
                        // Without hidden cards the clicked one is simply removed. Once the list is
                        // empty an event is sent so that the whole group can be taken out of the
                        // feed.
                        cards.remove(index);
                        notifyItemRemoved(index);

                        if (ListUtils.isEmpty(cards)) {//列表为空移除组件
                            EventEye.notifyObservers("ACTION_REMOVE_CARD_CIRCLE", null, null);
                        }
                    }

                    // The card leaves the list before the server answers. Neither callback below
                    // puts it back or changes the list.
                    XZDataAgent.manageCircleUserStatus("0x0819ff", circleId, null, String.valueOf(1), new IRequestCallback() {
                        @Override
                        public void onSuccess(Result result) {

                            // On success the join is broadcast with its source, and the new-user
                            // join task is marked done when integration is switched on and a task
                            // exists.
                            Bundle bundle = new Bundle();
                            bundle.putString("key_joined_circle_src", "src_recommend_card_click");
                            EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, bundle);

                            if (CommonUtil.isIntegrationEnabled()) {
                                IntegrationLogic.IIntegrationNewGuyTask task = IntegrationLogic.getNewGuyTask();
                                if (null != task) {
                                    task.completeTask(true, Task.JOIN_CIRCLE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, JSONObject jsonObject, String msg) {

                            String errorCode = null;
                            boolean tips = false;

                            // Only a response body with code "321" gets the join error tip. Every
                            // other failure, including one with no body, goes to the shared server
                            // code handler.
                            if (jsonObject != null) {
                                errorCode = jsonObject.optString("code");
                                tips = "321".equals(errorCode);
                            }

                            if (tips) {
                                CircleUtil.showJoinErrorTip(context, errorCode);
                            } else {
                                CircleServerCodeHandler.handleResponse(errCode, jsonObject, msg);
                            }
                        }

                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            return jsonObject;
                        }
                    });

                } else {
                    // A logged-out user is sent to login with the circle id, and the list stays as
                    // it was.
                    LoginController.startLogin(context, item.getCircleId());
                }

            } else if (vId == R.id.circle_item_cover) {
                // The card's own click is told apart by the id that bindCard gives the item view.
                CirCircleModel circle = (CirCircleModel) v.getTag(R.id.circle_item_tag);

                //进入详情页面
                CircleController.openCircleDetail(context, circle.getCircleId());

            }
        }

        /**
         * Bound positions come from getItemCount, so at most the first MAX_ITEM_COUNT cards are
         * ever read.
         */
        private void bindCard(CardRecommendHolder viewHolder, int position) {

            if (ListUtils.isEmpty(cards)) {
                return;
            }

            // The first card gets 11dp on the left and the last 11dp on the right. Inner cards get
            // 2dp on each side, so neighbours sit 4dp apart, and every card has 10dp below.
            if (position == 0) {//第一个按钮间隔由左侧控制
                viewHolder.itemView.setPadding(DensityUtils.dp2px(context, 11), 0, DensityUtils.dp2px(context, 2), DensityUtils.dp2px(context, 10));
            } else if (position == getItemCount() - 1) {
                viewHolder.itemView.setPadding(DensityUtils.dp2px(context, 2), 0, DensityUtils.dp2px(context, 11), DensityUtils.dp2px(context, 10));
            } else {
                viewHolder.itemView.setPadding(DensityUtils.dp2px(context, 2), 0, DensityUtils.dp2px(context, 2), DensityUtils.dp2px(context, 10));
            }

            final CirCircleModel item = cards.get(position);
            viewHolder.title.setText(item.getTitle());
            viewHolder.postsCount.setText(context.getString(R.string.circle_post_number, item.getPostCount()));
            viewHolder.personsCount.setText(context.getString(R.string.circle_person_number, item.getFansCount()));
            // The cover is read without a null check, so every card needs a cover.
            CircleUtil.loadImage(context, viewHolder.cover, item.getCover().getCoverUrl());
            viewHolder.joinButton.setOnClickListener(this);
            viewHolder.joinButton.setTag(R.id.circle_item_tag, item);
            viewHolder.joinButton.setSelected(item.isAttention());
            // Giving the item view the id circle_item_cover is what lets onClick tell a card tap
            // from a tap on the join button.
            viewHolder.itemView.setId(R.id.circle_item_cover);
            viewHolder.itemView.setTag(R.id.circle_item_tag, item);
            viewHolder.itemView.setOnClickListener(this);
        }

        public static class CardRecommendHolder extends RecyclerView.ViewHolder {

            public TextView title;

            public ImageView cover;

            public TextView postsCount;

            public TextView personsCount;

            public SelectorTextView joinButton;

            public CardRecommendHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.circle_recommend_circle_title);
                cover = itemView.findViewById(R.id.circle_recommend_circle_cover);
                postsCount = itemView.findViewById(R.id.circle_recommend_circle_posts);
                personsCount = itemView.findViewById(R.id.circle_recommend_circle_persons);
                joinButton = itemView.findViewById(R.id.circle_recommend_circle_join_tv);
            }
        }
    }

    /**
     * Backs the type 12 group: recommended people followed by one trailing "see all" tile. The
     * person last asked to be added is removed when an add-friend event arrives.
     */
    public static class CircleRecommendPersonAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<CirclePersonCard> persons;

        private Context context;

        private LayoutInflater inflater;

        /**
         * Holds the list index of the person whose add button was tapped last, or -1 when there is
         * none pending.
         */
        private int selectedPosition = -1;

        /**
         * Reacts to every ACTION_ADD_FRIEND notification, whatever its key or data, by removing
         * the pending person.
         */
        private EventEye.IObserver observer = new EventEye.IObserver() {
            @Override
            public void onUpdate(String key, EventEye.CustomObservable observable, Bundle data) {
                removeSelectedPerson();
            }
        };

        public CircleRecommendPersonAdapter(Context context, List<CirclePersonCard> persons) {
            this.persons = persons;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Registers under a fixed name for as long as this adapter lives. release undoes this,
            // and the outer releaseContext calls it.
            EventEye.registerObserver("ACTION_ADD_FRIEND", "CircleRecommendPersonAdapter", observer);
        }

        /**
         * After this the list is null, so getItemCount reports only the "see all" tile.
         */
        public void release() {
            EventEye.unRegisterObserver("ACTION_ADD_FRIEND", "CircleRecommendPersonAdapter", observer);
            persons = null;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 is the "see all" tile; every other type is a person card.
            return (viewType != 1) ? new PersonRecommendHolder(inflater.inflate(R.layout.circle_hot_person_recommend, parent, false)) :
                    new PersonMoreHolder(inflater.inflate(R.layout.circle_hot_person_recommend_more, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (getItemViewType(position) != 1) {
                bindPerson((PersonRecommendHolder) holder, position);
            } else {
                bindMoreItem((PersonMoreHolder) holder, position);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the tile. For example, 4 people give 5 items, and
            // position 4 is the tile.
            return position == getItemCount() - 1 ? 1 : 0;//最后一项为点击查看全部
        }

        @Override
        public int getItemCount() {
            // With no people, or after release, only the tile is shown.
            return hasPersons() ? (1 + persons.size()) : 1;
        }

        private boolean hasPersons() {
            return persons != null && persons.size() > 0;
        }

        public boolean removeSelectedPerson() {
            boolean result = false;

            // Removes one person per call and resets the index to -1, so a second event without a
            // new tap changes nothing. It returns whether a person was removed.
            if (selectedPosition >= 0 && selectedPosition <= persons.size()) {
                persons.remove(selectedPosition);//删除该推荐人
                notifyDataSetChanged();
                selectedPosition = -1;
                result = true;
            }

            return result;
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();

            if (vId == R.id.circle_recommend_circle_join_tv) {
                // The add button and the whole card store the person under the same tag key,
                // circle_recommend_person_item, and are told apart by view id.
                CirclePersonCard item = (CirclePersonCard) v.getTag(R.id.circle_recommend_person_item);

                if (!CircleUserUtil.isLoggedIn()) {
                    LoginController.startLogin(context, item.userId + "", item.userName, item.avatar);
                    return;
                }

                // The index is saved before the add-friend screen opens, so the observer can
                // remove that person once the add event comes back. When the tag object is not in
                // the list, indexOf yields -1 and nothing is removed later.
                selectedPosition = persons.indexOf(item);//保存点击原始列表位置

                // The context is cast to Activity here, so this adapter must be created with an
                // Activity context.
                IMRouter.openAddFriend((Activity) context, item.userId + "");

            } else if (vId == R.id.circle_recommend_person_item) {
                CirclePersonCard item = (CirclePersonCard) v.getTag(R.id.circle_recommend_person_item);
                AccountController.start(context, item.userId + "", item.userName, item.avatar);
                // The card tap and the "see all" tap send the same click report with the same
                // fixed arguments.
                XZReportAgent.reportClick("0x081839", "rw1", "eyJjb250ZW50X3R5cGUiOiIweDAwMTAwMDAwIiwiaXRlbV9pZCI6InJ3MSJ9", "2",
                        null, null, null);

            } else if (vId == R.id.circle_recommend_person_item_more) {
                CircleRecommendPersonController.launch(context);
                XZReportAgent.reportClick("0x081839", "rw1", "eyJjb250ZW50X3R5cGUiOiIweDAwMTAwMDAwIiwiaXRlbV9pZCI6InJ3MSJ9", "2",
                        null, null, null);
            }
        }

        private void bindPerson(PersonRecommendHolder vh, int position) {

            // Only the first card gets 11dp on the left. The trailing tile supplies the right-hand
            // margin of the row.
            if (position == 0) {//允许Item之间有间隔
                vh.itemView.setPadding(DensityUtils.dp2px(context, 11), 0, DensityUtils.dp2px(context, 2), DensityUtils.dp2px(context, 10));
            } else {
                vh.itemView.setPadding(DensityUtils.dp2px(context, 2), 0, DensityUtils.dp2px(context, 2), DensityUtils.dp2px(context, 10));
            }

            final CirclePersonCard item = persons.get(position);
            vh.name.setText(item.userName);
            vh.joinButton.setTag(R.id.circle_recommend_person_item, item);
            vh.joinButton.setOnClickListener(this);
            vh.itemView.setTag(R.id.circle_recommend_person_item, item);
            vh.itemView.setId(R.id.circle_recommend_person_item);//设置Id
            vh.itemView.setOnClickListener(this);

            CircleUtil.loadImage(context, vh.avatar, item.avatar);//展示头像url
        }

        /**
         * The tile gets 11dp on the right as the row's last item and is recognised in onClick by
         * the id set here.
         */
        private void bindMoreItem(PersonMoreHolder vh, int position) {
            vh.itemView.setPadding(DensityUtils.dp2px(context, 2), 0, DensityUtils.dp2px(context, 11), DensityUtils.dp2px(context, 10));
            vh.itemView.setId(R.id.circle_recommend_person_item_more);
            vh.itemView.setOnClickListener(this);
        }

        public static class PersonRecommendHolder extends RecyclerView.ViewHolder {

            public CircleImageView avatar;

            public TextView name;

            public SelectorTextView joinButton;

            public PersonRecommendHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.circle_recommend_circle_cover);
                name = itemView.findViewById(R.id.circle_recommend_circle_name);
                joinButton = itemView.findViewById(R.id.circle_recommend_circle_join_tv);
            }
        }

        public static class PersonMoreHolder extends RecyclerView.ViewHolder {
            private CircleImageView avatar;

            public PersonMoreHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.circle_recommend_person_more_civ);
            }
        }
    }

    /**
     * Backs the type 6 group. Position 0 is a fixed "more" tile and card i sits at position i + 1.
     */
    public static class CircleFindCardAdapter<T extends CirclePopularCard> extends RecyclerView.Adapter implements View.OnClickListener {

        private List<T> cards;

        private Context context;

        /**
         * Time of the last accepted click in milliseconds. onClick drops any click that comes less
         * than 500 ms later.
         */
        protected long lastClickTime;

        private LayoutInflater inflater;

        public CircleFindCardAdapter(Context context, List<T> cards) {
            this.cards = cards;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardPopularHolder(inflater.inflate(R.layout.circle_hot_circle_popular, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCard((CardPopularHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // For example, 3 cards give 4 items. A null or empty list gives 1, the "more" tile
            // alone.
            return hasCards() ? (1 + cards.size()) : 1;
        }

        private boolean hasCards() {
            return cards != null && cards.size() > 0;
        }

        @Override
        public void onClick(View v) {
            // The check runs before the view id is read, so it also drops a different tile tapped
            // within 500 ms.
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime < 500) {
                return;
            }
            lastClickTime = clickTime;

            int vId = v.getId();

            if (vId == R.id.circle_find_item_more) {
                CircleController.startHotCircle(context);

            } else if (vId == R.id.circle_find_item) {//点击了具体的圈子
                // The tag is the list index stored by bindCard, not the adapter position.
                final int index = (int) v.getTag(R.id.circle_item_tag);
                final CirclePopularCard card = cards.get(index);

                LogFactory.createLog("@DemoNews").i("%s#onClick#id_%s#index_%s",
                        this.getClass().getSimpleName(), vId, index);

                // Opens the circle from the application's current activity and not from this
                // adapter's context.
                CircleController.openCircleDetail((Context) BaseMainApplication.getInstance().getCurrentActivity(), card.circleId);

                // The badge is cleared on the card itself. The rebind targets index + 1 because of
                // the "more" tile at position 0.
                card.redPointCount = 0;//清0热门红点 - 即时更新UI
                notifyItemChanged(index + 1);
            }
        }

        /**
         * bindIndex is the adapter position. Anything past 0 maps to cards[bindIndex - 1].
         */
        private void bindCard(CardPopularHolder holder, int bindIndex) {

            // The "more" tile uses a fixed icon that is centred and not cropped, and it gets 16dp
            // of left padding as the row's first item.
            if (bindIndex == 0) {//查看所有的热门圈子

                holder.title.setText(context.getString(R.string.circle_find_foucs_more));
                holder.redPoint.setVisibility(View.GONE);
                holder.cover.setImageResource(R.drawable.circle_find_top_circle_icon);
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.itemView.setId(R.id.circle_find_item_more);
                holder.itemView.setOnClickListener(this);
                holder.itemView.setPadding(DensityUtils.dp2px(context, 16), 0, 0, 0);

            } else {
                // When there are no cards, only position 0 exists, so this branch binds nothing.
                if (hasCards()) {
                    final int index = bindIndex - 1;
                    final CirclePopularCard item = cards.get(index);
                    holder.title.setText(item.title);
                    if (item.redPointCount > 0) {
                        holder.redPoint.setText(String.valueOf(item.redPointCount));
                        holder.redPoint.setVisibility(View.VISIBLE);
                    } else {
                        holder.redPoint.setVisibility(View.GONE);
                    }

                    holder.itemView.setId(R.id.circle_find_item);//热门圈子
                    holder.itemView.setOnClickListener(this);
                    holder.itemView.setTag(R.id.circle_item_tag, index);
                    holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    CircleUtil.loadImage(context, holder.cover, item.cover.url);

                    // Only the last card gets 16dp on the right, which matches the 16dp left
                    // padding of the "more" tile.
                    if (bindIndex == getItemCount() - 1) {//最后一项设置聚右
                        holder.itemView.setPadding(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 16), 0);
                    } else {
                        holder.itemView.setPadding(DensityUtils.dp2px(context, 10), 0, 0, 0);
                    }
                }
            }
        }

        public static class CardPopularHolder extends RecyclerView.ViewHolder {

            public TextView title;

            public TextView redPoint;

            public ImageView cover;

            public CardPopularHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.circle_hot_circle_title);
                redPoint = itemView.findViewById(R.id.circle_hot_red_point);
                cover = itemView.findViewById(R.id.circle_hot_circle_cover);
            }
        }
    }

    /**
     * 自定义圈子列表
     * @param <T>
     */
    public static class CircleCardAdapter<T extends CirclePopularCard> extends RecyclerView.Adapter implements View.OnClickListener, ConfirmDialog.IConfirmDialogClickListener {

        /**
         * Backs the type 13 group. A create tile leads the cards unless the user has joined two or
         * more circles; tapping it asks for confirmation before opening circle creation.
         */
        private List<T> cards;

        private Context context;

        private LayoutInflater inflater;

        private ConfirmDialog confirmDialog;

        public CircleCardAdapter(Context context, List<T> cards) {
            this.cards = cards;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardPopularHolder(inflater.inflate(R.layout.circle_hot_circle_popular, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCard((CardPopularHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // When not full, the create tile adds one item. For example, joinedCount 1 with 3
            // cards gives 4 items, and joinedCount 2 with 3 cards gives 3. A null or empty list
            // always gives 1.
            return hasCards() ? (isFullMode() ? cards.size() : (1 + cards.size())) : 1;//不足两个显示按钮
        }

        private boolean hasCards() {
            return cards != null && cards.size() > 0;
        }

        /**
         * Reads the static count that setSceneCounts writes, so the result can change between
         * binds without this adapter being touched.
         */
        private boolean isFullMode() {//是否已加入两个及以上圈子
            return CircleListPlusAdapter.joinedCount >= 2;
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();

            // The instanceof check skips a cover view that carries no card tag.
            if (vId == R.id.circle_item_cover) {
                if (v.getTag(R.id.circle_item_tag) instanceof CirclePopularCard) {
                    CirclePopularCard item = (CirclePopularCard) v.getTag(R.id.circle_item_tag);
                    CircleController.openCircleDetail(context, item.circleId);
                }

            } else if (vId == R.id.circle_item_first) {//创建按钮点击

                // A non-Activity context makes the create tile do nothing. The confirm step casts
                // the context to Activity.
                if (context instanceof Activity) {

                    if (CircleUserUtil.isLoggedIn()) {
                        if (!isFullMode()) {
                            // A count of 0 or 1 picks one of two prompt texts. For a negative
                            // count no dialog is shown.
                            if (CircleListPlusAdapter.joinedCount == 0) {
                                showCreateDialog(context.getString(R.string.circle_create_circle_two));//提示数量

                            } else if (CircleListPlusAdapter.joinedCount == 1) {
                                showCreateDialog(context.getString(R.string.circle_create_circle_one));//提示数量
                            }
                        }
                    } else {
                        LoginController.startLogin(context);
                    }
                }
            }
        }

        /**
         * Each call builds a new dialog and keeps it in confirmDialog so the callbacks can dismiss
         * it.
         */
        private void showCreateDialog(String hintTxt) {
            confirmDialog = new ConfirmDialog(context);
            confirmDialog.setMessage(hintTxt);
            confirmDialog.setCancelText(R.string.circle_create_cancle);
            confirmDialog.setConfirmText(R.string.circle_create_comfire);
            confirmDialog.setClickListener(this);
            confirmDialog.show();
        }

        @Override
        public void onConfirm(ConfirmDialog dialog) {
            // The dialog is closed through DialogFactory and cleared before creation starts.
            if (confirmDialog != null) {
                DialogFactory.dismiss(confirmDialog);
                confirmDialog = null;
            }

            CircleController.startCreateCircle((Activity) context);

            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

        @Override
        public void onCancel(ConfirmDialog dialog) {
            // Cancel only closes and clears the dialog.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }

        /**
         * The create tile is checked first. When it claims position 0, no card is bound to that
         * holder.
         */
        private void bindCard(CardPopularHolder holder, int bindIndex) {

            if (bindCreateButton(holder, bindIndex)) {
                return;
            }

            if (hasCards()) {

                // For example, when not full, position 2 reads cards[1]; when full, position 2
                // reads cards[2]. When full and the list is empty, the single item binds nothing.
                final int index = isFullMode() ?  bindIndex : bindIndex - 1;//已满时不显示按钮
                final CirclePopularCard item = cards.get(index);
                holder.title.setText(item.title);
                if (item.redPointCount > 0) {
                    holder.redPoint.setText(String.valueOf(item.redPointCount));
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(this);
                holder.itemView.setId(R.id.circle_item_cover);
                holder.itemView.setTag(R.id.circle_item_tag, item);

                holder.cover.setBackground(null);
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                CircleUtil.loadImage(context, holder.cover, item.cover.url);

                // As in the find adapter, only the row's last card gets 16dp on the right.
                if (bindIndex == getItemCount() - 1) {//最后一项设置聚右
                    holder.itemView.setPadding(DensityUtils.dp2px(context, 10), 0, DensityUtils.dp2px(context, 16), 0);
                } else {
                    holder.itemView.setPadding(DensityUtils.dp2px(context, 10), 0, 0, 0);
                }
            }
        }

        /**
         * 创建圈子按钮
         */
        private boolean bindCreateButton(CardPopularHolder holder, int bindIndex) {
            // Returns true only for position 0 when not full. The caller then skips card binding
            // for that holder.
            boolean result = false;

            if (!isFullMode()) {//未满时显示按钮
                if (bindIndex == 0) {
                    holder.title.setText(context.getString(R.string.circle_foucs_more));
                    holder.redPoint.setVisibility(View.GONE);
                    holder.cover.setImageResource(R.drawable.circle_icon_foucs_more_black);
                    holder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder.itemView.setId(R.id.circle_item_first);
                    holder.itemView.setOnClickListener(this);
                    holder.itemView.setPadding(DensityUtils.dp2px(context, 16), 0, 0, 0);

                    result = true;
                }
            }

            return result;
        }

        public static class CardPopularHolder extends RecyclerView.ViewHolder {

            public TextView title;

            public TextView redPoint;

            public ImageView cover;

            public CardPopularHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.circle_hot_circle_title);
                redPoint = itemView.findViewById(R.id.circle_hot_red_point);
                cover = itemView.findViewById(R.id.circle_hot_circle_cover);
            }
        }
    }

    /**
     * Gives every item the same left and right offsets, both taken from its fields.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int left;
        private int right;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = right;
            outRect.left = left;
        }
    }

    /**
     * Class-wide and written only by setSceneCounts in the code here. It is volatile, so a write
     * is seen by every thread that reads it later.
     */
    public volatile static int sceneType;

    /**
     * Class-wide count of joined circles, written by setSceneCounts. CircleCardAdapter reads it to
     * choose between full mode and the create tile.
     */
    public volatile static int joinedCount;

    /**
     * Animates in the item of the given tag (CircleListItemModel.getTag), if the list holds it.
     */
    public void insertItemByTag(IRecyclerView recyclerView, int tag) {
        // The tag is the position stamped at the item's last bind, so the item found is the first
        // one whose latest bind was at that position.
        int index = indexOfTag(tag);
        if (index >= 0) {
            insertItem(recyclerView, index);
        }
    }

    /**
     * Rebinds the item of the given tag, if the list holds it.
     */
    public void refreshItemByTag(IRecyclerView recyclerView, int tag) {
        int index = indexOfTag(tag);
        if (index >= 0) {
            refreshItem(recyclerView, index);
        }
    }

    /**
     * Takes out the item of the given tag; when the list no longer holds it (the caller removed it
     * already) the list is rebound as a whole.
     */
    public void removeItemByTag(IRecyclerView recyclerView, int tag) {
        int index = indexOfTag(tag);
        if (index >= 0) {
            // The item leaves the backing list before removeItem runs, so the superclass step sees
            // the list already shortened.
            items.remove(index);
            removeItem(recyclerView, index);
        } else {
            // When no item has the tag, the whole list is rebound instead of removing a row.
            refreshItems(recyclerView);
        }
    }

    /**
     * Rebinds the card group of the item type: all its rows share one cached adapter and one list.
     */
    public void refreshType(int itemType) {
        // Only the cached nested adapter is told to rebind. A type with no cached adapter is left
        // as it is.
        RecyclerView.Adapter adapter = adapterCache.get(adapterKey(itemType));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans from the start and returns the first matching index, skipping null entries. A null
     * list, or no match, gives -1.
     */
    private int indexOfTag(int tag) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && items.get(i).getTag() == tag) {
                return i;
            }
        }
        return -1;
    }
}
