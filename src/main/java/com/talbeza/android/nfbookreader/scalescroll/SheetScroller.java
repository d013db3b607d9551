/*
 * Tracks the scroll offset of the current sheet inside the view, keeps a scroll range derived from
 * sheet and view size, and turns touch gestures into drags, inertial flings, spring-back
 * animations and animated moves to a neighboring sheet or page. Touch events enter through
 * onTouchDown, onScroll, onTouchUp and onTouchCancel. Animations run on a Scroller whose position
 * is copied into mScrollX/mScrollY only when computeScroll or stopScroll is called, so the owner
 * must keep calling computeScroll after each invalidate request. Results go back through Callback:
 * position changes, scroll state, finish, sheet switch success or failure, and orthogonal switch
 * requests. While mOngoingAutoScrollType is set, new scroll requests and touch-driven scrolling
 * are refused.
 */
package com.talbeza.android.nfbookreader.scalescroll;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;
import com.talbeza.util.epub.PageProgressionDirection;

import java.util.EnumMap;

/**
 * シートのスクロール処理をカプセル化したクラス
 */
final class SheetScroller {

    /**
     * Kind of animated scroll. The two switching kinds carry the direction reported to
     * onSheetSwitched when the animation ends; KEEP_CURRENT_SHEET has none, so its end reports
     * nothing.
     */
    private enum AutoScrollType {
        /** 現在表示しているシートからスクロールアウトしないように設計されたオートスクロール */
        KEEP_CURRENT_SHEET(null),
        /** 隣接するシートに切り替わる向きにスクロールするオートスクロール */
        SWITCH_SHEET_FORWARD(LogicalDirection.FORWARD),
        /** 隣接するシートに切り替わる向きにスクロールするオートスクロール */
        SWITCH_SHEET_BACKWARD(LogicalDirection.BACKWARD);
        private static final EnumMap<LogicalDirection, AutoScrollType> sDirectionToType = new EnumMap<>(
                LogicalDirection.class);
        static {
            // Built once from the values. KEEP_CURRENT_SHEET is skipped because its direction is
            // null, so only FORWARD and BACKWARD get entries.
            for (AutoScrollType ast : AutoScrollType.values()) {
                if (ast.direction != null) {
                    sDirectionToType.put(ast.direction, ast);
                }
            }
        }
        /**
         * direction が示す LogicalDirection に対応する AutoScrollType を返すメソッド 対応する enum 値を持たない LogicalDirection が
         * direction に指定された場合は null が返される
         */
        public static AutoScrollType valueForDirection(LogicalDirection direction) {
            return sDirectionToType.get(direction);
        }

        public final LogicalDirection direction;

        private AutoScrollType(LogicalDirection pDirection) {
            direction = pDirection;
        }
    }

    public interface Callback {
        /**
         * Called after each animation step while the Scroller is still running, so the owner can
         * redraw and call computeScroll again.
         */
        void invalidate();

        /**
         * Checked before any animated sheet switch; false leads to onSheetSwitchFailure instead of
         * an animation.
         */
        boolean neighborSheetExists(LogicalDirection direction);

        /**
         * <code>direction</code> の向きに隣接する頁の表示範囲を返す。<br>
         * 目的の頁が存在しない場合は null を返す。
         */
        RectF computeNeighborPageBounds(LogicalDirection direction);

        /**
         * シートのスクロール位置に変化があったことを通知する<br>
         * 通常スクロール位置はスクロールタスクの進行に応じて逐次更新されるので頻繁に呼ばれる可能性がある。<br>
         * スクロール位置に変化がなかった場合は通知は行われない。
         */
        void onScrollChanged();

        /**
         * シートのスクロールの開始時およびドラッグによるスクロール中に、その状態を通知する
         */
        void onScroll(PageView.ScrollState scrollState);

        /**
         * 隣接するシートへ切り替えるオートスクロールが終了した際に呼ばれる
         */
        void onSheetSwitched(LogicalDirection direction);

        /**
         * Called from scrollToNeighborSheet when neighborSheetExists is false for the requested
         * direction; no animation starts in that case.
         */
        void onSheetSwitchFailure(LogicalDirection direction);

        /**
         * シートのスクロール動作が終了した後に呼ばれる
         */
        void onScrollFinished(boolean isMultiTouch);

        /**
         * フリックにより直交する方向への切り替えを行う際に、その方向を通知する
         */
        void notifyScrollDirection(PageView.ScrollDirection scrollDirection, LogicalDirection direction);
    }

