package com.module.base.channel.interest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.common.LanguageSetting;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local store of the channel lists, per language: the user's channels (the home tab strip), all
 * channels (channel management), the video channels (video tab) and the channels the user has
 * already seen in channel management (red point on the home tab when new ones appear).
 * Lists are kept as the JSON arrays the server sends; versions are the server's "ver".
 */
public class InterestTools {

    /** Set to force the next start-up sync to request the list even when it ran today. */
    public static boolean needUpdateUser = false;
    public static boolean needUpdateVideo = false;
    public static boolean needUpdateAll = false;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Results of the getters. The lists are also returned directly; the listener gets them later on
     * the main thread.
     */
    public interface IGetChannelListener {
        void onUserInterestsLoaded(ArrayList<UserInterest> interests);

        void onAllInterestsLoaded(ArrayList<UserInterest> interests);

        void onVideoInterestsLoaded(ArrayList<UserInterest> interests);

        void onChannelsLoaded(ArrayList<UserInterest> channels);
    }

    public static class IGetChannelListenerAdapter implements IGetChannelListener {
        @Override
        public void onUserInterestsLoaded(ArrayList<UserInterest> interests) {
        }

        @Override
        public void onAllInterestsLoaded(ArrayList<UserInterest> interests) {
        }

        @Override
        public void onVideoInterestsLoaded(ArrayList<UserInterest> interests) {
        }

        @Override
        public void onChannelsLoaded(ArrayList<UserInterest> channels) {
        }
    }

    // ------------------------------------------------------------------ keys

    private static String key(Context context, String name) {
        return LanguageSetting.getLanguage(context) + "_interest_" + name;
    }

    public static String getUserVersionKey(Context context) {
        return key(context, "user_ver");
    }

    public static String getUserTimeKey(Context context) {
        return key(context, "user_time");
    }

    public static String getVideoVersionKey(Context context) {
        return key(context, "video_ver");
    }

    public static String getVideoTimeKey(Context context) {
        return key(context, "video_time");
    }

    public static String getAllVersionKey(Context context) {
        return key(context, "all_ver");
    }

    public static String getAllTimeKey(Context context) {
        return key(context, "all_time");
    }

    /**
     * Number of channels that appeared since the user last opened channel management; above 0
     * the home tab shows its red point.
     */
    public static String getInterestVersionKey(Context context) {
        return key(context, "new_count");
    }

    /**
     * Time the user last changed the own channel list.
     */
    public static String getInterestUpdateTimeKey(Context context) {
        return key(context, "update_time");
    }

    private static String getUserDataKey(Context context) {
        return key(context, "user_data");
    }

    private static String getVideoDataKey(Context context) {
        return key(context, "video_data");
    }

    private static String getAllDataKey(Context context) {
        return key(context, "all_data");
    }

    private static String getChannelsDataKey(Context context) {
        return key(context, "channels_data");
    }

    private static String getHasUserKey(Context context) {
        return key(context, "has_user");
    }

    // ------------------------------------------------------------------ read

