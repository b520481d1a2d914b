package com.module.news.detail.model;

import android.os.Parcel;

import com.alnedex.datasdk.model.entity.news.BaseObj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The poll of an article (articleBallotStatistics): its question, its options with their vote
 * counts, and the option the user voted for. mPollModelArr stays null while the article has no
 * poll, and then the page shows no poll row.
 */
public class Poll extends BaseObj {

    public String title;
    public ArrayList<PollModel> mPollModelArr;
    /** abId of the option the user voted for, null before voting. */
    public String votedId;

    /** One option of a poll. */
    public static class PollModel {
        public String abId;
        public String name;
        public int count;
    }

    public Poll() {
    }

    /**
     * Fills this poll from the articleBallotStatistics reply: "ballotTitle", "ballotList" of
     * {abId, abName, abNum} and "userBallot", the user's abId. A reply without options leaves
     * mPollModelArr null.
     */
    public void parse(JSONObject json) {
        title = json.optString("ballotTitle");
        votedId = json.optString("userBallot", null);
        JSONArray list = json.optJSONArray("ballotList");
        if (list == null || list.length() == 0) {
            mPollModelArr = null;
            return;
        }
        mPollModelArr = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null) continue;
            PollModel model = new PollModel();
            model.abId = o.optString("abId");
            model.name = o.optString("abName");
            model.count = o.optInt("abNum");
            mPollModelArr.add(model);
        }
    }

    public int getTotal() {
        int total = 0;
        if (mPollModelArr != null) {
            for (PollModel model : mPollModelArr) {
                total += model.count;
            }
        }
        return total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(votedId);
        int n = mPollModelArr == null ? -1 : mPollModelArr.size();
        dest.writeInt(n);
        for (int i = 0; i < n; i++) {
            PollModel model = mPollModelArr.get(i);
            dest.writeString(model.abId);
            dest.writeString(model.name);
            dest.writeInt(model.count);
        }
    }

    protected Poll(Parcel in) {
        super(in);
        title = in.readString();
        votedId = in.readString();
        int n = in.readInt();
        if (n >= 0) {
            mPollModelArr = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                PollModel model = new PollModel();
                model.abId = in.readString();
                model.name = in.readString();
                model.count = in.readInt();
                mPollModelArr.add(model);
            }
        }
    }

    public static final Creator<Poll> CREATOR = new Creator<Poll>() {
        @Override
        public Poll createFromParcel(Parcel source) {
            return new Poll(source);
        }

        @Override
        public Poll[] newArray(int size) {
            return new Poll[size];
        }
    };
}
