/*
 * Reads resources through the application context from ContextUtility, so callers need no Context
 * of their own. Colour, colour-list and drawable lookups go through ContextCompat so they behave
 * the same across API levels.
 */
package jp.ixrivo.app.common.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import timber.log.Timber;

public class ResourceUtility {

    public static String getString(int resId) {
        return ContextUtility.getContext().getString(resId);
    }

    public static String getString(int resId, Object...formatArgs) {
        return ContextUtility.getContext().getString(resId, formatArgs);
    }

    @ColorInt
    public static int getColor(int resId) {
        return ContextCompat.getColor(ContextUtility.getContext(), resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return ContextCompat.getColorStateList(ContextUtility.getContext(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(ContextUtility.getContext(), resId);
    }

    /**
     * A null view gives an empty string instead of a failure.
     */
    public static String getResourceEntryName(View view) {
        return (view != null) ? getResourceEntryName(view.getId()) : "";
    }

    /**
     * Returns an empty string when the id has no entry name, such as View.NO_ID or an unknown id,
     * because the lookup exception is caught and only logged.
     */
    public static String getResourceEntryName(int resId) {
        String rosourceEntryName = "";
        try {
            rosourceEntryName = ContextUtility.getContext().getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            Timber.d("%s", e);
        }
        return rosourceEntryName;
    }

    /**
     * The third argument true resolves resource references before the value is read as a float.
     */
    public static float getFloat(int resId) {
        TypedValue outValue = new TypedValue();
        ContextUtility.getContext().getResources().getValue(resId, outValue, true);
        return outValue.getFloat();
    }
}
