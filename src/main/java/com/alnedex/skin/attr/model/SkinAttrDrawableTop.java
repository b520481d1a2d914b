package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * 控件上方的图标
 */

public class SkinAttrDrawableTop extends SkinAttrType<Drawable> {
}
