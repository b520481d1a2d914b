package com.module.circle.home.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended person: who it is, how many posts and fans the person has, and the list offset
 * the next page continues from.
 */
public class CirclePersonCard {

    public String userId;
    public String userName;
    public String avatar;
    public int postCount;
    public int fansCount;
    public int offset;

    /**
     * @return the cards of the array, without entries that are not objects; null for a null array
     */
    public static List<CirclePersonCard> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<CirclePersonCard> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                list.add(parse(object));
            }
        }
        return list;
    }

    public static List<CirclePersonCard> parse(JSONArray array) {
        return parseList(array);
    }

    public static CirclePersonCard parse(JSONObject object) {
        CirclePersonCard card = new CirclePersonCard();
        card.userId = object.optString("userId");
        card.userName = object.optString("userName");
        card.avatar = object.optString("icon");
        card.postCount = object.optInt("postCount");
        card.fansCount = object.optInt("fansCount");
        card.offset = object.optInt("offset");
        return card;
    }
}
