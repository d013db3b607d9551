/*
 * Static factory for themed dialog builders. initialize stores the alert and progress themes, and
 * every later instance or buildProgressDialog call applies them; builders made before initialize
 * get theme 0.
 */
package com.ixvano.dmagazine.cyclone.Library.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class CyAlertDialogBuilder extends CyAlertDialogWrapper.Builder {
    private static int sDialogTheme;
    private static int sProgressTheme;

    public static void initialize(int dialogTheme, int progressTheme) {
        sDialogTheme = dialogTheme;
        sProgressTheme = progressTheme;
    }

    protected CyAlertDialogBuilder(FragmentActivity activity) {
        super(activity, sDialogTheme);
    }

    /**
     * The tag is passed to the fragment when it is shown, and the show hook uses it to recognise
     * the app lock dialog.
     */
    protected CyAlertDialogBuilder(FragmentActivity activity, String tag) {
        super(activity, sDialogTheme, tag);
    }

    /**
     * Returns the fragment-backed builder when the context is a FragmentActivity and a plain
     * AlertDialog.Builder otherwise, so callers that hold only a Context still get the theme.
     */
    public static AlertDialog.Builder instance(Context context) {
        if (context instanceof FragmentActivity) {
            return instance((FragmentActivity) context);
        }

        return new AlertDialog.Builder(context, sDialogTheme);
    }

    public static CyAlertDialogBuilder instance(FragmentActivity activity) {
        return new CyAlertDialogBuilder(activity);
    }

    public static CyAlertDialogBuilder instance(FragmentActivity activity, final String tag) {
        return new CyAlertDialogBuilder(activity, tag);
    }

    public static ProgressDialog buildProgressDialog(Context context) {
        return new ProgressDialog(context, sProgressTheme);
    }

    public static ProgressDialog buildProgressDialog(FragmentActivity activity) {
        return new ProgressDialog(activity, sProgressTheme);
    }
}
