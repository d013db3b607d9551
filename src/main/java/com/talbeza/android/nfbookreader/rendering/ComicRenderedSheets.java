/*
 * Keeps the comic sheets now on screen and a second set of prefetched sheets, and renders them one
 * at a time on a single background thread. setSheets and setRenderingSheet rebuild the two arrays
 * and reuse entries found by minimum page number. They then wake ComicRendererThread, which asks
 * the installed ComicRenderer for one sheet after another until none needs work. Each finished
 * render is announced through the Handler to the Listener. The singleton's monitor guards the
 * arrays and the lock list, and lockState and releaseState count holders per sheet so that
 * onDestroy can wait until every state is released.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;

import com.talbeza.android.nfbookreader.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 複数枚のマンガシートをレンダリングするクラス
 */
public class ComicRenderedSheets {
    /**
     * Created eagerly when the class is initialized, so the render thread starts on first use of
     * the class; its monitor is also the lock used by every synchronized block below.
     */
    private static ComicRenderedSheets mSingleton = new ComicRenderedSheets();

    private final String TAG = getClass().getSimpleName();
    // 表示用のComicRenderedSheet
    private ComicRenderedSheet[] mComicRenderedSheet;
    // 先読み用のComicRenderedSheet
    private ComicRenderedSheet[] mPrefetchComicRenderedSheet;
    // 未レンダリングのComicRenderedSheetのレンダリングを行うスレッド
    private final ComicRendererThread mComicRendererThread = new ComicRendererThread();
    private Listener mListener;
    private Handler mHandler;
    /**
     * Set by setSheets; when true, getTargetRenderingSheet scans the display sheets from last to
     * first.
     */
    private boolean mIsGoForward;
    /**
     * Time of the last change accepted by setRenderingSheet; setCurrentPageNo moves it back when a
     * jump is requested.
     */
    private long mPrevTime = 0;
    /**
     * Gap in milliseconds between the last two accepted setRenderingSheet calls; doRenderer reads
     * it to choose between current-page and normal rendering.
     */
    private long mDiffTime = 0;
    /**
     * Volatile because the render thread reads it at the top of every loop; null ends the current
     * render pass.
     */
    private volatile ComicRenderer mComicRenderer;
    /**
     * One entry per locked Sheet, compared by identity, each with its own holder count.
     */
    private ArrayList<LockedSheet> mLockedSheets = new ArrayList<LockedSheet>();
    /**
     * Integer.MIN_VALUE means no current page; doRenderer also resets it to this value.
     */
    private AtomicInteger mCurrentPageNo = new AtomicInteger(Integer.MIN_VALUE);

    public interface Listener {
        void onRenderingFinished();
    }

    /**
     * レンダリングを行う実体のインターフェース
     */
    public interface ComicRenderer {
        /**
         * Called from doRenderer only, always with scale 1.0f and a null source rectangle.
         */
        RenderedSheet renderSheet(int pageNo, float scaleFactor, RectF srcRect, boolean isRenderAll);
    }

    public class ComicRenderedSheet {
        public Sheet mSheet;
        public boolean mIsLowResolution;
        /**
         * Filled from the sheet's link highlight paths after each render, so it stays null until
         * the first render finishes.
         */
        public Path[] mLinkPath;
        // 表示用にレンダリング済のRenderedSheet
        RenderedSheet mRenderedSheet = null;
        // 再レンダリングが必要か否か
        public boolean mNeedUpdate = false;

        private void setSheet(Sheet sheet) {
            mSheet = sheet;
        }
    }

    /**
     * Holds the state taken from Sheet.lockState together with the number of lockState callers
     * that still hold it.
     */
    private class LockedSheet {
        Sheet mSheet;
        Sheet.State mSheetState;
        int mLockCount;

        public LockedSheet(Sheet sheet) {
            mSheet = sheet;
            mSheetState = sheet.lockState();
            mLockCount = 1;
        }

        /**
         * Returns true only when the last holder lets go, and only then releases the underlying
         * state.
         */
        public boolean release() {
            mLockCount -= 1;
            if (mLockCount == 0) {
                mSheetState.release();
                return true;
            }
            return false;
        }
    }

    private ComicRenderedSheets() {
        startComicRenderedThread();
    }

    public static ComicRenderedSheets getInstance() {
        return mSingleton;
    }

