/*
 * Loads page sizes and draws EPUB page bitmaps for keys parsed by EpubKey, sending PDF pages to a
 * one-page PDF renderer and everything else to a normal image renderer. Both renderers read
 * resources through the abstract getInputStream that a subclass supplies. They share one
 * DecoderCache for region decoders and open PDF documents, while full decodes go to a bitmap cache
 * sized from the heap limit. Every entry point first checks the key for an embedded error and
 * throws its code, and clearCache empties both caches.
 */
package jp.welvimex.android.chogazo.core.epub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.BitmapRegionDecoder;
import jp.welvimex.android.chogazo.core.BitmapLoader;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.error.GetSizeError;
import jp.welvimex.android.chogazo.core.error.LoadError;
import jp.welvimex.android.chogazo.core.pdf.PdfDocumentWrapper;
import jp.welvimex.android.chogazo.core.renderer.AbstractNormalImageRenderer;
import jp.welvimex.android.chogazo.core.renderer.AbstractOnePagePdfRenderer;
import jp.welvimex.android.chogazo.core.renderer.LruCacheWrapper;
import jp.welvimex.android.chogazo.core.renderer.NormalImageRendererParams;
import jp.welvimex.android.chogazo.core.renderer.OnePagePdfRendererParams;
import jp.welvimex.android.chogazo.core.util.BitmapCache;
import jp.welvimex.android.ramen.Calculator;
import jp.welvimex.android.ramen.CancelChecker;
import jp.welvimex.android.ramen.Size;

/**
 * EpubBookクラス専用Loaderの抽象クラス。
 *
 */
public abstract class AbstractEpubLoader extends BitmapLoader {

    /**
     * Object の LRUキャッシュです。
     *
     */
    private static class DecoderCache extends LruCache<String, Object> {

        /**
         * Total weight budget that sizeOf spends, so this is not a plain entry count.
         */
        private static final int MAX_SIZE = 1000;

        DecoderCache() {
            super(MAX_SIZE);
        }

        @Override
        protected int sizeOf(String key, Object obj) {
            // A PDF document is weighted by how many of them the loader may keep: count 4 weighs
            // 250, so four fit in 1000, and counts above 15 are clamped, giving 66 and at most 15
            // documents. A count of 0 weighs 1001, more than the whole budget, so LruCache trims
            // the cache down to nothing, this entry included, right after the put. Any other
            // object weighs 100, allowing ten.
            if (obj instanceof PdfDocumentWrapper) {
                final PdfDocumentWrapper wrapper = (PdfDocumentWrapper) obj;
                int count = wrapper.getCacheableCountInLoader();

                if (count == 0) {
                    return MAX_SIZE + 1;
                } else if (count > 15) {
                    count = 15;
                }

                return MAX_SIZE / count;
            } else {
                return MAX_SIZE / 10;
            }
        }
    }

    /**
     * Shared by both renderers through LruCacheWrapper, so decoders and PDF documents compete for
     * the same budget.
     */
    private final DecoderCache mDecoderCache = new DecoderCache();
    /**
     * Capacity is the heap limit divided by 1024 and then by 8, e.g. 32768 for a 256 MiB heap; the
     * image renderer uses it for its normal decodes.
     */
    private final BitmapCache<String> mBitmapCache
            = new BitmapCache<>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

    private final AbstractNormalImageRenderer mImageRenderer;
    private final AbstractOnePagePdfRenderer mPdfRenderer;

    /**
     * コンストラクタです。
     *
     */
    public AbstractEpubLoader() {
        // Field initializers have already run here, so both caches exist when the params capture
        // them; the image renderer decodes by region and by tile.
        final NormalImageRendererParams params = new NormalImageRendererParams.Builder()
                .setUseRegionDecode(true)
                .setUseTileRendering(true)
                .setDecoderCache(new LruCacheWrapper<BitmapRegionDecoder>(mDecoderCache) { })
                .setNormalDecoderBitmapCache(mBitmapCache)
                .build();

        // The renderer forwards every read to this loader, so the subclass's getInputStream
        // decides where image resources come from.
        mImageRenderer = new AbstractNormalImageRenderer(params) {
            @Override
            public InputStream getInputStream(String path) throws IOException {
                return AbstractEpubLoader.this.getInputStream(path);
            }
        };

        final OnePagePdfRendererParams pdfParams = new OnePagePdfRendererParams.Builder()
                .setDocumentCache(new LruCacheWrapper<PdfDocumentWrapper>(mDecoderCache) { })
                .build();

        // Same forwarding for PDF documents, which are cached in the shared DecoderCache.
        mPdfRenderer = new AbstractOnePagePdfRenderer(pdfParams) {
            @Override
            public InputStream getInputStream(String path) throws IOException {
                return AbstractEpubLoader.this.getInputStream(path);
            }
        };
    }

