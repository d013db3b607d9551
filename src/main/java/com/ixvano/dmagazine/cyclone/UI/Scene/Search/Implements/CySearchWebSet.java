/*
 * Manages the search web view and a transparent touch-forwarding view that sit in the app's frame
 * layout, plus a four-primitive background list that the canvas draws around the web view. The
 * constructor takes the search view from the controller's view delegate, loads it through the
 * interactor, registers the touch check, adds both views and lays them out. Layout, menu offset,
 * fade, visibility and keyword reloads are posted to the UI thread through CyThreadManager, and
 * each of these tasks checks _isRelease, so work queued before release does nothing. release drops
 * the references and removes the views in a UI-thread task.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Search.Implements;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.CyFrameLayout;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawList;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTouchCheck;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyWebSetProtocol;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.window.webview.WebSearchView;

public class CySearchWebSet implements CyWebSetProtocol
{
	private WebSearchView _webView;
	private View _touchCheckView;
	private CyFrameLayout _frameLayout;

	/**
	 * Type 1 places the web view under the layout's current header height; any other type uses the
	 * default header height.
	 */
	private byte mAppType;

	private CyTouchCheck _touchCheck;

	private boolean _isRelease = false;
	private boolean _isLoaded;

	private CyDrawList _backList;

	public CySearchWebSet(final CyApplicationViewController appViewController,
						  final CyApplicationViewInteractor appViewInteractor,
						  final CyNodeContext context)
	{
		mAppType = appViewInteractor.getAppType();
		_touchCheck = new CyTouchCheck();
		// Touch starts enabled; menu events, fading and the canvas switch it later.
		_touchCheck._canTouch = true;
		_isLoaded = false;

		_frameLayout = appViewController.getTopActivity().getFrameLayout();

		// Four primitives, fully transparent at first. setBackPosition places only index 0, below
		// the web view, and index 1, above it.
		_backList = new CyDrawList();
		_backList.add(new CyPrimitive());
		_backList.add(new CyPrimitive());
		_backList.add(new CyPrimitive());
		_backList.add(new CyPrimitive());
		_backList.setAlphaBlendOneForPrimitive((byte)0);

		_webView = appViewController.getViewDelegate().getSearchView();
		// Set before the layout calls at the end of the constructor, and nothing here sets it back
		// to false, so setBackPosition takes the loaded branch.
		_isLoaded = true;
		appViewController.setTouchCheck(_touchCheck);

		appViewInteractor.loadSearchView(_webView);

		// A view that passes every touch to the app view's onTouchEvent. It is added after the web
		// view, so it lies above it in the frame layout, and setPositionClass stretches it to the
		// screen size.
		_touchCheckView = new View(appViewController.getActivity());
		_touchCheckView.setX(0);
		_touchCheckView.setY(0);
		final CyApplicationView appView = _frameLayout.getAppView();
		_touchCheckView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				return appView.onTouchEvent(motionEvent);
			}
		});

		_frameLayout.addView(_webView);
		_frameLayout.addView(_touchCheckView);

		appViewController.setNeedsDraw();
		// The canvas builds this object inside a UI-thread task, so the first layout is applied
		// directly; onRefreshScreen then posts a second pass.
		setPosition(appViewController, context, true);
		onRefreshScreen(appViewController, context);
	}

	public CyDrawList getBackList()
	{
		return _backList;
	}

	public void onRefreshScreen(CyApplicationViewController appViewController, CyNodeContext context)
	{
		setPosition(appViewController, context, false);
	}

	public void setPosition(final CyApplicationViewController appViewController,
							final CyNodeContext nodeContext, boolean isUIThread)
	{
		// Only the view layout depends on the thread; the background primitives are placed at once
		// on the calling thread in both cases.
		if (isUIThread)
		{

			setPositionClass(appViewController, nodeContext);
		}
		else
		{
			CyThreadManager threadManager = CyThreadManager.getInstance();

			threadManager.addUIThread(true, new Runnable()
			{
				public void run()
				{
					if (!_isRelease)
					{

						setPositionClass(appViewController, nodeContext);

					}
				}
			});
		}
		setBackPosition(nodeContext);
	}

	public void setPositionClass(CyApplicationViewController controller, CyNodeContext nodecontext) {
		if (_webView != null) {
			CyDeviceInfo deviceInfo = nodecontext.mDeviceInfo;
			CyLayoutStatus layouts = nodecontext.mLayoutStatus;
			float top = mAppType == 1 ? layouts.getHeaderHeight() : layouts.getDefaultHeaderHeight();
			float footerHeight = layouts.getFooterHeight();
			// Example: safe height 2000, header 150 and footer 100 give a web view 1750 high,
			// starting 150 below the safe top. The same rectangle is used for the touch hit test.
			float webViewHeight = deviceInfo._safeHeight - top - footerHeight;

			// The horizontal offset follows the side menu, so an open menu shifts the web view
			// sideways.
			float menuX = controller._viewAnimation.getMenuX();

			float x = deviceInfo._left + menuX;
			float y = deviceInfo._top + top;
			int width = (int)deviceInfo._safeWidth;
			int height = (int)webViewHeight;
			_webView.setX(x);
			_webView.setY(y);

			FrameLayout.LayoutParams webViewLp = new FrameLayout.LayoutParams(width, height);
			_webView.setLayoutParams(webViewLp);
			// The clip rectangle is in the view's own coordinates, so it starts at 0,0 and not at
			// x,y.
			Rect webViewRect = new Rect(0, 0, width, height);
			_webView.setClipBounds(webViewRect);
			_touchCheck.setHitTestRect(deviceInfo._left, deviceInfo._top + top, deviceInfo._safeWidth, webViewHeight);

			_touchCheckView.setRight((int)deviceInfo._screenWidth);
			_touchCheckView.setBottom((int)deviceInfo._screenHeight);
		}
	}

	private void setBackPosition(CyNodeContext context)
	{
		if (_backList != null)
		{
			CyDeviceInfo deviceInfo = context.mDeviceInfo;
			CyLayoutStatus layouts = context.mLayoutStatus; 

			float top = mAppType == 1 ? layouts.getHeaderHeight() : layouts.getDefaultHeaderHeight();
			float footerHeight = layouts.getFooterHeight();
			float y = deviceInfo._top + top;
			int height = (int)(deviceInfo._safeHeight - top - footerHeight);
			CyPrimitive p = (CyPrimitive)_backList.getList().get(0);
			CyPrimitive topBack = (CyPrimitive)_backList.getList().get(1);
			
			p.setSize(deviceInfo._screenWidth, deviceInfo._screenHeight);
			if (_isLoaded)
			{
				// The bottom primitive begins at the web view's lower edge, and the top primitive
				// fills from the safe top down to the web view. Example: _top 50 and header 150
				// give y = 200, and topBack is 200 - 50 = 150 high, because _y was just set to
				// _top.
				p.setY(y + height);
				topBack.setY(deviceInfo._top);
				topBack.setSize(deviceInfo._screenWidth, y - topBack._y);
			}
			else
			{
				p.setY(y);
				topBack.setSize(0, 0);
			}

			// Vertices are rebuilt once, after all position and size changes.
			_backList.resetVertex();
		}
	}

	public void setMenuMove(final CyApplicationViewController appViewController,
							final CyNodeContext nodeContext)
	{
		CyThreadManager threadManager = CyThreadManager.getInstance();
		threadManager.addUIThread(true, new Runnable()
		{
			public void run()
			{
				if (_isRelease || _webView == null)
					return;
				CyDeviceInfo deviceInfo = nodeContext.mDeviceInfo;
				// Only x is updated to follow the menu; the size stays as setPositionClass last
				// set it.
				float nowScrollY = appViewController._viewAnimation.getMenuX();

				float x = deviceInfo._left + nowScrollY;
				_webView.setX(x);
			}
		});
	}

	@Override
	public void fadeAnimation(final float rate, boolean isUIThread)
	{
		// The direct path is only for callers already on the UI thread, such as the canvas's
		// creation task.
		if (isUIThread)
		{
			if (_webView != null)
				_webView.setAlpha(rate);
		}
		else
		{
			CyThreadManager threadManager = CyThreadManager.getInstance();
			threadManager.addUIThread(true, new Runnable()
			{
				public void run()
				{
					if (_isRelease || _webView == null)
						return;
					_webView.setAlpha(rate);
				}
			});
		}
	}

	public void setMenuEnable(boolean enable)
	{
		// An enabled menu blocks touches on the web view area, and a closed menu allows them
		// again.
		_touchCheck._canTouch = !enable;
	}

	@Override
	public void startFade()
	{
		// Called when the set is handed off at capture, so the fading view no longer takes
		// touches.
		_touchCheck._canTouch = false;
	}

	@Override
	public void setHidden(final boolean isHidden)
	{
		CyThreadManager threadManager = CyThreadManager.getInstance();
		threadManager.addUIThread(true, new Runnable()
		{
			public void run()
			{
				setHiddenInUI(isHidden);
			}
		});
	}

	public void setHiddenInUI(boolean isHidden)
	{
		if (!_isRelease)
		{
			if (isHidden)
			{
				// INVISIBLE hides the view but keeps its layout space and position.
				_webView.setVisibility(View.INVISIBLE);
			}
			else
			{
				_webView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setCanTouch(boolean canTouch)
	{
		_touchCheck._canTouch = canTouch;
	}

	public void setKeyWord(final CyApplicationViewInteractor appViewInteractor)
	{
		if (_webView != null)
		{
			CyThreadManager threadManager = CyThreadManager.getInstance();
			threadManager.addUIThread(true, new Runnable()
			{
				public void run()
				{
					if (_webView != null && !_isRelease)
					{
						appViewInteractor.loadSearchView(_webView);
					}
				}
			});
		}
	}

	public boolean isBackPressedWithToast(boolean isGoingBack)
	{
		// Returns false when the web view has history, meaning back is taken by the page; it only
		// navigates when isGoingBack is true.
		if (_webView != null && _webView.canGoBack())
		{
			if (isGoingBack)
				_webView.goBack();
			return false;
		}
		return true;
	}

	@Override
	public void release()
	{
		// The flag is set first, so UI tasks already queued skip their work. The views are kept in
		// locals because the fields are cleared before the removal task runs.
		_isRelease = true;
		if (_webView != null)
		{
			_touchCheck.onFinal();
			final WebSearchView webView = _webView;
			final View touchCheckView = _touchCheckView;
			_webView = null;

			final CyFrameLayout frameLayout = _frameLayout;
			_frameLayout = null;
			if (frameLayout != null)
			{
				CyThreadManager threadManager = CyThreadManager.getInstance();
				threadManager.addUIThread(true, new Runnable()
				{
					public void run()
					{
						if (frameLayout != null && !frameLayout.isRelease())
						{
							frameLayout.removeView(webView);
							frameLayout.removeView(touchCheckView);
						}
					}
				});
			}
		}
	}
}
