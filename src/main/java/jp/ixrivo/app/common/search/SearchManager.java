/*
 * Runs keyword searches and keyword suggestions against the server through the shared HTTP client,
 * and post-processes the parsed JSON maps. searchResult validates its parameters, saves the
 * keyword to history, builds a query URL and reports to a SearchResultCallback; suggest follows
 * the same path for a SuggestResultCallback. Offline and parameter failures are reported
 * synchronously on the caller's thread. Network outcomes arrive later on the HTTP client's
 * callback thread, always as a single Result value. The static helpers updateDateFormat,
 * updateIsHide and updateSuggestList then rewrite or extract data from the returned maps. History
 * reads, writes and deletions go through one repository owned by the singleton.
 */
package jp.ixrivo.app.common.search;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import kotlinx.coroutines.Dispatchers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class SearchManager {
    /**
     * Keys that must be present in a search response; if any is missing, or ids is not a list, the
     * caller gets RESPONSE_ERROR.
     */
    private static final String SEARCH_TOTAL_LENGTH = "total_length";
    private static final String SEARCH_INDEX        = "index";
    private static final String SEARCH_LENGTH       = "length";
    private static final String SEARCH_IDS          = "ids";
    /**
     * Key written into each ids entry by updateIsHide, holding SEARCH_HIDE_YES or SEARCH_HIDE_NO.
     */
    private static final String SEARCH_HIDE_FLAG    = "isHide";
    private static final String SEARCH_HIDE_YES     = "1";
    private static final String SEARCH_HIDE_NO      = "0";
    /**
     * Time keys in each ids entry that updateDateFormat rewrites in place.
     */
    private static final String SEARCH_START_TIME   = "start_time";
    private static final String SEARCH_STOP_TIME    = "stop_time";

    /**
     * Each element of the q_list list carries one suggested word under q.
     */
    private static final String SUGGEST_RESULT_WORD      = "q";
    private static final String SUGGEST_RESULT_WORD_LIST = "q_list";

    /**
     * Sent as the type and size query parameters of every suggest request.
     */
    private static final int SUGGEST_TYPE = 0;
    private static final int SUGGEST_SIZE = 8;
    private static final int SPLIT_SIZE   = 100;

    /**
     * Suggest keyword length
     */
    private static final int SUGGEST_WORD_LENGTH = 2;

    /**
     * Eagerly created singleton, so the history repository exists from class load.
     */
    private static final SearchManager sInstance = new SearchManager();

    @NonNull
    public static SearchManager getInstance() {
        return sInstance;
    }

    // データアクセス
    @NonNull
    private final SearchKeywordHistoryRepository mSearchKeywordHistoryRepository =
            new SearchKeywordHistoryRepositoryImpl(new SearchKeywordHistoryDatasourceImpl(), Dispatchers.getIO());

    /**
     * Search Keyword List Get
     */
    @NonNull
    public List<String> searchHistoryList() {
        // Returns whatever the history repository currently holds.
        return mSearchKeywordHistoryRepository.get();
    }

    /**
     * Delete Search History
     */
    public void deleteSearchHistoryWithArray(List<String> keywords) {
        mSearchKeywordHistoryRepository.remove(keywords);
    }

    /**
     * Search Item Get
     */
    public void searchResult(String searchType, String pageOrder, String keyword, String sortNo,
                             String range, String genre, final SearchResultCallback callback) {
        // Connectivity is checked first, so nothing is validated or saved to history while
        // offline.
        if (!Reachability.isNetworkingAvailable()) {
            callback.onFinished(Result.NETWORK_OFFLINE, null);
            return;
        }
        // Missing page or sort number gives PARAMETER_ERROR with log detail "1-1". The keyword,
        // genre and range may all be empty.
        if (TextUtils.isEmpty(pageOrder) || TextUtils.isEmpty(sortNo)) {
            Timber.d("Request parameter is Null or Empty.");
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2302, "1-1");
            callback.onFinished(Result.PARAMETER_ERROR, null);
            return;
        }
        // The keyword is saved before pageOrder and sort are validated, so it is recorded even
        // when this call later ends with PARAMETER_ERROR or an HTTP error.
        mSearchKeywordHistoryRepository.save(keyword);

        int order;
        try {
            order = Integer.parseInt(pageOrder);
        } catch (NumberFormatException e) {
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2302, String.format("1-2,pageOrder,%s", pageOrder));
            Timber.e(e, "pageOrder is not int.");
            callback.onFinished(Result.PARAMETER_ERROR, null);
            return;
        }
        // An out-of-range page falls back to the first page rather than failing. For example, "0"
        // or "501" becomes 1, while "abc" was already rejected above.
        if (order < PageOrder.PAGE_MIN.toInt() || order > PageOrder.PAGE_MAX.toInt()) {
            order = PageOrder.PAGE_MIN.toInt();
        }

        // A null sort means sortNo is not supported for this search type; see conversionSortType.
        final String sort = conversionSortType(sortNo, searchType);
        if (TextUtils.isEmpty(sort)) {
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2302, String.format("1-2,sortType,%s", sortNo));
            Timber.d("Sort is invalid.");
            callback.onFinished(Result.PARAMETER_ERROR, null);
            return;
        }
        // The sp parameter always uses the SUB account's service plan.
        final String servicePlanId = ServiceManager.getInstance().getServicePlanId(AccountType.SUB);

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ServerManager.getInstance().getUrlForSearchResult());
        // Page size is fixed at 100 results.
        urlBuilder.append("?sz=100");
        urlBuilder.append("&p=");
        urlBuilder.append(order);
        // Genre and range are appended as given, without URL encoding, and are left out when
        // empty.
        if (!TextUtils.isEmpty(genre)) {
            urlBuilder.append("&g=");
            urlBuilder.append(genre);
        }
        if (!TextUtils.isEmpty(range)) {
            urlBuilder.append("&r=");
            urlBuilder.append(range);
        }
        urlBuilder.append("&s=");
        urlBuilder.append(sort);
        urlBuilder.append("&sp=");
        urlBuilder.append(servicePlanId);
        // The t parameter is sent only for type codes "1" and "2"; any other searchType omits it.
        if (TextUtils.equals(searchType, SearchType.MAGAZINE.toString())
                || TextUtils.equals(searchType, SearchType.ARTICLE.toString())) {
            urlBuilder.append("&t=");
            urlBuilder.append(searchType);
        }
        // For example, keyword "a b" is sent as q=a+b. An empty keyword leaves out q entirely.
        if (!TextUtils.isEmpty(keyword)) {
            urlBuilder.append("&q=");
            urlBuilder.append(encodedKeyword(keyword));
        }
        // For example, pageOrder "3", sortNo "1", type "1" and no genre or range give
        // base?sz=100&p=3&s=sort_new&sp=<plan>&t=1.
        Timber.d("url = %s", urlBuilder);

        final Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(String.valueOf(urlBuilder))
                .get()
                .build();

        // レスポンス受信後の処理を登録する
        MwHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Timber.e(e, "onFailure(): Failed to request.");
                callback.onFinished(Result.HTTP_ERROR, null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The body is closed before returning so the connection is released. The log
                // detail is "2,<status code>".
                if (!response.isSuccessful()) {
                    HttpUtility.responseBodyClose(response, "searchResult");
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2302, String.format("2,%s", response.code()));
                    Timber.d("response code=%d", response.code());
                    callback.onFinished(Result.HTTP_ERROR, null);
                    return;
                }

                final String respString;
                try {
                    // requireNonNull turns a missing body into an exception caught below, so a
                    // missing body and a failed read end the same way. The body is closed only
                    // after a successful read.
                    respString = Objects.requireNonNull(response.body()).string();
                    HttpUtility.responseBodyClose(response, "searchResult");
                } catch (NullPointerException | IOException e) {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2302, String.format("3-1,%s,%s", response.code(), e));
                    Timber.e(e, "Failed to string response body.");
                    callback.onFinished(Result.RESPONSE_ERROR, null);
                    return;
                }
                final HashMap searchResultMap;
                try {
                    // Parses into a raw HashMap; any parser exception gives RESPONSE_ERROR.
                    searchResultMap = LoganSquare.parse(respString, HashMap.class);
                } catch (Exception e) {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2302, String.format("3-1,%s,%s", response.code(), e));
                    Timber.e(e, "Failed to json -> response object.");
                    callback.onFinished(Result.RESPONSE_ERROR, null);
                    return;
                }
                // Checks only that the three counters are present and that ids is a List; their
                // contents are not validated here.
                if (searchResultMap == null
                        || searchResultMap.get(SEARCH_TOTAL_LENGTH) == null
                        || searchResultMap.get(SEARCH_INDEX) == null
                        || searchResultMap.get(SEARCH_LENGTH) == null
                        || !(searchResultMap.get(SEARCH_IDS) instanceof  List)) {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2302, "3-2");
                    Timber.d("response object is incorrect.");
                    callback.onFinished(Result.RESPONSE_ERROR, null);
                    return;
                }

                // The map is passed on as parsed. Date conversion and hide flags are added only if
                // the caller later runs the static helpers.
                callback.onFinished(Result.RESULT_SUCCESS, searchResultMap);
            }
        });
    }

    @Nullable
    private String conversionSortType(final String sortNo, final String searchType) {
        if (TextUtils.equals(sortNo, SortType.SORT_NEW.getSortNo())
                || TextUtils.equals(searchType, SearchType.ARTICLE.toString())) {
            // 記事検索は新しい順のみ
            return SortType.SORT_NEW.getSortType();
        }
        if (TextUtils.equals(sortNo, SortType.SORT_ALT.getSortNo())) {
            return SortType.SORT_ALT.getSortType();
        }
        return null;
    }

    /**
     * 検索結果の start_time / stop_time を yyyyMMddHHmmss 形式から
     * "yyyy-MM-dd'T'HH:mm:ssZZZZZ" 形式に変換する
     */
    public static void updateDateFormat(final Map<String, Object> searchResultMap) {
        List<Map<String, String>> idsList;
        try {
            // A null map or a non-List ids value ends the method, leaving the map unchanged.
            idsList = (List<Map<String, String>>) searchResultMap.get(SEARCH_IDS);
        } catch (NullPointerException | ClassCastException e) {
            Timber.e(e, "Failed to get List.");
            return;
        }
        if (CollectionUtility.isEmpty(idsList)) {
            return;
        }

        // Times are parsed in the device's default time zone. The formatter is local to this call,
        // so it is reused across entries without being shared between threads.
        final SimpleDateFormat srcFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        for (final Map<String, String> info : idsList) {
            final String id = StringUtility.getMapString(info, "id");
            // Entries without an id are skipped, so their times stay in the 14-digit source form.
            if (TextUtils.isEmpty(id)) {
                Timber.e("ids is null.");
                continue;
            }
            final String startTime = StringUtility.getMapString(info, SEARCH_START_TIME);
            final String stopTime  = StringUtility.getMapString(info, SEARCH_STOP_TIME);

            // Each 14-digit time is parsed, then formatted by DateUtility with the ISO-style
            // pattern. The old value is overwritten in the same entry map.
            final String newStartTime = updateDateFormat(startTime, srcFormat);
            info.put(SEARCH_START_TIME, newStartTime);
            final String newStopTime = updateDateFormat(stopTime, srcFormat);
            info.put(SEARCH_STOP_TIME, newStopTime);
        }
    }

    private static String updateDateFormat(final String dateTime, final SimpleDateFormat srcFormat) {
        // Null or empty values are returned unchanged; an unparseable string is also returned as
        // it was.
        if (TextUtils.isEmpty(dateTime)) {
            return dateTime;
        }
        try {
            final Date date = srcFormat.parse(dateTime);
            return DateUtility.toString(date, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        } catch (ParseException e) {
            Timber.e(e, " Failed to parse time. (%s)", dateTime);
            return dateTime;
        }
    }

    @Nullable
    private String encodedKeyword(final String input) {
        try {
            // On an encoding exception the keyword becomes an empty string, so q is sent empty.
            return URLEncoder.encode(input, StandardCharsets.UTF_8.name());
        } catch (final UnsupportedEncodingException e) {
            Timber.e(e, "UTF-8 encode error.");
            return "";
        }
    }

    public void suggest(String keyword, final SuggestResultCallback callback) {
        if (!Reachability.isNetworkingAvailable()) {
            callback.onFinished(Result.NETWORK_OFFLINE, null);
            return;
        }
        // An empty keyword cancels with error log detail "1". A one-character keyword cancels
        // without a log, for example "a", while "ab" proceeds.
        if (TextUtils.isEmpty(keyword)) {
            Timber.d("Keyword is null or Empty.");
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2301, "1");
            callback.onFinished(Result.RESULT_CANCEL, null);
            return;
        }

        if (keyword.length() < SUGGEST_WORD_LENGTH) {
            Timber.d("Keyword length not enough.");
            callback.onFinished(Result.RESULT_CANCEL, null);
            return;
        }

        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(ServerManager.getInstance().getUrlForSuggest());
        // For example, keyword "ab" gives base?size=8&q=ab&type=0&api=magazine.
        urlBuilder.append("?size=");
        urlBuilder.append(SUGGEST_SIZE);
        urlBuilder.append("&q=");
        urlBuilder.append(encodedKeyword(keyword));
        urlBuilder.append("&type=");
        urlBuilder.append(SUGGEST_TYPE);
        urlBuilder.append("&api=magazine");
        Timber.d("url = %s", urlBuilder);

        final Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(String.valueOf(urlBuilder))
                .get()
                .build();

        // レスポンス受信後の処理を登録する
        MwHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Timber.e(e, "onFailure(): Failed to request.");
                callback.onFinished(Result.HTTP_ERROR, null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful()) {
                    HttpUtility.responseBodyClose(response, "suggest");
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2301, String.format("2,%s", response.code()));
                    Timber.d("response code=%d", response.code());
                    callback.onFinished(Result.HTTP_ERROR, null);
                    return;
                }

                final String respString;
                try {
                    respString = Objects.requireNonNull(response.body()).string();
                    HttpUtility.responseBodyClose(response, "suggest");
                } catch (NullPointerException | IOException e) {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2301, String.format("3-1,%s,%s", response.code(), e));
                    Timber.e(e, "Failed to string response body.");
                    callback.onFinished(Result.RESPONSE_ERROR, null);
                    return;
                }

                final HashMap hashMap;
                try {
                    hashMap = LoganSquare.parse(respString, HashMap.class);
                } catch (Exception e) {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2301, String.format("3-1,%s,%s", response.code(), e));
                    Timber.e(e, "Failed to json -> response object.");
                    callback.onFinished(Result.RESPONSE_ERROR, null);
                    return;
                }
                // Only null is rejected here; unlike searchResult, no keys are required.
                if (hashMap == null) {
                    LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2301, "3-2");
                    Timber.d("response is null.");
                    callback.onFinished(Result.RESPONSE_ERROR, null);
                    return;
                }
                callback.onFinished(Result.RESULT_SUCCESS, hashMap);
            }
        });
    }

    /**
     * Returns null only when the map is null or q_list is not a List; a missing q_list gives an
     * empty list. For example, q_list [{q:"ab"},{q:""},null] gives ["ab"].
     */
    public static List<String> updateSuggestList(Map<String, Object> map) {
        List<Map<String, String>> suggestList;
        try {
            suggestList = (List<Map<String, String>>) map.get(SUGGEST_RESULT_WORD_LIST);
        } catch (NullPointerException | ClassCastException e) {
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_2301, "3-3");
            Timber.e(e, "Failed to get List.");
            return null;
        }
        final List<String> resultList = new ArrayList<>();
        if (null != suggestList) {
            for (final Map<String, String> suggestMap : suggestList) {
                if (suggestMap == null) {
                    Timber.w("suggestMap is null.");
                    continue;
                }
                final String q = suggestMap.get(SUGGEST_RESULT_WORD);
                if (!TextUtils.isEmpty(q)) {
                    resultList.add(q);
                }
            }
        }
        return resultList;
    }

    // 非表示登録状態を検索結果に付与する
    public static Map<String, Object> updateIsHide(final Map<String, Object> responseMap) {
        // Entries are modified in place and the same map is returned. A null map, a bad ids value
        // or an empty list returns it untouched.
        List<Map<String, String>> idsList;
        try {
            idsList = (List<Map<String, String>>) responseMap.get(SEARCH_IDS);
        } catch (NullPointerException | ClassCastException e) {
            Timber.e(e, "Failed to get List.");
            return responseMap;
        }
        if (CollectionUtility.isEmpty(idsList)) {
            return responseMap;
        }

        for (final Map<String, String> info : idsList) {
            final String id = StringUtility.getMapString(info, "id");
            if (TextUtils.isEmpty(id)) {
                Timber.e("ids is null.");
                continue;
            }
            // Hide status is looked up by the series tag derived from the product ID, so every
            // product in a hidden series is marked "1".
            final Product product = new Product(id);
            final String seriesTagId = MetadataManager.getInstance()
                    .convertProductIdToSeriesTagId(product);
            info.put(SEARCH_HIDE_FLAG, HideManager.hasData(seriesTagId) ? SEARCH_HIDE_YES : SEARCH_HIDE_NO);
        }
        return responseMap;
    }

    /**
     * Every callback receives exactly one of these; every value except RESULT_SUCCESS comes with
     * null data.
     */
    public enum Result {
        NETWORK_OFFLINE,
        PARAMETER_ERROR,
        /** 通信エラー時 */
        HTTP_ERROR,
        /** レスポンス内容のエラー時 */
        RESPONSE_ERROR,
        RESULT_CANCEL,
        /** 正常取得時 */
        RESULT_SUCCESS
    }

    public interface SearchResultCallback {
        /**
         * The map is the raw parsed response, including the ids list the static helpers modify.
         */
        void onFinished(final Result callbackResult, final HashMap<String, Object> result);
    }

    public interface SuggestResultCallback {
        void onFinished(final Result callbackResult, final Map<String, Object> response);
    }

    /**
     * Pairs the sort number that callers pass with the sort value sent to the server.
     */
    public enum SortType {
        /**
         * 新しい順
         */
        SORT_NEW("1", "sort_new"),
        SORT_ALT("2", "sort_alt");

        private final String mSortNo;
        private final String mSortType;

        SortType(String no, String type) {
            mSortNo = no;
            mSortType = type;
        }

        public String getSortNo() {
            return mSortNo;
        }

        public String getSortType() {
            return mSortType;
        }
    }

    /**
     * toString returns the numeric code rather than the constant name; searchResult compares
     * against it and sends it as t.
     */
    enum SearchType {
        /**
         * Magazine
         */
        MAGAZINE("1"),
        /**
         * Article
         */
        ARTICLE("2");

        private final String mSearchType;

        SearchType(String no) {
            mSearchType = no;
        }

        @Override
        public String toString() {
            return mSearchType;
        }
    }

    /**
     * Inclusive page bounds; searchResult replaces any page outside them with PAGE_MIN.
     */
    enum PageOrder {
        PAGE_MIN(1),
        PAGE_MAX(500);

        private final int mPageOrder;

        PageOrder(int order) {
            mPageOrder = order;
        }

        public int toInt() {
            return mPageOrder;
        }
    }
}
