/*
 * App-wide settings: the package name and the content provider authority built from it, the
 * minimum zoom, the scroll indicator drawable IDs, log level switches, the log tag, and a table of
 * page reduction rates.
 */
package com.talbeza.android.nfbookreader;

import com.ixvano.dmagazine.R;

public final class StaticConfig {
    public static String PACKAGE_NAME = "com.ixvano.dmagazine";
    /**
     * Computed once when the class initializes, so assigning PACKAGE_NAME later leaves this value
     * unchanged.
     */
    public static String OCF_CONTENT_PROVIDER_AUTHORITY = PACKAGE_NAME + ".ocfcontentprovider";

    /* ビューワシステムの最小倍率(100%)です。*/
    public static float MIN_SCALE_FACTOR = 1.0f;

    public static int VARTICAL_SCROLL_INDICATOR_ID = R.drawable.viewer_scroll_v_a;
    public static int HORIZONTAL_SCROLL_INDICATOR_ID = R.drawable.viewer_scroll_h_a;

    /**
     * These flags are static but not final, so they can be switched at run time and are not
     * compile-time constants.
     */
    public static boolean ENABLE_ERROR_LOG = true;
    public static boolean ENABLE_WARNING_LOG = true;
    public static boolean ENABLE_INFO_LOG = false;
    public static boolean ENABLE_DEBUG_LOG = false;
    public static boolean ENABLE_VERBOSE_LOG = false;

    public static boolean ENABLE_AUTOTEST_LOG = false;

    public static String TAG = "Epub Viewer";

    /**
     * Only the array reference is final; its elements can still be reassigned.
     */
    public static final float[] PAGE_REDUCTION_RATE = {1.0f, 0.866f, 0.707f, 0.5f};
}
