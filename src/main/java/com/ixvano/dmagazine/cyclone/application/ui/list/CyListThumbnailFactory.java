/*
 * Builds a thumbnail for one content from its index and line status; the concrete thumbnail is
 * left to each implementation.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

public interface CyListThumbnailFactory<Thumbnail extends CyThumbnail> {

    Thumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content);
}
