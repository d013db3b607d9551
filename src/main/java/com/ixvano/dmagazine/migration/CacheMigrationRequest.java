package com.ixvano.dmagazine.migration;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/** キャッシュマイグレーションリクエスト。 */
public class CacheMigrationRequest extends DownloadRequest {
	/**
	 * コールバック。
	 */
	public static interface Callback {
		/**
		 * マイグレーションが終了された際に呼び出される。
		 *
		 * @param success 成功した場合true
		 */
		public void onMigrationFinished(boolean success);
	}

	/** コールバック。 */
	private CacheMigrationRequest.Callback mCallback;

	/** ソースファイルパス。 */
	private String mSrcPath;
	/**
	 * 暗号化の必要があるかどうか。
	 */
	private boolean mNeedsEncrypt;

	/**
	 * {@link CacheMigrationRequest}クラスのインスタンスを生成する。
	 *
	 * @param contentId コンテントID
	 * @param srcPath ソースパス
	 * @param localPath ローカルパス
	 * @param needsEncrypt 暗号化が必要な場合true
	 */
	CacheMigrationRequest(String contentId, String srcPath, String localPath, boolean needsEncrypt) {
		// Used by requestCache, which passes no callback.
		this(contentId, srcPath, localPath, needsEncrypt, null);
	}

	/**
	 * {@link CacheMigrationRequest}クラスのインスタンスを生成する。
	 *
	 * @param contentId コンテントID
	 * @param srcPath ソースパス
	 * @param localPath ローカルパス
	 * @param needsEncrypt 暗号化が必要な場合true
	 * @param callback マイグレーションコールバック
	 */
	public CacheMigrationRequest(String contentId, String srcPath, String localPath, boolean needsEncrypt, Callback callback) {
		// localPath becomes the request path, which is the migration destination. The priority is
		// always MIDDLE.
		super(localPath, contentId, Priority.MIDDLE, null);
		mSrcPath = srcPath;
		mNeedsEncrypt = needsEncrypt;
		mCallback = callback;
	}

	/**
	 * ソースパスを取得する。
	 *
	 * @return ソースパス
	 */
	public String getSrcPath() {
		return mSrcPath;
	}

	/**
	 * 暗号化が必要かどうかを取得する。
	 *
	 * @return 暗号化が必要な場合true
	 */
	public boolean needsEncrypt() {
		return mNeedsEncrypt;
	}

	public CacheMigrationRequest.Callback getCallback() {
		return mCallback;
	}

	@Override
	public String toString() {
		return "CacheMigrationRequest{" + mSrcPath + "} " + super.toString();
	}
	@Override
	public String getQueueType() {
		// Ties every migration request to the queue named MG_FIFO.
		return CacheMigrationQueue.NAME;
	}
}
