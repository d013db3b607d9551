/*
 * Describes one tile in final fields: its key, its power-of-two bitmap edge, its copy source and
 * destination, the area actually drawn, and whether it is a base tile. Both equals and hashCode
 * cover all seven fields.
 */
package jp.welvimex.android.ramen;

import android.graphics.Rect;

/*package*/class TileInfo {

	/** タイルを一意に判断する為のキー。 */
	final String mKey;

	/** タイルのBitmapの一辺のサイズ（2の累乗）。 */
	final int mSize;

	/**
	 * 画像の切り出しに使用する元画像の矩形領域。
	 * こちらに指定された領域のbuffer画像が生成され、
	 * {@link #mDst}の指定箇所に書き込みが行われる。
	 */
	final Rect mSrc;

	/** 画像のコピー先矩形領域。 */
	final Rect mDst;

	/**
	 * 実際に描画する領域。<br>
	 * {@link #mSrc}/{@link #mDst}は{@link TileInfo#mKey}でTileCacheクラスの中でキャッシュされるので
	 * 同じものでも、画面外だったり表示する領域が異なる可能性がある。<br>
	 * そのための表示する領域。
	 */
	final Rect mDrawDst;

	/** {@link #mDrawDst}の取得元領域。 */
	final Rect mDrawSrc;

	/** ベースタイルかどうか。 */
	final boolean mIsBaseTile;

	/**
	 * Short form for a base tile whose draw area is its copy area; the same Rect objects are
	 * reused for both.
	 */
	TileInfo(String key, int size, Rect src, Rect dst) {
		this(key, size, src, dst, src, dst, true);
	}

	TileInfo(String key, int size, Rect src, Rect dst,
			Rect drawSrc, Rect drawDst, boolean isBaseTile) {
		if (key == null || src == null || dst == null
				|| drawSrc == null || drawDst == null) {
			throw new IllegalArgumentException();
		}
		// Calculator.isPower2 also rejects zero and negatives; for example, 256 passes and 300
		// throws.
		if (!Calculator.isPower2(size)) {
			throw new IllegalArgumentException("size is not a power of 2");
		}
		mKey = key;
		mSize = size;
		mSrc = src;
		mDst = dst;
		mDrawSrc = drawSrc;
		mDrawDst = drawDst;
		mIsBaseTile = isBaseTile;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (obj instanceof TileInfo) {
			TileInfo info = (TileInfo) obj;
			return mKey.equals(info.mKey)
					&& mSize == info.mSize
					&& mSrc.equals(info.mSrc)
					&& mDst.equals(info.mDst)
					&& mDrawSrc.equals(info.mDrawSrc)
					&& mDrawDst.equals(info.mDrawDst)
					&& mIsBaseTile == info.mIsBaseTile;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Combines every field compared in equals with the usual 31 multiplier, so equal instances
		// hash equally; 1231 and 1237 are the customary boolean hash values.
		int hash = 17;
		hash = 31 * hash + mKey.hashCode();
		hash = 31 * hash + mSize;
		hash = 31 * hash + mSrc.hashCode();
		hash = 31 * hash + mDst.hashCode();
		hash = 31 * hash + mDrawSrc.hashCode();
		hash = 31 * hash + mDrawDst.hashCode();
		hash = 31 * hash + (mIsBaseTile ? 1231 : 1237);
		return hash;
	}
}
