/*
 * Builds one ticked checkbox per non-video channel of the user, each tagged with its scenario, and
 * sends the ticked scenarios to OfflineManager when the button is pressed. The manager reports
 * back through this listener: onChannelDone once per channel, then onAllDone. downloadedCount is
 * reset at each start, adds up the successful channels and decides the final text and result. The
 * button stays disabled from the start of a download until onAllDone.
 */
package com.module.news.offline.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.module.base.application.BaseActivity;
import com.module.base.channel.interest.InterestTools;
import com.module.base.channel.interest.UserInterest;
import com.module.news.R;
import com.module.news.offline.OfflineManager;

import java.util.ArrayList;

/**
 * Offline reading download (route "/news/offline_download", from the user tab and the news tab):
 * the user's channels to tick, and a button that downloads their news for reading without a
 * network (OfflineManager). The result is RESULT_OK once something was downloaded.
 */
public class OfflineDownloadActivity extends BaseActivity implements OfflineManager.OfflineDownloadListener {

    private LinearLayout channelsLayout;
    private TextView statusView;
    private Button downloadButton;
    private final ArrayList<CheckBox> channelBoxes = new ArrayList<CheckBox>();
    /**
     * News items from the channels that succeeded in the current run; e.g. channels returning 20
     * and 15, plus one failure, give 35.
     */
    private int downloadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_download_activity);
        channelsLayout = (LinearLayout) findViewById(R.id.offline_download_channels);
        statusView = (TextView) findViewById(R.id.offline_download_status);
        downloadButton = (Button) findViewById(R.id.offline_download_button);

        ArrayList<UserInterest> interests = InterestTools.getUserInterests(this, null);
        for (UserInterest interest : interests) {
            // Video channels are left out, so they can never be downloaded.
            if (interest.isVideo) {
                continue;
            }
            CheckBox box = new CheckBox(this);
            box.setText(interest.title);
            // The scenario kept as the tag is what startDownload sends and what titleOf searches
            // for.
            box.setTag(interest.scenario);
            box.setChecked(true);
            channelBoxes.add(box);
            channelsLayout.addView(box);
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        OfflineManager.getInstance().setDownloadListener(this);
        // A download that is already running keeps the button off until its onAllDone arrives
        // here.
        downloadButton.setEnabled(!OfflineManager.getInstance().isDownloading());
    }

    private void startDownload() {
        ArrayList<String> scenarios = new ArrayList<String>();
        for (CheckBox box : channelBoxes) {
            if (box.isChecked()) {
                scenarios.add((String) box.getTag());
            }
        }
        // With nothing ticked no download starts and the button stays enabled.
        if (scenarios.isEmpty()) {
            return;
        }
        downloadedCount = 0;
        downloadButton.setEnabled(false);
        // The progress text names only the first ticked channel.
        statusView.setText(getString(R.string.offline_download_progress, titleOf(scenarios.get(0))));
        OfflineManager.getInstance().download(scenarios);
    }

    private String titleOf(String scenario) {
        for (CheckBox box : channelBoxes) {
            if (scenario.equals(box.getTag())) {
                return String.valueOf(box.getText());
            }
        }
        // Falls back to the raw scenario when no box carries it.
        return scenario;
    }

    @Override
    public void onChannelDone(String scenario, int count, boolean success) {
        if (success) {
            downloadedCount += count;
        }
    }

    @Override
    public void onAllDone() {
        downloadButton.setEnabled(true);
        if (downloadedCount > 0) {
            statusView.setText(getString(R.string.offline_download_done, downloadedCount));
            // Only a run that got at least one item sets RESULT_OK; a failed run leaves the result
            // unchanged.
            setResult(Activity.RESULT_OK);
        } else {
            statusView.setText(R.string.offline_download_fail);
        }
    }

    @Override
    protected void onDestroy() {
        OfflineManager.getInstance().release();
        super.onDestroy();
    }
}
