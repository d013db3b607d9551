/*
 * Keeps one handler instance, created up front and shared by all callers, and builds events keyed
 * on the FavoritesV2 table name through the inherited eventBuilder.
 */
package jp.ixrivo.app.common.favorite;

import com.raizlabs.android.dbflow.config.FlowManager;

import jp.ixrivo.app.common.util.DatabaseEventHandler;
import jp.ixrivo.app.common.util.database.FavoritesV2;

public class FavoriteEventHandler extends DatabaseEventHandler {
    private static FavoriteEventHandler sInstance = new FavoriteEventHandler();

    private FavoriteEventHandler() {}

    public static FavoriteEventHandler getInstance() {
        return sInstance;
    }

    public static EventBuilder eventBuilder() {
        // Backticks in the name returned by FlowManager are stripped, so the key is the bare table
        // name.
        return sInstance.eventBuilder(FlowManager.getTableName(FavoritesV2.class).replace("`", ""));
    }
}
