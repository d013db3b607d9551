/*
 * Serves page sizes, rendered tiles, links and metadata for a PDF through the BitmapLoader
 * interface, with each page key being the page index as a decimal string. It keeps one open
 * document and loads pages into it on demand. After enough page loads it closes the document and
 * reopens it through the DocumentLoaderCreator, which bounds how many loaded pages one document
 * holds. Metadata is captured once at construction, and every method that touches the document is
 * synchronized on the loader, so mPdfDocCache, mLoadPageCount and mIsClosed change only under that
 * lock.
 */
package jp.welvimex.android.chogazo.core.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.welvimex.android.chogazo.core.BitmapLoader;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.error.GetSizeError;
import jp.welvimex.android.chogazo.core.error.LoadError;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.pdfium.BrokenDocumentException;
import jp.welvimex.android.pdfium.BrokenPageException;
import jp.welvimex.android.pdfium.DocumentLoader;
import jp.welvimex.android.pdfium.InvalidPasswordException;
import jp.welvimex.android.pdfium.PdfBookmark;
import jp.welvimex.android.pdfium.PdfDocument;
import jp.welvimex.android.pdfium.PdfLink;
import jp.welvimex.android.pdfium.SimpleDocumentLoader;
import jp.welvimex.android.ramen.CancelChecker;
import jp.welvimex.android.ramen.Size;

public class PdfLoader extends BitmapLoader {

    /**
     * Pixels per page unit for sizes, tiles and PdfItem link rectangles; a page 595 units wide
     * measures 9520 pixels.
     */
    static final double PDF_RENDERING_SCALE = 16;

    /**
     * Because the check is a strict greater-than, 21 pages are loaded into one document before the
     * next unloaded page triggers a reopen.
     */
    private static final int PDF_PAGE_CACHE_SIZE = 20;

    /**
     * Link lists per key, kept for the loader's lifetime; a failed lookup stores an empty list, so
     * that page is not queried again.
     */
    private final HashMap<String, List<PdfLink>> mLinkCache = new HashMap<String, List<PdfLink>>();

    private PdfDocument mPdfDocCache;
    /**
     * Counts the pages loaded into the current mPdfDocCache since it was opened; it is reset to 0
     * on each reopen.
     */
    private int mLoadPageCount;
    private final DocumentLoaderCreator mCreator;
    private boolean mIsClosed;
    private final int mPageCount;
    private final String mTitle;
    private final String mAuthor;
    private final PdfBookmark[] mBookmarks;

    public PdfLoader(DocumentLoaderCreator creator) throws CgvError {
        mCreator = creator;
        // The first document is opened eagerly so that page count, title, author and bookmarks can
        // be read once and stay valid across later reopens.
        mPdfDocCache = open();

        //以下像変数で保持

        //ページ数
        mPageCount = mPdfDocCache.getPageCount();

        //タイトル
        mTitle = mPdfDocCache.getTitle();

        //著者
        mAuthor = mPdfDocCache.getAuthor();

        //ブックマーク(NavPoint)
        mBookmarks = mPdfDocCache.getBookmarks();
    }

    public PdfLoader(final String location) throws CgvError {
        // Each call to create builds a fresh SimpleDocumentLoader for the location, which the
        // reopen path in load relies on; an IOException becomes E_005001.
        this(new DocumentLoaderCreator() {
            @Override
            public DocumentLoader create() throws CgvError {
                try {
                    return new SimpleDocumentLoader(location);
                } catch (IOException e) {
                    CgvLog.w(e);
                    throw new CgvError(CgvError.E_005001);
                }
            }
        });
    }

    @Override
    public synchronized void close() throws IOException {
        // Setting the flag first makes every later load throw E_001501 instead of using the closed
        // document.
        mIsClosed = true;
        mPdfDocCache.close();
    }

    @Override
    protected synchronized Size onGetSize(String key, CancelChecker r) throws LoadError {
        // A key that is not a decimal integer throws NumberFormatException here, not a LoadError.
        final int pageIndex = Integer.parseInt(key);
        PdfDocument pdfDoc = load(key, pageIndex);
        // 不正時は height が 0 の場合がある。
        double heightMm = pdfDoc.getPageHeight(pageIndex);
        double widthMm = pdfDoc.getPageWidth(pageIndex);

        // Unlike PdfDocumentWrapper.getSize, a zero dimension here is an error, E_001010, rather
        // than a null result.
        if (0 == heightMm || 0 == widthMm) {
            throw new GetSizeError(CgvError.E_001010, key);
        }

        return new Size((int) (widthMm * PDF_RENDERING_SCALE), (int) (heightMm * PDF_RENDERING_SCALE));
    }

