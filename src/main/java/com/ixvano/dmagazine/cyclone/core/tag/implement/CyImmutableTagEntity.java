/*
 * Stores the five tag strings in final fields, set through one of three constructors that leave
 * unset fields null. Getters return them as stored, with two exceptions. The NotNull getters turn
 * null into an empty string, and getTagCode hides any code that CyTagCodeSpecification rejects.
 * Identity rests on the tag ID alone.
 */
package com.ixvano.dmagazine.cyclone.core.tag.implement;

import com.ixvano.dmagazine.cyclone.core.specification.CyTagCodeSpecification;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;

import java.util.Objects;

public class CyImmutableTagEntity implements CyTagEntity
{
	private final String mTagId;

	private final String mName;

	private final String mTagCode;

	private final String mSeeMoreTitle;

	private final String mSeeMoreTarget;

	/**
	 * Shared fallback for fields a shorter constructor does not receive.
	 */
	private static final String DEFAULT_VALUE = null;

	public CyImmutableTagEntity(final String id)
	{
		mTagId = id;
		mName = DEFAULT_VALUE;
		mTagCode = DEFAULT_VALUE;
		mSeeMoreTitle = DEFAULT_VALUE;
		mSeeMoreTarget = DEFAULT_VALUE;
	}

	public CyImmutableTagEntity(final String id, final String name)
	{
		mTagId = id;
		mName = name;
		mTagCode = DEFAULT_VALUE;
		mSeeMoreTitle = DEFAULT_VALUE;
		mSeeMoreTarget = DEFAULT_VALUE;
	}

	public CyImmutableTagEntity(
		final String id,
		final String name,
		final String tagCode,
		final String seeMoreTitle,
		final String seeMoreTarget)
	{
		mTagId = id;
		mName = name;
		mTagCode = tagCode;
		mSeeMoreTitle = seeMoreTitle;
		mSeeMoreTarget = seeMoreTarget;
	}

	@Override
	public String getIDNotNull()
	{
		return mTagId != null ? mTagId : "";
	}

	@Override
	public String getID()
	{
		return mTagId;
	}

	@Override
	public String getNameNotNull()
	{
		return mName != null ? mName : "";
	}

	@Override
	public String getName()
	{
		return mName;
	}

	/**
	 * The raw code is kept, but only a four-character code is returned; "ABC" and null both read
	 * as null.
	 */
	@Override
	public String getTagCode()
	{
		return CyTagCodeSpecification.isSatisfied(mTagCode) ? mTagCode : null;
	}

	@Override
	public String getSeeMoreTitle()
	{
		return mSeeMoreTitle;
	}

	@Override
	public String getSeeMoreTarget()
	{
		return mSeeMoreTarget;
	}

	/**
	 * Hash and equality use only the ID, so two entities with the same ID but different names are
	 * equal. Two entities with null IDs are equal too.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(mTagId);
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}

		// A null obj fails this check, while subclass instances pass it.
		if (!(obj instanceof CyImmutableTagEntity)) {
			return false;
		}

		final CyImmutableTagEntity anotherTagEntity = (CyImmutableTagEntity)obj;

		return Objects.equals(mTagId, anotherTagEntity.mTagId);
	}
}
