/*
 * Starts a worker thread as soon as it is constructed, to fetch the My Bookshelf tags and contents
 * for the scene's bookshelf id into fresh lists. Only when the run is not cancelled does it mark
 * itself finished, push both lists into the holder and request a redraw. isProcessing reports true
 * for the whole life of the object. Callers poll isFinished, and cleanup cancels the shared check
 * so that a late result is dropped.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.contentloader.CyBuyedSceneContentsLoader;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;

import java.util.ArrayList;

public class CyBuyedSceneContentsLoaderRequest implements CyBuyedSceneContentsLoader {

	private boolean _isFinished = false;
	private CyCancelCheck mCancelCheck = new CyCancelCheck();

	public CyBuyedSceneContentsLoaderRequest(final CyMetadataHolder holder,
			final CyApplicationViewInteractor interactor, CySceneIndexValue sceneIndexValue) {

		// cleanup() clears the field, so the worker keeps its own reference
		final CyCancelCheck cancelCheck = mCancelCheck;
		// The bookshelf id is read on the constructing thread, so the worker uses the selection as
		// it was at construction time.
		final byte myBookshelfId = interactor._sceneIndexState.getInMyBook(sceneIndexValue);

		CyThreadManager.getInstance().addThreadSimple(new Runnable() {

			public void run() {
				ArrayList<ArrayList<CyContent>> contentsList = new ArrayList<ArrayList<CyContent>>();
				ArrayList<CyTag> tagList = new ArrayList<CyTag>();

				interactor.requestForMyBookshelf(myBookshelfId, holder, tagList, contentsList, cancelCheck);

				// The cancel test and every holder update share one lock on CY_SYNCHRO_GL, so code
				// holding that lock sees either none or all of them.
				synchronized (CyUIConfig.CY_SYNCHRO_GL) {
					if (cancelCheck.isCancel() == false) {
						_isFinished = true;
						holder.finishForContentsChange();
						holder.setTagList(tagList);
						holder.setContentsList(contentsList);
						interactor.setNeedsDraw();
					}
				}
			}
		});

	}

	/**
	 * Stays true after finishing or cleanup.
	 */
	@Override
	public boolean isProcessing() {
		return true;
	}

	@Override
	public boolean isFinished() {
		return _isFinished;
	}

	@Override
	public void cleanup() {
		// The null check makes a second cleanup call a no-op.
		if (mCancelCheck != null) {
			mCancelCheck.cancel();
			mCancelCheck = null;
		}
	}
}
