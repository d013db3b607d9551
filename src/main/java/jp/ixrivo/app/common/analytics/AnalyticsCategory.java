/*
 * Category keys used as Firebase Analytics parameter names; toString returns the raw key, such as
 * dmag_top.
 */
package jp.ixrivo.app.common.analytics;

/**
 * アプリ利用分析（Firebase Analytics）のカテゴリ名を管理する。
 *
 *
 */
public enum AnalyticsCategory
{
    DMAG_TOP("dmag_top"),
    DMAG_RN("dmag_rn");

    private String mCategory;

    AnalyticsCategory(String category)
    {
        mCategory = category;
    }

    @Override
    public String toString()
    {
        return mCategory;
    }
}
