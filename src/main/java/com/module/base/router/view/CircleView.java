package com.module.base.router.view;

import com.module.arouter.ServiceDispatcher;
import com.module.base.application.NewsBaseFragment;

/**
 * The circle module's views (module :app_circle) that other modules show, made by its service
 * "/circle/CircleService". Each is null while the module is off or absent.
 */
public class CircleView {

    private static final String SERVICE = "/circle/CircleService";

    /**
     * A user shown by a circle view.
     */
    public interface User {
        String getUserId();

        String getName();

        String getAvatar();
    }

    /**
     * The recommended-people list; getUser is the person last picked in it, or null.
     */
    public abstract static class RecommendPersonFragment extends NewsBaseFragment {
        public User getUser() {
            return null;
        }
    }

    public static RecommendPersonFragment createRecommendPersonFragment() {
        Object fragment = ServiceDispatcher.dispatch(SERVICE, "KEY_RECOMMEND_PERSON");
        return fragment instanceof RecommendPersonFragment ? (RecommendPersonFragment) fragment : null;
    }
}
