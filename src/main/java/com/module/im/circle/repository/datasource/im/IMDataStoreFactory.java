package com.module.im.circle.repository.datasource.im;

import android.content.Context;

/**
 * Makes the local IM store (IMDataSourceStorage) of a user.
 */
public class IMDataStoreFactory {

    private static final IMDataStoreFactory instance = new IMDataStoreFactory();

    public static IMDataStoreFactory getInstance() {
        return instance;
    }

    public IMDataSource createDataSource(Context context, String userId) {
        return new IMDataSourceStorage(context, userId);
    }
}
