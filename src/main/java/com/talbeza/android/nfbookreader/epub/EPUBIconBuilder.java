/*
 * Renders an EPUB document into a bitmap of the given icon size without blocking the caller.
 * createInBackground returns a TaskBroker at once and posts start to the WebView thread. start
 * requests a rendering summary with fixed dummy layout values, then draw builds a matrix and
 * bitmap from the summary's document rect and paints a locked renderer state into it. fail
 * supplies a filled placeholder when no summary arrives, and each result reaches the caller
 * through the broker's setResult.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.guava.util.concurrent.Futures;

import java.net.URI;

/**
 * EPUBファイルから表紙画像を取得するクラスです
 */
final class EPUBIconBuilder {
    private static final int TEXT_SIZE = 100; // 通常
    private static final BookEPUB.FontFace FONT_FACE = BookEPUB.FontFace.AUTHOR;
    private static final String FONT_SET = "ja";
    private static final String STANDARD_FONT_FAMILY = "sans-serif";
    private static final String USER_STYLESHEET = "";
    private static final boolean EXTERNAL_MEDIA_PLAYER = false;
    private static final int HEADER_TEXT_SIZE = -1;
    private static final int DUMMY_COLOR = -1;
    /**
     * The document is laid out at 360 by 480 for the summary; the icon size comes in only later,
     * through draw's matrix.
     */
    private static final int DUMMY_RENDERING_WIDTH = 360;
    private static final int DUMMY_RENDERING_HEIGHT = 480;
    private static final float RATIO_THRESHOLD = 0.75f; // 全体を縮小表示する縦横比の下限

    private final int mIconWidth;               // 表紙画像サイズ（横）
    private final int mIconHeight;              // 表紙画像サイズ（縦）
    private final RenderingController mRenderingController;
    private final URI mUri;                      // uri for EPUB file instance
    private final URI mFallbackUri;
    private final RenderingParameter.RendererType mRendererType;   // レンダラーのタイプ。

    /**
     * コンストラクタ
     * @param iconWidth 表紙画像サイズ（横）
     * @param iconHeight 表紙画像サイズ（縦）
     * @param renderingController 表紙の描画に使用します
     * @param uri EPUB ファイルの URI
     * @param fallbackUri 代替の URI
     * @param rendererType レンダラーのタイプ
     */
    public EPUBIconBuilder(int iconWidth, int iconHeight,
                           RenderingController renderingController,
                           URI uri,
                           URI fallbackUri,
                           RenderingParameter.RendererType rendererType) {
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
        mRenderingController = renderingController;
        mUri = uri;
        mFallbackUri = fallbackUri;
        mRendererType = rendererType;
    }

    /**
     * asynchronously creates an icon bitmap.
     */
    public TaskBroker<Void, Bitmap> createInBackground() {
        final TaskBroker<Void, Bitmap> taskBroker = new TaskBroker<>(null);
        // start runs later on the WebView thread, so the broker is handed back before any
        // rendering begins.
        RenderingController.postOnWebViewThread(new Runnable() {
            @Override
            public void run() {
                start(taskBroker);
            }
        });
        return taskBroker;
    }

    /**
     * called on "WebViews" thread.
     */
    private void start(final TaskBroker<?, Bitmap> taskBroker) {
        // When there is no fallback URI, null is passed in its place; the main URI is passed in
        // ASCII form, with non-ASCII characters escaped.
        String uri = (mFallbackUri != null) ? mFallbackUri.toString() : null;

        // レンダリング結果の概要を要求します
        final RenderingParameter renderingParameter =
                new RenderingParameter(mRendererType,
                        mUri.toASCIIString(), uri,
                        DUMMY_RENDERING_WIDTH, DUMMY_RENDERING_HEIGHT, false,
                        TEXT_SIZE, FONT_FACE, FONT_SET, STANDARD_FONT_FAMILY,
                        USER_STYLESHEET, HEADER_TEXT_SIZE, EXTERNAL_MEDIA_PLAYER, false);
        mRenderingController.requestRenderingSummary(renderingParameter, PaginationType.NONE,
                new ResultCallback<Renderer.RenderingSummary>() {
                    @Override
                    public void receiveResult(Renderer.RenderingSummary summary) {
                        if (summary != null) {
                            draw(renderingParameter, summary, taskBroker);
                        } else {
                            fail(taskBroker);
                        }
                    }
                }, null);
    }

