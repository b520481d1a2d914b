/*
 * Receives click callbacks from circle list rows, logs analytics for some of them, and passes each
 * action to CircleItemClickHandler, always tagged with the fromPage source. The same object also
 * listens to the post management menu: onMoreClick shows a popup with this object as its listener,
 * and onMenuItemClick finds the row through a tag on the anchor view. Both delete paths send post
 * state 5 and then remove the row, but only when the adapter is a CircleListAdapter. The pin and
 * featured toggles flip the model locally, send a state code and redraw the whole list.
 */
package com.module.base.circle.detail.listener;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.module.base.R;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.adapter.ICircleListAdapterListener;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.widget.CircleManagePostMenuListener;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.models.FeedBackDialogFragment;
import com.module.base.util.CircleCoreUtil;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;

/**
 * 描述：圈子列表监听
 */
public class CircleListAdapterListenerImpl implements ICircleListAdapterListener, CircleManagePostMenuListener {

    /**
     * The source label that is passed to analytics reports and to every server request made from
     * this listener.
     */
    private String fromPage;
    private BaseRecyclerAdapter adapter;
    private Fragment fragment;
    /**
     * Created on the first "more" click and reused for every later row.
     */
    private PopupWindow popupWindow;

    public CircleListAdapterListenerImpl (String fromPage, Fragment fragment, BaseRecyclerAdapter adapter) {
        this.fromPage = fromPage;
        this.adapter = adapter;
        this.fragment = fragment;
    }

    @Override
    public void onItemClick (View component, CircleListItemModel item) {
        CircleReportAgent.reportItemClick( fromPage, item );
        CircleItemClickHandler.openItem( component, item );
    }

    @Override
    public void onPostClick (View component, CirPostModel post) {
        CircleReportAgent.reportPostClick( fromPage, post );
        CircleItemClickHandler.openPost( component, post );
    }

    @Override
    public void onCircleClick (View component, CirCircleModel item) {

    }

    @Override
    public void onCircleAttentionClick (View component, CircleListItemModel item) {
        // Only circle rows can be joined. No status callback is passed, so the row is not redrawn
        // from here, and the model flag changes only after the server succeeds.
        if (item.data instanceof CirCircleModel) {
            // 加入状态
            CircleItemClickHandler.toggleCircleJoin( fromPage, component.getContext(), (CirCircleModel) item.data, null );
        }
    }

    @Override
    public void onVideoClick (View component, CircleListItemModel circle) {
        // Launching the player needs an Activity context; otherwise the click is dropped without
        // being reported.
        if (component.getContext() instanceof Activity) {
            CircleReportAgent.reportItemClick( fromPage, circle );
            CircleItemClickHandler.playItemVideo( (Activity) component.getContext(), circle );
        }
    }

    @Override
    public void onImageClick (View component, CircleListItemModel item,int index) {
        if (component.getContext() instanceof Activity && item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            // Posts that have a video open the player instead of the image viewer, and the tapped
            // index is then ignored.
            if (post.hasVideo()) {
                onVideoClick( component, item );
            } else {
                CircleReportAgent.reportItemClick( fromPage, item );
                CircleItemClickHandler.openImagePreview((Activity) component.getContext(), post.getCircleId(), post.getPostId(), post.getImages(), index );
            }
        }
    }

    @Override
    public void onMoreClick (View component, CircleListItemModel item) {
        if (item.data instanceof CirPostModel) {
            if (popupWindow == null) {
                popupWindow = CirclePopupWindow.createPostMenu( component.getContext() );
            }
            // Menu selections come back through onMenuItemClick because this object is passed as
            // the listener.
            CirclePopupWindow.showPostMenu(popupWindow, component, false, this);
        }
    }

