/*
 * Read-only view of tag information: a name and a map returned by getLatest.
 */
package com.ixvano.dmagazine.cyclone.core.tag;

import java.util.Map;

public interface CyTagInfo
{
	String getName();

	Map<String, Object> getLatest();
}
