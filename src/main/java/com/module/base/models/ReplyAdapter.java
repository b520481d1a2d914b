/*
 * Binds a flat list of NewsDetailComment rows to a RecyclerView that shows one comment thread. Row
 * 0 is the parent comment, optionally headed by a post or news title, and later rows are replies.
 * Rows marked by item_type become a title header or a load-more footer. Clicks on a row, an
 * avatar, the like area or the title go to ReplyPresenter, the user-profile dispatcher or a
 * router. The list and StateData are held by reference and read at bind time. The mutators only
 * change the list, so callers must notify the adapter afterwards for rows to refresh.
 */
package com.module.base.models;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.se.config.MustParam;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirclePostThumbnailInfo;
import com.module.base.common.RandomImage;
import com.module.base.deeplink.DeepLinkify;
import com.module.base.router.CircleRouter;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.CircleImageView;
import com.module.base.widget.listview.IListViewFooter;

import java.util.List;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder picks a bind method by the holder's
 * runtime class rather than through a typed holder.
 */
public class ReplyAdapter extends RecyclerView.Adapter
{
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Held by reference, not copied; every bind method indexes straight into it by position, so
     * its order is the row order.
     */
    private List<NewsDetailComment> comments;
    /**
     * Shared loading/end flags that bindLoadMore reads each time the footer row is bound, so they
     * must be set before the footer is rebound.
     */
    private StateData stateData;
    /**
     * May be null; the click paths check it before opening the reply dialog or toggling a like.
     */
    private ReplyPresenter presenter;
    /**
     * Created on the first like and reused for every later one.
     */
    private PopupWindow praisePopup = null;
    /**
     * Title sources for row 0: postInfo wins when set, and newsInfo is used only when source is
     * "commCard_push".
     */
    private CirclePostThumbnailInfo postInfo;
    private FlowNewsinfo newsInfo;
    private String source;

    public ReplyAdapter(Activity activity,String source, StateData stateData,
                        List<NewsDetailComment> comments , ReplyPresenter presenter)
    {
        this.activity = activity;
        // The inflater is built once from the activity and reused for every row layout in
        // onCreateViewHolder.
        this.inflater = LayoutInflater.from(activity);
        this.comments = comments;
        this.stateData = stateData;
        this.presenter = presenter;
        this.source = source;
    }

    /**
     * Holder for the title row; it keeps no views because bindTitle sets nothing.
     */
    public static class ReplyTitleHolder extends RecyclerView.ViewHolder
    {

        public ReplyTitleHolder(View itemView)
        {
            super(itemView);
        }
    }
    /**
     * Caches each view of the comment row layout so bindItem can set them without repeated
     * lookups; an id missing from the layout leaves its field null.
     */
    public static class ReplyItemHolder extends RecyclerView.ViewHolder
    {
        public CircleImageView nickImage;
        public TextView nickText;
        public TextView replyFlag;
        public TextView contentText;
        public TextView timeText;
        public TextView praiseNumText;
        public ImageView praiseImage;
        public RelativeLayout praiseView;
        public View xydView;
        public TextView titleText;
        public View dividerView;

        public ReplyItemHolder(View itemView)
        {
            super(itemView);

            this.nickImage = (CircleImageView) itemView.findViewById(R.id.comment_nick_img);
            this.nickText = (TextView) itemView.findViewById(R.id.comment_nick_text);
            this.praiseView = itemView.findViewById(R.id.praiseView);
            this.timeText = (TextView) itemView.findViewById(R.id.comment_time);
            this.contentText = (TextView) itemView.findViewById(R.id.comment_content);
            this.praiseNumText = (TextView) itemView.findViewById(R.id.comment_praise_num);
            this.praiseImage = (ImageView) itemView.findViewById(R.id.comment_praise_img);
            this.replyFlag = (TextView) itemView.findViewById(R.id.reply_flag);
            this.xydView = itemView.findViewById(R.id.xyd);
            this.titleText = (TextView) itemView.findViewById(R.id.articleTileTV);
            this.dividerView = (View) itemView.findViewById(R.id.detail_divider);
        }
    }
    /**
     * Footer holder; the inflated root of the load-more layout must itself implement
     * IListViewFooter, or the cast in the constructor throws ClassCastException.
     */
    public class DetailReplyLoadMoreHolder extends RecyclerView.ViewHolder
    {
        private IListViewFooter footer;
        public DetailReplyLoadMoreHolder(View itemView)
        {
            super(itemView);
            footer = (IListViewFooter) itemView;
        }
    }

