/*
 * Splits the visible area of one sheet into a grid of tiles, each half the viewport's width and
 * height, and renders them one at a time through the Callback. Every setter, and invalidate, calls
 * startRenderTile. That method prunes empty tiles and adds tiles covering the viewport. It then
 * picks the missing or stale tile nearest the viewport centre and, once MAX_TILE_COUNT tiles are
 * held, evicts one chosen by mVictimOrdering. Finally it starts a single asynchronous render,
 * whose result is stored on the caller's looper. A GOOD result starts the next tile, so tiles fill
 * in from the centre outward, and iterator() exposes the rendered sheets for drawing.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.guava.base.Function;
import com.talbeza.guava.base.Objects;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.collect.ComparisonChain;
import com.talbeza.guava.collect.Iterators;
import com.talbeza.guava.collect.Ordering;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 1シートを表示範囲の幅・高さの1/2の大きさのタイルに分割し描画するための機能を提供します。
 */
final class ScaledSheetTiler implements Iterable<RenderedSheet> {
    /**
     * Tile size is the viewport width and height divided by this, so a viewport is covered by 2×2
     * tiles when aligned to the grid and up to 3×3 when it straddles grid lines.
     */
    private static final float TILE_FACTOR = 2;
    /**
     * Once this many rendered tiles are held, each new render first evicts the tile ranked highest
     * by mVictimOrdering, or is skipped if the new tile itself ranks higher.
     */
    private static final int MAX_TILE_COUNT = 12;

    public interface Callback {
        /**
         * 各描画タイルに対して与えられる描画を実装します。非同期に実行されることを想定しています。
         * @param relativeScale 描画タイルの倍率
         * @param relativeSheetArea 描画するタイルの領域
         * @return 非同期実行の状態を示すFuture
         */
        ListenableFuture<RenderedSheet> render(float relativeScale, Rect relativeSheetArea);

        /**
         * 新しいタイルが描画済みとなった後に毎回呼び出されます。
         */
        void onTileUpdate();
    }

    /**
     * A grid cell identified by scale and top-left corner. Equality, hashing and ordering ignore
     * the mutable sheet and isValid fields, so updating those never disturbs the HashSet or
     * TreeSet that hold the tile.
     */
    private static final class Tile implements Comparable<Tile> {
                public final float scale;

                public final Rect area;

                public Tile(float scale, Rect area) {
            this.scale = scale;
            this.area = area;
        }

                public RenderedSheet sheet;

                public boolean isValid;

                @Override
        public boolean equals(Object rhs) {
            return rhs instanceof Tile && compareTo((Tile) rhs) == 0;
        }

        @Override
        public int hashCode() {
            // Built from the same three values that compareTo uses, so tiles that are equal get
            // the same hash.
            return Float.floatToRawIntBits(scale) ^ (area.top << 0) ^ (area.left << 16);
        }

        @Override
        public int compareTo(Tile another) {
            return ComparisonChain.start()
                    .compare(scale, another.scale)
                    .compare(area.top, another.area.top)
                    .compare(area.left, another.area.left)
                    .result();
        }

        public boolean containsValidPage(int pageNo) {
            return isValid && sheet != null && sheet.containsPageNo(pageNo);
        }

        /**
         * True when a sheet exists but is marked stale or does not cover pageNo. A tile without a
         * sheet is neither valid nor invalid for any page.
         */
        public boolean containsInvalidPage(int pageNo) {
            return sheet != null && !(isValid && sheet.containsPageNo(pageNo));
        }

        public void clear() {
            if (sheet == null) {
                return;
            }
            sheet.sheetImage.recycle().recycle();
            sheet = null;
            isValid = false;
        }
    }

