package com.ixvano.dmagazine.startup;

import android.net.Uri;
import android.text.TextUtils;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.core.identity.behavior.CustomUrlScheme;

import timber.log.Timber;

/**
 * Custom URL scheme that accepts either of the two scheme strings defined in resources.
 */
public class DMagazineUrlScheme extends CustomUrlScheme {
    private DMagazineUrlScheme(String urlScheme) throws IllegalArgumentException{
        super(urlScheme);
    }

    /**
     * Returns null instead of throwing on an invalid scheme, so callers must null-check.
     */
    public static DMagazineUrlScheme parse(String urlScheme){
        try {
            return new DMagazineUrlScheme(urlScheme);
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Parse failed!");
            return null;
        }
    }

    /**
     * uri must be non-null, since toString() is called on it.
     */
    public static DMagazineUrlScheme parse(Uri uri){
        return parse(uri.toString());
    }

    /**
     * If there is an error in the schema, IllegalArgumentException.
     */
    @Override
    protected void validate() throws IllegalArgumentException {
        // Exact, case-sensitive comparison against both resource strings.
        if (!ContextUtility.getContext().getString(R.string.custom_url_scheme).equals(getScheme()) &&
                !ContextUtility.getContext().getString(R.string.opposite_custom_url_scheme).equals(getScheme())){
            throw new IllegalArgumentException("Invalid scheme.");
        }
    }

    /**
     * Check whether the URI uses one of the app's custom URL schemes.
     *
     * @param uri URI
     * @return true: If applicable.
     */
    public static boolean hasCustomUrlScheme(String uri) {
        // Null or empty input returns false without parsing.
        if (TextUtils.isEmpty(uri)){
            return false;
        }

        return hasCustomUrlScheme(Uri.parse(uri));
    }

    /**
     * Check whether the URI uses one of the app's custom URL schemes.
     *
     * @param uri URI
     * @return true: If applicable.
     */
    public static boolean hasCustomUrlScheme(Uri uri) {
        return CustomUrlScheme.hasCustomUrlScheme(uri, ContextUtility.getContext().getString(R.string.custom_url_scheme)) ||
                CustomUrlScheme.hasCustomUrlScheme(uri, ContextUtility.getContext().getString(R.string.opposite_custom_url_scheme));
    }
}
