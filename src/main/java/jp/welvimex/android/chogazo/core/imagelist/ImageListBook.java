/*
 * Presents an array of strings as a book with one page per string, each string becoming that
 * page's key. The Book base class builds the sheets from these page items, and page images come
 * from the loader passed in.
 */
package jp.welvimex.android.chogazo.core.imagelist;

import java.util.ArrayList;
import java.util.List;

import jp.welvimex.android.chogazo.core.AbstractBitmapLoader;
import jp.welvimex.android.chogazo.core.BitmapLoader;
import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.PageItem;
import jp.welvimex.android.chogazo.core.SheetItem;
import jp.welvimex.android.chogazo.core.error.CgvError;

/**
 * CGVに単純な画像リストを表示するためのクラスです。
 */
public class ImageListBook extends Book {
    private final ArrayList<PageItem> mItems = new ArrayList<PageItem>();
    private final AbstractBitmapLoader mLoader;

    /**
     * A null array throws NullPointerException in the loop; duplicate strings produce separate
     * pages that share the same key.
     */
    public ImageListBook(AbstractBitmapLoader loader, String[] items) throws CgvError {
        mLoader = loader;
        for (String item : items) {
            mItems.add(new ImageListItem(item));
        }
        // An empty array leaves no pages, so construction fails with E_001007 instead of producing
        // an empty book.
        if (mItems.isEmpty()) throw new CgvError(CgvError.E_001007); //ベースロード失敗
    }

    @Override
    public int getPageCount() {
        return mItems.size();
    }

    @Override
    public String getKey(int pageIndex) {
        // An out-of-range index, negative ones included, yields null rather than an exception.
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
    protected BitmapLoader getLoader() {
        return mLoader;
    }

    @Override
    public boolean coverLayoutChangeSupported() {
        return true;
    }

    @Override
    public boolean directionChangeSupported() {
        return true;
    }
}
