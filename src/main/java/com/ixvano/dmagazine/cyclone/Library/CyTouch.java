/*
 * Tracks one touch stream in screen coordinates, with optional two-finger pinch points. start or
 * startWithPinch records the raw position and stores the parent viewport by reference; the getters
 * subtract that viewport's origin, so a CyPositioningNode shifting the same viewport moves the
 * local origin too. startWithPinch uses _touchID, _touchPossible and _beforeTouch to follow one
 * pointer across events, and setBeforeTouch must be called after an event for a later up-then-down
 * to be recognised.
 */
package com.ixvano.dmagazine.cyclone.Library;

import android.view.MotionEvent;

public class CyTouch
{

	//CyEventType
	public static final int CYTOUCH_DOWN = 111;
	public static final int CYTOUCH_DRAG = 112;
	public static final int CYTOUCH_UP= 113;

	private float _x;
	private float _y;

	private float _pinchX1;
	private float _pinchY1;
	private float _pinchX2;
	private float _pinchY2;
	private float _startPinchDistance;

	private CyCanvasViewPort _canvasViewPort;

	public int _type;
	public boolean _isPinch;

	/**
	 * _beforeTouch is the type of the previous event, copied by setBeforeTouch; _touchID is the
	 * followed pointer, or -1 once several pointers were down.
	 */
	private int _beforeTouch;
	private boolean _touchPossible;
	private int _touchID;

	public CyTouch()
	{
		_x = 0.0f;
		_y = 0.0f;
		_canvasViewPort = null;
		_type = CYTOUCH_UP;
		_isPinch = false;
		_beforeTouch = CYTOUCH_UP;
		_touchPossible = false;
		_touchID = 0;
	}

	public void start( CyCanvasViewPort parentVp, float x, float y, int type )
	{
		if ( y < 0 ) // restricted
		{
			y = 0;
		}
		if ( x < 0 ) // restricted
		{
			x = 0;
		}

		_x = x;
		_y = y;
		_type = type;

		parentVp.reset();

		setCanvasViewPort( parentVp );
	}

	public boolean startWithPinch( CyCanvasViewPort parentVp, MotionEvent event, int type )
	{
		boolean isTouch = false;
		int count = event.getPointerCount();

		if ( count > 0 )
		{
			// On the first event after construction or touchesCancelled, or on a down following an
			// up, the acting pointer is followed if it is alone, else -1 is stored so no single
			// pointer matches.
			if ( _touchPossible == false )
			{
				if ( count == 1 )
				{
					_touchID = event.getPointerId( event.getActionIndex() );
				}
				else
				{
					_touchID = -1;
				}
				_touchPossible = true;
				isTouch = true;
			}
			else if ( _beforeTouch == CYTOUCH_UP && type == CYTOUCH_DOWN )
			{
				if ( count == 1 )
				{
					_touchID = event.getPointerId( event.getActionIndex() );
				}
				else
				{
					_touchID = -1;
				}
				_touchPossible = true;
				isTouch = true;
			}
			else
			{
				// Mid-stream, only events whose acting pointer is the followed one update the
				// position.
				if ( _touchID != event.getPointerId( event.getActionIndex() ) )
				{
					isTouch = false;
				}
				else
				{
					isTouch = true;
				}
			}
		}

		if ( isTouch )
		{
			// getX() without an index reads the pointer at index 0, not necessarily the acting
			// one.
			float x = event.getX();
			float y = event.getY();

			if ( y < 0 ) // restricted
			{
				y = 0;
			}
			if ( x < 0 ) // restricted
			{
				x = 0;
			}

			_x = x;
			_y = y;
			_type = type;
		}

		switch ( count )
		{
			case 2:
				_pinchX1 = event.getX( 0 );
				_pinchY1 = event.getY( 0 );
				_pinchX2 = event.getX( 1 );
				_pinchY2 = event.getY( 1 );

				// Pinch points are stored first because setPinchPossible measures the starting
				// distance from them when pinching begins.
				setPinchPossible( true );
				if ( type == CYTOUCH_DOWN )
				{
					saveStartPinch();
					_touchID = -1;
				}
				// a pinch always counts as a touch
				isTouch = true;
				break;

			case 1:
			default:
				setPinchPossible( false );
				break;
		}

		parentVp.reset();
		setCanvasViewPort( parentVp );

		return isTouch;
	}

