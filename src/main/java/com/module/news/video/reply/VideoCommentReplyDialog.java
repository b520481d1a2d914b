/*
 * Shows a bottom-anchored dialog that lists a content item's comments and replies, and lets the
 * user post replies, reply to comments and like them. The builder copies the listeners and content
 * id into the dialog. setupView then connects a RecyclerView to the nested CommentAdapter over one
 * shared list of parent, child, toggle and suffix rows. Loading is driven from outside: onShow
 * starts a refresh, paging requests go to the pull listener, and results come back through
 * showCommentList, appendComments, insertReplies and checkEmpty. A reply travels in a
 * SendCommentPackage: a row click fills it, the separate input dialog edits it, and onSure inserts
 * it locally, hands it to the comment listener and resets it. updateCommentId later swaps the
 * comment's temporary id for the server's.
 */
package com.module.news.video.reply;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.core.utils.StringUtils;
import com.module.arouter.DispatcherUtils;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.RandomImage;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.NewsDetailComment;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.DetailTimeTextView;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.video.model.CommentListItemModel;
import com.module.news.video.model.OnCommentClickListener;
import com.module.news.video.model.ToggleData;
import com.module.news.video.presenter.NewsVideoDetailPlayPresenter;
import com.module.news.video.view.ExpandableTextView;
import com.module.news.video.view.NewsVideoCommentToggle;
import com.module.news.video.view.SendEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoCommentReplyDialog extends Dialog implements DialogInterface.OnShowListener,
        View.OnClickListener, CommentReplyDialog.Builder.OnReplyListener, IPullCallBacks.IPullCallBackListener, OnCommentClickListener {

    private CommonLog log = LogFactory.createLog("ShortVideo-Comment");
    private List<NewsDetailComment> comments;
    private CommentAdapter adapter;
    private Context context;
    private IRecyclerView recyclerView;
    private TextView totalText;
    private SendEditText editText;
    private IPullCallBacks.IPullCallBackListener pullCallBackListener;
    private OnCommentClickListener commentClickListener;
    /**
     * Id of the content being commented on; onSure copies it onto whichever package is current
     * before sending.
     */
    private String contentId;
    private ImageView closeButton;
    private CommentReplyDialog.Builder replyDialogBuilder;
    /**
     * Row list shared with the adapter, which changes it in place; a row's type is 0 for a parent
     * comment, 1 for a child comment, 2 for an expand toggle and 3 for a suffix marker.
     */
    private List<CommentListItemModel> items = new ArrayList<>();
    private CommentReplyDialog replyDialog;
    /**
     * Current reply target and text. onReply replaces it with the package a clicked row carries,
     * and it is reset after each send or when the input closes empty.
     */
    private SendCommentPackage sendPackage;
    /**
     * Total shown in the header: set from the server total in showCommentList and raised by one
     * for each local send in onSure.
     */
    private int commentCount = 0;
    /**
     * Comments created locally by onSure, keyed by their id at creation, so updateCommentId can
     * find one and overwrite its id with the server's.
     */
    private HashMap<String, NewsDetailComment> commentsById;
    /**
     * Ids the user liked during the current showing; an unlike removes the id, and onShow clears
     * the whole map.
     */
    private HashMap<String, Boolean> praisedMap;

    /**
     * Collects the context, listeners and content id; build passes the builder itself to the
     * dialog constructor, which reads these fields directly.
     */
    public static class Builder {

        private List<NewsDetailComment> comments;
        private IPullCallBacks.IPullCallBackListener pullCallBackListener;
        private OnCommentClickListener commentClickListener;
        private Context context;
        private String contentId;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置分页加载或者刷新事件回调
         *
         * @param pullCallBackListener 回调接口
         * @return Builder
         */
        public Builder setPullCallBackListener(final IPullCallBacks.IPullCallBackListener pullCallBackListener) {
            this.pullCallBackListener = pullCallBackListener;
            return this;
        }

        /**
         * 设置评论相关操作回调
         *
         * @param commentClickListener 回调接口
         * @return Builder
         */
        public Builder setCommentClickListener(final OnCommentClickListener commentClickListener) {
            this.commentClickListener = commentClickListener;
            return this;
        }

        /**
         * The id ends up both on the dialog and on its initial reply package.
         */
        public Builder setContentId(final String contentId) {
            this.contentId = contentId;
            return this;
        }

        public VideoCommentReplyDialog build() {
            return new VideoCommentReplyDialog(context, this);
        }
    }

    /**
     * The package and maps are created before setupView because setupView writes the content id
     * into sendPackage.
     */
    public VideoCommentReplyDialog(@NonNull Context context, final Builder builder) {
        super(context, R.style.DialogBottom2);
        sendPackage = new SendCommentPackage();
        commentsById = new HashMap<>();
        praisedMap = new HashMap<>();

        setupView(builder);
    }

    private void setupView(final Builder builder) {
        // The context must be an Activity, because setupView casts it to one for the reply input
        // builder.
        this.context = builder.context;
        this.comments = builder.comments;
        this.pullCallBackListener = builder.pullCallBackListener;
        this.commentClickListener = builder.commentClickListener;
        this.contentId = builder.contentId;

        this.sendPackage.contentId = builder.contentId;

        // Inflated without a parent and then added with MATCH_PARENT params, so the layout fills
        // the dialog window.
        View neatView = LayoutInflater.from(context).inflate(R.layout.news_video_reply_dialog, null);
        addContentView(neatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        neatView.setFitsSystemWindows(false);

        recyclerView = neatView.findViewById(R.id.listView);
        // Item animations are off; every adapter change here calls notifyDataSetChanged, so rows
        // simply rebind in place.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The user cannot pull down; loading callbacks from the list come back to this dialog's
        // onPullDown and onPullUp.
        recyclerView.setPulldownEnabled(false);
        recyclerView.setPullCallBackListener(this);

        // The adapter gets the same items list the dialog holds, and its row clicks come back to
        // this dialog through OnCommentClickListener.
        adapter = new CommentAdapter(builder.context, items);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        totalText = neatView.findViewById(R.id.news_video_detail_comment_total);

        closeButton = neatView.findViewById(R.id.news_video_detail_reply_close);
        closeButton.setOnClickListener(this);

        // The field at the bottom acts only as a trigger: a click opens the separate reply input
        // dialog rather than letting the user type in place.
        editText = neatView.findViewById(R.id.news_video_detail_comment_set);
        editText.setOnClickListener(this);

        // A click on the mask area outside the panel closes the dialog, the same as the close
        // button.
        View maskView = neatView.findViewById(R.id.news_video_detail_reply_mask_view);
        maskView.setOnClickListener(this);

        // 设置评论widget
        replyDialogBuilder = new CommentReplyDialog.Builder((Activity) context, this);

        setCanceledOnTouchOutside(true);
        // Every showing calls onShow, which clears the likes map and starts a refresh.
        setOnShowListener(this);

        Window window = getWindow();
        // Bottom gravity, full width and the device height make the dialog cover the screen from
        // the bottom; removing the decor background leaves only the inflated layout drawn.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                DeviceConfig.getDeviceHeight());
        window.getDecorView().setBackground(null);
    }

    /**
     * 获取点赞评论ID对应
     *
     * @return Map
     */
    public HashMap<String, Boolean> getPraisedMap() {
        // Returns the field itself, not a copy, so callers see later like changes.
        return praisedMap;
    }

    /**
     * 插入子评论
     *
     * @param parentCommentId 父评论id
     * @param children        子评论
     */
    public void insertReplies(String parentCommentId, List<CommentListItemModel> children) {
        // Forwards to the adapter, which inserts children only before a toggle row it has already
        // bound for that parent id.
        if (adapter != null) {
            adapter.insertChildren(parentCommentId, children);
        }
    }

    /**
     * 更新点赞状态
     *
     * @param commentId 评论id
     * @param isAdd     是否点赞
     */
    public void updatePraiseState(String commentId, boolean isAdd) {
        // Only comments whose like button was clicked in the adapter change; other ids are
        // ignored.
        if (adapter != null) {
            adapter.updateLikeState(commentId, isAdd);
        }
    }

    /**
     * Both pull callbacks just forward to the listener given to the builder; without one, loading
     * requests go nowhere.
     */
    @Override
    public void onPullDown() {
        if (pullCallBackListener != null) {
            pullCallBackListener.onPullDown();
        }
    }

    @Override
    public void onPullUp() {
        if (pullCallBackListener != null) {
            pullCallBackListener.onPullUp();
        }
    }

    /**
     * 加载评论数据
     *
     * @param list     加载数据
     * @param totalNum 总评论数
     */
    public void showCommentList(final List<CommentListItemModel> list, final int totalNum) {
        // When the loading finishes, the new first page replaces the current rows. The header uses
        // the "total" string for 0 or 1 comments and the "all" string for more. The first page is
        // the pull-down refresh started in onShow, so it ends that (type 1).
        recyclerView.completeLoad(1, new Runnable() {
            @Override
            public void run() {
                // The count is taken before the empty check, so the header shows the server total
                // even when no rows change.
                commentCount = totalNum;

                // 设置评论数量
                if (commentCount <= 1) {
                    // For example, totalNum 1 fills the total string with "1", while totalNum 5
                    // fills the all string with "5".
                    String s = context.getString(R.string.news_detail_video_total, "" + totalNum);
                    totalText.setText(s);
                } else {
                    String s = context.getString(R.string.news_detail_video_all, "" + totalNum);
                    totalText.setText(s);
                }

                // The input opens only for a fully empty answer on an empty list. If rows already
                // exist they stay, because replaceItems also ignores an empty list.
                if (ListUtils.isEmpty(list) && totalNum == 0) {
                    if (adapter.getItemCount() == 0) {
                        // 当前没有评论数据，则弹出评论输入框
                        showReplyDialog("");
                        updateEmptyState();
                        return;
                    }
                }

                // A non-empty page replaces every row, including replies that were inserted
                // locally.
                adapter.replaceItems(list);
            }
        });
    }

    /**
     * 更新空状态以显示空状态视图
     */
    public void updateEmptyState() {
        // With no rows, the list shows its empty message with the no-comment string. Otherwise the
        // list is shown and the empty view is given the current row count.
        if (adapter.getItemCount() == 0) {
            recyclerView.sendMessage(2, 4002, R.string.news_detail_no_comment_str, null);
        } else {
            recyclerView.showListView();
            recyclerView.getEmptyerView().onEmptyerStop(adapter.getItemCount());
        }
    }

    /**
     * Ends the load with type 2 and appends the page; an empty page adds nothing. If the list is
     * still empty, the input dialog opens and the empty state shows.
     */
    public void appendComments(final List<CommentListItemModel> data) {
        recyclerView.completeLoad(2, new Runnable() {
            @Override
            public void run() {
                adapter.appendItems(data);
                if (adapter.getItemCount() == 0) {
                    // 当前没有评论数据，则弹出评论输入框
                    showReplyDialog("");
                    updateEmptyState();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The reply input is a separate dialog window, so closing this panel closes it too.
        super.dismiss();
        DialogFactory.dismiss(replyDialog);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.news_video_detail_comment_set) {
            // Clicking the field reuses the current package, so an unfinished reply keeps its
            // target and its text goes back into the input dialog.
            sendPackage.content = editText.getText();
            onReply(sendPackage);
        } else if (vid == R.id.news_video_detail_reply_close || vid == R.id.news_video_detail_reply_mask_view) {
            LogFactory.createLog("VideoCommentDialog").i("Dialog should be closed.");
            dismiss();
        }
    }

    /**
     * 展开子评论点击回调
     *
     * @param id   对应的父评论ID
     * @param view view
     */
    @Override
    public void onToggleClick(String id, View view) {
        // Forwards the parent id and the toggle view to the outside listener; the adapter has
        // already switched that toggle to its loading look.
        if (commentClickListener != null) {
            commentClickListener.onToggleClick(id, view);
        }
    }

    /**
     * 点赞回调
     *
     * @param id         对应的评论ID
     * @param isUserLike 是否点赞
     */
    @Override
    public void onPraiseClick(String id, boolean isUserLike) {
        // A like stores true under the id and an unlike removes it, so entries in the map are
        // always true.
        if (isUserLike) {
            praisedMap.put(id, isUserLike);
        } else {
            praisedMap.remove(id);
        }

        log.i("Praise comment id: %s, isPraise: %s, Map contains id: %s", id, isUserLike, praisedMap.containsKey(id));

        // The adapter flips the flag and count itself; the outside comment listener is not told
        // about likes here.
        updatePraiseState(id, isUserLike);
    }

    /**
     * 回复
     *
     * @param sendPackage 评论的包装数据，包括父评论者相关数据信息
     */
    @Override
    public void onReply(SendCommentPackage sendPackage) {
        // The passed package becomes the current target, so onSure later fills and resets this
        // same object. The field and the input dialog both start from its content, for example the
        // at-mention text for a child reply.
        this.sendPackage = sendPackage;
        editText.setText(this.sendPackage.content);
        showReplyDialog(this.sendPackage.content);
    }

    /**
     * 开启评论输入框
     *
     * @param content 评论内容
     */
    private void showReplyDialog(final String content) {
        // Any open input dialog is closed first, so only one exists at a time.
        DialogFactory.dismiss(replyDialog);
        // 开启评论
        replyDialog = replyDialogBuilder.create(content);
        if (replyDialog != null) {
            // Cancel copies the typed text back into the field so it can be reopened. Dismiss,
            // which Android also runs after a cancel, resets the target when the input is empty.
            replyDialog.setOnCancelListener(this::onReplyDialogCancel);
            replyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 输入内容为空时重置sendPackage
                    String content = replyDialogBuilder.getInputText(replyDialog);
                    if (TextUtils.isEmpty(content)) {
                        sendPackage.reset();
                    }
                }
            });
        }

        replyDialog.show();
        // The soft keyboard is requested right after showing, so typing can start at once.
        replyDialogBuilder.showSoftInput();
    }

    /**
     * An empty input also drops the reply target, so the next send goes to the content itself
     * rather than to a comment.
     */
    private void onReplyDialogCancel(DialogInterface dialog) {
        String s = replyDialogBuilder.getInputText(replyDialog);
        editText.setText(s);
        if (TextUtils.isEmpty(s)) {
            sendPackage.reset();
        }
        replyDialogBuilder.hideSoftInput();
    }

    /**
     * 发送评论，需要发送的数据包装在SendCommentPackage中
     *
     * @param content 评论内容
     */
    @Override
    public void onSure(String content) {
        // Nothing is inserted, counted or sent without the outside listener, and in that case the
        // field keeps its text.
        if (commentClickListener != null) {
            editText.setText("");
            // The content id is set again because a package taken from a row carries the comment's
            // content id, and reset never clears this field.
            sendPackage.setContentId(contentId);
            // 设置评论内容
            sendPackage.content = content;
            // A parent id means the reply began from a row click, so it goes under that parent at
            // the position the adapter saved; without one, the comment goes to the top of the
            // list.
            if (!TextUtils.isEmpty(sendPackage.parentCommentId)) {
                // 回复评论
                CommentListItemModel model = CommentListItemModel.fromSendPackage(sendPackage);
                NewsDetailComment c = (NewsDetailComment) model.data;
                // Stored under the id it has now, so updateCommentId can later replace that id
                // with the server's.
                commentsById.put(c.commId, c);

                adapter.insertReplyItem(sendPackage.parentCommentId, model);
            } else {
                // 评论新闻
                CommentListItemModel model = CommentListItemModel.fromSendPackage(sendPackage);
                NewsDetailComment c = (NewsDetailComment) model.data;
                commentsById.put(c.commId, c);

                // After either insert, the header count rises by one and always uses the all
                // string (for example 0 becomes 1). The listener receives the filled package
                // before reset clears its target and text, and the empty state is refreshed last.
                adapter.addTopItem(model);
            }

            // 更新评论数据
            totalText.setText(context.getString(R.string.news_detail_video_all, "" + (++commentCount)));

            // 发送评论
            commentClickListener.onReply(sendPackage);
            // 重置评论数据
            sendPackage.reset();

            // 更新空状态
            updateEmptyState();
        }
    }

    /**
     * 更新由服务端返回的ID
     *
     * @param tempId 临时ID
     * @param result 评论与服务端返回结果
     */
    public void updateCommentId(String tempId, NewsVideoDetailPlayPresenter.CommentResult result) {
        // The temporary id matches only once: after the swap the entry is removed, so a second
        // call for the same id does nothing.
        NewsDetailComment comment = commentsById.get(tempId);
        if (comment != null) {
            commentsById.remove(tempId);
            // The comment object is the one the row shows, so after rebinding, later replies and
            // likes on that row use the server id.
            comment.commId = result.getCommentId();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Likes from an earlier showing are forgotten each time the dialog opens, before the
        // refresh starts.
        praisedMap.clear();
        if (recyclerView != null) {
            recyclerView.autoRefresh(0);
        }
    }

    /**
     * 检查评论是否为空，为空时弹出评论输入框并显示空状态视图
     */
    public void checkEmpty() {
        // Ends the load with type 2 without adding rows, then opens the input and the empty state
        // if the list has no rows.
        recyclerView.completeLoad(2, new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() == 0) {
                    showReplyDialog("");
                    updateEmptyState();
                }
            }
        });
    }

    /**
     * 评论区域，显示点赞数、回复数等详细数据
     */
    public static class CommentAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

        private LayoutInflater inflater;
        private List<CommentListItemModel> items;
        private Context context;
        private OnCommentClickListener clickListener;
        /**
         * Maps a parent id to the position where that parent's toggle row was last bound;
         * insertChildren puts children at that position.
         */
        private HashMap<String, Integer> togglePositions = new HashMap<>();
        /**
         * Maps a parent id to its suffix row, recorded the first time that row binds; its presence
         * tells insertReplyItem the parent already has a suffix and a toggle.
         */
        private HashMap<String, CommentListItemModel> suffixItems = new HashMap<>();
        /**
         * Maps a parent id to the row after the clicked comment (bind index plus one); a reply
         * click saves it and insertReplyItem reads it.
         */
        private HashMap<String, Integer> commentPositions = new HashMap<>();
        /**
         * Comments whose like button was clicked, keyed by id; updateLikeState changes only these.
         */
        private HashMap<String, NewsDetailComment> likedComments = new HashMap<>();

        public CommentAdapter(Context context, List<CommentListItemModel> items) {
            this.items = items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Row types: 0 is a parent comment, 1 a child comment, 2 a toggle, 3 a suffix; any
            // other type gets an empty placeholder view.
            switch (viewType) {
                case 0: {
                    View v = inflater.inflate(R.layout.news_video_comment_item, parent, false);
                    return new CommentParentBindViewHolder(v);
                }
                case 1: {
                    View v = inflater.inflate(R.layout.news_video_comment_chid_item, parent, false);
                    return new CommentChildBindViewHolder(v);
                }
                case 2: {
                    View v = inflater.inflate(R.layout.news_video_comment_toggle_item, parent, false);
                    return new CommentToggleBindViewHolder(v);
                }
                case 3: {
                    View v = inflater.inflate(R.layout.news_video_comment_suffix_item, parent, false);
                    return new CommentSuffixBindViewHolder(v);
                }
                default: {
                    return new CommentViewHolder(new View(context));
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case 0: {
                    CommentParentBindViewHolder h = (CommentParentBindViewHolder) holder;
                    bindParentComment(h, (NewsDetailComment) items.get(position).data, position);
                    break;
                }
                case 1: {
                    CommentChildBindViewHolder h = (CommentChildBindViewHolder) holder;
                    bindChildComment(h, (NewsDetailComment) items.get(position).data, position);
                    break;
                }
                case 2: {
                    ToggleData data = (ToggleData) items.get(position).data;
                    // Recording the position on every bind keeps the latest position of that
                    // parent's toggle.
                    togglePositions.put(data.getParentId(), position);
                    bindToggle((CommentToggleBindViewHolder) holder, data);
                    break;
                }
                case 3: {
                    // A suffix row holds its parent id as data. Only the first row seen for each
                    // parent is kept, and nothing is drawn for it.
                    String postfix = (String) items.get(position).data;
                    if (!suffixItems.containsKey(postfix)) {
                        suffixItems.put(postfix, items.get(position));
                    }
                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        /**
         * 点击事件
         *
         * @param v 当前view
         */
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (vid == R.id.news_video_comment_toggle) {
                if (clickListener != null) {
                    // The toggle's tag is the parent id that bindToggle set.
                    String id = (String) v.getTag(R.id.news_video_comment_item);
                    clickListener.onToggleClick(id, v);
                    if (v instanceof NewsVideoCommentToggle) {
                        ((NewsVideoCommentToggle) v).loading();
                    }
                }
            } else if (vid == R.id.praiseView) {
                if (clickListener != null) {
                    // The like view's tag is the comment object itself, so the current liked state
                    // is read from what the row shows.
                    NewsDetailComment comment = (NewsDetailComment) v.getTag(R.id.news_video_comment_item);
                    // 保存点赞评论Id
                    likedComments.put(comment.commId, comment);

                    // The requested state is the opposite of the current flag; for example, an
                    // unliked comment asks for true.
                    clickListener.onPraiseClick(comment.commId,
                            !comment.isUserPointLikeComment);
                }
            } else {
                // Any other click comes from a reply flag or comment text, whose tag is the
                // package built at bind time. Before the dialog opens the input, the package gets
                // a time-based temp id and its position is saved under the parent id.
                if (clickListener != null) {
                    // 点击回复某条评论
                    SendCommentPackage sendPackage = (SendCommentPackage) v.getTag(R.id.news_video_comment_item);
                    // 增加回复的唯一标识码
                    sendPackage.setTempId("" + System.currentTimeMillis());
                    // 保存挂载回复评论的位置
                    commentPositions.put(sendPackage.parentCommentId, sendPackage.position);

                    clickListener.onReply(sendPackage);
                }
            }
        }

        private void bindToggle(CommentToggleBindViewHolder holder, ToggleData data) {
            if (holder.toggleView != null) {
                holder.toggleView.setText(data.getText());
                // Reset to normal first because holders are reused. State 1 then shows loading;
                // state 2 removes the click and the arrow, as set when insertChildren got no
                // children; any other state shows the down arrow and listens for clicks.
                holder.toggleView.normal();
                holder.toggleView.setTag(R.id.news_video_comment_item, data.getParentId());
                int toggleType = data.getState();
                if (toggleType == 1) {
                    holder.toggleView.loading();
                } else {
                    holder.toggleView.normal();
                    if (toggleType == 2) {
                        holder.toggleView.setOnClickListener(null);
                        holder.toggleView.setDrawableRight(null);
                    } else {
                        holder.toggleView.setDrawableRight(ContextCompat.getDrawable(context, R.drawable.news_short_video_comment_down));
                        holder.toggleView.setOnClickListener(this);
                    }
                }
            }
        }

        /**
         * 绑定基本数据
         *
         * @param holder  holder
         * @param comment comment
         */
        void bindComment(CommentBindViewHolder holder, NewsDetailComment comment) {
            if (holder.avatarView != null) {
                if (TextUtils.isEmpty(comment.userPhoto)) {
                    // Without a photo, a built-in image is picked from the user id's hash code, or
                    // from 0 for a null id, so the same id always passes the same argument.
                    holder.avatarView.setImageResource(RandomImage.getImageRes(comment.userId != null ? comment.userId.hashCode() : 0));
                } else {
                    CircleUtil.loadAvatar(context, holder.avatarView, comment.userPhoto);
                }
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only users with a non-empty id open their main page; the nickname click
                        // below does the same.
                        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty((CharSequence) comment.userId)) {
                            DispatcherUtils.dispatch("method_user_main_page", comment.userId, comment.userSimpleName, comment.userPhoto);
                        }
                    }
                });
            }

            if (holder.nickView != null) {
                if (TextUtils.isEmpty(comment.userSimpleName)) {
                    holder.nickView.setText(context.getString(R.string.news_detail_nick_name));
                } else {
                    holder.nickView.setText(comment.userSimpleName);
                }

                holder.nickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!com.alibaba.android.arouter.utils.TextUtils.isEmpty((CharSequence) comment.userId)) {
                            DispatcherUtils.dispatch("method_user_main_page", comment.userId, comment.userSimpleName, comment.userPhoto);
                        }
                    }
                });
            }

            if (holder.contentView != null) {
                holder.contentView.setText(comment.commContent, new SparseBooleanArray(0), 0);
            }

            if (holder.praiseIcon != null) {
                // The icon follows both the liked flag and night mode, choosing one of four
                // drawables.
                if (comment.isUserPointLikeComment) {
                    holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_p_night : R.drawable.skin_channel_list_icon_zan_p);
                } else {
                    holder.praiseIcon.setImageResource(SkinHelper.isNightMode() ? R.drawable.comment_icon_zan_n_night : R.drawable.skin_channel_list_icon_zan_n);
                }
            }

            if (holder.replyFlag != null) {
                holder.replyFlag.setVisibility(View.VISIBLE);
                // Reply label examples: 0 or below shows the no-reply string, 1 shows "1 " plus
                // the singular string, and 7 shows "7 " plus the plural string.
                holder.replyFlag.setTvTimeBg(comment.childCommentCount);
                if (comment.childCommentCount <= 0) {
                    holder.replyFlag.setText(context.getString(R.string.reply_no_one));
                } else if (comment.childCommentCount == 1) {
                    holder.replyFlag.setText("1 " + context.getString(R.string.reply_only_one));
                } else {
                    holder.replyFlag.setText(comment.childCommentCount + " " + context.getString(R.string.reply_above_one));
                }
            }

            if (holder.timeView != null) {
                long time;
                // A zero insert time is shown as the current time at each bind.
                if (comment.commInsertTime == 0) {
                    time = System.currentTimeMillis();
                } else {
                    time = comment.commInsertTime;
                }
                holder.timeView.setText(CircleUtil.formatTime(context, time));
            }

            if (holder.praiseCount != null) {
                holder.praiseCount.setText(StringUtils.getNum(comment.commLike));
            }

            // The layout carries the comment as its tag, so onClick toggles the like on the right
            // object.
            if (holder.praiseLayout != null) {
                holder.praiseLayout.setOnClickListener(this);
                holder.praiseLayout.setTag(R.id.news_video_comment_item, comment);
            }
        }

        /**
         * 绑定子评论数据
         *
         * @param holder  CommentChildBindViewHolder
         * @param comment 评论数据源
         * @param index   在dataList集合中下标位置
         */
        void bindChildComment(CommentChildBindViewHolder holder, NewsDetailComment comment, int index) {
            bindComment(holder, comment);
            SendCommentPackage sendPackage = new SendCommentPackage();
            sendPackage.contentId = comment.contentId;
            sendPackage.userId = comment.userId;
            // A reply to a child uses the child's parent id, so it lands in the same thread, and
            // its text starts as an at-mention of the child's author or the fallback nickname.
            sendPackage.parentCommentId = comment.parentCommentId;
            sendPackage.content = formatAtName(TextUtils.isEmpty(comment.userSimpleName)
                    ? context.getString(R.string.news_detail_nick_name) : comment.userSimpleName);
            // Position is the row after this one; for example, a child at index 4 stores 5.
            sendPackage.position = index + 1;
            // Type 2 marks a reply started from a child row; parent rows use 1.
            sendPackage.type = 2;

            holder.replyFlag.setOnClickListener(this);
            holder.replyFlag.setTag(R.id.news_video_comment_item, sendPackage);

            holder.contentView.setOnClickListener(this);
            holder.contentView.setTag(R.id.news_video_comment_item, sendPackage);
        }

        private String formatAtName(String name) {
            // Puts a space after the @ and a trailing space after the name, so typing continues
            // after the mention.
            return String.format("@ %s ", name);
        }

        /**
         * 绑定父评论数据
         *
         * @param holder  CommentParentBindViewHolder
         * @param comment 评论数据源
         * @param index   在dataList集合中下标位置
         */
        void bindParentComment(CommentParentBindViewHolder holder, NewsDetailComment comment, int index) {
            bindComment(holder, comment);

            SendCommentPackage sendPackage = new SendCommentPackage();
            sendPackage.contentId = comment.contentId;
            sendPackage.userId = comment.userId;
            // Replying to a parent uses the parent's own id and empty starting text.
            sendPackage.parentCommentId = comment.commId;
            sendPackage.content = "";
            sendPackage.position = index + 1;
            sendPackage.type = 1;

            holder.replyFlag.setOnClickListener(this);
            holder.replyFlag.setTag(R.id.news_video_comment_item, sendPackage);

            holder.contentView.setOnClickListener(this);
            holder.contentView.setTag(R.id.news_video_comment_item, sendPackage);
        }

        public void setClickListener(OnCommentClickListener listener) {
            this.clickListener = listener;
        }

        /**
         * 重置数据源，用新集合替换
         *
         * @param data 新的集合
         */
        public void replaceItems(final List<CommentListItemModel> data) {
            // When ListUtils reports the list empty, the current rows stay as they are.
            if (ListUtils.isEmpty(data)) {
                return;
            }

            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        public void appendItems(final List<CommentListItemModel> data) {
            if (ListUtils.isEmpty(data)) {
                return;
            }

            items.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * 插入子评论数据
         *
         * @param parentId 父评论ID
         * @param children 子评论列表
         */
        public void insertChildren(String parentId, final List<CommentListItemModel> children) {
            // Only toggles that have been bound are known; an unknown parent id is ignored.
            if (togglePositions.size() > 0) {
                Integer index = togglePositions.get(parentId);
                if (index != null) {
                    if (!ListUtils.isEmpty(children)) {
                        // Children go at the toggle's index, so they appear just above the toggle,
                        // which moves down. For example, a toggle at 6 with two children leaves
                        // them at 6 and 7 and the toggle at 8.
                        items.addAll(index, children);
                        notifyDataSetChanged();
                    } else {
                        // With no more children, the toggle is set to state 2, so it binds without
                        // a click handler or an arrow.
                        CommentListItemModel item = items.get(index);
                        if (item.type == 2
                                && item.data instanceof ToggleData) {
                            ((ToggleData) item.data).setState(2);
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        public void addTopItem(CommentListItemModel model) {
            // A new top-level comment always goes to row 0.
            items.add(0, model);
            notifyDataSetChanged();
        }

        public void insertReplyItem(final String parentId, CommentListItemModel model) {
            // Needs the position saved by a reply click for this parent; without it, nothing is
            // inserted.
            if (commentPositions.size() > 0) {
                Integer index = commentPositions.get(parentId);
                if (index != null && model != null) {
                    // If the parent already has a suffix row, only the reply is added: level 1
                    // goes one row after the saved position and other levels at that position,
                    // with an append when the position is past the end.
                    if (suffixItems.containsKey(parentId)) {
                        NewsDetailComment comment = (NewsDetailComment) model.data;
                        if (comment.level == 1) {
                            if (index + 1 > items.size()) {
                                items.add(model);
                                notifyDataSetChanged();
                                return;
                            } else {
                                items.add(index + 1, model);
                            }
                        } else {
                            items.add(index, model);
                        }
                    } else {
                        // For the first reply under this parent, a suffix row, the reply and a
                        // toggle row are inserted in that order. For example, saved position 4
                        // puts the suffix at 4, the reply at 5 and the toggle at 6.
                        items.add(index, new CommentListItemModel(3, parentId));
                        if (index + 1 > items.size()) {
                            items.add(model);
                            items.add(new CommentListItemModel(2, ToggleData.forParent(parentId)));
                            return;
                        } else {
                            items.add(index + 1, model);
                            items.add(index + 2, new CommentListItemModel(2, ToggleData.forParent(parentId)));
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        }

        public void updateLikeState(final String id, boolean isUserLike) {
            // Only comments recorded by a like click change; for example, 5 likes become 6 on a
            // like and 4 on an unlike.
            NewsDetailComment c = likedComments.get(id);
            if (c != null) {
                c.isUserPointLikeComment = isUserLike;
                c.commLike = isUserLike ? (c.commLike + 1) : (c.commLike - 1);
                notifyDataSetChanged();
            }
        }

        static class CommentViewHolder extends RecyclerView.ViewHolder {

            public CommentViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        // 评论基础视图
        static class CommentBindViewHolder extends RecyclerView.ViewHolder {

            protected CircleImageView avatarView;
            protected TextView nickView;
            protected ExpandableTextView contentView;
            protected ImageView praiseIcon;
            protected TextView praiseCount;
            protected RelativeLayout praiseLayout;
            protected DetailTimeTextView replyFlag;
            protected TextView timeView;

            /**
             * Views missing from a layout come back as null, which is why bindComment checks each
             * one.
             */
            public CommentBindViewHolder(@NonNull View itemView) {
                super(itemView);

                avatarView = itemView.findViewById(R.id.comment_nick_img);
                nickView = itemView.findViewById(R.id.comment_nick_text);
                contentView = itemView.findViewById(R.id.comment_content);
                praiseIcon = itemView.findViewById(R.id.comment_praise_img);
                praiseCount = itemView.findViewById(R.id.comment_praise_num);
                praiseLayout = itemView.findViewById(R.id.praiseView);
                replyFlag = itemView.findViewById(R.id.reply_flag);
                timeView = itemView.findViewById(R.id.comment_time);
            }
        }

        static class CommentParentBindViewHolder extends CommentBindViewHolder {

            public CommentParentBindViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        static class CommentChildBindViewHolder extends CommentBindViewHolder {

            public CommentChildBindViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        static class CommentToggleBindViewHolder extends RecyclerView.ViewHolder {

            private NewsVideoCommentToggle toggleView;

            public CommentToggleBindViewHolder(@NonNull View itemView) {
                super(itemView);

                toggleView = itemView.findViewById(R.id.news_video_comment_toggle);
            }
        }

        /**
         * Holds no views; a suffix row shows only its inflated layout.
         */
        static class CommentSuffixBindViewHolder extends RecyclerView.ViewHolder {

            public CommentSuffixBindViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Its fields are private, but the dialog and adapter read and write them directly, which their
     * shared enclosing class allows.
     */
    public static class SendCommentPackage {
        private String contentId;
        private String parentCommentId;
        private String userId;
        private String content;
        /**
         * Row index plus one of the comment the reply was started from.
         */
        private int position;
        /**
         * 1 when the reply was started from a parent row, 2 from a child row.
         */
        private int type;
        private int level = 1;
        private String tempId;

        public String getTempId() {
            return tempId;
        }

        public void setTempId(String tempId) {
            this.tempId = tempId;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getContent() {
            return content;
        }

        public String getParentCommentId() {
            return parentCommentId;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * 重置数据
         */
        public void reset() {
            // Clears the target, position and text, but keeps the content id, type, level and temp
            // id.
            position = 0;
            content = "";
            parentCommentId = null;
            userId = null;
        }

        public int getType() {
            return type;
        }
    }
}
