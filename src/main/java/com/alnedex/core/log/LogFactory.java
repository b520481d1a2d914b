/*
 * Hands out CommonLog instances: createLog() returns one shared instance with the default tag, and
 * createLog(tag) builds a new one on each call.
 */
package com.alnedex.core.log;

/**
 * 创建 CommonLog 的工厂
 */
public class LogFactory {

    static final String DEFAULT_TAG = "alnedex";

    private static final CommonLog DEFAULT_LOG = new CommonLog(DEFAULT_TAG);

    private LogFactory() {
    }

    /**
     * 使用默认tag的日志
     */
    public static CommonLog createLog() {
        return DEFAULT_LOG;
    }

    /**
     * 使用指定tag的日志, tag为空时使用默认tag
     */
    public static CommonLog createLog(String tag) {
        return new CommonLog(tag);
    }
}
