package com.misadex.api.rtb;

import com.misadex.api.ad.AdListener;
import com.misadex.api.request.Requester;

/**
 * Listener of a network's ad request that hands a failure on to the app's AdListener as onError;
 * the network parses a success into its ad itself.
 */
public abstract class RequesterListenerImp<T> implements Requester.RequestListener {

    protected AdListener<T> adListener;

    public RequesterListenerImp(AdListener<T> adListener) {
        this.adListener = adListener;
    }

    @Override
    public void onFailure(String errorMsg) {
        if (adListener != null) {
            adListener.onError(errorMsg);
        }
    }
}
