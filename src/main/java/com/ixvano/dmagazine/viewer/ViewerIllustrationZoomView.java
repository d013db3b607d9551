package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvano.dmagazine.R;

/**
 * Overlay that shows a zoomable illustration with a close button. Zoom calls are passed through to
 * CustomScalableImageView.
 */
public class ViewerIllustrationZoomView extends RelativeLayout {
	private Context mContext;
	private CustomScalableImageView mCustomScalableImageView;
	private Listener mListener;
	private OnClickListener mOnClickListener;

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
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			// Every touch release fires the click, including after a drag or a pinch and on the
			// close button. It fires before children receive the event.
			case MotionEvent.ACTION_UP:{
				if(mOnClickListener != null){
					mOnClickListener.onClick(this);
				}
				break;
			}

			default:
				break;
		}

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
				// Releasing D-pad center or Enter counts as a click.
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
		// Close taps are ignored until setListener is called.
		if(mListener != null){
			mListener.onIllustrationZoomCloseButtonSelected();
		}
	}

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
