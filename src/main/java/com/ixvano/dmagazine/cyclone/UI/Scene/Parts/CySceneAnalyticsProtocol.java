/*
 * Contract for per-scene analytics senders. Screen, display, scroll, select and visit-select
 * events each come in a tag-only form and an indexed form. The interface also has queries that
 * report whether an event may still go out, builders for the list ID each event reports, setters
 * for an external send ID, and switches that stop each event kind separately.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;

public interface CySceneAnalyticsProtocol {
	void resetScene(int sceneIndex, int sceneCount);
	void reset();
	void sendDisplay(CyTag tag);
	/**
	 * In the indexed forms, useIndex decides whether the row index is tracked, which lets an event
	 * fire again when the row changes.
	 */
	void sendDisplay(int index, CyTag tag,boolean useIndex);
	void sendScroll(CyTag tag);
	void sendScroll(int index, CyTag tag, Object scrollSender, boolean useIndex);
	void sendSelect(CyTag tag, String id);
	void sendSelect(int index, CyTag tag, String id,boolean useIndex);
	void sendVisitSelect(CyTag tag, CyContent content);
	void sendVisitSelect(int index, CyTag tag, CyContent content,boolean useIndex);
	String getListIDForViewerSelect(CyTag tag, CyContent content);
	String getListIDForViewerAPI(CyTag tag, CyContent content);
	void sendSceneScreen(boolean call);
	boolean canSendScroll(int index);
	boolean canSendDisplay();
	boolean canSendScroll();
	boolean needsSendScreen();
	boolean setSendID(String tagID);
	boolean setSendIDFromSearchMetadata(CySearchMetadataParameter parameter);
	
	void disableSendScreen();
	void disableSendDisplay();
	void disableSendScroll();
	void disableSendSelect();
	void disableSendVisitSelect();
	void enableSendVisitSelect();
	void disableSendAll();
}
