/*
 * Shows search results whose HTML the app fetches itself. It builds a JSON request describing the
 * user's account and plan, POSTs it to a search URL chosen by the comic or magazine tab, and loads
 * the returned markup into the view with that URL as base. The tab set by getInstanceWithMode
 * drives everything: it picks the URL, chooses the main or sub account, and decides whether
 * support_type is sent. Three entry points cover the plain search page, a keyword and creator
 * search, and a query search, each serialized through the mappers for the two request classes.
 */
package com.ixvano.dmagazine.window.webview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * WebView View＜検索用＞
 */
public class WebSearchView extends WebViewCommon {

    /**
     * Body of the plain search request. getJsonStringForSearch fills the public fields directly,
     * and its mapper writes them under snake_case keys.
     */
    static class SearchRequest{
        public String mAccountId;
        public String mServicePlanId;
        public String mLineContractType;
        public String mSupportType;
        @Override
        public String toString() {
            return "SearchRequest{" +
                    "mAccountId='" + mAccountId + '\'' +
                    ", mServicePlanId='" + mServicePlanId + '\'' +
                    ", mLineContractType='" + mLineContractType + '\'' +
                    '}';
        }
    }

    /**
     * Body of the keyword and query requests. One direct-search builder sets mKeyword and
     * mCreatorId and the other sets mQuery, so each request carries only one of those forms.
     */
    static class DirectSearchRequest {
        public String mAccountId;
        public String mServicePlanId;
        public String mKeyword;
        public String mCreatorId;
        public String mMode;
        public String mQuery;
        public String mLineContractType;
        public String mSupportType;

        @Override
        public String toString() {
            return "DirectSearchRequest{" +
                    "mAccountId='" + mAccountId + '\'' +
                    ", mServicePlanId='" + mServicePlanId + '\'' +
                    ", mKeyword='" + mKeyword + '\'' +
                    ", mCreatorId='" + mCreatorId + '\'' +
                    ", mMode='" + mMode + '\'' +
                    ", mQuery='" + mQuery + '\'' +
                    ", mLineContractType='" + mLineContractType + '\'' +
                    '}';
        }
    }

    /**
     * 回線契約種別
     */
    public enum LineContractType {
        DOCOMO("1"),
        OTHER("2");

        private String mValue;
        LineContractType(String type){this.mValue = type;}
        private String getValue(){return mValue;}
    }

    /**
     * The tab this view serves. It stays null unless the view was created through
     * getInstanceWithMode, and every request builder returns null while it is null.
     */
    private ModeTabType mType = null;

    /** 漫画/雑誌区分 */
    public enum ModeTabType {
        /**
         * The string value is passed to ServerManager to pick the search URL.
         */
        MANGA("comic"),
        MAGAZINE("magazine");
        private String mValue;
        ModeTabType(String type){mValue = type;}
    }

