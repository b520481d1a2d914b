package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * 控件下方的图标
 */

public class SkinAttrDrawableBottom extends SkinAttrType<Drawable> {
}