    /**
     * 数値 value を閉区間 [low, high] に収める（low, high の範囲をはみ出す場合は、より近いほうの境界に引き寄せる）。
     */
    private static float clamp(float value, float low, float high) {
        // Relies on low <= high. The scroll ranges keep this because their minimum is never above
        // 0 and their maximum never below 0.
        return Math.max(low, Math.min(high, value));
    }

    /**
     * <code>range</code> より大きい <code>n</code> に対しては
     * <code>LogicalDirection.FORWARD</code>、<code>-range</code>より小さい <code>n</code>に対しては
     * <code>LogicalDirection.BACKWARD</code> が、それ以外の場合は <code>null</code>が返される
     */
    private static LogicalDirection roundToDirection(float n, float range) {
        // Together the two comparisons mean n < -|range| or n > |range|, so a negative range acts
        // like its absolute value. Example: n = 900, range = -300 gives FORWARD; n = 200, range =
        // -300 gives null.
        if (n < -range && n < range) {
            return LogicalDirection.BACKWARD;
        } else if (n > -range && n > range) {
            return LogicalDirection.FORWARD;
        } else {
            return null;
        }
    }

    /**
     * Required and non-null; it receives every notification this class sends.
     */
    private final Callback mCallback;

    /**
     * Drives both timed auto-scrolls (startScroll) and flings (fling); its position is read only
     * in reflectScrollerStatus.
     */
    private final Scroller mScroller;

    /** 実行中のオートスクロールの種別を示す<br>
     * オートスクロールしていない場合は null */
    private AutoScrollType mOngoingAutoScrollType = null;

    /**
     * Passed unchanged as the duration argument of every Scroller.startScroll call; flings do not
     * use it.
     */
    private int mAutoScrollDuration = 250;

    /**
     * When false, startInertialScroll does nothing, and a touch-up with no switch or spring-back
     * only reports onScrollFinished.
     */
    private boolean mInertialScrollEnabled = true;
    /**
     * When false, fling direction is ignored in both switch-direction computations, which then
     * fall back to the position threshold.
     */
    private boolean mSheetSwitchByFlingEnabled = true;
    /**
     * Together with mFlickSwitchingEnabled, forces direction locking during drags in onScroll even
     * when the sheet itself is not lockable.
     */
    private boolean mIsDynamicFlickDirectionLock = false;

    /** ビューの大きさ（ピクセル単位） */
    private Size2D mViewSize = new Size2D(0, 0);

    /** 各シートの大きさ(ピクセル単位） */
    private SizeF mSheetSize = new SizeF(0, 0);

    /**
     * Allowed scroll range per axis, recomputed from sheet and view size. Min is always <= 0 and
     * max always >= 0, and min < max marks an axis as scrollable.
     */
    private float mMinScrollX = 0, mMaxScrollX = 0, mMinScrollY = 0,
            mMaxScrollY = 0;

    /** X 方向のスクロール量（ピクセル単位） */
    private float mScrollX = 0;

    /** Y 方向のスクロール量(ピクセル単位） */
    private float mScrollY = 0;

    /** 直交する方向へのスクロールをロックするかしないかのフラグ */
    private boolean mScrollDirectionIsLocked = false;

    /** シートを切り替えるか否かを判断する閾値を表す、ビューの幅（高さ）に対する比 */
    private float mSheetSwitchThresholdRatio = 0.5f;

    /** シート間のスペースの大きさ（ピクセル単位） */
    private float mIntersheetSpace = 0;

    /**
     * Holds the axis chosen for the current gesture. It is locked in onScroll or onTouchUp and
     * released on touch-up and on cancel.
     */
    private final DirectionLocker mDirectionLocker;

    /**
     * Set by the last onTouchUp and passed to every later onScrollFinished, including those fired
     * when an animation started by that touch ends.
     */
    private boolean mIsMultiTouch = false;

    /**
     * Read only in startAutoOrInertialScroll, to report an orthogonal switch on the other axis.
     */
    private PageView.ScrollDirection mScrollDirection = PageView.ScrollDirection.HORIZONTAL;

    /**
     * Lets vertical flicks request an orthogonal switch, and lets a drag move mScrollY when its
     * vertical part dominates.
     */
    private boolean mFlickSwitchingEnabled = false;

    /**
     * Null until set; any value other than RIGHT_TO_LEFT leaves the orthogonal direction
     * unchanged.
     */
    private PageProgressionDirection mEPUBPageProgressionDirection;

    /**
     * Fails early on a null callback, so later notifications need no null checks.
     */
    public SheetScroller(Context context, Callback callback) {
        if (callback == null) {
            // callback は必須
            throw new NullPointerException();
        }
        mCallback = callback;

        mScroller = new Scroller(context);
        mDirectionLocker = new DirectionLocker();
    }

