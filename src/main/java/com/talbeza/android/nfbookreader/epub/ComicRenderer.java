/*
 * Renders one image page of a fixed-layout book. The constructor starts a worker thread that reads
 * the whole image file into mBuffer, posts setRenderingFinished through mHandler, and then decodes
 * a full-quality bitmap into mBitmap. drawPage reads the image size from mBuffer and waits on the
 * worker for a time that depends on the requested quality. It then draws either the full bitmap or
 * a subsampled RGB_565 copy, scaled by inRatio, and a lock on the instance makes both threads
 * agree on which bitmap wins. Link queries use the page link rectangles from the FileLinkInfo,
 * while text, selection, highlight, audio and anchor calls do nothing or return null.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.ExternalMediaPlayerListener;
import com.talbeza.android.nfbookreader.ExtraHighlight;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.TextAndIndex;
import com.talbeza.android.nfbookreader.rendering.DrawResult;
import com.talbeza.android.nfbookreader.rendering.HighlightGestureListener;
import com.talbeza.android.nfbookreader.rendering.ImageQuality;
import com.talbeza.android.nfbookreader.rendering.RelocatedMotionEvent;
import com.talbeza.android.nfbookreader.rendering.SelectionMotionEvent;
import com.talbeza.android.nfbookreader.rendering.UserEventListener;
import com.talbeza.android.nflifebrowser.webkit.WebView;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.SettableFuture;
import com.talbeza.util.epub.OPFPackageDocumentJSON;
import com.talbeza.util.epub.OPFPackageDocumentJSON.FileLinkInfo;
import com.talbeza.util.epub.OPFPackageDocumentJSON.PageLinkInfoItem;
import com.talbeza.util.epub.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

/** コミック（画像）ページ用のRenderer。
 */
public class ComicRenderer extends Renderer {
    /** OutOfMemoryError 発生時にリトライする回数 */
    private final int RETRY_COUNT = 3;
    /** セマフォ */
    private static Integer mSingleton   = new Integer(0);
    /** リトライしても読み込めなかったリソースの一覧
     *  nullのときは空のSetを返す。
     */
    private Set<String> mFailedUrls = null;
    /** コンテキスト */
    private Context mContext;
/** 表示用イメージデータ */
    private    volatile    Bitmap          mBitmap     = null;
    /**
     * Subsampled bitmap kept from the last low-quality draw; it is recycled on the handler thread
     * once a full-quality draw has happened.
     */
    private    volatile    Bitmap          mBitmapLQ   = null;
    /**
     * Set once by decodeByteArrayHQ, after which mBitmap no longer changes, even when that decode
     * produced null.
     */
    private    AtomicBoolean    mCompleted  = new AtomicBoolean(false);
    /**
     * Created in the constructor, so every posted task runs on the looper of the thread that built
     * this renderer.
     */
    private    Handler         mHandler;
    /**
     * Whole encoded image file, written by the worker thread; drawPage returns null while it is
     * null or empty.
     */
    private    byte[]          mBuffer;
    /**
     * Null unless the parameter carries a FileLinkInfo, and every link query then returns a null
     * future.
     */
    private    OPFPackageDocumentJSON.FileLinkInfo mFileLinkInfo;
    /**
     * Worker thread that reads and decodes; drawPage joins it to wait for mBitmap.
     */
    private    Thread          mThread;

    /** 前回の描画の画質 */
    private ImageQuality mImageQuality = ImageQuality.GOOD;

    /** 低画質画像の基準サイズ */
    private final int LOW_RESOLUTION_WIDTH = 200;
    /**
     * Images no larger than 200 by 320 are always drawn at full quality, and larger ones are
     * subsampled toward this size.
     */
    private final int LOW_RESOLUTION_HEIGHT = 320;

