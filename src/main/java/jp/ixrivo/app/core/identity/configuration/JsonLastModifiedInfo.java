/*
 * Holds the Last-Modified and Etag values of an HTTP response for sending back as
 * If-Modified-Since and If-None-Match, and compares a later response's Last-Modified with the
 * stored one. Each setter stores its value both in its field and in the inherited map under the
 * request header name, so map readers see the same values. The fields drive the date checks and
 * JSON output, and parseJson and serializeJson turn the pair into and out of a JSON string.
 */
package jp.ixrivo.app.core.identity.configuration;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import jp.ixrivo.app.common.util.DateUtility;

import okhttp3.Response;

import timber.log.Timber;

public class JsonLastModifiedInfo extends HashMap<String, String> {

    //------------------------------------
    // Field
    //------------------------------------

    public static final String FIELD_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String FIELD_IF_NONE_MATCH     = "If-None-Match";
    private static final String RES_HEADER_LAST_MODIFIED = "Last-Modified";
    private static final String RES_HEADER_ETAG          = "Etag";

    // 任意項目のため、null代入時点でJSONのフィールドとして定義されない
    protected String mIfModifiedSince;
    protected String mIfNoneMatch;


    //------------------------------------
    // Constructor
    //------------------------------------

    public JsonLastModifiedInfo() {
        // This constructor leaves the inherited map empty, because only the setters add map
        // entries.
        mIfModifiedSince = null;
        mIfNoneMatch     = null;
    }

    /**
     * OkHttp's header returns null for an absent header, and the setters still put that null, so
     * the map then holds both keys with null values.
     */
    public JsonLastModifiedInfo(Response resp) {
        setIfModifiedSince(resp.header(RES_HEADER_LAST_MODIFIED));
        setIfNoneMatch(resp.header(RES_HEADER_ETAG));
    }

    //------------------------------------
    // Field accessor
    //------------------------------------

    public String getIfModifiedSince() {
        return mIfModifiedSince;
    }

    public void setIfModifiedSince(String ifmod) {
        mIfModifiedSince = ifmod;
        put(FIELD_IF_MODIFIED_SINCE, ifmod);
    }

    public String getIfNoneMatch() {
        return mIfNoneMatch;
    }

    public void setIfNoneMatch(String ifnmatch) {
        mIfNoneMatch = ifnmatch;
        put(FIELD_IF_NONE_MATCH, ifnmatch);
    }


    //------------------------------------
    // Method
    //------------------------------------

    /**
     * サーバ側のLast-Modifedが更新されたかを返します。
     * Last-Modifiedの値が1つでも取得できなかった場合はtrueを返します。
     * @return 更新されればtrue, それ以外はfalse
     */
    public boolean isLastModifiedUpdated(Response resp) {
        // Starts as true and becomes false only when both dates are present, both parse, and the
        // server date is not after the stored one. For example, stored and server both 10:00 GMT
        // give false, a server date of 10:01 gives true, and an unparsable date gives true.
        boolean isModified = true;
        String lastModified = resp.header(RES_HEADER_LAST_MODIFIED);

        if (mIfModifiedSince != null && lastModified != null) {
            Date ifModDate = DateUtility.parseHttpDate(mIfModifiedSince);
            Date lstModDate = DateUtility.parseHttpDate(lastModified);
            if (ifModDate != null && lstModDate != null && !lstModDate.after(ifModDate)) {
                isModified = false;
            }
        }

        Timber.d("isLastModifiedUpdated(%s, %s) -> %s", mIfModifiedSince, lastModified, isModified);
        return isModified;
    }

    /**
     * サーバ側のLast-Modifedが古いかを返します。
     * Last-Modifiedの値が1つでも取得できなかった場合はfalseを返します。
     * @return 古ければtrue, それ以外はfalse
     */
    public boolean isLastModifiedOld(Response resp) {
        // Unlike isLastModifiedUpdated, an equal date does not count as old. For example, stored
        // 10:00 with server 09:59 gives true, server 10:00 gives false, and any missing or
        // unparsable date gives false.
        boolean isOld = false;
        String lastModified = resp.header(RES_HEADER_LAST_MODIFIED);

        if (mIfModifiedSince != null && lastModified != null) {
            Date ifModDate = DateUtility.parseHttpDate(mIfModifiedSince);
            Date lstModDate = DateUtility.parseHttpDate(lastModified);
            if (ifModDate != null && lstModDate != null && lstModDate.before(ifModDate)) {
                isOld = true;
            }
        }

        Timber.d("isLastModifiedOld(%s, %s) -> %s", mIfModifiedSince, lastModified, isOld);
        return isOld;
    }

    //------------------------------------
    // Json serialization/deserialization
    //------------------------------------

    public static JsonLastModifiedInfo parseJson(String jsondata) {
        if (jsondata == null) return null;

        JsonLastModifiedInfo data;
        try {
            // An IOException from malformed JSON is logged and turned into null, so callers get
            // null both for null input and for bad data.
            data = LoganSquare.parse(jsondata, JsonLastModifiedInfo.class);
        } catch (IOException e) {
            Timber.w(e, "Failed to parse json.");
            data = null;
        }

        return data;
    }

    public String serializeJson() {
        String jsondata;
        try {
            // A write failure is logged and returns null instead of throwing.
            jsondata = LoganSquare.serialize(this);
        } catch (IOException e) {
            Timber.w(e, "Failed to serialize json.");
            jsondata = null;
        }

        return jsondata;
    }
}
