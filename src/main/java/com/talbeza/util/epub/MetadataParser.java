package com.talbeza.util.epub;

import com.talbeza.guava.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-LD parser
 */
class MetadataParser {
    private static final URI      EMPTY_URI                  = URI.create("");                   // Used to indicate that an URI is specified in JSON metadata, but won't accepted by URIFilter
    private static final String   ACCESS_NAVIGATION_IRI      = "http://www.access-company.com/2014/navigation-json";
    private static final String   DCMI_IRI                   = "http://purl.org/dc/elements/1.1/";
    private static final String   SCHEMA_ARTICLE_IRI = "http://schema.org/Article/";


    private final URIFilter       mUriFilter;                                                       // A URIFilter used to decide whether an URI specified in JSON metadata should be accepted or not


    public MetadataParser(URIFilter uriFilter) {
        mUriFilter = uriFilter;
    }

    /**
     * JSON-LDのファイルを受け取りRichNavigationItemリストを返します
     *
     * @param json JSON-LDのファイル
     * @return RichNavigationItemのリスト
     * @throws IOException, JSONException ファイルの読み込み・JSONのパースに失敗したとき
     */
    public List<EPUBPublication.RichNavigationItem> parse(InputStream json) throws IOException, JSONException {
        // Reads the whole stream into memory and decodes it as UTF-8. The stream is left open for
        // the caller to close.
        String jsonString = new String(ByteStreams.toByteArray(json), "UTF-8");
        JSONObject jsonObject = new JSONObject(jsonString);
        // The returned list is unmodifiable. A missing navigation object yields an empty list.
        return Collections.unmodifiableList(translateGraphAsRichNavigationItemArray(extractNavigationFromJson(jsonObject)));
    }

    /**
     * URIの文字列からURI型へ変換します
     *
     * @param uriString URIの文字列
     * @return uriStringがnullならnull、mUriFilterを通過できなかったならEMPTY_URIを返す。
     */
    private URI toUri(String uriString) {
        // Keeps "absent" (null) distinct from "present but rejected by the filter" (EMPTY_URI).
        if (uriString == null) {
            return null;
        }
        URI uri = mUriFilter.filter(uriString);
        if (uri == null) {
            uri = EMPTY_URI;
        }
        return uri;
    }

    /** RichNavigationItemのリストとしてGraphをとらえ、
     *  クラスRichNavigationItemを返す関数
     *
     * @param json Navigationをパースして取り出したJSONObjectであると仮定
     * @return RichNavigationItemのリスト
     */
    private List<EPUBPublication.RichNavigationItem> translateGraphAsRichNavigationItemArray(JSONObject json) {
        // The dc and article prefixes are looked up in the navigation object's own @context, not
        // the root one. When no entry matches, the prefix is not null, so lookups still use the
        // prefixed form, and nodes lacking such keys are skipped.
        final String dcmiName = extractNavigationDCMIKeyNameFromJson(json);
        final String articleName = extractNavigationArticleKeyNameFromJson(json);
        final JSONArray graph = extractGraphFromJson(json);
        final int size = graph.length();
        List<EPUBPublication.RichNavigationItem> items = new ArrayList<EPUBPublication.RichNavigationItem>();
        // All five fields are required. A node missing any of them, or holding a non-array
        // creator, throws and is skipped, while the other nodes are still read.
        for (int i = 0; i < size; i++) {
            try {
                final JSONObject node = graph.getJSONObject(i);
                items.add(translateGraphAsRichNavigationItem(node, dcmiName, articleName));
            } catch (JSONException e) {
                // 配列が間違っているようなので何もしない
            }
        }
        return items;
    }

    /**
     * prefixがnullでなければ"prefix:key"を、nullならそのまま"key"をキーとして
     * JSONObject内からキーに対応するStringを返します
     *
     * @param json JSONObjectのつもり
     * @param prefix 検索に使うprefix
     * @param key 取り出したいkey
     * @return keyに対応するString
     * @throws JSONException スローする
     */
    private String extractValueAsString(JSONObject json, String prefix, String key) throws JSONException {
        return json.getString(prefix == null ? key : prefix + ":" + key);
    }


