/*
 * Maps the Clippings model to and from one SQLite table for the DBFlow library. Writes go either
 * through a compiled INSERT, whose eighteen placeholders bindToStatement fills in the column order
 * of getInsertStatementQuery, or through ContentValues keyed by the column names of
 * getCreationQuery. Reads go through loadFromCursor, which fills only the columns the cursor
 * carries. The text column no is the single primary key and also the caching id, so exists,
 * getPrimaryModelWhere and the cache all identify a row by that one value.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;

/**
 * Holds no fields, so every method works only from its arguments.
 */
public final class Clippings$Adapter extends ModelAdapter<Clippings> {

	@Override
	public Class<Clippings> getModelClass() {
		return Clippings.class;
	}

	/**
	 * Placeholder index n here must be the nth column listed in getInsertStatementQuery, so adding
	 * or reordering a column means changing both methods together. String and Date fields bind
	 * NULL when null. The four numeric fields are primitives and always bind a number, which is 0
	 * for a model whose fields were never set.
	 */
	@Override
	public void bindToStatement(SQLiteStatement sqLiteStatement, Clippings clippings) {
		if (clippings.no != null) {
			sqLiteStatement.bindString(1, clippings.no);
		} else {
			sqLiteStatement.bindNull(1);
		}
		if (clippings.accountId != null) {
			sqLiteStatement.bindString(2, clippings.accountId);
		} else {
			sqLiteStatement.bindNull(2);
		}
		if (clippings.clippingId != null) {
			sqLiteStatement.bindString(3, clippings.clippingId);
		} else {
			sqLiteStatement.bindNull(3);
		}
		// The Date goes through the type converter FlowManager has registered for Date, and the
		// result is cast to Long, so that converter must hand back a Long or this line throws
		// ClassCastException. When the converted value is null, the column is bound as NULL.
		Object long_SAVEDATE = FlowManager.getTypeConverterForClass(Date.class).getDBValue(clippings.saveDate);
		if (long_SAVEDATE != null) {
			sqLiteStatement.bindLong(4, (Long) long_SAVEDATE);
		} else {
			sqLiteStatement.bindNull(4);
		}
		// pageOrder is an int widened to long; it lands in an INTEGER column just like the long
		// fields that follow.
		sqLiteStatement.bindLong(5, (long) clippings.pageOrder);
		sqLiteStatement.bindLong(6, clippings.totalPage);
		sqLiteStatement.bindLong(7, clippings.actualSizeW);
		sqLiteStatement.bindLong(8, clippings.actualSizeH);
		if (clippings.articleId != null) {
			sqLiteStatement.bindString(9, clippings.articleId);
		} else {
			sqLiteStatement.bindNull(9);
		}
		if (clippings.contentId != null) {
			sqLiteStatement.bindString(10, clippings.contentId);
		} else {
			sqLiteStatement.bindNull(10);
		}
		if (clippings.desc1 != null) {
			sqLiteStatement.bindString(11, clippings.desc1);
		} else {
			sqLiteStatement.bindNull(11);
		}
		if (clippings.desc2 != null) {
			sqLiteStatement.bindString(12, clippings.desc2);
		} else {
			sqLiteStatement.bindNull(12);
		}
		if (clippings.revision != null) {
			sqLiteStatement.bindString(13, clippings.revision);
		} else {
			sqLiteStatement.bindNull(13);
		}
		if (clippings.epubType != null) {
			sqLiteStatement.bindString(14, clippings.epubType);
		} else {
			sqLiteStatement.bindNull(14);
		}
		if (clippings.serviceType != null) {
			sqLiteStatement.bindString(15, clippings.serviceType);
		} else {
			sqLiteStatement.bindNull(15);
		}
		if (clippings.pageSpread != null) {
			sqLiteStatement.bindString(16, clippings.pageSpread);
		} else {
			sqLiteStatement.bindNull(16);
		}
		if (clippings.pageSum != null) {
			sqLiteStatement.bindString(17, clippings.pageSum);
		} else {
			sqLiteStatement.bindNull(17);
		}
		if (clippings.pageNo != null) {
			sqLiteStatement.bindString(18, clippings.pageNo);
		} else {
			sqLiteStatement.bindNull(18);
		}
	}


