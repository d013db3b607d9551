/*
 * Tracks a one-axis scroll position with a four-state machine. Position 0 is the top edge and the
 * bottom edge is the negative of the scroll range, so a scrolled position is negative. A caller
 * starts a drag with startScroll, feeds finger positions through onTouch, calls
 * changeToAutoScrollIfNeeds on release, and then calls updateScroll each frame while
 * needsUpdateFrame is true. A release past an edge eases back to that edge; a release inside the
 * range continues with decaying momentum and hands over to the ease-back if it runs past an edge.
 * Every state reads and writes the one shared ScrollContext.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.common;

import com.ixvano.dmagazine.cyclone.Library.easing.CyEasingTask;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingOutBack;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingTaskWithAttenuation;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingTaskWithEasing;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyStateMachine;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyStateMachineState;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;

import java.util.HashMap;
import java.util.Map;

/**
 * スクロール管理クラス
 */
public class CyScrollController {

    // スクロール処理の状態コード
    private enum ScrollStateType {
        IDLE, // 何もしていない状態
        DRAG, // タッチで移動中
        AUTO_AFTER_OUT_OF_RANGE, // タッチ後に範囲外に出てしまったときの自動スクロール中
        AUTO_AFTER_IN_RANGE, // タッチ後に範囲内で慣性スクロール中
    }

    /**
     * Base state: every hook is a no-op, so a call that a state does not override is ignored, for
     * example touches outside DRAG.
     */
    private static abstract class ScrollState implements CyStateMachineState<ScrollContext> {

        public void setup(ScrollContext context) {
        }

        public void update(ScrollContext context, boolean interrupt) {
        }

        public boolean needsUpdateFrame() {
            return false;
        }

        public void updateTouchPosition(ScrollContext context, float touchPosition) {
        }

        public void changeToAutoScrollIfNeeds(ScrollContext context) {
        }

        public void cleanup(ScrollContext context) {
        }

        abstract public ScrollStateType getType();
    }

    /**
     * Data shared by all states: current and previous position, current and previous touch, and
     * the range. The previous values make per-step differences available.
     */
    private static class ScrollContext {
        private final CyStateMachine<ScrollContext, ScrollState> mStateMachine;

        /**
         * Top edge, always 0; the bottom edge is mMinPosition, which the controller only ever sets
         * to 0 or below.
         */
        private final float mMaxPosition;

        private float mMinPosition;

        private float mPreviousPosition;
        private float mPosition;

        private float mPreviousTouchPosition;
        private float mTouchPosition;

        public ScrollContext(long outOfRangeScrollDuration) {
            this.mMaxPosition = 0f;

            // States are keyed by enum ordinal, and the machine starts in IDLE.
            Map<Integer, ScrollState> scrollStateMap = new HashMap<Integer, ScrollState>();
            scrollStateMap.put(ScrollStateType.IDLE.ordinal(), new ScrollStateIdle());
            scrollStateMap.put(ScrollStateType.DRAG.ordinal(), new ScrollStateDrag());
            scrollStateMap.put(ScrollStateType.AUTO_AFTER_IN_RANGE.ordinal(), new ScrollStateAutoAfterInRange());
            scrollStateMap.put(ScrollStateType.AUTO_AFTER_OUT_OF_RANGE.ordinal(),
                new ScrollStateAutoAfterOutOfRange(outOfRangeScrollDuration));

            this.mStateMachine = new CyStateMachine<ScrollContext, ScrollState>(this, scrollStateMap,
                ScrollStateType.IDLE.ordinal());
        }

        public void changeState(Integer stateType) {
            this.mStateMachine.changeState(stateType);
        }

        public ScrollState getState() {
            return this.mStateMachine.getState();
        }

        /**
         * Copies the current touch and position into the previous values, so getOffset and
         * getTouchPositionDiff read 0 until the next move.
         */
        public void reset() {
            this.mPreviousTouchPosition = this.mTouchPosition;
            this.mPreviousPosition = this.mPosition;
        }

        public void resetPosition() {
            this.mPreviousPosition = this.mPosition;
        }

        public boolean needsUpdateFrame() {
            return this.getState().needsUpdateFrame();
        }

        public float getPosition() {
            return this.mPosition;
        }

        public float getPreviousPosition() {
            return this.mPreviousPosition;
        }

        /**
         * Last position step: previous -40 and current -52 give -12. The momentum state starts
         * from this value.
         */
        public float getOffset() {
            return this.mPosition - this.mPreviousPosition;
        }

        public float getMinPosition() {
            return this.mMinPosition;
        }

