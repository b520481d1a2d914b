/*
 * Declares an empty utility class with no fields or methods.
 */
package com.misadex.ad.xiaomi.util;

public class CommonUtils {
}
