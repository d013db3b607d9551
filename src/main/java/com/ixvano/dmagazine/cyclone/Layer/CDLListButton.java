/*
 * A header button that shows the list icon and opens the magazine list when a touch ends on it.
 * The constructor loads a normal or "_r" pair of textures by header scale, and CDLHeader positions
 * and sizes the button. It stays selected after a press until resetTouch, which
 * CDLHeader.endWebView calls.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import javax.microedition.khronos.opengles.GL10;

public class CDLListButton extends CDLButton {
	public CDLListButton(CDSAppDelegate delegate, int zOrder, GL10 gl) {
		super(delegate, zOrder);
		CDVAppMain mainDelegate = (CDVAppMain) _delegate;
		CDOTextureManager textureManager = mainDelegate._textureManager;
		CDOLayoutHelper helper = mainDelegate._layoutHelper;
		float rate = helper.getHeaderScale();
		// The "_r" textures are 1.5 times the size of the normal ones (96x126 against 64x84), and
		// the UV size must match the loaded pair.
		if (rate >= 2.5F) {
			_texture1 = textureManager.createImage(gl, "btn_15_1_r");
			_texture2 = textureManager.createImage(gl, "btn_15_2_r");
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(96, 126);
		} else {
			_texture1 = textureManager.createImage(gl, "btn_15_1");
			_texture2 = textureManager.createImage(gl, "btn_15_2");
			_sprite = new CDSSprite(_texture1);
			_sprite.setUV2(64, 84);
		}
	}

	@Override
	public void onTouch(CDSTouch touch) {
		// The press counts only if the button is not already selected, the run check allows button
		// touches and checkSelectUp accepts the touch. Selection then blocks repeat requests, and
		// setCyclone(false) is called before the list request.
		if (!_isSelect) {
			CDVAppMain main = (CDVAppMain) _delegate;
			if (main._runCheck.buttonTouchCheck()) {
				if (checkSelectUp(touch)) {
					setSelect(true);
					main._runCheck.setCyclone(false);
					TopViewRelation.requestParticipationMagazineList(main._activity);
				}
			}
		}
	}
}
