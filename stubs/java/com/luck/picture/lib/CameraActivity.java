// Stand-in for PictureSelector's (com.luck.picture.lib, not served) camera screen. There is no
// camera here: like the picker stand-in it answers (request code 909) with the first supplied file,
// as if it had just been taken.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class CameraActivity {

    static final int REQUEST_CAMERA = 909;

    private CameraActivity() {
    }

    /** @param type 0 photo or video, 1 photo */
    public static void a(Activity activity, int type) {
        activity.startActivityForResult(intent(activity, type), REQUEST_CAMERA);
    }

    public static void a(Fragment fragment, int type) {
        fragment.startActivityForResult(intent(fragment.requireContext(), type), REQUEST_CAMERA);
    }

    private static Intent intent(Context context, int type) {
        Intent intent = new Intent(context, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_KIND, type == 1 ? 1 : 0);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, 1);
        return intent;
    }
}
