/*
 * Shows a comment and its replies on a page built in code: a title that closes it, a list fed by
 * paged queryChildComments requests, and an input row that opens a reply dialog. loadReplies runs
 * at view creation and again as the list nears its end, held back by the loading and end flags.
 * sendReply posts a reply under the comment and writes it into the shared comment object, whose
 * count and sub-list closeReplyPage hands to the activity. Network results come through Callback,
 * which drops them once the fragment is no longer added.
 */
package com.module.news.detail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.models.CommentReplyDialog;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.news.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment's reply page over a detail screen: the comment, then its replies page by page
 * (queryChildComments), and a box to reply to it or to one of its replies. Closing hands the
 * comment, with its new reply count and latest replies, to the screen (IReplyClose). Arguments:
 * "news_comment" the comment, "extra_info" its news item.
 */
public class ReplyFragment extends Fragment {

    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;

    private NewsDetailComment comment;
    private FlowNewsinfo newsInfo;
    private final List<NewsDetailComment> replies = new ArrayList<>();
    /**
     * Last page loaded, 0 before any; it advances only when a request succeeds, so a failed page
     * is asked for again next time.
     */
    private int page;
    private boolean loading;
    private boolean end;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private CommentReplyDialog.Builder replyBuilder;
    private CommentReplyDialog replyDialog;

