/*
 * Factory for dialog builders that use app-wide themes. The themes are static and set by
 * initialize; until it runs they are 0. A FragmentActivity gets a fragment-hosted
 * AlertDialogWrapper builder, and any other Context gets a plain AlertDialog.Builder.
 */
package jp.ixrivo.app.common.window.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class CommonDialogBuilder extends AlertDialogWrapper.Builder {
    private static int sDialogTheme;
    private static int sProgressTheme;

    /**
     * Must run before the factory methods, otherwise theme id 0 is passed to every builder and
     * progress dialog.
     */
    public static void initialize(int dialogTheme, int progressTheme) {
        sDialogTheme = dialogTheme;
        sProgressTheme = progressTheme;
    }

    protected CommonDialogBuilder(FragmentActivity activity) {
        super(activity, sDialogTheme);
    }

    protected CommonDialogBuilder(FragmentActivity activity, String tag) {
        super(activity, sDialogTheme, tag);
    }

    public static AlertDialog.Builder instance(Context context) {
        // Only a FragmentActivity can host the wrapper's DialogWrapperFragment.
        if (context instanceof FragmentActivity) {
            return instance((FragmentActivity) context);
        } else {
            // Plain builder: its dialog is shown directly rather than through a fragment, and no
            // tag is recorded.
            return new AlertDialog.Builder(context, sDialogTheme);
        }
    }

    public static AlertDialog.Builder instance(FragmentActivity activity) {
        return new CommonDialogBuilder(activity);
    }

    public static AlertDialog.Builder instance(FragmentActivity activity, String tag) {
        return new CommonDialogBuilder(activity, tag);
    }

    public static ProgressDialog buildProgressDialog(Context context) {
        return new ProgressDialog(context, sProgressTheme);
    }

    public static ProgressDialog buildProgressDialog(FragmentActivity activity) {
        return new ProgressDialog(activity, sProgressTheme);
    }
}
