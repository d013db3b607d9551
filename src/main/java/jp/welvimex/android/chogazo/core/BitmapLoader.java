/*
 * Provides a common loading layer for image sources. Subclasses implement onGetSize and
 * onDrawTile, and this class builds thumbnails, full or scaled bitmaps, and the tile listener a
 * TileLoader calls. Every size lookup goes through getSize, which stores non-null results per key
 * in a concurrent map that this class never clears. The optional base image and thumbnail caches
 * are created by setBaseImageCache and setThumbnailCache. They are filled by loadThumbnail and by
 * the listener when it draws a base image. Cancellation is checked after drawing and turns the
 * result into null rather than stopping the work.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.welvimex.android.chogazo.core.error.DrawBaseTileError;
import jp.welvimex.android.chogazo.core.error.DrawTileError;
import jp.welvimex.android.chogazo.core.error.GetSizeError;
import jp.welvimex.android.chogazo.core.error.LoadError;
import jp.welvimex.android.chogazo.core.util.BitmapCache;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.chogazo.core.util.RamenKey;
import jp.welvimex.android.ramen.Calculator;
import jp.welvimex.android.ramen.CancelChecker;
import jp.welvimex.android.ramen.Size;
import jp.welvimex.android.ramen.TileLoader;
import jp.welvimex.android.ramen.TileSize;

/**
 * Ramen向けの画像処理ロジックを記述して、TileLoaderに登録して使うためのクラス。
 * <p>
 * {@link Closeable}を実装し、ファイナライズ時にも{@link #close()}が呼び出される。
 */
public abstract class BitmapLoader implements Closeable {
	
	/**
	 * Thumbnails are capped at TileSize.SMALL on both sides, and the same bound decides when a
	 * cached thumbnail may stand in for a base image.
	 */
	private static final int THUMB_MAX_SIZE = TileSize.SMALL.value;
	
	private BitmapCache<String> mBaseImageCache;
	
