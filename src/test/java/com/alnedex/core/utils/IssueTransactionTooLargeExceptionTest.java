package com.alnedex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A screen's big saved state goes around the saved-instance Bundle and comes back by its key,
 * also for the private state classes the screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssueTransactionTooLargeExceptionTest {

    private static final class State implements Parcelable {
        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                State s = new State();
                s.name = in.readString();
                s.flag = new MutableBoolean(false);
                s.flag = in.readParcelable(MutableBoolean.class.getClassLoader());
                return s;
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
        String name;
        MutableBoolean flag;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeParcelable(flag, flags);
        }
    }

    @Test
    public void stateComesBackByKey() {
        State state = new State();
        state.name = "0x010100";
        state.flag = new MutableBoolean(true);
        Bundle out = new Bundle();
        IssueTransactionTooLargeException.onSaveInstanceStateAsync(out, "0x010100", state);

        State back = (State) IssueTransactionTooLargeException.onRestoreInstanceState(out, "0x010100");
        assertEquals("0x010100", back.name);
        assertTrue(back.flag.value);
        assertNull(IssueTransactionTooLargeException.onRestoreInstanceState(out, "0x010125"));
        assertNull(IssueTransactionTooLargeException.onRestoreInstanceState(new Bundle(), "0x010100"));

        IssueTransactionTooLargeException.clearStateFile();
        assertNull(IssueTransactionTooLargeException.onRestoreInstanceState(out, "0x010100"));
    }
}
