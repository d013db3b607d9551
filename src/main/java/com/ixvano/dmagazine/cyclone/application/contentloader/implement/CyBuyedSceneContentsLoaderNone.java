/*
 * A do-nothing loader: it never reports itself finished or processing, and cleanup has no effect,
 * so callers polling it wait indefinitely.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader.implement;

import com.ixvano.dmagazine.cyclone.application.contentloader.CyBuyedSceneContentsLoader;

public class CyBuyedSceneContentsLoaderNone implements CyBuyedSceneContentsLoader {

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void cleanup() {
	}

	@Override
	public boolean isProcessing() {
		return false;
	}

}
