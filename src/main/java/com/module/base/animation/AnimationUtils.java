package com.module.base.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Property animations of single views.
 */
public class AnimationUtils {

    /**
     * Fades the view in from transparent to opaque.
     */
    public static ObjectAnimator fadeIn(View view, long duration, long startDelay, Animator.AnimatorListener listener) {
        if (view == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        return start(animator, duration, startDelay, listener);
    }

    /**
     * Rotates the view through the given angles (degrees) over the duration, e.g. 0, -35, 0, 35, 0
     * for a shake.
     */
    public static ObjectAnimator animate(View view, long duration, long startDelay, Animator.AnimatorListener listener, float... rotations) {
        if (view == null || rotations == null || rotations.length == 0) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", rotations);
        return start(animator, duration, startDelay, listener);
    }

    private static ObjectAnimator start(ObjectAnimator animator, long duration, long startDelay, Animator.AnimatorListener listener) {
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }
}