    /**
     * The size source depends on what the key carries: a PDF with a viewport is scaled by 32, so a
     * 600×800 viewport gives 19200×25600; a PDF without one asks the PDF renderer; otherwise the
     * viewport is returned as is, or else the image's own size; a key with neither image path nor
     * viewport fails with E_001010.
     */
    @Override
    protected Size onGetSize(String key, CancelChecker cancelChecker) throws LoadError {
        final ErrorKeyInfo errKeyInfo = EpubKey.getError(key);
        if (errKeyInfo != null) {
            throw new GetSizeError(errKeyInfo.errorCode, key);
        } else {
            final String pdfPath = EpubKey.getPdfPath(key);
            final Size viewportSize = EpubKey.getViewportSize(key);
            if (pdfPath != null) {
                if (viewportSize != null) {
                    final float dpi = 32.0F;

                    return new Size(
                            (int) (viewportSize.width * dpi),
                            (int) (viewportSize.height * dpi));
                } else {
                    return mPdfRenderer.onGetSize(pdfPath);
                }
            } else {
                if (viewportSize != null) {
                    return viewportSize;
                } else {
                    final String imagePath = EpubKey.getImagePath(key);
                    if (imagePath == null) {
                        throw new GetSizeError(CgvError.E_001010, key);
                    }

                    return mImageRenderer.onGetSize(imagePath);
                }
            }
        }
    }

    /**
     * Only keys with both a PDF path and an image path take this route: the image is decoded with
     * a sample size chosen from its full size against the viewport, then stretched over the whole
     * viewport rectangle. A LoadError during that, and every other key, falls back to the
     * superclass drawing.
     */
    @Override
    protected void onDrawBaseImage(
            String key, Rect viewport, Bitmap bitmap, CancelChecker cancelChecker)
            throws LoadError {
        final ErrorKeyInfo keyError = EpubKey.getError(key);
        if (keyError != null) {
            throw new LoadError(keyError.errorCode, key);
        } else {
            final String pdfPath = EpubKey.getPdfPath(key);
            final String imagePath = EpubKey.getImagePath(key);

            if (pdfPath != null && imagePath != null) {
                try {
                    final Size size = mImageRenderer.onGetSize(imagePath);
                    final int sampleSize = Calculator.findBestSampleSize(
                            size.width,
                            size.height,
                            viewport.width(),
                            viewport.height());

                    final Bitmap image = mImageRenderer.decode(imagePath, sampleSize);
                    final Rect r = new Rect(0, 0, image.getWidth(), image.getHeight());
                    final Canvas canvas = new Canvas(bitmap);
                    final Paint paint = new Paint();

                    canvas.drawBitmap(image, r, viewport, paint);
                } catch (LoadError ignored) {
                    super.onDrawBaseImage(key, viewport, bitmap, cancelChecker);
                }
            } else {
                super.onDrawBaseImage(key, viewport, bitmap, cancelChecker);
            }
        }
    }

    /**
     * Tiles need the page size from loadSize, and a null size fails with E_001500; the renderer
     * then maps pageRect onto the document for that size before drawing into bitmap. A PDF path
     * wins over an image path, and a key with neither fails with E_001010.
     */
    @Override
    protected void onDrawTile(
            String key,
            Rect pageRect,
            Rect baseSrcRect,
            Bitmap bitmap,
            CancelChecker cancelChecker)
            throws LoadError {
        final ErrorKeyInfo keyError = EpubKey.getError(key);
        if (keyError != null) {
            throw new LoadError(keyError.errorCode, key);
        } else {
            final Size size = loadSize(key, cancelChecker);
            if (size == null) {
                throw new LoadError(CgvError.E_001500, key);
            }

            final String pdfPath = EpubKey.getPdfPath(key);
            if (pdfPath != null) {
                final Rect actualPdfRect =
                        mPdfRenderer.calculateActualPdfRect(pdfPath, pageRect, size);

                mPdfRenderer.onDrawTile(pdfPath, actualPdfRect, baseSrcRect, bitmap);
            } else {
                final String imagePath = EpubKey.getImagePath(key);
                if (imagePath == null) {
                    throw new LoadError(CgvError.E_001010, key);
                }

                final Rect targetRect =
                        mImageRenderer.calculateActualImageRect(imagePath, pageRect, size);

                mImageRenderer.onDrawTile(imagePath, targetRect, baseSrcRect, bitmap);
            }
        }
    }

    /**
     * キャッシュを破棄します。
     *
     * 以下一部キャッシュをもっています。
     *  - Runtime.maxMemory / 8を使用するBitmapキャッシュ
     *  - DecoderCache
     *
     */
    public void clearCache() {
        // Both caches belong to this instance, so only this loader's decoders, documents and
        // bitmaps are dropped.
        mDecoderCache.evictAll();
        mBitmapCache.evictAll();
    }

    /**
     * 指定したパスのリソースを読み込むためのInputStreamを取得します。
     *
     */
    public abstract InputStream getInputStream(String path) throws IOException;
}
