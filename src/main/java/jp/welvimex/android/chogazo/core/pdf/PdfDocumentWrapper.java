/*
 * Opens a PDF with an empty password and exposes page sizes and rendering in pixel coordinates
 * scaled by Pdf.RENDERING_SCALE. It also estimates how many documents of this file's size fit a
 * cache budget that depends on the heap, which callers read through getCacheableCountInLoader.
 */
package jp.welvimex.android.chogazo.core.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;

import jp.welvimex.android.pdfium.BrokenDocumentException;
import jp.welvimex.android.pdfium.DocumentLoader;
import jp.welvimex.android.pdfium.InvalidPasswordException;
import jp.welvimex.android.pdfium.PdfDocument;
import jp.welvimex.android.ramen.Size;

public class PdfDocumentWrapper {
    // Only small pdf is able to cache.
    private static int MAX_CACHE_SIZE;
    static {
        // Integer division truncates, so a heap of 255.9 MB counts as 255 and gets the 40 MB
        // budget.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024)); //in MB
        if (maxMemory >= 256) {
            MAX_CACHE_SIZE = 50 * 1024 * 1024;
        } else if (maxMemory >= 192) {
            MAX_CACHE_SIZE = 40 * 1024 * 1024;
        } else {
            MAX_CACHE_SIZE = 30 * 1024 * 1024;
        }
    }

    private final PdfDocument mDocument;
    private final int mCacheableCount;

    public PdfDocumentWrapper(DocumentLoader loader) throws BrokenDocumentException, IOException, InvalidPasswordException {
        mDocument = PdfDocument.open(loader, "");

        // For example, a 10 MB file under a 50 MB budget gives 5, and a file larger than the
        // budget gives 0.
        mCacheableCount = (int)(MAX_CACHE_SIZE / loader.getFileLength());
    }

    public Size getSize(int pageIndex) {
        // 不正時は height が 0 の場合がある。
        double heightMm = mDocument.getPageHeight(pageIndex);
        double widthMm = mDocument.getPageWidth(pageIndex);
        // A zero width or height yields null instead of a size, so callers must check the result;
        // at scale 32, a page 210 wide and 297 high becomes 6720 by 9504 pixels.
        if (0 != heightMm && 0 != widthMm) {
            return new Size((int) (widthMm * Pdf.RENDERING_SCALE), (int) (heightMm * Pdf.RENDERING_SCALE));
        }

        return null;
    }

    public void renderPageToBitmap(int pageIndex, Bitmap bitmap, Rect source) throws IOException {
        // Divides the pixel rectangle back into page units, the inverse of the scaling in getSize.
        mDocument.renderPageToBitmap(pageIndex, bitmap, source.left / Pdf.RENDERING_SCALE, source.top / Pdf.RENDERING_SCALE, source.right / Pdf.RENDERING_SCALE, source.bottom
                / Pdf.RENDERING_SCALE);
    }

    public PdfDocument get() {
        return mDocument;
    }

    public int getCacheableCountInLoader() {
        return mCacheableCount;
    }
}
