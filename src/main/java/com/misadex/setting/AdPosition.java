/*
 * Parses one ad position from JSON: its spacing, start offset, buffer size, ordering, provider
 * list and extra settings. Parsing also writes to two static fields: the set of provider IDs seen,
 * and the unit ID of the first provider matched by name. Both accumulate across every position and
 * every config parsed in the process, and AdSetting reads them.
 */
package com.misadex.setting;

import com.misadex.AdExtra;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad配置：某个版位的参数
 */
public class AdPosition {
    /**
     * 版位名称
     */
    public String position;
    /**
     * 最小间距
     */
    public int freq;
    /**
     * 起始位置
     */
    public int offset;

    /**
     * 广告窗口大小
     */
    public int adBufferSize;

    /**
     * 广告排列顺序
     */
    public int adArrangement;

    /**
     * is high ecpm switch available
     */
    public int useHighEcpmSwitch;
    /**
     * 版位广告列表
     */
    public ArrayList<AdProvider> adProviders;

    /**
     * 其他配置
     */
    public AdExtra adExtra;
    /**
     * Maps each tag name to provider names for this position; AdConfigInfo.Parser merges these
     * across positions.
     */
    public Map<String, List<String>> providerTags;
    //已经使用到的所有provider
    static HashSet<String> usedProviderNames = new HashSet<>();
    /**
     * Set at most once, from the first matching provider parsed, and kept even when a later config
     * is loaded.
     */
    static String mopubUnitId = null;

    @Override
    public String toString() {
        return "AdPosition{" +
                "position='" + position + '\'' +
                ", freq=" + freq +
                ", offset=" + offset +
                ", adBufferSize=" + adBufferSize +
                ", adArrangement=" + adArrangement +
                ", adProviderList=" + adProviders +
                ", adExtra=" + adExtra +
                '}';
    }

    /**
     * 解析广告配置单个版位的参数
     */
    public static final class Parser {
        public static AdPosition parse(JSONObject module) {
            if (module == null) {
                return null;
            }
            try {
                AdPosition data = new AdPosition();
                data.position = module.optString("position", "");
                data.freq = module.optInt("freq");
                data.offset = module.optInt("offset");
                // -1 marks an absent buffer size; AdSetting.getBufferSize turns it into 1.
                data.adBufferSize = module.optInt("adBufferSize", -1);
                // A missing arrangement defaults to 1, matching what AdSetting.getArrangement
                // returns for an unknown position.
                data.adArrangement = module.optInt("adArrangement", 1);
                data.useHighEcpmSwitch = module.optInt("useHighEcpmSwitch", 0);
                if (module.has("adProviderList")) {
                    JSONArray adProviderArray = module.getJSONArray("adProviderList");
                    data.adProviders = new ArrayList<>(adProviderArray.length());
                    for (int i = 0; i < adProviderArray.length(); i++) {
                        JSONObject obj = adProviderArray.getJSONObject(i);
                        AdProvider adProvider = AdProvider.Parser.parse(obj);
                        if (adProvider != null) {
                            // Providers keep their JSON order, which getProvider indexes into;
                            // entries that fail to parse are skipped.
                            data.adProviders.add(adProvider);
                            String name = adProvider.getProviderId();
                            if (name != null) {
                                // This set is only ever added to, so isProviderUsed stays true for
                                // a provider even after a newer config stops listing it.
                                usedProviderNames.add(name);
                            }
                            if (mopubUnitId == null) {
                                // Compares providerName case-insensitively against the fixed name,
                                // and only while no unit ID has been captured yet.
                                if ("Mopub".equalsIgnoreCase(adProvider.providerName)) {
                                    mopubUnitId = adProvider.adUnitId;
                                }
                            }
                        }
                    }
                }
                if (module.has("extra")) {
                    // optJSONObject gives null when extra is present but is not a JSON object.
                    data.adExtra = AdExtra.parse(module.optJSONObject("extra"));
                }
                return data;
            } catch (Exception e) {
                // Any exception drops this whole position, and AdConfigInfo.Parser then skips it.
                e.printStackTrace();
            }
            return null;
        }
    }
}
