/*
 * Centres the viewer's bottom menu buttons across the display width by giving this layout equal
 * left and right padding, computed from the button size, button count and a capped gap between
 * buttons.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.DeviceUtility;

import timber.log.Timber;

public class ViewerBottomView extends LinearLayout {
	/** ボタンの境界線へのぴったり付きを避けるための両サイドの間隔(dp単位) */
	private static final int BUTTON_EDGE_PADDING = 24;
	/** ボタン間の余白の最大値 */
	private static final int BUTTON_MAX_PADDING  = 100;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public ViewerBottomView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ViewerBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public ViewerBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	/**
	 * メニューのパディングの設定
	 */
	public void setPadding(Context mContext, boolean isLandscape) {

		Timber.d("start setPadding");

		Point displaySize = DeviceUtility.getDisplaySize();
		// Each button is taken as a square whose side is the menu height less its top and bottom
		// margins.
		int btnSize = this.getResources().getDimensionPixelSize(R.dimen.viewer_menu_height)
				- ( this.getResources().getDimensionPixelSize(R.dimen.viewer_menu_margin_top)
				+ this.getResources().getDimensionPixelSize(R.dimen.viewer_menu_margin_bottom));
		int btnCount;
		// Landscape shows five buttons, portrait four; the count must stay above one because the
		// gap is divided by count minus one.
		if(isLandscape) {
			btnCount = 5;
		}else{
			btnCount = 4;
		}
		int allBtnSize = btnSize * btnCount;
		// The gap is the width left after the buttons and two edge margins, split over count-1
		// gaps; above the button size it becomes the button size, otherwise it is capped at 100
		// dp.
		int padSize = ( displaySize.x - (allBtnSize + ( DeviceUtility.convertDp2Px(BUTTON_EDGE_PADDING, this.getContext()) * 2 ) ) ) / ( btnCount - 1);
		if (padSize > btnSize) {
			padSize = btnSize;
		} else {
			int tmpMaxPadSize = DeviceUtility.convertDp2Px(BUTTON_MAX_PADDING, this.getContext());
			if (padSize > tmpMaxPadSize) {
				padSize = tmpMaxPadSize;
			}
		}
		if (padSize > 0) {
			// E.g. width 1080, button 120, portrait: if 24 dp is 72 px the gap is (1080-624)/3 =
			// 152, cut to 120, so side padding is (1080-960)/2 = 60. Non-positive results leave
			// the padding unchanged.
			int sidePaddingSize = (displaySize.x - ((btnCount * padSize) + allBtnSize)) / 2;
			if (sidePaddingSize > 0) {
				Timber.d("setPadding: displaySize.x=%d, btnSize=%d, sidePaddingSize=%d, paddingSize=%d", displaySize.x, btnSize, sidePaddingSize, padSize);
				this.setPadding(sidePaddingSize, this.getPaddingTop(), sidePaddingSize, this.getPaddingBottom());
			}
		}

		Timber.d("end setPadding");

	}
}
