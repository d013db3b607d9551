/*
 * Gathers one pixel size per sheet and turns them into scaled sheet sizes for several scale types.
 * The view can then ask for a sheet's size or for the summed extent up to a sheet. Surface
 * changes, item changes and prepare calls are posted to the main looper, where they update a
 * shared page size array. Blank sheets take the surface size, and other sheets get theirs from
 * requests run by the load executor. Once every entry is filled and the surface is nonzero, sheet
 * sizes are computed and the store becomes ready; until then the size getters throw
 * IllegalStateException.
 */
package jp.welvimex.android.chogazo.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.welvimex.android.ramen.Size;
import jp.welvimex.android.ramen.SizeF;

/**
 * シート情報のストア
 * 
 * 
 */
class SheetSizeStore {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnProgressListener {
        void onProgressChanged(int progress, int total);
    }

    /**
     * Holds single-page sheet sizes per scale type. Only the three keys added in the constructor
     * exist.
     */
    private final HashMap<BookView.ScaleType, ArrayList<SizeF>> mSinglePageSheetSizeMap =
            new HashMap<BookView.ScaleType, ArrayList<SizeF>>();
    /**
     * Spread sizes exist only for FIT_HEIGHT. Any other spread scale type makes getSheetSizeList
     * throw.
     */
    private final HashMap<BookView.ScaleType, ArrayList<SizeF>> mSpreadPageSheetSizeMap =
            new HashMap<BookView.ScaleType, ArrayList<SizeF>>();
    /**
     * Pending size requests keyed by sheet index. They are kept so they can be cancelled when
     * items change or a request is reissued.
     */
    private final SparseArray<LoadExecutor.LoadRequest<?>> mRequested =
            new SparseArray<LoadExecutor.LoadRequest<?>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BitmapLoader mLoader;
    private final LoadExecutor mLoadExecutor;

    /**
     * Set only by onPrepared. It is cleared as soon as the surface or items change, so the getters
     * throw until sizes are recomputed.
     */
    private boolean mIsReady;
    private OnPreparedListener mOnPreparedListener;
    private OnProgressListener mOnProgressListener;

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private List<SheetItem> mSheetItems;

    /**
     * Has one entry per sheet item, null until that sheet's size is known. A new array is made for
     * every item list, and load callbacks compare against it to drop results meant for an older
     * list.
     */
    private Size[] mPageSizeList;
    /**
     * Lets a later surface change compute sheet sizes directly, without waiting for more loads.
     */
    private boolean mIsPageSizeLoadFinished;

    SheetSizeStore(BitmapLoader loader, LoadExecutor loadExecutor) {
        mLoader = loader;
        mLoadExecutor = loadExecutor;
        mSinglePageSheetSizeMap.put(BookView.ScaleType.FIT_CENTER, new ArrayList<SizeF>());
        mSinglePageSheetSizeMap.put(BookView.ScaleType.FIT_WIDTH, new ArrayList<SizeF>());
        mSinglePageSheetSizeMap.put(BookView.ScaleType.FIT_HEIGHT, new ArrayList<SizeF>());
        mSpreadPageSheetSizeMap.put(BookView.ScaleType.FIT_HEIGHT, new ArrayList<SizeF>());
    }

