/*
 * Maps a tag to a numeric book type, and that book type to a string content type.
 * getBookTypeFromTag checks fixed home tag IDs first. It then falls back to the third character of
 * the tag code, where the scene index value chooses between two numbers for "2" and "3".
 * getContentTypeFromBookType turns the number into "1", "2", "3" or null.
 */
package com.ixvano.dmagazine.cyclone.core.specification;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;

public class CyContentTypeSpecification
{
	public static byte getBookTypeFromTag(final CyTag tag, final CySceneIndexValue indexValue)
	{
		if (tag == null) {
			return 100;
		}

		final String tagId = tag.getIDNotNull();

		// リコメンド記事タグリストのタグの場合
		if (CyCustomHomeHashedTagIdSpecification.isTagIdOfRecommendArticleTagsForHome(tagId)) {
			return 4;
		}

		// 購読中雑誌のタグの場合
		if (CyCustomHomeHashedTagIdSpecification.isTagIdOfFavoritesMagazinesForHome(tagId)){
			return 2;
		}

		// 巡回中記事のタグの場合
		if (tagId.equals(CyCustomHomeHashedTagIdSpecification.TAG_ID_OF_FAVORITE_ARTICLES)) {
			return 4;
		}

		// タグコードの書籍種別部分で判定
		final String bookTypeCode = CyTagCodeSpecification.extractBookType(tag.getTagCode());
		// A tag code that is not exactly four characters arrives here as null and gives 100, which
		// getContentTypeFromBookType maps to null.
		if (bookTypeCode == null) {
			return 100;
		}

		// Example: the tag code "AB4D" yields "4", so the result is 4. indexValue is read only in
		// the "2" and "3" branches, so it must be non-null there.
		if (bookTypeCode.startsWith("4")) {
			return 4;
		}
		else if (bookTypeCode.startsWith("2")) {
			if (indexValue.isComicWithoutMyBookshelf()) {
				return 1;
			}

			return 3;
		}
		else if (bookTypeCode.startsWith("3")) {
			if (indexValue.isComicWithoutMyBookshelf()) {
				return 0;
			}

			return 2;
		}
		else {
			return 100;
		}
	}

	public static String getContentTypeFromBookType(final byte bookType)
	{
		switch (bookType) {
		case 1:
		case 3:
		case 5:
			return "1";
		case 0:
		case 2:
			return "2";
		case 4:
			return "3";
		default:
			return null;
		}
	}
}
