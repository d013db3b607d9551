/*
 * Default analytics sender for one scene. It forwards events to the interactor tagged with the
 * scene index. Display and scroll are each sent once per row: indexed calls fold the index into
 * the range 0 to _lineCount-1, and a row different from the last one reopens both. Select and
 * visit-select go out on every call that their switch allows. A tag-only call to sendDisplay
 * first, or an indexed call to sendDisplay with useIndex true, is made before each select.
 * Non-indexed scrolls are sent once per distinct sender object until reset.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;

import java.util.ArrayList;
import java.util.List;

public class CySceneAnalyticsDefault implements CySceneAnalyticsProtocol {
	protected final CyApplicationViewInteractor _appViewInteractor;
	private final int _sceneIndex;
	/**
	 * Cleared by the first sendSceneScreen, so the screen event is sent at most once unless a
	 * subclass sets it again.
	 */
	protected boolean _needsSendScreen;
	private boolean _canSendScroll;
	private boolean _canSendDisplay;
	/**
	 * Scroll senders already reported by sendScroll with useIndex false. Membership uses equals,
	 * and reset or resetScene empties the list.
	 */
	private final List<Object> _sendSubList;
	/**
	 * _lineIndex is the row last reported, and _lineCount is the modulus used to fold indexes (100
	 * until resetScene).
	 */
	private int _lineIndex;
	private int _lineCount;
	private boolean _sendDisplayFromScene;
	private boolean _sendScrollFromScene;
	private boolean _sendSelectFromScene;
	private boolean _sendVisitSelectFromScene;
	public CySceneAnalyticsDefault(CyApplicationViewInteractor interactor, int sceneIndex) {
		super();
		_appViewInteractor = interactor;
		_sceneIndex = sceneIndex;
		_sendSubList = new ArrayList<Object>();
		_canSendScroll = true;
		_canSendDisplay = true;
		_lineIndex = 0;
		_lineCount = 100;
		_needsSendScreen = true;
		_sendDisplayFromScene = true;
		_sendScrollFromScene = true;
		_sendSelectFromScene = true;
		// Visit-select starts disabled. The search subclasses turn it on.
		_sendVisitSelectFromScene = false;
	}
	
	@Override
	public void resetScene(int sceneIndex, int sceneCount) {
		_lineIndex = sceneIndex;
		_lineCount = sceneCount;
		_sendSubList.clear();
	}
	@Override
	public void reset() {
		_canSendScroll = true;
		_canSendDisplay = true;
		_sendSubList.clear();
	}
	@Override
	public void sendDisplay(CyTag tag) {
		if (canSendDisplay()) {
			if (_sendDisplayFromScene)
				_appViewInteractor.sendAnalyticsDisplay(_sceneIndex, getListIDForDiplay(tag), tag);
			// The gate closes even when display sending is switched off, so a suppressed display
			// is not sent later.
			_canSendDisplay = false;
		}
	}
	@Override
	public void sendDisplay(int index, CyTag tag,boolean useIndex) {
		if (useIndex){
		// Folds the index by repeated subtraction, for example with _lineCount 100, 250 becomes
		// 150 and then 50. This needs a positive _lineCount, and a negative index is left as is.
		while (index >= _lineCount) {
			index -= _lineCount;
		}
		// Moving to another row reopens display and scroll for that row, and also empties the
		// scroll sender list.
		if (_lineIndex != index) {
			reset();
		}
		if (canSendDisplay()) {
			if (_sendDisplayFromScene){
				_appViewInteractor.sendAnalyticsDisplay(_sceneIndex, getListIDForDiplay(tag), tag);
			}
			_canSendDisplay = false;
			_lineIndex = index;
		}
		}
	}
	@Override
	public void sendScroll(CyTag tag) {
		if (canSendScroll()) {
			// Sends display first. That call does nothing if display was already sent.
			sendDisplay(tag);
			if (_sendScrollFromScene){
				_appViewInteractor.sendAnalyticsScroll(_sceneIndex, getListIDForDiplay(tag));
			}
			_canSendScroll = false;
		}
	}
	@Override
	public void sendScroll(int index, CyTag tag, Object scrollSender, boolean useIndex) {
		if (useIndex){
		while (index >= _lineCount) {
			index -= _lineCount;
		}
		if (_lineIndex != index) {
			reset();
		}
		if (canSendScroll()) {
			// The index is already folded, so passing useIndex true only repeats the row check,
			// which then matches.
			sendDisplay(index,tag,true);
			if (_sendScrollFromScene){
				_appViewInteractor.sendAnalyticsScroll(_sceneIndex, getListIDForDiplay(tag));
			}
			_canSendScroll = false;
		}
		}
		else {
			// Without an index, scroll is sent once for each distinct sender object and ignores
			// the row gates.
			if (!_sendSubList.contains(scrollSender)) {
				if (_sendScrollFromScene){
					_appViewInteractor.sendAnalyticsScroll(_sceneIndex, getListIDForDiplay(tag));
				}
				_sendSubList.add(scrollSender);
			}
		}
	}
	@Override
	public void sendSelect(CyTag tag, String id) {
		// Select has no gate of its own and is sent on every call while enabled.
		sendDisplay(tag);
		if (_sendSelectFromScene){
			_appViewInteractor.sendAnalyticsSelect(_sceneIndex, id);
		}
	}
	@Override
	public void sendSelect(int index, CyTag tag, String id,boolean useIndex) {
		if (useIndex){
		while (index >= _lineCount) {
			index -= _lineCount;
		}
		if (_lineIndex != index) {
			reset();
		}
		sendDisplay(index, tag,true);
		}
		// With useIndex false no display is attempted, but the select is still sent.
		if (_sendSelectFromScene){
			_appViewInteractor.sendAnalyticsSelect(_sceneIndex, id);
		}
	}
	@Override
	public void sendVisitSelect(CyTag tag, CyContent content) {
		sendDisplay(tag);
		if (_sendVisitSelectFromScene){
			_appViewInteractor.sendAnalyticsSelect(_sceneIndex, getListIDForVisitSelect(tag, content));
		}
	}
	@Override
	public void sendVisitSelect(int index, CyTag tag, CyContent content,boolean useIndex) {
		if (useIndex){
		while (index >= _lineCount) {
			index -= _lineCount;
		}
		if (_lineIndex != index) {
			reset();
		}
		sendDisplay(index, tag,true);
		}
		if (_sendVisitSelectFromScene){
			_appViewInteractor.sendAnalyticsSelect(_sceneIndex, getListIDForVisitSelect(tag, content));
		}
		
	}
	
	/**
	 * The default list IDs all come from the interactor's getListID for this scene and tag, and
	 * ignore the content.
	 */
	protected String getListIDForDiplay(CyTag tag) {
		return _appViewInteractor.getListID(_sceneIndex, tag);
	}
	@Override
	public String getListIDForViewerSelect(CyTag tag, CyContent content) {
		return _appViewInteractor.getListID(_sceneIndex, tag);
	}
	@Override
	public String getListIDForViewerAPI(CyTag tag, CyContent content) {
		return _appViewInteractor.getListID(_sceneIndex, tag);
	}
	protected String getListIDForVisitSelect(CyTag tag, CyContent content) {
		return _appViewInteractor.getListID(_sceneIndex, tag);
	}

	@Override
	public void sendSceneScreen(boolean call) {
		if (_needsSendScreen) {
			_needsSendScreen = false;
			_appViewInteractor.sendAnalyticsSceneScreen(_sceneIndex, call);
		}
	}
	
	
	@Override
	public void disableSendScreen() {
		_needsSendScreen = false;
	}
	@Override
	public void disableSendDisplay() {
		_sendDisplayFromScene = false;
	}
	@Override
	public void disableSendScroll() {
		_sendScrollFromScene = false;
	}
	@Override
	public void disableSendSelect() {
		_sendSelectFromScene = false;
	}
	@Override
	public void disableSendVisitSelect() {
		_sendVisitSelectFromScene = false;
	}
	@Override
	public void enableSendVisitSelect() {
		_sendVisitSelectFromScene = true;
	}
	@Override
	public void disableSendAll() {
		// Only the send switches change. The can-send gates and the sender list are left as they
		// were.
		_needsSendScreen = false;
		_sendDisplayFromScene = false;
		_sendScrollFromScene = false;
		_sendSelectFromScene = false;
		_sendVisitSelectFromScene = false;
	}

	@Override
	public boolean needsSendScreen() {
		return _needsSendScreen;
	}
	@Override
	public boolean canSendScroll(int index) {
		// True if no scroll has been sent yet or if the folded index is another row. For example,
		// with _lineCount 100 and _lineIndex 5 after a scroll, index 105 folds to 5 and gives
		// false, while 6 gives true.
		while (index >= _lineCount) {
			index -= _lineCount;
		}
		return _canSendScroll || _lineIndex != index;
	}
	@Override
	public boolean canSendDisplay() {
		return _canSendDisplay;
	}
	
	

	@Override
	public boolean canSendScroll() {
		return _canSendScroll;
	}

	@Override
	public boolean setSendID(String tagID) {
		return false;
	}

	@Override
	public boolean setSendIDFromSearchMetadata(CySearchMetadataParameter parameter) {
		return false;
	}
	
	
}
