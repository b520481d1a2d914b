/*
 * Lets the user pick interest keywords. onCreate copies the offered keywords from
 * InterestKeywordsManager and puts the words of the saved picks into selected, and it starts a
 * refresh when the offer was not fetched today. The grid adapter toggles words in selected on tap.
 * submit keeps the offered keywords whose word is selected, saves them, logs their count and
 * reports them, then finishes with RESULT_OK without waiting for the report's reply.
 */
package com.module.news.interest.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.news.R;
import com.module.news.interest.InterestKeywordsManager;
import com.module.news.interest.model.InterestKeyword;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets the user pick interest keywords among the ones the server offers. Done saves the choice,
 * reports it to the server and ends with RESULT_OK (the feed asks for it with request code 0x100,
 * and the main screen then refreshes the news tab).
 */
public class InterestKeywordSelectActivity extends BaseActivity {

    /**
     * A snapshot taken in onCreate and not read from the manager again, so a refresh started there
     * changes only what later visits show.
     */
    private final ArrayList<InterestKeyword> keywords = new ArrayList<>();
    /**
     * Holds words rather than keyword objects, so picks match offered keywords by word. A saved
     * pick that is no longer offered stays in this set, but submit leaves it out.
     */
    private final Set<String> selected = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interest_keyword_select_activity);

        Context context = BaseMainApplication.getInstance();
        InterestKeywordsManager manager = InterestKeywordsManager.getInstance();
        keywords.addAll(manager.getAllKeywords(context));
        for (InterestKeyword keyword : manager.getSelectedKeywords(context)) {
            selected.add(keyword.word);
        }
        // update only starts a request and returns at once; the keywords it stores are read the
        // next time this screen opens.
        if (!manager.isUpToDate(context)) {
            manager.update();
        }

        // Close finishes without saving or setting a result, so the caller gets RESULT_CANCELED.
        findViewById(R.id.interest_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.interest_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.interest_recycler);
        // The keywords are laid out in a grid of three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new KeywordAdapter());
    }

    private void submit() {
        final Context context = BaseMainApplication.getInstance();
        // Looping over keywords instead of selected keeps the chosen list in the offered order.
        ArrayList<InterestKeyword> chosen = new ArrayList<>();
        for (InterestKeyword keyword : keywords) {
            if (selected.contains(keyword.word)) {
                chosen.add(keyword);
            }
        }
        InterestKeywordsManager.getInstance().saveSelectedKeywords(context, chosen);
        // The event value is the count of chosen keywords as a string, for example "3".
        AnalysisProxy.onEvent(context, "interest_submit", String.valueOf(chosen.size()));

        JSONArray report = InterestKeyword.Parser.toJson(chosen);
        // The toasts use the application context, since this activity has already finished by the
        // time the reply arrives.
        XZDataAgent.reportInterest(report, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                ToastUtils.show(context, context.getString(R.string.interest_submit_succeed), 1);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                ToastUtils.show(context, context.getString(R.string.interest_submit_failed), 1);
            }
        });

        // The choice is already saved locally, so the result is OK whether or not the report later
        // succeeds.
        setResult(RESULT_OK);
        finish();
    }

    private class KeywordAdapter extends RecyclerView.Adapter<KeywordHolder> {

        @NonNull
        @Override
        public KeywordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new KeywordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final KeywordHolder holder, int position) {
            final String word = keywords.get(position).word;
            boolean isSelected = selected.contains(word);
            holder.text.setText(word);
            // The colour and the selected state both follow membership in selected, so every
            // rebind shows the current choice.
            holder.text.setTextColor(getResources().getColor(isSelected ? R.color.colorPrimary : R.color.channel_item_text));
            holder.text.setSelected(isSelected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the word was not selected, and then the word is
                    // added. Each tap therefore flips the word.
                    if (!selected.remove(word)) {
                        selected.add(word);
                    }
                    // getAdapterPosition gives the holder's current position, and only that cell
                    // is redrawn.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return keywords.size();
        }
    }

    private static class KeywordHolder extends RecyclerView.ViewHolder {
        final TextView text;

        KeywordHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.channel_item_text);
        }
    }
}
