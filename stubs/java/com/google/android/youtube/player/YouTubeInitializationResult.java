package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API is a jar
 * that is not served as a Maven artifact): whether the YouTube app that plays the videos is
 * usable. A missing or disabled app is an error the user can fix, through the dialog of
 * getErrorDialog.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_DISABLED;

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED;
    }

    /**
     * A dialog that sends the user to install (missing) or enable (disabled) the YouTube app; the
     * screen it opens reports back to activity's onActivityResult with requestCode.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        final Intent intent;
        if (this == SERVICE_DISABLED) {
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + YOUTUBE_PACKAGE));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUTUBE_PACKAGE));
        }
        return new AlertDialog.Builder(activity)
                .setMessage(this == SERVICE_DISABLED ? "Enable the YouTube app to play this video." : "Install the YouTube app to play this video.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
