/*
 * Feeds a RecyclerView that shows one circle post's detail page: the post itself, section headers,
 * comments and an empty placeholder, one row per CirclePostDetailListItemModel. The row's type
 * field (1 to 4) picks both the layout in onCreateViewHolder and the bind path in
 * onBindViewHolder. The post binder then shows exactly one of three areas: a shared-news card, a
 * shared-post card or a media grid. Clickable child views are tagged with their row model under
 * R.id.circle_item_tag and routed to this adapter's own onClick or onItemClick, which open screens
 * directly or forward to the listener given to setItemListener. onClick shares one lastClickTime
 * across all rows as a 500 ms debounce, and release() drops the context, inflater and list.
 */
package com.module.circle.post.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.exoplayer.ExoController;
import com.alnedex.se.config.MustParam;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.home.adapter.CircleListAdapter;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.post.bean.CirclePostDetailListItemModel;
import com.module.base.circle.post.ui.widget.PlayImageView;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.AtUserInfo;
import com.module.base.circle.widget.CircleImageGridView;
import com.module.base.deeplink.DeepLinkify;
import com.module.base.models.NewsDetailComment;
import com.module.base.router.AccountRouter;
import com.module.base.router.CircleRouter;
import com.module.base.router.controller.NewsContract;
import com.module.base.share.ShareNews;
import com.module.base.share.SharePost;
import com.module.base.widget.DetailTimeTextView;
import com.module.base.widget.SelectionTextView;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.widget.selectedText.SelectableTextHelper;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.home.mapper.CircleHomeMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter instance is the click listener for every tagged view and every image grid it binds,
 * so all row clicks go through the two callbacks below and must tell rows apart by view id and
 * tag.
 */
public class CirclePostDetailListAdapter extends BaseRecyclerAdapter implements View.OnClickListener, CircleImageGridView.OnItemClickListener {
    /**
     * Holds the application context taken in the constructor, not the context passed in; image
     * loads, string lookups and started screens use it, and release() sets it to null.
     */
    private Context context;
    /**
     * Created from the context passed to the constructor rather than the application context, so
     * inflated rows use that context's theme.
     */
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so its changes are what the adapter shows; each
     * entry's index is its adapter position and its type field is the view type.
     */
    private List<CirclePostDetailListItemModel> items;
    private ICirclePostDetailListAdapterListener itemListener;
    /**
     * Wall-clock milliseconds of the last click that onClick accepted; only onClick reads or
     * writes it, and onItemClick is not debounced.
     */
    private long lastClickTime;


    //帖子图片尺寸
    private int imageSize = DensityUtils.dp2px(BaseMainApplication.getInstance(), 98);

