/*
 * Identifies TAGDB CoaDB entries by tag id: ValueType picks a key template, the JSON model class,
 * and whether the formatted text is used as the key directly or hashed. Callers can opt into an
 * update check through setCheckUpdate, and this class always asks for its get_key list to be
 * updated.
 */
package jp.ixrivo.app.core.identity.coadb;

import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBaseModel;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbListFormat;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbNameFormatV2;
import jp.ixrivo.app.core.identity.coadb.model.TagDbKeywordFormat;
import jp.ixrivo.app.core.identity.coadb.model.TagDbPreviewFormat;
import jp.ixrivo.app.core.identity.coadb.model.TagDbSetItemFormat;

/**
 * キー[TAGDB] CoaDBデータを取得する
 */
public class CoaDbTagDb extends CoaDb {

    private static final String COA_DB_NAME = "TAGDB";

    /**
     * 取得キー種類を表す列挙体
     */
    public enum ValueType {
        // タグ一覧
        NAME_2("%s", CoaDbNameFormatV2.class, true),
        // おすすめ一覧
        LIST("ownerlistof:%s", CoaDbListFormat.class, false),
        // プレビューデータ
        PREVIEW("%s", TagDbPreviewFormat.class, true),
        // 大ジャンル
        BIG_GENRE("%s", CoaDbNameFormatV2.class, true),
        // キーワード
        KEYWORD("%s", TagDbKeywordFormat.class, true),
        // 定期購読アイテム
        SET_ITEM("%s", TagDbSetItemFormat.class, true),
        ;

        private final String mKeyFormat;
        private final Class mJsonObjectClass;
        /**
         * True means the formatted text is already the key and is returned without hashing; only
         * LIST is false.
         */
        private final boolean mIsHashedKey;

        /**
         * 列挙体のコンストラクタ
         *
         * @param keyFormat    CoaDBキーのプレフィクス
         * @param ObjectClass      JSONの各要素クラス
         * @param isHashedKey  キーがハッシュ済みかどうか（trueの場合はハッシュ化しない）
         */
        ValueType(String keyFormat, Class ObjectClass, boolean isHashedKey){
            mKeyFormat = keyFormat;
            mJsonObjectClass = ObjectClass;
            mIsHashedKey = isHashedKey;
        }
    }

    private String mTagId;
    private ValueType mValueType;
    private boolean mCheckUpdate;

    /**
     * 取得キー種類を指定してインスタンスを生成する
     *
     * @param valueType 取得キー種類を表す列挙体
     */
    public CoaDbTagDb(ValueType valueType, String tag_id) {
        super(COA_DB_NAME);
        mValueType = valueType;
        mTagId = tag_id;
        // Defaults to false; isCheckUpdate returns whatever setCheckUpdate last stored.
        mCheckUpdate = false;
    }

    @Override
    protected String getHashedKey() {
        // Example: PREVIEW with tag id t1 returns t1 unchanged, while LIST hashes ownerlistof:t1
        // with SHA-256; a null tag id formats as the text null in both paths.
        if (mValueType.mIsHashedKey) {
            return String.format(mValueType.mKeyFormat, mTagId);
        }
        String key = StringUtility.toSha256HashHex(String.format(mValueType.mKeyFormat, mTagId));
        return key == null ? "" : key;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <E extends CoaDbBaseModel> Class<E> getJsonObjectClass() {
        return ((Class<E>) mValueType.mJsonObjectClass);
    }

    public void setCheckUpdate(boolean checkUpdate) {
        mCheckUpdate = checkUpdate;
    }

    @Override
    protected boolean isCheckUpdate() {
        return mCheckUpdate;
    }

    /**
     * get_key保存更新するかどうかを取得する
     *
     * @return true:get_key保存更新対象 false:get_key保存対象外
     */
    @Override
    protected boolean updatesGetKeyList() {
        // Holds for every ValueType of this class.
        return true;
    }
}
