package com.module.base.message2.db;

import java.util.ArrayList;

/**
 * Result of an asynchronous message-store operation, delivered on the main thread.
 */
public interface IAsyncCallback<T> {

    void onResult(ArrayList<T> results);
}
