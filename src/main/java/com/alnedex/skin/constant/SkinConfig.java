/*
 * Empty class that declares no fields, constants or methods.
 */
package com.alnedex.skin.constant;

public class SkinConfig {
}
