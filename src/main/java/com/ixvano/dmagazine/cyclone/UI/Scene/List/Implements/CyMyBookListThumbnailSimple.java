/*
 * Draws and hit-tests one row of a simplified my-book list: a thumbnail panel on the left, name
 * and date text to its right, and a content-menu square with an optional right-up icon. Layout
 * comes from CyListStatus. setRect sizes the panel, an optional article background, a full-row
 * select highlight and the shadow. setTextPosition and setNameX then fit the text into the
 * remaining width and add a trim overlay when text is cut. Edit selection is held in
 * _animationCount, running from 0 to 33, and setEditColor turns its ratio into highlight, panel,
 * background and text colors; methods that change the count, alpha or overlays call it to reapply
 * them.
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
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;

/**
 * シンプル版MyBookでのサムネイル表示クラス
 */
public class CyMyBookListThumbnailSimple extends CyListThumbnail {
	public CyMyBookListThumbnailSimple(int pIndex, CyThumbnailLineStatus pThumbnailListStatus, CyContent pContent) {
		super(pIndex, pThumbnailListStatus, pContent);
		
		// Article mode is read once here from the scene status; setRect may still drop the article
		// background for a single layout when the texture is too wide.
		_isArticle = ((CyListStatus)pThumbnailListStatus.getSceneStatus())._isArticle;
		
		// The article background is created lazily in setRect, only for article rows.
		_drawBack = null;
		_isEditSelect = false;
		// Full-row highlight drawn behind the row; setEditColor gives it zero alpha while
		// _animationCount is 0, so it stays invisible until edit selection.
		_selectBack = new CyPrimitive();
		_selectBack.setAlphaBlendOne((byte)0);
		_animationCount = 0;
	}

	/**
	 * サムネイルを生成し、描画リストに登録する。サムネイルシャドウの設定を行う。
	 */
	@Override
	public void createObjectInDrawList(CyApplicationViewController pApplicationViewController, CyThumbnailLineStatus pThumbnailListStatus, byte pTouchType) {
		// Captured before the super call, so it is true only on the call that creates the shadow.
		boolean needBackColor = (_thumbnailShadow == null);
		super.createObjectInDrawList(pApplicationViewController, pThumbnailListStatus, pTouchType);
		CyPrimitive areaSprite = getAreaSprite();
		// The shadow needs the super call to have created it; its offset is 4% of the thumbnail
		// height, e.g. 2.0 for a height of 50.
		_thumbnailShadow.setRect(
				pThumbnailListStatus.getSceneStatus()._thmHeight * 0.04f, areaSprite._x, areaSprite._y, areaSprite._w, areaSprite._h);
		// setEditColor scales the highlight alpha by the shadow alpha, so a new, partly
		// transparent shadow needs the edit colors applied again.
		if (needBackColor && (_thumbnailShadow.getAlpha() & 0xff) != 255) {
			setEditColor();
		}
	}
	
	/**
	 * 編集時のタッチ判定に使用する値を返す。
	 * 選択アニメーションが最後まで進んでいる場合のみON
	 * @return タッチ判定値
	 */
	@Override
	public byte getIsEditTouch() {
		// Only a fully advanced selection (count 33) returns 1; partway through a fade, or at 0,
		// the result is 64.
		if (_animationCount == 33) {
			return 1;
		}
		return 64;
	}

