/*
 * Each size doubles the last, so one LARGE tile spans four MEDIUM tiles.
 */
package jp.welvimex.android.ramen;

/**
 * タイル1枚の一辺のピクセル数.
 */
public enum TileSize {
	SMALL(256),
	MEDIUM(512),
	LARGE(1024);

	public final int value;

	TileSize(int value) {
		this.value = value;
	}
}
