package com.ixvano.dmagazine.cyclone.application.ui.mybookcolumn;

import com.ixvano.dmagazine.cyclone.application.ui.CyTouchStatusBase;

//!	@brief	マイブック／コラムタブの画面に対するタッチ情報を保持する、タッチの
//!			イベントが何も発生していない状態のクラス。
public class CyMyBookColumnTouchStatus extends CyTouchStatusBase
{
}
