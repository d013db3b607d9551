/*
 * Groups the pages recommended under one tag, together with a title. The first page's content
 * stands for the whole section: it decides the bookmark state and is the content opened or
 * bookmarked for the section.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;

import java.util.Collections;
import java.util.List;

public class CyRecommendationSection {

    private final String mSectionTitle;
    private final CyTag mSectionTag;
    private final List<CyRecommendationPage> mPages;

    public CyRecommendationSection(String title, List<CyRecommendationPage> pages, CyTag tag) {
        mSectionTitle = title;
        mPages = pages;
        mSectionTag = tag;
    }

    public String getSectionTitle() {
        return mSectionTitle;
    }

    public CyTag getSectionTag() {
        return mSectionTag;
    }

    /**
     * Null when the section has no pages.
     */
    public CyContent getSectionContent() {
        return mPages.isEmpty() ? null : mPages.get(0).getContent();
    }

    /**
     * Only a bookmark select value of exactly 1 counts; a section without content is never
     * bookmarked.
     */
    public boolean isBookmarked() {
        CyContent content = getSectionContent();
        if (content != null) {
            return content.getBookmarkSelect() == 1;
        }

        return false;
    }

    public int getPageMax() {
        return mPages.size();
    }

    /**
     * Callers get a read-only view, which still reflects any change made to the list given to the
     * constructor.
     */
    public List<CyRecommendationPage> getPages() {
        return Collections.unmodifiableList(mPages);
    }
}
