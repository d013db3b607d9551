/*
 * Renders page 0 of a PDF, fetched by key through the subclass's getInputStream, into
 * caller-supplied bitmaps, and reports its size. load reads the whole stream into a byte array,
 * wraps it in a PdfDocumentWrapper through an in-memory DocumentLoader, loads page 0, and stores
 * the document in the optional cache. onGetSize and onDrawTile both go through load and turn
 * pdfium exceptions into CgvError codes. Per-key locks guard the cache lookup and loading, and a
 * per-instance lock guards the shared read buffers.
 */
package jp.welvimex.android.chogazo.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.error.GetSizeError;
import jp.welvimex.android.chogazo.core.error.LoadError;
import jp.welvimex.android.chogazo.core.pdf.PdfDocumentWrapper;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.chogazo.core.util.IoUtils;
import jp.welvimex.android.pdfium.BrokenDocumentException;
import jp.welvimex.android.pdfium.BrokenPageException;
import jp.welvimex.android.pdfium.DocumentLoader;
import jp.welvimex.android.pdfium.InvalidPasswordException;
import jp.welvimex.android.ramen.Size;

/**
 * 1ページのPDFのレンダリングを抽象化するクラスです。
 */
public abstract class AbstractOnePagePdfRenderer {

    /**
     * Guards the two buffers below, which every getContentData call on this instance reuses.
     */
    private final Object mLock = new Object();

    /**
     * Scratch buffers passed to IoUtils.toByteArray, sized 512 KiB and 4 KiB.
     */
    private final ByteArrayOutputStream mGetContentDataBuffer1 = new ByteArrayOutputStream(1024 * 512);

    private final byte[] mGetContentDataBuffer2 = new byte[1024 * 4];

    private final LruCacheWrapper<PdfDocumentWrapper> mDocumentCache;

    public AbstractOnePagePdfRenderer(OnePagePdfRendererParams params) {
        mDocumentCache = params.getDocumentCache();
    }

    public AbstractOnePagePdfRenderer() {
        this(new OnePagePdfRendererParams.Builder().build());
    }

    /**
     * Error codes: E_005001 for I/O, E_005002 for a broken document or page, E_005004 for a wrong
     * password, and E_001010 when page 0 has no size.
     */
    public Size onGetSize(String key) throws LoadError {
        try {
            PdfDocumentWrapper document = load(key);
            Size size = document.getSize(0);
            if (size != null) {
                return size;
            } else {
                throw new GetSizeError(CgvError.E_001010, key);
            }
        } catch (IOException e) {
            CgvLog.w(e);
            throw new GetSizeError(CgvError.E_005001, key, e);
        } catch (BrokenDocumentException | BrokenPageException e) {
            CgvLog.w(e);
            throw new GetSizeError(CgvError.E_005002, key, e);
        } catch (InvalidPasswordException e) {
            CgvLog.w(e);
            throw new GetSizeError(CgvError.E_005004, key, e);
        }
    }

    /**
     * When dest2 matches dest's size, page 0 is rendered straight into it. Otherwise it goes into
     * a temporary ARGB_8888 bitmap of dest's size, which is drawn unscaled at dest2's top-left
     * corner; a 256x256 dest in a 512x512 dest2 fills only the top-left quarter.
     */
    public void onDrawTile(String key, Rect src,
            Rect dest, Bitmap dest2) throws LoadError {
        try {
            PdfDocumentWrapper document = load(key);
            if (dest2.getWidth() == dest.width()
                    && dest2.getHeight() == dest.height()) {
                document.renderPageToBitmap(0, dest2, src);
            } else {
                Bitmap temp = Bitmap.createBitmap(dest.width(), dest.height(),
                        Bitmap.Config.ARGB_8888);
                document.renderPageToBitmap(0, temp, src);
                Canvas canvas = new Canvas(dest2);
                canvas.drawBitmap(temp, 0f, 0f, new Paint());
            }
        } catch (IOException e) {
            CgvLog.w(e);
            throw new LoadError(CgvError.E_005001, key, e);
        } catch (BrokenDocumentException | BrokenPageException e) {
            CgvLog.w(e);
            throw new LoadError(CgvError.E_005002, key, e);
        } catch (InvalidPasswordException e) {
            CgvLog.w(e);
            throw new LoadError(CgvError.E_005004, key, e);
        } catch (OutOfMemoryError oome) {
            CgvLog.w(oome);
            throw new LoadError(CgvError.E_000001, key, oome);
        }
    }

    public abstract InputStream getInputStream(String key) throws IOException;

    /**
     * Scales all four edges by page width over render width; a page 600 wide rendered at 1200
     * gives 0.5, so (100, 40, 300, 80) becomes (50, 20, 150, 40).
     */
    public Rect calculateActualPdfRect(String key,
            Rect pdf, Size render) throws LoadError {
        Size pdfSize = onGetSize(key);
        float rateW = (float) pdfSize.width / (float) render.width;
        if (rateW == 1.0f) {
            return pdf;
        }

        int left = (int) (pdf.left * rateW);
        int top = (int) (pdf.top * rateW);
        int right = (int) (pdf.right * rateW);
        int bottom = (int) (pdf.bottom * rateW);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Without a document cache, every call reads and parses the file again. Page 0 is loaded
     * before caching, so a broken-page error surfaces before anything is stored.
     */
    private PdfDocumentWrapper load(String key)
            throws IOException, BrokenDocumentException, InvalidPasswordException, BrokenPageException {
        synchronized (LockObject.get(key)) {
            PdfDocumentWrapper document = getDocumentCache(key);
            if (document == null) {
                byte[] bytes = getContentData(key);
                DocumentLoaderImpl loader = new DocumentLoaderImpl(bytes);
                document = new PdfDocumentWrapper(loader);
                document.get().loadPage(0);
                putDocumentCache(key, document);
            }

            return document;
        }
    }

    /**
     * A null stream is raised as FileNotFoundException, which onGetSize and onDrawTile report as
     * E_005001.
     */
    private byte[] getContentData(String key) throws IOException {
        try (InputStream inputStream = getInputStream(key)) {
            if (inputStream == null) {
                throw new FileNotFoundException();
            }

            // Only the copy into the shared buffers is serialized; the stream is opened outside
            // mLock, under the caller's key lock.
            synchronized (mLock) {
                return IoUtils.toByteArray(inputStream, mGetContentDataBuffer1, mGetContentDataBuffer2);
            }
        }
    }

    private void putDocumentCache(String key, PdfDocumentWrapper document) {
        if (mDocumentCache != null) {
            mDocumentCache.put(key, document);
        }
    }

    private PdfDocumentWrapper getDocumentCache(String key) {
        return mDocumentCache != null ? mDocumentCache.get(key) : null;
    }

    /**
     * Serves pdfium's block reads from the in-memory byte array.
     */
    private static class DocumentLoaderImpl implements DocumentLoader {

        private final byte[] mData;

        DocumentLoaderImpl(byte[] data) {
            mData = data;
        }

        @Override
        public int getBlock(byte[] out, long position, int size) {
            // Copies exactly size bytes and reports that count; a range past the array's end
            // throws ArrayIndexOutOfBoundsException.
            System.arraycopy(mData, (int) position, out, 0, size);
            return size;
        }

        @Override
        public long getFileLength() {
            return mData.length;
        }

        @Override
        public void close() {
            // nothing
        }
    }
}
