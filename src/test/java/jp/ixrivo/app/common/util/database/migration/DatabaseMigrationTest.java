package jp.ixrivo.app.common.util.database.migration;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.database.Bookmark;
import jp.ixrivo.app.common.util.database.Bookmark_Table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A MwDatabase file left at version 10 is brought to version 16 by the registered migrations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DatabaseMigrationTest {

    @After
    public void tearDown() {
        // Releases DBFlow after the test, since the test initialises it itself rather than in a
        // setup method.
        FlowManager.destroy();
    }

    /** The tables V11 to V16 alter, as they stood at version 10. */
    private static void createVersion10Database() {
        Application context = RuntimeEnvironment.getApplication();
        // Uses the same file name in the app's database directory that DBFlow opens for
        // MwDatabase, so the migrations run on this file.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("MwDatabase.db"), null);
        db.execSQL("CREATE TABLE `owned_product_info`(`product_id` TEXT, `content_type` INTEGER, `segment_no` TEXT, `content_name` TEXT, `sale_start_time` TEXT, `sale_stop_time` TEXT, `series_sort` TEXT, `series_tag_id` TEXT, `last_save_time` TEXT, `reserve_1` TEXT, `reserve_2` TEXT, `reserve_3` TEXT, PRIMARY KEY(`product_id`, `content_type`, `segment_no`))");
        db.execSQL("CREATE TABLE `OrsInfos`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `cdnIndex` INTEGER, `startDate` INTEGER, `endDate` INTEGER, `startNwType` INTEGER, `endNwType` INTEGER, `trBytes` INTEGER, `trTime` INTEGER, `trSpeed` REAL, `ipAddress` TEXT)");
        db.execSQL("CREATE TABLE `OrsInfos_DB`(`no` INTEGER PRIMARY KEY AUTOINCREMENT, `cdnIndex` INTEGER, `startDate` INTEGER, `endDate` INTEGER, `startNwType` INTEGER, `endNwType` INTEGER, `trBytes` INTEGER, `trTime` INTEGER, `trSpeed` REAL, `ipAddress` TEXT)");
        db.execSQL("CREATE TABLE `CachesV3`(`productId` TEXT, `lastPageOrder` INTEGER, `lastAccessDate` INTEGER, `expireDate` INTEGER, `cacheSizePdf` INTEGER, `cacheSizeJpeg` INTEGER, `dlStatusPdf` INTEGER, `dlStatusJpeg` INTEGER, `totalPage` INTEGER, `dlPagePdf` INTEGER, `dlPageJpeg` INTEGER, `lastSaveDatePdf` INTEGER, `lastSaveDateJpeg` INTEGER, `contentVersion` TEXT, `startTime` INTEGER, `stopTime` INTEGER, `name` TEXT, `cacheSizeCommon` INTEGER, `cacheSizeSimage` INTEGER, `cacheSizeOthers` INTEGER, `contentType` INTEGER, `segmentNo` TEXT, `storageType` INTEGER, PRIMARY KEY(`productId`, `contentType`, `segmentNo`))");
        db.execSQL("CREATE TABLE `Bookmark`(`keyString` TEXT, `accountId` TEXT, `productId` TEXT, `contentType` INTEGER, `segmentNo` TEXT, `locationDetail` TEXT, `bookmarkType` TEXT, `bookmarkInfo` TEXT, `settingType` TEXT, `contentVersion` TEXT, `lastSaveDate` INTEGER, `isSub` INTEGER, PRIMARY KEY(`keyString`))");
        db.execSQL("CREATE TABLE `Interest`(`keyString` TEXT, `accountId` TEXT, `productId` TEXT, `contentType` INTEGER, `segmentNo` TEXT, `segmentDetail` TEXT, `interestType` TEXT, `interestInfo` TEXT, `settingType` TEXT, `contentVersion` TEXT, `lastSaveDate` INTEGER, `isSub` INTEGER, PRIMARY KEY(`keyString`))");
        // One row with only some columns set, to show that existing data survives the migrations
        // and still reads through the model.
        db.execSQL("INSERT INTO `Bookmark`(`keyString`, `accountId`, `productId`, `bookmarkInfo`) VALUES ('k1', 'acc1', 'P1', '12,しおり')");
        // Sets SQLite's user_version. When DBFlow opens the file it compares this with 16 and runs
        // the migrations for each version from 11 to 16.
        db.setVersion(10);
        // Closed so DBFlow opens the file itself instead of meeting this handle still open.
        db.close();
    }

    private static List<String> columns(DatabaseWrapper db, String table) {
        List<String> names = new ArrayList<>();
        // The table name is wrapped in backticks as in the CREATE statements; try-with-resources
        // closes the cursor even if reading fails.
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return names;
    }

    @Test
    public void version10DatabaseIsMigratedTo16() {
        createVersion10Database();
        // Initialised only after the file exists. Had the database been created first, it would
        // start at the current version and no migration would run.
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication()).build());

        // Opening the writable database is what triggers the upgrade from version 10.
        DatabaseWrapper db = FlowManager.getDatabase("MwDatabase").getWritableDatabase();

        assertEquals(16, db.getVersion());
        // Each assert lists the columns one table gains between versions 11 and 16; containsAll
        // passes regardless of column order.
        assertTrue(columns(db, "owned_product_info").containsAll(List.of("x_file_size", "p_file_size", "i_file_size")));
        assertTrue(columns(db, "OrsInfos").contains("cdnDomain"));
        assertTrue(columns(db, "OrsInfos_DB").contains("cdnDomain"));
        assertTrue(columns(db, "CachesV3").contains("isSub"));
        assertTrue(columns(db, "Bookmark").containsAll(List.of("pageOrder", "segmentDetail")));
        assertTrue(columns(db, "Interest").contains("pageOrder"));
        // The row kept from version 10 reads back through the model, the new columns empty.
        Bookmark bookmark = new Select().from(Bookmark.class).where(Bookmark_Table.keyString.eq("k1")).querySingle();
        assertEquals("P1", bookmark.productId);
        // pageOrder was added by a migration, so the old row has no value there and the model
        // reads null.
        assertNull(bookmark.pageOrder);
    }
}
