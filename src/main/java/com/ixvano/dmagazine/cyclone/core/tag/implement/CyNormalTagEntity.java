/*
 * Adapts either a raw key-value map or a CyProduct into a tag entity. It builds a
 * CyImmutableTagEntity and forwards every getter to it. All behaviour, including tag-code
 * filtering and ID-based equality, comes from that wrapped object.
 */
package com.ixvano.dmagazine.cyclone.core.tag.implement;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;

import java.util.Map;
import java.util.Objects;

public class CyNormalTagEntity implements CyTagEntity
{
	private static final String KEY_ID          = "id";
	private static final String KEY_NAME        = "name";
	private static final String KEY_TAG_CODE    = "tag_code";
	private static final String KEY_MORE_NAME   = "more_name";
	private static final String KEY_MORE_TARGET = "more_target";

	private final CyImmutableTagEntity mTag;

	/**
	 * Each of the five fields is read by its key with null as the fallback.
	 */
	public CyNormalTagEntity(final Map<String, Object> tag)
	{
		mTag = new CyImmutableTagEntity(
			CyCollections.getStringFrom(tag, KEY_ID, null),
			CyCollections.getStringFrom(tag, KEY_NAME, null),
			CyCollections.getStringFrom(tag, KEY_TAG_CODE, null),
			CyCollections.getStringFrom(tag, KEY_MORE_NAME, null),
			CyCollections.getStringFrom(tag, KEY_MORE_TARGET, null));
	}

	/**
	 * Only the ID and tag code come from the product, which must not be null. The name and
	 * see-more fields stay null, so getNameNotNull returns an empty string.
	 */
	public CyNormalTagEntity(final CyProduct product)
	{
		mTag = new CyImmutableTagEntity(
			product.getId(),
			null,
			product.getTagCode(),
			null,
			null);
	}

	@Override
	public String getID()
	{
		return mTag.getID();
	}

	@Override
	public String getIDNotNull()
	{
		return mTag.getIDNotNull();
	}

	@Override
	public String getName()
	{
		return mTag.getName();
	}

	@Override
	public String getNameNotNull()
	{
		return mTag.getNameNotNull();
	}

	@Override
	public String getTagCode()
	{
		return mTag.getTagCode();
	}

	@Override
	public String getSeeMoreTitle()
	{
		return mTag.getSeeMoreTitle();
	}

	@Override
	public String getSeeMoreTarget()
	{
		return mTag.getSeeMoreTarget();
	}

	/**
	 * Delegates to the wrapped entity, so the hash is that of the tag ID.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(mTag);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (obj == this) {
			return true;
		}

		// Only another CyNormalTagEntity can match; a CyImmutableTagEntity with the same ID is not
		// equal to this one.
		if (!(obj instanceof CyNormalTagEntity)) {
			return false;
		}

		final CyNormalTagEntity another = (CyNormalTagEntity)obj;
		return Objects.equals(mTag, another.mTag);
	}
}
