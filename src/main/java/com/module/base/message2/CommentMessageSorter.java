/*
 * Sorts comment messages in place by natural ordering, then passes the same list to the wrapped
 * callback, which must be set beforehand.
 */
package com.module.base.message2;

import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.CommentMessage;

import java.util.ArrayList;
import java.util.Collections;

final class CommentMessageSorter implements IAsyncCallback<CommentMessage> {
    IAsyncCallback callback;

    @Override
    public void onResult(ArrayList<CommentMessage> objs) {
        Collections.sort(objs);
        callback.onResult(objs);
    }
}
