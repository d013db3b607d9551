/*
 * Provides a BitmapLoader that reads images from streams supplied by subclasses and hands sizing
 * and tile drawing to a normal image renderer. The constructor builds that renderer with a
 * ten-entry region decoder cache and a decoded bitmap cache, and routes the renderer's stream
 * requests back to getInputStream. As a result, subclasses only supply streams.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.BitmapRegionDecoder;
import jp.welvimex.android.chogazo.core.error.LoadError;
import jp.welvimex.android.chogazo.core.renderer.AbstractNormalImageRenderer;
import jp.welvimex.android.chogazo.core.renderer.LruCacheWrapper;
import jp.welvimex.android.chogazo.core.renderer.NormalImageRendererParams;
import jp.welvimex.android.chogazo.core.util.BitmapCache;
import jp.welvimex.android.ramen.CancelChecker;
import jp.welvimex.android.ramen.Size;

/**
 * {@link InputStream}から画像を読み込むBitmapLoader
 */
public abstract class AbstractBitmapLoader extends BitmapLoader {
	
	/**
	 * This is a capacity in entries, not bytes: sizeOf returns 1, so at most ten decoders are kept
	 * whatever memory they use.
	 */
	private static final int DECODER_CACHE_SIZE = 10;
	
	private final LruCache<String, Object> mDecoderCache = new LruCache<String, Object>(DECODER_CACHE_SIZE) {
		
		@Override
		protected int sizeOf(String key, Object value) {
			return 1;
		}
	};
	
	/**
	 * The capacity is maxMemory in bytes divided by 1024 and then by 8; with a 256 MB heap limit
	 * that gives 268435456 / 1024 / 8 = 32768.
	 */
	private final BitmapCache<String> mBitmapCache = new BitmapCache<String>((int)(Runtime.getRuntime().maxMemory() / 1024 / 8));

	private final AbstractNormalImageRenderer mRenderer;
	
	public AbstractBitmapLoader() {
		// useRegionDecode and getTileSize are called once here, before the subclass constructor
		// body has run, and the resulting booleans stay fixed for the renderer's lifetime.
		LruCacheWrapper<BitmapRegionDecoder> decoderCache = new LruCacheWrapper<BitmapRegionDecoder>(mDecoderCache){};
		
		NormalImageRendererParams params = new NormalImageRendererParams.Builder()
			.setUseRegionDecode(useRegionDecode())
			.setUseTileRendering(getTileSize() != null)
			.setDecoderCache(decoderCache)
			.setNormalDecoderBitmapCache(mBitmapCache)
			.build();
				
		mRenderer = new AbstractNormalImageRenderer(params) {
			
			@Override
			public InputStream getInputStream(String resPath) throws IOException {
				return AbstractBitmapLoader.this.getInputStream(resPath);
			}
		};
	}
	
	/**
	 * 画像の{@link InputStream}を取得する。
	 * @param resPath リソースパス
	 * @return {@link InputStream}
	 * @exception IOException 例外
	 */
	public abstract InputStream getInputStream(String resPath) throws IOException;

	@Override
	protected Size onGetSize(String resPath, CancelChecker cancelChecker) throws LoadError {
		return mRenderer.onGetSize(resPath);
	}
	
	@Override
	protected void onDrawTile(String resPath, Rect srcRect, Rect dstRect, Bitmap dstBitmap, CancelChecker cancelChecker)
			throws LoadError {
		mRenderer.onDrawTile(resPath, srcRect, dstRect, dstBitmap);
	}
	
	@Override
	public boolean rgb565Supported() {
		return true;
	}
	
	/**
	 * Empties only the decoder and decoded bitmap caches; the size memo and the base image and
	 * thumbnail caches in BitmapLoader are left as they are.
	 */
	public void clearCache() {
		mDecoderCache.evictAll();
		mBitmapCache.evictAll();
	}
	
	protected boolean useRegionDecode() {
		return true;
	}
}
