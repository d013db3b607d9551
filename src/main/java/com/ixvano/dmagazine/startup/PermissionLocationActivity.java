/*
 * Shows a location permission page, then handles the answer to permission request 0 and whatever
 * activity result comes back. If every requested permission is granted, it calls
 * DeviceUtility.requestLocationSetting and closes with RESULT_OK only when the callback reports
 * reset. If any permission is denied, a non-cancelable dialog ends the screen with RESULT_DENIED.
 * onActivityResult closes with RESULT_OK on Activity.RESULT_OK and sets RESULT_DENIED on cancel.
 */
package com.ixvano.dmagazine.startup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.TempAccountUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import timber.log.Timber;

public class PermissionLocationActivity extends PermissionActivity {

  /**
   * This field hides the parent's mPermissionHtml. ButterKnife.bind uses the runtime class's
   * binding, which fills both fields with the same view.
   */
  @BindView(R.id.permission_html) WebViewCommon mPermissionHtml;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permission);
    // Binding must follow setContentView, since the views are looked up in the window's decor
    // view.
    ButterKnife.bind(this);

    // 本画面のライフサイクルが終了状態の場合は
    // そのまま何もせずonCreate()を抜ける
    if (ActivityLifecycleUtility.getInstance().isFinishing()) {
      return;
    }

    mPermissionHtml.loadAsset("permission_location.html");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Timber.d("onRequestPermissionsResult: start");
    Timber.d("Start onRequestPermissionsResult: requestCode=%d, permissions=%s, grantResults=%s", requestCode, permissions, grantResults);
    // Only request code 0 is handled; any other code is ignored without setting a result.
    switch (requestCode) {
      case 0: // location permission request
        // Starts true, so the loop only needs to find one non-granted entry; an empty grantResults
        // array therefore counts as granted.
        boolean isGrant = true;
        for (int grantResult : grantResults) {
          if (grantResult != PackageManager.PERMISSION_GRANTED) {
            isGrant = false;
            break;
          }
        }
        if (isGrant) {
          Timber.d("onRequestPermissionsResult: requestLocationSetting()");
          // When the callback reports reset as false, nothing is set or finished here and the
          // screen stays open.
          DeviceUtility.requestLocationSetting(this, 11, new DeviceUtility.SetLocationCallback() {
            @Override
            public void onFinished(boolean reset) {
              if (reset) {
                setResult(RESULT_OK);
                finish();
              }
            }
          });
        } else {

          // Posting to the main looper shows the dialog on a later pass of the UI thread rather
          // than inside this callback.
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              // The dialog cannot be cancelled, so OK is the only way out. For example, a single
              // DENIED entry in grantResults reaches this path.
              CommonDialogBuilder.instance(PermissionLocationActivity.this)
                  .setMessage(R.string.permission_location_denied) // メッセージ内容
                  .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      // RESULT_DENIED is set before either exit path, so both end with the same
                      // result.
                      setResult(RESULT_DENIED);
                      // セッションがまだ存在している場合には、全画面終了処理を行う
                      if (CustomConfig.checkSessionExistence(AccountType.MAIN)) {
                        ActivityLifecycleUtility.getInstance().finishAllActivity(false);
                      } else {
                        finish();
                      }
                    }
                  })
                  .setCancelable(false)
                  .show();
            }
          });
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The settings screen answers with Activity's codes, not this screen's own. A resultCode other
    // than Activity.RESULT_OK or RESULT_CANCELED leaves this screen open with no result set.
    Timber.d("onActivityResult(): requestCode=%d, resultCode=%d", requestCode, resultCode);
    // 位置情報設定結果
    if (resultCode == Activity.RESULT_OK) {
      setResult(RESULT_OK);
      finish();
    } else if (resultCode == RESULT_CANCELED) {
      // On cancel, RESULT_DENIED is set and the location failure dialog shown; its OK finishes
      // every activity.
      setResult(RESULT_DENIED);
      TempAccountUtility.locationFailedShowFinishDialog();
    }
  }
}
