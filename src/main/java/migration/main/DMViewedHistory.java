/*
 * Builds the viewed-history payload for one account from the old database, and deletes that
 * history. Fetching goes in a fixed order. It confirms the account is the logged-in one, loads
 * product data into DMContentIdConversionTools, reads content history and drops entries without an
 * old cache, derives article history from the filtered list, and rewrites the ids to the new
 * format. The result is a map with "content", "article" and "account_id" keys, or null when
 * nothing remains.
 */
package migration.main;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import migration.common.DMDatabaseManager;
import migration.util.DMContentIdConversionTools;
import migration.util.DMUtils;

/**
 * 旧DBに保存されている閲覧履歴を取得する
 */
public class DMViewedHistory {

    /**
     * APP_NAME is the log tag, and LOGTAG is the prefix of each message.
     */
    private final static String APP_NAME = "DMagazineMigration : ";
    private final static String LOGTAG = "DMViewedHistory : ";

    /**
     * 引数と一致するアカウントIDの閲覧履歴を取得する。
     * 現在ログインしているユーザのアカウントIDと一致していない場合はnullを返す。
     *
     * @param accountId 元のアカウントID
     * @return 移行が必要な閲覧履歴情報。移行が必要なものがない場合null。
     */
    Map<String, Object> fetchViewedHistoryOfAccountId(Context context, String accountId, DMDatabaseManager dmdMgr) {

        //現在ログイン中のIDと一致しない場合は早期リターン
        if (!accountId.equals(new DMUtils().getCurrentLoginAccountId(context))) {
            // Reached when accountId differs from the current login account. accountId must be
            // non-null, because equals is called on it.
            Log.e(APP_NAME, LOGTAG + "fetchViewedHistoryByAccountId:no accountId to Viewed History info data");
            return null;
        }

        //コンテンツID変換のため製品情報をメモリに読み込んでおく
        DMContentIdConversionTools dcit = new DMContentIdConversionTools();
        // Product data must be in memory before the convert calls below, which use this same
        // instance.
        dcit.initWithFetchProductToMemory(context, dmdMgr);

        Map<String, Object> accountIdInfo = new HashMap<String, Object>();
        // Each record is a map whose "id" holds an old-format content id. The list is filtered and
        // rewritten in place by the steps that follow.
        List<Map<String, Object>> contentViewedHistoryList = dmdMgr.getContentViewedHistoryList();

        //キャッシュが存在しないコンテンツIDは対象外なので除外
        removeContentHistoryWithNoCache(context, contentViewedHistoryList, accountId, dmdMgr);

        // The article lookup receives the filtered records while their ids are still old-format,
        // because conversion rewrites "id" in place afterward.
        List<Map<String, Object>> articleViewedHistoryList = dmdMgr.getArticleViewedHistoryList(contentViewedHistoryList);

        //コンテンツID変換
        convertContentIdToNewFormat(dcit, contentViewedHistoryList);

        //記事IDとコンテンツID変換
        convertArticleIdToNewFormat(dcit, articleViewedHistoryList);

        // Each key is added only for a non-empty list, so callers must handle "content" or
        // "article" being absent.
        if (contentViewedHistoryList.size() > 0) {
            accountIdInfo.put("content", contentViewedHistoryList);
        }
        if (articleViewedHistoryList.size() > 0) {
            accountIdInfo.put("article", articleViewedHistoryList);
        }

        //LIST情報が一つでも取得できた場合にのみ記録する
        if (contentViewedHistoryList.size() > 0 || articleViewedHistoryList.size() > 0) {
            accountIdInfo.put("account_id", accountId);
        }

        // "account_id" is added whenever either list is non-empty, so the map is empty only when
        // both lists are empty.
        if (accountIdInfo.size() <= 0) {
            Log.e(APP_NAME, LOGTAG + "not to get articleViewedHistoryList skip");
            return null;
        }

        return accountIdInfo;
    }

    /**
     * 旧DBでキャッシュ存在しないコンテンツの閲覧履歴は対象外なので除外する
     */
    private void removeContentHistoryWithNoCache(Context context, List<Map<String, Object>> contentViewedHistoryList, String accountId, DMDatabaseManager dmdMgr) {

        //旧DBでキャッシュが存在するコンテンツIDの一覧を取得
        List<String> oldContentIds = DMCacheManager.getOldContentIdsByAccountId(context, accountId, dmdMgr);
        // Example: history ids A, B and a null id, with cached ids [A], keeps only A. A record
        // without an id is always removed.
        if (oldContentIds != null && !oldContentIds.isEmpty()) {
            for (Iterator<Map<String, Object>> ite = contentViewedHistoryList.iterator(); ite.hasNext(); ) {

                Map<String, Object> contentRecord = ite.next();
                String contentId = (String) contentRecord.get("id");
                if (contentId != null) {
                    if (!oldContentIds.contains(contentId)) {
                        ite.remove();
                    }
                } else {
                    ite.remove();
                }
            }
        } else {
            // A null or empty cache-id list drops all content history. The article list is then
            // derived from an empty list.
            contentViewedHistoryList.clear();
        }

    }

    /**
     * コンテンツ閲覧履歴のコンテンツIDを新方式に変換する
     */
    private void convertContentIdToNewFormat(DMContentIdConversionTools dcit, List<Map<String, Object>> contentViewedHistoryList) {

        // Each record's "id" is overwritten with the converted value, so the caller receives
        // new-format ids.
        for (Map<String, Object> contentRecord : contentViewedHistoryList) {
            String oldContentId = (String) contentRecord.get("id");

            String newContentId = dcit.convertContentIdToNewFormat(oldContentId);

            contentRecord.put("id", newContentId);
        }
    }

    /**
     * 記事閲覧履歴の記事ID, コンテンツIDを新方式に変換する
     */
    private void convertArticleIdToNewFormat(DMContentIdConversionTools dcit, List<Map<String, Object>> articleViewedHistoryList) {

        // Both ids are read before either put, so the content-id conversion uses the old value.
        for (Map<String, Object> articleRecord : articleViewedHistoryList) {
            String oldArticleId = (String) articleRecord.get("id");
            String contentId = (String) articleRecord.get("content_id");

            String newArticleId = dcit.convertArticleIdToNewFormat(oldArticleId);
            String newContentId = dcit.convertContentIdToNewFormat(contentId);

            articleRecord.put("content_id", newContentId);
            articleRecord.put("id", newArticleId);
        }
    }

    /**
     * 閲覧履歴を旧DBから削除する。
     *
     * @param accountId 現在のアカウントID
     * @return true:成功, false:失敗
     */
    static boolean deleteViewedHistoryInfo(Context context, DMDatabaseManager dmdMgr, String accountId) {
        //現在ログイン中のIDと一致しない場合は早期リターン
        if (!accountId.equals(new DMUtils().getCurrentLoginAccountId(context))) {
            Log.w(APP_NAME, LOGTAG + "deleteViewedHistoryInfo different accountId");
            // A different logged-in account is treated as success, and nothing is deleted.
            return true; //アカウントIDが異なる場合も成功とする
        }

        // Article history is deleted first. If that fails, false is returned and content history
        // is left untouched.
        if (!dmdMgr.deleteArticleViewedHistoryInfo()) {
            return false;
        }

        if (!dmdMgr.deleteContentViewedHistoryInfo()) {
            return false;
        }

        return true;
    }
}
