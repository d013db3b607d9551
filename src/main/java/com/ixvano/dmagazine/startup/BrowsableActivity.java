/*
 * Handles a custom-URL-scheme launch by passing the URI to StartUpActivity with extras that mark
 * it as a URL-scheme start heading for content selection, then finishes itself. Before that it
 * records in BrowsableManager whether the app was in the foreground and flags the launch as a
 * custom-URL launch. getProductFromIntent gives the superclass the product named by a "view" URI.
 */
package com.ixvano.dmagazine.startup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

import timber.log.Timber;

public class BrowsableActivity extends UrlSchemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browsable);

        // When the superclass has already handled the launch, nothing below runs, including
        // finish().
        if (startActiveViewerWithFreePlan()) {
            Timber.d("Transition to ViewerActivity because Viewer is already running in the free plan.");
            return;
        }

        // Blank Activity and AD Activity check.
        finishIfViewerActivityAndAdActivityExist();

        // Get URI
        Uri uri = getIntent().getData();

        // Parse URI
        DMagazineUrlScheme.parse(uri);

        // Judgment background
        boolean isApplicationInForeground = ActivityLifecycleUtility.getInstance().isApplicationInForeground();

        // Save foreground state
        BrowsableManager.getInstance().setForeground(isApplicationInForeground);

        // Mark launch by custom URL scheme
        BehaviorManager.setCustomUrlLaunch(true);

        // Start StartUp Activity
        Timber.d("Start StartUpActivity by CustomUrlScheme: uri=%s", uri.toString());
        // The start type and next-view type travel as enum ordinals, so the receiver must decode
        // them with the same enum order.
        Intent newIntent = new Intent(getApplication(), StartUpActivity.class);
        newIntent.putExtra("StartUpType", StartUpType.STARTUP_BY_URLSCHEME.ordinal());
        newIntent.putExtra("NextViewType", NextViewType.NEXTVIEW_CONTENT_SELECTION.ordinal());

        // Forwards the download-notification flag from the launching intent, defaulting to false.
        newIntent.putExtra("DownloadNotificationFlg", getIntent().getBooleanExtra("DownloadNotificationFlg", false));
        newIntent.putExtra("IsAppAlreadyLaunched", ActivityLifecycleUtility.getInstance().isAppAlreadyLaunched());
        newIntent.setData(uri);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);

        // Finishing keeps this pass-through activity out of the back stack.
        finish();
    }

    /**
     * Reads this activity's own launch intent, not the parameter. It returns null when there is no
     * URI, the scheme is not one of the app's, or the action is not "view". Otherwise it looks up
     * the product from the pid, p2d and sno query parameters.
     */
    @Override
    protected Product getProductFromIntent(Intent intent){
        Uri uri = getIntent().getData();
        if (uri == null){
            Timber.d("uri is null.");
            return null;
        }

        DMagazineUrlScheme urlScheme = DMagazineUrlScheme.parse(uri);
        if (urlScheme == null){
            Timber.d("urlScheme is null.");
            return null;
        }

        // TextUtils.equals treats a null action as unequal, so a URI with no action also returns
        // null.
        if (!TextUtils.equals(urlScheme.getAction(), "view")){
            Timber.d("action is not view.");
            return null;
        }

        Timber.d("[urlScheme = %s]", urlScheme);

        return BehaviorManager.getProductForOpenContent(urlScheme.getParam("pid"),
                urlScheme.getParam("p2d"),
                null,
                null,
                urlScheme.getParam("sno"));
    }
}
