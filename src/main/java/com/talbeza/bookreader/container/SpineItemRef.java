/*
 * A read-only itemref view: ids, href and media type, manifest link, fallback chain with a
 * circularity flag, linear flag, spread layout, CFI index and dynamic advertisement.
 */
package com.talbeza.bookreader.container;

/**
 * spineのitemref要素.
 */
public interface SpineItemRef {
    String getId();

    String getHref();

    String getMediaType();

    SpreadLayoutSpec getSpreadLayoutSpec();

    int getCfiIndex();

    ManifestItem[] getFallbackChain();

    boolean hasCircularFallbackChain();

    boolean isLinear();

    DynamicAdvertisement getDynamicAdvertisement();

    String getIdRef();

    ManifestItem getManifestItem();

    String getFallbackType();
}