    /**
     * The ready flag is cleared at once on the caller's thread. The new dimensions are applied
     * later, on the main looper.
     */
    void onSurfaceChanged(final int width, final int height) {
        mIsReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                // A true result means onProgressChanged already ran and computed sizes if
                // everything was loaded. Otherwise sizes are computed here, but only when all page
                // sizes were already known.
                if (!prepareBlankPageSizes() && mIsPageSizeLoadFinished) {
                    calculateSheetSize();
                    onPrepared();
                }
            }
        });
    }

    /**
     * Replaces the item list and cancels pending requests. Loading starts only when beginPrepare
     * is set; otherwise a later prepare call is needed.
     */
    void onSheetItemsChanged(final List<SheetItem> sheetItems, final boolean beginPrepare) {
        mIsReady = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsPageSizeLoadFinished = false;
                mIsReady = false;
                mSheetItems = sheetItems;
                mPageSizeList = new Size[mSheetItems.size()];
                cancelRequests();
                prepareBlankPageSizes();
                if (beginPrepare) {
                    prepare();
                }
            }
        });
    }

    /**
     * Gives every blank sheet the surface size. Does nothing and returns false until items and a
     * nonzero surface are known; returns true only if some blank sheet was filled or there are no
     * sheets, after progress has been reported.
     */
    private boolean prepareBlankPageSizes() {
        if (mSheetItems == null || mPageSizeList == null || mSurfaceWidth == 0
                || mSurfaceHeight == 0) {
            return false;
        }

        Size surfaceSize = new Size(mSurfaceWidth, mSurfaceHeight);

        int size = mSheetItems.size();
        // An empty list counts as updated. Progress then reports 0 of 0, and onProgressChanged
        // makes the store ready with no sheets.
        boolean updated = size == 0;
        for (int i = 0; i < size; i++) {
            if (mSheetItems.get(i).isBlankSheet()) {
                mPageSizeList[i] = surfaceSize;
                updated = true;
            }
        }

        if (updated) {
            onProgressChanged();
        }
        return updated;
    }

    /**
     * Requests sizes for every non-blank sheet that still lacks one. It does nothing when there
     * are no items or the store is already ready.
     */
    void prepare() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSheetItems == null || mIsReady) {
                    return;
                }

                // Captures the current array. If onSheetItemsChanged later replaces it, the
                // identity check in the callback fails and the late result is dropped.
                final Size[] pageSizeList = mPageSizeList;
                int size = pageSizeList.length;
                for (int i = 0; i < size; i++) {
                    final int index = i;
                    if (pageSizeList[index] == null) {
                        SheetItem sheetItem = mSheetItems.get(index);
                        if (sheetItem.isBlankSheet()) {
                            continue;
                        }

                        // Cancels any earlier request for this index, so at most one is pending
                        // per sheet.
                        cancelRequest(index);
                        LoadExecutor.ResultCallback<Size> callback = new LoadExecutor.ResultCallback<Size>() {
                            @Override
                            public void accept(Size result) {
                                // A null result leaves the entry null and the request registered.
                                // A later prepare call cancels and reissues it.
                                if (result != null && pageSizeList == mPageSizeList) {
                                    pageSizeList[index] = result;
                                    mRequested.delete(index);
                                    onProgressChanged();
                                }
                            }
                        };

                        ImageSizeRequest request = new ImageSizeRequest(callback,
                                sheetItem.item.getKey());
                        mRequested.put(index, request);
                        mLoadExecutor.execute(request);
                    }
                }
            }
        });
    }

    /**
     * Item, size and listener state is cleared at once on the caller's thread, while request
     * cancellation is posted to the main looper. Afterwards prepare returns early, and the size
     * getters throw because the lists are gone.
     */
    void destroy() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelRequests();
            }
        });

        mSheetItems = null;
        mPageSizeList = null;
        mIsReady = false;

        mSinglePageSheetSizeMap.clear();
        mSpreadPageSheetSizeMap.clear();

        mOnPreparedListener = null;
        mOnProgressListener = null;
    }

    boolean isReady() {
        return mIsReady;
    }

    void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    void setOnProgressListener(OnProgressListener l) {
        mOnProgressListener = l;
    }

    Size getPageSize(int index) {
        throwIfNotReady();
        return mPageSizeList[index];
    }

    /**
     * The index counts sheets, not items: in spread mode two paired items share one entry.
     */
    SizeF getSheetSize(int index, boolean isSpreadMode, BookView.ScaleType scaleType) {
        throwIfNotReady();
        ArrayList<SizeF> scaleList = getSheetSizeList(isSpreadMode, scaleType);
        return scaleList.get(index);
    }

    /**
     * Adds widths from the first sheet through index, or from the last sheet down to index when
     * isBottomToTop. The running int total drops fractions at each step: widths 100.7 and 50.6
     * give 100, then 150.
     */
    float calculateSumWidth(int index, boolean isSpreadMode, BookView.ScaleType scaleType,
            boolean isBottomToTop) {
        throwIfNotReady();
        // 各シートの幅を整数に切り捨てながら合計する
        int sumWidth = 0;
        ArrayList<SizeF> scaleList = getSheetSizeList(isSpreadMode, scaleType);

        if (isBottomToTop) {
            for (int i = scaleList.size() - 1; i >= index; i--) {
                sumWidth += scaleList.get(i).width;
            }
        } else {
            for (int i = 0; i <= index; i++) {
                sumWidth += scaleList.get(i).width;
            }
        }
        return sumWidth;
    }

    /**
     * Same summation as calculateSumWidth, but over heights.
     */
    float calculateSumHeight(int index, boolean isSpreadMode, BookView.ScaleType scaleType,
            boolean isBottomToTop) {
        throwIfNotReady();
        // 各シートの高さを整数に切り捨てながら合計する
        int sumHeight = 0;
        ArrayList<SizeF> scaleList = getSheetSizeList(isSpreadMode, scaleType);

        if (isBottomToTop) {
            for (int i = scaleList.size() - 1; i >= index; i--) {
                sumHeight += scaleList.get(i).height;
            }
        } else {
            for (int i = 0; i <= index; i++) {
                sumHeight += scaleList.get(i).height;
            }
        }
        return sumHeight;
    }

    /**
     * Fills the four lists that exist. It is reached only when every page size is known and the
     * surface is nonzero.
     */
    private void calculateSheetSize() {
        calculateSheetSize(false, BookView.ScaleType.FIT_CENTER);
        calculateSheetSize(false, BookView.ScaleType.FIT_WIDTH);
        calculateSheetSize(false, BookView.ScaleType.FIT_HEIGHT);
        calculateSheetSize(true, BookView.ScaleType.FIT_HEIGHT);
    }

    private void calculateSheetSize(boolean isSpreadMode, BookView.ScaleType scaleType) {
        if (isSpreadMode && scaleType == BookView.ScaleType.FIT_WIDTH) {
            throw new IllegalArgumentException();
        }

        ArrayList<SizeF> list = getSheetSizeList(isSpreadMode, scaleType);
        list.clear();

        boolean isFitCenterSpread = isSpreadMode && scaleType == BookView.ScaleType.FIT_CENTER;
        SizeF fitSize = new SizeF(isFitCenterSpread ? mSurfaceWidth / 2.0f : mSurfaceWidth,
                mSurfaceHeight);

        int size = mPageSizeList.length;
        for (int i = 0; i < size; i++) {
            SheetItem sheetItem = mSheetItems.get(i);
            Size left = mPageSizeList[i];
            Size right = null;
            // In spread mode, an item followed by one with the same spreadPageIndex is paired with
            // it. Both pages are fitted to the surface, their widths are added into one sheet, and
            // the loop then skips the partner. Example: a 1080x1920 surface with two 600x800 pages
            // under FIT_HEIGHT gives ratio 800/1920, so each page is 1440x1920 and the sheet is
            // 2880x1920.
            if (isSpreadMode) {
                int nextIndex = i + 1;
                if (mSheetItems.size() > nextIndex
                        && sheetItem.spreadPageIndex == mSheetItems.get(nextIndex).spreadPageIndex) {
                    right = mPageSizeList[nextIndex];
                }
            }
            SizeF leftFitSize = createFitSize(left, fitSize, scaleType);
            SizeF rightFitSize = right == null ? null : createFitSize(right, fitSize, scaleType);
            float sheetWidth = leftFitSize.width;
            float sheetHeight = leftFitSize.height;
            if (rightFitSize != null) {
                sheetWidth += rightFitSize.width;
                i++;
            } else if (isSpreadMode && scaleType == BookView.ScaleType.FIT_HEIGHT) {
                if (sheetItem.layout != SheetLayout.CENTER) {
                    sheetWidth *= 2.0f;
                } else if (sheetWidth < fitSize.width) {
                    sheetWidth = fitSize.width;
                }
            }
            list.add(new SizeF(sheetWidth, sheetHeight));
        }
    }

    /**
     * Counts filled entries and reports them as progress. When all are filled, it marks loading
     * finished. If a surface is already known, it also computes sizes and becomes ready; otherwise
     * onSurfaceChanged finishes the job later.
     */
    private void onProgressChanged() {
        final Size[] pageSizeList = mPageSizeList;
        int size = pageSizeList.length;
        int loadedSize = 0;
        for (int i = 0; i < size; i++) {
            if (pageSizeList[i] != null) {
                loadedSize++;
            }
        }

        if (mOnProgressListener != null) {
            mOnProgressListener.onProgressChanged(loadedSize, mPageSizeList.length);
        }

        if (loadedSize == mPageSizeList.length) {
            mIsPageSizeLoadFinished = true;
            if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                calculateSheetSize();
                onPrepared();
            }
        }
    }

    private void onPrepared() {
        mIsReady = true;
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared();
        }
    }

    private void cancelRequest(int index) {
        LoadExecutor.LoadRequest<?> request = mRequested.get(index);
        if (request != null) {
            request.cancel();
            mRequested.delete(index);
        }
    }

    private void cancelRequests() {
        int size = mRequested.size();
        for (int i = 0; i < size; i++) {
            mRequested.valueAt(i).cancel();
        }
        mRequested.clear();
    }

    /**
     * Only the combinations created in the constructor exist. Any other combination, or any call
     * after destroy has cleared the maps, throws IllegalStateException.
     */
    private ArrayList<SizeF> getSheetSizeList(boolean isSpreadMode, BookView.ScaleType scaleType) {
        ArrayList<SizeF> list = isSpreadMode ? mSpreadPageSheetSizeMap.get(scaleType) :
                mSinglePageSheetSizeMap.get(scaleType);
        if (list == null) {
            throw new IllegalStateException();
        }
        return list;
    }

    /**
     * Divides both sides by one ratio, so the page keeps its aspect. FIT_CENTER uses the larger
     * ratio so the page fits inside the content size. Example: a 2000x1000 page in a 1000x1000
     * content size gives ratios 2 and 1; with ratio 2 the result is 1000x500.
     */
    private static SizeF createFitSize(Size page, SizeF content, BookView.ScaleType scaleType) {
        float rw = page.width / content.width;
        float rh = page.height / content.height;
        float ratio;
        switch (scaleType) {
            case FIT_CENTER:
                ratio = Math.max(rw, rh);
                break;
            case FIT_WIDTH:
                ratio = rw;
                break;
            case FIT_HEIGHT:
                ratio = rh;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return new SizeF(page.width / ratio, page.height / ratio);
    }

    private void throwIfNotReady() {
        if (!mIsReady) {
            throw new IllegalStateException();
        }
    }

    /**
     * Reads one page's size from the loader by item key and hands it to accept. It is constructed
     * with the store's main-looper handler.
     */
    private class ImageSizeRequest extends LoadExecutor.LoadRequest<Size> {

        private final String mKey;

        ImageSizeRequest(LoadExecutor.ResultCallback<Size> callback, String key) {
            super(SheetSizeStore.this.mHandler, callback);
            mKey = key;
        }

        @Override
        protected void load() throws Throwable {
            Size size = mLoader.loadPseudoSize(mKey);
            accept(size);
        }
    }
}
