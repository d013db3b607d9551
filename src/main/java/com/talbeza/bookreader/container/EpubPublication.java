package com.talbeza.bookreader.container;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * 1冊分のEPUBに対応するオブジェクト。
 */
public interface EpubPublication extends Publication {
    /**
     * Interface constants are implicitly public static final, so implementations and callers share
     * these names.
     */
    String NAVIGATION_TYPE_LANDMARKS = "landmarks";
    String
            NAVIGATION_TYPE_PAGE_LIST = "page-list",
            NAVIGATION_TYPE_TOC = "toc";

    /**
     * Gets the path of this publication.
     */
    String getPath();

    /**
     * Returns an InputStream instance for the cover image.
     *
     * @return an InputStream instance or NULL.
     */
    @Override
    InputStream getCoverImage();

    String[] getCreators();

    String[] getTitles();

    /**
     * Gets the NavPoint array instance.
     *
     * @return an array of NavPoint instance.
     */
    NavPoint[] getNavPoints();

    SpineItemRef[] getSpineList();

    EpubNavigationList getEpubNavigationList(String nav_type);

    /**
     * Gets the EpubNavigationList array instance.
     *
     * @return an array of EpubNavigationList instance.
     */
    EpubNavigationList[] getEpubNavigationLists();

    /**
     * Gets the current document path of the navigation document xhtml.
     *
     * @return Navigation document path.
     */
    String getNavigationDocumentPath();

    EpubNavigationItem[] getNavigationItems();

    /**
     * Get the start spine index, which is the position the reading starts at.
     *
     * @return start spine index.
     */
    int getStartSpineIndex();

    String[] getLanguages();


    /**
     * @param propertyName
     * @return source of an access element matched with its property name.
     */
    List<String> getAccessMetaProperties(String propertyName);

    String getEbpajGuide();

    String getEbpajGuideVersion();

    ContentScrollDirection getContentScrollDirection();

    /**
     * OPF要素。
     */
    OpfPackageDocumentBase getOpfPackageDocument();

    /**
     * マニフェストにてナビゲーションドキュメントとして扱われているItemのパスを返す。
     *
     * @return ナビゲーションドキュメントのパス
     */
    String getRichNavigationDocumentPath();

    /**
     * navigationリスト。
     */
    RichNavigationItem[] getRichNavigationItems();

    /**
     * 出版物の日付情報を返す。
     */
    Date getDefaultDate();

    /**
     * Redeclared from Publication alongside getCoverImage so it is listed with the EPUB-specific
     * accessors.
     */
    @Override
    PageProgressionDirection getPageProgressionDirection();
}
