package com.talbeza.bookreader.container;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OPFパッケージドキュメント(XML形式とJSON形式)に共通する、本全体の情報.
 * サブクラスが解析時に各フィールドを設定する.
 */
public abstract class OpfPackageDocumentBase {

    /** dc:title */
    protected String mDefaultTitle;

    /** dc:creatorの配列 */
    protected String[] mCreators = new String[] {};

    /** dc:date */
    protected Date mDefaultDate;

    /** dc:languageの配列 */
    protected String[] mLanguages = new String[] {};

    /** 日文協ガイド */
    protected String mEBPAJGuide = null;

    /** 日文協ガイドのバージョン */
    protected String mEBPAJGuideVersion = null;

    /** ページ進行方向 */
    protected PageProgressionDirection mPageProgressionDirection = null;

    /** パッケージ全体の rendition:spread */
    protected SpreadLayoutSpec.RenditionSpread mRenditionSpread = SpreadLayoutSpec.RenditionSpread.UNDEFINED;

    /** rendition:flow が scrolled-continuous のときtrue */
    protected boolean mIsScrolledContinuous = false;

    /** ACCESS MetaData設定 */
    protected final Map<String, List<String>> mAccessMetaProperties = new HashMap<>();

    /**
     * タイトルを配列で取得. 先頭のdc:titleのみを持つ.
     * @return タイトルの配列. ない場合は空の配列
     */
    public String[] getTitles() {
        if (mDefaultTitle == null) {
            return new String[0];
        }
        return new String[] { mDefaultTitle };
    }

    /**
     * 作者名を配列で取得
     * @return 作者名の配列
     */
    public String[] getCreators() {
        return mCreators;
    }

    /**
     * 日付を取得
     * @return 日付
     */
    public Date getDefaultDate() {
        return mDefaultDate;
    }

    /**
     * 使用言語の配列を取得
     * @return 使用言語の配列
     */
    public String[] getLanguages() {
        return mLanguages;
    }

    /**
     * 独自仕様 日文協ガイドを取得
     * @return 日文協ガイド
     */
    public String getEbpajGuide() {
        return mEBPAJGuide;
    }

    /** 独自仕様 日文協ガイドのバージョン */
    public String getEbpajGuideVersion() {
        return mEBPAJGuideVersion;
    }

    /**
     * ページ進行方向を取得
     * @return ページ進行方向. 指定がない場合はnull
     */
    public PageProgressionDirection getPageProgressionDirection() {
        return mPageProgressionDirection;
    }

    /**
     * パッケージ全体に指定された rendition:spread を取得
     * @return 指定がない場合は UNDEFINED
     */
    public SpreadLayoutSpec.RenditionSpread getGlobalRenditionSpread() {
        return mRenditionSpread;
    }

    /**
     * コンテンツを読み進めるスクロール方向を取得.
     * 連続スクロール指定(rendition:flow scrolled-continuous)なら上から下、
     * そうでなければページ進行方向に従う.
     * @return スクロール方向. ページ進行方向の指定もない場合はnull
     */
    public ContentScrollDirection getContentScrollDirection() {
        if (mIsScrolledContinuous) {
            return ContentScrollDirection.TOP_TO_BOTTOM;
        }
        if (mPageProgressionDirection == null) {
            return null;
        }
        switch (mPageProgressionDirection) {
            case LEFT_TO_RIGHT:
                return ContentScrollDirection.LEFT_TO_RIGHT;
            case RIGHT_TO_LEFT:
                return ContentScrollDirection.RIGHT_TO_LEFT;
            default:
                return ContentScrollDirection.TOP_TO_BOTTOM;
        }
    }

    /**
     * ACCESSのmeta要素の値を取得
     * @param property 名前空間を除いたプロパティ名 ("scroll" など)
     * @return 文書順の値のリスト. 一度も現れない名前はnull
     */
    public List<String> getAccessMetaProperties(String property) {
        return mAccessMetaProperties.get(property);
    }
}
