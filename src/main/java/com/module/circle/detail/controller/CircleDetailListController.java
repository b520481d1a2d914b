/*
 * Drives a RecyclerView of circle rows from one list of CircleListItemModel that the controller
 * edits before telling CircleListPlusAdapter which rows changed. The constructor wires the
 * adapter, the attach listener and a divider, then calls onInit; subclasses hook in through
 * onInit, addHeaderItem and onListChanged, which setDataWithType and addData call around each
 * change. Posts are wrapped by buildItems with the post id as key and a row type, skipping rows
 * already present. Clicks arrive through the adapter listener and the post menu listener and go to
 * CircleItemClickHandler with reporting.
 */
package com.module.circle.detail.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ListUtils;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CircleManagePostMenuListener;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.main.ui.CommonDividerLinearItemDecoration;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.skin.SkinHelper;
import com.module.base.util.CircleCoreUtil;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;
import com.module.circle.detail.adapter.CircleListPlusAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle list controller
 */
public class CircleDetailListController<T extends CirPostModel> implements RecyclerView.OnChildAttachStateChangeListener, ICircleListAdapterListener, CircleManagePostMenuListener {

    /**
     * Set to null by release; methods that check it do nothing afterwards.
     */
    protected CircleListPlusAdapter adapter;
    protected IRecyclerView recyclerView;
    /**
     * The same list object is passed to the adapter's constructor, and row indexes from the
     * adapter are used to edit it.
     */
    protected List<CircleListItemModel> items;
    protected String pageName;
    protected String circleId;
    /**
     * Made on the first onMoreClick and reused for later menus.
     */
    private PopupWindow popupWindow;
    /**
     * Only gates the base onChildViewAttachedToWindow report.
     */
    private boolean reportEnabled = true;
    protected Fragment fragment;

    public CircleDetailListController(String pageName, IRecyclerView recyclerView, Fragment fragment, int displayMode) {
        this.pageName = pageName;
        this.recyclerView = recyclerView;
        this.fragment = fragment;
        // A change duration of 0 means refreshed rows update without a change animation.
        this.recyclerView.getItemAnimator().setChangeDuration(0);
        // Created before the adapter, which is built over it.
        items = new ArrayList<>();
        adapter = new CircleListPlusAdapter(recyclerView.getContext(), items);
        adapter.setDisplayMode(displayMode);
        adapter.setListener(this);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addOnChildAttachStateChangeListener(this);
        addDivider();
        // Runs last, so a subclass onInit sees a ready adapter and list, but it runs before the
        // subclass's own field initializers.
        onInit();
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public boolean isEmpty() {
        return ListUtils.isEmpty(this.items);
    }


    public void release() {
        if (adapter != null) {
            // The attach listener is removed below as well, so show reports stop after release.
            adapter.releaseContext();
            adapter = null;
        }
        if(recyclerView != null){
            recyclerView.removeOnChildAttachStateChangeListener(this);
            recyclerView = null;
        }
    }

    public List<CircleListItemModel> getItems() {
        return items;
    }

    public boolean setData(List<T> list) {
        if (adapter == null) {
            return false;
        }

        // Base rows use type 3; posts are prepared only after the list is rebuilt.
        setDataWithType(list, 3);
        CircleUtil.preparePosts(list);

        return true;
    }

    protected void setDataWithType(List<T> list, int type) {
        // Full rebuild: clear, header first if a subclass adds one, then posts, then onListChanged
        // and a full refresh.
        items.clear();
        addHeaderItem();

        if (!ListUtils.isEmpty(list)) {
            items.addAll(buildItems(list, type));
        }

        onListChanged();
        adapter.refreshItems(recyclerView);
    }

    public void loadData(List<T> list, boolean append) {
        addData(list, append, 3, 0);
    }

    protected void addData(List<T> list, boolean append, int type, int insertPosition) {
        if (adapter == null) {
            return;
        }

        // Returns early without an adapter, or when ListUtils.isEmpty reports nothing new after
        // duplicates are dropped.
        List<CircleListItemModel> models = buildItems(list, type);
        if (ListUtils.isEmpty(models)) {
            return;
        }

        addHeaderItem();
        if (append) {
            items.addAll(models);
            onListChanged();
            // Example: with 10 rows before and 4 new ones, items has 14 and the range starts at 10
            // for 4 rows.
            adapter.insertItemRange(recyclerView, items.size() - models.size(), models.size());
        } else {
            // insertPosition is 0 here and 1 in subclasses that keep a header at index 0.
            items.addAll(insertPosition, models);
            onListChanged();
            adapter.insertItemRange(recyclerView, insertPosition, models.size());
        }
    }

    // 子类自行添加头部
    public boolean addHeaderItem() {
        // Returns whether a header row was added; the base adds none.
        return false;
    }

    // 列表刷新
    protected void onListChanged() {

    }

    public void updatePostId(String oldPostId, String newId) {
        if (TextUtils.isEmpty(newId) || adapter == null) {
            return;
        }

        // Keys are post ids, so the row is found by the old id.
        int position = adapter.indexOfItemByKey(oldPostId);
        if (position < 0) {
            return;
        }

        CircleListItemModel model = adapter.getItemAt(position);
        if (model == null || !CirPostModel.class.isInstance(model.data)) {
            return;
        }
        model.key = newId;

        CirPostModel post = (CirPostModel) model.data;
        // State is cleared under the old id before the id changes; afterwards the post is cached
        // under the new id and the row redrawn.
        CircleUtil.clearPostState(post.getPostId());
        post.setPostId(newId);
        CircleUtil.cachePost(post);
        adapter.refreshItem(recyclerView, position);
    }

    public void removeItem(String id) {
        if (adapter == null) {
            return;
        }

        int index = adapter.indexOfItemByKey(id);
        // Index -1 from an unknown key, or one past the end, leaves everything as is.
        if (index < 0 || index >= adapter.getItemCount()) {
            return;
        }
        items.remove(index);
        adapter.removeItem(recyclerView, index);
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.refreshItems(recyclerView);
        }
    }

