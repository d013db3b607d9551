/*
 * Container for EPUB publications that adds preview-id selection and handling of non-linear spine
 * items.
 */
package com.talbeza.bookreader.container;

public interface EpubPublicationContainer extends Container {
    EpubPublication getPublication();

    void setPreviewId(String previewId);

    String getPreviewId();

    void  setNonLinearSpineItemMode(NonLinearSpineItemMode nonLinearSpineItemMode);
    NonLinearSpineItemMode getNonLinearSpineItemMode();
}
