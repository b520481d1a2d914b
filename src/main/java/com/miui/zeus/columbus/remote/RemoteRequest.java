/*
 * Base for signed API calls: a subclass builds the HttpRequest and parses the reply text into an
 * entity, and connect runs the fixed sequence of store arguments, build, add isbase64, sign,
 * execute and parse. Every outcome becomes an ApiResult: an exception gives INTERNAL_ERROR, an
 * empty or unparsable body gives SERVER_ERROR, and an entity that is not successful gives its own
 * status. Context, key and token are stored in fields before buildHttpRequest runs, so subclasses
 * can use mContext and getExtra while building.
 */
package com.miui.zeus.columbus.remote;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miui.zeus.columbus.ad.enity.IResponseEntity;
import com.miui.zeus.columbus.ad.nativead.NativeAdError;
import com.miui.zeus.columbus.util.DeviceUtils;
import com.miui.zeus.columbus.util.DigestUtils;
import com.miui.zeus.columbus.util.Logger;
import com.miui.zeus.columbus.util.CommonUtils2;
import com.miui.zeus.columbus.util.SignUtils;
import com.miui.zeus.columbus.util.StreamUtils;

import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RemoteRequest<T extends IResponseEntity> {
    private static final String TAG = "ASE";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_APP_KEY = "appKey";

    protected final String mUrl;
    private String mAppKey;
    private String mAppToken;
    private JSONObject extra;

    protected Context mContext;
    protected final long mTs;

    /**
     * Null or empty url throws. mTs is taken once here, so repeated connect calls on one object
     * share the same timestamp.
     */
    public RemoteRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can't be null");
        }
        this.mUrl = url;

        mTs = System.currentTimeMillis();
    }

    protected final ApiResult<T> connect(Context context, String appKey, String appToken) {
        return connect(new HttpUrlClient(), context, appKey, appToken);
    }

    /**
     * The extra object stays in the field and is seen by later connect calls on the same object
     * too.
     */
    protected final ApiResult<T> connect(Context context, String appKey, String appToken, JSONObject extra) {
        this.extra = extra;
        return connect(new HttpUrlClient(), context, appKey, appToken);
    }

    protected final ApiResult<T> connect(HttpClient client, Context context, String appKey, String appToken) {
        try {
            mContext = context;
            this.mAppKey = appKey;
            this.mAppToken = appToken;
            HttpRequest request = buildHttpRequest();
            // Added before sign so that this parameter is covered by the signature.
            request.addParam("isbase64", "false");
            sign(request);
            Logger.debug(getFullTag(), "HttpRequest: " + request.toString());
            HttpResponse resp = client.execute(request);
            // A null response from the client, after a non-200 status or a failed request, ends as
            // SERVER_ERROR through the empty-body check.
            return parseHttpResponseInternal(resp);
        } catch (Exception e) {
            Logger.error(getFullTag(), "request exception", e);
            return ApiResult.failure(NativeAdError.INTERNAL_ERROR);
        }
    }

    /**
     * Digests a random UUID joined with a random long seeded from nanoTime; if that throws, only
     * the random long is digested.
     */
    protected final String nonce() {
        Random random = new Random(System.nanoTime());
        try {
            String uuid = UUID.randomUUID().toString();
            return DigestUtils.digest(uuid + ":" + random.nextLong());
        } catch (Exception e) {
            return DigestUtils.digest(Long.toString(random.nextLong()));
        }
    }


    protected final JSONObject getExtra() {
        return extra;
    }

    private ApiResult<T> parseHttpResponseInternal(HttpResponse response) {
        T resp;
        String responseString = getServerResponse(response);
        if (TextUtils.isEmpty(responseString)) {
            Logger.warn(getFullTag(), "response null");
            return ApiResult.failure(NativeAdError.SERVER_ERROR);
        }
        resp = parseHttpResponse(responseString);
        if (resp == null) {
            Logger.warn(getFullTag(), "response invalid");
            return ApiResult.failure(NativeAdError.SERVER_ERROR);
        }
        if (resp.isSuccessful()) {
            return ApiResult.success(resp);
        } else {
            // Keeps the entity's own status code but uses the generic server error message.
            return ApiResult.failure(new NativeAdError(resp.getStatus(), NativeAdError.SERVER_ERROR.getErrorMessage()));
        }
    }

    private String getServerResponse(HttpResponse response) {
        if (response != null) {
            // Bytes are decoded with the platform default charset.
            byte[] bytes = StreamUtils.readBytes(response.getContent());
            if (bytes != null) {
                String resp = new String(bytes);
                Logger.debug(getFullTag(), String.format("HttpResponse: %s", resp));
                return resp;
            }
        }

        return null;
    }

    /**
     * Without both key and token the request goes out unsigned and without the appKey parameter.
     */
    private void sign(HttpRequest request) {
        if (request == null) {
            Logger.warn(getFullTag(), "HttpRequest is null, skip sign");
            return;
        }
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppToken)) {
            Logger.warn(getFullTag(), "No appKey or appToken, maybe need one");
            return;
        }
        request.addParam(KEY_APP_KEY, mAppKey);
        // appKey is added first so the signature covers it, along with isbase64 and every subclass
        // parameter; the token feeds the signature but is never sent as a parameter.
        request.addParam(KEY_SIGN, SignUtils.generateSign(request.getMethodName(), request.getBaseUrl(), request.getParams(), mAppToken));
    }

    /**
     * Builds the device fields that subclasses can add to their requests; the manufacturer is
     * lowercased.
     */
    protected JSONObject buildCommonDeviceInfo() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("os", "android");
        object.put("make", Build.MANUFACTURER.toLowerCase());
        object.put("isInter", DeviceUtils.isInternational());
        object.put("model", Build.MODEL);
        object.put("device", Build.DEVICE);
        object.put("androidVersion", Build.VERSION.RELEASE);
        object.put("miuiVersion", Build.VERSION.INCREMENTAL);
        object.put("customizedRegion", CommonUtils2.getCustomizedRegion());
        return object;
    }

    /**
     * A prefix of "Foo" gives the tag "Foo@ASE".
     */
    private String getFullTag() {
        return getTagPrefix() + "@" + TAG;
    }


    /**
     * Called inside connect after context, key, token and extra are set.
     */
    protected abstract HttpRequest buildHttpRequest();

    /**
     * Returning null is reported as an invalid response with SERVER_ERROR.
     */
    protected abstract T parseHttpResponse(String responseString);

    protected abstract String getTagPrefix();
}
