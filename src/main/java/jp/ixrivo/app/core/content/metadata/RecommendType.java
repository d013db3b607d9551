/*
 * Three recommendation types, where toString returns each constant's one-letter code, such as "p",
 * instead of its name.
 */
package jp.ixrivo.app.core.content.metadata;

public enum RecommendType {
	RECOMMEND_TYPE_P("p"),
	RECOMMEND_TYPE_I("i"),
	RECOMMEND_TYPE_R("r");


	private final String mRecommendType;

	RecommendType(final String recommendType) {
		mRecommendType = recommendType;
	}

	@Override
	public String toString() {
		return mRecommendType;
	}
}
