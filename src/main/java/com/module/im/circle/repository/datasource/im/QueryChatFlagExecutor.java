/*
 * Task executor reporting whether dao.hasSessionByUserId finds userId, read through the storage's
 * package-visible dao; both fields must be set first.
 */
package com.module.im.circle.repository.datasource.im;

import com.alnedex.common.task.TaskCenterPool;

class QueryChatFlagExecutor implements TaskCenterPool.TaskExecutor<Boolean>
{
    String userId;
    IMDataSourceStorage storage;

    @Override
    public Boolean execute() {
        return queryChatFlag();
    }

    private Boolean queryChatFlag(){
        return storage.dao.hasSessionByUserId(userId);
    }
}
