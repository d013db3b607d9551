/*
 * Shows one non-cancelable loading dialog for as long as any caller holds a start. A counter lets
 * nested start/stop pairs share the same dialog. start and stop change the counter on the calling
 * thread and post the actual creation or dismissal to the main looper. release dismisses the
 * dialog directly and drops the context and handler.
 */
package com.ixvano.dmagazine.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * プログレスダイアログ表示管理
 *
 */
public class ProgressDialogManager {
    /**
     * プログレスダイアログ
     */
    private LoadProgressDialog _progressDialog = null;
    /**
     * 表示・消去用ハンドラ
     */
    private Handler _handler;
    /**
     * カウンタ
     */
    private int _count = 0;
    /**
     * コンテキスト
     */
    private Context _context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public ProgressDialogManager(Context context) {
        _context = context;
        _handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 画面ロックローディングを開始します。
     */
    public void start() {
        // Only the 0-to-1 transition posts a show. For example, three starts post once and need
        // three stops before the dismissal is posted.
        _count++;
        if (_count == 1) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    if (_context == null) {
                        return;
                    }
                    _progressDialog = new LoadProgressDialog(_context);
                    // The counter is read again when the post runs. If stop has already brought it
                    // back to 0, the new dialog is dismissed at once instead of shown.
                    if (_count > 0) {
                        _progressDialog.show();
                    } else {
                        _progressDialog.dismiss();
                        _progressDialog = null;
                    }
                }
            });
        }
    }

    /**
     * 画面ロックローディングを停止します。
     */
    public void stop() {
        // Extra stops at 0 are ignored, so the counter never goes below zero and a later start
        // still shows the dialog.
        if (_count > 0) {
            _count--;
            if (_count == 0) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_progressDialog != null) {
                            _progressDialog.dismiss();
                            _progressDialog = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * プログレスダイアログ表示個数チェック
     *
     * @return カウンタ
     */
    public int check() {
        return _count;
    }

    /**
     * リソース開放
     */
    public void release() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
        _context = null;
        _handler = null;
    }
}