            private final Callback mCallback;
    private final Ordering<Tile> mVictimOrdering = new Ordering<Tile>() {
        @Override
        public int compare(Tile tile1, Tile tile2) {
            // A greater result means more evictable. Tiles with a stale or off-page sheet come
            // first, then those whose scale is furthest from mScale, then those whose centre is
            // furthest from the viewport centre. The final reversed tile comparison breaks any
            // remaining tie, so max() has a single answer.
            boolean invalidPage1 = tile1.containsInvalidPage(mPageNo);
            boolean invalidPage2 = tile2.containsInvalidPage(mPageNo);
            // The ratio is symmetric around mScale: with mScale 1, tiles at scale 2 and at scale
            // 0.5 both get 2 and rank equally.
            float scaleRatio1 = normalizedRatio(tile1.scale, mScale);
            float scaleRatio2 = normalizedRatio(tile2.scale, mScale);
            float viewportX = mViewport.centerX();
            float viewportY = mViewport.centerY();
            float dx1 = tile1.area.exactCenterX() - viewportX;
            float dy1 = tile1.area.exactCenterY() - viewportY;
            float dx2 = tile2.area.exactCenterX() - viewportX;
            float dy2 = tile2.area.exactCenterY() - viewportY;
            // Squared distances keep the same order as real distances, so no square root is
            // needed.
            float distance1 = dx1 * dx1 + dy1 * dy1;
            float distance2 = dx2 * dx2 + dy2 * dy2;
            // bigger values are greater, so Ordering.max() returns the first candidate for eviction
            return ComparisonChain.start()
                    .compareFalseFirst(invalidPage1, invalidPage2)
                    .compare(scaleRatio1, scaleRatio2)
                    .compare(distance1, distance2)
                    .compare(tile2, tile1)  // reverse order
                    .result();
        }
    };

    /**
     * The single render in flight. While it is non-null startRenderTile returns at once, so at
     * most one Callback.render runs at a time. clearAll nulls it so that a late result is recycled
     * instead of stored.
     */
    private Tile mTileBeingRendered = null;
    /**
     * Rendered tiles plus the empty grid cells created for the current viewport; tiles without a
     * sheet are pruned at the start of each startRenderTile.
     */
    private final Set<Tile> mAllTiles = new HashSet<Tile>();
    /**
     * Tiles that hold a rendered sheet, ordered by scale, then top, then left. iterator() yields
     * these tiles, and eviction chooses among them.
     */
    private final SortedSet<Tile> mDrawableTiles = new TreeSet<Tile>();
    private boolean mIsActive = false;
    /**
     * Integer.MIN_VALUE until setPageNo is called; the same value is the all-tiles marker for
     * invalidate.
     */
    private int mPageNo = Integer.MIN_VALUE;
    private float mScale = 1;
    private RectF mViewport = null;

    

    public ScaledSheetTiler(Callback callback) {
        this.mCallback = Preconditions.checkNotNull(callback);
    }

    /**
     * 非アクティブ中は新しいタイルの描画は起こりません。
     */
    public void setActive(boolean active) {
        mIsActive = active;
        startRenderTile();
    }

    /**
     * @param pageNo 描画中のページ番号
     */
    public void setPageNo(int pageNo) {
        mPageNo = pageNo;
        startRenderTile();
    }

    /**
     * 新しい表示範囲を再設定します。前回の値と異なる場合はタイルの描画を開始することがあります。
     * @param newScale 描画倍率
     * @param newViewport 現在表示されている領域
     */
    public void setScaleAndViewport(float newScale, RectF newViewport) {
        float oldScale = mScale;
        RectF oldViewport = mViewport;
        mScale = newScale;
        mViewport = newViewport;
        // Objects.equal treats two nulls as equal and compares RectF by its coordinates, so
        // setting the same scale and viewport again starts nothing.
        if (newScale != oldScale || !Objects.equal(newViewport, oldViewport)) {
            startRenderTile();
        }
    }

