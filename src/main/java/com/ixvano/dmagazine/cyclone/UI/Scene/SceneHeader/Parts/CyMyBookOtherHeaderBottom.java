/*
 * Lays out an optional list tab and an edit header below the my-book header, and reports how much
 * extra height the tab adds. The constructor adds both as children. onRefreshScreen reads sizes
 * from the shared layout status in mContext and stacks them from the top down. fadeAnimation
 * passes the same rate to both. Whether the tab exists is fixed at construction and decides every
 * height and position.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyFadeNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListTabCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts.CyMyPageHeaderPartsForMagazine;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMyBookOtherHeaderBottom extends CyMyBookHeaderBottom {
	
	// リストタブ
	private CyListTabCanvas mListTabCanvas = null;
	// 編集ヘッダー
	private CyFadeNode mEditHeader;
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param viewController
	 * @param interactor
	 * @param tabCanvas
	 */
	public CyMyBookOtherHeaderBottom(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor interactor, Object tabCanvas){
		super(context);
		
		// The tab arrives as Object; anything other than a CyListTabCanvas, including null, is
		// ignored and the field stays null, which every later method checks.
		if(tabCanvas != null && tabCanvas instanceof CyListTabCanvas){
			mListTabCanvas = (CyListTabCanvas) tabCanvas;
			addChild(mListTabCanvas);
		}
		
		// 編集ヘッダー
		mEditHeader = new CyMyPageHeaderPartsForMagazine(mContext, viewController, interactor);
		addChild(mEditHeader);
	}
	
	/**
	 * リフレッシュ
	 */
	public void onRefreshScreen(){
		CyLayoutStatus status = mContext.mLayoutStatus;
		
		// リストタブがあれば
		if(mListTabCanvas != null){
			// yを調整
			mListTabCanvas.setViewPortY(status.getMyBookHeaderHeight());
		}
		
		// タイトルヘッダーの位置
		float titleY = status.getMyBookHeaderHeight();
		// Example: a header height of 44 and a tab height of 40 put the tab at 44 and the edit
		// header at 84; without a tab the edit header sits at 44.
		if(mListTabCanvas != null){
			// リストタブのサイズ分を加味
			titleY += status.getListTabHeight();
		}

		mEditHeader.setNodeY(titleY);
	}
	
	/**
	 * 有効領域のY位置調整
	 * @return
	 */
	public float getMinusBackHeight(){
		return 0;
	}
	
	/**
	 * 無効領域の追加サイズ
	 * @return
	 */
	public float getAddBackHeight(){
		// Returns the tab height when a tab exists and 0 otherwise, so the extra area grows by
		// exactly the tab row.
		float ret = 0;
		
		// リストタブがあれば
		if(mListTabCanvas != null){
			// タブの高さ分を加味
			CyLayoutStatus status = mContext.mLayoutStatus;
			ret += status.getListTabHeight();
		}

		return ret;
	}
	
	/**
	 * フェード
	 * @param fadeRate
	 */
	public void fadeAnimation(float fadeRate){
		mEditHeader.fadeAnimation(fadeRate);
		
		if(mListTabCanvas != null){
			mListTabCanvas.fadeAnimation(fadeRate);
		}
	}

}
