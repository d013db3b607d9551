package jp.welvimex.android.chogazo.core;

import android.graphics.PointF;
import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

import jp.welvimex.android.chogazo.core.util.Gl;
import jp.welvimex.android.chogazo.core.util.GlPaint;
import jp.welvimex.android.ramen.GlHandler;
import jp.welvimex.android.ramen.Size;
import jp.welvimex.android.ramen.TileLoader;
import jp.welvimex.android.ramen.TileSize;
import jp.welvimex.android.ramen.TiledLayer;

/**
 * 紙を表すクラス.
 */
class Sheet {

    /** ページ数. */
    private static final int PAGE_COUNT = 2;
    /** TiledLayerに渡す詳細度レベルの数. */
    private static final int LEVELS_OF_DETAIL = 8;

    /** ページの配列. */
    private final Page[] mPages = new Page[PAGE_COUNT];

    /** ScaleType. */
    private BookView.ScaleType mScaleType = BookView.ScaleType.FIT_CENTER;

    /** Constant offset x. */
    private float mConstantPageOffsetX;
    /** Constant offset y. */
    private float mConstantPageOffsetY;
    /** Offset x which is multiplied by the scale value. */
    private float mScalingPageOffsetX;
    /** Offset y which is multiplied by the scale value. */
    private float mScalingPageOffsetY;

    /** Scroll x. */
    private float mScrollOffsetX;
    /** Scroll y. */
    private float mScrollOffsetY;
    /** Content x. */
    private float mContentOffsetX;
    /** Content y. */
    private float mContentOffsetY;

    /** 現在のページでレイアウト完了したかどうかを保持するフラグ. */
    private boolean mPseudoLayoutFinished;
    /** レイアウト完了して、すべてのページのコンテンツサイズが揃ったかどうかを保持するフラグ. */
    private boolean mLayoutFinished;
    /** ロックされたページでレイアウト完了したかどうかを保持するフラグ. */
    private boolean mLockedLayoutFinished;

    /** ロックした shift x & scroll x. */
    private float mLockedSheetOffsetX;
    /** ロックした shift y & scroll y. */
    private float mLockedSheetOffsetY;
    /** ロックしたcontent x. */
    private float mLockedContentOffsetX;
    /** ロックしたcontent y. */
    private float mLockedContentOffsetY;

    /** 用紙表示領域の幅を保持するフィールド. */
    private float mLayoutFrameWidth;
    /** 用紙表示領域の高さを保持するフィールド. */
    private float mLayoutFrameHeight;

    /** 上下端に到達済みかどうか. */
    private boolean mBottomEdgeFocused;
    /** 左右端に到達済みかどうか. */
    private boolean mRightEdgeFocused;

    /**
     * Sheet constructor.
     *
     * @param handler GlHandler
     * @param tileLoader TileLoader
     * @param tilingListener TilingListener
     * @param bitmapSize Bitmap size
     * @param glTextureSize GlTexture size
     */
    Sheet(GlHandler handler,
        TileLoader tileLoader,
        TiledLayer.TilingListener tilingListener,
        TileSize bitmapSize,
        TileSize glTextureSize) {
        // Every slot is filled here, so mPages never holds null afterwards.
        for (int i = 0; i < getPageCount(); i++) {
            mPages[i] = new Page(
                new TiledLayer(handler,
                    tileLoader,
                    tilingListener,
                    LEVELS_OF_DETAIL),
                bitmapSize,
                glTextureSize);
        }
    }

    /**
     * Set item.
     */
    void setItem(int pageArrayIndex, int pageIndex, PageItem item, Size pageSize, SheetLayout layout) {
        if (mPages[pageArrayIndex].setItem(pageIndex, item, pageSize, layout)) {
            onResetLayout();
        }
    }

    /**
     * Set blank page.
     */
    void setBlank(int pageArrayIndex, int pageIndex, Size pageSize, SheetLayout layout) {
        // A blank page always resets the layout. setItem resets it only when Page.setItem returns
        // true.
        onResetLayout();
        mPages[pageArrayIndex].setBlank(pageIndex, pageSize, layout);
    }

    /**
     * Reload with the given image type.
     *
     * @param imageType Next image type
     */
    void reload(String imageType) {
        for (Page page : mPages) {
            page.reload(imageType);
        }
    }

    /**
     * Notify new surface size to each page.
     */
    void onSurfaceChanged(int width, int height) {
        for (Page page : mPages) {
            page.onSurfaceChanged(width, height);
        }
    }

    /**
     * 用紙表示領域の幅と高さを指定する.
     * レイアウト時に使用される.
     *
     * @param width 幅
     * @param height 高さ
     */
    void setLayoutFrame(float width, float height) {
        mLayoutFrameWidth = width;
        mLayoutFrameHeight = height;
    }

    /**
     * Set offset x & y.
     * @param constantOffsetX Constant offset x
     * @param constantOffsetY Constant offset y
     * @param scalingOffsetX Scaling offset x, which is multiplied by the view scale value
     * @param scalingOffsetY Scaling offset y, which is multiplied by the view scale value
     */
    void setPageOffset(float constantOffsetX, float constantOffsetY, float scalingOffsetX, float scalingOffsetY) {
        mConstantPageOffsetX = constantOffsetX;
        mConstantPageOffsetY = constantOffsetY;
        mScalingPageOffsetX = scalingOffsetX;
        mScalingPageOffsetY = scalingOffsetY;
    }