	/**
	 * タッチ判定を行う。
	 * 編集中の場合は、編集メニューの判定を行う
	 * @param pPointX x座標
	 * @param pPointY y座標
	 * @param beforeTouchType タッチナンバー
	 * @return タッチ判定値（該当無し、詳細ボタン、など）
	 */
	@Override
	public byte checkTouchType(final float pPointX, final float pPointY, final int beforeTouchType, CySceneStatus pSceneStatus) {
		// y is relative to the row top, and the whole test is limited to 0 < y < _listPanelHeight.
		final float y = (float)(pPointY - _y);
		final CyListStatus status = (CyListStatus) pSceneStatus;
		if (y > 0 && y < status._listPanelHeight) {
			if (status.isEditMode()) {
				// New books can't be picked in edit mode, so the touch falls through as NON.
				if (_content.isNewBook()) {
					return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
				}
				// A touch on an unselected row jumps the count to 33 without setting
				// _isEditSelect, so animateColor then fades it back toward 0 as a touch flash.
				if (!_isEditSelect) {
					_animationCount = 33;
					setEditColor();
				}
				return CySceneConfig.CY_TOUCHVIEWTYPE_EDIT;
			}
			float x;
			if (status._isCompact) {
				// In compact layout the viewer zone is a fixed band from the left edge, e.g.
				// thmWidth 100 and side offset 10 give x in [0, 150).
				if (pPointX >= 0 && pPointX < status._thmWidth * 1.3f +status._thmSideOffset * 2) {
					return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
				}
				x = (float)(pPointX - _centerX);
			} else {
				x = (float)(pPointX - _centerX);
				final float backWidth = _drawPanel._w * 0.5f;
				// The non-compact viewer zone is the drawn panel itself, centered on _centerX, so
				// the x range is ±half its width.
				if (x > -backWidth && x < backWidth) {
					if (y > _drawPanel._y && y < _drawPanel._y + _drawPanel._h) {
						return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
					}
				}
			}
			// _centerX + x is the original pPointX, so this tests the absolute point against the
			// text column: right of the thumbnail column and left of the safe width.
			if (_centerX + x > status._thmWidth + status._thmSideOffset * 2 && x + _centerX < status._safeWidth) {
				if (status._isCompact) {
					//コンパクト版ではタッチ出来る場所が固定
					if (y > status._contentMenuY - status._contentMenuSize * 0.5f) {
						// x here is relative to _centerX, like the menu coordinates; the menu zone
						// starts halfway across the download gap plus one menu size.
						final float rightUpStart = status._contentMenuX + (status.getDownloadXForMoreSimpleRead() + status._contentMenuSize) * 0.5f;
						if (x >= rightUpStart) {
							return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
						}
						if (isRightUpDraw()) {
							if (x >= rightUpStart + status.getDownloadXForMoreSimpleRead()) {
								return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
							}
						}
					}
				} else {
					if (x > status._contentMenuX && x < status._contentMenuX + status._contentMenuSize) {
						if (y > status._contentMenuY && y < status._contentMenuY + status._contentMenuSize) {
							return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
						}
						// Below or above the menu square in the same column, the right-up icon is
						// hit using its back sprite's offset plus the placement sprite's y.
						if (isRightUpDraw()) {
							if (_thmObject != null) {
								 CyPlacementSprite2 iconSprite = _thmObject._rightUpSprite;
								 CySprite back = ((CySprite)iconSprite.getSprite1());
								 float backY = back._y + iconSprite._y;
								if (y > backY && y < backY + back._h) {
									return CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
								}
							}
						}
					}
				}
				// Any other point in the text column opens the introduction.
				return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
			}
		}
		return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
	}
	
	/**
	 * リクエストをキャンセルする
	 */
	@Override
	public void cancelRequest(final CyTextureLoaderForApplication pLoader, CySceneStatus pSceneStatus) {
		// _thmObject is checked before super runs, so the recolor follows only when an object
		// existed at the time of the call.
		if (_thmObject == null) {
			super.cancelRequest(pLoader, pSceneStatus);
		} else {
			super.cancelRequest(pLoader, pSceneStatus);
			setEditColor();
		}
	}
	
	/**
	 * 編集用に、選択状態を設定する。
	 * @param pIsSelect 選択状態を設定
	 */
	@Override
	public void setIsEditSelect(final boolean pIsSelect, CyListStatus pThumbnailListStatus) {
		// Selecting snaps the count straight to 33 with no fade-in, and it recolors only when the
		// count changes.
		if (pIsSelect) {
			_isEditSelect = true;
			if (_animationCount != 33) {
				_animationCount = 33;
				setEditColor();
			}
		} else {
			// Deselecting also snaps the count to 0, so a fade in animateColor is left only after
			// a touch in checkTouchType.
			if (_isEditSelect || _animationCount != 0) {
				_isEditSelect = false;
				_animationCount = 0;
				setEditColor();
			}
		}
	}
	
	@Override
	public boolean setIsEditSelectFromContent(CyListStatus pThumbnailListStatus) {
		// Syncs the row with the content's edit selection and returns true only when the flag
		// actually changed, so callers can tell whether a redraw is needed.
		boolean isSelect = _content.isAnySelectedOnEdit();
		if (_isEditSelect != isSelect) {
			setIsEditSelect(isSelect, pThumbnailListStatus);
			return true;
		}
		return false;
	}

	/**
	 * 削除対象になっているかを返す
	 * @return 削除対象になっているかの返値
	 */
	@Override
	public boolean isEditAnySelect() {
		// isEditAllSelect returns this same flag, since the row has a single selection state.
		return _isEditSelect;
	}

