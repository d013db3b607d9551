package jp.welvimex.android.mars.core;

/**
 * 表示してよいページの範囲を決める(試し読みなど).
 */
public interface DisplayablePageProvider {
    /**
     * @return 表示できる最後のページのインデックス. 制限がない場合は負の値
     */
    int getDisplayableLimitPage();

    /**
     * @return 表示できないページを求められたときに代わりに表示するページのインデックス
     */
    int getFallbackPage();
}
