/*
 * A text view that acts on text chosen through an external selection helper. It installs a
 * MenuClickListener whose copy action puts the text on the clipboard and whose share action sends
 * it, with an optional appended link, to ShareToMoreActivity. The search action routes to the news
 * search page and logs an event. A SelectableTextHelper is stored and wired later by addListener,
 * while a SelectableTextBetaHelper is wired at once and not kept. Menu-state queries go through
 * the stored helper, which is dropped when the view is detached.
 */
package com.module.base.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.module.base.common.ShareToMoreActivity;
import com.module.base.widget.selectedText.SelectableTextBetaHelper;
import com.module.base.widget.selectedText.SelectableTextHelper;

public class SelectionTextView extends AppCompatTextView {

    /**
     * Appended after the shared text when it is not empty; set through setExtraText.
     */
    private String extraText;

    private SelectableTextHelper mSelectableTextHelper;

    public SelectionTextView(Context context) {
        super(context);
        initTextSelection();
    }

    public SelectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextSelection();
    }

    public SelectionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTextSelection();

    }

    public void setExtraText(String url) {
        this.extraText = url;

    }

    private void onCopy(String text) {
        // "text" is only the clip's description label; the payload is the selected text.
        ClipData clip = ClipData.newPlainText("text", text);
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Example: text "Hello" with extraText "page?id=1" shares "Hello\n\npage?id=1&share_to=more".
     * The suffix begins with '&', so it joins a query string already present in extraText.
     */
    private void onShare(String text) {
        String shareText = text;
        if (!TextUtils.isEmpty(extraText)) {
            StringBuilder sb = new StringBuilder();
            sb.append(text)
                    .append("\n\n")
                    .append(extraText)
                    .append("&share_to=more");
            shareText = sb.toString();
        }

        // The analytics event is logged before the share screen is started.
        AnalysisProxy.onEvent(getContext(), "share_paragraph");
        Intent shareIntent = new Intent(getContext().getApplicationContext(), ShareToMoreActivity.class);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        getContext().startActivity(shareIntent);
    }

    public void setHelper(SelectableTextHelper selectableTextHelper) {
        mSelectableTextHelper = selectableTextHelper;
    }

    /**
     * The beta helper is not stored, so isHideMenu and hideMenu do not see it.
     */
    public void setHelper(SelectableTextBetaHelper selectableTextHelper) {
        selectableTextHelper.setMenuClickListener(new MenuClickListener() {
            @Override
            public void copyText(String selectionText) {
                onCopy(selectionText);
            }

            @Override
            public void shareText(String selectionText) {
                onShare(selectionText);
            }

            @Override
            public void searchText(String selectionText) {
                // Search only navigates when the view's context is an Activity; otherwise the tap
                // does nothing.
                if (getContext() instanceof Activity) {
                    ARouter.getInstance()
                            .build("/news/search")
                            .withInt("scenario_from", 7)
                            .withInt("default_search_type", 1)
                            .withString("word", selectionText)
                            .navigation(getContext());
                    // The formatted event name is "copy _search", with a space, the same as in
                    // addListener.
                    AnalysisProxy.onEvent((Activity) getContext(), String.format("%s %s","copy","_search"));
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, isHideMenu returns true, and hideMenu or addListener need setHelper to
        // be called again first.
        mSelectableTextHelper = null;
    }

    /**
     * Reports the menu as hidden when no helper is stored.
     */
    public boolean isHideMenu() {
        return mSelectableTextHelper == null || mSelectableTextHelper.isMenuHidden();
    }

    /**
     * Only valid while a SelectableTextHelper is stored, because the helper is used directly.
     */
    public void hideMenu() {
        mSelectableTextHelper.hideMenu();
    }

    private void initTextSelection() {
    }

    /**
     * Call after setHelper(SelectableTextHelper). It gives the stored helper the same copy, share
     * and search actions.
     */
    public void addListener() {
        mSelectableTextHelper.setMenuClickListener(new MenuClickListener() {
            @Override
            public void copyText(String selectionText) {
                onCopy(selectionText);
            }

            @Override
            public void shareText(String selectionText) {
                onShare(selectionText);
            }

            @Override
            public void searchText(String selectionText) {
                if (getContext() instanceof Activity) {
                    ARouter.getInstance()
                            .build("/news/search")
                            .withInt("scenario_from", 7)
                            .withInt("default_search_type", 1)
                            .withString("word", selectionText)
                            .navigation(getContext());
                            AnalysisProxy.onEvent(getContext(), String.format("%s %s","copy","_search"));
                }
            }
        });
    }

    public interface MenuClickListener {
        void copyText(String selectionText);
        void shareText(String selectionText);
        void searchText(String selectionText);
    }
}
