/*
 * A plain holder for what the modal shows: an optional viewer product plus genre and back-number
 * groups, each with a tag name and its products. The lists start empty and the flag false, so an
 * untouched instance counts as nothing to display.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.content.Product;

class ViewerFinishedModalData {
    ModalViewerContent mModalViewerContent = new ModalViewerContent();
    List<ModalGenreContents> mGenreContents = new ArrayList<>();
    List<ModalBackNumberContents> mBackNumberContents = new ArrayList<>();

    static class ModalViewerContent {
        boolean mIsContentViewVisible = false;
        Product mViewerProduct;
    }

    static class ModalGenreContents {
        String mTagName;
        List<Product> mList;
    }

    static class ModalBackNumberContents {
        String mTagName;
        List<Product> mList;
    }
}