	/**
	 * 編集系のすべてが選択されているかを返す
	 * @return すべて選択されているかの返値
	 */
	@Override
	public boolean isEditAllSelect() {
		return _isEditSelect;
	}

	/**
	 * 色の設定（アニメーション中以外）
	 * @param pIsSelect 選択されているかのフラグ
	 */
	@Override
	public void setColor(final boolean pIsSelect) {
		// While edit-selected, the base class coloring is bypassed; the object color is written
		// and recolored only when it differs, which avoids setEditColor on every call.
		if (_isEditSelect) {
			if (_thmObject != null) {
				if (pIsSelect) {
					if (_thmObject._color != 6120) {
						_thmObject._color = 6120;
						setEditColor();
					}
				} else {
					if (_thmObject._color != 10200) {
						_thmObject._color = 10200;
						setEditColor();
					}
				}
			}
		} else {
			super.setColor(pIsSelect);
		}
	}
	
	/**
	 * サムネイルに関するアニメーション処理を行う（フェード）
	 */
	@Override
	public boolean animateColor(int pAnimationMode, CySceneStatus pSceneStatus) {
		// The base animation runs first; the selection fade then forces a true result while frames
		// remain.
		boolean ret = super.animateColor(pAnimationMode, pSceneStatus);
		if (!_isEditSelect) {
			// Mode 7 leaves the fade count untouched; any other mode moves it one step from 33
			// toward 0 per call.
			if (pAnimationMode != 7) {
				if (_animationCount > 0) {
					ret = true;
					_animationCount -= 1;
					if (_animationCount == 0) {
						_animationCount = 0;
					}
					setEditColor();
				}
			}
		}
		return ret;
	}
	
   	/**
   	 * 影情報を描画バッファに送る。
   	 */
    @Override
    public void addShadowBuffer(CyGraphicSystem pGraphicSystem) {
    	// Order is shadow, then select highlight, then article background; the highlight is always
    	// queued, but at count 0 it has zero alpha.
    	if (_thumbnailShadow != null) {
			_thumbnailShadow.addBuffer(pGraphicSystem);
    	}
    	pGraphicSystem.addBuffer(_selectBack);
		if (_drawBack != null) {
	    	pGraphicSystem.addBuffer(_drawBack);
		}
    }

    /**
     * リスト状態の描画
     * @param pGraphicSystem 描画用のグラフィックシステム
     * @param pBuySample 購入機能のイワゼロ向けフラグ
     */
    @Override
    public void drawForList(CyGraphicSystem pGraphicSystem, boolean pBuySample) {
		// Panel drawing relies on the ONE blend type, set explicitly here before the first draw.
		pGraphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
    	pGraphicSystem.draw(_drawPanel);
		if (_thmObject != null) {
			_thmObject.drawRanking(pGraphicSystem);

			if (needsBookFormatDraw()) {
				_thmObject.drawBookFormatIcon(pGraphicSystem);
			}
			_thmObject.drawStateList(pGraphicSystem);
			// The state icon waits until the text has been set, is skipped for right-up type 3,
			// and is never drawn for blank content.
			if (isSettedText()) {	//初回のテクスチャロード時に複数のテクスチャロードが終了していない場合は開かない
				if (_thmObject._rightUpType != 3) {
					final CyPlacementSprite2 iconSprite = getIconSprite();
					if (iconSprite != null) {
						if (!_content.isBlank()) {
							iconSprite.draw(pGraphicSystem);
						}
					}
				}
			}
			if (isRightUpDraw()) {
				_thmObject.drawRightUpSprite(pGraphicSystem);
			}

			_thmObject.drawText(pGraphicSystem);
			// The blend type is set again so drawTextColor doesn't depend on state left by the
			// calls before it.
			pGraphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			_thmObject.drawTextColor(pGraphicSystem);
		}
    }