        public void setMinPosition(float minPosition) {
            this.mMinPosition = minPosition;
        }

        public float getMaxPosition() {
            return this.mMaxPosition;
        }

        /**
         * Inclusive bounds, so a position exactly at 0 or at the minimum counts as in range.
         */
        public boolean isPositionInRange() {
            return this.mMinPosition <= this.mPosition && this.mPosition <= this.getMaxPosition();
        }

        /**
         * Each call shifts the old position into previous, so getOffset is the step made by the
         * latest call.
         */
        public void setPosition(float position) {
            this.mPreviousPosition = this.mPosition;
            this.mPosition = position;
        }

        /**
         * Moves the position without updating the previous value, so the added amount also shows
         * up in getOffset.
         */
        public void setAutoScroll(float offset) {
            this.mPosition += offset;
        }

        public void setTouchPosition(float touchPosition) {
            this.mPreviousTouchPosition = this.mTouchPosition;
            this.mTouchPosition = touchPosition;
        }

        /**
         * Sets both touch values, so the first move of a drag is measured from this point.
         */
        public void resetTouchPosition(float touchPosition) {
            this.mTouchPosition = touchPosition;
            this.mPreviousTouchPosition = touchPosition;
        }

        public float getTouchPositionDiff() {
            return this.mTouchPosition - this.mPreviousTouchPosition;
        }

        public void cleanup() {
            this.mStateMachine.cleanup();
        }
    }

    private static class ScrollStateIdle extends ScrollState {
        public ScrollStateIdle() {
        }

        @Override
        public ScrollStateType getType() {
            return ScrollStateType.IDLE;
        }

        /**
         * When run, it syncs the previous touch and position to the current ones.
         */
        @Override
        public void setup(ScrollContext context) {
            context.reset();
        }
    }

    private static class ScrollStateDrag extends ScrollState {
        private boolean mNeedsUpdateFrame = false;

        public ScrollStateDrag() {
        }

        @Override
        public ScrollStateType getType() {
            return ScrollStateType.DRAG;
        }

        /**
         * One-shot flag: returns true once after a touch that moved, then false until the next
         * such touch.
         */
        @Override
        public boolean needsUpdateFrame() {
            if (this.mNeedsUpdateFrame) {
                this.mNeedsUpdateFrame = false;
                return true;
            }

            return false;
        }

        @Override
        public void updateTouchPosition(ScrollContext context, float touchPosition) {
            // The position is read before the touch is stored; moveAmount is the finger movement
            // since the last touch.
            float curPosition = context.getPosition();

            context.setTouchPosition(touchPosition);

            float moveAmount = context.getTouchPositionDiff();

            if (moveAmount != 0f) {
                this.mNeedsUpdateFrame = true;

                float maxPosition = context.getMaxPosition();
                float minPosition = context.getMinPosition();
                boolean hasBouncing = false;
                // Up to two passes: the top edge is checked in both, the bottom edge only in the
                // first. Past an edge, only 35% of the finger movement is applied. At the top,
                // position 10 with a move of +20 gives 10 + 7 = 17; a move of -40 snaps to 0,
                // takes 0.35 × -10 = -3.5 off the move and ends at -36.5. With a minimum of -100,
                // position -110 with a move of -20 gives -117.
                for (int i = 0; i < 2; ++i) {
                    if (maxPosition < curPosition) {
                        hasBouncing = true;

                        float positionDiff = maxPosition - curPosition;
                        float amountLimit = 0.35f * positionDiff;

                        float amountOriginal = 0.35f * moveAmount;
                        if (amountOriginal > positionDiff) {
                            curPosition += amountOriginal;
                            moveAmount = 0f;
                        } else {
                            moveAmount -= amountLimit;
                            curPosition = maxPosition;
                        }
                    }

                    if (i == 1) {
                        break;
                    }

                    if (curPosition < minPosition) {
                        float positionDiff = minPosition - curPosition;
                        float amountLimit = 0.35f * positionDiff;

                        float amountOriginal = 0.35f * moveAmount;
                        if (amountOriginal < positionDiff) {
                            curPosition += amountOriginal;
                            moveAmount = 0f;
                        } else {
                            moveAmount -= amountLimit;
                            curPosition = minPosition;
                        }

                        if (hasBouncing) {
                            break;
                        }
                    } else if (!hasBouncing) {
                        break;
                    }
                }

                // Any movement that the edge handling did not use up is applied in full.
                curPosition = (moveAmount != 0f ? (curPosition + moveAmount) : curPosition);
                context.setPosition(curPosition);
            }
        }

