package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * ListView分割线
 */

public class SkinAttrDivider extends SkinAttrType<Drawable> {
}
