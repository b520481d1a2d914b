/*
 * Hosts a blank Fragment in a FragmentActivity and shows FeedBackDialogFragment for a story. It
 * then ticks the first reason, presses the last button and checks that exactly one
 * ACTION_ON_NEGATIVE_FEEDBACK event for the story's scenario carried the story. The find helper
 * returns views in depth-first order, which is what gives "first reason" and "last button" a fixed
 * meaning.
 */
package com.module.base.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.testing.TestServer;
import com.module.base.application.BaseMainApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "Not interested" on a story: the reasons are offered, and confirming tells the lists to drop it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseMainApplication.class)
public class FeedBackDialogFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Adds root if it matches, then walks the children depth-first in child order, so nested
     * matches are all included in document order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void confirmingDropsTheStory() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container needs an id so that the fragment transaction can place the page in it.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Fragment page = new Fragment();
        // commitNow attaches the page synchronously, so the dialog shown below has an added host
        // fragment.
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), page).commitNow();

        List<Bundle> events = new ArrayList<>();
        // The observer is keyed by the action and by scenario "0x010100", which matches
        // news.scenario below. Each event's params are kept for the checks.
        EventEye.registerObserver("ACTION_ON_NEGATIVE_FEEDBACK", "0x010100", (action, o, params) -> events.add(params));

        FlowNewsinfo news = new FlowNewsinfo();
        news.content_id = "1002";
        news.scenario = "0x010100";
        FeedBackDialogFragment.show(page, container, news, false);
        // Runs the dialog's pending transaction and then any posted main-thread work, so its view
        // exists before the search.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        FeedBackDialogFragment dialog = (FeedBackDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FeedBackDialogFragment");
        assertNotNull(dialog);
        List<CheckBox> reasons = find(dialog.getView(), CheckBox.class, new ArrayList<>());
        assertTrue(reasons.size() > 0);
        // At least one reason is ticked before confirming.
        reasons.get(0).setChecked(true);
        List<Button> buttons = find(dialog.getView(), Button.class, new ArrayList<>());
        buttons.get(buttons.size() - 1).performClick(); // the confirm button comes after the reasons
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming must notify exactly once, with the story under "data".
        assertEquals(1, events.size());
        assertEquals("1002", ((FlowNewsinfo) events.get(0).getParcelable("data")).content_id);
    }
}