    public Size2D getViewSize() {
        return mViewSize;
    }

    public void setViewSize(Size2D newViewSize) {
        if (newViewSize == null) {
            throw new NullPointerException();
        }
        // An equal size skips recomputation, so repeated calls with the same size are cheap.
        if (newViewSize.equals(mViewSize)) {
            return;
        }

        mViewSize = newViewSize;

        // Only the range is updated and the current position is left as it is; clampScrollXY
        // brings the position back into the new range.
        recomputeMinMaxScrollXY();
    }

    public SizeF getSheetSize() {
        return mSheetSize;
    }

    public void setSheetSize(SizeF newSheetSize) {
        if (newSheetSize == null) {
            throw new NullPointerException();
        }
        if (newSheetSize.equals(mSheetSize)) {
            return;
        }

        mSheetSize = newSheetSize;

        recomputeMinMaxScrollXY();
    }

    private void recomputeMinMaxScrollXY() {
        float f;

        // Example: a 1200-wide sheet in an 800 view gives f = 400 and the range [0, 400]. A 600
        // sheet gives f = -200 and [-200, 0]. A difference of exactly -1, such as 799 in 800,
        // becomes 0, so the axis collapses to [0, 0] and is not scrollable.
        f = mSheetSize.getWidth() - mViewSize.getWidth();
        if (f == -1f) {
            f = 0f;
        }
        mMinScrollX = Math.min(0f, f);
        mMaxScrollX = Math.max(0f, f);

        // Same rule for the vertical axis, using heights.
        f = mSheetSize.getHeight() - mViewSize.getHeight();
        if (f == -1f) {
            f = 0f;
        }
        mMinScrollY = Math.min(0f, f);
        mMaxScrollY = Math.max(0f, f);
    }

    /**
     * シートが縦横いずれかの方向に scrollable であるかないかを判定する
     */
    public boolean isScrollable() {
        return isHorizontallyScrollable() || isVerticallyScrollable();
    }

    private boolean isHorizontallyScrollable() {
        if (mMinScrollX < mMaxScrollX) {
            return true;
        }
        return false;
    }

    /**
     * シートが縦方向に scrollable であるかないかを判定する
     */
    private boolean isVerticallyScrollable() {
        if (mMinScrollY < mMaxScrollY) {
            return true;
        }
        return false;
    }

    /**
     * 直交する方向へのスクロールをロックされているかどうかを取得する
     * @return true: ロック, false:アンロック
     */
    public boolean getScrollDirectionIsLocked() {
        return mScrollDirectionIsLocked;
    }

    /**
     * 直交する方向へのスクロールをロックするかしないかを設定する
     * @param scrollDirectionIsLocked true: ロック, false:アンロック
     */
    public void setScrollDirectionIsLocked(boolean scrollDirectionIsLocked) {
        mScrollDirectionIsLocked = scrollDirectionIsLocked;
    }

    /**
     * シートが縦方向にスクロール可能で、かつ直交する方向へのスクロールがロックされているか
     * シートがX方向にスクロールできないかを判定する
     */
    private boolean isScrollDirectionLockable() {
        // True only when the sheet can move vertically and either locking is requested or there is
        // no horizontal range. In that case drag distances and fling velocities pass through
        // mDirectionLocker.
        return isVerticallyScrollable()
                && (getScrollDirectionIsLocked() || !isHorizontallyScrollable());
    }

    public float getIntersheetSpace() {
        return mIntersheetSpace;
    }

    public void setIntersheetSpace(float newValue) {
        // Used only as the gap added to the neighbor-sheet destination; the scroll range is not
        // recomputed.
        mIntersheetSpace = newValue;
    }

    public int getAutoScrollDuration() {
        return mAutoScrollDuration;
    }

    public void setAutoScrollDuration(int newValue) {
        mAutoScrollDuration = newValue;
    }

    public boolean isInertialScrollEnabled() {
        return mInertialScrollEnabled;
    }

    public void setInertialScrollEnabled(boolean enabled) {
        mInertialScrollEnabled = enabled;
    }

    public float getSheetSwitchThresholdRatio() {
        return mSheetSwitchThresholdRatio;
    }

    public void setSheetSwitchThresholdRatio(float newValue) {
        // Written as a negated range test so that NaN, which fails both comparisons, is also
        // rejected.
        if (!(0f <= newValue && newValue <= 1f)) {
            throw new IllegalArgumentException();
        }
        mSheetSwitchThresholdRatio = newValue;
    }

    public boolean getSheetSwitchByFlingEnabled() {
        return mSheetSwitchByFlingEnabled;
    }

