/*
 * Holds one list thumbnail panel for a content entry. The panel first shows the scene's shared
 * loading texture, and it tracks its thumbnail in _thumbnailLoad: 0 means none, 1 means requested,
 * 2 means set. requestThumbnail starts an async load by content id, and polling setThumbnail swaps
 * in the loaded texture once, moving to 2. cancelRequest frees it and restores the loading
 * texture. Brightness lives in _color, shared with the optional ranking badge, and is raised by
 * the color methods up to 255. The text methods here return fixed values, so setThumbnail skips
 * its text branch in this class.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;

import java.util.Map;

public class CyThumbnail {

	protected Map         <String, Object> _content;
	protected CyTexture   _thumbnailHolder;
	protected CySprite    _drawPanel;
	protected String      _idString;
	protected CyRanking   _ranking;

	public int   _index;
	public byte  _textLoad;     // 0:no use, 1:request, 2:setted
	public byte  _thumbnailLoad; // 0:no use, 1:request, 2:setted
	/**
	 * Width/height of the current texture; a 200x300 texture gives 0.667.
	 */
	public float _texRate;
	/**
	 * Brightness from 0 to 255; animationColor treats 255 as finished.
	 */
	public float _color;

	public CyThumbnail(int index, CySceneStatus sceneStatus) {

		// 初期化
		_thumbnailHolder = null;
		_content         = null;
		_ranking         = null;
		_idString        = null;
		_index           = index;
		_thumbnailLoad   = _textLoad = 0;

		// テクスチャ設定
		CyTexture lt     = sceneStatus.getLoadingTexture();
		_drawPanel       = new CySprite(lt);
		_texRate         = (float)lt._width / lt._height;

		// 色設定
		_color = 255.0f;
	}

	public void setContent(Map<String, Object> content, String key) {
		// The value under key must be a String or the cast throws; a missing key leaves the id
		// null.
		_idString = (String)content.get(key);
		_content  = content;
	}

	public boolean shouldFixText() {
		return false;
	}

	public boolean isDefaultSizeTextRequest() {
		return false;
	}

	public boolean isLoadedText() {
		return true;
	}

	public boolean isSettedText() {
		return true;
	}

	public boolean setText(CyThumbnailLineStatus lineStatus) {
		return false;		
	}

	/**
	 * Returns true only on the move from 0 to 1; an existing holder is reused rather than loaded
	 * again.
	 */
	public boolean requestThumbnail (CyTextureLoaderForApplication tex) {
		if (_thumbnailLoad == 0) {              // 新規ロードか確認する
			if (_thumbnailHolder == null) {
				// サムネイルをまだ要求していない場合
				_thumbnailHolder = tex.loadTextureAsyncFromContentId(_idString);
			}
			_thumbnailLoad = 1;
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Returns true only on the call that applies a loaded texture; it returns false while loading,
	 * after it is set, or when nothing was requested.
	 */
	public boolean setThumbnail(CyThumbnailLineStatus lineStatus) {

		//サムネイルが取得の可否
		if ((_thumbnailHolder != null) && (_thumbnailLoad != 2)) {

			//loadが終わっているか確認する
			if (!_thumbnailHolder.isLoaded()) {
				return false;
			}

			// 設定の可否(requestを出さなければ、即設定可能)
			if (shouldFixText()) {
				if (isDefaultSizeTextRequest()) {
					// デフォールト文字列を設定する場合
					requestText(lineStatus, false);
					setText(lineStatus);
					if (!isDefaultSizeTextRequest()) {
						return false;
					}
				} else if (isSettedText()) {
					// 文字列の設定が完了している場合は
					if (!isLoadedText()) {
						return false;
					} else {
						setText(lineStatus);
					}
				}
			}

			// 設定可能な場合のみ、サムネイルをセットする
			if (_thumbnailHolder.isEnable()) {
				_drawPanel.changeTextureWithUV(_thumbnailHolder);
				_texRate = (float)_thumbnailHolder._width/_thumbnailHolder._height;
			}
			_thumbnailLoad  = 2;

			return true;
		}
		return false;
	}

	public void requestText(CyThumbnailLineStatus lineStatus, boolean fast) {
		_textLoad = 1;

		if (fast) {
			setText(lineStatus);
		}
	}

	public boolean isRequest() {
		return (_thumbnailLoad != 0);
	}

	public void cancelRequest(CyTextureLoaderForApplication tex, CySceneStatus ss) {

		// サムネイルを開放する
		if (_thumbnailHolder != null) {
			tex.releaseTexture(_thumbnailHolder);
			_thumbnailHolder = null;
		}

		// Only state 2 swapped the panel texture, so only then must the loading texture and full
		// white be restored.
		if (_thumbnailLoad == 2) {
			// Loading Textureを取得
			CyTexture lt = ss.getLoadingTexture();
			// loading textureを設定するする
			_drawPanel.changeTextureWithUV(lt);
			_texRate = (float)lt._width / (float)lt._height;
			_color   = 255.0f;
			_drawPanel.setWhite();
		}

		_thumbnailLoad = 0;
		clearText(tex);
	}

	public String openContent() {
		return _idString;
	}

	public String getID() {
		return _idString;
	}

	public Map<String, Object> getContent() {
		return _content;
	}

	public void clearText(CyTextureLoaderForApplication tex) {
		_textLoad = 0;
	}

	public void setColor(boolean fadein) {
		// 明るさの値を決める
		int fadeInVec;
		if (fadein) {
			// 153 is the dimmed starting brightness for a fade-in; 255 is full brightness.
			fadeInVec = 153;
		} else {
			fadeInVec = 255;
		}

		// 明るさを設定
		if (_thumbnailLoad == 2) {
			if (_thumbnailHolder != null) {
				if ((_thumbnailHolder.isLoaded())&&(_thumbnailHolder.isEnable())) {
					_drawPanel.setRGB((byte)fadeInVec, (byte)fadeInVec, (byte)fadeInVec);
				}
			}
		}
		if (_ranking != null) {
			_ranking.setRGB((byte)fadeInVec, (byte)fadeInVec, (byte)fadeInVec);
		}

		_color = fadeInVec & 0xFF;
	}

	/**
	 * Returns true while a fade is still needed, meaning _color is not 255.
	 */
	public boolean setColorWhenLoad(boolean fadein) {

		// 明るさの値を決める
		int fadeInVec;
		if (fadein) {
			fadeInVec = 153;
		}
		else {
			fadeInVec = 255;
		}

		// 明るさを設定
		if (_ranking != null) {
			if (_ranking.isSetted()) {
				// An existing badge's brightness wins so both stay in step. getR is a signed byte,
				// so 200 reads as -56, and the & 0xFF below turns it back into 200.
				fadeInVec = _ranking.getR();
			}
		}

		if (_thumbnailLoad == 2) {
			if (_thumbnailHolder != null) {
				if ((_thumbnailHolder.isLoaded())&&(_thumbnailHolder.isEnable())) {
					_drawPanel.setRGB((byte)fadeInVec, (byte)fadeInVec, (byte)fadeInVec);
				}
			}
		}
		_color = fadeInVec & 0xFF;

		return ((int)_color != 255);
	}

	/**
	 * Only raises brightness, clamped to 255, and never lowers it.
	 */
	public void setColorDirect(float color) {

		if (color > 255.0f) {
			color = 255.0f;
		}

		if (_color < color) {
			_color = color;
			byte c = (byte)_color;
			// Skips a panel whose red channel is already 255.
			if ((_drawPanel.getR() & 0xFF) < 255) {
				_drawPanel.setRGB(c, c, c);
			}
			if (_ranking != null) {
				_ranking.setRGB(c,c,c);
			}
		}
	}

	public boolean animationColor() {
		// すでに終わっているかどうかを判定
		if ((int)_color == 255) {
			return true;
		}

		// From 153, steps of 3.825 reach 255 after 27 calls, since 102/3.825 is about 26.7.
		_color += 3.825f;
		if (_color > 255.0f) {
			_color = 255.0f;
		}

		// 色を変更
		byte c = (byte)_color;
		if ((_drawPanel.getR() & 0xFF) < 255) {
			_drawPanel.setRGB(c, c, c);
		}
		if (_ranking != null) {
			_ranking.setRGB(c,c,c);
		}

		// 終了チェック
		return (((int)_color) == 255);
	}

	public void onRefreshScreen() {
		// Vertex設定
		_drawPanel.resetVertex();
	}

	public void setAlpha(byte alpha) {
		_drawPanel.setAlpha(alpha);
	}

	// finalize
	public void release(CyTextureLoaderForApplication tex) {

		//　文字列を開放する
		clearText(tex);

		// Textureを開放する
		if (_thumbnailHolder != null) {
			// The texture goes back to the loader and the reference is cleared, so a second
			// release does nothing.
			tex.releaseTexture(_thumbnailHolder);
			_thumbnailHolder = null;
		}
	}

}
