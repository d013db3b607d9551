/*
 * An empty CDSLayer subclass whose constructor starts it with no delegate, priority -1, and
 * drawing and running on.
 */
package com.ixvano.dmagazine.cyclone.Library;

//*****************************************************************************
public class CDSAppDelegate extends CDSLayer
{
//	サンプル用
//*****************************************************************************

//=============================================================================
public CDSAppDelegate()
{
	super();
}

}
