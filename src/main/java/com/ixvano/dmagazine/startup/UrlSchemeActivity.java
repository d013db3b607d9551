/*
 * Base activity for external launches that checks the tracked activity stack before normal
 * start-up. Subclasses supply the launch product through getProductFromIntent; the base version
 * returns null, which makes startActiveViewerWithFreePlan report false.
 * startActiveViewerWithFreePlan reopens a running free-plan viewer showing the same product and
 * finishes this activity. finishIfViewerActivityAndAdActivityExist closes viewer and ad screens
 * that are open together.
 */
package com.ixvano.dmagazine.startup;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;
import com.ixvano.dmagazine.viewer.ViewerActivity;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class UrlSchemeActivity extends BaseCompatActivity {

    /** フリープラン起動パラメータ. */
    public static final String FREE_PLAN_SCHEME = "FreePlanScheme";

    /**
     * フリープランの場合、起動中のViewerActivityで同じ商品を開き直す
     *
     * @return アクティブViewerを起動したか
     */
    protected boolean startActiveViewerWithFreePlan() {
        // フリープランではない場合、処理対象外
        if (!ServiceManager.getInstance().isFreePlanAccount()) {
            Timber.v("not freePlan.");
            return false;
        }

        Product product = getProductFromIntent(getIntent());
        if (product == null) {
            Timber.d("product is null.");
            return false;
        }

        // アクティブViewer起動判定
        List<Activity> activityStack = ActivityLifecycleUtility.getInstance().getActivityStack();
        // The first ViewerActivity that is not in free plan ends the search with false, even if a
        // later one would match; viewers without a product are skipped.
        for (Activity activity : activityStack) {
            if (activity instanceof ViewerActivity) {
                ViewerActivity viewerActivity = (ViewerActivity) activity;

                // フリープランでないViewerが起動中の場合は対象外
                if (!viewerActivity.isFreePlan()) {
                    return false;
                }

                Product activeViewerProduct = viewerActivity.getProduct();
                if (activeViewerProduct == null) {
                    continue;
                }

                // Example: with a free-plan viewer showing product A, an intent for A starts a new
                // ViewerActivity carrying FREE_PLAN_SCHEME and the product JSON, while an intent
                // for product B keeps searching and ends with false.
                if (TextUtils.equals(activeViewerProduct.getProductId(), product.getProductId())) {
                    Intent intent = new Intent(this, ViewerActivity.class);
                    // 遷移先ViewerActivityでフリープラン処理をさせるフラグ追加
                    intent.putExtra(FREE_PLAN_SCHEME, true);
                    intent.putExtra("Product", product.toJson());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started from the matched viewer rather than from this activity, which is
                    // finished right after.
                    activity.startActivity(intent);
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ViewerActivityとAdActivityが存在する場合を考慮して処理
     */
    protected void finishIfViewerActivityAndAdActivityExist() {
        Timber.d("start");
        List<Activity> activityStack = ActivityLifecycleUtility.getInstance().getActivityStack();

        if (CollectionUtility.isEmpty(activityStack)) {
            Timber.d("activity not stack.");
            return;
        }

        List<Activity> viewerActivities = new ArrayList<>();
        List<Activity> adActivities = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity instanceof ViewerActivity) {
                viewerActivities.add(activity);
            } else if (activity instanceof AdActivity) {
                adActivities.add(activity);
            }
        }

        // Nothing is finished unless both kinds are present; a viewer alone or an ad screen alone
        // stays open.
        if (CollectionUtility.isEmpty(viewerActivities) || CollectionUtility.isEmpty(adActivities)) {
            return;
        }

        Timber.d("ViewerActivity and AdActivity exists.");

        // ViewerActivityを終了する
        for (Activity activity : viewerActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
        // AdActivityを終了する
        for (Activity activity : adActivities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Hook for subclasses; returning null means there is no product to match against a running
     * viewer.
     */
    protected Product getProductFromIntent(Intent intent) {
        return null;
    }
}
