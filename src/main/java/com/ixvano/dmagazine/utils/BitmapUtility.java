/*
 * When the class is first loaded, decodes a loading bitmap and keeps it. It also decodes one of
 * two placeholder images, chosen by whether the app type is magazine, and keeps it as PNG bytes
 * for the out-of-service table of contents. decodeSampledBitmapFromByteArray decodes image bytes
 * in two passes. The first pass reads only the dimensions. The second decodes at a power-of-two
 * subsample from calculateInSampleSize, which keeps the result at least as large as requested in
 * both directions.
 */
package com.ixvano.dmagazine.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvano.dmagazine.R;

import java.io.ByteArrayOutputStream;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * 画像処理に関するユーティリティークラス.
 */
public class BitmapUtility {
    /**
     * 画像の読み込み時のキャッシュサイズのデフォルト値です。
     */
    private static final int MAX_CACHE_SIZE = 8 * 1024;
    /**
     * 目次画像のローディング用の画像.
     */
    private static Bitmap sLoadingImage;

    /**
     * サービス圏外時の目次画像.
     */
    private static byte[] sHiddenImage;

    static {
        // Runs once, on first use of the class, so ContextUtility must already provide a context
        // by then.
        sLoadingImage = BitmapFactory.decodeResource(ContextUtility.getContext().getResources(), R.drawable.loading_image);

        Bitmap bitmap;
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            bitmap = BitmapFactory.decodeResource(ContextUtility.getContext().getResources(), R.drawable.sorry_cover);
        } else {
            bitmap = BitmapFactory.decodeResource(ContextUtility.getContext().getResources(), R.drawable.hidden_image_logo);
        }

        // If the resource fails to decode, sHiddenImage stays null and getHiddenImage returns
        // null.
        if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            sHiddenImage = os.toByteArray();
        } else {
            sHiddenImage = null;
        }
    }

    /**
     * 静的メソッドのみを提供するクラスのためprivateにします。
     */
    private BitmapUtility() {}

    /**
     * ローディング用の画像を取得します。
     * @return Bitmap ローディング中に表示する画像
     */
    public static Bitmap getLoadingImage() {
        // Returns the same shared Bitmap on every call.
        return sLoadingImage;
    }

    /**
     * 圏外時の画像を取得します。
     * @return byte 圏外時に表示する画像
     */
    public static byte[] getHiddenImage() {
        return sHiddenImage;
    }

    /**
     * 要求サイズに合わせて縮小したBitmapを取得します。
     * @param bytes 画像のバイト配列
     * @param reqWidth 幅
     * @param reqHeight 高さ
     * @return 要求サイズに合わせたBitmap
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] bytes, int reqWidth, int reqHeight) {
        Timber.v("start. reqWidth=%d, reqHeight=%d", reqWidth, reqHeight);

        // Null bytes or a non-positive size return null without any decoding.
        if (bytes == null) {
            Timber.w("bytes is null.");
            return null;
        }

        // 引数をチェック
        if (reqWidth <= 0 || reqHeight <= 0) {
            Timber.w("reqWidth or reqHeight are invalid.");
            return null;
        }

        // 第一段階: inJustDecodeBounds=true でBitmapの寸法と型を解析する
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds this call allocates no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // サイズを算出
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 第2段階: inSampleSizeを使用してBitmapをデコードする
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * 要求サイズに合わせたサンプルサイズを算出するメソッドです。
     * @param options Bitmapのオプション
     * @param reqWidth 幅
     * @param reqHeight 高さ
     * @return サンプルサイズ
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        Timber.v("start. options=%s, reqWidth=%d, reqHeight=%d", options, reqWidth, reqHeight);
        // 生画像の高さと幅
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Example: a 4000x3000 image requested at 1000x750 gives halves of 2000x1500. The loop
        // goes 1 to 2 to 4 and stops when 1500/4 < 750, so the decode is 1000x750. An image no
        // larger than the request keeps 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 半分のサイズを inSampleSize で割った値が要求サイズ以上である間、
            // inSampleSize を 2 倍にする
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        Timber.v("inSampleSize=%d", inSampleSize);
        // If the bounds pass could not read the image, outWidth and outHeight are -1, so the
        // result is 1.
        return inSampleSize;
    }
}
