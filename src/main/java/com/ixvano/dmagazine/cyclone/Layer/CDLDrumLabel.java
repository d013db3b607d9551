/*
 * Draws one tag label of a vertically scrolling drum as a band of three stacked primitives (a
 * green line above, the face, a green line below) plus a black text sprite rendered from the tag
 * name. An initData call or the cloning constructor stores the tag name and ID and then calls
 * setLabel, which sizes the band and builds the text texture and sprite. setY, which relies on
 * that sprite, then stacks the parts vertically and records the expanded area height and its
 * fraction of the drum's maximum, which the touch checks and checkEndPort read. Many public
 * methods here only return fixed defaults such as false, 0, -1 or null.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDODrumScroll;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.metadata.TagEntry;

public class CDLDrumLabel extends CDSLayer {
	protected boolean _bookPos = false;
	
	protected int _loadCount;

	// メンバ
	// ラベル参考情報
	private String _tagName;
	protected String _listID;	// タグID
	
	// ラベル描画要素
	private CDSPrimitive _front;
	/**
	 * _upper and _bottom are tinted with the layout helper's green color in initData and are one
	 * green line thick; _front fills the rest of the label length between them.
	 */
	private CDSPrimitive _upper;
	private CDSPrimitive _bottom;
	
	// ラベル文字
	private CDSTexture _stringTex;
	private CDSSprite _stringSprite;
	
	// 追加
	public boolean _create;
	/**
	 * Reset to 0 by initData and resetCalc; setThmPosition stores its last argument here.
	 */
	public int _portIndex;
	/**
	 * Fraction of the drum's maximum height taken by the expanded area; it stays 0 while the area
	 * is no taller than the label, and checkEndPort treats 0.99 or more as fully open.
	 */
	public float _heightRate;
	public int _index;
	public float _heightArea;	// 全体の高さ（表示エリア）
	
	/**
	 * Set by updateMove and setTouchPossible; checkEndPort reports the end position only while
	 * this is true.
	 */
	protected boolean _touchPossible = false;
	
	public CDLDrumLabel(CDSAppDelegate delegate, int layerType) {
		super(delegate, layerType);
	}
	
	/**
	 * The name and ID must be set before initData(gl), because setLabel renders _tagName into the
	 * text texture.
	 */
	protected void initData(GL10 gl, TagEntry tagEntry) {
		_tagName = tagEntry.getName();
		_listID = tagEntry.getId();
		initData(gl);
	}
	
	/**
	 * Copies only the tag name and ID from the source label; primitives, texture and sprite are
	 * built anew, and _create is set to true only on this path.
	 */
	public CDLDrumLabel(GL10 gl, CDSAppDelegate delegate, int layerType, CDLDrumLabel clone) {
		super(delegate, layerType);
		_create = true;
		_tagName = clone._tagName;
		_listID = clone._listID;
		initData(gl);
	}

	private void initData(GL10 gl) {
		_front = new CDSPrimitive();
		_upper = new CDSPrimitive();
		_bottom = new CDSPrimitive();
		
		CDVAppMain delegate = (CDVAppMain) _delegate;
		
		CDOLayoutHelper layoutHelper = delegate._layoutHelper;
		layoutHelper.setGreenColor(_upper);
		layoutHelper.setGreenColor(_bottom);
		
		// A label starts collapsed, with no area height, a zero height rate and _draw false.
		_heightArea = 0;
		_loadCount = 0;
		_portIndex = 0;
		_heightRate = 0;
		_draw = false;
		
		setLabel(gl);
	}
	
	public void resetCalc() {
		_portIndex = 0;
		_heightRate = 0;
	}
	
	public void setIndex(int value) {
		_index = value;
	}
	
	/**
	 * True when y lies below the bottom green line but still above the lower edge of the expanded
	 * area at _upper._y + _heightArea.
	 */
	public boolean doubleTouchCheck(float y) {
		boolean ret = false;
		if (y > _bottom._y + _bottom._h - 0 && y < _upper._y + _heightArea) ret = true;
		return ret;
	}
	
	public void updateMove(boolean touch) {
		_touchPossible = touch;
	}
	
	public boolean checkEndPort() {
		// Example: an area of 594 against a maximum of 600 gives 0.99, which counts as fully open.
		if (_heightRate >= 0.99f) {
			if (_touchPossible) return true;
		}
		return false;
	}
	
	/**
	 * True strictly between the band top and the lower edge of the expanded area; checkTouchUpper
	 * and checkTouchBottom cover the two sides outside it, each including its boundary.
	 */
	public boolean checkTouch(float y) {
		boolean ret = false;
		if (y > _upper._y - 0 && y < _upper._y + _heightArea) ret = true;
		return ret;
	}
	
	public boolean checkTouchUpper(float y) {
		boolean ret = false;
		if (y <= _upper._y) ret = true;
		return ret;
	}
	
	public boolean checkTouchBottom(float y) {
		boolean ret = false;
		if (y >= _upper._y + _heightArea) ret = true;
		return ret;
	}
	
	/**
	 * When the label is fully open and touchable, its tag ID is written to the state manager;
	 * otherwise nothing is written.
	 */
	public boolean checkStateUpdate() {
		if (checkEndPort()) {
			CDVAppMain delegate = (CDVAppMain) _delegate;
			delegate._stateManager.setID(_listID);
			return true;
		}
		return false;
	}
	
	public int calcMaxRight(boolean right) {return -1;}
	public void openingYBook(GL10 gl, float rate, int portIndex, int value) {}
	public boolean checkAutoScroll() {return false;}
	public void autoScroll() {}
	public void clearKeepBook(GL10 gl, long startTime, long limitTime) {}
	public int insideCount(int type) {return 0;}
	public int insideCountSide() {return 0;}
	public boolean unLoadDisplay(GL10 gl, int type) {return false;}
	public boolean unloadSide(GL10 gl, int type) {return false;}
	public boolean unLoadLeftSide(GL10 gl) {return false;}
	public void unloadFragment(GL10 gl) {};
	
	public void setTouchPossible(boolean flag) {
		_touchPossible = flag;
	}
	
	public void setLabel(GL10 gl) {
		CDVAppMain delegate = (CDVAppMain) _delegate;
		CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
		CDODrumScroll drumScroll = delegate._drumScroll;
		CDOLayoutHelper delegateLayoutHelper = delegate._layoutHelper;
		
		float width = deviceInfo._screenWidth;
		int line =  delegateLayoutHelper.getGreenLine();
		float upperHeight = line;
		float frontHeight = drumScroll._labelLength - line;
		float bottomHeight = line;
		
		_upper.setSize(width, upperHeight);
		_front.setSize(width, frontHeight);
		_bottom.setSize(width, bottomHeight);
		
		CDOTextureManager textureManager = delegate._textureManager;
		// The previous string texture is released before a new one is made, so calling setLabel
		// again does not keep the old one.
		textureManager.releaseString(gl, _stringTex);
		_stringTex = null;
		
		// 文字を作る
		float h = _front._h * 0.65f;	// 文字の大きさを調整
		// With a face 58 high the text height is 58 × 0.65 = 37.7; the screen width plus one is
		// passed as the width argument.
		_stringTex = textureManager.createString(gl, _tagName, h, CDOAppConfig.LABEL_FONT_NAME, (int) width + 1);
		
		// An existing sprite is rebound to the new texture and set to its source width instead of
		// being recreated; either way it is set black again.
		if (_stringSprite != null) {
			_stringSprite.resetTextureUV(_stringTex);
			_stringSprite.setWidth(_stringTex._srcWidth);
		} else {
			_stringSprite = new CDSSprite(_stringTex);
		}
		_stringSprite.setBlack();
	}
	
	/**
	 * Re-places the label keeping its current area height, which also recomputes the height rate.
	 */
	public void setY(int value, CDODrumScroll drum) {
		setY(value, _heightArea, drum);
	}
	
	/**
	 * Example: heightArea 300 with a label height of 62 and a maximum of 600 gives a rate of 0.5;
	 * a heightArea of 62 or less gives 0.
	 */
	public void setY(int value, float heightArea, CDODrumScroll drumScroll) {
		_heightArea = heightArea;
		if (heightArea > drumScroll._labelHeight) {
			_heightRate = heightArea / drumScroll.getHeightSizeMax();
		} else {
			_heightRate = 0;
		}
		_upper.setY(value);
		_front.setY(value + _upper._h);
		_bottom.setY(_front._y + _front._h);
		// The text is offset from the band top by the drum's label string Y, not from the face.
		_stringSprite.setY(value + drumScroll._labelStringY);
	}
	
	public void setBookHeight(CDODrumScroll drum) {}
	public void setPanelAlpha(byte byteNum) {}
	
	public void viewCancel() {}
	
	public void resetAlpha() {}
	public void resetAlphaRate() {}
	
	public int insideLoadCount(int value) {return 0;}
	public int insideLoadCount() {return 0;}
	public boolean checkBookEntity() {return false;}
	
	public void fixLoadPosition() {}
	public void request(GL10 gl, int value, boolean right, boolean sync) {}
	public void requestContent() {}
	public void setBookPos(GL10 gl) {}
	public void setBookPosIfNeed(GL10 gl) {}
	public void createFirst(GL10 gl, List<Map<String, Object>> contents, String headID) {}
	public boolean createStringOther(GL10 gl, long startTime, long limitTime) {return false;}
	public boolean checkRequestFix() {return false;}
	public void requestPosFix() {}
	public void updatePanelAll() {};
	
	public void setThmPosition(float y, int index, int value) {
		_portIndex = value;
	}
	
	public void setHeightRate(float value) {
		_heightRate = value;
	}
	
	/* Binding */
	public void menuStart(GL10 gl) {}
	/**
	 * Only colorAlpha is applied, to all four elements; colorRate is not used here.
	 */
	public void setViewColor(float colorRate, byte colorAlpha){
		_front.setAlpha(colorAlpha);
		_upper.setAlpha(colorAlpha);
		_bottom.setAlpha(colorAlpha);
		_stringSprite.setAlpha(colorAlpha);
	}

	/* Drawing */
	public void drawLabelBack() {
		// The three band primitives are only queued in the shared primitive cache and show when
		// the cache is drawn, whereas drawLabelString renders the text sprite at once.
		CDSPrimitiveCache pool = CDSDirector.getInstance()._primitiveCache;
		pool.add(_upper);
		pool.add(_front);
		pool.add(_bottom);
	}
	
	public void drawLabelString(GL10 gl) {
		CDSDirector director = CDSDirector.getInstance();
		director._renderer.draw(gl, _stringSprite);
	}
	
	public void drawString(GL10 gl) {}
	public void drawBook(GL10 gl) {}
	public void createDummyLogo(GL10 gl) {}
	public void drawRanking(GL10 gl) {}
	/**
	 * Leaves the label fully opaque and back at x 0.
	 */
	public void endOpening() {
		setLabelAlpha((byte)255);
		moveXLabel(0);
	}
	public void drawBookOpening(GL10 gl, float rate) {}
	
	/* Release */
	@Override
	public void release(GL10 gl) {
		// _upper doubles as the guard: after a first release it is null, so a second call goes
		// straight to the superclass release.
		if (_upper != null) {
			_front.release();
			_upper.release();
			_bottom.release();
			_front = null;
			_upper = null;
			_bottom = null;
			
			CDOTextureManager textureManager = ((CDVAppMain) _delegate)._textureManager;
			textureManager.releaseString(gl, _stringTex);
			_stringTex = null;
			_stringSprite.release();
			_stringSprite = null;

			_tagName = null;
			_listID = null;
		}
		
		super.release(gl);
	}

	/* Helper */
	public float getLabelY() {
		return _upper._y;
	}
	
	protected float getLabelH() {
		CDVAppMain delegate = (CDVAppMain) _delegate;
		CDOLayoutHelper layoutHelper = delegate._layoutHelper;

		// Full band height: with a face of 58 and a line of 2 this is 62, the same sum setLabel
		// builds while the green line value is unchanged.
		return _front._h + layoutHelper.getGreenLine() * 2;
	}
	
	public void setLabelAlpha(byte a) {
		_upper.setAlpha(a);
		_front.setAlpha(a);
		_bottom.setAlpha(a);
		_stringSprite.setAlpha(a);
	}
	
	public String getID() {
		return _listID;
	}
	
	/*
	 * Method
	 * 
	 * */
	public void moveX(float offset) {
		// ラベル
		moveXLabel(offset);
	}
	
	private void moveXLabel(float offset) {
		float tmpX = offset;
		_upper.setX(tmpX);
		_front.setX(tmpX);
		_bottom.setX(tmpX);
		
		// 文字
		tmpX = offset;
		CDVAppMain delegate = (CDVAppMain) _delegate;
		CDOLayoutHelper layoutHelper = delegate._layoutHelper;
		// The text is inset from the band's left edge by nine times the header scale; example: a
		// scale of 2 gives an inset of 18.
		tmpX += layoutHelper.getHeaderScale() * 9;
		_stringSprite.setX(tmpX);
	}

	/**
	 * Restores x to 0 and calls setNextVertex on each element; the sizes and text set by setLabel
	 * are kept.
	 */
	@Override
	public void refresh(GL10 gl) {
		moveXLabel(0);
		_stringSprite.setNextVertex();
		_front.setNextVertex();
		_upper.setNextVertex();
		_bottom.setNextVertex();
	}

	public void menuStart() {}

	public void setDrawPossible() {}
	
	public List<Map<String, Object>> createContents(GL10 gl, String tagID) {return null;}
	public void setContents(List<Map<String, Object>> contents) {};
}
