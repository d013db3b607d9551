/*
 * Runs the search scene: it draws a full-screen background list and a strip over the header area,
 * and hands all web-view work to a CySearchWebSet that is created later on the UI thread. Until
 * that task runs, _webSet is null and the methods that use it skip it; once it runs, the web set's
 * own background list replaces the single-primitive placeholder. onRefreshScreen and refreshScreen
 * lay the primitives out again when the screen changes, and fadeAnimation sets alpha on both the
 * background and the web view. onEvent routes scene events to the web set, and both capture and
 * onFinal detach it by setting the field to null.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Search;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawList;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyDrawProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyWebSetProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.Search.Implements.CySearchWebSet;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;

public class CySearchCanvas extends CySceneCanvas
{
	private CySearchWebSet _webSet = null;
	private float _fadeRate;
	private CyPrimitive _headerFixPrimitive;

	private CyDrawList _backList;
	private CyPrimitive _backForMoreListAnimation;

	public CySearchCanvas(CyNodeContext context,
						  final CyApplicationViewController appViewController,
						  final CyApplicationViewInteractor appViewInteractor,
						  final CyMetadataHolder metadataHolder,
						  CyDialog indicator,
						  CySceneHeaderView sceneHeader)
	{
		super(context, appViewController, appViewInteractor, metadataHolder, null, indicator, sceneHeader, null);

		// Placeholder list with exactly one primitive, needed because onRefreshScreen reads index
		// 0 before the web set exists.
		_backList = new CyDrawList();
		CyPrimitive back = new CyPrimitive();
		_backList.add(back);

		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;

		_headerFixPrimitive = new CyPrimitive();
		_headerFixPrimitive.setRect(0, deviceInfo._top, deviceInfo._screenWidth, _sceneHeader.getHeight());

		// Starts fully transparent; fadeAnimation raises the alpha later.
		_backList.setAlphaBlendOneForPrimitive((byte)0);
		CyThreadManager threadManager = CyThreadManager.getInstance();
		// The web set is built inside a UI-thread task, and the isRelease check stops a canvas
		// released before the task runs from adding views. The fade rate stored by any earlier
		// fadeAnimation call is applied here with isUIThread true, because the task already runs
		// on the UI thread.
		threadManager.addUIThread(true, new Runnable()
		{
			public void run()
			{
				if (isRelease()){
					return;
				}
				_webSet = new CySearchWebSet(appViewController, appViewInteractor, mContext);
				_backList = _webSet.getBackList();
				_webSet.fadeAnimation(_fadeRate, true);
			}
		});
		
		_backForMoreListAnimation = null;

		onRefreshScreen();
	}

	@Override
	public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort canvasViewPort)
	{
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		
		if (_backForMoreListAnimation != null){ //これストックにもどるやつ
			_backForMoreListAnimation.draw(graphicSystem);
		}
		
		// Draw order is the stacked-animation primitive first, then the header strip and the
		// background list, and the base scene last, on top.
		graphicSystem.addBuffer(_headerFixPrimitive);
		_backList.addBuffer(graphicSystem);
		graphicSystem.drawBuffer();

		super.draw(graphicSystem, canvasViewPort);
	}

	public void onRefreshScreen()
	{
		super.onRefreshScreen();

		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;

		// Index 0 is either the placeholder or the web set's bottom primitive; it is stretched to
		// the whole screen here. The web set's refresh below runs afterwards and sets its y again,
		// so the web set's placement wins.
		CyPrimitive back = (CyPrimitive)_backList.getList().get(0);
		back.setRect(0, 0, deviceInfo._screenWidth, deviceInfo._screenHeight);
		_backList.resetVertex();

		float cvHeight = deviceInfo._safeHeight;

		setViewPort(deviceInfo._left, deviceInfo._top, deviceInfo._safeWidth, cvHeight);

		if (_webSet != null){
			_webSet.onRefreshScreen(_appViewController, mContext);
		}

		// The stacked-animation primitive exists only between startStacked or a more-list close
		// and the end of opening, and is sized to cover the whole screen.
		if (_backForMoreListAnimation != null){
			_backForMoreListAnimation.resetVertex();
			_backForMoreListAnimation.setSize(deviceInfo._screenWidth, deviceInfo._screenHeight);
		}
	}
	
	@Override
	public void refreshScreen()
	{
		super.refreshScreen();
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		// Uses the same rectangle as the constructor, recomputed from the current header height.
		_headerFixPrimitive.resetVertex();
		_headerFixPrimitive.setRect(0, deviceInfo._top, deviceInfo._screenWidth, _sceneHeader.getHeight());
	}

	@Override
	public void startStacked()
	{
		super.startStacked();

		_backForMoreListAnimation = new CyPrimitive();

		onRefreshScreen();
	}

	public void fadeAnimation(float doAlpha)
	{
		// The rate is stored so a web set created later starts at the same alpha. doAlpha runs
		// from 0 to 1: for 0.5, 255 * 0.5 = 127.5 is cut to 127, and 1.0 gives the 0xFF bit
		// pattern.
		_fadeRate = doAlpha;
		if (_webSet != null){
			_webSet.fadeAnimation(doAlpha, false);
		}
		_backList.setAlphaBlendOneForPrimitive((byte)(255 * doAlpha));
	}

	@Override
	public CyWebSetProtocol getWebViewWhenCapture()
	{
		// Hands the web set to the caller: touch is switched off and the field is cleared, so
		// onFinal will not release a view the caller now holds.
		CySearchWebSet webSet = _webSet;
		if (webSet != null)
			webSet.startFade();
		_webSet = null;
		return webSet;
	}

	@Override
	public void checkWhenUpdateEnd()
	{
		super.checkWhenUpdateEnd();		
		requestMetadataEachClassIfNeeds();
	}

	public void requestMetadataEachClassIfNeeds()
	{
		// Custom metadata is requested only when the base-class check passes.
		if (!canRequestMetadataEachClassWithReset())
			return;
		requestCustomMetadata();
	}

	@Override
	public boolean onEvent(int event, Object o)
	{
		switch (event)
		{
			case CyUIConfig.CyEventOpeningEnd:
			{
				// Only the active scene reacts. A custom list type of 0 shows the web view and
				// makes it touchable, and any other value hides it. The stacked background is
				// cleared inside the UI task, so it stays drawn until the web view's visibility
				// has changed.
				if (_appViewController.isActiveSceneCanvas(this))
				{
					sendAnalyticsOnEndOpening();
					_appViewInteractor.setStatusID(null);
					if (_webSet != null)
					{
						final byte customListType = _appViewInteractor.getPartsForApp().getCustomListType();
						CyThreadManager threadManager = CyThreadManager.getInstance();
						threadManager.addUIThread(true, new Runnable()
						{
							public void run()
							{
								if (_webSet != null)
								{
									if (customListType == 0)
									{
										_webSet.setCanTouch(true);
										_webSet.setHidden(false);
									}
									else
									{
										_webSet.setCanTouch(false);
										_webSet.setHidden(true);
									}
								}
								_backForMoreListAnimation = null;
								if (_appViewController != null)
								{
									_appViewController.setNeedsDraw();
								}
							}
						});
					}
					else
					{
						_backForMoreListAnimation = null;
					}
				}
				break;
			}

			case CyUIConfig.CyEventSetCustomRequestType:
			{
				// The only case whose result comes from the base class; every other case returns
				// false.
				return super.onEvent(event, o);
			}

			case CyUIConfig.CyEventSetWeb:
			{
				// A null payload is ignored, so any existing web set is kept.
				if(o != null)
					_webSet = (CySearchWebSet)o;
				break;
			}
			case CyUIConfig.CyEventSetWebKeyWord:
			{
				CySearchWebSet webSet = _webSet;
				if (webSet != null)
				{
					webSet.setKeyWord(_appViewInteractor);
				}
				break;
			}

			case CyUIConfig.CyEventMenuClose:
			{
				CySearchWebSet webSet = _webSet;
				if (webSet != null)
				{
					webSet.setMenuEnable(false);
				}
				break;
			}

			case CyUIConfig.CyEventMenuStartAction:
			{
				CySearchWebSet webSet = _webSet;
				if (webSet != null)
				{
					webSet.setMenuEnable(true);
				}
				break;
			}

			case CyUIConfig.CyEventMenuMove:
			{
				CySearchWebSet webSet = _webSet;
				if (webSet != null)
				{
					webSet.setMenuMove(_appViewController, mContext);
				}
				break;
			}

			case CyUIConfig.CyEventMoreListClose:
			{
				// The stacked primitive is created again and sized by onRefreshScreen, and the web
				// view is un-hidden on the UI thread.
				_backForMoreListAnimation = new CyPrimitive();
				onRefreshScreen();
				CyThreadManager threadManager = CyThreadManager.getInstance();
				threadManager.addUIThread(true, new Runnable()
				{
					public void run()
					{
						if (_webSet != null)
						{
							_webSet.setHidden(false);
						}
					}
				});
				break;
			}

			default:
				return false;
		}

		return false;
	}

	@Override
	public CyDrawList getDrawListWhenCapture()
	{
		ArrayList<CyDrawProtocol> list = _backList.getList();
		// More than one entry means the web set's four-primitive list has replaced the
		// placeholder. With only the single placeholder the result is null; otherwise the entries
		// are copied and the header strip is added last.
		if (list.size() > 1)
		{
			CyDrawList drawListWhenCapture = new CyDrawList();
			for (int i = 0, size = list.size(); i < size; ++i)
			{
				CyDrawProtocol drawProtocol = list.get(i);
				drawListWhenCapture.add(drawProtocol);
			}
			drawListWhenCapture.add(_headerFixPrimitive);
			return drawListWhenCapture;
		}
		return null;
	}

	@Override
	public boolean isBackPressedWithToast(boolean isGoingBack)
	{
		CySearchWebSet webSet = _webSet;
		if (webSet != null)
		{
			return webSet.isBackPressedWithToast(isGoingBack);
		}
		// With no web set there is no web history to go back through.
		return true;
	}

	@Override
	public void onFinal()
	{
		super.onFinal();
		// The web set is released only if it was not already handed off by getWebViewWhenCapture.
		if (_webSet != null)
		{
			_webSet.release();
			_webSet = null;
		}
	}
}
