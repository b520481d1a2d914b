package com.module.base.weather.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import org.json.JSONObject;

/**
 * Local weather: the home and video tabs' toolbar badge (white icon and temperature) and the
 * feed's weather card (item type 111). The parcel write and read orders must match field for
 * field.
 */
public class WeatherInfo extends BaseObj {

    public static final int ITEM_TYPE = 111;

    public String city;
    /** The weather in words, e.g. "Cloudy". */
    public String text;
    public String temp;
    public String high;
    public String low;
    public String icon;
    /** The icon drawn for dark toolbars. */
    public String iconWhite;
    /** Logo of the weather data's source. */
    public String poweredby;
    /** Page with the full forecast. */
    public String link_weather;

    public WeatherInfo() {
        super(ITEM_TYPE, 0);
    }

    protected WeatherInfo(Parcel in) {
        super(in);
        city = in.readString();
        text = in.readString();
        temp = in.readString();
        high = in.readString();
        low = in.readString();
        icon = in.readString();
        iconWhite = in.readString();
        poweredby = in.readString();
        link_weather = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(city);
        dest.writeString(text);
        dest.writeString(temp);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(icon);
        dest.writeString(iconWhite);
        dest.writeString(poweredby);
        dest.writeString(link_weather);
    }

    public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
        @Override
        public WeatherInfo createFromParcel(Parcel source) {
            return new WeatherInfo(source);
        }

        @Override
        public WeatherInfo[] newArray(int size) {
            return new WeatherInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public final static class Parser {
        /**
         * Reads the "data" object of a weather reply; null when it is missing.
         */
        public static WeatherInfo parse(JSONObject response) {
            JSONObject data = response != null ? response.optJSONObject("data") : null;
            if (data == null) {
                return null;
            }
            WeatherInfo info = new WeatherInfo();
            info.city = data.optString("city", null);
            info.text = data.optString("weather", null);
            info.temp = data.optString("temperature", null);
            info.high = data.optString("high", null);
            info.low = data.optString("low", null);
            info.icon = data.optString("icon", null);
            info.iconWhite = data.optString("iconWhite", null);
            info.poweredby = data.optString("poweredby", null);
            info.link_weather = data.optString("link", null);
            return info;
        }
    }
}
