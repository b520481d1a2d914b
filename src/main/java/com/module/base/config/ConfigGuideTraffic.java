/*
 * Holds the personal-page service entries parsed from the settingPage config and lets them cross
 * Android component boundaries as Parcelables. Parser.parse turns the configData "items" array
 * into GuideTrafficItem objects. Each item may carry a Resource that names a zip package by url
 * and md5, and getDir gives the local folder where those zips and their extracted contents are
 * kept. Every class writes its fields in a fixed order and reads them back in that same order, so
 * the two halves must always change together.
 */
package com.module.base.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人页服务入口配置（configName: settingPage）。
 * Parcel layout: the item list as a typed list.
 */
public class ConfigGuideTraffic implements Parcelable {
    /**
     * Null on an instance made with the no-arg constructor until it is assigned; Parser always
     * sets it to a list, possibly empty. writeTypedList and createTypedArrayList carry a null list
     * through the parcel as null.
     */
    public ArrayList<GuideTrafficItem> items;

    /**
     * <filesDir>/guideTraffic/, ending with a separator. Each guide zip is stored there as
     * <md5>.zip and extracted into <md5>/.
     */
    public static String getDir(Context context) {
        return context.getFilesDir().getPath() + "/guideTraffic/";
    }

    public ConfigGuideTraffic() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, with GuideTrafficItem's CREATOR building each
     * element.
     */
    protected ConfigGuideTraffic(Parcel in) {
        items = in.createTypedArrayList(GuideTrafficItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    public static final Creator<ConfigGuideTraffic> CREATOR = new Creator<ConfigGuideTraffic>() {
        @Override
        public ConfigGuideTraffic createFromParcel(Parcel in) {
            return new ConfigGuideTraffic(in);
        }

        @Override
        public ConfigGuideTraffic[] newArray(int size) {
            return new ConfigGuideTraffic[size];
        }
    };

    /**
     * Zip package of a guide page, checked by its md5.
     */
    public static class Resource implements Parcelable {
        public String md5;
        public String url;

        public Resource() {
        }

        /**
         * Reads md5 and then url, matching the write order below. Either may be null, since the
         * parser stores null for a missing key and writeString/readString keep null.
         */
        protected Resource(Parcel in) {
            md5 = in.readString();
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(md5);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Resource> CREATOR = new Creator<Resource>() {
            @Override
            public Resource createFromParcel(Parcel in) {
                return new Resource(in);
            }

            @Override
            public Resource[] newArray(int size) {
                return new Resource[size];
            }
        };
    }

    /**
     * Parcel layout: type, login, title, iconUrl, imageUrl, rightIconUrl, url, then the resource
     * through writeParcelable, so it may be null.
     */
    public static class GuideTrafficItem implements Parcelable {
        // 网页，在应用内打开 url
        public static final int TYPE_WEB = 1;
        // 功能入口（任务页功能列表），点击打开 H5
        public static final int TYPE_FEATURE = 1;
        // 引导页，内容为 resource 中的 zip 包
        public static final int TYPE_GUIDE = 2;
        /**
         * Alias of TYPE_GUIDE, so a zip entry and a guide entry share the value 2.
         */
        public static final int TYPE_ZIP = TYPE_GUIDE;
        // 用系统浏览器打开 url
        public static final int TYPE_BROWSER = 3;

        /**
         * Compared with the TYPE_ constants; the parser leaves it 0 when the key is missing, and 0
         * matches none of them.
         */
        public int type;
        // 1 when the entry needs a signed-in user.
        public int login;
        public String title;
        public String iconUrl;
        public String imageUrl;
        public String rightIconUrl;
        public String url;
        public Resource resource;

        public GuideTrafficItem() {
        }

        /**
         * Any other value of login, such as 0 from a missing key or 2, means no sign-in is
         * required.
         */
        public boolean needLogin() {
            return login == 1;
        }

        protected GuideTrafficItem(Parcel in) {
            type = in.readInt();
            login = in.readInt();
            title = in.readString();
            iconUrl = in.readString();
            imageUrl = in.readString();
            rightIconUrl = in.readString();
            url = in.readString();
            // Uses Resource's class loader so the class name written by writeParcelable can be
            // resolved; returns null when a null marker was written.
            resource = in.readParcelable(Resource.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeInt(login);
            dest.writeString(title);
            dest.writeString(iconUrl);
            dest.writeString(imageUrl);
            dest.writeString(rightIconUrl);
            dest.writeString(url);
            // writeParcelable records the class name before the fields, or a null marker, which is
            // why an item without a resource still round-trips.
            dest.writeParcelable(resource, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GuideTrafficItem> CREATOR = new Creator<GuideTrafficItem>() {
            @Override
            public GuideTrafficItem createFromParcel(Parcel in) {
                return new GuideTrafficItem(in);
            }

            @Override
            public GuideTrafficItem[] newArray(int size) {
                return new GuideTrafficItem[size];
            }
        };
    }

    public final static class Parser {
        /**
         * configData holds an "items" array. Returns null when configData is missing; entries
         * that are not objects are skipped. resource stays null without a "resource" object.
         */
        public static ConfigGuideTraffic parse(JSONObject jsonObject) {
            // A null input, or a configData that is missing or not an object, ends here with null.
            JSONObject configData = jsonObject != null ? jsonObject.optJSONObject("configData") : null;
            if (configData == null) {
                return null;
            }
            ConfigGuideTraffic ret = new ConfigGuideTraffic();
            JSONArray itemsJA = configData.optJSONArray("items");
            // A missing or non-array "items" gives zero iterations and an empty, non-null list.
            int len = itemsJA != null ? itemsJA.length() : 0;
            ret.items = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject itemJO = itemsJA.optJSONObject(i);
                // Example: items [{"type":2}, 5, {"type":3}] yields two items; the number at index
                // 1 is dropped.
                if (itemJO == null) {
                    continue;
                }
                GuideTrafficItem item = new GuideTrafficItem();
                // Missing numbers fall back to 0 and missing strings to "" through optInt and
                // optString.
                item.type = itemJO.optInt("type");
                item.login = itemJO.optInt("login");
                item.title = itemJO.optString("title");
                item.iconUrl = itemJO.optString("iconUrl");
                item.imageUrl = itemJO.optString("imageUrl");
                item.rightIconUrl = itemJO.optString("rightIconUrl");
                item.url = itemJO.optString("url");
                JSONObject resourceJO = itemJO.optJSONObject("resource");
                if (resourceJO != null) {
                    item.resource = new Resource();
                    // Unlike the item strings, a missing md5 or url stays null here because of the
                    // explicit null fallback.
                    item.resource.md5 = resourceJO.optString("md5", null);
                    item.resource.url = resourceJO.optString("url", null);
                }
                ret.items.add(item);
            }
            return ret;
        }
    }
}