	/**
	 * Writes the same values as bindToStatement, but keyed by column name, so order does not
	 * matter here; each key must match a column in getCreationQuery. Null references go in through
	 * putNull, so the key is present with a NULL value rather than left out.
	 */
	@Override
	public void bindToContentValues(ContentValues contentValues,
									Clippings clippings) {
		if (clippings.no != null) {
			contentValues.put("no", clippings.no);
		} else {
			contentValues.putNull("no");
		}
		if (clippings.accountId != null) {
			contentValues.put("accountId", clippings.accountId);
		} else {
			contentValues.putNull("accountId");
		}
		if (clippings.clippingId != null) {
			contentValues.put("clippingId", clippings.clippingId);
		} else {
			contentValues.putNull("clippingId");
		}
		Object long_SAVEDATE = FlowManager.getTypeConverterForClass(Date.class).getDBValue(clippings.saveDate);
		if (long_SAVEDATE != null) {
			contentValues.put("saveDate", (Long) long_SAVEDATE);
		} else {
			contentValues.putNull("saveDate");
		}
		// Integer.valueOf selects the Integer overload of put; the next three use Long to match
		// their long fields.
		contentValues.put("pageOrder", Integer.valueOf(clippings.pageOrder));
		contentValues.put("totalPage", Long.valueOf(clippings.totalPage));
		contentValues.put("actualSizeW", Long.valueOf(clippings.actualSizeW));
		contentValues.put("actualSizeH", Long.valueOf(clippings.actualSizeH));
		if (clippings.articleId != null) {
			contentValues.put("articleId", clippings.articleId);
		} else {
			contentValues.putNull("articleId");
		}
		if (clippings.contentId != null) {
			contentValues.put("contentId", clippings.contentId);
		} else {
			contentValues.putNull("contentId");
		}
		if (clippings.desc1 != null) {
			contentValues.put("desc1", clippings.desc1);
		} else {
			contentValues.putNull("desc1");
		}
		if (clippings.desc2 != null) {
			contentValues.put("desc2", clippings.desc2);
		} else {
			contentValues.putNull("desc2");
		}
		if (clippings.revision != null) {
			contentValues.put("revision", clippings.revision);
		} else {
			contentValues.putNull("revision");
		}
		if (clippings.epubType != null) {
			contentValues.put("epubType", clippings.epubType);
		} else {
			contentValues.putNull("epubType");
		}
		if (clippings.serviceType != null) {
			contentValues.put("serviceType", clippings.serviceType);
		} else {
			contentValues.putNull("serviceType");
		}
		if (clippings.pageSpread != null) {
			contentValues.put("pageSpread", clippings.pageSpread);
		} else {
			contentValues.putNull("pageSpread");
		}
		if (clippings.pageSum != null) {
			contentValues.put("pageSum", clippings.pageSum);
		} else {
			contentValues.putNull("pageSum");
		}
		if (clippings.pageNo != null) {
			contentValues.put("pageNo", clippings.pageNo);
		} else {
			contentValues.putNull("pageNo");
		}
	}


