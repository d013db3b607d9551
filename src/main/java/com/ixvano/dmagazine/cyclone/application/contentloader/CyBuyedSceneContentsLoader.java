/*
 * Loader contract exposing finished and processing flags plus a cleanup call.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader;

public interface CyBuyedSceneContentsLoader {

	boolean isFinished();
	boolean isProcessing();

	void cleanup();
}
