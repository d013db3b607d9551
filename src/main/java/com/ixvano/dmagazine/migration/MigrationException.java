package com.ixvano.dmagazine.migration;

/**
 * マイグレーション例外。
 */
public class MigrationException extends Exception {

	/** エラー:容量不足 */
	public static final int CAPACITY_SHORTAGE = 1;
	/** API処理エラー */
	public static final int API_ERROR = 2;

	/** サーバー返答 */
	private String result = null;

	/** エラー状態 */
	private int reason = -1;

	/**
	 * マイグレーション例外を作成する。
	 *
	 * @param message メッセージ
	 * @param reason エラー状態
	 */
	public MigrationException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	/**
	 * マイグレーション例外を作成する。
	 *
	 * @param message メッセージ
	 * @param cause 原因
	 */
	public MigrationException(String message, Throwable cause) {
		// With a cause, reason stays -1 and result stays null.
		super(message, cause);
	}

	/**
	 * マイグレーション例外を作成する。
	 *
	 * @param message メッセージ
	 * @param reason エラー状態
	 * @param result サーバー返答
	 */
	public MigrationException(String message, int reason, String result) {
		super(message);
		this.reason = reason;
		this.result = result;
	}

	/**
	 * エラー状態を取得する。
	 *
	 * @return エラー状態
	 */
	public int getReason() {
		// -1 unless a constructor taking a reason was used.
		return reason;
	}

	/**
	 * サーバー返答を取得する。
	 *
	 * @return サーバー返答
	 */
	public String getResult() {
		// Null unless the three-argument constructor was used.
		return result;
	}
}