	/**
	 * アルファを設定する（変化がないエリアに関しても変更必要）。
	 * 0〜255で、255で完全表示、0で完全透明（非表示の判定あり）
	 */
	@Override
	public void setAlpha(final byte pAlpha) {
		super.setAlpha(pAlpha);
		if (_drawBack != null) {
			_drawBack.setAlpha(pAlpha);
			// At rest the background gray is 242 scaled by alpha, e.g. alpha 128 gives 128/255*242
			// ≈ 121.
			if (_animationCount == 0) {
				_drawBack.setRGB((byte)((pAlpha & 0xff) / 255.0f * 242.0f));
			} else {
				final float rate = (float)(_animationCount) / 33;
				// The formula reduces to 242 − 21·rate, i.e. 242 at count 0 and 221 at count 33,
				// then it is scaled by the alpha.
				float alphaDraw = 100 * rate + 121 + 121 * (1 - rate);
				_drawBack.setRGB((byte)(alphaDraw * ((pAlpha & 0xff) / 255.0f)));
			}
		}
		// Other colors derived from alpha during a fade must be recomputed, since setEditColor
		// folds the current alpha into the panel and text RGB.
		if (_animationCount > 0) {	//編集中
			setEditColor();
		}
	}

	/**
	 * 編集色に関する設定を行う
	 */
	@Override
	public void setEditColor() {
		// Without a shadow the highlight uses full alpha 255 as its base.
		final int shadowAlpha = _thumbnailShadow == null ? 0xff : _thumbnailShadow.getAlpha() & 0xff;
		final float rate = (float)(_animationCount) / 33;
		final float colorFFRate = 1 - rate;
		// Gray runs from 0 to 200 as the count goes 0→33; colored mixes 255 and 200, e.g. count 16
		// gives 96.97 + 131.36 ≈ 228.
		final float grayColor = 200 * rate;
		final byte gray = (byte)grayColor;
		_selectBack.setColor(gray, gray, gray, (byte)(shadowAlpha * rate));
		final byte colored = (byte)(grayColor + 255 * colorFFRate);
		if (_thmObject != null) {
			final CyPrimitive nameColor4 = _thmObject.getNameTextObject().mColor4;
			final CyPrimitive dateColor4 = _thmObject.getDateTextObject().mColor4;
			if (nameColor4 != null || dateColor4 != null) {
				// At rest the trim overlay's RGB corners 2 and 3 are reset to its own A3 value,
				// restoring the unfaded color.
				if (_animationCount == 0) {
					//編集終了色=本来の文字色 * 1.0fに設定
					if (nameColor4 != null) {
						nameColor4.setRGB(2, nameColor4.getA3());
						nameColor4.setRGB(3, nameColor4.getA3());
					}
					if (dateColor4 != null) {
						dateColor4.setRGB(2, dateColor4.getA3());
						dateColor4.setRGB(3, dateColor4.getA3());
					}
				} else {
					//アニメーション中
					if (nameColor4 != null) {
						// During a fade the corners take colored scaled by A3, e.g. colored 200
						// and A3 255 give 200.
						final byte textAlpha = (byte)((colored & 0xff) * ((nameColor4.getA3() & 0xff) / 255.0f));
						nameColor4.setRGB(2, textAlpha);
						nameColor4.setRGB(3, textAlpha);
					}
					if (dateColor4 != null) {
						final byte textAlpha = (byte)((colored & 0xff) * ((dateColor4.getA3() & 0xff) / 255.0f));
						dateColor4.setRGB(2, textAlpha);
						dateColor4.setRGB(3, textAlpha);
					}
				}
			}
		}
		//色の設定、描画用のアルファをかける
		_drawPanel.setRGB((byte)((colored & 0xff) * ((_drawPanel.getA() & 0xff) / 255.0f)));
		if (_drawBack != null) {	//記事の場合の背景色
			if (_animationCount == 0) {
				// The same article-background gray as in setAlpha, using the background's stored
				// alpha instead of a passed one.
				_drawBack.setRGB((byte)((0xff & _drawBack.getA()) / 255.0f * 242.0f));
			} else {
				float alphaDraw = rate * 100 + 121 + colorFFRate * 121;
				_drawBack.setRGB((byte)(alphaDraw * ((0xff & _drawBack.getA()) / 255.0f)));
			}
		}
	}

