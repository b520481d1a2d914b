/*
 * Checks the session-list rules directly, without launching any screen: IMDataSourceCache merging
 * by id, and IMMainAdapter ordering and badge text. The test sets two sessions, merges two more,
 * then binds each adapter position into a fresh holder and reads the name and badge. tearDown
 * clears the shared cache so later tests begin with no sessions held.
 */
package com.module.im.message.im;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.testing.TestServer;
import com.module.base.config.ConfigMgr;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionModel;
import com.module.im.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the messages list rests on: a poll's sessions replace the held ones with the same id
 * (one row per chat), the list shows the newest first, and the unread badge is hidden at 0 and
 * capped at "99+".
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /**
     * Builds a one-to-one session (chatType 3) with only the fields the adapter's order and badge
     * depend on.
     */
    private static IMSessionModel session(String id, String name, long time, int unread) {
        IMSessionModel s = new IMSessionModel();
        s.setId(id);
        s.setChatType(3);
        s.setUserName(name);
        s.setPushDataTime(time);
        s.setUnreadCount(unread);
        return s;
    }

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        SharedPreferenceStorage.putString(RuntimeEnvironment.getApplication(), "language", "en");
        ConfigMgr.reset();
    }

    @After
    public void tearDown() {
        // The cache is a singleton, so clearing it keeps these sessions from reaching the next
        // test.
        IMDataSourceCache.getInstance().clear();
    }

    @Test
    public void pollMergesByIdAndListShowsNewestFirstWithCappedUnread() {
        IMDataSourceCache cache = IMDataSourceCache.getInstance();
        // Held a at time 100 and b at 200. The merge replaces a with a at 300 and 150 unread, and
        // adds c at 50 with 5 unread, leaving three sessions rather than four.
        cache.setSessions(Arrays.asList(session("a", "Alice", 100, 0), session("b", "Bob", 200, 0)));
        cache.mergeSessions(Arrays.asList(session("a", "Alice", 300, 150), session("c", "Carol", 50, 5)));
        assertEquals(3, cache.getSessions().size());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMMainAdapter adapter = new IMMainAdapter(activity);
        adapter.replaceSessions(cache.getSessions());
        String[] names = new String[3];
        String[] badges = new String[3];
        for (int i = 0; i < 3; i++) {
            // The FrameLayout only serves as the parent to inflate the row; view type 0 is used
            // for every row.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            names[i] = ((TextView) holder.itemView.findViewById(R.id.im_main_username)).getText().toString();
            TextView badge = holder.itemView.findViewById(R.id.im_main_prompt);
            badges[i] = badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
        }
        // Newest first by time: Alice 300, Bob 200, Carol 50.
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), Arrays.asList(names));
        // 150 unread shows "99+", 0 hides the badge (read as ""), and 5 shows "5".
        assertEquals(Arrays.asList("99+", "", "5"), Arrays.asList(badges));
    }
}
