/*
 * Menu button that loads a large or normal texture pair depending on header scale. A touch of type
 * 111 inside its bounds asks the app manager to open the menu.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import javax.microedition.khronos.opengles.GL10;

public class CDLMenuButton extends CDLButton {
	public CDLMenuButton(CDSAppDelegate appDelegate, int delegateNumber, GL10 gl) {
		super(appDelegate, delegateNumber);
		
		CDVAppMain appDelegate2 = (CDVAppMain) _delegate;
		CDOTextureManager tManager = appDelegate2._textureManager;
		
		// A header scale of 2.5 or more picks the _r textures with UV size 96 by 126; smaller
		// scales use 64 by 84.
		if(appDelegate2._layoutHelper.getHeaderScale() >= 2.5f) {
			_texture1 = tManager.createImage(gl, "btn_06_1_r");
			_texture2 = tManager.createImage(gl, "btn_06_2_r");
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(96, 126);
		}else {
			_texture1 = tManager.createImage(gl, "btn_06_1");
			_texture2 = tManager.createImage(gl, "btn_06_2");
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(64, 84);
		}
	}
	
	public void onTouch(CDSTouch ts) {
		// Touches are ignored while selected, for any type other than 111, or when the run check
		// refuses button touches.
		if(_isSelect || ts._type != 111) {
			return;
		}
		
		//動作チェック用変数
		CDVAppMain appDelegate = (CDVAppMain) _delegate;
		if(appDelegate._runCheck.buttonTouchCheck() == false) {
			return;
		}
		
		if(checkCollision(ts._x, ts._y) == false) {
			return;
		}
		
		select();
	}
	
	public void select() {
		CDLAppManager appManager = (CDLAppManager) _delegate.find("appManager");
		// The button is marked selected only if the app manager accepts the menu touch; otherwise
		// the pass-down flag is cleared.
		if(appManager.menuButtonTouch()) {
			setSelect(true);
		}else {
			_isPassDown = false;
		}
	}
}
