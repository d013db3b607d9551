/*
 * Computes and caches screen-dependent layout sizes from the shared device info in CDSDirector,
 * and measures text with an Android Paint. The sizes are the header, sub-header, footer and
 * green-line heights, the list panel size and the tab font and tab height. setFirst must run
 * first: it fixes the scale and line thicknesses that setDeviceData reads, then derives
 * _screenLarge from CDODrumScroll.portMaxThmSize, which is given this helper. setDeviceData can
 * run again on its own to recompute after the screen changes; the getters only return the cached
 * values.
 */
package com.ixvano.dmagazine.cyclone;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;

public class CDOLayoutHelper {

	// 配置用ヘルパー

	//色定義
	private int _stringDefaultColor;

	//ヘッダーの高さ、サブヘッダーの高さ、画面倍率
	private int _header;
	private int _subHeader;
	private float _headerScale;

	private boolean _screenLarge;

	//グリーンライン、フッターライン、フッター全体の高さ
	private int _greenLine;
	private int _footerLine;
	private float _footerH;

	//template用：タブの高さとフォントサイズ、フォントの縦の補正値
	private int _tabHeight;
	private float _tabFontSize;
	private float _tabStringFix;

	//リスト表示：パネルの大きさ
	private float _listPanelSize;

	public CDOLayoutHelper() {

		_stringDefaultColor = Color.argb(255, 255, 255, 255);	
	}

	public void setFirst(byte setSubHeader) {

		_headerScale = CDSDirector.getInstance()._deviceInfo._screenScale;
		// With scale 2 the green line is ceil(3.0) = 3 and the footer line is ceil(1.33) = 2, so
		// neither rounds down to zero.
		_greenLine = (int) Math.ceil(_headerScale * 1.5f);	
		_footerLine = (int) Math.ceil(_headerScale / 1.5f);
		
		setDeviceData(setSubHeader);

		// Computed after setDeviceData, so the helper passed in already holds this call's sizes;
		// the threshold is 510.
		_screenLarge = (CDODrumScroll.portMaxThmSize(this)>=510.0f)?true:false;
	}

	public void setDeviceData(byte setSubHeader) {

		CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;

		float width = deviceInfo._screenWidth;
		float height = deviceInfo._screenHeight;
		float scale = deviceInfo._screenScale;

		float temp = 0.0f;
		//ヘッダ背景の大きさ
		_header = (int) (52.0f * _headerScale) + _greenLine;
		//フッター
		_footerH = _header - _greenLine + _footerLine;

		if (deviceInfo._landscape) {
			//横

			_subHeader = 0;

			// Reserves 0.055 + 0.05425 + 0.12 = 0.22925 of the width; with width 1000 the panel is
			// (1000 - 229.25) * 0.2 = 154.15.
			temp = width * 0.055f + width * 0.035f * 1.55f + width * 0.12f;
			_listPanelSize = (width - temp) * 0.2f;

			//template
			temp = height * 0.045f;

		} else {
			//縦
			//template

			temp = height * 0.035f;

			float temp2 = 0;
			if (!deviceInfo._isPhone) {
				temp2 = height * 0.12f;			
			} else {
				temp2 = scale * 44.0f;	
			}
			// Example for a phone with height 1000 and scale 2: temp = 35 and temp2 = 88, so (1000
			// - (88 + 54.25 + 88)) * 0.2 = 153.95.
			_listPanelSize = (height - (scale * 44.0f + temp * 1.55f + temp2)) * 0.2f;
			

			// A setSubHeader of 0 gives a sub-header as tall as the header; any other value
			// removes it. In landscape there is never a sub-header.
			if (setSubHeader==0) {
				_subHeader = _header;
			} else {
				_subHeader = 0;
			}
		}

		// Keeps the panel size at least 1, so very small screens never give a zero or negative
		// size.
		if (_listPanelSize < 1.0f) {
			_listPanelSize = 1.0f;
		}


		// The font is 80% of temp, which is 4.5% of the height in landscape and 3.5% in portrait;
		// the text height is padded by 1.3, then by 1.3 again plus the green line for the tab.
		_tabFontSize = temp * 0.8f;
		_tabStringFix = getStringHeight(_tabFontSize, CDOAppConfig.LABEL_FONT_NAME) * 1.3f;
		_tabHeight = (int) (_tabStringFix * 1.3f + _greenLine);
	}


	public int getHeaderSize() {
		return _header;
	}

	public int getSubHeaderSize() {
		return _subHeader;
	}

	/**
	 * Height left for the drum after the header, footer and sub-header, truncated to int; it reads
	 * the current screen height but the cached bar sizes.
	 */
	public int getDrumDrawArea() {
		CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
		return (int) (deviceInfo._screenHeight - _header - _footerH - _subHeader);
	}


	public int getGreenLine() {
		return _greenLine;
	}

	public int getFooterLine() {
		return _footerLine;
	}

	public float getListPanelSize() {
		return _listPanelSize;
	}

	public float getTabFontSize() {
		return _tabFontSize;
	}

	public int getTabHeight() {
		return _tabHeight;
	}

	public float getTabStringFix() {
		return _tabStringFix;
	}
	
	public boolean getScreenLarge() {
		if (_screenLarge) {
			return true;
		} else {
			return false;
		}
	}

	public float getFooterH() {
		return _footerH;
	}


	public float getHeaderScale(){
		return _headerScale;
	}

	//-----文字サイズ計測

	public float getStringHeight(float fontSize,Typeface typeface) {
		return getStringHeight(fontSize,typeface,_stringDefaultColor);
	}

	/**
	 * Builds a new Paint on each call and returns bottom minus top of the font metrics, the full
	 * line box rather than the glyph bounds.
	 */
	public float getStringHeight(float fontSize,Typeface typeface,int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);		
		paint.setColor(color);
		paint.setTypeface(typeface);

		Paint.FontMetrics metrix = paint.getFontMetrics();
		return metrix.bottom - metrix.top;

	}

	public float getStringWidth(float fontSize,Typeface typeface,String str) {
		return getStringWidth(fontSize, typeface, str, _stringDefaultColor);
	}

	/**
	 * A null string measures 0; otherwise the width is truncated to a whole number before it is
	 * returned as a float.
	 */
	public float getStringWidth(float fontSize,Typeface typeface,String str,int color) {

		float width = 0;
		if (str != null) {

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(fontSize);		
			paint.setColor(color);
			paint.setTypeface(typeface);

			width = (int)paint.measureText(str);	
		}

		return width;
	}
	
	
	public void setGreenColor(CDSPrimitive prim) {
		prim.setRGB((byte)0x00, (byte)0x91, (byte)0x41);
	}

}
