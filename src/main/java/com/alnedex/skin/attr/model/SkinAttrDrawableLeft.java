package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * 控件左边的图标
 */

public class SkinAttrDrawableLeft extends SkinAttrType<Drawable> {
}