    @Override
    public void onDeleteClick (View component, CircleListItemModel item) {
        // Deletes the post as the post menu's delete does.
        if (!(item.data instanceof CirPostModel) || CircleCoreUtil.PostCreate.isVirPostId( ((CirPostModel) item.data).getPostId() )) {
            // Posts with a virtual id are skipped, so neither the server call nor the removal
            // happens for them.
            return;
        }
        // The request is sent and the row is removed right away, without waiting for the result,
        // so the row disappears whatever the server answers.
        CircleItemClickHandler.setPostState( (CirPostModel) item.data, 5, fromPage );
        if (adapter instanceof CircleListAdapter) {
            int position = ((CircleListAdapter) adapter).indexOfItem( item );
            // A negative or out-of-range index is skipped, so remove and notifyItemRemoved never
            // get a bad position.
            if (position >= 0 && position < adapter.getItemCount()) {
                ((CircleListAdapter) adapter).getItems().remove( position );
                adapter.notifyItemRemoved( position );
            }
        }
    }

    @Override
    public void onShareClick (View component, CircleListItemModel item) {
        // component is null-checked here, unlike in the other handlers, and sharing needs an
        // Activity to host its UI.
        if (component != null && component.getContext() instanceof Activity) {
            CircleItemClickHandler.shareItem( (Activity) component.getContext(), null, item, fromPage, "post_detail_share" );
        }
    }

    @Override
    public void onLikeClick (View component, CircleListItemModel item) {
        // 喜欢点击事件
        CircleItemClickHandler.toggleLike( fromPage, component, item );
    }

    @Override
    public void onReportClick (View component, CircleListItemModel item) {
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel) item.data;
            // A circle with an empty or virtual id cannot be reported, and the feedback dialog is
            // hosted by the stored fragment.
            if (TextUtils.isEmpty( circle.getCircleId() ) || CircleCoreUtil.CircleCreate.isVirCircle( circle )) {
                return;
            }
            FeedBackDialogFragment.showForCircle( fragment, component, circle );
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel) item.data;
            if (TextUtils.isEmpty( post.getPostId() ) || CircleCoreUtil.PostCreate.isVirPost( post )) {
                return;
            }
            FeedBackDialogFragment.showForPost( fragment, component, post );
        }
    }

    @Override
    public void onMenuItemClick (View selfView,View component) {
        // 帖子管理
        if (!(component.getTag( R.id.circle_item_tag ) instanceof CircleListItemModel)) {
            // The clicked row's model is read from the circle_item_tag on the anchor view, and
            // without it the menu does nothing.
            return;
        }
        CircleListItemModel item = (CircleListItemModel) component.getTag( R.id.circle_item_tag );
        if (!(item.data instanceof CirPostModel)) {
            return;
        }
        CirPostModel model = (CirPostModel) item.data;
        if (CircleCoreUtil.PostCreate.isVirPostId( model.getPostId() )) {
            return;
        }
        if (selfView.getId() == R.id.circle_menu_top_tv) {
            // 置顶
            model.setIsTop( !model.isTop() );
            // The state code follows the new flag: a post that is not pinned becomes pinned and
            // sends 1, and unpinning sends 2.
            CircleItemClickHandler.setPostState( model, model.isTop() ? 1 : 2, fromPage );
            // No position is looked up on this path, so the whole list is redrawn to show the new
            // badge.
            adapter.notifyDataSetChanged();
        } else if (selfView.getId() == R.id.circle_menu_fine_tv) {
            // 精华
            model.setIsFine( !model.isFine() );
            // The featured toggle follows the same pattern and sends 3 when the post becomes
            // featured, 4 when it stops being featured.
            CircleItemClickHandler.setPostState( model, model.isFine() ? 3 : 4, fromPage );
            adapter.notifyDataSetChanged();
        } else if (selfView.getId() == R.id.circle_menu_delete_tv) {
            // 删除
            CircleItemClickHandler.setPostState( model, 5, fromPage );
            if (adapter instanceof CircleListAdapter) {
                int position = ((CircleListAdapter) adapter).indexOfItem( item );
                if (position >= 0 && position < adapter.getItemCount()) {
                    ((CircleListAdapter) adapter).getItems().remove( position );
                    adapter.notifyItemRemoved( position );
                }
            }
        }
    }
}
