package com.module.im.message;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alnedex.data.db.XiaoZhiUserDataSQLiteHelper;
import com.module.im.message.contact.data.local.daoImpl.MyCircleDao;
import com.module.im.message.contact.data.local.daoImpl.MyFriendDao;
import com.module.im.message.contact.data.local.daoImpl.MyGroupDao;
import com.module.im.message.contact.data.local.daoImpl.NewFriendDao;
import com.module.im.message.data.IMDao;

/**
 * Registers the IM module's DAOs (sessions and messages, friends, new friends, groups, circles)
 * with the per-user database, so that a user's database gets their tables when it is created.
 */
@Route(path = "/im/main/MessageDaoRegistry")
public class MessageDaoRegistry implements IProvider {

    @Override
    public void init(Context context) {
        XiaoZhiUserDataSQLiteHelper.registerDao(IMDao.class);
        XiaoZhiUserDataSQLiteHelper.registerDao(MyFriendDao.class);
        XiaoZhiUserDataSQLiteHelper.registerDao(NewFriendDao.class);
        XiaoZhiUserDataSQLiteHelper.registerDao(MyGroupDao.class);
        XiaoZhiUserDataSQLiteHelper.registerDao(MyCircleDao.class);
    }
}
