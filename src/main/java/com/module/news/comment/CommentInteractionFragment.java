/*
 * Shows a comment and its replies on a page that can be swiped closed. On view creation it builds
 * a shared StateData, an empty list and a presenter from the "news_comment" argument. It binds
 * that same list to a ReplyAdapter and asks the presenter for the first page. The presenter then
 * calls back through both callback interfaces to fill the list, insert the parent comment, add
 * footer or load-more rows and update the title count. Scrolling near the end asks for the next
 * page while StateData shows that no load is running and the end has not been reached.
 */
package com.module.news.comment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.circle.model.CirclePostThumbnailInfo;
import com.module.base.models.IReplyCallback;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.ReplyAdapter;
import com.module.base.models.StateData;
import com.module.base.widget.BaseSwipeFragment;
import com.module.news.R;

import java.util.ArrayList;
import java.util.List;

public class CommentInteractionFragment extends BaseSwipeFragment implements IReplyCallback, IReplyCallback.SubIReplyCallback {


    /**
     * The arguments must carry the parent comment under "news_comment", which initData reads.
     */
    public static CommentInteractionFragment newInstance(Bundle bundle) {
        CommentInteractionFragment fragment = new CommentInteractionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private RecyclerView recyclerView;
    private TextView titleView;
    private RelativeLayout bottomView;
    private ImageButton leftButton;
    private CommentMessageReplayPresenter presenter;
    /**
     * The same list instance goes to both the presenter and the adapter, so both start from one
     * shared set of rows.
     */
    private ArrayList<NewsDetailComment> comments;
    private ReplyAdapter replyAdapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private ViewStub emptyStub;
    /**
     * Shared with the presenter and the adapter; its loading and end flags decide whether
     * scrolling may request another page.
     */
    private StateData stateData;
    /**
     * Set once a load-more row (type 25) has been inserted, so that row is never added twice.
     */
    private NewsDetailComment loadMoreItem;
    private NewsDetailComment parentComment;
    /**
     * The footer row (type 26), added at most once.
     */
    private NewsDetailComment footerItem;

    //展示文章信息
    private FlowNewsinfo newsInfo;

    //展示圈子帖子信息
    private CirclePostThumbnailInfo circleInfo;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.reply_comment_layout, container, false);

        view = wrapSwipeLayout(view);
        View statusbar = view.findViewById(R.id.status_bar);
        StatusBarUtil.addStatusBarHeight(statusbar, 1);

        // initData must run before bindViews, because the adapter, the click handlers and the
        // scroll logic use the presenter, list and state it creates.
        initData();
        bindViews(view);

