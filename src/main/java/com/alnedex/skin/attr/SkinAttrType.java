package com.alnedex.skin.attr;

/**
 * 皮肤类型抽象定义
 */

public abstract class SkinAttrType<T> {
}
