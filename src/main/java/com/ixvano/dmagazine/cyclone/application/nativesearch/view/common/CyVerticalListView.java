/*
 * Shows a vertical scrolling list of items clipped to a rectangle, stacking each item below the
 * one before it, starting from the current scroll position. Each updateFrame compares the summed
 * item height with the rect height to decide whether scrolling is possible. It passes the scroll
 * range and any pending auto-scroll delta to the inner context's scroll controller, then applies
 * queued removals and re-lays out items when the dirty flag is set. Touches go through a
 * three-state machine (idle, pressed without moving, dragging): a release within 20 units of the
 * press becomes a click, while a drag drives the scroll controller.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.common;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyStateMachine;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyStateMachineState;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyRect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 縦スクロールリスト表示クラス。
 */
public class CyVerticalListView extends CyPositioningNode {

    /**
     * Items in display order; position in this list sets vertical order, and every entry is also
     * added as a child node.
     */
    private final List<CyListViewItem> mItems;

    /**
     * Visible area in parent coordinates; its height decides whether content can scroll and its
     * width is given to every item.
     */
    private final CyRect mRect = new CyRect();
    /**
     * Items queued by removeItem; they stay in mItems and on screen until
     * removeScheduledItemsIfNeeds runs during a frame update.
     */
    private final List<CyListViewItem> mRemovingItems;
    private final CyVerticalListViewContext mViewContext;
    /**
     * Total item height seen by the last updateFrame that detected a change; setRect sets it to -1
     * so the next comparison always counts as a change.
     */
    private float mItemTotalHeight;
    /**
     * Draw領域の追加分。Tap時の着弾領域は変更しない
     */
    private float mAddDrawHeight = 0f;
    /**
     * 自動的なスクロールの動作の差分値
     */
    private float mAutoScrollY = 0;
    /**
     * When true, updateFrame treats the frame like one with a pending auto scroll: it uses
     * setScrollRangeWithoutFix and passes true to updateScroll.
     */
    private boolean mIsLockFromAutoScroll = false;

    /**
     * Set by onChanged; consumed by updateItemPositionIfNeeds, which lays out once and requests a
     * draw.
     */
    private boolean mIsDirty;

    public CyVerticalListView(CyNodeContext context, long id) {
        super(context);

        mItems = new LinkedList<>();
        mRemovingItems = new LinkedList<>();
        // The finder is this view's findItemByPoint, so the context hit-tests against the same
        // item list without holding it.
        mViewContext = new CyVerticalListViewContext(context, this::findItemByPoint, id);

        mIsDirty = false;
    }

    /**
     * Example with rect height 500: totals going from 400 to 800 flip scrollability from false to
     * true, so the scroll is reset, the range becomes 300, and after layout the list is moved to
     * the top and a touches-cancelled event is sent. Going from 800 to 900 while scrollable keeps
     * the position and only widens the range to 400.
     */
    @Override
    public void updateFrame() {
        super.updateFrame();

        float currentTotalItemHeight = calculateTotalItemHeight();
        boolean isTotalHeightChanged = (currentTotalItemHeight != mItemTotalHeight);
        boolean currentCanScrollFlag = canScrollFromHeight(currentTotalItemHeight);

        boolean needsResetStatus;
        boolean needsResetScroll;
        if (isTotalHeightChanged) {
            // A reset is needed when content now fits, or when scrollability flipped in either
            // direction.
            if (!currentCanScrollFlag ||
                    canScrollFromHeight(mItemTotalHeight) != currentCanScrollFlag) {
                mViewContext.resetScroll();
                needsResetStatus = true;
                needsResetScroll = true;
            } else {
                needsResetStatus = false;
                needsResetScroll = false;
            }

            mItemTotalHeight = currentTotalItemHeight;
            // The range is the overflow beyond the visible height, e.g. 800 - 500 = 300; it is 0
            // when content fits.
            float range = currentCanScrollFlag ? (currentTotalItemHeight - mRect.getHeight()) : 0f;
            if (currentCanScrollFlag && (0f != mAutoScrollY || mIsLockFromAutoScroll)) {
                mViewContext.setScrollRangeWithoutFix(range);
            } else {
                mViewContext.setScrollRange(range);
            }
            onChanged();
        } else {
            needsResetStatus = false;
            needsResetScroll = false;
        }

        // 画面内にコンテンツが収まっている、かつスクロールの差分が残っていないときはupdate処理を行わない。
        if (currentCanScrollFlag || needsResetStatus) {
            mViewContext.updateScroll(0f != mAutoScrollY || mIsLockFromAutoScroll);

            // A pending auto-scroll delta is consumed once: it is handed to the controller only
            // when scrolling is possible, and cleared either way.
            if (0f != mAutoScrollY) {
                if (currentCanScrollFlag) {
                    mViewContext.setAutoScroll(mAutoScrollY);
                }
                mAutoScrollY = 0;
            }

            // A non-zero offset means the scroll moved this frame, so items must be laid out
            // again.
            if (0 != mViewContext.getScrollOffsetY()) {
                onChanged();
            }
        }

        if (mViewContext.needsUpdateFrame()) {
            // 前フレーム表示を続けるが毎フレームupdateは続けてもらう
            mContext.setNeedsUpdateFrame();
        }
        // Queued removals happen before layout so removed items are not positioned. Their heights
        // were still counted in this frame's total; the change is detected by a later updateFrame.
        removeScheduledItemsIfNeeds();
        updateItemPositionIfNeeds();
        // The second layout uses the top position set just before it, so the list is shown from
        // its first item.
        if (needsResetScroll) {
            mViewContext.setTopPosition();

            onChanged();
            updateItemPositionIfNeeds();

            // 一番上までスクロールさせるときのイベントを通知
            event(CyUIConfig.CyEventTouchesCancelled, null);
        }
    }