        return view;

    }

    /**
     * Expects the host Activity to implement IReplyClose; any other host fails the cast.
     */
    @Override
    public void closePage() {

        ((IReplyClose) getActivity()).onReplyPageColosed(null);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        return super.onCreateAnimation(transit, enter, nextAnim);

    }

    private void initData() {

        stateData = new StateData(false, false);
        comments = new ArrayList<>();
        parentComment = getArguments().getParcelable("news_comment");
        presenter = new CommentMessageReplayPresenter(getActivity(), parentComment, comments, this, this, stateData);

    }

    private void bindViews(View root) {


        emptyStub = root.findViewById(R.id.vs);
        progressBar = root.findViewById(R.id.pb);
        recyclerView = root.findViewById(R.id.reply_list);
        titleView = root.findViewById(R.id.title);
        bottomView = root.findViewById(R.id.bottom_view);
        leftButton = root.findViewById(R.id.left_btn);

        replyAdapter = new ReplyAdapter(getActivity(), "commCard_push", stateData, comments, presenter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(replyAdapter);

        // The title reads zero replies until the presenter reports a count.
        showReplyCount(0);


        leftButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                closePage();
            }
        });

        setupBottomClick();

        //滑动事件
        addScrollListener();

        //获取评论
        presenter.loadReplies("commCard_push");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is created in onCreateView, so this expects that the view was created.
        presenter.release();
    }

    private void addScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem, totalItemCount;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (stateData.end) {
                    return;
                }

                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();

                totalItemCount = lm.getItemCount();
                lastVisibleItem = lm.findLastVisibleItemPosition();
                // 接近列表底部时加载下一页
                if (!stateData.loading && (totalItemCount < lastVisibleItem + 5)) {
                    stateData.loading = true;
                    // The page index lives on the presenter and is raised before the request, so
                    // loadReplies fetches the next page.
                    ++presenter.page;

                    presenter.loadReplies("commCard_push");
                }

            }
        });
    }

    private void addFooterItem() {

        if (footerItem == null) {
            footerItem = new NewsDetailComment();
            // 底部项
            footerItem.item_type = 26;
            replyAdapter.getComments().add(footerItem);
        }
    }

    private void setupBottomClick() {

        bottomView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps are ignored while the progress bar shows, so the reply dialog opens only
                // when no load is running.
                if (progressBar.isShown()) {
                    return;
                }
                presenter.showReplyDialog(parentComment, true);
            }
        });
    }

    public void showReplyCount(int count) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The number comes first, so the bold span below covers exactly its digits.
        ssb.append(count + " ");

        // Only a count of one uses the singular text; zero and negative counts share the plural
        // text with larger counts. When the fragment is not attached, resources are unavailable
        // and the title is left unchanged.
        if (count <= 0) {
            if(!isAdded()) {
                return;
            }
            ssb.append(getResources().getString(R.string.reply_above_one));
        } else if (count == 1) {
            if(!isAdded()) {
                return;
            }
            ssb.append(getResources().getString(R.string.reply_only_one));
        } else {
            if(!isAdded()) {
                return;
            }
            ssb.append(getResources().getString(R.string.reply_above_one));
        }
        // Bolds the leading digits; for example, count 12 spans characters 0 to 2.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(count).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(ssb);
    }

    private void addLoadMoreItem() {

        if (loadMoreItem == null) {
            loadMoreItem = new NewsDetailComment();
            // 加载更多项
            loadMoreItem.item_type = 25;
            this.replyAdapter.addComment(loadMoreItem);
        }
    }

    private void addLoadMoreItemAtTop() {

        if (loadMoreItem == null) {
            loadMoreItem = new NewsDetailComment();
            loadMoreItem.item_type = 25;
            // Inserted at index 1, right after the parent comment that the parent-loaded callbacks
            // put at index 0.
            this.replyAdapter.addComment(1, loadMoreItem);
        }
    }

    @Override
    public void onCommentsReceived(List<NewsDetailComment> comments) {

        if(!isAdded()) {
            return;
        }
        replyAdapter.setComments(comments);
        replyAdapter.notifyDataSetChanged();

    }

    @Override
    public void refreshList(String columnId) {

        if(!isAdded()) {
            return;
        }
        replyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReplyCountChanged(int count) {

        showReplyCount(count);
    }

    @Override
    public void onReplyAdded(NewsDetailComment comment) {


        // 评论数增加
        if (newsInfo!=null && newsInfo.newsDetailInfo != null) {
            ++newsInfo.comment_count;
        }
        // The parent's reply count drives the title, so it is raised here rather than by
        // reloading.
        ++parentComment.childCommentCount;
        showReplyCount(parentComment.childCommentCount);

        if (loadMoreItem != null) {
            // A load-more row already exists, so only the new reply is added.
            replyAdapter.addSecondComment(comment);
        } else {

            int size = comments.size();
            // When only the parent and the footer remain (size 2, last row type 26), the load-more
            // row goes to index 1 to stay above the footer; otherwise it is appended.
            if (size == 2 && comments.get(size - 1).item_type == 26) {
                addLoadMoreItemAtTop();
            } else {
                addLoadMoreItem();
            }
            replyAdapter.addSecondComment(comment);
        }

        replyAdapter.notifyDataSetChanged();

    }

    @Override
    public void showLoading() {

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showFooter() {

        addFooterItem();
    }

    @Override
    public void showLoadMore() {

        addLoadMoreItem();
    }

    @Override
    public void onNewsParentLoaded(NewsDetailComment secondComment, FlowNewsinfo newsinfo) {

        this.parentComment = secondComment;
        this.newsInfo = newsinfo;

        // The parent comment goes to index 0 of the shared list, above its replies.
        comments.add(0,this.parentComment);

        presenter.setNewsInfo(newsinfo);
        replyAdapter.setNewsInfo(newsinfo);
    }

    @Override
    public void onPostParentLoaded(NewsDetailComment secondComment, CirclePostThumbnailInfo info) {

        this.parentComment = secondComment;
        this.circleInfo = info;

        comments.add(0,this.parentComment);

        presenter.setNewsInfo(newsInfo);
        presenter.setPostInfo(circleInfo);

        replyAdapter.setPostInfo(info);

    }
}
