/*
 * Shows one book in a scrolling drum as a thumbnail panel with four grey border rules, plus
 * optional name, date, arrow and ranking overlays drawn through the shared CDSDirector renderer
 * and caches. _thumbnailLoad tracks the image: 0 means no request, 1 means a request is pending
 * because there was no cache, and 2 means the thumbnail texture is bound. After setContent
 * supplies the ID, requestImage starts loading, and setImage, setImageGL or the four-argument
 * setImage swap the loading picture for the real texture. clearLoadPanel only sets _clearPanel.
 * The actual teardown happens later, in clearKeepBook or requestImage. The text is built once by
 * createString, and every text method checks _arrowSprite to know whether that has happened.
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

public class CDVBookPanel {
	
	/**
	 * Starts out showing the loading image and is switched to the thumbnail texture once one
	 * arrives.
	 */
	private CDSSprite _drawPanel;
	/**
	 * Width-to-height ratio of the current panel texture, used by setWidth to scale the panel's
	 * height-based width.
	 */
	public float _texRate;
	
	private CDSPrimitive _ruleLeft;
	private CDSPrimitive _ruleTop;
	private CDSPrimitive _ruleRight;
	private CDSPrimitive _ruleBottom;
	
	private CDSTexture _nameTexture;
	private CDSTexture _dateTexture;
	private CDSSprite _nameSprite;
	private CDSSprite _dateSprite;
	private CDSPrimitive _nameColor4;
	private CDSPrimitive _dateColor4;
	
	private CDSSprite _arrowSprite;
	private CDORanking _ranking;
	
	public float _x;
	/**
	 * Stored one higher than the constructor argument and passed to CDORanking.
	 */
	public int _index;
	public float _widthHalf, _widthHalfOffset;
	
	private Map<String, Object> _content;
	private String _nameString, _dateString;
	private String _idString;
	
	public byte _thumbnailLoad;
	public boolean _requestString;
	private boolean _clearPanel;
	/**
	 * Current grey level from 0 to 255. setBookColor and setImageFix lower it, and
	 * resetSpriteColor fades it back toward 255.
	 */
	private float _color;
	
	public CDVBookPanel(int index, float wSpace, CDOTextureManager manager, CDODrumStringData drum) {
		_content = null;
		_idString = null;
		_index = index + 1;
		_thumbnailLoad = 0;
		_x = 0;
		_widthHalf = 0;
		_widthHalfOffset = 0;
		// The large-screen variant of the loading image is chosen here, and clearKeepBook repeats
		// this choice when it reverts the panel.
		if (drum._screenLarge) {
			_drawPanel = new CDSSprite(manager.getImage("dmagazine_loading_r"));
		} else {
			_drawPanel = new CDSSprite(manager.getImage("dmagazine_loading"));
		}
		_texRate = drum._loadRate;
		
        // Left and right rules use wSpace as their width and top and bottom rules as their height,
        // so wSpace sets the border thickness. Their other dimension comes later from setWidth and
        // setHeight.
        _ruleLeft = new CDSPrimitive();
        _ruleLeft.setRGB((byte) 0xc0, (byte) 0xc0, (byte) 0xc0);
        _ruleLeft.setWidth(wSpace);
        _ruleTop = new CDSPrimitive();
        _ruleTop.setRGB((byte) 0xc0, (byte) 0xc0, (byte) 0xc0);
        _ruleTop.setHeight(wSpace);
        _ruleRight = new CDSPrimitive();
        _ruleRight.setRGB((byte) 0xc0, (byte) 0xc0, (byte) 0xc0);
        _ruleRight.setWidth(wSpace);
        _ruleBottom = new CDSPrimitive();
        _ruleBottom.setRGB((byte) 0xc0, (byte) 0xc0, (byte) 0xc0);
        _ruleBottom.setHeight(wSpace);
        
        _nameSprite = null;
        _dateSprite = null;
        _arrowSprite = null;
        _nameColor4 = null;
		_dateColor4 = null;
	    _nameString = null;
		_dateString = null;
		_requestString = false;
		_clearPanel = false;
		_color = 255;
	}
	
	public void setContent(Map<String, Object> content, String contentID) {
		// contentID is the map key whose value becomes the book ID. A value that is not a String
		// throws ClassCastException.
		_idString = (String) content.get(contentID);
		_content = content;
	}
	
	/**
	 * Brightens by 3.825 per call and returns true once the value is clamped to 255. Starting from
	 * the dimmed 153, it takes 27 calls to get there (102 / 3.825 ≈ 26.7). The panel is tinted
	 * only when a thumbnail is loaded, so the loading image keeps its colours.
	 */
	public boolean resetSpriteColor() {
		_color += 3.825f;
		if (_color > 255) {
			_color = 255;
		}
		byte c = (byte) (int) _color;
		if (_thumbnailLoad == 2) {
			_drawPanel.setRGB(c, c, c);
		}
		if (_ranking != null) {
			_ranking.setRGB(c, c, c);
		}
		return (_color == 255);
	}
	
	public boolean requestImage(GL10 gl, CDOTextureManager manager, CDOResponseManager reponse) {
		CDSTexture texture = null;
    	// A panel marked by clearLoadPanel and then requested again keeps a loaded thumbnail.
    	// Otherwise it goes back to state 0 so the load restarts.
    	if (_clearPanel) {
    		_clearPanel = false;
    		if (_thumbnailLoad == 2) {
    			//コンテンツを保持しているので削除する必要なし
    			return true;
    		}
    		_thumbnailLoad = 0;
    	}
    	// Returns true when a load was started or a cached texture was applied, and false when
    	// there is no ID or a request is already pending or done.
    	if (_idString != null && _thumbnailLoad == 0) {
    		//ロード開始
    		_requestString = true;
    		texture = manager.requestImage(_idString, reponse);
    		if (texture == null) {
            	//キャッシュが無いのでロード開始
    			_thumbnailLoad = 1;
            } else {
            	//キャッシュがあるので即登録
            	setImage(gl, texture, manager, reponse);
            }
    		return true;
    	}
    	return false;
	}
	
	public boolean setImageGL(GL10 gl, CDOTextureManager manager, CDOResponseManager response) {
		CDSTexture texture = null;
		// State 2 returns true without re-fetching, so repeated calls are cheap once the thumbnail
		// is bound.
		if (_thumbnailLoad == 2) {
			return true;
		} else if (_idString != null) {
	        texture = manager.getGLThumbnail(gl, _idString);
	        if (texture != null) {
	        	setImage(gl, texture, manager, response);
	        	return true;
	        }
        }
		return false;
	}
	
	public boolean setImage(GL10 gl, CDOTextureManager manager, CDOResponseManager reponse) {
		CDSTexture texture = null;
		if (_thumbnailLoad == 2) {
			return true;
		} else if (_idString != null) {
	        texture = manager.getThumbnail(_idString);
	        if (texture != null) {
	        	setImage(gl, texture, manager, reponse);
	        	return true;
	        }
        }
		return false;
	}
	
	/**
	 * Stops any pending response for this ID and releases the current panel texture before binding
	 * the new one. The rate comes from the source size, so a 300x400 texture gives 0.75.
	 */
	public void setImage(GL10 gl, CDSTexture texture, CDOTextureManager manager, CDOResponseManager response) {
    	response.responseStop(_idString);
    	manager.releaseImage(gl, _drawPanel.getTextureName());
    	_clearPanel = false;
    	_drawPanel.resetTextureUV(texture);
        _texRate = ((float)texture._srcWidth) / texture._srcHeight;
        _requestString = true;
        _thumbnailLoad = 2;
	}
	
    public void createString(GL10 gl, CDOTextureManager manager, CDODrumStringData drum, Byte ctype) {
    	//設定画像を元に横幅を設定
		int loadWidth = drum._loadStrWidth;
		int width = loadWidth;
		// With a thumbnail, the text width follows the drawn cover width. For example, _heightMax
		// 200 and rate 0.75 give 151. Otherwise the loading width is used.
		if (_thumbnailLoad == 2) {
			width = (int) (drum._heightMax * _texRate) + 1;
		}
    	
    	//テキスト指定
    	if (_nameString == null) {
    		// When ctype is 0, the date line is the part of start_date before "T", with hyphens
    		// turned into slashes and a suffix appended. Otherwise the line is content_name with
    		// line breaks flattened to spaces.
    		if (ctype.byteValue() == 0) {
    			String text = (String) _content.get("start_date");
    			if (text != null) {
    				_dateString = text.split("T")[0].replace('-', '/') + " 配信";
    			}
    		} else {
        		String text = (String) _content.get("content_name");
        		if (text != null) {
        			if (text.indexOf("\n") != -1) {
        				text = text.replace('\n', ' ');
        			}
        			if (text.indexOf("\r") == -1) {
        				_dateString = text;
        			} else {
        				_dateString = text.replace('\r', ' ');
        			}
        		}
    		}
    		String text = (String) _content.get("name");
    		if (text != null) {
    			if (text.indexOf("\n") != -1) {
    				text = text.replace('\n', ' ');
    			}
    			if (text.indexOf("\r") == -1) {
    				_nameString = text;
    			} else {
    				_nameString = text.replace('\r', ' ');
    			}
    		} else {
        		// A single space stands in for missing text so that createString always has
        		// something to render.
        		_nameString = " ";
        	}
    		if (_dateString == null) {
    			_dateString = " ";
    		}
    	}
    	//名前画像生成
    	boolean createFlag = true;
    	// An existing texture is kept only when its source width is smaller than loadWidth. In
    	// every other case it is released and rebuilt at the current width.
    	if (_nameTexture != null && loadWidth > _nameTexture._srcWidth) {
    		createFlag = false;
    	} 
    	if (createFlag) {
    		if (_nameTexture != null) {
    			manager.releaseString(gl, _nameTexture);
    			_nameTexture = null;
    		}
    		_nameTexture = manager.createString(gl, _nameString, drum._nameSize, CDOAppConfig.CDL_BOOK_FONT_NAME, width);
    		if (_nameSprite != null) {
    			_nameSprite.resetTexture(_nameTexture);
    		} else {
    			_nameSprite = new CDSSprite(_nameTexture);
    		}
    		_nameSprite.setBlack();
    	}
    	//日付画像生成
    	createFlag = true;
    	if (_dateTexture != null && loadWidth > _dateTexture._srcWidth) {
    		createFlag = false;
    	} 
    	if (createFlag) {
    		if (_dateTexture != null) {
    			manager.releaseString(gl, _dateTexture);
    			_dateTexture = null;
    		}
    		_dateTexture = manager.createString(gl, _dateString, drum._dateSize, CDOAppConfig.CDL_BOOK_FONT_NAME, width);
    		if (_dateSprite != null) {
    			_dateSprite.resetTexture(_dateTexture);
    		} else {
    			_dateSprite = new CDSSprite(_dateTexture);
    		}
    		_dateSprite.setBlack();
    	}
    	//ランキング表示
    	if (drum._ranking && _ranking == null) {
    		_ranking = new CDORanking(gl, manager, drum, _index);
    	}
    	//矢印表示 → 文字生成終了処理
    	if (_arrowSprite == null) {
    		//矢印画像登録
    		if (drum._screenLarge) {
    			_arrowSprite = new CDSSprite(manager.getImage("arrow_r"));
    		} else {
    			_arrowSprite = new CDSSprite(manager.getImage("arrow"));
    		}
    		_arrowSprite.setWidth(drum._arrowW);
    		_arrowSprite.setBlack();
    	}
    	_requestString = false;
    }
    
    public void setStringAlpha(byte alpha) {
    	if (_arrowSprite != null) {
    		if (_nameSprite != null) {
    			_nameSprite.setAlpha(alpha);
    			if (_nameColor4 != null) {
    				// Only vertices 2 and 3 follow the text alpha. Vertices 0 and 1 stay at 0, so
    				// the strip keeps its fade.
    				_nameColor4.setAlpha(2, alpha);
    	    		_nameColor4.setAlpha(3, alpha);
    			}
    		}
    		if (_dateSprite != null) {
    			_dateSprite.setAlpha(alpha);
    			if (_dateColor4 != null) {
    				_dateColor4.setAlpha(2, alpha);
    	    		_dateColor4.setAlpha(3, alpha);
    			}
    		}
    		_arrowSprite.setAlpha(alpha);
    		if (_ranking != null) {
    			_ranking.setAlpha(alpha);
    		}
    	}
    }
    
    public void drawString(GL10 gl) {
    	if (_arrowSprite != null) {
    		//描画
    		CDSDirector director = CDSDirector.getInstance();
    		CDSRenderer renderer = director._renderer;
    		if (_nameSprite != null) {
    			renderer.draw(gl, _nameSprite);
    			if (_nameColor4 != null) {
	    			// A fade strip whose width was set to 0 by stringPosition, because the text
	    			// fits, is not queued.
	    			if (_nameColor4._w > 0) {
	    				director._primitiveCache.add(_nameColor4);
	    			}
    			}
    		}
    		if (_dateSprite != null) {
    			renderer.draw(gl, _dateSprite);
    			if (_dateColor4 != null) {
	    			if (_dateColor4._w > 0) {
	    				director._primitiveCache.add(_dateColor4);
	    			}
    			}
    		}
    		// The arrow is queued into the sprite cache, while the name and date are drawn at once
    		// with their own textures.
    		director._spriteCache.addSprite(_arrowSprite);
    	}
    }
	
	public void drawPanel(GL10 gl) {
		CDSDirector director = CDSDirector.getInstance();
		// A bound thumbnail has its own texture and is drawn immediately. The loading image is
		// queued in the director's sprite cache instead.
		if (_thumbnailLoad == 2) {
			director._renderer.draw(gl, _drawPanel);
		} else {
			director._spriteCache.addSprite(_drawPanel);
		}
		CDSPrimitiveCache cache = director._primitiveCache;
		cache.add(_ruleLeft);
		cache.add(_ruleTop);
		cache.add(_ruleRight);
		// setSubHeight and setHeightNon set the bottom rule's height to 0, which keeps it out of
		// the cache.
		if (_ruleBottom._h > 0) {
			cache.add(_ruleBottom);
		}
	}
	
    public void drawBook(GL10 gl) {
		if (_thumbnailLoad == 2) {
			CDSDirector.getInstance()._renderer.draw(gl, _drawPanel);
		} else {
			CDSDirector.getInstance()._spriteCache.addSprite(_drawPanel);
		}
    }
    
    public void drawRanking(GL10 gl) {
    	if (_ranking != null) {
    		_ranking.draw(gl);
    	}
    }
	
	public void stringPosition(float drumY, float rate, float arrowY, CDODrumStringData data) {
		if (_arrowSprite != null) {
			//テキスト計算用定数
			float strEndX = data._strEndX;
			// Text wider than maxW is cropped to maxW through its UV and width, and a gradient
			// strip is laid over the cut edge. For example, a panel 200 wide with _strEndX 20
			// gives maxW 180, so a name 250 wide shows only 180.
			float maxW = _drawPanel._w - strEndX;
			float clrX = _x + _widthHalf;
			//名前表示設定
	    	if (_nameTexture != null) { 
				if (_nameTexture._srcWidth > maxW) {
					_nameSprite.setUVX2(maxW);
					_nameSprite.setWidth(maxW);
					if (_nameColor4 == null) {
						// The strip is created lazily. Its vertices 0 and 1 are fully transparent
						// and 2 and 3 take the sprite's alpha, and its height matches the text.
						_nameColor4 = new CDSPrimitive();
						_nameColor4.setAlpha(0, (byte) 0);
			    		_nameColor4.setAlpha(1, (byte) 0);
		    			byte alpha = _nameSprite._color[3];
			    		_nameColor4.setAlpha(2, alpha);
			    		_nameColor4.setAlpha(3, alpha);
			    		_nameColor4.setHeight(_nameTexture._srcHeight);
					}
					_nameColor4.setPosition(clrX - data._nameColorX - strEndX, drumY);
					// The strip's width is set to the text texture's height, so the fade is
					// square.
					_nameColor4.setWidth(_nameTexture._srcHeight);
				} else {
					_nameSprite.setUVX2((float) _nameTexture._srcWidth);
					_nameSprite.setWidth((float) _nameTexture._srcWidth);
					if (_nameColor4 != null) {
						_nameColor4.setWidth(0);
					}
				}
				_nameSprite.setPosition(_drawPanel._x, drumY);
			}
			//日付表示設定
	    	if (_dateSprite != null) { 
				if (_dateTexture._srcWidth > maxW) {
					//UV値設定
					_dateSprite.setUVX2(maxW);
					_dateSprite.setWidth(maxW);
					if (_dateColor4 == null) {
						_dateColor4 = new CDSPrimitive();
						_dateColor4.setAlpha(0, (byte) 0);
			    		_dateColor4.setAlpha(1, (byte) 0);
		    			byte alpha = _dateSprite._color[3];
			    		_dateColor4.setAlpha(2, alpha);
			    		_dateColor4.setAlpha(3, alpha);
			    		_dateColor4.setHeight(_dateTexture._srcHeight);
					}
					_dateColor4.setPosition(clrX - data._dateColorX - strEndX, rate);
					_dateColor4.setWidth(_dateTexture._srcHeight);
				} else {
					_dateSprite.setUVX2((float) _dateTexture._srcWidth);
					_dateSprite.setWidth((float) _dateTexture._srcWidth);
					if (_dateColor4 != null) {
						_dateColor4.setWidth(0);
					}
				}
	    		_dateSprite.setPosition(_drawPanel._x, rate);
			}
			//矢印位置設定
			_arrowSprite.setPosition(clrX - data._arrowW, arrowY);
		}
	}
	
	public void setStringUVY2Rate(float drumRate, float rate, float arrowRate, float arrowY2) {
		if (_arrowSprite != null) {
			if (_nameSprite != null) {
				// A rate of 1 shows the full texture, 0 hides it, and any value in between crops
				// the UV and scales the height. For example, a 40-high name at rate 0.5 becomes 20
				// high.
				if (drumRate == 1.0f) {
					_nameSprite.setUVY2Default();
					_nameSprite.setHeight(_nameTexture._srcHeight);
				} else if (drumRate != 0.0f) {
					_nameSprite.setUVY2Rate(drumRate);
					_nameSprite.setHeight(_nameTexture._srcHeight * drumRate);
				} else {
					_nameSprite.setUVY2Non();
					_nameSprite.setHeight(0.0f);
				}
			}
			if (_dateSprite != null) {
				if (rate == 1.0f) {
					_dateSprite.setUVY2Default();
					_dateSprite.setHeight(_dateTexture._srcHeight);
				} else if (rate != 0.0f) {
					_dateSprite.setUVY2Rate(rate);
					_dateSprite.setHeight(_dateTexture._srcHeight * rate);
				} else {
					_dateSprite.setUVY2Non();
					_dateSprite.setHeight(0.0f);
				}
			}
			if (arrowRate == 1.0f) {
				_arrowSprite.setUVY2Default();
			} else if (arrowRate != 0.0f) {
				_arrowSprite.setUVY2Rate(arrowRate);
			} else {
				_arrowSprite.setUVY2Non();
			}
			// Unlike the name and date, the arrow's height comes directly from the arrowY2
			// argument rather than from the rate.
			_arrowSprite.setHeight(arrowY2);
		}
	}
	
	public void rankingPosition(float top, float height, float color, CDODrumStringData data) {
		if (_ranking != null) {
			_ranking.setX(_drawPanel._x + data._rankingFixX);
			_ranking.setY(top, height, color, data);
		}
	}
	
	public boolean clearLoadPanel(GL10 gl, CDOTextureManager manager, CDOResponseManager response) {
		// Marks the panel for clearing, aborting a pending load if there is one, and returns true
		// only if something had been created. The textures are released later in clearKeepBook.
		if (!_clearPanel && (_requestString || _arrowSprite != null)) {
	    	//ロード中ならリクエストを中止
	    	if (_thumbnailLoad == 1) {
	    		manager.requestStop(gl, _idString, response);
	    	}
	    	_clearPanel = true;
	    	return true;
		}
		return false;
	}
	
	public boolean clearKeepBook(GL10 gl, CDOTextureManager manager, CDODrumStringData data) {
		if (_clearPanel) {
	    	_requestString = false;
	    	//開放(サムネイルがある時のみ)
	    	if (_thumbnailLoad == 2) {
	    		//Panelと切り替え
		    	manager.releaseThumbnail(gl, _idString);
		    	CDSTexture texture = null;
		    	if (data._screenLarge) {
		    		texture = manager.getImage("dmagazine_loading_r");
	    		} else {
	    			texture = manager.getImage("dmagazine_loading");
	    		}
		    	_drawPanel.resetTextureUV(texture);
	        	_texRate = data._loadRate;
	    		_color = 255;
	    		_drawPanel.setWhite();
	    	}
	    	_thumbnailLoad = 0;
	    	clearText(gl, manager);
			_clearPanel = false;
			return true;
		}
		return false;
	}
	
	public void clearText(GL10 gl, CDOTextureManager manager) {
		//文字画像開放
		if (_nameTexture != null) {
			manager.releaseString(gl, _nameTexture);
			_nameTexture = null;
		}
		if (_dateTexture != null) {
			manager.releaseString(gl, _dateTexture);
			_dateTexture = null;
		}
		if (_ranking != null) {
			_ranking.release(gl, manager);
			_ranking = null;
		}
		
		if (_nameColor4 != null) {
			_nameColor4.release();
			_nameColor4 = null;
		}
		if (_dateColor4 != null) {
			_dateColor4.release();
			_dateColor4 = null;
		}
		if (_nameSprite != null) {
			_nameSprite.release();
			_nameSprite = null;
		}
		if (_dateSprite != null) {
			_dateSprite.release();
			_dateSprite = null;
		}
		// The arrow's image is released through the manager by texture name, because it came from
		// getImage and not from createString.
		if (_arrowSprite != null) {
			//開放処理
			manager.releaseImage(gl, _arrowSprite.getTextureName());
			_arrowSprite.release();
			_arrowSprite = null;
		}
	}
	
	public void setSpritePos(float y, float top, float bottom) {
		// The panel's left edge is its centre _x minus half its width. The left, top and bottom
		// rules sit a further 'top' to the left so that they wrap the panel.
		float left = (_x - _widthHalf);
		_drawPanel.setPosition(left, y);
		_ruleRight.setPosition(left + _drawPanel._w, y);
		left = left - top;
		_ruleTop.setPosition(left, bottom);
		_ruleLeft.setPosition(left, y);
		_ruleBottom.setPosition(left, y + _drawPanel._h);
	}
	
	public void setBookColor(boolean fixed) {
		int color = 0xff;
		// Dimming subtracts 0x66, which gives 153. The value is stored in _color so that
		// resetSpriteColor can fade it back to 255.
		if (fixed) {
			//暗く表示
			color -= 0x66;
		}
		_color = color;
		if (_thumbnailLoad == 2) {
			_drawPanel.setRGB((byte) color, (byte) color, (byte) color);
		}
		if (_ranking != null) {
			_ranking.setRGB((byte) color, (byte) color, (byte) color);
		}
	}
	
	public String openContent() {
		if (_arrowSprite != null || _thumbnailLoad == 2) {
	    	return _idString;
		} else {
			return null;
		}
	}
	
	public String openMagazineIntroduction() {
		if (_arrowSprite != null) {
			return _idString;
		} else {
			return null;
		}
	}
	
	public String getID() {
		return _idString;
	}
	
	public boolean isCreate() {
		//パネルが生成済みかどうかを返す
		return !_clearPanel && (_thumbnailLoad != 0 || _requestString || _arrowSprite != null);
	}	
	
	public boolean isCreateString() {
		//文字列が生成済みかどうかを返す
		return _arrowSprite != null;
	}
	
	public void refresh() {
		_drawPanel.setNextVertex();
		_ruleLeft.setNextVertex();
		_ruleTop.setNextVertex();
		_ruleRight.setNextVertex();
		_ruleBottom.setNextVertex();
	}

	public void setWidth(float iWidth, float xOff, float ruleOff) {
		// The width scales with the texture's aspect ratio. For example, 100 at rate 0.75 gives a
		// 75-wide panel with a half-width of 37.5, and the top and bottom rules extend by ruleOff.
		iWidth *= _texRate;
		_drawPanel.setWidth(iWidth);
		_widthHalf = iWidth * 0.5f;
		_widthHalfOffset = _widthHalf + xOff;
		_ruleTop.setWidth(iWidth + ruleOff);
		_ruleBottom.setWidth(iWidth + ruleOff);
	}
	
	public void loadingWidth(float iWidth, float half, float offHalf, float ruleOff) {
		// Takes precomputed sizes as they are, without any _texRate scaling, unlike setWidth.
		_drawPanel.setWidth(iWidth);
		_widthHalf = half;
		_widthHalfOffset = offHalf;
		_ruleTop.setWidth(ruleOff);
		_ruleBottom.setWidth(ruleOff);
	}
	
	public void setHeight(float iHeight) {
		_drawPanel.setHeight(iHeight);
		_ruleLeft.setHeight(iHeight);
		_ruleRight.setHeight(iHeight);
	}
	
	public void setSubHeight(float iHeight, float uv2) {
		_drawPanel.setHeight(iHeight);
		_drawPanel.setUVY2Rate(uv2);
		_ruleLeft.setHeight(iHeight);
		_ruleRight.setHeight(iHeight);
		// A height of 0 hides the bottom rule in drawPanel, while setDefaultHeight restores it to
		// 1.
		_ruleBottom.setHeight(0);
	}
	
	public void setDefaultHeight(float iHeight) {
		_drawPanel.setHeight(iHeight);
		_drawPanel.setUVY2Default();
		_ruleLeft.setHeight(iHeight);
		_ruleRight.setHeight(iHeight);
		_ruleBottom.setHeight(1.0f);
	}
	
	public void setHeightNon() {
		_drawPanel.setHeight(0.0f);
		_drawPanel.setUVY2Non();
		_ruleLeft.setHeight(0.0f);
		_ruleRight.setHeight(0.0f);
		_ruleBottom.setHeight(0.0f);
	}
	
	public boolean checkTouchX(float x) {
		// The comparisons are strict, so a touch exactly on either panel edge does not count.
		if (x > _x - _widthHalf && x < _x + _widthHalf) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setAlpha(byte aValue) {
		_drawPanel.setAlpha(aValue);
		_ruleLeft.setAlpha(aValue);
		_ruleTop.setAlpha(aValue);
		_ruleRight.setAlpha(aValue);
		_ruleBottom.setAlpha(aValue);
	}
	
    public void moveX(float moveX, float ruleX) {
    	// Shifts everything from the panel's unshifted left edge. moveXString then reads
    	// _drawPanel._x, so this method must run first for the text to follow the panel.
    	moveX = _x - _widthHalf + moveX;
    	_drawPanel.setX(moveX);
        _ruleRight.setX(moveX + _drawPanel._w);
        moveX = moveX - ruleX;
    	_ruleTop.setX(moveX);
    	_ruleLeft.setX(moveX);
    	_ruleBottom.setX(moveX);
    }
    
    public void moveXString(float moveX, CDODrumStringData data) {
    	if (_arrowSprite != null) {
	    	//座標計算
	    	moveX = _x + moveX;
	    	float strEndX = data._strEndX;
	    	float maxW = _drawPanel._w - strEndX;
	    	float clrX = moveX + _widthHalf;
	        if (_nameTexture != null) {
	        	_nameSprite.setX(_drawPanel._x);
				if (_nameTexture._srcWidth > maxW && _nameColor4 != null) {
	        		_nameColor4.setX(clrX - data._nameColorX - strEndX);
				}
			}
	        if (_dateSprite != null) {
	        	_dateSprite.setX(_drawPanel._x);
				if (_dateTexture._srcWidth > maxW && _dateColor4 != null) {
	        		_dateColor4.setX(clrX - data._dateColorX - strEndX);
				}
			}
	    	_arrowSprite.setX(clrX - data._arrowW);
	    	if (_ranking != null) {
	    		_ranking.setX(_drawPanel._x + data._rankingFixX);
	    	}
    	}
    }
	
    public boolean setImageFix(boolean fix) {
    	int color = 0xff;
    	if (fix) {
			color -= 0x66;
		}
		
    	if (_ranking != null) {
    		// With a ranking present, its red channel replaces the computed grey. The & 0xff turns
    		// the signed byte back into 0 to 255, so -103 becomes 153. The method returns true
    		// when the panel ends up dimmed.
    		color = _ranking.getR() & 0xff;
    	}
    	
		_drawPanel.setRGB((byte) color, (byte) color, (byte) color);
		_color = color;
		return (_color != 255);
    }
	
	public void release(GL10 gl, CDOTextureManager manager, CDOResponseManager response) {
    	// A pending load is stopped, and then either the thumbnail or the loading image is
    	// released depending on the state. Afterwards every drawing field is null, so the panel
    	// must not be used again.
    	if (_thumbnailLoad == 1) {
    		manager.requestStop(gl, _idString, response);
    	}
    	_requestString = false;
    	clearText(gl, manager);
    	if (_thumbnailLoad == 2) {
	    	manager.releaseThumbnail(gl, _idString);
    	} else {
    		manager.releaseImage(gl, _drawPanel.getTextureName());
		}
		_content = null;
		_idString = null;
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
	}
}
