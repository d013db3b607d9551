/*
 * Holds one saved clipping row as public fields and persists it through DBFlow's BaseModel. Its
 * save call is wrapped so that a database failure is logged before it propagates. Column mapping,
 * the key and the defaults are handled by ClippingsV2_Table, which reads and writes these fields
 * directly. Renaming or retyping a field here needs the matching change there.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

public class ClippingsV2 extends BaseModel {
    /** ID */
    public String no;

    /** アカウントID */
    public String accountId;

    /** クリップID */
    public String clippingId;

    /** 保存日時 */
    public Date saveDate;

    /** ページNO */
    public int pageOrder;

    /** 合計ページ数 */
    public long totalPage;

    /** 表示サイズ幅 */
    public long actualSizeW;

    /** 表示サイズ高さ */
    public long actualSizeH;

    /** 商品セグメントid */
    public String productSegmentId;

    /** 商品ID */
    public String productId;

    /** 管理情報１ */
    public String desc1;

    /** 管理情報２ */
    public String desc2;

    /** リビジョン */
    public String revision;

    /** EPUBタイプ */
    public String epubType;

    /** 配信タイプ */
    public String serviceType;

    /** ページ見開き情報 */
    public String pageSpread;

    /** 合計ページ数 */
    public String pageSum;

    /** ページ */
    public String pageNo;

    /** コンテンツタイプ */
    public int contentType;

    /** セグメントNo */
    public String segmentNo;


    @Override
    public boolean save() {
        // android.database.SQLException is unchecked, so the catch only adds logging. Rethrowing
        // the same exception leaves the caller's view of the failure unchanged, and no false is
        // returned in its place.
        try {
            return super.save();
        } catch (SQLException exception) {
            // Account and clipping IDs are joined with no separator into one log argument: "acc1"
            // and "c9" give "acc1c9". A null ID appears as the text "null".
            String replaceString = accountId + clippingId;

            // The arguments follow the order of the format's placeholders: the joined IDs, the
            // product ID, the page order as the integer slot, then the exception.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0801, "2,%s,%s,%d,%s",
                    new Object[] {replaceString, productId, pageOrder, exception});
            throw exception;
        }
    }

    @Override
    public String toString() {
        // Each String field is wrapped in single quotes, so a null shows as 'null'. contentType is
        // an int yet is quoted the same way.
        return "ClippingsV2{" +
                "no='" + no + '\'' +
                ", accountId='" + accountId + '\'' +
                ", clippingId='" + clippingId + '\'' +
                ", saveDate=" + saveDate +
                ", pageOrder=" + pageOrder +
                ", totalPage=" + totalPage +
                ", actualSizeW=" + actualSizeW +
                ", actualSizeH=" + actualSizeH +
                ", productSegmentId='" + productSegmentId + '\'' +
                ", productId='" + productId + '\'' +
                ", desc1='" + desc1 + '\'' +
                ", desc2='" + desc2 + '\'' +
                ", revision='" + revision + '\'' +
                ", epubType='" + epubType + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", pageSpread='" + pageSpread + '\'' +
                ", pageSum='" + pageSum + '\'' +
                ", pageNo='" + pageNo + '\'' +
                ", contentType='" + contentType + '\'' +
                ", segmentNo='" + segmentNo + '\'' +
                '}';
    }
}
