package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * view自定义被点击之后的背景或色板
 */

public class SkinAttrSelector extends SkinAttrType<Drawable> {
}