	private BitmapCache<String> mThumbnailCache;

	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} catch (IOException e) {
			CgvLog.e(e);
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * The old cache is emptied before it is replaced. A size of zero or less turns base image
	 * caching off, after which puts are dropped and gets return null.
	 */
	public void setBaseImageCache(int maxsize) {
		clearBaseImageCache();
		
		if (maxsize <= 0) {
			mBaseImageCache = null;
		} else {
			mBaseImageCache = new BitmapCache<String>(maxsize);
		}
	}
	
	/**
	 * Follows the same rules as setBaseImageCache, but for the thumbnail cache.
	 */
	public void setThumbnailCache(int maxsize) {
		clearThumbnailCache();
		
		if (maxsize <= 0) {
			mThumbnailCache = null;
		} else {
			mThumbnailCache = new BitmapCache<String>(maxsize);
		}
	}
	
	public void clearBaseImageCache() {
		if (mBaseImageCache != null) {
			mBaseImageCache.evictAll();
		}
	}
	
	public void clearThumbnailCache() {
		if (mThumbnailCache != null) {
			mThumbnailCache.evictAll();
		}
	}
	
	/**
	 * Reports 0 when the cache is off, which matches the size setBaseImageCache treats as
	 * disabling it.
	 */
	public int getBaseImageCacheSize() {
		return (mBaseImageCache != null) ? mBaseImageCache.maxSize() : 0;
	}
	
	public int getThumbnailCacheSize() {
		return (mThumbnailCache != null) ? mThumbnailCache.maxSize() : 0;
	}

	/**
	 * サムネイルを読み込む。
	 * @param resPath リソースパス
	 * @return 読み込んだ{@link Bitmap}オブジェクト
	 * @exception LoadError 画像の読み込みに失敗した場合に発生
	 */
	public Bitmap loadThumbnail(String resPath) throws LoadError {
		return loadThumbnail(resPath, false);
	}

	/**
	 * サムネイルを読み込む。
	 * @param resPath リソースパス
	 * @param cache キャッシュからのみ読み込む場合はtrue
	 * @return 読み込んだ{@link Bitmap}オブジェクト
	 * @exception LoadError 画像の読み込みに失敗した場合に発生
	 * @see #loadThumbnail(String)
	 */
	public Bitmap loadThumbnail(String resPath, boolean cache) throws LoadError {
		return loadThumbnail(resPath, cache, null);
	}
	
	/**
	 * サムネイルを読み込む。
	 * @param resPath リソースパス
	 * @param cache キャッシュからのみ読み込む場合はtrue
	 * @param checker {@link CancelChecker}
	 * @return 読み込んだ{@link Bitmap}オブジェクト
	 * @exception LoadError 画像の読み込みに失敗した場合に発生
	 * @see #loadThumbnail(String)
	 */
	public Bitmap loadThumbnail(String resPath, boolean cache, CancelChecker checker)
			throws LoadError {
		// A cached thumbnail is returned first. When cache is true and there is no hit, null comes
		// back without touching the image source, so callers can probe the cache cheaply.
		Bitmap thumb = getThumbnailFromCache(resPath);
		if (thumb != null) {
			return thumb;
		} else if (cache) {
			return null;
		}
		
		// A null size from the subclass means there is no image, and it yields a null thumbnail
		// rather than an error.
		Size size = getSize(resPath, checker);
		if (size == null) {
			return null;
		}
		
		Rect srcRect = new Rect(0, 0, size.width, size.height);
		Rect dstRect = Calculator.createCappedRect(
				size.width, size.height,
				THUMB_MAX_SIZE, THUMB_MAX_SIZE);
		
		Bitmap thumbnail = Bitmap.createBitmap(
				dstRect.width(), dstRect.height(),
				Bitmap.Config.ARGB_8888);
		// Any Throwable from the subclass, runtime errors included, is wrapped as a LoadError for
		// this path.
		try {
			onDrawTile(resPath, srcRect, dstRect, thumbnail, checker);
		} catch (Throwable e) {
			throw LoadError.valueOf(resPath, e);
		}
		
		// A cancelled load returns null, and the drawn bitmap is not cached, so a later call draws
		// it again.
		if (isCancelled(checker)) {
			return null;
		}
		
		putThumbnailToCache(resPath, thumbnail);
		
		return thumbnail;
	}
	
	/**
	 * 画像のサイズを取得する。
	 * @param resPath リソースパス
	 * @return 画像のサイズ又はnull
	 * @exception GetSizeError 画像のサイズの取得に失敗した場合に発生
	 */
	public Size loadSize(String resPath) throws GetSizeError {
		return loadSize(resPath, null);
	}
	
	/**
	 * 画像のサイズを取得する。
	 * @param resPath リソースパス
	 * @param checker {@link CancelChecker}
	 * @return 画像のサイズ又はnull
	 * @exception GetSizeError 画像のサイズの取得に失敗した場合に発生
	 */
	public Size loadSize(String resPath, CancelChecker checker)
			throws GetSizeError {
		return getSize(resPath, checker);
	}
	
	/**
	 * 画像を読み込む。
	 * @param resPath リソースパス
	 * @return 読み込んだ{@link Bitmap}オブジェクト
	 * @throws LoadError 画像の読み込みに失敗した場合に発生
	 */
	public Bitmap load(String resPath) throws LoadError {
		return load(resPath, null);
	}
	
	/**
	 * 画像を読み込む。
	 * @param resPath リソースパス
	 * @param checker {@link CancelChecker}
	 * @return 読み込んだ{@link Bitmap}オブジェクト
	 * @throws LoadError 画像の読み込みに失敗した場合に発生
	 * @see #load(String, CancelChecker)
	 */
	public Bitmap load(String resPath, CancelChecker checker) throws LoadError {
		return load(resPath, new LoadOptions(), checker);
	}
	
	/**
	 * 画像を読み込む。
	 * @param resPath リソースパス
	 * @param options {@link LoadOptions}
	 * @param checker {@link CancelChecker}
	 * @return 読み込んだ{@link Bitmap}オブジェクト
	 * @throws LoadError 画像の読み込みに失敗した場合に発生
	 * @see #load(String, CancelChecker)
	 */
	public Bitmap load(String resPath,
			LoadOptions options,
			CancelChecker checker) throws LoadError {
		Bitmap out = null;
		
		Size size = getSize(resPath, checker);
		if (size == null) {
			return null;
		}
		
		// Non-positive option sizes fall back to the image's own size; for example, width 0 on a
		// 1200x800 image gives desireWidth 1200.
		int desireWidth = (options.width > 0) ? options.width : size.width;
		int desireHeight = (options.height > 0) ? options.height : size.height;
		
		// When cap is true the size comes from createCappedRect, and otherwise from
		// createScaledRect; both are given the source size and the desired size.
		Rect dstRect = options.cap
				? Calculator.createCappedRect(size.width, size.height, desireWidth, desireHeight)
				: Calculator.createScaledRect(size.width, size.height, desireWidth, desireHeight);
		
		// RGB_565 is used only when the option asks for it and rgb565Supported also returns true;
		// otherwise the bitmap is ARGB_8888.
		Bitmap dstBitmap = Bitmap.createBitmap(
				dstRect.width(), dstRect.height(), 
				options.rgb565 && rgb565Supported() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
		
		try {
			// onDrawBaseImage can be overridden by subclasses; by default it draws the full source
			// rect, which is what the else branch does.
			if (options.useBaseImage) {
				onDrawBaseImage(resPath, dstRect, dstBitmap, checker);
			} else {
				onDrawTile(resPath, new Rect(0, 0, size.width, size.height), dstRect, dstBitmap, checker);
			}
		} catch (Throwable e) {
			throw LoadError.valueOf(resPath, e);
		}
		
		// On cancel the drawn bitmap is dropped and null is returned; this method caches nothing.
		if (!isCancelled(checker)) {
			out = dstBitmap;
		}
		
		return out;
	}
	
	/**
	 * タイル分割レンダリングを行う場合はタイルのサイズを取得する。
	 * @return タイルのサイズ
	 */
	protected TileSize getTileSize() {
		// AbstractBitmapLoader reads this in its constructor, and a null return there switches
		// tile rendering off.
		return TileSize.LARGE;
	}

	/**
	 * タイル分割レンダリングで、タイル単位で描画する対象が画像全体を対象とする場合はタイルのサイズを取得する。
	 * @return タイルのサイズ
	 */
	protected TileSize getBaseTileSize() {
		return TileSize.LARGE;
	}
	
	/**
	 * 処理がキャンセルされたかどうか。
	 */
	protected boolean isCancelled(CancelChecker checker) {
		// A null checker means the work can never be cancelled.
		return (checker != null) && checker.isCancelled();
	}
	
	/**
	 * 仮のサイズを実際のサイズで読み込む
	 * @param resPath リソースパス
	 * @return Size
	 * @exception GetSizeError サイズ読み取り失敗
	 */
	protected Size loadPseudoSize(String resPath) throws GetSizeError {
		// By default this resolves to the real size through loadSize, so it shares the size memo.
		return loadSize(resPath);
	}

	/**
	 * ベースイメージを描画する。
	 * 
	 * @param resPath リソースパス
	 * @param dstRect 描画対象の矩形
	 * @param dstBitmap 描画先Bitmap
	 * @param cancelChecker キャンセルチェッカー
	 * @exception LoadError ベースイメージの描画に失敗した場合に発生
	 */
	protected void onDrawBaseImage(String resPath, Rect dstRect, Bitmap dstBitmap,
			CancelChecker cancelChecker)
			throws LoadError {
		
		// If the size is unknown, nothing is drawn and dstBitmap is left unchanged.
		Size size = getSize(resPath, cancelChecker);
		if (size == null) {
			return;
		}
		
		onDrawTile(
				resPath,
				new Rect(0, 0, size.width, size.height),
				dstRect,
				dstBitmap,
				cancelChecker);
	}
	
	TileLoader.TileLoadListener getTileLoadListener() {
		return mTileLoadListener;
	}
	
	private final TileLoader.TileLoadListener mTileLoadListener = new TileLoader.TileLoadListener() {
		
		public Size onGetSize(String resPath, CancelChecker checker)
				throws Throwable {
			// The path is reduced to a content key by RamenKey, and that key, not the raw path, is
			// what the size memo and the caches are indexed by on this path.
			String cacheKey = RamenKey.getContentKey(resPath);
			return getSize(cacheKey, checker);
		}
		
		public void onDrawTile(String resPath, Rect srcRect, Rect dstRect, Bitmap dstBitmap, boolean baseImage,
				CancelChecker checker) throws Throwable {
			String cacheKey = RamenKey.getContentKey(resPath);
			
			if (baseImage) {
				// For base images, a cached full-size copy is tried first.
				Bitmap bmp = getBaseImageFromCache(cacheKey);
				// A thumbnail is used only when neither side of the target exceeds THUMB_MAX_SIZE,
				// so a small cached bitmap is not drawn into a larger target.
				if (bmp == null && dstBitmap.getWidth() <= THUMB_MAX_SIZE
						&& dstBitmap.getHeight() <= THUMB_MAX_SIZE) {
					bmp = getThumbnailFromCache(cacheKey);
				}
				
				if (bmp != null) {
					// A cache hit is drawn at the origin without scaling, and the method returns
					// before any subclass drawing or cache update.
					new Canvas(dstBitmap).drawBitmap(bmp, 0f, 0f, new Paint());
					return;
				}
			}
			
			try {
				if (baseImage) {
					onDrawBaseImage(cacheKey, dstRect, dstBitmap, checker);
				} else {
					BitmapLoader.this.onDrawTile(cacheKey, srcRect, dstRect, dstBitmap, checker);
				}
			} catch (DrawTileError e) {
				// The DrawTileError clause comes first, so that type is handled before the general
				// LoadError clause. For a base image it is rewrapped as DrawBaseTileError; for
				// ordinary tiles it propagates unchanged. Other LoadErrors are wrapped together
				// with srcRect, so the failing region travels with the error.
				throw baseImage ? new DrawBaseTileError(e) : e; 
			} catch (LoadError e) {
				throw baseImage
						? new DrawBaseTileError(e, srcRect)
						: new DrawTileError(e, srcRect);
			}

			// Unlike the public loaders, this path calls the checker directly, so it relies on
			// TileLoader passing a non-null one. Cancelled draws leave the caches untouched.
			if (checker.isCancelled()) {
				return;
			}

			// Only base image draws feed the caches; ordinary tiles stop here.
			if (!baseImage) {
				return;
			}
			
			Bitmap baseBitmap = null;
			
			if (mBaseImageCache != null) {
				// A separate bitmap is cached, so that later drawing into dstBitmap does not alter
				// the cached image.
				baseBitmap = Bitmap.createBitmap(
						dstRect.width(), dstRect.height(),
						Bitmap.Config.ARGB_8888);
				new Canvas(baseBitmap).drawBitmap(dstBitmap, 0f, 0f, new Paint());
				putBaseImageToCache(cacheKey, baseBitmap);
			}
			
			if (mThumbnailCache != null) {
				// A thumbnail is built only when none is cached yet for this key.
				Bitmap thumbnail = getThumbnailFromCache(cacheKey);
				if (thumbnail == null) {
					if (baseBitmap == null) {
						// No base copy exists when the base cache is off, so the thumbnail is
						// drawn straight from dstBitmap, mapping dstRect onto the capped rect.
						Rect thumbnailRect = Calculator.createCappedRect(
								dstRect.width(), dstRect.height(),
								THUMB_MAX_SIZE, THUMB_MAX_SIZE);
						baseBitmap = Bitmap.createBitmap(
								thumbnailRect.width(), thumbnailRect.height(),
								Bitmap.Config.ARGB_8888);
						new Canvas(baseBitmap).drawBitmap(dstBitmap, dstRect, thumbnailRect, new Paint());
						thumbnail = baseBitmap;
					} else if (dstBitmap.getWidth() > THUMB_MAX_SIZE
							|| dstBitmap.getHeight() > THUMB_MAX_SIZE) {
						// Reached when a base copy exists and dstBitmap exceeds THUMB_MAX_SIZE on
						// either side; the copy is rescaled with bilinear filtering.
						Rect thumbnailRect = Calculator.createCappedRect(
								baseBitmap.getWidth(), baseBitmap.getHeight(),
								THUMB_MAX_SIZE, THUMB_MAX_SIZE);
						thumbnail = Bitmap.createScaledBitmap(
								baseBitmap,
								thumbnailRect.width(), thumbnailRect.height(),
								true);
					} else {
						// The base copy is already within the bound, so the same Bitmap object is
						// stored in both caches.
						thumbnail = baseBitmap;
					}
					putThumbnailToCache(cacheKey, thumbnail);
				}
			}
		}
	};
	
	private final Map<String, Size> mSizeCache = new ConcurrentHashMap<String, Size>();

	/**
	 * A cached entry skips the subclass entirely. Failures and null results are never stored, so
	 * they are retried on the next call. Any Throwable from the subclass becomes a GetSizeError.
	 */
	private Size getSize(String resPath, CancelChecker cancelChecker)
			throws GetSizeError {
		Size out = mSizeCache.get(resPath);
		if (out != null) {
			return out;
		}
		
		try {
			out = onGetSize(resPath, cancelChecker);
		} catch (Throwable e) {
			throw GetSizeError.valueOf(resPath, e);
		}
		
		if (out != null) {
			mSizeCache.put(resPath, out);
		}
		
		return out;
	}
	
	/**
	 * These four helpers make a disabled cache behave as a no-op put and a null get.
	 */
	private void putBaseImageToCache(String resPath, Bitmap bitmap) {
		if (mBaseImageCache != null) {
			mBaseImageCache.put(resPath, bitmap);
		}
	}
	
	private Bitmap getBaseImageFromCache(String resPath) {
		return (mBaseImageCache != null) ? mBaseImageCache.get(resPath) : null;
	}

	private void putThumbnailToCache(String resPath, Bitmap bitmap) {
		if (mThumbnailCache != null) {
			mThumbnailCache.put(resPath, bitmap);
		}
	}
	
	private Bitmap getThumbnailFromCache(String resPath) {
		return (mThumbnailCache != null) ? mThumbnailCache.get(resPath) : null;
	}
	
	/**
	 * サイズを取得する。
	 * @param resPath リソースパス
	 * @param cancelChecker キャンセルチェッカー
	 * @return 画像のサイズ
	 * @throws LoadError サイズの取得に失敗した場合に発生
	 */
	protected abstract Size onGetSize(String resPath, CancelChecker cancelChecker)
			throws LoadError;

	/**
	 * タイルを読み込んで描画する。
	 * @param resPath リソースパス
	 * @param srcRect 元画像における範囲
	 * @param dstRect 描画対象の矩形
	 * @param dstBitmap 描画先Bitmap
	 * @param cancelChecker キャンセルチェッカー
	 * @throws LoadError タイルの描画に失敗した場合に発生
	 */
	protected abstract void onDrawTile(String resPath, Rect srcRect, Rect dstRect, Bitmap dstBitmap,
			CancelChecker cancelChecker)
			throws LoadError;

	/**
	 * RGB565フォーマットをサポートするかどうか
	 * @return サポートするならtrue
	 */
	public boolean rgb565Supported() {
		// With this default, load stays at ARGB_8888 even when LoadOptions asks for RGB_565;
		// AbstractBitmapLoader overrides it to return true.
		return false;
	}

	/**
	 * {@link BitmapLoader#load(String, LoadOptions, CancelChecker)}のオプション
	 */
	public static class LoadOptions {
		/**
		 * 幅の指定(0以下なら画像サイズのまま)
		 */
		public int width = 0;
		
		/**
		 * 高さの指定(0以下なら画像サイズのまま)
		 */
		public int height = 0;
		
		/**
		 * RGB565フォーマットで画像を保持
		 */
		public boolean rgb565 = false;
		
		/**
		 * 幅,高さの指定をcapにするか指定するか。
		 */
		public boolean cap = true;
		
		/**
		 * タイルを使わずにベースイメージのみを読み込む
		 */
		public boolean useBaseImage = false;
	}
}
