/*
 * Tests whether a product's content-code list holds a given code. A null list gives false, and
 * null entries or entries with a null code are skipped. A null code argument never matches,
 * because the comparison calls equals on the stored code.
 */
package com.ixvano.dmagazine.cyclone.core.specification;

import java.util.List;

import jp.ixrivo.app.core.content.metadata.ProductInfo;

public class CyProductInfoSpecification
{
	public static boolean containsContentCode(
		final List<ProductInfo.ContentCodes> productInfoContentCodes,
		final String contentCode)
	{
		if (productInfoContentCodes == null) {
			return false;
		}

		for (final ProductInfo.ContentCodes productInfoContentCode : productInfoContentCodes) {
			if (productInfoContentCode == null) {
				continue;
			}

			final String theContentCode = productInfoContentCode.getContentCode();
			if (theContentCode == null) {
				continue;
			}

			if (theContentCode.equals(contentCode)) {
				return true;
			}
		}

		return false;
	}
}
