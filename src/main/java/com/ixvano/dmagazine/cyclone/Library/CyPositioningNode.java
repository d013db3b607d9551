/*
 * Shifts everything beneath it by a fixed offset. draw, touch and touchFromPinch add the offset to
 * the parent viewport in place before handing off to the base node, and the hit tests add it to
 * the probed coordinates. A zero offset leaves the viewport untouched.
 */
package com.ixvano.dmagazine.cyclone.Library;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyPositioningNode extends CyBaseNode
{
	protected float _nodeX = 0.0f;
	protected float _nodeY = 0.0f;

	public CyPositioningNode( final CyNodeContext context )
	{
		super( context );
	}

	public void setNodeX( float value )
	{
		_nodeX = value;
	}

	public void setNodeY( float value )
	{
		_nodeY = value;
	}

	public void setNodePosition( float x, float y )
	{
		_nodeX = x;
		_nodeY = y;
	}

	public float getNodeX()
	{
		return _nodeX;
	}

	public float getNodeY()
	{
		return _nodeY;
	}

	public boolean equalsPosition( float x, float y )
	{
		return ( _nodeX == x && _nodeY == y );
	}
    
    /**
     * takes a viewPort and applies the position of this node
     *
     * @param vp Viewport to apply node positions
     */
	public void setCanvasViewPort( CyCanvasViewPort vp )
	{
		// Mutates the caller's viewport rather than a copy, so the shift stays for whatever uses
		// vp afterwards; with vp._x 10 and _nodeX 5, vp._x becomes 15.
		vp._x += _nodeX;
		vp._y += _nodeY;
	}

	public void draw( CyGraphicSystem gs, CyCanvasViewPort parentVp )
	{
        if ( _nodeX != 0.0f || _nodeY != 0.0f )
		{
			setCanvasViewPort( parentVp );
            gs.setDrawPosition( parentVp );
        }

        super.draw( gs, parentVp );
    }

	public void touch( CyTouch t, CyCanvasViewPort parentVp )
	{
        if ( _nodeX != 0.0f || _nodeY != 0.0f )
		{
			setCanvasViewPort( parentVp );
			// The touch keeps a reference to this same viewport, so its getX and getY now measure
			// from the shifted origin.
			t.setCanvasViewPort( parentVp );
		}

		super.touch( t, parentVp );
	}

	public void touchFromPinch( CyTouch t, CyCanvasViewPort parentVp )
	{
        if ( _nodeX != 0.0f || _nodeY != 0.0f )
		{
			setCanvasViewPort( parentVp );
			t.setCanvasViewPort( parentVp );
		}

		super.touchFromPinch( t, parentVp );
	}

	public boolean checkPositionForNode( CyNode anode, float x, float y )
	{
		// The offset is added to the probe point: (3, 4) with an offset of (10, 20) is passed on
		// as (13, 24).
		return super.checkPositionForNode( anode, x + _nodeX, y + _nodeY );
	}

	public boolean checkPositionForType( int type, float x, float y )
	{
		return super.checkPositionForType( type, x + _nodeX, y + _nodeY );
	}

	public boolean needsChangeViewPort()
	{
		return true;
	}

}
