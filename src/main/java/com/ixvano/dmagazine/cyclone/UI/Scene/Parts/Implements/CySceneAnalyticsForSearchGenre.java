/*
 * Genre-search sender. Its list IDs start with "Genre_" and are built from a child ID set through
 * setSendID, or from the tag ID when no child ID is set. It turns visit-select on and reports a
 * fixed screen name instead of the scene index.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

public class CySceneAnalyticsForSearchGenre extends CySceneAnalyticsDefault {
	public CySceneAnalyticsForSearchGenre(CyApplicationViewInteractor interactor,
			int sceneIndex) {
		super(interactor, sceneIndex);
		enableSendVisitSelect();
	}
	private String mChildID = null;
	@Override
	public String getListIDForDiplay(CyTag tag) {
		return "Genre_" + createBaseTagID(tag);
	}
	@Override
	public String getListIDForViewerSelect(CyTag tag, CyContent content) {
		// content must be non-null, since its ID is read directly. The tag may be null because
		// createBaseTagID handles it.
		return "Genre_" + createBaseTagID(tag) + "_View_" + content.getIdNotNull();
	}
	@Override
	public String getListIDForViewerAPI(CyTag tag, CyContent content) {
		// Unlike the other IDs, this one ignores the child ID and uses only the tag.
		if (tag==null)
			return "";
		return tag.getIDNotNull();
	}
	@Override
	public String getListIDForVisitSelect(CyTag tag, CyContent content) {
		return "Genre_" + createBaseTagID(tag) + "_Visit_" + content.getIdNotNull();
	}
	private String createBaseTagID(final CyTag tag) {
		// Once a child ID is set, it replaces the tag's ID in every prefixed ID.
		if (mChildID != null)
			return mChildID;
		if (tag == null)
			return "";
		return tag.getIDNotNull();
	}
	@Override
	public boolean setSendID(String childID) {
		if (CyString.isNullOrEmpty(childID))
			childID = null;
		if (!CyString.equalsString(mChildID, childID)) {
			mChildID = childID;
			return true;
		}
		return false;
	}
	@Override
	public void sendSceneScreen(boolean call) {
		if (_needsSendScreen) {
			_needsSendScreen = false;
			_appViewInteractor.sendScreenWithString("SearchGenre Screen");
		}
	}
}
