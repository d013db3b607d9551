/*
 * Tracks one link's highlight region on a sheet and decides where and whether its highlight View
 * is shown. The constructor clips the link Path to the sheet's pixel size and takes its bounding
 * Rect. It then converts that Rect into view coordinates, mirrored for right-to-left horizontal
 * scrolling, and stores page range, ID and status. shouldPopUpLinkHighlight stores the current
 * scale and tests overlap with the visible page. setTranslation then resizes and places the View
 * given to setView from that scale.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;

import com.talbeza.android.nfbookreader.rendering.Sheet;

public class LinkHighlightArea {
    private final String TAG = getClass().getSimpleName();

    protected enum Status {
        INITIALIZED, //　初期化された状態
        CREATING_VIEW, // Viewの生成をscheduleした状態
        CREATED_VIEW, // Viewが生成された状態
        ANIMATION_STARTED, // アニメーションが開始された状態
        FINISHED // 終了した状態
    };

    private float mScale = 1.0f;
    private float OVERLAP_RATIO = 0.1f; //最低限必要な重なり率
    private int mMaxPageNo = Integer.MIN_VALUE;
    private int mMinPageNo = Integer.MIN_VALUE;
    private Rect mPageBounds = null; // sheet内の座標
    private RectF mGlobalRect = null; // view座標
    private RectF mGlobalPageRect = null; // page座標
    private android.view.View mView = null;
    /**
     * Static, so it is shared by all instances: each constructor overwrites it, and every later
     * dp-to-px conversion uses the most recent density.
     */
    private static float mSheetDensity;
    private boolean mIsPageOriginUpperRight = false; // 右上原点の場合はtrue ex)右開きの横スクロール
    private boolean mIsScrolling = false; // スクロール中リンクはtrue
    private int mOriginalViewWidth = 0;
    private int mOriginalViewHeight = 0;

    private Status mStatus;

    // リンク領域の矩形サイズ
    private Rect mLinkRect;
    private int mViewWidth;
    private int mViewHeight;


    // リンク領域のID,リンクが何ページ目にあるかをページNoと、リンクのオーダーでID付けをする。
    private String mLinkID;

    /**
     * コンストラクタ
     */
    public LinkHighlightArea(Sheet sheet, int rawLinkId, Path path, int pageSize, int protectWidth,
                             PageProgressionDirection pageProgressionDirection, PageView.ScrollDirection scrollDirection,
                             float density){
        Log.d(TAG + "::LinkHighlightArea()");

        // Set first because the scaleDpToPx calls below read it.
        mSheetDensity = density;

        // Path情報からRect(sheet内の座標系)情報に変換
        RectF sheetSize = scaleDpToPx(sheet.getDrawBounds());
        Region region = new Region();
        // The region is clipped to the sheet's pixel bounds, so any part of the link outside the
        // sheet is dropped from the bounding Rect.
        region.setPath(path, new Region(0, 0, (int)sheetSize.width(), (int)sheetSize.height()));
        mPageBounds = region.getBounds();

        // 0,0を基準にしたリンク領域のサイズ
        mLinkRect = new Rect(0, 0, mPageBounds.width(), mPageBounds.height());

        // 右上原点のケースでは座標調整のため必要
        if(null != pageProgressionDirection
                && null != scrollDirection
                && PageProgressionDirection.RIGHT_TO_LEFT == pageProgressionDirection
                && PageView.ScrollDirection.HORIZONTAL == scrollDirection){
            // Chosen only when both directions are given and they are right-to-left and
            // horizontal.
            mIsPageOriginUpperRight = true;
        }

        // 読み込まれたときの座標決定、Viewの座標情報に変換
        // mPageBoundsがSheetの描画サイズ内に収まっていることが前提となる
        mGlobalRect = computeGlobalRect(sheet, mPageBounds, mIsPageOriginUpperRight);

        // 読み込み済みページ領域を使用する。
        mGlobalPageRect = computeGlobalRect(sheet, new Rect(0, 0, (int)sheetSize.width(), (int)sheetSize.height()), mIsPageOriginUpperRight);

        // Viewのステータス管理
        mStatus = Status.INITIALIZED;


        // ページ範囲の情報が必要
        mMaxPageNo = sheet.getMaxPageNo();
        mMinPageNo = sheet.getMinPageNo();


        // View情報管理
        mViewWidth = pageSize;
        mViewHeight = protectWidth;

        mLinkID = createLinkID(sheet.getMaxPageNo(), rawLinkId);

        // Scrolling mode depends only on whether a scroll direction was passed; the non-scrolling
        // constructor passes null.
        mIsScrolling = (scrollDirection != null);

        Log.d(TAG + " mLinkID = " + mLinkID);
    }

    /**
     * リンクのIDを取得
     */
    public String getLinkID() {
        return mLinkID;
    }

    /**
     * リンク領域を取得
     */
    public Rect getLinkRect() {
        return mLinkRect;
    }

    /**
     * コンストラクタ
     * scrollingなしバージョン
     * @param linkPath The link's region in the sheet's drawing.
     * @param density pageBound(sheet size)で使用するDensityを指定します。
     */
    public LinkHighlightArea(Sheet sheet, int rawLinkId, Path linkPath, int pageSize, int protectWidth, float density){
        this(sheet, rawLinkId,  linkPath,  pageSize,  protectWidth, null, null, density);
    }

    /**
     * コンストラクタ
     * scrollingありバージョン
     */
    public LinkHighlightArea(Sheet sheet, int rawLinkId, Path linkPath, int pageSize, int protectWidth,
                             PageProgressionDirection pageProgressionDirection, PageView.ScrollDirection scrollDirection){
        this(sheet, rawLinkId,  linkPath,pageSize, protectWidth, pageProgressionDirection, scrollDirection, 1.0f);
    }

    /**
     * ページ内の矩形からビュー座標を作成
     */
    private static RectF computeGlobalRect(Sheet sheet, Rect pageLink, boolean isPageOriginUpperRight) {
        // Remember that the link's rectangle is in terms of a page whose intended height and
        // width is given by sheetDrawSize.
        RectF globalLink;
        if (isPageOriginUpperRight) {
            // Sheetの座標系を右上原点相当の座標系に変換
            SizeF sheetSize = scaleDpToPx(sheet.getSize());
            // Mirrors horizontally within the sheet width: with width 1000, a link spanning 100 to
            // 300 becomes 700 to 900.
            globalLink = new RectF(sheetSize.getWidth() - pageLink.right, pageLink.top,
                sheetSize.getWidth() - pageLink.left, pageLink.bottom);
        } else {
            globalLink = new RectF(pageLink);
        }
        // Adding the sheet's scroll offsets moves the rectangle from sheet coordinates into view
        // coordinates.
        globalLink.offset(
            sheet.getHorizontalScrollOffset(), sheet.getVerticalScrollOffset()
        );
        return globalLink;
    }

    /**
     * create LinkID that includes pageNo and rawLinkId
     * @return LinkID
     */
    private static String createLinkID(int pageNo, int rawLinkId) {
        // For example, page 12 and raw link 3 give "12:3".
        return Integer.toString(pageNo) + ":" + Integer.toString(rawLinkId);
    }

    protected int getMaxPageNo(){
        return mMaxPageNo;
    }

    protected int getMinPageNo(){
        return mMinPageNo;
    }

    protected void setStatus(Status status){
        Log.d(TAG + "::setStatus() " + mLinkID + ":[" + mStatus + " -> " + status + "]");
        mStatus = status;
    }

    protected Status getStatus(){
        return mStatus;
    }

    protected void setView(View view){
        mView = view;
        if(null == mView){
            mOriginalViewHeight = 0;
            mOriginalViewWidth = 0;
        }else{
            // The layout size at attach time is kept so that updateViewSize always scales from it
            // and repeated scaling does not compound.
            mOriginalViewHeight = mView.getLayoutParams().height;
            mOriginalViewWidth = mView.getLayoutParams().width;
        }
    }

    protected View getView(){
        return  mView;
    }

    /**
     * Viewのサイズと位置をページ領域に合わせて設定
     */
    protected void setTranslation(final RectF pageRect){
        if(null != mView) {
            // This needs setView first and uses the scale last stored by shouldPopUpLinkHighlight.
            updateViewSize();
            RectF rectF = getScaledAreaRect(pageRect);
            if(mIsPageOriginUpperRight){
                rectF.offset(-pageRect.left, -pageRect.top);
                // In the mirrored case the X translation is measured from the right edge of the
                // view width.
                mView.setTranslationX(mViewWidth - rectF.right);
                mView.setTranslationY(rectF.top);
            }else{
                rectF.offset(-pageRect.left, -pageRect.top);
                mView.setTranslationX(rectF.left);
                mView.setTranslationY(rectF.top);
            }
        }
    }

    protected boolean intersectsPage(RectF pageRect){
        // This tests the whole loaded page area, not just the link rectangle.
        if(RectF.intersects(mGlobalPageRect, pageRect)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 表示要否の判定、リンク領域とページ領域の重なり面積より判断
     */
    protected boolean shouldPopUpLinkHighlight(RectF pageRect, float scale){
        mScale = scale;
        RectF rectF = getScaledAreaRect(pageRect);
        if(mIsScrolling){
            // While scrolling, the unscaled global rectangle replaces the scaled one for the
            // overlap test.
            rectF = new RectF(mGlobalRect);
        }
        // intersect shrinks rectF in place to the overlapping part.
        if(rectF.intersect(pageRect)) { // 重なっている部分のrectFが生成される
            // リンク領域とページ領域の重なり面積より判断
            float pageArea = mPageBounds.width() * mScale * (mPageBounds.height() * mScale);
            float pageIntersectArea = rectF.width() * rectF.height();
            float pageFullScreenArea = pageRect.width() * pageRect.height();
            // Either ratio passes: a 100x100 link at scale 1 overlapping 30x40 gives 1200/10000 =
            // 0.12, which is at least 0.1. The second ratio lets a large link count when it covers
            // a tenth of the page rectangle.
            return  (pageIntersectArea / pageArea >= OVERLAP_RATIO
                    || pageIntersectArea / pageFullScreenArea >= OVERLAP_RATIO);
        }else{
            return false;
        }
    }

    /**
     * utility method
     */
    protected boolean isValidViewSize(int width, int height){
        return (mViewWidth == width && mViewHeight == height);
    }

    private static SizeF scaleDpToPx(SizeF sizeInDp) {
        if (sizeInDp == null) {
            return null;
        }
        return new SizeF(sizeInDp.getWidth() * mSheetDensity,
            sizeInDp.getHeight() * mSheetDensity);
    }

    private RectF scaleDpToPx(RectF valuesInDp) {
        if (valuesInDp == null) {
            return null;
        }
        return new RectF(valuesInDp.left * mSheetDensity,
            valuesInDp.top * mSheetDensity,
            valuesInDp.right * mSheetDensity,
            valuesInDp.bottom * mSheetDensity);
    }

    private void updateViewSize(){
        // For example, an original width of 200 at scale 1.5 gives 300.
        int width = Math.round( mOriginalViewWidth * mScale);
        int height = Math.round(mOriginalViewHeight * mScale);
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        params.height = height;
        params.width = width;
        mView.setLayoutParams(params);
    }

    /**
     * ビューのグローバル座標をもとに読み込み座標を使用したページ座標とスケール対応で作成
     */
    private RectF getScaledAreaRect(final RectF pageRect){
        if(mIsScrolling){
            // Scrolling scales the offset from the page rectangle's corner, keeping that corner
            // fixed: with page left 100, link left 300 and scale 2, left becomes 500.
            float left = pageRect.left + (mGlobalRect.left - pageRect.left) * mScale;
            float right =  left + (mGlobalRect.width() * mScale);
            float top = pageRect.top + (mGlobalRect.top - pageRect.top) * mScale;
            float bottom = top + (mGlobalRect.height() * mScale);
            return new RectF(left, top, right, bottom);
        }else{
            // Without scrolling, the rectangle is scaled about the view origin.
            return new RectF(mGlobalRect.left * mScale, mGlobalRect.top * mScale,
                    mGlobalRect.right * mScale, mGlobalRect.bottom * mScale);
        }
    }


}
