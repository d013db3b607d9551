/*
 * Keeps search-scene state, built once from the interactor: either a big genre tag with an
 * optional child genre ID, or a keyword, plus contents and a genre list that callers set later. A
 * pending action-search status map with a non-empty parentGenreId takes priority, and the genre is
 * then read from that map. Otherwise the map, if present, is handed to the search parameter and
 * reset in the scene state, and the genre or keyword comes from the parameter. A keyword is kept
 * only when no big genre tag was made.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CyMetadataHolderPartsForSearch
{
	// MARK: - Private Variable
	
	private CyTag mBigGenreTag;
	private String mChildGenreID;
	private ArrayList<CyContent> mContents;
	private List<CyGenreInfo> mGenreList;
	private String mKeyword;
	
	// MARK: - Initialize
	
	public CyMetadataHolderPartsForSearch(final CyApplicationViewInteractor interactor)
	{
		final CySearchMetadataParameter searchMetadataParameter	= interactor.getSearchMetadataParameter();
		
		// Starts every field at null so that any value the branches below leave unset reads as
		// null.
		reset();
		
		final CySceneIndexState sceneIndexState	= interactor.getSceneIndexState();
		final Map<String, Object> actionSearchStatusMap	= sceneIndexState.getActionSearchStatusMap();
		// Stays true unless the status map supplies a parent genre; it decides whether the search
		// parameter is read below.
		boolean isCreateFromParameter			= true;
		
		if (actionSearchStatusMap != null)
		{
			final String parentGenreID	= CyCollections.getStringFrom(actionSearchStatusMap, "parentGenreId", null);
			if (!CyString.isNullOrEmpty(parentGenreID))
			{
				isCreateFromParameter	= false;
				// The tag is built from the map's ID alone with a null name, and the child genre
				// ID from the map may itself be null.
				mBigGenreTag		= new CyTagWithName(new CyImmutableTagEntity(parentGenreID, null));
				mChildGenreID		= CyCollections.getStringFrom(
				        actionSearchStatusMap, "childGenreId", null);
			}
			else
			{
				// The map is handed to the search parameter before that parameter is read below.
				// It is then reset in the scene state, so a later construction does not see it
				// again.
				searchMetadataParameter.setActionSearchMapIfNeeds(actionSearchStatusMap);
				sceneIndexState.resetActionSearchStatusMap();
			}
		}
		
		if (isCreateFromParameter)
		{
			final String bigGenreID		= searchMetadataParameter.getBigGenreID();
			// With no big genre ID, no tag is made and the child genre ID stays null.
			if (bigGenreID != null) {
				mBigGenreTag	= new CyTag(new CyImmutableTagEntity(bigGenreID, searchMetadataParameter.getBigGenreName()));
				mChildGenreID	= searchMetadataParameter.getChildGenreID();
			}
			
			// The keyword is read only when no genre tag exists, so a genre search and a keyword
			// search never both show here.
			if (mBigGenreTag == null)
			{
				mKeyword	= searchMetadataParameter.getKeyword();
			}
		}
	}
	
	// MARK: - Public Function
	
	public void reset()
	{
		mBigGenreTag	= null;
		mChildGenreID	= null;
		mContents		= null;
		mGenreList		= null;
		mKeyword		= null;
	}
	
	public CyTag getBigGenreTag()
	{
		return mBigGenreTag;
	}
	
	public String getChildGenreID()
	{
		return mChildGenreID;
	}

	public void setContents(final ArrayList<CyContent> contents)
	{
		mContents	= contents;
	}
	
	public ArrayList<CyContent> getContents()
	{
		return mContents;
	}
	
	public void setGenreList(final List<CyGenreInfo> genreList) {
		mGenreList	= genreList;
	}
	
	public List<CyGenreInfo> getGenreList()
	{
		return mGenreList;
	}
	
	public String getKeyword()
	{
		return mKeyword;
	}

}
