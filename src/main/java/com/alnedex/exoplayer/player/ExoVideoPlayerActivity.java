/*
 * Hosts one ExoVideoPlayerFragment built from the launching intent with autoPlay on, so the video
 * starts as soon as the fragment has its player. Closing the page plays its own exit animation.
 */
package com.alnedex.exoplayer.player;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.player.fragment.ExoVideoPlayerFragment;

/**
 * Full-screen video page (ExoController.startExoVideoPlayer / createPlayerIntent): plays the
 * intent's ExoVideoInfo ("mExoVideoInfo") at once in an ExoVideoPlayerFragment.
 */
public class ExoVideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_video_player_activity);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing fragment, and adding another would stack a second player in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.exo_player_container, ExoVideoPlayerFragment.newInstance(getIntent(), true))
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), so the transition override applies to the finish that was
        // just requested.
        overridePendingTransition(R.anim.photos_activity_close_enter_anim, R.anim.photos_activity_close_exit_anim);
    }
}
