/*
 * Turns raw touch events into tap, horizontal-drag and vertical-drag notifications through a
 * four-state machine. onTouch forwards each CyTouch to the current state object, which updates the
 * positions held in CyScrollerContext, fires callbacks through its invoke helpers and switches
 * state. A touch starts from idle on DOWN and stays in the no-move state until the finger leaves a
 * 20-pixel box around the down point. It then locks to the axis of the latest step until UP
 * returns it to idle.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;

import java.util.HashMap;
import java.util.Map;

public class CyRecommendationTimelinePageScroller
{
	public interface CyScrollerCallback
	{
		// ドラッグ処理の開始が通知される
		public void onStartDrag();
		// 画面がタッチされた
		public void onTouched(float x, float y);
		// 横スクロール中。引数はタッチ位置と移動ピクセル数
		public void dragHorizontal(float x, float y, float moveX);
		// 横スクロールの終了が通知される。引数は移動ピクセル数
		public void endDragHorizontal(float moveX);
		// 縦スクロールが行われた。引数はタッチ位置と移動ピクセル数
		public void dragVertical(float x, float y, float moveY);	// スクロール量でスクロールを行う
		// 縦スクロールの終了が通知される。引数は移動ピクセル数
		public void endDragVertical(float moveY);
	}

	// コンストラクタ
	public CyRecommendationTimelinePageScroller(final CyScrollerCallback callbacks)
	{
		mContext = new CyScrollerContext(callbacks);
	}

	// タッチ操作を判定
	public boolean onTouch(final CyTouch touch)
	{
		// Returns false only when idle receives an event other than DOWN; the other states consume
		// every event.
		return mContext.onTouch(touch);
	}

	// クリーンアップ
	public void cleanup()
	{
		mContext.cleanup();
	}

	// ステータス状態
	private enum ScrollerStateType
	{
		STATE_IDLE,		// 未操作の状態
		STATE_DRAG_NO_MOVE,		// タッチしただけで移動量が定義値以下の状態
		STATE_DRAG_MOVING_HORIZONTAL,	// ドラッグ中の横移動状態
		STATE_DRAG_MOVING_VERTICAL,		// ドラッグ中の縦移動状態
	}

	// ステートマシーンコンテキスト
	private class CyScrollerContext
	{
		// コンストラクタ
		public CyScrollerContext(final CyScrollerCallback callbacks)
		{
			mCallback = callbacks;

			// ステートの対応付け
			final Map<Integer, CyScrollerState> stateTable = new HashMap<>();
			// States are keyed by enum ordinal, and changeState converts the enum the same way, so
			// the table and the enum must stay in step.
			stateTable.put(ScrollerStateType.STATE_IDLE.ordinal(), new CyScrollerStateIdle());
			stateTable.put(ScrollerStateType.STATE_DRAG_NO_MOVE.ordinal(), new CyScrollerStateDragNoMove());
			stateTable.put(ScrollerStateType.STATE_DRAG_MOVING_HORIZONTAL.ordinal(), new CyScrollerStateDragMovingHorizontal());
			stateTable.put(ScrollerStateType.STATE_DRAG_MOVING_VERTICAL.ordinal(), new CyScrollerStateDragMovingVertical());

			// ステートマシーンの構築
			mStateMachine = new CyStateMachine<>(this, stateTable, ScrollerStateType.STATE_IDLE.ordinal());
		}

		// クリーンアップ
		public void cleanup()
		{
			mStateMachine.cleanup();

			// After cleanup each invoke helper finds no callback and does nothing.
			mCallback = null;
		}

		// ステート変更
		public void changeState(final ScrollerStateType state)
		{
			mStateMachine.changeState(state.ordinal());
		}

		// ステートを取得
		public CyScrollerState getState()
		{
			return mStateMachine.getState();
		}

		// タッチをステートに渡す
		public boolean onTouch(final CyTouch t)
		{
			return  mStateMachine.getState().onTouch(this, t);
		}

		// タッチ開始時の位置を設定する
		public void setPositionOnTouchDown(float x, float y)
		{
			// All three position pairs start at the down point, so the first drag step is measured
			// from there.
			mTouchPositionX = x;
			mTouchPositionY = y;

			mPreviousDragPositionX = x;
			mPreviousDragPositionY = y;

			mDragPositionX = x;
			mDragPositionY = y;
		}

		// ドラッグの位置を設定
		public void setDragPosition(float x, float y)
		{
			// Shifts the current point into the previous one, so offsets and direction describe
			// only the latest step, not the total since touch down.
			mPreviousDragPositionX = mDragPositionX;
			mPreviousDragPositionY = mDragPositionY;

			mDragPositionX = x;
			mDragPositionY = y;
		}

		// 移動方向を取得
		public MoveDirectionType calculateMoveDragDirection()
		{
			float diffX = Math.abs(mPreviousDragPositionX - mDragPositionX);
			float diffY = Math.abs(mPreviousDragPositionY - mDragPositionY);

			// Example: previous (100,100) and current (125,110) give diffX 25 and diffY 10, so
			// HORIZONTAL; equal differences give NO_MOVE.
			if (diffX > diffY) {
				return MoveDirectionType.HORIZONTAL;
			}

			if (diffY > diffX) {
				return MoveDirectionType.VERTICAL;
			}

			return MoveDirectionType.NO_MOVE;
		}

		// 横方向の移動量を取得
		public float getDragOffsetX()
		{
			return (mDragPositionX - mPreviousDragPositionX);
		}

		// 縦方向の移動量を取得
		public float getDragOffsetY()
		{
			return (mDragPositionY - mPreviousDragPositionY);
		}

		public enum MoveDirectionType
		{
			NO_MOVE,
			HORIZONTAL,
			VERTICAL,
		}

		// コールバック
		public void invokeOnTouched()
		{
			if (mCallback != null) {
				mCallback.onTouched(mTouchPositionX, mTouchPositionY);
			}
		}
		public void invokeDragHorizontal()
		{
			if (mCallback != null) {
				float moveX = getDragOffsetX();
				mCallback.dragHorizontal(mDragPositionX, mDragPositionY, moveX);
			}
		}
		public void invokeEndDragHorizontal()
		{
			if (mCallback != null) {
				float moveX = getDragOffsetX();
				mCallback.endDragHorizontal(moveX);
			}
		}
		public void invokeDragVertical()
		{
			if (mCallback != null) {
				float moveY = getDragOffsetY();
				mCallback.dragVertical(mDragPositionX, mDragPositionY, moveY);
			}
		}
		public void invokeEndDragVertical()
		{
			if (mCallback != null) {
				float moveY = getDragOffsetY();
				mCallback.endDragVertical(moveY);
			}
		}
		public void invokeStartDrag()
		{
			if (mCallback != null) {
				mCallback.onStartDrag();
			}
		}

		// 押下からの移動量を判定
		public boolean isMovedFromPositionOnTouchDown(float x, float y, float threshold)
		{
			// The box is half open: with the down point at (100,100) and threshold 20, x 119.9 is
			// still inside while x 120 counts as moved.
			if ((mTouchPositionX - threshold <= x) &&
					(x < mTouchPositionX + threshold) &&
					(mTouchPositionY - threshold <= y) &&
					(y < mTouchPositionY + threshold)) {
				return false;
			}

			return true;
		}

		// コールバック
		private CyScrollerCallback mCallback;

		// ステートマシーン
		private final CyStateMachine<CyScrollerContext, CyScrollerState> mStateMachine;

		// タッチ位置
		private float mTouchPositionX;
		private float mTouchPositionY;

		// ドラッグ前の位置
		private float mPreviousDragPositionX;
		private float mPreviousDragPositionY;

		// ドラッグ中の位置
		private float mDragPositionX;
		private float mDragPositionY;
	}

	private abstract class CyScrollerState implements CyStateMachineState<CyScrollerContext>
	{
		public CyScrollerState()
		{
		}

		@Override
		public void setup(final CyScrollerContext context)
		{
		}

		@Override
		public void cleanup(final CyScrollerContext context)
		{
		}

		public boolean onTouch(final CyScrollerContext context, final CyTouch touch)
		{
			// The default consumes every event; each concrete state overrides it.
			return true;
		}
	}

	private class CyScrollerStateIdle extends CyScrollerState
	{
		@Override
		public boolean onTouch(final CyScrollerContext context, final CyTouch touch)
		{
			// タッチ開始
			if (touch._type == CyTouch.CYTOUCH_DOWN) {
				// タッチ開始位置を設定して、未移動のドラッグ状態に遷移する
				context.setPositionOnTouchDown(touch.getX(), touch.getY());
				context.invokeOnTouched();
				context.changeState(ScrollerStateType.STATE_DRAG_NO_MOVE);

				return true;
			}

			return false;
		}
	}

	private class CyScrollerStateDragNoMove extends CyScrollerState
	{
		/**
		 * Every event, UP included, records its position first, so the direction test sees only
		 * the step from the previous event.
		 */
		@Override
		public boolean onTouch(final CyScrollerContext context, final CyTouch touch)
		{
			// ドラッグの位置を設定して、ドラッグの方向を判定する
			context.setDragPosition(touch.getX(), touch.getY());

			// 一定量移動したかの判定
			boolean movedFromPositionOnTouchDown = context.isMovedFromPositionOnTouchDown(touch.getX(), touch.getY(), 20.0f);

			// タッチ終了
			if (touch._type == CyTouch.CYTOUCH_UP) {

				// An UP before leaving the box is a plain tap: onTouched already fired on DOWN and
				// no drag callback follows.
				context.changeState(ScrollerStateType.STATE_IDLE);
			} else if (movedFromPositionOnTouchDown) {
				// onStartDrag fires before the axis is chosen; when the latest step changed X and
				// Y equally the state stays, and the next event repeats the test and fires
				// onStartDrag again.
				context.invokeStartDrag();

				final CyScrollerContext.MoveDirectionType moveDirectionType = context.calculateMoveDragDirection();
				switch (moveDirectionType) {
					case VERTICAL:
						context.changeState(ScrollerStateType.STATE_DRAG_MOVING_VERTICAL);
						break;

					case HORIZONTAL:
						context.changeState(ScrollerStateType.STATE_DRAG_MOVING_HORIZONTAL);
						break;
				}
			}

			return true;
		}
	}

	private class CyScrollerStateDragMovingHorizontal extends CyScrollerState
	{

		@Override
		public boolean onTouch(final CyScrollerContext context, final CyTouch touch)
		{
			// タッチ終了
			if (touch._type == CyTouch.CYTOUCH_UP) {
				// The UP position is not recorded, so the end callback gets the offset of the last
				// move step.
				context.invokeEndDragHorizontal();
				context.changeState(ScrollerStateType.STATE_IDLE);
			} else {
				context.setDragPosition(touch.getX(), touch.getY());
				context.invokeDragHorizontal();
			}

			return true;
		}
	}

	private class CyScrollerStateDragMovingVertical extends CyScrollerState
	{
		@Override
		public boolean onTouch(final CyScrollerContext context, final CyTouch touch)
		{
			// タッチ終了
			if (touch._type == CyTouch.CYTOUCH_UP) {
				// As in the horizontal state, moveY is the last move step's offset, and the axis
				// stays locked until UP.
				context.invokeEndDragVertical();
				context.changeState(ScrollerStateType.STATE_IDLE);
			} else {
				context.setDragPosition(touch.getX(), touch.getY());
				context.invokeDragVertical();
			}

			return true;
		}
	}

	// ステートマシーンコンテキスト
	private final CyScrollerContext mContext;
}
