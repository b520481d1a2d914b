// Stand-in for the resources of PictureSelector (com.luck.picture.lib, not served): the one
// animation the app names, mapped to the platform's fade-in.
package com.luck.picture.lib;

public final class R {

    public static final class anim {
        public static final int a5 = android.R.anim.fade_in;
    }
}
