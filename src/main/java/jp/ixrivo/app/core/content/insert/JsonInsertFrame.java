/*
 * Data holder for one insert frame: its ID, EPUB type, expiry date and period, update time and
 * list of JsonInsertInfo entries, all stored as strings except the list. InsertFrameManager keys
 * frames by ID and EPUB type, and the generated mapper reads and writes these fields.
 */
package jp.ixrivo.app.core.content.insert;

import java.util.ArrayList;
import java.util.List;

/**
 * 支援情報
 */
public class JsonInsertFrame {
    /**
     * Match the keys the mapper writes and reads, for example insertframe_id for mInsertFrameID.
     */
    public static final String FIELD_EPUB_TYPE = "epub_type";
    public static final String FIELD_EXPIRE_DATE = "expire_date";
    public static final String FIELD_EXPIRE_PERIOD = "expire_period";
    public static final String FIELD_INFOS = "infos";
    public static final String FIELD_INSERT_FRAME_ID = "insertframe_id";
    public static final String FIELD_UPDATE_DATE = "update_date";

    /**
     * 支援テーブルID
     */
    protected String mInsertFrameID;

    /**
     * Epubの種別
     */
    protected String mEpubType;

    /**
     * 有効期限:表示終了日時
     */
    protected String mExpireDate;

    /**
     * 有効期限:表示期間(終了後)
     */
    protected String mExpirePeriod;

    /**
     * 支援情報更新日時
     */
    protected String mUpdateDate;

    /**
     * 支援情報
     */
    protected List<JsonInsertInfo> mInfos;

    /**
     * コンストラクタ
     */
    public JsonInsertFrame() {
        // Fields start empty rather than null, so a frame built here serializes every field; the
        // mapper may later set any of them to null.
        this.mInsertFrameID = "";
        this.mEpubType = "";
        this.mExpireDate = "";
        this.mExpirePeriod = "";
        this.mUpdateDate = "";
        this.mInfos = new ArrayList<>();
    }

    /**
     * コンストラクタ
     *
     * @param src 元になるフレーム情報
     */
    public JsonInsertFrame(JsonInsertFrame src) {
        this.mInsertFrameID = src.getInsertFrameID();
        this.mEpubType = src.getEpubType();
        this.mExpireDate = src.getExpireDate();
        this.mExpirePeriod = src.getExpirePeriod();
        this.mUpdateDate = src.getUpdateDate();
        // The infos list is shared with src, not copied, so adding to one frame's list changes the
        // other's; the string fields are immutable and need no copying.
        this.mInfos = src.getInfos();
    }

    public String getInsertFrameID() {
        return mInsertFrameID;
    }

    public void setInsertFrameID(String insertFrameID) {
        this.mInsertFrameID = insertFrameID;
    }

    public String getEpubType() {
        return mEpubType;
    }

    public void setEpubType(String epubType) {
        this.mEpubType = epubType;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public void setExpireDate(String expireDate) {
        this.mExpireDate = expireDate;
    }

    public String getExpirePeriod() {
        return mExpirePeriod;
    }

    public void setExpirePeriod(String expirePeriod) {
        this.mExpirePeriod = expirePeriod;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.mUpdateDate = updateDate;
    }

    public List<JsonInsertInfo> getInfos() {
        return mInfos;
    }

    public void setInfos(List<JsonInsertInfo> infos) {
        this.mInfos = infos;
    }
}
