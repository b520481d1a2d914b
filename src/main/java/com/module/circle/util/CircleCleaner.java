package com.module.circle.util;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.arouter.BaseProvider;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.common.db.LoginUserSource;

/**
 * Frees the circle module's caches when the home screen closes ("clean", run off the main
 * thread): the cache entries whose objects are gone and the circles the feed loaded.
 */
@Route(path = "/circle/CircleCleaner")
public class CircleCleaner implements BaseProvider {

    @Override
    public void init(Context context) {
    }

    @Override
    public Object invoke(String action, Object... args) {
        if ("clean".equals(action)) {
            clean();
        }
        return null;
    }

    public static void clean() {
        LoginUserSource.getInstance().clearExpiredObjects();
        CircleDataRepository.getInstance().clear();
    }
}
