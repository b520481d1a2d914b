package com.alnedex.skin.attr.model;

import android.graphics.drawable.Drawable;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * TextView或者EditText光标颜色
 */

public class SkinAttrTextCursorDrawable extends SkinAttrType<Drawable> {
}