    public void clearData() {
        if (items != null) {
            items.clear();
        }
        if (adapter != null) {
            adapter.refreshItems(recyclerView);
        }
    }

    public void addDivider() {

        // Night mode is read once here, so the drawable chosen stays for this decoration.
        boolean isNight = SkinHelper.isNightMode();
        Context context = recyclerView.getContext();

        CommonDividerLinearItemDecoration decoration = new CommonDividerLinearItemDecoration(2, ContextCompat.getDrawable(context, isNight ? R.drawable.skin_circle_linear_itemdecoration_night : R.drawable.circle_skin_circle_linear_itemdecoration), false, false, 0, null);
        recyclerView.addItemDecoration(decoration);
    }

    protected void onInit() {
    }

    protected ArrayList<CircleListItemModel> buildItems(List<T> posts, int type) {
        // A null input gives null, which addData treats as empty; setDataWithType only calls this
        // with a non-empty list.
        if (posts == null) {
            return null;
        }
        ArrayList<CircleListItemModel> postItems = new ArrayList<>();
        for (T post : posts) {
            CircleListItemModel item = CircleListItemModel.createWithKey(post.getPostId(), post);
            item.type = type;
            CircleUtil.cachePost(post);
            item.data = post;
            // contains decides duplicates; a post already listed is still cached but gets no new
            // row.
            if (!items.contains(item)) {
                postItems.add(item);
            }
        }
        return postItems;
    }

    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onCircleClick(View view, CirCircleModel model) {

    }

    @Override
    public void onCircleAttentionClick(View view, CircleListItemModel model) {
        // Only circle rows toggle joining; other rows are ignored.
        if (model.data instanceof CirCircleModel) {
            CircleItemClickHandler.toggleCircleJoin(pageName, view.getContext(), (CirCircleModel) model.data, null);
        }
    }

    public void notifyItemChanged(int position) {
        adapter.refreshItem(recyclerView, position);
    }

    public void setReportEnabled(boolean enabled) {
        this.reportEnabled = enabled;
    }

    @Override
    public void onItemClick(View view, CircleListItemModel model) {
        CircleReportAgent.reportItemClick(pageName, model);
        CircleItemClickHandler.openItem(view, model);
    }

    @Override
    public void onPostClick(View view, CirPostModel post) {
        CircleReportAgent.reportPostClick(pageName, post);
        CircleItemClickHandler.openPost(view, post);
    }

    @Override
    public void onVideoClick(View view, CircleListItemModel model) {
        // Needs an Activity context to play the video; otherwise the click does nothing.
        if (recyclerView.getContext() instanceof Activity) {
            CircleReportAgent.reportItemClick(pageName, model);
            CircleItemClickHandler.playItemVideo((Activity) recyclerView.getContext(), model);
        }
    }

    @Override
    public void onImageClick(View view, CircleListItemModel model, int position) {
        if (recyclerView.getContext() instanceof Activity) {
            if (model.data instanceof CirPostModel) {
                CirPostModel post = (CirPostModel) model.data;
                // Video posts go to onVideoClick so the tap plays instead of previewing; position
                // is the tapped image index.
                if (post.hasVideo()) {
                    onVideoClick(view, model);
                    return;
                }
                CircleReportAgent.reportItemClick(pageName, model);
                CircleItemClickHandler.openImagePreview((Activity) recyclerView.getContext(), post.getCircleId(), post.getPostId(), post.getImages(), position);
            }
        }
    }

