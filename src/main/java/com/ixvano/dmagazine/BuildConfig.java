package com.ixvano.dmagazine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixvano.dmagazine";
    public static final String BUILD_TYPE = "releaseUnsigned";
    public static final String FLAVOR = "comSha2";
    public static final int VERSION_CODE = 1170;
    public static final String VERSION_NAME = "4.0.6";
    public static final String BUILD_DATE = "2024-06-06T13:19:42+0900";
    public static final String GIT_REVISION = "f98d4af40c902533d8e376f292c9b74e98b42170";
    public static final String GIT_BRANCH = "master_dmagazine";
    public static final String FLAVOR_servers = "com";
    public static final boolean PURCHASE_FLOW_ENABLED = true;
    public static final boolean FORCED_JAPANESE = true;
    public static final boolean TEST_MODE_ENABLE = false;
    public static final String FLAVOR_signature = "sha2";
}
