/*
 * Draws regions of a raster image, fetched by key through the subclass's getInputStream, into a
 * caller-supplied bitmap, and reports the image's size. onGetSize parses only the header, caching
 * the size and recording the MIME type per key. onDrawTile then uses BitmapRegionDecoder for PNG
 * and JPEG when region decoding is enabled, or a full BitmapFactory decode otherwise. The MIME
 * type is recorded only by onGetSize, so a key drawn before its size is read takes the full-decode
 * path. Per-key locks from LockObject serialize stream reads for one key, and the optional decoder
 * and bitmap caches come from NormalImageRendererParams.
 */
package jp.welvimex.android.chogazo.core.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.graphics.BitmapRegionDecoder;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.error.GetSizeError;
import jp.welvimex.android.chogazo.core.error.LoadError;
import jp.welvimex.android.chogazo.core.util.BitmapCache;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.ramen.Calculator;
import jp.welvimex.android.ramen.Size;

/**
 * 通常画像のレンダリングを抽象化するクラスです。
 */
public abstract class AbstractNormalImageRenderer {

    /**
     * Static, so every full decode in decode(String, Config, int) runs one at a time across all
     * renderer instances, independent of the per-key locks.
     */
    private static final Object LOCK = new Object();

    /**
     * MIME types, as reported by BitmapFactory in onGetSize, for which onDrawTile may use
     * BitmapRegionDecoder.
     */
    private static final String[] REGION_DECODER_SUPPORTED_MIME_TYPE = {
        "image/png",
        "image/jpeg"
    };

    private final boolean mUseRegionDecode;

    private final boolean mUseTileRendering;

    /**
     * May be null, in which case getDecoder builds a new decoder on every call.
     */
    private final LruCacheWrapper<BitmapRegionDecoder> mDecoderCache;

    /**
     * May be null, in which case tile-rendering mode decodes the whole image again for every tile.
     */
    private final BitmapCache<String> mNormalDecoderBitmapCache;

    /**
     * Filled only by onGetSize and read by isRegionDecoderSupportedMimeType.
     */
    private final Map<String, String> mMimeTypes = new ConcurrentHashMap<>();

    /**
     * Entries are never removed here, so a key's header is parsed at most once per renderer unless
     * two first calls race.
     */
    private final Map<String, Size> mSizeCache = new ConcurrentHashMap<>();

    public AbstractNormalImageRenderer(NormalImageRendererParams params) {
        mUseRegionDecode = params.useRegionDecode();
        mUseTileRendering = params.useTileRendering();
        mDecoderCache = params.getDecoderCache();
        mNormalDecoderBitmapCache = params.getNormalDecoderBitmapCache();
    }

    /**
     * Takes the builder defaults: region decoding and tile rendering on, no caches.
     */
    public AbstractNormalImageRenderer() {
        this(new NormalImageRendererParams.Builder().build());
    }

    /**
     * A cache hit returns before any lock is taken or stream is opened.
     */
    public Size onGetSize(String key) throws LoadError {
        Size size = mSizeCache.get(key);
        if (size != null) {
            return size;
        }

        long t = System.currentTimeMillis();

        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is parsed, so no pixels are allocated, but outWidth, outHeight and
        // outMimeType are filled in.
        o.inJustDecodeBounds = true;
        synchronized (LockObject.get(key)) {
            try (InputStream is = getInputStream(key)) {
                throwIfNull(key, is);
                BitmapFactory.decodeStream(is, null, o);
            } catch (IOException e) {
                CgvLog.w(e);
                throw new GetSizeError(CgvError.E_001501, key, e);
            } finally {
                CgvLog.v("key=%s, time=%d", key, System.currentTimeMillis() - t);
            }
        }
        // BitmapFactory leaves outMimeType null when it cannot recognize the stream, so an
        // unreadable image fails here before anything is cached.
        throwIfNotDecoded(key, o.outMimeType);

        mMimeTypes.put(key, o.outMimeType);
        size = new Size(o.outWidth, o.outHeight);
        mSizeCache.put(key, size);
        return size;
    }

