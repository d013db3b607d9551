/*
 * Keeps the shared checkbox layout, the check icon and a pool of reusable CyListCheckBox objects
 * for a list. setStatus derives the frame and inner sizes and the position from a thumbnail
 * height, and it must run before getWithInit or refresh, which read those values to build a
 * checkbox's icon and position. addRecycleCheckbox returns checkboxes to the pool, capped at 60.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListCheckBox;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;

import java.util.ArrayList;

public class CySceneStatusForCheckBox
{
	// ステータス
	public float _frameSize;
	public float _inSize;
	public float _x;
	public float _y;
	
	// テクスチャ
	private CyTexture mIconTexture;
	// 再利用するチェックボックス
	private ArrayList<CyListCheckBox> mClassList;
	
	public CySceneStatusForCheckBox( CyListStatus status ){
		
		mIconTexture = status.loadTextureFromPath("cythmicon_check");
		mClassList = new ArrayList<CyListCheckBox>();
	}

	public void setStatus( CyListStatus status , float thmHeight ){
		// e.g. thmHeight 100 gives _frameSize 73.8, and _inSize removes 12% per side: 73.8 -
		// 17.712 = 56.088.
		_frameSize = 0.9f * thmHeight * 0.82f;
		_inSize = _frameSize - _frameSize * 0.12f * 2.0f;
		// The frame sits left of the thumbnail's side offset, e.g. _thmWidth 300 and offset 10
		// give -(150 + 10 + 73.8) = -233.8; _y centers it in the panel height.
		_x = -(status._thmWidth*0.5f+status._thmSideOffset+_frameSize);
		_y = (status._listPanelHeight-_frameSize) * 0.5f;
	}
	
	public CyTexture getCheckIconTexture(){ return mIconTexture; }
	
	public void addRecycleCheckbox( CyListCheckBox box ){
		// Once the pool holds 60 boxes, further returned boxes are not kept.
		if ( mClassList.size() < 60 ) {
			mClassList.add( box );
		}
	}
	
	public CyListCheckBox getWithInit( byte type ){
		CyListCheckBox ret = null;
		if ( mClassList.size() > 0 ){
			// Takes the first pooled box and removes it, so a box is never handed out twice.
			ret = mClassList.get( 0 );
			mClassList.remove( 0 );
		} else {
			ret = new CyListCheckBox();
		}
		ret.createIconSprite( this , type );
		// Only type 3 passes true to setPosition; refresh and setPositionCanNull use the same rule
		// and do nothing on null.
		ret.setPosition( this ,  type == 3 );
		return ret;
	}
	
	
	public void refresh( CyListCheckBox checkbox , byte type ){
		if ( checkbox != null ){
			checkbox.createIconSprite( this , type );
			checkbox.setPosition( this ,  type == 3 );
		}
	}
	
	public void setPositionCanNull( CyListCheckBox checkbox , byte type ){
		if ( checkbox != null ){
			checkbox.setPosition( this ,  type == 3 );
		}
	}
	
	
	public void onFinal( CyTextureLoaderForApplication loader ){
		// テクスチャ
		loader.releaseTexture( mIconTexture );
	}
	
	
	
}
