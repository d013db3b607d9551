package com.talbeza.bookreader.container;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for the EPUB 3 publication metadata file (${META-INF/metadata.json}).
 */
class MetadataParser {

  /** IRI of "Dublin Core Metadata Initiative" (DCMI) */
  private static final String DCMI_IRI = "http://purl.org/dc/elements/1.1/";
  /** IRI of "Schema.org" */
  private static final String SCHEMA_ARTICLE_IRI = "http://schema.org/Article/";
  /** IRI of the navigation JSON (the document JSON has ${@navigation}). */
  private static final String ACCESS_NAVIGATION_IRI
      = "http://www.access-company.com/2014/navigation-json";

  /**
   * Returned for values the filter rejects, so callers can tell "ignored" (empty URI) from
   * "missing" (null).
   */
  private static final URI EMPTY_URI = URI.create("");

  private final UriFilter mUriFilter;

  /**
   * Initialize instance of MetadataParser.
   *
   * @param uriFilter Filter to process {@linkplain NavigationItem#getUri() URIs of items}.
   */
  MetadataParser(UriFilter uriFilter) {
    mUriFilter = uriFilter;
  }

  /**
   * Parses the metadata JSON and returns the items of its ${@graph}.
   *
   * @param is Stream of the metadata JSON
   * @return Unmodifiable list of the extracted items
   * @throws IOException
   * @throws JSONException
   */
  public List<RichNavigationItem> parse(InputStream is) throws IOException, JSONException {
    // The whole stream is read into memory and always decoded as UTF-8.
    String json = new String(ByteStreams.toByteArray(is), StandardCharsets.UTF_8);
    JSONObject jobj = new JSONObject(json);
    // The prefixes and @graph are looked up inside the navigation object, not in the root object.
    return Collections.unmodifiableList(
        translateGraphAsRichNavigationItemArray(extractNavigationFromJson(jobj)));
  }

  /**
   * jsonKeyName lets the filter treat thumbnailUrl and href values differently.
   */
  private URI toUri(String path, String jsonKeyName) {
    if (path == null) {
      // `null` is used to tell "value is missing".
      return null;
    }
    final URI result = mUriFilter.filterWithKey(path, jsonKeyName);
    if (result == null) {
      // `null` from mUriFilter means "should be ignored."
      return EMPTY_URI;
    }
    return result;
  }

  /**
   * 与えられた JSONObject (navigation.json のルートオブジェクト)から，
   * @graph の各要素から RichNavigationItem 形式のオブジェクトに変換し，
   * そのリストを返す
   * @param jobj Navigation.jsonのルートオブジェクト
   * @return RichNavigationItem のリスト
   */
  private List<RichNavigationItem> translateGraphAsRichNavigationItemArray(JSONObject jobj) {
    String prefixDCMI = extractNavigationDcmiKeyNameFromJson(jobj);
    String prefixArticle = extractNavigationArticleKeyNameFromJson(jobj);
    JSONArray graphArray = extractGraphFromJson(jobj);
    List<RichNavigationItem> list = new ArrayList<RichNavigationItem>();
    // An entry that is not an object, or lacks any required field, is dropped alone. The remaining
    // entries are kept in their original order.
    for (int index = 0; index < graphArray.length(); ++index) {
      try {
        list.add(
            translateGraphAsRichNavigationItem(
                graphArray.getJSONObject(index), prefixDCMI, prefixArticle));
      } catch (JSONException e) {
        // 不正なオブジェクトのため無視する
      }
    }
    return list;
  }

  private String extractValueAsString(JSONObject jobj, String prefix, String name)
      throws JSONException {
    // With a prefix the key becomes "prefix:name", for example "dc" and "title" give "dc:title". A
    // null prefix uses the bare name.
    return jobj.getString(prefix != null ? prefix + ":" + name : name);
  }

