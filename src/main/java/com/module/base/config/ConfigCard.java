package com.module.base.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息流卡片配置（configName: cardConfig）：热词、圈子、短视频等卡片插入列表的位置与数量。
 * type 1 热词, 2 圈子, 3/4 圈子发现页的圈子与人, 5 圈子帖子, 6 短视频。
 */
public class ConfigCard {
    public List<Card> cards;

    public static class Card {
        public int type;
        // Id of the content behind the card, for example the circle list for type 2.
        public String id;
        // Position of the first card, counted in list items.
        public int firstPosition;
        // Number of list items between two cards.
        public int interval;
        // Most cards of this type in one list.
        public int maxCount;

        @Override
        public String toString() {
            return "Card{" +
                    "type=" + type +
                    ", id='" + id + '\'' +
                    ", firstPosition=" + firstPosition +
                    ", interval=" + interval +
                    ", maxCount=" + maxCount +
                    '}';
        }
    }

    public final static class Parser {
        /**
         * configData holds a "cards" array. Returns null when configData is missing; entries that
         * are not objects are skipped.
         */
        public static ConfigCard parse(JSONObject jsonObject) {
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigCard ret = new ConfigCard();
            JSONArray cardsJA = configData.optJSONArray("cards");
            int len = cardsJA != null ? cardsJA.length() : 0;
            ret.cards = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject cardJO = cardsJA.optJSONObject(i);
                if (cardJO == null) {
                    continue;
                }
                Card card = new Card();
                card.type = cardJO.optInt("type");
                card.id = cardJO.optString("id");
                card.firstPosition = cardJO.optInt("firstPosition");
                card.interval = cardJO.optInt("interval");
                card.maxCount = cardJO.optInt("maxCount");
                ret.cards.add(card);
            }
            return ret;
        }
    }
}
