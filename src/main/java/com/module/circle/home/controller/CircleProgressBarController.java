package com.module.circle.home.controller;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows the progress of an upload (a post being published ...) on a thin bar; the bar appears
 * with the first progress and hides at 100 or when told.
 */
public class CircleProgressBarController {

    protected ProgressBar progressBar;

    public CircleProgressBarController(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) {
            progressBar.setMax(100);
        }
    }

    /**
     * @param progress 0 to 100; 100 hides the bar
     */
    public void setProgress(int progress) {
        if (progressBar == null) {
            return;
        }
        if (progress >= 100) {
            hideProgress();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Lets go of the bar.
     */
    public void release() {
        hideProgress();
        progressBar = null;
    }
}