    /**
     * 指定されたページを含む現在あるタイルを無効化します。
     * 現在の倍率と異なるタイルは破棄します。
     * @param pageNo 画像を無効化するページ番号（Integer.MIN_VALUEの場合は全タイル）
     */
    public void invalidate(int pageNo) {
        Iterator<Tile> iterator = mDrawableTiles.iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            // With a specific page, only tiles currently valid for that page are touched; tiles
            // that are already stale are left as they are.
            if (pageNo != Integer.MIN_VALUE && !tile.containsValidPage(pageNo)) {
                continue;
            }
            // Same-scale tiles keep their bitmap for drawing but are marked stale, so
            // findNextTileToRender picks them again. Removal goes through the iterator to avoid
            // ConcurrentModificationException, and mAllTiles drops the emptied tile at its next
            // prune.
            if (tile.scale == mScale) {
                tile.isValid = false;
            } else {
                // A tile of another scale can't be reused, so discard it.
                tile.clear();
                iterator.remove();
            }
        }
        startRenderTile();
    }

    private void clear(Tile tile) {
        tile.clear();
        mDrawableTiles.remove(tile);
    }

            /**
     * 描画済みタイルを、無効・有効に関わらず重複なく列挙します。列挙中にsetScaleAndViewport等を呼ぶとConcurrent
     * ModificationExceptionなどの問題が起こりやすいことに注意してください。
     */
    @Override
    public Iterator<RenderedSheet> iterator() {
        return Iterators.transform(mDrawableTiles.iterator(),
                new Function<Tile, RenderedSheet>() {
                    @Override
                    public RenderedSheet apply(Tile from) {
                        return from.sheet;
                    }
                });
    }

    /**
     * 全てのタイルを直ちに削除します。
     */
    public void clearAll() {
        for (Tile tile : mDrawableTiles) {
            tile.clear();
        }
        mAllTiles.clear();
        mDrawableTiles.clear();
        mTileBeingRendered = null;
    }

    private void startRenderTile() {
        // Nothing starts while inactive, while another tile is rendering, or before the first
        // viewport is set. Each setter calls back in here, so a later call resumes the chain.
        if (!mIsActive || mTileBeingRendered != null || mViewport == null) {
            return;
        }
        clearUndrawableTiles();
        createTilesToCoverViewport();
        Tile nextTile = findNextTileToRender();
        if (nextTile == null) {
            return;
        }
        // Drops the chosen tile's old sheet and removes the tile from mDrawableTiles before the
        // limit check, so the tile being replaced is not counted against MAX_TILE_COUNT.
        clear(nextTile);
        final Tile tile = nextTile;
        Tile victim = findNextVictim();
        if (victim != null) {
            // A positive result means the new tile would itself be the first evicted, for example
            // when it lies farther from the viewport centre than every held tile of the same
            // scale; rendering it is then skipped.
            if (this.mVictimOrdering.compare(tile, victim) > 0) {
                // nextTileが最も犠牲にされやすい
                return;
            }
            clear(victim);
        }
        ListenableFuture<RenderedSheet> future = mCallback.render(tile.scale, tile.area);
        // A null future means the callback started no render; mTileBeingRendered stays null, so a
        // later trigger can try again.
        if (future == null) {
            return;
        }
        mTileBeingRendered = tile;
        Futures.addCallback(future, new SuccessCallback<RenderedSheet>() {
            @Override
            public void onSuccess(RenderedSheet result) {
                // If setActive(false) or clearAll ran while the render was in flight, the result
                // is not kept and its image is recycled.
                if (mIsActive && mTileBeingRendered != null) {
                    setNewRenderedSheet(mTileBeingRendered, result);
                    mTileBeingRendered = null;
                    // Only a GOOD result, or no result, moves on to the next tile. A lower-quality
                    // result stops the chain until a setter, invalidate or an image invalidation
                    // calls startRenderTile. That tile is then picked again because its quality is
                    // not GOOD.
                    if (result == null ||
                            result.sheetImage.getImageQuality() == ImageQuality.GOOD) {
                        startRenderTile();
                    }
                } else {
                    mTileBeingRendered = null;
                    if (result != null) {
                        result.sheetImage.recycle().recycle();
                    }
                }
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    private void clearUndrawableTiles() {
        Iterator<Tile> iterator = mAllTiles.iterator();
        while (iterator.hasNext()) {
            Tile tile = iterator.next();
            if (tile.sheet == null) {
                iterator.remove();
            }
        }
    }

    private void createTilesToCoverViewport() {
        // Example: a viewport from (-30, 10) to (370, 610) gives 200×300 tiles. floor(-0.15) is
        // -1, so baseLeft is -200 and baseTop is 0. Lefts -200, 0 and 200 with tops 0, 300 and 600
        // give nine tiles. Math.max keeps tiles at least 1 pixel wide and high for tiny viewports.
        int tileWidth = Math.max(1, Math.round(mViewport.width() / TILE_FACTOR));
        int tileHeight = Math.max(1, Math.round(mViewport.height() / TILE_FACTOR));
        // Math.floor() aligns negative coordinates to the tile grid as well.
        int baseLeft = (int) Math.floor(mViewport.left / tileWidth) * tileWidth;
        int baseTop = (int) Math.floor(mViewport.top / tileHeight) * tileHeight;
        for (int left = baseLeft; left < mViewport.right; left += tileWidth) {
            for (int top = baseTop; top < mViewport.bottom; top += tileHeight) {
                Rect viewport = new Rect(left, top, left + tileWidth, top + tileHeight);
                // HashSet.add keeps an existing equal tile, so cells already rendered keep their
                // sheet and only new cells are added empty.
                mAllTiles.add(new Tile(mScale, viewport));
            }
        }
    }

    private Tile findNextTileToRender() {
        float centerX = mViewport.centerX();
        float centerY = mViewport.centerY();
        Tile tileToRender = null;
        double closestDistance = Double.POSITIVE_INFINITY;
        for (Tile tile : mAllTiles) {
            // The || short-circuits, so sheet is dereferenced only after containsValidPage has
            // shown it is non-null. Tiles at another scale are never picked here; they are only
            // evicted or discarded.
            boolean maybeInvalidTile = (!tile.containsValidPage(mPageNo)) ||
                    (tile.sheet.sheetImage.getImageQuality() != ImageQuality.GOOD);
            boolean hasDifferentScale = tile.scale != mScale;
            if (maybeInvalidTile && !hasDifferentScale) {
                double distance = Math.hypot(tile.area.exactCenterX() - centerX,
                        tile.area.exactCenterY() - centerY);
                if (distance < closestDistance) {
                    tileToRender = tile;
                    closestDistance = distance;
                }
            }
        }
        return tileToRender;
    }

    private Tile findNextVictim() {
        if (mDrawableTiles.size() < MAX_TILE_COUNT) {
            return null;
        }
        // Ordering.max returns the tile that mVictimOrdering ranks as most evictable.
        return mVictimOrdering.max(mDrawableTiles);
    }

    private void setNewRenderedSheet(final Tile tile, RenderedSheet sheet) {
        if (sheet == null) {
            return;
        }
        tile.sheet = sheet;
        tile.isValid = true;
        // The tile enters mDrawableTiles only after its sheet is set, so the tiles added here
        // always carry a sheet for iterator() to yield.
        mDrawableTiles.add(tile);
        mCallback.onTileUpdate();
        // When the image later reports invalidation, the tile is marked stale and rendering
        // restarts; the old image stays drawable until its replacement arrives.
        sheet.sheetImage.addInvalidationListener(new Runnable() {
            @Override
            public void run() {
                tile.isValid = false;
                // 無効化されたタイルを再描画します。
                startRenderTile();
            }
        }, LooperExecutor.currentLooperExecutor());
    }

    private static float normalizedRatio(float candidate, float base) {
        // The result is at least 1 for positive scales: it is the factor by which candidate
        // differs from base, in either direction.
        if (candidate >= base) {
            return candidate / base;
        } else {
            return base / candidate;
        }
    }
}
