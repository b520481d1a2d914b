package com.alnedex.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.core.db.IDatabaseFactory;

/**
 * Opens the per-user database ("user_<id>.db") holding the IM and contact tables. Their DAOs are
 * registered here, before any such database is opened, so that a new database gets their tables.
 */
public class XiaoZhiDatabaseFactory implements IDatabaseFactory {

    // The DAOs live in the IM module, which this package does not depend on; they are looked up
    // by name, and a DAO left out of the build is skipped.
    private static final String[] DAO_CLASS_NAMES = {
            "com.module.im.message.data.IMDao",
            "com.module.im.message.contact.data.local.daoImpl.MyCircleDao",
            "com.module.im.message.contact.data.local.daoImpl.MyFriendDao",
            "com.module.im.message.contact.data.local.daoImpl.MyGroupDao",
            "com.module.im.message.contact.data.local.daoImpl.NewFriendDao",
    };

    static {
        for (String name : DAO_CLASS_NAMES) {
            try {
                XiaoZhiUserDataSQLiteHelper.registerDao(Class.forName(name).asSubclass(IDatabaseDao.class));
            } catch (ClassNotFoundException e) {
                // not in this build
            }
        }
    }

    @Override
    public SQLiteOpenHelper createHelper(Context context, String userId) {
        return new XiaoZhiUserDataSQLiteHelper(context, userId);
    }
}
