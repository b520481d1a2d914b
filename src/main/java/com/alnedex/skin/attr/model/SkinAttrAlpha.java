package com.alnedex.skin.attr.model;

import com.alnedex.skin.attr.SkinAttrType;

/**
 * 透明度属性
 */

public class SkinAttrAlpha extends SkinAttrType<Float> {
}
