package com.open.appwall.network;

import org.json.JSONObject;

/**
 * Stand-in (com.open.appwall SDK, not served): the SDK's side of a config request the app makes.
 * onResponse takes the SDK's entries out of the answer and returns flag bits for the app (0 for
 * none).
 */
public interface INetWorkListener {

    int onResponse(JSONObject response);

    void onEmptyResponse();
}