	/**
	 * テキストのアルファを設定する
	 * addText時にデフォルトで使用、setAlpha時に個別に使用
	 * @param pAlpha アルファ
	 */
	@Override
	public void setTextAlpha(final byte pAlpha) {
		super.setTextAlpha(pAlpha);
		if (_thmObject != null) {
			// After the base text alpha, an active fade overrides the trim overlay corners; at
			// rest the base values stay.
			if (_animationCount != 0) {
				final CyPrimitive nameColor4 = _thmObject.getNameTextObject().mColor4;
				final CyPrimitive dateColor4 = _thmObject.getDateTextObject().mColor4;
				//アニメーション中
				final float rate = (float)(_animationCount) / 33;
				// Same mix as colored in setEditColor, e.g. count 33 gives 200, then it is scaled
				// by pAlpha.
				final byte gray = (byte)(255 * (1 - rate) + 200 * rate);
				byte textAlpha = (byte)((gray & 0xff) * ((pAlpha & 0xff) / 255.0f));
				if (nameColor4 != null) {
					nameColor4.setRGB(2, textAlpha);
					nameColor4.setRGB(3, textAlpha);
				}
				if (dateColor4 != null) {
					dateColor4.setRGB(2, textAlpha);
					dateColor4.setRGB(3, textAlpha);
				}
			}
		}
	}

	/**
	 * テクスチャサイズを元に、表示メイン（サムネイル出力エリア）の位置を設定する
	 * 上限を設定する
	 * @param pThumbnailListStatus オプション設定
	 */
	@Override
	public  void setRect(final CyThumbnailLineStatus pThumbnailListStatus) {
		final CyListStatus status = (CyListStatus)pThumbnailListStatus.getSceneStatus();
		// _texRate is width over height: the panel fills the row height first, e.g. height 100 at
		// rate 0.7 gives width 70.
		float drawHeight = status._thmHeight;
		float drawWidth = drawHeight * _texRate;
		boolean isArticle = _isArticle;
		// A texture too wide for the column is fit to the column width instead, e.g. width 80 and
		// rate 1.0 give 80×80, and the article background is dropped for it.
		if (drawWidth > status._thmWidth) {
			drawWidth = status._thmWidth;
			drawHeight = drawWidth / _texRate;
			isArticle = false;
		}
			//通常は上下中央
			float offsetX = -drawWidth * 0.5f;
			// The panel is centered vertically in the thumbnail band, e.g. 100 − 80 leaves 10
			// above.
			final float offsetY = status._thmStart + (status._thmHeight - drawHeight) * 0.5f;
			_drawPanel.setRect(offsetX, offsetY,
					drawWidth, drawHeight);
			if (isArticle) {
				//記事の場合、背景色を設定（影も背景の範囲に合わせる）
				offsetX = -status._thmWidth * 0.5f;
				drawWidth = status._thmWidth;
				if (_drawBack == null) {
					_drawBack = new CyPrimitive();
					_drawBack.setRGB((byte)0xf2, (byte)0xf2, (byte)0xf2);
				}
				_drawBack.setRect(offsetX, offsetY, drawWidth, drawHeight);
			} else {
				_drawBack = null;
			}
		// The highlight starts at the left edge of the thumbnail column plus the side offset and
		// covers the safe width for the full row height.
		_selectBack.setX(-(status._thmWidth * 0.5f + status._thmSideOffset));
		_selectBack.setSize(status._safeWidth, status._listPanelHeight);
		if (_thumbnailShadow != null) {
			_thumbnailShadow.setRect(status._thmHeight * 0.04f,
					offsetX, offsetY, drawWidth, drawHeight);
		}

		// Order matters: state sizes first, then the right-up sprite, then state positions, which
		// reads the current animation state.
		super.confirmStateSize(pThumbnailListStatus);	//リスト用の位置で設定
		confirmRightUpSize(pThumbnailListStatus);
		//アニメーション実行状態含めたステータスの適正値にするため必要
		confirmStatePosition(pThumbnailListStatus);
	}
	
	/**
	 * (メイン絵の変更）矢印、メニューの位置、幅を再設定する。
	 */
	@Override
	public void confirmRightUpSize(final CyThumbnailLineStatus pThumbnailListStatus) {
		if (_thmObject != null) {
			final CyPlacementSprite2 rightUpSprite = _thmObject._rightUpSprite;
			if (rightUpSprite != null) {
				final CyListStatus status = (CyListStatus)pThumbnailListStatus.getSceneStatus();
				if (status._isCompact) {
					if (status.isEditMode()) {
						//編集中の場合
						rightUpSprite.setPosition(status._contentMenuX, status._contentMenuY);
					} else {
						// In compact non-edit layout the icon sits one download gap right of the
						// menu; in edit mode it takes the menu's own place.
						rightUpSprite.setPosition(status._contentMenuX + status.getDownloadXForMoreSimpleRead(), status._contentMenuY);
					}
				} else {
					// In non-compact layout the icon's y is a fixed 15.3153% of the row height.
					rightUpSprite.setPosition(status._contentMenuX, status._listPanelHeight * 0.153153f);
				}
				final CySprite rightBack = ((CySprite)rightUpSprite.getSprite1());
				rightBack.setSize(status._contentMenuSize, status._contentMenuSize);
				final CySprite arrow = (CySprite)rightUpSprite.getSprite2();
				// The arrow is 61% of the menu size tall, keeps its texture ratio and is centered,
				// e.g. size 40 and ratio 0.5 give 12.2×24.4 at (13.9, 7.8).
				final float arrowSize = status._contentMenuSize * 0.61f;
				final float arrowWidth = arrow.getWidthRate() * arrowSize;
				arrow.setRect(
						(status._contentMenuSize - arrowWidth) * 0.5f, (status._contentMenuSize - arrowSize) * 0.5f,
						arrowWidth, arrowSize);
			}
		}
	}
	
