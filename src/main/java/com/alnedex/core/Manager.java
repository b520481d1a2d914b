/*
 * Tags are kept in a set, so registering one tag twice counts once, and a single unRegister
 * removes it. release runs while the manager's lock is held.
 */
package com.alnedex.core;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * 按使用者(tag)计数的管理器基类: 使用者通过 register 登记, 用完 unRegister;
 * 最后一个使用者注销或 clearAllRegister 时调用 release 释放资源。
 */
public abstract class Manager {

    protected CommonLog log = LogFactory.createLog();

    private final Set<String> tags = new HashSet<>();

    public synchronized void register(String tag) {
        tags.add(tag);
    }

    public synchronized void unRegister(String tag) {
        // Unregistering an unknown tag changes nothing and never triggers release.
        if (tags.remove(tag) && tags.isEmpty()) {
            release();
        }
    }

    public synchronized void clearAllRegister() {
        tags.clear();
        // Calls release even if no tag was registered, so release can run again after an
        // unRegister already emptied the set.
        release();
    }

    /**
     * 不再有使用者时释放资源
     */
    protected abstract void release();
}
