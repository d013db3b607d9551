package jp.ixrivo.app.core.content.info;

import java.util.List;

/**
 * 記事名と擬似ページ情報のデータクラス
 */
public class ArticleNoInfo {

    /**
     * 記事名
     */
    public String mName;
    /**
     * ページ番号リスト
     */
    public List<String> mPageNo;
    /**
     * 記事の終わりの擬似ページ番号
     */
    public int mPoEnd;
    /**
     * 記事の始まりの擬似ページ番号
     */
    public int mPoStart;
}
