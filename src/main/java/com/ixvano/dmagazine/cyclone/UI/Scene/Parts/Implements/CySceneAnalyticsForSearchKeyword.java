/*
 * Keyword-search sender. Until the first setSendIDFromSearchMetadata call, every can-send query
 * returns false, so display and scroll are held back. After that call, list IDs are built from the
 * stored keyword, genre and suggest flag rather than from the tag.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

public class CySceneAnalyticsForSearchKeyword extends
		CySceneAnalyticsDefault {
	public CySceneAnalyticsForSearchKeyword(
			CyApplicationViewInteractor interactor, int sceneIndex) {
		super(interactor, sceneIndex);
		enableSendVisitSelect();
	}

	@Override
	public String getListIDForDiplay(CyTag tag) {
		return createBaseTagID();
	}

	@Override
	public String getListIDForViewerSelect(CyTag tag, CyContent content) {
		return createBaseTagID() + "_View_" + content.getIdNotNull();
	}

	@Override
	public String getListIDForViewerAPI(CyTag tag, CyContent content) {
		if (tag==null)
			return "";
		return tag.getIDNotNull();
	}

	@Override
	public String getListIDForVisitSelect(CyTag tag, CyContent content) {
		return createBaseTagID() + "_Visit_" + content.getIdNotNull();
	}

	/**
	 * With keyword k and genre g the ID is "Keyword_k_Genre_g", or "Suggest_k_Genre_g" for a
	 * suggest selection. Without a genre it is "Keyword_k". Without a keyword the ID is
	 * "Keyword_Genre_g", or "Keyword_Genre_" when the genre is also missing.
	 */
	private String createBaseTagID() {
		final String keyword = mKeyword;
		final String genre = mGenre;
		boolean hasKeyword = !CyString.isNullOrEmpty(keyword);
		boolean hasGenre = !CyString.isNullOrEmpty(mGenre);
		if (hasKeyword) {
			String base = "Keyword_";
			if (mIsSuggestSelect) {
				base = "Suggest_";
			}
			if (hasGenre)
				return base + keyword + "_Genre_" + genre;
			return base + keyword;
		}
		// The suggest flag only matters when there is a keyword.
		return hasGenre ? ("Keyword_Genre_" + genre) : "Keyword_Genre_";
	}

	/**
	 * Stays true until the first metadata call, and the can-send overrides check it.
	 */
	private boolean mIsNotInit = true;
	private boolean mIsSuggestSelect;
	private String mKeyword = null;
	private String mGenre;

	@Override
	public boolean setSendIDFromSearchMetadata(CySearchMetadataParameter parameter) {
		// The first call is always accepted. Later calls replace the stored values only when the
		// parameter asks for a reset, and reset() then reopens display and scroll for the new
		// search.
		if (parameter.getNeedsKeywordAnalyticsResetWithReset() || mIsNotInit) {
			mKeyword = parameter.getKeyword();
			mGenre = parameter.getGenreId();
			mIsSuggestSelect = parameter.isSuggestSelect();
			mIsNotInit = false;
			reset();
			return true;
		}
		return false;
	}

	@Override
	public boolean canSendScroll(int index) {
		// Selects are not gated by these checks, so they can still be sent before initialization.
		if (mIsNotInit)
			return false;
		return super.canSendScroll(index);
	}

	@Override
	public boolean canSendDisplay() {
		if (mIsNotInit)
			return false;
		return super.canSendDisplay();
	}

	@Override
	public boolean canSendScroll() {
		if (mIsNotInit)
			return false;
		return super.canSendScroll();
	}
	
	
}
