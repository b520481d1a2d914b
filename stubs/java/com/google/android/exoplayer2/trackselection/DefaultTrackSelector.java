/*
 * Keeps only four constraints, and the builder has no setters, so every build() repeats DEFAULT's
 * values; setParameters here only rejects null and stores the new value.
 */
package com.google.android.exoplayer2.trackselection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for ExoPlayer 2.8's DefaultTrackSelector (that ExoPlayer line is not served): only the
 * members the app calls.
 */
public class DefaultTrackSelector extends TrackSelector {

    /** The selector's constraints (kept across players and saved with the instance state). */
    public static final class Parameters implements Parcelable {

        public static final Parameters DEFAULT = new Parameters(null, null, Integer.MAX_VALUE, Integer.MAX_VALUE);

        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;
        public final int maxVideoWidth;
        public final int maxVideoHeight;

        Parameters(String preferredAudioLanguage, String preferredTextLanguage, int maxVideoWidth, int maxVideoHeight) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
        }

        Parameters(Parcel in) {
            this(in.readString(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(preferredAudioLanguage);
            dest.writeString(preferredTextLanguage);
            dest.writeInt(maxVideoWidth);
            dest.writeInt(maxVideoHeight);
        }

        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
    }

    /** Builds Parameters, starting from the defaults. */
    public static final class ParametersBuilder {

        private String preferredAudioLanguage;
        private String preferredTextLanguage;
        private int maxVideoWidth;
        private int maxVideoHeight;

        public ParametersBuilder() {
            this(Parameters.DEFAULT);
        }

        private ParametersBuilder(Parameters initialValues) {
            preferredAudioLanguage = initialValues.preferredAudioLanguage;
            preferredTextLanguage = initialValues.preferredTextLanguage;
            maxVideoWidth = initialValues.maxVideoWidth;
            maxVideoHeight = initialValues.maxVideoHeight;
        }

        public Parameters build() {
            return new Parameters(preferredAudioLanguage, preferredTextLanguage, maxVideoWidth, maxVideoHeight);
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = Parameters.DEFAULT;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void setParameters(Parameters parameters) {
        if (parameters == null) {
            throw new NullPointerException();
        }
        // ExoPlayer also compares against the old parameters and invalidates its selections when
        // they differ, so a new track selection follows; this stub makes none.
        this.parameters = parameters;
    }

    public Parameters getParameters() {
        return parameters;
    }
}
