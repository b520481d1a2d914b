/*
 * Base AppCompat activity typed as an inflater factory and skin listener, with an empty
 * skin-change hook.
 */
package com.alnedex.skin.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterFactory;

import com.alnedex.skin.callback.ISkinChangedListener;

public class BaseSkinActivity
extends AppCompatActivity
implements LayoutInflaterFactory,
ISkinChangedListener {

    @Override
    public void onSkinChanged() {
    }
}