	/**
	 * Builds exactly the same ContentValues as bindToContentValues, including the key column no,
	 * so an insert through this path carries the caller's own no. A change to either method has to
	 * be copied to the other, or inserts and updates will write different columns.
	 */
	@Override
	public void bindToInsertValues(ContentValues contentValues,
								   Clippings clippings) {
		if (clippings.no != null) {
			contentValues.put("no", clippings.no);
		} else {
			contentValues.putNull("no");
		}
		if (clippings.accountId != null) {
			contentValues.put("accountId", clippings.accountId);
		} else {
			contentValues.putNull("accountId");
		}
		if (clippings.clippingId != null) {
			contentValues.put("clippingId", clippings.clippingId);
		} else {
			contentValues.putNull("clippingId");
		}
		Object long_SAVEDATE = FlowManager.getTypeConverterForClass(Date.class).getDBValue(clippings.saveDate);
		if (long_SAVEDATE != null) {
			contentValues.put("saveDate", (Long) long_SAVEDATE);
		} else {
			contentValues.putNull("saveDate");
		}
		contentValues.put("pageOrder", Integer.valueOf(clippings.pageOrder));
		contentValues.put("totalPage", Long.valueOf(clippings.totalPage));
		contentValues.put("actualSizeW", Long.valueOf(clippings.actualSizeW));
		contentValues.put("actualSizeH", Long.valueOf(clippings.actualSizeH));
		if (clippings.articleId != null) {
			contentValues.put("articleId", clippings.articleId);
		} else {
			contentValues.putNull("articleId");
		}
		if (clippings.contentId != null) {
			contentValues.put("contentId", clippings.contentId);
		} else {
			contentValues.putNull("contentId");
		}
		if (clippings.desc1 != null) {
			contentValues.put("desc1", clippings.desc1);
		} else {
			contentValues.putNull("desc1");
		}
		if (clippings.desc2 != null) {
			contentValues.put("desc2", clippings.desc2);
		} else {
			contentValues.putNull("desc2");
		}
		if (clippings.revision != null) {
			contentValues.put("revision", clippings.revision);
		} else {
			contentValues.putNull("revision");
		}
		if (clippings.epubType != null) {
			contentValues.put("epubType", clippings.epubType);
		} else {
			contentValues.putNull("epubType");
		}
		if (clippings.serviceType != null) {
			contentValues.put("serviceType", clippings.serviceType);
		} else {
			contentValues.putNull("serviceType");
		}
		if (clippings.pageSpread != null) {
			contentValues.put("pageSpread", clippings.pageSpread);
		} else {
			contentValues.putNull("pageSpread");
		}
		if (clippings.pageSum != null) {
			contentValues.put("pageSum", clippings.pageSum);
		} else {
			contentValues.putNull("pageSum");
		}
		if (clippings.pageNo != null) {
			contentValues.put("pageNo", clippings.pageNo);
		} else {
			contentValues.putNull("pageNo");
		}
	}

	/**
	 * Runs a SELECT on the Clippings table filtered by getPrimaryModelWhere. A row counts as
	 * present when any stored row has the same no; the other fields are not compared.
	 */
	@Override
	public boolean exists(Clippings clippings) {
		return new Select().from(Clippings.class).where(getPrimaryModelWhere(clippings)
		).hasData();
	}


