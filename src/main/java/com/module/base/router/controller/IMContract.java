package com.module.base.router.controller;

/**
 * The IM module's chat store as the other modules use it, for the user signed in when it was
 * made. reset() drops it when the user changes, so the next getInstance() is made for the new
 * user.
 */
public class IMContract {

    private static IMContract instance;

    public static synchronized IMContract getInstance() {
        if (instance == null) {
            instance = new IMContract();
        }
        return instance;
    }

    public void reset() {
        synchronized (IMContract.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
