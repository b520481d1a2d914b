/*
 * Process-wide holder of the ad configuration and of a timed ad block. saveConfig keeps the
 * configuration as a raw JSON string in preferences, and loadConfig parses it into an
 * AdConfigInfo. Per-position getters read from that and fall back to fixed defaults when a
 * position or field is absent. The block is a timestamp kept both in memory and in preferences,
 * lasting a number of hours read from the extra settings of position "26". contextRef must be set
 * before the first getInstance call, which loads the stored configuration.
 */
package com.misadex.setting;

import android.content.Context;
import android.text.TextUtils;

import com.misadex.AdExtra;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.SPUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Ad配置
 */
public final class AdSetting {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully loaded
     * instance.
     */
    private static volatile AdSetting instance;
    private AdConfigInfo configInfo;
    public String localConfig = "";
    /**
     * -1 means not yet read from preferences, 0 means no block, and any other value is the time
     * the block began.
     */
    private long blockTimestamp = -1;
    public static boolean localConfigOnly = false;
    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////

    private AdSetting(){
        // local json
        if (isLocalConfigEnabled()) {
            localConfig = "{\n" +
                    "    \"code\": \"200\",\n" +
                    "    \"msg\": \"ok\",\n" +
                    "    \"ver\": \"26\",\n" +
                    "    \"adPositionList\": [\n" +
                    "        {\n" +
                    "            \"position\": \"8\",\n" +
                    "            \"freq\": 0,\n" +
                    "            \"offset\": 0,\n" +
                    "            \"adBufferSize\": \"0\",\n" +
                    "            \"adProviderList\": [\n" +
                    "               {\n" +
                    "                   \"adProviderName\": \"Google\",\n" +
                    "                   \"adUnitId\": \"ca-app-pub-3940256099942544/1044960115\",\n" +
                    "                   \"adType\": \"1\",\n" +
                    "                   \"display\": \"1\"\n" +
                    "               }\n" +
                    "            ]\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}";
        }
    }
    //保存app context
    public static WeakReference<Context> contextRef;
    public static AdSetting getInstance() {
        if (instance == null) {
            synchronized (AdSetting.class) {
                if (instance == null) {
                    AdSetting setting = new AdSetting();
                    // Loads the stored config before publishing, so no caller sees an instance
                    // without it; contextRef.get() is called here, so contextRef must already be
                    // set.
                    setting.loadConfig(contextRef.get());
                    instance = setting;
                }
            }
        }
        return instance;
    }



    public boolean isLocalConfigEnabled() {
        if (!localConfigOnly)
            return false;
        return false;
    }


    public boolean hasAds(String position) {
        // A block hides every position, while hasProviders below ignores the block.
        if (isAdBlocked())
            return false;

        ArrayList<AdProvider> adProviders = getProviders(position);
        return adProviders != null && adProviders.size() > 0;
    }

    public boolean hasProviders(String position) {
        ArrayList<AdProvider> adProviders = getProviders(position);
        return adProviders != null && adProviders.size() > 0;
    }


