package jp.ixrivo.app.core.identity.behavior;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.util.StringUtility;

import timber.log.Timber;

/**
 *
 * カスタムURLスキーマ
 *
 */
public class CustomUrlScheme {

	/** キー：呼び出し経路 */
	private static final String KEY_CALL = "call";

	/** キー：クエリ文字列 */
	private static final String KEY_QS = "qs";

	/** カスタムURLスキーマ正規表現：グループ使用スキーマ位置 */
	private static final int CUSTOM_URL_SCHEME_GROUP_SCHEME = 1;
	/** カスタムURLスキーマ正規表現：グループ使用アクションパス位置 */
	private static final int CUSTOM_URL_SCHEME_GROUP_ACTION_PATH_URL = 2;
	/** カスタムURLスキーマ正規表現：グループ使用パラメータ位置 */
	private static final int CUSTOM_URL_SCHEME_GROUP_PARAMS = 3;

	/** カスタムURLスキーマのアクションパス部分の正規表現：アクション位置 */
	private static final int CUSTOM_URL_SCHEME_ACTION_PATH_GROUP_ACTION = 1;
	/** カスタムURLスキーマのアクションパス部分の正規表現：パス位置 */
	private static final int CUSTOM_URL_SCHEME_ACTION_PATH_GROUP_PATH = 2;

	/** カスタムURLスキーマのパラメータスキーマ部分の正規表現：キー位置 */
	private static final int CUSTOM_URL_SCHEME_PARAMS_GROUP_KEY = 1;
	/** カスタムURLスキーマのパラメータスキーマ部分の正規表現：バリュー位置 */
	private static final int CUSTOM_URL_SCHEME_PARAMS_GROUP_VALUE = 2;

	/** カスタムURLスキーマ正規表現 */
	private static final java.util.regex.Pattern CUSTOM_URL_SCHEME_PTN = java.util.regex.Pattern.compile("^([^:]+)://\\?uri=([^?]*)(?:\\?(.*))?$");
	// カスタムURLスキーマのアクションパス部分の正規表現
	private static final java.util.regex.Pattern CUSTOM_URL_SCHEME_ACTION_PTN = java.util.regex.Pattern.compile("^([^:]*)://([^?]*)$");
	// カスタムURLスキーマのパラメータスキーマ部分の正規表現
	private static final java.util.regex.Pattern CUSTOM_URL_SCHEME_PARAMS_PTN = java.util.regex.Pattern.compile("(?<=^|[&?])([^=&?]+)(?:=([^&?]*))?");

	/** URL */
	private String mUrl;

	/** スキーマ */
	private String mScheme;

	/** アクション */
	private String mAction;

	/** パス */
	private String mPath;

	/** パラメータマップ */
	private Map<String, String> mParamMap;

	/**
	 * コンストラクタ
	 * @param url		URL
	 * @throws IllegalArgumentException	パラメータエラーが発生した場合に通知
	 */
	public CustomUrlScheme(String url) throws IllegalArgumentException {
		parse(url);
		validate();
	}

	/**
	 * 指定schemaをもつかどうか
	 *
	 * @param uri	URI
	 * @param scheme 調べるカスタムURLスキーマ
	 * @return	true:指定schemaをもつ,false:指定schemaをもたない
	 */
	public static boolean hasCustomUrlScheme(Uri uri, String scheme) {
		// The scheme comparison is case-sensitive; a null uri gives false.
		return ((uri != null) && uri.getScheme().equals(scheme));
	}

