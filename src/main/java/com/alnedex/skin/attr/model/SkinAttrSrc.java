package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * ImageView设置Src图片
 */

public class SkinAttrSrc extends SkinAttrType<Drawable> {
}
