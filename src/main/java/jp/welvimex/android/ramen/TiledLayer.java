/*
 * Shows a large image as a grid of GL textures at several reduced levels, plus an optional
 * low-resolution base texture, and loads only the tiles on or near the surface. setContent starts
 * on the main thread, and the GL thread then asks the TileLoader for the content size. On success
 * it builds one TiledTextures grid per level and requests the base tile; the main thread then
 * records key and size and reports onTilingFinished. After that, commit posts GL work that picks a
 * level from the scale, requests visible tiles in a spiral from the centre, and cancels or deletes
 * the rest. draw renders the base texture, then every level from coarsest to finest, at the
 * position and scale captured by lockDrawContext. mRequested, the textures and mTileLoadState
 * change inside GL-thread runnables, while mKey, mContentSize and mTilingFinished are written on
 * the main thread.
 */
package jp.welvimex.android.ramen;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TiledLayer {

    /**
     * Every callback is delivered through a Handler on the main looper: after each tile upload,
     * once the size is known and the grids are built, and on size or tile failures.
     */
    public interface TilingListener {
        public void onTileUpdated(String key, Rect src, boolean isBaseTile);

        public void onTilingFinished(String key, Size size);

        public void onError(String key, Throwable t);
    }

    /**
     * Written only on the GL thread: CLEARED after clearAll, PREPARING_SIZE while the size request
     * runs, and PREPARING_BASE_TILE while the base tile is requested. It becomes RUNNING once the
     * base tile is uploaded, or straight after the size when there is no base tile; the _FAILED
     * values follow errors that were not cancelled.
     */
    public enum TileLoadState {
        CLEARED,
        PREPARING_SIZE,
        PREPARING_SIZE_FAILED,

        PREPARING_BASE_TILE,
        PREPARING_BASE_TILE_FAILED,

        RUNNING
    }

    /**
     * Main priority handed to the loader; the base tile and grid tiles use different values, and
     * mSubPriority orders requests within a value.
     */
    private static final int PRIORITY_BASE_TILE = 1;
    private static final int PRIORITY_NORMAL_TILE = 2;

    private final GlHandler mGlHandler;
    private final TileLoader mTileLoader;
    private final TilingListener mListener;
    /**
     * Pending tile requests keyed by TileInfo. An entry means the tile is in flight, so commit
     * does not request it twice; entries leave on upload, on an error that was not cancelled, or
     * through cancelRequest.
     */
    private final Map<TileInfo, TileRequest> mRequested;
    /**
     * Main-looper handler that hands listener callbacks and content fields back to the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Incremented before each TileRequest is built, so requests get distinct, rising
     * sub-priorities in creation order; the first is Long.MIN_VALUE + 1.
     */
    private long mSubPriority = Long.MIN_VALUE;

    private SizeRequest mSizeRequest;
    private TileInfo mBaseTileInfo;
    private String mKey;
    /**
     * Pixels added on each side of the surface when commit decides which tiles to load.
     */
    private int mCommitMargin;
    private Size mContentSize;
    private boolean mTilingFinished;
    private final PointF mPosition;
    /**
     * Snapshot written by lockDrawContext; draw reads only this value, not the live mPosition.
     */
    private final PointF mLockedPosition;
    private float mScale;
    /**
     * Scale captured by lockDrawContext for draw.
     */
    private float mLockedScale;
    /**
     * One-element id array for the base texture; 0 means not uploaded, which commit uses as its
     * cue to re-request it.
     */
    private final int[] mBaseTexture;
    /**
     * One grid per level, with level i sampling the content at 1/2^i; entries stay null until the
     * size is known and are nulled again by a full clear.
     */
    private final TiledTextures[] mTextures;

    private Size mSurfaceSize;

    private TileLoadState mTileLoadState;

    public TiledLayer(GlHandler glHandler, TileLoader tileLoader, TilingListener listener) {
        this(glHandler, tileLoader, listener, 2);
    }

    /**
     * levels sets how many reduced grids exist and must be at least 1; the shorter constructor
     * uses 2.
     */
    public TiledLayer(GlHandler glHandler, TileLoader tileLoader, TilingListener listener, int levels) {
        if (glHandler == null || tileLoader == null || listener == null) {
            throw new IllegalArgumentException();
        }
        if (levels < 1) {
            throw new IllegalArgumentException();
        }
        mGlHandler = glHandler;
        mTileLoader = tileLoader;
        mListener = listener;
        mRequested = new HashMap<TileInfo, TileRequest>();
        mPosition = new PointF();
        mLockedPosition = new PointF();
        mBaseTexture = new int[1];
        mScale = 1.0f;
        mLockedScale = mScale;
        mTextures = new TiledTextures[levels];
        mTileLoadState = TileLoadState.CLEARED;
    }

    /**
     * Must run before commit has any effect, because the GL-side commit returns early while
     * mSurfaceSize is null.
     */
    public void onSurfaceChanged(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException(
                    "width=" + width + ", height=" + height);
        }
        mSurfaceSize = new Size(width, height);
    }

    /*
     * Content Management
     */
    public void clearAll() {
        // Content fields reset at once on the main thread (clearContentData throws on any other
        // thread). Textures and the tile layout are dropped later on the GL thread.
        clearContentData();
        mGlHandler.post(new GlRunnable() {
            @Override
            public void run(GL10 gl) {
                mTileLoadState = TileLoadState.CLEARED;
                clearTextures(gl, true);
            }
        });
    }

    /**
     * Deletes all textures and cancels pending tile requests while keeping the tile layout.
     */
    public void clearTextures() {
        mGlHandler.post(new GlRunnable() {
            @Override
            public void run(GL10 gl) {
                // Only the base texture is deleted and its TileInfo is kept, so the next commit
                // re-requests it; stepping the state back records that.
                if (mTileLoadState == TileLoadState.RUNNING && mBaseTileInfo != null) {
                    mTileLoadState = TileLoadState.PREPARING_BASE_TILE;
                }
                clearTextures(gl, false);
            }
        });
    }

    public void setContent(String key) {
        setContent(key, TileSize.MEDIUM);
    }

    public void setContent(String key, TileSize size) {
        setContent(key, size, TileSize.SMALL);
    }

    public void setContent(String key, TileSize size, TileSize baseSize) {
        // One of size and baseSize may be null: without size no grids are built, and without
        // baseSize the state goes straight to RUNNING.
        if (key == null || (size == null && baseSize == null)) {
            throw new IllegalArgumentException();
        }
        // Cancels any earlier size request, so its late result is dropped by its isCancelled
        // checks.
        clearContentData();
        final SizeRequest sizeRequest = createSizeRequest(key, size, baseSize);
        mSizeRequest = sizeRequest;
        mGlHandler.post(new GlRunnable() {
            @Override
            public void run(GL10 gl) {
                // Remove old textures returned by the previous size requests.
                mTileLoadState = TileLoadState.PREPARING_SIZE;
                clearTextures(gl, true);
                mTileLoader.request(sizeRequest);
            }
        });
    }

    public Size getSurfaceSize() {
        return mSurfaceSize;
    }

    public String getKey() {
        return mKey;
    }

    /*
     * Transform
     */
    public void setPosition(float x, float y) {
        mPosition.set(x, y);
    }

    public float getX() {
        return mPosition.x;
    }

    public float getY() {
        return mPosition.y;
    }

    public float getLockedX() {
        return mLockedPosition.x;
    }

    public float getLockedY() {
        return mLockedPosition.y;
    }

    public void setScale(float scale) {
        if (scale <= 0.0f) {
            throw new IllegalArgumentException();
        }
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    public float getLockedScale() {
        return mLockedScale;
    }

    public Size getContentSize() {
        return mContentSize;
    }

    /**
     * Returns 0 until the size is known; for example, a width of 4000 at scale 0.25 gives 1000.
     */
    public float getScaledWidth() {
        Size contentSize = mContentSize;
        return contentSize == null ? 0.0f : contentSize.width * mScale;
    }

    public float getScaledHeight() {
        Size contentSize = mContentSize;
        return contentSize == null ? 0.0f : contentSize.height * mScale;
    }

    /*
     * Rendering
     */
    public boolean isTilingFinished() {
        return mTilingFinished;
    }

    public TileLoadState getTileLoadState() {
        return mTileLoadState;
    }

    public void setCommitMargin(int margin) {
        mCommitMargin = margin;
    }

    public int getCommitMargin() {
        return mCommitMargin;
    }

    public void commit() {
        commit(false);
    }

    public void commit(boolean force) {
        commit(mPosition.x, mPosition.y, force);
    }

    public void commit(float posX, float posY) {
        commit(posX, posY, false);
    }

    public void commit(float posX, float posY, boolean force) {
        commit(posX, posY, mScale, force);
    }

    public void commit(final float posX, final float posY, final float scale, final boolean force) {
        // mKey and mContentSize are set only when tiling finishes, so earlier commits do nothing.
        if (mKey == null || mContentSize == null) {
            return;
        }

        // Read on the calling thread, so the GL runnable uses the margin in effect at call time.
        final int margin = mCommitMargin;
        mGlHandler.post(new GlRunnable() {
            @Override
            public void run(GL10 gl) {
                Size surfaceSize = mSurfaceSize;
                if (surfaceSize == null) {
                    return;
                }

                // Request baseTile if needed.
                if (mBaseTileInfo != null && mBaseTexture[0] == 0 && !mRequested.containsKey(mBaseTileInfo)) {
                    requestBaseTile();
                }

                // Widens the surface by the margin on each side and shifts the position to match,
                // so tiles up to margin pixels off screen count as visible. For example, a
                // 1080x1920 surface with margin 100 becomes 1280x2120, and position (0,0) becomes
                // (100,100).
                final Size scaledSize = new Size(surfaceSize.width + margin * 2, surfaceSize.height + margin * 2);
                final float scaledPosX = posX + margin;
                final float scaledPosY = posY + margin;
                final TiledTextures[] textures = mTextures;
                // Iterate from the most reduced level down to the finest one.
                int level = level(scale);
                for (int i = textures.length - 1; 0 <= i; i--) {
                    TiledTextures textureWrapper = textures[i];
                    if (textureWrapper == null) {
                        continue;
                    }
                    // Only the level matching the scale is loaded, and only while the content
                    // overlaps the widened surface; every other level has its requests cancelled.
                    if (level == i && textureWrapper.intersects(scaledPosX, scaledPosY, scale, scaledSize)) {
                        commit(gl, textureWrapper, scaledSize, scaledPosX, scaledPosY, scale, force);
                    } else {
                        cancelRequest(textureWrapper);
                        // With force, textures of other levels are kept and still drawn by draw;
                        // without it they are deleted.
                        if (!force) {
                            Ramen.deleteTextures(gl, textureWrapper.getIds());
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests each missing tile whose column and row fall in the overlapping range, visiting
     * cells in a spiral so the centre goes first. Every other cell has its request cancelled, and
     * its texture deleted unless forced.
     */
    private void commit(GL10 gl, TiledTextures tileTextures, Size surfaceSize, float posX, float posY, float scale, boolean forced) {

        int minColumnIndex = tileTextures.findMinColumnIndex(posX, posY, scale, surfaceSize);
        int maxColumnIndexNext = tileTextures.findMaxColumnIndex(posX, posY, scale, surfaceSize) + 1;
        int minRowIndex = tileTextures.findMinRowIndex(posX, posY, scale, surfaceSize);
        int maxRowIndexNext = tileTextures.findMaxRowIndex(posX, posY, scale, surfaceSize) + 1;

        // A -1 means no column or row overlaps; the exception reports the grid size, position,
        // scale and surface.
        if (minColumnIndex == -1 || (maxColumnIndexNext - 1) == -1 ||
                minRowIndex == -1 || (maxRowIndexNext - 1) == -1) {
            throw new IllegalArgumentException(
                    "TextureSize=(" + tileTextures.getSize() + ")" +
                            "posX=" + posX + ", posY=" + posY +
                            ", scale=" + scale +
                            ", surface=(" + surfaceSize + ")");
        }

        // Starts at the middle of the visible range; for example, min 2 and next 6 give 2 + 4/2 =
        // 4.
        int columnIndex = ((maxColumnIndexNext - minColumnIndex) / 2) + minColumnIndex;
        int rowIndex = ((maxRowIndexNext - minRowIndex) / 2) + minRowIndex;

        // counter counts spiral legs, and turn holds the steps left in the current leg.
        int counter = 0;
        int turn = 1;

        int dx = 1;
        int dy = 1;

        final int textureCount = tileTextures.getCount();
        final int columnCount = tileTextures.getColumnCount();
        final int rowCount = tileTextures.getRowCount();

        // Walk the grid in a spiral starting from the center of the visible area.
        for (int j = 0; j < textureCount; ) {
            // j counts only cells inside the grid, so the loop ends once every grid cell has been
            // visited exactly once; spiral steps outside the grid are passed over.
            if (RectUtils.contains(minColumnIndex, minRowIndex, maxColumnIndexNext, maxRowIndexNext, columnIndex, rowIndex)) {
                int index = columnIndex + rowIndex * columnCount;
                TileInfo tileInfo = tileTextures.getTileInfo(index);
                // Skips tiles already uploaded or already in flight.
                if (tileTextures.getId(index) == 0 && !mRequested.containsKey(tileInfo)) {
                    TileRequest request = createTileRequest(PRIORITY_NORMAL_TILE, tileInfo, tileTextures.getIds(), index);
                    mRequested.put(tileInfo, request);
                    mTileLoader.request(request);
                }
                j++;
            } else if (RectUtils.contains(0, 0, columnCount, rowCount, columnIndex, rowIndex)) {
                int index = columnIndex + rowIndex * columnCount;
                boolean requestCanceled = cancelRequest(tileTextures.getTileInfo(index));
                // Cells outside the visible range lose any pending request. Unless forced, their
                // texture is deleted if it was loaded or if a request was just cancelled.
                if (!forced && (tileTextures.getId(index) != 0 || requestCanceled)) {
                    Ramen.deleteTextures(gl, tileTextures.getIds(), index);
                }
                j++;
            }

            // Leg lengths grow 1, 1, 2, 2, 3, 3 and so on: when a leg runs out, turn becomes
            // counter/2 + 1 and counter moves to the next direction.
            if (--turn <= 0) {
                turn = counter / 2 + 1;
                counter++;
            }

            // counter % 4 picks the step: 1 is column -1, 2 is row -1, 3 is column +1 and 0 is row
            // +1.
            switch (counter % 4) {
                case 1:
                    dx = -1;
                    columnIndex += dx;
                    break;
                case 3:
                    dx = 1;
                    columnIndex += dx;
                    break;
                case 2:
                    dy = -1;
                    rowIndex += dy;
                    break;
                case 0:
                    dy = 1;
                    rowIndex += dy;
                    break;
                default:
                    throw new RuntimeException();
            }
        }
    }

    /**
     * draw reads only this snapshot, so position and scale changes appear only after the next
     * call.
     */
    public void lockDrawContext() {
        mLockedPosition.set(mPosition);
        mLockedScale = mScale;

    }

    /**
     * Returns true if any Ramen.draw call reported drawing; nothing is drawn before tiling
     * finishes.
     */
    public boolean draw(GL10 gl) {
        if (!isTilingFinished()) {
            return false;
        }

        boolean drawn = false;
        Size surfaceSize = mSurfaceSize;
        float lockedX = mLockedPosition.x;
        float lockedY = mLockedPosition.y;
        float lockedScale = mLockedScale;
        // The base texture is drawn first, so grid tiles are painted over it.
        if (mBaseTileInfo != null) {
            drawn = Ramen.draw(gl, mBaseTexture[0],
                    mBaseTileInfo.mSize, surfaceSize,
                    mBaseTileInfo.mDrawSrc, mBaseTileInfo.mDrawDst,
                    lockedX, lockedY, lockedScale);
        }
        // Draw from the most reduced level down to the finest one.
        final TiledTextures[] textures = mTextures;
        for (int i = textures.length - 1; 0 <= i; i--) {
            TiledTextures textureWrapper = textures[i];
            if (textureWrapper == null) {
                continue;
            }
            int textureCount = textureWrapper.getCount();

            for (int j = 0; j < textureCount; j++) {
                TileInfo tileInfo = textureWrapper.getTileInfo(j);
                drawn |= Ramen.draw(gl, textureWrapper.getId(j),
                        tileInfo.mSize, surfaceSize,
                        tileInfo.mDrawSrc, tileInfo.mDrawDst,
                        lockedX, lockedY, lockedScale);
            }
        }
        return drawn;
    }

    /**
     * Main thread only; cancelling mSizeRequest makes its pending GL and main-thread callbacks
     * return early.
     */
    private void clearContentData() {
        throwIfNotOnMainThread();
        mTilingFinished = false;
        mKey = null;
        mContentSize = null;
        if (mSizeRequest != null) {
            mSizeRequest.cancel();
            mSizeRequest = null;
        }
    }

    /**
     * With clearTileInfo true, the base TileInfo and the grids are also forgotten, so nothing is
     * re-requested until a new size arrives. With false they stay, and commit can reload tiles.
     */
    private void clearTextures(GL10 gl, boolean clearTileInfo) {
        cancelRequest(mBaseTileInfo);
        if (clearTileInfo) {
            mBaseTileInfo = null;
        }
        Ramen.deleteTextures(gl, mBaseTexture);
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != null) {
                cancelRequest(mTextures[i]);
                Ramen.deleteTextures(gl, mTextures[i].getIds());
            }
            if (clearTileInfo) {
                mTextures[i] = null;
            }
        }
    }

    /**
     * Returns true only when a pending request existed and was cancelled; a null or unrequested
     * tile returns false.
     */
    private boolean cancelRequest(TileInfo tileInfo) {
        if (tileInfo == null) {
            return false;
        }
        TileRequest request = mRequested.get(tileInfo);
        if (request == null) {
            return false;
        }
        request.cancel();
        mRequested.remove(tileInfo);
        return true;
    }

    private void cancelRequest(TiledTextures tileTextures) {
        int count = tileTextures.getCount();
        for (int i = 0; i < count; i++) {
            TileInfo tileInfo = tileTextures.getTileInfo(i);
            cancelRequest(tileInfo);
        }
    }

    /**
     * Needs mBaseTileInfo set; the uploaded texture lands at index 0 of mBaseTexture.
     */
    private void requestBaseTile() {
        TileRequest request = createTileRequest(PRIORITY_BASE_TILE, mBaseTileInfo, mBaseTexture, 0);
        mRequested.put(mBaseTileInfo, request);
        mTileLoadState = TileLoadState.PREPARING_BASE_TILE;
        mTileLoader.request(request);
    }

    /**
     * Pairs the full content rectangle with one that Calculator.createCappedRect derives from the
     * content size and the base tile size.
     */
    private static TileInfo createBaseTileInfo(String key, Size size, int tileSize) {
        Rect drawSource = new Rect(0, 0, size.width, size.height);
        Rect cappedSrc = Calculator.createCappedRect(size.width, size.height, tileSize, tileSize);
        return new TileInfo(key, tileSize, drawSource, cappedSrc);
    }

    /**
     * The isCancelled checks, on the GL thread and again on the main thread, drop results when
     * setContent or clearAll cancel the request in between.
     */
    private SizeRequest createSizeRequest(final String key, final TileSize tileSize, final TileSize baseTileSize) {
        return new SizeRequest(key) {
            @Override
            protected void onSuccess(final Size size) {
                mGlHandler.post(new GlRunnable() {
                    @Override
                    public void run(GL10 gl) {
                        if (isCancelled()) return;

                        if (baseTileSize != null) {
                            mBaseTileInfo = createBaseTileInfo(key, size, baseTileSize.value);
                            requestBaseTile();
                        } else {
                            mTileLoadState = TileLoadState.RUNNING;
                        }

                        if (tileSize != null) {
                            for (int i = 0; i < mTextures.length; i++) {
                                // Level i samples by 2^i: level 0 is full size and level 1 is
                                // half.
                                mTextures[i] = new TiledTextures(key, size, tileSize.value, (int) Math.pow(2, i));
                            }
                        }
                        // Key, size and the finished flag are published on the main thread only
                        // after the grids exist, so commit and draw never see a size without them.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isCancelled()) return;

                                mKey = key;
                                mContentSize = size;
                                mListener.onTilingFinished(key, size);
                                mTilingFinished = true;
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(final Throwable t) {
                mGlHandler.post(new GlRunnable() {
                    @Override
                    public void run(GL10 gl) {
                        // A cancelled request still reports its error to the listener but leaves
                        // the state unchanged.
                        if (!isCancelled()) {
                            mTileLoadState = TileLoadState.PREPARING_SIZE_FAILED;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(key, t);
                            }
                        });
                    }
                });
            }
        };
    }

    private TileRequest createTileRequest(final int priority, final TileInfo info,
                                          final int[] textures, final int index) {
        return new TileRequest(priority, ++mSubPriority, info) {
            @Override
            protected void onSuccess(final Bitmap bitmap, final OnBitmapReleaseListener listener) {
                mGlHandler.post(new GlRunnable() {
                    @Override
                    public void run(GL10 gl) {
                        // A cancelled tile's bitmap is released without upload; cancelRequest has
                        // already removed its map entry.
                        if (isCancelled()) {
                            listener.onRelease();
                            return;
                        }

                        // Uploads, releases the bitmap, then drops the pending entry, so a later
                        // commit can request the tile again if its texture gets deleted.
                        Ramen.loadTexture(gl, textures, index, bitmap);
                        listener.onRelease();
                        mRequested.remove(info);
                        // Only the base tile moves the state to RUNNING.
                        if (info.mIsBaseTile) {
                            mTileLoadState = TileLoadState.RUNNING;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onTileUpdated(info.mKey, info.mSrc, info.mIsBaseTile);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(final Throwable t) {
                mGlHandler.post(new GlRunnable() {
                    @Override
                    public void run(GL10 gl) {
                        if (!isCancelled()) {
                            mRequested.remove(info);
                            if (info.mIsBaseTile) {
                                mTileLoadState = TileLoadState.PREPARING_BASE_TILE_FAILED;
                            }
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onError(info.mKey, t);
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Guards the content fields that belong to the main thread.
     */
    private static void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("TiledLayer must be invoked from the main thread.");
        }
    }

    /**
     * Halves (int)(1/scale) until it reaches 1 or the top level is hit. For example, scale 0.3
     * gives 3, which halves to 1, so level 1. Any scale of 1 or more gives level 0, and with 2
     * levels scale 0.2 stops at level 1.
     */
    private int level(float scale) {
        int count = mTextures.length;
        int level = 0;
        int div = (int) (1f / scale);
        while (div > 1 && level < (count - 1)) {
            div >>= 1;
            level++;
        }
        return level;
    }
}