    public void setSheetSwitchByFlingEnabled(boolean enabled) {
        mSheetSwitchByFlingEnabled = enabled;
    }

    public void setDynamicFlickDirectionLock(boolean enabled) {
        mIsDynamicFlickDirectionLock = enabled;
    }

    public boolean isAutoScrolling() {
        // Only startAutoScroll sets the type. Inertial flings leave it null, so a touch can
        // interrupt them, while auto-scrolls run to their end.
        return mOngoingAutoScrollType != null;
    }

    /**
     * mScroller の内部状態を反映させる処理を行う
     */
    public void computeScroll() {
        // Meant to be called once per frame; does nothing once the Scroller has finished.
        reflectScrollerStatus(false);
    }

    public void stopScroll() {
        // Applies the Scroller's current position and ends it at once. This also ends any
        // auto-scroll and fires its onSheetSwitched.
        reflectScrollerStatus(true);
    }

    /**
     * mScroller からシートのスクロール量を取得すると共に、mScroller の終了処理を行う
     * @param forceImmediately
     * true…直ちにスクロールを終了する・false…スクロールを継続する
     */
    private void reflectScrollerStatus(boolean forceImmediately) {
        // The early return keeps finish callbacks from firing more than once for the same
        // animation.
        if (mScroller.isFinished()) {
            return;
        }

        // The position is copied before forcing the end, so a forced stop leaves the sheet at the
        // position just computed.
        mScroller.computeScrollOffset();
        setScrollX(mScroller.getCurrX());
        setScrollY(mScroller.getCurrY());

        if (forceImmediately) {
            mScroller.forceFinished(true);
        }

        // onScrollFinished is sent before endAutoScroll, so the owner sees the finish before any
        // onSheetSwitched.
        if (mScroller.isFinished()) {
            mCallback.onScrollFinished(mIsMultiTouch);
            endAutoScroll();
        } else { // scroll 中
            mCallback.invalidate();
        }
    }

    /**
     * オートスクロールが終了した際の処理を行う
     */
    private void endAutoScroll() {
        // The type is cleared before the callback, so isAutoScrolling is already false inside
        // onSheetSwitched and a new scroll can be started there.
        AutoScrollType direction = mOngoingAutoScrollType;
        mOngoingAutoScrollType = null;
        if (direction != null && direction.direction != null) {
            mCallback.onSheetSwitched(direction.direction);
        }
    }

    /**
     * 実際に Scroller を使ってアニメーションを開始するメソッド
     */
    private boolean startAutoScroll(AutoScrollType type, float xFin,
            float yFin) {
        // Stops any running animation first, so the start point is the committed position.
        stopScroll();

        float xIni, yIni;
        xIni = getScrollX();
        yIni = getScrollY();

        int xIniInt, yIniInt, dxInt, dyInt;
        // The Scroller takes integer arguments, so start and delta are rounded. Example: moving
        // from 10.3 to 10.6 gives dx = round(0.3) = 0. With dy also 0 nothing starts, false is
        // returned and mOngoingAutoScrollType is left untouched.
        xIniInt = Math.round(xIni);
        yIniInt = Math.round(yIni);
        dxInt = Math.round(xFin - xIni);
        dyInt = Math.round(yFin - yIni);

        if (dxInt == 0 && dyInt == 0) {
            return false;
        }

        // Set only after the zero-distance check, so a no-op request never blocks input.
        mOngoingAutoScrollType = type;

        PageView.ScrollState scrollState;
        // A move toward larger X reports SCROLL_START_TO_LEFT. Anything else reports
        // SCROLL_START_TO_RIGHT, including a purely vertical move with equal X.
        if (xIni < xFin) {
            scrollState = PageView.ScrollState.SCROLL_START_TO_LEFT;
        } else {
            scrollState = PageView.ScrollState.SCROLL_START_TO_RIGHT;
        }
        mCallback.onScroll(scrollState);

        mScroller.startScroll(xIniInt, yIniInt, dxInt, dyInt,
                getAutoScrollDuration());

        // Applies the first step right away, so position and callbacks update without waiting for
        // the next frame.
        computeScroll();

        return true;
    }

    public float getScrollX() {
        return mScrollX;
    }

    public void setScrollX(float scrollX) {
        // Compared before assignment so that onScrollChanged fires only on an actual change; drag
        // and animation steps that land on the same value stay silent.
        boolean notifyCallback = (scrollX != mScrollX);
        mScrollX = scrollX;
        if (notifyCallback) {
            mCallback.onScrollChanged();
        }
    }

    public float getScrollY() {
        return mScrollY;
    }

