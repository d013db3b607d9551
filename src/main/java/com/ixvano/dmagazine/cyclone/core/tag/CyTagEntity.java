/*
 * Read-only view of a tag, with null-safe variants of the ID and name getters.
 */
package com.ixvano.dmagazine.cyclone.core.tag;

public interface CyTagEntity
{
	String getIDNotNull();

	String getID();

	String getNameNotNull();

	String getName();

	String getTagCode();

	String getSeeMoreTitle();

	String getSeeMoreTarget();
}
