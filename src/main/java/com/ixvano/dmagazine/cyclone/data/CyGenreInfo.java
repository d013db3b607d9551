package com.ixvano.dmagazine.cyclone.data;

/**
 * 大ジャンルIDと大ジャンル名をあわせもつクラスです。
 */
public class CyGenreInfo {
    /**
     * 大ジャンルID。
     */
    private final String mId;
    /**
     * 大ジャンル名。
     */
    private final String mName;

    /**
     * コンストラクタ。
     *
     * @param id   大ジャンルID。大ジャンルを持たない場合はnullしてください。
     * @param name 大ジャンル名。
     */
    public CyGenreInfo(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * 大ジャンルIDを取得します。
     *
     * @return 大ジャンルID。大ジャンルを持たない場合はnullを返します。
     */
    public String getId() {
        return mId;
    }

    /**
     * ID を取得します。IDがない場合は空文字をセットした文字列で返します。
     *
     * @return null以外の文字列
     */
    public String getIdNotNull() {
        // Maps a null ID to an empty string so callers can compare or concatenate it without a
        // null check.
        return mId == null ? "" : mId;
    }

    /**
     * 大ジャンル名を取得します。
     *
     * @return 大ジャンル名。
     */
    public String getName() {
        return mName;
    }

    /**
     * このインスタンスのIDがIDを持たない場合にあたるか否かを返します。
     *
     * @return IDがない場合:true ある場合:false
     */
    public boolean isAll() {
        // Tests for an empty ID string, which is the form getIdNotNull produces for a genre
        // without an ID.
        return getIdNotNull().length() == 0;
    }
}
