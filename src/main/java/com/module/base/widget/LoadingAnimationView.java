/*
 * Shows a loading or empty-state panel that it inflates into itself: a frame animation plays while
 * content loads, and the animation gives way to an image and text for failure, expired news,
 * network error or empty history. Each show or hide method sets the visibility of the three child
 * views and starts or stops the same frame animation. Tapping anywhere on the panel while offline,
 * when mCanOpenSetting allows it, opens a system network settings screen. Any other tap calls the
 * registered RefreshListener.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.widget.listview.ILoadingRelativeLayout;

public class LoadingAnimationView extends RelativeLayout
{
    private ImageView mLoadingImage;
    private TextView mEmptyTV;
    private ImageView mEmptyIV;
    /**
     * Read by showNetworkError each time it runs, so callers can swap the message before showing
     * the error.
     */
    public int mNetworkErrorStringRes = R.string.network_exception;
    /**
     * When false, a tap never opens settings and always goes to the refresh listener, even
     * offline.
     */
    public boolean mCanOpenSetting = true;
    private RefreshListener mListener;
    private ILoadingRelativeLayout.AnimationsContainer.FramesSequenceAnimation animationDrawable = null;
    private Context context;

    public interface RefreshListener
    {
        void onRefresh();
    }

    public LoadingAnimationView(Context context)
    {
        super(context);
        this.context = context;
        initViews(context);
    }

    public LoadingAnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    /**
     * Instance initializers run right after super(...) returns, so log is already set when the
     * constructors go on to call initViews.
     */
    private CommonLog log = LogFactory.createLog();

    public void initViews(Context context)
    {
        // With this as root, inflate attaches the layout and returns this container, so the click
        // listener below covers the whole panel.
        View v = inflate(context, R.layout.loading_layout, this);

        mLoadingImage = v.findViewById(R.id.load_image);

        // The show and hide methods below start and stop this animation, which drives the frames
        // on mLoadingImage.
        animationDrawable = ILoadingRelativeLayout.AnimationsContainer.getInstance().createAnimation( mLoadingImage);

        mEmptyTV = v.findViewById(R.id.empty_tv);
        mEmptyIV = v.findViewById(R.id.empty_iv);

        v.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Offline with settings allowed: a device with a SIM gets the mobile data screen
                // and one without gets Wi-Fi settings; if either launch throws, the general
                // settings screen is tried instead.
                if ( mCanOpenSetting &&
                        !NetworkUtil.isNetworkAvailable(context.getApplicationContext()) ) {

                    try {
                        if(NetworkUtil.isSimAvailable(BaseMainApplication.getInstance())) {
                            dataSetting();
                        } else {
                            wifiSetting();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setting();
                    }
                } else {
                    // With no listener set, a tap while online, or with settings disabled, does
                    // nothing.
                    if(mListener != null) {
                        mListener.onRefresh();
                        log.i("refresh");
                    }

                }
            }
        });
    }

    /**
     * Exceptions are not caught here, so a failed launch falls through to the click handler's
     * catch and its setting() fallback.
     */
    private void dataSetting() {
        Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void wifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void wirelessSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As the last fallback this catches its own failure, so a device with no settings screen only
     * logs the stack trace.
     */
    private void setting() {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty image and text are revealed with whatever content they last held, either the
     * layout defaults or the previous error state.
     */
    public void showLoadDataFailStatus()
    {
        log.i("showLoadDataFailStatus");
        setVisibility(View.VISIBLE);

        mLoadingImage.setVisibility(View.GONE);

        mEmptyIV.setVisibility(View.VISIBLE);
        mEmptyTV.setVisibility(View.VISIBLE);

        animationDrawable.stop();
    }


    /**
     * Only the text and image content change here; the empty views keep whatever visibility they
     * had before.
     */
    public void showNewsOverdue()
    {
        log.i("showNewsOverdue");
        setVisibility(View.VISIBLE);
        animationDrawable.stop();
        mLoadingImage.setVisibility(View.GONE);
        mEmptyTV.setText(getResources().getString(R.string.news_detail_overdue));
        mEmptyIV.setImageResource(R.drawable.lib_listview_article_deleted);

    }


    public void showNetworkError()
    {
        log.i("showNetworkError");
        setVisibility(View.VISIBLE);

        mLoadingImage.setVisibility(View.GONE);
        animationDrawable.stop();
        mEmptyTV.setText(getResources().getString(mNetworkErrorStringRes));
        mEmptyIV.setImageResource(R.drawable.lib_listview_network_error);
        mEmptyTV.setVisibility(View.VISIBLE);
        mEmptyIV.setVisibility(View.VISIBLE);
    }


    public void showHistroyNoData(String no_data_string)
    {
        log.i("showNetworkError");
        setVisibility(View.VISIBLE);

        mLoadingImage.setVisibility(View.GONE);
        animationDrawable.stop();
        mEmptyTV.setText(no_data_string);
        mEmptyIV.setImageResource(R.drawable.lib_listview_emptyer_nodata);
        mEmptyTV.setVisibility(View.VISIBLE);
        mEmptyIV.setVisibility(View.VISIBLE);
    }

    /**
     * The animation is started before the image is shown, and the empty views are hidden so only
     * the loading frames are visible.
     */
    public void showAnimation(int height)
    {
        log.i("showAnimation");
        setVisibility(View.VISIBLE);
        animationDrawable.start();
        mLoadingImage.setVisibility(View.VISIBLE);
        mEmptyTV.setVisibility(View.GONE);
        mEmptyIV.setVisibility(View.GONE);
    }

    /**
     * Stopping the animation keeps frames from running while the panel is gone.
     */
    public void hideAnimation()
    {
        log.i("hideAnimation");
        setVisibility(View.GONE);
        animationDrawable.stop();
        mLoadingImage.setVisibility(View.GONE);
        mEmptyTV.setVisibility(View.GONE);
        mEmptyIV.setVisibility(View.GONE);

    }

    /**
     * Passing null disables refresh, so taps while online are ignored.
     */
    public void setClickListener(RefreshListener listener)
    {
        mListener = listener;
    }
}
