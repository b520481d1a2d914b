/*
 * Tests IRecyclerView with a small string-backed adapter. createList builds the list in a real
 * activity at 480x800, with a listener that records "down" and "up" into calls. The tests then
 * drive auto refresh, load more, a touch pull, completed loads and the empty and hint messages.
 * The adapter returned by getAdapter counts the header and the footer or empty view alongside the
 * items, which is what most assertions check. calls is an instance field, so JUnit's fresh
 * instance for each test starts it empty.
 */
package com.module.base.widget.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.module.base.widget.listview.IListViewFooter;
import com.module.base.widget.listview.IListViewHeader;
import com.module.base.widget.listview.IPullCallBacks;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The pull-to-refresh list: header and footer around the adapter's items, pull down / load more
 * reach the listener, and a finished load is applied and ends that direction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IRecyclerViewTest {

    /**
     * Shows each string in a bare TextView. Tests edit items directly and then notify through the
     * adapter's own insert methods or notifyDataSetChanged.
     */
    private static class Adapter extends BaseRecyclerAdapter {
        final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return BaseRecyclerViewHolder.create(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Records the listener callbacks of the current test in the order they arrive.
     */
    private final List<String> calls = new ArrayList<>();

    private IRecyclerView createList(Adapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IRecyclerView list = new IRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.setPullCallBackListener(new IPullCallBacks.IPullCallBackListener() {
            @Override
            public void onPullDown() {
                calls.add("down");
            }

            @Override
            public void onPullUp() {
                calls.add("up");
            }
        });
        // Nothing lays the list out in a test, so it is measured and laid out at 480x800
        // explicitly; without this it would have no child views to inspect.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void pullDownLoadMoreAndResults() {
        Adapter adapter = new Adapter();
        adapter.items.addAll(Arrays.asList("a", "b", "c"));
        IRecyclerView list = createList(adapter);

        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        // Three items plus one header and one footer give 5.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0) instanceof IListViewHeader);

        list.autoRefresh(1L);
        // 10 ms of looper time is enough for the refresh started by autoRefresh to reach the
        // listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(Arrays.asList("down"), calls);
        assertTrue(list.isRefreshing());
        list.autoRefresh(1L); // already refreshing: not asked again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(1, calls.size());

        // completeLoad takes 1 after a refresh and 2 after a load more. The refresh ends, and the
        // one inserted item makes the count 4 items + header + footer = 6.
        list.completeLoad(1, () -> {
            adapter.items.add(0, "new");
            adapter.insertItem(list, 0);
        });
        assertFalse(list.isRefreshing());
        assertEquals(6, list.getAdapter().getItemCount());

        list.startLoadMore();
        list.startLoadMore(); // one page at a time
        assertEquals(Arrays.asList("down", "up"), calls);
        // Once the load-more result is applied, the next startLoadMore reaches the listener again.
        list.completeLoad(2, () -> {
            adapter.items.add("d");
            adapter.insertItemRange(list, adapter.items.size() - 1, 1);
        });
        list.startLoadMore();
        assertEquals(Arrays.asList("down", "up", "up"), calls);

        // After disableLoadMore, startLoadMore no longer calls the listener, so the count stays at
        // 3.
        list.disableLoadMore();
        list.startLoadMore();
        assertEquals(3, calls.size());
    }

    @Test
    public void pullingTheHeaderDownRefreshes() {
        Adapter adapter = new Adapter();
        adapter.items.addAll(Arrays.asList("a", "b", "c"));
        IRecyclerView list = createList(adapter);

        long t = 0;
        // A synthetic drag from y=100 to y=500 in 20 px steps 16 ms apart, then a release; it must
        // start exactly one refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 100, 500, 0));
        assertEquals(Arrays.asList("down"), calls);
        assertTrue(list.isRefreshing());
    }

    @Test
    public void emptyViewReplacesItemsAndFooter() {
        Adapter adapter = new Adapter();
        IRecyclerView list = createList(adapter);
        assertEquals(2, list.getAdapter().getItemCount()); // header + footer

        // This message replaces the footer with an empty view showing the given text and icon: the
        // footer count drops to 0 while the total stays at 2.
        list.sendMessage(2, 4002, android.R.string.ok, android.R.drawable.ic_delete);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(2, list.getAdapter().getItemCount()); // header + empty view

        // Adding an item and notifying brings the items and footer back: 1 item + header + footer
        // = 3.
        adapter.items.add("a");
        adapter.notifyDataSetChanged();
        assertEquals(3, list.getAdapter().getItemCount()); // items show again with the footer
        // This message sets the footer's hint text. The list is laid out again so that the footer
        // is among its children when it is read.
        list.sendMessage(3, 3001, "all read", null);
        list.layout(0, 0, 480, 800);
        IListViewFooter footer = null;
        // Scans the laid-out children for the footer and keeps the last one found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof IListViewFooter) {
                footer = (IListViewFooter) list.getChildAt(i);
            }
        }
        assertEquals("all read", String.valueOf(footer.getHint()));
    }
}
