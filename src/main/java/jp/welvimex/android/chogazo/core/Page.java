/*
 * Drives one on-screen page slot on top of a TiledLayer. The slot holds nothing, a blank
 * placeholder of a given size, or a page item whose tiles the layer loads. Content changes are
 * recorded under the object lock and passed to the layer through a main-looper Handler. A posted
 * change takes effect only if its key is still the current one, so a newer setItem, setBlank or
 * clearAll cancels an older pending change. A per-page scale factor and layout offset are folded
 * into every position, scale and commit sent to the layer. While the layer is preparing or has
 * failed, an error image can be drawn in place of tiles.
 */
package jp.welvimex.android.chogazo.core;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.chogazo.core.util.RamenKey;
import jp.welvimex.android.ramen.Size;
import jp.welvimex.android.ramen.TileSize;
import jp.welvimex.android.ramen.TiledLayer;

class Page {

    /**
     * EMPTY after construction and clearAll, BLANK after setBlank, PENDING_ITEM from setItem until
     * the posted content change runs, then ITEM.
     */
    private static enum ContentState {

        EMPTY, BLANK, PENDING_ITEM, ITEM
    }

    private static final int COMMIT_MARGIN = 1500;
    /**
     * Bound to the main looper, so layer content changes and clears run on the main thread after
     * the calling method has returned.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TiledLayer mLayer;
    private final TileSize mTileSize;
    private final TileSize mBaseTileSize;

    private ContentState mContentState;
    private String mKey;
    /**
     * -1 means no page is assigned, and equalsPageIndex never matches it.
     */
    private int mPageIndex = -1;
    private PageItem mPageItem;
    private Size mPageSize;
    private Rect mPageSizeRect;
    private SheetLayout mSheetLayout;
    /**
     * mScaleFactor is the per-page factor and mZoomScale is the zoom; the layer gets their product
     * (see setScale).
     */
    private float mScaleFactor = 1f;
    private float mZoomScale = 1f;
    private float mLayoutOffsetX = 0f;
    private float mLayoutOffsetY = 0f;
    private Image mErrorImage;

    Page(TiledLayer layer, TileSize tileSize, TileSize baseTileSize) {
        mLayer = layer;
        mTileSize = tileSize;
        mBaseTileSize = baseTileSize;

        mContentState = ContentState.EMPTY;
        mLayer.setCommitMargin(COMMIT_MARGIN);
    }

    synchronized boolean setItem(int pageIndex, final PageItem pageItem,
            Size pageSize, SheetLayout sheetLayout) {
        // Returns false and changes nothing when the index, item key, size and sheet layout all
        // match the current content. pageItem must not be null because its key is read. The zoom
        // is kept, while the scale factor, offsets and error image are reset.
        if (equals(pageIndex, pageItem, pageSize, sheetLayout)) {
            return false;
        }

        mContentState = ContentState.PENDING_ITEM;
        mPageIndex = pageIndex;
        mPageItem = pageItem;
        mPageSize = pageSize;
        mPageSizeRect = (pageSize != null)
                ? new Rect(0, 0, pageSize.width, pageSize.height) : null;
        mSheetLayout = sheetLayout;
        mScaleFactor = 1f;
        mLayoutOffsetX = 0f;
        mLayoutOffsetY = 0f;
        mErrorImage = null;

        // The layer key combines the page index and the item key; equals later pulls the item part
        // back out with RamenKey.getContentKey.
        postSetContent(RamenKey.generateKey(pageIndex, pageItem.getKey()));

        return true;
    }

    synchronized void setBlank(int pageIndex, Size pageSize, SheetLayout sheetLayout) {
        mContentState = ContentState.BLANK;
        mPageIndex = pageIndex;
        mPageSize = pageSize;
        mSheetLayout = sheetLayout;
        // Clearing mKey makes any postSetContent runnable that is still pending skip its content
        // change.
        mKey = null;
        mPageItem = null;
        mPageSizeRect = null;
        mScaleFactor = 1f;
        mLayoutOffsetX = 0f;
        mLayoutOffsetY = 0f;
        mErrorImage = null;
        mHandler.post(new Runnable() {

            public void run() {
                mLayer.clearAll();
            }
        });
    }