    private Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }


    public void setAdBlocked(boolean blocked) {
        // Unblocking stores 0 rather than -1, so isAdBlocked keeps using the in-memory value
        // instead of rereading preferences.
        blockTimestamp = blocked ? System.currentTimeMillis() : 0;

        Context context = getContext();
        // Without a context the state lives only in memory and is lost with the process.
        if (context != null) {
            if (blocked) {

                SPUtils.put(context, "cfg_block_ad", blockTimestamp);
            } else {
                SPUtils.remove(context, "cfg_block_ad");
            }
        }
    }


    public boolean isAdBlocked() {
        // The interval is at least one hour; for example, blockHours 3 gives 10,800,000 ms.
        long blockIntervalMillis = getBlockIntervalHours() * 3600000L;
        // After the first read or any setAdBlocked call, the in-memory timestamp decides: a block
        // begun at T ends at T plus the interval.
        if (blockTimestamp >= 0) {
            return System.currentTimeMillis() - blockTimestamp < blockIntervalMillis;
        }

        // Initialization
        if (getContext() == null)
            return false;

        // On the first call this loads the persisted start time, or 0 when absent; 0 is long past,
        // so it never blocks.
        blockTimestamp = (long) SPUtils.get(contextRef.get(), "cfg_block_ad", 0L);
        if (System.currentTimeMillis() - blockTimestamp < blockIntervalMillis) {
            return true;
        }

        // An expired or absent block is cleared from preferences, and blockTimestamp keeps the
        // loaded value so later calls skip this path.
        SPUtils.remove(contextRef.get(), "cfg_block_ad");

        return false;
    }

    public void saveConfig(Context context, String cfg) {
        // Stores the raw string without parsing it; nothing takes effect until loadConfig runs.
        SPUtils.put(context, "sdk_ad_cfg", "cfg", isLocalConfigEnabled() ? localConfig: cfg);
    }


    public void loadConfig(Context context) {
        try {
            String content = (String) SPUtils.get(context, "sdk_ad_cfg", "cfg", "");
            if (isLocalConfigEnabled()) {
                content = localConfig;
            }
            if (!TextUtils.isEmpty(content)) {
                // A parse that returns null clears the current config, while invalid JSON throws
                // in the JSONObject constructor and leaves the previous config in place.
                setConfigInfo(AdConfigInfo.Parser.parse(new JSONObject(content)));
            }
            LogFactory.createLog().i("AD config ret : "+ getConfigInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdConfigInfo getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(AdConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    private AdPosition getAdPosition(String adPlaceholder) {
        if (TextUtils.isEmpty(adPlaceholder)) {
            LogFactory.createLog().i("getAdPosition() - adPlaceholder is null");
            return null;
        }

        // Until a config loads successfully, every per-position getter reaches null here and
        // returns its default.
        if (configInfo == null || configInfo.adPositionMap == null) {
            return null;
        }

        return configInfo.adPositionMap.get(adPlaceholder);
    }
    private AdExtra getAdExtra(String adPlaceholder) {
        AdPosition adPosition = getAdPosition(adPlaceholder);
        return adPosition == null ? null : adPosition.adExtra;
    }


    public int getBlockIntervalHours() {
        AdExtra adExtra = getAdExtra("26");
        // A missing extra, or a value of 1 or less, gives 1 hour.
        int hours = adExtra != null && adExtra.blockHours > 1 ? adExtra.blockHours : 1;
        return hours;
    }


    public int getFreq(String position) {
        AdPosition adPosition = getAdPosition(position);
        return adPosition == null ? 0 : adPosition.freq;
    }


    public int getOffset(String position) {
        AdPosition adPosition = getAdPosition(position);
        return adPosition == null ? 0 : adPosition.offset;
    }


    public int getBufferSize(String position) {
        AdPosition adPosition = getAdPosition(position);
        int bufferSize = adPosition == null ? -1 : adPosition.adBufferSize;
        // Absent positions and an absent adBufferSize both become 1; a configured 0 is kept.
        if (bufferSize == -1) {
            bufferSize = 1;
        }
        return bufferSize;
    }


    public int getArrangement(String position) {
        AdPosition adPosition = getAdPosition(position);
        return adPosition == null ? 1 : adPosition.adArrangement;
    }


    public long getProviderIntervalMs(String position, String provider) {
        AdProvider adProvider = findProvider(position, provider);
        long tick = adProvider != null ? adProvider.intervalMs: 0;
        // A missing provider or a non-positive interval defaults to one hour.
        if (tick <= 0) {
            tick = 3600000L;
        }

        return tick;
    }


    public int[] parseRatio(AdProvider provider) {
        int ratio[] = null;
        if (provider != null && !TextUtils.isEmpty(provider.ratio)) {
            // Expects "w:h": "16:9" gives {16, 9}, parts after the second are ignored, and zero,
            // negative or non-numeric parts give null.
            String[] params = provider.ratio.split(":");
            if (params.length >= 2) {
                try {
                    int w = Integer.valueOf(params[0]);
                    int h = Integer.valueOf(params[1]);
                    if (w > 0 && h > 0) {
                        ratio = new int[] {w, h};
                    }
                } catch (Exception e) {
                    LogFactory.createLog().w(e);
                }
            }
        }

        return ratio;
    }


    public static String getMopubUnitId() {
        // Comes from the static field filled during AdPosition parsing, so it does not follow the
        // currently loaded config.
        return AdPosition.mopubUnitId;
    }

    public ArrayList<AdProvider> getProviders(String position) {
        AdPosition adPosition = getAdPosition(position);
        return adPosition == null ? null : adPosition.adProviders;
    }

    private AdProvider findProvider(String position, String name) {
        AdPosition adPosition = getAdPosition(position);
        if (adPosition != null) {
            ArrayList<AdProvider> adProviderList = adPosition.adProviders;
            if (adProviderList != null && adProviderList.size() > 0) {
                for (AdProvider adProvider : adProviderList) {
                    // Matches providerName case-insensitively and returns the first match in list
                    // order.
                    if (name.equalsIgnoreCase(adProvider.providerName)) {
                        return adProvider;
                    }
                }
            }
        }

        return null;
    }

    public int getProviderCount(String position) {
        ArrayList<AdProvider> providers = getProviders(position);
        return providers != null ? providers.size() : 0;
    }

    public AdProvider getProvider(String position, int index) {
        ArrayList<AdProvider> providers = getProviders(position);
        // Out-of-range indices, including negative ones, give null instead of throwing.
        if (providers != null && providers.size() > index && index >= 0) {
            AdProvider adProvider = providers.get(index);
            return adProvider;
        }
        return null;
    }

    public String getExtraString(String position) {
        AdExtra extra = getAdExtra(position);
        return extra != null && !TextUtils.isEmpty(extra.extraInfo) ? extra.extraInfo : "";
    }

    public boolean isProviderUsed(String name) {
        return AdPosition.usedProviderNames.contains(name);
    }

    public boolean isFlagEnabled(int flag) {
        if (configInfo == null) {
            return false;
        }
        // Flags are 1-based and flag n tests bit n-1. With showInterstitialLoadingDialog 5 (binary
        // 101), flags 1 and 3 are on and flag 2 is off; a flag of 0 or below is always off.
        int position = flag - 1;
        if (position < 0)
            return false;

        return (configInfo.showInterstitialLoadingDialog >> position & 1) == 1;
    }


    public int getExtraPrimaryInt(String position) {
        AdExtra extra = getAdExtra(position);
        return extra == null ? 0 : extra.primaryValue;
    }


    public int getExtraSecondaryInt(String position) {
        AdExtra extra = getAdExtra(position);
        return extra == null ? 0 : extra.secondaryValue;
    }

    public long getExtraTimeoutMs(String position) {
        AdExtra extra = getAdExtra(position);
        // Without extra settings the timeout is Integer.MAX_VALUE seconds expressed in ms,
        // computed as a long so it does not overflow.
        return extra == null ? 2147483647L * 1000 : extra.timeoutMs;
    }


    public AdDetailCenterConfig getDetailCenterConfig() {
        AdDetailCenterConfig centerConfig = null;
        AdExtra extra = getAdExtra("14");
        // A config object is built only when centerCount is positive; otherwise callers get null.
        if (extra != null && extra.centerCount > 0) {
            centerConfig = new AdDetailCenterConfig(extra.centerStyle, extra.centerCount, extra.centerInterval, extra.centerLimit);
        }

        return centerConfig;
    }


    public boolean shouldShowAt(int index, int articleCount, String pos) {
        boolean shouldShow = false;

        // Only position "15" can ever show, and any other pos gives false.
        if ("15".equals(pos)) {
            if (articleCount > 1) {
                // With more than one article, every index before articleCount qualifies; for
                // example, 3 articles allow indices 0 to 2. Otherwise getThreshold caps the index.
                shouldShow = index < articleCount;
            } else {
                shouldShow = index < getThreshold("15");
            }
        }

        return shouldShow;
    }


    public int getThreshold(String position) {
        int freq = getFreq(position);
        int offset = getOffset(position);
        int bufferSize = getBufferSize(position);
            /*
            threshold就表示有几条广告
            bufferSize不大于1时，按最小间距和起始位置计算：
            最小间距和起始位置都大于0，且起始位置不超过第一条广告位时，才有广告
             */
        if (bufferSize <= 1) {
            // A buffer size above 1 is returned unchanged. A size of 1 or less, including
            // getBufferSize's default, is replaced by a count derived from freq and offset, or by
            // 0 when either is not positive.
            bufferSize = 0;
            if (freq > 0 && offset > 0) {
                int adPos = 5;
                if (adPos >= offset) {
                    // Counts slots from offset up to the fixed slot 5, stepping by freq: offset 2
                    // with freq 2 gives (5-2)/2+1 = 2, and offset 6 gives 0.
                    bufferSize = (adPos - offset) / freq + 1;
                }
            }
        }
        return bufferSize;
    }
}
