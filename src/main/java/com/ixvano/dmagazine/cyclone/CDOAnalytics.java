/*
 * Sends display, scroll and select analytics events for the current scene, and sends display and
 * scroll at most once per item index. Indices at or past the book count are folded back by one
 * subtraction. Moving to a different index clears both sent flags, so the new item can report
 * again. Scroll and select first go through sendAnalyticsDisplay, and setUpdate(false) stops all
 * sending. resetScene sets the scene number used as each event's label and the count used for
 * folding.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.top.TopViewRelation;

import jp.ixrivo.app.common.analytics.AnalyticsManager;

public class CDOAnalytics {
	private boolean _scrollCheck = false;
	private boolean _displayCheck = false;
	private int _index = 0;
	private boolean _update = true;
	private int _sceneNum = 0;
	private int _bookCount = CDOAppConfig.HOLDING_NUMBER;

	public void resetScene(int scene, int index, int holdingCount){
		_scrollCheck = false;
		_displayCheck = false;
		_sceneNum = scene;
		_index = index;
		_bookCount = holdingCount;
	}

	public void reset(){
		_scrollCheck = false;
		_displayCheck = false;
	}

	public void sendAnalyticsDisplay(int index, String value){
		// The fold subtracts only once: with a count of 100, index 130 becomes 30, but 230 becomes
		// 130.
		if(index >= _bookCount) index -= _bookCount;
		if(_index != index) reset();
		if(!_displayCheck && _update){
			TopViewRelation.setState(value);
			AnalyticsManager.getInstance().sendEventDisplay(value, String.format("%d", _sceneNum));
			_displayCheck = true;
			// _index moves to the new item only once its display event is sent; while updates are
			// off the old index is kept.
			_index = index;
		}
	}

	// スクロールしきった時に送信
	public void sendAnalyticsScroll(int index, String value){
		if(index >= _bookCount) index -= _bookCount;
		if(_index != index) reset();
		if(!_scrollCheck && _update){
			// Sends the display event for this item first if it has not been sent yet, so a scroll
			// never arrives without a display.
			sendAnalyticsDisplay(index, value);
			AnalyticsManager.getInstance().sendEventScroll(value, String.format("%d", _sceneNum));
			_scrollCheck = true;
		}
	}

	public void sendAnalyticsSelect(int index, String value){
		if(index >= _bookCount) index -= _bookCount;
		if(_index != index) reset();
		if(_update){
			sendAnalyticsDisplay(index, value);
			// Select keeps no sent flag, so every call with updates on sends a select event.
			AnalyticsManager.getInstance().sendEventSelect(value, String.format("%d", _sceneNum));
		}
	}

	// スクロールシーン専用のフリック量チェック
	public void checkScrollFlick(float shiftY, float lengthVertical, int index,
								 String value){
		// Counts as a full scroll when the flick passes lengthVertical in either direction; with a
		// length of 105, shiftY -120 qualifies and 90 does not.
		if(shiftY > 0.0f && shiftY > lengthVertical ||
				shiftY < 0.0f && shiftY < -lengthVertical){
			sendAnalyticsScroll(index, value);	//スクロールしきった事にする
		}
	}

	public void setUpdate(boolean update){
		_update = update;
	}

	public int getIndex(){
		return _index;
	}

	public String getSceneScreen(){
		// Scene numbers 0 to 4 have their own labels; any other number falls through to the trial
		// label.
		switch(_sceneNum){
			case 0:
				return "TopView Magazine Screen";
			case 1:
				return "TopView Article Screen";
			case 2:
				return "TopView Recommended Screen";
			case 3:
				return "TopView Ranking Screen";
			case 4:
				return "TopView Mypage Screen";
		}
		return "TopView Trial Screen";
	}

	public boolean checkScroll(int index){
		if(index >= _bookCount) index -= _bookCount;
		// True only if a scroll event was already sent for this folded index.
		if(_scrollCheck && _index == index) return true;
		else return false;
	}
}
