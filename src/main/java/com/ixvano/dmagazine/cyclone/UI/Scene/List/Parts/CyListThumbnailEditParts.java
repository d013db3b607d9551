/*
 * Holds the edit-mode overlay for one thumbnail: a selection frame and a checkbox borrowed from
 * the list status's CyListThumbnailEditCache, plus a selection flag and a countdown that fades the
 * highlight. setParts borrows both objects and removeParts returns them; the frame is non-null
 * exactly while parts are held, and each method that draws or recolors checks it first. A touch
 * inside the frame (checkTouchType) or a selection (setIsEditSelect) sets the count to 33, and
 * animateColor steps it down to 0 unless selected. setEditColor turns the count and the
 * thumbnail's shadow alpha into the frame color.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;

/**
 * DrumThumbnailの中で編集時に表示されるエディットパーツクラス。
 * 編集時に選択枠とチェックボックスが表示される。
 */
public class CyListThumbnailEditParts
{
	/*-------------------------------------------------------------------------
	 * Globals Variables
	 *-----------------------------------------------------------------------*/
	private boolean _isEditSelect;
	/**
	 * Doubles as the "parts are held" flag; mCheckBox is assigned and cleared together with it.
	 */
	private CyPrimitive _selectBack;
	private CySprite mCheckBox;
	/**
	 * Ranges from 0 to 33: 33 is the full highlight right after a touch or selection, and
	 * animateColor lowers it by one per call.
	 */
	private byte _animationCount;
	

	/*-------------------------------------------------------------------------
	 * Methods
	 *-----------------------------------------------------------------------*/
	
	/**
	 * コンストラクタ
	 */
	public CyListThumbnailEditParts() {
		_isEditSelect = false;
		_selectBack = null;
		_animationCount = 0;
	}
	
	/**
	 * グラフィックセッティング
	 * @param state	using
	 * @param thumbnail	using
	 */
	public boolean setParts(final CyListStatus state, final CyDrumThumbnail thumbnail) {
		
		// Borrows only when nothing is held, so repeated calls never take extra objects from the
		// pool; true means parts were newly set.
		if (_selectBack == null) {
			CyListThumbnailEditCache cache = state.getEditCache();
			_selectBack = cache.getRecycleSelectBack();

			boolean isCheck = false;
			// The checkbox shows On while selected or while a touch highlight is at its peak of
			// 33.
			if (_isEditSelect == true || _animationCount == 33) {
				isCheck = true;
			}			
			mCheckBox = cache.getRecycleCheckboxWithSetTexture(isCheck);
			// setEditColor needs _selectBack and mCheckBox, so it must come after both are
			// borrowed above.
			setEditColor(thumbnail);
			thumbnail.setEditPosition(_selectBack, mCheckBox, state);
			return true;
		} 
		return false;
	}
	
	/**
	 * パーツをキャッシュに戻す
	 * @param state	using
	 */
	public void removeParts(final CyListStatus state) {
		if (_selectBack != null) {
			CyListThumbnailEditCache cache = state.getEditCache();
			// Both objects go back to the pool and the references are cleared, so draw skips them
			// and a later setParts borrows again.
			cache.addRecycleSelectBack(_selectBack);
			_selectBack = null;
			cache.addRecycleCheckbox(mCheckBox);
			mCheckBox = null;
		}
	}
	
	/**
	 * タッチタイプを取得
	 * 常に1か64が帰ってくる。
	 * @return
	 */
	public byte getIsEditTouch() {
		// Returns 1 only at the peak count of 33, and 64 in every other case.
		if (_animationCount == 33) {
			return 1;
		}
		return 64;
	}

	/**
	 * 編集モード用タッチタイプの確認
	 * @param touchX : using
	 * @param touchY : using
	 * @param state : using
	 * @param thumbnail : using
	 * @return				選択枠内なら7、それ以外は0
	 */
	public byte checkTouchType(final float touchX, final float touchY,
			final CyListStatus state, final CyDrumThumbnail thumbnail) {
		if (_selectBack == null) return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
		// The bounds are strict, so a touch exactly on the frame edge counts as outside.
		if (touchX > _selectBack._x && touchX < _selectBack._x + _selectBack._w
				&& touchY > _selectBack._y && touchY < _selectBack._y + _selectBack._h) {
			// An already selected thumbnail keeps its state and only reports the edit touch type.
			if (_isEditSelect == false) {
				_animationCount = 33;
				setCheckboxTexture(state);
				setEditColor(thumbnail);
			}
			return CySceneConfig.CY_TOUCHVIEWTYPE_EDIT;
		} 
		return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
	}

	/**
	 * 編集モードからセット
	 * @param isSelect
	 */
	public void setIsEditSelect(final boolean isSelect,
			final CyListStatus state, final CyDrumThumbnail thumbnail) {
		if (isSelect == true) {
			_isEditSelect = true;
			// Selecting restarts the highlight at 33 unless it is already there, so the color is
			// recomputed only on a change.
			if (_animationCount != 33) {
				_animationCount = 33;
				setEditColor(thumbnail);
			}
		} else {
			// Deselecting drops the count straight to 0 instead of fading, and recolors only if
			// something actually changed.
			if (_isEditSelect == true || _animationCount != 0) {
				_isEditSelect = false;
				_animationCount = 0;
				setEditColor(thumbnail);
			}
		}
		// The checkbox texture is refreshed on every call, even when the state did not change.
		setCheckboxTexture(state);
	}
	
	/**
	 * テクスチャの変更
	 * @param state
	 */
	private void setCheckboxTexture(final CyListStatus state) {
		// With no parts held there is no checkbox to update; setParts applies the current state
		// when it next borrows one.
		if (mCheckBox != null) {
			boolean isOn = false;
			if (_isEditSelect == true || _animationCount == 33) {
				isOn = true;
			} 
			state.getEditCache().setCheckboxTexture(mCheckBox, isOn);
		}
	}
	
