/*
 * Shows feedback reasons as check boxes and keeps which are ticked in a boolean array parallel to
 * the item list, read back by getSelectedFeedbackCfgItem. A tick on an input-type reason opens a
 * dialog whose confirmed text is stored in the item's content, and any untick clears that content.
 * Every change is then passed on to the caller's listener.
 */
package com.module.news.detail.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.module.base.config.ConfigFeedBack;
import com.module.news.R;

import java.util.ArrayList;

/**
 * The reasons of a negative feedback screen, one check box each. Ticking a reason of type
 * TYPE_INPUT asks for the user's own words (replyDialog, made by replyDialogBuilder); they become
 * the item's content. Each change of a check is passed on to the screen's listener.
 */
public class NewsDetailFeedbackAdapter extends BaseAdapter {

    /**
     * A reason that carries the user's own text.
     */
    public static final int TYPE_INPUT = 2;

    private final Context context;
    private final ArrayList<ConfigFeedBack.FeedBackCfgItem> items;
    private final LayoutInflater inflater;
    private final CompoundButton.OnCheckedChangeListener listener;
    /**
     * One flag per item, sized once in the constructor; it survives row recycling, unlike the
     * check boxes themselves.
     */
    private final boolean[] checked;

    public Dialog replyDialog;
    public ReplyDialogBuilder replyDialogBuilder;

    public NewsDetailFeedbackAdapter(Context context, ArrayList<ConfigFeedBack.FeedBackCfgItem> items,
                                     LayoutInflater inflater, CompoundButton.OnCheckedChangeListener listener) {
        this.context = context;
        // A null list becomes an empty one, giving a count of 0 and no selection.
        this.items = items == null ? new ArrayList<ConfigFeedBack.FeedBackCfgItem>() : items;
        this.inflater = inflater;
        this.listener = listener;
        this.checked = new boolean[this.items.size()];
    }

    /**
     * The ticked reasons in list order; an empty list when none is ticked.
     */
    public ArrayList<ConfigFeedBack.FeedBackCfgItem> getSelectedFeedbackCfgItem() {
        ArrayList<ConfigFeedBack.FeedBackCfgItem> selected = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked[i]) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_detail_feedback_item, parent, false);
        }
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_feedback_item);
        final ConfigFeedBack.FeedBackCfgItem item = items.get(position);
        // The old listener is removed first, so restoring this position's check on a reused row
        // does not fire it, which would write into another position's flag or open a dialog.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(item.text);
        checkBox.setChecked(checked[position]);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking an input reason asks for text; unticking any reason clears its content;
                // ticking any other reason leaves content as it is.
                checked[position] = isChecked;
                if (isChecked && item.type == TYPE_INPUT) {
                    askContent(item);
                } else if (!isChecked) {
                    item.content = null;
                }
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        return convertView;
    }

    private void askContent(ConfigFeedBack.FeedBackCfgItem item) {
        // The builder is made once and reused; a dialog still open is dismissed before the new
        // one, so only the latest of these dialogs stays on screen.
        if (replyDialogBuilder == null) {
            replyDialogBuilder = new ReplyDialogBuilder(context);
        }
        if (replyDialog != null) {
            replyDialog.dismiss();
        }
        replyDialog = replyDialogBuilder.create(item);
        replyDialog.show();
    }

    /**
     * Makes the dialog in which the user writes a reason's text; the text is stored in the item
     * when the dialog is confirmed.
     */
    public static class ReplyDialogBuilder {
        private final Context context;
        private EditText editText;

        ReplyDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * A new text box each call, prefilled with the item's earlier text, so reopening shows
         * what was written; cancel keeps the old content while the box stays ticked.
         */
        Dialog create(final ConfigFeedBack.FeedBackCfgItem item) {
            editText = new EditText(context);
            editText.setText(item.content);
            return new AlertDialog.Builder(context)
                    .setTitle(item.text)
                    .setView(editText)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored trimmed, so text of only spaces becomes "".
                            item.content = editText.getText().toString().trim();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /**
         * Hides the soft keyboard the text box has open.
         */
        public void dismiss() {
            // editText is the box of the last dialog made; before any create there is nothing to
            // hide. The dialog itself stays open.
            if (editText != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }
    }
}
