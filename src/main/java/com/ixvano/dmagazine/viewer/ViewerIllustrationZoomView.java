/*
 * Shows a zoomable illustration with a close button over it. A custom click listener is driven by
 * its own tap detection rather than by View click handling. A touch counts as a click only if it
 * does not begin on the close button, adds no second finger and stays within the touch slop; the
 * listener then fires on release. A DPAD center or Enter key release also fires it. The close
 * button reports to a separate Listener, and the bitmap, scale and zoom-reset calls go to the
 * inner scalable image view.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.ixvano.dmagazine.R;

public class ViewerIllustrationZoomView extends RelativeLayout {
	private Context mContext;
	private CustomScalableImageView mCustomScalableImageView;
	private Listener mListener;
	private OnClickListener mOnClickListener;
	private View mCloseButton;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Set on each press and cleared by a second finger or by movement; it decides whether the
	 * release counts as a click.
	 */
	private boolean mIsClickCandidate;

	public ViewerIllustrationZoomView(Context context){
		this(context, null);
	}

	public ViewerIllustrationZoomView(Context context, AttributeSet attrs){
		super(context, attrs);

		initialize(context);
	}

	public ViewerIllustrationZoomView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

		initialize(context);
	}

	private void initialize(Context context){
		mContext = context;

		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View rootView = layoutInflater.inflate(R.layout.custom_view_illustration_zoom, this);

		mCustomScalableImageView = rootView.findViewById(R.id.custom_image_illustration_zoom);
		final View closeButton = rootView.findViewById(R.id.button_viewer_setting_menu_3);
		mCloseButton = closeButton;
		// Movement in pixels allowed on either axis before a press stops counting as a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				selectCloseButton();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener){
		mOnClickListener = onClickListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		switch(event.getActionMasked()){
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates match the close button's getLocationOnScreen, so the hit
				// test compares like with like.
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mIsClickCandidate = !isInsideCloseButton(mDownX, mDownY);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				mIsClickCandidate = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// Crossing the slop on either axis is enough; a 10-pixel horizontal drag with an
				// 8-pixel slop cancels the click.
				if((Math.abs(event.getRawX() - mDownX) > mTouchSlop) || (Math.abs(event.getRawY() - mDownY) > mTouchSlop)){
					mIsClickCandidate = false;
				}
				break;

			// A touch release fires the click only if it did not drag, pinch or start on the
			// close button. It fires before children receive the event.
			case MotionEvent.ACTION_UP:{
				if(mIsClickCandidate && mOnClickListener != null){
					mOnClickListener.onClick(this);
				}
				break;
			}

			default:
				break;
		}

		// Every event still reaches the children, so the image view keeps its pinch and drag
		// handling.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch(event.getAction()){
			case KeyEvent.ACTION_DOWN:
				break;

			case KeyEvent.ACTION_MULTIPLE:
				break;

			case KeyEvent.ACTION_UP:{
				// Only a key release fires the click, once per press; other keys pass through
				// untouched.
				if((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					if(mOnClickListener != null){
						mOnClickListener.onClick(this);
					}
				}
				break;
			}

			default:
				break;
		}

		return super.dispatchKeyEvent(event);
	}

	private void selectCloseButton(){
		if(mListener != null){
			mListener.onIllustrationZoomCloseButtonSelected();
		}
	}

	/**
	 * Screen-space bounds, including the left and top edges and excluding the right and bottom
	 * edges.
	 */
	private boolean isInsideCloseButton(float rawX, float rawY){
		int[] location = new int[2];
		mCloseButton.getLocationOnScreen(location);
		return (rawX >= location[0]) && (rawX < location[0] + mCloseButton.getWidth())
				&& (rawY >= location[1]) && (rawY < location[1] + mCloseButton.getHeight());
	}

	/**
	 * Without a listener, taps on the close button have no effect.
	 */
	public void setListener(Listener listener){
		mListener = listener;
	}

	public void setBitmap(Bitmap bitmap){
		mCustomScalableImageView.setBitmap(bitmap);
	}

	public void setScaleToActualSize(float actualScaleSize){
		mCustomScalableImageView.setScaleToActualSize(actualScaleSize);
	}

	public void resetZoom(){
		mCustomScalableImageView.resetZoom();
	}

	/**
	 * リスナーインターフェース
	 */
	public interface Listener{
		void onIllustrationZoomCloseButtonSelected();
	}
}
