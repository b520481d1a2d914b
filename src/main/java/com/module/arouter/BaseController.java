package com.module.arouter;

/**
 * A screen-level controller a module exposes through ARouter. It takes named actions the same
 * way a BaseProvider does, so ServiceDispatcher can reach it too.
 */
public interface BaseController extends BaseProvider {
}
