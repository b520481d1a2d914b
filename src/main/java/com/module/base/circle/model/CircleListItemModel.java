/*
 * Wraps one row of a circle list: an int type, an arbitrary data payload and a string key. The key
 * alone decides equality and hashing, so lists and sets treat two items whose keys match ignoring
 * case as the same row. ItemData is a separate type, label and data triple for setting rows.
 */
package com.module.base.circle.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircleListItemModel {

    /**
     * Source-only marker on int parameters. It declares no values and is dropped at compile time,
     * as is SettingType.
     */
    @Retention (RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

    @Retention (RetentionPolicy.SOURCE)
    public @interface SettingType {
    }

    /**
     * Instances come only from create because the constructor is private, and only data can change
     * afterwards.
     */
    public static class ItemData {
        private Object data;
        private int type;
        private String label;

        private ItemData(int type, String label, Object object) {
            this.data = object;
            this.type = type;
            this.label = label;
        }

        public static ItemData create(@SettingType int type, String label, Object object) {
            return new ItemData(type, label, object);
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }
    }

    public String key;
    private int tag;
    public int type;
    public Object data;

    public CircleListItemModel() {
    }

    /**
     * The key is the current time in milliseconds, so two items built in the same millisecond get
     * equal keys and compare equal.
     */
    public CircleListItemModel(@ItemType int type, Object data) {
        this.data = data;
        this.type = type;
        key = String.valueOf(System.currentTimeMillis());
    }

    /**
     * type stays 0 here; only key and data are set.
     */
    public static CircleListItemModel createWithKey(String key, Object data) {
        CircleListItemModel model = new CircleListItemModel();
        model.key = key;
        model.data = data;
        return model;
    }

    /**
     * The key comes from the identity hash, so 12345 gives "resKey_12345". Distinct objects
     * usually get different keys, but identity hashes are not guaranteed unique.
     */
    public static CircleListItemModel createWithType(@ItemType int type) {
        CircleListItemModel model = new CircleListItemModel();
        model.type = type;
        model.key = buildResKey(System.identityHashCode(model));
        return model;
    }

    public static String buildResKey(int value) {
        return String.format("resKey_%d", value);
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Only the key is compared, ignoring case, and type, data and tag play no part. A null key
     * equals only another null key.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CircleListItemModel) {
            String key = ((CircleListItemModel) obj).key;
            if (this.key == null) {
                return key == null;
            }
            return this.key.equalsIgnoreCase(key);
        }
        return false;
    }

    /**
     * Folds each char through upper then lower case so keys that equalsIgnoreCase matches hash
     * alike: "AB" and "ab" both give 31*97+98 = 3105. A null key hashes to 0.
     */
    @Override
    public int hashCode() {
        if (key == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < key.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
        }
        return h;
    }
}
