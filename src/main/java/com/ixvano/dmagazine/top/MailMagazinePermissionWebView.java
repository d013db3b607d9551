/*
 * A WebViewCommon whose notNeedDialog hook answers true; its three constructors pass straight to
 * the base class, so it can be built from code or from a layout.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvano.dmagazine.window.webview.WebViewCommon;

public class MailMagazinePermissionWebView extends WebViewCommon
{
	public MailMagazinePermissionWebView(Context context) {
		super(context);
	}

	public MailMagazinePermissionWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MailMagazinePermissionWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean notNeedDialog()
	{
		return true;
	}
}
