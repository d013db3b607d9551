/*
 * A scene button that, on a qualifying touch, marks itself selected, passes false to
 * _runCheck.setCyclone and then asks TopViewRelation to open the login view.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import javax.microedition.khronos.opengles.GL10;

//*****************************************************************************
public class CDLTrialButton extends CDLSceneButton
{
//	お試しボタン（ログイン画面を開く）
//*****************************************************************************

//=============================================================================
public CDLTrialButton(CDSAppDelegate delegate,int width,GL10 gl)
{
	super(delegate,width,gl,5);
}

//-----------------------------------------------------------------------------
@Override
public void onTouch(CDSTouch touch)
{
	if(_isSelect == false){
		// The delegate must be a CDVAppMain here, otherwise the cast throws ClassCastException.
		CDVAppMain obj = (CDVAppMain)_delegate;
		if(obj._runCheck.sceneTouchCheck() == true && checkSelectUp(touch) == true){
	        // Selecting first makes the outer check fail on later touches, so the login request is
	        // made only once.
	        setSelect(true);

	        obj._runCheck.setCyclone(false);

			TopViewRelation.requestStartLoginView(obj._activity);
		}
	}
}

}
