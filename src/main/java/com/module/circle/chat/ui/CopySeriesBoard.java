package com.module.circle.chat.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The clipboard of a chat screen: copies a message's text.
 */
public class CopySeriesBoard {

    private final ClipboardManager clipboard;

    public CopySeriesBoard(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