    public CirclePostDetailListAdapter(Context context, List<CirclePostDetailListItemModel> items) {
        // Only the application context is kept, so holding the adapter does not hold the screen
        // that created it.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Called by a CircleImageGridView when one of its cells is tapped; the grid carries its row
     * model as a tag set in bindPostHolder, and pos is the index of the tapped cell.
     */
    @Override
    public void onItemClick(CircleImageGridView gv, int pos) {
        // Grids that were never tagged with a row model are ignored, as are rows whose post model
        // is missing.
        if (gv.getTag(R.id.circle_item_tag) instanceof CirclePostDetailListItemModel) {
            CirclePostDetailListItemModel itemData = (CirclePostDetailListItemModel) gv.getTag(R.id.circle_item_tag);
            if (null == itemData.post) {
                return;
            }
            // A post with a video has only one cell, so the whole tap goes to onVideoClick and pos
            // is not passed on; image posts pass pos so the viewer can open at the tapped picture.
            if (itemData.post.hasVideo()) {
                //视频的处理
                itemListener.onVideoClick(gv, itemData);
            } else {
                itemListener.onImageClick(gv, itemData, pos);
            }
        }
    }

    /**
     * Drops the references to the context, inflater and list; afterwards getItemCount returns 0,
     * and creating or binding a row would need the list and inflater set again.
     */
    public void release() {
        if (inflater != null) {
            inflater = null;
        }
        if (items != null) {
            items = null;
        }

        if (context != null) {
            context = null;
        }
    }

    /**
     * Maps view types to layouts: 1 is the post, 2 a section header, 3 a comment, 4 an empty-state
     * layout; any other value gets a blank View so creation never fails on an unknown type.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 1:
                View postView = inflater.inflate(R.layout.circle_list_item_post_detail_item, parent, false);
                holder = new PostViewHolder(postView);
                break;
            case 2:
                View moduleView = inflater.inflate(R.layout.news_detail_list_header, parent, false);
                holder = new ModuleHolder(moduleView);
                break;
            case 3: {
                View v = inflater.inflate(R.layout.item_reply_list, parent, false);
                holder = new PostCommentHolder(v);
                break;
            }
            case 4: {
                View v = inflater.inflate(R.layout.news_detail_empty_layout, parent, false);
                // RecyclerView.ViewHolder is abstract, so the empty-state and blank rows use
                // anonymous subclasses with no fields; onBindViewHolder does nothing for them.
                holder = new RecyclerView.ViewHolder(v) {
                };
                break;
            }
            default:
                holder = new RecyclerView.ViewHolder(new View(context)) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The switch uses the same type value that getItemViewType returned for this position,
        // which is what makes the holder casts below match the holders created in
        // onCreateViewHolder.
        CirclePostDetailListItemModel item = items.get(position);
        switch (item.type) {
            case 1: {
                // A post row without a post model, or a comment row without a comment, returns
                // without binding anything.
                if (item.post == null) {
                    return;
                }
                bindPostHolder((PostViewHolder) holder, item);
                break;
            }
            case 2: {
                bindModuleHolder((ModuleHolder) holder, item);
                break;
            }
            case 3: {
                if (null == item.comment) {
                    return;
                }
                bindCommentHolder((PostCommentHolder) holder, item, position);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Returns the model's type unchanged, so every type value in the list must be one of the cases
     * handled in onCreateViewHolder, or the row becomes a blank view.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getItemCount() {
        // The list is null only after release(), and then the adapter reports no rows.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * Brings the row at index into view and rebinds it.
     */
    public void highlightItem(IRecyclerView recyclerView, int index) {
        // index is an index into this adapter's list; a null view or an index outside 0 to count
        // minus one does nothing.
        if (recyclerView == null || index < 0 || index >= getItemCount()) {
            return;
        }
        // The recycler's positions count the header views IRecyclerView places before this
        // adapter's rows, so the header count is added; with 2 headers, list index 3 scrolls to
        // recycler position 5.
        recyclerView.smoothScrollToPosition(index + recyclerView.getHeaderViewsCount());
        refreshItem(recyclerView, index);
    }

    public void setItemListener(ICirclePostDetailListAdapterListener l) {
        itemListener = l;
    }

    /**
     * Attaches a new SelectableTextHelper on every bind, with 20 dp cursor handles and selection
     * and handle colours taken from the base module's resources; a missing view is skipped.
     */
    private static void setupSelectableText(SelectionTextView textView) {
        if (textView == null) {
            return;
        }
        textView.setHelper(new SelectableTextHelper.Builder(textView)
                .setSelectedColor(textView.getResources().getColor(com.module.base.R.color.detail_menu_bg))
                .setCursorHandleSizeInDp(20.0F)
                .setCursorHandleColor(textView.getResources().getColor(com.module.base.R.color.detail_menu_select))
                .build());
        // The listener hookup comes after setHelper so the helper it relies on is already in
        // place.
        textView.addListener();
    }

    @Override
    public void onClick(View v) {
        // The time is read first, but it is only stored once all the guards below have passed.
        long nowTime = System.currentTimeMillis();
        // Only views tagged with a row model are handled; the comment, avatar, name, like and grid
        // views all get this tag during binding.
        if (!(v.getTag(R.id.circle_item_tag) instanceof CirclePostDetailListItemModel)) {
            return;
        }
        // Debounce against the last accepted click: accepted at 10,000 ms, a click at 10,300 ms is
        // dropped (300 < 500) and one at 10,600 ms is accepted; dropped clicks do not move the
        // window.
        if (nowTime - lastClickTime < 500) {
            return;
        }
        if (itemListener == null) {
            return;
        }
        // Stored only after the listener check, so clicks that arrive while no listener is set do
        // not start a debounce window.
        lastClickTime = nowTime;

        CirclePostDetailListItemModel data = (CirclePostDetailListItemModel) v.getTag(R.id.circle_item_tag);
        // The view id decides the action; the checks run in order and the first match returns, so
        // anything not matched falls through to onReplyClick at the end.
        int id = v.getId();
        // The like area of a comment row goes to onLikeClick.
        if (id == R.id.praiseView) {
            //点赞
            itemListener.onLikeClick(v, data);
            return;
        }

        // A click on the post's media grid view itself, rather than on one of its cells, opens the
        // images at index 0.
        if (id == R.id.post_list_media_content_gv) {
            itemListener.onImageClick(v, data, 0);
            return;
        }

        // The heart icon at the right of the post header also goes to onLikeClick; the listener
        // tells post from comment likes through the tagged model.
        if (id == R.id.circle_list_item_right_iv) {
            itemListener.onLikeClick(v, data);
            return;
        }

        // Avatar or name in the post header opens the author's account page; the empty-string
        // concatenation turns the numeric user id into a String.
        if (id == R.id.circle_list_user_icon_iv || id == R.id.circle_list_user_name_tv) {
            //用户信息区点击
            AccountController.start(context, "" + data.post.getUserId(), data.post.getUserName(), data.post.getIcon());
            return;
        }

        if (id == R.id.comment_nick_img || id == R.id.comment_nick_text) {
            //评论者头像,昵称
            if (TextUtils.isEmpty(data.comment.userId)) {
                return;
            }
            AccountController.start(context, "" + data.comment.userId, data.comment.userSimpleName, data.comment.userPhoto);
            return;
        }

        // Tapping the circle-info area of a post opens that circle's detail screen from the
        // current activity and reports the click with the row's post converted to a circle model.
        if (id == R.id.post_container_circle_info) {
            if (data.post instanceof CirPostModel) {
                CircleController.openCircleDetail((Context) BaseMainApplication.getInstance().getCurrentActivity(), data.post.getCircleId());
                CircleReportAgent.reportCircleClick(CircleHomeMapper.toCircleModelFromPost(data.post), "0x0819ff");
            }
            return;
        }
        // Every other tagged view ends here; in practice this is the comment row's own itemView,
        // tagged in bindCommentHolder, so tapping a comment asks the listener to reply to it.
        itemListener.onReplyClick(v, data);
    }

    /**
     * 绑定评论内容
     */
    private void bindCommentHolder(PostCommentHolder holder, CirclePostDetailListItemModel item, int pos) {
        if (item == null || null == item.comment) {
            return;
        }
        NewsDetailComment data = item.comment;
        // This local context is the holder's view context and shadows the field: it is used for
        // strings and time text, while the avatar load uses the application context field.
        Context context = holder.itemView.getContext();
        // Tagging the row view and making the adapter its listener is what routes a plain tap on
        // the comment to onReplyClick.
        holder.itemView.setTag(R.id.circle_item_tag, item);
        holder.itemView.setOnClickListener(this);
        if (holder.avatarView != null) {
            CircleUtil.loadAvatar(this.context, holder.avatarView, data.userPhoto, data.userId);
            holder.avatarView.setOnClickListener(this);
            holder.avatarView.setTag(R.id.circle_item_tag, item);
        }
        if (holder.nickView != null) {
            holder.nickView.setText(data.userSimpleName);
            holder.nickView.setOnClickListener(this);
            holder.nickView.setTag(R.id.circle_item_tag, item);
        }
        // The like count is formatted by StringUtils.getNum before display.
        String praiseCount = StringUtils.getNum(data.commLike);
        if (holder.praiseCountView != null) {
            holder.praiseCountView.setText(praiseCount);
        }
        if (holder.praiseView != null) {
            // Selected state shows whether the current user has liked this comment; the like tap
            // itself is handled by the listener, which must rebind or update this view.
            holder.praiseView.setSelected(data.isUserPointLikeComment);
            holder.praiseView.setTag(R.id.circle_item_tag, item);

            holder.praiseView.setOnClickListener(this);
        }
        if (holder.contentView != null) {
            holder.contentView.setText((data.commContent));
            // Text is set first, then the selection helper is attached, then link detection runs
            // on the text that was just set; flag 31 is passed through to DeepLinkify unchanged.
            setupSelectableText(holder.contentView);
            //添加链接识别
            DeepLinkify.addLinks(holder.contentView, 31);
        }
        if (holder.replyFlagView != null) {
            holder.replyFlagView.setVisibility(View.VISIBLE);
            // The reply count is also passed to setTvTimeBg, so the badge's background follows the
            // count.
            holder.replyFlagView.setTvTimeBg(data.childCommentCount);
            // Reply text: zero or negative shows the no-reply string, 1 shows "1 " plus the
            // singular string, and 5 shows "5 " plus the plural string.
            if (data.childCommentCount <= 0) {
                holder.replyFlagView.setText(context.getString(R.string.reply_no_one));
            } else if (data.childCommentCount == 1) {
                holder.replyFlagView.setText("" + 1 + " " + context.getString(R.string.reply_only_one));
            } else {
                holder.replyFlagView.setText(data.childCommentCount + " " + context.getString(R.string.reply_above_one));
            }
        }
        if (holder.timeView != null) {
            holder.timeView.setText(CircleUtil.formatTime(context, data.commInsertTime));
        }

        // pos is the adapter position, so with 10 rows the comment at position 9 is the last one
        // and its divider is hidden.
        boolean isLastItem = (getItemCount() == pos + 1);
        // INVISIBLE rather than GONE keeps the divider's space, so the last row's height matches
        // the others.
        holder.dividerView.setVisibility(isLastItem ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The time argument is in seconds and is multiplied by 1000 to get milliseconds before
     * StringUtils.formatCommentTime formats it in the language from MustParam; 120 becomes 120000.
     */
    private static String formatTime(Context context, long time) {
        return StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), time * 1000);
    }

    /**
     * Header rows only show the model's title; the spacer above it was sized when the holder was
     * created.
     */
    private void bindModuleHolder(ModuleHolder holder, CirclePostDetailListItemModel data) {
        if (data == null) {
            return;
        }

        if (holder.titleView != null) {
            holder.titleView.setText(data.title);
        }
    }

    /**
     * 绑定帖子信息
     */
    private void bindPostHolder(PostViewHolder holder, CirclePostDetailListItemModel item) {
        // Binds the header, like icon, text with mentions and then one media area; work on the
        // media grid is skipped entirely when a share card is shown.
        if (item == null || item.post == null) {
            return;
        }

        CirPostModel itemData = item.post;

        // The post time is passed as an int of seconds, which formatTime later converts to
        // milliseconds.
        bindUserInfo(holder.userInfo, itemData.getUserName(), itemData.getIcon(), itemData.getPostTime(), item);

        if (holder.rightIcon != null) {
            holder.rightIcon.setTag(R.id.circle_item_tag, item);
            // The heart is selected when the current user has liked the post.
            holder.rightIcon.setSelected(itemData.isLike());
            holder.rightIcon.setOnClickListener(this);
        }

        if (holder.textContent != null) {
            String text = itemData.getText();
            // A post with no text of its own that shares news or another post shows the share
            // string instead, so the text line is not empty above the card.
            if (TextUtils.isEmpty(text) && (itemData.shareNews != null || itemData.sharePost != null)) {
                text = context.getString(com.module.base.R.string.share);
            }
            holder.textContent.setText(text);

            // Clears any link movement method left from a previous post bound to this recycled
            // view; it is set again below only when mentions exist.
            holder.textContent.setMovementMethod(null);

            // The text view is hidden only when there is still no text after the share fallback.
            holder.textContent.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            int atCount = 0;
            if (itemData.idNameMap != null) {
                atCount = itemData.idNameMap.size();
            }
            // Mention spans are built over the text actually set on the view, which may be the
            // share fallback string.
            if (atCount > 0) {
                String content = holder.textContent.getText().toString();
                int contentLen = content.length();
                final SpannableString spannableString = new SpannableString(content);
                for (final AtUserInfo atUser : itemData.idNameMap) {
                    // A mention whose end offset lies past the text is skipped: with content
                    // length 10, a mention ending at 12 gets no span.
                    if (atUser.end > contentLen) {
                        continue;
                    }
                    spannableString.setSpan(new ClickableSpan() {
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the span's colour from the text paint but turns off the
                            // underline a ClickableSpan would otherwise draw.
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Only names starting with "@" open a profile; substring drops the
                            // first and last characters, so a five-character name "@Ann " is
                            // passed on as "Ann".
                            if (atUser.name.startsWith("@")) {
                                AccountRouter.openUserHome(context, "" + atUser.id, atUser.name.substring(1, atUser.name.length() - 1), "");
                            }
                        }
                    }, atUser.start, atUser.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // setTextKeepState replaces the text with the spanned copy while keeping the
                // view's current selection and scroll state.
                holder.textContent.setTextKeepState(spannableString);
                //设置TextView可点击
                holder.textContent.setMovementMethod(LinkMovementMethod.getInstance());
            }

            holder.textContent.setExtraText(itemData.getShareUrl());
            // The selection helper and link detection run after the mention spans are set, so they
            // work on the spanned text.
            setupSelectableText(holder.textContent);
            //添加链接识别
            DeepLinkify.addLinks(holder.textContent, 31);
        }

        // bindShareNews returns false only when the post shares no news and bindSharePost only
        // when it shares no post; shared news wins when both exist, and exactly one of the three
        // areas stays visible.
        if (bindShareNews(holder.shareNewsHolder, itemData, item)) {
            holder.shareNewsHolder.itemView.setVisibility(View.VISIBLE);
            holder.sharePostHolder.itemView.setVisibility(View.GONE);
            holder.mediaGrid.setVisibility(View.GONE);
        } else if (bindSharePost(holder.sharePostHolder, itemData, item)) {
            holder.shareNewsHolder.itemView.setVisibility(View.GONE);
            holder.sharePostHolder.itemView.setVisibility(View.VISIBLE);
            holder.mediaGrid.setVisibility(View.GONE);
        } else {
            holder.shareNewsHolder.itemView.setVisibility(View.GONE);
            holder.sharePostHolder.itemView.setVisibility(View.GONE);
            holder.mediaGrid.setVisibility(View.VISIBLE);
        }
        // When either share card is showing, the media grid has already been hidden and nothing
        // more is bound.
        if (holder.shareNewsHolder.itemView.getVisibility() == View.VISIBLE || holder.sharePostHolder.itemView.getVisibility() == View.VISIBLE) {
            return;
        }
        Context context = holder.itemView.getContext();

        if (holder.mediaGrid != null) {
            // The tag and listener let onItemClick find this row's model when one of the grid's
            // cells is tapped.
            holder.mediaGrid.setTag(R.id.circle_item_tag, item);
            holder.mediaGrid.setItemClickListener(this);

            // A video with a thumbnail wins over images and uses a single cell showing the
            // thumbnail.
            if (itemData.getVideo() != null && itemData.getVideo().getThumbnail() != null) {
                holder.mediaGrid.setItemCount(1);
                int videoWidth = itemData.getVideo().getThumbnail().getWidth();
                int videoHeight = itemData.getVideo().getThumbnail().getHeight();
                float ratio = 1f;
                // The cell's width-to-height ratio comes from the thumbnail: 1280 by 720 gives
                // about 1.78, and a zero width or height falls back to 1.
                if (videoWidth != 0 && videoHeight != 0) {
                    ratio = (float) videoWidth / videoHeight;
                }
                holder.mediaGrid.setSingleImageWidthRatio(ratio);

                PlayImageView imageView = holder.mediaGrid.getImageView(0);
                imageView.setVideo(true);
                // Cells are reused between posts, so the video branch sets a fixed colour filter
                // and the image branch below clears it again with setColorFilter(null).
                imageView.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                String image = itemData.getVideo().getThumbnail().getUrl();
                int color = GlideImageLoader.getPlaceholderColorBg(0);
                GlideImageLoader.loadOriginImageSpecial2(this.context, imageView, image, color, 0, true, ImageView.ScaleType.CENTER_CROP, null);
            } else if (itemData.getImages() != null) {
                // Images get one grid cell each; only a single image changes the grid's width
                // ratio.
                int imageCount = itemData.getImages().size();
                holder.mediaGrid.setItemCount(imageCount);
                // One image keeps its own aspect ratio, for example 800 by 400 gives 2.0; a zero
                // dimension falls back to 1.
                if (imageCount == 1) {
                    int imageWidth = itemData.getImages().get(0).getWidth();
                    int imageHeight = itemData.getImages().get(0).getHeight();
                    float ratio = 1f;
                    if (imageWidth != 0 && imageHeight != 0) {
                        ratio = (float) imageWidth / imageHeight;
                    }
                    holder.mediaGrid.setSingleImageWidthRatio(ratio);
                }
                for (int i = 0; i < imageCount; i++) {
                    PlayImageView imageView = holder.mediaGrid.getImageView(i);
                    if (imageView != null) {
                        // The filter and video flag are reset because this cell may last have
                        // shown a video thumbnail.
                        imageView.setColorFilter(null);
                        imageView.setVideo(false);
                        // A single image is loaded through the original-image path with the large
                        // placeholder, while several images are each requested at the square
                        // imageSize of 98 dp with the normal placeholder.
                        if (imageCount == 1) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            String image = itemData.getImages().get(i).getUrl();
                            GlideImageLoader.loadOriginImageSpecial2(this.context,
                                    imageView, image, GlideImageLoader.getBigPlaceholder(image),
                                    0, true, ImageView.ScaleType.CENTER_CROP, null, true, -1, -1);
                        } else {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            String image = itemData.getImages().get(i).getUrl();
                            GlideImageLoader.getInstance().loadImage(this.context,
                                    imageView, image, GlideImageLoader.getNormalPlaceholder(image),
                                    0, true, true, true, true, null, null, imageSize, imageSize);
                        }
                    }
                }
            } else {
                // No video thumbnail and a null image list leaves the grid with no cells, although
                // it stays visible.
                holder.mediaGrid.setItemCount(0);
            }
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo(UserInfoHolder holder, String userName, String userIcon, int postTime,
                              CirclePostDetailListItemModel item) {
        // Fills the avatar, name and time of a post header; name and avatar are tagged with the
        // row so onClick can open the author's page.
        if (holder.nameView != null) {
            holder.nameView.setText(userName);
            holder.nameView.setTag(R.id.circle_item_tag, item);
            holder.nameView.setOnClickListener(this);
        }

        // 头像
        if (holder.avatar != null) {
            // The avatar load is keyed by user name here, while comment avatars pass the user id.
            CircleUtil.loadAvatar(context, holder.avatar, userIcon, userName);
            holder.avatar.setTag(R.id.circle_item_tag, item);
            holder.avatar.setOnClickListener(this);
        }

        // 发表时间
        if (holder.timeView != null) {
            // A post time of 0 hides the time view; the text is still formatted and set either
            // way.
            holder.timeView.setVisibility(postTime == 0 ? View.GONE : View.VISIBLE);
            holder.timeView.setText(formatTime(context, postTime));
        }
    }

    /**
     * Plain holder for the three post-header views, looked up once when the post row is created;
     * each may be null and bindUserInfo checks before use.
     */
    static class UserInfoHolder {
        ImageView avatar;
        TextView nameView;
        TextView timeView;

        UserInfoHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.circle_list_user_icon_iv);
            nameView = (TextView) view.findViewById(R.id.circle_list_user_name_tv);
            timeView = (TextView) view.findViewById(R.id.circle_list_time_tv);
        }
    }

    /**
     * Holds the views of a post row, looked up once at creation; the two share-card holders come
     * from CircleListAdapter, so their layouts and fields are shared with that list.
     */
    static class PostViewHolder extends RecyclerView.ViewHolder {
        UserInfoHolder userInfo;

        ImageView rightIcon;

        SelectionTextView textContent;

        CircleImageGridView mediaGrid;

        public CircleListAdapter.PostShareNewsHolder shareNewsHolder;
        public CircleListAdapter.PostSharePostHolder sharePostHolder;

        PostViewHolder(View view) {
            super(view);
            userInfo = new UserInfoHolder(view);

            rightIcon = (ImageView) view.findViewById(R.id.circle_list_item_right_iv);

            textContent = (SelectionTextView) view.findViewById(R.id.post_list_text_content_tv);

            mediaGrid = (CircleImageGridView) view.findViewById(R.id.post_list_media_content_gv);

            // The share holders wrap sub-views of this row, so toggling their itemView visibility
            // shows or hides those areas inside the post.
            shareNewsHolder = new CircleListAdapter.PostShareNewsHolder(view.findViewById(R.id.circle_post_from_share_news));
            sharePostHolder = new CircleListAdapter.PostSharePostHolder(view.findViewById(R.id.circle_post_from_share_post));
        }
    }


    /**
     * Returns false only when the post shares no news; otherwise it fills one of the card's two
     * layouts, sets its click listeners and returns true, and it is also called for news nested
     * inside a shared post.
     */
    private boolean bindShareNews(CircleListAdapter.PostShareNewsHolder holder, final CirPostModel itemData,
                                  final CirclePostDetailListItemModel item) {
        if (itemData.shareNews == null) {
            return false;
        }

        // These three display types use the large thumbnail layout and hide the text-and-image
        // layout; every other type goes to the else branch.
        if (itemData.shareNews.display_type == 1024 ||
                itemData.shareNews.display_type == 524288 ||
                itemData.shareNews.display_type == 2097152) {
            //gif和视频的分享
            holder.textImageArea.setVisibility(View.GONE);
            holder.gifArea.setVisibility(View.VISIBLE);

            String surl = "";
            // Default width-to-height ratio, used when there is no thumbnail or a dimension is not
            // positive; a 600 by 400 thumbnail gives 1.5.
            float ration = 1.785f;
            int width = 0;
            int height = 0;

            if (itemData.shareNews.thumbnail != null) {
                Imgs imgs = ShareNews.cirImg2NewsImg(itemData.shareNews.thumbnail);
                width = imgs.width;
                height = imgs.height;
                if (width > 0 && height > 0) {
                    ration = width * 1.0f / height;
                }

                // The thumbnail's surl is preferred; if it is empty, img_url is used only when the
                // format is neither mp4 nor gif, otherwise surl stays empty.
                if (imgs.surl.length() > 0) {
                    surl = imgs.surl;
                } else if (!"mp4".equals(imgs.format) && !"gif".equals(imgs.format)) {
                    surl = imgs.img_url;
                }
            }

            String newsSource = itemData.shareNews.source;
            String title = itemData.shareNews.title;

            //最大高度
            int maxHeight = DeviceConfig.getDeviceWidth() - DensityUtils.dp2px(context, 16) * 2;
            // Caps the thumbnail height at the device width minus 16 dp on each side: on a 1080 px
            // wide screen where 16 dp is 48 px this gives 984 px.
            holder.gifThumbnailContainer.setMaxHeight(maxHeight);
            holder.gifThumbnailContainer.setRation(ration);

            int placeholderColor = GlideImageLoader.getPlaceholderColorBg();
            GlideImageLoader.getInstance().loadImage(
                    context, holder.gifThumbnail, surl, placeholderColor, 0, false, true, true, true, null);
            holder.gifSource.setText("" + newsSource);
            holder.gifSource.setVisibility(TextUtils.isEmpty(newsSource) ? View.GONE : View.VISIBLE);
            holder.gifTitle.setText("" + title);
            holder.gifTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

            // Only 524288 counts as gif and only 2097152 as video, so type 1024 shows the large
            // thumbnail without a play icon.
            boolean isGif = (itemData.shareNews.display_type == 524288);
            boolean isVideo = (itemData.shareNews.display_type == 2097152);

            // The gif badge shows the gif string on its background, while the video badge shows
            // the player icon with no text.
            holder.gifPlayIcon.setVisibility(isGif || isVideo ? View.VISIBLE : View.GONE);
            if (isGif || isVideo) {
                holder.gifPlayIcon.setBackgroundResource(isGif ? com.module.base.R.drawable.skin_gif_icon_bg : com.module.base.R.drawable.skin_news_list_video_player_icon);
                holder.gifPlayIcon.setText(isGif ? context.getString(com.module.base.R.string.post_type_gif) : "");
            }

            // Tapping the thumbnail opens the gif player, the short-video screen with a one-item
            // list, or the image viewer at index 0, depending on the display type; nothing happens
            // if there is no thumbnail.
            holder.gifThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemData.shareNews.thumbnail != null) {
                        if (itemData.shareNews.display_type == 524288) {
                            ExoController.startGifPlayer(BaseMainApplication.getInstance().getCurrentActivity(),
                                    itemData.shareNews.thumbnail.getUrl(), 0, 0,
                                    itemData.shareNews.thumbnail.getSurl(),
                                    itemData.shareNews.thumbnail.getWidth(),
                                    itemData.shareNews.thumbnail.getHeight(), 0L);
                        } else if (itemData.shareNews.display_type == 2097152) {
                            ArrayList<FlowNewsinfo> list = new ArrayList<FlowNewsinfo>(1);
                            FlowNewsinfo info = ShareNews.shiftToNews(itemData.shareNews);
                            list.add(info);
                            NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), list);
                        } else {
                            ArrayList<Imgs> list = new ArrayList<Imgs>(1);
                            Imgs imgs = ShareNews.cirImg2NewsImg(itemData.shareNews.thumbnail);
                            list.add(imgs);

                            CircleRouter.openNewsImageViewer(BaseMainApplication.getInstance().getCurrentActivity(), list, 0, null);
                        }
                    }
                }
            });

            // Tapping anywhere else on the card opens the short-video screen for video types and
            // the news detail screen through the ServiceDispatcher route for the rest.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowNewsinfo newsinfo = ShareNews.shiftToNews(itemData.shareNews);
                    if (itemData.shareNews.display_type == 2097152) {
                        ArrayList<FlowNewsinfo> list = new ArrayList<FlowNewsinfo>(1);
                        list.add(newsinfo);
                        NewsContract.getInstance().openShortVideo(BaseMainApplication.getInstance().getCurrentActivity(), list);
                    } else {
                        ServiceDispatcher.dispatch("/news/NewsService", "startNewsDetail", BaseMainApplication.getInstance().getCurrentActivity(), newsinfo);
                    }
                }
            });
        } else {
            // Text-and-image layout for all other display types.
            holder.textImageArea.setVisibility(View.VISIBLE);
            holder.gifArea.setVisibility(View.GONE);

            String imgurl = "";
            if (itemData.shareNews.thumbnail != null) {
                // The thumbnail's surl is preferred and its url used when surl is empty.
                String surl = itemData.shareNews.thumbnail.getSurl().length() > 0 ? itemData.shareNews.thumbnail.getSurl() :
                        itemData.shareNews.thumbnail.getUrl();
                int picWidth = (int) (BaseMainApplication.getInstance().getResources()
                        .getDimension(com.module.base.R.dimen.width_onelarge));
                int picHeight = (int) (BaseMainApplication.getInstance().getResources()
                        .getDimension(com.module.base.R.dimen.height_onelarge));
                // Both dimensions are multiplied by the same factor returned by
                // ImageUtils.Geometric, so the requested size keeps the ratio of the two dimension
                // resources apart from int truncation.
                double per = ImageUtils.Geometric(200, picWidth);

                // The scaled size is passed to composeImgUrl as "&width=...&height=..."
                // parameters; when there is no thumbnail imgurl stays empty and the thumbnail area
                // is hidden below.
                imgurl = ImageUtils.composeImgUrl(surl,
                        new StringBuilder(35).append("&width=")
                                .append((int) (picWidth * per)).append("&height=")
                                .append((int) (picHeight * per)).toString());
            }

            // Link types 32768 and 64 are treated as video: they show the video icon and use the
            // title as the summary.
            boolean isVideo = itemData.shareNews.link_type == 32768 || itemData.shareNews.link_type == 64;
            String sourceString = "";
            // The top line is "source : title" when both exist, otherwise whichever one exists,
            // and empty when neither does.
            if (!TextUtils.isEmpty(itemData.shareNews.source) && !TextUtils.isEmpty(itemData.shareNews.title)) {
                sourceString = itemData.shareNews.source + " : " + itemData.shareNews.title;
            } else if (!TextUtils.isEmpty(itemData.shareNews.source)) {
                sourceString = itemData.shareNews.source;
            } else if (!TextUtils.isEmpty(itemData.shareNews.title)) {
                sourceString = itemData.shareNews.title;
            }

            String summary = itemData.shareNews.summary;
            // An empty summary falls back to the title, and for video links the title always
            // replaces the summary.
            if (TextUtils.isEmpty(summary)) {
                summary = "" + itemData.shareNews.title;
            }

            if (isVideo) {
                summary = "" + itemData.shareNews.title;
            }

            // The thumbnail area is shown only when an image URL was composed; the video icon
            // inside it follows isVideo.
            if (!TextUtils.isEmpty(imgurl)) {
                holder.thumbnailArea.setVisibility(View.VISIBLE);
                CircleUtil.loadImage(BaseMainApplication.getInstance(), holder.cover, imgurl);
                holder.videoIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
            } else {
                holder.thumbnailArea.setVisibility(View.GONE);
            }

            holder.title.setText("" + sourceString);
            holder.title.setVisibility(TextUtils.isEmpty(sourceString) ? View.GONE : View.VISIBLE);

            holder.summary.setText("" + summary);
            holder.summary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);

            // In this layout any tap on the card opens the news detail screen, whatever the link
            // type.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowNewsinfo newsinfo = ShareNews.shiftToNews(itemData.shareNews);
                    ServiceDispatcher.dispatch("/news/NewsService", "startNewsDetail", BaseMainApplication.getInstance().getCurrentActivity(), newsinfo);
                }
            });
        }

        return true;
    }

    /**
     * Returns false only when the post shares no other post; otherwise it binds the original
     * author, text, and either a nested news card or a media grid, and returns true.
     */
    private boolean bindSharePost(CircleListAdapter.PostSharePostHolder holder, final CirPostModel itemData,
                                  final CirclePostDetailListItemModel item) {
        if (itemData.sharePost == null) {
            return false;
        }

        // The shared post is converted into a CirPostModel so the same news-card and media code
        // used for normal posts can bind it.
        final CirPostModel post = SharePost.shiftToPost(itemData.sharePost);

        if (holder.originalUserName != null) {
            holder.originalUserName.setText("" + itemData.sharePost.userName);
            holder.originalUserName.setVisibility(TextUtils.isEmpty(itemData.sharePost.userName) ? View.GONE : View.VISIBLE);
            // Tapping the original author's name opens that user's home page with id, name and
            // icon as strings.
            holder.originalUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountRouter.openUserHome(context, "" + itemData.sharePost.userId, "" + itemData.sharePost.userName, "" + itemData.sharePost.userIcon);
                }
            });
        }

        if (holder.title != null) {
            String text = post.getText();
            // Same share fallback as the outer post: an empty text with a nested share shows the
            // share string.
            if (TextUtils.isEmpty(text) && (post.shareNews != null || post.sharePost != null)) {
                text = context.getString(com.module.base.R.string.share);
            }
            holder.title.setText(text + "");
            holder.title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        // News shared by the original post is shown inside this card, and a tap on the card opens
        // the original post rather than the news.
        if (bindShareNews(holder.shareNewsHolder, post, item)) {
            holder.shareNewsHolder.itemView.setVisibility(View.VISIBLE);
            holder.photos.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleReportAgent.reportPostClick("0x0819ff", post);
                    CircleItemClickHandler.openPost(holder.itemView, post);
                }
            });
        } else {
            holder.shareNewsHolder.itemView.setVisibility(View.GONE);
            holder.photos.setVisibility(View.VISIBLE);

            if (holder.photos != null) {
                holder.photos.setTag(com.module.base.R.id.circle_item_tag, item);
                // Each grid tap is reported; a shared post with a video plays it, otherwise the
                // image preview opens at the tapped position.
                holder.photos.setItemClickListener(new CircleImageGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(CircleImageGridView v, int position) {
                        CirPostModel postData = post;
                        if (postData.hasVideo()) {
                            CircleReportAgent.reportPostClick("0x0819ff", postData);
                            CircleItemClickHandler.playVideo(BaseMainApplication.getInstance().getCurrentActivity(), post.getVideo(), null);
                        } else {
                            CircleReportAgent.reportPostClick("0x0819ff", postData);
                            CircleItemClickHandler.openImagePreview(
                                    BaseMainApplication.getInstance().getCurrentActivity(), postData.getCircleId(),
                                    postData.getPostId(), postData.getImages(), position);
                        }
                    }
                });

                // The fixed ratio is first reset to -1 because this grid is reused; only the video
                // branch sets it again.
                holder.photos.setFixedWidthRatioHeight(-1f);
                if (post.getVideo() != null && post.getVideo().getThumbnail() != null) {
                    holder.photos.setItemCount(1);
                    int videoWidth = post.getVideo().getThumbnail().getWidth();
                    int videoHeight = post.getVideo().getThumbnail().getHeight();
                    // Video thumbnails in a shared post always use a fixed 1.77778 width-to-height
                    // ratio instead of the thumbnail's own size.
                    holder.photos.setFixedWidthRatioHeight(1.77778f);

                    final PlayImageView imageView = holder.photos.getImageView(0);
                    imageView.setVideo(true);
                    imageView.setColorFilter(null);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    String image = post.getVideo().getThumbnail().getUrl();
                    int color = GlideImageLoader.getPlaceholderColorBg(0);
                    // The colour filter is applied only once the thumbnail has loaded, so the
                    // placeholder is not tinted; both callbacks return false, which lets Glide set
                    // the image on the view as usual.
                    GlideImageLoader.loadOriginImageSpecial2(this.context, imageView, image, color, 0,
                            true, ImageView.ScaleType.CENTER_CROP, new RequestListener() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    // The listener is raw-typed, so the resource arrives as Object
                                    // and is cast to Drawable before the filter step.
                                    return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
                                }

                                public boolean onDrawableReady(Drawable drawable, Object model, Target<Drawable> target, DataSource source,
                                                               boolean isFirstResource) {
                                    if (null != drawable)
                                        imageView.setColorFilter(0x4C000000, PorterDuff.Mode.SRC_OVER);
                                    return false;
                                }
                            });
                } else if (post.getImages() != null) {
                    int imageCount = post.getImages().size();
                    holder.photos.setItemCount(imageCount);
                    if (imageCount == 1) {
                        int imageWidth = post.getImages().get(0).getWidth();
                        int imageHeight = post.getImages().get(0).getHeight();
                        float ratio = 1f;
                        if (imageWidth != 0 && imageHeight != 0) {
                            ratio = (float) imageWidth / imageHeight;
                        }
                        holder.photos.setSingleImageWidthRatio(ratio);
                    }
                    for (int i = 0; i < imageCount; i++) {
                        PlayImageView imageView = holder.photos.getImageView(i);
                        if (imageView != null) {
                            imageView.setColorFilter(null);
                            imageView.setVideo(false);
                            if (imageCount == 1) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                String image = post.getImages().get(i).getUrl();
                                GlideImageLoader.loadOriginImageSpecial2(this.context,
                                        imageView, image, GlideImageLoader.getBigPlaceholder(image),
                                        0, true, ImageView.ScaleType.CENTER_CROP, null, true, -1, -1);
                            } else {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                String image = post.getImages().get(i).getUrl();
                                GlideImageLoader.getInstance().loadImage(this.context,
                                        imageView, image, GlideImageLoader.getNormalPlaceholder(image),
                                        0, true, true, true, true, null, null, imageSize, imageSize);
                            }
                        }
                    }
                } else {
                    holder.photos.setItemCount(0);
                }
            }
            // Tapping the card outside the grid reports the click and opens the original post.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleReportAgent.reportPostClick("0x0819ff", post);
                    CircleItemClickHandler.openPost(holder.itemView, post);
                }
            });
            // The circle info is shown only when the shared post has a circle id; its avatar
            // prefers the thumbnail's surl and falls back to url, or an empty string when there is
            // no thumbnail.
            if (holder.circleInfo != null) {
                holder.circleInfo.setVisibility((TextUtils.isEmpty(itemData.sharePost.circleId)) ? View.GONE : View.VISIBLE);
                String thumbnail = "";
                if (itemData.sharePost.circleThumbnail != null) {
                    thumbnail = (!TextUtils.isEmpty(itemData.sharePost.circleThumbnail.getSurl())) ?
                            itemData.sharePost.circleThumbnail.getSurl() : itemData.sharePost.circleThumbnail.getUrl();
                }
                CircleUtil.loadImage(context, holder.circleAvatar, thumbnail);
                holder.circleName.setText("" + itemData.sharePost.circleName);
                holder.circleInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shared post's circle from the current activity.
                        CircleController.openCircleDetail((Context) BaseMainApplication.getInstance().getCurrentActivity(), itemData.sharePost.circleId);
                    }
                });
            }
        }

        return true;
    }

    /**
     * Header row holder; the spacer above the title is set to 6 dp once per created view, not on
     * each bind.
     */
    class ModuleHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        ModuleHolder(View v) {
            super(v);
            View spaceView = v.findViewById(R.id.news_list_header_space);
            int spaceHeight = DensityUtils.dp2px(v.getContext(), 6);
            spaceView.getLayoutParams().height = spaceHeight;


            titleView = (TextView) v.findViewById(R.id.news_list_header_text);
        }
    }

    /**
     * Views of a comment row, looked up once per created view; bindCommentHolder null-checks most
     * of them before use.
     */
    class PostCommentHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nickView;
        public TextView timeView;
        public SelectionTextView contentView;
        public TextView praiseCountView;
        public ImageView praiseIcon;
        public View praiseView;
        public View dividerView;
        public View extraView;
        public DetailTimeTextView replyFlagView;

        PostCommentHolder(View v) {
            super(v);
            avatarView = (ImageView) v.findViewById(R.id.comment_nick_img);
            nickView = (TextView) v.findViewById(R.id.comment_nick_text);
            timeView = (TextView) v.findViewById(R.id.comment_time);
            contentView = (SelectionTextView) v.findViewById(R.id.comment_content);
            praiseCountView = (TextView) v.findViewById(R.id.comment_praise_num);
            praiseIcon = (ImageView) v.findViewById(R.id.comment_praise_img);
            praiseView = v.findViewById(R.id.praiseView);
            dividerView = v.findViewById(R.id.detail_divider);
            replyFlagView = (DetailTimeTextView) v.findViewById(R.id.reply_flag);
            extraView = v.findViewById(R.id.xyd);
        }
    }

}