    /**
     * コンストラクタ
     *
     * @param param レンダリングのパラメータクラス
     * @param context コンテキスト
     */
    protected ComicRenderer(RenderingParameter  param, Context context) {
        super(param);

        mContext    = context;
        // new Handler() binds to the calling thread's looper, so the constructor has to run on a
        // thread that has one.
        mHandler    = new Handler();
        mBuffer     = null;

        // The instanceof test also rejects null, which leaves mFileLinkInfo null.
        if (param.fileLinkInfo instanceof FileLinkInfo) {
            mFileLinkInfo = (FileLinkInfo) param.fileLinkInfo;
        } else {
            mFileLinkInfo = null;
        }

/** 画像の読み込みと高画質デコードは別スレッドで行う */
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                computeRenderingSummary(param.width, param.height);
            }
        });
        // The read begins as soon as the renderer exists, and drawPage later joins this thread.
        mThread.start();
    }

    /**
     * setRenderingFinishedに渡すレンダリング結果分析結果を算出
     */
    private void computeRenderingSummary(int width, int height)
    {
        // The summary is fixed in advance as the whole width-by-height area, PaginationType.NONE
        // and -1, so it is the same whether or not the read succeeds.
        final Rect canvasRect = new Rect(0, 0, width, height);
        final RenderingSummary summary = new RenderingSummary(true, PaginationType.NONE, -1, canvasRect, null);
        readRenderingData();
        // Completion is reported after the read but before the full-quality decode, so a draw that
        // follows it can find mBuffer filled while mBitmap is still being made.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setRenderingFinished(summary);
            }
        });
        // With no bytes there is nothing to decode, so mBitmap stays null and mCompleted stays
        // false.
        if (mBuffer != null) {
            decodeByteArrayHQ();
        }
    }

    /**
     * Up to three attempts are made. A null or empty result and an OutOfMemoryError each use one
     * attempt, and the first non-empty buffer ends the loop. A missing file, which readBitmap
     * reports as an empty array, is therefore tried three times before its URL is recorded.
     */
    private void readRenderingData() {
/** 画像のURL */
        String imageUrl = param.url + param.contentFilePathSuffix;
        for (int i = 0; i < RETRY_COUNT; i++) {
/** OutOfMemoryError対策でリトライを行う。 */
            try {
                byte[] buffer = readBitmap(imageUrl);
                if (buffer != null && buffer.length != 0) {
                    mBuffer = buffer;
                    break;
                }
            }
            catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        if (mBuffer == null) {
/** 失敗したリソースをリストに追加する。 */
            if (mFailedUrls == null) {
                mFailedUrls = new HashSet<String>();
            }
            mFailedUrls.add(imageUrl);
        }
    }

    /** getFailedUrls()の実装 */
    @Override
    public Set<String> getFailedUrls()
    {
        // Returns a read-only view of the live set, not a copy, so failures recorded later show
        // through it.
        if (mFailedUrls != null) {
            return Collections.unmodifiableSet(mFailedUrls);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * canvas引数で指定されたCanvasに、コンテンツを描画
     *
     * @param canvas 描画先Canvas
     * @param inRatio 描画倍率
     * @param searchState 現在の検索状態
     * @param imageQuality 要求する画質
     * @return 描画結果クラス
     */
    @Override
    public DrawResult   drawPage(   final Canvas    canvas,
                                    final float     inRatio,
                                    final SearchState searchState,
                                    ImageQuality     imageQuality)
    {
        Bitmap bmp = null;
        // The caller's quality is kept here because imageQuality is rewritten below to the quality
        // actually drawn, which is what DrawResult reports.
        final ImageQuality requestedQuality = imageQuality;
        String imageUrl = param.url + param.contentFilePathSuffix;
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // mBuffer is filled by the worker thread, so a draw made before the read has finished, or
        // after it failed, returns null instead of a DrawResult.
        if (mBuffer == null || mBuffer.length == 0) {
            Log.e("buffer null error:" + imageUrl);
            return null;
        }
        if (imageQuality == null) {
/** 画質指定がない場合は低画質で描画する */
            imageQuality = ImageQuality.POOR;
        }

        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; the same
        // opt object is reused by decodeByteArrayLQ, which turns this flag off.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(mBuffer, 0, mBuffer.length, opt);
        final int origHeight = opt.outHeight;
        final int origWidth = opt.outWidth;
        final Size2D originalSize = new Size2D(origWidth, origHeight);

        Log.d("Comic Page " + this.param.url
                + " original size width:" + origWidth
                + " height:" + origHeight);

        // For example, a 180 by 300 page is drawn at GOOD even when POOR was asked for, while a
        // 600 by 300 page is not, since its width exceeds 200.
        if (availableLQ(opt) == false) {
/** 一定サイズ以下の場合は低画質にしても差がないので、高画質で描画する */
            imageQuality = ImageQuality.GOOD;
        }
        // Thread.join with 0 waits until the worker ends, so a GOOD draw blocks until the read and
        // the full decode are done. A POOR draw waits at most 1 ms and usually goes on with a
        // subsampled decode.
        long msec = 0;
        if (imageQuality == ImageQuality.POOR) {
            msec = 1;
        } else {
            msec = 0;
        }
        try {
            mThread.join(msec);
            // A non-null mBitmap means the full decode has finished, so it is used whatever
            // quality was asked for.
            bmp = mBitmap;
            if (null != bmp) {
                Log.d("ComicRenderer::drawPage() join HQ");
                imageQuality = ImageQuality.GOOD;
            }
        } catch (InterruptedException e) {
        }
        try {
            long t1 = System.currentTimeMillis();
            if (null == bmp) {
                bmp = decodeByteArrayLQ(opt);
                // This lock pairs with the one in decodeByteArrayHQ, so the worker cannot publish
                // mBitmap between the check and the choice below.
                synchronized (this) {
                    /* デコード処理中にHQが取れてしまった場合 */
                    if (mCompleted.get() && mBitmap != null) {
                        Log.d("ComicRenderer::drawPage() HQ");
                        // The subsampled copy is not needed once the full bitmap is chosen, so its
                        // memory is released at once.
                        if (null != bmp) {
                            bmp.recycle();
                        }
                        bmp = mBitmap;
                        imageQuality = ImageQuality.GOOD;
                    } else {
                        Log.d("ComicRenderer::drawPage() LQ");
                        imageQuality = ImageQuality.POOR;
                        mBitmapLQ = bmp;
                    }
                }
            }
            final Paint paint = new Paint();
            paint.setFilterBitmap(true);
            if (bmp == null) {
                Log.e("jpeg decode error:" + imageUrl);
            } else {
                // The whole bitmap is always the source rectangle; only the destination size
                // differs between the cases below.
                Rect inRect = new Rect(0,0,bmp.getWidth(),bmp.getHeight());

                Rectangle rect = null;
                if (mFileLinkInfo != null) {
                    // Only the first page link item's size is taken as the page size.
                    rect = mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList().get(0).getSize();
                }
/** サイズが指定されている場合は、そのサイズで描画する */
                Rect outRect = null;
                if (rect != null) {
                    
                    int sizeOfWidth = rect.right - rect.left;
                    int sizeOfHeight = rect.bottom - rect.top;

                    // Example: a declared size of 0,0 to 800,1200 with inRatio 0.5 gives a 400 by
                    // 600 destination, whatever the bitmap's own size is.
                    outRect = new Rect(0, 0, Math.round(sizeOfWidth * inRatio), Math.round(sizeOfHeight * inRatio));
                } else {
                    // A subsampled bitmap is stretched back to the original size. A 1200 by 1600
                    // image decoded at sample size 4 is 300 by 400, and with inRatio 0.5 both this
                    // branch and a full bitmap give a 600 by 800 destination.
                    if (imageQuality == ImageQuality.POOR) {
                        outRect = new Rect(0, 0, Math.round(originalSize.getWidth() * inRatio),
                                Math.round(originalSize.getHeight() * inRatio));
                    } else {
                        outRect = new Rect(0, 0, Math.round(bmp.getWidth() * inRatio),
                                Math.round(bmp.getHeight() * inRatio));
                    }
                }
                long t5 = System.currentTimeMillis();
                canvas.drawBitmap(bmp, inRect, outRect, paint);
                Log.d("Performance log :" + "Decode time = " + (System.currentTimeMillis() - t5) + "ms");
            }
            Log.d("doRenderer() measure: " + (System.currentTimeMillis() - t1));
        }
        catch (OutOfMemoryError e) {
            System.gc();
            // The fallback goes only one step down. A GOOD failure retries the whole draw as POOR
            // unless POOR was already requested, while a POOR failure falls through.
            if (imageQuality == ImageQuality.GOOD && requestedQuality != ImageQuality.POOR) {
/** 高画質でOOMになる場合は、低画質でリトライ */
                return this.drawPage(canvas, inRatio, searchState, ImageQuality.POOR);
            }
        }
        // This records what was actually drawn. It can be better than requested, after a finished
        // full decode or for a small image, or it can be POOR when GOOD was asked for but the full
        // decode yielded nothing.
        mImageQuality = imageQuality;
/** 高画質を描画した場合は、低画質の画像を解放する */
        if (mImageQuality == ImageQuality.GOOD && mBitmapLQ != null) {
            // The release runs later on the handler thread and checks for null again, since an
            // earlier posted release may already have cleared the field.
            mHandler.post(new Runnable() {@Override public void run() {
                if (mBitmapLQ != null) {
                    mBitmapLQ.recycle();
                    mBitmapLQ = null;
                }
            }});
        }
        return new DrawResult(mImageQuality);
    }

    /**
     * With no options, the decode is tried three times with defaults and then three times as
     * RGB_565. With options, it is tried three times as given and then gives up. Only
     * OutOfMemoryError causes a retry, and a null result from the decoder is returned at once.
     */
    private Bitmap decodeByteArray(byte[] buffer, BitmapFactory.Options opt) {
        int retry = 0;

        for (retry = 0; retry < RETRY_COUNT; retry++) {
            try {
                if (opt == null) {
                    return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                } else {
                    return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
                }
            }
            catch (OutOfMemoryError e) {
                System.gc();
            }
        }

       // Reached only after every attempt above threw, since each call that completes returns
       // directly.
       if (retry == RETRY_COUNT) {
/** オプション指定なしでリトライしても失敗したら RGB_565 でリトライする。
 *  デフォルトの ARGB_8888 に比べ、メモリ使用量は1/2になる */
           if (opt != null) {
               // Callers that pass options, such as decodeByteArrayLQ, have already chosen their
               // own settings, so they get null here.
               return null;
           }
           opt = new BitmapFactory.Options();
           opt.inPreferredConfig = Bitmap.Config.RGB_565;
           for (retry = 0; retry < RETRY_COUNT; retry++) {
               try {
                   return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
               }
               catch (OutOfMemoryError e) {
                   System.gc();
               }
           }
       }
       return null;
    }

    /** ブックマーク位置の座標を求める。固定ページでは使用しないのでnullを返す。
     *  @param      offsetX         X座標
     *  @param      offsetY         Y座標
     *  @return     nullを値とするFuture
     */
    @Override
    public ListenableFuture<Point> requestBookmarkPoint(int offsetX, int offsetY)
    {
        // Fixed pages have no text positions, so this and the position requests below complete at
        // once with null.
        return Futures.immediateFuture(null);
    }

    /**
     * 指定されたCFIに対応するクライアント座標位置(Rect)を算出。
     * 固定ページでは使用しないのでnullを返す。
     *
     * @param cfiString CFI
     * @return nullを値とするFuture
     */

    @Override
    public ListenableFuture<Rect> requestCFIPoint(String cfiString) {
        return Futures.immediateFuture(null);
    }

    /**
     * CharIndexに対応するページの座標を求める。
     * 固定ページでは使用しないのでnullを返す。
     * @param charIndex   CharIndex
     * @return     nullを値とするFuture
     */
    @Override
    public ListenableFuture<Point> requestCharIndexPoint(String charIndex) {
        return Futures.immediateFuture(null);
    }

    /** 座標に対応する画像のURIを返す。固定ページではサポートされていないのでnullを返す。
     * @param      point              画像上の座標
     * @return     nullを値とするFuture
     */
    @Override
    public ListenableFuture<String> requestImageURI(PointF point) {
        return Futures.immediateFuture(null);
    }

    /** 座標(x,y)に対応するクラスを取得。固定ページではサポートされていないのでnullを返す。
     *  @param point 画像上の座標
     *  @return nullを値とするFuture
     */
    @Override
    public ListenableFuture<String> requestClassAttrOfSpan(PointF point){
        return Futures.immediateFuture(null);
    }

    /** 座標(x,y)に対応するリンク先を取得
     *  @param point 特定の座標
     *  @return リンク先。無ければnullを返す。
     */
    @Override
    public ListenableFuture<String> requestLinkTarget(PointF point) {
        if (null == mFileLinkInfo) {
            return Futures.immediateFuture(null);
        }

        // Items are checked in list order, and the first one whose link area contains the point
        // wins; coordinates are cast to int, so 10.9 is treated as 10.
        List<PageLinkInfoItem> itemList = mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList();

        for (PageLinkInfoItem item : itemList) {
            String linkStr = item.getHref((int) point.x, (int) point.y);
            if (null != linkStr) {
                SettableFuture<String> future = SettableFuture.create();
                future.set(linkStr);
                return future;
            }
        }
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Path[]> requestAllLinkEnclosingPath() {
        // Each non-null link rectangle becomes one outline path through a Region, and a page whose
        // items have no rectangles gives a null future rather than an empty array.
        if (null == mFileLinkInfo) {
            return Futures.immediateFuture(null);
        }
        List<Path> ret = new ArrayList<Path>();
        SettableFuture<Path[]> future = SettableFuture.create();
        List<PageLinkInfoItem> itemList = mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList();
        for (PageLinkInfoItem item : itemList) {
            Rectangle[] data = item.getLinkList();
            for (Rectangle r : data) {
                if (r != null) {
                    Rect rectR = BookEPUB.toRect(r);
                    Region region = new Region();
                    region.union(rectR);
                    region.getBounds();
                    ret.add(region.getBoundaryPath());
                }
            }
        }
        if (ret.isEmpty()) {
            return Futures.immediateFuture(null);
        }
        // toArray reuses this one-slot array only when there is exactly one path, and it allocates
        // a new array otherwise.
        Path tmpPaths[] = new Path[1];
        future.set(ret.toArray(tmpPaths));
        return future;
    }

    /** 座標(x,y)に対応するリンク領域を含むPathを返す。
     */
    @Override
    public ListenableFuture<Path> requestLinkEnclosingPath(PointF point) {
        if (null == mFileLinkInfo) {
            return Futures.immediateFuture(null);
        }
        // Returns the outline of the first rectangle that contains the point; a null Rect from
        // toRect moves on to the next item.
        List<PageLinkInfoItem> itemList = mFileLinkInfo.getPageLinkInfoList().getPageLinkInfoList();
        for (PageLinkInfoItem item : itemList) {
            Rectangle r = item.getRect((int) point.x, (int) point.y);
            Rect rectR = BookEPUB.toRect(r);
            if (rectR != null) {
                SettableFuture<Path> future = SettableFuture.create();
                Region region = new Region();
                region.union(rectR);
                future.set(region.getBoundaryPath());
                return future;
            }
        }
        return Futures.immediateFuture(null);
    }

    /**
     * アンカーの位置を取得する。固定レイアウトでは何もしない。
     *
     * @param anchor       取得したいアンカー
     * @param message      結果を通知するメッセージ
     */
    @Override
    public void  requestAnchorPosition(String anchor , Message message)
    {
/** 固定レイアウトはHTMLではないため、HTMLにおけるanchor関連処理は行わない*/
    }

    /**
     * 指定した範囲のBookmarkDataを取得
     * <p/>
     * 固定レイアウトではサポートされていないので、ここでは結果がnullのFutureを返す。
     *
     * @param relativeRect レンダリングしている文書の座標系で指定するRect
     * @return 結果がnullのFuture
     */
    @Override
    public ListenableFuture<WebView.BookmarkData> requestBookmarkData(Rect relativeRect) {
        return Futures.immediateFuture(null);
    }

    /**
     *  現在の選択範囲からハイライトを登録する。固定レイアウトでは何もしない。
     */
    @Override
    public void addHighlightFromCurrentSelection(String holeStr, int highlightColor, String extraInfoStr) {
    }

    @Override
    public void addHighlights(JSONArray arr) {
    }

    @Override
    public void addExtraHighlight(ExtraHighlight extraInfoStr)
    {
    }

    @Override
    public void clearExtraHighlights() {
    }

    /**
     *  ハイライトを削除する。固定レイアウトでは何もしない。
     */
    @Override
    public void removeHighlight(String holeStr) {
    }

    @Override
    public boolean startSelection(Rect offsetRect, PointF point)
    {
        // Always reports that no selection was started.
        return false;
    }

    @Override
    public void endSelection() {
    }

    @Override
    public void setSelectionHighlightColor(int color){
    }

    @Override
    public void    postContentMessage(ContentMessage message) {
    }

    /**
     * コンテントメッセージのリスナーを登録する。固定レイアウトでは何もしない。
     *
     * @param listener リスナー
     */
    @Override
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
    }

    @Override
    public void setHighlightGestureListener(HighlightGestureListener listener) {
    }

    @Override
    public void handleSelectionTouchEvent(SelectionMotionEvent event){
    }

    @Override
    public void handleRelocatedMotionEvent(RelocatedMotionEvent motionEvent) {
    }

    /**
     * 音声再生のリスナーを登録する。固定レイアウトでは何もしない。
     *
     * @param listener 音声再生のリスナー
     */
    @Override
    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener){
    }

    /**
     * 音声再生終了の通知を受け取る。固定レイアウトでは何もしない。
     * @param commandID 音声再生終了時に発火すべきScriptのID
     */
    @Override
    public void postMediaEnded(int commandID) {
    }

    /**
     * ユーザーイベントのリスナーをセットする。固定レイアウトでは何もしない。
     *
     * @param listener リスナー
     */
    @Override
    public void setUserEventListener(UserEventListener listener) {
    }

    /**
     * ユーザイベントリスナーによるイベント処理の有効化を切り替える。固定レイアウトでは何もしない。
     * @param enabled trueなら有効化、falseなら無効化する。
     */
    @Override
    public void setUserEventListenerEnabled(boolean enabled) {
    }

    /**
     * PaginationTypeを返す
     *
     * @return null
     */
    @Override
    public PaginationType getPaginationType(){
        // Returns null, not the PaginationType.NONE that computeRenderingSummary reported.
        return null;
    }

    /**
     * テキストを取得する
     * @param rect   取得するテキストを含む領域を指定
     * @return 固定レイアウトでは常にnullを返す
     */
    @Override
    public String getText(final Rect rect) {
        return null;
    }

    /**
     * rect領域内のテキスト情報のインデックスを取得する.
     *
     * @param rect 選択開始点を含むページ内の矩形領域
     * @return 固定レイアウトでは常にnullを返す
     */
    @Override
    public TextAndIndex requestTextAroundDocumentPoint(int x, int y, final Rect rect) {
        return null;
    }

    /**
     * テキストを検索し、その範囲のRectを取得する。
     *
     * @param startCFI      検索開始位置
     * @param searchString  検索キーワード
     * @return 固定レイアウトでは常に空の配列を返す
     */
    @Override
    public Rect[] findAndGetAllMatchRects(String startCFI, String searchString) {
        // Returns an empty array, not null.
        return new Rect[0];
    }

    /**
     *  文書のタイトルを取得する。固定レイアウトではnullを返す。
     */
    @Override
    public String  getTitle()
    {
        return null;
    }

    /**
     *  コンテント文書のスクロール情報を通知する。固定レイアウトでは何もしない。
     *
     * @param s ページの状態
     */
    @Override
    public void notifyOnPageScroll(PageView.ScrollState s) {
    }

    /**
     * オーディオの再生を一時停止する。固定レイアウトでは何もしない。
     */
    @Override
    public void pauseAudio() {
    }

    /** 指定されたURLからbyte配列を作成する。
     *  @param url          読み込むURL
     *  @return byte配列。InputStreamが取得できなければnull
     */
    private byte[] readBitmap(String url) throws OutOfMemoryError
    {
        // Reads the stream in 1 KB chunks until read returns -1, so the whole file ends up in
        // memory. An OutOfMemoryError passes up to readRenderingData, which retries.
        byte[] bmp = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        byte[] buffer = new byte[1024];
        int     len;
        long t1 = System.currentTimeMillis();

        Log.d("readBitmap(" + url + ")");

        try {
            baos = new ByteArrayOutputStream();
            in = mContext.getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) {
                Log.d("InputStream is null.");
                return null;
            } else {
                while ((len = in.read(buffer)) >= 0) {
                    baos.write(buffer,0,len);
                }
            }
        } catch (FileNotFoundException e) {
            bmp = null;
        } catch (IOException e) {
            bmp = null;
            // Clearing baos here makes the finally block skip toByteArray, so a read error
            // discards any partial data and returns null.
            baos = null;
        } finally {
            if (in != null) {
                try {in.close();} catch (IOException e1) { }
            }
            if (baos != null) {
                // The array is taken in finally, so after an open failure the method returns an
                // empty array, not null. Only a null stream or a read error returns null.
                bmp = baos.toByteArray();
                try {baos.close();} catch (IOException e1) { }
            }
        }
        Log.d("readBitmap() measure: " + (System.currentTimeMillis() - t1));
        return bmp;
    }

    /** 低画質の画像を用意できるか。
     *  @param opt   デコードのオプション
     *  @return 元画像が基準サイズより大きければtrue
     */

    private boolean availableLQ(BitmapFactory.Options opt) {

        // Returns false only when both sides are within the limits: 200 by 320 gives false, while
        // 201 by 320 and 200 by 321 give true.
        final int origHeight = opt.outHeight;
        final int origWidth = opt.outWidth;

        return !((origHeight <= LOW_RESOLUTION_HEIGHT)
                && (origWidth <= LOW_RESOLUTION_WIDTH));
    }

    /** 低画質の画像を用意する。
     *  @param opt   デコードのオプション
     *  @return 低画質のビットマップ
     */
    private Bitmap decodeByteArrayLQ(BitmapFactory.Options opt)
    {
        Log.d("decodeByteArrayLQ() start:" + param.url);
        final int origHeight = opt.outHeight;
        final int origWidth = opt.outWidth;

        // The sample size comes from the height for landscape pages and from the width otherwise.
        // For example, 1200 by 1600 gives round(1200/200) = 6, 2000 by 1000 gives round(1000/320)
        // = 3, and a 250-wide portrait page gives round(1.25) = 1, which is a full-size decode.
        if(origWidth > origHeight){
            opt.inSampleSize = Math.round(origHeight / (float)LOW_RESOLUTION_HEIGHT);
        } else {
            opt.inSampleSize = Math.round(origWidth / (float)LOW_RESOLUTION_WIDTH);
        }
        // Clearing the bounds-only flag set in drawPage makes this decode produce pixels, and
        // RGB_565 stores no alpha channel.
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        long t1 = System.currentTimeMillis();
        Bitmap bmp = decodeByteArray(mBuffer, opt);
        long t2 = System.currentTimeMillis();

        Log.d("decodeByteArrayLQ() done:" + param.url);
        Log.d("decodeByteArrayLQ() measure: " + (t2 - t1));
        return bmp;
    }

    private void decodeByteArrayHQ()
    {
/** 高画質の画像をオプション指定なしでデコードする */
        Log.d("decodeByteArrayHQ() start:" + param.url);
        // mSingleton is static, so at most one full-quality decode runs at a time across all
        // ComicRenderer instances; subsampled decodes in drawPage do not take this lock.
        synchronized(mSingleton) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            long t1 = System.currentTimeMillis();
            Bitmap bmp = decodeByteArray(mBuffer, /*opt=*/null);
            long t2 = System.currentTimeMillis();
            Log.d("decodeByteArrayHQ() done:" + param.url);
            Log.d("decodeByteArrayHQ() measure: " + (t2 - t1));
            synchronized(ComicRenderer.this) {
                // Only the first publication counts. mCompleted is set even when the decode
                // returned null, and drawPage then keeps using subsampled bitmaps.
                if (mCompleted.get() == false) {
                    mCompleted.set(true);
                    mBitmap = bmp;
                }
            }
        }
    }

}
