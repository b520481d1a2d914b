/*
 * Cycles through a list of comments one at a time on the main thread. A self-reposting Runnable
 * calls showNext every STEP_MS while the fragment is resumed. showNext appends a line to a column
 * holding at most LINES lines, dropping the oldest. The comment list is kept both as a field and
 * in the arguments so it survives recreation. setComments, addComments and refreshComment change
 * it while it runs, and refreshComment also updates a line already shown by matching its tag.
 */
package com.module.news.detail.ui.view.barrage;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.module.base.models.NewsDetailComment;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment barrage (danmaku) over a detail page: the page's comments float by in turn, a few
 * lines at a time, each with its like count. The close mark asks the parent page, a
 * RefreshBarrageStateToParentPage, to remove it.
 */
public class BarrageFragment extends Fragment {

    private static final int LINES = 3;
    private static final long STEP_MS = 2500;

    /**
     * Replaced by setComments and appended to by addComments; next indexes into it and wraps at
     * its end.
     */
    private ArrayList<NewsDetailComment> comments = new ArrayList<>();
    private int next;
    private LinearLayout lines;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            showNext();
            handler.postDelayed(this, STEP_MS);
        }
    };

    public static BarrageFragment newInstance(ArrayList<NewsDetailComment> comments) {
        BarrageFragment fragment = new BarrageFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("comments", comments);
        fragment.setArguments(args);
        // The field copy serves this instance; the arguments copy is what onCreate reads when the
        // system recreates the fragment with an empty field.
        fragment.comments = new ArrayList<>(comments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment, whose field starts empty, reloads from the arguments; an
        // instance from newInstance keeps its list.
        if (comments.isEmpty() && getArguments() != null) {
            ArrayList<NewsDetailComment> saved = getArguments().getParcelableArrayList("comments");
            if (saved != null) {
                comments.addAll(saved);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(inflater.getContext());
        close.setText("\u00D7");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.END);
        close.setOnClickListener(v -> {
            // Without such a parent, the close mark does nothing.
            if (getParentFragment() instanceof RefreshBarrageStateToParentPage) {
                ((RefreshBarrageStateToParentPage) getParentFragment()).closeBarrage();
            }
        });
        root.addView(close);
        lines = new LinearLayout(inflater.getContext());
        lines.setOrientation(LinearLayout.VERTICAL);
        root.addView(lines);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single repost chain if onResume runs twice without a pause.
        handler.removeCallbacks(step);
        handler.post(step);
    }

    @Override
    public void onPause() {
        // Stops the chain, so no comment advances while paused.
        handler.removeCallbacks(step);
        super.onPause();
    }

    /** Floats the next comment in, dropping the oldest line once LINES are shown. */
    private void showNext() {
        // Before the view exists, or with no comments, the step is skipped, but the chain still
        // reposts.
        if (lines == null || comments.isEmpty()) {
            return;
        }
        // Wraps to the start: with 4 comments, next 4 becomes 0, so the barrage loops for as long
        // as it runs.
        if (next >= comments.size()) {
            next = 0;
        }
        NewsDetailComment comment = comments.get(next++);
        TextView line = new TextView(lines.getContext());
        // The comment id as tag lets refreshComment find this line later.
        line.setTag(comment.commId);
        line.setTextColor(Color.WHITE);
        line.setBackgroundColor(0x66000000);
        line.setSingleLine(true);
        line.setText(text(comment));
        // With 3 lines shown, the top (oldest) one goes before the new line is added at the
        // bottom.
        if (lines.getChildCount() >= LINES) {
            lines.removeViewAt(0);
        }
        lines.addView(line);
    }

    private static String text(NewsDetailComment comment) {
        // The heart and like count are appended only when there is at least one like.
        return comment.commContent + (comment.commLike > 0 ? "  \u2665" + comment.commLike : "");
    }

    /** Starts over with comments. */
    public void setComments(List<NewsDetailComment> comments) {
        this.comments = new ArrayList<>(comments);
        next = 0;
    }

    /** Adds comments after those already floating. */
    public void addComments(List<NewsDetailComment> comments) {
        this.comments.addAll(comments);
    }

    /** Takes comment's new like state, in the list and on a line showing it. */
    public void refreshComment(NewsDetailComment comment) {
        for (int i = 0; i < comments.size(); i++) {
            // Every entry with that id is replaced; comment.commId must not be null.
            if (comment.commId.equals(comments.get(i).commId)) {
                comments.set(i, comment);
            }
        }
        if (lines != null) {
            for (int i = 0; i < lines.getChildCount(); i++) {
                View line = lines.getChildAt(i);
                if (comment.commId.equals(line.getTag())) {
                    ((TextView) line).setText(text(comment));
                }
            }
        }
    }
}
