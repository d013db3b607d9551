/*
 * Tracks whether a text selection is active and sends selection start, change and finish events to
 * a SelectionEventListener. A touch arriving while selecting is first offered to a
 * TouchEventWithSelectingListener to find out whether it lands on a selection handle.
 * mHandleHitsState keeps that answer from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. The last
 * selection geometry and CFI are kept so onDrawingAreaChanged can rescale the geometry into a new
 * drawing area and send it out again. Every notify method requires the main thread and throws
 * IllegalStateException otherwise.
 */
package jp.welvimex.android.mars.core;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import jp.welvimex.android.mars.core.selection.QuadWithPage;

/**
 * 選択イベント管理クラス
 */
class SelectionManager {
    private enum HandleHitsState {
        /**
         * 未定(タッチ位置がハンドル上か未判定)
         */
        UNDECIDED,
        /**
         * ハンドルにHITしている
         */
        HIT,
        /**
         * ハンドルにHITしていない
         */
        NOT_HIT
    }

    /**
     * Optional; each notify method checks it for null, so a missing listener only drops the
     * events.
     */
    private MarsView.SelectionEventListener mSelectionEventListener;
    /**
     * When null, notifySelectionHandleEvent returns false, so every ACTION_DOWN is treated as a
     * miss.
     */
    private MarsView.TouchEventWithSelectingListener mTouchEventWithSelectingListener;
    /**
     * Set to true only by notifySelectionStarted and to false only by notifySelectionFinished.
     */
    private boolean mIsSelecting = false;

    /**
     * 前回の選択範囲に対応するCFI
     */
    private String mCfiFromPreviousSelection;

    /**
     * 前回の選択範囲の情報
     */
    private MarsView.SelectionParams mOldSelectionParams;

    /**
     * 変更前の表示領域のRect
     */
    private Rect mOldDrawingArea;

    /**
     * 現在の選択範囲のハンドルをタッチしているか判定するフラグ
     */
    private HandleHitsState mHandleHitsState = HandleHitsState.UNDECIDED;

    void setSelectionEventListener(MarsView.SelectionEventListener eventListener) {
        mSelectionEventListener = eventListener;
    }
    MarsView.SelectionEventListener getSelectionEventListener() {
        return mSelectionEventListener;
    }

    void setTouchEventWithSelectingListener(MarsView.TouchEventWithSelectingListener eventListener) {
        mTouchEventWithSelectingListener = eventListener;
    }
    MarsView.TouchEventWithSelectingListener getTouchEventWithSelectingListener() {
        return mTouchEventWithSelectingListener;
    }

    MarsView.SelectionParams getOldSelectionParams() {
        return mOldSelectionParams;
    }

    /**
     * タッチイベント処理
     */
    boolean onTouchEvent(MotionEvent event) {
        // 選択中以外はイベントを消費しない
        if (!mIsSelecting) {
            // The handle state is left untouched here, so a gesture that begins before selection
            // starts is never tracked.
            return false;
        }

        boolean eventConsumed = false;
        int action = event.getAction();
        // The hit test runs only on ACTION_DOWN, and its result is kept for the whole gesture
        // until ACTION_UP or ACTION_CANCEL resets it to UNDECIDED.
        switch (mHandleHitsState) {
            case UNDECIDED:
                if (action == MotionEvent.ACTION_DOWN) {
                    // With no handle listener this is false, so the gesture is treated as NOT_HIT
                    // and passed on.
                    if (notifySelectionHandleEvent(event)) {
                        mHandleHitsState = HandleHitsState.HIT;
                        // タッチ位置がハンドルの上だったのでイベントは消費する
                        eventConsumed = true;
                    } else {
                        mHandleHitsState = HandleHitsState.NOT_HIT;
                        // マーカーチェック等の通常のタッチ処理を行うのでイベントは消費しない
                        eventConsumed = false;
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // A move without a preceding down is swallowed and never forwarded to the
                    // handle listener.
                    eventConsumed = true;
                }
                break;

            case HIT:
                // ハンドル操作中のイベントはすべて消費する
                eventConsumed = true;
                // The state is reset before the up or cancel is forwarded. If the listener calls
                // onSelectionCollapsed during that call, the HIT check no longer blocks it.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mHandleHitsState = HandleHitsState.UNDECIDED;
                }
                notifySelectionHandleEvent(event);
                break;

            // Moves are consumed so the view does not scroll while selecting. An up or cancel
            // returns false so normal tap handling, such as the marker check, still runs.
            case NOT_HIT:
                if (action == MotionEvent.ACTION_MOVE) {
                    eventConsumed = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    eventConsumed = false;
                    mHandleHitsState = HandleHitsState.UNDECIDED;
                }
                break;
        }

        return eventConsumed;
    }