    /**
     * Strictly greater: content exactly as tall as the rect does not scroll.
     */
    private boolean canScrollFromHeight(float height) {
        return height > mRect.getHeight();
    }

    private void updateItemPositionIfNeeds() {
        if (mIsDirty) {
            updateItemPosition();
            mIsDirty = false;
            mContext.setNeedsDraw();
        }
    }

    @Override
    public void onUpdateFrame() {
        removeScheduledItemsIfNeeds();
        updateItemPositionIfNeeds();
    }

    @Override
    public void draw(CyGraphicSystem gs, CyCanvasViewPort screenViewPort) {
        float adjustX = screenViewPort._x; // ScrollViewとのV-offsetの吸収用
        float adjustY = screenViewPort._y;

        // 変更前の値を保存
        int currentViewPortX = screenViewPort._scissorX;
        int currentViewPortY = screenViewPort._scissorY;
        int currentViewPortW = screenViewPort._scissorW;
        int currentViewPortH = screenViewPort._scissorH;

        // With a negative X offset the offset cancels out and the scissor starts at the rect's
        // left edge. For example, left 10 with _x -30 gives 10, while _x 30 gives 40.
        if (adjustX < 0) {
            // マイナス値を0にして扱う
            screenViewPort._scissorX = (int) (mRect.getLeft() + adjustX - adjustX);
        } else {
            screenViewPort._scissorX = (int) (mRect.getLeft() + adjustX);
        }
        screenViewPort._scissorY = (int) (mRect.getTop() + adjustY);
        screenViewPort._scissorW = (int) (mRect.getWidth());
        // The extra height widens only the clip; onTouch still tests against mRect, so the extra
        // area receives no taps.
        screenViewPort._scissorH = (int) (mRect.getHeight() + mAddDrawHeight);
        gs.setViewPort(screenViewPort);

        super.draw(gs, screenViewPort);

        // ViewPort 復元
        screenViewPort._x = adjustX;
        screenViewPort._y = adjustY;
        screenViewPort._scissorX = currentViewPortX;
        screenViewPort._scissorY = currentViewPortY;
        screenViewPort._scissorW = currentViewPortW;
        screenViewPort._scissorH = currentViewPortH;
        gs.setViewPort(screenViewPort);
    }

    @Override
    public boolean onTouch(CyTouch touch) {
        // The current input state handles the touch, with mRect as the hit area.
        return mViewContext.onTouch(touch, mRect);
    }

    @Override
    public void onRefreshScreen() {
        // 画面再表示時に縦スクロールの要素位置を再計算する。
        updateItemPosition();
        updateFrame();
    }

    @Override
    public void onFinal() {
        clearAllItem();

        // context 側の node 参照をリークしないようにするため
        mViewContext.cleanup();
    }

