/*
 * Holds one eagerly created handler and builds event builders for the ReadingHistoriesV2 table
 * through the inherited DatabaseEventHandler.
 */
package jp.ixrivo.app.common.history;

import com.raizlabs.android.dbflow.config.FlowManager;

import jp.ixrivo.app.common.util.DatabaseEventHandler;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;

public class ReadingHistoryEventHandler extends DatabaseEventHandler {
    private static ReadingHistoryEventHandler sInstance = new ReadingHistoryEventHandler();

    private ReadingHistoryEventHandler(){}

    public static ReadingHistoryEventHandler getInstance(){
        return sInstance;
    }

    public static EventBuilder eventBuilder(){
        final String tableName = FlowManager.getTableName(ReadingHistoriesV2.class);
        // Backticks are removed from the name DBFlow returns, so the builder receives the bare
        // table name.
        return sInstance.eventBuilder(tableName.replace("`", ""));
    }

}
