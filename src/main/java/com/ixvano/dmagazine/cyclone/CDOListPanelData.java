/*
 * Holds the layout values for one list row, all derived from the list panel size in
 * CDOLayoutHelper, plus the kind of ID the row uses. setData reads the helper's current panel
 * size, so it must run after the helper's sizes are set. When the inherited _ranking flag is set,
 * it also passes ranking sizes to setRankingData.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;

public class CDOListPanelData extends CDORankingData {


	//パネル系の設定
	public float _panelHeight;

	//文字サイズ（高さ）
	public float _nameSize;
	public float _authorSize;
	public float _dateSize;

	//文字位置
	public float _limit;
	public float _drawWidth;
	public float _xFix;
	public float _dateX;
	public float _nameY, _authorY, _dateY;

	//IDの種別
	public String _kindName;
	public byte _kindType;

	//線描画幅
	public int _lineLength;



	public void setData(CDOLayoutHelper layout, float fontFix, CDOTextureManager texMgr) {
		CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
		float width = deviceInfo._screenWidth;

		_panelHeight = layout.getListPanelSize();
		// Example with width 1000, fontFix 10 and panel 150: limit = 1000 - 21 - 15 = 964.
		_limit = width - (float)fontFix * 2.1f - _panelHeight * 0.1f;


		_drawWidth = width - _panelHeight * 1.05f + 1.0f;					//最大テクスチャ幅
		_nameSize = _panelHeight * 0.14f;									
		_authorSize = _panelHeight * 0.13f;
		_dateSize = _panelHeight * 0.12f;
		_xFix = (float)fontFix * 1.1f;
		_dateX = -_panelHeight * 0.1f - (float)fontFix;
		// The text-height term is multiplied by size * 0.001, so it only nudges the offset set by
		// the panel fraction; with panel 150 the name size is 21 and the nudge is 0.021 times the
		// text height.
		_nameY = (-_panelHeight * 0.35f) - (_nameSize * 0.001f) * layout.getStringHeight(_nameSize,CDOAppConfig.CDL_BOOK_FONT_NAME);		//0.001:微調整
		_authorY = (-_panelHeight * 0.05f) - (_authorSize * 0.001f) * layout.getStringHeight(_authorSize,CDOAppConfig.CDL_BOOK_FONT_NAME);
		_dateY = _panelHeight * 0.25f - (_dateSize * 0.001f) * layout.getStringHeight(_dateSize,CDOAppConfig.CDL_BOOK_FONT_NAME);

		_lineLength = (int)Math.ceil(deviceInfo._screenScale);


		//ランキング用処理
		if (_ranking) {
			// The ranking base is 12.5% of the panel: 81% of it is passed truncated to int, along
			// with the base divided by 0.07965.
			float basicSize = _panelHeight * 0.125f;
			setRankingData(texMgr, (int)(basicSize * 0.81f), basicSize / 0.07965f);
		}
	}

	public void setIDKind(String id, int type) {
		// Types 0 and 5 give content_id with kind 0; types 1, 2, 3, 6 and any unlisted value give
		// article_id with kind 1. Only type 4 reads id, which must then be non-null; two fixed ids
		// select kinds 2 and 3, and any other id gives clipping_id with kind 4.
		switch (type) {
		case 0:
		case 5:		//リストもフリーも同じ
			_kindName = "content_id";
			_kindType = 0;
			break;	
		case 1:
		case 3:
		default:
			_kindName = "article_id";
			_kindType = 1;
			break;	
		case 2:
		case 6:
			_kindName = "article_id";
			_kindType = 1;
			break;
		case 4:

			if (id.equals("30_020000")) {
				_kindName = "content_id";	//30_020000 用
				_kindType = 2;

			} else if (id.equals("40_020000")) {
				_kindName = "article_id";	//40_020000 用
				_kindType = 3;

			} else {
				_kindName = "clipping_id";
				_kindType = 4;
			}
			break;	
		}
	}
}
