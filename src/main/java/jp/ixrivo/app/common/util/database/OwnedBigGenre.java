/*
 * Holds one owned_big_genre row, which links a content item (given by product, content type and
 * segment) to one big genre. It also offers class-wide read and write locks for callers that guard
 * access to this table.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

/**
 * owned_big_genreテーブルのレコードを表すモデルです。<br>
 * これは、ユーザーが所有するコンテンツの大ジャンルを管理します。<br>
 */
public class OwnedBigGenre extends BaseModel
{
	/**
	 * Both locks come from DatabaseUtility, keyed by this class. readLock() and writeLock() return
	 * wrapped locks from the same utility for the same class.
	 */
	public static final Lock READ_LOCK = DatabaseUtility.getReadLock(OwnedBigGenre.class);

	public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(OwnedBigGenre.class);

	public static AutoCloseableLock readLock()
	{
		return DatabaseUtility.readLock(OwnedBigGenre.class);
	}

	public static AutoCloseableLock writeLock()
	{
		return DatabaseUtility.writeLock(OwnedBigGenre.class);
	}

	/** プライマリーキー：商材ID */
	public String productId;

	/** プライマリーキー：コンテンツ種別コード */
	public int contentType;

	/** プライマリーキー：巻数 */
	public String segmentNo;

	/** プライマリーキー：大ジャンルID */
	public String bigGenreId;

	/**
	 * すべての列に値を設定するコンストラクタです。
	 *
	 * @param productId 商材ID
	 * @param contentType コンテンツ種別コード
	 * @param segmentNo 巻数
	 * @param bigGenreId 大ジャンルID
	 */
	public OwnedBigGenre(String productId, int contentType, String segmentNo, String bigGenreId)
	{
		super();

		this.productId = productId;
		this.contentType = contentType;
		this.segmentNo = segmentNo;
		this.bigGenreId = bigGenreId;
	}

	/**
	 * デフォルトコンストラクタです。<br>
	 */
	public OwnedBigGenre()
	{
		// OwnedBigGenre_Table.newInstance calls this no-argument constructor, after which
		// loadFromCursor fills the fields.
		super();
	}
}
