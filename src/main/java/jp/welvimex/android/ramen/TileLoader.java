/*
 * Runs pools of dispatcher threads that serve image size and tile requests through a
 * caller-supplied TileLoadListener. Size requests go to a FIFO queue and tile requests to one of
 * two priority queues, chosen by whether the tile is a base tile. start builds the dispatchers,
 * each bound to one queue, with all tile dispatchers sharing one map of bitmap queues. stop quits
 * them and clears that map, and awaitTermination waits for them under one overall timeout.
 */
package jp.welvimex.android.ramen;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Comparator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class TileLoader {
    private static final int BASE_TILE_REQUEST_INITIAL_CAPACITY = 32;
    private static final int NORMAL_TILE_REQUEST_INITIAL_CAPACITY = 512;

    public static interface TileLoadListener {
        Size onGetSize(String imagePathOrUrl, CancelChecker cancelChecker) throws Throwable;

        void onDrawTile(
                String imagePathOrUrl,
                Rect imageRect,
                Rect tileRectOnImage,
                Bitmap dstBitmap,
                boolean isBilinear,
                CancelChecker cancelChecker
                ) throws Throwable;
    }

    /**
     * Orders by main priority, then by sub priority; since a PriorityBlockingQueue hands out its
     * least element first, a request with main 1 is served before one with main 2, and with equal
     * main priorities sub 10 is served before sub 20.
     */
    private static class TileRequestComparator implements Comparator<TileRequest> {
        @Override
        public int compare(TileRequest lhs, TileRequest rhs) {
            int result = lhs.getMainPriority() - rhs.getMainPriority();
            if (result != 0) {
                return result;
            }

            return Long.compare(lhs.getSubPriority(), rhs.getSubPriority());
        }
    }

    private final TileLoaderParams mParams;
    private final TileLoadListener mTileLoadListener;
    private final BlockingQueue<SizeRequest> mSizeRequestQueue;
    private final BlockingQueue<TileRequest> mBaseTileRequestQueue;
    private final BlockingQueue<TileRequest> mNormalTileRequestQueue;
    private final Dispatcher[] mDispatchers;
    private final ConcurrentHashMap<Integer, Queue<Bitmap>> mTileBitmaps;

    public TileLoader(TileLoadListener listener) {
        this(listener, new TileLoaderParams.Builder().build());
    }

    public TileLoader(TileLoadListener listener, TileLoaderParams params) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        mTileLoadListener = listener;
        mParams = params;
        mSizeRequestQueue = new LinkedBlockingQueue<SizeRequest>();
        mBaseTileRequestQueue = new PriorityBlockingQueue<TileRequest>(
                BASE_TILE_REQUEST_INITIAL_CAPACITY,
                new TileRequestComparator()
                );
        mNormalTileRequestQueue = new PriorityBlockingQueue<TileRequest>(
                NORMAL_TILE_REQUEST_INITIAL_CAPACITY,
                new TileRequestComparator()
                );
        // One slot per configured thread; with default params this is 2 + 2 + 2 = 6, and the slots
        // stay null until start fills them.
        mDispatchers = new Dispatcher[params.getTotalThreadPoolSize()];
        mTileBitmaps = new ConcurrentHashMap<Integer, Queue<Bitmap>>();
    }

    public void start() {
        // Quits any dispatchers left from an earlier start and clears the bitmap map before their
        // array slots are overwritten.
        stop();

        // index runs across all three loops, so the array holds size dispatchers first, then
        // base-tile, then normal-tile ones, ending at exactly getTotalThreadPoolSize.
        int index = 0;
        for (int i = 0; i < mParams.getSizeDispatcherThreadPoolSize(); i++) {
            mDispatchers[index] = new SizeDispatcher(mTileLoadListener, mSizeRequestQueue);
            mDispatchers[index].start();
            index++;
        }
        for (int i = 0; i < mParams.getBaseTileDispatcherThreadPoolSize(); i++) {
            mDispatchers[index] = new TileDispatcher(
                    mTileLoadListener, mBaseTileRequestQueue, mTileBitmaps, 8);
            mDispatchers[index].start();
            index++;
        }
        for (int i = 0; i < mParams.getNormalTileDispatcherThreadPoolSize(); i++) {
            mDispatchers[index] = new TileDispatcher(
                    mTileLoadListener, mNormalTileRequestQueue, mTileBitmaps);
            mDispatchers[index].start();
            index++;
        }
    }

    public void stop() {
        for (Dispatcher dispatcher : mDispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
        mTileBitmaps.clear();
    }

    /**
     * Returns true only if no dispatcher is alive afterwards; timeout is a total budget in
     * milliseconds shared by all joins, not a per-thread limit.
     */
    public boolean awaitTermination(long timeout) {
        long startTime = System.currentTimeMillis();
        long duration = 0;
        for (Dispatcher dispatcher : mDispatchers) {
            if (dispatcher == null) {
                continue;
            }
            // Example: with timeout 1000, if the first join returns after 700 ms the second gets
            // at most 300, and once the budget is spent the remaining threads are not joined at
            // all.
            long remaining = timeout - duration;
            if (remaining <= 0) {
                break;
            }
            try {
                dispatcher.join(remaining);
            } catch (InterruptedException e) {
                RamenLog.e(e);
            }
            duration = System.currentTimeMillis() - startTime;
        }

        for (Dispatcher dispatcher : mDispatchers) {
            if (dispatcher != null && dispatcher.isAlive()) {
                return false;
            }
        }
        return true;
    }

    void request(SizeRequest request) {
        mSizeRequestQueue.add(request);
    }

    void request(TileRequest request) {
        if (request.getTileInfo().mIsBaseTile) {
            mBaseTileRequestQueue.add(request);
        } else {
            mNormalTileRequestQueue.add(request);
        }
    }
}