    /**
     * called on "WebViews" thread.
     */
    private void draw(final RenderingParameter renderingParameter,
                      Renderer.RenderingSummary summary,
                      final TaskBroker<?, Bitmap> taskBroker) {
        // coverRatio compares the document's aspect ratio with the icon's, so 1 means the same
        // shape. Example: a 90x120 icon (0.75) and a 400x480 document (0.833) give 1.111, which
        // lies inside 0.75 to 1.333.
        float viewRatio = (float) mIconWidth / mIconHeight;
        Rect docRect = summary.documentRect;
        float coverRatio = ((float) docRect.width() / docRect.height()) / viewRatio;
        final Matrix matrix = new Matrix();
        RectF docRectFull = new RectF(docRect);
        final RectF iconRectFull = new RectF(0.0f, 0.0f, mIconWidth, mIconHeight);

        boolean fullRatio = RATIO_THRESHOLD <= coverRatio && coverRatio <= 1.0f / RATIO_THRESHOLD;
        if (fullRatio) {
            // Scales uniformly, aligned top left; mapRect then overwrites iconRectFull with the
            // scaled document rect, so the bitmap takes the page's shape. In the example the scale
            // is min(90/400, 120/480) = 0.225, which gives a 90x108 bitmap.
            matrix.setRectToRect(docRectFull, iconRectFull, Matrix.ScaleToFit.START);
            matrix.mapRect(iconRectFull, docRectFull);
        } else {
            RectF docRectLimited;
            Matrix.ScaleToFit scalePolicy;
            // Mapping a one-pixel strip lets only its long side limit the scale, so the other axis
            // overflows and is cut off while the bitmap keeps the full icon size. A top strip fits
            // the width, aligned top left. A right-edge strip fits the height, aligned right by
            // END: a 1800x480 document scales by 0.25, and only the rightmost 90 of its 450 scaled
            // pixels show.
            if (summary.isHorizontal) {
                docRectLimited = new RectF(docRect.left, docRect.top,
                        docRect.right, docRect.top + 1);
                scalePolicy = Matrix.ScaleToFit.START;
            } else {
                docRectLimited = new RectF(docRect.right - 1, docRect.top,
                        docRect.right, docRect.bottom);
                scalePolicy = Matrix.ScaleToFit.END;
            }
            matrix.setRectToRect(docRectLimited, iconRectFull, scalePolicy);
        }

        // RGB_565 has no alpha channel, and the casts truncate the size to whole pixels.
        final Bitmap bitmap = Bitmap.createBitmap((int) iconRectFull.width(), (int) iconRectFull.height(),
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        // The matrix is applied before the locked state draws, so the renderer paints in document
        // coordinates and the result lands scaled in the icon.
        canvas.concat(matrix);

        Futures.addCallback(mRenderingController.requestLockedState(renderingParameter, PaginationType.NONE),
                new SuccessCallback<RenderingController.RendererState>() {
                    @Override
                    public void onSuccess(RenderingController.RendererState lockedState) {
                        if (lockedState != null) {
                            // The state is released once it has drawn; without a state, the bitmap
                            // is filled with DUMMY_COLOR so that a result is still set.
                            lockedState.draw(null, canvas, false, false);
                            lockedState.release();
                        } else {
                            bitmap.eraseColor(DUMMY_COLOR);
                        }

                        taskBroker.setResult(bitmap);
                    }
                }, RenderingController.getWebViewThreadExecutor());
    }

    /**
     * called on "WebViews" thread.
     */
    private void fail(final TaskBroker<?, Bitmap> taskBroker) {
        // Unlike the bitmap in draw, this placeholder always takes the full icon size.
        final Bitmap bitmap = Bitmap.createBitmap(mIconWidth, mIconHeight, Bitmap.Config.RGB_565);
        bitmap.eraseColor(DUMMY_COLOR);
        taskBroker.setResult(bitmap);
    }
}
