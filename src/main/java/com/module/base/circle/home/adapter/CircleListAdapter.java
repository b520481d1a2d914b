/*
 * Feeds a RecyclerView from a list of CircleListItemModel rows, where each row's type picks one of
 * four layouts: a plain circle card, a circle card with up to two of its posts, a single post, or
 * a profile header. onBindViewHolder resolves each row's data, reloading it by key when the stored
 * object has the wrong class, and then hands it to a bind method. Each bind method fills small
 * holder objects and tags every clickable child with the row. All tagged children share one
 * onClick, which debounces through lastClickTime and then either forwards the click by view id to
 * the listener or opens a screen through the routers. Mode and visibility flags are read during
 * each bind, so a change to them shows only on rows bound after it.
 */
package com.module.base.circle.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.exoplayer.ExoController;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.account.AccountInfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.post.ui.widget.PlayImageView;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.AtUserInfo;
import com.module.base.circle.widget.CircleImageGridView;
import com.module.base.controller.AccountCoreController;
import com.module.base.router.AccountRouter;
import com.module.base.router.CircleRouter;
import com.module.base.router.IMRouter;
import com.module.base.router.controller.NewsContract;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;
import com.module.base.util.ViewUtil;
import com.module.base.widget.IYouTubeRelativeLayout;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.open.widget.IRatioImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three click interfaces so the adapter itself listens to tagged child views, to post
 * rows inside circle cards and to image grids; these paths reach the single listener field through
 * onClick, onPostClick and onItemClick.
 */
