/*
 * Shows one row of an edit-mode list of purchased content and tracks whether that row is selected.
 * It lays out the cover panel, its shadow, the name and date text, an optional third text, a
 * top-right icon and an icon sprite. It keeps a selection byte that is either 0 or 3. A check box
 * shows that byte, and the check box is taken from the list status's check-box pool in
 * createObjectInDrawList and handed back in removeObjectWithoutDrawList. While no box is held,
 * selection changes only update the byte, which is applied when a box is next taken. setRect,
 * setTextPosition and setNameX do the layout, and onRefreshScreenList runs them again in order
 * after a screen refresh.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailObjectText3;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;

public class CyBuyedEditCategoryThumbnail extends CyListThumbnail
{
	//ステータス
	private byte _isEditSelectByte = 0;
	/**
	 * Null whenever the row is out of the draw list; every use checks for null first.
	 */
	private CyListCheckBox _checkBox = null;


	public CyBuyedEditCategoryThumbnail(int thumbnailKey, CyThumbnailLineStatus lineStatus, CyContent contentConfig)
	{
		super(thumbnailKey, lineStatus, contentConfig);
	}


	@Override
	public boolean needsCreateObjectInDrawList()
	{
		return (_checkBox == null || _thumbnailShadow == null);
	}

	@Override
	public void createObjectInDrawList(CyApplicationViewController controller, CyThumbnailLineStatus lineStatus, byte status)
	{
		super.createObjectInDrawList(controller, lineStatus, status);
		CyListStatus listStatus = (CyListStatus)(lineStatus.getSceneStatus());

		if(_checkBox == null)
		{
			// The pooled box is initialised from the current byte and recoloured, so a selection
			// made while the row was off-screen shows as soon as the box appears.
			_checkBox = listStatus.getCheckBoxStatus().getWithInit(_isEditSelectByte);
			this.setEditColor();
		}

		// The shadow width is 4% of the cover height, e.g. a height of 200 gives 8.
		float shadowW = listStatus._thmHeight * 0.04f;
		_thumbnailShadow.setRect(shadowW, _drawPanel._x, _drawPanel._y, _drawPanel._w, _drawPanel._h);
	}


	@Override
	public boolean needsRemoveObjectWithoutDrawList()
	{
		// True while either object still exists; only the check box is released here, after the
		// super call.
		return (_checkBox != null || _thumbnailShadow != null);
	}

	@Override
	public void removeObjectWithoutDrawList(CyApplicationViewController controller, CySceneStatus listStatus)
	{
		super.removeObjectWithoutDrawList(controller, listStatus);

		if(_checkBox != null)
		{
			((CyListStatus)listStatus).getCheckBoxStatus().addRecycleCheckbox(_checkBox);
			// Clearing the field after recycling makes needsCreateObjectInDrawList report true
			// again and stops the pooled box from being drawn by two rows.
			_checkBox = null;
		}
	}




	@Override
	public boolean createRightUpSprite(CyThumbnailLineStatus lineStatus)
	{
		if(_thmObject != null)
		{
			// Returns false before requestThumbnail has built the thumbnail object.
			return _thmObject.createBuyedDownloadFinishIcon(lineStatus, this);
		}
		else
		{
			return false;
		}
	}


	@Override
	public void requestThumbnail(CyThumbnailLineStatus lineStatus)
	{
		if( _thmObject == null)
		{
			// Built only on the first request, and the content reference is retained only at that
			// moment, so repeated requests do not raise the count.
			_thmObject = new CyThumbnailObjectText3(_content, lineStatus, true);
			_content.retainThmReference();

			CyListStatus listStatus = (CyListStatus)(lineStatus.getSceneStatus());
			this.changeIconSprite(listStatus, true);
		}
	}

	@Override
	public byte checkTouchType(float touchX, float touchY, int beforeTouchType, CySceneStatus listStatus)
	{
		// Y relative to the row top; only values strictly between 0 and _listPanelHeight count as
		// hits.
		float logicalY = (float)(touchY - _y);

		CyListStatus logicalListStatus = (CyListStatus)(listStatus);
		if(logicalY > 0.0f && logicalY < logicalListStatus._listPanelHeight)
		{
			//新刊はタッチ対象外
			if(_content.isNewBook() == true)
			{
				return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
			}
			else
			{
				return CySceneConfig.CY_TOUCHVIEWTYPE_EDIT;
			}
		}
		else
		{
			return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
		}
	}


	@Override
	public byte getIsEditTouch()
	{
		//選択中かどうかで返すタッチ種別を変える
		if(_isEditSelectByte != 0)
		{
			return 1;
		}
		else
		{
			return 64;
		}
	}

	//選択状態に
	@Override
	public void setIsEditSelect(boolean isSelect, CyListStatus listStatus)
	{
		if(isSelect)
		{
			// A call that asks for the state already held does nothing. Without a check box only
			// the byte changes.
			if(_isEditSelectByte != 3)
			{
				_isEditSelectByte = 3;
				if(_checkBox != null)
				{
					listStatus.getCheckBoxStatus().refresh(_checkBox, _isEditSelectByte);
					this.setEditColor();
				}
			}
		}
		else
		{
			if(_isEditSelectByte != 0)
			{
				_isEditSelectByte = 0;
				if(_checkBox != null)
				{
					listStatus.getCheckBoxStatus().refresh(_checkBox, _isEditSelectByte);
					this.setEditColor();
				}
			}
		}
	}

	//コンテンツの選択状態に応じて選択状態をセットする
	@Override
	public boolean setIsEditSelectFromContent(CyListStatus listStatus)
	{
		int changeTo;
		if(_content.isSelectedOnEdit() == true)
		{
			changeTo = 3;
		}
		else
		{
			changeTo = 0;
		}

		// Returns true only on a real change, e.g. content selected while the byte is 0 sets 3 and
		// returns true, and a second call returns false.
		if(_isEditSelectByte != changeTo)
		{
			_isEditSelectByte = (byte)changeTo;
			if(_checkBox != null)
			{
				listStatus.getCheckBoxStatus().refresh(_checkBox, _isEditSelectByte);
				this.setEditColor();
			}
			return true;
		}
		else
		{
			return false;
		}
	}


	@Override
	public boolean isEditAnySelect()
	{
		if(_isEditSelectByte != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	@Override
	public boolean isEditAllSelect()
	{
		if(_isEditSelectByte == 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}



	//描画
	@Override
	public void drawForList(CyGraphicSystem graphicSystem, boolean onScissor)
	{
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		graphicSystem.draw(_drawPanel);

		if(_checkBox != null)
		{
			_checkBox.drawCheckBox(graphicSystem);
		}

		if(_thmObject != null)
		{
			_thmObject.drawRanking(graphicSystem);
			if(this.needsBookFormatDraw() == true)
			{
				_thmObject.drawBookFormatIcon(graphicSystem);
			}
			_thmObject.drawStateList(graphicSystem);

			if(this.isSettedText())
			{
				CyPlacementSprite2 sprite2 = this.getIconSprite();
				// Blank content never draws the icon sprite.
				if(sprite2 != null && _content.isBlank() == false)
				{
					sprite2.draw(graphicSystem);
				}

				if(this.isRightUpDraw() == true)
				{
					_thmObject.drawRightUpSprite(graphicSystem);
				}
			}
			_thmObject.drawText(graphicSystem);

			graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			_thmObject.drawTextColor(graphicSystem);
		}
	}



	//アルファを設定。主に追加アニメーションや色指定に使用
	@Override
	public void setAlpha(byte alpha)
	{
		super.setAlpha(alpha);
		// Recolours only when selected; for an unselected row the box keeps the colour the super
		// call leaves.
		if(_isEditSelectByte != 0)
		{
			this.setEditColor();
		}
	}


	//チェック色を変更する
	@Override
	public void setEditColor()
	{
		if(_checkBox == null)
		{
			return;
		}

		// Only byte 3 gives the selected colour.
		if(_isEditSelectByte == 3)
		{
			_checkBox.setColor(true);
		}
		else
		{
			_checkBox.setColor(false);
		}
	}


	//描画枠位置計算
	public void setRect(CyThumbnailLineStatus lineStatus)
	{
		CyListStatus listStatus = (CyListStatus)(lineStatus.getSceneStatus());
		//サムネイルからまず計算する
		float w = listStatus._thmHeight * _texRate;
		float h = listStatus._thmHeight;

		if(w > listStatus._thmWidth)
		{
			w = listStatus._thmWidth;
			h = w / _texRate;
		}

		// x centres the cover on 0. sideW centres it vertically, e.g. (100 - 85.7) / 2 ≈ 7.1 below
		// _thmStart.
		float x = -w * 0.5f;
		float sideW = (listStatus._thmHeight - h) * 0.5f;
		float y = listStatus._thmStart + sideW;

		_drawPanel.setRect(x, y, w, h);
		if(_thumbnailShadow != null)
		{
			float shadowW = listStatus._thmHeight * 0.04f;
			_thumbnailShadow.setRect(shadowW, x, y, w, h);
		}

		// Sizes are confirmed before the state position; confirmRightUpSize does nothing in this
		// list.
		this.confirmStateSize(lineStatus);
		this.confirmRightUpSize(lineStatus);
		this.confirmStatePosition(lineStatus);

		// Called even when _checkBox is null.
		listStatus.getCheckBoxStatus().setPositionCanNull(_checkBox, _isEditSelectByte);
	}





	public boolean setThumbnail(CyThumbnailLineStatus lineStatus)
	{
		// Name placement is refreshed only when the super call reports success.
		if(super.setThumbnail(lineStatus) == true)
		{
			this.setNameX((CyListStatus)(lineStatus.getSceneStatus()));
			return true;
		}
		else
		{
			return false;
		}
	}

	//描画枠位置
	@Override
	public void setTextPosition(CyThumbnailLineStatus  lineStatus)
	{
		CyListStatus listStatus = (CyListStatus)(lineStatus.getSceneStatus());

		// Set when a clipped text gets a new colour primitive, so setEditColor runs once at the
		// end.
		boolean changeColor = false;
		//タイトルとデータ
		if(_thmObject != null)
		{

			CyThumbnailIconInTextLine iconText = _thmObject.getTextLineIcon();
			if(iconText != null)
			{
				iconText.setSize(listStatus);
			}

			CyThumbnailText nameText = _thmObject.getNameTextObject();
			CyThumbnailText dateText = _thmObject.getDateTextObject();

			CySprite nameSprite = nameText.mSprite;
			CySprite dateSprite = dateText.mSprite;
			CySprite text3Sprite = _thmObject.getText3Sprite();

			CyTexture dateTex = dateText.mTexture;
			CyPrimitive prim4 = dateText.mColor4;

			float leftFix = 0.0f;
			if(iconText != null)
			{
				if(dateSprite != null)
				{
					// The date moves right by the line icon's width, but only when both the icon
					// and a date sprite exist.
					leftFix = iconText.getDateLeftFix(listStatus);
				}
			}

			float nameTextW = listStatus._textAreaW - listStatus._thmSideOffset;
			// The text starts right of the centred cover's right edge (half its width) plus one
			// side offset.
			float nameX = listStatus._thmWidth * 0.5f + listStatus._thmSideOffset;



			//テキスト3の分だけ日付の幅を詰める
			float textOffset;
			float menuMinX;
			if(text3Sprite != null)
			{
				// Example: safe width 1000, _allFixX 20, side offset 10 and text3 width 80 give
				// textOffset 100 and menuMinX 880.
				textOffset = listStatus._thmSideOffset * 2.0f + text3Sprite._w;
				menuMinX = listStatus._safeWidth - listStatus._allFixX - textOffset;

				text3Sprite.setPosition(menuMinX, listStatus._text3Y);
			}
			else
			{
				menuMinX = listStatus._safeWidth - listStatus._allFixX;
				textOffset = 0.0f;
			}

			//右上アイコン
			CyPlacementSprite2 menuSprite2 = _thmObject._rightUpSprite;
			if(menuSprite2 != null)
			{
				float menuX = listStatus.getFixWidthForKMBRightUpIcon(menuMinX);
				menuSprite2.setPosition(menuX, listStatus._contentMenuY);

				//タイトルとデータの追加オフセット
				textOffset += (menuMinX - menuSprite2._x);

				//枠
				CySprite shikakuSprite = (CySprite)(menuSprite2.getSprite1());
				shikakuSprite.setSize(listStatus._contentMenuSize, listStatus._contentMenuSize);

				//内の図
				CySprite ativeSprite = (CySprite)(menuSprite2.getSprite2());
				// The inner figure is 61% of the frame height, with width from its aspect rate,
				// centred in the frame; a size of 50 gives h2 = 30.5.
				float h2 = listStatus._contentMenuSize * 0.61f;
				float w2 = ativeSprite.getWidthRate() * h2;
				ativeSprite.setRect((listStatus._contentMenuSize - w2)*0.5f, (listStatus._contentMenuSize - h2)*0.5f, w2, h2);

			}

			if(nameSprite != null)
			{
				nameSprite.setY(listStatus._nameY);
				nameSprite.setHeight(listStatus._nameH);

				this.setNameX(listStatus);
			}

			//日付テクスチャ

			float dateY = listStatus._dateY;
			if(dateSprite != null)
			{
				float dateH = listStatus._dateH;
				float dateW;
				// A zero-height texture gives width 0 instead of a rate computed from it. Other
				// widths are truncated to whole units.
				if(dateTex._height == 0)
				{
					dateW = 0.0f;
				}
				else
				{
					dateW = dateH * dateTex.getWidthRate();
					dateW = (int)dateW;
				}


				// Without text3 only leftFix is taken off, so textOffset from the menu icon has no
				// effect here.
				float checkNameTextW = nameTextW - leftFix;
				if(text3Sprite != null)
				{
					checkNameTextW -= (textOffset + listStatus._thmSideOffset*1.5f);
				}

				if(dateW > checkNameTextW)
				{
					// The UV end is scaled from screen width to texels, e.g. texture height 32,
					// dateH 16 and 100 available give 200 texels. The primitive is created only
					// once.
					dateSprite.setUVX2(dateTex._height / dateH * checkNameTextW);
					dateW = checkNameTextW;
					if(prim4 == null)
					{
						prim4 = dateText.createColor4();
						changeColor = true;
					}
				}
				else
				{
					// When the date fits, the full texture is shown and the primitive is dropped.
					dateSprite.setUVX2(dateTex._width);
					dateText.setNullColor4();
				}

				float dateX = leftFix + nameX;
				dateSprite.setPosition(dateX, dateY);
				dateSprite.setSize(dateW, dateH);
				dateSprite.setUVY2(dateTex._height);

				if(prim4 != null)
				{
					float checkSize = listStatus._dateH * 0.85f;
					// The primitive sits 85% of dateH before the panel's right edge, but never
					// left of the text's end minus that size. It is dateH square.
					prim4.setX(_drawPanel._x + _drawPanel._w - checkSize);
					float checkOffX = dateSprite._x + dateW - checkSize;
					if(prim4._x < checkOffX)
					{
						prim4.setX(checkOffX);
					}

					prim4.setY(dateSprite._y);
					prim4.setSize(dateH, dateH);
				}
			}


			//行内アイコン
			if(iconText != null)
			{
				iconText.setX(nameX, listStatus);
				iconText.setY(dateY, listStatus);
			}

			//ブッククターゲットの吹き出し
			CyPlacementSprite2 sp = this.getIconSprite();
			if(sp != null)
			{
				float contentW = listStatus._contentMenuSize;
				CySprite shikakuSprite = (CySprite)(sp.getSprite1());
				shikakuSprite.setRect(listStatus._contentMenuX, listStatus._contentMenuY,
						contentW, contentW);

				// The inner sprite is 70.59% of the square menu size, and one offset centres it on
				// both axes.
				float w2 = contentW * 0.7059f;
				CySprite ativeSprite = (CySprite)(sp.getSprite2());

				float offX = (contentW - w2) * 0.5f;
				ativeSprite.setRect(listStatus._contentMenuX + offX, listStatus._contentMenuY + offX, w2, w2);
			}


			// Cleared only when a thumbnail object exists; without one, nothing is positioned.
			_thmObject._needsTextPosition = false;
		}

		if(changeColor == true)
		{
			setEditColor();
		}
	}



	//名前とステートスプライトの位置調整
	private void setNameX(CyListStatus listStatus)
	{
		boolean changeColor = false;

		if(_thmObject != null)
		{
			CyThumbnailText nameText = _thmObject.getNameTextObject();
			CySprite nameSprite = nameText.mSprite;
			CyTexture nameTex = nameText.mTexture;
			CyPrimitive prim4 = nameText.mColor4;

			if(nameSprite != null)
			{
				float nameX = listStatus._thmWidth * 0.5f + listStatus._thmSideOffset;

				float checkW = listStatus._textAreaW - listStatus._thmSideOffset;

				CySprite text3Sprite = _thmObject.getText3Sprite();

				if(text3Sprite != null)
				{
					// Takes off text3 width, two side offsets and another 1.5; unlike the date, it
					// ignores the top-right icon shift.
					checkW -= (listStatus._thmSideOffset + text3Sprite._w + listStatus._thmSideOffset);

					float fixW = listStatus._thmSideOffset * 1.5f;
					checkW -= fixW;
				}

				float nameW;

				float nameH = listStatus._nameH;
				if(nameTex._height == 0)
				{
					nameW = 0.0f;
				}
				else
				{
					nameW = nameH * nameTex.getWidthRate();
					nameW = (int)nameW;
				}


				float changeName;
				if(nameW > checkW)
				{
					// Same texel scaling as the date clip, using the name texture.
					float useRate = nameTex._height / nameH;
					nameSprite.setUVX2(useRate * checkW);
					changeName = checkW;


					if(prim4 == null)
					{
						prim4 = nameText.createColor4();
						changeColor = true;
					}
				}
				else
				{
					nameSprite.setUVX2(nameTex._width);
					changeName = nameW;
					nameText.setNullColor4();
				}


				nameSprite.setX(nameX);
				nameSprite.setWidth(changeName);
				nameSprite.setUVY2(nameTex._height);

				if(prim4 != null)
				{
					float checkSize = listStatus._nameH * 0.85f;
					prim4.setX(_drawPanel._x + _drawPanel._w - checkSize);
					float checkOffX = nameSprite._x + changeName - checkSize;
					if(prim4._x < checkOffX)
					{
						prim4.setX(checkOffX);
					}

					prim4.setY(nameSprite._y);
					prim4.setSize(nameH, nameH);
				}

			}

		}

		if(changeColor == true)
		{
			setEditColor();
		}
	}


	//右上アイコンのサイズ変化後に位置を変化させる
	@Override
	public void fixWhenAfterRightUp(CyThumbnailLineStatus lineStatus)
	{
		// A change in the top-right icon size shifts the text, so the whole text layout is rerun.
		this.setTextPosition(lineStatus);
	}


	@Override
	public void requestText(CyThumbnailLineStatus lineStatus, boolean isNeedClear)
	{
		// The text string is set before the thumbnail object is asked to build the text.
		this.setTextString(lineStatus);
		if(_thmObject != null)
		{
			_thmObject.requestTextForList(lineStatus, isNeedClear, this);
		}
	}


	@Override
	public boolean needsBookFormatDraw()
	{
		// The format icon is drawn only with a line icon and a text load state of 2.
		if(this.getTextLineIcon() != null && this.getTextLoad() == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isRightUpDraw()
	{
		if(_thmObject != null)
		{
			// A _rightUpSelect of 64 means nothing is drawn at the top right.
			if(_thmObject._rightUpSelect != 64)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}





	@Override
	public void onRefreshScreenList(CyTextureLoaderForApplication loader, CyThumbnailLineStatus lineStatus)
	{
		super.onRefreshScreen(loader, lineStatus, false);


		if(_checkBox != null)
		{
			_checkBox.onRefreshScreen();
		}

		// When text loading has started, the text is cleared, the frame is recomputed and the text
		// is requested again. It passes whether text had been set. setTextPosition always runs
		// last, after the new rect.
		if(this.getTextLoad() != 0)
		{
			boolean withText = this.isSettedText();
			this.clearText(loader);
			this.setRect(lineStatus);
			this.requestText(lineStatus, withText);
		}
		else
		{
			this.setRect(lineStatus);
		}
		this.setTextPosition(lineStatus);
	}





	@Override
	public boolean canRequestTextSkip()
	{
		return false;
	}
	@Override
	public boolean needsCreateFileSizeText()
	{
		return true;
	}
	@Override
	public boolean shouldFixText()
	{
		return false;
	}
	@Override
	public void confirmRightUpPosition(CyThumbnailLineStatus lineStatus)
	{
		//リストでは変更しない
	}
	@Override
	public void confirmRightUpSize(CyThumbnailLineStatus lineStatus)
	{
		//リストでは変更しない
	}
}
