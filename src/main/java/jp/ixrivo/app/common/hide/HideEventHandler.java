/*
 * Provides one shared DatabaseEventHandler instance and builds its events for the table DBFlow
 * maps to Hide.
 */
package jp.ixrivo.app.common.hide;

import com.raizlabs.android.dbflow.config.FlowManager;

import jp.ixrivo.app.common.util.DatabaseEventHandler;
import jp.ixrivo.app.common.util.database.Hide;

/**
 * 限定タグイベント ハンドラ
 */
public class HideEventHandler extends DatabaseEventHandler {
    private static HideEventHandler sInstance = new HideEventHandler();

    // コンストラクタ
    private HideEventHandler() {
    }

    /**
     * シングルトンのインスタンス取得
     * @return インスタンス
     */
    public static HideEventHandler getInstance() {
        return sInstance;
    }

    /**
     * イベント ビルダ生成
     * @return ビルダインスタンス
     */
    public static EventBuilder eventBuilder() {
        // DBFlow can hand back the name wrapped in SQL quoting backticks. Events are keyed by the
        // bare name, so the quoting is dropped before building.
        String tableName = FlowManager.getTableName(Hide.class);
        // テーブル名に含まれる"`"を除去
        tableName = tableName.replace("`", "");
        return sInstance.eventBuilder(tableName);
    }

}
