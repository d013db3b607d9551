/*
 * Wraps a single image file as a one-page book. The page's key and location are the path reported
 * by the ImgLoader, and that loader supplies the bitmaps. The sheet list is built once in the
 * constructor with the page centred, and each call to createSheetItems hands out a copy of it.
 */
package jp.welvimex.android.chogazo.core.img;

import java.util.ArrayList;
import java.util.List;

import jp.welvimex.android.chogazo.core.BitmapLoader;
import jp.welvimex.android.chogazo.core.Book;
import jp.welvimex.android.chogazo.core.Cfi;
import jp.welvimex.android.chogazo.core.ClickableMap;
import jp.welvimex.android.chogazo.core.PageItem;
import jp.welvimex.android.chogazo.core.SheetItem;
import jp.welvimex.android.chogazo.core.SheetLayout;
import jp.welvimex.android.chogazo.core.SimpleCfi;

public class ImgBook extends Book {
    private final ImgLoader mImgLoader;
    private final String mPath;
    private final ArrayList<SheetItem> mSheetItems;

    public ImgBook(ImgLoader imgLoader) {
        mImgLoader = imgLoader;
        mPath = mImgLoader.getPath();

        // Capacity 1, because the book only ever holds the one sheet added below.
        mSheetItems = new ArrayList<SheetItem>(1);
        mSheetItems.add(new SheetItem(new PageItem() {
            private final Cfi mCfi;

            {
                mCfi = new SimpleCfi() {
                    @Override
                    public String get() {
                        return getLocation();
                    }
                };
            }

            @Override
            public String getLocation() {
                return getKey();
            }

            @Override
            public Cfi getCfi() {
                return mCfi;
            }

            @Override
            public String getKey() {
                return mPath;
            }

            @Override
            public ClickableMap getClickableMap() {
                return null;
            }
        }, SheetLayout.CENTER, 0));
    }

    @Override
    public int getPageCount() {
        // Always 1, since mSheetItems is filled only in the constructor.
        return mSheetItems.size();
    }

    @Override
    public String getKey(int pageIndex) {
        // Only index 0 exists; any other index, negative ones included, gives null.
        if (pageIndex == 0) {
            return mSheetItems.get(pageIndex).item.getKey();
        }
        return null;
    }

    @Override
    public List<SheetItem> createSheetItems() {
        // ArrayList.clone makes a shallow copy, so callers can reorder or extend the returned list
        // without touching mSheetItems, while the SheetItem objects themselves stay shared.
        return (ArrayList<SheetItem>) mSheetItems.clone();
    }

    @Override
    protected BitmapLoader getLoader() {
        return mImgLoader;
    }
}
