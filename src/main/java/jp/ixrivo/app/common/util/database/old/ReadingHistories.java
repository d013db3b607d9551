/*
 * Maps one reading-history row for a magazine or an article, flagged by isArticle, as a DBFlow
 * model. The row holds first and latest view dates, names for sorting and five spare string
 * columns. save adds error logging and rethrows; toString dumps every column for debugging.
 */
package jp.ixrivo.app.common.util.database.old;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

/**
 *  コンテント閲覧履歴情報テーブル
 */
@Deprecated
public class ReadingHistories extends BaseModel {

	/** No. */
	public long no;

	/** アカウントID */
	public String accountId;

	/** 記事であるか */
	public boolean isArticle;

	/** コンテントID */
	public String contentId;

	/** 記事ID */
	public String articleId;

	/** 更新情報 */
	public String revision;

	/** 雑誌・記事内のマーカ座標数 */
	public String desc1;

	/** 記事内の画像座標数 */
	public String desc2;

	/** 初回参照日時 */
	public Date startDate;

	/** 最新参照日時 */
	public Date endDate;

	/** 最新PV日時 */
	public String latestPvDate;

	/** 雑誌ID（Article用のID）(ドットつき) */
	public String keyIdString;

	/** 名前 */
	public String magazineName;

	/** 名前のソート対象 */
	public String nameSort;

	/** 定期購読・1冊版 */
	public String rsv1;

	/** 区分2""/ADV */
	public String rsv2;

	/** 項目3 */
	public String rsv3;

	/** 項目4 */
	public String rsv4;

	/** 項目5 */
	public String rsv5;

	@Deprecated
	@Override
	public boolean save() {
		try {
			return super.save();
		} catch (SQLException e) {
			// Logs the account, content and article IDs with the exception at high priority under
			// the common component, then rethrows so the caller still sees the failure.
			LogGenerate.addErrorLog(
					PriorityType.HIGH,
					ComponentCode.MWSDK_COMMON,
					ErrorNo.NO_0702,
					"2,%s,%s,%s,%s",
					accountId, contentId, articleId, e);
			throw e;
		}
	}

	@Deprecated
	@Override
	public String toString() {
		// Lists every field in declaration order. Strings, including latestPvDate, are quoted,
		// while no, isArticle and both Date fields appear through their own toString.
		return "ReadingHistories{" +
				"no=" + no +
				", accountId='" + accountId + '\'' +
                ", isArticle=" + isArticle +
                ", contentId='" + contentId + '\'' +
				", articleId='" + articleId + '\'' +
				", revision='" + revision + '\'' +
				", desc1='" + desc1 + '\'' +
				", desc2='" + desc2 + '\'' +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", latestPvDate='" + latestPvDate + '\'' +
				", keyIdString='" + keyIdString + '\'' +
                ", magazineName='" + magazineName + '\'' +
				", nameSort='" + nameSort + '\'' +
				", rsv1='" + rsv1 + '\'' +
				", rsv2='" + rsv2 + '\'' +
				", rsv3='" + rsv3 + '\'' +
				", rsv4='" + rsv4 + '\'' +
				", rsv5='" + rsv5 + '\'' +
				'}';
	}
}
