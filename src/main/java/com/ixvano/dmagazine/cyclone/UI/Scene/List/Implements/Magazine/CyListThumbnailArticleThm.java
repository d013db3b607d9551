/*
 * Builds a magazine article list thumbnail with two main-text lines, a sub line, and a fourth
 * line, plus a menu icon and a button. For isEx content the fourth line shows a page count;
 * otherwise it shows a sale-start date. requestThumbnail creates the thumbnail object once.
 * setTextString fills its text objects and caches the strings in _nameText and _dateText.
 * setTextPosition stacks the lines below the area sprite. Clearing the cached strings on a pinch
 * change or screen refresh makes setTextString rebuild all text on the next call. For isEx
 * content, the fourth line is recolored after each text or alpha update.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine;

import com.ixvano.dmagazine.cyclone.Interactor.CyDateForThumbnailText;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailObjectFrameIcon;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThmCustomDateObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListWithCount;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnailThm;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;

import java.util.ArrayList;

public class CyListThumbnailArticleThm extends CyListThumbnailThm{

	public CyListThumbnailArticleThm(int index, CyThumbnailLineStatus threadStatus,
			CyContent content) {
		super(index, threadStatus, content);
	}

	@Override
	public void requestThumbnail(CyThumbnailLineStatus threadStatus){
		// Guarded so repeated calls neither create a second object nor call retainThmReference
		// twice; the four text slots match indexes 0 to 3 used below.
		if(_thmObject==null){
			// The frame-icon variant is used only when the list status returns a non-null sub-icon
			// text.
			if(((CyListStatus)threadStatus.getSceneStatus()).getSubIconTextIfSelected() == null){
				_thmObject = new CyThumbnailObject(_content, threadStatus,
						new CyThumbnailTextListWithCount(4));
			}else{
				//アイコンを使う
				_thmObject = new CyThumbnailObjectFrameIcon(_content, threadStatus,
						new CyThumbnailTextListWithCount(4));
			}
			_content.retainThmReference();
		}
	}


	@Override
	public void updateWhenSetText(CyThumbnailLineStatus threadStatus){
		super.updateWhenSetText(threadStatus);

		setTextAlphaSub();
	}

	@Override
	public CyTextStatus getTextStatus(int index, CyThumbnailLineStatus threadStatus){
		// Indexes 0 and 1 are always bold. Index 3 uses the bold date status for isEx content, the
		// bold name status when the custom date object asks for bold, and the plain status
		// otherwise, including before the thumbnail object exists. Index 2 uses the plain status.
		if(index==0 || index==1){
			return threadStatus.getSceneStatus().getBoldNameTextStatus();
		}else if(index==3){
			if(_thmObject != null){
				if(_content.isEx()){
					return threadStatus.getSceneStatus().getBoldDateTextStatus();
				}else if(_thmObject.getCustomDateObject().isBoldText()){
					return threadStatus.getSceneStatus().getBoldNameTextStatus();
				}
			}
			return threadStatus.getSceneStatus().getNameTextStatus();
		}else{
			return threadStatus.getSceneStatus().getNameTextStatus();
		}
	}

	@Override
	public void resetTextureWhenPinchChange(CyThumbnailLineStatus threadStatus){
		super.resetTextureWhenPinchChange(threadStatus);
		// Clearing the cached strings defeats the early return in setTextString, so the text is
		// split again for the new size.
		_nameText = null;
		_dateText = null;
	}

	/**
	 * コンテンツの名前を適切に切り取ってセットする。
	 * @param threadStatus
	 */
	@Override
	public void setTextString(CyThumbnailLineStatus threadStatus) {
		if(_thmObject==null){
			return;
		}

		// After the first fill, only the page line is refreshed.
		if(_nameText!=null && _thmObject.getTextObject(0).getText() != null){
			//すでにセット済みなら何もしない
			//ただしページ情報は別途セットする
			setPageOrderTextString();
			return;
		}


		CyListStatus listStatus = (CyListStatus)threadStatus.getSceneStatus();
		CyDateForThumbnailText dateForThumbnailText = listStatus.getDateForThumbnailText();

		String mainText;  //1～2行のテキスト
		String subText;  //日付のテキスト
		// isEx content takes its main text from the product's index name, which is null when there
		// is no product info, and its sub line from the content name; other content uses its main
		// and sub texts.
		if(_content.isEx()){
			{
				CyProductInfo productInfo = _content.getProductInfo();
				if(productInfo!=null){
					mainText = CyString.removeNewLineCode(productInfo.getIndexName(_content.getIndexID()));
				}else{
					mainText = null;
				}
			}
			subText = CyString.removeNewLineCode(_content.getContentName());
		}else{
			mainText = CyString.removeNewLineCode(_content.getTextMain());
			subText = CyString.removeNewLineCode(_content.getTextSub());
		}
		_nameText = mainText;
		_dateText = subText;
		setBlankTextIfNeeds();

		// The shared splitter's per-character width is switched before each split: bold name width
		// for the main text, date width for the sub line, and the name width again at the end.
		CyTextSplitObject t = listStatus.getTextSplit();
		float width = listStatus.getLargeNumberPinchStatus()._thmWidth;

		CyTextStatus boldTextStatus = listStatus.getBoldNameTextStatus();
		t.setOneStrWidth(listStatus.mBoldNameTextSplitOneWidth);
		// The main text is split into two lines unless _lineUp is 1; text objects 0 and 1 are each
		// filled from the list by their index.
		ArrayList<String> list = t.split(
				mainText, width, listStatus._lineUp != 1 ? 2: 1, boldTextStatus);

		for(int i=0; i<2;i++){
			_thmObject.getTextObject(i).setTextWithList(list, i);
		}


		t.setOneStrWidth(listStatus.mDateTextSplitOneWidth);
		_thmObject.getTextObject(2).setText(
				t.splitOneLine(subText, width, getTextStatus(2, threadStatus)));
		if(_content.isEx()){
			setPageOrderTextString();
		}else{
			//日付はボタンにセットする
			if(_content.getSaleStartDate()==null){
				CyInflexibleDateWithoutTimezone cyDate
					= dateForThumbnailText.objectToDate(_content.getStartDate());
				if(cyDate != null){
					_content.setSaleStartDate(cyDate);
				}
			}
			String text = dateForThumbnailText.getSaleStartTextForMagazine(_content);
			_thmObject.getCustomDateObject().setStatus(text);
			_thmObject.getTextObject(3).setText(text);
		}
		t.setOneStrWidth(listStatus.mNameTextSplitOneWidth);
	}

	/**
	 * エクストラのページ情報のテキストをセットする
	 */
	private void setPageOrderTextString(){
		// The page line is written only when the object has more than three text lines; a null
		// page order shows as 0ページ.
		if(_content.isEx() && _thmObject.getTextLineCount()>3){
			String pageStr = _content.getPageOrderSimple();
			if(pageStr == null){
				pageStr = "0ページ";
			}else{
				pageStr += "ページ";
			}
			_thmObject.getTextObject(3).setText(pageStr);
		}
	}

	/**
	 * テキストの位置をセットする
	 * @param threadStatus
	 */
	@Override
	public void setTextPosition(CyThumbnailLineStatus threadStatus){

		CyListStatus listStatus = (CyListStatus)threadStatus.getSceneStatus();

		// Half the thumbnail width to the left of center, so adding _thmWidth - iconH below
		// right-aligns the icon.
		float centerXFromR = -(listStatus._thmWidth*0.5f);
		if(_thmObject!=null){
			CyPrimitive area = getAreaSprite();
			float nameY = (area._y
					+ area._h + listStatus._nameY);  //名前の描画位置
			float centerX = area._x;
			float nameH = listStatus._nameH;
			float dateH = nameH * listStatus.mNameFontRateFromH;

			float dataEndY=0;
			float dateSize=0;

			CyThumbnailText object;
			CySprite textSprite;
			CyTexture texture;
			int lineUp = listStatus._lineUp;
			if(lineUp==1){
				lineUp=1;
			}else{
				lineUp=2;
			}
			// Each line advances nameY by the larger of 1.4 dateH and nameH, plus 0.1 dateH
			// between lines or 0.4 dateH after the last. With nameH 20 and rate 0.8, dateH is 16,
			// and two lines move nameY by 22.4 + 1.6 + 22.4 + 6.4 = 52.8.
			for(int i=0; i<lineUp;i++){
				object = _thmObject.getTextObject(i);
				textSprite = object.mSprite;
				texture = object.mTexture;
				if(textSprite!=null){
					textSprite.setRect(
							centerX,
							nameY,
							texture.getWidthRate()*nameH,
							nameH);
				}
				if(dateH*1.4f > nameH){
					nameY+=dateH*1.4f;
				}else{
					nameY+=nameH;
				}
				if(i==lineUp-1){
					nameY+=dateH*0.4f;
				}else{
					nameY+=dateH*0.1f;
				}
			}

			{
				object = _thmObject.getTextObject(2);
				textSprite = object.mSprite;
				texture = object.mTexture;
				dateSize = listStatus._nameH;
				if(textSprite!=null){
					float width = texture.getWidthRate()*dateSize;
					float height;
					// A sub line wider than the area is capped to the area width and its height
					// scaled to keep the aspect ratio: rate 10 at size 20 gives 200, and an area
					// width of 150 gives 150 by 15.
					if(width > area._w){
						width = area._w;
						height = width/texture.getWidthRate();
					}else{
						height = dateSize;
					}
					textSprite.setRect(
							centerX,
							nameY,
							width,
							height);
				}
				//ボタンの位置
				{
					if(dateH*1.4f > nameH){
						nameY+=dateH*1.4f;
					}else{
						nameY+=nameH;
					}
					nameY+=dateH*0.1f;
					dataEndY = nameY;
				}
			}

			//アイコン
			float iconH = listStatus._contentMenuSize;
			// The icon row starts where the sub line's spacing ends.
			float iconY = dataEndY;
			CyPlacementSprite2 textSprite2 = getIconSprite();
			{
				if(textSprite2 != null){
					CySprite s = (CySprite)textSprite2.getSprite1();
					//アイコン背景
					s.setRect(
							0,
							0,
							iconH,
							iconH);
					//アイコン
					s = (CySprite)textSprite2.getSprite2();
					float iconSizeRate =0.7059f;
					float iconSize2 = iconH * iconSizeRate;
					// Offsetting by half the size difference on both axes centers the inner icon
					// inside the iconH square background.
					float iconY2 = (iconH - iconSize2) * 0.5f;
					s.setRect(
							iconY2,
							iconY2,
							iconSize2,
							iconSize2);

					textSprite2.setPosition(
							centerXFromR + listStatus._thmWidth - iconH,
							iconY);
				}
			}
			CySprite buttonSprite = _thmObject.getButtonIconSprite();
			CyThumbnailText buttonText = _thmObject.getTextObject(3);
			{
				// Without an icon sprite the button is collapsed to zero size.
				if(buttonSprite != null && textSprite2 == null){
					buttonSprite.setSize(0, 0);
				}
			}

			//ボタン日付テキスト、赤ポチ
			{
				textSprite = buttonText.mSprite;
				if(textSprite != null){
					CyThmCustomDateObject customDateObject = _thmObject.getCustomDateObject();
					texture = buttonText.mTexture;
					{
						float dateX = centerX;
						if(getTextStatus(3, threadStatus).getFontSize()
								== listStatus.getNameTextStatus().getFontSize()){
							dateSize = listStatus._nameH;
						}else{
							//通常文字
							dateSize = listStatus._dateH;
						}
						//座標設定
						float y = iconY; //アイコンの上端
						y += (iconH - dateSize) * 0.5f; //アイコンの上下中央配置
						//赤ポチサイズを事前設定
						customDateObject.setDateRedPointSizeWithCreateWithNameH(
								listStatus, listStatus._nameH);

						float width = dateSize * texture.getWidthRate();
						//テキストと赤ポチのエリア確保
						float blankWidth = customDateObject.calcRedPointWidthArea(listStatus);
						//テキストと赤ポチの合計幅
						float totalWidth = width + blankWidth;

						// When the text is wider than the area minus 0.9 iconH, text and red point
						// are scaled together to fit. With area width 200 and iconH 40, 164 is
						// available; width 180 plus 20 for the red point gives rate 0.82 and width
						// 147.6.
						if(width > area._w - (iconH * 0.9f)){
							float rate = (area._w -(listStatus._contentMenuSize * 0.9f))
									/totalWidth;
							width *= rate;
							dateSize *= rate;
							//所定のサイズ以上ならピッタリになるように縮小
							//文字の横幅と赤ポチも縮小して計算し直し
							customDateObject.setDateRedPointSizeWithCreateWithNameH(
									listStatus, listStatus._nameH * rate);
						}
						//赤ポチサイズを再設定後に座標設定
						textSprite.setRect(dateX, y, width, dateSize);
						// The red point is positioned from the text sprite's final rectangle, so
						// it must follow setRect.
						customDateObject.setDateRedPointPosition(listStatus, textSprite);
					}
				}
			}

			//ボタン座標設定
			if(buttonSprite != null && textSprite2 != null){
				CySprite imageSprite = (CySprite)textSprite2.getSprite1();
				// With _lineUp at most 2, the button is sized to 0.65 iconH with the texture's
				// aspect ratio and centered in the icon row; otherwise it is hidden.
				if(listStatus._lineUp <= 2){
					float addWidth=0;
					CyTexture texture2 = buttonSprite.getTexture();
					float rate = 0.65f; //ボタンの縦サイズ
					buttonSprite.setHeight(iconH * rate);
					buttonSprite.setWidth(buttonSprite._h*texture2.getWidthRate());
					buttonSprite.setY(
							textSprite2._y
							+ imageSprite._y
							+ (iconH-buttonSprite._h)*0.5f
							);

					// Start from the area's right edge, leaving a 0.9 iconH gap for the icon and a
					// 0.8 iconH right margin.
					float x = area._x + area._w;
					x = x
						- iconH*0.9f //アイコンとの隙間
						- buttonSprite._w
						- iconH*0.8f; //右余白
					if(textSprite != null){
						{
							float temp;
							if(textSprite==null){
								temp = 0;
							}else{
								temp = textSprite._x + textSprite._w;
								addWidth = textSprite._w;
							}

							//このままのx位置だと日付に掛かる場合
							if(x < ((area._w-(iconH*0.9f)-addWidth)-buttonSprite._w) * 0.5f + temp){
								//日付より後ろになるようにx位置補正
								x = temp + ((area._w-(iconH*0.9f)-addWidth)-buttonSprite._w)*0.5f;
							}

						}
					}

					buttonSprite.setX(x);
				}else{
					//_lineUpが3以上なら消す
					buttonSprite.setSize(0,0);
				}

			}

			// Cleared only when a thumbnail object existed and was laid out.
			_thmObject._needsTextPosition = false;
		}
	}

	@Override
	public void setTextAlpha(byte targetAlpha){
		super.setTextAlpha(targetAlpha);
		// Runs after the base alpha update so the fixed color is applied last.
		setTextAlphaSub();
	}
	/**
	 * エクストラの場合にテキストの色フィルタを設定する
	 */
	private void setTextAlphaSub() {
		if(_content.isEx() && _thmObject!=null){
			{
				CySprite s=_thmObject.getTextObject(3).mSprite;
				if(s != null){
					//固定色にする
					s.setRGBOne(
							(byte)0x7D,
							(byte)0x88,
							(byte)0x8E);
				}
			}
		}
	}


	@Override
	public void onRefreshScreenList(CyTextureLoaderForApplication textureLoaderForApplication, CyThumbnailLineStatus threadStatus){
		// Cleared before the base refresh so the next setTextString rebuilds all text instead of
		// refreshing only the page line.
		_nameText=null;
		_dateText=null;
		super.onRefreshScreenList(textureLoaderForApplication, threadStatus);
	}
}
