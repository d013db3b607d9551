/*
 * Turns a viewer reference Uri into a typed reference for the MarsView engine. The constructor
 * converts the Uri to a raw string with UriUtils and tries the kinds in a fixed order: CFI, ACS
 * position, character index, spine index, page rate, then plain URI. The first match fixes the
 * type and which container is filled. toInitialReference then picks the matching
 * MarsView.InitialReference factory. Getters for a container throw NullPointerException when the
 * reference is of another type.
 */
package com.talbeza.bookreader;

import android.net.Uri;

import com.talbeza.bookreader.container.cfi.CfiParser;

import java.util.Objects;

import jp.welvimex.android.mars.core.MarsView;

/**
 * ページ参照を種別ごとに保持するクラス。
 * ・CHAR_INDEX / SPINE_INDEX => mCharIndexContainer
 * ・PAGE_RATE => mRateInItemContainer
 */
class PageReference
{
	enum UriType
	{
		URI, CFI, ACS_POSITION, CHAR_INDEX, SPINE_INDEX, PAGE_RATE,
	}

	private final String mReference;
	private final MarsView.CharIndexContainer mCharIndexContainer;
	private final UriType mUriType;
	private final MarsView.RateInItemContainer mRateInItemContainer;
	private final String mRawReference;

	static PageReference newMarsReference(Uri mReference)
			throws ViewerError
	{
		return new PageReference(mReference);
	}

	private PageReference(Uri uri) throws ViewerError
	{
		UriType uriType;
		String rawReference = UriUtils.convertMarsReference(uri);
		// An unconvertible Uri fails with INVALID_CFI, as does a recognised kind whose container
		// can't be built.
		if (rawReference == null) {
			throw new ViewerError(ViewerError.ErrorType.INVALID_CFI);
		}else{
			mRawReference = rawReference;
		}
		String reference;
		MarsView.CharIndexContainer charIndexContainer = null;
		MarsView.RateInItemContainer rateInItemContainer = null;
		if (CfiParser.isEpubCfi(mRawReference)) {
			// rearrange before sending to MARS
			reference = CfiParser
					.rearrangeCfiRange(CfiParser.removeAssertion(mRawReference));
			uriType = UriType.CFI;
		} else if (UriUtils.isAcsPosition(mRawReference)) {
			reference = mRawReference;
			uriType = UriType.ACS_POSITION;
		} else if (UriUtils.isCharIndex(mRawReference)) {
			charIndexContainer =  UriUtils.convertToCharIndexContainer(mRawReference);
			if(charIndexContainer != null){
				reference = mRawReference;
				uriType = UriType.CHAR_INDEX;
			}else{
				throw new ViewerError(ViewerError.ErrorType.INVALID_CFI);
			}
		} else if (UriUtils.isSpineIndex(mRawReference)) {
			charIndexContainer =  UriUtils.convertToCharIndexContainerFromSpineIndex(mRawReference);
			if(charIndexContainer != null){
				reference = mRawReference;
				uriType = UriType.SPINE_INDEX;
			}else{
				throw new ViewerError(ViewerError.ErrorType.INVALID_CFI);
			}

		} else if (UriUtils.isPageRate(mRawReference)) {
			rateInItemContainer = UriUtils.convertToRateInItemContainer(mRawReference);
			if(rateInItemContainer != null){
				reference = mRawReference;
				uriType = UriType.PAGE_RATE;
			}else{
				throw new ViewerError(ViewerError.ErrorType.INVALID_CFI);
			}
		} else {
			// The fallback uses the whole Uri percent-decoded. Only the local rawReference is
			// reassigned, so mRawReference keeps the converted string.
			rawReference = uri.toString();
			reference = Uri.decode(rawReference);
			uriType = UriType.URI;
		}
		mReference = reference;
		mCharIndexContainer = charIndexContainer;
		mRateInItemContainer = rateInItemContainer;
		mUriType = uriType;
	}

	String getReference()
	{
		Objects.requireNonNull(mReference);
		return mReference;
	}

	UriType getUriType()
	{
		return mUriType;
	}

	int getSpineIndex()
	{
		// Valid only for CHAR_INDEX and SPINE_INDEX; every other type has no char-index container
		// and fails here.
		Objects.requireNonNull(mCharIndexContainer);
		return mCharIndexContainer.spineIndex;
	}

	int getCharCount()
	{
		Objects.requireNonNull(mCharIndexContainer);
		return mCharIndexContainer.charCount;
	}

	String getPath()
	{
		// Valid only for PAGE_RATE references.
		Objects.requireNonNull(mRateInItemContainer);
		return mRateInItemContainer.path;
	}

	float getRateInItem()
	{
		Objects.requireNonNull(mRateInItemContainer);
		return mRateInItemContainer.rate;
	}

	MarsView.InitialReference toInitialReference() throws ViewerError{
		switch (mUriType) {
			case CFI:
				return MarsView.InitialReference.createForCfi(mReference);
			//mCharIndexContainer has either of spineIndex and charIndex
			case SPINE_INDEX:
			case CHAR_INDEX:

				return MarsView.InitialReference.createForCharIndex(mCharIndexContainer);
			case PAGE_RATE:
				return MarsView.InitialReference.createForRateInItem(mRateInItemContainer);
			//raw reference isn't changed if ACS/URI Position
			case ACS_POSITION:
			case URI:
				// Both kinds pass mRawReference, so for URI references the engine gets the
				// converted string, not the decoded mReference.
				return MarsView.InitialReference.createForAcsPosition(mRawReference);
		}
		// Reached only for a type with no case above.
		throw new ViewerError(ViewerError.ErrorType.INVALID_CFI);
	}
}