        /**
         * Called on release: a position past either edge starts the ease-back, otherwise the
         * momentum scroll starts.
         */
        @Override
        public void changeToAutoScrollIfNeeds(ScrollContext context) {
            float position = context.getPosition();

            if (position < context.getMinPosition() || context.getMaxPosition() < position) {
                context.changeState(ScrollStateType.AUTO_AFTER_OUT_OF_RANGE.ordinal());
            } else {
                context.changeState(ScrollStateType.AUTO_AFTER_IN_RANGE.ordinal());
            }
        }
    }

    private static class ScrollStateAutoAfterOutOfRange extends ScrollState {

        private CyEasingTask mEasingTask;

        private final long mOutOfRangeScrollDuration;

        public ScrollStateAutoAfterOutOfRange(long outOfRangeScrollDuration) {
            this.mOutOfRangeScrollDuration = outOfRangeScrollDuration;
        }

        @Override
        public ScrollStateType getType() {
            return ScrollStateType.AUTO_AFTER_OUT_OF_RANGE;
        }

        @Override
        public void setup(ScrollContext context) {
            // Eases from the current position to that position clamped into the range, over the
            // controller's duration, with back easing. Position 30 eases toward 0; position -130
            // with a minimum of -100 eases toward -100.
            this.mEasingTask = new CyEasingTaskWithEasing(new CyEasingOutBack(), this.mOutOfRangeScrollDuration,
                context.getPosition(),
                CyMath.clampF(context.getPosition(), context.getMinPosition(), context.getMaxPosition()));
            this.mEasingTask.start();
        }

        @Override
        public boolean needsUpdateFrame() {
            return true;
        }

        @Override
        public void update(ScrollContext context, boolean interrupt) {
            if (interrupt) {
                context.changeState(ScrollStateType.IDLE.ordinal());
                return;
            }

            // Creates and starts the easing here if setup has not done so yet.
            if (this.mEasingTask == null) {
                this.setup(context);
            }

            // Runs until the task ends or the position is back inside the range, then
            // goes idle.
            if (this.mEasingTask.isActive() && !context.isPositionInRange()) {
                this.mEasingTask.updateFrame();

                float previousPosition = context.getPreviousPosition();
                float position = this.mEasingTask.easing(context.getPosition());

                // Back easing can swing past its target, so the position is stopped at the edge
                // the moment it crosses. With a minimum of -100, previous -110 and eased -95, the
                // position becomes -100 and the task is aborted, so the next update goes idle.
                if (position - previousPosition > 0f) {
                    // scrolling from top
                    if (previousPosition < context.getMinPosition() && context.getMinPosition() < position) {
                        position = context.getMinPosition();
                        this.mEasingTask.abort();
                    }
                } else if (position == previousPosition) {
                    // No movement since the last frame ends the easing.
                    this.mEasingTask.abort();
                } else {
                    // scrolling from bottom
                    if (previousPosition > context.getMaxPosition() && context.getMaxPosition() > position) {
                        position = context.getMaxPosition();
                        this.mEasingTask.abort();
                    }
                }
                context.setPosition(position);
            } else {
                context.changeState(ScrollStateType.IDLE.ordinal());
            }
        }
    }

    private static class ScrollStateAutoAfterInRange extends ScrollState {

        private CyEasingTask mEasingTask;

        public ScrollStateAutoAfterInRange() {
        }

        @Override
        public ScrollStateType getType() {
            return ScrollStateType.AUTO_AFTER_IN_RANGE;
        }

        @Override
        public boolean needsUpdateFrame() {
            return true;
        }

        @Override
        public void setup(ScrollContext context) {
            // Momentum starts from the last position step, with parameters 0.9 and 0.01.
            this.mEasingTask = new CyEasingTaskWithAttenuation(context.getOffset(), 0.9f, 0.01f);
            this.mEasingTask.start();
        }

        @Override
        public void update(ScrollContext context, boolean interrupt) {
            if (interrupt) {
                context.changeState(ScrollStateType.IDLE.ordinal());
                return;
            }

            if (this.mEasingTask == null) {
                this.setup(context);
            }

            if (!this.mEasingTask.isActive()) {
                context.changeState(ScrollStateType.IDLE.ordinal());
            } else {
                this.mEasingTask.updateFrame();
                // Each frame the task turns the current position into the next one; leaving the
                // range hands over to the ease-back state.
                context.setPosition(this.mEasingTask.easing(context.getPosition()));

                if (!context.isPositionInRange()) {
                    context.changeState(ScrollStateType.AUTO_AFTER_OUT_OF_RANGE.ordinal());
                }
            }
        }
    }

    private final ScrollContext mScrollContext;