    public void onDrawTile(String key, Rect src,
            Rect dest, Bitmap dest2) throws LoadError {
        long t = System.currentTimeMillis();

        // Region decoding also requires a PNG or JPEG type already recorded for the key; an
        // unknown or absent type falls back to the normal decoder.
        boolean useRegionDecode = mUseRegionDecode && isRegionDecoderSupportedMimeType(key);
        boolean useForInBitmap = false;

        if (useRegionDecode) {
            // When Calculator accepts the two rectangles and the target, the region is decoded
            // straight into dest2's memory; otherwise it is decoded into a new bitmap and scaled
            // onto dest.
            useForInBitmap = Calculator.canUseForInBitmap(src, dest, dest2);
            if (useForInBitmap) {
                drawBitmapUseForInBitmap(key, src, dest, dest2);
            } else {
                drawBitmap(key, src, dest, dest2);
            }
        } else {
            drawBitmapUseNormalDecoder(key, src, dest, dest2);
        }

        CgvLog.v("key=%s, src=%s, dst=%s," +
                        " useRegionDecode=%b, useForInBitmap=%b" +
                        ", time=%d",
                key, src, dest,
                useRegionDecode, useForInBitmap,
                System.currentTimeMillis() - t);
    }

    /**
     * Retries with RGB_565, which uses 2 bytes per pixel instead of 4, when the ARGB_8888 attempt
     * runs out of memory; a second OutOfMemoryError becomes a LoadError with E_000001.
     */
    public Bitmap decode(String key, int sampleSize) throws LoadError {
        try {
            return decode(key, Bitmap.Config.ARGB_8888, sampleSize);
        } catch (OutOfMemoryError oome1) {
            CgvLog.w(oome1);
            try {
                return decode(key, Bitmap.Config.RGB_565, sampleSize);
            } catch (OutOfMemoryError oome2) {
                CgvLog.w(oome2);
                throw new LoadError(CgvError.E_000001, key, oome2);
            }
        }
    }

    public Bitmap decode(String key, Bitmap.Config config, int sampleSize)
            throws LoadError {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = config;
        // A sample size of n keeps about one pixel in n along each axis; for example, 4 turns a
        // 4000x3000 image into about 1000x750.
        o.inSampleSize = sampleSize;
        Bitmap dest;

        synchronized (LockObject.get(key)) {
            try (InputStream is = getInputStream(key)) {
                throwIfNull(key, is);
                synchronized (LOCK) {
                    dest = BitmapFactory.decodeStream(is, null, o);
                }
                throwIfNotDecoded(key, dest);
            } catch (IOException e) {
                CgvLog.w(e);
                throw new LoadError(CgvError.E_001501, key, e);
            }
        }

        return dest;
    }

