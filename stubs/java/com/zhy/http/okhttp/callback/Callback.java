// Stand-in for com.zhy:okhttputils (callback.Callback), which Maven Central does not serve.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Parses the response on the worker thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Called on the main thread for a transport error or an exception thrown while parsing. */
    public abstract void onError(Call call, Exception e, int id);

    /** Called on the main thread with what parseNetworkResponse returned. */
    public abstract void onResponse(T response, int id);

    public static Callback CALLBACK_DEFAULT = new Callback() {
        @Override
        public Object parseNetworkResponse(Response response, int id) throws Exception {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };
}
