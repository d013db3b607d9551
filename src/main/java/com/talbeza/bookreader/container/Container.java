package com.talbeza.bookreader.container;

import java.io.Closeable;

/**
 * Closeable, so a container can be used in try-with-resources.
 */
public interface Container extends Closeable {
    /**
     * The publication reflecting this container.
     */
    Publication getPublication();
}
