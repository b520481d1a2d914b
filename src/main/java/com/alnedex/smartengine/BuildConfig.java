package com.alnedex.smartengine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
