/*
 * Maps one saved clipping row (account, content, page position, actual size, coordinates and
 * article data) as a DBFlow model whose save adds error logging and rethrows.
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
 * クリッピング情報テーブル
 */
@Deprecated
public class Clippings extends BaseModel {

    /** アカウントID + クリッピングID */
    public String accountId;

    /** クリッピングID */
    public String clippingId;

    /** コンテントID */
    public String contentId;

    /** 連番 */
    public String no;

    /** 保存日付 */
    public Date saveDate;

    /** ページID */
    public String pageNo;

    /** 保存画像のオーダー */
    public int pageOrder;

    /** ページ通番（TOCにおける記事単位のオーダー） */
    public String pageSpread;

    /** 実サイズ高さ */
    public long actualSizeH;

    /** 実サイズ幅 */
    public long actualSizeW;

    /** 座標１ */
    public String desc1;

    /** 座標２ */
    public String desc2;

    /** 最大ページ数 */
    public long totalPage;

    /** ページ数 */
    public String pageSum;

    /** タイプ（Favorites：マルチ、記事：シングル*/
    public String serviceType;

    /** 更新情報 */
    public String revision;

    /** 記事ID */
    public String articleId;

    /** EPUBの種類 fix/flow */
    public String epubType;

    /**
     * Only an SQLException is intercepted; the result of the inherited save is returned unchanged.
     */
    @Override
    @Deprecated
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // The log's first field joins accountId and clippingId with no separator, so "acc" and
            // "c01" give "accc01". pageOrder fills the %d slot, so it must stay an integer type.
            LogGenerate.addErrorLog(
                    PriorityType.HIGH,
                    ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_0801,
                    "2,%s,%s,%d,%s",
                    accountId + clippingId, contentId, pageOrder, e);
            // Rethrown so callers still see the failed write.
            throw e;
        }
    }
}