    public void setScrollY(float scrollY) {
        boolean notifyCallback = (scrollY != mScrollY);
        mScrollY = scrollY;
        if (notifyCallback) {
            mCallback.onScrollChanged();
        }
    }

    private float clampScrollX(float scrollX) {
        return clamp(scrollX, mMinScrollX, mMaxScrollX);
    }

    private float clampScrollY(float scrollY) {
        return clamp(scrollY, mMinScrollY, mMaxScrollY);
    }

    /**
     * 指定された ScrollAction に従って direction の向きへのスクロールを開始する
     */
    public boolean startScroll(ScrollAction action, LogicalDirection direction) {
        if (direction == null) {
            throw new NullPointerException();
        }

        // Requests made during a running auto-scroll are refused, not queued.
        if (isAutoScrolling()) {
            return false;
        }

        // A null action throws NullPointerException at this switch.
        switch (action) {
            case SWITCH_SHEET:
                return scrollToNeighborSheet(direction);
            case SWITCH_PAGE:
                return scrollToNeighborPage(direction);
            case SCROLL_TO_END_OR_SWITCH_SHEET:
                return scrollToEndOfCurrentOrNeighborSheet(direction);
            default:
                throw new AssertionError();
        }
    }

    private boolean scrollToNeighborSheet(LogicalDirection direction) {
        if (!mCallback.neighborSheetExists(direction)) {
            mCallback.onSheetSwitchFailure(direction);
            return false;
        }

        float xFin = computeScrollToNeighborSheetDestinationX(direction);
        // valueForDirection maps FORWARD and BACKWARD to the switching kinds, so endAutoScroll
        // later reports onSheetSwitched for this direction. Y is kept.
        return startAutoScroll(
                AutoScrollType.valueForDirection(direction), xFin, getScrollY());
    }

    private float computeScrollToNeighborSheetDestinationX(
            LogicalDirection direction) {
        // Example: sheet 1200, view 800, gap 20 gives 1220 forward and -820 backward. Both lie
        // outside the scroll range and are deliberately not clamped.
        switch (direction) {
            case FORWARD:
                return getSheetSize().getWidth() + getIntersheetSpace();
            case BACKWARD:
                return -getViewSize().getWidth() - getIntersheetSpace();
            default:
                throw new AssertionError();
        }
    }

    /**
     * direction の向きに隣接する頁へスクロールする
     */
    private boolean scrollToNeighborPage(LogicalDirection direction) {
        RectF bounds = mCallback.computeNeighborPageBounds(direction);
        if (bounds == null) {
            // bounds が null の場合は次シートに遷移する。
            return scrollToNeighborSheet(direction);
        }

        // 本メソッドではシートの切り替えは行わない
        float xFin = computeScrollToNeighborPageDestinationX(direction, bounds);
        // KEEP_CURRENT_SHEET means the end of this animation reports no onSheetSwitched.
        return startAutoScroll(AutoScrollType.KEEP_CURRENT_SHEET, xFin, getScrollY());
    }

    private float computeScrollToNeighborPageDestinationX(
            LogicalDirection direction, RectF bounds) {
        float xFin = 0;
        switch (direction) {
            case FORWARD:
                // FORWARD aligns the view's left edge with the page's left edge.
                xFin = bounds.left;
                break;
            case BACKWARD:
                // BACKWARD aligns the view's right edge with the page's right edge. Example: right
                // 1600 and view 800 give 800, which clamping then limits to, say, 400 if that is
                // mMaxScrollX. Any other direction keeps 0 before clamping.
                xFin = bounds.right - getViewSize().getWidth();
                break;
        }
        // スクロール可能範囲に収める
        xFin = clampScrollX(xFin);
        return xFin;
    }

    private boolean scrollToEndOfCurrentOrNeighborSheet(LogicalDirection direction) {
        // Integer division, so an 801-pixel view gives 400.
        int halfViewWidth = getViewSize().getWidth() / 2;

        switch (direction) {
            case FORWARD:
                // Within half a view of the end, or past it, the move goes to the neighbor sheet;
                // otherwise it goes to the end. Example: max 1000 and view 800 give a limit of
                // 600, so scrollX 700 switches and 500 scrolls to 1000.
                if (getScrollX() > mMaxScrollX - halfViewWidth) {
                    return scrollToNeighborSheet(direction);
                }
                return startAutoScroll(AutoScrollType.KEEP_CURRENT_SHEET, mMaxScrollX, getScrollY());
            case BACKWARD:
                // Mirror image of the forward case, measured from mMinScrollX.
                if (getScrollX() < mMinScrollX + halfViewWidth) {
                    return scrollToNeighborSheet(direction);
                }
                return startAutoScroll(AutoScrollType.KEEP_CURRENT_SHEET, mMinScrollX, getScrollY());
            default:
                throw new AssertionError();
        }
    }

