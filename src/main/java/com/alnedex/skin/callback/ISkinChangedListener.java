/*
 * Single-method callback interface; onSkinChanged takes no arguments and returns nothing.
 */
package com.alnedex.skin.callback;

public interface ISkinChangedListener
{
    void onSkinChanged();
}
