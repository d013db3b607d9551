/*
 * Keeps a page progression direction and a cover page layout for a fixed-layout container, and
 * pushes them into the cached Book. Each setter stores its value first, then updates the Book from
 * getBook if one can be built. When building fails, the stored value stays and is read again when
 * a subclass later builds the Book. Direction goes in before the cover layout because a DEFAULT
 * cover takes its side from the Book's current direction.
 */
package com.talbeza.bookreader.container;

import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.SheetLayout;
import jp.welvimex.android.chogazo.core.error.CgvError;

abstract public class AbstractArrangeableContainer
    extends AbstractFixedLayoutContainer
{
    public AbstractArrangeableContainer() {
        super();
        mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
        mCoverPageLayout = PageLayout.DEFAULT;
    }

    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    public void setPageProgressionDirection(PageProgressionDirection pageProgressionDirection)
            {
        if (pageProgressionDirection == null) throw new NullPointerException();
        mPageProgressionDirection = pageProgressionDirection;

        try {
            Book book = getBook();
            book.setRtl(pageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT);
            // Re-applies the stored cover layout so a DEFAULT cover follows the new direction,
            // e.g. switching to RIGHT_TO_LEFT moves it from LEFT to RIGHT.
            setCoverPageLayout(mCoverPageLayout);
        } catch (CgvError e) {
            // Bookが生成できない場合は何もしない
        }
    }

    public PageLayout getCoverPageLayout() {
        return mCoverPageLayout;
    }

    public void setCoverPageLayout(PageLayout coverPageLayout)
            {
        if (coverPageLayout == null) throw new NullPointerException();
        mCoverPageLayout = coverPageLayout;

        try {
            Book book = getBook();
            boolean isRtl = book.isRtl();
            book.setCoverLayout(convertSheetLayout(coverPageLayout, isRtl));
        } catch (CgvError e) {
            // 何もしない
        }
    }

    /**
     * Explicit layouts map one to one; DEFAULT, and any value not listed, becomes RIGHT for
     * right-to-left books and LEFT otherwise.
     */
    SheetLayout convertSheetLayout(PageLayout pageLayout, boolean isRtl) {
        switch (pageLayout) {
        case LEFT:
            return SheetLayout.LEFT;
        case RIGHT:
            return SheetLayout.RIGHT;
        case CENTER:
            return SheetLayout.CENTER;
        case DEFAULT:
        default:
            return isRtl ? SheetLayout.RIGHT : SheetLayout.LEFT;
        }
    }

    private PageProgressionDirection mPageProgressionDirection;
    private PageLayout mCoverPageLayout;
}