  private List<String> extractValueAsStringArray(JSONObject jobj, String prefix, String name)
      throws JSONException {
    // A missing key or a non-array value throws and drops the whole item. Non-string elements are
    // only skipped.
    JSONArray array = jobj.getJSONArray(prefix != null ? prefix + ":" + name : name);
    List<String> list = new ArrayList<String>();
    for (int index = 0; index < array.length(); ++index) {
      try {
        list.add(array.getString(index));
      } catch (JSONException ex) {
        // 文字列でないオブジェクトは無視する
      }
    }
    return list;
  }

  private EpubPublicationImpl.RichNavigationItemImpl translateGraphAsRichNavigationItem(
      JSONObject jobj, String prefixDCMI, String prefixArticle)
          throws JSONException {
    // All five fields are required, and any missing one drops the item. href is always looked up
    // without a prefix.
    String title = extractValueAsString(jobj, prefixDCMI, "title");
    List<String> creators = extractValueAsStringArray(jobj, prefixDCMI, "creator");
    String id = extractValueAsString(jobj, prefixDCMI, "identifier");
    String thumbnailUrl = extractValueAsString(jobj, prefixArticle, "thumbnailUrl");
    String href = extractValueAsString(jobj, null, "href");
    return new EpubPublicationImpl.RichNavigationItemImpl(
        title, creators, id, toUri(thumbnailUrl, "thumbnailUrl"), toUri(href, "href"));
  }

  /**
   * Returns JSONObject which have values named @context.
   *
   * @param jobj JSONObject includes @context object
   * @return JSONObject which have values named @context
   */
  private JSONObject extractContextFromJson(JSONObject jobj) {
    try {
      // A missing or non-object @context gives an empty object, so no IRI is found.
      return jobj.getJSONObject("@context");
    } catch (JSONException e) {
      return new JSONObject();
    }
  }

  /**
   * Returns JSONArray which have values named @graph.
   *
   * @param jobj JSONObject includes @graph object
   * @return JSONArray which have values named @graph
   */
  private JSONArray extractGraphFromJson(JSONObject jobj) {
    try {
      return jobj.getJSONArray("@graph");
    } catch (JSONException e) {
      return new JSONArray();
    }
  }

  /**
   * JSONObject ${context} から与えられた IRI を URI として持つ要素のキーを返す．
   * 対象の IRI が見つからなければ，長さ 0 の String を返す．
   * @param jobj を ${context} が内在するJSONObject
   * @param IRI
   * @return String キーの文字列
   */
  private String extractKeyNameUsingContextIri(JSONObject jobj, String IRI) {
    // Returns the first key whose string value equals the IRI exactly. JSONObject key order is not
    // defined, so if several keys map to the same IRI, any of them may be returned. Non-string
    // values are skipped.
    JSONObject context = extractContextFromJson(jobj);
    Iterator<String> keys = context.keys();
    while (keys.hasNext()) {
      String keyName = keys.next();
      String val;
      try {
        val = context.getString(keyName);
      } catch (JSONException e) {
        continue;
      }
      if (IRI.equals(val)) {
        return keyName;
      }
    }
    return "";
  }

  private String extractNavigationKeyNameFromJson(JSONObject jobj) {
    return extractKeyNameUsingContextIri(jobj, ACCESS_NAVIGATION_IRI);
  }

  private String extractNavigationDcmiKeyNameFromJson(JSONObject jobj) {
    return extractKeyNameUsingContextIri(jobj, DCMI_IRI);
  }

  private String extractNavigationArticleKeyNameFromJson(JSONObject jobj) {
    return extractKeyNameUsingContextIri(jobj, SCHEMA_ARTICLE_IRI);
  }

  /**
   * JSONObject のうちの ${navigation} 要素(JSONObject ) を取り出す．
   * @param jobj ${navigation} が内在するJSONObject
   * @return ${navigation}が返り値として帰る．
   */
  private JSONObject extractNavigationFromJson(JSONObject jobj) {
    String navKey = extractNavigationKeyNameFromJson(jobj);
    try {
      // If no key maps to the navigation IRI, or its value is not an object, an empty object is
      // used and parse returns an empty list.
      return jobj.getJSONObject(navKey);
    } catch (JSONException e) {
      return new JSONObject();
    }
  }
}
