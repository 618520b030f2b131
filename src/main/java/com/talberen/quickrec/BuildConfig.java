package com.talberen.quickrec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talberen.quickrec";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "v2025.01.b2";
    public static final int VERSION_CODE = 157;
}