    /**
     * mMinScrollX, mMaxScrollX などの変化に伴い、現在の mScrollXY の値をスクロール可能範囲内に更新する
     */
    public void clampScrollXY() {
        // Left alone during an auto-scroll, because sheet-switch animations travel outside the
        // range.
        if (isAutoScrolling()) {
            return;
        }

        setScrollX(clampScrollX(getScrollX()));
        setScrollY(clampScrollY(getScrollY()));
    }

    public boolean springBackToSheet() {
        if (isAutoScrolling()) {
            return false;
        }

        // If the position is already in range, both deltas are zero and startAutoScroll returns
        // false, which lets the caller fall back to inertial scrolling.
        float xFin = clampScrollX(getScrollX()), yFin = clampScrollY(getScrollY());
        return startAutoScroll(AutoScrollType.KEEP_CURRENT_SHEET, xFin, yFin);
    }

    public void resetScroll(LogicalDirection direction, boolean shouldResetYDirection) {
        // 指定された方向に応じて、X方向の座標をシートの端に合わせる
        switch (direction) {
            case FORWARD:
                // FORWARD puts X at the range maximum and BACKWARD at the minimum; any other value
                // leaves X unchanged.
                setScrollX(mMaxScrollX);
                break;
            case BACKWARD:
                setScrollX(mMinScrollX);
                break;
            default:
                break;
        }
        if (shouldResetYDirection) {
            // Y goes to 0, which equals mMinScrollY whenever the sheet is at least as tall as the
            // view.
            setScrollY(0);
        }
    }

    // Gesture Listeners /////////////////////////////////////////////////////

    public boolean onTouchDown(PointF p) {
        if (isAutoScrolling()) { // もうオートスクロールは止められない
            return false;
        }

        // Ends an inertial fling under the finger. The method returns false in every case.
        stopScroll(); // ユーザーの操作で現在のスクロールを止める

        return false;
    }

    /**
     * ドラッグによるスクロールを処理する
     * @param p
     *            タッチ点の座標
     * @param distanceX
     *            x方向の移動量
     * @param distanceY
     *            y方向の移動量
     * @return スクロールを処理した場合は true
     */
    public boolean onScroll(PointF p, float distanceX, float distanceY) {
        if (isAutoScrolling()) { // もうオートスクロールは止められない
            return false;
        }

        stopScroll(); // ユーザーの操作で現在のスクロールを止める

        // 必要な場合は直交する方向へのスクロールをロックする
        if (mDirectionLocker.isLocked() || isScrollDirectionLockable()
                || (mIsDynamicFlickDirectionLock && mFlickSwitchingEnabled)) {
            // Locking happens if the gesture is already locked, the sheet is lockable, or dynamic
            // flick locking is on together with flick switching. The filtered values then replace
            // the raw distances.
            mDirectionLocker.lock(distanceX, distanceY);
            distanceX = mDirectionLocker.filterX(distanceX);
            distanceY = mDirectionLocker.filterY(distanceY);
        }

        // X is not clamped, so dragging past an edge is allowed; a later switch or spring-back
        // resolves the overscroll.
        setScrollX(getScrollX() + distanceX);
        // Y moves when the sheet has vertical range, or when flick switching is on and this step
        // is more vertical than horizontal. Example: dx 2 and dy 10 with flick switching move Y
        // even on a sheet that fits the view.
        if ((Math.abs(distanceX) < Math.abs(distanceY) && mFlickSwitchingEnabled)
                || isVerticallyScrollable()) {
            setScrollY(getScrollY() + distanceY);
        }

        mCallback.onScroll(PageView.ScrollState.SCROLLING);

        return true;
    }

    /**
     * タッチ終了時の処理を行い、必要に応じてオートスクロールまたは慣性スクロールを開始する
     * @param p
     *            タッチ終了点
     * @param velocityX
     *            X方向の速度
     * @param velocityY
     *            Y方向の速度
     * @param isMultiTouch
     *            タッチしているポインタが複数であった場合は true
     * @return オートスクロール中でなかった場合に true
     */
    public boolean onTouchUp(PointF p, float velocityX, float velocityY, boolean isMultiTouch) {
        // Stored first, so even a refused touch-up updates the flag used by the next
        // onScrollFinished.
        mIsMultiTouch = isMultiTouch;
        // Unlike onScroll, only the lockable-sheet condition filters velocities here.
        if (isScrollDirectionLockable()) {
            mDirectionLocker.lock(velocityX, velocityY);
            velocityX = mDirectionLocker.filterX(velocityX);
            velocityY = mDirectionLocker.filterY(velocityY);
        }
        // Unlocked before the auto-scroll check, so the next gesture always starts unlocked.
        mDirectionLocker.unlock();
        if (isAutoScrolling()) { // もうオートスクロールは止められない
            return false;
        }

        // Velocities are negated before use. Downstream, a positive vx or vy counts as FORWARD,
        // the direction of increasing scroll offset.
        startAutoOrInertialScroll(- velocityX, - velocityY);
        return true;
    }

