/*
 * Abstract base for page drawing back ends. It stores the renderer's size and orientation set
 * through setSize, an optional content update listener, and a list of contents and bookmark
 * entries. It declares the per-page operations that subclasses must supply: rendering, scrollable
 * page queries, page type and scroll indicator policy. Optional features such as anchors, text
 * lookup, search, scale settings and link targets have defaults that return null, 0 or white, and
 * the lifecycle hooks are empty, so a subclass overrides only what it supports.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.rendering.ScaleSetting;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Renderer はページを画像化する描画モジュールをカプセル化する。
 */
public abstract class Renderer {
    public enum PageType {FORWARD, BACKWARD, SPREAD, UNKNOWN};
    public enum PageSideType {LEFT, RIGHT, BOTH};
    public enum Align {LEFT, CENTER, RIGHT};

    /**
     * The lock is the instance itself, so synchronized methods and blocks that synchronize on
     * mInternalLock share one monitor.
     */
    protected final Object mInternalLock = this;
    /** Renderer の横幅。(ページのサイズではない) */
    protected int mWidth;
    /** Renderer の高さ。(ページのサイズではない) */
    protected int mHeight;
    /** Rendererのサイズが縦長かどうか。 */
    protected boolean mPortrait;
    /** コンテンツが更新されたことを通知するリスナ。*/
    private ContentUpdateListener mContentUpdateListener;

   /**
    * 目次・栞について扱うArrayList<Index>
    * 個々のRendererにより取得した目次・栞情報を格納する
    */
    public ArrayList<Index> mIndexes = null;
    
   /**
    * 検索にヒットしたテキストの情報を保持する
    */
    public interface SearchResult {
        
        String getText();
        
        int getPageNo();
        
        Serializable getPageReference();
    }

    public static interface ContentUpdateListener {
       /**
        * @param min
        *            更新によってコンテンツのページ番号が取りうる最小値
        * @param max
        *            更新によってコンテンツのページ番号が取りうる最大値
        */
        void contentUpdated(int min, int max);
    }
    
