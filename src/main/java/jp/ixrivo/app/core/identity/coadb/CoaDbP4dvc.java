/*
 * Identifies P4DVC CoaDB entries for a device: ValueType picks a key template and JSON model
 * class, the device id fills the template, and the SHA-256 hex of that text is the lookup key.
 * Unlike the account variant, implicit bookmarks keep a single template and the constructor sets
 * no other fields.
 */
package jp.ixrivo.app.core.identity.coadb;

import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBaseModel;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBookmarkInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbFavoriteInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbInterestInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbViewingInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbVisitingInfo;

/**
 * キー[P4DVC] CoaDBデータを取得する
 */
public class CoaDbP4dvc extends CoaDb {

    private static final String COA_DB_NAME = "P4DVC";

    /**
     * 取得キー種類を表す列挙体
     */
    public enum ValueType {
        // お気に入り号一覧
        FAVORITE("Favorite4Device-ID:%s", CoaDbFavoriteInfo.class),
        // 暗黙的ブックマーク
        IMPLICIT_BOOKMARK("ImplicitBookmark4Device-ID:%s", CoaDbBookmarkInfo.class),
        // 明示的ブックマーク
        EXPLICIT_BOOKMARK("ExplicitBookmark4Device-ID:%s", CoaDbBookmarkInfo.class),
        // 興味タグ一覧
        INTEREST("Interest4Device-ID:%s", CoaDbInterestInfo.class),
        // 最近読んだ記事一覧
        VISITING_CONTENT("VisitingContent4Device-ID:%s", CoaDbVisitingInfo.class),
        // 最近読んだページ一覧
        VIEWING_CONTENT("ViewingContent4Device-ID:%s", CoaDbViewingInfo.class),
        ;

        private final String mKeyFormat;
        private final Class mJsonObjectClass;

        /**
         * 列挙体のコンストラクタ
         *
         * @param keyFormat    CoaDBキーのプレフィクス
         * @param ObjectClass  JSONの各要素クラス
         */
        ValueType(String keyFormat, Class ObjectClass){
            mKeyFormat = keyFormat;
            mJsonObjectClass = ObjectClass;
        }
    }

    private String mDeviceId;
    private ValueType mValueType;

    /**
     * 取得キー種類を指定してインスタンスを生成する
     *
     * @param valueType 取得キー種類を表す列挙体
     */
    public CoaDbP4dvc(ValueType valueType, String deviceId) {
        super(COA_DB_NAME);
        mValueType = valueType;
        mDeviceId = deviceId;
    }

    @Override
    protected String getHashedKey() {
        // Example: INTEREST with device id abc hashes Interest4Device-ID:abc; a null hash result
        // becomes an empty key.
        String key = StringUtility.toSha256HashHex(String.format(mValueType.mKeyFormat, mDeviceId));
        return key == null ? "" : key;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <E extends CoaDbBaseModel> Class<E> getJsonObjectClass() {
        // Unchecked cast of the constant's raw class; the caller's expected type must match it.
        return ((Class<E>) mValueType.mJsonObjectClass);
    }
}