    public CyScrollController(long outOfRangeScrollDuration) {
        this.mScrollContext = new ScrollContext(outOfRangeScrollDuration);
    }

    /**
     * A positive range puts the bottom edge at -range; zero or a negative range gives 0, so
     * nothing can scroll. If the edge moves up past the current position, the position snaps to
     * it: a minimum going from -500 to -300 with position -400 sets the position to -300.
     */
    public void setScrollRange(float range) {
        float minPosition = 0;

        if (range > 0) {
            minPosition = -1f * range;
        }

        if (minPosition > this.mScrollContext.getMinPosition() && this.mScrollContext.getPosition() < minPosition) {
            this.mScrollContext.setPosition(minPosition);
        }

        this.mScrollContext.setMinPosition(minPosition);
    }

    /**
     * Same range rule, but the position stays where it is even if it is now out of range;
     * startOutSideRangeIfNeeds can ease it back.
     */
    public void setScrollRangeWithoutFix(float range) {
        float minPosition = 0;

        if (range > 0) {
            minPosition = -1f * range;
        }

        this.mScrollContext.setMinPosition(minPosition);
    }

    /**
     * Shifts the position without updating the previous value, so getScrollOffset includes the
     * shift.
     */
    public void setAutoScroll(float offset) {
        this.mScrollContext.setAutoScroll(offset);
    }

    public void setTopPosition() {
        this.mScrollContext.setPosition(0.f);
    }

    public void setScrollPosition(float position) {
        this.mScrollContext.setPosition(position);
    }

    /**
     * Clamps the position to the nearest edge at once, with no easing.
     */
    public void fixOverRange() {
        if (this.mScrollContext.getPosition() < this.mScrollContext.getMinPosition()) {
            this.mScrollContext.setPosition(this.mScrollContext.getMinPosition());
        } else if (this.mScrollContext.getPosition() > this.mScrollContext.getMaxPosition()) {
            this.mScrollContext.setPosition(this.mScrollContext.getMaxPosition());
        }
    }

    public boolean needsUpdateFrame() {
        return this.mScrollContext.needsUpdateFrame();
    }

    /**
     * Goes idle first to sync the previous values, then resets the touch so the first move is
     * measured from here, then enters DRAG.
     */
    public void startScroll(float touchPosition) {
        this.mScrollContext.changeState(ScrollStateType.IDLE.ordinal());
        this.mScrollContext.resetTouchPosition(touchPosition);
        this.mScrollContext.changeState(ScrollStateType.DRAG.ordinal());
    }

    /**
     * Per-frame step: interrupt sends either auto state to IDLE, while IDLE and DRAG ignore it.
     */
    public void updateScroll(boolean interrupt) {
        this.mScrollContext.getState().update(this.mScrollContext, interrupt);
    }

    /**
     * Only DRAG reacts; in other states the touch is ignored.
     */
    public void onTouch(float touchPosition) {
        this.mScrollContext.getState().updateTouchPosition(this.mScrollContext, touchPosition);
    }

    public void changeToAutoScrollIfNeeds() {
        this.mScrollContext.getState().changeToAutoScrollIfNeeds(this.mScrollContext);
    }

    public void reset() {
        this.mScrollContext.reset();
    }

    public void resetPosition() {
        this.mScrollContext.resetPosition();
    }

    public float getScrollPosition() {
        return this.mScrollContext.getPosition();
    }

    public float getScrollOffset() {
        return this.mScrollContext.getOffset();
    }

    /**
     * Starts the ease-back only from IDLE or the momentum state, and only when out of range;
     * returns whether it started. It does nothing during a drag or while already easing back.
     */
    public boolean startOutSideRangeIfNeeds() {
        ScrollState scrollState = this.mScrollContext.getState();

        if (scrollState.getType() != ScrollStateType.DRAG && scrollState.getType() != ScrollStateType.AUTO_AFTER_OUT_OF_RANGE) {
            if (!this.mScrollContext.isPositionInRange()) {
                this.mScrollContext.changeState(ScrollStateType.AUTO_AFTER_OUT_OF_RANGE.ordinal());
                return true;
            }
        }
        return false;
    }

    /**
     * A cancelled drag ends as a release would, and afterwards the previous values are synced, so
     * the offset reads 0.
     */
    public void touchesCancelled() {
        ScrollState scrollState = this.mScrollContext.getState();

        if (scrollState.getType() == ScrollStateType.DRAG) {
            scrollState.changeToAutoScrollIfNeeds(this.mScrollContext);
        }

        this.reset();
    }

    public void cleanup() {
        this.mScrollContext.cleanup();
    }
}
