/*
 * Builds a book from an opened PdfLoader: one PdfItem per page, keyed by the page index as a
 * decimal string, plus a title, an author and a table of contents taken from the loader's
 * bookmarks. Page count, metadata and bookmarks all come from values the loader captured when it
 * opened the document, so constructing the book renders no pages. Bitmaps and links are later
 * fetched through the same loader using those keys.
 */
package jp.welvimex.android.chogazo.core.pdf;

import java.util.ArrayList;
import java.util.List;

import jp.welvimex.android.chogazo.core.BitmapLoader;
import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.NavItem;
import jp.welvimex.android.chogazo.core.PageItem;
import jp.welvimex.android.chogazo.core.SheetItem;
import jp.welvimex.android.chogazo.core.error.CgvError;
import jp.welvimex.android.chogazo.core.util.CgvLog;
import jp.welvimex.android.pdfium.PdfBookmark;

public class PdfBook extends Book {
    private final PdfLoader mLoader;
    private final ArrayList<PageItem> mItems;
    private final ArrayList<NavItem> mNavItems;

    public PdfBook(PdfLoader loader) throws CgvError {
        mNavItems = new ArrayList<NavItem>();

        mLoader = loader;
        int pageCount = mLoader.getPageCount();

        mItems = new ArrayList<PageItem>(pageCount);
        // The keys "0", "1" and so on match what PdfLoader parses back with Integer.parseInt, so
        // they must stay plain page indexes.
        for (int i = 0; i < pageCount; ++i) {
            mItems.add(new PdfItem(String.valueOf(i), mLoader));
        }

        parseMeta();
        parseNavPoint();

        // Checked after metadata and bookmarks are parsed, so a zero-page document still fails
        // with E_001007 instead of yielding an empty book.
        if (mItems.isEmpty()) throw new CgvError(CgvError.E_001007); //ベースロード失敗
    }

    @Override
    public int getPageCount() {
        return mItems.size();
    }

    @Override
    public String getKey(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < getPageCount()) {
            return mItems.get(pageIndex).getKey();
        }
        return null;
    }

    @Override
    public List<SheetItem> createSheetItems() {
        return createDefaultSheetItems(mItems);
    }

    @Override
    public List<NavItem> getNavItems() {
        // Returns the internal list itself, not a copy.
        return mNavItems;
    }

    @Override
    protected BitmapLoader getLoader() {
        return mLoader;
    }

    private void parseMeta() {
        String title = mLoader.getTitle();
        // Null metadata leaves the Book's existing values in place.
        if (title != null) setTitle(title);

        String author = mLoader.getAuthor();
        if (author != null) setAuthor(author);
    }

    private void parseNavPoint() {
        PdfBookmark[] bookmarks = mLoader.getBookmarks();
        // Bookmarks without a title are skipped. A destination that is not a decimal integer, such
        // as "p3", is logged and skipped, so the navigation list can be shorter than the bookmark
        // array.
        for (PdfBookmark bookmark : bookmarks) {
            String title = bookmark.getTitle();
            if (title == null) continue;

            int pageIndex;
            try {
                pageIndex = Integer.parseInt(bookmark.getDest());
            } catch (NumberFormatException e) {
                CgvLog.w(e);
                continue;
            }

            mNavItems.add(new NavPoint(title, pageIndex));
        }
    }

    @Override
    public boolean coverLayoutChangeSupported() {
        return true;
    }

    @Override
    public boolean directionChangeSupported() {
        return true;
    }

    private static class NavPoint implements NavItem {
        private final String mTitle;
        private final int mPageIndex;

        NavPoint(String title, int pageIndex) {
            mTitle = title;
            mPageIndex = pageIndex;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public int getPageIndex() {
            return mPageIndex;
        }
    }
}