    public static ReplyFragment newInstance(Bundle args) {
        ReplyFragment fragment = new ReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The bundle's class loader is set so the Parcelables of this module's classes can be
            // read back.
            args.setClassLoader(getClass().getClassLoader());
            comment = args.getParcelable("news_comment");
            newsInfo = args.getParcelable("extra_info");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Clickable, so touches on the page are consumed here rather than reaching the screen
        // beneath.
        root.setClickable(true);

        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.news_detail_reply_title);
        title.setTextSize(17);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(32, 24, 32, 24);
        title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.header_back_selector, 0, 0, 0);
        title.setOnClickListener(v -> closeReplyPage());
        root.addView(title);

        final RecyclerView list = new RecyclerView(inflater.getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        list.setLayoutManager(layoutManager);
        adapter = new RepliesAdapter();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Loads when the last visible row is within two of the end: with the comment and
                // 10 replies (11 rows), seeing row 9 starts page 2. It fires on every scroll, and
                // the guards in loadReplies drop the repeats.
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    loadReplies();
                }
            }
        });
        // Height 0 with weight 1 makes the list fill the space between the title and the input
        // row.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView input = new TextView(inflater.getContext());
        input.setText(R.string.comment_input_hint);
        input.setPadding(32, 32, 32, 32);
        input.setBackgroundColor(0xFFF0F0F0);
        // The input row always replies to the comment itself.
        input.setOnClickListener(v -> showReplyDialog(comment));
        root.addView(input);

        // Starts page 1; a second call while it is in flight does nothing.
        loadReplies();
        return root;
    }

    /** The next page of replies; nothing while one loads or after the last. */
    private void loadReplies() {
        if (comment == null || loading || end) {
            return;
        }
        // Set before the request so scroll events during it do nothing.
        loading = true;
        final int next = page + 1;
        XZDataAgent.queryChildComments("reply", comment.commId, next, PAGE_SIZE, new Callback() {
            @Override
            void onResult(JSONObject json) {
                loading = false;
                // A failed request clears loading but leaves page and end, so the next scroll
                // retries the same page.
                if (json == null) {
                    return;
                }
                List<NewsDetailComment> list = NewsDetailCommentTools.parseCommentList(json);
                page = next;
                // Example: 10 replies keep end false and allow another request; 7, or an empty
                // page after a full one, set it.
                end = list.size() < PAGE_SIZE;
                replies.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** A reply box for target: the comment itself, or one of its replies. */
    private void showReplyDialog(final NewsDetailComment target) {
        if (getActivity() == null || comment == null) {
            return;
        }
        // A new builder and dialog for each tap, bound to this target; isTopLevel is ignored,
        // since the target chosen at tap time decides what is replied to.
        replyBuilder = new CommentReplyDialog.Builder(getActivity(), (CommentReplyDialog.Builder.OnReplyListenerNewVersion) (text, isTopLevel) -> sendReply(text, target));
        // The last argument is true only when replying to the comment itself.
        replyDialog = replyBuilder.create(target, null, target == comment);
        if (replyDialog != null) {
            replyDialog.show();
            replyBuilder.showSoftInput();
        }
    }

    private void sendReply(String text, NewsDetailComment target) {
        // Content id and type come from the news item when present, else from the comment.
        String contentId = newsInfo != null ? newsInfo.content_id : comment.contentId;
        String contentType = newsInfo != null ? newsInfo.scenario : comment.contentType;
        // The reply is posted under the comment's commId and aimed at target's commId, which is
        // the comment's own id when replying to it.
        XZDataAgent.addCommentWithParent(contentId, contentType, text, comment.commId, target.commId, new Callback() {
            @Override
            void onResult(JSONObject json) {
                NewsDetailComment reply = json == null ? null : NewsDetailCommentTools.parseComment(json.optJSONObject("data"));
                // No parsed reply shows a failure toast and keeps the dialog open with its text.
                if (reply == null) {
                    ToastUtils.show(getContext(), getString(R.string.comment_send_failed), 1000);
                    return;
                }
                replyBuilder.hideSoftInput();
                replyDialog.dismiss();
                // The reply joins the list only when the last page is already loaded; otherwise
                // the list is left as it is.
                if (end) {
                    replies.add(reply);
                }
                // The count and the front of subCommentList change on the shared comment object;
                // closeReplyPage hands that object back, and DetailAdapter.addReply reads these
                // two fields when given it.
                comment.childCommentCount++;
                if (comment.subCommentList == null) {
                    comment.subCommentList = new ArrayList<>();
                }
                comment.subCommentList.add(0, reply);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Closes the page, handing the comment with its replies to the screen. */
    public void closeReplyPage() {
        // An open reply dialog is closed, with its keyboard, first.
        if (replyDialog != null && replyDialog.isShowing()) {
            replyBuilder.hideSoftInput();
            replyDialog.dismiss();
        }
        // Only an activity implementing IReplyClose is told; otherwise closing the dialog is all
        // that happens.
        if (getActivity() instanceof IReplyClose) {
            ((IReplyClose) getActivity()).onReplyPageColosed(comment);
        }
    }

    /** The comment first, then its replies, each row replying to its comment when tapped. */
    private class RepliesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Row 0 is the comment, so one more row than replies; no comment gives no rows.
            return comment == null ? 0 : replies.size() + 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_detail_comment_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final NewsDetailComment item = position == 0 ? comment : replies.get(position - 1);
            View view = holder.itemView;
            // The comment's row is tinted to set it apart from its replies.
            view.setBackgroundColor(position == 0 ? 0xFFF7F7F7 : Color.WHITE);
            ((TextView) view.findViewById(R.id.detail_comment_name)).setText(item.userName);
            ((TextView) view.findViewById(R.id.detail_comment_content)).setText(item.commContent);
            ((TextView) view.findViewById(R.id.detail_comment_time)).setText(item.commInsertTime > 0
                    ? android.text.format.DateUtils.getRelativeTimeSpanString(item.commInsertTime) : "");
            ((TextView) view.findViewById(R.id.detail_comment_like)).setText(getString(R.string.news_detail_comment_like, item.commLike));
            TextView reply = view.findViewById(R.id.detail_comment_reply);
            // Only the comment's row shows the reply count; reply rows show the plain label.
            reply.setText(position == 0 && item.childCommentCount > 0
                    ? getString(R.string.news_detail_comment_replies, item.childCommentCount) : getString(R.string.news_detail_comment_reply));
            reply.setOnClickListener(v -> showReplyDialog(item));
            // Rows without a commId take no taps on their body, though their reply button still
            // opens the dialog.
            view.setOnClickListener(TextUtils.isEmpty(item.commId) ? null : v -> showReplyDialog(item));
        }
    }

    /** A reply's JSON on success, null on failure; nothing once the page is gone. */
    private abstract class Callback implements IRequestCallback {
        abstract void onResult(JSONObject json);

        @Override
        public Object parseResponse(JSONObject json) {
            // The raw JSON is returned unchanged; onSuccess casts result.getData() back to
            // JSONObject.
            return json;
        }

        @Override
        public void onSuccess(Result result) {
            // Results are dropped once the fragment is no longer added, since the handlers call
            // getString and the adapter.
            if (isAdded()) {
                onResult((JSONObject) result.getData());
            }
        }

        @Override
        public void onFailure(int code, JSONObject json, String message) {
            if (isAdded()) {
                // Failures reach onResult as null, which each handler treats as no result.
                onResult(null);
            }
        }
    }
}