	/**
	 * 描画時点でまだTextureがとれていない場合など、すべてのTextureが取れた時点で再設定する場合に
	 * サムネイルのみ読み込まれている場合は、サムネイルを再セットする。
	 */
	@Override
	public boolean setThumbnail(final CyThumbnailLineStatus pThumbnailListStatus) {
		// The name width depends on the texture size, so it is refit only when the base class
		// actually set a new thumbnail.
		if (super.setThumbnail(pThumbnailListStatus)) {
			setNameX((CyListStatus)pThumbnailListStatus.getSceneStatus());
			return true;
		}
		return false;
	}

	/**
	 * テキストの位置を再設定する。スクリーン幅に合わせて再設定したい場合に使用
	 */
	@Override
	public void setTextPosition(final CyThumbnailLineStatus pThumbnailListStatus) {
		final CyListStatus status = (CyListStatus)pThumbnailListStatus.getSceneStatus();
		boolean isChangeColor4 = false;
		//フォントの設定を行う。フォントロードまで終わっていない場合は、nullが返る事がある。
		if (_thmObject != null) {
			final CyThumbnailIconInTextLine iconSprite = _thmObject.getTextLineIcon();
			if (iconSprite != null) {
				iconSprite.setSize(status);
			}

			final CyThumbnailText nameTextObject = _thmObject.getNameTextObject();
			final CyThumbnailText dateTextObject = _thmObject.getDateTextObject();
			final CySprite nameText = nameTextObject.mSprite;
			final CySprite dateText = dateTextObject.mSprite;
			final CyTexture dateTexture = dateTextObject.mTexture;
			CyPrimitive color4 = dateTextObject.mColor4;
			// The date shifts right past an inline icon only when both the icon and the date
			// sprite exist.
			final float dateLeftFix = iconSprite != null && dateText != null ? iconSprite.getDateLeftFix(status) : 0;
			// Base text width is the text area minus the menu square and both side offsets.
			final float contentWidth = status._textAreaW - status._contentMenuSize - status._thmSideOffset * 2;
			final float fullWidth = status._thmWidth * 0.5f + status._thmSideOffset;
			if (nameText != null) {
				nameText.setY(status._nameY);
				nameText.setHeight(status._nameH);
				setNameX(status);
			}
			final float dateTextY = status._dateY;
			if (dateText != null) {
				float ww = status._dateH;	//テキストサイズ
				float vv;
				// A zero-height texture gives width 0, avoiding a width from a texture that hasn't
				// loaded.
				if (dateTexture._height == 0) {
					vv = 0;
				} else {
					vv = (int)(dateTexture.getWidthRate() * ww);
				}
				float maxWidth = contentWidth - dateLeftFix;
				// In edit mode the menu column is given to the date unless a compact row shows the
				// right-up icon; in compact non-edit mode the download gap is added instead.
				if (status.isEditMode()) {
					if (!status._isCompact || !isRightUpDraw()) {
						maxWidth += status._contentMenuSize + status._thmSideOffset;	//コンテンツメニューの幅
					}
				} else {
					if (status._isCompact && isRightUpDraw()) {
						maxWidth += status.getDownloadXForMoreSimpleRead();	//コンテンツメニューの幅
					}
				}
				if (vv > maxWidth) {
					//千切れがあれば修正
					vv = maxWidth;
					// The UV edge maps the display width back into texels via height/ww, e.g.
					// texture height 32, ww 16 and maxWidth 100 give 200.
					dateText.setUVX2(dateTexture._height / ww * maxWidth);
					if (color4 == null) {
						// A new trim overlay starts in the current fade gray so it matches the
						// text.
						if (_animationCount == 0) {
							color4 = dateTextObject.createColor4();
						} else {
							final float rate = (float)(_animationCount) / 33;
							final float gray = 255 * (1 - rate) + 200 * rate;
							color4 = dateTextObject.createColor4((short)gray);
						}
						isChangeColor4 = true;
					}
				} else {
					// Text that fits shows the whole texture and drops any trim overlay.
					dateText.setUVX2(dateTexture._width);
					dateTextObject.setNullColor4();
				}
				dateText.setPosition(dateLeftFix + fullWidth, dateTextY);
				dateText.setSize(vv, ww);
				dateText.setUVY2(dateTexture._height);
				if (color4 != null) {
					final float trimW = status._dateH * 0.85f;
					// The overlay is a ww-sized square placed trimW (85% of text height) left of
					// the panel's right edge, but pushed right so it never starts before the text
					// end minus trimW.
					color4.setX(_drawPanel._x + _drawPanel._w - trimW);
					//トンボが最低でも文字の後ろに来るように修正。
					final float trimX = dateText._x + vv - trimW;
					if (color4._x < trimX) {
						color4.setX(trimX);
					}
					color4.setY(dateText._y);
					color4.setSize(ww, ww);
				}
			}
			if (iconSprite != null) {
				iconSprite.setX(fullWidth, status);
				iconSprite.setY(dateTextY, status);
			}
			final CyPlacementSprite2 stateSprite = getIconSprite();
			if (stateSprite != null) {
				final float w = status._contentMenuSize;
				final CySprite stateBack = ((CySprite)stateSprite.getSprite1());
				stateBack.setRect(status._contentMenuX, status._contentMenuY, w, w);
				final CySprite stateShape = (CySprite)stateSprite.getSprite2();
				// The state shape is 70.59% of the menu square and centered, e.g. 40 gives 28.2
				// with a 5.9 inset.
				final float ww = w * 0.7059f;
				stateShape.setRect(status._contentMenuX + (w - ww) * 0.5f, status._contentMenuY + (w - ww) * 0.5f, ww, ww);
			}
			// Clearing this flag marks the layout as done for the current object.
			_thmObject._needsTextPosition = false;
		}
		// A new overlay needs edit colors applied, since it was created after the last
		// setEditColor.
		if (isChangeColor4) {
			//色を修正した場合色設定し直し
			setEditColor();
		}
	}
	
