/*
 * Provides Bitmap helpers: scaling a bitmap to fit the display while keeping its aspect ratio,
 * joining two bitmaps side by side, and writing a bitmap to a PNG file. The methods are
 * independent and share no state.
 */
package jp.ixrivo.app.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * 画像関連のユーティリティ関数群.
 */
public class ImageUtility {

    /**
     * 画面サイズに合わせて画像(ビットマップ)のリサイズ.
     * @param inOverBitmap リサイズ対象ビットマップ
     * @param activity アクティビティ(null の場合はリサイズしない)
     * @return リサイズされたビットマップ
     */
    public static Bitmap resizeBitmapToDisplaySize(Bitmap inOverBitmap, Activity activity) {
        // With a null bitmap or activity the input is returned unchanged; the activity is only
        // checked here, and the display size comes from DeviceUtility.
        if (inOverBitmap != null && activity != null) {

            int srcWidth = inOverBitmap.getWidth();
            int srcHeight = inOverBitmap.getHeight();

            Timber.d("srcWidth=%d, srcHeight=%d", srcWidth, srcHeight);

            //リサイズ用のマトリックス作成.
            Matrix resizeMatrix = new Matrix();

            Point srcSize = DeviceUtility.getDisplaySize();

            float screenWidth = srcSize.x;
            float screenHeight = srcSize.y;

            Timber.d("screenWidth=%f, screenHeight=%f", screenWidth, screenHeight);

            float resizeWidthRatio = screenWidth / srcWidth;
            float resizeHeightRatio = screenHeight / srcHeight;

            Timber.d("widthScale=%f, heightScale=%f", resizeWidthRatio, resizeHeightRatio);

            //短い方の辺(画面サイズ基準)にあわせるようにする.
            if (resizeWidthRatio > resizeHeightRatio) {
                resizeMatrix.postScale(resizeHeightRatio, resizeHeightRatio);
            } else {
                resizeMatrix.postScale(resizeWidthRatio, resizeWidthRatio);
            }

            // Filtering is enabled for smoother scaling, and the scaled bitmap replaces the local
            // reference that is returned.
            inOverBitmap = Bitmap.createBitmap(inOverBitmap, 0, 0,
                    srcWidth, srcHeight, resizeMatrix, true);

            {
                int resizeWidth = inOverBitmap.getWidth();
                int resizeHeight = inOverBitmap.getHeight();
                Timber.d("dstWidth=%d, dstHeight=%d", resizeWidth, resizeHeight);
            }
        }
        return inOverBitmap;
    }

    public static Bitmap combineBitmapH(Bitmap leftImage, Bitmap rightImage) {
        Timber.v("combineBitmapH() left=[%d x %d], right=[%d x %d]",
                leftImage.getWidth(), leftImage.getHeight(),
                rightImage.getWidth(), rightImage.getHeight());

        // Width is the sum of both widths and height the taller of the two; both images are drawn
        // from the top, so the shorter one leaves transparent space below it. Example: 300x400 and
        // 200x500 give 500x500.
        Bitmap combinedImage = Bitmap.createBitmap(
                leftImage.getWidth() + rightImage.getWidth(),
                Math.max(leftImage.getHeight(), rightImage.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedImage);
        canvas.drawBitmap(leftImage, 0, 0, null);
        canvas.drawBitmap(rightImage, leftImage.getWidth(), 0, null);
        Timber.v("combineBitmapH() -> [%d x %d]", combinedImage.getWidth(), combinedImage.getHeight());
        return combinedImage;
    }

    public static void saveBitmapAsPng(Bitmap image, String fullPath) throws IOException {
        Timber.v("start saveBitmapAsPng(%s)", fullPath);

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(fullPath);
            bos = new BufferedOutputStream(fos);
            // PNG is lossless, so the quality value has no effect; a false result from compress is
            // turned into an IOException.
            boolean ret = image.compress(Bitmap.CompressFormat.PNG, 100, bos);
            if(!ret) {
                Timber.w("combineImages(): Failed to compress bitmap into %s", fullPath);
                throw new IOException("Failed to compress");
            }
            bos.flush();
        }
        finally {
            // Closing the buffered stream also closes the file stream; both are closed quietly so
            // that errors on close never hide an earlier exception.
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(fos);
        }

        Timber.v("end saveBitmapAsPng");
    }
}