    /**
     * MarsViewの表示領域変更時の処理
     */
    void onDrawingAreaChanged(Rect newDrawingArea) {
        // The new area is stored even when nothing is rescaled, so the next change has a base to
        // measure from.
        Rect old = mOldDrawingArea;
        mOldDrawingArea = newDrawingArea;
        if (old == null || mOldSelectionParams == null) {
            return;
        }

        // 既存の選択範囲を取得
        RectF anchorRect = mOldSelectionParams.anchorRect;
        RectF focusRect = mOldSelectionParams.focusRect;

        // One ratio taken from the widths is applied to both x and y. Example: old width 1000 and
        // new width 500 give 0.5.
        float scaleRate = (float) newDrawingArea.width() / old.width();

        // 左上の座標をスクロールする
        float anchorLeft = newDrawingArea.left + (anchorRect.left - old.left) * scaleRate;
        float anchorTop = newDrawingArea.top + (anchorRect.top - old.top) * scaleRate;
        RectF newAnchorRect = new RectF(anchorLeft, anchorTop,
                anchorLeft + anchorRect.width() * scaleRate,
                anchorTop + anchorRect.height() * scaleRate);

        float focusLeft = newDrawingArea.left + (focusRect.left - old.left) * scaleRate;
        float focusTop = newDrawingArea.top + (focusRect.top - old.top) * scaleRate;
        RectF newFocusRect = new RectF(focusLeft, focusTop,
                focusLeft + focusRect.width() * scaleRate,
                focusTop + focusRect.height() * scaleRate);

        // 四角形のQuadsも移動する
        List<QuadWithPage> oldQuads = mOldSelectionParams.quads;
        List<QuadWithPage> newQuads = new ArrayList<>(oldQuads.size());
        // All four corners of every quad are mapped the same way, and each quad keeps its page.
        for (QuadWithPage oldQuad : oldQuads) {
            float p1x = newDrawingArea.left + (oldQuad.getP1().x - old.left) * scaleRate;
            float p1y = newDrawingArea.top + (oldQuad.getP1().y - old.top) * scaleRate;
            float p2x = newDrawingArea.left + (oldQuad.getP2().x - old.left) * scaleRate;
            float p2y = newDrawingArea.top + (oldQuad.getP2().y - old.top) * scaleRate;
            float p3x = newDrawingArea.left + (oldQuad.getP3().x - old.left) * scaleRate;
            float p3y = newDrawingArea.top + (oldQuad.getP3().y - old.top) * scaleRate;
            float p4x = newDrawingArea.left + (oldQuad.getP4().x - old.left) * scaleRate;
            float p4y = newDrawingArea.top + (oldQuad.getP4().y - old.top) * scaleRate;
            newQuads.add(
                    new QuadWithPage(new PointF(p1x, p1y),
                            new PointF(p2x, p2y),
                            new PointF(p3x, p3y),
                            new PointF(p4x, p4y),
                            oldQuad.getPage()));
        }

        // The directions and the anchor-first flag are copied unchanged, since only the positions
        // depend on the drawing area.
        MarsView.SelectionParams selectionParams = new MarsView.SelectionParams(
                newAnchorRect, newFocusRect,
                mOldSelectionParams.anchorDirection, mOldSelectionParams.focusDirection,
                mOldSelectionParams.isAnchorFirst,
                newQuads);
        // The stored CFI is reused, so listeners receive onSelectionChanged with the moved
        // geometry, and these params become the new base.
        onSelectionRangeChanged(mCfiFromPreviousSelection, selectionParams);
    }

    /**
     * 選択範囲変更時のコールバック処理
     * @param selectionParams 選択範囲情報
     */
    void onSelectionRangeChanged(String cfi, MarsView.SelectionParams selectionParams) {
        // The CFI and params are stored before notifying, so a listener that reads them during the
        // callback sees the new values.
        mCfiFromPreviousSelection = cfi;
        mOldSelectionParams = selectionParams;

        // The first range while not selecting fires onSelectionStarted before onSelectionChanged.
        if (!mIsSelecting) {
            notifySelectionStarted();
        }
        notifySelectionChanged(selectionParams);
    }

    /**
     * 選択範囲が畳まれたコールバック処理
     */
    void onSelectionCollapsed() {
        // The collapse is ignored while a handle is held, when no selection is active, or when no
        // CFI has been recorded.
        if (mHandleHitsState != HandleHitsState.HIT
            && mIsSelecting
            && mCfiFromPreviousSelection != null) {

            // The params are cleared, so a later onDrawingAreaChanged has nothing to rescale.
            mOldSelectionParams = null;
            notifySelectionFinished(mCfiFromPreviousSelection);
        }
    }

    void releaseHandle() {
        // Resets the handle state outside the touch flow, so the HIT check in onSelectionCollapsed
        // no longer blocks.
        mHandleHitsState = HandleHitsState.UNDECIDED;
    }

    boolean isSelecting() {
        return mIsSelecting;
    }

    String getCfiFromPreviousSelection() {
        return mCfiFromPreviousSelection;
    }

    private void notifySelectionStarted() {
        throwIfNotUiThread();
        // The flag is set before the listener runs, so isSelecting() is already true inside
        // onSelectionStarted.
        mIsSelecting = true;
        if (mSelectionEventListener != null) {
            mSelectionEventListener.onSelectionStarted();
        }
    }
    private void notifySelectionChanged(MarsView.SelectionParams selectionParams) {
        throwIfNotUiThread();
        if (mSelectionEventListener != null) {
            mSelectionEventListener.onSelectionChanged(selectionParams);
        }
    }
    private void notifySelectionFinished(String cfi) {
        throwIfNotUiThread();
        // The flag is cleared before the callback, while the CFI is cleared after it, so
        // getCfiFromPreviousSelection still returns it during onSelectionFinished.
        mIsSelecting = false;
        if (mSelectionEventListener != null) {
            mSelectionEventListener.onSelectionFinished(cfi);
        }
        mCfiFromPreviousSelection = null;
    }
    private boolean notifySelectionHandleEvent(MotionEvent event) {
        throwIfNotUiThread();
        if (mTouchEventWithSelectingListener != null) {
            // Passes view-local coordinates and the raw getAction value. The boolean result
            // decides HIT or NOT_HIT on ACTION_DOWN.
            return mTouchEventWithSelectingListener.onTouchEventWithSelecting(
                    new PointF(event.getX(), event.getY()),
                    event.getAction());
        }
        return false;
    }

    private static void throwIfNotUiThread() {
        // A thread without a Looper gets null here, which never equals the main Looper, so such a
        // thread throws as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the ui thread.");
        }
    }
}