	/**
	 * getColumnIndex returns -1 for a column that is not in the query's projection, and the field
	 * then keeps whatever value it already had. A partial SELECT therefore overwrites only the
	 * columns it names.
	 */
	@Override
	public void loadFromCursor(Cursor cursor,
							   Clippings clippings) {
		int columnIndex_NO = cursor.getColumnIndex("no");
		if (columnIndex_NO != -1) {
			if (cursor.isNull(columnIndex_NO)) {
				clippings.no = null;
			} else {
				clippings.no = cursor.getString(columnIndex_NO);
			}
		}
		int columnIndex_ACCOUNTID = cursor.getColumnIndex("accountId");
		if (columnIndex_ACCOUNTID != -1) {
			if (cursor.isNull(columnIndex_ACCOUNTID)) {
				clippings.accountId = null;
			} else {
				clippings.accountId = cursor.getString(columnIndex_ACCOUNTID);
			}
		}
		int columnIndex_CLIPPINGID = cursor.getColumnIndex("clippingId");
		if (columnIndex_CLIPPINGID != -1) {
			if (cursor.isNull(columnIndex_CLIPPINGID)) {
				clippings.clippingId = null;
			} else {
				clippings.clippingId = cursor.getString(columnIndex_CLIPPINGID);
			}
		}
		// The stored long is turned back into a Date by the same registered converter used when
		// writing, so both directions rely on that one converter.
		int columnIndex_SAVEDATE = cursor.getColumnIndex("saveDate");
		if (columnIndex_SAVEDATE != -1) {
			if (cursor.isNull(columnIndex_SAVEDATE)) {
				clippings.saveDate = null;
			} else {
				clippings.saveDate = (Date) FlowManager.getTypeConverterForClass(Date.class).getModelValue(cursor.getLong(columnIndex_SAVEDATE));
			}
		}
		// The four primitive fields cannot hold null, so these columns have no isNull branch and
		// are read straight with getInt or getLong.
		int columnIndex_PAGEORDER = cursor.getColumnIndex("pageOrder");
		if (columnIndex_PAGEORDER != -1) {
			clippings.pageOrder = cursor.getInt(columnIndex_PAGEORDER);
		}
		int columnIndex_TOTALPAGE = cursor.getColumnIndex("totalPage");
		if (columnIndex_TOTALPAGE != -1) {
			clippings.totalPage = cursor.getLong(columnIndex_TOTALPAGE);
		}
		int columnIndex_ACTUALSIZEW = cursor.getColumnIndex("actualSizeW");
		if (columnIndex_ACTUALSIZEW != -1) {
			clippings.actualSizeW = cursor.getLong(columnIndex_ACTUALSIZEW);
		}
		int columnIndex_ACTUALSIZEH = cursor.getColumnIndex("actualSizeH");
		if (columnIndex_ACTUALSIZEH != -1) {
			clippings.actualSizeH = cursor.getLong(columnIndex_ACTUALSIZEH);
		}
		int columnIndex_ARTICLEID = cursor.getColumnIndex("articleId");
		if (columnIndex_ARTICLEID != -1) {
			if (cursor.isNull(columnIndex_ARTICLEID)) {
				clippings.articleId = null;
			} else {
				clippings.articleId = cursor.getString(columnIndex_ARTICLEID);
			}
		}
		int columnIndex_CONTENTID = cursor.getColumnIndex("contentId");
		if (columnIndex_CONTENTID != -1) {
			if (cursor.isNull(columnIndex_CONTENTID)) {
				clippings.contentId = null;
			} else {
				clippings.contentId = cursor.getString(columnIndex_CONTENTID);
			}
		}
		int columnIndex_DESC1 = cursor.getColumnIndex("desc1");
		if (columnIndex_DESC1 != -1) {
			if (cursor.isNull(columnIndex_DESC1)) {
				clippings.desc1 = null;
			} else {
				clippings.desc1 = cursor.getString(columnIndex_DESC1);
			}
		}
		int columnIndex_DESC2 = cursor.getColumnIndex("desc2");
		if (columnIndex_DESC2 != -1) {
			if (cursor.isNull(columnIndex_DESC2)) {
				clippings.desc2 = null;
			} else {
				clippings.desc2 = cursor.getString(columnIndex_DESC2);
			}
		}
		int columnIndex_REVISION = cursor.getColumnIndex("revision");
		if (columnIndex_REVISION != -1) {
			if (cursor.isNull(columnIndex_REVISION)) {
				clippings.revision = null;
			} else {
				clippings.revision = cursor.getString(columnIndex_REVISION);
			}
		}
		int columnIndex_EPUBTYPE = cursor.getColumnIndex("epubType");
		if (columnIndex_EPUBTYPE != -1) {
			if (cursor.isNull(columnIndex_EPUBTYPE)) {
				clippings.epubType = null;
			} else {
				clippings.epubType = cursor.getString(columnIndex_EPUBTYPE);
			}
		}
		int columnIndex_SERVICETYPE = cursor.getColumnIndex("serviceType");
		if (columnIndex_SERVICETYPE != -1) {
			if (cursor.isNull(columnIndex_SERVICETYPE)) {
				clippings.serviceType = null;
			} else {
				clippings.serviceType = cursor.getString(columnIndex_SERVICETYPE);
			}
		}
		int columnIndex_PAGESPREAD = cursor.getColumnIndex("pageSpread");
		if (columnIndex_PAGESPREAD != -1) {
			if (cursor.isNull(columnIndex_PAGESPREAD)) {
				clippings.pageSpread = null;
			} else {
				clippings.pageSpread = cursor.getString(columnIndex_PAGESPREAD);
			}
		}
		int columnIndex_PAGESUM = cursor.getColumnIndex("pageSum");
		if (columnIndex_PAGESUM != -1) {
			if (cursor.isNull(columnIndex_PAGESUM)) {
				clippings.pageSum = null;
			} else {
				clippings.pageSum = cursor.getString(columnIndex_PAGESUM);
			}
		}
		int columnIndex_PAGENO = cursor.getColumnIndex("pageNo");
		if (columnIndex_PAGENO != -1) {
			if (cursor.isNull(columnIndex_PAGENO)) {
				clippings.pageNo = null;
			} else {
				clippings.pageNo = cursor.getString(columnIndex_PAGENO);
			}
		}
	}