    @Override
    protected synchronized void onDrawTile(String key, Rect src, Rect dst, Bitmap out, CancelChecker r) throws LoadError {
        long startTime = System.currentTimeMillis();
        final int pageIndex = Integer.parseInt(key);
        PdfDocument pdfDoc = load(key, pageIndex);
        try {
            try {
                // When out has exactly dst's size, the page renders straight into it. Otherwise it
                // renders into a temporary ARGB_8888 bitmap of dst's size, which is then drawn at
                // out's top-left corner.
                if (out.getWidth() == dst.width() && out.getHeight() == dst.height()) {
                    // The source rectangle is in scaled pixels and is divided back to page units;
                    // for example, src.left 320 becomes 20.0.
                    pdfDoc.renderPageToBitmap(pageIndex, out, src.left / PDF_RENDERING_SCALE, src.top / PDF_RENDERING_SCALE, src.right / PDF_RENDERING_SCALE, src.bottom
                            / PDF_RENDERING_SCALE);
                } else {
                    Bitmap bitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
                    pdfDoc.renderPageToBitmap(pageIndex, bitmap, src.left / PDF_RENDERING_SCALE, src.top / PDF_RENDERING_SCALE, src.right / PDF_RENDERING_SCALE, src.bottom
                            / PDF_RENDERING_SCALE);
                    new Canvas(out).drawBitmap(bitmap, 0f, 0f, new Paint());
                }
            } catch (IOException e) {
                CgvLog.w(e);
                throw new LoadError(CgvError.E_001501, key, e);
            }
        } finally {
            // Elapsed time is logged whether rendering succeeded or threw.
            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            CgvLog.v("key=%s, src=%s, dst=%s, time=%d", key, src, dst, time);
        }
    }

    int getPageCount() {
        return mPageCount;
    }

    String getTitle() {
        return mTitle;
    }

    String getAuthor() {
        return mAuthor;
    }

    PdfBookmark[] getBookmarks() {
        return mBookmarks;
    }

    /**
     * キャッシュ付きラッパー getLinks()
     * 
     * linksも一時的にメモリに乗せておく。
     */
    synchronized List<PdfLink> getLinks(String key) {
        // A cached list, empty ones included, is returned without touching the document.
        List<PdfLink> links = mLinkCache.get(key);
        if (null != links) return links;

        final int pageIndex = Integer.parseInt(key);
        try {
            PdfDocument pdfDoc = load(key, pageIndex);
            links = pdfDoc.getLinks(pageIndex);
        } catch (Exception e) {
            CgvLog.e(e);
            links = new ArrayList<PdfLink>();
        }

        mLinkCache.put(key, links);

        return links;
    }

    private synchronized PdfDocument load(String key, int pageIndex) throws LoadError {
        // A closed loader fails before touching mPdfDocCache.
        if (mIsClosed) throw new LoadError(CgvError.E_001501, key);

        // An index outside the document gives E_001010.
        if (!mPdfDocCache.hasPage(pageIndex)) throw new LoadError(CgvError.E_001010, key);

        // 未ロードのページは loadPage する（ロード数が上限を超えたらドキュメントを開き直す）
        if (!mPdfDocCache.isPageLoaded(pageIndex)) {
            // Reopening discards every loaded page. A close failure is only logged so the reopen
            // still proceeds, and a failed reopen surfaces as E_001501 for this key.
            if (mLoadPageCount > PDF_PAGE_CACHE_SIZE) {
                mLoadPageCount = 0;
                try {
                    mPdfDocCache.close();
                } catch (IOException e) {
                    CgvLog.e(e);
                }
                mPdfDocCache = open(key);
            }

            try {
                // A broken page becomes E_001500 and is not counted in mLoadPageCount.
                mPdfDocCache.loadPage(pageIndex);
            } catch (BrokenPageException e) {
                throw new LoadError(CgvError.E_001500, key, e);
            }
            mLoadPageCount++;
        }

        return mPdfDocCache;
    }

    /**
     * Used when reopening during a page load, where only a LoadError may escape; the CgvError is
     * kept as the cause.
     */
    private PdfDocument open(String key) throws LoadError {
        try {
            return open();
        } catch (CgvError e) {
            throw new LoadError(CgvError.E_001501, key, e);
        }
    }

    private PdfDocument open() throws CgvError {
        try {
            // Opens with an empty password, and each exception type maps to its own code: an
            // InvalidPasswordException, for example, becomes E_005004.
            return PdfDocument.open(mCreator.create(), "");
        } catch (IOException e) {
            CgvLog.w(e);
            throw new CgvError(CgvError.E_005001);
        } catch (BrokenDocumentException e) {
            CgvLog.w(e);
            throw new CgvError(CgvError.E_005002);
        } catch (InvalidPasswordException e) {
            CgvLog.w(e);
            throw new CgvError(CgvError.E_005004);
        }
    }
}
