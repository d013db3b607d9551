/*
 * Draws a standard SeekBar turned on its side: size and measure callbacks swap width and height,
 * and drawing rotates the canvas, so the superclass lays out a horizontal bar that appears
 * vertical. Touch handling is done here rather than by the superclass: the touch's y position
 * becomes progress, the stored change listener gets start, change and stop calls, and a second
 * listener is told when the finger lifts. dispatchTouchEvent runs before each onTouchEvent and
 * sets the flag that makes onTouchEvent re-read the action bar height.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

/**
 * VerticalSeekBar 縦型のシークバー
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnVerticalSeekBarEventListener {
		void onEventActionUp();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Arguments are swapped so the superclass sizes its track and thumb along the long,
		// vertical side.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with swapped specs and then swapping the result gives a view as tall as the
		// superclass's bar is wide.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	public void setOnVerticalSeekBarEventListener(OnVerticalSeekBarEventListener l) {
		mVerticalSeekBarEventListener = l;
	}

	protected void onDraw(Canvas c) {
		// Rotating 90 degrees turns the bar's x axis downwards; the translate by the view width
		// moves the drawing back into the visible area.
		c.rotate(90);
		c.translate(0, -getWidth());
		super.onDraw(c);
	}

	private OnSeekBarChangeListener onChangeListener;
	private int lastProgress = 0;
	/**
	 * Set on the first handled event and never cleared, so only the first event this view ever
	 * receives is rewritten as ACTION_DOWN.
	 */
	private boolean firstTouched = false;
	private boolean firstMoved = false;
	private int touchedPosYAdj = 0;
	private int barHeight = 0;

	private OnVerticalSeekBarEventListener mVerticalSeekBarEventListener;

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		onChangeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isEnabled()) {
			return false;
		}

		if(!firstTouched){
			event.setAction(MotionEvent.ACTION_DOWN);
		}

		if(firstMoved){
			// The context must be an AppCompatActivity, or this cast throws ClassCastException.
			AppCompatActivity activity = (AppCompatActivity) this.getContext();
			TypedValue typedValue_  = new TypedValue();
			if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue_, true)){

				barHeight = TypedValue.complexToDimensionPixelSize(typedValue_.data, this.getResources().getDisplayMetrics());
				touchedPosYAdj = 0;
			}
		}

		int progress = 0;

		if (onChangeListener != null) {
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					onChangeListener.onStartTrackingTouch(this);
					setPressed(true);
					setSelected(true);
					firstTouched = true;

					break;

				case MotionEvent.ACTION_MOVE:
					Timber.e("テスト vertical seekbar タッチmove!!");
					Timber.e("テストgetX = %s", event.getX());
					Timber.e("テストgetY = %s", event.getY());
					super.onTouchEvent(event);

					// With max 100, height 500 and y 250 progress is 50; touches above or below
					// the bar are clamped to 0 or max.
					progress = (int) (getMax() * (event.getY() - touchedPosYAdj) / getHeight());

					if (progress < 0) progress = 0;
					if (progress > getMax()) progress = getMax();
					setProgress(progress);

					// The listener is only called when progress differs from the last reported
					// value, so moves within one step make no call.
					if (progress != lastProgress) {

						lastProgress = progress;
						onChangeListener.onProgressChanged(this, progress , true);
					}

					Timber.e("テスト progress = %s", progress);

					Timber.e("テスト onProgressChanged = %s", (int) (getMax() * event.getY() / getHeight()));

					onSizeChanged(getWidth(), getHeight(), 0, 0);

					setPressed(true);
					setSelected(true);
					break;

				case MotionEvent.ACTION_UP:

					onChangeListener.onStopTrackingTouch(this);
					eventActionUp();
					setPressed(false);
					setSelected(false);
					firstMoved = false;
					break;

				// Falls through to default, which only breaks; a cancelled gesture gets no
				// stop-tracking or action-up call.
				case MotionEvent.ACTION_CANCEL:
					super.onTouchEvent(event);
					setPressed(false);
					setSelected(false);
					firstMoved = false;

				default:
					break;
			}
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		firstMoved = true;
		return super.dispatchTouchEvent(event);
	}

	public synchronized void setProgressAndThumb(int progress) {
		setProgress(getMax() - (getMax() - progress));
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	public synchronized void setMaximum(int maximum) {
		setMax(maximum);
	}

	public synchronized int getMaximum() {
		return getMax();
	}

	/**
	 * イベントActionUpを発行する
	 */
	private void eventActionUp() {
		if (mVerticalSeekBarEventListener != null) {
			mVerticalSeekBarEventListener.onEventActionUp();
		}
	}
}
