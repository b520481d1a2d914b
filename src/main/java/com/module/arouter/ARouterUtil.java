package com.module.arouter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens a route given by a path and its parameters as a JSON object (as the server's tab config
 * gives them); each parameter becomes an extra of the same name and type.
 */
public class ARouterUtil {

    /**
     * @return the fragment the path routes to, with the parameters as its arguments, or null when
     * the path does not lead to a fragment
     */
    public static Fragment getFragment(Context context, String path, JSONObject params) {
        Postcard postcard = build(path, params);
        Object target = postcard.navigation(context);
        if (!(target instanceof Fragment)) {
            return null;
        }
        // ARouter 1.5.2 sets the arguments of platform and support-library fragments only, not of
        // AndroidX ones.
        Fragment fragment = (Fragment) target;
        fragment.setArguments(postcard.getExtras());
        return fragment;
    }

    public static void navigate(Context context, String path, JSONObject params) {
        build(path, params).navigation(context);
    }

    private static Postcard build(String path, JSONObject params) {
        Postcard postcard = ARouter.getInstance().build(path);
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = params.opt(key);
                if (value instanceof Integer) {
                    postcard.withInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    postcard.withLong(key, (Long) value);
                } else if (value instanceof Double) {
                    postcard.withDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    postcard.withBoolean(key, (Boolean) value);
                } else if (value != null && value != JSONObject.NULL) {
                    postcard.withString(key, value.toString());
                }
            }
        }
        return postcard;
    }
}