    @Override
    public void onMoreClick(View view, CircleListItemModel model) {
        if (model.data instanceof CirPostModel) {
            if (popupWindow == null) {
                popupWindow = CirclePopupWindow.createPostMenu(view.getContext());
            }
            // This controller is the menu listener, so the chosen entry comes back to
            // onMenuItemClick.
            CirclePopupWindow.showPostMenu(popupWindow, view, false, this);
        }
    }

    @Override
    public void onShareClick(View view, CircleListItemModel model) {
        if (recyclerView != null && recyclerView.getContext() instanceof Activity) {
            // Uses circleId from setCircleId.
            CirCircleModel circle = CircleUtil.findCircle(circleId);
            CircleItemClickHandler.shareItem((Activity) recyclerView.getContext(), circle, model, pageName, "post_detail_share");
        }
    }

    @Override
    public void onLikeClick(View view, CircleListItemModel model) {
        CircleItemClickHandler.toggleLike(pageName, view, model);
    }

    @Override
    public void onReportClick(View view, CircleListItemModel model) {
        if (model.data instanceof CirCircleModel) {
            CirCircleModel circleModel = (CirCircleModel) model.data;
            // Empty ids and virtual circles get no feedback dialog; posts below follow the same
            // rule.
            if (!TextUtils.isEmpty(circleModel.getCircleId()) && !CircleCoreUtil.CircleCreate.isVirCircle(circleModel)) {
                FeedBackDialogFragment.showForCircle(fragment, view, circleModel);
            }
        } else if (model.data instanceof CirPostModel) {
            CirPostModel postModel = (CirPostModel) model.data;
            if (!TextUtils.isEmpty(postModel.getPostId()) && !CircleCoreUtil.PostCreate.isVirPost(postModel)) {
                FeedBackDialogFragment.showForPost(fragment, view, postModel);
            }
        }
    }

    @Override
    public void onDeleteClick(View view, CircleListItemModel model) {
        // Deletes the post as the post menu's delete does.
        if (!(model.data instanceof CirPostModel) || CircleCoreUtil.PostCreate.isVirPostId(((CirPostModel) model.data).getPostId())) {
            return;
        }
        // State 5 is sent before the row leaves the list.
        CircleItemClickHandler.setPostState((CirPostModel) model.data, 5, pageName);
        int index = adapter.indexOfItem(model);
        if (index >= 0 && index < items.size()) {
            items.remove(index);
        }
        adapter.removeItem(recyclerView, index);
    }

    @Override
    public void onMenuItemClick(View view, View targetView) {
        // targetView is the row that opened the menu; its tag holds the row model.
        if (!(targetView.getTag(R.id.circle_item_tag) instanceof CircleListItemModel)) {
            return;
        }
        CircleListItemModel model = (CircleListItemModel) targetView.getTag(R.id.circle_item_tag);
        if (!(model.data instanceof CirPostModel)) {
            return;
        }
        CirPostModel postModel = (CirPostModel) model.data;
        if (CircleCoreUtil.PostCreate.isVirPostId(postModel.getPostId())) {
            return;
        }
        if (view.getId() == R.id.circle_menu_top_tv) {
            // 置顶 ,更新相应的item
            postModel.setIsTop(!postModel.isTop());
            // The flag is toggled, then the new state is sent: a post that was not on top becomes
            // top and sends 1, toggling back sends 2; fine works the same with 3 and 4.
            CircleItemClickHandler.setPostState(postModel, postModel.isTop() ? 1 : 2, pageName);
            adapter.refreshItem(recyclerView, adapter.indexOfItem(model));
        } else if (view.getId() == R.id.circle_menu_fine_tv) {
            // 加精,更新相应的item
            postModel.setIsFine(!postModel.isFine());
            CircleItemClickHandler.setPostState(postModel, postModel.isFine() ? 3 : 4, pageName);
            adapter.refreshItem(recyclerView, adapter.indexOfItem(model));
        } else if (view.getId() == R.id.circle_menu_delete_tv) {
            // 帖子删除
            CircleItemClickHandler.setPostState(postModel, 5, pageName);
            int index = adapter.indexOfItem(model);
            if (index >= 0 && index < items.size()) {
                items.remove(index);
            }
            adapter.removeItem(recyclerView, index);
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // setReportEnabled(false) stops these reports.
        if (!reportEnabled) {
            return;
        }
        Object tag = view.getTag(R.id.circle_item_tag);
        if (tag instanceof CircleListItemModel) {
            CircleReportAgent.reportShow(pageName, ((CircleListItemModel) tag).data);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {

    }

    public void clearAll() {
        items.clear();
        // Notifies with notifyDataSetChanged; subclasses clear their own data before calling this.
        adapter.notifyDataSetChanged();
    }
}