    /**
     * prefixがnullでなければ"prefix:key"を、nullならそのまま"key"をキーとして
     * JSONObject内からキーに対応するStringのリストを返します
     * 文字列として読めない要素は飛ばす
     * 
     * @param json JSONObjectのつもり
     * @param prefix 検索に使うprefix
     * @param key 取り出したいkey
     * @return keyに対応するList<String>
     * @throws JSONException スローする
     */
    private List<String> extractValueAsStringArray(JSONObject json, String prefix, String key) throws JSONException {
        final JSONArray array = json.getJSONArray(prefix == null ? key : prefix + ":" + key);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                final String value = array.getString(i);
                list.add(value);
            } catch (JSONException e) {
                // 配列が間違っているようなので何もしない
            }
        }
        return list;
    }

    /**
     * GraphからRichNavigationItemに値を読み取る
     *
     * @param node GraphのJSONObjectの一つを代入する
     * @param dcmi 読み込んだ名前空間で、そのprefixを指定(読み込むファイルによって異なるため)
     * @param article 読み込んだ名前空間で、そのprefixを指定(読み込むファイルによって異なるため)
     * @return RichNavigationItem一つ
     * @throws JSONException スローする
     */
    private EPUBPublicationImpl.RichNavigationItemImpl translateGraphAsRichNavigationItem(JSONObject node, String dcmi, String article)
            throws JSONException {
        final String title = extractValueAsString(node, dcmi, "title");
        final List<String> creators = extractValueAsStringArray(node, dcmi, "creator");
        final String identifier = extractValueAsString(node, dcmi, "identifier");
        final String thumbnailUrl = extractValueAsString(node, article, "thumbnailUrl");
        // href is read from the unprefixed key.
        final String href = extractValueAsString(node, null, "href");
        return new EPUBPublicationImpl.RichNavigationItemImpl(title, creators, identifier, toUri(thumbnailUrl), toUri(href));
    }

    /**
     * JSONからコンテキストの部分をそのまま取り出す関数
     * @param json JSON-LDファイルから取り出したJSONObjectであることを想定
     * @return コンテキストの部分を取り出したJSONObject
     * コンテキストが存在しない場合新しいJSONObjectを返す
     */
    private JSONObject extractContextFromJson(JSONObject json) {
        try {
            return json.getJSONObject("@context");
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * JSONからGraphの部分をそのまま取り出す関数
     * @param json JSON-LDファイルから取り出したJSONObjectであることを想定(コンテキストはあってもなくてもよい)
     * @return GraphをJSONArrayとして取り出したもの
     * Graphが存在しない場合空のJSONArrayを返す
     */
    private JSONArray extractGraphFromJson(JSONObject json) {
        try {
            return json.getJSONArray("@graph");
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * コンテキストの中から、IRI名前空間が指定されたものを
     * 名前空間の名前を返す関数
     * @param json JSON-LDファイルから取り出したJSONObjectであることを想定(コンテキストはあってもなくてもよい)
     * @param iri 取り出したい"~_IRI"形式のメタ情報(このモジュールではDCMI_IRI、SCHEMA_ARTICLE_IRIかACCESS_NAVIGATION_IRI)
     * @return IRIに対応する名前空間の名前をStringで返す
     * 存在しない場合ほとんど意味がない空文字列("")を返す
     */
    private String extractKeyNameUsingContextIRI(JSONObject json, String iri) {
        final JSONObject context = extractContextFromJson(json);
        final Iterator<String> keys = context.keys();
        while(keys.hasNext()) {
            final String currentKey = keys.next();
            try {
                final String iriInContext = context.getString(currentKey);
                if (iri.equals(iriInContext)) {
                    return currentKey;
                }
            } catch (JSONException e) {
                // iriが見つかるまで回すので存在しないとき何もしないことを利用する
            }
        }
        return "";
    }

    /**
     * コンテキストの中から、ACCESS_NAVIGATION_IRIが指定されたものの
     * 名前空間の名前を返す関数
     * @param json JSON-LDファイルから取り出したJSONObjectであることを想定(コンテキストはあってもなくてもよい)
     * @return ACCESS_NAVIGATION_IRIに対応する名前空間の名前をStringで返す
     */
    private String extractNavigationKeyNameFromJson(JSONObject json) {
        return extractKeyNameUsingContextIRI(json, ACCESS_NAVIGATION_IRI);
    }

    /**
     * コンテキストの中から、DCMI名前空間が指定されたものを
     * 名前空間の名前を返す関数
     * @param json JSON-LDファイルから取り出したJSONObjectであることを想定(コンテキストはあってもなくてもよい)
     * @return DCMI_IRIに対応する名前空間の名前をStringで返す
     */
    private String extractNavigationDCMIKeyNameFromJson(JSONObject json) {
        return extractKeyNameUsingContextIRI(json, DCMI_IRI);
    }

    /**
     * コンテキストの中から、Article名前空間が指定されたものを
     * 名前空間の名前を返す関数
     * @param json JSON-LDファイルから取り出したJSONObjectであることを想定(コンテキストはあってもなくてもよい)
     * @return SCHEMA_ARTICLE_IRIに対応する名前空間の名前をStringで返す
     */
    private String extractNavigationArticleKeyNameFromJson(JSONObject json) {
        return extractKeyNameUsingContextIRI(json, SCHEMA_ARTICLE_IRI);
    }

    /**
     * JSONから、ACCESS_NAVIGATION_IRIに対応する名前空間の名前をキーとする
     * navigation部分をJSONObjectとして返す関数
     *
     * @param json JSON-LDファイルから取り出したJSONObjectであることを想定(あってもなくてもよい)
     * @return JSONのnavigation情報をまとめたもの
     * 存在しない場合新しいJSONObjectを返す
     */
    private JSONObject extractNavigationFromJson(JSONObject json) {
        // The navigation key name comes from the root @context. If it is not found, or its value
        // is not an object, an empty object is used, which yields no items.
        final String navigationKeyName = extractNavigationKeyNameFromJson(json);
        try {
            return json.getJSONObject(navigationKeyName);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
