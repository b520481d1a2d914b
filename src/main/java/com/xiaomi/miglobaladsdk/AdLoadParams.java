/*
 * Carries per-request ad loading options in one string-keyed map. A few flags have typed setters,
 * and every other option is written through setExposeExtra under a caller-chosen key, then read
 * back by the matching typed getter. All accessors share the one map, so setExposeExtra with a key
 * such as "is_audio" or "report_show_ignore_view" sets or overwrites the same entry that the
 * getter reads. Each getter returns a fixed default when its key is absent, so an empty instance
 * reports no filtering, no audio, instream or banner, a container size of zero and webview banners
 * supported.
 */
package com.xiaomi.miglobaladsdk;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdLoadParams {

    /**
     * Keys from the typed setters and from setExposeExtra share this single namespace.
     */
    private Map<String, Object> params = null;

    public AdLoadParams() {
        params = new HashMap<>();
    }

    /**
     * 设定是否要上报show事件。
     */
    public void setReportShowIgnoreView(boolean reportShowIgnoreView) {
        if (params != null) {
            params.put("report_show_ignore_view", reportShowIgnoreView);
        }
    }

    /**
     * 查询是否要上报show事件。
     */
    public boolean getReportShowIgnoreView() {
        if (params != null) {
            Object obj = params.get("report_show_ignore_view");
            if (obj != null) {
                // Parses the stored value's text, so a Boolean true or the string "TRUE" gives
                // true, while "yes" or any other text gives false.
                return Boolean.valueOf(obj.toString());
            }
        }
        return false;
    }

    /**
     * 用于设置admob的install ad类型的广告是否过滤。
     */
    public void setFilterAdmobInstallAd(boolean filerAdmob) {
        if (params != null) {
            params.put("filer_admob_install_ad", filerAdmob);
        }
    }

    public boolean isFilterAdmobInstallAd() {
        if (params == null || !params.containsKey("filer_admob_install_ad")) {
            return false;
        }
        // The stored value must be a Boolean because the cast unboxes it, so a String "true" put
        // through setExposeExtra fails the cast instead of being parsed as in
        // getReportShowIgnoreView.
        return (boolean) params.get("filer_admob_install_ad");
    }

    /**
     * 用于设置admob的content ad类型的广告是否过滤。
     */
    public void setFilterAdmobContentAd(boolean filerAdmob) {
        if (params != null) {
            params.put("filer_admob_content_ad", filerAdmob);
        }
    }

    public boolean isFilterAdmobContentAd() {
        if (params == null || !params.containsKey("filer_admob_content_ad")) {
            return false;
        }
        return (boolean) params.get("filer_admob_content_ad");
    }

    public Object getExtraObject() {
        if (params == null || !params.containsKey("key_extra_object")) {
            return null;
        }
        return params.get("key_extra_object");
    }

    public void setExtraObject(Object o) {
        if (params != null) {
            params.put("key_extra_object", o);
        }
    }

    public void setConfigBeanExtra(String extras) {
        if (params != null) {
            params.put("key_config_bean_extra", extras);
        }
    }

    public String getConfigBeanExtra() {
        if (params != null && params.containsKey("key_config_bean_extra")) {
            // String.valueOf turns a stored null into the text "null", so after
            // setConfigBeanExtra(null) this returns that text rather than null.
            return String.valueOf(params.get("key_config_bean_extra"));
        }
        return null;
    }

    public void setExposeExtra(String key, Object extra) {
        // Blank keys and null values are dropped without notice, so this cannot clear an entry,
        // while an existing key is overwritten.
        if (params != null && !TextUtils.isEmpty(key) && extra != null) {
            params.put(key, extra);
        }
    }

    public Object getExposeExtra(String key) {
        if (params != null && !TextUtils.isEmpty(key) && params.containsKey(key)) {
            return params.get(key);
        }
        return null;
    }

    public boolean isAudioAd() {
        if (params == null || !params.containsKey("is_audio")) {
            return false;
        }
        return (boolean) params.get("is_audio");
    }

    public Object getAudioType() {
        if (params == null || !params.containsKey("audio_type")) {
            return null;
        }
        return params.get("audio_type");
    }

    public boolean isInstreamVideo() {
        if (params == null || !params.containsKey("is_instream")) {
            return false;
        }
        return (boolean) params.get("is_instream");
    }

    public Object getContainerWidth() {
        if (params == null || !params.containsKey("container_width")) {
            // Returns Integer 0 when absent and otherwise whatever object was stored, so callers
            // must handle both an Integer and any stored type.
            return 0;
        }
        return params.get("container_width");
    }

    public Object getContainerHeight() {
        if (params == null || !params.containsKey("container_height")) {
            return 0;
        }
        return params.get("container_height");
    }

    public Object getContainerView() {
        if (params == null || !params.containsKey("ad_container_view")) {
            return null;
        }
        return params.get("ad_container_view");
    }

    public boolean isBannerAd() {
        if (params == null || !params.containsKey("is_banner")) {
            return false;
        }
        return (boolean) params.get("is_banner");
    }

    public boolean getWebViewBannerSupported() {
        if (params == null || !params.containsKey("support_webview")) {
            // Unlike the other flags this defaults to true, so webview banners stay enabled unless
            // "support_webview" is stored as false.
            return true;
        }
        return (boolean) params.get("support_webview");
    }

	public List<BannerAdSize> getAdSizes() {
        if (params == null || !params.containsKey("banner_ad_sizes")) {
            return null;
        }
        // Unchecked cast: element types are not checked here, so a list of other objects only
        // fails when an element is read as BannerAdSize.
        return (List<BannerAdSize>) params.get("banner_ad_sizes");
    }

	public Object getExceptPackages() {
        if (params == null || !params.containsKey("except_packages")) {
            return null;
        }
        return params.get("except_packages");
    }

    public Object getUnityAppId() {
        if (params == null || !params.containsKey("unity_app_id")) {
            return null;
        }
        return params.get("unity_app_id");
    }

    public Object getUnityLauncherActivity() {
        if (params == null || !params.containsKey("unity_launcher_activity")) {
            return null;
        }
        return params.get("unity_launcher_activity");
    }

    public boolean includeIronSource(){
        // Reports presence only, and the value may be any type; an entry added through
        // setExposeExtra is never null because null values are skipped there.
        return params != null && params.containsKey("ironSource_app_id");
    }

    public Object getIronSourceAppId() {
        if (params == null || !params.containsKey("ironSource_app_id")) {
            return null;
        }
        return params.get("ironSource_app_id");
    }
}
