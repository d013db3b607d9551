/*
 * Hosts a single CDVAppView inside a FrameLayout and forwards activity, point, web-view and
 * shutdown calls to it, ignoring them once terminated.
 */
package com.ixvano.dmagazine.cyclone;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

public class CDVFrameLayout extends FrameLayout {

	//アプリ本体
	private CDVAppView _appView;
	
	public CDVFrameLayout(Context context) {
		super(context);
		_appView = null;
        _appView = new CDVAppView (context);
        addView(_appView);
	}
	
	public void startActivity(Intent intent) {
		if (_appView != null) {
			_appView.startActivity(intent);
		}
	}
	
	public void setRequestDPoint() {
		if (_appView != null) {
			_appView.setRequestDPoint();
		}
	}
	
	public void endWebView() {
		if (_appView != null) {
			_appView.endWebView();
		}
	}
	
	public void terminate() {
		// After termination the view is removed and cleared, so later forwarded calls do nothing.
		if (_appView != null) {
			_appView.terminate();
			removeAllViews();
			_appView = null;
		}
	}
	
}