    /**
     * A zero or negative width or height is rejected, leaving the previous size and orientation
     * unchanged. The return value tells whether the new values were applied.
     */
    public boolean setSize(int width, int height, boolean portrait) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        mWidth  = width;
        mHeight = height;
        mPortrait = portrait;
        return true;
    }
    
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
    
    public boolean isPortrait() {
        return mPortrait;
    }

   /**
    * ページの側に応じた水平オフセットを計算する。横長で右側の場合のみオフセットを持つ。
    * @param side PageSideType.LEFT:左側, PageSideType.RIGHT:右側,
    * PageSideType.BOTH:両方
    * @param pageWidthHeight ページの横幅・高さ
    * @return ページの水平オフセット
    */
    protected float calcHorizontalOffset(PageSideType side, RectF pageWidthHeight) {
        // Only the right side in landscape gets an offset. For example, with mWidth 600 and a page
        // 500 wide, the result is 2*600-500 = 700. A null page size gives 600, and portrait, LEFT
        // or BOTH give 0.
        if (!mPortrait && side == PageSideType.RIGHT) {
            if (pageWidthHeight == null) {
                return mWidth;
            } else {
                return 2 * mWidth - pageWidthHeight.width();
            }
        } else {
            return 0;
        }
    }

    public ContentUpdateListener getContentUpdateListener() {
        return mContentUpdateListener;
    }

    public void setContentUpdateListener(ContentUpdateListener contentUpdateListener) {
        mContentUpdateListener = contentUpdateListener;
    }

    /**
     * mIndexesを初期化する
     */
    protected void resetIndex(){
        // Until this is first called, mIndexes is null and getIndexesCount reports 0.
        mIndexes = new ArrayList<Index>();
    }

    /**
     * mIndexesに格納されているIndex(目次・栞)の数を取得する
     * @return 目次・栞の数
     */
    public int getIndexesCount(){
        // The field is read once into a local so that the null check and the size call use the
        // same list, even if resetIndex replaces it meanwhile.
        ArrayList<Index> indexes = mIndexes;
        return (indexes==null)?0:indexes.size();
    }

    /**
     * 個別の{@link Index}を取得する
     * @param position 取得するIndexの位置
     * @return Index(目次・栞)
     */
    public Index getIndex(int position){
        ArrayList<Index> indexes = mIndexes;
        // A position outside the list throws from ArrayList.get. It returns null only when no list
        // has been set yet.
        return (indexes==null)?null:indexes.get(position);
    }

   /**
    * 現在のページ番号をRendererに通知する。
    */
    public void notifyCurrentPage(final int pageNo) {
    }

   /**
    * このRendererを使用し始めるときに呼ばれる。
    */
    public void onStart() {
    }
    
   /**
    * このRendererが不要になるので、必要なリソースを開放する。
    */
    public void finish() {
    }
    
    public void onResume() {
    }
    
    public void onPause() {
    }
    
   /**
    * この後このRendererを使用することのないタイミングで呼ばれる。
    */
    public void onStop() {
    }

   /**
    * 指定ページをpageBitmapに描画する。
    */
    public abstract boolean render(PageBitmap pageBitmap, int pageNo, PageSideType side, float verticalPos, RectF dstViewport,
            Rect innerClip, Align align);
    
    /**
     * 書籍からアンカーの位置を取得する。
     * @param pageNo
     * @param x
     * @param y
     * @return
     */
    public Rect[] getAnchorRects(int pageNo, float x, float y){
    	return null;
    }
    
    /**
     * 書籍からベース背景色を取得する。
     * @return 背景色
     */
    public int getBaseBackgroundColor(int pageNo) {
        return Color.WHITE;
    }

    /**
     * 指定座標周辺のテキストを取得する。
     * @param pageNo
     * @param x 座標値X
     * @param y 座標値Y
     */
    public TextAndIndex getTextAroundPoint(int pageNo, float x, float y) {
        return null;
    }

    /**
     * 検索結果を取得する。
     */
    public SearchResult getSearchResult(int pageNo) {
        return null;
    }

   /**
    * 指定ページのテキストを返す。
    * @param pageNo
    */
    public String getText(int pageNo){
        return null;
    }
    
    /**
     * 指定されたページがスクロール可能なページかどうかを返す。
     * @param pageIndex 指定するページ番号
     */
    public abstract boolean isScrollablePage(int pageIndex);
    
    /**
     * 指定されたページのスクロール方向を取得する。
     * @param pageIndex ページIndex
     */
    public abstract ImageScrollDirectionType getScrollDirection(int pageIndex);
    
    /**
     * 指定ページのページサイズを取得する
     * @param pageIndex ページIndex
     */
    public abstract Size2D getScrollablePageSize(int pageIndex);

    /**
     * ページインデックスからスクロールするページを一意に定めるキーを取得する。
     * @param pageIndex 取得したいスクロールページのpageIndexを指定する
     */
    public abstract Object getScrollablePageID(int pageIndex);

    /**
     * ページごとの補正情報をRendererから取得する
     * @param pageNo
     * @return
     */
    public ScaleSetting getScaleSetting(int pageNo){
        return null;
    }
    
   /**
    * @param pageNo
    * @param x
    * @param y
    * @param side
    * @param align
    * @return 指定の座標にあるLinkTarget
    */
    public LinkTarget getLinkTarget(int pageNo, float x, float y, PageSideType side, Align align){
        return null;
    }
    
   /**
    * @param pageIndex
    * @return PageType (未知の場合はUNKNOWN)
    */
    public abstract PageType getPageType(int pageIndex, boolean isFront);
    
   /**
    * キーワードを検索する。
    * @param query 検索するテキスト
    */
    public int searchKeyword(String query){
        // The default reports no hits for any query.
        return 0;
    }

   /**
    * スクロールインジケータを表示して良いかどうかを返す
    * @return スクロールインジケータを表示して良い場合true
    */
    public abstract boolean wantsScrollIndicatorShown();
}
