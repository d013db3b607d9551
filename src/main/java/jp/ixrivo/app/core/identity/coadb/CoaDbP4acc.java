/*
 * Identifies P4ACC CoaDB entries for an account: ValueType selects a key template and the JSON
 * model class, the account id fills the template, and the SHA-256 hex of the result is the lookup
 * key. Implicit bookmarks are redirected in the constructor to a magazine or book variant
 * depending on the running app type. Instances also set mAddUnixTimeToUrl and report
 * isUseServerDate as true.
 */
package jp.ixrivo.app.core.identity.coadb;

import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbArchiveInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBaseModel;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBookmarkInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbFavoriteInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbHideInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbInterestInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbPersonalizeInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbPrivateInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbProductsInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbViewingInfo;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbVisitingInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;

/**
 * キー[P4ACC] CoaDBデータを取得する
 */
public class CoaDbP4acc extends CoaDb {

    private static final String COA_DB_NAME = "P4ACC";

    /**
     * 取得キー種類を表す列挙体
     */
    public enum ValueType {
        // お気に入り記事一覧
        CONTENT("Content4Account-ID:%s", CoaDbProductsInfo.class),
        // お気に入り号一覧
        FAVORITE("Favorite4Account-ID:%s", CoaDbFavoriteInfo.class),
        // 暗黙的ブックマーク
        IMPLICIT_BOOKMARK("ImplicitBookmark4Account-ID:%s", CoaDbBookmarkInfo.class),
        // 暗黙的ブックマーク（dマガジン）
        DM_IMPLICIT_BOOKMARK("dmagazine-ImplicitBookmark4Account-ID:%s", CoaDbBookmarkInfo.class),
        // 暗黙的ブックマーク（電子書籍）
        DB_IMPLICIT_BOOKMARK("dbook-ImplicitBookmark4Account-ID:%s", CoaDbBookmarkInfo.class),
        // 明示的ブックマーク
        EXPLICIT_BOOKMARK("ExplicitBookmark4Account-ID:%s", CoaDbBookmarkInfo.class),
        // 興味タグ一覧
        INTEREST("Interest4Account-ID:%s", CoaDbInterestInfo.class),
        // 最近読んだ記事一覧
        VISITING_CONTENT("VisitingContent4Account-ID:%s", CoaDbVisitingInfo.class),
        // 最近読んだページ一覧
        VIEWING_CONTENT("ViewingContent4Account-ID:%s", CoaDbViewingInfo.class),
        // アーカイブ済み記事一覧
        ARCHIVE("ContentArchive4Account-ID:%s", CoaDbArchiveInfo.class),
        // 非表示データ相当を一括取得するKey
        HIDE("Display4Account-ID:%s", CoaDbHideInfo.class),
        // プライベートキー
        PRIVATE("Private4Account-ID:%s", CoaDbPrivateInfo.class),
        // パーソナライズ設定
        PERSONALIZE("PersonalizeSetting4Account-ID:%s", CoaDbPersonalizeInfo.class),
        ;

        private final String mKeyFormat;
        /**
         * Stored as a raw Class, so getJsonObjectClass casts it unchecked and the type the caller
         * expects must match the constant's class.
         */
        private final Class mJsonObjectClass;

        /**
         * 列挙体のコンストラクタ
         *
         * @param keyFormat    CoaDBキーのプレフィクス
         * @param objectClass JSONの各要素クラス
         */
        ValueType(String keyFormat, Class objectClass){
            mKeyFormat = keyFormat;
            mJsonObjectClass = objectClass;
        }
    }

    private String mAccountId;
    private ValueType mValueType;

    /**
     * 取得キー種類を指定してインスタンスを生成する
     *
     * @param valueType 取得キー種類を表す列挙体
     */
    public CoaDbP4acc(ValueType valueType, String account_id) {
        super(COA_DB_NAME);
        mAddUnixTimeToUrl = true;
        mAccountId = account_id;
        mValueType = valueType;
        // IMPLICIT_BOOKMARK is never kept: a magazine app gets DM_IMPLICIT_BOOKMARK and any other
        // gets DB_IMPLICIT_BOOKMARK, so its own template is never used for a key.
        if (valueType == ValueType.IMPLICIT_BOOKMARK) {
            mValueType = ServiceManager.getInstance().isAppTypeMagazine()
                    ? ValueType.DM_IMPLICIT_BOOKMARK : ValueType.DB_IMPLICIT_BOOKMARK;
        }
    }

    @Override
    public String getHashedKey() {
        // Example: FAVORITE with account id 42 hashes Favorite4Account-ID:42; a null id formats as
        // the text null, and a null hash yields an empty key.
        String key = StringUtility.toSha256HashHex(String.format(mValueType.mKeyFormat, mAccountId));
        return key == null ? "" : key;
    }

    @Override
    public boolean isUseServerDate() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <E extends CoaDbBaseModel> Class<E> getJsonObjectClass() {
        return ((Class<E>) mValueType.mJsonObjectClass);
    }
}
