/*
 * Explains the needed permissions with a bundled HTML page, then asks the OS for the permissions
 * passed in the Permissions extra when the user taps next. It finishes with RESULT_OK when nothing
 * needs asking or everything is granted. It finishes with RESULT_DENIED only after the user
 * confirms a denial dialog.
 */
package com.ixvano.dmagazine.startup;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import timber.log.Timber;

public class PermissionActivity extends BaseCompatActivity {
    static final String EXTRA_PERMISSIONS = "Permissions";

    /**
     * These result codes belong to this class; inside it, RESULT_OK means 0, not the value
     * inherited from Activity.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_DENIED = 1;

    @BindView(R.id.permission_html)
    WebViewCommon mPermissionHtml;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        // Binding happens before the shutdown check, so mPermissionHtml is set even when the page
        // is never loaded.
        ButterKnife.bind(this);

        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }

        // WebView表示
        mPermissionHtml.loadAsset("permission.html");
    }

    @Override
    protected void onDestroy() {
        if (mPermissionHtml != null) {
            mPermissionHtml.destroy();
            mPermissionHtml = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.button_next)
    void onClickNext() {
        Timber.d("Start onClickNext()");

        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        // Below Android 6.0 (M), or with a missing or empty list, nothing is requested at runtime
        // and the activity succeeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null && !permissions.isEmpty()) {
            // OSが6.0以上ならパーミッションをリクエスト
            requestPermissions(permissions.toArray(new String[0]), 0);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Timber.d("Start onRequestPermissionsResult: requestCode=%d, permissions=%s, grantResults=%s",
                requestCode, permissions, grantResults);

        // パーミッションリクエストの結果を取得
        if (requestCode == 0) {
            // Any single result that is not granted counts as denial. An empty result array leaves
            // isDenied false and ends with RESULT_OK.
            boolean isDenied = false;
            for (int result : grantResults) {
                // 拒否された権限があるかチェック
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isDenied = true;
                    break;
                }
            }

            // 拒否された場合はアラート表示、それ以外は終了
            if (isDenied) {
                // アラート表示
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog cannot be cancelled, so its OK button is the only path, and
                        // it reports RESULT_DENIED and finishes.
                        CommonDialogBuilder.instance(PermissionActivity.this)
                                .setMessage(R.string.permission_denied)
                                .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                        setResult(RESULT_DENIED);
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
            } else {
                // Every permission was granted, or none was reported, so the activity closes with
                // success.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
