/*
 * Sorts a list of message objects in place by their natural ordering, then passes that same list
 * to the wrapped callback.
 */
package com.module.base.message2;

import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.BaseMessageObj;

import java.util.ArrayList;
import java.util.Collections;

final class BaseMessageSorter implements IAsyncCallback<BaseMessageObj> {
    IAsyncCallback callback;

    @Override
    public void onResult(ArrayList<BaseMessageObj> objs) {
        Collections.sort(objs);
        callback.onResult(objs);
    }
}