    /**
     * すべてのページをクリアする.
     */
    void clearAll() {
        onResetLayout();
        for (Page page : mPages) {
            page.clearAll();
        }
    }

    /**
     * 指定したインデックスのページをクリアする.
     *
     * @param index ページのインデックス
     */
    void clearAll(int index) {
        // Unlike clearAll(), clearing a single page leaves the layout flags and content offset in
        // place.
        mPages[index].clearAll();
    }

    /**
     * ページ内のすべてのテクスチャをクリアする.
     */
    void clearTextures() {
        for (Page page : mPages) {
            page.clearTextures();
        }
    }

    /**
     * レイアウトを行う.
     *
     * @param scaleType ScaleType
     * 必要な値がまだ揃っていない場合は何もしない.
     */
    void layout(BookView.ScaleType scaleType) {
        mScaleType = scaleType;
        // フレームのサイズが未確定の場合は何もしない。
        if (mLayoutFrameWidth <= 0 || mLayoutFrameHeight <= 0) {
            return;
        }

        boolean fit = false;
        boolean contentExists = true;
        for (Page page : mPages) {
            Size imageSize = page.getSize();
            // A page with no size is skipped if it holds no item. If it has an item, its size is
            // still pending, so layout stops and leaves both layout flags as they were.
            if (imageSize == null) {
                if (!page.hasItem()) {
                    continue;
                } else {
                    return;
                }
            }

            // A missing content size still allows the pseudo layout from the page size. The full
            // layout flag is set only when every sized page has its content size.
            if (page.getContentSize() == null) {
                contentExists = false;
            }

            float newScale = 1.0f;
            switch (scaleType) {
            case FIT_CENTER:
            default:
                // 紙の面に対して幅か高さのどちらかがフレーム内に収まるように設定する。
                SheetLayout sheetLayout = page.getSheetLayout();
                // LEFT and RIGHT pages share the frame, so each fits into half its width. A CENTER
                // page gets the whole width.
                float layoutWidth = (sheetLayout == SheetLayout.LEFT || sheetLayout == SheetLayout.RIGHT) ? mLayoutFrameWidth / 2 : mLayoutFrameWidth;
                // Example: frame 1000x800 with a LEFT page of 600x900 gives min(500/600, 800/900),
                // about 0.833, so the width limits the scale.
                newScale = Math.min(layoutWidth / imageSize.width, mLayoutFrameHeight / imageSize.height);
                break;
            case FIT_HEIGHT:
                newScale = mLayoutFrameHeight / imageSize.height;
                break;
            case FIT_WIDTH:
                newScale = mLayoutFrameWidth / imageSize.width;
                break;
            }
            page.setScaleFactor(newScale);
            fit = true;
        }

        // If no page had a size, nothing was fitted and both flags keep their previous values.
        if (fit) {
            // Both calls depend on the scale factors just set. They run before
            // mPseudoLayoutFinished is set, so getScale() still yields 1.0 for the scaling page
            // offset here.
            applyOffset();
            adjustLayoutOffset();
            mPseudoLayoutFinished = true;

            if (contentExists) {
                mLayoutFinished = true;
            }
        }
    }

    /**
     * Commit the pending changes.
     */
    void commit() {
        for (Page page : mPages) {
            page.commit();
        }
    }

    /**
     * Commit the pending changes.
     * 
     * @param applyContentOffset 各ページに渡すフラグ
     */
    void commit(boolean applyContentOffset) {
        for (Page page : mPages) {
            page.commit(applyContentOffset);
        }
    }

    /**
     * Commit the pending changes.
     * 
     * @param offsetX shift x
     * @param offsetY shift y
     * @param scale the scale value passed to each page
     * @param applyContentOffset 各ページに渡すフラグ
     */
    void commit(float offsetX, float offsetY, float scale, boolean applyContentOffset) {
        for (Page page : mPages) {
            // Pages are committed at page offset plus scroll plus the given shift. The content
            // offset is not included here.
            page.commit(calculatePageOffsetX() + mScrollOffsetX + offsetX,
                        calculatePageOffsetY() + mScrollOffsetY + offsetY,
                        scale,
                        applyContentOffset);
        }
    }

    /**
     * 描画パラメータをロックする.
     */
    void lockDrawContext() {
        for (Page page : mPages) {
            page.lockDrawContext();
        }
        // The locked sheet offset excludes the content offset. The content offset is locked
        // separately, and getLockedLayoutArea adds the two back together.
        mLockedSheetOffsetX = calculatePageOffsetX() + mScrollOffsetX;
        mLockedSheetOffsetY = calculatePageOffsetY() + mScrollOffsetY;
        mLockedContentOffsetX = mContentOffsetX;
        mLockedContentOffsetY = mContentOffsetY;
        // Locking the layout flag keeps getScale(true) consistent with the snapshot even if layout
        // is reset after locking.
        mLockedLayoutFinished = mLayoutFinished;
    }

