package com.alnedex.skin.attr.model;

/**
 * RTL布局中的Start，这里按Left处理
 */

public class SkinAttrDrawableStart extends SkinAttrDrawableLeft {
}
