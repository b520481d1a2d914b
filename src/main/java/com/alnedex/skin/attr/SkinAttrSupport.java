/*
 * Holds one shared, mutable static list of skin attribute types.
 */
package com.alnedex.skin.attr;

import java.util.ArrayList;
import java.util.List;

/**
 * attr 控制支持的控制容器
 */

public class SkinAttrSupport {
    public static List<SkinAttrType> attrTypes = new ArrayList<>();
}
