/*
 * Maps ReadingHistories objects to and from rows of the ReadingHistories SQLite table for DBFlow.
 * Writes go through three binders that handle each column the same way. bindToStatement fills the
 * 18 placeholders of getInsertStatementQuery in column order, bindToInsertValues builds the same
 * set as ContentValues, and bindToContentValues also adds the no key. loadFromCursor copies back
 * only the columns the cursor contains. The no column links the rest: exists treats a positive no
 * as stored, updateAutoIncrement writes the generated key back, and both primary-key conditions
 * match on it.
 */
package jp.ixrivo.app.common.util.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Date;

/**
 * {@link ReadingHistories} のテーブル定義・生成を行ったクラス.
 */
public final class ReadingHistories$Adapter extends ModelAdapter<ReadingHistories> {
  /**
   * {@inheritDoc}
   */
  @Override
  public final Class<ReadingHistories> getModelClass() {
    return ReadingHistories.class;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final ReadingHistories newInstance() {
    // A new instance starts with no equal to 0, so exists reports it as not stored until a key is
    // written back through updateAutoIncrement.
    return new ReadingHistories();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void bindToStatement(SQLiteStatement sqLiteStatement,
                                    ReadingHistories model) {
    // Parameter indexes start at 1 and follow the column order of getInsertStatementQuery, from 1
    // for accountId to 18 for rsv5; no is not bound because the insert leaves it to AUTOINCREMENT.
    // Each null field binds NULL explicitly, so a reused statement does not keep the previous
    // model's value at that index.
    if (model.accountId != null) {
      sqLiteStatement.bindString(1, model.accountId);
    } else {
      sqLiteStatement.bindNull(1);
    }
    // The primitive isArticle is boxed and passed to the Boolean type converter registered with
    // FlowManager; the cast requires that converter to return an Integer, otherwise a
    // ClassCastException is thrown here.
    Integer ISARTICLE_db = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isArticle);
    if (ISARTICLE_db != null) {
      sqLiteStatement.bindLong(2, ISARTICLE_db);
    } else {
      sqLiteStatement.bindNull(2);
    }
    if (model.contentId != null) {
      sqLiteStatement.bindString(3, model.contentId);
    } else {
      sqLiteStatement.bindNull(3);
    }
    if (model.articleId != null) {
      sqLiteStatement.bindString(4, model.articleId);
    } else {
      sqLiteStatement.bindNull(4);
    }
    if (model.revision != null) {
      sqLiteStatement.bindString(5, model.revision);
    } else {
      sqLiteStatement.bindNull(5);
    }
    if (model.desc1 != null) {
      sqLiteStatement.bindString(6, model.desc1);
    } else {
      sqLiteStatement.bindNull(6);
    }
    if (model.desc2 != null) {
      sqLiteStatement.bindString(7, model.desc2);
    } else {
      sqLiteStatement.bindNull(7);
    }
    // The Date converter must yield a Long, which is bound into the INTEGER column startDate at
    // index 8; a null converter result binds NULL instead.
    Long STARTDATE_db = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.startDate);
    if (STARTDATE_db != null) {
      sqLiteStatement.bindLong(8, STARTDATE_db);
    } else {
      sqLiteStatement.bindNull(8);
    }
    // endDate goes through the same converter at index 9; the insert lists STARTDATE before
    // ENDDATE, so these two indexes must not be swapped.
    Long ENDDATE_db = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.endDate);
    if (ENDDATE_db != null) {
      sqLiteStatement.bindLong(9, ENDDATE_db);
    } else {
      sqLiteStatement.bindNull(9);
    }
    // latestPvDate is a String and is bound as text, with no converter, unlike the two Date
    // fields.
    if (model.latestPvDate != null) {
      sqLiteStatement.bindString(10, model.latestPvDate);
    } else {
      sqLiteStatement.bindNull(10);
    }
    if (model.keyIdString != null) {
      sqLiteStatement.bindString(11, model.keyIdString);
    } else {
      sqLiteStatement.bindNull(11);
    }
    if (model.magazineName != null) {
      sqLiteStatement.bindString(12, model.magazineName);
    } else {
      sqLiteStatement.bindNull(12);
    }
    if (model.nameSort != null) {
      sqLiteStatement.bindString(13, model.nameSort);
    } else {
      sqLiteStatement.bindNull(13);
    }
    if (model.rsv1 != null) {
      sqLiteStatement.bindString(14, model.rsv1);
    } else {
      sqLiteStatement.bindNull(14);
    }
    if (model.rsv2 != null) {
      sqLiteStatement.bindString(15, model.rsv2);
    } else {
      sqLiteStatement.bindNull(15);
    }
    if (model.rsv3 != null) {
      sqLiteStatement.bindString(16, model.rsv3);
    } else {
      sqLiteStatement.bindNull(16);
    }
    if (model.rsv4 != null) {
      sqLiteStatement.bindString(17, model.rsv4);
    } else {
      sqLiteStatement.bindNull(17);
    }
    if (model.rsv5 != null) {
      sqLiteStatement.bindString(18, model.rsv5);
    } else {
      sqLiteStatement.bindNull(18);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void bindToContentValues(ContentValues contentValues,
                                        ReadingHistories model) {
    // This is the only binder that includes no; every other column is written exactly as in
    // bindToInsertValues and bindToStatement, so a change to one column's handling has to be made
    // in all three binders.
    contentValues.put(ReadingHistories$Table.NO, model.no);
    if (model.accountId != null) {
      contentValues.put(ReadingHistories$Table.ACCOUNTID, model.accountId);
    } else {
      contentValues.putNull(ReadingHistories$Table.ACCOUNTID);
    }
    // Null-checked like the string fields, even though the converter's input is a boxed primitive.
    Integer ISARTICLE_db = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isArticle);
    if (ISARTICLE_db != null) {
      contentValues.put(ReadingHistories$Table.ISARTICLE, ISARTICLE_db);
    } else {
      contentValues.putNull(ReadingHistories$Table.ISARTICLE);
    }
    if (model.contentId != null) {
      contentValues.put(ReadingHistories$Table.CONTENTID, model.contentId);
    } else {
      contentValues.putNull(ReadingHistories$Table.CONTENTID);
    }
    if (model.articleId != null) {
      contentValues.put(ReadingHistories$Table.ARTICLEID, model.articleId);
    } else {
      contentValues.putNull(ReadingHistories$Table.ARTICLEID);
    }
    if (model.revision != null) {
      contentValues.put(ReadingHistories$Table.REVISION, model.revision);
    } else {
      contentValues.putNull(ReadingHistories$Table.REVISION);
    }
    if (model.desc1 != null) {
      contentValues.put(ReadingHistories$Table.DESC1, model.desc1);
    } else {
      contentValues.putNull(ReadingHistories$Table.DESC1);
    }
    if (model.desc2 != null) {
      contentValues.put(ReadingHistories$Table.DESC2, model.desc2);
    } else {
      contentValues.putNull(ReadingHistories$Table.DESC2);
    }
    Long STARTDATE_db = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.startDate);
    if (STARTDATE_db != null) {
      contentValues.put(ReadingHistories$Table.STARTDATE, STARTDATE_db);
    } else {
      contentValues.putNull(ReadingHistories$Table.STARTDATE);
    }
    Long ENDDATE_db = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.endDate);
    if (ENDDATE_db != null) {
      contentValues.put(ReadingHistories$Table.ENDDATE, ENDDATE_db);
    } else {
      contentValues.putNull(ReadingHistories$Table.ENDDATE);
    }
    if (model.latestPvDate != null) {
      contentValues.put(ReadingHistories$Table.LATESTPVDATE, model.latestPvDate);
    } else {
      contentValues.putNull(ReadingHistories$Table.LATESTPVDATE);
    }
    if (model.keyIdString != null) {
      contentValues.put(ReadingHistories$Table.KEYIDSTRING, model.keyIdString);
    } else {
      contentValues.putNull(ReadingHistories$Table.KEYIDSTRING);
    }
    if (model.magazineName != null) {
      contentValues.put(ReadingHistories$Table.MAGAZINENAME, model.magazineName);
    } else {
      contentValues.putNull(ReadingHistories$Table.MAGAZINENAME);
    }
    if (model.nameSort != null) {
      contentValues.put(ReadingHistories$Table.NAMESORT, model.nameSort);
    } else {
      contentValues.putNull(ReadingHistories$Table.NAMESORT);
    }
    if (model.rsv1 != null) {
      contentValues.put(ReadingHistories$Table.RSV1, model.rsv1);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV1);
    }
    if (model.rsv2 != null) {
      contentValues.put(ReadingHistories$Table.RSV2, model.rsv2);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV2);
    }
    if (model.rsv3 != null) {
      contentValues.put(ReadingHistories$Table.RSV3, model.rsv3);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV3);
    }
    if (model.rsv4 != null) {
      contentValues.put(ReadingHistories$Table.RSV4, model.rsv4);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV4);
    }
    if (model.rsv5 != null) {
      contentValues.put(ReadingHistories$Table.RSV5, model.rsv5);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV5);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void bindToInsertValues(ContentValues contentValues,
                                       ReadingHistories model) {
    // no is left out so SQLite's AUTOINCREMENT assigns the key; if a new model's default 0 were
    // written, it would become that row's key and the next new model would collide on it.
    if (model.accountId != null) {
      contentValues.put(ReadingHistories$Table.ACCOUNTID, model.accountId);
    } else {
      contentValues.putNull(ReadingHistories$Table.ACCOUNTID);
    }
    Integer ISARTICLE_db = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.isArticle);
    if (ISARTICLE_db != null) {
      contentValues.put(ReadingHistories$Table.ISARTICLE, ISARTICLE_db);
    } else {
      contentValues.putNull(ReadingHistories$Table.ISARTICLE);
    }
    if (model.contentId != null) {
      contentValues.put(ReadingHistories$Table.CONTENTID, model.contentId);
    } else {
      contentValues.putNull(ReadingHistories$Table.CONTENTID);
    }
    if (model.articleId != null) {
      contentValues.put(ReadingHistories$Table.ARTICLEID, model.articleId);
    } else {
      contentValues.putNull(ReadingHistories$Table.ARTICLEID);
    }
    if (model.revision != null) {
      contentValues.put(ReadingHistories$Table.REVISION, model.revision);
    } else {
      contentValues.putNull(ReadingHistories$Table.REVISION);
    }
    if (model.desc1 != null) {
      contentValues.put(ReadingHistories$Table.DESC1, model.desc1);
    } else {
      contentValues.putNull(ReadingHistories$Table.DESC1);
    }
    if (model.desc2 != null) {
      contentValues.put(ReadingHistories$Table.DESC2, model.desc2);
    } else {
      contentValues.putNull(ReadingHistories$Table.DESC2);
    }
    Long STARTDATE_db = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.startDate);
    if (STARTDATE_db != null) {
      contentValues.put(ReadingHistories$Table.STARTDATE, STARTDATE_db);
    } else {
      contentValues.putNull(ReadingHistories$Table.STARTDATE);
    }
    Long ENDDATE_db = (Long) FlowManager.getTypeConverterForClass(Date.class).getDBValue(model.endDate);
    if (ENDDATE_db != null) {
      contentValues.put(ReadingHistories$Table.ENDDATE, ENDDATE_db);
    } else {
      contentValues.putNull(ReadingHistories$Table.ENDDATE);
    }
    if (model.latestPvDate != null) {
      contentValues.put(ReadingHistories$Table.LATESTPVDATE, model.latestPvDate);
    } else {
      contentValues.putNull(ReadingHistories$Table.LATESTPVDATE);
    }
    if (model.keyIdString != null) {
      contentValues.put(ReadingHistories$Table.KEYIDSTRING, model.keyIdString);
    } else {
      contentValues.putNull(ReadingHistories$Table.KEYIDSTRING);
    }
    if (model.magazineName != null) {
      contentValues.put(ReadingHistories$Table.MAGAZINENAME, model.magazineName);
    } else {
      contentValues.putNull(ReadingHistories$Table.MAGAZINENAME);
    }
    if (model.nameSort != null) {
      contentValues.put(ReadingHistories$Table.NAMESORT, model.nameSort);
    } else {
      contentValues.putNull(ReadingHistories$Table.NAMESORT);
    }
    if (model.rsv1 != null) {
      contentValues.put(ReadingHistories$Table.RSV1, model.rsv1);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV1);
    }
    if (model.rsv2 != null) {
      contentValues.put(ReadingHistories$Table.RSV2, model.rsv2);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV2);
    }
    if (model.rsv3 != null) {
      contentValues.put(ReadingHistories$Table.RSV3, model.rsv3);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV3);
    }
    if (model.rsv4 != null) {
      contentValues.put(ReadingHistories$Table.RSV4, model.rsv4);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV4);
    }
    if (model.rsv5 != null) {
      contentValues.put(ReadingHistories$Table.RSV5, model.rsv5);
    } else {
      contentValues.putNull(ReadingHistories$Table.RSV5);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean exists(ReadingHistories model) {
    // A model counts as stored only when no is positive: a fresh model has 0 and reports false,
    // while one that received key 7 through updateAutoIncrement reports true. A negative no also
    // reports false.
    return model.no > 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void loadFromCursor(Cursor cursor,
                                   ReadingHistories model) {
    // getColumnIndex returns -1 for a column absent from the cursor, so each field is overwritten
    // only when its column was selected; a query returning just no and contentId leaves the other
    // fields of the passed model unchanged.
    int index_NO = cursor.getColumnIndex(ReadingHistories$Table.NO);
    if (index_NO != -1) {
      // No null check, because no is a primitive long.
      model.no = cursor.getLong(index_NO);
    }
    int index_ACCOUNTID = cursor.getColumnIndex(ReadingHistories$Table.ACCOUNTID);
    if (index_ACCOUNTID != -1) {
      // A NULL column sets the field to null instead of skipping it, so loading into a reused
      // model does not leave the earlier value behind.
      if (cursor.isNull(index_ACCOUNTID)) {
        model.accountId = null;
      } else {
        model.accountId = cursor.getString(index_ACCOUNTID);
      }
    }
    int index_ISARTICLE = cursor.getColumnIndex(ReadingHistories$Table.ISARTICLE);
    if (index_ISARTICLE != -1) {
      // There is no isNull check because isArticle is a primitive boolean; the stored integer goes
      // straight to the Boolean converter, and the result is unboxed on assignment, so a null
      // converter result would throw a NullPointerException.
      model.isArticle = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue((cursor.getInt(index_ISARTICLE))) ;
    }
    int index_CONTENTID = cursor.getColumnIndex(ReadingHistories$Table.CONTENTID);
    if (index_CONTENTID != -1) {
      if (cursor.isNull(index_CONTENTID)) {
        model.contentId = null;
      } else {
        model.contentId = cursor.getString(index_CONTENTID);
      }
    }
    int index_ARTICLEID = cursor.getColumnIndex(ReadingHistories$Table.ARTICLEID);
    if (index_ARTICLEID != -1) {
      if (cursor.isNull(index_ARTICLEID)) {
        model.articleId = null;
      } else {
        model.articleId = cursor.getString(index_ARTICLEID);
      }
    }
    int index_REVISION = cursor.getColumnIndex(ReadingHistories$Table.REVISION);
    if (index_REVISION != -1) {
      if (cursor.isNull(index_REVISION)) {
        model.revision = null;
      } else {
        model.revision = cursor.getString(index_REVISION);
      }
    }
    int index_DESC1 = cursor.getColumnIndex(ReadingHistories$Table.DESC1);
    if (index_DESC1 != -1) {
      if (cursor.isNull(index_DESC1)) {
        model.desc1 = null;
      } else {
        model.desc1 = cursor.getString(index_DESC1);
      }
    }
    int index_DESC2 = cursor.getColumnIndex(ReadingHistories$Table.DESC2);
    if (index_DESC2 != -1) {
      if (cursor.isNull(index_DESC2)) {
        model.desc2 = null;
      } else {
        model.desc2 = cursor.getString(index_DESC2);
      }
    }
    int index_STARTDATE = cursor.getColumnIndex(ReadingHistories$Table.STARTDATE);
    if (index_STARTDATE != -1) {
      if (cursor.isNull(index_STARTDATE)) {
        model.startDate = null;
      } else {
        // The INTEGER column is read as a long and turned back into a Date by the same converter
        // bindToStatement uses, so writing and reading depend on that one converter agreeing in
        // both directions.
        model.startDate = (Date) FlowManager.getTypeConverterForClass(Date.class).getModelValue((cursor.getLong(index_STARTDATE))) ;
      }
    }
    int index_ENDDATE = cursor.getColumnIndex(ReadingHistories$Table.ENDDATE);
    if (index_ENDDATE != -1) {
      if (cursor.isNull(index_ENDDATE)) {
        model.endDate = null;
      } else {
        model.endDate = (Date) FlowManager.getTypeConverterForClass(Date.class).getModelValue((cursor.getLong(index_ENDDATE))) ;
      }
    }
    int index_LATESTPVDATE = cursor.getColumnIndex(ReadingHistories$Table.LATESTPVDATE);
    if (index_LATESTPVDATE != -1) {
      if (cursor.isNull(index_LATESTPVDATE)) {
        model.latestPvDate = null;
      } else {
        // Read back as plain text with no converter, matching how it is bound.
        model.latestPvDate = cursor.getString(index_LATESTPVDATE);
      }
    }
    int index_KEYIDSTRING = cursor.getColumnIndex(ReadingHistories$Table.KEYIDSTRING);
    if (index_KEYIDSTRING != -1) {
      if (cursor.isNull(index_KEYIDSTRING)) {
        model.keyIdString = null;
      } else {
        model.keyIdString = cursor.getString(index_KEYIDSTRING);
      }
    }
    int index_MAGAZINENAME = cursor.getColumnIndex(ReadingHistories$Table.MAGAZINENAME);
    if (index_MAGAZINENAME != -1) {
      if (cursor.isNull(index_MAGAZINENAME)) {
        model.magazineName = null;
      } else {
        model.magazineName = cursor.getString(index_MAGAZINENAME);
      }
    }
    int index_NAMESORT = cursor.getColumnIndex(ReadingHistories$Table.NAMESORT);
    if (index_NAMESORT != -1) {
      if (cursor.isNull(index_NAMESORT)) {
        model.nameSort = null;
      } else {
        model.nameSort = cursor.getString(index_NAMESORT);
      }
    }
    int index_RSV1 = cursor.getColumnIndex(ReadingHistories$Table.RSV1);
    if (index_RSV1 != -1) {
      if (cursor.isNull(index_RSV1)) {
        model.rsv1 = null;
      } else {
        model.rsv1 = cursor.getString(index_RSV1);
      }
    }
    int index_RSV2 = cursor.getColumnIndex(ReadingHistories$Table.RSV2);
    if (index_RSV2 != -1) {
      if (cursor.isNull(index_RSV2)) {
        model.rsv2 = null;
      } else {
        model.rsv2 = cursor.getString(index_RSV2);
      }
    }
    int index_RSV3 = cursor.getColumnIndex(ReadingHistories$Table.RSV3);
    if (index_RSV3 != -1) {
      if (cursor.isNull(index_RSV3)) {
        model.rsv3 = null;
      } else {
        model.rsv3 = cursor.getString(index_RSV3);
      }
    }
    int index_RSV4 = cursor.getColumnIndex(ReadingHistories$Table.RSV4);
    if (index_RSV4 != -1) {
      if (cursor.isNull(index_RSV4)) {
        model.rsv4 = null;
      } else {
        model.rsv4 = cursor.getString(index_RSV4);
      }
    }
    int index_RSV5 = cursor.getColumnIndex(ReadingHistories$Table.RSV5);
    if (index_RSV5 != -1) {
      if (cursor.isNull(index_RSV5)) {
        model.rsv5 = null;
      } else {
        model.rsv5 = cursor.getString(index_RSV5);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void updateAutoIncrement(ReadingHistories model, long number) {
    // Stores the key generated for the inserted row in no; from then on exists returns true for
    // this model, provided the key is positive.
    model.no = number;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Number getAutoIncrementingId(ReadingHistories model) {
    // Returns the primitive no boxed as a Long, so a model never inserted yields 0, not null.
    return model.no;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getAutoIncrementingColumnName() {
    // Must match ReadingHistories$Table.NO and the AUTOINCREMENT column in getCreationQuery, since
    // the key is looked up and written back under this name.
    return "no";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getTableName() {
    // Resolves to the same table name that the CREATE and INSERT strings below spell out
    // literally.
    return ReadingHistories$Table.TABLE_NAME;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final ConditionQueryBuilder<ReadingHistories> getPrimaryModelWhere(
      ReadingHistories model) {
    // Builds WHERE no = model.no; for a model whose no is still 0 the condition matches no row,
    // because AUTOINCREMENT keys in this table start at 1.
    return new ConditionQueryBuilder<ReadingHistories>(ReadingHistories.class, Condition.column(ReadingHistories$Table.NO).is(model.no));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final ConditionQueryBuilder<ReadingHistories> createPrimaryModelWhere() {
    // The same key condition with a "?" placeholder in place of a value, so the key can be bound
    // later instead of being fixed when the condition is built.
    return new ConditionQueryBuilder<ReadingHistories>(ReadingHistories.class, Condition.column(ReadingHistories$Table.NO).is("?"));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table already exists, so editing the column list
    // here does not change an existing table. Boolean and Date fields map to INTEGER columns, and
    // every other field except no maps to TEXT.
    return "CREATE TABLE IF NOT EXISTS `ReadingHistories`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `accountId` TEXT, `isArticle` INTEGER, `contentId` TEXT, `articleId` TEXT, `revision` TEXT, `desc1` TEXT, `desc2` TEXT, `startDate` INTEGER, `endDate` INTEGER, `latestPvDate` TEXT, `keyIdString` TEXT, `magazineName` TEXT, `nameSort` TEXT, `rsv1` TEXT, `rsv2` TEXT, `rsv3` TEXT, `rsv4` TEXT, `rsv5` TEXT);";
  }

  /**
   * Lists every column except no, in the order bindToStatement binds them; adding a column means
   * adding its name here, one more placeholder, and a bind at the matching index.
   */
  @Override
  protected final String getInsertStatementQuery() {
    // Column names appear in upper case here but in camelCase in the CREATE statement; SQLite
    // matches column names without regard to case, so both refer to the same columns.
    return "INSERT INTO `ReadingHistories` (`ACCOUNTID`, `ISARTICLE`, `CONTENTID`, `ARTICLEID`, `REVISION`, `DESC1`, `DESC2`, `STARTDATE`, `ENDDATE`, `LATESTPVDATE`, `KEYIDSTRING`, `MAGAZINENAME`, `NAMESORT`, `RSV1`, `RSV2`, `RSV3`, `RSV4`, `RSV5`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  }
}
