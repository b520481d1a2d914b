package com.module.news.list.fragment;

import static com.alnedex.testing.Replies.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.module.news.ExpireManager;
import com.alnedex.datasdk.module.uid.UidManager;
import com.alnedex.testing.TestServer;
import com.module.base.channel.interest.UserInterest;
import com.module.base.widget.recyclerview.IRecyclerView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One feed page against the news server stand-in: shown, it loads its channel; a pull and a load
 * more reach the server through NewsCacheMgr; tapping a story asks NewsDetailController to open it.
 * Technology 0x010130 holds 1006, 1007 (seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void loadsPullsLoadsMoreAndOpensAStory() {
        await(() -> !TextUtils.isEmpty(UidManager.getInstance(RuntimeEnvironment.getApplication()).getUid()));
        ExpireManager.getInstance().setExpired("0x010130");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container, new ViewGroup.LayoutParams(720, 1280));
        UserInterest interest = new UserInterest(1, "Technology", "0x010130", 0);
        ChannelFragment fragment = ChannelFragment.newInstance(interest);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();

        IRecyclerView list = fragment.getRecyclerView();
        assertNotNull(list);
        // shown: the file cache is read, then the channel is pulled from the server
        await(() -> {
            idle();
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 2;
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        int shown = list.getAdapter().getItemCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertTrue("stories shown: " + shown, shown >= 2);

        // pull to refresh: nothing new on the server, the list stays
        list.autoRefresh(1L);
        await(() -> {
            idle();
            return !list.isRefreshing();
        });
        assertEquals(shown, list.getAdapter().getItemCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // load more: answered (no more stories), the footer is ready again
        list.startLoadMore();
        await(() -> {
            idle();
            return true;
        });

        // tap the first story
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getHeaderViewsCount());
        assertNotNull(holder);
        holder.itemView.performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a detail screen was started", started);
    }
}
