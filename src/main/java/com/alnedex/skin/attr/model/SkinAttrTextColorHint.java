package com.alnedex.skin.attr.model;

import android.content.res.ColorStateList;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * 输入提示字体颜色
 */

public class SkinAttrTextColorHint extends SkinAttrType<ColorStateList> {
}
