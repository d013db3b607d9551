package jp.welvimex.android.mars.core;

/**
 * ページ計算の結果を受け取るためのインターフェイス
 */
public interface PageCountsCacheChangeListener {

    /**
     * 呼び出し時にページ計算の結果が渡されます。
     *
     * @param result ページ計算の結果。
     */
    void onCacheChanged(PageCountCache[] result);
}
