package com.ixvano.dmagazine.cyclone.data;

/**
 * 著者情報を示すクラスです。
 */
public class CyCreatorInfo {
    /**
     * 著者ID。
     */
    private final String mCreatorId;
    /**
     * 著者名。
     */
    private final String mCreatorName;

    /**
     * コンストラクタ。
     *
     * @param creatorId   著者ID。著者情報が存在しない場合はnull。
     * @param creatorName 著者名。著者情報が存在しない場合はnull。
     */
    public CyCreatorInfo(String creatorId, String creatorName) {
        // Both values are stored as given; null marks a missing creator and is never replaced with
        // a default.
        mCreatorId = creatorId;
        mCreatorName = creatorName;
    }

    /**
     * 著者IDを取得します。
     *
     * @return 著者ID。著者情報が存在しない場合はnullを返します。
     */
    public String getCreatorId() {
        return mCreatorId;
    }

    /**
     * 著者名を取得します。
     *
     * @return 著者名。著者情報が存在しない場合はnullを返します。
     */
    public String getCreatorName() {
        return mCreatorName;
    }

    /**
     * 未完成のインスタンスか否かを判定します。
     *
     * @return 未完成のインスタンスのとき:true 未完成でないとき:false
     */
    public boolean isIncomplete() {
        // Incomplete when either field is null; an empty string still counts as present.
        return getCreatorId() == null || getCreatorName() == null;
    }
}
