package com.alnedex.skin.attr.model;

import android.content.res.ColorStateList;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * 字体颜色控制
 */

public class SkinAttrTextColor extends SkinAttrType<ColorStateList> {
}
