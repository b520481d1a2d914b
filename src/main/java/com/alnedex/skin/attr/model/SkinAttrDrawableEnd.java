package com.alnedex.skin.attr.model;

/**
 * RTL布局中的End，这里按Right处理
 */

public class SkinAttrDrawableEnd extends SkinAttrDrawableRight {
}
