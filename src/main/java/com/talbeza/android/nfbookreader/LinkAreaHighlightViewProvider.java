package com.talbeza.android.nfbookreader;

import android.view.View;

/**
 * リンク領域のViewの取得と表示の開始・終了を行う。
 */
public interface LinkAreaHighlightViewProvider {
    /**
     * リンク領域のViewを取得する。
     */
    public View getLinkAreaHighlightView(LinkHighlightArea linkHighlightArea);

    /**
     * リンク領域のViewの表示を開始する。
     */
    public void startAnimation(LinkHighlightArea[] areas);

    /**
     * リンク領域のViewの表示を終了する。
     */
    public void stopAnimation(LinkHighlightArea[] areas);
}
