/*
 * Adapts a BwOcfContainer to the JSON container type by forwarding size lookups, stream opening
 * and closing to it. The delegate can be replaced after construction, and each call uses whichever
 * delegate is current.
 */
package com.ixvano.dmagazine.viewer;

import com.talbeza.util.epub.AbstractJSONContainer;

import java.io.IOException;
import java.io.InputStream;

/**
 * マガジン情報用JSON Xmlファイル取得のためのJsonContainerインタフェース
 */
class JsonContainerImpl extends AbstractJSONContainer {
    /**
     * Every method dereferences this field, so it must be non-null before any call.
     */
    BwOcfContainer mDelegate;

    public void setBwOcfContainer(final BwOcfContainer delegate) {
        mDelegate = delegate;
    }

    public JsonContainerImpl(final BwOcfContainer delegate) {
        mDelegate = delegate;
    }

    @Override
    public long getContentSize(final String fullPath) throws IOException {
        return mDelegate.getContentSize(fullPath);
    }

    @Override
    public InputStream openContent(final String fullPath) throws IOException {
        return mDelegate.openContent(fullPath);
    }

    @Override
    public void close() throws IOException {
        // Closing this wrapper closes the delegate itself.
        mDelegate.close();
    }
}