	/**
	 * Turns on the model cache keyed by no. getCachingColumnName, getCachingId and
	 * getCachingIdFromCursorIndex must all refer to that one column.
	 */
	@Override
	public boolean hasCachingId() {
		return true;
	}

	@Override
	public String getCachingColumnName() {
		return Clippings$Table.NO;
	}

	@Override
	public Object getCachingId(Clippings clippings) {
		return clippings.no;
	}


	/**
	 * Reads the key as a String at the given index, the same type as Clippings.no, so a key taken
	 * from a cursor and a key taken from a model compare as equal values.
	 */
	@Override
	public Object getCachingIdFromCursorIndex(Cursor cursor, int i) {
		return cursor.getString(i);
	}


	/**
	 * Builds the condition no = clippings.no that exists relies on. Only the key column takes
	 * part, so two models with the same no are treated as the same row even when every other field
	 * differs.
	 */
	@Override
	public ConditionQueryBuilder<Clippings> getPrimaryModelWhere(Clippings clippings) {
		ConditionQueryBuilder<Clippings> queryBuilder = new ConditionQueryBuilder<Clippings>(Clippings.class,
				Condition.column(Clippings$Table.NO).is(clippings.no));
		return queryBuilder;
	}


	/**
	 * Column names here are uppercase while getCreationQuery uses mixed case; SQLite matches
	 * identifiers without regard to case, so both refer to the same columns. The eighteen ? marks
	 * are filled by bindToStatement in exactly this order.
	 */
	@Override
	protected final String getInsertStatementQuery() {
		String query =


				"INSERT INTO `Clippings` (" +
						"`NO`, `ACCOUNTID`, `CLIPPINGID`, `SAVEDATE`, `PAGEORDER`, `TOTALPAGE`, `ACTUALSIZEW`, `ACTUALSIZEH`, `ARTICLEID`, `CONTENTID`, `DESC1`, `DESC2`," +
						" `REVISION`, `EPUBTYPE`, `SERVICETYPE`, `PAGESPREAD`, `PAGESUM`, `PAGENO`)" +
						" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


		return query;
	}


	@Override
	public String getTableName() {
		return Clippings$Table.TABLE_NAME;
	}


	/**
	 * Same key condition as getPrimaryModelWhere, but with a ? placeholder in place of a value,
	 * for a statement whose key is bound later.
	 */
	@Override
	public ConditionQueryBuilder<Clippings> createPrimaryModelWhere() {
		return new ConditionQueryBuilder<Clippings>(Clippings.class,
				Condition.column(Clippings$Table.NO).is("?"));
	}


	/**
	 * IF NOT EXISTS means the table is created only when it is missing, so a column added here
	 * does not alter a table that already exists. no is a TEXT primary key with no default, and
	 * the four numeric columns default to 0, matching the 0 a new Clippings holds in its primitive
	 * fields.
	 */
	@Override
	public String getCreationQuery() {
		String query =


				"CREATE TABLE IF NOT EXISTS `Clippings`(" +
						"`no` TEXT, `accountId` TEXT, `clippingId` TEXT, `saveDate` INTEGER, `pageOrder` INTEGER DEFAULT 0, `totalPage` INTEGER DEFAULT 0," +
						" `actualSizeW` INTEGER DEFAULT 0," +
						" `actualSizeH` INTEGER DEFAULT 0, `articleId` TEXT, `contentId` TEXT," +
						" `desc1` TEXT, `desc2` TEXT, `revision` TEXT, `epubType` TEXT, `serviceType` TEXT," +
						" `pageSpread` TEXT, `pageSum` TEXT, `pageNo` TEXT, " +
						"PRIMARY KEY(`no`)" +
						");";


		return query;
	}


	/**
	 * Supplies the empty model that loadFromCursor fills; fields whose columns are absent from the
	 * cursor keep the Java defaults of null or 0.
	 */
	@Override
	public final Clippings newInstance() {
		return new Clippings();
	}


}