	/**
	 * 分解
	 *
	 * @param urlSchemeUrl カスタムURLスキーマ URL
	 * @throws IllegalArgumentException	パラメータエラーが発生した場合に通知
	 */
	private void parse(String urlSchemeUrl) throws IllegalArgumentException {
		Timber.d("Start parse:urlSchemeUrl=%s", urlSchemeUrl);

		if (urlSchemeUrl == null) {
			throw new IllegalArgumentException("urlSchemeUrl is null");
		}

		// URLデコード
		String urlSchemeUrlDecoded = urlSchemeUrl;
		try {
			urlSchemeUrlDecoded = URLDecoder.decode(urlSchemeUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Timber.e(e, "Failed to decode urlSchemeUrl.");
		}
		Timber.d("Decoded urlSchemeUrl=%s", urlSchemeUrlDecoded);

		// 形式判定
		Matcher matcher = CUSTOM_URL_SCHEME_PTN.matcher(urlSchemeUrlDecoded);
		// The "?uri=" part must come straight after "://", or construction fails.
		if (!matcher.matches()) {
			throw new IllegalArgumentException("invalid custom url scheme format");
		}

		// URL
		mUrl = urlSchemeUrlDecoded;

		// スキーマ取得
		mScheme = matcher.group(CUSTOM_URL_SCHEME_GROUP_SCHEME);

		String actionUrl = matcher.group(CUSTOM_URL_SCHEME_GROUP_ACTION_PATH_URL);

		// actionに対するURLデコード
		try {
			// The uri value is decoded again, so a doubly encoded action URL (for example, %253A)
			// still yields its ":" here.
			actionUrl = URLDecoder.decode(actionUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Timber.e(e, "Failed to decode actionUrl.");
		}
		// アクションとパスを取得
		Matcher actionPathMatcher = CUSTOM_URL_SCHEME_ACTION_PTN.matcher(actionUrl);
		// The action may be empty, as in "://path", and the path may be empty too.
		if (!actionPathMatcher.matches()) {
			throw new IllegalArgumentException("invalid custom url scheme action format");
		}
		mAction = actionPathMatcher.group(CUSTOM_URL_SCHEME_ACTION_PATH_GROUP_ACTION);
		mPath = actionPathMatcher.group(CUSTOM_URL_SCHEME_ACTION_PATH_GROUP_PATH);
		if (StringUtility.isNullOrEmpty(mAction)) {
			// An empty action defaults to "launch".
			mAction = "launch";
		}
		// actionがbrowserの場合はデコード前のURLで改めて取得
		if ("browser".equals(mAction)) {

			// For browser, the URL and params are taken from the undecoded string, so encoded
			// characters such as %26 stay inside param values and do not split them. Scheme,
			// action and path still come from the decoded text.
			matcher = CUSTOM_URL_SCHEME_PTN.matcher(urlSchemeUrl);
			// デコード前のURLの形式判定
			if (!matcher.matches()) {
				throw new IllegalArgumentException("invalid custom url scheme format for browser");
			}
			mUrl = urlSchemeUrl;
		}

		// Params come from whichever matcher is current: the decoded one normally, the raw one for
		// browser. A URL with no trailing "?" part gives an empty map.
		String params = matcher.group(CUSTOM_URL_SCHEME_GROUP_PARAMS);
		params = (params != null) ? params : "";

		Timber.d("mScheme=%s, mAction=%s, mPath=%s, params=[%s]", mScheme, mAction, mPath, params);

		// パラメータマップ生成
		mParamMap = new HashMap<String, String>();
		// Each key is a run of characters other than =, & and ?, following the start, "&" or "?";
		// the value is optional. For "a=1&b&qs=x%3Dy", a is decoded to "1", b has no value group,
		// and qs stays "x%3Dy".
		matcher = CUSTOM_URL_SCHEME_PARAMS_PTN.matcher(params);
		while (matcher.find()) {
			// URIデコードを行う
			String paramName = Uri.decode(matcher.group(CUSTOM_URL_SCHEME_PARAMS_GROUP_KEY));
			String paramValue;
			if (KEY_QS.equals(paramName)) {
				// クエリ文字列はURIデコードしない
				paramValue = matcher.group(CUSTOM_URL_SCHEME_PARAMS_GROUP_VALUE);
			} else {
				paramValue = Uri.decode(matcher.group(CUSTOM_URL_SCHEME_PARAMS_GROUP_VALUE));
			}
			Timber.d("  param: [%s=%s]", paramName, paramValue);
			// A repeated key overwrites the earlier one, so the last occurrence wins.
			mParamMap.put(paramName, paramValue);
		}
	}

	/**
	 * URLの取得
	 *
	 * @return URL
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * スキーマの取得
	 *
	 * @return スキーマ
	 */
	public String getScheme() {
		return mScheme;
	}

	/**
	 * アクションの取得
	 *
	 * @return アクション
	 */
	public String getAction() {
		return mAction;
	}

	/**
	 * パスの取得
	 *
	 * @return パス
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * 指定パラメータの取得
	 *
	 * @param paramName パラメータ名
	 * @return パラメータ値
	 */
	public String getParam(String paramName) {
		// Returns null for a key that did not appear in the params.
		return mParamMap.get(paramName);
	}

	/**
	 * 呼び出し文字列を取得
	 *
	 * @return 呼び出し文字列
	 */
	public String getParamCall() {
		return getParam(KEY_CALL);
	}

	@Override
	public String toString() {
		// The output includes the full URL and every parameter value.
		return "CustomUrlScheme{" +
				"mUrl='" + mUrl + '\'' +
				", mScheme='" + mScheme + '\'' +
				", mAction='" + mAction + '\'' +
				", mPath='" + mPath + '\'' +
				", mParamMap=" + mParamMap +
				'}';
	}

	/**
	 * バリデートを行う
	 * @throws IllegalArgumentException バリデートエラーの場合に通知
	 */
	protected void validate() throws IllegalArgumentException {
	}


}
