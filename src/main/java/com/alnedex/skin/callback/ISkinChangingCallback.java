/*
 * Callback interface with no methods, exposing one shared instance of its empty default
 * implementation as defaultCallback.
 */
package com.alnedex.skin.callback;

public interface ISkinChangingCallback
{
    public static final DefaultSkinChangingCallback defaultCallback = new DefaultSkinChangingCallback();

    public class DefaultSkinChangingCallback implements ISkinChangingCallback
    {
    }
}
