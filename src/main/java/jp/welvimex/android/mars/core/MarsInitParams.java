package jp.welvimex.android.mars.core;

/**
 * MARSライブラリ初期化パラメータです。
 */
public class MarsInitParams {

	/**
	 * 代表フォント標準時のフォント。
	 */
	private String mFontStandard;
	/**
	 * 代表フォント明朝のフォント。
	 */
	private String mFontSerif;
	/**
	 * 代表フォントゴシックのフォント。
	 */
	private String mFontSansSerif;
	/**
	 * 代表フォント筆記体のフォント。
	 */
	private String mFontCursive;
	/**
	 * 代表フォント装飾体のフォント。
	 */
	private String mFontFantasy;
	/**
	 * 代表フォント等幅のフォント。
	 */
	private String mFontFixed;
	/**
	 * 置換要素の高さクァーク有効フラグ。
	 */
	private boolean mIsReplacedElementHeightQuirkEnabled;

	/**
	 * Instances are made only by Builder.build(), and this class has no setters, so values stay as
	 * they were built.
	 */
	private MarsInitParams() {
	}

	/**
	 * 代表フォント標準時のフォントを取得します。
	 *
	 * @return 代表フォント標準時のフォント。
	 */
	public String getStandardFont() {
		return mFontStandard;
	}

	/**
	 * 代表フォント明朝のフォントを取得します。
	 *
	 * @return 代表フォント明朝のフォント。
	 */
	public String getSerifFont() {
		return mFontSerif;
	}

	/**
	 * 代表フォントゴシックのフォントを取得します。
	 *
	 * @return 代表フォントゴシックのフォント。
	 */
	public String getSansSerifFont() {
		return mFontSansSerif;
	}

	/**
	 * 代表フォント筆記体のフォントを取得します。
	 *
	 * @return 代表フォント筆記体のフォント。
	 */
	public String getCursiveFont() {
		return mFontCursive;
	}

	/**
	 * 代表フォント装飾体のフォントを取得します。
	 *
	 * @return 代表フォント装飾体のフォント。
	 */
	public String getFantasyFont() {
		return mFontFantasy;
	}

	/**
	 * 代表フォント等幅のフォントを取得します。
	 *
	 * @return 代表フォント等幅のフォント。
	 */
	public String getFixedFont() {
		return mFontFixed;
	}

	/**
	 * 置換要素の高さクァーク有効フラグが設定されているかを取得します。
	 *
	 * @return {@link MarsInitParams.Builder#setReplacedElementHeightQuirkEnabled}
	 *         により設定された値。
	 *
	 * @see MarsInitParams.Builder#setReplacedElementHeightQuirkEnabled
	 */
	public boolean isReplacedElementHeightQuirkEnabled() {
		return mIsReplacedElementHeightQuirkEnabled;
	}

	/**
	 * {@link MarsInitParams}のビルダークラスです。
	 */
	public static class Builder {
		/**
		 * Font names default to an empty string, so a built instance holds null only if a setter
		 * was passed null. The setters store their argument unchecked.
		 */
		private String mFontStandard = "";
		private String mFontSerif = "";
		private String mFontSansSerif = "";
		private String mFontCursive = "";
		private String mFontFantasy = "";
		private String mFontFixed = "";
		/**
		 * The height quirk stays off unless setReplacedElementHeightQuirkEnabled(true) is called.
		 */
		private boolean mIsReplacedElementHeightQuirkEnabled = false;

		/**
		 * 代表フォント標準時のフォントを指定します。
		 *
		 * @param fontStandard 代表フォント標準時のフォント。
		 * @return インスタンス自身。
		 */
		public Builder setStandardFont(String fontStandard) {
			mFontStandard = fontStandard;
			return this;
		}

		/**
		 * 代表フォント明朝のフォントを指定します。
		 *
		 * @param serif 代表フォント明朝のフォント。
		 * @return インスタンス自身。
		 */
		public Builder setSerifFont(String serif) {
			mFontSerif = serif;
			return this;
		}

		/**
		 * 代表フォントゴシックのフォントを指定します。
		 *
		 * @param sansSerif 代表フォントゴシックのフォント。
		 * @return インスタンス自身。
		 */
		public Builder setSansSerifFont(String sansSerif) {
			mFontSansSerif = sansSerif;
			return this;
		}

		/**
		 * 代表フォント筆記体のフォントを指定します。
		 *
		 * @param fontCursive 代表フォント筆記体のフォント。
		 * @return インスタンス自身。
		 */
		public Builder setFontCursive(String fontCursive) {
			mFontCursive = fontCursive;
			return this;
		}

		/**
		 * 代表フォント装飾体のフォントを指定します。
		 *
		 * @param fontFantasy 代表フォント装飾体のフォント。
		 * @return インスタンス自身。
		 */
		public Builder setFontFantasy(String fontFantasy) {
			mFontFantasy = fontFantasy;
			return this;
		}

		/**
		 * 代表フォント等幅のフォントを指定します。
		 *
		 * @param fontFixed 代表フォント等幅のフォント。
		 * @return インスタンス自身。
		 */
		public Builder setFontFixed(String fontFixed) {
			mFontFixed = fontFixed;
			return this;
		}

		/**
		 * 置換要素の高さクァーク有効フラグを指定します。
		 *
		 * @param isReplacedElementHeightQuirkEnabled 置換要素の高さクァーク有効フラグ。
		 * @return インスタンス自身。
		 * 
		 * @see MarsInitParams#isReplacedElementHeightQuirkEnabled
		 */
		public Builder setReplacedElementHeightQuirkEnabled(boolean isReplacedElementHeightQuirkEnabled) {
			mIsReplacedElementHeightQuirkEnabled = isReplacedElementHeightQuirkEnabled;
			return this;
		}

		/**
		 * {@link MarsInitParams}の新しいインスタンスを生成します。
		 *
		 * @return {@link MarsInitParams}の新しいインスタンス。
		 */
		public MarsInitParams build() {
			// Each call copies the builder's current values into a new instance. Later setter
			// calls leave earlier results unchanged, and one builder can produce several
			// instances.
			MarsInitParams self = new MarsInitParams();
			self.mFontStandard = mFontStandard;
			self.mFontSerif = mFontSerif;
			self.mFontSansSerif = mFontSansSerif;
			self.mFontCursive = mFontCursive;
			self.mFontFantasy = mFontFantasy;
			self.mFontFixed = mFontFixed;
			self.mIsReplacedElementHeightQuirkEnabled = mIsReplacedElementHeightQuirkEnabled;
			return self;
		}
	}
}
