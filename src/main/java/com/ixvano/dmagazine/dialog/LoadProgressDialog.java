/*
 * Defines a loading dialog that uses the shared progress theme, shows the loading text and cannot
 * be cancelled by the user.
 */
package com.ixvano.dmagazine.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.ContextUtility;

/**
 * 画面ロックローディングプログレスダイアログ
 *
 */
class LoadProgressDialog extends ProgressDialog {
    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    LoadProgressDialog(Context context) {
        super(context, R.style.CommonProgressTheme);
        // The message text comes from the application-wide context, not from the context passed
        // in.
        setMessage(ContextUtility.getContext().getString(R.string.loading));
        // The back key cannot close it, so only code can dismiss it.
        setCancelable(false);
        setOnCancelListener(null);
    }
}
