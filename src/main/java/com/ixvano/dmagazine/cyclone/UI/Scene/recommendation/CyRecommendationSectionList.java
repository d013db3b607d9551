/*
 * Holds a recommendation timeline's sections, the caller content's magazine name and whether pages
 * bind on the right, which the canvas sets for any page direction other than "ltr".
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import java.util.Collections;
import java.util.List;

public class CyRecommendationSectionList {

    private final String mMediaName;
    private final boolean mIsRightBinding;
    private final List<CyRecommendationSection> mSections;

    public CyRecommendationSectionList(String mediaName, boolean isRightBinding, List<CyRecommendationSection> sections) {
        mMediaName = mediaName;
        mIsRightBinding = isRightBinding;
        mSections = sections;
    }

    public String getMediaName() {
        return mMediaName;
    }

    public boolean isRightBinding() {
        return mIsRightBinding;
    }

    /**
     * Read-only view of the list given to the constructor.
     */
    public List<CyRecommendationSection> getSections() {
        return Collections.unmodifiableList(mSections);
    }
}
