package jp.ixrivo.app;

public final class BuildConfig {
    public static final String BUILD_TYPE = "releaseUnsigned";
    public static final String LIBRARY_PACKAGE_NAME = "jp.ixrivo.app";
    public static final boolean LID_ON_EPUB_TYPE = true;
    public static final boolean LID_ON_SHOW_NONE_DOWNLOAD_PAGE_CASH = true;
    public static final boolean LID_ON_NEW_FUNCTIONS = false;
    public static final boolean DEBUG = false;
    public static final boolean SKIP_VERIFYING_OF_SSL_CERT = false;
    public static final boolean SKIP_VERIFYING_OF_OCSP_SSL_CERT = false;
    public static final boolean DISABLE_LOG_FORMAT_1_2 = true;
    public static final String SERVICE_TYPE_HC = "NONE";
    public static final boolean SUPER_MIRAI = false;
    public static final boolean KINDLE_DEVICE = false;
    public static final boolean USE_IAP_TEST_SERVER = false;
}
