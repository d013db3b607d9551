/*
 * Describes one row of the owned_product_info table, keyed by product id, content type and segment
 * number. The other fields are optional columns, and the file sizes are Integer so that a missing
 * size stays null. The static lock fields and the readLock and writeLock helpers all come from
 * DatabaseUtility, keyed by this class, for guarding reads and writes of this table.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

/**
 * 所持作品販売情報テーブル
 */
@Table(database = MwDatabase.class,allFields = true)
@SuppressWarnings("deprecation")
public class OwnedProductInfo extends BaseModel
{
    /** 読み取りロック */
    public static final Lock READ_LOCK = DatabaseUtility.getReadLock(OwnedProductInfo.class);
    /** 書き込みロック */
    public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(OwnedProductInfo.class);
    
    /** 所持作品ID */
    @PrimaryKey
    public String productId;
    /** 所持作品コンテンツタイプ */
    @PrimaryKey
    public int contentType;
    /** 所持作品話番号 */
    @PrimaryKey
    public String segmentNo;
    /** 作品名 */
    @Column
    public String contentName;
    /** 作品用予備項目1 */
    @Column
    public String reserve1;
    /** 作品用予備項目2 */
    @Column
    public String reserve2;
    /** 作品用予備項目3 */
    @Column
    public String reserve3;
    /** 販売開始日時 */
    @Column
    public String saleStartTime;
    /** 販売停止日時 */
    @Column
    public String saleStopTime;
    /** シリーズ表示順 */
    @Column
    public String seriesSort;
    /** シリーズタグ */
    @Column
    public String seriesTagId;
    /** 最終保存日時 */
    @Column
    public String lastSaveTime;
    /** x図ファイルサイズ */
    @Column
    public Integer xFileSize;
    /** p図ファイルサイズ */
    @Column
    public Integer pFileSize;

    /** i図ファイルサイズ */
    @Column
    public Integer iFileSize;

    /**
     * コンストラクター
     * 
     * @param productId 対象の作品ID
     * @param contentType 対象の作品コンテンツタイプ
     * @param segmentNo 対象の作品話番号
     */
    public OwnedProductInfo(String productId, int contentType, String segmentNo) {
        // Sets only the three key fields; every other column stays null until assigned, so saving
        // straight away stores a row holding just its key.
        this.productId = productId;
        this.contentType = contentType;
        this.segmentNo = segmentNo;
    }

    /**
     * コンストラクター
     */
    public OwnedProductInfo() {
    }
    
    /**
     * 読み取りロック取得
     * @return AutoCloseableLock
     */
    public static AutoCloseableLock readLock() {
        // Delegates to DatabaseUtility, passing this class to select the table's read lock.
        return DatabaseUtility.readLock(OwnedProductInfo.class);
    }
    
    /**
     * 書き込みロック取得
     * @return AutoCloseableLock
     */
    public static AutoCloseableLock writeLock() {
        // Delegates to DatabaseUtility in the same way to select the table's write lock.
        return DatabaseUtility.writeLock(OwnedProductInfo.class);
    }
}
