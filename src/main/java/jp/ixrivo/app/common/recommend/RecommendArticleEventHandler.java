/*
 * A singleton DatabaseEventHandler bound to the RecommendArticle table. The static eventBuilder
 * passes the table name that DBFlow reports, with backticks removed, to the inherited eventBuilder
 * of the single instance.
 */
package jp.ixrivo.app.common.recommend;

import com.raizlabs.android.dbflow.config.FlowManager;

import jp.ixrivo.app.common.util.DatabaseEventHandler;
import jp.ixrivo.app.common.util.database.RecommendArticle;

public class RecommendArticleEventHandler extends DatabaseEventHandler {

    /**
     * Uses sInstance, declared below. This works because the static method runs only after class
     * initialization has set it.
     */
    public static EventBuilder eventBuilder() {
        return sInstance.eventBuilder(
                FlowManager.getTableName(RecommendArticle.class).replace("`", ""));
    }

    private static RecommendArticleEventHandler sInstance = new RecommendArticleEventHandler();

    private RecommendArticleEventHandler() {
    }

    public static RecommendArticleEventHandler getInstance() {
        return sInstance;
    }

}
