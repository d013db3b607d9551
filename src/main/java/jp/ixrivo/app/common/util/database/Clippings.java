/*
 * Holds one row of the Clippings table in public fields that the adapter reads and writes
 * directly, and wraps save so that a database failure is logged before it is passed on.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

public class Clippings extends BaseModel {
	public String no; //通番(PK)

	public String accountId;

	public String clippingId;

	public Date saveDate; //保存日付

	public int pageOrder;

	public long totalPage; //総頁数

	public long actualSizeW;

	public long actualSizeH;

	public String articleId;

	public String contentId;

	public String desc1;

	public String desc2;

	public String revision;

	public String epubType;

	public String serviceType;

	public String pageSpread;

	public String pageSum;

	public String pageNo;

	/**
	 * An SQLException is logged with high priority and then rethrown unchanged. The log joins
	 * accountId and clippingId with no separator, so "a1" and "c9" appear as "a1c9".
	 */
	@Override
	public boolean save() {
		try {
			return super.save();
		} catch (SQLException sqlException) {
			LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0801, "2,%s,%s,%d,%s",
					new Object[]{accountId + clippingId, contentId, pageOrder, sqlException});

			throw sqlException;
		}
	}


}
