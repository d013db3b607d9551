/*
 * Callbacks a list tab uses to change or refresh the current tag, to check whether horizontal drag
 * is allowed, and to set a tag for a list request.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;

public interface CyListTabProtocol
{
	public abstract void changeTagFromTab( CyTag tag );
	public abstract boolean canDragX();
	public abstract void refreshTag();
	public abstract void setRequestTagForListMyBook( CyTag tag );
}
