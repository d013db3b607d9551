package jp.ixrivo.app.core.content.cdb;

/**
 * CDBの要素（キーとデータ）を保持するクラス
 */
public final class CdbElement {
	/** 要素のキーを保持する */
	private byte[] key_;

	/** 要素のデータを保持する */
	private byte[] data_;

	/**
	 * コンストラクタ。
	 * @param key 要素のキー
	 * @param data 要素のデータ
	 */
	public CdbElement(final byte[] key, final byte[] data) {
		super();
		// The arrays are stored by reference and the getters return them as is, so a caller's
		// changes show through.
		key_ = key;
		data_ = data;
	}

	/**
	 * キーを取得する。
	 * @return キー
	 */
	public final byte[] getKey() {
		return key_;
	}

	/**
	 * データを取得する。
	 * @return データ
	 */
	public final byte[] getData() {
		return data_;
	}
}
