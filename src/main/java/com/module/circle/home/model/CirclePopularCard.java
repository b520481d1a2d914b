package com.module.circle.home.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A popular circle as the circle home's cards show it: the circle, its owner, and the number of
 * its posts the user has not seen (the red point, "redPointCount").
 */
public class CirclePopularCard extends CircleCard {

    public int updateTime;
    public String userId;
    public String userName;
    public String icon;
    public int redPointCount;

    /**
     * @return the cards of the array, without entries that are not objects; null for a null array
     */
    public static List<CirclePopularCard> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<CirclePopularCard> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                list.add(parse(object));
            }
        }
        return list;
    }

    public static CirclePopularCard parse(JSONObject object) {
        CirclePopularCard card = new CirclePopularCard();
        card.parseCard(object);
        card.updateTime = object.optInt("updateTime");
        card.userId = object.optString("userId");
        card.userName = object.optString("userName");
        card.icon = object.optString("icon");
        card.redPointCount = object.optInt("redPointCount");
        return card;
    }
}