	/**
	 * コンテントからセット
	 * @param content　using
	 * @param state		using
	 * @return	セットした場合にはtrue
	 */
	public boolean setIsEditSelectFromContent(final CyDrumThumbnail content, 
			final CyListStatus state) {
		// Calls setIsEditSelect only when the content's selection differs, so true tells the
		// caller the state changed.
		final boolean isSelected = content.getContent().isAnySelectedOnEdit();
		if (_isEditSelect != isSelected) {
			setIsEditSelect(isSelected, state, content);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the same flag as isEditAllSelect.
	 */
	public boolean isEditAnySelect() {
		return _isEditSelect;
	}
	
	/** 編集選択 **/
	public boolean isEditAllSelect() {
		return _isEditSelect;
	}
	
	/**
	 * 選択時のカラーを設定
	 * @param isColorOn
	 */
	public void setColor(final boolean isColorOn, final CyDrumThumbnail thumbnail) {
		// The shadow color is written only while selected and only when it differs, which limits
		// recoloring to actual changes.
		if (_isEditSelect == true) {
			CyThumbnailObject shadowObject = thumbnail.getThmObjectForEdit();
			if (shadowObject != null) {
				if (isColorOn == true) {
					if (shadowObject._color != 6120) {
						shadowObject._color = 6120;
						setEditColor(thumbnail);
					}
				} else {
					if (shadowObject._color != 10200) {
						shadowObject._color = 10200;
						setEditColor(thumbnail);
					}
				}				
			}
		}
	}

	/**
	 * パーツにアニメーションさせて、色を変える。
	 * @param touchType		手のフラグ
	 * @param state		using
	 * @param thumbnail		using
	 * @return	変化ありでtrue
	 */
	public boolean animateColor(final int touchType, final CyListStatus state,
			final CyDrumThumbnail thumbnail) {
		// Selected parts keep their highlight, and a touch type of 7 holds it; otherwise each call
		// lowers the count by one. Going from 33 to 32 also turns the checkbox Off when not
		// selected, and reaching 0 from 33 takes 33 calls.
		if (_isEditSelect || touchType == 7) return false;
		int count = _animationCount;
		if (count > 0) {
			if (count == 33) {
				count--;
				_animationCount = (byte)count;
				setCheckboxTexture(state);
			} else {
				count--;
				_animationCount = (byte)count;
			}
			setCheckboxTexture(state);
			
			if (_animationCount == 0) {
				_animationCount = 0;
			}
			setEditColor(thumbnail);
			return true;
		}
		return false;
	}
	
	/**
	 * 描画する
	 * @param graphicsSystem using
	 */
	public	void draw(final CyGraphicSystem graphicsSystem) {
		if (_selectBack != null) {
			graphicsSystem.draw(_selectBack);
			graphicsSystem.draw(mCheckBox);
		}
	}
	
	/**
	 *　Alphaのセット
	 * @param alpha
	 */
	public void setAlpha(final byte alpha, final CyDrumThumbnail thumbnail) {
		// Recolors only while the highlight is still fading; setEditColor takes the alpha from the
		// thumbnail's shadow object.
		if (_animationCount > 0) {
			setEditColor(thumbnail);
		}
	}
	
	/**
	 * 背面色のセット
	 */
	public void setEditColor(final CyDrumThumbnail thumbnail) {
		if (_selectBack == null) return;
		
		int alpha = thumbnail.getAlphaIntFromShadowObject();
		// The checkbox follows the thumbnail's alpha directly, while the frame alpha is scaled
		// below.
		mCheckBox.setAlphaBlendOne((byte)alpha);

		// The scale is 0.2 + ratio × 0.3. At count 33 it is 0.5, giving RGB 24, 25, 27 and alpha
		// 127 from a shadow alpha of 255. At count 0 it is 0.2, giving 9, 10, 11 and alpha 51.
		float ratio_f = (float)_animationCount / 33.f;
		
		float base1_f = (0.2f + ratio_f * 0.3f) * 48;
		float base2_f = (0.2f + ratio_f * 0.3f) * 51;
		float base3_f = (0.2f + ratio_f * 0.3f) * 55;
		float base4_f = (0.2f + ratio_f * 0.3f) * (float)alpha;
		_selectBack.setColor((byte)base1_f, (byte)base2_f, (byte)base3_f, (byte)base4_f);	
	}
	
	/*-------------------------------------------------------------------------
	 * ** Getter
	 *-----------------------------------------------------------------------*/
	/**
	 * ** Getter *
	 * @return selectBack
	 */
	public CyPrimitive getSelectBack() {
		return _selectBack;
	}
	
	/**
	 * ** Getter *
	 * @return checkBox
	 */
	public CySprite getCheckbox() {
		return mCheckBox;
	}
	
	/**
	 * ** Getter *
	 * @return	_animationCount
	 */
	public int getAnimationCount() {
		return _animationCount;
	}
	
	/**
	 * 選択色かどうかを判別する
	 **/
	public boolean isSelectEditColorFrom2024UI() {
		// True while selected or while a touch highlight has not yet faded to 0.
		if (_isEditSelect == true || _animationCount > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 画面リフレッシュ時に頂点を破棄
	 */
	public void onRefreshScreen() {
		if (_selectBack != null) {
			// mCheckBox is non-null whenever _selectBack is, so both can be reset together.
			_selectBack.resetVertex();
			mCheckBox.resetVertex();
		}
	}
	
	public void addShadowBufferIfOld(final CyGraphicSystem system) {
	}
}
