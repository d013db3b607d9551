/*
 * Immutable holder for a tag's text and, for isMy tags, a bookshelf id and a hashed tag id. All
 * three are set once in the constructor and read back only through getters.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader;

/**
 * CyTagItemParameter
 */
public class CyTagItemParameter {
	private final String mText;
	/**
	 * isMy タグの場合、本棚ID
	 */
	private final byte mMyBookshelfId;

	/**
	 * isMy タグの場合、ハッシュ化タグID
	 */
	private final String mHashedTagId;

	public CyTagItemParameter(final String text, final byte myBookshelfId, final String hashedTagId){
		mText = text;
		mMyBookshelfId = myBookshelfId;
		mHashedTagId = hashedTagId;
	}

	public String getText(){
		return mText;
	}
	public byte getMyBookshelfId(){
		return mMyBookshelfId;
	}
	public String getHashedTagId(){
		return mHashedTagId;
	}

}
