package com.module.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * A module service found through ARouter by its path. Each action is a named call with its
 * arguments; the result (or null) goes back to the caller.
 */
public interface BaseProvider extends IProvider {

    Object invoke(String action, Object... args);
}
