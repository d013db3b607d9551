/*
 * Matches tag ids against fixed hashed strings: bookshelf membership, favorites, visiting and
 * downloaded checks. The list and the array hold the same five strings in the same order.
 * Favorites is the second entry and downloaded the first, while visiting uses a string outside the
 * set. Every check returns false for null, either explicitly or through calling equals on the
 * literal.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomTagIdSpecification;

import java.util.Arrays;
import java.util.List;

public class CyMagazineTagIdSpecification implements CyCustomTagIdSpecification
{
    private final List<String> mMyBookshelfHashedTagIdList;
    /**
     * getExHashList returns this array itself, so any change a caller makes to it is seen by later
     * callers.
     */
    private String[] mExHashList;


    public CyMagazineTagIdSpecification() {
    	// マイ本棚のハッシュ化タグID
    	mMyBookshelfHashedTagIdList = Arrays.asList(
    			"9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25",
    			"e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab",
    			"c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881",
    			"89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f",
    			"49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562"
    	);
    	
    	mExHashList = new String[5];
    	mExHashList[0] = "9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25";
    	mExHashList[1] = "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab";
    	mExHashList[2] = "c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881";
    	mExHashList[3] = "89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f";
    	mExHashList[4] = "49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562";
    }


    @Override
    public boolean isSatisfied(String tagID)
    {
        if (tagID == null)
            return false;
        // Exact, case-sensitive match against the five entries.
        return mMyBookshelfHashedTagIdList.contains(tagID);
    }

    @Override
    public boolean isSatisfiedOfFavorites(String tagID)
    {
        if (tagID == null)
            return false;
        return ("e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab".equals(tagID));
    }

    @Override
    public boolean isTagIdOfVisiting(String tagID)
    {
        return ("3ed30cc485a491094d40278ead2ab6b2842ec8d2c338827562542c40ac4ae639".equals(tagID));
    }

    @Override
    public boolean isTagIdOfDownloaded(String tagID)
    {
        return ("9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25".equals(tagID));
    }

    @Override
    public String[] getExHashList() { return mExHashList; }
}
