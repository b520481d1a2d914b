package com.module.base.router.controller;

import android.app.Activity;
import android.view.MotionEvent;

import com.module.arouter.ServiceDispatcher;

/**
 * The circle module's account screens as the other modules reach them, through its service
 * "/circle/CircleService".
 */
public class CircleContract {

    public interface ICircleController {
        void preloadAddresses(Activity context);

        /**
         * The country/region choice.
         */
        void openCountryAddress(Activity context);

        void openAccountComplete(Activity context);

        /**
         * Registering a phone or email account (0), or finding back its password (1).
         */
        void openAccountRegister(Activity context, int registerType);

        void handleTouchEvent(Activity activity, MotionEvent event);
    }

    /**
     * @return the circle module's controller, or null while the module is absent
     */
    public static ICircleController getCircleController() {
        Object controller = ServiceDispatcher.dispatch("/circle/CircleService", "get_circle_controller");
        return controller instanceof ICircleController ? (ICircleController) controller : null;
    }
}
