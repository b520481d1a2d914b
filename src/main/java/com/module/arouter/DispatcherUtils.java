package com.module.arouter;

/**
 * Sends a named action to the modules without naming the module: each module's service (news,
 * circle, IM, task centre) is asked in turn, and the first result that is not null is returned.
 * Actions only one module knows are ignored by the others; actions that return nothing reach
 * every module that serves them.
 */
public class DispatcherUtils {

    private static final String[] MODULE_SERVICES = {
            "/news/NewsService",
            "/circle/CircleService",
            "/im/ImService",
            "/integration/IntegrationService"
    };

    public static Object dispatch(String action, Object... args) {
        for (String path : MODULE_SERVICES) {
            Object result = ServiceDispatcher.dispatch(path, action, args);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
