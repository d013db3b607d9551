package com.ixvano.dmagazine.cyclone.UI.Scene;

import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * フェード効果を指定する基底クラス.
 * 本クラスを継承するクラスはCyOverlayCanvasにおいてフェード効果を担う.
 */

public class CyFadeNode extends CyPositioningNode
{
	/**
	 * コンストラクタ.
	 * @param context CyNodeContext
	 */
	public CyFadeNode( CyNodeContext context ) {
		// fadeAnimation is empty here, so this node has no effect at any rate unless a subclass
		// overrides it.
		super( context );
	}

	/**
	 * 描画ノード関数.
	 * フェード率(0～1)を指定してフェードをかける.
	 * @param fade_rate フェード率(1でフェード完了、0でフェードなし)
	 */
	public void fadeAnimation(float fade_rate) {
	}
}
