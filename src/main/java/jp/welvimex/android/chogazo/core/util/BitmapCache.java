/*
 * LRU bitmap cache whose maxSize is counted in kilobytes; each entry weighs its pixel bytes
 * divided by 1024.
 */
package jp.welvimex.android.chogazo.core.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache<T> extends LruCache<T, Bitmap>{
	public BitmapCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	protected int sizeOf(T key, Bitmap value) {
		return value.getRowBytes() * value.getHeight() / 1024;
	}
}
