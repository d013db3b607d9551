/*
 * Keeps one RichOwnedModelV2 per account id in a static concurrent map, creating each model on its
 * first request. The no-argument getInstance uses the session's database account id.
 */
package jp.ixrivo.app.common.owned;

import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * リッチ本棚管理クラス
 *
 */

public class RichOwnedManagerV2 {

    private static ConcurrentHashMap<String, RichOwnedModelV2> sRichOwnedModelMap = new ConcurrentHashMap<>();

    /**
     * コンストラクタ
     */
    private RichOwnedManagerV2() {
    }

    /**
     * インスタンスの取得
     *
     * @return インスタンス
     */
    public static RichOwnedModelV2 getInstance() {
        return getInstance(SessionUtility.getAccountIdForDatabase());
    }

    /**
     * インスタンスの取得
     *
     * @return インスタンス
     */
    public static RichOwnedModelV2 getInstance(String accountId) {

        // Fast path: an existing model is returned without allocating. A null account id throws
        // NullPointerException, because ConcurrentHashMap rejects null keys.
        RichOwnedModelV2 model = sRichOwnedModelMap.get(accountId);

        if (model != null) {

            return model;
        }

        Timber.d("create RichOwnedModelV2.");

        model = new RichOwnedModelV2();

        // putIfAbsent settles races; if two threads build models for the same id, both get
        // whichever model was stored first.
        RichOwnedModelV2 existing = sRichOwnedModelMap.putIfAbsent(accountId, model);

        return existing != null ? existing : model;
    }

}
