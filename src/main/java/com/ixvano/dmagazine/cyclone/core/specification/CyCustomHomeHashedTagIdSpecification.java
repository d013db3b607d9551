/*
 * Holds the fixed hashed tag IDs used by the custom home and answers membership questions about
 * them. Four IDs, the favorite-magazines ID and three recommend-article IDs, form both the static
 * list used by isSatisfied and the array from getAllTabIdStrings. The favorite-articles ID is kept
 * apart and is package-visible, so CyContentTypeSpecification can compare it directly. All members
 * are static and the class cannot be instantiated.
 */
package com.ixvano.dmagazine.cyclone.core.specification;

import java.util.Arrays;
import java.util.List;

public final class CyCustomHomeHashedTagIdSpecification {

	/**
	 * タグID リコメンド記事を示す タグ「【リコメンド記事】」
	 */
	private static final String TAG_ID_OF_RECOMMEND_ARTICLE_ACTIVITY = "7ee7492229ab8209a72d48e885be6157c1f750ab2d32bf22bfdec243c4267aa9";

	/**
	 * タグID リコメンド記事を示す タグ「【リコメンド記事】カテゴリ」
	 */
	private static final String TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY = "ad0d4cf183b852cc99a851af1131166d27fe5c46421bb6d2b529434de9a5babc";

	/**
	 * タグID リコメンド記事を示す タグ「【リコメンド記事】カテゴリ（d）」
	 */
	private static final String TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY_D = "a6f9a7bb9a6729e3f91757ae402149f81a7bdfbf67efb1da91c449a2707d9608";

	/**
	 * タグID 購読中の雑誌タグを示すタグ「【購読中雑誌】」
	 */
	private static final String TAG_ID_OF_FAVORITE_MAGAZINES = "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab";

	/**
	 * タグID 巡回中記事タグを示すタグ「【巡回中記事】」
	 */
	static final String TAG_ID_OF_FAVORITE_ARTICLES = "8b8d94198c8bd7840f1b08b9fd2cb150712748ceb27f85296f9b779800cdb50c";

	/**
	 * タグID カスタマイズホームで使用するハッシュ化タグIDのリスト
	 */
	private static final List<String> mCustomHomeMagazineHashedTagIdList;

	static {
		// This fixed-size list is built once at class load. It leaves out
		// TAG_ID_OF_FAVORITE_ARTICLES, so isSatisfied returns false for that ID.
		mCustomHomeMagazineHashedTagIdList =
				Arrays.asList
						(
								TAG_ID_OF_FAVORITE_MAGAZINES,
		       					TAG_ID_OF_RECOMMEND_ARTICLE_ACTIVITY,
		       					TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY,
		       					TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY_D
		       			);
	}

	/**
	 * カスタマイズホームのタグIDかどうか。
	 *
	 * @param tagId タグID
	 * @return trueの場合、カスタマイズホームのタグIDです。
	 */
	public static boolean isSatisfied(final String tagId)
	{
		// A null ID is reported as not being a custom home ID.
		if (tagId == null) {
			return false;
		}

		return mCustomHomeMagazineHashedTagIdList.contains(tagId);
	}

	/**
	 * 購読中の雑誌タグのタグIDかどうか。
	 *
	 * @param tagId タグID
	 * @return trueの場合、購読中の雑誌タグタグIDです。
	 */
	public static boolean isTagIdOfFavoritesMagazinesForHome(final String tagId)
	{
		if (tagId == null) {
			return false;
		}

		return CyCustomHomeHashedTagIdSpecification.TAG_ID_OF_FAVORITE_MAGAZINES.equals(tagId);
	}

	/**
	 * リコメンド記事タグのタグIDかどうか。
	 *
	 * @param tagId タグID
	 * @return trueの場合、リコメンド記事タグのタグIDです。
	 */
	public static boolean isTagIdOfRecommendArticleTagsForHome(final String tagId)
	{
		if (tagId == null) {
			return false;
		}

		// True only for the three recommend-article IDs; the favorite-magazines ID, though it is
		// in the list, is not matched here.
		return CyCustomHomeHashedTagIdSpecification.TAG_ID_OF_RECOMMEND_ARTICLE_ACTIVITY.equals(tagId) ||
			CyCustomHomeHashedTagIdSpecification.TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY.equals(tagId) ||
			CyCustomHomeHashedTagIdSpecification.TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY_D.equals(tagId);
	}

	/**
	 * お気に入りタグのタグIDのリスト取得
	 * @return お気に入りタグのタグIDのリスト
	 */
	public static List<String> getFavoriteTags() {
		// Each call builds a new one-element fixed-size list, so callers cannot add or remove
		// entries.
		return Arrays.asList(TAG_ID_OF_FAVORITE_MAGAZINES);
	}

	/**
	 * リコメンド記事タグのタグIDのリスト取得
	 * @return リコメンド記事タグタグIDのリスト
	 */
	public static List<String> getRecommendArticleTags() {
		// Each call builds a new three-element fixed-size list, in the same order as the list used
		// by isSatisfied.
		return Arrays.asList(TAG_ID_OF_RECOMMEND_ARTICLE_ACTIVITY,
					TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY,
					TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY_D);
	}

	/**
	 * 全タブのハッシュ化タグIDの配列取得
	 * @return お気に入りタグ、リコメンド記事タグのタグIDの配列
	 */
	public static String[] getAllTabIdStrings() {
		// Returns a new array on each call, in the same order as the list above, so changing it
		// does not affect isSatisfied.
		return new String[] {
				TAG_ID_OF_FAVORITE_MAGAZINES,
				TAG_ID_OF_RECOMMEND_ARTICLE_ACTIVITY,
				TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY,
				TAG_ID_OF_RECOMMEND_ARTICLE_CATEGORY_D
		};
	}

	/**
	 * Private, so the class is used only through its static members.
	 */
	private CyCustomHomeHashedTagIdSpecification()
	{
		super();
	}

}
