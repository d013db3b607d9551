/*
 * Holds one record linking a content item, given by product, content type and segment, to a
 * creator id. It offers class-wide read and write locks, obtained from DatabaseUtility, for
 * callers that guard access to this data.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

/**
 * ユーザーが所有するコンテンツに紐づくクリエータのレコードを表すモデルです。<br>
 */
public class OwnedCreator extends BaseModel
{
	/**
	 * Both lock fields and the two lock methods obtain their locks from DatabaseUtility, keyed by
	 * this class.
	 */
	public static final Lock READ_LOCK = DatabaseUtility.getReadLock(OwnedCreator.class);

	public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(OwnedCreator.class);

	public static AutoCloseableLock readLock()
	{
		return DatabaseUtility.readLock(OwnedCreator.class);
	}

	public static AutoCloseableLock writeLock()
	{
		return DatabaseUtility.writeLock(OwnedCreator.class);
	}

	/** 商材ID */
	public String productId;

	/** コンテンツ種別コード */
	public int contentType;

	/** 巻数 */
	public String segmentNo;

	/** クリエータID */
	public String creatorId;

	/**
	 * すべての列に値を設定するコンストラクタです。
	 *
	 * @param productId 商材ID
	 * @param contentType コンテンツ種別コード
	 * @param segmentNo 巻数
	 * @param creatorId クリエータID
	 */
	public OwnedCreator(String productId, int contentType, String segmentNo, String creatorId)
	{
		super();

		this.productId = productId;
		this.contentType = contentType;
		this.segmentNo = segmentNo;
		this.creatorId = creatorId;
	}

	/**
	 * デフォルトコンストラクタです。<br>
	 */
	public OwnedCreator()
	{
		// The no-argument form leaves contentType at 0 and the three strings null.
		super();
	}
}
