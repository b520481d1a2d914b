package com.module.news.offline;

import android.content.Context;
import android.util.AttributeSet;

import com.module.base.widget.INetLinearLayout;

/**
 * The network bar of the news tab with offline reading: when the network goes and offline news
 * were downloaded, offline mode starts (the lists show the offline news); when the network comes
 * back it ends. The listener hears each switch.
 */
public class OfflineNetLinearLayout extends INetLinearLayout {

    public interface IOfflineModeChange {
        void onOfflineModeChanged(boolean isOfflineMode);
    }

    private IOfflineModeChange offLineModeChangeListener;

    public OfflineNetLinearLayout(Context context) {
        super(context);
    }

    public OfflineNetLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineNetLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOffLineModeChangeListener(IOfflineModeChange listener) {
        this.offLineModeChangeListener = listener;
    }

    @Override
    public void onNetStatusChanged(boolean networkAvailable) {
        changeNetworkBarAccordingToOfflineMode(networkAvailable);
    }

    /**
     * Shows the bar while there is no network, and switches offline mode on (no network and
     * offline news kept) or off.
     */
    public void changeNetworkBarAccordingToOfflineMode(boolean networkAvailable) {
        super.onNetStatusChanged(networkAvailable);
        boolean offline = !networkAvailable && OfflineManagerTools.hasOfflineContent();
        if (offline != OfflineManagerTools.isOfflineMode()) {
            OfflineManagerTools.setOfflineMode(offline);
            if (offLineModeChangeListener != null) {
                offLineModeChangeListener.onOfflineModeChanged(offline);
            }
        }
    }
}