    /**
     * シートの切り替え、直交する方向への切り替えの通知、スプリングバック、慣性スクロールのいずれかを行う
     */
    private void startAutoOrInertialScroll(float vx, float vy) {
        // Sheet switching has priority. If the switch is refused because there is no neighbor,
        // onSheetSwitchFailure has already fired and the other options are still tried.
        LogicalDirection direction = computeSheetSwitchDirection(vx, vy);
        if (direction != null && scrollToNeighborSheet(direction)) {
            return;
        }

        // An orthogonal flick is reported on the axis other than mScrollDirection; the direction
        // is flipped only in vertical mode with right-to-left progression.
        direction = computeFlickSwitchingDirection(vx, vy);
        if (direction != null) {
            PageView.ScrollDirection scrollDirection = mScrollDirection;
            if (scrollDirection == PageView.ScrollDirection.VERTICAL) {
                // 右綴じの場合は向きを逆にする
                if (mEPUBPageProgressionDirection == PageProgressionDirection.RIGHT_TO_LEFT) {
                    switch (direction) {
                        case FORWARD:
                            direction = LogicalDirection.BACKWARD;
                            break;
                        case BACKWARD:
                            direction = LogicalDirection.FORWARD;
                            break;
                        default:
                            break;
                    }
                }
                scrollDirection = PageView.ScrollDirection.HORIZONTAL;
            } else {
                scrollDirection = PageView.ScrollDirection.VERTICAL;
            }
            if (scrollDirection != null && direction != null) {
                // Finish is reported before the switch request because no animation runs on this
                // path.
                mCallback.onScrollFinished(mIsMultiTouch);
                mCallback.notifyScrollDirection(scrollDirection, direction);
                return;
            }
        }

        // Spring-back comes before inertia, so a fling only runs when the position is already
        // within range.
        if (springBackToSheet()) {
            return;
        }
        if (startInertialScroll(vx, vy)) {
            return;
        }

        // シートのスクロールアニメーションを行わない場合は明示的にイベントを通知する
        mCallback.onScrollFinished(mIsMultiTouch);
    }

    /**
     * フリックによるシート切り替えの向きを算出して返す
     * @param vx フリックによるスクロール量
     * @param vy フリックによるスクロール量
     * @return フリックによるシート切り替えの向き。シートを切り替えない場合はnull
     */
    private LogicalDirection computeSheetSwitchDirection(float vx, float vy) {
        // Passing vy as the range yields a direction only when |vx| > |vy|; example: vx 900 and vy
        // -300 give FORWARD. Once a horizontal fling is found, only the edge test decides and the
        // position threshold is not consulted.
        LogicalDirection direction = roundToDirection(vx, vy);
        if (direction != null && mSheetSwitchByFlingEnabled) {
            if (shouldSwitchForFling(direction)) {
                return direction;
            } else {
                return null;
            }
        } else {
            return computeSheetSwitchDirectionFromScrollX();
        }
    }

    private LogicalDirection computeFlickSwitchingDirection(float vx, float vy) {
        if (!mFlickSwitchingEnabled)
            return null;

        // Same as the horizontal case with axes swapped: a direction results only when |vy| >
        // |vx|.
        LogicalDirection direction = roundToDirection(vy, vx);
        if (direction != null && mSheetSwitchByFlingEnabled) {
            if (shouldSwitchForFlingY(direction)) {
                return direction;
            } else {
                return null;
            }
        } else {
            return computeSheetSwitchDirectionFromScrollY();
        }
    }

    /**
     * flick が発生した場合に、その方向に従ってシートの切り替えを行うか否かを判定する。<br>
     * 現在のスクロール座標がflickの方向の端を越えていない場合は偽を返す。<br>
     * NOTE:mSheetSwitchByFlingEnabled == falseの時は必ず偽を返す
     * @param direction flickの方向
     * @return シートの切り替えを行う場合は真、行わない場合は偽
     */
    private boolean shouldSwitchForFling(LogicalDirection direction) {
        if (!mSheetSwitchByFlingEnabled) {
            return false;
        }

        float scrollX = getScrollX();
        switch (direction) {
            case FORWARD:
                // Strictly past the edge: at exactly mMaxScrollX a forward fling does not switch.
                return scrollX > mMaxScrollX;
            case BACKWARD:
                return scrollX < mMinScrollX;
            default:
                throw new AssertionError();
        }
    }

