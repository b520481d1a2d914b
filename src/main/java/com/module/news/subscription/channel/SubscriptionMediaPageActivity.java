/*
 * Opens the media page of one source. start puts the source name in the Intent, and onCreate
 * builds a bare container, reuses or creates the SubscriptionMediaPageFragment and pairs it with a
 * new presenter for that source.
 */
package com.module.news.subscription.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.subscription.mediapage.SubscriptionMediaPageFragment;
import com.module.news.subscription.mediapage.SubscriptionMediaPagePresenter;

/**
 * The media page of one news source (its header and news), opened from a source name or logo.
 */
public class SubscriptionMediaPageActivity extends BaseActivity {

    private static final String EXTRA_SOURCE = "source";

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, SubscriptionMediaPageActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container gets a fixed resource id so the fragment manager can put a restored
        // fragment back into it, and so findFragmentById can locate it.
        container.setId(R.id.subscription_media_page_container);
        setContentView(container);

        SubscriptionMediaPageFragment fragment = (SubscriptionMediaPageFragment) getSupportFragmentManager()
                .findFragmentById(R.id.subscription_media_page_container);
        // A restored fragment is reused and not added again, but each onCreate still gives it a
        // new presenter built from this Intent's source.
        boolean isNew = fragment == null;
        if (isNew) {
            fragment = SubscriptionMediaPageFragment.newInstance();
        }
        // The presenter is attached before the fragment's view asks it for the first page.
        new SubscriptionMediaPagePresenter(getIntent().getStringExtra(EXTRA_SOURCE), fragment);
        if (isNew) {
            getSupportFragmentManager().beginTransaction().add(R.id.subscription_media_page_container, fragment).commitNow();
        }
    }
}
