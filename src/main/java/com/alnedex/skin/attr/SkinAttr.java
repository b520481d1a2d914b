package com.alnedex.skin.attr;

/**
 * 皮肤属性定义
 */

public class SkinAttr {
}