    /**
     * A wakeup sent before the thread reaches wait() is kept, so work starts as soon as the
     * thread waits.
     */
    private void startComicRenderedThread() {
        mComicRendererThread.start();
        mComicRendererThread.wakeup();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setComicRender(ComicRenderer renderer) {
        mComicRenderer = renderer;
    }

    /**
     * Stored atomically because the render thread reads and resets it without taking the lock.
     */
    public void setCurrentPageNo(int pageNo, boolean requestsJump) {
        mCurrentPageNo.set(pageNo);
        // Seek操作がきた場合、1秒前までデータが来たことが無かったものとして動作させる
        if (requestsJump) {
            // Example: a jump at time T sets mPrevTime to T-1000, so the next accepted
            // setRenderingSheet sees a gap of at least 1000 ms, which is above doRenderer's 500 ms
            // limit.
            mPrevTime = System.currentTimeMillis() - 1000;
        }
    }

    /**
     * 指定したシートを表示している間は、マンガシートの状態を保持し、キャッシュを破棄しないようにします
     * @param sheet
     * @return 指定したsheetのステート
     */
    public Sheet.State lockState(Sheet sheet) {
        // A second lock on the same Sheet object returns the same state and raises the count
        // instead of locking the sheet again.
        synchronized(mSingleton) {
            Iterator<LockedSheet> it = mLockedSheets.iterator();
            while (it.hasNext()) {
                LockedSheet lockedSheet = it.next();
                if (lockedSheet.mSheet == sheet) {
                    lockedSheet.mLockCount += 1;
                    return lockedSheet.mSheetState;
                }
            }
            LockedSheet lockedSheet = new LockedSheet(sheet);
            mLockedSheets.add(lockedSheet);
            return lockedSheet.mSheetState;
        }
    }

    /**
     * 指定したシートの表示が終わったため、キャッシュを解除します
     * @param sheetState
     */
    public void releaseState(Sheet.State sheetState) {
        synchronized(mSingleton) {
            Iterator<LockedSheet> it = mLockedSheets.iterator();
            while (it.hasNext()) {
                LockedSheet lockedSheet = it.next();
                // Matches by state identity, so a state that did not come from lockState is
                // ignored.
                if (lockedSheet.mSheetState == sheetState) {
                    if (lockedSheet.release()) {
                        // The list is changed during iteration, which is fine because the method
                        // returns straight after.
                        mLockedSheets.remove(lockedSheet);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Does nothing unless both a Handler and a Listener are set; the callback runs on the
     * Handler's thread, not on the render thread.
     */
    private void callRenderingFinished() {
        if (mHandler == null)
            return;
        if (mListener == null)
            return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Checked again inside run because the listener can be cleared between posting and
                // running.
                if (mListener != null) {
                    mListener.onRenderingFinished();
                }
            }
        };
        mHandler.post(runnable);
    }

    public boolean setSheets(Sheet[] rs) {
        return setSheets(rs, true);
    }

    /**
     * Returns false with no wakeup when the new array starts at the same minimum page and has the
     * same length as the current display array. A non-null rs must have at least one element,
     * because rs[0] is read.
     */
    public boolean setSheets(Sheet[] rs, boolean isGoForward) {
        Log.d(TAG + "::setSheets(" + rs + ")");
        synchronized (mSingleton) {
            mIsGoForward = isGoForward;
            int changedPageNo = -1;
            int changedSum = 0;
            if (rs == null) {
                mComicRenderedSheet = null;
                mPrefetchComicRenderedSheet = null;
            }
            if (rs != null) {
                changedPageNo = rs[0].getMinPageNo();
                changedSum = rs.length;
            }
            int prevPrefetchSheetPageNo = 0;
            int prevPrefetchSheetSum = 0;
            if (mComicRenderedSheet != null) {
                prevPrefetchSheetPageNo = mComicRenderedSheet[0].mSheet.getMinPageNo();
                prevPrefetchSheetSum = mComicRenderedSheet.length;
            }
            // Example: with display sheets starting at page 4 with length 2, passing two sheets
            // that start at page 4 returns false even if the second sheet differs; a null rs gives
            // -1 here and so never matches.
            if (changedPageNo == prevPrefetchSheetPageNo && changedSum == prevPrefetchSheetSum)
                return false;
            if (rs != null) {
                // 表示用Sheet
                ComicRenderedSheet[] comicRenderedSheet = mComicRenderedSheet;
                mComicRenderedSheet = new ComicRenderedSheet[rs.length];
                int j = 0;
                for (Sheet r : rs) {
                    // 現在の表示用のキャッシュ
                    mComicRenderedSheet[j] = getComicRenderedSheetFromCache(comicRenderedSheet, r.getMinPageNo());
                    // Falls back to the prefetch cache, so a sheet that was prefetched keeps its
                    // render and is not drawn again.
                    if (mComicRenderedSheet[j] == null) {
                        // 先読み用のキャッシュ
                        mComicRenderedSheet[j] = getComicRenderedSheetFromCache(mPrefetchComicRenderedSheet, r.getMinPageNo());
                    }
                    // Only new entries take r; a reused entry keeps the Sheet it was cached with,
                    // matched only by minimum page.
                    if (mComicRenderedSheet[j] == null) {
                        mComicRenderedSheet[j] = new ComicRenderedSheet();
                        mComicRenderedSheet[j].setSheet(r);
                    }
                    // Low resolution means no render yet or a render whose quality is not GOOD.
                    mComicRenderedSheet[j].mIsLowResolution = (mComicRenderedSheet[j].mRenderedSheet == null || !mComicRenderedSheet[j].mRenderedSheet.sheetImage.getImageQuality().equals(ImageQuality.GOOD));
                    j++;
                }
            }
        }
        // The wakeup is sent outside the lock; the thread takes the lock itself when it picks a
        // target.
        mComicRendererThread.wakeup();
        return true;
    }

    /**
     * 指定したページ範囲に収まるシートを低解像度扱いにし、再レンダリング対象にします。
     */
    public void invalidateSheetWithPageNo(int fromPageNo, int toPageNo) {
        Log.d(TAG + "::invalidateSheetWithPageNo(" + fromPageNo + ", " + toPageNo + ")");
        boolean anyUpdated = false;
        synchronized (mSingleton) {
            if (mComicRenderedSheet != null) {
                for (ComicRenderedSheet crs : mComicRenderedSheet) {
                    // Only sheets lying wholly inside the range match. Example: for 3 to 6, a
                    // sheet of pages 5 to 6 is invalidated, but a sheet of pages 6 to 7 is not.
                    if (crs.mSheet.getMinPageNo() >= fromPageNo && crs.mSheet.getMaxPageNo() <= toPageNo) {
                        Log.d(TAG + "::invalidateSheetWithPageNo(" + fromPageNo + ")");
                        crs.mIsLowResolution = true;
                        crs.mNeedUpdate = true;
                        anyUpdated = true;
                    }
                }
            }
            if (mPrefetchComicRenderedSheet != null) {
                for (ComicRenderedSheet crs : mPrefetchComicRenderedSheet) {
                    if (crs.mSheet.getMinPageNo() >= fromPageNo && crs.mSheet.getMaxPageNo() <= toPageNo) {
                        Log.d(TAG + "::invalidateSheetWithPageNo(" + fromPageNo + ")");
                        crs.mIsLowResolution = true;
                        crs.mNeedUpdate = true;
                        anyUpdated = true;
                    }
                }
            }
        }
        // The thread is woken only if some sheet was marked.
        if (anyUpdated) {
            mComicRendererThread.wakeup();
        }
    }
    /**
     * ComicRenderedSheetのキャッシュ配列から指定したPageNoに対応するキャッシュインスタンスを取り出します。
     * 見つからなかった場合には戻り値としてnullを返します。
     * @param prevPages キャッシュ配列
     * @param reqPageNo 指定したシートに含まれる最小のPageNo
     * @return nullまたは該当するインスタンス
     */
    private ComicRenderedSheet
    getComicRenderedSheetFromCache(final ComicRenderedSheet[] prevPages, final int reqPageNo) {
        if (prevPages == null) {
            return null;
        }
        for (ComicRenderedSheet crs : prevPages) {
            if (crs == null || crs.mSheet == null) {
                continue;
            }
            // Cache entries are matched by minimum page number alone.
            if (crs.mSheet.getMinPageNo() == reqPageNo) {
                return crs;
            }
        }
        return null;
    }

    /**
     * The result runs parallel to the display array, with null where an entry or its render is
     * missing; it returns null when there are no display sheets.
     */
    public RenderedSheet[] getRenderingSheets() {
        ArrayList<RenderedSheet> rdSheets = new ArrayList<RenderedSheet>();
        if (mComicRenderedSheet == null) {
            return null;
        }
        for (ComicRenderedSheet rd : mComicRenderedSheet) {
            if (rd == null) {
                rdSheets.add(null);
            } else {
                rdSheets.add(rd.mRenderedSheet);
            }
        }
        return rdSheets.toArray(new RenderedSheet[] {});
    }

    public Path[] getCurrentSheetHighlightPaths(final int pageNo) {
        synchronized(mSingleton) {
            if (mComicRenderedSheet == null)
                return null;
            for (final ComicRenderedSheet sheet : mComicRenderedSheet) {
                // Takes the first display sheet that contains the page; the paths are null until
                // that sheet has been rendered once.
                if (sheet.mSheet.containsPageNo(pageNo))
                    return sheet.mLinkPath;
            }
            return null;
        }
    }

    /**
     * Full pass (isRenderAll true): picks display sheets that were never rendered or are marked
     * for update, then prefetch sheets that match the same test. Quality pass: picks display
     * sheets with no image or a quality other than GOOD, and ignores the prefetch sheets.
     */
    private ComicRenderedSheet getTargetRenderingSheet(boolean isRenderAll) {
        synchronized(mSingleton) {
            if (mComicRenderedSheet != null) {
                // 元の配列の並び順を変えないようにコピーしてから反転する
                List<ComicRenderedSheet> rdSheets = new ArrayList<ComicRenderedSheet>(Arrays.asList(mComicRenderedSheet));
                // Scans a reversed copy, so when going forward the later display sheets are
                // rendered first.
                if (mIsGoForward) {
                    Collections.reverse(rdSheets);
                }
                for (ComicRenderedSheet rds : rdSheets) {
                    if (isRenderAll) {
                        if (rds.mRenderedSheet == null || rds.mNeedUpdate) {
                            return rds;
                        }
                    } else {
                        if (rds.mRenderedSheet == null || rds.mRenderedSheet.sheetImage == null)
                            return rds;
                        if (!rds.mRenderedSheet.sheetImage.getImageQuality().equals(ImageQuality.GOOD)) {
                            return rds;
                        }
                    }
                }
                if (isRenderAll) {
                    if (mPrefetchComicRenderedSheet != null) {
                        for (ComicRenderedSheet rds : mPrefetchComicRenderedSheet) {
                            if (rds.mRenderedSheet == null || rds.mNeedUpdate) {
                                return rds;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    private ComicRenderedSheet getTargetRenderingCurrentSheet() {
        // Read before the lock; MIN_VALUE means no current page, so no sheet is chosen.
        int pageNo = mCurrentPageNo.get();
        if (pageNo == Integer.MIN_VALUE) {
            return null;
        }
        synchronized(mSingleton) {
            if (mComicRenderedSheet != null)
                for (ComicRenderedSheet rds : mComicRenderedSheet) {
                    if (pageNo >= rds.mSheet.getMinPageNo() && pageNo <= rds.mSheet.getMaxPageNo()) {
                        if (rds.mRenderedSheet == null || rds.mRenderedSheet.sheetImage == null)
                            return rds;
                        if (!rds.mRenderedSheet.sheetImage.getImageQuality().equals(ImageQuality.GOOD)) {
                            return rds;
                        }
                        // The sheet holding the current page is already GOOD, so the scan stops
                        // without checking later sheets.
                        return null;
                    }
                }
            return null;
        }
    }

    /**
     * Same change check as setSheets but against the prefetch array, and a null rs compares as
     * page 0 with length 0. Only accepted changes update the timing that doRenderer uses.
     */
    public boolean setRenderingSheet(Sheet[] rs) {
        Log.d(TAG + "::setRenderingSheet(" + rs + ")");
        // 先読み
        synchronized (mSingleton) {
            int changedPageNo = 0;
            int changedSum = 0;
            if (rs != null) {
                changedPageNo = rs[0].getMinPageNo();
                changedSum = rs.length;
            }
            int prevPrefetchSheetPageNo = 0;
            int prevPrefetchSheetSum = 0;
            if (mPrefetchComicRenderedSheet != null) {
                prevPrefetchSheetPageNo = mPrefetchComicRenderedSheet[0].mSheet.getMinPageNo();
                prevPrefetchSheetSum = mPrefetchComicRenderedSheet.length;
            }
            if (changedPageNo == prevPrefetchSheetPageNo && changedSum == prevPrefetchSheetSum)
                return false;
            long currentTime = System.currentTimeMillis();
            // Example: accepted calls at 1000 ms and then 1700 ms give mDiffTime 700, which is
            // above doRenderer's 500 ms limit.
            mDiffTime = Math.abs(currentTime - mPrevTime);
            mPrevTime = currentTime;
            if (rs != null) {
                // 先読み用Sheet
                ComicRenderedSheet[] comicRenderedSheet = mPrefetchComicRenderedSheet;
                mPrefetchComicRenderedSheet = new ComicRenderedSheet[rs.length];
                int j = 0;
                for (Sheet r : rs) {
                    // Reuses the old prefetch entry first and then the display entry, so a sheet
                    // moving between the two arrays keeps its render.
                    mPrefetchComicRenderedSheet[j] = getComicRenderedSheetFromCache(comicRenderedSheet, r.getMinPageNo());
                    if (mPrefetchComicRenderedSheet[j] == null) {
                        // 現在の表示用のキャッシュ
                        mPrefetchComicRenderedSheet[j] = getComicRenderedSheetFromCache(mComicRenderedSheet, r.getMinPageNo());
                    }
                    if (mPrefetchComicRenderedSheet[j] == null) {
                        mPrefetchComicRenderedSheet[j] = new ComicRenderedSheet();
                        mPrefetchComicRenderedSheet[j].setSheet(r);
                    }
                    mPrefetchComicRenderedSheet[j].mIsLowResolution = (mPrefetchComicRenderedSheet[j].mRenderedSheet == null || !mPrefetchComicRenderedSheet[j].mRenderedSheet.sheetImage.getImageQuality().equals(ImageQuality.GOOD));
                    j++;
                }
            }
        }
        mComicRendererThread.wakeup();
        return true;
    }

    /**
     * Blocks the caller, polling every 500 ms, until every locked state has been released; it has
     * no time limit.
     */
    public void onDestroy() {
        int count = 0;
        while (hasLockedSheets()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // do nothing
            }
            count++;
        }
        Log.d("ComicRenderedSheet::onDestroy() loop: " + count);
    }

    private boolean hasLockedSheets() {
        synchronized (mSingleton) {
            return !mLockedSheets.isEmpty();
        }
    }

    public class ComicRendererThread extends Thread {
        // Guarded by this thread object's monitor.
        private boolean mWakeupPending = false;

        @Override
        public void run() {
            Log.d(TAG + "::ComicRendererThread:start()");
            while (true) {
                waitJob();
                doRenderer();
            }
        }

        /**
         * Runs a garbage collection before each wait. A wakeup that arrived earlier is consumed
         * without waiting.
         */
        private synchronized void waitJob() {
            try {
                System.gc();
                while (!mWakeupPending) {
                    wait();
                }
            } catch (InterruptedException e) {
            }
            // Also reached after an interrupt, which clears the flag and lets doRenderer run
            // anyway.
            mWakeupPending = false;
        }

        private synchronized void wakeup() {
            // A wakeup sent while the thread is rendering is kept, so the next waitJob returns at
            // once and doRenderer runs again.
            mWakeupPending = true;
            notify();
        }

        /**
         * Renders one sheet per iteration. The order is: the sheet holding the current page if it
         * is not GOOD (partial render), then the full-pass targets, then the quality-pass targets.
         * It returns when there is no renderer or no target is left.
         */
        private void doRenderer() {
            while (true) {
                ComicRenderer renderer = mComicRenderer;
                if (renderer == null) {
                    return;
                }
                boolean isRenderAll = true;
                // まずは現在のページを含むシートをレンダリングする
                ComicRenderedSheet crs = getTargetRenderingCurrentSheet();
                if (crs == null) {
                    // 未レンダリングのシートをレンダリング
                    crs = getTargetRenderingSheet(true);
                } else {
                    isRenderAll = false;
                    Log.d("ComicRenderedSheets::doRenderer() currentSheet");
                }
                if (crs == null) {
                    crs = getTargetRenderingSheet(false);
                    isRenderAll = false;
                }
                if (crs == null) {
                    return;
                }
                // A gap over 500 ms between prefetch changes clears the current page and forces a
                // partial render.
                if (mDiffTime > 500) {
                    // 早送りを検知した場合、現在のページの合わせのレンダリングは行わない
                    mCurrentPageNo.set(Integer.MIN_VALUE);
                    isRenderAll = false;
                }
                int pageNo = crs.mSheet.getMinPageNo();
                synchronized (mSingleton) {
                    // Cleared before rendering, so an invalidation that arrives during the render
                    // sets it again and the sheet is picked once more.
                    crs.mNeedUpdate = false;
                }
                // Runs outside the lock; the result and the link paths are written to the entry
                // without synchronization.
                crs.mRenderedSheet = renderer.renderSheet(pageNo, 1.0f, null, isRenderAll);
                Log.d(TAG + "::doRenderer():mRenderedSheet = " + crs.mRenderedSheet);
                crs.mLinkPath = crs.mSheet
                        .getAllLinkHighlightPath();
                callRenderingFinished();
            }
        }
    }
}
