/*
 * Read-only view of a rectangle's edges, size and point containment.
 */
package com.ixvano.dmagazine.cyclone.common.util;

public interface CyImmutableRect {

	float getLeft();

	float getTop();

	float getRight();

	float getBottom();

	float getWidth();

	float getHeight();

	boolean contains(float x, float y);

}