    /**
     * モード区分
     */
    public enum SearchMode {
        /**
         * Its string goes into the mode field of direct-search requests, independent of the tab.
         */
        MANGA("book"),
        MAGAZINE("magazine");
        private String mValue;
        SearchMode(String mode){this.mValue = mode;}
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public WebSearchView(Context context){
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public WebSearchView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性セット
     * @param defStyle デフォルトスタイル
     */
    public WebSearchView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * インスタンスの取得。
     * @param context コンテキスト
     * @param type    画面タイプ
     */
    public static WebSearchView getInstanceWithMode(Context context, ModeTabType type) {
        // Only this factory sets mType, so a view built by a constructor alone cannot load search
        // content.
        Timber.d("start. type=%s", type);
        WebSearchView view = new WebSearchView(context);
        view.mType = type;
        return view;
    }


    @Override
    public void goBack() {
        if (super.checkNetworkStatus()) {
            // ネットワークに使える場合のみ実行
            super.goBack();
        }
    }

    /**
     * Webコンテンツを取得して表示する
     */
    public void loadWeb() {
        Timber.d("start");

        // The URL is resolved before the tab check inside getJsonStringForSearch, so with a null
        // tab ServerManager receives null even though the load is then abandoned.
        final String urlString =
                ServerManager.getInstance().getUrlForSearchView(mType != null ? mType.mValue : null);

        final String jsonString = getJsonStringForSearch();

        if(jsonString == null) {
            Timber.w("Failed to get json.");
            return;
        }

        // Both outcomes pass the returned body to the view, so any text that comes with a failure
        // is shown the same way as a success. An empty body is dropped in setHtmlStringToView.
        HttpUtility.postJsonToGetHtml(urlString, jsonString, new HttpUtility.GetHtmlListener() {
            @Override
            public void onFailure(String htmlStr) {
                setHtmlStringToView(urlString, htmlStr);
            }

            @Override
            public void onSucceeded(String htmlStr) {
                setHtmlStringToView(urlString, htmlStr);
            }
        });
    }

    /**
     * キーワードから直接Webコンテンツを取得して表示する
     * @param keyword 検索キーワード
     */
    @Deprecated
    public void loadWeb(final String keyword) {
        // Forwards with no creator and no mode, so the request carries only the keyword beside the
        // account fields.
        loadWeb(keyword, null, null);
    }

    /**
     * キーワードから直接Webコンテンツを取得して表示する
     * @param keyword 検索キーワード
     * @param creatorId 作者ID
     * @param mode 書籍/雑誌区分
     */
    public void loadWeb(final String keyword, final String creatorId,
            final SearchMode mode) {
        Timber.d("start. keyword=%s, creatorId=%s, mode=%s", keyword, creatorId, mode);

        final String urlString =
                ServerManager.getInstance().getUrlForDirectSearchView(mType != null ? mType.mValue : null);
        // Builds a request with keyword, creator_id and mode. Any of these that is null is left
        // out of the JSON by the mapper.
        final String jsonString =
                getJsonStringForDirectSearch(keyword, creatorId, mode);

        if(jsonString == null) {
            Timber.w("Failed to get json.");
            return;
        }

        HttpUtility.postJsonToGetHtml(urlString, jsonString, new HttpUtility.GetHtmlListener() {
            @Override
            public void onFailure(String htmlStr) {
                setHtmlStringToView(urlString, htmlStr);
            }

            @Override
            public void onSucceeded(String htmlStr) {
                setHtmlStringToView(urlString, htmlStr);
            }
        });
    }

    /**
     * クエリから直接Webコンテンツを取得して表示する
     * @param query クエリ
     * @param mode 書籍/雑誌区分
     */
    public void loadWebWithQuery(final String query, final SearchMode mode) {
        Timber.d("start.query=%s, mode=%s", query, mode);
        // With no query text or no mode there is nothing to search directly, so the plain search
        // page loads instead. For example, loadWebWithQuery("", SearchMode.MANGA) acts like
        // loadWeb().
        if (TextUtils.isEmpty(query) || mode == null) {
            loadWeb();
            return;
        }

        final String urlString =
                ServerManager.getInstance().getUrlForDirectSearchView(mType != null ? mType.mValue : null);
        final String jsonString =
                getJsonStringForDirectSearch(query, mode);

        if(jsonString == null) {
            Timber.w("Failed to get json.");
            return;
        }

        HttpUtility.postJsonToGetHtml(urlString, jsonString, new HttpUtility.GetHtmlListener() {
            @Override
            public void onFailure(String htmlStr) {
                setHtmlStringToView(urlString, htmlStr);
            }

            @Override
            public void onSucceeded(String htmlStr) {
                setHtmlStringToView(urlString, htmlStr);
            }
        });
    }

    /**
     * 取得したHtmlをviewのBaseURLに設定する
     * @param urlString URL
     * @param htmlString HTML
     */
    private void setHtmlStringToView(final String urlString, final String htmlString) {
        // Empty or null HTML is dropped, leaving the previous page on screen. Otherwise loading is
        // handed to MainHandler.postToView for this view, and the fetch URL becomes the base URL,
        // so relative links and resources resolve against it.
        if (TextUtils.isEmpty(htmlString)) {
            Timber.d("htmlString is empty.");
            return;
        }

        // 取得したHTMLをBaseURLに設定
        MainHandler.postToView(this, () -> loadDataWithBaseURL(urlString, htmlString,
                "text/html", "utf-8", null));
    }


    /**
     * 検索HTMLのリクエストデータを取得する
     * @return リクエストデータ
     */
    private String getJsonStringForSearch() {
        AccountType type;
       // The tab decides which session account the request speaks for: comics use the main account
       // and magazines use the sub account.
       if (mType == ModeTabType.MANGA) {
           type = AccountType.MAIN;
       } else if (mType == ModeTabType.MAGAZINE) {
           type = AccountType.SUB;
       } else {
           Timber.w("The type is illegal.");
           return null;
       }

        // The line contract type comes from the session's purchase-flow flag. When it is enabled
        // the request sends "1" (DOCOMO), and otherwise it sends "2".
        SearchRequest data = new SearchRequest();

        // アカウントID
        data.mAccountId = getUseAccountId(type);

        // サービスプランID
        data.mServicePlanId = ServiceManager.getInstance().getServicePlanId(type);

        // 回線契約種別
        data.mLineContractType = SessionManager.getInstance().isEnablePurchaseFlow() ?
                LineContractType.DOCOMO.getValue() :
                LineContractType.OTHER.getValue();

        if (mType == ModeTabType.MAGAZINE) {
            // 雑誌の場合はサポートタイプを設定
            data.mSupportType = Constants.FREE_PLAN_SEARCH_SUPPORT_TYPE;
        }

        String jsonString = JsonUtility.serializeJson(data);
        Timber.d("requestJson = %s", jsonString);
        return jsonString;

    }

    /**
     * 直接リクエストのリクエストデータを取得する
     * @param mKeyword キーワード
     * @return リクエストデータ
     */
    private String getJsonStringForDirectSearch(final String mKeyword,
                                                final String mCreatorId,
                                                final SearchMode mMode) {
        // Uses the same tab-to-account mapping, account fallback, line contract and support type
        // rules as getJsonStringForSearch, then adds the keyword, creator and mode.
        AccountType type;
        if (mType == ModeTabType.MANGA) {
            type = AccountType.MAIN;
        } else if (mType == ModeTabType.MAGAZINE) {
            type = AccountType.SUB;
        } else {
            Timber.w("The type is illegal.");
            return null;
        }

        DirectSearchRequest data = new DirectSearchRequest();

        // アカウントID
        data.mAccountId = getUseAccountId(type);

        // サービスプランID
        data.mServicePlanId = ServiceManager.getInstance().getServicePlanId(type);

        // 回線契約種別
        data.mLineContractType = SessionManager.getInstance().isEnablePurchaseFlow() ?
                LineContractType.DOCOMO.getValue() :
                LineContractType.OTHER.getValue();

        if (mType == ModeTabType.MAGAZINE) {
            // 雑誌の場合はサポートタイプを設定
            data.mSupportType = Constants.FREE_PLAN_SEARCH_SUPPORT_TYPE;
        }

        data.mKeyword = mKeyword;
        data.mCreatorId = mCreatorId;
        // A null mode leaves the mode key out of the JSON rather than sending an empty value.
        data.mMode = mMode != null ? mMode.mValue : null;

        String jsonString = JsonUtility.serializeJson(data);
        Timber.d("requestJson = %s", jsonString);
        return jsonString;

    }

    /**
     * 直接リクエストのリクエストデータを取得する
     * @param mQuery クエリ
     * @return リクエストデータ
     */
    private String getJsonStringForDirectSearch(final String mQuery, final SearchMode mMode) {
        // Builds the same base fields as the keyword variant but carries the query text instead of
        // the keyword and creator. loadWebWithQuery has already checked that the query is
        // non-empty and the mode is non-null.
        AccountType type;
        if (mType == ModeTabType.MANGA) {
            type = AccountType.MAIN;
        } else if (mType == ModeTabType.MAGAZINE) {
            type = AccountType.SUB;
        } else {
            Timber.w("The type is illegal.");
            return null;
        }

        DirectSearchRequest data = new DirectSearchRequest();

        // アカウントID
        data.mAccountId = getUseAccountId(type);

        // サービスプランID
        data.mServicePlanId = ServiceManager.getInstance().getServicePlanId(type);

        // 回線契約種別
        data.mLineContractType = SessionManager.getInstance().isEnablePurchaseFlow() ?
                LineContractType.DOCOMO.getValue() :
                LineContractType.OTHER.getValue();

        if (mType == ModeTabType.MAGAZINE) {
            // 雑誌の場合はサポートタイプを設定
            data.mSupportType = Constants.FREE_PLAN_SEARCH_SUPPORT_TYPE;
        }

        data.mMode = mMode != null ? mMode.mValue : null;
        data.mQuery = mQuery;

        String jsonString = JsonUtility.serializeJson(data);
        Timber.d("requestJson = %s", jsonString);
        return jsonString;

    }

    /**
     * 使用するアカウントIDを取得する
     * @param accountType アカウントタイプ
     * @return アカウントID
     */
    private String getUseAccountId(AccountType accountType) {
        // For example, on the magazine tab with an empty sub account ID, the main account ID is
        // sent instead. On the comic tab the main ID is returned as it is, even if empty.
        String accountId = SessionManager.getInstance().getAccountId(accountType);
        if (mType == ModeTabType.MAGAZINE && TextUtils.isEmpty(accountId)) {
            // サブアカウントが空の場合、メインアカウントを利用
            accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        }
        return accountId;
    }

}