    /**
     * Unchanged geometry is a no-op; otherwise the node moves and the next frame recomputes range
     * and layout.
     */
    public void setRect(float x, float y, float width, float height) {
        if (mRect.equals(x, y, width, height)) {
            return;
        }
        mRect.setRect(x, y, width, height);
        setNodePosition(x, y);

        // RECT更新時に高さの再計算を強制する。
        mItemTotalHeight = -1;

        onChangedWithUpdateFrame();
    }

    /**
     * 描画領域のリスト外部領域としての拡張領域の追加設定(DrawOnlyで、Tapによる着弾イベントは呼ばれない)
     */
    public void setAddDrawHeight(float height) {
        mAddDrawHeight = height;
    }

    /**
     * Duplicates (by contains) are ignored; the item is appended at the bottom and gets its
     * position on the next frame.
     */
    public void addListItem(CyListViewItem item) {
        if (mItems.contains(item)) {
            return;
        }
        addChild(item);
        mItems.add(item);

        // リストに要素を追加した場合に、自動的に即時的な要素位置の調整は実施しない。
        onChangedWithUpdateFrame();
    }

    /**
     * 更新要求を行わずに要素を追加する。
     */
    public void addListItemNotSetUpdate(CyListViewItem item) {
        if (mItems.contains(item)) {
            return;
        }
        addChild(item);
        mItems.add(item);
    }

    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Linear scan returning the first item whose half-open box [x, x+width) by [y, y+height) holds
     * the point. It returns null in gaps or below the last item, which makes later touched-item
     * calls no-ops.
     */
    private CyListViewItem findItemByPoint(float x, float y) {
        Iterator<CyListViewItem> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            CyListViewItem item = iterator.next();
            if (item.getX() <= x && x < item.getX() + item.getWidth()
                    && item.getY() <= y && y < item.getY() + item.getHeight()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches by identity and only queues the item. It returns true even if the item was already
     * queued; the actual removal happens in the frame update.
     */
    public boolean removeItem(CyListViewItem item) {
        Iterator<CyListViewItem> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            CyListViewItem removeItem = iterator.next();
            if (removeItem == item) {
                if (!mRemovingItems.contains(removeItem)) {
                    mRemovingItems.add(removeItem);
                }
                onChangedWithUpdateFrame();
                return true;
            }
        }
        return false;
    }

    /**
     * Immediate removal: queued items are still in mItems, so each is released once in this loop
     * and the queue is then cleared.
     */
    public void clearAllItem() {
        Iterator<CyListViewItem> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            CyListViewItem item = iterator.next();

            removeChild(item);
            item.release();
        }
        mItems.clear();
        mRemovingItems.clear();
        onChangedWithUpdateFrame();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<CyListViewItem> getItems() {
        return mItems;
    }

    private void removeScheduledItemsIfNeeds() {
        if (mRemovingItems.isEmpty()) {
            return;
        }
        Iterator<CyListViewItem> iterator = mRemovingItems.iterator();
        while (iterator.hasNext()) {
            CyListViewItem item = iterator.next();
            mItems.remove(item);

            removeChild(item);
            item.release();
        }
        mRemovingItems.clear();
    }

    /**
     * Plain sum of item heights; 0 for an empty list.
     */
    private float calculateTotalItemHeight() {
        float totalHeight = 0;
        Iterator<CyListViewItem> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            CyListViewItem item = iterator.next();
            totalHeight += item.getHeight();
        }
        return totalHeight;
    }

    /**
     * アイテムの縦方向の位置を更新
     */
    private void updateItemPosition() {
        float y;
        if (canScrollFromHeight(mItemTotalHeight)) {
            y = mViewContext.getScrollPosition();
        } else {
            mViewContext.setScrollPosition(0f);
            y = 0f;
        }
        Iterator<CyListViewItem> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            CyListViewItem item = iterator.next();
            float height = item.getHeight();

            // スクロール反映の分、スタートのy位置からずらす
            item.setItemRect(0, y, mRect.getWidth(), height);
            // Visibility is computed right after setItemRect, so it reflects the new position.
            boolean isInScreen = isInScreen(item);
            // 画面内に表示されている場合か、描画範囲領域に、描画時のみ関しての浮き出し分だけ描画する
            item.setInScreen(isInScreen, isInScreen || canDrawFromHeight(item));

            y += height;
        }