    /**
     * 描画を行う.
     * @param gl
     * @return 指定したページの描画結果
     */
    boolean draw(GL10 gl, int index) {
        Gl.clearColor4f(gl);
        return mPages[index].draw(gl);
    }

    /**
     * Draw a loading indicator.
     * @param gl
     * @param loadIndicator LoadIndicator
     * @return false if the surface size is unknown, otherwise the result of the indicator.
     */
    boolean draw(GL10 gl, LoadIndicator loadIndicator) {
        Size surfaceSize = getSurfaceSize();
        if (surfaceSize == null) {
            return false;
        }
        Gl.clearColor4f(gl);
        // The indicator is placed at the locked sheet offset, without the content offset, and is
        // sized to the whole surface.
        return loadIndicator.draw(gl,
            surfaceSize,
            getLockedSheetOffsetX(),
            getLockedSheetOffsetY(),
            surfaceSize.width,
            surfaceSize.height);
    }

    /**
     * シャドウを描画する.
     * @param gl
     * @param shadow シャドウオブジェクト
     */
    void draw(GL10 gl, Shadow shadow) {
        Gl.clearColor4f(gl);
        shadow.draw(gl,
            getSurfaceSize(),
            getLockedX(),
            getLockedY(),
            getScaledContentWidth(true),
            getScaledHeight(true));
    }

    /**
     * ガターを描画する.
     * @param gl
     * @param gutter ガターオブジェクト
     */
    void draw(GL10 gl, Gutter gutter) {
        RectF layoutArea = getLockedLayoutArea();
        if (layoutArea == null) {
            return;
        }

        float sheetWidth = getScaledWidth(true);
        for (Page page : mPages) {
            // 空ページの場合はガーターを描画しない
            float contentWidth = page.getScaledWidth(true);
            // A zero width means an empty page. A width equal to the sheet means a single page
            // fills it, so there is no spine to mark.
            if (contentWidth == 0 || contentWidth >= sheetWidth) {
                continue;
            }

            SheetLayout sheetLayout = page.getSheetLayout();
            if (sheetLayout == SheetLayout.LEFT) {
                // Only one gutter is drawn per sheet. For a left page it sits at the page's right
                // edge, and for a right page at its left edge.
                gutter.draw(gl,
                    getSurfaceSize(),
                    page.getLockedX() + contentWidth,
                    layoutArea.top,
                    getScale(),
                    sheetWidth);
                return;
            } else if (sheetLayout == SheetLayout.RIGHT) {
                gutter.draw(gl,
                    getSurfaceSize(),
                    page.getLockedX(),
                    layoutArea.top,
                    getScale(),
                    sheetWidth);
                return;
            }
        }
    }

    /**
     * 背景色を塗りつぶす.
     * @param gl
     * @param color 背景色
     */
    void drawBackgroundColor(GL10 gl, int color) {
        // A colour of 0 skips the fill entirely.
        if (color == 0) {
            return;
        }

        Size surfaceSize = getSurfaceSize();
        RectF area = getLockedLayoutArea();
        if (surfaceSize == null || area == null) {
            return;
        }

        GlPaint paint = new GlPaint();
        paint.setColor(color);
        Gl.drawRect(gl, surfaceSize, area, paint);
    }

    /**
     * エラー画像を描画する.
     * @param gl
     */
    void drawErrorImage(GL10 gl) {
        RectF layoutArea = getLockedLayoutArea();
        if (layoutArea == null) {
            return;
        }
        Gl.clearColor4f(gl);
        for (Page page : mPages) {
            page.drawErrorImage(gl, layoutArea);
        }
    }

