/*
 * Fixed navigation entry holding a title and the page index it points to. Both are set once in the
 * constructor and returned unchanged by the NavItem getters.
 */
package jp.welvimex.android.chogazo.core;

/**
 * 単純なNavItemの実装
 * 
 */
public class SimpleNavItem implements NavItem {

    private final String mTitle;
    private final int mPageIndex;

    /**
     * コンストラクタ
     * 
     * @param title タイトル
     * @param pageIndex ページインデックス
     */
    public SimpleNavItem(String title, int pageIndex) {
        mTitle = title;
        mPageIndex = pageIndex;
    }

    /** {@inheritDoc} */
    @Override
    public String getTitle() {
        return mTitle;
    }

    /** {@inheritDoc} */
    @Override
    public int getPageIndex() {
        return mPageIndex;
    }
}
