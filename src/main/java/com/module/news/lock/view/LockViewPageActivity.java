/*
 * Lock screen activity that pages through the source cards kept as JSON text under
 * LockSourceCardManager.KEY_SOURCE_CARDS. onCreate lets the activity show over the keyguard and
 * parses the stored array once into a list of JSONObjects. It hands that list to a ViewPager
 * adapter that inflates one card view per page with the card's name and description. Cards stored
 * later are not seen until the activity is created again.
 */
package com.module.news.lock.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.lock.biz.LockSourceCardManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lock screen ("/news/lock_viewpage"): shown over the keyguard, it pages through the source
 * cards LockSourceCardManager keeps.
 */
public class LockViewPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setContentView(R.layout.lock_viewpage);

        final List<JSONObject> cards = new ArrayList<>();
        try {
            // If the stored text does not parse as a JSON array, including when nothing is stored,
            // the constructor throws before the loop runs, so cards stays empty and the pager
            // shows no pages.
            JSONArray array = new JSONArray(SharedPreferenceStorage.getString(this, LockSourceCardManager.KEY_SOURCE_CARDS));
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped, so the page count can be lower
                // than the array length.
                if (array.optJSONObject(i) != null) {
                    cards.add(array.optJSONObject(i));
                }
            }
        } catch (Exception e) {
            // nothing kept yet: the pager stays empty
        }

        ViewPager pager = (ViewPager) findViewById(R.id.lock_view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return cards.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.lock_source_card_item, container, false);
                // optString yields an empty string for a missing field, so a card without a name
                // or description shows blank text instead of failing.
                JSONObject card = cards.get(position);
                ((TextView) view.findViewById(R.id.lock_card_name)).setText(card.optString("name"));
                ((TextView) view.findViewById(R.id.lock_card_desc)).setText(card.optString("description"));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added and returned as its key.
                container.removeView((View) object);
            }
        });
    }
}
