/*
 * Chooses a numeric label switch for each news item from configuration, with fixed fallbacks.
 * Parser reads two string-to-integer maps from configData. applyLabelSwitch looks the item up
 * first by scenario plus display type, then by scenario alone, and otherwise uses values built
 * into the code. It writes the result into the item's label_switch.
 */
package com.module.base.config;

import android.content.Context;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 文章的 label开关配置
 */
public class ConfigLabelSwitch {

    // 按scenario配置
    public HashMap<String, Integer> scenarios;
    // 根据位类型scenario+"_"+displayType作为key 来保证粒度更精细
    public HashMap<String, Integer> scenarioDisplayTypes;


    /**
     * 解析 数据文件 成为ConfigLabelSwitch实例对象
     */
    public final static class Parser {
        /**
         * Values are read with Integer.decode, which accepts decimal, hex with "0x" or "#", and
         * octal with a leading zero. Example: "61", "0x3d" and "075" all give 61. A non-numeric
         * value throws and the catch returns the partial result. If the error is in
         * scenarioDisplayType, scenarios stays null.
         */
        public static ConfigLabelSwitch parse(JSONObject jsonObject) {
            if (jsonObject == null) return null;
            ConfigLabelSwitch ret = new ConfigLabelSwitch();
            try {
                final JSONObject configDataJO = jsonObject.optJSONObject("configData");
                if (configDataJO != null) {
                    final JSONObject scenarioDisplayTypesJO = configDataJO.optJSONObject("scenarioDisplayType");
                    int scenarioDisplayTypeCount = (scenarioDisplayTypesJO != null ? scenarioDisplayTypesJO.length() : 0);
                    if (scenarioDisplayTypeCount > 0) {
                        ret.scenarioDisplayTypes = new HashMap<>(scenarioDisplayTypeCount);
                        final Iterator<String> keys = scenarioDisplayTypesJO.keys();
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            final int value = Integer.decode(scenarioDisplayTypesJO.getString(key));
                            ret.scenarioDisplayTypes.put(key, value);
                        }
                    }

                    final JSONObject scenariosJO = configDataJO.optJSONObject("scenario");
                    int scenariosCount = (scenariosJO != null ? scenariosJO.length() : 0);
                    if (scenariosCount > 0) {
                        ret.scenarios = new HashMap<>(scenariosCount);
                        final Iterator<String> keys = scenariosJO.keys();
                        while (keys.hasNext()) {
                            final String key = keys.next();
                            final int value = Integer.decode(scenariosJO.getString(key));
                            ret.scenarios.put(key, value);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * 应用标题样式开关
     *
     * @param context
     * @param newsinfo 资讯
     * @param isSubjectDetail 资讯是不是 专题栏目内文章
     */
    public static void applyLabelSwitch(android.content.Context context, FlowNewsinfo newsinfo, boolean isSubjectDetail) {
        if (newsinfo == null) {
            return;
        }
        final ConfigLabelSwitch cfg = ConfigMgr.getInstance(context).getLabelSwitch();
        boolean oldUI = false;
        int labelSwitch = 0;
        if (cfg != null) {
            if (cfg.scenarioDisplayTypes != null) {
                // Example: scenario S with display D gives the key "S_D". These map lookups are
                // case-sensitive, unlike the fallback comparisons below.
                final String key = newsinfo.scenario + "_" + newsinfo.displayStr;
                final Integer val = cfg.scenarioDisplayTypes.get(key);
                if (val != null) {
                    labelSwitch = val;
                    oldUI = true;
                }
            }
            // The scenario-only map is consulted only when the more specific key has no entry.
            if (!oldUI && (cfg.scenarios != null)) {
                final Integer val = cfg.scenarios.get(newsinfo.scenario);
                if (val != null) {
                    labelSwitch = val;
                    oldUI = true;
                }
            }
        }
        if (!oldUI) {
            // oldUI still false means no configured value matched. isSubjectDetail is checked
            // before the scenario codes, so it yields 61 whatever the scenario.
            if (isSubjectDetail || "0x01010b".equalsIgnoreCase(newsinfo.scenario)) {
                // 专题内容
                labelSwitch = 61;
            } else if ("0x010125".equalsIgnoreCase(newsinfo.scenario) || "0x010126".equalsIgnoreCase(newsinfo.scenario)) {
                labelSwitch = 60;
            } else if ("0x010722".equalsIgnoreCase(newsinfo.scenario)) {
                //小说资讯
                labelSwitch = 3;
            } else {
                labelSwitch = 35;
            }
        }
        // Always written, even when no config is loaded, so every item processed here ends up with
        // a value.
        newsinfo.label_switch = labelSwitch;
    }
}
