/*
 * Holds one keyword and converts lists of them to and from JSON. toJson writes each keyword as
 * {"word": ...}, which parse reads back, so a stored list round-trips.
 */
package com.module.news.interest.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One interest keyword the user can pick (e.g. "sports").
 */
public class InterestKeyword {

    public String word;

    public InterestKeyword(String word) {
        this.word = word;
    }

    public final static class Parser {
        /**
         * Reads an array of {word} objects (or plain strings); empty words are skipped.
         */
        public static ArrayList<InterestKeyword> parse(JSONArray array) {
            ArrayList<InterestKeyword> list = new ArrayList<>();
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // optJSONObject gives null for an element that is not an object, and the element
                // is then read as a string. For example, ["news", {"word":"tech"}] yields two
                // keywords.
                String word = item != null ? item.optString("word", null) : array.optString(i, null);
                if (word != null && word.length() > 0) {
                    list.add(new InterestKeyword(word));
                }
            }
            return list;
        }

        public static JSONArray toJson(ArrayList<InterestKeyword> keywords) {
            JSONArray array = new JSONArray();
            for (InterestKeyword keyword : keywords) {
                JSONObject item = new JSONObject();
                try {
                    item.put("word", keyword.word);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The item is added even if put failed, so the array holds one element per
                // keyword.
                array.put(item);
            }
            return array;
        }
    }
}
