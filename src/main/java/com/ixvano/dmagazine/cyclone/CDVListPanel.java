/*
 * Draws one entry of an OpenGL ES list: a thumbnail inside a four-piece frame, up to three text
 * lines, an optional CDORanking and a translucent under bar. A panel starts with a loading image.
 * It gets a content map through setListPanel or resetListPanel, and that map supplies the id used
 * to request the thumbnail. requestImage, setImage and setImageGL then move _thumbnailLoad from 0
 * through 1 to 2 and swap the thumbnail in. Text is built in two steps: setCreateString claims the
 * work and createString renders the textures. setX and setPos place most pieces from _x, _y and
 * the current thumbnail size.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSRenderer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class CDVListPanel {
	/**
	 * List position handed to CDORanking when it is built; setIndex rebuilds the ranking when this
	 * value changes.
	 */
	public int _index = 0;
	/**
	 * Horizontal centre of the panel; moveX shifts the drawn pieces without changing it.
	 */
	private float _x = 0.0f;
	public float _y = 0.0f;
	
	private static final float LP_STRING_BASESIZE_RATE = 3.0f;
	
	/**
	 * The entry's map; _idString is the id read from it, used as the thumbnail key and returned by
	 * openContent.
	 */
	private Map<String, Object> _content = null;
	private String _idString = null;
	
	private CDSTexture _spriteTex;
	private CDSSprite _drawPanel;
	private CDSPrimitive _ruleLeft;
	private CDSPrimitive _ruleTop;
	private CDSPrimitive _ruleRight;
	private CDSPrimitive _ruleBottom;
	private CDSPrimitive _underBar;
	/**
	 * Fade strips exist only while the matching text texture is at least lpData._limit wide.
	 */
	private CDSPrimitive _nameColor4;
	private CDSPrimitive _dateColor4;
	private CDSPrimitive _authorColor4;
	/**
	 * Cached line texts; createString builds them only while _nameString is null, so after
	 * clearText the textures are rebuilt from the same strings until resetListPanel nulls them.
	 */
	private String _nameString;
	private String _authorString;
	private String _dateString;
	
	// load state: 0 = none, 1 = loading, 2 = loaded
	public byte _thumbnailLoad;
	/**
	 * Same 0/1/2 values: setCreateString moves it to 1 and createString to 2.
	 */
	public byte _stringLoad;
	private CDSTexture _nameTexture;
	private CDSTexture _authorTexture;
	private CDSTexture _dateTexture;
	private CDSSprite _nameSprite;
	private CDSSprite _authorSprite;
	private CDSSprite _dateSprite;
	private CDORanking _ranking;
	/**
	 * Thumbnail brightness from 0 to 255, kept as float so resetSpriteColor can step it by
	 * fractions.
	 */
	private float _color;
	
	public CDVListPanel(GL10 gl, CDOTextureManager textureManager, CDOListPanelData lpData){
		// The loading image stays in _spriteTex until setImage replaces it with the thumbnail.
		if (lpData._screenLarge) {
			_spriteTex = textureManager.createImage(gl, "dmagazine_loading_r");
		}else{
			_spriteTex = textureManager.createImage(gl, "dmagazine_loading");
		}
		_drawPanel = new CDSSprite(_spriteTex);
		_ruleLeft = new CDSPrimitive();
		// (byte)-64 has the bit pattern 0xC0, which is 192 read unsigned.
		_ruleLeft.setRGB((byte) -64, (byte) -64, (byte) -64);
		_ruleTop = new CDSPrimitive();
		_ruleTop.setRGB((byte) -64, (byte) -64, (byte) -64);
		_ruleRight = new CDSPrimitive();
		_ruleRight.setRGB((byte) -64, (byte) -64, (byte) -64);
		_ruleBottom = new CDSPrimitive();
		_ruleBottom.setRGB((byte) -64, (byte) -64, (byte) -64);
		
		
		_underBar = new CDSPrimitive();
		// The bar spans the full screen width with lpData._lineLength as its height; its alpha
		// 255/5 is 51 by integer division.
		_underBar.setSize(CDSDirector.getInstance()._deviceInfo._screenWidth, lpData._lineLength);
		_underBar.setColor((byte)0, (byte)0, (byte)0, (byte)(255/5));
		_nameColor4 = null;
		_dateColor4 = null;
		_authorColor4 = null;
		
		_nameString = null;
		_authorString = null;
		_dateString = null;
		
		_thumbnailLoad = 0;
		_stringLoad = 0;
		_nameTexture = null;
		_authorTexture= null;
		_dateTexture= null;
		_nameSprite= null;
		_authorSprite= null;
		_dateSprite= null;
		_ranking= null;
		// 0x000000FF is 255, full brightness.
		_color = 0x000000FF;
	}
	
	/**
	 * Raises brightness by 3.825 per call, clamps at 255 and returns true once full. Starting from
	 * 0x99 (153) it takes 27 calls: 153 + 26 * 3.825 = 252.45, and the 27th step passes 255 and is
	 * clamped. Only a loaded thumbnail is tinted, so the loading image keeps its own colour.
	 */
	public boolean resetSpriteColor(){
		_color += 3.825f;
		if (_color > 255){
			_color = 255.0f;
		}
		// Narrowing 255.0f to byte gives -1, the bit pattern 0xFF.
		byte pSetColor = ((byte) (_color));
		
		if (_thumbnailLoad == 2) {
			_drawPanel.setRGB(pSetColor, pSetColor, pSetColor);
		}
		if (_ranking != null) {
			_ranking.setRGB(pSetColor, pSetColor, pSetColor);
		}
		
		return _color == 255.0f;
	}
	
	/**
	 * The thumbnail is centred on _y. The under bar is placed half its height above the row's
	 * bottom edge at _y + _panelHeight / 2. The left, top and right rules start 1 unit above the
	 * thumbnail, matching the 1.0f border that resetLoadingPanel passes.
	 */
	public void setPos(CDOListPanelData lpData){
		float panelTop = _y - (_drawPanel._h * 0.5f);
		_drawPanel.setY(panelTop);
		stringPosY(lpData);
		_underBar.setY(_y + (lpData._panelHeight * 0.5f) - (_underBar._h * 0.5f));
		_ruleBottom.setY(panelTop + _drawPanel._h);
		panelTop -= 1.0f;
		_ruleLeft.setY(panelTop);
		_ruleTop.setY(panelTop);
		_ruleRight.setY(panelTop);
	}
	
	/**
	 * Fits the texture into 90% of height while keeping its aspect ratio. For height 100, a 60x80
	 * texture gives w = 0.75 * 90 = 67.5 and h = 90; an 80x60 texture gives w = 90 and h = 67.5.
	 */
	public void setPanelRect(float height, float border){
		float w = (float) _spriteTex._srcWidth / _spriteTex._srcHeight;
		float h;
		height = height * 0.9f;
		
		if (w < 1.0f) {
			w *= height;
			h = height;
		}else{
			w = height;
			h = (float) _spriteTex._srcHeight / _spriteTex._srcWidth * height;
		}
		
		float panelLeft = _x - w * 0.5f;
		float panelTop = _y - h * 0.5f;
		_drawPanel.setRect(panelLeft, panelTop, w, h);
		
		// The top and bottom rules span w + 2 * border so that they cover the corners; the side
		// rules are h + 2 * border tall.
		float borderX2 = border + border;
		float ruleW = w + borderX2;
		panelLeft -= border;
		panelTop -= border;
		// The right and bottom rules read the sprite's own coordinates after setRect, so they sit
		// flush against the thumbnail.
		_ruleRight.setRect(_drawPanel._x + w, panelTop, border, h + borderX2);
		_ruleLeft.setRect(panelLeft, panelTop, border, h + borderX2);
		_ruleTop.setRect(panelLeft, panelTop, ruleW, border);
		_ruleBottom.setRect(panelLeft, _drawPanel._y + h, ruleW, border);
	}
	
	/**
	 * Text rows sit at fixed offsets from _y taken from lpData. Each fade strip copies its
	 * sprite's y after the sprite has moved, so the order inside each block matters.
	 */
	public void stringPosY(CDOListPanelData pData){
		if (_nameSprite != null) {
			_nameSprite.setY(_y + pData._nameY);
			if (_nameColor4 != null) {
				_nameColor4.setY(_nameSprite._y);
			}
		}
		if (_authorSprite != null) {
			_authorSprite.setY(_y + pData._authorY);
			if (_authorColor4 != null) {
				_authorColor4.setY(_authorSprite._y);
			}
		}
		if (_dateSprite != null) {
			_dateSprite.setY(_y + pData._dateY);
			if (_dateColor4 != null) {
				_dateColor4.setY(_dateSprite._y);
			}
		}
		
		if (_ranking != null) {
			// The ranking's y is 0.486 of the thumbnail height above _y, close to the thumbnail's
			// top edge.
			_ranking.setY(_y - (_drawPanel._h*0.486f) , pData);
		}
	}
	
	/**
	 * Name and author are left-aligned at _x + _xFix. The date's left edge is screenW - width + _x
	 * + _dateX, so it is right-aligned and still moves with the panel. Each strip's right edge
	 * lands at sprite x + _limit: with x 40, limit 300 and a line height of 20, the strip is 60
	 * wide and starts at 280.
	 */
	public void stringPosX(CDOListPanelData pData){
		float x = _x + pData._xFix;
		float screenW = CDSDirector.getInstance()._deviceInfo._screenWidth;
		if (_nameSprite != null) {
			_nameSprite.setX(x);
			if (_nameColor4 != null) {
				_nameColor4.setX(_nameSprite._x + pData._limit - (_nameTexture._srcHeight * LP_STRING_BASESIZE_RATE));
			}
		}
		if (_authorSprite != null) {
			_authorSprite.setX(x);
			if (_authorColor4 != null) {
				_authorColor4.setX(_authorSprite._x + pData._limit - (_authorTexture._srcHeight * LP_STRING_BASESIZE_RATE));
			}
		}
		if (_dateSprite != null) {
			_dateSprite.setX(screenW - _dateSprite._w + _x + pData._dateX);
			if (_dateColor4 != null) {
				_dateColor4.setX(_dateSprite._x + pData._limit - (_dateTexture._srcHeight * LP_STRING_BASESIZE_RATE));
			}
		}
		if (_ranking != null) {
			// The ranking's x is the thumbnail's left edge plus an inset of 1.4% of its height.
			_ranking.setX(_x - (_drawPanel._w * 0.5f) + (_drawPanel._h * 0.014f));
		}
	}
	
	/**
	 * Applies the same ranking placement as stringPosX and stringPosY without moving any text.
	 */
	public void rankingPosition(CDOListPanelData pData){
		if (_ranking != null) {
			_ranking.setY(_y - (_drawPanel._h*0.486f), pData);
			_ranking.setX(_x - (_drawPanel._w * 0.5f) + (_drawPanel._h * 0.014f));
		}
	}
	
	/**
	 * The thumbnail, frame and ranking are skipped when the right rule ends left of x = 0; the
	 * under bar and text are always submitted. Sprites are drawn at once through the renderer,
	 * while primitives go into primitiveCache.
	 */
	public void drawPanel(GL10 gl, CDSRenderer renderer, CDSPrimitiveCache primitiveCache){
		if (_ruleRight._x + _ruleRight._w >= 0.0f) {
			renderer.draw(gl, _drawPanel);
			primitiveCache.add(_ruleLeft);
			primitiveCache.add(_ruleTop);
			primitiveCache.add(_ruleRight);
			primitiveCache.add(_ruleBottom);
			if (_ranking != null) {
				_ranking.draw(gl);
			}
		}
		
		primitiveCache.add(_underBar);
		if (_nameSprite != null) {
			renderer.draw(gl, _nameSprite);
		}
		if (_nameColor4 != null) {
			primitiveCache.add(_nameColor4);
		}
		if (_authorSprite != null) {
			renderer.draw(gl, _authorSprite);
		}
		if (_authorColor4 != null) {
			primitiveCache.add(_authorColor4);
		}
		if (_dateSprite != null) {
			renderer.draw(gl, _dateSprite);
		}
		if (_dateColor4 != null) {
			primitiveCache.add(_dateColor4);
		}
	}
	
	/**
	 * Applies the new under-bar width, then calls setNextVertex on the bar, the thumbnail and the
	 * four rules; text sprites and fade strips are not included.
	 */
	public void refresh(float width){
		_underBar.setWidth(width);
		_underBar.setNextVertex();
		_drawPanel.setNextVertex();
		_ruleLeft.setNextVertex();
		_ruleTop.setNextVertex();
		_ruleRight.setNextVertex();
		_ruleBottom.setNextVertex();
	}
	
	/**
	 * Attaches content only once: a null map, or a panel that already holds content, is left
	 * unchanged. The id is read with the caller's idKey, whereas resetListPanel uses
	 * lpData._kindName.
	 */
	public void setListPanel(Map<String, Object> content, String idKey){
		if (content == null || _content != null) {
			return;
		}
		_idString = ((String) content.get(idKey));
		_content = content;
	}

	/**
	 * Returns false for null content, or when the same map is already shown with its thumbnail
	 * loaded. Otherwise the old text and request or thumbnail are dropped, and the loading image
	 * is restored before the switch.
	 */
	public boolean resetListPanel(GL10 gl,
			Map<String, Object> content,
			CDOTextureManager texManager,
			CDOResponseManager resManager,
			CDOListPanelData lpData){
		
		if (content == null) {
			return false;
		}
		
		if (	(_content != null)
				&&(	(!_content.equals(content)) || (_thumbnailLoad != 2))) {
			
			// Before loading completes, _spriteTex is the loading image created by name, so it is
			// released here; a loaded thumbnail is freed by clearLoadPanel through
			// releaseThumbnail instead.
			if ((_thumbnailLoad != 2) && (_spriteTex != null)) {
				texManager.releaseImage(gl, _spriteTex._name);
			}
			// States 1 and 2 also need the request stopped or the thumbnail freed; at state 0 only
			// text exists.
			if (_thumbnailLoad != 0) {
				clearLoadPanel(gl, texManager, resManager);
			}else{
				clearText(gl, texManager);
			}
			resetLoadingPanel(gl, texManager, lpData);
			// Nulling the strings makes the next createString read them from the new map.
			_nameString = null;
			_authorString = null;
			_dateString = null;
		}else if(_content != null){
			return false;
		}
		// If the new map has no id under lpData._kindName, the previous id is restored and
		// _content is not replaced, yet true is still returned.
		String str = _idString;
		_idString = ((String) content.get(lpData._kindName));
		if (_idString == null) {
			_idString = str;
			return true;
		}
		_content = null;
		_content = content;
		
		return true;
	}
	

	
	
	/**
	 * True only for a panel that has an id whose thumbnail has not been requested yet.
	 */
	public boolean checkRequestPossible(){
		return (_idString != null)&&(_thumbnailLoad == 0);
	}
	
	/**
	 * When the texture manager already holds the texture, it is applied at once and false is
	 * returned; otherwise the panel is marked loading and true is returned.
	 */
	public boolean requestImage(GL10 gl,
			CDOTextureManager texManager,
			CDOResponseManager resManager){
		
		CDSTexture tex = texManager.requestImage(_idString, resManager);
		if (tex != null) {
			setImage(gl, tex, texManager, resManager);
			return false;
		}
		_thumbnailLoad = 1;
		return true;
	}
	
	/**
	 * Claims text creation once per load: this moves 0 to 1 only when content exists, so a later
	 * call returns false until clearText resets the state.
	 */
	public boolean setCreateString(){
		
		if (	(_stringLoad == 0)&&(_content != null)) {
			_stringLoad = 1;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds the line texts from _content according to lpData._kindType, then renders each one
	 * whose texture is null. This lets the method run again after clearText without reading the
	 * map.
	 */
	public void createString(GL10 gl,
			CDOTextureManager texManager,
			CDOListPanelData lpData){
		
		if(_content != null) {
			String strAuther = null;
			if (_nameString == null) {
				// Kinds 2 and 3 differ only in the key used for the second line. The date keeps
				// the part of start_date before T with dashes turned to slashes, so
				// YYYY-MM-DDThh:mm:ss becomes 配信日 (YYYY/MM/DD).
				if (lpData._kindType == 2) {
					strAuther = (String)_content.get("desc1");
					String str = (String)_content.get("start_date");
					if (str != null) {
						String[] dateArray = str.split("T");
						_dateString = String.format("配信日 (%s)", dateArray[0].replace('-', '/'));
					}
				}else if(lpData._kindType == 3){
					strAuther = (String)_content.get("content_name");
					String str = (String)_content.get("start_date");
					if (str != null) {
						String[] dateArray = str.split("T");
						_dateString = String.format("配信日 (%s)", dateArray[0].replace('-', '/'));
					}
				}else if(lpData._kindType == 4){
					strAuther = (String)_content.get("content_name");
					String str = (String)_content.get("save_date");
					
					// po_last and po must be present and numeric: a missing key throws
					// NullPointerException and a non-numeric value throws NumberFormatException.
					long fullPage = Long.parseLong(_content.get("po_last").toString());
					int nowPage = Integer.parseInt(_content.get("po").toString());
					
					if(str != null){
						String[] dateArray = str.split("T");
						if (dateArray.length >= 2) {
							// The time is cut at the zone suffix. The code splits on + first; if
							// that yields a single piece, it splits on - or else on Z. For
							// ...T12:34:56Z with po 3 and po_last 120, the result is (3/120ページ)
							// YYYY/MM/DD 12:34:56 クリップ.
							String[] timeArray = dateArray[1].split("\\+");
							if (timeArray != null) {
								if (timeArray.length <= 1) {
									timeArray = null;
								}
							}
							
							if (timeArray == null) {
								if (dateArray[1].indexOf("-") != -1) {
									timeArray = dateArray[1].split("-");
								}else{
									timeArray = dateArray[1].split("Z");
								}
							}
							
							if (timeArray != null) {
								_dateString = String.format("(%d/%dページ) %s %s クリップ", nowPage, fullPage, dateArray[0].replace('-', '/'), timeArray[0]);
							}
						}
					}
				}
				else if(lpData._kindType == 0){
					String str = (String)_content.get("start_date");
					if (str != null) {
						String[] dateArray = str.split("T");
						strAuther = dateArray[0].replace('-', '/') + " 配信";
					}else{
						strAuther = null;
					}
				}else {
					strAuther = (String)_content.get("content_name");
				}
				
				// Line breaks become spaces so that each line renders as a single row; a missing
				// name becomes one space.
				String str = (String)_content.get("name");
				if (str != null) {
					if (str.indexOf("\n") != -1) {
						str = str.replace('\n', ' ');
					}if (str.indexOf("\r") != -1) {
						str = str.replace('\r', ' ');
					}
					_nameString = str;
				}else{
					_nameString = " ";
				}
				if (_dateString == null) {
					_dateString = " ";
				}
				
				if (strAuther != null) {
					if (lpData._kindType != 0) {
						
						if (strAuther.indexOf("\n") != -1) {
							strAuther = strAuther.replace('\n', ' ');
						}if (strAuther.indexOf("\r") != -1) {
							strAuther = strAuther.replace('\r', ' ');
						}
						_authorString = strAuther;
					}else{
						_authorString = strAuther;
					}
					
				}else{
					_authorString = " ";
				}
			}
			
			if (_nameTexture == null) {
				_nameTexture = texManager.createString(gl, _nameString, lpData._nameSize, CDOAppConfig.CDL_BOOK_FONT_NAME, (int) lpData._drawWidth);
				if (_nameSprite != null) {
					_nameSprite.resetTextureUV(_nameTexture);
				}else{
					_nameSprite = new CDSSprite(_nameTexture);
				}
				_nameSprite.setBlack();
				_nameSprite.setSize(_nameTexture._srcWidth, _nameTexture._srcHeight);
				
				// Text at least _limit wide is clipped to that width and gets a strip three
				// line-heights wide. With limit 300 and a 420x20 texture, the sprite is 300 wide
				// and the strip is 60x20. Shorter text drops any old strip and shows the full
				// texture width.
				if (lpData._limit <= _nameTexture._srcWidth) {
					
					if (_nameColor4 == null) {
						_nameColor4 = new CDSPrimitive();
						// Vertices 0 and 1 stay at alpha 0; setViewColor only ever sets vertices 2
						// and 3.
						_nameColor4.setAlpha(0, (byte) 0);
						_nameColor4.setAlpha(1, (byte)0);
					}
					
					_nameColor4.setSize(_nameTexture._srcHeight * LP_STRING_BASESIZE_RATE, _nameTexture._srcHeight);
					_nameSprite.setUVX2(lpData._limit);
					_nameSprite.setWidth(lpData._limit);
					
				}else{
					if (_nameColor4 != null) {
						_nameColor4.release();
						_nameColor4 = null;
					}
					_nameSprite.setUVX2(_nameSprite._w);
				}
			}
			
			if (_authorTexture == null) {
				_authorTexture = texManager.createString(gl, _authorString, lpData._authorSize, CDOAppConfig.CDL_BOOK_FONT_NAME, (int) lpData._drawWidth);
				if (_authorSprite != null) {
					_authorSprite.resetTextureUV(_authorTexture);
				}else{
					_authorSprite = new CDSSprite(_authorTexture);
				}
				_authorSprite.setBlack();
				_authorSprite.setSize(_authorTexture._srcWidth, _authorTexture._srcHeight);
				if (lpData._limit <= _authorTexture._srcWidth) {
					
					if (_authorColor4 == null) {
						_authorColor4 = new CDSPrimitive();
						_authorColor4.setAlpha(0, (byte) 0);
						_authorColor4.setAlpha(1, (byte)0);
					}
					
					_authorColor4.setSize(_authorTexture._srcHeight * LP_STRING_BASESIZE_RATE, _authorTexture._srcHeight);
					_authorSprite.setUVX2(lpData._limit);
					_authorSprite.setWidth(lpData._limit);
				}else{
					if (_authorColor4 != null) {
						_authorColor4.release();
						_authorColor4 = null;
					}
					_authorSprite.setUVX2(_authorSprite._w);
				}
			}
			
			if (_dateString != null) {
				if (_dateTexture == null) {
					_dateTexture = texManager.createString(gl, _dateString, lpData._dateSize, CDOAppConfig.CDL_BOOK_FONT_NAME, (int) lpData._drawWidth);
					if (_dateSprite != null) {
						_dateSprite.resetTextureUV(_dateTexture);
					}else{
						_dateSprite = new CDSSprite(_dateTexture);
					}
					_dateSprite.setBlack();
					_dateSprite.setSize(_dateTexture._srcWidth, _dateTexture._srcHeight);
					if (lpData._limit <= _dateTexture._srcWidth) {

						if (_dateColor4 == null) {
							_dateColor4 = new CDSPrimitive();
							_dateColor4.setAlpha(0, (byte) 0);
							_dateColor4.setAlpha(1, (byte)0);
						}
						_dateColor4.setSize(_dateTexture._srcHeight * LP_STRING_BASESIZE_RATE, _dateTexture._srcHeight);
						_dateSprite.setUVX2(lpData._limit);
						_dateSprite.setWidth(lpData._limit);
					}else{
						if (_dateColor4 != null) {
							_dateColor4.release();
							_dateColor4 = null;
						}
						_dateSprite.setUVX2(_dateSprite._w);
					}
				}
			}
			
			// The ranking is built with the current _index; clearText releases it before the next
			// build.
			_stringLoad = 2;
			if (lpData._ranking) {
				_ranking = new CDORanking(gl, texManager, lpData, _index);
			}
		}
	}
	
	/**
	 * Returns true if the thumbnail is already loaded or becomes loaded now. This variant asks the
	 * texture manager with the gl context, while setImage asks without it.
	 */
	public boolean setImageGL(GL10 gl,
			CDOTextureManager texManager,
			CDOResponseManager resManager){
		if (_thumbnailLoad == 2) {
			return true;
		}
		
		if (_idString != null) {
			CDSTexture tex = texManager.getGLThumbnail(gl, _idString);
			
			if (tex != null) {
				setImage(gl, tex, texManager, resManager);
				return true;
			}
		}
		
		return false;
	}
	
	public boolean setImage(GL10 gl,
			CDOTextureManager texManager,
			CDOResponseManager resManager){
		if (_thumbnailLoad == 2) {
			return true;
		}
		
		if (_idString != null) {
			CDSTexture tex = texManager.getThumbnail(_idString);
			
			if (tex != null) {
				setImage(gl, tex, texManager, resManager);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Stops the response for this id, releases the current texture by name, installs the thumbnail
	 * and sets state 2, after which tinting reaches the thumbnail.
	 */
	private void setImage(GL10 gl, CDSTexture tex,
			CDOTextureManager texManager,
			CDOResponseManager resManager){
		resManager.responseStop(_idString);
		if (_spriteTex != null) {
			texManager.releaseImage(gl, _spriteTex._name);
		}
		_spriteTex = null;
		_spriteTex = tex;
		_drawPanel.resetTextureUV(_spriteTex);
		_thumbnailLoad = 2;

	}
	
	/**
	 * Books are dimmed to 0x99 (153) and everything else is full 0xFF. Masking with 0x00FF undoes
	 * the byte sign extension, so _color holds 153 rather than -103 and resetSpriteColor fades up
	 * from there.
	 */
	public void setBookColor(boolean isBook){
		byte setColor;
		if (isBook) {
			setColor = (byte) 0x99;
		}else{
			setColor = (byte) 0xff;
		}
		
		
		if (_thumbnailLoad == 2) {
			_drawPanel.setRGB(setColor, setColor, setColor);
		}
		if (_ranking != null) {
			_ranking.setRGB(setColor, setColor, setColor);
		}
		
		_color = 0x00FF & setColor;
	}

	public String openContent(){
		return _idString;
	}

	/**
	 * Releases every text texture, sprite, fade strip and the ranking, and resets _stringLoad; the
	 * cached strings are kept.
	 */
	public void clearText(GL10 gl,
			CDOTextureManager texManager){
		_stringLoad = 0;
		if (_nameTexture != null) {
			texManager.releaseString(gl, _nameTexture);
			_nameTexture = null;
		}
		if (_authorTexture != null) {
			texManager.releaseString(gl, _authorTexture);
			_authorTexture = null;
		}
		if (_dateTexture != null) {
			texManager.releaseString(gl, _dateTexture);
			_dateTexture = null;
		}
		if (_nameSprite != null) {
			_nameSprite.release();
			_nameSprite = null;
		}
		if (_authorSprite != null) {
			_authorSprite.release();
			_authorSprite = null;
		}
		if (_dateSprite != null) {
			_dateSprite.release();
			_dateSprite = null;
		}
		if (_nameColor4 != null) {
			_nameColor4.release();
			_nameColor4 = null;
		}
		if (_authorColor4 != null) {
			_authorColor4.release();
			_authorColor4 = null;
		}
		if (_dateColor4 != null) {
			_dateColor4.release();
			_dateColor4 = null;
		}
		if (_ranking != null) {
			_ranking.release(gl, texManager);
			_ranking = null;
		}
	}
	
	/**
	 * A loaded thumbnail is freed by id; otherwise the pending request is stopped. _spriteTex is
	 * nulled only in the loaded case, so the caller must install a new image, as resetListPanel
	 * does through resetLoadingPanel.
	 */
	public void clearLoadPanel(GL10 gl,
			CDOTextureManager texManager,
			CDOResponseManager resManager){
		clearText(gl, texManager);
		if(_thumbnailLoad == 2){
			texManager.releaseThumbnail(gl, _idString);
			_spriteTex = null;
		}
		else{
			texManager.requestStop(gl, _idString, resManager);
		}
		
		_thumbnailLoad = 0;
		_stringLoad = 0;
		
	}
	
	/**
	 * Restores the loading image at full white brightness and refits it with a 1-unit border, the
	 * border that setPos and setX assume.
	 */
	public void resetLoadingPanel(GL10 gl,
			CDOTextureManager texManager,
			CDOListPanelData lpData){
		
		if (lpData._screenLarge) {
			_spriteTex = texManager.createImage(gl, "dmagazine_loading_r");
		}else{
			_spriteTex = texManager.createImage(gl, "dmagazine_loading");
		}
		_drawPanel.resetTextureUV(_spriteTex);
		_color = 0x000000FF;
		_drawPanel.setWhite();
		setPanelRect(lpData._panelHeight, 1.0f); 
	}
	
	/**
	 * The ranking is rebuilt only when one exists and the index actually changes; otherwise only
	 * _index is stored.
	 */
	public void setIndex(GL10 gl, int index, CDOListPanelData lpData,
			CDOTextureManager textureManager){
		if (_ranking != null) {
			if (_index != index) {
				_ranking.release(gl, textureManager);
				_ranking = null;
				_ranking = new CDORanking(gl, textureManager, lpData, index);
			}
		}
		_index = index;
	}
	
	/**
	 * Offsets the drawn pieces by dx from the unchanged _x. With _x 100, moveX(20) draws at 120,
	 * and a later moveX(30) draws at 130, not 150.
	 */
	public void moveX(float dx, CDOListPanelData lpData){
		float bkX = _x;
		setX(_x + dx, lpData);
		_x = bkX;
	}
	
	/**
	 * h is reused as the thumbnail's left edge, then moved 1 unit further left for the frame
	 * pieces.
	 */
	public void setX(float h, CDOListPanelData pData){
		_x = h;
		h -= ((_drawPanel._w * 0.5f));
		_drawPanel.setX(h);
		_ruleRight.setX(h + _drawPanel._w);
		stringPosX(pData);
		h -= 1.0f;
		_ruleLeft.setX(h);
		_ruleTop.setX(h);
		_ruleBottom.setX(h);
	}

	public Map<String, Object> getContent() {
		return _content;
	}

	/**
	 * Hit test against the thumbnail rectangle centred on _x and _y; the strict comparisons
	 * exclude its edges, and the local named height holds the left edge.
	 */
	public boolean checkTouchView(float touchX, float touchY){
		
		float y = _y - (_drawPanel._h*0.5f);
		
		if ((touchY > y) && (touchY < (y + _drawPanel._h))) {
			float height = _x - (_drawPanel._w*0.5f);
			if ((touchX > height) && (touchX < (height + _drawPanel._w))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Refits the rectangle and sets the tint even before loading: the ranking's red value when a
	 * ranking exists, else 0x99 for books or 0xFF. Returns true when the result is below 255,
	 * which leaves resetSpriteColor a fade to run.
	 */
	public boolean setImageFix(boolean isBook, float height, float border){
		
		setPanelRect(height, border);
		
		byte setColor;
		if (_ranking != null) {
			setColor = (byte) _ranking.getR();
		}else if (isBook) {
			setColor = (byte) 0x99;
		}else{
			setColor = (byte) 0xff;
		}
		
		
		_drawPanel.setRGB(setColor, setColor, setColor);
		_color = 0x00FF & setColor;
		return _color != 0x000000FF;
	}
	
	/**
	 * Fade strips take the alpha only on vertices 2 and 3, which keeps their transparent side.
	 */
	public void setViewColor(byte alpha, byte underBarAlpha){
		_drawPanel.setAlpha(alpha);
		_ruleLeft.setAlpha(alpha);
		_ruleTop.setAlpha(alpha);
		_ruleRight.setAlpha(alpha);
		_ruleBottom.setAlpha(alpha);
		_underBar.setAlpha(underBarAlpha);
		
		if (_nameSprite != null) {
			_nameSprite.setAlpha(alpha);
		}
		if (_authorSprite != null) {
			_authorSprite.setAlpha(alpha);
		}
		if (_dateSprite != null) {
			_dateSprite.setAlpha(alpha);
		}
		
		if (_nameColor4 != null) {
			_nameColor4.setAlpha(2, alpha);
			_nameColor4.setAlpha(3, alpha);
		}
		if (_authorColor4 != null) {
			_authorColor4.setAlpha(2, alpha);
			_authorColor4.setAlpha(3, alpha);
		}
		if (_dateColor4 != null) {
			_dateColor4.setAlpha(2, alpha);
			_dateColor4.setAlpha(3, alpha);
		}
		
		if (_ranking != null) {
			_ranking.setAlpha(alpha);
		}
	}

	/**
	 * Frees the loading image if no thumbnail is loaded, clears any request or thumbnail along
	 * with the text, then releases the drawing primitives. After this, methods that read
	 * _drawPanel throw NullPointerException.
	 */
	public void release(GL10 gl, CDOTextureManager texManager, CDOResponseManager resManager){
		if (_thumbnailLoad != 2) {
			texManager.releaseImage(gl, _spriteTex._name);
		}
		if (_thumbnailLoad != 0) {
			clearLoadPanel(gl, texManager, resManager);
		}
		
		_spriteTex = null;
		if (_drawPanel != null) {
			_drawPanel.release();
			_ruleLeft.release();
			_ruleTop.release();
			_ruleRight.release();
			_ruleBottom.release();
			_drawPanel = null;
			_ruleLeft = null;
			_ruleTop = null;
			_ruleRight = null;
			_ruleBottom = null;
		}
		if (_underBar != null) {
			_underBar.release();
			_underBar = null;
		}
		_content = null;
		_idString = null;
		_nameString = null;
		_authorString = null;
		_dateString = null;
	}
}
