/*
 * Builds and binds the rows of a news detail page from a shared list of BaseObj items, picking
 * each row's view from its item_type and the news item's link_type. getItemViewType folds several
 * item types onto one view type, onCreateViewHolder makes a view for each, and onBindViewHolder
 * casts the row back to its item and view to fill it. Taps go out through IDetailAdapterListener,
 * the poll and comment presenters and the barrage refresher, while the page feeds state in through
 * setters and a one-shot size flag. Ad views are collected as they are made so release can destroy
 * them and drop the activity.
 */
package com.module.news.detail.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.datasdk.model.entity.news.AdNews;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.NewsDetailComment;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.listview.IListViewFooter;
import com.module.news.R;
import com.module.news.detail.IDetailAdapterListener;
import com.module.news.detail.IDetailModuleReferee;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.model.DetailModule;
import com.module.news.detail.model.Poll;
import com.module.news.detail.presenter.CommentPresenter;
import com.module.news.detail.presenter.PollPresenter;
import com.module.news.detail.ui.view.NewsAdView;
import com.module.news.detail.ui.view.NewsDetailContent;
import com.module.news.detail.ui.view.NewsDetailPollView;
import com.module.news.detail.ui.view.NewsDetailTitleView;
import com.module.news.detail.ui.view.NewsDetailWebParent;
import com.module.news.detail.ui.view.barrage.RefreshCommentStateToBarrage;
import com.module.news.list.adapter.ChannelListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a detail page, by item_type: 1 title, 2 content (a web page for link types 1 and
 * 8192), 3 source and original link, 4 module title, 5 poll, 0 and 6 comments, 7 "be the first
 * to comment", 8 and 29 "view all comments", 9 load-more footer, 10 and 11 spacers, 12 and 14
 * ads, 13 end of related news, 30-34 related and recommended news.
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of a content row shown as a web page; it lies outside the item_type values listed
     * above, so it cannot clash with them.
     */
    private static final int TYPE_WEB = 1002;

    /** True while the page loads its modules one after another (not on Wi-Fi). */
    public boolean loadStepByStep;

    /**
     * Not final because release sets it to null; recommend-row taps check it and do nothing after
     * that.
     */
    private Activity activity;
    private final LayoutInflater inflater;
    /**
     * The caller's own list, held by reference: getItemCount and every bind read it live, so the
     * caller has to notify the adapter after changing it.
     */
    private final ArrayList<BaseObj> items;
    private final FlowNewsinfo newsInfo;
    private final String extraClass;
    private final PollPresenter pollPresenter;
    private final CommentPresenter commentPresenter;
    private final IDetailAdapterListener listener;
    private final RefreshCommentStateToBarrage barrageRefresher;
    /**
     * Set only by the second constructor; when null, onBindViewHolder leaves row backgrounds as
     * the views made them.
     */
    private IDetailModuleReferee moduleReferee;
    private NewsAdView.AdLoadCallBack adLoadCallBack;
    /** 1: the page shows no ads. */
    private int adType;
    /** 1: a video page, whose source row carries the video's summary. */
    private int detailType;
    /**
     * One-shot flag: the first bind of a content or web row after it is set calls checkSize and
     * clears it, so later binds skip the resize.
     */
    private boolean contentSizeChanged;
    /**
     * Every NewsAdView that onCreateViewHolder makes, kept so release can call onDestroy on each
     * of them.
     */
    private final List<NewsAdView> adViews = new ArrayList<>();

    /**
     * Without a module referee, so rows keep their own backgrounds.
     */
    public DetailAdapter(Activity activity, ArrayList<BaseObj> items, FlowNewsinfo newsInfo, String extraClass,
                         PollPresenter pollPresenter, CommentPresenter commentPresenter,
                         IDetailAdapterListener listener, RefreshCommentStateToBarrage barrageRefresher) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.newsInfo = newsInfo;
        this.extraClass = extraClass;
        this.pollPresenter = pollPresenter;
        this.commentPresenter = commentPresenter;
        this.listener = listener;
        this.barrageRefresher = barrageRefresher;
    }

    /**
     * Adds the referee that decides each row's background by its module.
     */
    public DetailAdapter(Activity activity, ArrayList<BaseObj> items, FlowNewsinfo newsInfo, String extraClass,
                         PollPresenter pollPresenter, CommentPresenter commentPresenter,
                         IDetailAdapterListener listener, RefreshCommentStateToBarrage barrageRefresher,
                         IDetailModuleReferee moduleReferee) {
        this(activity, items, newsInfo, extraClass, pollPresenter, commentPresenter, listener, barrageRefresher);
        this.moduleReferee = moduleReferee;
    }

    /**
     * Holder of a native content row, keeping the NewsDetailContent so the bind reaches it without
     * casting itemView.
     */
    public static class DetailContentHolder extends RecyclerView.ViewHolder {
        public NewsDetailContent contentView;

        DetailContentHolder(NewsDetailContent contentView) {
            super(contentView);
            this.contentView = contentView;
        }
    }

    public static class DetailWebHolder extends RecyclerView.ViewHolder {
        DetailWebHolder(NewsDetailWebParent webParent) {
            super(webParent);
        }
    }

    /**
     * Holder of the load-more footer; each bind puts it into its loading state.
     */
    public static class DetailCommentLoadMoreHolder extends RecyclerView.ViewHolder {
        public IListViewFooter loadMoreView;

        DetailCommentLoadMoreHolder(IListViewFooter loadMoreView) {
            super(loadMoreView);
            this.loadMoreView = loadMoreView;
        }
    }

    /**
     * Holder for rows whose view the bind reaches by casting itemView.
     */
    private static class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    public void setAdLoadCallBack(NewsAdView.AdLoadCallBack adLoadCallBack) {
        this.adLoadCallBack = adLoadCallBack;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    /** The font size changed while the content row was off screen: it is applied at its next bind. */
    public void setContentSizeChanged(boolean changed) {
        this.contentSizeChanged = changed;
    }

    /** Asks again for the ad of an empty ad row; the caller rebinds the row. */
    public void loadAd(AdNews ad) {
        ad.adKey = "";
        ad.adDemandToken = null;
    }

    /**
     * Takes the replies that comment (back from its reply page) carries into the same comment in
     * the list; returns how many replies are new.
     */
    public int addReply(NewsDetailComment comment) {
        // A null comment or one without commId matches nothing, so nothing changes and 0 comes
        // back.
        if (comment == null || comment.commId == null) {
            return 0;
        }
        // Only the first row with the same commId is updated. Example: shown count 3 and returned
        // count 5 give added 2; a returned count of 2 still overwrites the count but gives 0,
        // never a negative number.
        for (int i = 0; i < items.size(); i++) {
            BaseObj obj = items.get(i);
            if (obj instanceof NewsDetailComment && comment.commId.equals(((NewsDetailComment) obj).commId)) {
                NewsDetailComment shown = (NewsDetailComment) obj;
                int added = comment.childCommentCount - shown.childCommentCount;
                shown.childCommentCount = comment.childCommentCount;
                shown.subCommentList = comment.subCommentList;
                // Redraws the row so its reply label shows the new count.
                notifyItemChanged(i);
                return Math.max(0, added);
            }
        }
        return 0;
    }

    /**
     * Tells an ad row it came on screen; other rows are ignored, as they are on detach.
     */
    public void onChildAttached(RecyclerView recyclerView, View view, int position) {
        if (view instanceof NewsAdView) {
            ((NewsAdView) view).onShowOnScreen();
        }
    }

    public void onChildDetached(RecyclerView recyclerView, View view, int position) {
        if (view instanceof NewsAdView) {
            ((NewsAdView) view).onHideOnScreen();
        }
    }

    /**
     * Destroys every ad view ever created and empties the list; recommend rows bound afterwards
     * still show, but their taps do nothing once activity is null.
     */
    public void release() {
        for (NewsAdView adView : adViews) {
            adView.onDestroy();
        }
        adViews.clear();
        activity = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: item_type 6 maps to 0 and 29 to 8, so each pair shares one view; item_type 2
        // becomes TYPE_WEB when link_type is 1 or 8192; 101 and the types 30 to 34 all become 30.
        int type = items.get(position).item_type;
        if (type == 2 && (newsInfo.link_type == 1 || newsInfo.link_type == 8192)) {
            return TYPE_WEB;
        }
        if (BaseObj.isType30To34(items.get(position)) || type == 101) {
            return 30;
        }
        return type == 6 ? 0 : type == 29 ? 8 : type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type not listed here (3, 4, 7, 8, 10, 11, 13 and any other) gets a plain
        // full-width TextView in the default branch.
        switch (viewType) {
            case 1:
                return new SimpleHolder(new NewsDetailTitleView(parent.getContext()));
            case 2:
                return new DetailContentHolder(new NewsDetailContent(parent.getContext()));
            case TYPE_WEB:
                return new DetailWebHolder(new NewsDetailWebParent(parent.getContext()));
            case 5:
                return new SimpleHolder(new NewsDetailPollView(parent.getContext()));
            case 0:
                return new SimpleHolder(inflater.inflate(R.layout.news_detail_comment_item, parent, false));
            case 9:
                return new DetailCommentLoadMoreHolder(new IListViewFooter(parent.getContext()));
            case 12:
            case 14:
                // Each ad view goes into adViews for release and is wrapped in the list screen's
                // ad holder.
                NewsAdView adView = new NewsAdView(parent.getContext());
                adViews.add(adView);
                return new ChannelListAdapter.ViewHolderAdX(adView);
            case 30:
                return new SimpleHolder(inflater.inflate(R.layout.news_detail_recommend_item, parent, false));
            default:
                TextView text = new TextView(parent.getContext());
                // Sides are 16dp; top and bottom come from type2Padding.
                int pad = dp(16);
                text.setPadding(pad, dp(type2Padding(viewType)), pad, dp(type2Padding(viewType)));
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SimpleHolder(text);
        }
    }

    private static int type2Padding(int viewType) {
        // Vertical padding in dp: 0 for type 11, 4 for types 10 and 13, 10 for every other text
        // row.
        return viewType == 11 ? 0 : viewType == 10 || viewType == 13 ? 4 : 10;
    }

    private int dp(int dp) {
        // Converts dp to pixels with the screen density and truncates: 16dp at density 1.5 is
        // 24px, and 10dp at 1.33 is 13.3, cut to 13px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, inflater.getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final BaseObj item = items.get(position);
        View view = holder.itemView;
        // The background is set on every bind because a recycled view may come from a row of
        // another module.
        if (moduleReferee != null) {
            // Rows of the more-recommend module (2) lie on the page's grey.
            boolean night = SkinHelper.isNightMode();
            view.setBackgroundColor(moduleReferee.getModuleType(position) == 2
                    ? (night ? 0xFF151515 : 0xFFF4F5F6) : (night ? 0xFF1E1E1E : Color.WHITE));
        }
        // The switch uses the view type, not item_type, so items of types 6 and 29 take the
        // branches of 0 and 8.
        switch (getItemViewType(position)) {
            case 1:
                ((NewsDetailTitleView) view).bind(newsInfo);
                break;
            case 2:
                NewsDetailContent content = ((DetailContentHolder) holder).contentView;
                content.bind(newsInfo);
                if (contentSizeChanged) {
                    contentSizeChanged = false;
                    content.checkSize();
                }
                if (listener != null) {
                    // Posted so the listener runs after this bind returns, on a later turn of the
                    // main thread, when the page measures the row's height again for read
                    // progress.
                    content.post(listener::onContentChanged);
                }
                break;
            case TYPE_WEB:
                ((NewsDetailWebParent) view).bind(newsInfo);
                if (contentSizeChanged) {
                    contentSizeChanged = false;
                    ((NewsDetailWebParent) view).checkSize();
                }
                break;
            case 3:
                bindOriginal((TextView) view);
                break;
            case 4:
                DetailModule module = (DetailModule) item;
                TextView title = (TextView) view;
                title.setText(module.title);
                title.setTextColor(module.titleColor);
                // An empty title hides the whole row.
                title.setVisibility(TextUtils.isEmpty(module.title) ? View.GONE : View.VISIBLE);
                break;
            case 5:
                ((NewsDetailPollView) view).bind((Poll) item, pollPresenter);
                break;
            case 0:
                bindComment(view, (NewsDetailComment) item);
                break;
            case 7:
                ((TextView) view).setText(R.string.news_detail_first_comment);
                view.setOnClickListener(v -> commentPresenter.showCommentInput());
                break;
            case 8:
                ((TextView) view).setText(R.string.news_detail_view_all_comments);
                view.setOnClickListener(v -> {
                    if (listener != null) listener.onClickViewMoreComment();
                });
                break;
            case 9:
                ((DetailCommentLoadMoreHolder) holder).loadMoreView.loading();
                break;
            case 12:
            case 14:
                bindAd((NewsAdView) view, (AdNews) item);
                break;
            case 30:
                bindNews(view, (FlowNewsinfo) item, position);
                break;
            default:
                ((TextView) view).setText(null);
                break;
        }
    }

    /**
     * On a video page with a summary the row shows the summary and takes no taps. Otherwise the
     * source is newsDetailInfo.source when set, else the item's own source; with an original link
     * the text becomes the read-original string holding that source ("" if null) and a tap opens
     * the link, and without one the row shows the plain source and its listener is cleared.
     */
    private void bindOriginal(TextView view) {
        if (detailType == 1 && !TextUtils.isEmpty(newsInfo.summary)) {
            view.setText(newsInfo.summary);
            view.setOnClickListener(null);
            return;
        }
        String source = newsInfo.newsDetailInfo != null && !TextUtils.isEmpty(newsInfo.newsDetailInfo.source)
                ? newsInfo.newsDetailInfo.source : newsInfo.source;
        final String original = newsInfo.originalurl;
        view.setText(TextUtils.isEmpty(original) ? source
                : view.getContext().getString(R.string.news_detail_read_original, source == null ? "" : source));
        view.setOnClickListener(TextUtils.isEmpty(original) ? null
                : v -> NewsDetailController.openWebPage(v.getContext(), original, newsInfo.title));
    }

    /**
     * Fills a comment row and wires its like and reply buttons; a reply tap hands the comment to
     * the page in a bundle under "news_comment".
     */
    private void bindComment(View view, final NewsDetailComment comment) {
        ((TextView) view.findViewById(R.id.detail_comment_name)).setText(comment.userName);
        ((TextView) view.findViewById(R.id.detail_comment_content)).setText(comment.commContent);
        ((TextView) view.findViewById(R.id.detail_comment_time)).setText(
                comment.commInsertTime > 0 ? android.text.format.DateUtils.getRelativeTimeSpanString(comment.commInsertTime) : "");
        TextView like = view.findViewById(R.id.detail_comment_like);
        like.setText(view.getContext().getString(R.string.news_detail_comment_like, comment.commLike));
        // A like already given keeps the button selected and red; otherwise it is grey.
        like.setSelected(comment.isUserPointLikeComment);
        like.setTextColor(comment.isUserPointLikeComment ? 0xFFE53935 : 0xFF999999);
        // Only a first like goes out: a comment already liked, or a missing listener, returns
        // early, and the barrage is refreshed after the listener is told.
        like.setOnClickListener(v -> {
            if (comment.isUserPointLikeComment || listener == null) {
                return;
            }
            listener.onCommentAgree(comment);
            if (barrageRefresher != null) {
                barrageRefresher.refreshBarrageComment(comment);
            }
        });
        TextView reply = view.findViewById(R.id.detail_comment_reply);
        // With replies the label shows their count, else the plain reply label.
        reply.setText(comment.childCommentCount > 0
                ? view.getContext().getString(R.string.news_detail_comment_replies, comment.childCommentCount)
                : view.getContext().getString(R.string.news_detail_comment_reply));
        reply.setOnClickListener(v -> {
            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("news_comment", comment);
                listener.onReply(bundle);
            }
        });
    }

    private void bindAd(NewsAdView view, AdNews ad) {
        // adType 1 hides the ad row; otherwise it is made visible again, since a recycled view may
        // have been hidden earlier.
        if (adType == 1) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.initData(ad.adHolder, newsInfo, adLoadCallBack);
    }

    private void bindNews(View view, final FlowNewsinfo news, final int position) {
        ((TextView) view.findViewById(R.id.detail_recommend_title)).setText(news.title);
        ((TextView) view.findViewById(R.id.detail_recommend_source)).setText(news.source);
        ImageView image = view.findViewById(R.id.detail_recommend_image);
        String cover = news.getCoverImageUrl();
        // No cover URL hides the image; visibility is set either way because recycled views may
        // carry the other state.
        if (TextUtils.isEmpty(cover)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            GlideImageLoader.getInstance().loadImage(image.getContext(), image, cover, -1, null);
        }
        // The position is the one at bind time; the tap opens that item's detail with extraClass
        // and false passed through.
        view.setOnClickListener(v -> {
            if (activity != null) {
                NewsDetailController.startNewsDetail(activity, news, position, extraClass, false);
            }
        });
    }
}
