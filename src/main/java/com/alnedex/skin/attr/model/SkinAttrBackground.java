package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * 通用的背景
 */

public class SkinAttrBackground extends SkinAttrType<Drawable> {
}