    /**
     * Fallback holder for any view type other than 1, 2 or 3, backed by an empty View so an
     * unknown type still yields a row.
     */
    public class UnKownHolder extends RecyclerView.ViewHolder
    {
        public UnKownHolder(View itemView)
        {
            super(itemView);
        }
    }

    // item_type 25 is the title row, 26 the load-more row; view types: 1 title, 2 reply, 3 load more
    @Override
    public int getItemViewType(int position)
    {
        // Any item_type other than 25 or 26 maps to 2, so an ordinary comment needs no marker, and
        // this method never produces the fallback type.
        if(comments.get(position).item_type == 25)
        {
            LogFactory.createLog("@@").i("getItemViewType REPLY_TITLE position = "+position);
            return 1;
        }else if(comments.get(position).item_type == 26)
        {
            LogFactory.createLog("@@").i("getItemViewType DETAIL_ITEM_REPLY_LOAD_MORE position = "+position);
            return 3;
        }else
        {
            LogFactory.createLog("@@").i("getItemViewType REPLY_ITEM position = "+position);
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The view type comes from getItemViewType; inflating with attachToRoot false lets
        // RecyclerView attach the row itself.
        if(viewType == 1)
        {
            return new ReplyTitleHolder(inflater.inflate(R.layout.reply_comment_title,parent,false));
        }else if(viewType == 2)
        {
            return new ReplyItemHolder(inflater.inflate(R.layout.item_reply_list,parent,false));
        }else if(viewType == 3)
        {
            return new DetailReplyLoadMoreHolder(inflater.inflate(R.layout.news_detail_loadmore,parent,false));
        }else
        {
            return new UnKownHolder(new View(activity));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // An UnKownHolder matches none of the branches and is left unbound.
        if(holder instanceof ReplyTitleHolder)
        {
            ReplyTitleHolder viewHolder = (ReplyTitleHolder)holder;
            bindTitle(viewHolder,position);
        }else if(holder instanceof ReplyItemHolder)
        {
            ReplyItemHolder viewHolder = (ReplyItemHolder)holder;
            bindItem(viewHolder,position);
        }else if(holder instanceof DetailReplyLoadMoreHolder)
        {
            DetailReplyLoadMoreHolder viewHolder = (DetailReplyLoadMoreHolder)holder;
            bindLoadMore(viewHolder,position);
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts every row, including title and load-more markers, because they live in the same
        // list as the comments.
        return comments.size();
    }

    private void bindTitle(ReplyTitleHolder holder,int position)
    {
        // the title row needs no binding
    }
    /**
     * Row 0 is treated as the parent comment: it may show the post or news title and hides the
     * reply flag, the xyd view and the divider. Every other row shows the reply flag text and the
     * divider and hides the title.
     */
    private void bindItem(ReplyItemHolder holder, final int position)
    {
        if(position == 0)
        {
            // 标题处理
            if(postInfo != null){
                String title = postInfo.text;
                if(StringUtils.isEmpty(title)){
                    // An empty post text is replaced by a type label: type 2 gives the image
                    // string and type 3 the video string. Any other type leaves the title empty,
                    // so nothing is set.
                    if(postInfo.type == 2){
                        title = activity.getString(R.string.post_type_image);
                    }else if(postInfo.type == 3){
                        title = activity.getString(R.string.post_type_video);
                    }
                }
                if(StringUtils.isNotEmpty(title)){
                    holder.titleText.setText(title);
                    holder.titleText.setVisibility(View.VISIBLE);
                }
            }else if("commCard_push".equals(source) && newsInfo != null){
                String title = newsInfo.title;
                if(StringUtils.isNotEmpty(title)){
                    holder.titleText.setText(title);
                    holder.titleText.setVisibility(View.VISIBLE);
                }
            }else{
                // Reached when neither title source applies, so a recycled holder does not keep a
                // title from another row.
                holder.titleText.setVisibility(View.GONE);
            }

            holder.replyFlag.setVisibility(View.GONE);
            holder.xydView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.INVISIBLE);
        }else{
            holder.replyFlag.setVisibility(View.VISIBLE);
            holder.replyFlag.setText( activity.getResources().getString(R.string.reply_no_one));
            holder.xydView.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }


        // Captured as final so the listeners below act on this exact object; togglePraise mutates
        // it in place, so later reads see the new like state.
        final NewsDetailComment comment = comments.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicking row 0 opens a top-level reply to the parent comment; any other row
                // opens a nested reply aimed at that row's comment.
                if(position == 0){
                    if(presenter != null){
                        presenter.showReplyDialog(comment,true);
                    }
                }else{
                    if(presenter != null){
                        presenter.showReplyDialog(comment,false);
                    }
                }
            }
        });

