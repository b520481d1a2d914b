package com.alnedex.datasdk.model.entity.news;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a news feed as returned by the server: the items under "data", and whether the
 * server asked to reset the scenario ("reset" 1).
 */
public class FlowNews {

    public String scenario;
    // valid items, in server order; never null
    public ArrayList<FlowNewsinfo> newsBlocks = new ArrayList<>();
    // number of items the server returned, invalid ones included
    public int count;
    public boolean reset;

    /**
     * Items that lack what their display layout needs are dropped (and reported). An item without
     * a scenario gets the given one. A null json gives an empty page.
     */
    public static FlowNews parse(JSONObject json, String scenario) {
        FlowNews flowNews = new FlowNews();
        flowNews.scenario = scenario;
        if (json == null) {
            return flowNews;
        }
        flowNews.reset = json.optInt("reset") == 1;
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return flowNews;
        }
        flowNews.count = array.length();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            FlowNewsinfo info = FlowNewsinfo.Parser.parse(item);
            if (info.scenario.length() == 0 && scenario != null) {
                info.scenario = scenario;
            }
            if (info.isValid(true)) {
                flowNews.newsBlocks.add(info);
            }
        }
        return flowNews;
    }
}
