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
    public static class User {
        private String userId;
        private String name;
        private String avatar;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * The recommended-people list; getUser is the person last picked in it, or null.
     */
    public abstract static class RecommendPersonFragment extends NewsBaseFragment {
        public User getUser() {
            return null;
        }

        /**
         * Styles the page's navigation bar for being shown as a tab; a page without one does nothing.
         */
        public void initNavigationBar() {
        }

        /**
         * True once the page's activity is gone or finishing.
         */
        public boolean isPageFinished() {
            return isActivityFinish();
        }
    }

    public static RecommendPersonFragment createRecommendPersonFragment() {
        Object fragment = ServiceDispatcher.dispatch(SERVICE, "KEY_RECOMMEND_PERSON");
        return fragment instanceof RecommendPersonFragment ? (RecommendPersonFragment) fragment : null;
    }
}