        // set 赞
        if(comment.isUserPointLikeComment)
        {
            // Filled icon when liked, empty icon otherwise, each with a night-mode variant chosen
            // through SkinHelper.
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_p_night:R.drawable.skin_channel_list_icon_zan_p);
        }else
        {
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_n_night:R.drawable.skin_channel_list_icon_zan_n);
        }
        setLikeCount(comment,holder);

        // set 用户头像
        if(holder.nickImage != null && comment.userPhoto != null && !comment.userPhoto.equalsIgnoreCase(""))
        {
            GlideImageLoader.getInstance().loadImage(activity, holder.nickImage, comment.userPhoto,
                    R.drawable.user_center_head_default, 0, false, true,false,null);

        }else
        {
            // Without a photo URL the placeholder is picked from the commId hash, so the same
            // comment gets the same image on every bind; a null commId uses seed 0.
            holder.nickImage.setImageResource(RandomImage.getImageRes(comment.commId != null?comment.commId.hashCode():0));
        }

        holder.nickImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // route 到个人中心
                if(!TextUtils.isEmpty(comment.userId))
                {
                    DispatcherUtils.dispatch("method_user_main_page",
                            comment.userId,
                            comment.userSimpleName,
                            comment.userPhoto);
                }
            }
        });

        // set name text
        if(holder.nickText != null)
        {
            // A null name falls back to the default nickname string, while an empty name is shown
            // as empty.
            if(comment.userSimpleName != null)
            {
                holder.nickText.setText(comment.userSimpleName);
            }else
            {
                holder.nickText.setText(activity.getResources().getString(R.string.news_detail_nick_name));
            }
        }

        // set content
        holder.contentText.setText(comment.commContent);
        // Runs after setText so the link spans apply to the text just set.
        DeepLinkify.addLinks(holder.contentText, 31);

        // set time
        holder.timeText.setText(StringUtils.formatCommentTime(activity,
                MustParam.getInstance(activity).getLan(),
                comment.commInsertTime));

        // Each bind replaces the listener, so a recycled holder acts on its current comment.
        holder.praiseView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPraiseClick(comment,holder);
            }
        });

        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postInfo is checked first, in the same order as the title choice above; the post
                // detail opens from the application's current activity rather than this adapter's
                // activity.
                if(postInfo != null){
                    CircleRouter.openPostDetail(BaseMainApplication.getInstance().getCurrentActivity(), null,postInfo.postId);
                }else if(newsInfo != null){
                    ServiceDispatcher.dispatch("/news/NewsService", "startNewsDetail",activity,newsInfo);
                }
            }
        });

    }
    private void bindLoadMore(DetailReplyLoadMoreHolder holder, int position)
    {

        // The spinner shows only while a load is running and the end has not been reached; every
        // other combination shows the no-more view.
        if(stateData.loading && !stateData.end)
        {
            holder.footer.loading();
        }else
        {
            holder.footer.noMore();
        }
    }

    private void onPraiseClick(final NewsDetailComment comment, ReplyItemHolder holder)
    {
        // Without a network the click only shows a toast and leaves the like state and count
        // untouched.
        if(!NetworkUtil.isNetworkAvailable(activity)){
            ToastUtils.showShort(activity,activity.getResources().getString(R.string.app_net_failed));
            return;
        }
        if(presenter != null)
        {
            // togglePraise flips isUserPointLikeComment and adjusts commLike in place, so the
            // reads below see the new state; with a null presenter nothing changes and the icon is
            // redrawn as before.
            presenter.togglePraise(comment,!comment.isUserPointLikeComment);
        }
        boolean isPraise = comment.isUserPointLikeComment;

        if(isPraise)
        {
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_p_night:R.drawable.skin_channel_list_icon_zan_p);
        }else
        {
            holder.praiseImage.setImageResource(SkinHelper.isNightMode()?R.drawable.comment_icon_zan_n_night:R.drawable.skin_channel_list_icon_zan_n);
        }

        setLikeCount(comment,holder);

        // The popup appears only when the click turned the like on.
        if(isPraise)
        {
            showPraisePopup(holder.praiseImage);
        }

        // The analytics event is sent for both liking and unliking.
        AnalysisProxy.onEvent(activity,"article_like");
    }

    /**
     * Static, so it needs no adapter instance; StringUtils.getNum formats the raw count held in
     * commLike.
     */
    public static void setLikeCount(NewsDetailComment items, ReplyItemHolder holde)
    {
        String num = StringUtils.getNum(items.commLike);
        holde.praiseNumText.setText(num);
    }

    /**
     * Appends at the very end, after any load-more row already present.
     */
    public void addComment(NewsDetailComment comment)
    {
        LogFactory.createLog("@@").i("  comment = "+comment.toString());
        comments.add(comment);
    }
    /**
     * Follows List.add(int, E): location must lie between 0 and size, or an
     * IndexOutOfBoundsException is thrown.
     */
    public void addComment(int location,NewsDetailComment comment)
    {
        LogFactory.createLog("@@").i("  comment = "+comment.toString());
        comments.add(location,comment);
    }

    /**
     * Merges a page of comments. With an existing list, the comments are added before a trailing
     * load-more row (item_type 26) so the footer stays last. Example: [parent, r1, footer] plus
     * [r2, r3] calls addAll at index 2 and gives [parent, r1, r2, r3, footer]. When the current
     * list is null, the argument itself is adopted.
     */
    public void setComments(List<NewsDetailComment> comments)
    {
        if(this.comments == null)
        {
            this.comments = comments;
        }else
        {
            if(this.comments.size() > 0 && this.comments.get(this.comments.size() - 1).item_type == 26)
            {
                this.comments.addAll(this.comments.size()-1,comments);
            }else
            {
                this.comments.addAll(comments);
            }
        }
    }

    public  List<NewsDetailComment> getComments()
    {
        return comments;
    }

    /**
     * Inserts at index 2 when the list has more than two rows, so the new comment follows the
     * first two rows. With two or fewer rows it is appended; with size 1, for example, it lands at
     * index 1.
     */
    public void addSecondComment(NewsDetailComment comment)
    {
        if(comments.size() > 2){
            comments.add(2,comment);
        }else{
            comments.add(comment);
        }
    }

    public void setNewsInfo(FlowNewsinfo newsInfo)
    {
        this.newsInfo = newsInfo;
    }

    public void setPostInfo(CirclePostThumbnailInfo postInfo)
    {
        this.postInfo = postInfo;
    }


    private void showPraisePopup(View v)
    {
        // Built once; later calls only reposition and show the same window.
        if (praisePopup == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.news_comment_praise_pop, null);
            praisePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            praisePopup.setFocusable(true);
            praisePopup.setAnimationStyle(R.style.praise_popwindow);
        }
        int marginLeft = DensityUtils.dp2px(activity, 12);
        int marginTop = DensityUtils.dp2px(activity, 18);
        // showAsDropDown places the popup below the anchor, so subtracting the anchor height plus
        // 18 dp lifts it above the icon, and 12 dp shifts it right.
        praisePopup.showAsDropDown(v,marginLeft, -(v.getHeight() + marginTop));
        // Handler() binds to the calling thread's looper, which is the UI thread for click
        // handling; the popup closes 400 ms after showing.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(praisePopup != null){
                    praisePopup.dismiss();
                }
            }

        }, 400);
    }
}