    private static ArrayList<UserInterest> read(Context context, String dataKey) {
        String json = SharedPreferenceStorage.getString(context, dataKey);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            return UserInterest.Parser.parse(new JSONArray(json));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The user's channels; without a stored list, the visible non-video channels of the full list.
     */
    public static ArrayList<UserInterest> getUserInterests(Context context, final IGetChannelListener listener) {
        ArrayList<UserInterest> list = read(context, getUserDataKey(context));
        if (list.isEmpty()) {
            list = getLocalUserInterests(context);
        }
        final ArrayList<UserInterest> result = list;
        if (listener != null) {
            final ArrayList<UserInterest> copy = new ArrayList<>(result);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInterestsLoaded(copy);
                }
            });
        }
        return result;
    }

    public static ArrayList<UserInterest> getAllInterests(Context context, final IGetChannelListener listener) {
        final ArrayList<UserInterest> list = read(context, getAllDataKey(context));
        if (listener != null) {
            final ArrayList<UserInterest> copy = new ArrayList<>(list);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAllInterestsLoaded(copy);
                }
            });
        }
        return list;
    }

    /**
     * The video channels; without a stored list, the video channels of the full list.
     */
    public static ArrayList<UserInterest> getVideoInterests(Context context, final IGetChannelListener listener) {
        ArrayList<UserInterest> list = read(context, getVideoDataKey(context));
        if (list.isEmpty()) {
            for (UserInterest interest : read(context, getAllDataKey(context))) {
                if (interest.isVideo) {
                    list.add(interest);
                }
            }
        }
        final ArrayList<UserInterest> result = list;
        if (listener != null) {
            final ArrayList<UserInterest> copy = new ArrayList<>(result);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoInterestsLoaded(copy);
                }
            });
        }
        return result;
    }

    /**
     * The channels the user has already seen in channel management.
     */
    public static ArrayList<UserInterest> getChannels(Context context, final IGetChannelListener listener) {
        final ArrayList<UserInterest> list = read(context, getChannelsDataKey(context));
        if (listener != null) {
            final ArrayList<UserInterest> copy = new ArrayList<>(list);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChannelsLoaded(copy);
                }
            });
        }
        return list;
    }

    private static ArrayList<UserInterest> getLocalUserInterests(Context context) {
        ArrayList<UserInterest> list = new ArrayList<>();
        for (UserInterest interest : read(context, getAllDataKey(context))) {
            if (interest.visible && !interest.isVideo) {
                list.add(interest);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ write

    /**
     * Stores a server reply: its "data" list and its "ver" under the version key.
     */
    private static void saveResponse(Context context, JSONObject response, String dataKey, String versionKey) {
        if (response == null) {
            return;
        }
        JSONArray data = response.optJSONArray("data");
        SharedPreferenceStorage.putValue(context, dataKey, data != null ? data.toString() : "[]");
        String ver = response.optString("ver", null);
        if (!TextUtils.isEmpty(ver)) {
            SharedPreferenceStorage.putValue(context, versionKey, ver);
        }
    }

    public static void saveUserInterests(Context context, JSONObject response) {
        saveResponse(context, response, getUserDataKey(context), getUserVersionKey(context));
    }

    public static void saveUserInterests(Context context, List<UserInterest> interests) {
        SharedPreferenceStorage.putValue(context, getUserDataKey(context), toJson(interests));
    }

    public static void saveVideoInterests(Context context, JSONObject response) {
        saveResponse(context, response, getVideoDataKey(context), getVideoVersionKey(context));
    }

    public static void saveAllInterests(Context context, JSONObject response) {
        saveResponse(context, response, getAllDataKey(context), getAllVersionKey(context));
    }

    public static void saveChannels(Context context, List<UserInterest> channels) {
        SharedPreferenceStorage.putValue(context, getChannelsDataKey(context), toJson(channels));
    }

    /**
     * Marks whether the user's channel list came from the server.
     */
    public static void setHasUserInterests(Context context, boolean has) {
        SharedPreferenceStorage.putValue(context, getHasUserKey(context), has);
    }

    /**
     * Keeps the user on local channels: with no stored user list, the visible channels of the full
     * list become the user's list.
     */
    public static void useLocalUserInterests(Context context) {
        if (read(context, getUserDataKey(context)).isEmpty()) {
            setHasUserInterests(context, false);
            ArrayList<UserInterest> local = getLocalUserInterests(context);
            if (!local.isEmpty()) {
                saveUserInterests(context, local);
            }
        }
    }

    /**
     * Compares a new full list with the channels already seen. The first time, all are taken as
     * seen; later, the number of non-video channels not seen yet is stored under
     * getInterestVersionKey (0 when none).
     */
    public static void updateChannels(Context context, List<UserInterest> interests, List<UserInterest> channels) {
        if (interests == null) {
            return;
        }
        if (channels == null || channels.isEmpty()) {
            saveChannels(context, interests);
            SharedPreferenceStorage.putValue(context, getInterestVersionKey(context), 0L);
            return;
        }
        Set<String> seen = new HashSet<>();
        for (UserInterest channel : channels) {
            seen.add(channel.scenario);
        }
        long newCount = 0;
        for (UserInterest interest : interests) {
            if (!interest.isVideo && !seen.contains(interest.scenario)) {
                newCount++;
            }
        }
        SharedPreferenceStorage.putValue(context, getInterestVersionKey(context), newCount);
    }

    /**
     * Channel management was opened: everything in the full list counts as seen.
     */
    public static void markChannelsSeen(Context context, List<UserInterest> interests) {
        saveChannels(context, interests);
        SharedPreferenceStorage.putValue(context, getInterestVersionKey(context), 0L);
    }

    // ------------------------------------------------------------------ formats

    /**
     * A JSON array of channel objects, as the server sends them.
     */
    public static String toJson(List<UserInterest> interests) {
        JSONArray array = new JSONArray();
        if (interests != null) {
            for (UserInterest interest : interests) {
                if (interest != null) {
                    array.put(interest.toJson());
                }
            }
        }
        return array.toString();
    }

    /**
     * The channel ids (scenarios), comma separated.
     */
    public static String toIdString(List<UserInterest> interests) {
        StringBuilder builder = new StringBuilder();
        if (interests != null) {
            for (UserInterest interest : interests) {
                if (interest == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(interest.scenario);
            }
        }
        return builder.toString();
    }
}
