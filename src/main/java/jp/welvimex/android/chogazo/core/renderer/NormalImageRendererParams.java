/*
 * Immutable settings for AbstractNormalImageRenderer, built through the nested Builder. The two
 * flags decide whether region decoding is tried and whether full decodes are kept at full size for
 * tiling. The two caches are optional, and a null cache makes the renderer skip it.
 */
package jp.welvimex.android.chogazo.core.renderer;

import android.graphics.BitmapRegionDecoder;
import jp.welvimex.android.chogazo.core.util.BitmapCache;

public class NormalImageRendererParams {

    private boolean mUseRegionDecode;

    private boolean mUseTileRendering;

    private LruCacheWrapper<BitmapRegionDecoder> mDecoderCache;

    private BitmapCache<String> mNormalDecoderBitmapCache;

    /**
     * Private, so instances come only from Builder.build.
     */
    private NormalImageRendererParams() {
        // nothing
    }

    public boolean useRegionDecode() {
        return mUseRegionDecode;
    }

    public boolean useTileRendering() {
        return mUseTileRendering;
    }

    public LruCacheWrapper<BitmapRegionDecoder> getDecoderCache() {
        return mDecoderCache;
    }

    public BitmapCache<String> getNormalDecoderBitmapCache() {
        return mNormalDecoderBitmapCache;
    }

    public static class Builder {

        /**
         * Both flags default to true, so a default renderer tries region decoding and tile
         * rendering.
         */
        private boolean mUseRegionDecode = true;

        private boolean mUseTileRendering = true;

        /**
         * Null unless set, which disables that cache in the renderer.
         */
        private LruCacheWrapper<BitmapRegionDecoder> mDecoderCache;

        private BitmapCache<String> mNormalDecoderBitmapCache;

        public NormalImageRendererParams.Builder setUseRegionDecode(boolean useRegionDecode) {
            mUseRegionDecode = useRegionDecode;
            return this;
        }

        public NormalImageRendererParams.Builder setUseTileRendering(boolean useTileRendering) {
            mUseTileRendering = useTileRendering;
            return this;
        }

        public NormalImageRendererParams.Builder setDecoderCache(LruCacheWrapper<BitmapRegionDecoder> decoderCache) {
            mDecoderCache = decoderCache;
            return this;
        }

        public NormalImageRendererParams.Builder setNormalDecoderBitmapCache(BitmapCache<String> normalDecoderBitmapCache) {
            mNormalDecoderBitmapCache = normalDecoderBitmapCache;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance, so later setter calls do not
         * change params already built, and build may be called repeatedly.
         */
        public NormalImageRendererParams build() {
            NormalImageRendererParams params = new NormalImageRendererParams();
            params.mUseRegionDecode = mUseRegionDecode;
            params.mUseTileRendering = mUseTileRendering;
            params.mDecoderCache = mDecoderCache;
            params.mNormalDecoderBitmapCache = mNormalDecoderBitmapCache;
            return params;
        }
    }
}
