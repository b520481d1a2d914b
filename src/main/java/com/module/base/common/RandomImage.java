package com.module.base.common;

import com.module.base.R;

/**
 * Stand-in avatars for users without a photo: one of a fixed set of images, picked by a key (for
 * example a comment id's hashCode), so the same key always shows the same image.
 */
public class RandomImage {

    private static final int[] AVATARS = {
            R.drawable.random_avatar_1, R.drawable.random_avatar_2, R.drawable.random_avatar_3,
            R.drawable.random_avatar_4, R.drawable.random_avatar_5, R.drawable.random_avatar_6};

    public static int getImageRes(int key) {
        return AVATARS[Math.abs(key % AVATARS.length)];
    }
}