public class CircleListAdapter
        extends BaseRecyclerAdapter
        implements View.OnClickListener,
        CircleShowPostListAdapter.OnItemClickListener,
        CircleImageGridView.OnItemClickListener {

    /**
     * Receives most clicks. When it is null, onClick logs and drops every event, and grid and post
     * taps are ignored.
     */
    protected ICircleListAdapterListener listener;
    /**
     * Used for image loading, string lookup and navigation. The avatar and add-friend click
     * branches cast it to Activity, so it has to be an Activity there.
     */
    protected Context context;
    protected LayoutInflater inflater;
    protected List<CircleListItemModel> items;
    /**
     * Time in ms of the last accepted click. onClick and onPostClick share it, so both paths obey
     * one 500 ms window.
     */
    protected long lastClickTime;
    /**
     * Read by bindPost: values 1 and 2 show each post's more icon, and any other value hides it.
     */
    protected int manageMode = 0;
    /**
     * Gates only the user icon and name clicks that open a user page.
     */
    protected boolean interactive = true;
    /**
     * When false, the fine and top badges on posts stay hidden whatever the model says.
     */
    protected boolean showBadges = true;
    protected boolean showCover = false;
    /**
     * When false, bindCircleHeader hides the join button on every circle card.
     */
    protected boolean showFollowButton = true;
    /**
     * Read in bindPost for shared posts whose layout has a circle info block.
     */
    protected boolean showCircleName = true;
    /**
     * When true and the first row has type 4, bindUserInfo puts that header account's name and
     * avatar on every card instead of each model's own.
     */
    protected boolean useFirstItemAsHeader = false;
    /**
     * 展示模式
     */
    protected int displayMode;
    /**
     * 当前item信息;
     */
    protected CircleListItemModel currentItem;
    /**
     * Passed to CircleReportAgent.reportClick for the default item click and for taps in a shared
     * post's photo grid.
     */
    protected String reportPage;

    /**
     * Keeps the given list reference itself. Later edits through appendItems,
     * replaceItemsKeepingHead or the caller all change what the adapter shows.
     */
    public CircleListAdapter(Context context, List<CircleListItemModel> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }
    /**
     * Same as the two-argument form, plus the flag that makes bindUserInfo borrow the header row's
     * name and avatar.
     */
    public CircleListAdapter(Context context, List<CircleListItemModel> items, boolean useFirstItemAsHeader) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.useFirstItemAsHeader = useFirstItemAsHeader;
    }

    /**
     * 设置展示模式;
     */
    public void setDisplayMode(int displayMode) {
        // Only value 1 is checked. In bindPost it shows the delete icon on each post, and a tap on
        // that icon reaches onDeleteClick.
        this.displayMode = displayMode;
    }

    public void releaseContext() {
        // Drops the adapter's reference to the context. Because of the null check, calling this
        // again does nothing.
        if (context != null) {
            context = null;
        }
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    public List<CircleListItemModel> getItems() {
        // Returns the list the adapter reads, so edits to it change what is shown.
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the row's type field (see getItemViewType): 1 plain circle, 2 circle
        // with posts, 3 post, 4 profile header. Each holder class matches the cast made for that
        // type in onBindViewHolder.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new CircleBaseViewHolder(
                        inflater.inflate(R.layout.circle_list_item_circle_normal, parent, false));
                break;
            case 2:
                // CircleShowPostViewHolder extends CircleBaseViewHolder, so the shared circle
                // header and detail binders work on it too.
                viewHolder = new CircleShowPostViewHolder(inflater.inflate(R.layout.circle_list_item_circle_show_post, parent, false));
                break;
            case 3:
                viewHolder = new PostViewHolder(inflater.inflate(R.layout.circle_list_item_post, parent, false));
                break;
            case 4:
                viewHolder = new PersonalCenterViewHolder(inflater.inflate(R.layout.personal_center_head, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Stored in the field as well, because bindPost passes currentItem rather than its own
        // item argument to the share binders. During this call both refer to the same row.
        currentItem = items.get(position);
        // Tagging the root lets onClick recover the row. The bind methods put the same tag on
        // clickable children.
        holder.itemView.setTag(R.id.circle_item_tag, currentItem);
        holder.itemView.setOnClickListener(this);
        switch (currentItem.type) {
            case 1:
                // A row may carry only a key. When data is not a circle, it is looked up by key
                // and written back into the row, so a circle that is found is reused on the next
                // bind. If the lookup gives null, bindCircle returns without binding.
                if (!CirCircleModel.class.isInstance(currentItem.data)) {
                    // 根据key重新获取数据
                    currentItem.data = CircleUtil.findCircle(currentItem.key);
                }
                bindCircle((CircleBaseViewHolder) holder, (CirCircleModel) currentItem.data, currentItem);
                break;
            case 2:
                // Same lookup as type 1. bindShowPostCircle also returns early on a null result.
                if (!CirCircleModel.class.isInstance(currentItem.data)) {
                    // 根据key重新获取数据
                    currentItem.data = CircleUtil.findCircle(currentItem.key);
                }
                bindShowPostCircle((CircleShowPostViewHolder) holder, (CirCircleModel) currentItem.data, currentItem);
                break;
            case 3:
                // Posts are reloaded from CircleUtil's post cache by key. A null result makes
                // bindPost return before binding.
                if (!CirPostModel.class.isInstance(currentItem.data)) {
                    // 根据key重新获取数据
                    currentItem.data = CircleUtil.getCachedPost(currentItem.key);
                }
                bindPost((PostViewHolder) holder, (CirPostModel) currentItem.data, currentItem);
                break;
            case 4:
                // There is no type check or reload here: the data must already be an AccountInfo,
                // or the cast throws.
                bindPersonalCenter((PersonalCenterViewHolder) holder, (AccountInfo) currentItem.data, currentItem);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // switch on the same values.
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CircleListItemModel getItemAt(int position) {
        // Bounds-checked access. It gives null for a negative or too large position, or when there
        // is no list.
        CircleListItemModel item = null;
        if (items != null && position < items.size() && position >= 0) {
            item = items.get(position);
        }
        return item;
    }

    public int indexOfItem(CircleListItemModel item) {
        // Matches with the models' equals. It gives -1 when the row is absent or there is no list.
        return items == null ? -1 : items.indexOf(item);
    }

    /**
     * 如果没有找到，则返回-1
     */
    public int indexOfItemByKey(String key) {
        // Linear scan for the first row whose key equals the given one. An empty or null key
        // returns -1 without scanning. Example: keys [a, b, b] and key b give 1.
        int index = -1;
        if (!TextUtils.isEmpty(key) && items != null && items.size() > 0) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (key.equals(items.get(i).key)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public void setManageMode(int manageMode) {
        this.manageMode = manageMode;
    }

    public void setListener(ICircleListAdapterListener listener) {
        this.listener = listener;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public void onClick(View v) {
        // Three checks gate everything: the view carries a row tag, at least 500 ms have passed
        // since the last accepted click, and a listener exists. Example: a click accepted at 1000
        // ms sets lastClickTime; a click at 1300 ms is dropped (300 < 500) and one at 1600 ms goes
        // through.
        long curTime = System.currentTimeMillis();
        boolean instanceof_CircleListItemModel = v.getTag(R.id.circle_item_tag) instanceof CircleListItemModel;
        boolean in_timeInterval = (curTime - lastClickTime) < 500;
        boolean adapterListener_is_null = (listener == null);
        if (!instanceof_CircleListItemModel || in_timeInterval || adapterListener_is_null) {
            // The logged flags show which checks failed. The first one is true when the row tag is
            // missing.
            LogFactory.createLog("#AlnedexHotoday").i(
                    "instanceof CircleListItemModel:%s, "
                            + "click in TimeInterval:%s, "
                            + "adapterListener is null:%s",
                    !instanceof_CircleListItemModel,
                    in_timeInterval, adapterListener_is_null);
            return;
        }
        // Only accepted clicks move the window, so a dropped click never extends it.
        lastClickTime = curTime;
        CircleListItemModel item = (CircleListItemModel) v.getTag(R.id.circle_item_tag);
        int id = v.getId();
        // Dispatch is by view id. Ids not listed below fall through to handleCustomClick and then
        // to the default item click.
        if (id == R.id.circle_list_share_tv) {// 分享
            listener.onShareClick(v, item);
        } else if (id == R.id.circle_list_praise_tv) {// 点赞
            listener.onLikeClick(v, item);
        } else if (id == R.id.post_delete) {// 删除帖子
            listener.onDeleteClick(v, item);
        } else if (id == R.id.circle_list_join_tv) {// 加入圈子
            listener.onCircleAttentionClick(v, item);
        } else if (id == R.id.circle_list_play_icon_iv) {// 封面视频播放
            listener.onVideoClick(v, item);
        } else if (id == R.id.post_list_more_iv) {// 帖子管理视图;
            listener.onMoreClick(v, item);
        } else if (id == R.id.circle_list_user_icon_iv
                || id == R.id.circle_list_user_name_tv) {
            // The user icon and name both carry the row tag set in bindUserInfo. When interactive
            // is false, tapping them does nothing.
            if (interactive) {
                AccountCoreController.openUserPage(item, context);
            }
        } else if (id == R.id.personal_center_avater) {
            // When CircleUserUtil.isOtherUser is true, the avatar URL is wrapped in a one-element
            // list and shown from index 0 in the image viewer. Otherwise the profile editor opens
            // for the header's user id.
            AccountInfo accountInfo = (AccountInfo) item.data;
            if (CircleUserUtil.isOtherUser(accountInfo.userId)) {
                ArrayList<CirImg> cirImgs = new ArrayList<>(1);
                CirImg cirImg = new CirImg();
                cirImg.setUrl(((AccountInfo) item.data).avatar);
                cirImgs.add(cirImg);
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "perfil_photo_click");
                CircleRouter.openImageViewer((Activity) context, cirImgs, 0, null);
            }
            else{
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "perfil_pic_click");
                CircleRouter.openProfileEditor(context, accountInfo.userId);
            }
        }else if(id == R.id.edit_info){
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"perfil_pic_click");
            AccountInfo accountInfo = (AccountInfo) item.data;
            CircleRouter.openProfileEditor(context, accountInfo.userId);
        }else if(id == R.id.add_friend){
            if(CircleUserUtil.isLoggedIn()){
                AccountInfo accountInfo = (AccountInfo) item.data;
                if(accountInfo.friendStatus == 2){
                    IMRouter.openChat(context, accountInfo.userId, accountInfo.userName, accountInfo.avatar);
                }else{
                    IMRouter.openAddFriend((Activity)context, accountInfo.userId);
                }
            }else{
                ARouter.getInstance().build("/news/third_login")
                        .withInt("extra_from", -1)
                        .navigation(context);
            }
        } else if (!handleCustomClick(v, item)) {
            CircleReportAgent.reportClick(reportPage, item.data);
            listener.onItemClick(v, item);
        }
    }

    /**
     * 自定义点击事件
     *
     * @return true:已处理; false:未处理
     */
    protected boolean handleCustomClick(View v, CircleListItemModel item) {
        // The default handles nothing, so every unmatched click reaches onItemClick.
        return false;
    }

    @Override
    public void onItemClick(CircleImageGridView parent, int index) {
        // The grid carries the row tag set in bindPost, and the tapped index goes to the listener
        // unchanged. Shared-post grids get their own listener in bindSharePost, so their taps do
        // not come here.
        if (listener != null && parent.getTag(R.id.circle_item_tag) instanceof CircleListItemModel) {
            listener.onImageClick(parent, (CircleListItemModel) parent.getTag(R.id.circle_item_tag), index);
        }
    }

    @Override
    public void onPostClick(View v, CirPostModel post) {
        long curTime = System.currentTimeMillis();
        // Shares lastClickTime with onClick, so a post tap within 500 ms of any accepted click is
        // dropped. A null post is dropped as well, without moving the window.
        if (post == null || (curTime - lastClickTime) < 500) {
            return;
        }
        lastClickTime = curTime;
        if (listener != null) {
            listener.onPostClick(v, post);
        }
    }

    /**
     * Adds two post rows under a circle card. Each row view holds its own divider under the same
     * id, so each divider lookup is scoped to its row.
     */
    class CircleShowPostViewHolder extends CircleBaseViewHolder {
        View post1;
        View post1Divider;
        View post2;
        View post2Divider;

        CircleShowPostViewHolder(View view) {
            super(view);
            post1 = view.findViewById(R.id.circle_list_posts_item1);
            post1Divider = post1.findViewById(R.id.circle_list_show_post_divider);
            post2 = view.findViewById(R.id.circle_list_posts_item2);
            post2Divider = post2.findViewById(R.id.circle_list_show_post_divider);
        }

        public void bindPosts(List<CirPostModel> posts) {
            // Shows at most two posts; any further entries are ignored. With one post, its divider
            // and the second row are hidden. With two, the divider sits between them and the
            // second row's divider is hidden. The list must not be empty, since get(0) is always
            // read.
            if (posts.size() == 1) {
                bindPostItem(post1, posts.get(0));
                post1Divider.setVisibility(View.GONE);
                post2.setVisibility(View.GONE);
            } else {
                bindPostItem(post1, posts.get(0));
                post1Divider.setVisibility(View.VISIBLE);
                bindPostItem(post2, posts.get(1));
                post2.setVisibility(View.VISIBLE);
                post2Divider.setVisibility(View.GONE);
            }
        }

        /**
         * Title and image views are optional in the row layout. A new click listener is set on
         * every bind, replacing the one left by the row's previous post, and taps go through
         * onPostClick's debounce.
         */
        public void bindPostItem(@NonNull final View itemView, final CirPostModel post) {
            TextView title = itemView.findViewById(R.id.circle_list_show_post_title_tv);
            ImageView image = itemView.findViewById(R.id.circle_list_show_post_image_iv);
            if (title != null) {
                title.setText(post.getText());
            }
            if (image != null) {
                CircleUtil.loadImage(itemView.getContext(), image, post.getIcon());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPostClick(v, post);
                }
            });
        }
    }

    /**
     * Binds nothing when the circle could not be resolved. Otherwise it binds the shared circle
     * header and detail, then the post rows, then the feature bar.
     */
    private void bindShowPostCircle(CircleShowPostViewHolder holder, CirCircleModel model, CircleListItemModel item) {
        if (model == null) return;
        bindCircleHeader(holder, model, item);
        bindCircleDetail(holder, model, item);
        List<CirPostModel> posts = model.getPosts();
        // post1 is made visible here because bindPosts sets only post2's visibility. With no
        // posts, both rows are hidden.
        if (posts != null && posts.size() != 0) {
            holder.post1.setVisibility(View.VISIBLE);
            holder.bindPosts(posts);
        } else {
            holder.post1.setVisibility(View.GONE);
            holder.post2.setVisibility(View.GONE);
        }
        bindFeatureBar(holder.featureBar, model.getShareCount(), model.getCommentCount(), model.getLikeCount(), model.isLike(), item);
    }

    private void bindCircle(CircleBaseViewHolder holder, CirCircleModel model, CircleListItemModel item) {
        // A plain circle card takes the same steps as the post-listing card, without the post
        // rows.
        if (model == null) return;
        bindCircleHeader(holder, model, item);
        bindCircleDetail(holder, model, item);
        bindFeatureBar(holder.featureBar, model.getShareCount(), model.getCommentCount(), model.getLikeCount(), model.isLike(), item);
    }


    /**
     * 98 dp converted to pixels once at construction, using the application rather than the
     * adapter context. It is the target width and height for each image in multi-image grids.
     * Example: at a density of 3.0 this is 294 px.
     */
    private int imageSizePx = DensityUtils.dp2px(BaseMainApplication.getInstance(), 98);

    private void bindCircleHeader(CircleBaseViewHolder holder, CirCircleModel model, CircleListItemModel item) {
        // Circle cards show the circle's update time where post cards show the post time.
        bindUserInfo(holder.userInfo, model.getUserName(), model.getIcon(), model.getUpdateTime(), item);
        if (holder.tag1 != null) {
            // The tag views show the first and second tags only when they exist and are non-empty.
            // Text is cleared as well as hidden, so a recycled view keeps no old tag.
            boolean tag1 = model.getTags() != null
                    && model.getTags().size() > 0
                    && !TextUtils.isEmpty(model.getTags().get(0));
            holder.tag1.setText(tag1 ? model.getTags().get(0) : null);
            holder.tag1.setVisibility(tag1 ? View.VISIBLE : View.GONE);
        }
        if (holder.tag2 != null) {
            boolean tag2 = model.getTags() != null
                    && model.getTags().size() > 1
                    && !TextUtils.isEmpty(model.getTags().get(1));
            holder.tag2.setText(tag2 ? model.getTags().get(1) : null);
            holder.tag2.setVisibility(tag2 ? View.VISIBLE : View.GONE);
        }
        if (holder.joinButton != null) {
            // Hidden when the circle's role id is 1 or the follow button is turned off. The tag
            // and listener are cleared too, so a recycled button cannot fire for a previous row.
            if (model.getRoleId() == 1 || !showFollowButton) {
                holder.joinButton.setVisibility(View.GONE);
                holder.joinButton.setTag(R.id.circle_item_tag, null);
                holder.joinButton.setOnClickListener(null);
            }
            else {
                // The selected state mirrors whether the circle is followed. A tap reaches
                // onCircleAttentionClick through onClick.
                holder.joinButton.setSelected(model.isAttention());
                holder.joinButton.setTag(R.id.circle_item_tag, item);
                holder.joinButton.setOnClickListener(this);
                holder.joinButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindCircleDetail(CircleBaseViewHolder holder, CirCircleModel model, CircleListItemModel item) {
        if (holder.title != null) {
            holder.title.setText(model.getTitle());
        }
        if (holder.desc != null) {
            // desc is true when the description is empty. In that case the view is cleared and
            // hidden.
            boolean desc = TextUtils.isEmpty(model.getDescription());
            holder.desc.setText(desc ? null : model.getDescription());
            holder.desc.setVisibility(desc ? View.GONE : View.VISIBLE);
        }
        bindCircleCover(model, holder.image, holder.playIcon, item);
    }

    protected void bindCircleCover(CirCircleModel model, ImageView image, ImageView playIcon, CircleListItemModel item) {
        if (image != null) {
            // A missing cover gives -1, which falls to the default branch like type 0, so no URL
            // is set. Only types 1 and 2 produce a URL, and each guards its own null parts.
            int coverType = model.getCover() == null ? -1 : model.getCoverType();
            String url = null;
            switch (coverType) {
                default:
                case 0:
                    // Every branch clears the colour filter, because a recycled view may still
                    // carry the tint from an earlier video cover. The tint comes back only after a
                    // video thumbnail loads.
                    image.setColorFilter(null);
                    break;
                case 1:// 图片封面
                    image.setColorFilter(null);
                    url = model.getCover().image == null ? null : model.getCover().image.getUrl();
                    break;
                case 2:// 视频封面
                    image.setColorFilter(null);
                    url = model.getCover().video == null
                            || model.getCover().video.getThumbnail() == null
                            ? null : model.getCover().video.getThumbnail().getUrl();
                    break;
            }
            // Video covers get a colour placeholder and all others a big placeholder. The load
            // callback passes the result to applyCoverFilter together with this bind's coverType.
            GlideImageLoader.getInstance().loadImage(context, image, url,
                    coverType == 2 ?
                            GlideImageLoader.getPlaceholderColorBg(0) : GlideImageLoader.getBigPlaceholder(0),
                    0, true, true, true, img -> applyCoverFilter(coverType, image, img));

        }
        if (playIcon != null) {
            // Only video covers get the play icon, the row tag and this click listener, so a tap
            // on the icon reaches onVideoClick.
            boolean isVideo = model.getCoverType() == 2;
            playIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            playIcon.setTag(R.id.circle_item_tag, isVideo ? item : null);
            playIcon.setOnClickListener(isVideo ? this : null);
        }
    }

    /**
     * Tints only video covers, and only when a loaded image arrived. Other cover types keep the
     * filter that bindCircleCover cleared.
     */
    private static void applyCoverFilter(int coverType, ImageView image, GlideImageLoader.GlideImg img) {
        switch (coverType) {
            case 1:// 图片封面
                break;
            case 2:// 视频封面
                if (img != null) {
                    image.setColorFilter(0x4c000000, PorterDuff.Mode.SRC_OVER);
                }
                break;
        }
    }

    protected void bindPost(PostViewHolder holder, CirPostModel model, CircleListItemModel item) {
        // Binds nothing when the post could not be resolved. Otherwise it fills, in order, user
        // info, badges, action icons, text, one of three content blocks and the feature bar.
        if (model == null) return;
        bindUserInfo(holder.userInfo, model.getUserName(), model.getIcon(), model.getPostTime(), item);
        if (holder.fineIcon != null) {
            // Each badge needs both its model flag and showBadges.
            holder.fineIcon.setVisibility(model.isFine() && showBadges ? View.VISIBLE : View.GONE);
        }
        if (holder.topIcon != null) {
            holder.topIcon.setVisibility(model.isTop() && showBadges ? View.VISIBLE : View.GONE);
        }
        if (holder.moreIcon != null) {
            // When hidden, the tag and listener are cleared so a recycled icon cannot send
            // onMoreClick for another row. The delete icon below follows the same pattern under
            // displayMode.
            boolean moreIcon = manageMode == 1
                    || manageMode == 2;
            if (moreIcon) {
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setTag(R.id.circle_item_tag, item);
                holder.moreIcon.setOnClickListener(this);
            }
            else {
                holder.moreIcon.setVisibility(View.GONE);
                holder.moreIcon.setTag(R.id.circle_item_tag, null);
                holder.moreIcon.setOnClickListener(null);
            }
        }
        if (holder.deleteIcon != null) {
            if (displayMode == 1) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setTag(R.id.circle_item_tag, item);
                holder.deleteIcon.setOnClickListener(this);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.deleteIcon.setTag(R.id.circle_item_tag, null);
                holder.deleteIcon.setOnClickListener(null);
            }
        }
        if (holder.textContent != null) {
            String text = model.getText();
            // A post with no text that shares news or another post shows the share string instead,
            // so its text view is not hidden further down.
            if (TextUtils.isEmpty(text) && (model.shareNews != null || model.sharePost != null)) {
                text = context.getString(R.string.share);
            }
            holder.textContent.setText(text);

            // Removes any movement method, so the text view does not handle link taps itself. Taps
            // on mentions are handled by the touch listener set below.
            holder.textContent.setMovementMethod(null);
            // idNameMap lists the mentions, each with start, end, id and name. Spans are built
            // only when it has entries.
            int atCount = model.idNameMap != null ? model.idNameMap.size() : 0;
            if (atCount > 0) {
                // Spans are laid over the text as it was actually set, which may be the share
                // string rather than the post text.
                final String finalText = holder.textContent.getText().toString();
                int textLength = finalText.length();
                final SpannableString spannableString = new SpannableString(finalText);
                for (final AtUserInfo atUserInfo : model.idNameMap) {
                    // A mention whose end lies past the text is skipped, since setSpan throws for
                    // an end beyond the text length.
                    if (atUserInfo.end > textLength) {
                        continue;
                    }
                    // Keeps the default link drawing from ClickableSpan but turns off the
                    // underline.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Only names starting with @ open a user home. substring(1, length -
                            // 1) drops both the first and the last character, so "@name_" becomes
                            // "name".
                            if (atUserInfo.name.startsWith("@")) {
                                AccountRouter.openUserHome(context, "" + atUserInfo.id, atUserInfo.name.substring(1, atUserInfo.name.length() - 1), "");
                            }
                        }
                    };
                    spannableString.setSpan(clickableSpan, atUserInfo.start, atUserInfo.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // setTextKeepState replaces the text while keeping the view's selection and scroll
                // state.
                holder.textContent.setTextKeepState(spannableString);
                // Finds the character under the finger and fires a mention span on ACTION_UP. Over
                // a span it returns true for both DOWN and UP, which consumes the touch so the
                // row's own click does not run. Anywhere else it returns false and the row handles
                // the tap.
                holder.textContent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean res = false;
                        TextView widget = (TextView) v;
                        CharSequence text = widget.getText();
                        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            // Touch coordinates are moved into layout space by subtracting padding
                            // and adding scroll before the line and character offset are looked
                            // up.
                            x -= widget.getTotalPaddingLeft();
                            y -= widget.getTotalPaddingTop();
                            x += widget.getScrollX();
                            y += widget.getScrollY();
                            Layout layout = widget.getLayout();
                            int line = layout.getLineForVertical(y);
                            int off = layout.getOffsetForHorizontal(line, x);
                            // A zero-length range at the offset returns every span covering that
                            // character, and only the first one is fired.
                            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                            if (link.length != 0) {
                                if (action == MotionEvent.ACTION_UP) {
                                    link[0].onClick(widget);
                                }
                                res = true;
                            }
                        }

                        return res;
                    }
                });
            }

            // Hidden when the final text is empty; a text replaced by the share string counts as
            // non-empty.
            holder.textContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        // 仅在展示视频时显示播放器容器
        boolean showPlayer = false;
        // Content precedence: shared news beats a shared post, which beats the post's own media.
        // Exactly one of the three blocks is left visible.
        if (bindShareNews(holder.shareNewsHolder, model, currentItem)) {
            holder.shareNewsHolder.itemView.setVisibility(View.VISIBLE);
            holder.sharePostHolder.itemView.setVisibility(View.GONE);
            holder.mediaContent.setVisibility(View.GONE);
        } else if (bindSharePost(holder.sharePostHolder, model, currentItem)) {
            holder.shareNewsHolder.itemView.setVisibility(View.GONE);
            holder.sharePostHolder.itemView.setVisibility(View.VISIBLE);
            // When showCircleName is false and the shared post's layout has a circle block, that
            // block is hidden.
            if (holder.sharePostHolder.circleInfo != null && !showCircleName) {
                holder.sharePostHolder.circleInfo.setVisibility(View.GONE);
            }
            holder.mediaContent.setVisibility(View.GONE);
        } else {
            holder.shareNewsHolder.itemView.setVisibility(View.GONE);
            holder.sharePostHolder.itemView.setVisibility(View.GONE);
            holder.mediaContent.setVisibility(View.VISIBLE);

            if (holder.mediaContent != null) {
                // Tagging the grid with the row lets grid taps reach
                // onItemClick(CircleImageGridView, int) along with the row.
                holder.mediaContent.setTag(R.id.circle_item_tag, item);
                holder.mediaContent.setItemClickListener(this);
                // Both ratios are reset before the branches below, and only the video branch sets
                // a fixed ratio again. This keeps image posts from inheriting a video layout from
                // a recycled view.
                holder.mediaContent.setFixedWidthRatioHeight(-1);
                holder.newsPlayer.resetDefaultRatio();
                // A video counts only when it has a thumbnail. It then fills a single grid cell at
                // a fixed ratio. The player is shaped through the same ratio, with width and
                // height set to 0, and any child views left from earlier use are removed.
                if (model.getVideo() != null && model.getVideo().getThumbnail() != null) {
                    showPlayer = true;
                    int width = model.getVideo().getThumbnail().getWidth();
                    int height = model.getVideo().getThumbnail().getHeight();
                    holder.mediaContent.setItemCount(1);
                    holder.mediaContent.setFixedWidthRatioHeight(1.77778f);
                    holder.newsPlayer.getLayoutParams().width = 0;
                    holder.newsPlayer.getLayoutParams().height = 0;
                    holder.newsPlayer.setRation(1.77778f);
                    holder.newsPlayer.removeAllViews();

                    final PlayImageView playImageView = holder.mediaContent.getImageView(0);
                    playImageView.setVideo(true);
                    playImageView.setColorFilter(null);
                    playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    String url2 = model.getVideo().getThumbnail().getUrl();
                    // The listener returns false, so Glide still puts the image into the view; it
                    // only adds the tint once a resource is ready. The cast assumes the resource
                    // is a Drawable.
                    GlideImageLoader.loadOriginImageSpecial2(context, playImageView, url2,
                            GlideImageLoader.getPlaceholderColorBg(0), 0, true, ImageView.ScaleType.CENTER_CROP, new RequestListener() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    return applyVideoFilter((Drawable) resource, model, target, dataSource, isFirstResource);
                                }

                                public boolean applyVideoFilter(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    if (resource != null) {
                                        playImageView.setColorFilter(0x4c000000, PorterDuff.Mode.SRC_OVER);
                                    }
                                    return false;
                                }
                            });
                } else if (model.getImages() != null) {
                    int count = model.getImages().size();
                    holder.mediaContent.setItemCount(count);
                    if (count == 1) {
                        int width = model.getImages().get(0).getWidth();
                        int height = model.getImages().get(0).getHeight();
                        // A single image keeps its own shape, width over height, or 1 when either
                        // side is 0. Example: 1200 by 800 gives 1.5, and 0 by 800 gives 1.
                        float ratio = (width != 0 && height != 0) ? width * 1.0f / height : 1;
                        holder.mediaContent.setSingleImageWidthRatio(ratio);
                    }
                    for (int i = 0; i < count; i++) {
                        final PlayImageView playImageView = holder.mediaContent.getImageView(i);
                        // getImageView can return null for an index, and those images are skipped.
                        if (playImageView == null) continue;
                        playImageView.setColorFilter(null);
                        playImageView.setVideo(false);
                        // A single image loads at original size with a big placeholder. Several
                        // images load at imageSizePx on each side with a normal placeholder.
                        if (count == 1) {
                            playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            String url2 = model.getImages().get(i).getUrl();
                            GlideImageLoader.loadOriginImageSpecial2(context, playImageView, url2, GlideImageLoader.getBigPlaceholder(url2), 0,
                                    true, ImageView.ScaleType.CENTER_CROP, null, true, -1, -1);
                        } else {
                            playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            String url2 = model.getImages().get(i).getUrl();
                            GlideImageLoader.getInstance().loadImage(context, playImageView,
                                    url2, GlideImageLoader.getNormalPlaceholder(url2), 0,
                                    true, true, true, true, null, null, imageSizePx, imageSizePx);
                        }
                    }
                } else {
                    // With neither a video nor an image list, the grid is left empty.
                    holder.mediaContent.setItemCount(0);
                }
            }
        }
        // The player container shows only when the video branch ran; shared content and image
        // posts hide it.
        holder.newsPlayer.setVisibility(showPlayer ? View.VISIBLE : View.GONE);
        bindFeatureBar(holder.featureBar, model.getShareCount(), model.getCommentCount(), model.getLikeCount(), model.isLike(), item);
    }

    private void bindUserInfo(UserInfoHolder holder, String name, String url, int postTime, CircleListItemModel item) {
        // Only a type 4 first row is used, and its data is cast to AccountInfo.
        if (useFirstItemAsHeader && !ListUtils.isEmpty(items)) {
            CircleListItemModel headerItem = items.get(0);
            if (headerItem.type == 4) {
                AccountInfo accountInfo = (AccountInfo) headerItem.data;
                name = accountInfo.userName;
                url = accountInfo.avatar;
            }
        }
        if (holder.name != null) {
            holder.name.setText(name);
            holder.name.setTag(R.id.circle_item_tag, item);
            holder.name.setOnClickListener(this);
        }
        if (holder.icon != null) {
            // The avatar URL is kept under its own tag id, separate from the row tag used for
            // clicks.
            if (holder.icon.getTag(R.id.circle_item_icon) != url) {
                holder.icon.setTag(R.id.circle_item_icon, url);
            }
            CircleUtil.loadAvatar(context, holder.icon, url, name);
            holder.icon.setTag(R.id.circle_item_tag, item);
            holder.icon.setOnClickListener(this);
        }
        if (holder.time != null) {
            // A time of 0 hides the view, though the formatted text is still set.
            holder.time.setVisibility(postTime == 0 ? View.GONE : View.VISIBLE);
            holder.time.setText(CircleUtil.formatTime(context, postTime));
        }
    }

    /**
     * Returns false without touching the holder when the post shares no news. Otherwise it chooses
     * one of two layouts, binds it, sets its click handlers and returns true, and callers use that
     * result to hide the other content blocks.
     */
    private boolean bindShareNews(PostShareNewsHolder holder, CirPostModel post, CircleListItemModel item) {
        if (post.shareNews == null) {
            return false;
        }
        final ShareNews shareNews = post.shareNews;
        // 524288: GIF，2097152: 视频
        if (post.shareNews.display_type == 524288 ||
                post.shareNews.display_type == 1024 ||
                post.shareNews.display_type == 2097152

                ) {
            // These three display types use the media layout with a sized thumbnail. Every other
            // type uses the text and image layout further down.
            holder.textImageArea.setVisibility(View.GONE);
            holder.gifArea.setVisibility(View.VISIBLE);

            String coverUrl = "";
            // The ratio starts at 1.785 and is replaced by the thumbnail's width over height when
            // both are positive. Example: 640 by 360 gives about 1.778.
            float ratio = 1.785f;
            if (post.shareNews.thumbnail != null) {
                Imgs imgs = ShareNews.cirImg2NewsImg(post.shareNews.thumbnail);
                int width = imgs.width;
                int height = imgs.height;
                if (width > 0 && height > 0) {
                    ratio = width * 1.0f / height;
                }
                // The cover is surl when non-empty. Otherwise it is empty for the mp4 and gif
                // formats, and img_url for any other format.
                coverUrl = imgs.surl.length() > 0 ?
                        imgs.surl : ("mp4".equals(imgs.format) || "gif".equals(imgs.format)) ?
                        "" : imgs.img_url;
            }
            String title = post.shareNews.source;
            String summary = post.shareNews.title;

            // The thumbnail container and the player take the ratio computed above, and the
            // player's layout width and height are set to 0.
            holder.gifThumbnailContainer.setRation(ratio);
            holder.gifPlayer.getLayoutParams().width = 0;
            holder.gifPlayer.getLayoutParams().height = 0;
            holder.gifPlayer.setRation(ratio);
            int placeHolder = GlideImageLoader.getPlaceholderColorBg();
            GlideImageLoader.getInstance().loadImage(context, holder.gifThumbnail, coverUrl, placeHolder, 0,
                    false, true, true, true, null);
            // Adding "" turns a null source into the text "null", but the visibility check reads
            // the original value, so a null source still hides the view.
            holder.gifSource.setText("" + title);
            holder.gifSource.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            holder.gifTitle.setText("" + summary);
            holder.gifTitle.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);

            boolean isGif = post.shareNews.display_type == 524288;
            boolean isVideo = post.shareNews.display_type == 2097152;

            // The play badge shows only for GIF and video. GIF gets its badge background and
            // label, and video gets the video icon with no text.
            holder.gifPlayIcon.setVisibility((!isGif && !isVideo) ? View.GONE : View.VISIBLE);
            if (isGif || isVideo) {
                holder.gifPlayIcon.setBackgroundResource(isGif ?
                        R.drawable.skin_gif_icon_bg : R.drawable.skin_news_list_video_player_icon);
                holder.gifPlayIcon.setText(isGif ?
                        context.getString(R.string.post_type_gif) : "");
            }
            // A thumbnail tap plays a GIF in the GIF player, opens a video in the short-video
            // screen as a one-item list, or, for the remaining display type of this branch, shows
            // the thumbnail in the news image viewer. Nothing happens without a thumbnail. Each
            // call uses the application's current activity, not the adapter context.
            holder.gifThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.shareNews.thumbnail != null) {
                        if (post.shareNews.display_type == 524288) {
                            ExoController.startGifPlayer(BaseMainApplication.getInstance().getCurrentActivity(),
                                    post.shareNews.thumbnail.getUrl(),
                                    0, 0,
                                    post.shareNews.thumbnail.getSurl(),
                                    post.shareNews.thumbnail.getWidth(), post.shareNews.thumbnail.getHeight(), 0);
                        } else if (post.shareNews.display_type == 2097152) {
                            ArrayList<FlowNewsinfo> items = new ArrayList<>(1);
                            items.add(ShareNews.shiftToNews(post.shareNews));
                            NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), items);
                        } else {
                            ArrayList<Imgs> news = new ArrayList<>(1);
                            news.add(ShareNews.cirImg2NewsImg(post.shareNews.thumbnail));
                            CircleRouter.openNewsImageViewer(BaseMainApplication.getInstance().getCurrentActivity(), news, 0, null);
                        }
                    }
                }
            });
            // A tap elsewhere on the card opens the short-video screen for videos and, for the
            // other two types, the news detail through ServiceDispatcher.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowNewsinfo newsinfo = ShareNews.shiftToNews(shareNews);
                    if (post.shareNews.display_type == 2097152) {
                        ArrayList<FlowNewsinfo> items = new ArrayList<>(1);
                        items.add(newsinfo);
                        NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), items);
                    } else {
                        ServiceDispatcher.dispatch("/news/NewsService", "startNewsDetail",
                                BaseMainApplication.getInstance().getCurrentActivity(), newsinfo);
                    }
                }
            });
        } else {
            holder.textImageArea.setVisibility(View.VISIBLE);
            holder.gifArea.setVisibility(View.GONE);

            String coverUrl = "";
            // Uses surl when non-empty, else url. It then appends width and height values taken
            // from the onelarge dimensions and scaled by the factor ImageUtils.Geometric returns
            // for 200 and that width.
            if (post.shareNews.thumbnail != null) {
                coverUrl = post.shareNews.thumbnail.getSurl().length() > 0
                        ? post.shareNews.thumbnail.getSurl() : post.shareNews.thumbnail.getUrl();
                int newx = (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.width_onelarge);
                int newy = (int) BaseMainApplication.getInstance().getResources().getDimension(R.dimen.height_onelarge);
                double ratio = ImageUtils.Geometric(200, newx);
                int width = (int) (newx * ratio);
                int height = (int) (newy * ratio);
                coverUrl = ImageUtils.composeImgUrl(coverUrl, "&width=" + width + "&height=" + height);
            }
            // link_type 32768 or 64 shows the video icon on the cover and makes the summary the
            // title.
            boolean showVideoIcon = post.shareNews.link_type == 32768
                    || post.shareNews.link_type == 64;
            String title = "";
            // The title joins source and title with " : " when both exist, otherwise uses
            // whichever is non-empty, and otherwise stays empty.
            if (!TextUtils.isEmpty(post.shareNews.source) && !TextUtils.isEmpty(post.shareNews.title)) {
                title = post.shareNews.source + " : " + post.shareNews.title;
            } else if (!TextUtils.isEmpty(post.shareNews.source)) {
                title = post.shareNews.source;
            } else if (!TextUtils.isEmpty(post.shareNews.title)) {
                title = post.shareNews.title;
            }
            String summary = post.shareNews.summary;
            // A missing summary falls back to the title text.
            if (TextUtils.isEmpty(summary)) {
                summary = "" + post.shareNews.title;
            }
            if (showVideoIcon) {
                summary = "" + post.shareNews.title;
            }

            // Without a cover URL the whole thumbnail area, video icon included, is hidden.
            if (!TextUtils.isEmpty(coverUrl)) {
                holder.thumbnailArea.setVisibility(View.VISIBLE);
                CircleUtil.loadImage(BaseMainApplication.getInstance(), holder.cover, coverUrl);
                holder.videoIcon.setVisibility(showVideoIcon ? View.VISIBLE : View.GONE);
            } else {
                holder.thumbnailArea.setVisibility(View.GONE);
            }
            holder.title.setText("" + title);
            holder.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            holder.summary.setText("" + summary);
            holder.summary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
            // In this layout, any tap on the card opens the news detail.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowNewsinfo newsinfo = ShareNews.shiftToNews(shareNews);
                    ServiceDispatcher.dispatch("/news/NewsService", "startNewsDetail", BaseMainApplication.getInstance().getCurrentActivity(), newsinfo);
                }
            });
        }
        return true;
    }

    /**
     * Returns false without binding when the post shares no other post. Otherwise it converts the
     * shared post into a CirPostModel, binds its author, its text and either a nested news card or
     * its media, and returns true.
     */
    private boolean bindSharePost(PostSharePostHolder holder, CirPostModel post, CircleListItemModel item) {
        if (post.sharePost == null) {
            return false;
        }
        final CirPostModel original = SharePost.shiftToPost(post.sharePost);
        // The original author's name is hidden when empty. A tap on it opens that author's home.
        if (holder.originalUserName != null) {
            holder.originalUserName.setText("" + post.sharePost.userName);
            holder.originalUserName.setVisibility(TextUtils.isEmpty(post.sharePost.userName) ? View.GONE : View.VISIBLE);
            holder.originalUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountRouter.openUserHome(context, "" + post.sharePost.userId, "" + post.sharePost.userName, "" + post.sharePost.userIcon);
                }
            });
        }
        if (holder.title != null) {
            String text = original.getText();
            // The same fallback as the post's own text: an empty text over shared content shows
            // the share string.
            if (TextUtils.isEmpty(text)
                    && (original.shareNews != null || original.sharePost != null)) {
                text = context.getString(R.string.share);
            }
            holder.title.setText("" + text);
            holder.title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        // A shared post that itself shares news shows the nested news card and hides the photos.
        // The card keeps its own tap handling from bindShareNews, and taps on the rest of the
        // share block open the original post through the listener's onPostClick.
        if (bindShareNews(holder.shareNewsHolder, original, item)) {
            holder.shareNewsHolder.itemView.setVisibility(View.VISIBLE);
            holder.photosContainer.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPostClick(holder.itemView, original);
                    }
                }
            });
        } else {
            holder.shareNewsHolder.itemView.setVisibility(View.GONE);
            holder.photosContainer.setVisibility(View.VISIBLE);
            final CircleImageGridView itemPhotos = holder.photos;
            if (itemPhotos != null) {
                itemPhotos.setTag(R.id.circle_item_tag, item);
                // Grid taps here bypass the adapter's own grid handler. They report the click with
                // reportPage and then either play the original post's video or open its images at
                // the tapped index.
                itemPhotos.setItemClickListener(new CircleImageGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(CircleImageGridView parent, int index) {
                        if (original.hasVideo()) {
                            CircleReportAgent.reportClick(reportPage, original);
                            CircleItemClickHandler.playVideo(BaseMainApplication.getInstance().getCurrentActivity(), original.getVideo(), null);
                        } else {
                            CircleReportAgent.reportClick(reportPage, original);
                            CircleItemClickHandler.openImagePreview(BaseMainApplication.getInstance().getCurrentActivity(), original.getCircleId(), original.getPostId(), original.getImages(), index);
                        }
                    }
                });
                // The same media rules as bindPost: a video with a thumbnail fills one cell at a
                // fixed ratio, a single image keeps its own ratio, and several images load at
                // imageSizePx.
                itemPhotos.setFixedWidthRatioHeight(-1);
                if (original.getVideo() != null && original.getVideo().getThumbnail() != null) {
                    int width = original.getVideo().getThumbnail().getWidth();
                    int height = original.getVideo().getThumbnail().getHeight();
                    itemPhotos.setItemCount(1);
                    itemPhotos.setFixedWidthRatioHeight(1.77778f);
                    holder.newsPlayer.getLayoutParams().width = 0;
                    holder.newsPlayer.getLayoutParams().height = 0;
                    holder.newsPlayer.setRation(1.77778f);
                    holder.newsPlayer.removeAllViews();

                    final PlayImageView playImageView = itemPhotos.getImageView(0);
                    playImageView.setVideo(true);
                    playImageView.setColorFilter(null);
                    playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    String url2 = original.getVideo().getThumbnail().getUrl();
                    GlideImageLoader.loadOriginImageSpecial2(context, playImageView, url2,
                            GlideImageLoader.getPlaceholderColorBg(0), 0, true,
                            ImageView.ScaleType.CENTER_CROP, new RequestListener() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    return applyVideoFilter((Drawable) resource, model, target, dataSource, isFirstResource);
                                }

                                public boolean applyVideoFilter(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    if (resource != null) {
                                        playImageView.setColorFilter(0x4c000000, PorterDuff.Mode.SRC_OVER);
                                    }
                                    return false;
                                }
                            });
                } else if (original.getImages() != null) {
                    int count = original.getImages().size();
                    itemPhotos.setItemCount(count);
                    if (count == 1) {
                        int width = original.getImages().get(0).getWidth();
                        int height = original.getImages().get(0).getHeight();
                        float ratio = (width != 0 && height != 0) ? width * 1.0f / height : 1;
                        itemPhotos.setSingleImageWidthRatio(ratio);
                    }
                    for (int i = 0; i < count; i++) {
                        final PlayImageView playImageView = itemPhotos.getImageView(i);
                        if (playImageView == null) continue;
                        playImageView.setColorFilter(null);
                        playImageView.setVideo(false);
                        if (count == 1) {
                            playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            String url2 = original.getImages().get(i).getUrl();
                            GlideImageLoader.loadOriginImageSpecial2(context, playImageView, url2, GlideImageLoader.getBigPlaceholder(url2), 0,
                                    true, ImageView.ScaleType.CENTER_CROP, null, true, -1, -1);
                        } else {
                            playImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            String url2 = original.getImages().get(i).getUrl();
                            GlideImageLoader.getInstance().loadImage(context, playImageView,
                                    url2, GlideImageLoader.getNormalPlaceholder(url2), 0,
                                    true, true, true, true, null, null,
                                    imageSizePx, imageSizePx);
                        }
                    }
                } else {
                    itemPhotos.setItemCount(0);
                }
                // Taps on the rest of the share block open the original post. This listener is set
                // only when the layout has a photo grid.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPostClick(holder.itemView, original);
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Fills the profile header and chooses between the edit button and the friend button by
     * friendStatus. The avatar and the chosen button carry the row tag, so onClick can read the
     * AccountInfo back.
     */
    private void bindPersonalCenter(PersonalCenterViewHolder holder, AccountInfo accountInfo, CircleListItemModel item) {
        holder.fans.setText(accountInfo.fans);
        GlideImageLoader.getInstance().loadImage(context,holder.avatar,accountInfo.avatar,
                GlideImageLoader.getNormalPlaceholder(0),0,false, false, true, null);
        holder.username.setText(accountInfo.userName);
        holder.avatar.setTag(R.id.circle_item_tag, item);
        holder.avatar.setOnClickListener(this);

        // Status 0 shows the edit button; any other status shows the friend button instead.
        if(accountInfo.friendStatus != 0){
            int str;
            int icon;
            boolean enable;
            // Selection is cleared first so a recycled button does not stay selected, and only
            // status 2 sets it again. Status 1 also disables the button, so taps on it are not
            // delivered while the request waits.
            holder.addFriendButton.setSelected(false);
            if(accountInfo.friendStatus == 1){
                 icon = R.drawable.message_add_friend_status_wait;
                 str =  R.string.message_add_friend_status_wait ;
                enable = false;
            }else if(accountInfo.friendStatus == 2){
                 icon = R.drawable.message_add_friend_status_success;
                 str =  R.string.message_add_friend_status_success ;
                 holder.addFriendButton.setSelected(true);
                 enable = true;
            }else{
                icon = R.drawable.message_add_friend_status_default;
                str =  R.string.message_add_friend_status_default ;
                enable = true;
            }
            holder.addFriendButton.setEnabled(enable);
            holder.addFriendButton.setText(str);
            LogFactory.createLog("@Hotoday").i("setText %s", holder.addFriendButton.getText().toString());
            holder.addFriendButton.setVisibility(View.VISIBLE);
            holder.addFriendButton.requestLayout();
            holder.editInfoButton.setVisibility(View.GONE);

            holder.addFriendButton.setTag(R.id.circle_item_tag, item);
            holder.addFriendButton.setOnClickListener(this);
        }else{
            holder.editInfoButton.setVisibility(View.VISIBLE);

            holder.addFriendButton.setVisibility(View.GONE);
            holder.editInfoButton.setTag(R.id.circle_item_tag, item);
            holder.editInfoButton.setOnClickListener(this);
        }
    }

    /**
     * Counts of 0 show as empty text rather than a 0. Share and praise carry the row tag and route
     * through onClick, while the comment count gets neither a tag nor a listener here.
     */
    private void bindFeatureBar(FeatureBarHolder holder,
                                int shareCount, int commentCount, int likeCount, boolean isLike,
                                CircleListItemModel item) {
        if (holder.shareText != null) {
            holder.shareText.setText(shareCount == 0 ? "" : String.valueOf(shareCount));
            holder.shareText.setTag(R.id.circle_item_tag, item);
            holder.shareText.setOnClickListener(this);
        }
        if (holder.commentText != null) {
            holder.commentText.setText(commentCount == 0 ? "" : String.valueOf(commentCount));
        }
        if (holder.praiseText != null) {
            holder.praiseText.setText(likeCount == 0 ? "" : String.valueOf(likeCount));
            holder.praiseText.setSelected(isLike);
            // The selected state follows isLike, and ViewUtil.applySelectedState runs on the view
            // after it is set.
            ViewUtil.applySelectedState(holder.praiseText);

            holder.praiseText.setTag(R.id.circle_item_tag, item);
            holder.praiseText.setOnClickListener(this);
        }
    }

    /**
     * Adds to the list the adapter reads, without any notify call, so the caller has to notify
     * RecyclerView of the inserted range.
     */
    public void appendItems(ArrayList<CircleListItemModel> items) {
        this.items.addAll(items);
    }

    /**
     * false hides the circles' join (follow) button.
     */
    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    /**
     * false hides the circle a shared post comes from.
     */
    public void setShowCircleName(boolean showCircleName) {
        this.showCircleName = showCircleName;
    }

    public void setShowBadges(boolean showBadges) {
        this.showBadges = showBadges;
    }

    public void setReportPage(String reportPage) {
        this.reportPage = reportPage;
    }

    public void replaceItemsKeepingHead(List<CircleListItemModel> items) {
        // Keeps the current first row and replaces the rest with the given rows. The list must
        // hold at least one row, or get(0) throws, and no notify call is made here.
        CircleListItemModel head = this.items.get(0);
        this.items.clear();
        this.items.add(head);
        this.items.addAll(items);
    }

    /**
     * Looks up every circle card view once. An id missing from the inflated layout leaves that
     * field null, so the bind methods check each view before using it.
     */
    public static class CircleBaseViewHolder extends RecyclerView.ViewHolder {
        public FeatureBarHolder featureBar;
        public UserInfoHolder userInfo;
        public TextView tag1;
        public TextView tag2;
        public TextView joinButton;
        public TextView title;
        public TextView desc;
        public ImageView image;
        public ImageView playIcon;

        public CircleBaseViewHolder(View view) {
            super(view);
            // The feature bar and user info are small holders over the same root, so their ids are
            // searched across the whole card.
            featureBar = new FeatureBarHolder(view);
            userInfo = new UserInfoHolder(view);
            tag1 = view.findViewById(R.id.circle_list_tag_tv1);
            tag2 = view.findViewById(R.id.circle_list_tag_tv2);
            joinButton = view.findViewById(R.id.circle_list_join_tv);
            title = view.findViewById(R.id.circle_list_title_tv);
            desc = view.findViewById(R.id.circle_list_desc_tv);
            image = view.findViewById(R.id.circle_list_image_iv);
            playIcon = view.findViewById(R.id.circle_list_play_icon_iv);
        }
    }

    /**
     * Not a ViewHolder; it only groups the share, comment and praise counters found under a card's
     * root view.
     */
    public static class FeatureBarHolder {
        public TextView shareText;
        public TextView commentText;
        public TextView praiseText;

        public FeatureBarHolder(View view) {
            shareText = view.findViewById(R.id.circle_list_share_tv);
            commentText = view.findViewById(R.id.circle_list_comment_tv);
            praiseText = view.findViewById(R.id.circle_list_praise_tv);
        }
    }

    /**
     * Both share holders are always constructed from sub-layouts found by id, and their
     * constructors read into those sub-layouts, so the post layout has to contain them.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        public UserInfoHolder userInfo;
        public ImageView fineIcon;
        public ImageView topIcon;
        public ImageView moreIcon;
        public ImageView deleteIcon;
        public TextView textContent;
        public CircleImageGridView mediaContent;
        public IYouTubeRelativeLayout newsPlayer;
        public PostShareNewsHolder shareNewsHolder;
        public PostSharePostHolder sharePostHolder;
        public FeatureBarHolder featureBar;

        public PostViewHolder(View view) {
            super(view);
            shareNewsHolder = new PostShareNewsHolder(view.findViewById(R.id.circle_post_from_share_news));
            sharePostHolder = new PostSharePostHolder(view.findViewById(R.id.circle_post_from_share_post));
            featureBar = new FeatureBarHolder(view);
            userInfo = new UserInfoHolder(view);
            fineIcon = view.findViewById(R.id.post_list_fine_iv);
            topIcon = view.findViewById(R.id.post_list_top_iv);
            moreIcon = view.findViewById(R.id.post_list_more_iv);
            deleteIcon = view.findViewById(R.id.post_delete);
            textContent = view.findViewById(R.id.post_list_text_content_tv);
            mediaContent = view.findViewById(R.id.post_list_media_content_gv);
            newsPlayer = view.findViewById(R.id.news_player);
        }
    }

    /**
     * The avatar, edit and add-friend views here are the click targets that onClick matches by id.
     */
    static class PersonalCenterViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView fans;
        public TextView username;
        public TextView editInfoButton, addFriendButton;

        PersonalCenterViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.personal_center_avater);
            fans = view.findViewById(R.id.tv_personal_center_fans);
            username = view.findViewById(R.id.tv_personal_center_username);
            addFriendButton = view.findViewById(R.id.add_friend);
            editInfoButton = view.findViewById(R.id.edit_info);
        }
    }

    public static class PostSharePostHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView originalUserName;
        public TextView title;
        public FrameLayout photosContainer;
        public CircleImageGridView photos;
        public IYouTubeRelativeLayout newsPlayer;
        public ViewGroup circleInfo;
        public ImageView circleAvatar;
        public TextView circleName;

        public PostShareNewsHolder shareNewsHolder;

        public PostSharePostHolder(@NonNull View view) {
            super(view);
            // findViewById also matches the view itself, so when it is given the
            // circle_post_from_share_post view, container is that same view.
            container = view.findViewById(R.id.circle_post_from_share_post);
            originalUserName = container.findViewById(R.id.circle_post_from_share_post_original_username);
            title = container.findViewById(R.id.circle_post_from_share_post_title);
            photosContainer = container.findViewById(R.id.circle_post_from_share_post_photos_container);
            photos = photosContainer.findViewById(R.id.circle_post_from_share_post_photos);
            newsPlayer = photosContainer.findViewById(R.id.circle_post_from_share_post_photos_news_player);

            circleInfo = container.findViewById(R.id.circle_post_from_share_post_circle_info);
            // The circle block is optional, so its avatar and name are looked up only when the
            // block exists.
            if (circleInfo != null) {
                circleAvatar = container.findViewById(R.id.circle_post_from_share_post_circle_info_avatar_iv);
                circleName = container.findViewById(R.id.circle_post_from_share_post_circle_info_posts_name_tv);
            }

            // A nested news card inside the shared post lets bindShareNews bind shares of shared
            // news.
            shareNewsHolder = new PostShareNewsHolder(container.findViewById(R.id.circle_post_from_share_news));
        }
    }

    /**
     * Holds both news layouts, the text and image area and the media area; bindShareNews shows one
     * and hides the other. Each lookup chains from a parent container, so every parent has to
     * exist in the layout.
     */
    public static class PostShareNewsHolder extends RecyclerView.ViewHolder {
        public LinearLayout textImageArea;
        public FrameLayout thumbnailArea;
        public ImageView cover;
        public ImageView videoIcon;
        public TextView title;
        public TextView summary;
        public LinearLayout gifArea;
        public TextView gifSource;
        public TextView gifTitle;
        public IYouTubeRelativeLayout gifThumbnailContainer;
        public IRatioImageView gifThumbnail;
        public TextView gifPlayIcon;
        public IYouTubeRelativeLayout gifPlayer;

        public PostShareNewsHolder(@NonNull View view) {
            super(view);
            textImageArea = view.findViewById(R.id.circle_post_from_share_news_text_image);
            thumbnailArea = textImageArea.findViewById(R.id.circle_post_from_share_thumbnail_area);
            cover = thumbnailArea.findViewById(R.id.circle_post_from_share_cover);
            videoIcon = thumbnailArea.findViewById(R.id.circle_post_from_share_video_icon);
            title = view.findViewById(R.id.circle_post_from_share_title);
            summary = view.findViewById(R.id.circle_post_from_share_summary);

            gifArea = view.findViewById(R.id.circle_post_from_share_news_mems_gif);
            gifSource = gifArea.findViewById(R.id.circle_post_from_share_news_mems_gif_source);
            gifTitle = gifArea.findViewById(R.id.circle_post_from_share_news_mems_gif_title);
            gifThumbnailContainer = gifArea.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail_container);
            gifThumbnail = gifThumbnailContainer.findViewById(R.id.circle_post_from_share_news_mems_gif_thumbnail);
            gifPlayIcon = gifThumbnailContainer.findViewById(R.id.circle_post_from_share_news_mems_gif_play_icon);
            gifPlayer = gifThumbnailContainer.findViewById(R.id.circle_post_from_share_news_mems_gif_news_player);
        }
    }

    /**
     * Groups the author icon, name and time views, looked up from the card root.
     */
    public static class UserInfoHolder {
        public ImageView icon;
        public TextView name;
        public TextView time;
        public View nameBar;

        public UserInfoHolder(View view) {
            icon = view.findViewById(R.id.circle_list_user_icon_iv);
            name = view.findViewById(R.id.circle_list_user_name_tv);
            time = view.findViewById(R.id.circle_list_time_tv);
            nameBar = view.findViewById(R.id.circle_list_item_name_bar);
        }
    }
}
