/*
 * Declares an empty public class in the attr package.
 */
package com.alnedex.skin.attr;

public class SkinView {
}
