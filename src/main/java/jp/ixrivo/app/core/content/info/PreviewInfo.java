package jp.ixrivo.app.core.content.info;

/**
 * プレビュー情報
 */
public class PreviewInfo {

    /**
     * 最終ページオーダー番号
     */
    public int mPoLast;
}