        mViewContext.resetScrollPositionOnly();
    }

    /**
     * アイテムが画面内に表示されている状態か否か
     *
     * @param item 判定対象となる要素
     * @return 画面内にItemが含まれている場合にはtrue
     */
    private boolean isInScreen(CyListViewItem item) {
        // Overlap test against the local box 0..width by 0..height; strict comparisons mean an
        // item just touching an edge is off screen.
        return 0 < (item.getNodeX() + item.getWidth())
                && item.getNodeX() < mRect.getWidth()
                && 0 < (item.getNodeY() + item.getHeight())
                && item.getNodeY() < mRect.getHeight();
    }

    /**
     * アイテムが描画範囲に入っているかを加算ありの場合で計算する
     *
     * @param item 判定対象となる要素
     * @return 描画範囲領域にItemが含まれている場合にはtrue
     */
    private boolean canDrawFromHeight(CyListViewItem item) {
        // Only the item's top is checked against the extended bottom, e.g. with height 500 and
        // extra 100, a top at 550 is drawable.
        return item.getNodeY() < (mRect.getHeight() + mAddDrawHeight);
    }

    /**
     * Marks the view dirty and requests a frame, so layout happens even when nothing else is
     * animating.
     */
    private void onChangedWithUpdateFrame() {
        mIsDirty = true;
        mContext.setNeedsUpdateFrame();
    }

    /**
     * Only marks dirty; layout waits for a frame that something else requests.
     */
    public void onChanged() {
        mIsDirty = true;
    }

    public void setIsLockFromAutoScroll(boolean isLockFromAutoScroll) {
        mIsLockFromAutoScroll = isLockFromAutoScroll;
    }

    /**
     * Applied once in the next updateFrame, and dropped if the content cannot scroll.
     */
    public void setAutoScrollY(float autoScrollY) {
        this.mAutoScrollY = autoScrollY;
    }

    public float getScrollPosition() {
        return mViewContext.getScrollPosition();
    }

    public void setScrollPosition(float position) {
        mViewContext.setScrollPosition(position);
    }

    public void fixOverRange() {
        mViewContext.fixOverRange();
    }

    public boolean startOutSideRangeIfNeeds() {
        return mViewContext.startOutSideRangeIfNeeds();
    }

    @Override
    public boolean onEvent(int event, Object extra) {
        if (event == CyUIConfig.CyEventTouchesCancelled) {
            mViewContext.touchesCancelled();
        }

        return super.onEvent(event, extra);
    }

    private enum InputStateType {
        STATE_IDLE, STATE_ONTOUCH_NOMOVE, STATE_ONTOUCH_MOVING
    }

    /**
     * Holds the touch-down point, the touched item, the input state machine and the scroll
     * controller that the states drive.
     */
    private static class CyVerticalListViewContext {

        private final CyNodeContext mContext;
        private final CyStateMachine<CyVerticalListViewContext, InputState> mStateMachine;
        private final CyScrollController mScrollController;
        /**
         * Touch した座標
         */
        private float mPosXOnTouch;
        private float mPosYOnTouch;
        private CyListViewItem mTouchedItem;
        private CyListItemFinder mFinder;

        public CyVerticalListViewContext(CyNodeContext context, CyListItemFinder finder, long id) {
            mContext = context;
            mFinder = finder;
            // Keys are enum ordinals, so changeState must be given an ordinal.
            Map map = new HashMap<>();
            map.put(InputStateType.STATE_IDLE.ordinal(), new IdleState());
            map.put(InputStateType.STATE_ONTOUCH_NOMOVE.ordinal(), new NoMoveOnTouchState());
            map.put(InputStateType.STATE_ONTOUCH_MOVING.ordinal(), new MovedOnTouchState());

            mStateMachine = new CyStateMachine<>(this, map, InputStateType.STATE_IDLE.ordinal());
            mScrollController = new CyScrollController(id);
        }

        public void changeState(Integer stateType) {
            mStateMachine.changeState(stateType);
        }

        public void setScrollRange(float range) {
            mScrollController.setScrollRange(range);
        }

        public void setScrollRangeWithoutFix(float range) {
            mScrollController.setScrollRangeWithoutFix(range);
        }

        public void setAutoScroll(float autoScrollY) {
            mScrollController.setAutoScroll(autoScrollY);
        }

        public void setTopPosition() {
            mScrollController.setTopPosition();
        }

        public void setScrollPosition(float position) {
            mScrollController.setScrollPosition(position);
        }

        public void fixOverRange() {
            mScrollController.fixOverRange();
        }

        public void setPositionOnTouchDown(float x, float y) {
            mPosXOnTouch = x;
            mPosYOnTouch = y;
            mScrollController.startScroll(y);
        }

        public float getPositionOnTouchDownX() {
            return mPosXOnTouch;
        }

        public float getPositionOnTouchDownY() {
            return mPosYOnTouch;
        }

        /**
         * True outside a square of half-width threshold around the press. Example: pressed at
         * (100,100) with threshold 20, (119,119) is not moved while (120,100) is.
         */
        public boolean isMovedFromPositionOnTouchDown(float x, float y, float threshold) {
            return !(mPosXOnTouch - threshold <= x && x < mPosXOnTouch + threshold
                    && mPosYOnTouch - threshold <= y && y < mPosYOnTouch + threshold);
        }

        public boolean needsUpdateFrame() {
            return mScrollController.needsUpdateFrame();
        }

        public void updateScroll(boolean isAnimation) {
            mScrollController.updateScroll(isAnimation);
        }

        public void resetScroll() {
            mScrollController.reset();
        }

        public void resetScrollPositionOnly() {
            mScrollController.resetPosition();
        }

        /**
         * Returns whether the controller reports a non-zero offset, which tells the dragging state
         * to request a frame.
         */
        public boolean onTouchOfY(float y) {
            mScrollController.onTouch(y);
            return mScrollController.getScrollOffset() != 0f;
        }

        public float getScrollPosition() {
            return mScrollController.getScrollPosition();
        }

        public float getScrollOffsetY() {
            return mScrollController.getScrollOffset();
        }

        public void changeToAutoScrollIfNeeds() {
            mScrollController.changeToAutoScrollIfNeeds();
        }

        public void setTouchedItem(CyListViewItem item) {
            mTouchedItem = item;
        }

        public CyListViewItem findItemByPoint(float x, float y) {
            return mFinder.findItemByPoint(x, y);
        }

        public void invokeOnTouchedOfTouchedItem(float x, float y) {
            if (null == mTouchedItem) {
                return;
            }
            mTouchedItem.onTouched(x, y);
        }

        public boolean isExtendColission(float x, float y) {
            if (null == mTouchedItem) {
                return false;
            }
            return mTouchedItem.isExtendColission(x, y);
        }

        public void invokeOnCancelledTouchedOfTouchedItem(float x, float y) {
            if (null == mTouchedItem) {
                return;
            }
            mTouchedItem.onCancelledTouched(x, y);
        }

        public void invokeOnClickOfTouchedItem(float x, float y) {
            if (null == mTouchedItem) {
                return;
            }
            // Click coordinates are made relative to the item's origin by subtracting its
            // position.
            mTouchedItem.onClick(x - mTouchedItem.getX(), y - mTouchedItem.getY());
        }

        public boolean onTouch(CyTouch touch, CyRect area) {
            return mStateMachine.getState().onTouch(this, touch, area);
        }

        public void requestUpdateFrame() {
            mContext.setNeedsUpdateFrame();
        }

        public InputStateType getType() {
            return mStateMachine.getState().getType();
        }

        /**
         * Forces idle (whose setup clears the touched item) before cancelling the controller's
         * touch.
         */
        public void touchesCancelled() {
            if (mStateMachine.getState().getType() != InputStateType.STATE_IDLE) {
                changeState(InputStateType.STATE_IDLE.ordinal());
            }
            mScrollController.touchesCancelled();
        }

        public boolean startOutSideRangeIfNeeds() {
            return mScrollController.startOutSideRangeIfNeeds();
        }

        /**
         * Clears references to the item and finder and cleans up the controller and state machine;
         * the view calls this from onFinal.
         */
        public void cleanup() {
            mTouchedItem = null;
            mFinder = null;
            mScrollController.cleanup();
            mStateMachine.cleanup();
        }

        public interface CyListItemFinder {
            CyListViewItem findItemByPoint(float x, float y);
        }
    }

    private static abstract class InputState implements CyStateMachineState<CyVerticalListViewContext> {
        abstract boolean onTouch(CyVerticalListViewContext context, CyTouch touch, CyRect area);

        abstract InputStateType getType();
    }

    /**
     * 現状プリミティブなリスト表示を行う機能でのTouchEvent表現
     */
    private static class IdleState extends InputState {

        @Override
        public void setup(CyVerticalListViewContext context) {
            context.setTouchedItem(null);
        }

        @Override
        public void cleanup(CyVerticalListViewContext context) {

        }

        @Override
        public boolean onTouch(CyVerticalListViewContext context, CyTouch touch, CyRect area) {
            if (touch._type == CyTouch.CYTOUCH_DOWN) {
                // Touch coordinates are relative to the rect, so they are shifted by its left and
                // top before testing against area.
                if (!area.contains(touch.getX() + area.getLeft(), touch.getY() + area.getTop())) {
                    return false;
                }
                context.setPositionOnTouchDown(touch.getX(), touch.getY());
                // タッチされたitemを保持する
                context.setTouchedItem(context.findItemByPoint(touch.getX(), touch.getY()));
                // 拡張判定領域外の場合はTouchCancel扱いにする。
                if (context.isExtendColission(touch.getX(), touch.getY())) {
                    context.invokeOnTouchedOfTouchedItem(context.getPositionOnTouchDownX(),
                            context.getPositionOnTouchDownY());
                } else {
                    context.invokeOnCancelledTouchedOfTouchedItem(touch.getX(), touch.getY());
                }
                // Goes to the pressed state even when no item was hit; a null touched item makes
                // the later calls no-ops.
                context.changeState(InputStateType.STATE_ONTOUCH_NOMOVE.ordinal());
                return true;
            }
            return false;
        }

        @Override
        public InputStateType getType() {
            return InputStateType.STATE_IDLE;
        }
    }

    private static class NoMoveOnTouchState extends InputState {

        @Override
        public void setup(CyVerticalListViewContext context) {
        }

        @Override
        public void cleanup(CyVerticalListViewContext context) {
        }

        @Override
        public boolean onTouch(CyVerticalListViewContext context, CyTouch touch, CyRect area) {
            // Every event outside the item's extended collision area sends another cancel to the
            // item.
            if (!context.isExtendColission(touch.getX(), touch.getY())) {
                context.invokeOnCancelledTouchedOfTouchedItem(touch.getX(), touch.getY());
            }
            // タッチ開始位置から閾値以上動いた場合はスクロール状態へ移行
            if (context.isMovedFromPositionOnTouchDown(touch.getX(), touch.getY(), 20 /* cCyScrollViewMovedThreshold */)) {
                // キャンセル通知
                context.invokeOnCancelledTouchedOfTouchedItem(context.getPositionOnTouchDownX(), context.getPositionOnTouchDownY());

                context.changeState(InputStateType.STATE_ONTOUCH_MOVING.ordinal());
                return true;
            }
            // A release that never passed the threshold is a click, reported at the touch-down
            // point rather than the release point.
            if (touch._type == CyTouch.CYTOUCH_UP) {
                context.invokeOnClickOfTouchedItem(context.getPositionOnTouchDownX(),
                        context.getPositionOnTouchDownY());
                context.changeState(InputStateType.STATE_IDLE.ordinal());
            }
            // While pressed, every event is consumed, whatever its type.
            return true;
        }

        @Override
        public InputStateType getType() {
            return InputStateType.STATE_ONTOUCH_NOMOVE;
        }
    }

    private static class MovedOnTouchState extends InputState {

        @Override
        public void setup(CyVerticalListViewContext context) {
        }

        @Override
        public void cleanup(CyVerticalListViewContext context) {
        }

        @Override
        public boolean onTouch(CyVerticalListViewContext context, CyTouch touch, CyRect area) {
            // Releasing after a drag never clicks; the controller may start an auto scroll, and a
            // frame is requested so it runs.
            if (touch._type == CyTouch.CYTOUCH_UP) {
                context.changeToAutoScrollIfNeeds();
                context.changeState(InputStateType.STATE_IDLE.ordinal());
                context.requestUpdateFrame();
                return true;
            }
            // Each move feeds the finger's y to the controller, and a frame is requested only if
            // the content actually moved.
            if (context.onTouchOfY(touch.getY())) {
                context.requestUpdateFrame();
            }
            return true;
        }

        @Override
        public InputStateType getType() {
            return InputStateType.STATE_ONTOUCH_MOVING;
        }
    }
}
