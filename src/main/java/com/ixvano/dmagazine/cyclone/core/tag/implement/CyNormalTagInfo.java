/*
 * Builds tag information from a key-value map by reading the "name" and "latest" keys into a
 * CyImmutableTagInfo, and forwards both getters to it.
 */
package com.ixvano.dmagazine.cyclone.core.tag.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;

import java.util.Map;

public class CyNormalTagInfo implements CyTagInfo
{
	private static final String KEY_NAME        = "name";
	private static final String KEY_LATEST      = "latest";

	private final CyImmutableTagInfo mTagInfo;

	/**
	 * Null is passed as the fallback for each key, so both getters can return null.
	 */
	public CyNormalTagInfo(final Map<String, Object> tagInfo)
	{
		mTagInfo = new CyImmutableTagInfo(
			CyCollections.getStringFrom(tagInfo, KEY_NAME, null),
			CyCollections.getMapFrom(tagInfo, KEY_LATEST, null)
		);
	}

	@Override
	public String getName()
	{
		return mTagInfo.getName();
	}

	@Override
	public Map<String, Object> getLatest()
	{
		return mTagInfo.getLatest();
	}
}