    /**
     * Maps a rectangle given in render coordinates onto the image's raw pixels, scaling all four
     * edges by the width ratio. For a 2000-pixel-wide image rendered at 1000 the ratio is 2.0, so
     * (10, 20, 30, 40) becomes (20, 40, 60, 80); equal widths return the same Rect instance, and
     * the int casts truncate fractions.
     */
    public Rect calculateActualImageRect(String key,
            Rect pdf, Size render) throws LoadError {
        Size rawSize = onGetSize(key);
        float rateW = rawSize.width / (float) render.width;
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
     * Called for every header read, full decode and decoder creation, and the stream is closed
     * after each use, so each call must return a new stream positioned at the start; a null result
     * becomes LoadError E_001010.
     */
    public abstract InputStream getInputStream(String key) throws IOException;

    /**
     * Runs under the key's lock so that, with a cache present, concurrent tiles of one image do
     * not each build a decoder.
     */
    private BitmapRegionDecoder getDecoder(String key) throws LoadError {
        synchronized (LockObject.get(key)) {
            BitmapRegionDecoder decoder = getDecoderCache(key);
            if (decoder != null) {
                return decoder;
            }

            try (InputStream is = getInputStream(key)) {
                throwIfNull(key, is);
                decoder = BitmapRegionDecoder.newInstance(is, false);
                throwIfNotDecoded(key, decoder);
            } catch (IOException e) {
                CgvLog.w(e);
                throw new LoadError(CgvError.E_001501, key, e);
            }

            putDecoderCache(key, decoder);

            return decoder;
        }
    }

    /**
     * Reuses dest2's pixel memory through inBitmap; if the decoder still returns a different
     * bitmap, that result is drawn unscaled at dest2's top-left corner.
     */
    private void drawBitmapUseForInBitmap(String key, Rect src,
            Rect dest, Bitmap dest2) throws LoadError {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inMutable = true;
        o.inBitmap = dest2;
        o.inSampleSize = Calculator.findBestSampleSize(src, dest);
        BitmapRegionDecoder decoder = getDecoder(key);
        Bitmap b = decoder.decodeRegion(src, o);
        throwIfNotDecoded(key, b);
        if (b != dest2) {
            Canvas canvas = new Canvas(dest2);
            canvas.drawBitmap(b, 0f, 0f, new Paint());
        }
    }

    /**
     * Decodes the region downsampled, then stretches the whole decoded bitmap (tempSrc) onto dest
     * inside dest2, so the final scaling is done by the Canvas.
     */
    private void drawBitmap(String key, Rect src,
            Rect dest, Bitmap dest2) throws LoadError {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = Calculator.findBestSampleSize(src, dest);
        BitmapRegionDecoder decoder = getDecoder(key);
        Bitmap b = decoder.decodeRegion(src, o);
        throwIfNotDecoded(key, b);
        Rect tempSrc = new Rect(0, 0, b.getWidth(), b.getHeight());
        Canvas canvas = new Canvas(dest2);
        canvas.drawBitmap(b, tempSrc, dest, new Paint());
    }

    /**
     * In tile-rendering mode the whole image is decoded at full size, kept in the bitmap cache,
     * and src is used in original pixel coordinates. Otherwise the image is decoded downsampled
     * for this draw only and drawn in full into dest.
     */
    private void drawBitmapUseNormalDecoder(String key, Rect src,
            Rect dest, Bitmap dest2) throws LoadError {
        int sampleSize = 1;
        Bitmap decoded = null;

        if (mUseTileRendering) {
            decoded = getNormalDecoderBitmapCache(key);
        } else {
            sampleSize = Calculator.findBestSampleSize(src, dest);
        }

        if (decoded == null) {
            decoded = decode(key, sampleSize);
        }

        if (mUseTileRendering) {
            putNormalDecoderBitmapCache(key, decoded);
        } else {
            // sampleSize設定によるサイズ縮小分を考慮してsrcを作成
            src = new Rect(0, 0, decoded.getWidth(), decoded.getHeight());
        }

        Canvas canvas = new Canvas(dest2);
        canvas.drawBitmap(decoded, src, dest, new Paint());
    }

    private void putDecoderCache(String key, BitmapRegionDecoder decoder) {
        if (mDecoderCache != null) {
            mDecoderCache.put(key, decoder);
        }
    }

    private BitmapRegionDecoder getDecoderCache(String key) {
        return mDecoderCache != null ? mDecoderCache.get(key) : null;
    }

    private void putNormalDecoderBitmapCache(String key, Bitmap bitmap) {
        if (mNormalDecoderBitmapCache != null) {
            mNormalDecoderBitmapCache.put(key, bitmap);
        }
    }

    private Bitmap getNormalDecoderBitmapCache(String key) {
        return mNormalDecoderBitmapCache != null ? mNormalDecoderBitmapCache.get(key) : null;
    }

    /**
     * Separates a missing source (E_001010) from a source that exists but cannot be decoded
     * (E_001500, raised by throwIfNotDecoded).
     */
    private static void throwIfNull(String key, InputStream v) throws LoadError {
        if (v == null) {
            throw new LoadError(CgvError.E_001010, key);
        }
    }

    private static void throwIfNotDecoded(String key, Object v) throws LoadError {
        if (v == null) {
            throw new LoadError(CgvError.E_001500, key);
        }
    }

    /**
     * Returns false when onGetSize has not yet run for the key, because the lookup yields null and
     * equals never matches null.
     */
    private boolean isRegionDecoderSupportedMimeType(String key) {
        String mimeType = mMimeTypes.get(key);
        for (String s : REGION_DECODER_SUPPORTED_MIME_TYPE) {
            if (s.equals(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
