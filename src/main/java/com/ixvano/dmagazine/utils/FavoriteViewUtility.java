/*
 * Adds a product's series to the favorite list or removes it, after a series of checks. When a
 * check fails, it shows a dialog where the check calls for one, calls callback with false and
 * returns. The checks are: a plan-switch dialog from CustomConfig, the favorite plan switch, the
 * registration limit, an empty series tag id, and, when registering, an existing hide entry.
 * Adding finishes in FavoriteManager.addData's callback, while removing uses deleteData's direct
 * result. callback gets true only when the add or remove succeeds.
 */
package com.ixvano.dmagazine.utils;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.custom.CustomConfig;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.favorite.FavoriteCompletionDialogFragment;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.BooleanCallback;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * お好みリストに関するユーティリティクラスです。
 */
public class FavoriteViewUtility {
    /**
     * Utilityクラスはprivateコンストラクタ
     */
    private FavoriteViewUtility() {
    }

    /**
     * お好みリストに登録もしくは解除する.
     * @param activity 対象Activity
     * @param product  対象Product
     * @param isRegister trueで登録、falseで解除
     * @param callback 処理後のコールバック
     */
    public static void clickFavorite(FragmentActivity activity, Product product, boolean isRegister, BooleanCallback callback) {
        Timber.v("start");
        // Returns without calling callback, so the caller gets no result in this case.
        if (activity == null) {
            Timber.w("activity is null.");
            return;
        }

        // Converted before the checks because the PositiveCallback below captures it.
        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
        // 機能利用条件チェック
        if (CustomConfig.showDialogWithPlanSwitch(activity, "favorite", null, new CustomConfig.PositiveCallback() {
            @Override
            public void onFinished() {
                if (isRegister) {
                    FavoriteManager.addData(seriesTagId, product, false);
                } else {
                    FavoriteManager.deleteData(seriesTagId, false);
                }
            }
        })) {
            Timber.d("Dialog is shown.");
            callback.onFinished(false);
            return;
        }

        // Any plan-switch value other than ON blocks both adding and removing, showing the message
        // BehaviorManager gives for that key.
        if (BehaviorManager.getPlanSwitchWithKey("favorite") != PlanSwitch.ON) {
            Timber.d("PlanSwitch is not ON.");
            CommonDialogBuilder.instance(activity)
                    .setMessage(BehaviorManager.getMessageForOffSwitch("favorite"))
                    .setPositiveButton(R.string.btn_ok, null)
                    .setCancelable(false)
                    .show();
            callback.onFinished(false);
            return;
        }

        // お好みリスト登録数の上限チェック(上限値が-1の場合は上限なし)
        int registerNum = FavoriteUtility.getFavoriteCount();
        int maxFavoriteContent = FavoriteManager.getMaxNumOfFavorite();
        // Only adding is limited. For example, with max 100 and 100 registered, adding is refused;
        // with max -1, adding is never refused here.
        if (isRegister && maxFavoriteContent != -1 && registerNum >= maxFavoriteContent) {
            Timber.d("Already favorite count has reached max.");
            CommonDialogBuilder.instance(activity)
                    .setMessage(R.string.over_favite_register_dialog_message)
                    .setPositiveButton(R.string.btn_ok, null)
                    .setCancelable(false)
                    .show();
            callback.onFinished(false);
            return;
        }

        // An empty tag id gets one of two errors. If the qualified list is also empty, it shows
        // the offline message with 0606 at MIDDLE priority. Otherwise it logs 0603 at HIGH
        // priority with a message chosen by app type.
        if (TextUtils.isEmpty(seriesTagId)) {
            if (CollectionUtility.isEmpty(MetadataWrapper.getQualifiedList(ServiceSelect.ALL))) {
                Timber.w("seriesTagId isEmpty, error=0606");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0606, "%s", seriesTagId);
                CommonDialogBuilder.instance(activity)
                        .setMessage(MwDialogMessage.dialogMsg(R.string.failed_regist_favorite_for_offline_dialog_message, ErrorNo.NO_0606))
                        .setPositiveButton(R.string.btn_ok, null)
                        .setCancelable(false)
                        .show();
            } else {
                Timber.w("seriesTagId isEmpty, error=0603");
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0603, "%s", seriesTagId);
                CommonDialogBuilder.instance(activity)
                        .setMessage(MwDialogMessage.dialogMsg(
                                ServiceManager.getInstance().isAppTypeMagazine() ? R.string.favorite_registration_failure_dmaga
                                                                                   : R.string.favorite_registration_failure_dbook,
                                ErrorNo.NO_0603))
                        .setPositiveButton(R.string.btn_ok, null)
                        .setCancelable(false)
                        .show();
            }

            callback.onFinished(false);
            return;
        }

        if (isRegister) {
            // A series that is already hidden is not added; FavoriteManager shows its own
            // duplicate dialog instead.
            if (HideManager.hasData(seriesTagId)) {
                // 非表示済み作品に対してのお好み登録確認
                FavoriteManager.showDialogDuplicateHide();
                callback.onFinished(false);
                return;
            }

            // The result arrives in this lambda. A false result shows the 0604 failure dialog and
            // reports false.
            FavoriteManager.addData(seriesTagId, product, result -> {
                Timber.v("addData finished. (%s)", result);
                if (!result) {
                    //API呼び出しエラー時の処理
                    //「お好みリストへの登録に失敗しました」を表示
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0604, "%s", seriesTagId);
                    CommonDialogBuilder.instance(activity)
                            .setMessage(MwDialogMessage.dialogMsg(R.string.failed_regist_favorite_dialog_message, ErrorNo.NO_0604))
                            .setPositiveButton(R.string.btn_ok, null)
                            .setCancelable(false)
                            .show();

                    callback.onFinished(false);
                    return;
                }


                ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
                // The completion dialog appears only when product info exists and
                // ProductsManager.isSub accepts it. callback still gets true either way.
                if (productInfo != null && ProductsManager.isSub(productInfo)) {
                    FavoriteCompletionDialogFragment.newInstance(seriesTagId, product)
                            .show(activity.getSupportFragmentManager(), "FavoriteCompletionDialogFragment");
                }
                callback.onFinished(true);
            });
        } else {
            // Unlike addData, this overload returns its result directly; false shows the 0605
            // failure dialog.
            boolean result = FavoriteManager.deleteData(seriesTagId);
            Timber.v("deleteData = %s", result);
            if(!result) {
                //API呼び出しエラー時の処理
                //「お好みリストからの解除に失敗しました」を表示
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0605, "%s", seriesTagId);
                CommonDialogBuilder.instance(activity)
                        .setMessage(MwDialogMessage.dialogMsg(R.string.failed_delete_favorite_dialog_message, ErrorNo.NO_0605))
                        .setPositiveButton(R.string.btn_ok, null)
                        .setCancelable(false)
                        .show();

                callback.onFinished(false);
                return;
            }

            // 解除完了
            callback.onFinished(true);
        }
        // Also reached on the add path as soon as addData returns, which may be before its
        // callback has run.
        Timber.v("end");
    }
}
