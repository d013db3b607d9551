/*
 * Builds the footer bar at the bottom of the screen: a thin grey top line, a background strip and
 * a row of buttons. Service mode 1 gets a single trial button; any other mode gets five scene
 * buttons whose availability and initial selection come from metadata via setAvailable. calcPos
 * sizes the buttons from the screen width, spreads rounding leftovers, computes the start X, lays
 * the buttons out left to right through moveX and anchors everything to the screen bottom; refresh
 * reruns it. draw queues the bar and button primitives and flushes the shared cache once.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDOStateManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class CDLFooter extends CDSLayer {
	/* ノーマル */
	private int _startX;	// ボタンの描画開始X座標を保持
	/**
	 * Grey line along the top of the bar, one footer line thick; _back fills the rest of the
	 * footer height below it.
	 */
	private CDSPrimitive _upper;
	private CDSPrimitive _back;

	public CDLFooter(GL10 gl, CDSAppDelegate delegate, int layerType) {
		super(delegate, layerType);
		CDVAppMain appMain = (CDVAppMain) _delegate;
		CDOStateManager stateManager = appMain._stateManager;
		if (stateManager._serviceMode != 1) {
			// じゃなければ マルチ
			for (int i = 0; i < 5; i++) {
				// シーン数と配置数は連動
				CDLSceneButton button = new CDLSceneButton(delegate, layerType + 1, gl, i);
				addChild(button, null);
			}
			// The stored scene index may be moved off a disabled button, so the corrected value is
			// written back before its button is selected.
			int index = setAvailable(stateManager.getIndex());
			stateManager.setIndex(index);
			((CDLSceneButton) _nodeList.get(index)).setSelect(true);
		} else {
			CDLTrialButton button = new CDLTrialButton(_delegate, 6040, gl);
			addChild(button, null);
		}
		
		_upper = new CDSPrimitive();
		_back = new CDSPrimitive();
		_upper.setRGB((byte)0xa0, (byte)0xa0, (byte)0xa0);
		// calcPos uses _upper and _back, so it must come after they are created.
		calcPos();
	}
	
	/**
	 * @brief ボタンの活性状態をメタデータの状態に基づいて設定します。
	 * @param index 現在選択中のシーンです。
	 * @return 現在選択中のシーンです(0-4)です。
	 */
	int setAvailable(int index) {
		int result = index;
		// Only the five-button layout is adjusted; in trial mode the index is returned unchanged.
		if (_nodeList.size() == 5) {

			HashMap<String, Integer> metadata = TopViewRelation.getMetadataStatus();
			// A null status map enables every button; a missing key or a nonzero count also leaves
			// the related buttons enabled.
			if (metadata != null) {
				// articles
				Integer datatmp = metadata.get("articles");
				boolean armFlg;
				// A count of 0 articles disables buttons 1 and 2 and moves a selection on either
				// of them to 0.
				if (datatmp != null && datatmp.intValue() == 0) {
					armFlg = true;	// 無い
					if (result == 1 || result == 2) {
						result = 0;
					}
				} else {
					armFlg = false;
				}
				// trueなら有効、falseなら無効
				((CDLSceneButton) _nodeList.get(1)).setAvailable(!armFlg);
				((CDLSceneButton) _nodeList.get(2)).setAvailable(!armFlg);

				// ranks
				datatmp = metadata.get("ranks");
				// A count of 0 ranks disables button 3 and moves a selection on it to 0.
				if (datatmp != null && datatmp.intValue() == 0) {
					armFlg = true;
					if (result == 3) {
						result = 0;
					}
				} else {
					armFlg = false;
				}
				// trueなら有効、falseなら無効
				((CDLSceneButton) _nodeList.get(3)).setAvailable(!armFlg);

				// contents
				datatmp = metadata.get("contents");
				// Checked last, so a selection moved to 0 by the earlier steps can move again;
				// example: index 2 with no articles and no contents becomes 0 and then 4.
				if (datatmp != null && datatmp.intValue() == 0) {
					armFlg = true;
					if (result == 0) {
						result = 4;
					}
				} else {
					armFlg = false;
				}
				((CDLSceneButton) _nodeList.get(0)).setAvailable(!armFlg);
			} else {
				int size = _nodeList.size();
				for (int i = 0; i < size; i++) {
					((CDLSceneButton) _nodeList.get(i)).setAvailable(true);
				}
			}
		}
		return result;
	}

	/* Drawing */
	@Override
	public void draw(GL10 gl) {
		CDSPrimitiveCache pool = CDSDirector.getInstance()._primitiveCache;
		
		pool.add(_upper);
		pool.add(_back);
		
		// ボタン
		int size = _nodeList.size();
		for (int i = 0; i < size; i++) {
			CDLSceneButton button = (CDLSceneButton) _nodeList.get(i);
			button.drawPrimitive();
		}
		
		pool.draw(gl);
	}

	/* Helper */
	@Override
	public void refresh(GL10 gl) {
		_upper.setNextVertex();
		_back.setNextVertex();
		calcPos();
	}
	
	private void calcPos() {
		CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
		CDOLayoutHelper layoutHelper = ((CDVAppMain) _delegate)._layoutHelper;
		
		float calcWidth = deviceInfo._screenWidth;
		
		int addLeft = 2;		// 左側の伸び

		int line =  layoutHelper.getFooterLine();
		
		float h = layoutHelper.getFooterH();
		// In landscape the portrait width is the base unless it exceeds the screen width; in
		// portrait the screen width is used.
		float portraitWidth = deviceInfo._portraitWidth;
		// 横画面では縦画面の幅を基準にする
		float baseWidth = (portraitWidth > calcWidth || !deviceInfo._landscape) ? calcWidth : portraitWidth;
		float outSide = line;
		// Base width plus one footer line on each side, rounded up; example: a 720-wide portrait
		// screen with a line of 2 gives 724.
		int totalWidth = (int) Math.ceil(baseWidth + outSide + outSide);

		int size = _nodeList.size();
		if (size == 1) {
			// トライアル
			CDLSceneButton trialButton = (CDLSceneButton) _nodeList.get(0);
			trialButton.setSize(totalWidth, h);
			addLeft = 0;
		} else {
			// Integer width per button: 724 / 5 gives 144, leaving a remainder of 4.
			int calcButW = totalWidth / 5;		// ボタンの幅
			for (int i = 0; i < size; i++) {
				CDLSceneButton button = (CDLSceneButton) _nodeList.get(i);
				button.setSize(calcButW, h);
			}
			if (totalWidth >= calcWidth) {
				// 割り切れない余りの幅を中央寄りのボタンに配分する
				int remainWidth = totalWidth - calcButW * 5;
				// A remainder of 4 widens buttons 1 and 3 by one each and a remainder of 3 widens
				// button 2; remainders 0 to 2 go to addLeft instead, and when totalWidth is
				// narrower than the screen nothing is redistributed and addLeft is 0.
				if (remainWidth == 4) {
					((CDLSceneButton) _nodeList.get(1)).setWidth(calcButW + 1);
					((CDLSceneButton) _nodeList.get(3)).setWidth(calcButW + 1);
				} else if (remainWidth == 3) {
					((CDLSceneButton) _nodeList.get(2)).setWidth(calcButW + 1);
				} else {
					addLeft = remainWidth;
				}
			} else {
				addLeft = 0;
			}
		}
		
		for (int i = 0; i < size; i++) {
			CDLSceneButton button = (CDLSceneButton) _nodeList.get(i);
			// Runs after every width is final, so each button positions its sprites for its own
			// size.
			button.setSpritePos();
		}
		
		// Centers the total width on the screen: with 720 and 724 this is -2.
		_startX = (int) ((calcWidth - totalWidth) / 2.0f);
		
		// addLeft keeps its initial 2 when the remainder was 3 or 4, so the start moves right by
		// the rounded-up half: -2 + (2 - 1) gives -1; a remainder of 1 moves it by 1.
		if (addLeft != 0) {
			// オフセットそのまま
			_startX += (addLeft - (int) (addLeft / 2));
		}
		
		// Both strips span the full screen width, not totalWidth.
		_back.setSize(calcWidth, h - outSide);
		_upper.setSize(calcWidth, outSide);
		moveX(0);
		
		// Y合わせ
		int posY = (int)(deviceInfo._screenHeight - h);
		// The bar's top sits at screen height minus h, so its full height ends at the bottom edge.
		setY(posY);
	}
	
	private void setY(int value) {
		float y = value;
		
		_upper.setY(y);
		
		CDVAppMain appMain = (CDVAppMain) _delegate;
		CDOLayoutHelper layoutHelper = appMain._layoutHelper;
		// The background starts one footer line below the top, under the grey line; the buttons
		// take the bar's top y.
		_back.setY(value + layoutHelper.getFooterLine());
		
		int size = _nodeList.size();
		for (int i = 0; i < size; i++) {
			CDLSceneButton button = (CDLSceneButton) _nodeList.get(i);
			button.setY(y);
		}
	}
	
	public void endWebView() {
		// Only the single trial button has its touch state reset; the five-button layout is left
		// as it is.
		if (_nodeList != null) {
			// トライアルモードの処理
			if (_nodeList.size() == 1) {
				CDLButton button = (CDLButton) _nodeList.get(0);
				button.resetTouch();
			}
		}
	}

	public void moveX(float offset) {
		// Buttons are placed edge to edge from _startX, each advanced by its own width, so a
		// widened button pushes the later ones right; the bar strips move only by offset.
		float moveX = _startX + offset;
		int size = _nodeList.size();

		for (int i = 0; i < size; i++) {
			CDLButton button = (CDLButton) _nodeList.get(i);
			button.setX(moveX);
			moveX += button._w;
		}
		
		_upper.setX(offset);
		_back.setX(offset);
	}
	
	/**
	 * @brief ボタンの選択状態を切り替えます。
	 * @param index ボタンの番号です。
	 */
	public void touchButton(int index) {
		// Every selection is cleared first, then index is selected, or button 0 in trial mode
		// regardless of index.
		int size = _nodeList.size();
		for (int i = 0; i < size; i++) {
			((CDLButton) _nodeList.get(i)).setSelect(false);
		}
		if (size == 1) {
			// トライアルモード
			((CDLSceneButton) _nodeList.get(0)).setSelect(true);
		} else {
			((CDLSceneButton) _nodeList.get(index)).setSelect(true);
		}
	}

	/* Release */
	@Override
	public void release(GL10 gl) {
		// 描画要素の解放
		if (_upper != null) {
			// _upper guards the block, so a repeated release only reaches the superclass.
			_upper.release();
			_upper = null;
			
			_back.release();
			_back = null;
		}
		super.release(gl);
	}
}
