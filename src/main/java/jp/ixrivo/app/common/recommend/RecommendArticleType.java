/*
 * Defines the three recommendation slots, each with a fixed tag ID and a 1-based order that picks
 * the slot's row from the newest-first recommend table and varies the random seed.
 */
package jp.ixrivo.app.common.recommend;

import android.text.TextUtils;

/**
 * おすすめ記事出し分け区分
 */
public enum RecommendArticleType {

    /**
     * おすすめ記事エリア１
     */
    RECOMMEND_01(1, "7ee7492229ab8209a72d48e885be6157c1f750ab2d32bf22bfdec243c4267aa9"),
    /**
     * おすすめ記事エリア２
     */
    RECOMMEND_02(2, "ad0d4cf183b852cc99a851af1131166d27fe5c46421bb6d2b529434de9a5babc"),
    /**
     * おすすめ記事エリア３
     */
    RECOMMEND_03(3, "a6f9a7bb9a6729e3f91757ae402149f81a7bdfbf67efb1da91c449a2707d9608")
    ;

    int mOrder;
    String mTagId;

    RecommendArticleType(int order, String tagId) {
        mOrder = order;
        mTagId = tagId;
    }

    public String getTagId() {
        return mTagId;
    }

    public int getOrder() {
        return mOrder;
    }

    /**
     * Returns null when no slot's tag matches, including a null tagId.
     */
    public static RecommendArticleType getType(String tagId) {
        for (RecommendArticleType type : values()) {
            if (TextUtils.equals(type.mTagId, tagId)) {
                return type;
            }
        }
        return null;
    }

}
