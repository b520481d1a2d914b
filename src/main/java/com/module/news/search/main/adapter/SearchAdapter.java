/*
 * Flattens three word lists into one RecyclerView row list: buildRows walks attach words, history
 * and hot words and records a type and an index for each row. Every other method reads that table.
 * Because getItemCount rebuilds the table, RecyclerView's count call keeps it in step with the
 * lists and the history limit. getItemViewType, onBindViewHolder and the section queries therefore
 * read the table from the latest count. Clicks go per section to the three listener interfaces
 * with the recorded index, so callers change their lists and then notify the adapter to redraw.
 */
package com.module.news.search.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.module.news.R;

import java.util.ArrayList;

/**
 * The list under the search box before a search: the words the caller attached, the search
 * history and the hot words, each as a section. A section after the first starts with a header (a
 * gap), then its title, then its rows.
 * <p>
 * Positions given to the listeners are indexes into the word lists. For history, -1 is the
 * expand/collapse row (its tag R.id.channel_item_tag holds the current limit) and the row after
 * the shown words is "clear history"; a tap on a row's delete button passes that button as view.
 * For hot words, the row after the shown words is "more".
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

    public interface OnAttachItemClickListener {
        void onAttachItemClick(int position, View view);
    }

    public interface OnHistoryItemClickListener {
        void onHistoryItemClick(int position, View view);
    }

    public interface OnHotItemClickListener {
        void onHotItemClick(int position, View view);
    }

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_TITLE = 2;
    private static final int TYPE_ATTACH = 3;
    private static final int TYPE_HISTORY = 4;
    private static final int TYPE_HISTORY_EXPAND = 5;
    private static final int TYPE_HISTORY_CLEAR = 6;
    private static final int TYPE_HOT = 7;
    private static final int TYPE_HOT_MORE = 8;

    /**
     * History rows shown while collapsed.
     */
    private static final int DEFAULT_HISTORY_LIMIT = 3;

    private final Context context;
    private final ArrayList<String> attachWords;
    private final ArrayList<String> historyWords;
    private final ArrayList<String> hotWords;
    private final OnAttachItemClickListener attachListener;
    private final OnHistoryItemClickListener historyListener;
    private final OnHotItemClickListener hotListener;
    /**
     * With a cap of 0 the attach section disappears entirely, while a non-empty hot list still
     * gets its title and the more row.
     */
    private final int maxAttachCount;
    private final int maxHotWordCount;
    /**
     * The expand row shows the collapse text only when this is Integer.MAX_VALUE, so that value
     * stands for the expanded state; any other value shows the expand text.
     */
    private int historyLimit = DEFAULT_HISTORY_LIMIT;

    /**
     * Row types and, per row, the index into its word list (or the title's string id), rebuilt on
     * every count.
     */
    private final ArrayList<int[]> rows = new ArrayList<>();

    public SearchAdapter(Context context, ArrayList<String> attachWords, ArrayList<String> historyWords,
                         ArrayList<String> hotWords, OnAttachItemClickListener attachListener,
                         OnHistoryItemClickListener historyListener, OnHotItemClickListener hotListener,
                         int maxAttachCount, int maxHotWordCount) {
        this.context = context;
        this.attachWords = attachWords;
        this.historyWords = historyWords;
        this.hotWords = hotWords;
        this.attachListener = attachListener;
        this.historyListener = historyListener;
        this.hotListener = hotListener;
        this.maxAttachCount = maxAttachCount;
        this.maxHotWordCount = maxHotWordCount;
    }

    /**
     * Only stores the limit; the rows change at the next getItemCount, so the caller must notify
     * the adapter to see it.
     */
    public void setHistoryLimit(int limit) {
        this.historyLimit = limit;
    }

    public int getHistoryLimit() {
        return historyLimit;
    }

    /**
     * Example: 2 attach words with a cap of 3, 5 history words with limit 3 and no hot words give
     * title, attach 0, attach 1, header, title, history 0 to 2, expand (-1), clear (3): ten rows.
     * The clear and more rows carry the count of shown words, which is the index just past them.
     */
    private void buildRows() {
        rows.clear();
        int attachCount = Math.min(maxAttachCount, attachWords.size());
        if (attachCount > 0) {
            startSection(R.string.search_attach_title);
            for (int i = 0; i < attachCount; i++) {
                rows.add(new int[]{TYPE_ATTACH, i});
            }
        }
        if (historyWords.size() > 0) {
            startSection(R.string.search_history_title);
            int shown = Math.min(historyLimit, historyWords.size());
            for (int i = 0; i < shown; i++) {
                rows.add(new int[]{TYPE_HISTORY, i});
            }
            // The expand row depends on the fixed default, not the current limit, so it stays
            // while the list is expanded and allows collapsing again; with 3 or fewer words there
            // is nothing to fold.
            if (historyWords.size() > DEFAULT_HISTORY_LIMIT) {
                rows.add(new int[]{TYPE_HISTORY_EXPAND, -1});
            }
            rows.add(new int[]{TYPE_HISTORY_CLEAR, shown});
        }
        if (hotWords.size() > 0) {
            startSection(R.string.search_hot_title);
            int shown = Math.min(maxHotWordCount, hotWords.size());
            for (int i = 0; i < shown; i++) {
                rows.add(new int[]{TYPE_HOT, i});
            }
            rows.add(new int[]{TYPE_HOT_MORE, shown});
        }
    }

    /**
     * A header is added only before a section that follows another, so the first title is always
     * row 0.
     */
    private void startSection(int titleRes) {
        if (!rows.isEmpty()) {
            rows.add(new int[]{TYPE_HEADER, 0});
        }
        rows.add(new int[]{TYPE_TITLE, titleRes});
    }

    @Override
    public int getItemCount() {
        buildRows();
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[0];
    }

    /**
     * Bounds-checked against the table from the last count, so an out-of-range position yields
     * false instead of throwing.
     */
    public boolean isSectionHeader(int position) {
        return position >= 0 && position < rows.size() && rows.get(position)[0] == TYPE_HEADER;
    }

    public boolean isSectionTitle(int position) {
        return position >= 0 && position < rows.size() && rows.get(position)[0] == TYPE_TITLE;
    }

    /**
     * The last row of a section: the list's last row or the one before a header.
     */
    public boolean isSectionEnd(int position) {
        if (position < 0 || position >= rows.size()) {
            return false;
        }
        // The bounds check above makes position + 1 safe, since it is read only when position is
        // not the last row. Example: in the ten-row table above, attach 1 (row 2) ends its section
        // because row 3 is a header.
        return position == rows.size() - 1 || rows.get(position + 1)[0] == TYPE_HEADER;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout;
        // Attach and hot rows fall to the default word layout; the three action rows share one
        // layout and differ only in the text bound later.
        switch (viewType) {
            case TYPE_HEADER:
                layout = R.layout.news_search_item_header;
                break;
            case TYPE_TITLE:
                layout = R.layout.news_search_item_title;
                break;
            case TYPE_HISTORY:
                layout = R.layout.news_search_item_history;
                break;
            case TYPE_HISTORY_EXPAND:
            case TYPE_HISTORY_CLEAR:
            case TYPE_HOT_MORE:
                layout = R.layout.news_search_item_action;
                break;
            default:
                layout = R.layout.news_search_item_word;
                break;
        }
        return new Holder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final int[] row = rows.get(position);
        // For title rows the index is a string resource id and goes to setText(int); for the
        // others it indexes the row's word list.
        final int index = row[1];
        switch (row[0]) {
            case TYPE_TITLE:
                holder.text.setText(index);
                break;
            case TYPE_ATTACH:
                holder.text.setText(attachWords.get(index));
                // A new listener is set on every bind because a recycled holder gets a different
                // index; the captured index is final for the inner class.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attachListener.onAttachItemClick(index, v);
                    }
                });
                break;
            case TYPE_HISTORY:
                holder.text.setText(historyWords.get(index));
                View.OnClickListener historyClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyListener.onHistoryItemClick(index, v);
                    }
                };
                holder.itemView.setOnClickListener(historyClick);
                // Sharing one listener keeps both clicks on the same index; only the view argument
                // differs.
                holder.delete.setOnClickListener(historyClick);
                break;
            case TYPE_HISTORY_EXPAND:
                holder.text.setText(historyLimit == Integer.MAX_VALUE
                        ? R.string.search_history_collapse : R.string.search_history_expand);
                // Written on every bind so a recycled view never carries a stale limit.
                holder.itemView.setTag(R.id.channel_item_tag, historyLimit);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyListener.onHistoryItemClick(-1, v);
                    }
                });
                break;
            case TYPE_HISTORY_CLEAR:
                holder.text.setText(R.string.search_history_clear);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyListener.onHistoryItemClick(index, v);
                    }
                });
                break;
            case TYPE_HOT:
                holder.text.setText(hotWords.get(index));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hotListener.onHotItemClick(index, v);
                    }
                });
                break;
            case TYPE_HOT_MORE:
                holder.text.setText(R.string.search_hot_more);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hotListener.onHotItemClick(index, v);
                    }
                });
                break;
            // Header rows bind nothing; their layout is static.
            default:
                break;
        }
    }

    /**
     * delete is looked up in every layout but used only by history rows.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
            delete = itemView.findViewById(R.id.search_history_delete);
        }
    }
}
