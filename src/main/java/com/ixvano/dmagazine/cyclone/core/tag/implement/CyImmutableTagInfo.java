/*
 * Holds a tag name and a latest-data map in final fields; the no-argument constructor leaves both
 * null.
 */
package com.ixvano.dmagazine.cyclone.core.tag.implement;

import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;

import java.util.Map;

public class CyImmutableTagInfo implements CyTagInfo
{
	private final String mName;

	private final Map<String, Object> mLatest;

	private static final String DEFAULT_STRING_VALUE = null;
	private static final Map<String, Object> DEFAULT_MAP_VALUE = null;

	public CyImmutableTagInfo()
	{
		mName = DEFAULT_STRING_VALUE;
		mLatest = DEFAULT_MAP_VALUE;
	}

	/**
	 * The map is kept by reference, so later changes made through the caller's map show through
	 * getLatest.
	 */
	public CyImmutableTagInfo(final String name, final Map<String, Object> latest)
	{
		mName = name;
		mLatest = latest;
	}

	@Override
	public String getName()
	{
		return mName;
	}

	@Override
	public Map<String, Object> getLatest()
	{
		return mLatest;
	}
}