	/**
	 * Nameのみのx位置設定を行う
	 * テクスチャが取れた時に比較しテクスチャサイズを取得できる場合は変更を行う。
	 * @param pThumbnailListStatus オプション設定
	 */
	private void setNameX(final CyListStatus pThumbnailListStatus) {
		boolean isChangeColor4 = false;
		//フォントの設定を行う。フォントロードまで終わっていない場合は、nullが返る事がある。
		if (_thmObject != null) {
			final CyThumbnailText nameTextObject = _thmObject.getNameTextObject();
			final CySprite nameText = nameTextObject.mSprite;
			final CyTexture nameTexture = nameTextObject.mTexture;
			CyPrimitive color4 = nameTextObject.mColor4;
			if (nameText != null) {
				float vv;
				// The name starts right of the thumbnail column, at half its width plus the side
				// offset from the row center.
				float rateW = pThumbnailListStatus._thmWidth * 0.5f + pThumbnailListStatus._thmSideOffset;
				float maxWidth;
					// Only a non-compact row showing the right-up icon gives up the menu column;
					// otherwise only one side offset is removed.
					if (isRightUpDraw() && !pThumbnailListStatus._isCompact) {
						maxWidth = pThumbnailListStatus._textAreaW - pThumbnailListStatus._contentMenuSize - pThumbnailListStatus._thmSideOffset * 2;	//コンテンツメニューの幅
					} else {
						maxWidth = pThumbnailListStatus._textAreaW - pThumbnailListStatus._thmSideOffset;
					}
					float ww = pThumbnailListStatus._nameH;//テキストサイズ
					if (nameTexture._height == 0) {
						vv = 0;
					} else {
						vv = (int)(nameTexture.getWidthRate() * ww);
					}
					// Same cut-off rule as the date: clamp the width, trim the UV by height/ww,
					// and add a trim overlay in the fade gray.
					if (vv > maxWidth) {
						//千切れがあれば修正
						vv = maxWidth;
						nameText.setUVX2(nameTexture._height / ww * maxWidth);
						if (color4 == null) {
							if (_animationCount == 0) {
								color4 = nameTextObject.createColor4();
							} else {
								final float rate = (float)(_animationCount) / 33;
								final float gray = 255 * (1 - rate) + 200 * rate;
								color4 = nameTextObject.createColor4((short)gray);
							}
							isChangeColor4 = true;
						}
					} else {
						nameText.setUVX2(nameTexture._width);
						nameTextObject.setNullColor4();
					}
					// Only x and width are set here; setTextPosition sets the name's y and height.
					nameText.setX(rateW);
					nameText.setWidth(vv);
					nameText.setUVY2(nameTexture._height);
					if (color4 != null) {
						final float trimW = pThumbnailListStatus._nameH * 0.85f;
						color4.setX(_drawPanel._x + _drawPanel._w - trimW);
						//トンボが最低でも文字の後ろに来るように修正。
						final float trimX = nameText._x + vv - trimW;
						if (color4._x < trimX) {
							color4.setX(trimX);
						}
						color4.setY(nameText._y);
						color4.setSize(ww, ww);
					}
			}
		}
		if (isChangeColor4) {
			//色を修正した場合色設定し直し
			setEditColor();
		}
	}
	
