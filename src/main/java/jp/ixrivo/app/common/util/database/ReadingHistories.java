/*
 * One row of the ReadingHistories table held as public fields, which ReadingHistories$Adapter
 * reads and writes. save delegates to BaseModel and, on SQLException, logs the account, content
 * and article IDs before rethrowing.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

/**
 * 読了履歴管理テーブルマッピング.
 */
public class ReadingHistories extends BaseModel {

    /**
     * No(AutoIncrement).
     */
    public long no;

    /**
     * アカウントID.
     */
    public String accountId;

    /**
     * 記事か否か(true/false).
     */
    public boolean isArticle;

    /**
     * コンテンツID.
     */
    public String contentId;

    /**
     * 記事ID.
     */
    public String articleId;

    /**
     * リビジョン.
     */
    public String revision;

    /**
     * desc1 and desc2 have no converter and are stored as TEXT.
     */
    public String desc1;

    public String desc2;

    /**
     * 開始日時.
     */
    public Date startDate;

    /**
     * 終了日時.
     */
    public Date endDate;

    /**
     * Kept as a String rather than a Date, so it is stored and loaded as text without conversion.
     */
    public String latestPvDate;

    /**
     * keyIdの文字列.
     */
    public String keyIdString;

    /**
     * 雑誌名.
     */
    public String magazineName;

    /**
     * ソート用の雑誌名.
     */
    public String nameSort;

    /**
     * 予備1.
     */
    public String rsv1;

    /**
     * 予備2.
     */
    public String rsv2;

    /**
     * 予備3.
     */
    public String rsv3;

    /**
     * 予備4.
     */
    public String rsv4;

    /**
     * 予備5.
     */
    public String rsv5;

    /**
     * The result and any other exception come unchanged from super.save; only SQLException is
     * intercepted, and only to log it.
     */
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch(SQLException e) {
            /**
             * (ERROR)ReadingHistories保存エラー<br>
             * String.format : accountId, contentId, articleId, SQLException<br>
             */
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0702,
                    "2,%s,%s,%s,%s", this.accountId, this.contentId, this.articleId, e);
            // Rethrowing keeps the failure visible to the caller, since the log entry by itself
            // does not signal it.
            throw e;
        }
    }
}
