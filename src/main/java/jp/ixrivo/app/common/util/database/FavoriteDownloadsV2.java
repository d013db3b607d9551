/*
 * Holds one favorite-download row for DBFlow and overrides save so that an SQLException is logged
 * with the row's key and product before being rethrown. The static read and write locks come from
 * one lock pair shared by every instance; save itself does not take them.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

public class FavoriteDownloadsV2 extends BaseModel {

	private static final ReadWriteLock sFavoriteInfoLock = new ReentrantReadWriteLock();
	public static final Lock readLock = sFavoriteInfoLock.readLock();
	public static final Lock writeLock = sFavoriteInfoLock.writeLock();

	public long no;

	public String keyString;

	public String seriesTagId;

	public String accountId;

	public String productId;

	public int contentType;

	public int seriesType;

	public String segmentNo;

	@Override
	public boolean save() {
		try {
			return super.save();
		} catch (SQLException exception) {
			// Logged once at high priority with keyString, productId and the exception; rethrowing
			// keeps the failure visible to the caller.
			LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1701, "2,%s,%s,%s", keyString, productId, exception);
			throw exception;
		}
	}

}