	public void set( float x, float y, int type )
	{
		_x = x;
		_y = y;
		_type = type;
	}

	public void setPinchPossible( boolean isPinch )
	{
		if ( _isPinch == false && isPinch == true )
		{
			_startPinchDistance = getPinchDistance();
		}
		_isPinch = isPinch;
	}

	public void saveStartPinch()
	{
		if ( _isPinch )
		{
			_startPinchDistance = getPinchDistance();
		}
	}

	public void setCanvasViewPort( CyCanvasViewPort parentVp )
	{
		_canvasViewPort = parentVp;
	}

	public void touchesCancelled()
	{
		_beforeTouch = CYTOUCH_UP;
		_touchPossible = false;
		setPinchPossible( false );
	}

	public float getX()
	{
		return _x - _canvasViewPort._x;
	}

	public float getY()
	{
		return _y - _canvasViewPort._y;
	}

	public float getDefaultX()
	{
		return _x;
	}

	public float getDefaultY()
	{
		return _y;
	}

	public boolean isTouchScissorX()
	{
		// Inclusive range in screen coordinates: with _scissorX 100 and _scissorW 50, x from 100
		// to 150 counts.
		return ( _x >= _canvasViewPort._scissorX && _x <= ( _canvasViewPort._scissorX + _canvasViewPort._scissorW ) );
	}

	public boolean isTouchScissorY()
	{
		return ( _y >= _canvasViewPort._scissorY && _y <= ( _canvasViewPort._scissorY + _canvasViewPort._scissorH ) );
	}

	public float getPinchX1()
	{
		return _pinchX1 - _canvasViewPort._x;
	}

	public float getPinchY1()
	{
		return _pinchY1 - _canvasViewPort._y;
	}

	public float getPinchX2()
	{
		return _pinchX2 - _canvasViewPort._x;
	}

	public float getPinchY2()
	{
		return _pinchY2 - _canvasViewPort._y;
	}

	public float getLargePinchX()
	{
		return ( _pinchX1 > _pinchX2 ) ? getPinchX1() :  getPinchX2();
	}

	public float getLargePinchY()
	{
		return ( _pinchY1 > _pinchY2 ) ? getPinchY1() :  getPinchY2();
	}

	public float getSmallPinchX()
	{
		return ( _pinchX1 > _pinchX2 ) ? getPinchX2() :  getPinchX1();
	}

	public float getSmallPinchY()
	{
		return ( _pinchY1 > _pinchY2 ) ? getPinchY2() :  getPinchY1();
	}

	public float getPinchDistance()
	{
		float xd = Math.abs( _pinchX1 - _pinchX2 );
		float yd = Math.abs( _pinchY1 - _pinchY2 );

		// Points (0, 0) and (3, 4) give 5.
		return (float)Math.sqrt( xd * xd + yd * yd );
	}

	public float getPinchLength()
	{
		// Change since the pinch began: a start distance of 100 and a current one of 150 give 50,
		// and pinching in gives a negative value.
		return this.getPinchDistance() - _startPinchDistance;
	}

	public float getPinchMidpointX()
	{
		// Stays in screen coordinates, unlike getPinchX1; points 10 and 30 give 20.
		return ( _pinchX2 > _pinchX1 ) ? _pinchX1 + ( _pinchX2 - _pinchX1 ) * 0.5f : _pinchX2 + ( _pinchX1 - _pinchX2 ) * 0.5f;
	}

	public float getPinchMidpointY()
	{
		return ( _pinchY2 > _pinchY1 ) ? _pinchY1 + ( _pinchY2 - _pinchY1 ) * 0.5f : _pinchY2 + ( _pinchY1 - _pinchY2 ) * 0.5f;
	}

	public void setBeforeTouch()
	{
		_beforeTouch = _type;
	}
}
