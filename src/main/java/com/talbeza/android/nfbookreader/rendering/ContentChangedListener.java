package com.talbeza.android.nfbookreader.rendering;

/**
 * ブックの描画領域が変化したことを通知します。
 * 描画領域が変化したことをViewに通知できると、最新の描画内容に更新できます
 */
public interface ContentChangedListener {
    /**
     * ブックの描画領域が変化したことを通知します。
     */
    public void onContentChanged();
}
