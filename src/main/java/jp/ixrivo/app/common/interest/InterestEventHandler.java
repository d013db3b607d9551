/*
 * Singleton that hands out database event builders tied to the Interest table, so code that
 * changes interest or bookmark rows can raise update events through the shared
 * DatabaseEventHandler mechanism.
 */
package jp.ixrivo.app.common.interest;

import com.raizlabs.android.dbflow.config.FlowManager;

import jp.ixrivo.app.common.util.DatabaseEventHandler;
import jp.ixrivo.app.common.util.database.Interest;

/**
 * 関心・ブックマークDBの更新イベント処理クラス.
 */
public class InterestEventHandler extends DatabaseEventHandler {

    /**
     * インスタンス.
     */
    private static InterestEventHandler sInstance = new InterestEventHandler();

    /**
     * プライベートコンストラクタ.
     */
    private InterestEventHandler() {
    }

    /**
     * インスタンス取得.
     *
     * @return インスタンス
     */
    public static InterestEventHandler getInstance() {
        return sInstance;
    }

    /**
     * イベントBuilder取得.
     *
     * @return イベントBuilder
     */
    public static DatabaseEventHandler.EventBuilder eventBuilder() {
        // DBFlow may return the table name wrapped in backquotes; removing them passes the bare
        // table name to the builder.
        return sInstance.eventBuilder(FlowManager.getTableName(Interest.class).replace("`", ""));
    }
}
