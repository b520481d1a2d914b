/*
 * A LinearLayout that adds a network warning bar as its first child and shows the bar while no
 * network is available. Tapping the bar opens mobile data roaming settings when a SIM is
 * available, otherwise Wi-Fi settings, and the general settings screen if either call throws. Live
 * updates arrive only between registerNetBroadCast and unRegisterNetBroadCast, which the owner
 * calls in pairs. In that window the receiver feeds onNetStatusChanged, which subclasses inherit.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;

/*
继承该布局就能获得网络变化的通知
 */
public class INetLinearLayout extends LinearLayout {
    private Context context;
    protected RelativeLayout layout_net_warning;
    /**
     * Counts constructed instances across the process so that each one gets its own registration
     * TAG; the third instance, for example, becomes "INetLinearLayout:3".
     */
    private static int count=0;
    private  String TAG="INetLinearLayout";
    public INetLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public INetLinearLayout(Context context) {
        this(context, null);
    }

    public INetLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView( final Context context) {
        count++;
        TAG="INetLinearLayout:"+count;
        // Inflated without attaching, so the bar can get its own layout params and be inserted at
        // index 0, ahead of any children added from XML after construction.
        layout_net_warning = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_net_warning, this, false);
        // Initial visibility reflects the network state at construction; later changes need the
        // registered receiver.
        layout_net_warning.setVisibility(NetworkUtil.isNetworkAvailable(context) ? GONE : VISIBLE);
        layout_net_warning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(NetworkUtil.isSimAvailable(BaseMainApplication.getInstance())){
                        dataSetting();
                    }else {
                        wifiSetting();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setting();
                }
            }
        });
        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout_net_warning.setLayoutParams(loadingParams);
        addView(layout_net_warning, 0);
    }


    private void dataSetting() {
        Intent intent = new Intent(
                Settings.ACTION_DATA_ROAMING_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void wifiSetting() {
        Intent intent = new Intent(
                Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void wirelessSetting() {
        try {
            Intent intent = new Intent(
                    Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setting() {
        try {
            Intent intent = new Intent(
                    Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void registerNetBroadCast(){
        // Registers under this instance's TAG and listener, so unregistering has to go through the
        // same instance.
        NetBroadReceiverUtil.registerNetBroadReceiver(TAG,mNetListener,context);
    }
    public void unRegisterNetBroadCast(){
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(TAG,mNetListener,context);
    }
    private EventEye.IObserver mNetListener =new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable what, Bundle arg) {
            // A null bundle is ignored; a missing "ret" key reads as false and shows the warning.
            if (arg!=null){
               boolean ret= arg.getBoolean("ret");
                onNetStatusChanged(ret);
            }
        }
    } ;
    public void onNetStatusChanged(boolean networkAvailable){
        layout_net_warning.setVisibility(networkAvailable ? GONE : VISIBLE);
    }
}
