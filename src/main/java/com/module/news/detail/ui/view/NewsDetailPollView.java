/*
 * Shows a poll as a title, then either one button per option or, once votedId is set, a label and
 * a 0–100 bar per option. render rebuilds every child from the poll and fills the parallel bars
 * and targets lists. resume animates those bars and stop ends the animation. bind must run first,
 * since render reads the poll and clicks call the presenter.
 */
package com.module.news.detail.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.module.news.detail.model.Poll;
import com.module.news.detail.presenter.PollPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The poll row of a detail page. Before the user votes each option is a button; afterwards each
 * shows its share of the votes as a bar, which grows to its value while the row is on screen
 * (resume) and jumps to it when the row leaves (stop).
 */
public class NewsDetailPollView extends LinearLayout {

    private Poll poll;
    private PollPresenter presenter;
    private final List<ProgressBar> bars = new ArrayList<>();
    /**
     * The percent each bar in bars ends at, in the same order.
     */
    private final List<Integer> targets = new ArrayList<>();
    private ValueAnimator animator;

    public NewsDetailPollView(Context context) {
        this(context, null);
    }

    public NewsDetailPollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
    }

    public void bind(Poll poll, PollPresenter presenter) {
        this.poll = poll;
        this.presenter = presenter;
        render();
    }

    private void render() {
        removeAllViews();
        bars.clear();
        targets.clear();
        TextView title = new TextView(getContext());
        title.setText(poll.title);
        addView(title);
        if (poll.mPollModelArr == null) {
            return;
        }
        // At least 1, so a poll with no votes gives 0% instead of dividing by zero.
        int total = Math.max(1, poll.getTotal());
        for (final Poll.PollModel model : poll.mPollModelArr) {
            if (poll.votedId == null) {
                Button option = new Button(getContext());
                option.setText(model.name);
                option.setOnClickListener(v -> {
                    // After the presenter records the vote, the row is rebuilt from the poll and
                    // its bars grow at once.
                    presenter.vote(model);
                    render();
                    resume();
                });
                addView(option, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // Integer percent, rounded down: counts 3 and 1 give 75% and 25%, while three
                // options of 1 vote each give 33% each.
                int percent = model.count * 100 / total;
                TextView label = new TextView(getContext());
                label.setText(model.name + "  " + percent + "%");
                addView(label);
                ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                // Bars start at their value, so they show it even if resume is never called.
                bar.setProgress(percent);
                bars.add(bar);
                targets.add(percent);
                addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /** Grows the result bars from 0 to their values. */
    public void resume() {
        // Ends any running growth first, so only one animator drives the bars.
        stop();
        if (bars.isEmpty()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            for (int i = 0; i < bars.size(); i++) {
                // Each bar shows its share of its target: a target of 75 at halfway shows 37.
                bars.get(i).setProgress((int) (targets.get(i) * f));
            }
        });
        animator.start();
    }

    /** Ends the growing at the bars' values. */
    public void stop() {
        if (animator != null) {
            // end jumps the animator to its last value, so the update listener sets every bar to
            // its target.
            animator.end();
            animator = null;
        }
    }
}