    /**
     * 指定したページのインデックスがこの紙に含まれているかを判定する.
     * @param pageIndex 指定ページインデックス
     * @return 含まれている場合はtrue, そうでない場合はfalse
     */
    boolean contains(int pageIndex) {
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 左右端に到達済みのフラグをセットする
     * @param focused フラグの値
     */
    void setRightEdgeFocused(boolean focused) {
        mRightEdgeFocused = focused;
    }

    /**
     * 左右端に到達済みどうかを返す.
     * @return 左右端に到達済みの場合は true
     */
    boolean isRightEdgeFocused() {
        return mRightEdgeFocused;
    }

    /**
     * 上下端に到達済みのフラグをセットする
     * @param focused フラグの値
     */
    void setBottomEdgeFocused(boolean focused) {
        mBottomEdgeFocused = focused;
    }

    /**
     * 上下端に到達済みどうかを返す.
     * @return 上下端に到達済みの場合は true
     */
    boolean isBottomEdgeFocused() {
        return mBottomEdgeFocused;
    }

    /**
     * Determine if this sheet has a page.
     * @return true if it has at least one page, otherwise false
     */
    boolean hasPage() {
        for (Page page : mPages) {
            if (!page.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the page at the given array index is not empty.
     * @param pageArrayIndex Page array index
     * @return true if it has one page, otherwise false
     */
    boolean hasPage(int pageArrayIndex) {
        return !mPages[pageArrayIndex].isEmpty();
    }

    /**
     * 指定したページの配列インデックスにページのインデックスを返す.
     * 
     * @param pageArrayIndex Page array index
     * @return ページのインデックス
     */
    int getPageIndex(int pageArrayIndex) {
        return mPages[pageArrayIndex].getPageIndex();
    }

    /**
     * Return the pageIndex value if the rectangle of a page intersects with
     * the surface.
     * @param pageArrayIndex Page array index
     * @return The pageIndex, or -1 if any
     * intersections couldn't be found.
     */
    int getPageIndexIfInDrawingArea(int pageArrayIndex) {
        Page page = mPages[pageArrayIndex];
        float scaledWidth = page.getScaledWidth();
        float scaledHeight = page.getScaledHeight();
        // A page with zero scaled width or height never counts as visible.
        if (scaledWidth == 0 || scaledHeight == 0) {
            return -1;
        }
        float contentX = page.getX();
        float contentY = page.getY();
        if (intersectsSurface(contentX,
                          contentY,
                          contentX + scaledWidth,
                          contentY + scaledHeight)) {
            return page.getPageIndex();
        } else {
            return -1;
        }
    }

    /**
     * 接続先のページインデックスを返す.
     * 画面の水平方向の中央に位置しているページが接続先となる
     * @return 接続先ページインデックス, 見つからない場合は-1
     */
    int getTargetPageIndex() {
        if (!isPseudoLayoutFinished()) {
            return -1;
        }
        for (Page page : mPages) {
            Size surfaceSize = page.getSurfaceSize();
            float scaledWidth = page.getScaledWidth();
            if (surfaceSize == null || scaledWidth == 0) {
                continue;
            }
            float x = page.getX();
            // Both edges are inclusive. When two pages meet exactly at the centre, the first in
            // array order wins.
            if (x <= surfaceSize.width / 2.0f &&
                    x + scaledWidth >= surfaceSize.width / 2.0f) {
                return page.getPageIndex();
            }
        }
        return -1;
    }

    /**
     * 指定した位置に重なっている編集対象ページインデックスを返す.
     * どのコンテンツにも重なっていない場合は-1を返す.
     * @param x X座標
     * @param y Y座標
     * @return 指定した位置と重なっている編集対象ページインデックス
     */
    int getTargetPageIndex(float x, float y) {
        if (!isPseudoLayoutFinished()) {
            return -1;
        }
        for (Page page : mPages) {
            float scaledWidth = page.getScaledWidth();
            float scaledHeight = page.getScaledHeight();
            if (scaledWidth != 0 && scaledHeight != 0) {
                // Hit testing is half-open, so a point on a shared edge belongs to the page to the
                // right or below.
                if (x >= page.getX() && x < page.getX() + scaledWidth) {
                    if (y >= page.getY() && y < page.getY() + scaledHeight) {
                        return page.getPageIndex();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 指定したページの配列インデックスのページ状態を返す.
     * @param pageArrayIndex ページの配列インデックス
     * @return ページの状態
     */
    PageItem getPageItem(int pageArrayIndex) {
        return mPages[pageArrayIndex].getPageItem();
    }

    /**
     * 指定したスクリーン座標にあるコンテンツ上の座標に変換する.
     * @param pageIndex 指定したページインデックス
     * @param x 指定したスクリーン座標の x
     * @param y 指定したスクリーン座標の y
     * @return 指定したスクリーン座標にあるページ上の座標
     */
    PointF convertToPagePoint(int pageIndex, float x, float y) {
        // This needs the full layout, not the pseudo one, and returns null until every content
        // size is known.
        if (!isLayoutFinished()) {
            return null;
        }

        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                // The effective scale is the view zoom times the fit factor. Example: x 300, page
                // at 100, zoom 2 and factor 0.25 give (300 - 100) / 0.5 = 400.
                float scale = page.getScale() * page.getScaleFactor();
                return new PointF(
                    (x - page.getX()) / scale,
                    (y - page.getY()) / scale);
            }
        }
        return null;
    }

    /**
     * ロックした shift x & scroll xを取得する.
     */
    float getLockedSheetOffsetX() {
        return mLockedSheetOffsetX;
    }

    /**
     * ロックした shift y & scroll yを取得する.
     */
    float getLockedSheetOffsetY() {
        return mLockedSheetOffsetY;
    }

    /**
     * ロックしたX座標を返す.
     * シート内のすべてのページの左端を対象にミニマムXを返す.
     * @return 座標
     */
    float getLockedX() {
        // The sheet's locked X is the leftmost of its non-empty pages, and 0 when both are empty.
        if (!mPages[0].isEmpty() && !mPages[1].isEmpty()) {
            return Math.min(mPages[0].getLockedX(),
                            mPages[1].getLockedX());
        } else if (!mPages[0].isEmpty()) {
            return mPages[0].getLockedX();
        } else if (!mPages[1].isEmpty()) {
            return mPages[1].getLockedX();
        }
        return 0.0f;
    }

    /**
     * ロックしたY座標を返す.
     * シート内のすべてのページの上端を対象にミニマムYを返す.
     * @return 座標
     */
    float getLockedY() {
        // The sheet's locked Y is the topmost of its non-empty pages, and 0 when both are empty.
        if (!mPages[0].isEmpty() && !mPages[1].isEmpty()) {
            return Math.min(mPages[0].getLockedY(),
                            mPages[1].getLockedY());
        } else if (!mPages[0].isEmpty()) {
            return mPages[0].getLockedY();
        } else if (!mPages[1].isEmpty()) {
            return mPages[1].getLockedY();
        }
        return 0.0f;
    }

    /**
     * ロックしたX座標を返す.
     * コンテンツ原点のX座標を返す。
     * ロックした情報を元にに求める.
     * @param pageArrayIndex
     * @return 座標
     */
    float getLockedX(int pageArrayIndex) {
        return mPages[pageArrayIndex].getLockedX();
    }

    /**
     * ロックしたY座標を返す.
     * コンテンツ原点のY座標を返す。
     * ロックした情報を元にに求める.
     * @param pageArrayIndex
     * @return 座標
     */
    float getLockedY(int pageArrayIndex) {
        return mPages[pageArrayIndex].getLockedY();
    }

    /**
     * ロックした情報でトリミング後の表示領域を返す.
     * @return トリミング後の表示領域
     */
    RectF getLockedLayoutArea() {
        if (!hasPage() || mLayoutFrameWidth <= 0 || mLayoutFrameHeight <= 0) {
            return null;
        }

        float scale = getScale(true);
        float x = mLockedSheetOffsetX + mLockedContentOffsetX;
        float y = mLockedSheetOffsetY + mLockedContentOffsetY;
        // レイアウトされたフレーム内に用紙サイズ(ContentWidth/Height)が収まる場合を考慮し、
        // 用紙の拡大率と比較し、大きい方を採用する。
        float width = Math.max(mLayoutFrameWidth * scale, getScaledWidth(true));
        float height = Math.max(mLayoutFrameHeight * scale, getScaledHeight(true));
        // From here width and height hold the right and bottom edges, because RectF and
        // intersectsSurface take edges, not sizes.
        width += x;
        height += y;

        // An area wholly off the surface yields null, so callers skip drawing.
        if (!intersectsSurface(x, y, width, height)) {
            return null;
        }
        return new RectF(x, y, width, height);
    }

    /**
     * ページ全体を移動させるための値をセットする.
     * @param offsetX ページの移動量x
     * @param offsetY ページの移動量y
     */
    void setScrollOffset(float offsetX, float offsetY) {
        mScrollOffsetX = offsetX;
        mScrollOffsetY = offsetY;
        // Changing the scroll repositions the pages at once.
        applyOffset();
    }

    /**
     * コンテンツの移動量をセットする.
     * @param offsetX コンテンツの水平方向の移動量
     * @param offsetY コンテンツの垂直方向の移動量
     */
    void setContentOffset(float offsetX, float offsetY) {
        mContentOffsetX = offsetX;
        mContentOffsetY = offsetY;
        // Changing the content offset repositions the pages at once. onResetLayout zeroes it
        // without repositioning.
        applyOffset();
    }

    /**
     * コンテンツの水平方向の位置を返す.
     * @return コンテンツの水平方向の位置
     */
    float getContentOffsetX() {
        return mContentOffsetX;
    }

    /**
     * コンテンツの垂直方向の位置を返す.
     * @return コンテンツの垂直方向の位置
     */
    float getContentOffsetY() {
        return mContentOffsetY;
    }

    /**
     * 画像の拡大率を設定する.
     * @param scale 拡大率
     */
    void setScale(float scale) {
        for (Page page : mPages) {
            page.setScale(scale);
        }
        // The scaling page offset and the layout offsets both depend on the scale, so they are
        // recomputed after every scale change.
        applyOffset();
        adjustLayoutOffset();
    }

    /**
     * 現在の拡大率を返す.
     * @return 拡大率
     */
    float getScale() {
        return getScale(false);
    }

    /**
     * 現在の拡大率を返す.
     * @param locked ロック情報を使用する場合はtrue, そうでない場合はfalse
     * @return 拡大率
     */
    float getScale(boolean locked) {
        // Before the relevant layout the scale reads as 1.0. Only page 0 is read, which relies on
        // setScale giving every page the same value.
        if ((locked && !isLockedLayoutFinished()) || (!locked && !isPseudoLayoutFinished())) {
            return 1.0f;
        }
        return mPages[0].getScale(locked);
    }

    /**
     * 指定したページの拡大率を返す.
     * レイアウト未完了か、ページが見つからない場合は0を返す.
     * @param pageIndex
     * @return 拡大率
     */
    float getPageScale(int pageIndex) {
        return getPageScale(pageIndex, false);
    }

    /**
     * 指定したページの拡大率を返す.
     * レイアウト未完了か、ページが見つからない場合は0を返す.
     * @param pageIndex
     * @param locked ロック情報を使用する場合はtrue, そうでない場合はfalse
     * @return 拡大率
     */
    float getPageScale(int pageIndex, boolean locked) {
        // A page scale of 0 means either the layout is not finished or no page has that index.
        if (!isLayoutFinished()) {
            return 0.0f;
        }
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                return page.getScale(locked) * page.getScaleFactor();
            }
        }
        return 0.0f;
    }

    /**
     * 指定したページの表示上の横幅を返す.
     * @param pageIndex 対象のページインデックス
     * @param locked ロックした値を使用する場合はtrue, そうでない場合はfalse
     * @return 指定したページの表示上の横幅
     */
    float getScaledWidth(int pageIndex, boolean locked) {
        if (!isPseudoLayoutFinished()) {
            return 0.0f;
        }
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                return page.getScaledWidth(locked);
            }
        }
        return 0.0f;
    }

    /**
     * 指定したページの表示上の高さを返す.
     * @param pageIndex 対象のページインデックス
     * @param locked ロックした値を使用する場合はtrue, そうでない場合はfalse
     * @return 指定したページの表示上の高さ
     */
    float getScaledHeight(int pageIndex, boolean locked) {
        if (!isPseudoLayoutFinished()) {
            return 0.0f;
        }
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                return page.getScaledHeight(locked);
            }
        }
        return 0.0f;
    }

    /**
     * 現在の拡大率を考慮したページ全体の表示上の横幅を返す.
     * @return 現在の拡大率を考慮したページ全体の表示上の横幅
     */
    float getScaledWidth() {
        return getScaledWidth(false);
    }

    /**
     * 現在の拡大率を考慮したページ全体の表示上の横幅を返す.
     * @param locked ロックした値を使用する場合はtrue、そうでない場合はfalse
     * @return 現在の拡大率を考慮したページ全体の表示上の横幅
     */
    float getScaledWidth(boolean locked) {
        if (!isPseudoLayoutFinished()) {
            return 0.0f;
        }
        // FIT_WIDTH reports only the first page's width.
        if (mScaleType == BookView.ScaleType.FIT_WIDTH) {
            return mPages[0].getScaledWidth(locked);
        }
        if (mScaleType == BookView.ScaleType.FIT_HEIGHT) {
            // A single page in a spread reserves twice its width, so the missing partner's half is
            // kept in the sheet width.
            return needsSingleSideSpreadLayout() ?
                mPages[0].getScaledWidth(locked) * 2 :
                getScaledContentWidth(locked);
        }

        float lineWidth = 0.0f;
        for (Page page : mPages) {
            float pageWidth = page.getScaledWidth(locked);
            if (pageWidth != 0.0f) {
                if (page.getSheetLayout() == SheetLayout.CENTER) {
                    return pageWidth;
                }
                if (lineWidth < pageWidth) {
                    lineWidth = pageWidth;
                }
            }
        }
        // A CENTER page returns its own width. Otherwise the spread is twice the wider page, so it
        // is symmetric about the spine. Example: pages 400 and 450 give 900.
        return lineWidth * 2.0f;
    }

    /**
     * 現在の拡大率を考慮したページ全体の表示上の高さを返す.
     * @return 現在の拡大率を考慮したページ全体の表示上の高さ
     */
    float getScaledHeight() {
        return getScaledHeight(false);
    }

    /**
     * 現在の拡大率を考慮したページ全体の表示上の高さを返す.
     * @param locked ロックした値を使用するかどうか
     * @return 現在の拡大率を考慮したページ全体の表示上の高さ
     */
    float getScaledHeight(boolean locked) {
        if (!isPseudoLayoutFinished()) {
            return 0.0f;
        }

        float lineHeight = 0.0f;
        for (Page page : mPages) {
            float pageHeight = page.getScaledHeight(locked);
            if (pageHeight != 0) {
                if (lineHeight < pageHeight) {
                    lineHeight = pageHeight;
                }
            }
        }
        return lineHeight;
    }

    /**
     * 拡大率を考慮したコンテンツの表示上の横幅を返す.
     * @return コンテンツの表示上の横幅
     */
    float getScaledContentWidth(boolean locked) {
        if (!isPseudoLayoutFinished()) {
            return 0.0f;
        }
        float contentWidth = 0.0f;
        for (Page page : mPages) {
            contentWidth += page.getScaledWidth(locked);
        }
        return contentWidth;
    }

    /**
     * 指定したページの描画スクリーン上の範囲を返す.
     *
     * @param pageIndex ページインデックス
     * @return ページインデックスの領域, layoutが終わっていない場合はnull
     */
    RectF getDrawingArea(int pageIndex) {
        if (!isPseudoLayoutFinished()) {
            return null;
        }
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                float width = page.getScaledWidth();
                float height = page.getScaledHeight();
                if (width == 0 || height == 0) {
                    // A matching page with no size ends the search, and null is returned.
                    break;
                }
                float pageX = page.getX();
                float pageY = page.getY();
                float pageWidth = pageX + width;
                float pageHeight = pageY + height;
                if (intersectsSurface(pageX, pageY, pageWidth, pageHeight)) {
                    return new RectF(pageX,
                        pageY,
                        pageWidth,
                        pageHeight);
                }
            }
        }
        return null;
    }

    /**
     * 仮のレイアウトが完了しているかどうか.
     * コンテンツサイズが揃っていなくても、ページサイズからレイアウトされていればtrueとなる.
     *
     * @return 仮のレイアウトが完了している場合はtrue, そうでない場合はfalse
     */
    boolean isPseudoLayoutFinished() {
        return mPseudoLayoutFinished;
    }

    /**
     * 必要なレイアウトが完了しているかどうか.
     * @return 必要なレイアウトが完了している場合はtrue, そうでない場合はfalse
     */
    boolean isLayoutFinished() {
        return mLayoutFinished;
    }

    /**
     * ロックした後のレイアウトが完了しているかどうか.
     * @return ロックした後のレイアウトが完了している場合はtrue, そうでない場合はfalse
     */
    boolean isLockedLayoutFinished() {
        return mLockedLayoutFinished;
    }

    /**
     * すべてのページの読み込みが完了しているかを確認する.
     * @return すべてのページの読み込みが完了している場合は true, そうでない場合は false
     */
    boolean isLoadFinished() {
        for (Page page : mPages) {
            if (!page.isLoadFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 必要なデータが全て揃っているかどうか.
     * @return 必要なデータが全て揃っている場合はtrue, そうでない場合はfalse
     */
    boolean isComplete() {
        for (Page page : mPages) {
            if (!page.isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * コンテンツのサイズを返す.
     * 
     * @param pageIndex ページインデックス
     * @return コンテンツのサイズ
     */
    Size getContentSize(int pageIndex) {
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                return page.getContentSize();
            }
        }
        return null;
    }

    /**
     * ページのサイズを返す.
     * @return ページのサイズ
     */
    Size getSize(int pageIndex) {
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                return page.getSize();
            }
        }
        return null;
    }

    /**
     * Set error image.
     * @param pageIndex PageIndex
     * @param image Image
     */
    void setErrorImage(int pageIndex, Image image) {
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                page.setErrorImage(image);
            }
        }
    }

    /**
     * Return the active error image of the page with the given index.
     * @param pageIndex pageIndex
     * @return Image
     */
    Image getActiveErrorImage(int pageIndex) {
        for (Page page : mPages) {
            if (page.equalsPageIndex(pageIndex)) {
                return page.getActiveErrorImage();
            }
        }
        return null;
    }

    /**
     * Return the current surface size.
     */
    private Size getSurfaceSize() {
        // A surface size should be same among all pages.
        return mPages[0].getSurfaceSize();
    }

    /**
     *  If the single page should be rendered for the spread view on the multi page screen.
     *  This method should be restricted to be used with ScaleType.FIT_HEIGHT.
     * @return True or false
     */
    private boolean needsSingleSideSpreadLayout() {
        // This flag should be depended on FIT_HEIGHT.
        if (mScaleType != BookView.ScaleType.FIT_HEIGHT) {
            // Callers must check for FIT_HEIGHT first. getScaledWidth and adjustLayoutOffset call
            // this only in that case.
            throw new IllegalStateException();
        }
        Size size = mPages[0].getPageSize();
        SheetLayout layout = mPages[0].getSheetLayout();
        // This is true only for a sized LEFT or RIGHT page in slot 0 with slot 1 empty.
        return size != null &&
            (layout == SheetLayout.LEFT || layout == SheetLayout.RIGHT) &&
            mPages[1].isEmpty();
    }

    /**
     * Whether an input rectangle intersects with the surface or not.
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @return true: If the input rectangle intersects with the current
     * surface.
     */
    private boolean intersectsSurface(float left,
            float top,
            float right,
            float bottom) {
        Size surfaceSize = getSurfaceSize();
        if (surfaceSize == null) {
            return false;
        }
        // The comparisons are strict, so a rectangle that only touches the surface's border does
        // not count. Without a surface size nothing intersects.
        if (left < surfaceSize.width && 0 < right
                && top < surfaceSize.height && 0 < bottom) {
            return true;
        }
        return false;
    }

    private void applyOffset() {
        for (Page page : mPages) {
            // Every page gets the same sheet position. Each page's own layout offset is set
            // separately by adjustLayoutOffset.
            page.setPosition(calculatePageOffsetX() + mScrollOffsetX + mContentOffsetX,
                             calculatePageOffsetY() + mScrollOffsetY + mContentOffsetY);
        }
    }

    /**
     * Constant offset x + offset x which is dependent on the scale value.
     * @return offset x
     */
    private float calculatePageOffsetX() {
        // The scaling part follows the current view scale, which is 1.0 until the pseudo layout
        // finishes.
        return mConstantPageOffsetX + mScalingPageOffsetX * getScale();
    }

    /**
     * Constant offset y + offset y which is dependent on the scale value.
     * @return offset y
     */
    private float calculatePageOffsetY() {
        return mConstantPageOffsetY + mScalingPageOffsetY * getScale();
    }

    /**
     * Reset offset x & y
     */
    private void onResetLayout() {
        // Only the content offset and the two layout flags are reset. Scroll offset, page offsets
        // and locked values are kept.
        mContentOffsetX = 0.0f;
        mContentOffsetY = 0.0f;
        mPseudoLayoutFinished = false;
        mLayoutFinished = false;
    }

    /**
     * フレームレイアウトされた場合、縦横の調整を行う.
     */
    private void adjustLayoutOffset() {
        if (mLayoutFrameWidth <= 0 || mLayoutFrameHeight <= 0) {
            // フレームのサイズが未確定の場合は、
            // オフセットを設定せず終了する.
            return;
        }

        // 各ページの表示サイズから左右のコンテンツ幅と最大の高さを求める。
        float lineHeight = 0.0f;
        float leftContentWidth = 0.0f;
        float rightContentWidth = 0.0f;
        for (Page page : mPages) {
            float contentWidth = page.getScaledWidth();
            float contentHeight = page.getScaledHeight();
            if (contentWidth != 0 && contentHeight != 0) {
                // Only LEFT and RIGHT pages feed the spread widths. If both pages had the same
                // layout, the later one would overwrite the earlier.
                if (page.getSheetLayout() == SheetLayout.LEFT) {
                    leftContentWidth = contentWidth;
                } else if (page.getSheetLayout() == SheetLayout.RIGHT) {
                    rightContentWidth = contentWidth;
                }
                if (lineHeight < contentHeight) {
                    lineHeight = contentHeight;
                }
            } else {
                // A page that holds an item but has no scaled size yet aborts the whole
                // adjustment. This leaves every page's previous layout offset untouched, so a
                // spread is never laid out with one side missing.
                if (page.hasItem()) {
                    return;
                }
            }
        }

        // ここで求めたコンテンツ幅とFrame幅との比較を行い、
        // SheetLayoutに応じてContentOffsetXの調整を行う。
        for (Page page : mPages) {
            float contentWidth = page.getScaledWidth();
            float contentHeight = page.getScaledHeight();
            if (contentWidth == 0 || contentHeight == 0) {
                continue;
            }

            // The frame is multiplied by the view scale so that it is in the same units as the
            // scaled page sizes it is compared with.
            float frameWidth = mLayoutFrameWidth * page.getScale();
            // The frame height is never less than the tallest page. So a shorter page is centred
            // against the tallest one rather than given a negative offset. Example: frame 800 at
            // scale 1, pages 700 and 600 give Y offsets 50 and 100.
            float frameHeight = Math.max(mLayoutFrameHeight * page.getScale(), lineHeight);
            float newOffsetX = 0;
            float newOffsetY = (frameHeight - contentHeight) / 2.0f;

            if (mScaleType == BookView.ScaleType.FIT_HEIGHT) {
                boolean fitHeightSingleLayout = needsSingleSideSpreadLayout();
                SheetLayout pageLayout = page.getSheetLayout();
                if (pageLayout == SheetLayout.RIGHT) {
                    // Under FIT_HEIGHT a right page is pushed past the left page's width. With no
                    // partner page it is pushed by its own width, which keeps the empty left half
                    // of the spread free.
                    newOffsetX += (fitHeightSingleLayout) ? contentWidth : leftContentWidth;
                }
                if (pageLayout == SheetLayout.CENTER) {
                    newOffsetX += (frameWidth - contentWidth) / 2.0f;
                } else if (!fitHeightSingleLayout) {
                    float spreadWidth = leftContentWidth + rightContentWidth;
                    if (frameWidth > spreadWidth) {
                        // The spread is centred only when the frame is wider than both pages
                        // together. A wider spread stays at 0, so it can be scrolled from its left
                        // edge.
                        newOffsetX += (frameWidth - spreadWidth) / 2.0f;
                    }
                }
            } else if (mScaleType == BookView.ScaleType.FIT_CENTER) {
                SheetLayout pageLayout = page.getSheetLayout();
                if (pageLayout == SheetLayout.LEFT) {
                    float viewHalfWidth = frameWidth / 2.0f;
                    float spreadWidth = Math.max(contentWidth, rightContentWidth);
                    // A left page is right-aligned to whichever is wider: half the frame or the
                    // wider page of the spread. So its right edge meets the spine. Example: frame
                    // 1000 at scale 1, left 400, right 450 gives max(500, 450) - 400 = 100, and
                    // the page ends at 500.
                    newOffsetX = Math.max(viewHalfWidth, spreadWidth) - contentWidth;
                } else if (pageLayout == SheetLayout.RIGHT) {
                    float viewHalfWidth = frameWidth / 2.0f;
                    float spreadWidth = Math.max(leftContentWidth, contentWidth);
                    // A right page starts where the left page's spine sits, at max(half frame,
                    // wider page). Example: left 400, right 450, frame 1000 gives 500. With pages
                    // of 600 and 550 it gives 600.
                    newOffsetX = Math.max(spreadWidth, viewHalfWidth);
                } else {
                    // CENTER
                    newOffsetX = (frameWidth - contentWidth) / 2.0f;
                }
            }

            // Offsets are clamped to 0, so a page larger than the frame starts at the sheet origin
            // instead of being shifted up or left of it.
            if (newOffsetX < 0) {
                newOffsetX = 0;
            }
            if (newOffsetY < 0) {
                newOffsetY = 0;
            }
            page.setLayoutOffset(newOffsetX, newOffsetY);
        }
    }

    /**
     * 1画面内のページ数を返す.
     * @return ページ数
     */
    int getPageCount() {
        return PAGE_COUNT;
    }
}
