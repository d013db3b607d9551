/*
 * Renders one PDF page by drawing a fallback layer chosen by FallbackMode (a decoded XHTML content
 * image, a fallback JPEG, or a fallback renderer) and then drawing the PDF through mFoxitProxy on
 * top of it. The constructor resolves the file URIs, records unreadable files in mMissingFiles,
 * prepares the XHTML parser and the JPEG, and then starts computing the rendering summary. That
 * summary scales the source page size to a fixed width of WIDTH and marks rendering finished. Link
 * queries convert points between this WIDTH-wide document space and the source coordinates of the
 * XHTML parser or the JSON link info by dividing or multiplying by a width ratio. Text, selection,
 * highlight, media and message operations do nothing or return null, false or empty values.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.GraphicsUtils;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SingleTapHandler;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.util.epub.OPFPackageDocumentJSON;
import com.talbeza.util.epub.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;

final class PdfRenderer extends Renderer {
    /**
     * Fixed document width in pixels that every page is scaled to; the summary height, the drawing
     * sizes and every link coordinate are derived from it.
     */
    public static final int WIDTH = 10800;
    /**
     * Number of attempts drawPageWithByteBuffer makes when a read yields nothing or throws
     * OutOfMemoryError.
     */
    private static final int RETRY_COUNT = 3;

    // コンテントの描画モード
    public enum FallbackMode {
        WEBVIEW, FALLBACK_XHTML_PARSER, JSON
    }

    /**
     * Static lock shared by all instances, so only one background thread at a time decodes a
     * fallback XHTML content image.
     */
    private static Integer mSingleton = new Integer(0);
    // 代替描画に使うレンダラ
    private final WebViewController mFallbackRenderer;
    // 代替JPEGファイルのUri
    private final Uri mFallbackJpegUri;
    /**
     * Opens the PDF through PdfFile, the fallback XHTML and the fallback JPEG.
     */
    private final ContentResolver mContentResolver;
    // 読み込めなかったファイルのURL
    private Set<String> mMissingFiles;

    /**
     * Appended to the content URL in JSON mode to locate the PDF; other modes open the URL as it
     * is.
     */
    private final String PDF_FILE_PATH_SUFFIX;
    /**
     * Draws the PDF in drawPage, supplies page bounds when a mode has no other size source, and is
     * closed in onShutDown.
     */
    private final FoxitProxy mFoxitProxy;

    // 代替XHTMLが参照するコンテント画像のUri
    private Uri mContentImagePathUri;
    // 代替XHTMLのパーサ
    private FallbackXhtmlParser mFallbackXhtmlParser;
    // このレンダラーが持つコンテントのURL
    private String mContentURL;
    // ユーザーイベントのリスナ
    private UserEventListener mUserEventListener;

    /**
     * 代替JPEGファイルから読み込んだBitmap
     */
    private Bitmap mFallbackJpegBitmap;

    /**
     * Turns relocated motion events into single-tap callbacks on mUserEventListener.
     */
    private final SingleTapHandler mSingleTapHandler = new SingleTapHandler();
    /**
     * Paint for the XHTML content image; bitmap filtering is switched off when XHTML mode starts
     * decoding.
     */
    private Paint mPaint = new Paint();

    private Context mContext;

    /**
     * Bound to the looper of the thread that runs the constructor, so the background decode posts
     * its result back to that thread.
     */
    private Handler mHandler;

    // このレンダラがコンテントの描画と解析をどの方法で行うかを保持しています。
    private FallbackMode mFallbackMode;

    /**
     * Order matters here: mFallbackJpegUri must be set before getFallbackJpegBitmap runs, and the
     * parser, mFallbackRenderer and mFileLinkInfo must all be assigned before
     * startComputeRenderingSummary reads them.
     */
    public PdfRenderer(RenderingParameter param, Context context, int obfuscatedFlag, WebView.FileScrambleListener listener, FallbackMode mode) {
        super(param);
        PDF_FILE_PATH_SUFFIX = BookEPUB.ContentFilePathSuffix.PDF.getString();
        this.mContentURL = param.url;
        mContext = context;
        mHandler = new Handler();

        mFallbackMode = mode;

        Uri fileUri;
        switch (mode) {
            case JSON:
                // In JSON mode the PDF sits at the URL plus the PDF suffix, and a JPEG fallback at
                // the URL plus the default suffix exists only when fallbackType equals jpeg,
                // ignoring case.
                fileUri = Uri.parse(param.url + PDF_FILE_PATH_SUFFIX);
                if ("jpeg".equalsIgnoreCase(param.fallbackType))
                    mFallbackJpegUri = Uri.parse(param.url + BookEPUB.ContentFilePathSuffix.DEFAULT.getString());
                else
                    mFallbackJpegUri = null;
                break;
            // Other modes open the URL itself as the PDF and have no fallback JPEG.
            default:
                mFallbackJpegUri = null;
                fileUri = Uri.parse(param.url);
                break;
        }
        mContentResolver = context.getContentResolver();
        PdfFile pdfFile = new PdfFile(fileUri, mContentResolver);
        // mFileLinkInfo stays null when everything opens, and each later loader creates the set on
        // its first failure.
        if (!isAvailable(pdfFile)) {
            mMissingFiles = new HashSet<String>(); // 最初はファイルが存在しないことを記憶しておく
            mMissingFiles.add(fileUri.toString());
        }

        // 代替XHTMLのパーサを準備します
        prepareFallbackXhtmlParser();
        // 代替JPEGを読み込みます
        mFallbackJpegBitmap = getFallbackJpegBitmap();

        // Library directory under the app's data directory, handed to FoxitProxy together with the
        // PDF file.
        String libPath = context.getApplicationInfo().dataDir + "/lib";
        mFoxitProxy = new FoxitProxy(pdfFile, libPath);
        // createFallbackRenderer returns null, so every branch below that tests mFallbackRenderer
        // takes its null path.
        mFallbackRenderer = createFallbackRenderer(param, context, obfuscatedFlag, listener);

        // Only the JSON link-info type is kept; any other value leaves JSON-mode sizing and links
        // on their null paths.
        if (param.fileLinkInfo instanceof OPFPackageDocumentJSON.FileLinkInfo) {
            mFileLinkInfo = (OPFPackageDocumentJSON.FileLinkInfo) param.fileLinkInfo;
        } else {
            mFileLinkInfo = null;
        }

        // Runs last because every size source it may use is assigned above.
        startComputeRenderingSummary();
    }

    /**
     * Opens and closes the stream at once; any IOException, including FileNotFoundException,
     * counts as unavailable.
     */
    private boolean isAvailable(PdfFile pdfFile) {
        try {
            pdfFile.getInput().close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each mode case either schedules or computes the summary and returns, or breaks to the code
     * at the end, which asks mFoxitProxy for page bounds. Every path ends in
     * computeRenderingSummary unless the renderer was shut down first.
     */
    private void startComputeRenderingSummary() {
        switch (mFallbackMode) {
            case WEBVIEW:
                if (mFallbackRenderer != null) {
                    mFallbackRenderer.addRenderingListener(new RenderingListener() {
                        @Override
                        public void onRenderingFinished(Renderer renderer) {
                            // A callback that arrives after shutdown sets no summary.
                            if (renderer.isShutDown()) {
                                return;
                            }
                            RenderingSummary summary = mFallbackRenderer.getRenderingSummary();
                            computeRenderingSummary(summary.documentRect);
                        }
                    });
                    return;
                }
                break;
            case FALLBACK_XHTML_PARSER:
                // Needs the parser, so prepareFallbackXhtmlParser must have run; with no content
                // image this breaks to the PDF bounds path.
                mContentImagePathUri = getContentImagePathUri();
                if (mContentImagePathUri == null)
                    break;

                mPaint.setFilterBitmap(false);
                // Decoding runs on a new thread under the static lock; only the sizing step is
                // posted back to mHandler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mSingleton) {
                            mFallbackXhtmlBitmap = getFallbackXhtmlBitmap();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // onShutDown may have run before this bitmap existed, so it is
                                    // recycled here and no summary is set.
                                    if (isShutDown()) {
                                        if (mFallbackXhtmlBitmap != null) {
                                            mFallbackXhtmlBitmap.recycle();
                                        }
                                        return;
                                    }
                                    Rect rect = mFallbackXhtmlParser.getContentSize();
                                    // パースに失敗した場合はビットマップのサイズで補正します
                                    if ((rect == null || rect.width() == 0 || rect.height() == 0) && mFallbackXhtmlBitmap != null) {
                                        // For example, a null parser size with a 1200x1600 bitmap
                                        // gives the rect 0,0,1200,1600.
                                        rect = new Rect(0, 0, mFallbackXhtmlBitmap.getWidth(), mFallbackXhtmlBitmap.getHeight());
                                    }
                                    // With neither a size nor a bitmap, the empty Rect leads to a
                                    // summary height of 0.
                                    if (rect == null) {
                                        rect = new Rect();
                                    }
                                    computeRenderingSummary(rect);
                                }
                            });
                        }
                    }
                }).start();
                return;
            case JSON:
                // Without JSON link info the PDF page bounds are used instead.
                if (mFileLinkInfo == null)
                    break;
                Rect size;
                // Only the first page entry's size is used; an empty list is logged and gives an
                // empty Rect.
                if (!mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList().isEmpty()) {
                    Rectangle sizeTemp = mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList().get(0).getSize();
                    size = new Rect(sizeTemp.left, sizeTemp.top, sizeTemp.right, sizeTemp.bottom);
                } else {
                    Log.e("configuration_pack.json: PageLinkInfoList is empty");
                    size = new Rect();
                }
                computeRenderingSummary(size);
                return;
        }
        // Reached by WEBVIEW without a fallback renderer and by any mode that lacks its own size
        // source.
        ListenableFuture<Rect> rectFuture = mFoxitProxy.getPageBoundsFuture();
        Futures.addCallback(rectFuture, new FutureCallback<Rect>() {
            @Override
            public void onSuccess(Rect documentRect) {
                computeRenderingSummary(documentRect);
            }

            @Override
            public void onFailure(Throwable thr) {
                // FoxitException and memory errors are logged separately; cancellation is not
                // logged.
                if (thr instanceof FoxitException) {
                    Log.e("Cannot draw PDF file", thr);
                } else if (!(thr instanceof CancellationException)) {
                    if (thr instanceof OutOfMemoryError) {
                        Log.e("Foxit needs more memory", thr);
                    } else {
                        Log.e("Unexpected error", thr);
                    }
                }
                // Failure or cancellation still passes an empty rect, so the renderer reports
                // rendering finished with height 0.
                computeRenderingSummary(new Rect());
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    /**
     * Keeps the source aspect ratio at WIDTH pixels wide: a 600x800 source gives h =
     * round(800/600*10800) = 14400. An empty rect gives 0/0 = NaN, and Math.round(NaN) is 0, so
     * the height becomes 0.
     */
    private void computeRenderingSummary(Rect rect) {
        int w = WIDTH;
        int h = Math.round(((float)rect.height() / (float)rect.width()) * w);
        Rect documentRect = new Rect(0, 0, w, h);
        setRenderingFinished(new RenderingSummary(true, PaginationType.NONE, -1, documentRect, null));
    }

    /**
     * mFallbackRendererの文書領域をこのレンダラのRenderingSummary.documentRectに合わせる変換行列を返します。
     * 呼び出すたびに新しいMatrixインスタンスを生成します。
     * @return 変換行列
     */
    private Matrix getMatrixFromFallbackRendererBounds() {
        RectF rendererRect = new RectF(mFallbackRenderer.getRenderingSummary().documentRect);
        RectF renderingSummary = new RectF(getRenderingSummary().documentRect);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the fallback document inside this renderer's
        // document rect.
        matrix.setRectToRect(rendererRect, renderingSummary, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /**
     * drawPageWithFallbackJpeg checks isRecycled, so it skips the recycled JPEG after this;
     * drawPageWithXHTMLFallback instead records its image as missing.
     */
    @Override
    protected void onShutDown() {
        mFoxitProxy.close();
        if (mFallbackRenderer != null) {
            mFallbackRenderer.shutDown();
        }
        if (mFallbackJpegBitmap != null) {
            mFallbackJpegBitmap.recycle();
        }
        if (mFallbackXhtmlBitmap != null) {
            mFallbackXhtmlBitmap.recycle();
        }
    }

    @Override
    public PaginationType getPaginationType() {
        return PaginationType.NONE;
    }

    /**
     * Null means not yet known. Once rendering has finished, recorded missing files take
     * precedence and are returned as a read-only view that reflects later changes.
     */
    @Override
    public Set<String> getFailedUrls() {
        if (!hasFinishedRendering()) {
            return null;
        }
        if (mMissingFiles != null)
            return Collections.unmodifiableSet(mMissingFiles);
        return mFallbackRenderer == null ? Collections.<String>emptySet() : mFallbackRenderer.getFailedUrls();
    }

    @Override
    public DrawResult drawPage(Canvas canvas, float scale, SearchState searchState, ImageQuality imageQuality) {
        // The mode layer is drawn first and the PDF afterwards, so the PDF lands on top; only the
        // proxy's DrawResult is returned.
        long start = System.currentTimeMillis();
        switch (mFallbackMode) {
            case WEBVIEW:
                drawPageWithFallbackRenderer(canvas, scale, searchState);
                break;
            case FALLBACK_XHTML_PARSER:
                drawPageWithXHTMLFallback(canvas, scale);
                break;
            case JSON:
                drawPageWithFallbackJpeg(canvas, scale);
                break;
        }
        //draw xxx.pdf file
        DrawResult drawResult = mFoxitProxy.draw(canvas, scale);
        Log.d("Performance log :Rendering time = " + (System.currentTimeMillis() - start) + "ms");
        return drawResult;
    }

    /**
     * Splits the scale off the canvas: the translation stays on the canvas, rounded to whole
     * pixels, while the X scale factor goes to the fallback renderer so it draws at that
     * resolution itself.
     */
    private void drawPageWithFallbackRenderer(Canvas canvas, float scale, SearchState searchState) {
        if (mFallbackRenderer == null) {
            return;
        }
        // Canvasを汚さないために、フォールバックの描画前にCanvasの状態を保存します
        int save = canvas.save();
        // スケールを適用
        canvas.scale(scale, scale);
        // 変換行列を合成し、RenderingSummary.documentRectに合わせます
        Matrix matrix = getMatrixFromFallbackRendererBounds();
        canvas.concat(matrix);
        // Canvasの現在の変換行列を取得します
        canvas.getMatrix(matrix);
        // For example, canvas scale 0.1 and a fallback document half this renderer's width (fit
        // factor 2) give an MSCALE_X of 0.2.
        float mFallbackRendererScale;
        {
            float[] m = new float[9];
            matrix.getValues(m);
            // mFallbackRendererにスケーリングは適用しません
            mFallbackRendererScale = m[Matrix.MSCALE_X]; // X方向のスケーリング係数を取得
            // Y is reset too, but only the X factor is handed on, so both axes use one factor.
            m[Matrix.MSCALE_X] = 1.0f;
            m[Matrix.MSCALE_Y] = 1.0f;
            // 平行移動量を整数値に丸めます
            m[Matrix.MTRANS_X] = Math.round(m[Matrix.MTRANS_X]);
            m[Matrix.MTRANS_Y] = Math.round(m[Matrix.MTRANS_Y]);
            matrix.setValues(m);
        }
        canvas.setMatrix(matrix);
        mFallbackRenderer.drawPage(canvas, mFallbackRendererScale, searchState, null);
        // 保存した状態を復元します
        canvas.restoreToCount(save);
    }

    /**
     * Draws the JPEG at a width of WIDTH*scale: a 1080-wide JPEG at scale 0.05 gives die =
     * 1080/540 = 2, so the destination is 540 wide and half as tall.
     */
    private void drawPageWithFallbackJpeg(Canvas canvas, float scale) {
        // 代替コンテントは存在しないのでパススルー
        if (mFallbackJpegUri == null) {
            return;
        }
        // A JPEG that failed to load in the constructor is tried again on each draw.
        if (mFallbackJpegBitmap == null)
            mFallbackJpegBitmap = getFallbackJpegBitmap();

        if (mFallbackJpegBitmap == null || mFallbackJpegBitmap.isRecycled())
            return;

        // Filtering is on here, unlike mPaint used for the XHTML image.
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        float die = mFallbackJpegBitmap.getWidth() / (WIDTH * scale);

        Rect srcRect = new Rect(0, 0, mFallbackJpegBitmap.getWidth(), mFallbackJpegBitmap.getHeight());
        Rect dstRect = new Rect(0, 0,
                Math.round(mFallbackJpegBitmap.getWidth() / die),
                Math.round(mFallbackJpegBitmap.getHeight() / die)
        );
        canvas.drawBitmap(mFallbackJpegBitmap, srcRect, dstRect, paint);
    }

    /**
     * Uses the same sizing as the JPEG path. Until the background decode finishes, or after
     * recycling, the content image is recorded as missing; a later successful draw removes it.
     */
    private void drawPageWithXHTMLFallback(Canvas canvas, float scale) {
        // 代替コンテントは存在しないのでパススルー
        if (mFallbackXhtmlParser == null || mContentImagePathUri == null) {
            return;
        }
        if (mFallbackXhtmlBitmap == null || mFallbackXhtmlBitmap.isRecycled()) {
            if (mMissingFiles == null) {
                mMissingFiles = new HashSet<>();
            }
            mMissingFiles.add(mContentImagePathUri.toString());
            return;
        }

        float die = mFallbackXhtmlBitmap.getWidth() / (WIDTH * scale);

        Rect srcRect = new Rect(0, 0, mFallbackXhtmlBitmap.getWidth(), mFallbackXhtmlBitmap.getHeight());
        Rect dstRect = new Rect(0, 0,
                Math.round(mFallbackXhtmlBitmap.getWidth() / die),
                Math.round(mFallbackXhtmlBitmap.getHeight() / die)
        );

        canvas.drawBitmap(mFallbackXhtmlBitmap, srcRect, dstRect, mPaint);
        // 描画できたので読み込み失敗の記録から除去します
        if (mMissingFiles != null) {
            mMissingFiles.remove(mContentImagePathUri.toString());
        }
    }

    /**
     * Written by the decode thread and read by the drawing and posted code; it stays null until
     * decoding ends and after a failed decode.
     */
    private Bitmap mFallbackXhtmlBitmap;

    /**
     * Resolves the parser's image path against mContentURL by java.net.URI rules, so relative
     * paths are taken from the content's directory.
     */
    private Uri getContentImagePathUri() {
        if (mFallbackXhtmlParser == null)
            return null;
        String contentImagePath = mFallbackXhtmlParser.getContentImagePath();
        if (contentImagePath == null)
            return null;
        return Uri.parse(URI.create(mContentURL).resolve(URI.create(contentImagePath)).toString());
    }

    /**
     * Decodes with RGB_565, which uses two bytes per pixel and no alpha; an empty or undecodable
     * buffer gives null from BitmapFactory.
     */
    private Bitmap getFallbackXhtmlBitmap() {
        if (mContentImagePathUri == null)
            return null;
        Bitmap bitmap = null;
        byte[] buff = drawPageWithByteBuffer(mContentImagePathUri);
        if (buff != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
        }
        return bitmap;
    }

    /**
     * An empty result is retried as well, so a missing file is read three times. The last buffer
     * is returned even when it is empty, and it is null when every attempt threw OutOfMemoryError
     * or the stream could not be opened.
     */
    private byte[] drawPageWithByteBuffer(Uri uri) {
        byte[] buff = null;
        for (int i = 0; i < RETRY_COUNT; i++) {
            // メモリ不足が発生した場合には読込みをリトライします
            try {
                buff = readBitmap(uri);
                if (buff != null && buff.length != 0) {
                    break;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return buff;
    }

    /**
     * Copies the whole stream in 1 KB chunks. A missing file is recorded and yields an empty
     * array, any other IOException returns what was read so far, and only a null stream yields
     * null; OutOfMemoryError passes up to the caller.
     */
    private byte[] readBitmap(Uri uri) throws OutOfMemoryError {
        long x1 = System.currentTimeMillis();
        byte[] buff1 = new byte[1024]; // ファイルから読み込み用バッファ
        byte[] buff = null;
        ByteArrayOutputStream out = null;
        InputStream in = null;

        try {
            out = new ByteArrayOutputStream();
            try {
                in = mContext.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                int read;
                while (true) {
                    if ((read = in.read(buff1)) < 0) {
                        break; // end of stream
                    }
                    out.write(buff1, 0, read);
                }
                // Reached only after the full stream was read, so the file no longer counts as
                // missing.
                if (mMissingFiles != null) {
                    mMissingFiles.remove(uri.toString());
                }
            } catch (FileNotFoundException e) {
                //FallbackHtmlをレンダリングすべきコンテントが存在しない場合
                if (mMissingFiles == null)
                    mMissingFiles = new HashSet<String>();
                mMissingFiles.add(uri.toString());
            } catch (IOException e) {
                // 読み込めた分までを返します
            }
            buff = out.toByteArray();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }

        }
        x1 = System.currentTimeMillis() - x1;
        Log.d("PdfRenderer::readBitmap() measure: " + x1);
        return buff;
    }

    /**
     * Decodes the JPEG at full size. A missing file is recorded in mMissingFiles, any other read
     * error leaves the result null, and a successful open clears the URI.
     */
    private Bitmap getFallbackJpegBitmap() {
        // mFallbackJpegUri == null 代替コンテントは存在しないのでパススルー
        if (mFallbackJpegUri == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = mContentResolver.openInputStream(mFallbackJpegUri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (mMissingFiles != null)
                mMissingFiles.remove(mFallbackJpegUri.toString());
        } catch (FileNotFoundException e) {
            // 代替JPEGが存在しない場合
            if (mMissingFiles == null)
                mMissingFiles = new HashSet<String>();
            mMissingFiles.add(mFallbackJpegUri.toString());
        } catch (IOException e) {
            // その他の読み込みエラーは無視します
        }
        return bitmap;
    }

    /**
     * Replies at once through the message's target.
     */
    @Override
    public void requestAnchorPosition(String anchorId, Message newHrefMessage) {
        // PDFファイルはアンカーを解釈しないのでNULLを返す
        newHrefMessage.obj = null;
        newHrefMessage.sendToTarget();
    }

    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect linkEnclosingRect) {
        // PDFコンテントはしおりデータをサポートしない
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<String> requestClassAttrOfSpan(PointF point) {
        // PDFコンテントはサポートしない
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int offset, int direction) {
        // PDFファイルはしおりやアンカーを解釈しないのでNULLを返す
        return Futures.immediateFuture(null);
    }

    /**
     * Maps the point from this document space into the active mode's source space and returns the
     * link found there, or a future of null.
     */
    @Override
    public ListenableFuture<String> requestLinkTarget(PointF point) {
        switch (mFallbackMode) {
            case WEBVIEW:
                if (mFallbackRenderer != null) {
                    // 描画時の変換行列の逆行列で座標をmFallbackRendererの座標系に変換します
                    Matrix matrix = getMatrixFromFallbackRendererBounds();
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    PointF pointCopy = GraphicsUtils.map(inverse, point);
                    return mFallbackRenderer.requestLinkTarget(pointCopy);
                }
                break;
            case FALLBACK_XHTML_PARSER:
                if (mFallbackXhtmlParser == null)
                    break;
                Rect contentSize = mFallbackXhtmlParser.getContentSize();
                if (contentSize == null)
                    break;
                {
                    // For example, content 1080 wide gives die = 10, so the point (5400, 200)
                    // becomes (540, 20) in XHTML coordinates.
                    float die = (WIDTH / (float) contentSize.width());
                    PointF copy = new PointF(point.x / die, point.y / die);
                    String targetPath = mFallbackXhtmlParser.getLinkTargetPathMap(copy);

                    if (targetPath != null) {
                        // A relative target is resolved against the content URL.
                        return Futures.immediateFuture(URI.create(mContentURL).resolve(URI.create(targetPath)).toString());
                    }
                }
                break;
            case JSON:
                if (mFileLinkInfo == null)
                    break;
                // JSONのリンク先座標の補正
                for (OPFPackageDocumentJSON.PageLinkInfoItem item : mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList()) {
                    // Each page item scales by its own rect width, and the first item that reports
                    // a href wins.
                    float die = (WIDTH / (float) (item.getRect().right - item.getRect().left));
                    String targetPath = item.getHref(Math.round(point.x / die), Math.round(point.y / die));
                    if (targetPath != null) {
                        return Futures.<String>immediateFuture(targetPath);
                    }
                }
                break;
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        // WEBVIEW shares the XHTML parser's link map here rather than asking a fallback renderer.
        switch (mFallbackMode) {
            case WEBVIEW:
            case FALLBACK_XHTML_PARSER:
                return Futures.immediateFuture(getAllLinkEnclosingPathFromFallbackXhtml());
            case JSON:
                if (mFileLinkInfo == null)
                    return Futures.immediateFuture(null);
                List<Path> ret = new ArrayList<Path>();
                for (OPFPackageDocumentJSON.PageLinkInfoItem item : mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList()) {
                    Rectangle[] linkList = item.getLinkList();
                    // Multiplies source rects up into document space, the inverse of the division
                    // used for hit tests.
                    float die = (WIDTH / (float) (item.getRect().right - item.getRect().left));
                    for (Rectangle rectangle : linkList) {
                        if (rectangle == null) continue;
                        Region region = new Region(
                                Math.round(rectangle.left * die),
                                Math.round(rectangle.top * die),
                                Math.round(rectangle.right * die),
                                Math.round(rectangle.bottom * die)
                        );
                        // Null entries in the link list are skipped above.
                        ret.add(region.getBoundaryPath());
                    }
                }
                // No links gives a null value rather than an empty array.
                if (ret.isEmpty())
                    return Futures.immediateFuture(null);
                return Futures.immediateFuture(ret.toArray(new Path[0]));
        }
        return Futures.immediateFuture(null);
    }

    /**
     * Builds one clockwise rectangle path per link rect in the parser's map, scaled by WIDTH over
     * the content width.
     */
    private Path[] getAllLinkEnclosingPathFromFallbackXhtml() {
        if (mFallbackXhtmlParser == null)
            return null;
        Map<Rect, String> map = mFallbackXhtmlParser.getLinkTargetMap();
        List<Path> pathList = new ArrayList<Path>();
        Rect contentSize = mFallbackXhtmlParser.getContentSize();
        if (contentSize == null)
            return null;
        int width = contentSize.right - contentSize.left;
        // A zero width would make die infinite.
        if (width == 0) return null;
        float die = WIDTH / (float) width;

        for (Map.Entry<Rect, String> targetRectEntry : map.entrySet()) {
            Path path = new Path();
            Rect originRect = targetRectEntry.getKey();
            path.addRect(
                    originRect.left * die,
                    originRect.top * die,
                    originRect.right * die,
                    originRect.bottom * die,
                    Path.Direction.CW
            );
            pathList.add(path);
        }
        // As with the JSON path, no links gives null rather than an empty array.
        if (pathList.isEmpty()) return null;
        return pathList.toArray(new Path[0]);
    }

    /**
     * WEBVIEW maps the point in through the inverse matrix and maps the returned path back out
     * through the same matrix, which is final so the callback can use it.
     */
    @Override
    public ListenableFuture<Path> requestLinkEnclosingPath(PointF point) {
        switch (mFallbackMode) {
            case WEBVIEW:
                if (mFallbackRenderer != null) {
                    // 描画時の変換行列の逆行列で座標をmFallbackRendererの座標系に変換します
                    final Matrix matrix = getMatrixFromFallbackRendererBounds();
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    PointF pointCopy = GraphicsUtils.map(inverse, point);
                    ListenableFuture<Path> pathFuture = mFallbackRenderer.requestLinkEnclosingPath(pointCopy);
                    return Futures.transform(pathFuture, new Function<Path, Path>() {
                        @Override
                        public Path apply(Path input) {
                            if (input != null) {
                                // Changes the returned path in place.
                                input.transform(matrix);
                            }
                            return input;
                        }
                    }, LooperExecutor.currentLooperExecutor());
                }
                break;
            case FALLBACK_XHTML_PARSER:
                if (mFallbackXhtmlParser == null)
                    break;
                Rect contentSize = mFallbackXhtmlParser.getContentSize();
                if (contentSize == null)
                    break;
                {
                    Rect rect = null;
                    // Same scaling as requestLinkTarget: the point is divided by die, and the hit
                    // rect is multiplied back up into document space.
                    float die = (WIDTH / (float) contentSize.width());
                    PointF copy = new PointF(point.x / die, point.y / die);
                    rect = mFallbackXhtmlParser.getLinkEnclosingPath(copy);
                    if (rect != null) {
                        Region region = new Region(
                                Math.round(rect.left * die),
                                Math.round(rect.top * die),
                                Math.round(rect.right * die),
                                Math.round(rect.bottom * die)
                        );
                        return Futures.immediateFuture(region.getBoundaryPath());
                    }
                }
                break;
            case JSON:
                if (mFileLinkInfo == null)
                    break;
                for (OPFPackageDocumentJSON.PageLinkInfoItem item : mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList()) {
                    float die = (WIDTH / (float) (item.getRect().right - item.getRect().left));
                    // Items are tried in order, and the first one whose hit test yields a rect
                    // wins.
                    Rect rect = BookEPUB.toRect(item.getRect(
                            Math.round(point.x / die), Math.round(point.y / die)
                    ));
                    if (rect == null) continue;
                    Region region = new Region(
                            Math.round(rect.left * die), Math.round(rect.top * die),
                            Math.round(rect.right * die), Math.round(rect.bottom * die)
                    );
                    return Futures.immediateFuture(region.getBoundaryPath());
                }
                // With no hit in any item, JSON mode returns null at once.
                return Futures.immediateFuture(null);
        }
        return Futures.immediateFuture(null);
    }

    /**
     * Set only in the constructor; read by the JSON branches for sizing and links.
     */
    private final OPFPackageDocumentJSON.FileLinkInfo mFileLinkInfo;

    /**
     * Only single taps are handled; other gestures have no effect here.
     */
    @Override
    public void handleRelocatedMotionEvent(RelocatedMotionEvent event) {
        // リスナが登録されていなければ何もしません
        if (mUserEventListener == null)
            return;
        // シングルタップの処理を行います
        mSingleTapHandler.defaultSingleTapHandle(event, mUserEventListener);
    }

    @Override
    public ListenableFuture<String> requestImageURI(PointF point) {
        // PDFコンテントはサポートしない
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Rect> requestCFIPoint(String cfiWithOffset) {
        // PDFコンテントはサポートしない
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String characterIndex) {
        // PDFコンテントはサポートしない
        return Futures.immediateFuture(null);
    }

    /**
     * Setting null makes handleRelocatedMotionEvent ignore every event.
     */
    @Override
    public void setUserEventListener(UserEventListener listener) {
        mUserEventListener = listener;
    }

    /**
     * 代替XHTMLが指定されていれば、そのパーサを準備します。
     */
    private void prepareFallbackXhtmlParser() {
        // With no fallback URL the parser is null, which also makes XHTML mode's content image URI
        // null.
        if (param.fallbackUrl == null) {
            mFallbackXhtmlParser = null;
            return;
        }
        // A parser that already exists is kept rather than rebuilt.
        if (mFallbackXhtmlParser != null)
            return;
        InputStream in = null;
        try {
            in = mContentResolver.openInputStream(Uri.parse(param.fallbackUrl));
            // The stream is closed in finally as soon as the constructor returns.
            mFallbackXhtmlParser = new FallbackXhtmlParser(in);
            if (mMissingFiles != null)
                mMissingFiles.remove(param.fallbackUrl);
        } catch (FileNotFoundException e) {
            if (mMissingFiles == null)
                mMissingFiles = new HashSet<String>();
            // A missing fallback XHTML leaves the parser null and records the URL.
            mMissingFiles.add(param.fallbackUrl);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 代替描画用のレンダラは生成しません。
     */
    private static WebViewController createFallbackRenderer(RenderingParameter param, Context context, int obfuscatedFlag, WebView.FileScrambleListener listener) {

        return null;
    }

    /**
     * Highlight, selection, media and message operations from here down do nothing for this
     * renderer.
     */
    @Override
    public void addExtraHighlight(ExtraHighlight highlight) {
    }

    @Override
    public void addHighlightFromCurrentSelection(String id, int color, String note) {
    }

    @Override
    public void addHighlights(JSONArray highlights) {
    }

    @Override
    public void clearExtraHighlights() {
    }

    @Override
    public void endSelection() {
    }

    /**
     * Search finds nothing and returns an empty array, not null.
     */
    @Override
    public Rect[] findAndGetAllMatchRects(String keyword, String option) {
        return new Rect[0];
    }

    /**
     * No text is available from a region.
     */
    @Override
    public String getText(Rect rect) {
        return null;
    }

    /**
     * There is no title.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void handleSelectionTouchEvent(SelectionMotionEvent event) {
    }

    @Override
    public void notifyOnPageScroll(PageView.ScrollState state) {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void postContentMessage(ContentMessage message) {
    }

    @Override
    public void postMediaEnded(int mediaId) {
    }

    @Override
    public void removeHighlight(String id) {
    }

    /**
     * No text is available around a document point.
     */
    @Override
    public TextAndIndex requestTextAroundDocumentPoint(int x, int y, Rect rect) {
        return null;
    }

    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
    }

    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
    }

    @Override
    public void setHighlightGestureListener(HighlightGestureListener listener) {
    }

    @Override
    public void setSelectionHighlightColor(int color) {
    }

    @Override
    public void setUserEventListenerEnabled(boolean enabled) {
    }

    @Override
    public void setVideoSettingListener(VideoSettingCallback callback) {
    }

    /**
     * Selection never starts.
     */
    @Override
    public boolean startSelection(Rect rect, PointF point) {
        return false;
    }

    /**
     * Gives FoxitProxy a fresh stream from the content resolver on each getInput call. Both
     * constructor arguments must be non-null, and equality depends only on the URI.
     */
    private static final class PdfFile implements FoxitProxy.PdfFile {
        private final Uri mUri;
        private final ContentResolver mContentResolver;

        public PdfFile(Uri mUri, ContentResolver contentResolver) {
            this.mUri = Preconditions.checkNotNull(mUri);
            mContentResolver = Preconditions.checkNotNull(contentResolver);
        }

        @Override
        public boolean equals(Object object) {
            return object instanceof PdfFile && mUri.equals(((PdfFile) object).mUri);
        }

        @Override
        public InputStream getInput() throws FileNotFoundException {
            return mContentResolver.openInputStream(mUri);
        }
    }
}