    private boolean shouldSwitchForFlingY(LogicalDirection direction) {
        if (!mSheetSwitchByFlingEnabled)
            return false;

        float scrollY = getScrollY();
        switch (direction) {
            case FORWARD:
                return scrollY > mMaxScrollY;
            case BACKWARD:
                return scrollY < mMinScrollY;
            default:
                throw new AssertionError();
        }
    }

    /**
     * 現在のスクロール座標からシートを切り替えるか否かの判定を行う
     * @return シートの切り替えを行う場合はLogicalDirectionで示された方向、行わない場合はnull
     */
    private LogicalDirection computeSheetSwitchDirectionFromScrollX() {
        // Example: view 800 and ratio 0.5 give a threshold of 400. With range [0, 400], a slow
        // release switches forward only past 800 and backward only below -400.
        float threshold = getViewSize().getWidth() * getSheetSwitchThresholdRatio();
        float scrollX = getScrollX();
        if (scrollX < mMinScrollX - threshold) {
            return LogicalDirection.BACKWARD;
        } else if (scrollX > mMaxScrollX + threshold) {
            return LogicalDirection.FORWARD;
        }
        return null;
    }

    private LogicalDirection computeSheetSwitchDirectionFromScrollY() {
        // Same rule vertically, using the view height.
        float threshold = getViewSize().getHeight() * getSheetSwitchThresholdRatio();
        float scrollY = getScrollY();
        if (scrollY < mMinScrollY - threshold) {
            return LogicalDirection.BACKWARD;
        } else if (scrollY > mMaxScrollY + threshold) {
            return LogicalDirection.FORWARD;
        }
        return null;
    }

    /**
     * 実際に Scroller を使って慣性スクロールを開始するメソッド 慣性スクロールが無効な場合やスクロール量がない場合は
     * false を、スクロールを開始したなら true を返す
     * @param vx flick によるスクロール量
     * @param vy flick によるスクロール量
     */
    private boolean startInertialScroll(float vx, float vy) {
        if (!isInertialScrollEnabled()) {
            return false;
        }

        // Ends any running animation, so the fling starts from the committed position.
        stopScroll(); // 現在のスクロールを止める

        int xIni, yIni, vxInt, vyInt;
        int xMin, xMax, yMin, yMax;

        xIni = Math.round(getScrollX());
        yIni = Math.round(getScrollY());
        vxInt = Math.round(vx);
        vyInt = Math.round(vy);
        xMin = Math.round(mMinScrollX);
        xMax = Math.round(mMaxScrollX);
        yMin = Math.round(mMinScrollY);
        yMax = Math.round(mMaxScrollY);

        // Zero after rounding, such as vx 0.4 and vy -0.3, means no fling and a false result, so
        // the caller reports onScrollFinished itself.
        if (vxInt == 0 && vyInt == 0) {
            return false;
        }

        // No auto-scroll type is set, so isAutoScrolling stays false and a new touch can stop this
        // fling.
        mScroller.fling(xIni, yIni, vxInt, vyInt, xMin, xMax, yMin, yMax);

        computeScroll();

        return true;
    }

    /**
     * タッチがキャンセルされた際の処理を行う
     */
    public void onTouchCancel() {
        // 直交する方向へのスクロールのロックを解除
        mDirectionLocker.unlock();

        // A running auto-scroll continues; otherwise any overscroll left by the drag is animated
        // back.
        if (isAutoScrolling()) { // オートスクロール中
            return;
        }
        springBackToSheet(); // スクロール可能な範囲内に戻す
    }

    /**
     * mScrollDirection を設定する
     */
    public void setScrollDirection(PageView.ScrollDirection scrollDirection) {
        // Read only on touch-up, when reporting orthogonal switches.
        mScrollDirection = scrollDirection;
    }

    /**
     * EPUB の頁送り方向を設定する
     */
    public void setEPUBPageProgressionDirection(PageProgressionDirection epubPageProgressionDirection) {
        // Consulted only when mScrollDirection is VERTICAL.
        mEPUBPageProgressionDirection = epubPageProgressionDirection;
    }

    /**
     * mFlickSwitchingEnabled を設定する
     */
    public void setFlickSwitchingEnabled(boolean fse) {
        // Also gates direction locking, together with mIsDynamicFlickDirectionLock, and the
        // vertical movement rule in onScroll.
        mFlickSwitchingEnabled = fse;
    }

}
