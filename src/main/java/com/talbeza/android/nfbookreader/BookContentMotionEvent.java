/*
 * Immutable wrapper that pairs a MotionEvent with an event category and a string payload, so the
 * book can tell the app what kind of touch happened.
 */
package com.talbeza.android.nfbookreader;

import android.view.MotionEvent;

/**
 * MotionEventのリンク上での発生かSVGリンク上での発生か等の詳細情報をまとめて付加するためのラッパークラス
 *
 */
public class BookContentMotionEvent {
	private final EventType mType;
	/**
	 * Stored without checks and may be null.
	 */
	private final String mData;
	private final MotionEvent mMotionEvent;
	
	/**
	 * Constructor
	 * @param type イベントの種類
	 * @param data リンクID等を文字列で表現したものか、またはERROR文字列など
	 * @param motionEvent Viewから取得したままのMotionEvent
	 */
	public BookContentMotionEvent(EventType type, String data, MotionEvent motionEvent) {
		mType = type;
		mData = data;
		// Kept by reference; no copy is made here.
		mMotionEvent = motionEvent;
	}

	public EventType getEventType() {
		return mType;
	}
	
	public String getData() {
		return mData;
	}
	
	public MotionEvent getMotionEvent() {
		return mMotionEvent;
	}
	
	/**
	 * Book側でアプリ側に通知したいイベントの種類のenum
	 * 
	 */
	public enum EventType {
		NORMAL,
        NORMAL_PDF,
		LINK,
		HIGHLIGHT,
		CANVAS,
        CONSUMED_EVENT,
	}
}