	/**
	 * 右上アイコンの位置補正は行わない。
	 */
	@Override
	public void confirmRightUpPosition(final CyThumbnailLineStatus pThumbnailListStatus) {
	}
	
	/**
	 * 右上アイコンの読みこみに関してか、左上（鍵等）に関して、途中で値を参照され、座標修正が必要か返す
	 */
	@Override
	public boolean shouldFixText() {
		return false;
	}
	
	/**
	 * 右上アイコンの設定後にテキストの位置を再設定する。
	 *
	 */
	@Override
	public void fixWhenAfterRightUp(final CyThumbnailLineStatus pThumbnailListStatus) {
		// The name is fit first, then the full text layout is run against the new right-up state.
		setNameX((CyListStatus)pThumbnailListStatus.getSceneStatus());
		setTextPosition(pThumbnailListStatus);
	}
	
	/**
	 * 文字のリクエストを開始する。
	 */
	@Override
	public void requestText(final CyThumbnailLineStatus pThumbnailListStatus, boolean pIssueReload) {
		// The text strings are prepared before the request, so the object's request sees them.
		setTextString(pThumbnailListStatus);
		if (_thmObject != null) {
			_thmObject.requestTextForList(pThumbnailListStatus, pIssueReload, this);
		}
	}

	/**
	 * ブック形式アイコンを描画するかを返す。
	 */
	@Override
	public boolean needsBookFormatDraw() {
		// Needs both an inline icon and a text load state of exactly 2.
		return getTextLineIcon() != null && getTextLoad() == 2;
	}

	/**
	 * 右上に図を出力するかに関して結果を返す。
	 * @return 右上に図を出力するかに関して返値
	 */
	@Override
	public boolean isRightUpDraw() {
		// False whenever there is no object; otherwise any selection value other than 64 draws the
		// icon.
		return _thmObject != null && _thmObject._rightUpSelect != 64;
	}

	/**
	 * テクスチャ再読込時の設定。
	 */
	@Override
	public void onRefreshScreenList(final CyTextureLoaderForApplication pLoader, final CyThumbnailLineStatus pThumbnailListStatus) {
		// If text loading has begun, the old text is cleared and requested again after the layout
		// is rebuilt, with the earlier set state passed as the reload flag.
		super.onRefreshScreen(pLoader, pThumbnailListStatus, false);
		if (getTextLoad() != 0) {
			boolean isSetted = isSettedText();
			clearText(pLoader);
			setRect(pThumbnailListStatus);
			requestText(pThumbnailListStatus, isSetted);
		} else {
			setRect(pThumbnailListStatus);
		}
		// Text is repositioned last, after setRect has fixed the panel that the trim overlay is
		// placed against.
		setTextPosition(pThumbnailListStatus);
	}
	
	/**
	 * Copied from the list status at construction.
	 */
	private boolean _isArticle;
	private CyPrimitive _selectBack;
	/**
	 * Edit selection fade step: 33 is fully selected, 0 is at rest, and each rate is count/33.
	 */
	private byte _animationCount;
	/**
	 * Set only through setIsEditSelect; a touch flash moves the count but leaves this false.
	 */
	private boolean _isEditSelect;
}
