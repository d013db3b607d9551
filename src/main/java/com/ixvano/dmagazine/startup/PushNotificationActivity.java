/*
 * Entry activity for notification taps. It either reopens a free-plan viewer already showing the
 * notified product or relaunches the start-up screen with the notification's extras. The product
 * comes from the getProductFromIntent override, which the inherited startActiveViewerWithFreePlan
 * calls. The forwarded intent carries the start-up type and next view as enum ordinals, plus
 * launch and foreground flags; it clears the existing task, and this activity then finishes.
 */
package com.ixvano.dmagazine.startup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.pushnotification.PushNotification;
import jp.ixrivo.app.common.pushnotification.PushNotificationData;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.DebugTool;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

import timber.log.Timber;

public class PushNotificationActivity extends UrlSchemeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_push_notification);
        DebugTool.dumpIntent(getIntent());

        // A true result means the superclass has already started the viewer and finished this
        // activity, so nothing more may run.
        if (startActiveViewerWithFreePlan()) {
            Timber.d("Transition to ViewerActivity because Viewer is already running in the free plan.");
            return;
        }

        // Viewer and ad screens are closed only when both are open, before the start-up screen is
        // launched.
        finishIfViewerActivityAndAdActivityExist();

        // プッシュ通知起動フラグを設定
        BehaviorManager.setPushNotificationLaunch(true);

        Intent intent = new Intent(getApplication(), StartUpActivity.class);
        // All notification extras are copied so the start-up screen reads the same payload; the
        // keys below are added on top.
        intent.putExtras(getIntent().getExtras());
        // Stored as an ordinal; StartUpType.parse(int) turns 2 back into STARTUP_BY_NOTIFICATION.
        intent.putExtra("StartUpType", StartUpType.STARTUP_BY_NOTIFICATION.ordinal());
        intent.putExtra("NextViewType", NextViewType.NEXTVIEW_CONTENT_SELECTION.ordinal());
        intent.putExtra("IsAppAlreadyLaunched", ActivityLifecycleUtility.getInstance().isAppAlreadyLaunched());
        intent.putExtra("is_foreground", ActivityLifecycleUtility.getInstance().isApplicationInForeground());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    protected Product getProductFromIntent(Intent intent) {
        PushNotificationData dataFromIntent = PushNotification.getInstance().getDataFromIntent(intent);
        if (dataFromIntent == null) {
            Timber.d("dataFromIntent is null.");
            return null;
        }
        // Only notifications of type "view" name a product to open; TextUtils.equals also returns
        // false for a null type.
        if (!TextUtils.equals(dataFromIntent.getType(), "view")) {
            Timber.d("type is not view.");
            return null;
        }

        Timber.d("[dataFromIntent = %s]", dataFromIntent);
        // Builds the product from the notification's id fields; a null result is treated by
        // startActiveViewerWithFreePlan as no product.
        Product product = BehaviorManager.getProductForOpenContent(
                dataFromIntent.getPid(),
                dataFromIntent.getP2d(),
                null,
                null,
                dataFromIntent.getSno());
        return product;
    }
}