    synchronized void reload(final String location) {
        // A null location reloads any item; otherwise the location must equal the item's location
        // or key.
        if (mPageIndex == -1 || mPageItem == null
                || (location != null && !match(mPageItem, location))) {
            return;
        }

        switch (mLayer.getTileLoadState()) {
        case PREPARING_SIZE:
        case PREPARING_BASE_TILE:
            // While the layer is still preparing, retries every 20 ms until it reaches another
            // state.
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    reload(location);
                }
            }, 20);
            break;
        // A failed size pass restarts loading by posting the content again, while a running layer
        // or a failed base-tile layer is only committed again.
        case PREPARING_SIZE_FAILED:
            postSetContent(RamenKey.generateKey(mPageIndex, mPageItem.getKey()));
            break;
        case RUNNING:
        case PREPARING_BASE_TILE_FAILED:
            mLayer.commit();
            break;
        }
    }

    private void postSetContent(final String key) {
        // mKey is set at once, but mContentState becomes ITEM only when the runnable runs. The key
        // check under the same lock drops the change if setItem, setBlank or clearAll changed mKey
        // in the meantime.
        mKey = key;
        mHandler.post(new Runnable() {

            public void run() {
                synchronized (Page.this) {
                    if (key.equals(mKey)) {
                        mContentState = ContentState.ITEM;
                        mLayer.setContent(key, mTileSize, mBaseTileSize);
                    }
                }
            }
        });
    }

    void onSurfaceChanged(int width, int height) {
        mLayer.onSurfaceChanged(width, height);
    }

    synchronized void clearAll() {
        mContentState = ContentState.EMPTY;
        mKey = null;
        mPageIndex = -1;
        mPageItem = null;
        mPageSize = null;
        mPageSizeRect = null;
        mSheetLayout = null;
        mScaleFactor = 1f;
        mLayoutOffsetX = 0f;
        mLayoutOffsetY = 0f;
        mErrorImage = null;
        mHandler.post(new Runnable() {

            public void run() {
                mLayer.clearAll();
            }
        });
    }

    void clearTextures() {
        mLayer.clearTextures();
    }

    void commit() {
        // Commits are skipped unless an item is loaded and the layer has not failed.
        if (hasItem() && !isLoadError()) {
            mLayer.commit();
        }
    }

    void commit(boolean zooming) {
        if (hasItem() && !isLoadError()) {
            mLayer.commit(zooming);
        }
    }

    void commit(float offsetX, float offsetY, float scale, boolean final_) {
        if (hasItem() && !isLoadError()) {
            // Adds the page offsets and multiplies by the scale factor: offset 10 with layout
            // offset 50 gives 60, and scale 2 with factor 0.5 gives 1.
            mLayer.commit(offsetX + mLayoutOffsetX, offsetY + mLayoutOffsetY, scale * mScaleFactor,
                    final_);
        }
    }

    void lockDrawContext() {
        mLayer.lockDrawContext();
    }

    boolean draw(GL10 gl) {
        return hasItem() && isTileLoadRunning() && mLayer.draw(gl);
    }

    boolean drawErrorImage(GL10 gl, RectF clipRect) {
        Size surfaceSize = getSurfaceSize();
        final Image errorImage = getActiveErrorImage();
        if (surfaceSize == null || errorImage == null) {
            return false;
        }
        // When the page size is known, the error image covers the page rectangle at the layer's
        // locked position and scale.
        Rect pageSizeRect = mPageSizeRect;
        if (pageSizeRect != null) {
            errorImage.draw(gl, surfaceSize, pageSizeRect,
                    getLockedX(), getLockedY(), mLayer.getLockedScale());
            return true;
        }
        Size imageSize = errorImage.getSize();
        SheetLayout sheetLayout = mSheetLayout;
        float w = clipRect.width();
        float h = clipRect.height();
        // Otherwise the image is fitted into the clip rect (half its width for LEFT and RIGHT
        // sheets) and pushed toward the middle, and it may be scaled up. Example: clip 800x600,
        // LEFT, image 100x300 gives w = 400, a = max(0.25, 0.5) = 0.5, scale 2, and a 200x600
        // image at x = 200, y = 0. RIGHT would place it at x = 400.
        if (sheetLayout == SheetLayout.LEFT || sheetLayout == SheetLayout.RIGHT) {
            w = w / 2.f;
        }
        float a = Math.max((float) imageSize.width / w, (float) imageSize.height / h);
        float scale = 1.f / a;
        float imageW = imageSize.width * scale;
        float imageH = imageSize.height * scale;
        float imageX = 0.f;
        float imageY = 0.f;
        if (sheetLayout == SheetLayout.LEFT) {
            imageX = w - imageW;
        } else if (sheetLayout == SheetLayout.RIGHT) {
            imageX = w;
        } else {
            imageX = (w - imageW) / 2;
        }
        imageY = (h - imageH) / 2;
        errorImage.draw(gl, surfaceSize, clipRect.left + imageX, clipRect.top + imageY, scale);
        return true;
    }

    int getPageIndex() {
        return mPageIndex;
    }

    PageItem getPageItem() {
        return mPageItem;
    }

    Size getPageSize() {
        return mPageSize;
    }

    SheetLayout getSheetLayout() {
        return mSheetLayout;
    }

    void setLayoutOffset(float offsetX, float offsetY) {
        mLayoutOffsetX = offsetX;
        mLayoutOffsetY = offsetY;
    }

    float getLayoutOffsetX() {
        return mLayoutOffsetX;
    }

    float getLayoutOffsetY() {
        return mLayoutOffsetY;
    }

    void setPosition(float x, float y) {
        mLayer.setPosition(x + mLayoutOffsetX, y + mLayoutOffsetY);
    }

    float getX() {
        return mLayer.getX();
    }

    float getY() {
        return mLayer.getY();
    }

    float getLockedX() {
        return mLayer.getLockedX();
    }

    float getLockedY() {
        return mLayer.getLockedY();
    }

    void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
        // Reapplies the stored zoom, so the layer scale becomes the new factor times the zoom.
        setScale(mZoomScale);
    }

    float getScaleFactor() {
        return mScaleFactor;
    }

    void setScale(float scale) {
        mZoomScale = scale;
        mLayer.setScale(mScaleFactor * scale);
    }

    float getScale() {
        return getScale(false);
    }

    float getScale(boolean locked) {
        // The locked branch divides the factor out of the layer's locked scale, so both branches
        // return the zoom part only.
        return locked ? mLayer.getLockedScale() / mScaleFactor : mZoomScale;
    }

    void setErrorImage(Image errorImage) {
        mErrorImage = errorImage;
    }

    Image getErrorImage() {
        return mErrorImage;
    }

    Image getActiveErrorImage() {
        // Returns the error image only while the layer is preparing or has failed; in every other
        // state, RUNNING included, it returns null.
        switch (mLayer.getTileLoadState()) {
        case PREPARING_SIZE:
        case PREPARING_BASE_TILE:
        case PREPARING_SIZE_FAILED:
        case PREPARING_BASE_TILE_FAILED:
            return mErrorImage;
        }
        return null;
    }

    Size getContentSize() {
        // Null unless an item or a blank is held; for an item it is whatever the layer reports,
        // which may itself be null.
        if (hasItem()) {
            return mLayer.getContentSize();
        } else if (isBlank()) {
            return mPageSize;
        } else {
            return null;
        }
    }

    Size getSize() {
        // Unlike getContentSize, falls back to mPageSize when no item is held or the layer has no
        // size yet.
        if (hasItem()) {
            Size size = mLayer.getContentSize();
            if (size != null) {
                return size;
            }
        }
        return mPageSize;
    }

    Size getSurfaceSize() {
        return mLayer.getSurfaceSize();
    }

    float getScaledWidth() {
        return getScaledWidth(false);
    }

    float getScaledWidth(boolean isLocked) {
        Size size = getSize();
        // 0 when no size is known.
        return size != null
                ? size.width * (isLocked ? mLayer.getLockedScale() : mLayer.getScale()) : 0.f;
    }

    float getScaledHeight() {
        return getScaledHeight(false);
    }

    float getScaledHeight(boolean isLocked) {
        Size size = getSize();
        return size != null
                ? size.height * (isLocked ? mLayer.getLockedScale() : mLayer.getScale()) : 0.f;
    }

    boolean isLoadFinished() {
        // Empty and blank pages count as finished. Otherwise the page is finished when the layer
        // is running or has failed, whatever the content state is.
        if (isEmpty() || isBlank()) {
            return true;
        }
        switch (mLayer.getTileLoadState()) {
        case PREPARING_SIZE_FAILED:
        case PREPARING_BASE_TILE_FAILED:
        case RUNNING:
            return true;
        }
        return false;
    }

    boolean isComplete() {
        if (isEmpty() || isBlank()) {
            return true;
        }
        // A page showing its error image also counts as complete, as long as a surface exists.
        if (getSurfaceSize() != null && getActiveErrorImage() != null) {
            return true;
        }
        return hasItem() && isTileLoadRunning() && mLayer.isTilingFinished();
    }

    boolean isLoadError() {
        if (!hasItem()) {
            return false;
        }
        TiledLayer.TileLoadState state = mLayer.getTileLoadState();
        return state == TiledLayer.TileLoadState.PREPARING_SIZE_FAILED
                || state == TiledLayer.TileLoadState.PREPARING_BASE_TILE_FAILED;
    }

    boolean isEmpty() {
        return mContentState == ContentState.EMPTY;
    }

    boolean isBlank() {
        return mContentState == ContentState.BLANK;
    }

    boolean hasItem() {
        return mContentState == ContentState.ITEM;
    }

    boolean equalsPageIndex(int pageIndex) {
        return mPageIndex != -1 && pageIndex == mPageIndex;
    }

    private boolean isTileLoadRunning() {
        return mLayer.getTileLoadState() == TiledLayer.TileLoadState.RUNNING;
    }

    private boolean equals(int pageIndex, PageItem pageItem, Size pageSize, SheetLayout sheetLayout) {
        // A null mKey (after setBlank or clearAll) never matches. The size matches by identity or
        // equals, and the sheet layout by identity.
        return mPageIndex == pageIndex
                && mKey != null
                && pageItem.getKey().equals(RamenKey.getContentKey(mKey))
                && (pageSize == mPageSize || (pageSize != null && pageSize
                        .equals(mPageSize))) && sheetLayout == mSheetLayout;
    }

    private static boolean match(PageItem pageItem, String location) {
        return pageItem != null
                && (pageItem.getLocation().equals(location) || pageItem.getKey().equals(location));
    }
}
