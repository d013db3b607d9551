/*
 * Maps one favorite download-state row, keyed by keyString, account, magazine and content, as a
 * DBFlow model. A static read/write lock pair lets callers guard access to these rows.
 */
package jp.ixrivo.app.common.util.database.old;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

/**
 * お気に入り状態保持テーブル
 */
@Deprecated
public class FavoriteDownloads extends BaseModel {

	/** ロックオブジェクト */
	private static final ReadWriteLock sFavoriteInfoLock = new ReentrantReadWriteLock();

	/** 読み込み用ロック */
	public static final Lock readLock = sFavoriteInfoLock.readLock();

	/** 書き込み用ロック */
	public static final Lock writeLock = sFavoriteInfoLock.writeLock();

	/** No */
	public long no;

	/** keyString */
	public String keyString;

	/** アカウントID */
	public String accountId;

	/** 雑誌ID */
	public String magazineId;

	/** コンテントID */
	public String contentId;

	@Override
	public boolean save() {
		try {
			return super.save();
		} catch (SQLException e) {
			// Unlike the other tables here, this one logs through addErrorLogOnce. It records the
			// key string, the content ID and the exception, then rethrows the exception to the
			// caller.
			LogGenerate.addErrorLogOnce(
					PriorityType.HIGH,
					ComponentCode.MWSDK_COMMON,
					ErrorNo.NO_1701,
					"2,%s,%s,%s",
					keyString, contentId, e);
			throw e;
		}
	}

	@Override
	public String toString() {
		// Prints every field, quoting the strings.
		return "FavoriteDownloads{" +
				"no=" + no +
				", keyString='" + keyString + '\'' +
				", accountId='" + accountId + '\'' +
				", magazineId='" + magazineId + '\'' +
				", contentId='" + contentId + '\'' +
				'}';
	}
}
