/*
 * Accepts tag codes of exactly four characters and pulls out the third character as the book type:
 * "AB3D" gives "3", while null, empty or other lengths give null.
 */
package com.ixvano.dmagazine.cyclone.core.specification;

import com.ixvano.dmagazine.cyclone.common.util.CyString;

public final class CyTagCodeSpecification
{
	public static boolean isSatisfied(final String code)
	{
		if (code != null && code.length() == 4) {
			return true;
		}

		return false;
	}

	public static String extractBookType(final String code)
	{
		if (CyString.isNullOrEmpty(code)) {
			return null;
		}

		if (!isSatisfied(code)) {
			return null;
		}

		return code.substring(2, 3);
	}
}
