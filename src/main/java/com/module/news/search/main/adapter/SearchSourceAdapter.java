/*
 * Binds a list of Subscription objects into rows and handles the follow toggle for them. Each bind
 * highlights the current keyword in the source name, sets the button's text, colours and
 * background from isSubscribed, and loads the logo through GlideImageLoader. A button tap goes
 * through onSubscribeClick, which sends the request to SubscriptionRepository. On success it
 * updates the same Subscription object, broadcasts the change through EventEye and redraws all
 * rows, so the list shared with the caller is changed in place.
 */
package com.module.news.search.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.news.R;
import com.module.news.subscription.channel.SubscriptionMediaPageActivity;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.SubscriptionSource;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Source search results (and recommended sources): logo, source with the searched keyword
 * highlighted, description and a follow / following button. A row opens the source's media page.
 */
public class SearchSourceAdapter extends BaseRecyclerAdapter {

    private final Context context;
    private final Activity activity;
    private final ArrayList<Subscription> items;
    private String keyword;

    public SearchSourceAdapter(Context context, ArrayList<Subscription> items, String keyword, Activity activity) {
        this.context = context;
        this.items = items;
        this.keyword = keyword;
        this.activity = activity;
    }

    /**
     * Affects only rows bound afterwards; nothing is redrawn here, so callers refresh the adapter
     * themselves.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderSearchSource(LayoutInflater.from(context).inflate(R.layout.news_list_item_seach_source, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolderSearchSource holder = (ViewHolderSearchSource) viewHolder;
        final Subscription sub = items.get(position);

        holder.sourceText.setText(highlight(sub.getSource()));
        holder.descriptionText.setText(sub.getDescription());
        boolean subscribed = sub.isSubscribed();
        holder.operateView.setText(context.getText(subscribed ? R.string.subscription_following : R.string.subscription_follow));
        holder.operateView.setTextColor(ContextCompat.getColorStateList(context, subscribed ? R.color.skin_subscription_following_text_color : R.color.skin_subscription_follow_text_color_selector));
        holder.operateView.setBackgroundResource(subscribed ? R.drawable.news_skin_subscription_following_bg_selector : R.drawable.news_skin_subscription_follow_bg_selector);
        // Set on every bind because the captured sub changes when a holder is recycled.
        holder.operateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribeClick(sub, v);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is used when one was given; otherwise the page starts from the
                // plain context.
                SubscriptionMediaPageActivity.start(activity != null ? activity : context, sub.getSource());
            }
        });

        int placeholder = GlideImageLoader.getNormalPlaceholder(0);
        GlideImageLoader.getInstance().loadImage(context, holder.logoView, sub.getLogo(), placeholder, 0, false, false, true, null);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Finds the first match only, comparing both strings lowercased in the default locale, then
     * colours and bolds that range. Example: text "Daily News" and keyword "news" give start 6 and
     * end 10, so only "News" is highlighted. A null text shows as empty, and an empty keyword or
     * no match returns the text unchanged.
     */
    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        int start = text.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()));
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int end = start + keyword.length();
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.skin_hot_word_more_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The button stays disabled while the request runs. The follower count never drops below 0.
     */
    private void onSubscribeClick(final Subscription subscription, final View view) {
        // Offline the tap is ignored silently: no request is sent and the button stays as it was.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        view.setEnabled(false);
        AnalysisProxy.onEvent(context, subscription.isSubscribed() ? "subscription_search_unsubscribe" : "subscription_search_subscribe");
        // The action is 2 when the source is followed now and 1 when it is not, read before the
        // state flips.
        int action = subscription.isSubscribed() ? 2 : 1;
        SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance())
                .handleSubscription(subscription.getSource(), action, new SubscriptionSource.HandleSubscriptionCallback() {
                    @Override
                    public void onSuccess() {
                        view.setEnabled(true);
                        // The state flips only after the request succeeds, on the same object the
                        // list holds.
                        boolean subscribed = !subscription.isSubscribed();
                        subscription.setSubscribed(subscribed);
                        // Example: unfollowing with a count of 0 gives -1, which is stored as 0.
                        int count = subscription.getFollowerCount() + (subscribed ? 1 : -1);
                        subscription.setFollowerCount(count < 0 ? 0 : count);
                        Bundle bundle = new Bundle();
                        bundle.putString("SUBSCRIPTION_SOURCE", subscription.getSource());
                        bundle.putParcelable("SUBSCRIPTION_STATUS_DETAIL", subscription);
                        // Observers of SUBSCRIPTION_CHANGED receive the source name and the
                        // changed Subscription.
                        EventEye.notifyObservers("SUBSCRIPTION_CHANGED", null, bundle);
                        // Redraws every row so this button picks up its new text and colours.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure() {
                        // On failure the state is left as it was and only the button is
                        // re-enabled.
                        view.setEnabled(true);
                    }
                });
    }

    public static class ViewHolderSearchSource extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView sourceText;
        public TextView descriptionText;
        public TextView operateView;

        public ViewHolderSearchSource(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.subs_logo);
            sourceText = (TextView) itemView.findViewById(R.id.subs_source);
            descriptionText = (TextView) itemView.findViewById(R.id.subs_description);
            operateView = (TextView) itemView.findViewById(R.id.subs_operate);
        }
    }
}
