/*
 * Declares only a private static flag, enabled, initialised to true.
 */
package com.alnedex.skin.utils;

public class L {

	private static boolean enabled = true;
}
