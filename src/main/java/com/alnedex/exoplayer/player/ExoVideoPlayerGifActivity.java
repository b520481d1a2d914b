/*
 * Shows the GIF at the intent's ExoVideoInfo url in a full-screen ImageView through Glide, which
 * keeps it looping. A tap on the image closes the page, and the page also closes at once when
 * there is no info to show.
 */
package com.alnedex.exoplayer.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnedex.exoplayer.R;
import com.alnedex.exoplayer.player.bean.ExoVideoInfo;
import com.bumptech.glide.Glide;

/**
 * Full-screen GIF page (ExoController.startGifPlayer): shows the animated GIF at the intent's
 * ExoVideoInfo url, looping. A tap closes it.
 */
public class ExoVideoPlayerGifActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_video_player_gif_activity);
        ImageView gifView = findViewById(R.id.exo_gif_view);
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ExoVideoInfo info = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The class loader is set before reading the Parcelable so that the bundle can
            // unparcel ExoVideoInfo.
            extras.setClassLoader(ExoVideoInfo.class.getClassLoader());
            info = extras.getParcelable("mExoVideoInfo");
        }
        // With no extras or no info there is nothing to show, so the page closes before Glide is
        // asked to load anything.
        if (info == null) {
            finish();
            return;
        }
        // Glide.with(this) ties the request to this activity's lifecycle, so the load is dropped
        // when the activity is destroyed.
        Glide.with(this).asGif().load(info.getUrl()).into(gifView);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.photos_activity_close_enter_anim, R.anim.photos_activity_close_exit_anim);
    }
}
