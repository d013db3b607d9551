/*
 * Static helpers for opening the viewer and sizing its content. openContentOrIntroduction
 * refreshes a copy of the product's content code, checks whether a preview is available, and then
 * opens either the magazine introduction or the viewer. openContent uses ViewerManager's lock and
 * flag so that only one viewer launch runs at a time. calculateScaleToActualSize converts the
 * display's pixel size to millimetres and compares it with the content size.
 */
package com.ixvano.dmagazine.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.custom.dmagazinebusinessaccount.TempAccountManager;
import com.ixvano.dmagazine.top.TopViewRelation;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.device.DeviceManager;

import timber.log.Timber;

public class ViewerUtility {

    /**
     * プレビューの利用可否を確認し、Introduction画面への遷移かビューア起動をします。
     */
    public static void openContentOrIntroduction(final Product product, final Intent data, final FragmentActivity activity) {
        // The asynchronous steps work on a clone, while the original product is the one passed to
        // the introduction screen.
        final Product clonedProduct = product.clone();
        // The content code is refreshed first, and preview availability is checked only after that
        // finishes; both steps use URGENT priority.
        ProductsManager.getInstance().updateDlContentCode(clonedProduct, false, DownloadRequest.Priority.URGENT, () -> {
            clonedProduct.isAvailablePreview(false, DownloadRequest.Priority.URGENT, aBoolean -> {
                // The introduction opens only when no preview is available and the type is
                // PREVIEW; every other combination launches the viewer.
                if (!aBoolean && clonedProduct.getContentType() == ContentType.PREVIEW) {
                    TopViewRelation.openMagazineIntroduction(product, activity);
                } else {
                    openContent(data, activity);
                }
            });
        });
    }

    /**
     * ビューア画面を起動します。
     * @param intent Intent
     * @param activity activity
     */
    private static void openContent(final Intent intent, final FragmentActivity activity) {

        Timber.d("openContent start. data=%s", intent);

        // API 27未満ではsubアカウントでの一時再ログインを試みる
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            TempAccountManager.getInstance().startTryTempRelogin(AccountType.SUB);
        }

        // The flag is checked and cleared under the lock so that two calls at the same time cannot
        // both launch. While it stays false, later calls return without launching.
        synchronized (ViewerManager.DWL_PAUSE_LOCK) {
            // 本文読み込み中は遷移させない
            if (!ViewerManager.sIsLoadCompleted) {
                Timber.d("Already open content.");
                return;
            }
            ViewerManager.sIsLoadCompleted = false;
        }

        // The activity must be a BaseActivity, since the launch goes through its
        // launchActivityForResult with the viewer request code.
        MainHandler.post(() -> {
            ((BaseActivity) activity).launchActivityForResult(intent, BaseActivity.REQUEST_CODE_VIEWER);
        });
    }

    /**
     * 実寸表示用の拡大率を計算します。
     */
    public static float calculateScaleToActualSize(final int originalContentWidth, final int originalContentHeight, final boolean isVerticalReading, final Activity activity) {
        // The display size is turned into millimetres (pixels / dpi * 25.4), and the scale is
        // content size divided by display size, so the content dimensions must be in the same
        // unit.
        Timber.d("start. actualSizeW=%d, actualSizeH=%s, isVerticalReading=%s", originalContentWidth, originalContentHeight, isVerticalReading);

        final DisplayMetrics displayMetrics = DeviceManager.getMwDisplayMetrics(activity);
        Timber.d("displayMetrics_Pixels(%d,%d)", displayMetrics.widthPixels, displayMetrics.heightPixels);
        Timber.d("displayMetrics_dpi(%f, %f)", displayMetrics.xdpi, displayMetrics.ydpi);

        final double displaySizeW, displaySizeH;
        // On these devices the gap between the real and usable display size is taken off first;
        // for example heightPixels 2400, real 2400, usable 2280 and ydpi 400 give (2400 - 120) /
        // 400 * 25.4 = 144.78 mm.
        if (DeviceManager.isMDeviceInfo()) {
            final Point displaySize = DeviceUtility.getDisplaySize();
            Timber.d("displaySize(%d,%d)", displaySize.x, displaySize.y);
            final Point realPoint = DeviceUtility.getRealDisplaySize(activity);
            Timber.d("realPoint(%d,%d)", realPoint.x, realPoint.y);
            displaySizeW = ((displayMetrics.widthPixels - (realPoint.x - displaySize.x)) / displayMetrics.xdpi) * 25.4F;
            displaySizeH = ((displayMetrics.heightPixels - (realPoint.y - displaySize.y)) / displayMetrics.ydpi) * 25.4F;
        } else {
            displaySizeW = (displayMetrics.widthPixels / displayMetrics.xdpi) * 25.4F;
            displaySizeH = (displayMetrics.heightPixels / displayMetrics.ydpi) * 25.4F;
        }

        // For example, content 210 wide on a display 70 mm wide gives scaleW = 3.
        final double scaleW = originalContentWidth / displaySizeW;
        final double scaleH = originalContentHeight / displaySizeH;

        Timber.d("DisplaySize(%f,%f), Scale(%f,%f)", displaySizeW, displaySizeH, scaleW, scaleH);

        final float scale;
        // In portrait, or in landscape without vertical reading, the larger scale is chosen; in
        // landscape with vertical reading the smaller one is. For example, scaleW 3 and scaleH 2
        // give 3 in portrait and 2 in landscape with vertical reading.
        if (displaySizeW > displaySizeH ? isVerticalReading ? scaleW > scaleH : scaleW <= scaleH : scaleW <= scaleH) {
            scale = (float) scaleH;
        } else {
            scale = (float) scaleW;
        }
        Timber.d("scale=%f", scale);
        return scale;
    }
}
