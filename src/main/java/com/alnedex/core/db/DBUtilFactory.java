/*
 * Keeps a process-wide cache of DBUtil objects, keyed by factory class and user. The factory is
 * built by reflection only on the first request for a key, and its helper is wrapped once, so
 * later calls return the same DBUtil.
 */
package com.alnedex.core.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one DBUtil per database factory and user, so every DAO of a user shares one
 * connection.
 */
public class DBUtilFactory {

    private static final Map<String, DBUtil> dbUtils = new HashMap<>();

    public static synchronized DBUtil getDBUtil(Context context, Class<? extends IDatabaseFactory> factoryClass,
            String userId) {
        // For example, a factory class MyFactory and user "42" give the key "MyFactory#42" (class
        // name in full). A null userId becomes "#null".
        String key = factoryClass.getName() + "#" + userId;
        DBUtil dbUtil = dbUtils.get(key);
        if (dbUtil == null) {
            IDatabaseFactory factory;
            try {
                factory = factoryClass.newInstance();
            } catch (Exception e) {
                // Fails when the factory has no public no-argument constructor.
                throw new IllegalArgumentException("cannot create " + factoryClass.getName(), e);
            }
            // The application context is passed so the cached helper does not keep a reference to
            // the caller's context.
            dbUtil = new DBUtil(factory.createHelper(context.getApplicationContext(), userId));
            dbUtils.put(key, dbUtil);
        }
        return dbUtil;
    }
}
