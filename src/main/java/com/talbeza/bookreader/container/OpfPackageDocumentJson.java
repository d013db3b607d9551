/*
 * Turns a JSON book description into the manifest, spine and per-file metadata that a package
 * document would otherwise give. The constructor reads the whole stream as UTF-8. Every top-level
 * key except the configuration name becomes a Meta entry keyed by that name. The configuration
 * object's "contents" array then yields one manifest item and one spine itemref per entry, and
 * each entry finds its Meta through its "file" value, so the Meta map must be filled first.
 * Readers then walk the spine and fallback chains through mManifest. Most parse helpers swallow
 * JSONException and fall back to null, zero, false or an empty collection, so a missing key never
 * stops the parse.
 */
package com.talbeza.bookreader.container;


import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OpfPackageDocumentJson extends OpfPackageDocumentBase {
    /**
     * Maps a prefix name to a base IRI. expandPropertyToIRI reads it to turn "prefix:reference"
     * tokens into full IRIs, and parsePrefixes fills it.
     */
    private final Map<String, String> mPrefixes = new HashMap();
    /**
     * Keyed by the decimal text of each contents entry's "index". The fallback-chain walks and
     * getItem resolve ids here.
     */
    private final Map<String, OpfItemJson> mManifest = new HashMap();
    /**
     * Keyed by the top-level JSON key, which parseContents matches against each contents entry's
     * "file" value.
     */
    private final Map<String, Meta> mMetaDataList = new HashMap();
    /**
     * Holds one itemref per contents entry, in array order, including entries whose media type
     * turns out unsupported; getSpineDefault filters those out.
     */
    private final List<OpfItemRef> mSpine = new ArrayList();
    /**
     * Document-wide values that the property-string getters consult when an itemref's own property
     * list gives no value, before they use the caller's default.
     */
    private SpreadLayoutSpec.DeviceOrientation mRenditionOrientation = SpreadLayoutSpec.DeviceOrientation.UNDEFINED;
    private SpreadLayoutSpec.RenditionLayout mRenditionLayout = SpreadLayoutSpec.RenditionLayout.UNDEFINED;
    private SpreadLayoutSpec.AccessScroll mAccessScroll = SpreadLayoutSpec.AccessScroll.UNDEFINED;
    private SpreadLayoutSpec.AccessOrientation mAccessOrientation = SpreadLayoutSpec.AccessOrientation.UNDEFINED;
    private SpreadLayoutSpec.DeviceOrientation mSonyLayoutOrientation = SpreadLayoutSpec.DeviceOrientation.UNDEFINED;
    private SpreadLayoutSpec.PageSpread mSonyLayoutPageSpread = SpreadLayoutSpec.PageSpread.AUTO;
    /**
     * When true, createSpreadLayoutSpec(String, ...) picks PREPAGINATED as the default layout.
     */
    private boolean mIsSonyLayoutFixedLayout = false;
    /**
     * When true, createSpreadLayoutSpec(String, ...) skips its usual default choice and uses
     * prepaginated, no-spread, two-way-scroll defaults.
     */
    private boolean mIsSonyLayoutOverflowScroll = false;
    private String mSonyLayoutViewport = null;
    private OpfItemRef mToc = null;
    private OpfItemJson mNav = null;
    private OpfItemJson mRichNav = null;
    /**
     * Ordered from most to least specific, because parseDataString returns the result of the first
     * format that parses.
     */
    private static final DateFormat[] mDataFormats = new DateFormat[]{new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm"), new SimpleDateFormat("yyyy-MM-dd'T'HH"), new SimpleDateFormat("yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM"), new SimpleDateFormat("yyyy")};
    /**
     * Base IRI that extractIRIFromProperty uses for a property token with no colon.
     */
    public static final String DEFAULT_IRI_PREFIX = "http://idpf.org/epub/vocab/package/#";
    public static final String RENDITION_IRI_PREFIX = "http://www.idpf.org/vocab/rendition/#";
    /**
     * The one prefix IRI that isIgnorablePrefixAndUri keeps out of mPrefixes when it is bound to
     * the name "rendition".
     */
    public static final String RENDITION_IRI_PREFIX_IGNORABLE = "http://www.idpf.org/vocab/rendition/";
    public static final String EBPAJ_IRI_PREFIX = "http://www.ebpaj.jp/";
    public static final String ACCESS_IRI_PREFIX = "http://www.access-company.com/2012/layout#";
    public static final boolean SUPPORT_SONY_EXTENSION = false;
    public static final String SONY_LAYOUT_IRI_PREFIX = "http://xmlns.sony.net/e-book/prs/layoutoptions/";
    /**
     * Matches the literal that parseContents assigns to "pdf" entries and that isPackagejsonPDF
     * tests for.
     */
    public static final String MIME_TYPE_PACKED_JSON_PDF = "x-application/x-packedjson+pdf";

    public OpfPackageDocumentJson(InputStream jsonInputStream) throws IOException {
        // "configuration" is the top-level key that holds the contents list and the page
        // progression direction.
        this(jsonInputStream, "configuration");
    }

    /**
     * ignoreConfigName is matched case-insensitively when the metadata loop skips it, but
     * parseContents and parsePageProgressionDirection look it up by exact key. A key spelled
     * "Configuration" would be skipped there yet not found afterwards.
     */
    public OpfPackageDocumentJson(InputStream jsonInputStream, String ignoreConfigName) throws IOException {
        // A null stream fails here, before anything is read or closed.
        if (jsonInputStream == null) {
            throw new NullPointerException();
        } else {
            try {
                // The whole stream is buffered in memory before parsing, so the JSON must fit as
                // one String.
                String jsonContent = new String(ByteStreams.toByteArray(jsonInputStream), "UTF-8");
                JSONObject jsonAll = new JSONObject(jsonContent);

                JSONArray jsonNames = jsonAll.names();
                // org.json returns null from names() for an empty object, which is treated as zero
                // keys.
                int elementsNum = jsonNames == null ? 0 : jsonNames.length();

                for(int i = 0; i < elementsNum; ++i) {
                    String name = jsonNames.getString(i);
                    // Every key other than the configuration key is taken to be a per-file block.
                    if (ignoreConfigName.compareToIgnoreCase(name) != 0) {
                        // All six parses below read from this one per-file object.
                        JSONObject jsonBookmarkPositionToPage = this.getBookmarkPositionToPage(jsonAll, name);
                        OpfPackageDocumentJson.BookmarkPositionToPage bookmarkPositionToPage = this.parseBookmarkPositionToPage(jsonBookmarkPositionToPage);
                        OpfPackageDocumentJson.FileLinkInfo fileLinkInfo = this.parseFileLinkInfo(jsonBookmarkPositionToPage, name);
                        OpfPackageDocumentJson.IdToPage idToPage = this.parseIdToPage(jsonBookmarkPositionToPage);
                        OpfPackageDocumentJson.PageToBookmark pageToBookmark = this.parsePageToBookmark(jsonBookmarkPositionToPage);
                        OpfPackageDocumentJson.FixedLayoutSpec fixedLayoutSpec = this.parseFixedLayoutSpec(jsonBookmarkPositionToPage);
                        boolean isLinear = this.parseLinear(jsonBookmarkPositionToPage);

                        // Each per-file key gets its own Meta; parseContents later looks up Meta
                        // by the contents entry's "file" value.
                        this.mMetaDataList.put(name, new OpfPackageDocumentJson.Meta(bookmarkPositionToPage, fileLinkInfo, idToPage, pageToBookmark, fixedLayoutSpec, isLinear));
                    }
                }

                // This must run after the loop, because parseContents reads mMetaDataList to
                // attach link info, layout spec and linearity to each item.
                this.parseContents(jsonAll, ignoreConfigName);
                this.parsePageProgressionDirection(jsonAll, ignoreConfigName);
            } catch (JSONException e) {
                // Only JSON errors that reach this level are turned into IOException, so the
                // caller sees a single checked failure type.
                throw new IOException(e);
            } finally {
                // The stream is closed on every path, success or failure. A failure while closing
                // is ignored so that it cannot hide the original result.
                if (jsonInputStream != null) {
                    try {
                        jsonInputStream.close();
                    } catch (IOException e) {
                        ;
                    }
                }

            }

        }
    }

    /**
     * Each entry is a three-int array [nodeNo, offset, prevPageNo]; for example [12, 340, 5]
     * becomes nodeNo 12, offset 340 and prevPageNo 5. A malformed entry ends the loop, keeps the
     * entries already added and prints the stack trace. The result is never null; it is empty when
     * the key is absent.
     */
    private OpfPackageDocumentJson.BookmarkPositionToPage parseBookmarkPositionToPage(JSONObject jsonBookmarkPositionToPage) {
        OpfPackageDocumentJson.BookmarkPositionToPage page = new OpfPackageDocumentJson.BookmarkPositionToPage();

        try {
            JSONArray jsonBookmarkPositionToPageArray = jsonBookmarkPositionToPage.getJSONArray("BookmarkPositionToPage");
            int bookmarkPositionToPageArrayLength = jsonBookmarkPositionToPageArray.length();

            for(int i = 0; i < bookmarkPositionToPageArrayLength; ++i) {
                JSONArray jsonBookmarkPositionToPageItem = jsonBookmarkPositionToPageArray.getJSONArray(i);

                int nodeNo = jsonBookmarkPositionToPageItem.getInt(0);
                int offset = jsonBookmarkPositionToPageItem.getInt(1);
                int prevPageNo = jsonBookmarkPositionToPageItem.getInt(2);
                page.addBookmarkPositionToPageItem(new BookmarkPositionToPageItem(nodeNo, offset, prevPageNo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

    private OpfPackageDocumentJson.IdToPage parseIdToPage(JSONObject jsonBookmarkPositionToPage) {
        try {
            JSONObject idToPage = jsonBookmarkPositionToPage.getJSONObject("IdToPage");
        } catch (JSONException e) {
            ;
        }

        return null;
    }

    /**
     * Entries are [nodeId, offset, bookmarkString] arrays. An entry that is an array with bad
     * slots adds a null, because parsePageToBookmarkItem catches its own error. An entry that is
     * not an array ends the loop with the earlier entries kept.
     */
    private OpfPackageDocumentJson.PageToBookmark parsePageToBookmark(JSONObject jsonBookmarkPositionToPage) {
        OpfPackageDocumentJson.PageToBookmark pageToBookmark = new OpfPackageDocumentJson.PageToBookmark();

        try {
            JSONArray jsonPageToBookmark = jsonBookmarkPositionToPage.getJSONArray("PageToBookmark");
            int jsonPageToBookmarkLength = jsonPageToBookmark.length();

            for(int i = 0; i < jsonPageToBookmarkLength; ++i) {
                pageToBookmark.add(this.parsePageToBookmarkItem(jsonPageToBookmark.getJSONArray(i)));
            }
        } catch (JSONException e) {
            ;
        }

        return pageToBookmark;
    }

    /**
     * Returns null when any of the three slots is missing or has the wrong type; there are no
     * partial items.
     */
    private OpfPackageDocumentJson.PageToBookmarkItem parsePageToBookmarkItem(JSONArray jsonPageToBookmarkItem) {
        OpfPackageDocumentJson.PageToBookmarkItem pageToBookmarkItem = null;

        try {
            int nodeId = jsonPageToBookmarkItem.getInt(0);
            int offset = jsonPageToBookmarkItem.getInt(1);
            String bookmarkString = jsonPageToBookmarkItem.getString(2);
            pageToBookmarkItem = new OpfPackageDocumentJson.PageToBookmarkItem(nodeId, offset, bookmarkString);
        } catch (JSONException e) {
            ;
        }

        return pageToBookmarkItem;
    }

    /**
     * Returns null only when the "FixedLayoutSpec" object is absent. A missing field inside it
     * reads as 0, and 0 still has a meaning in some of the later mappings: DeviceOrientation 0
     * maps to LANDSCAPE and RenditionLayout 0 to UNDEFINED.
     */
    private OpfPackageDocumentJson.FixedLayoutSpec parseFixedLayoutSpec(JSONObject jsonBookmarkPositionToPage) {
        OpfPackageDocumentJson.FixedLayoutSpec fixedLayoutSpec = null;

        try {
            JSONObject jsonFixedLayoutSpec = jsonBookmarkPositionToPage.getJSONObject("FixedLayoutSpec");
            int pageSide = this.parseInteger(jsonFixedLayoutSpec, "PageSide");
            int renditionLayout = this.parseInteger(jsonFixedLayoutSpec, "RenditionLayout");
            int deviceOrientation = this.parseInteger(jsonFixedLayoutSpec, "DeviceOrientation");
            int renditionSpread = this.parseInteger(jsonFixedLayoutSpec, "RenditionSpread");
            int accessOrientation = this.parseInteger(jsonFixedLayoutSpec, "AccessOrientation");
            int accessScroll = this.parseInteger(jsonFixedLayoutSpec, "AccessScroll");
            fixedLayoutSpec = new OpfPackageDocumentJson.FixedLayoutSpec(pageSide, renditionLayout, deviceOrientation, renditionSpread, accessOrientation, accessScroll);
        } catch (JSONException e) {
            ;
        }

        return fixedLayoutSpec;
    }

    /**
     * An absent "Linear" key means linear. Any nonzero value gives true, so "Linear": 0 is the
     * only way to mark a file non-linear.
     */
    private boolean parseLinear(JSONObject jsonBookmarkPositionToPage) {
        int isLinear = 1;

        try {
            isLinear = jsonBookmarkPositionToPage.getInt("Linear");
        } catch (JSONException e) {
            ;
        }

        return isLinear != 0;
    }

    /**
     * Returns null when "FileLinkInfo" is absent, and prints the stack trace. fileName is passed
     * on so that link hrefs can be resolved against that file's directory.
     */
    private OpfPackageDocumentJson.FileLinkInfo parseFileLinkInfo(JSONObject jsonBookmarkPositionToPage, String fileName) {
        OpfPackageDocumentJson.FileLinkInfo fileLinkInfo = null;

        try {
            JSONObject jsonFileLinkInfo = jsonBookmarkPositionToPage.getJSONObject("FileLinkInfo");
            int pageCount = this.parseInteger(jsonFileLinkInfo, "PageCount");
            OpfPackageDocumentJson.PageLinkInfoList pageLinkInfoList = this.parsePageLinkInfoList(jsonFileLinkInfo, fileName);
            fileLinkInfo = new OpfPackageDocumentJson.FileLinkInfo(pageCount, pageLinkInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fileLinkInfo;
    }

    /**
     * Like the other parse helpers below, this one turns a missing or mistyped key into a neutral
     * value instead of an error: null here.
     */
    private String parseString(JSONObject jsonObject, String name) {
        String value = null;

        try {
            value = jsonObject.getString(name);
        } catch (JSONException e) {
            ;
        }

        return value;
    }

    /**
     * Missing or non-numeric values read as 0.
     */
    private int parseInteger(JSONObject jsonObject, String name) {
        int value = 0;

        try {
            value = jsonObject.getInt(name);
        } catch (JSONException e) {
            ;
        }

        return value;
    }

    /**
     * Missing or non-numeric values read as 0.0.
     */
    private double parseDouble(JSONObject jsonObject, String name) {
        double value = 0.0;

        try {
            value = jsonObject.getDouble(name);
        } catch (JSONException e) {
            ;
        }

        return value;
    }

    /**
     * Missing or non-boolean values read as false.
     */
    private boolean parseBoolean(JSONObject jsonObject, String name) {
        boolean value = false;

        try {
            value = jsonObject.getBoolean(name);
        } catch (JSONException e) {
            ;
        }

        return value;
    }

    /**
     * Returns an empty array when the key is missing. If an element fails, the strings read before
     * it are kept.
     */
    private String[] parseStringArray(JSONObject jsonObject, String name) {
        ArrayList list = new ArrayList();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray(name);

            for(int i = 0; i < jsonArray.length(); ++i) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ;
        }

        String[] stringArray = new String[list.size()];
        list.toArray(stringArray);
        return stringArray;
    }

    /**
     * Builds mManifest and mSpine from the configuration object's "contents" array. A missing
     * configuration object or "contents" array leaves both empty, but a rich navigation path found
     * first is still kept.
     */
    private void parseContents(JSONObject jsonAll, String ignoreConfigName) {
        try {
            JSONObject jsonContents = jsonAll.getJSONObject(ignoreConfigName);

            try {
                // The rich navigation item is optional and is built with an empty id and media
                // type, so only its href carries information; it is not put in the manifest.
                String richNavigationPath = jsonContents.getString("rich-navigation-path");
                mRichNav = new OpfPackageDocumentJson.OpfItemJson("", "", richNavigationPath, "", (OpfPackageDocumentJson.FileLinkInfo)null, (String)null);
            } catch (JSONException e) {
                ;
            }

            JSONArray jsonArray = jsonContents.getJSONArray("contents");
            int jsonArrayLength = jsonArray.length();

            for(int i = 0; i < jsonArrayLength; ++i) {
                JSONObject jsonItem = jsonArray.getJSONObject(i);
                String file = this.parseString(jsonItem, "file");
                // A missing "index" reads as 0. Two entries that share an index give the same id,
                // so the later item replaces the earlier in mManifest while the spine keeps both
                // refs, and both refs resolve to the later item.
                int index = this.parseInteger(jsonItem, "index");
                String originalFilePath = this.parseString(jsonItem, "original-file-path");
                String type = this.parseString(jsonItem, "type");
                String fallbackType = this.parseString(jsonItem, "fallback-type");
                String id = Integer.toString(index);
                // The original path is preferred for the href; "file" is used only when
                // "original-file-path" is absent, yet Meta lookup below always uses "file".
                String href = originalFilePath == null ? file : originalFilePath;
                String mediaType = "";
                // For example, type "JPEG" or "bmp" gives application/comic and "pdf" gives the
                // packed PDF type. Any other or missing type leaves empty text, which
                // isSupportType rejects, so such entries drop out of getSpineDefault.
                if (!"jpeg".equalsIgnoreCase(type) && !"bmp".equalsIgnoreCase(type)) {
                    if ("pdf".equalsIgnoreCase(type)) {
                        mediaType = "x-application/x-packedjson+pdf";
                    }
                } else {
                    mediaType = "application/comic";
                }

                // A file with no per-file block gives a null Meta, so the item gets no link info
                // and the ref stays linear with no spread spec.
                OpfPackageDocumentJson.Meta meta = this.mMetaDataList.get(file);
                SpreadLayoutSpec spreadLayoutSpec = null;
                OpfPackageDocumentJson.FileLinkInfo fileLinkInfo = meta != null ? meta.mFileLinkInfo : null;
                OpfPackageDocumentJson.OpfItemJson item = new OpfPackageDocumentJson.OpfItemJson(id, mediaType, href, "", fileLinkInfo, fallbackType);
                this.mManifest.put(id, item);
                boolean isLinear = true;
                if (meta != null) {
                    // A spread spec is built only when the file has a FixedLayoutSpec. Otherwise
                    // null is passed to the four-argument itemref constructor, not
                    // SpreadLayoutSpec.DEFAULT.
                    spreadLayoutSpec = meta.mFixedLayoutSpec != null ? this.createSpreadLayoutSpec(item, meta) : null;
                    isLinear = meta.mIsLinear;
                }

                // id and idref are the same index text, so getItem and the fallback walks resolve
                // the ref straight to the item just stored.
                OpfPackageDocumentJson.OpfItemRef itemRef = new OpfPackageDocumentJson.OpfItemRef(id, id, isLinear, spreadLayoutSpec);
                this.mSpine.add(itemRef);
            }
        } catch (JSONException e) {
            ;
        }

    }

    /**
     * Only the exact lowercase values "ltr" and "rtl" change mPageProgressionDirection; any other
     * value, or a missing key, leaves it as it was.
     */
    private void parsePageProgressionDirection(JSONObject jsonAll, String ignoreConfigurationName) {
        try {
            JSONObject jsonContents = jsonAll.getJSONObject(ignoreConfigurationName);
            String pageProgressionDirection = jsonContents.getString("page-progression-direction");
            if (pageProgressionDirection.equals("ltr")) {
                mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
            } else if (pageProgressionDirection.equals("rtl")) {
                mPageProgressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
            }
        } catch (JSONException e) {
            ;
        }

    }

    /**
     * Converts X, Y, Width and Height into edges. For example X=10, Y=20, Width=100 and Height=50
     * give left 10, top 20, right 110 and bottom 70. A missing field counts as 0, and a missing
     * object gives null.
     */
    private Rectangle parseRect(JSONObject jsonObject, String name) {
        Rectangle rectangle = null;

        try {
            JSONObject jsonRectangle = jsonObject.getJSONObject(name);
            int height = this.parseInteger(jsonRectangle, "Height");
            int width = this.parseInteger(jsonRectangle, "Width");
            int x = this.parseInteger(jsonRectangle, "X");
            int y = this.parseInteger(jsonRectangle, "Y");
            // Rectangle takes left, top, right, bottom
            rectangle = new Rectangle(x, y, x + width, y + height);
        } catch (JSONException e) {
            ;
        }

        return rectangle;
    }

    /**
     * Only Width and Height are read, and they are passed to the two-argument Rectangle
     * constructor in that order. A missing object gives null.
     */
    private Rectangle parseSize(JSONObject jsonObject, String name) {
        Rectangle rectangle = null;

        try {
            JSONObject jsonRectangle = jsonObject.getJSONObject(name);
            int height = this.parseInteger(jsonRectangle, "Height");
            int width = this.parseInteger(jsonRectangle, "Width");
            rectangle = new Rectangle(width, height);
        } catch (JSONException e) {
            ;
        }

        return rectangle;
    }

    /**
     * Every field is read from the nested "Page" object. If that object is missing, null is
     * returned and parsePageLinkInfoList stores that null in the list.
     */
    private OpfPackageDocumentJson.PageLinkInfoItem parsePageLinkInfoItem(JSONObject jsonObject, String fileName) {
        OpfPackageDocumentJson.PageLinkInfoItem pageLinkInfoItem = null;

        try {
            JSONObject jsonPage = jsonObject.getJSONObject("Page");
            Rectangle contentArea = this.parseRect(jsonPage, "ContentArea");
            OpfPackageDocumentJson.ListItem[] linkList = this.parseLinkListArray(jsonPage, fileName);
            int no = this.parseInteger(jsonPage, "No");
            Rectangle rect = this.parseRect(jsonPage, "Rect");
            double shrink = this.parseDouble(jsonPage, "Shrink");
            Rectangle size = this.parseSize(jsonPage, "Size");
            pageLinkInfoItem = new OpfPackageDocumentJson.PageLinkInfoItem(contentArea, linkList, no, rect, shrink, size);
        } catch (JSONException e) {
            ;
        }

        return pageLinkInfoItem;
    }

    /**
     * Drops the last path segment. For example "OEBPS/img/p1.json" gives "OEBPS/img", "/a/b" gives
     * "/a" because the first split piece is empty, and a name with no slash gives empty text.
     */
    private String getDirectoryPath(String fileName) {
        if (fileName != null && fileName.contains("/")) {
            String[] splits = fileName.split("/");
            String dirPath = splits[0];

            for(int i = 1; i < splits.length - 1; ++i) {
                dirPath = dirPath + "/" + splits[i];
            }

            return dirPath;
        } else {
            return "";
        }
    }

    /**
     * A relative href is prefixed with the directory of the file that owns the page, so links
     * resolve like sibling paths. For example, in "book/p.pdf" the href "next.pdf" becomes
     * "book/next.pdf".
     */
    private OpfPackageDocumentJson.ListItem parseListItem(JSONObject jsonObject, String fileName) {
        String dirPath = this.getDirectoryPath(fileName);
        OpfPackageDocumentJson.ListItem listItem = null;

        try {
            JSONObject jsonLink = jsonObject.getJSONObject("Link");
            String href = this.parseString(jsonLink, "Href");

            try {
                // Hrefs that have a scheme count as absolute and stay unchanged. An href that
                // URI.create rejects is kept as written, because the IllegalArgumentException is
                // swallowed.
                if (dirPath.length() != 0 && href != null) {
                    URI uri = URI.create(href);
                    if (!uri.isAbsolute()) {
                        href = dirPath + "/" + href;
                    }
                }
            } catch (IllegalArgumentException e) {
                ;
            }

            Rectangle rect = this.parseRect(jsonLink, "Rect");
            listItem = new OpfPackageDocumentJson.ListItem(href, rect);
        } catch (JSONException e) {
            ;
        }

        return listItem;
    }

    /**
     * A missing "LinkList" gives an empty array and prints the stack trace. The array can hold
     * nulls for entries without a "Link" object, and the hit-testing methods skip those.
     */
    private OpfPackageDocumentJson.ListItem[] parseLinkListArray(JSONObject jsonObject, String fileName) {
        ArrayList list = new ArrayList();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("LinkList");
            int jsonArrayLength = jsonArray.length();

            for(int i = 0; i < jsonArrayLength; ++i) {
                list.add(this.parseListItem(jsonArray.getJSONObject(i), fileName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OpfPackageDocumentJson.ListItem[] array = new OpfPackageDocumentJson.ListItem[0];
        return (OpfPackageDocumentJson.ListItem[])list.toArray(array);
    }

    private OpfPackageDocumentJson.PageLinkInfoList parsePageLinkInfoList(JSONObject jsonObject, String fileName) {
        OpfPackageDocumentJson.PageLinkInfoList pageLinkInfoList = new OpfPackageDocumentJson.PageLinkInfoList();

        try {
            // A missing "PageLinkInfoList" leaves the list empty; a failing element ends the loop
            // and keeps earlier pages.
            JSONArray jsonPageLinkInfoListArray = jsonObject.getJSONArray("PageLinkInfoList");
            int jsonPageLinkInfoListArrayLength = jsonPageLinkInfoListArray.length();

            for(int i = 0; i < jsonPageLinkInfoListArrayLength; ++i) {
                pageLinkInfoList.add(this.parsePageLinkInfoItem(jsonPageLinkInfoListArray.getJSONObject(i), fileName));
            }
        } catch (JSONException e) {
            ;
        }

        return pageLinkInfoList;
    }

    /**
     * Returns null when the value under this key is not a JSON object.
     */
    private JSONObject getBookmarkPositionToPage(JSONObject jsonAll, String name) {
        JSONObject itemJson = null;

        try {
            itemJson = jsonAll.getJSONObject(name);
        } catch (JSONException e) {
            ;
        }

        return itemJson;
    }

    /**
     * Each whitespace-separated token is expanded to a full IRI before comparing. Left is checked
     * before right, and right before center, so a list that names both left and right gives LEFT.
     */
    private SpreadLayoutSpec.PageSide getPageSideFromProperties(String properties) {
        if (this.containedInList("http://idpf.org/epub/vocab/package/#page-spread-left", properties)) {
            return SpreadLayoutSpec.PageSide.LEFT;
        } else if (this.containedInList("http://idpf.org/epub/vocab/package/#page-spread-right", properties)) {
            return SpreadLayoutSpec.PageSide.RIGHT;
        } else {
            return this.containedInList("http://www.idpf.org/vocab/rendition/#page-spread-center", properties) ? SpreadLayoutSpec.PageSide.CENTER : SpreadLayoutSpec.PageSide.DEFAULT;
        }
    }

    /**
     * Codes 0 to 3 map to LANDSCAPE, PORTRAIT, BOTH and UNDEFINED. Any other code also gives
     * UNDEFINED.
     */
    private SpreadLayoutSpec.DeviceOrientation getOrientationFromProperties(OpfPackageDocumentJson.Meta meta) {
        SpreadLayoutSpec.DeviceOrientation ori = SpreadLayoutSpec.DeviceOrientation.UNDEFINED;
        switch(meta.mFixedLayoutSpec.mDeviceOrientation) {
            case 0:
                ori = SpreadLayoutSpec.DeviceOrientation.LANDSCAPE;
                break;
            case 1:
                ori = SpreadLayoutSpec.DeviceOrientation.PORTRAIT;
                break;
            case 2:
                ori = SpreadLayoutSpec.DeviceOrientation.BOTH;
                break;
            case 3:
                ori = SpreadLayoutSpec.DeviceOrientation.UNDEFINED;
        }

        return ori;
    }

    /**
     * Precedence is the itemref's own orientation property, then mRenditionOrientation, then
     * mSonyLayoutOrientation, and finally BOTH.
     */
    private SpreadLayoutSpec.DeviceOrientation getOrientationFromProperties(String properties) {
        SpreadLayoutSpec.DeviceOrientation value = SpreadLayoutSpec.DeviceOrientation.convert(this.getValueFromItemrefProperties("http://www.idpf.org/vocab/rendition/#orientation", properties));
        if (value != SpreadLayoutSpec.DeviceOrientation.UNDEFINED) {
            return value;
        } else if (this.mRenditionOrientation != SpreadLayoutSpec.DeviceOrientation.UNDEFINED) {
            return this.mRenditionOrientation;
        } else {
            return this.mSonyLayoutOrientation != SpreadLayoutSpec.DeviceOrientation.UNDEFINED ? this.mSonyLayoutOrientation : SpreadLayoutSpec.DeviceOrientation.BOTH;
        }
    }

    /**
     * Codes 0, 1 and 2 map to UNDEFINED, REFLOWABLE and PREPAGINATED; any other code keeps
     * defaultValue. The result is also stored in mRenditionLayout, so it carries over into later
     * String-based lookups and into the spec's last constructor argument.
     */
    private SpreadLayoutSpec.RenditionLayout getRenditionLayoutFromProperties(OpfPackageDocumentJson.Meta meta, SpreadLayoutSpec.RenditionLayout defaultValue) {
        SpreadLayoutSpec.RenditionLayout layout = defaultValue;
        switch(meta.mFixedLayoutSpec.mRenditionLayout) {
            case 0:
                layout = SpreadLayoutSpec.RenditionLayout.UNDEFINED;
                break;
            case 1:
                layout = SpreadLayoutSpec.RenditionLayout.REFLOWABLE;
                break;
            case 2:
                layout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
        }

        this.mRenditionLayout = layout;
        return layout;
    }

    /**
     * Precedence is the itemref's own layout property, then mRenditionLayout, then defaultValue.
     */
    private SpreadLayoutSpec.RenditionLayout getRenditionLayoutFromProperties(String properties, SpreadLayoutSpec.RenditionLayout defaultValue) {
        SpreadLayoutSpec.RenditionLayout value = SpreadLayoutSpec.RenditionLayout.convert(this.getValueFromItemrefProperties("http://www.idpf.org/vocab/rendition/#layout", properties));
        if (value != SpreadLayoutSpec.RenditionLayout.UNDEFINED) {
            return value;
        } else {
            return this.mRenditionLayout != SpreadLayoutSpec.RenditionLayout.UNDEFINED ? this.mRenditionLayout : defaultValue;
        }
    }

    /**
     * Codes 1 to 5 map to NONE, PORTRAIT, LANDSCAPE, BOTH and AUTO. Code 0, which is what a
     * missing field reads as, and any other value keep defaultValue.
     */
    private SpreadLayoutSpec.RenditionSpread getRenditionSpreadFromProperties(OpfPackageDocumentJson.Meta meta, SpreadLayoutSpec.RenditionSpread defaultValue) {
        SpreadLayoutSpec.RenditionSpread spread = defaultValue;
        switch(meta.mFixedLayoutSpec.mRenditionSpread) {
            case 1:
                spread = SpreadLayoutSpec.RenditionSpread.NONE;
                break;
            case 2:
                spread = SpreadLayoutSpec.RenditionSpread.PORTRAIT;
                break;
            case 3:
                spread = SpreadLayoutSpec.RenditionSpread.LANDSCAPE;
                break;
            case 4:
                spread = SpreadLayoutSpec.RenditionSpread.BOTH;
                break;
            case 5:
                spread = SpreadLayoutSpec.RenditionSpread.AUTO;
        }

        return spread;
    }

    /**
     * Precedence is the itemref's spread property, then mRenditionSpread, then defaultValue.
     */
    private SpreadLayoutSpec.RenditionSpread getRenditionSpreadFromProperties(String properties, SpreadLayoutSpec.RenditionSpread defaultValue) {
        SpreadLayoutSpec.RenditionSpread value = SpreadLayoutSpec.RenditionSpread.convert(this.getValueFromItemrefProperties("http://www.idpf.org/vocab/rendition/#spread", properties));
        if (value != SpreadLayoutSpec.RenditionSpread.UNDEFINED) {
            return value;
        } else {
            return this.mRenditionSpread != SpreadLayoutSpec.RenditionSpread.UNDEFINED ? this.mRenditionSpread : defaultValue;
        }
    }

    /**
     * Codes 1 to 4 map to NONE, HORIZONTAL, VERTICAL and BOTH; any other code keeps defaultValue.
     */
    private SpreadLayoutSpec.AccessScroll getAccessScrollFromProperties(OpfPackageDocumentJson.Meta meta, SpreadLayoutSpec.AccessScroll defaultValue) {
        SpreadLayoutSpec.AccessScroll scroll = defaultValue;
        switch(meta.mFixedLayoutSpec.mAccessScroll) {
            case 1:
                scroll = SpreadLayoutSpec.AccessScroll.NONE;
                break;
            case 2:
                scroll = SpreadLayoutSpec.AccessScroll.HORIZONTAL;
                break;
            case 3:
                scroll = SpreadLayoutSpec.AccessScroll.VERTICAL;
                break;
            case 4:
                scroll = SpreadLayoutSpec.AccessScroll.BOTH;
        }

        return scroll;
    }

    /**
     * Precedence is the itemref's scroll property, then mAccessScroll, then defaultValue.
     */
    private SpreadLayoutSpec.AccessScroll getAccessScrollFromProperties(String properties, SpreadLayoutSpec.AccessScroll defaultValue) {
        SpreadLayoutSpec.AccessScroll value = SpreadLayoutSpec.AccessScroll.convert(this.getValueFromItemrefProperties("http://www.access-company.com/2012/layout#scroll", properties));
        if (value != SpreadLayoutSpec.AccessScroll.UNDEFINED) {
            return value;
        } else {
            return this.mAccessScroll != SpreadLayoutSpec.AccessScroll.UNDEFINED ? this.mAccessScroll : defaultValue;
        }
    }

    /**
     * Codes 1 to 3 map to BOTH, LANDSCAPE and PORTRAIT; any other code keeps defaultValue.
     */
    private SpreadLayoutSpec.AccessOrientation getAccessOrientationFromProperties(OpfPackageDocumentJson.Meta meta, SpreadLayoutSpec.AccessOrientation defaultValue) {
        SpreadLayoutSpec.AccessOrientation ori = defaultValue;
        switch(meta.mFixedLayoutSpec.mAccessOrientation) {
            case 1:
                ori = SpreadLayoutSpec.AccessOrientation.BOTH;
                break;
            case 2:
                ori = SpreadLayoutSpec.AccessOrientation.LANDSCAPE;
                break;
            case 3:
                ori = SpreadLayoutSpec.AccessOrientation.PORTRAIT;
        }

        return ori;
    }

    /**
     * Precedence is the itemref's access orientation property, then mAccessOrientation, then
     * defaultValue.
     */
    private SpreadLayoutSpec.AccessOrientation getAccessOrientationFromProperties(String properties, SpreadLayoutSpec.AccessOrientation defaultValue) {
        SpreadLayoutSpec.AccessOrientation value = SpreadLayoutSpec.AccessOrientation.convert(this.getValueFromItemrefProperties("http://www.access-company.com/2012/layout#orientation", properties));
        if (value != SpreadLayoutSpec.AccessOrientation.UNDEFINED) {
            return value;
        } else {
            return this.mAccessOrientation != SpreadLayoutSpec.AccessOrientation.UNDEFINED ? this.mAccessOrientation : defaultValue;
        }
    }

    /**
     * Builds the spec from the integer codes in meta, with no viewport. PREPAGINATED is the layout
     * used when the RenditionLayout code is outside 0 to 2, and the other fallbacks are AUTO
     * spread, NONE scroll and BOTH access orientation.
     */
    private SpreadLayoutSpec createSpreadLayoutSpec(OpfPackageDocumentJson.OpfItemJson item, OpfPackageDocumentJson.Meta meta) {
        SpreadLayoutSpec.RenditionLayout defaultLayout = SpreadLayoutSpec.RenditionLayout.REFLOWABLE;
        SpreadLayoutSpec.RenditionSpread defaultSpread = SpreadLayoutSpec.RenditionSpread.AUTO;
        SpreadLayoutSpec.AccessScroll defaultScroll = SpreadLayoutSpec.AccessScroll.NONE;
        SpreadLayoutSpec.AccessOrientation defaultOrientation = SpreadLayoutSpec.AccessOrientation.BOTH;
        return this.createDefaultSpreadLayoutSpec(meta, SpreadLayoutSpec.RenditionLayout.PREPAGINATED, defaultSpread, defaultScroll, defaultOrientation, (ViewportProperties)null);
    }

    /**
     * Page side codes 1 to 3 map to LEFT, RIGHT and CENTER; any other code, including 0, gives
     * DEFAULT.
     */
    private SpreadLayoutSpec createDefaultSpreadLayoutSpec(OpfPackageDocumentJson.Meta meta, SpreadLayoutSpec.RenditionLayout spreadDefaultLayout, SpreadLayoutSpec.RenditionSpread defaultSpread, SpreadLayoutSpec.AccessScroll defaultScroll, SpreadLayoutSpec.AccessOrientation defaultOrientation, ViewportProperties defaultViewport) {
        SpreadLayoutSpec.PageSide defaultPageSide = SpreadLayoutSpec.PageSide.DEFAULT;
        SpreadLayoutSpec.PageSide pageSide = defaultPageSide;
        switch(meta.mFixedLayoutSpec.mPageSide) {
            case 1:
                pageSide = SpreadLayoutSpec.PageSide.LEFT;
                break;
            case 2:
                pageSide = SpreadLayoutSpec.PageSide.RIGHT;
                break;
            case 3:
                pageSide = SpreadLayoutSpec.PageSide.CENTER;
        }

        SpreadLayoutSpec.DeviceOrientation deviceOrientation = this.getOrientationFromProperties(meta);
        // getRenditionLayoutFromProperties writes mRenditionLayout, so it must run before the
        // constructor below reads that field. Because of this order, the spec's last argument
        // equals this file's own layout.
        SpreadLayoutSpec.RenditionLayout renditionLayout = this.getRenditionLayoutFromProperties(meta, spreadDefaultLayout);
        SpreadLayoutSpec.RenditionSpread renditionSpread = this.getRenditionSpreadFromProperties(meta, defaultSpread);
        SpreadLayoutSpec.AccessScroll accessScroll = this.getAccessScrollFromProperties(meta, defaultScroll);
        SpreadLayoutSpec.AccessOrientation accessOrientation = this.getAccessOrientationFromProperties(meta, defaultOrientation);
        return new SpreadLayoutSpec(this.mSonyLayoutPageSpread, pageSide, deviceOrientation, defaultViewport, renditionLayout, renditionSpread, accessScroll, accessOrientation, this.mRenditionLayout);
    }

    /**
     * Chooses defaults for a property-string itemref and then resolves each value with the
     * String-based getters.
     */
    private SpreadLayoutSpec createSpreadLayoutSpec(String properties, OpfPackageDocumentJson.OpfItemJson item, ViewportProperties viewportProperties) {
        if (this.mIsSonyLayoutOverflowScroll) {
            return this.createDefaultSpreadLayoutSpec(properties, viewportProperties, SpreadLayoutSpec.RenditionLayout.PREPAGINATED, SpreadLayoutSpec.RenditionSpread.NONE, SpreadLayoutSpec.AccessScroll.BOTH, SpreadLayoutSpec.AccessOrientation.BOTH);
        } else {
            SpreadLayoutSpec.RenditionLayout defaultLayout = SpreadLayoutSpec.RenditionLayout.REFLOWABLE;
            SpreadLayoutSpec.RenditionSpread defaultSpread = SpreadLayoutSpec.RenditionSpread.AUTO;
            SpreadLayoutSpec.AccessScroll defaultScroll = SpreadLayoutSpec.AccessScroll.NONE;
            SpreadLayoutSpec.AccessOrientation defaultOrientation = SpreadLayoutSpec.AccessOrientation.BOTH;
            // A viewport with either dimension positive, for example width 0 and height 768,
            // already makes the default prepaginated; image or packed PDF items and the
            // fixed-layout flag come next.
            if (viewportProperties != null && (viewportProperties.getWidth() > 0.0 || viewportProperties.getHeight() > 0.0)) {
                defaultLayout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
            } else if (item != null && (this.isImageType(item.getMediaType()) || this.isPackagejsonPDF(item.getMediaType()))) {
                defaultLayout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
            } else if (this.mIsSonyLayoutFixedLayout) {
                defaultLayout = SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
            }

            // DOUBLE page spread turns the default spread into BOTH and FULL turns it into NONE;
            // any other value keeps AUTO.
            switch(this.mSonyLayoutPageSpread) {
                case DOUBLE:
                    defaultSpread = SpreadLayoutSpec.RenditionSpread.BOTH;
                    break;
                case FULL:
                    defaultSpread = SpreadLayoutSpec.RenditionSpread.NONE;
            }

            return this.createDefaultSpreadLayoutSpec(properties, viewportProperties, defaultLayout, defaultSpread, defaultScroll, defaultOrientation);
        }
    }

    /**
     * Each value comes from the property list first, falling back to the document-wide fields and
     * then to the given defaults, as each getter decides.
     */
    private SpreadLayoutSpec createDefaultSpreadLayoutSpec(String properties, ViewportProperties defaultViewport, SpreadLayoutSpec.RenditionLayout spreadDefaultLayout, SpreadLayoutSpec.RenditionSpread defaultSpread, SpreadLayoutSpec.AccessScroll defaultScroll, SpreadLayoutSpec.AccessOrientation defaultOrientation) {
        SpreadLayoutSpec.PageSide pageSide = this.getPageSideFromProperties(properties);
        SpreadLayoutSpec.DeviceOrientation deviceOrientation = this.getOrientationFromProperties(properties);
        SpreadLayoutSpec.RenditionLayout renditionLayout = this.getRenditionLayoutFromProperties(properties, spreadDefaultLayout);
        SpreadLayoutSpec.RenditionSpread renditionSpread = this.getRenditionSpreadFromProperties(properties, defaultSpread);
        SpreadLayoutSpec.AccessScroll accessScroll = this.getAccessScrollFromProperties(properties, defaultScroll);
        SpreadLayoutSpec.AccessOrientation accessOrientation = this.getAccessOrientationFromProperties(properties, defaultOrientation);
        return new SpreadLayoutSpec(this.mSonyLayoutPageSpread, pageSide, deviceOrientation, defaultViewport, renditionLayout, renditionSpread, accessScroll, accessOrientation, this.mRenditionLayout);
    }

    /**
     * Returns false only when the name "rendition" is bound exactly to
     * RENDITION_IRI_PREFIX_IGNORABLE, so that one binding is kept out of mPrefixes.
     */
    private boolean isIgnorablePrefixAndUri(String prefixName, String iri) {
        return !prefixName.equals("rendition") || !iri.equals("http://www.idpf.org/vocab/rendition/");
    }

    /**
     * Reads "name: iri" pairs, and at least one space must follow the colon. For example "a: x b:
     * y" stores a to x and b to y, while "a:x" matches nothing. A repeated name keeps its last
     * IRI.
     */
    private void parsePrefixes(String value) {
        if (value != null) {
            Pattern reg = Pattern.compile("(\\S+): +(\\S+)");
            Matcher matcher = reg.matcher(value);

            while(matcher.find()) {
                String prefixName = matcher.group(1);
                String iri = matcher.group(2);
                if (this.isIgnorablePrefixAndUri(prefixName, iri)) {
                    this.mPrefixes.put(prefixName, iri);
                }
            }

        }
    }

    private String extractIRIFromProperty(String property) {
        // 58 is the character code of ':'. A token without one uses DEFAULT_IRI_PREFIX, and a
        // prefix not found in mPrefixes gives null.
        int indexOfColon = property.indexOf(58);
        String baseIRI;
        if (indexOfColon < 0) {
            baseIRI = "http://idpf.org/epub/vocab/package/#";
            return baseIRI;
        } else {
            String prefix = property.substring(0, indexOfColon);
            baseIRI = this.mPrefixes.get(prefix);
            return baseIRI == null ? null : baseIRI;
        }
    }

    /**
     * Returns the text after the first colon, or the whole token when it has none.
     */
    private String extractReferenceFromProperty(String property) {
        int indexOfColon = property.indexOf(58);
        return indexOfColon < 0 ? property : property.substring(indexOfColon + 1);
    }

    /**
     * For example "page-spread-left" expands to DEFAULT_IRI_PREFIX plus "page-spread-left", and
     * "rendition:layout" expands to the IRI bound to "rendition" plus "layout". It returns null
     * when the prefix is unknown.
     */
    private String expandPropertyToIRI(String property) {
        String baseIRI = this.extractIRIFromProperty(property);
        if (baseIRI == null) {
            return null;
        } else {
            String reference = this.extractReferenceFromProperty(property);
            return baseIRI + reference;
        }
    }

    /**
     * Returns true when any token expands to exactly property. Leading whitespace yields an empty
     * first token, which expands to the bare default IRI and so never matches a named property.
     */
    private boolean containedInList(String property, String propertyList) {
        if (propertyList == null) {
            return false;
        } else {
            String[] split = propertyList.split("\\s+");

            for (String s : split) {
                String c = this.expandPropertyToIRI(s);
                if (c != null && c.contentEquals(property)) {
                    return true;
                }
            }

            return false;
        }
    }

    private String getValueFromItemrefProperties(String prefix, String propertyList) {
        // The trailing "-" makes the token a key-value pair. For example, with prefix ending
        // "#spread", the expanded token ending "#spread-none" returns "none". The first matching
        // token wins, and null means no token matched.
        String complexPrefix = prefix + "-";
        if (propertyList == null) {
            return null;
        } else {
            String[] split = propertyList.split("\\s+");

            for (String s : split) {
                String c = this.expandPropertyToIRI(s);
                if (c != null && c.startsWith(complexPrefix)) {
                    return c.substring(complexPrefix.length());
                }
            }

            return null;
        }
    }

    /**
     * Builds a new list on each call, keeping spine order and every ref whose fallback chain
     * reaches a supported media type. The ref itself is added, not the fallback item.
     */
    public List<OpfItemRef> getSpineDefault() {
        List<OpfItemRef> spine = new ArrayList();

        for (OpfItemRef ref : this.mSpine) {
            OpfItemJson item = this.getFallbackItem(ref);
            if (item != null) {
                spine.add(ref);
            }
        }

        return spine;
    }

    public OpfItemRef getToc() {
        return this.mToc;
    }

    public OpfItemJson getNavigationDocumentItem() {
        return this.mNav;
    }

    public OpfItemJson getRichNavigationDocumentItem() {
        return this.mRichNav;
    }

    /**
     * Returns the position of the first linear ref; for example flags [false, false, true] give 2.
     * It returns 0 for an empty spine and also when no ref is linear.
     */
    public static int getStartSpineIndex(List<OpfItemRef> spine) {
        int index = 0;

        for (OpfItemRef ref : spine) {
            if (ref.mIsLinear) {
                return index;
            }
            ++index;
        }

        return 0;
    }

    /**
     * A direct manifest lookup with no fallback walk, so an unsupported item can be returned.
     */
    public OpfItemJson getItem(OpfItemRef ref) {
        return this.mManifest.get(ref.getIdref());
    }

    public OpfItemJson getFallbackItem(OpfItemRef ref) {
        return this.getFallbackItem(ref.mIdref);
    }

    /**
     * Returns the first item along the chain with a supported media type, or null if none has one.
     * Manifest entries built by parseContents have an empty fallback, which no index-derived id
     * equals, so each chain ends after its first item.
     */
    public OpfItemJson getFallbackItem(String id) {
        Iterator fbChainItr = new OpfPackageDocumentJson.FallbackChainIterator(id);

        OpfItemJson item;
        do {
            if (!fbChainItr.hasNext()) {
                return null;
            }

            item = (OpfItemJson)fbChainItr.next();
        } while(!this.isSupportType(item.getMediaType()));

        return item;
    }

    /**
     * Each call returns a fresh iterator, so separate walks do not share seen-id state.
     */
    public Iterator<OpfItemJson> getFallbackChain(String id) {
        return new OpfPackageDocumentJson.FallbackChainIterator(id);
    }

    /**
     * Drains the chain; hasFoundCycle then reports whether the last step reached an id seen
     * earlier in the walk.
     */
    public boolean hasCircularFallbackChain(String id) {
        OpfPackageDocumentJson.FallbackChainIterator fbChainItr = new OpfPackageDocumentJson.FallbackChainIterator(id);

        while(fbChainItr.hasNext()) {
            fbChainItr.next();
        }

        return fbChainItr.hasFoundCycle();
    }

    /**
     * Only refs in getSpineDefault are searched, so unsupported entries never match. The
     * comparison is exact against each item's href, which is the original path when one was given.
     */
    public OpfItemRef findItemRefByHref(String href) {
        for (OpfItemRef ref : this.getSpineDefault()) {
            if (this.findItemByHref(ref, href) != null) {
                return ref;
            }
        }

        return null;
    }

    private boolean isSupportType(String mediaType) {
        // Both image and packed PDF items count as displayable. Empty text, which parseContents
        // gives unknown types, is rejected.
        return mediaType.equals("application/xhtml+xml") || mediaType.equals("application/x-dtbook+xml") || mediaType.equals("text/x-oeb1-document") || mediaType.equals("application/comic") || this.isPackagejsonPDF(mediaType) || mediaType.equals("application/advertisement") || this.isImageType(mediaType);
    }

    private boolean isImageType(String mediaType) {
        return mediaType.equals("image/jpeg") || mediaType.equals("image/png") || mediaType.equals("image/gif") || mediaType.equals("image/svg+xml");
    }

    private boolean isPackagejsonPDF(String mediaType) {
        return mediaType.equals("x-application/x-packedjson+pdf");
    }

    /**
     * Walks the ref's fallback chain and returns the first item whose href equals href exactly, or
     * null when the chain runs out.
     */
    private OpfItemJson findItemByHref(OpfItemRef ref, String href) {
        OpfPackageDocumentJson.FallbackChainIterator fbChainItr = new OpfPackageDocumentJson.FallbackChainIterator(ref.mIdref);

        OpfItemJson candidate;
        do {
            if (!fbChainItr.hasNext()) {
                return null;
            }

            candidate = fbChainItr.next();
        } while(!candidate.getHref().equals(href));

        return candidate;
    }

    /**
     * Returns null when no format accepts the text.
     */
    private Date parseDataString(String dateString) {
        // Try each format from most to least specific
        for (DateFormat format : mDataFormats) {
            try {
                // DateFormat.parse reads from the start and ignores any text left over, so the
                // first format whose pattern fits a prefix wins. For example "2012-05-07T10" fails
                // the minute-bearing patterns and parses with the hour pattern.
                return format.parse(dateString);
            } catch (ParseException e) {
                ;
            }
        }

        return null;
    }

    /**
     * Returns the live map, so changes made by the caller also change later IRI expansion.
     */
    public Map<String, String> getSupportedPrefixes() {
        return this.mPrefixes;
    }

    /**
     * One manifest entry. mFallback holds the id of the next item in its fallback chain and
     * mFallbackType holds the entry's "fallback-type" text, and either may be empty or null.
     */
    public static class OpfItemJson {
        private final String mId;
        private final String mMediaType;
        private final String mHref;
        private final String mFallback;
        private FileLinkInfo mFileLinkInfo;
        private final String mFallbackType;

        public OpfItemJson(String id, String mediaType, String href, String fallback, FileLinkInfo linkInfo, String fbType) {
            this.mId = id;
            this.mMediaType = mediaType;
            this.mHref = href;
            this.mFallback = fallback;
            this.mFileLinkInfo = linkInfo;
            this.mFallbackType = fbType;
        }

        public String getId() {
            return this.mId;
        }

        public String getMediaType() {
            return this.mMediaType;
        }

        public String getHref() {
            return this.mHref;
        }

        public String getFallback() {
            return this.mFallback;
        }

        public OpfPackageDocumentJson.FileLinkInfo getFileLinkInfo() {
            return this.mFileLinkInfo;
        }

        public String getFallbackType() {
            return this.mFallbackType;
        }
    }

    /**
     * One spine entry, where mIdref keys into the manifest. The shorter constructors default to
     * non-linear and SpreadLayoutSpec.DEFAULT, whereas parseContents passes linearity and a spec
     * that may be null.
     */
    public static class OpfItemRef {
        private final String mId;
        private final String mIdref;
        private final boolean mIsLinear;
        private final SpreadLayoutSpec mSpreadLayoutSpec;

        public OpfItemRef(String id, String idref) {
            this(id, idref, false);
        }

        public OpfItemRef(String id, String idref, boolean linear) {
            this(id, idref, linear, SpreadLayoutSpec.DEFAULT);
        }

        public OpfItemRef(String id, String idref, boolean linear, SpreadLayoutSpec spreadLayoutSpec) {
            this.mId = id;
            this.mIdref = idref;
            this.mIsLinear = linear;
            this.mSpreadLayoutSpec = spreadLayoutSpec;
        }

        public String getId() {
            return this.mId;
        }

        public String getIdref() {
            return this.mIdref;
        }

        public boolean getIsLinear() {
            return this.mIsLinear;
        }

        public SpreadLayoutSpec getSpreadLayoutSpec() {
            return this.mSpreadLayoutSpec;
        }
    }

    public static class ImageRefs {
        private final ArrayList<OpfPackageDocumentJson.ImageRef> mImageRefs = new ArrayList();

        public void add(OpfPackageDocumentJson.ImageRef imageRef) {
            this.mImageRefs.add(imageRef);
        }
    }

    public static class PageLinkInfo {
        private final ArrayList<OpfPackageDocumentJson.ImageRef> mImageRefs = new ArrayList();
        private final ArrayList<OpfPackageDocumentJson.LinkListItem> mLinkList = new ArrayList();
    }

    /**
     * The list is public and mutable, and it may hold nulls for pages that had no "Page" object.
     */
    public static class PageLinkInfoList {
        public final ArrayList<OpfPackageDocumentJson.PageLinkInfoItem> mPageLinkInfoList = new ArrayList();

        public void add(OpfPackageDocumentJson.PageLinkInfoItem page) {
            this.mPageLinkInfoList.add(page);
        }

        public ArrayList<OpfPackageDocumentJson.PageLinkInfoItem> getPageLinkInfoList() {
            return this.mPageLinkInfoList;
        }
    }

    /**
     * Link and geometry data for one page of a file. Any of the rectangles can be null when its
     * key was missing, and the link array can hold nulls.
     */
    public static class PageLinkInfoItem {
        private final Rectangle mContentArea;
        private final OpfPackageDocumentJson.ListItem[] mLinkList;
        private final int mNo;
        private final Rectangle mRect;
        private final double mShirink;
        private final Rectangle mSize;

        public PageLinkInfoItem(Rectangle contentArea, OpfPackageDocumentJson.ListItem[] linkList, int no, Rectangle rect, double shirink, Rectangle size) {
            this.mContentArea = contentArea;
            this.mLinkList = linkList;
            this.mNo = no;
            this.mRect = rect;
            this.mShirink = shirink;
            this.mSize = size;
        }

        /**
         * The first link containing the point wins, in LinkList order, and null means no link was
         * hit. Missing entries and links without a Rect never match.
         */
        public String getHref(int x, int y) {
            for (OpfPackageDocumentJson.ListItem item : this.mLinkList) {
                if (item != null && item.isTarget(x, y)) {
                    return item.getHref();
                }
            }

            return null;
        }

        /**
         * Uses the same first-hit order as getHref, so for one point both methods describe the
         * same link.
         */
        public Rectangle getRect(int x, int y) {
            for (OpfPackageDocumentJson.ListItem item : this.mLinkList) {
                if (item != null && item.isTarget(x, y)) {
                    return item.getRect();
                }
            }

            return null;
        }

        /**
         * Missing entries and links without a Rect are skipped. The result is null only when
         * mLinkList is null.
         */
        public Rectangle[] getLinkList() {
            if (this.mLinkList == null) {
                return null;
            } else {
                ArrayList result = new ArrayList();

                for (OpfPackageDocumentJson.ListItem item : this.mLinkList) {
                    Rectangle rect = item != null ? item.getRect() : null;
                    if (rect != null) {
                        result.add(rect);
                    }
                }

                Rectangle[] rectResults = new Rectangle[0];
                return (Rectangle[])result.toArray(rectResults);
            }
        }

        /**
         * These getters return null when the matching key was missing from the page object.
         */
        public Rectangle getContentArea() {
            return this.mContentArea;
        }

        public Rectangle getRect() {
            return this.mRect;
        }

        public Rectangle getSize() {
            return this.mSize;
        }

        public OpfPackageDocumentJson.ListItem[] getListItems() {
            return this.mLinkList;
        }
    }

    /**
     * One clickable area on a page. The href has already been prefixed with the owning file's
     * directory when it was relative.
     */
    public static class ListItem {
        private final String mHref;
        private final Rectangle mRect;

        public ListItem(String href, Rectangle rect) {
            this.mHref = href;
            this.mRect = rect;
        }

        /**
         * Returns false without a Rect; parseRect gives null when the Link object has none.
         */
        public boolean isTarget(int x, int y) {
            return this.mRect != null && this.mRect.contains(x, y);
        }

        public Rectangle getRect() {
            return this.mRect;
        }

        public String getHref() {
            return this.mHref;
        }

        /**
         * @throws IllegalArgumentException the href is no valid URI reference
         */
        public URI getUri() {
            return URI.create(this.mHref);
        }
    }

    public static class LinkListItem {
        private final OpfPackageDocumentJson.LinkInfo mLink;
        private final int mNo;
        private final Rectangle mRect;
        private final int mShirink;
        private final Rectangle mSize;

        public LinkListItem(OpfPackageDocumentJson.LinkInfo link, int no, Rectangle rect, int shirink, Rectangle size) {
            this.mLink = link;
            this.mNo = no;
            this.mRect = rect;
            this.mShirink = shirink;
            this.mSize = size;
        }
    }

    public static class LinkInfo {
        private final String mHref;
        private final Rectangle mRect;

        public LinkInfo(String href, Rectangle rect) {
            this.mHref = href;
            this.mRect = rect;
        }
    }

    public static class ImageRef {
        private static String mOriginalFilePath;
        private static Rectangle mRect;

        public ImageRef(String originalFilePath, Rectangle rect) {
            mOriginalFilePath = originalFilePath;
            mRect = rect;
        }
    }

    /**
     * May hold null entries for malformed items, in input order.
     */
    public static class PageToBookmark {
        private final ArrayList<OpfPackageDocumentJson.PageToBookmarkItem> mPageToBookmark = new ArrayList();

        public void add(OpfPackageDocumentJson.PageToBookmarkItem pageToBookmarkItem) {
            this.mPageToBookmark.add(pageToBookmarkItem);
        }
    }

    public static class IdToPage {
    }

    /**
     * Holds the entries in input order; an entry that fails to parse ends the collection early.
     */
    public static class BookmarkPositionToPage {
        private final ArrayList<OpfPackageDocumentJson.BookmarkPositionToPageItem> mBookmarkPositionToPageArray = new ArrayList();

        public void addBookmarkPositionToPageItem(OpfPackageDocumentJson.BookmarkPositionToPageItem item) {
            this.mBookmarkPositionToPageArray.add(item);
        }
    }

    /**
     * Abstract SAX handler that collects the text of elements named mTagName and reports each one
     * trimmed through onFindCharactors. Matching uses localName, so it depends on a
     * namespace-aware parser.
     */
    private abstract static class SimpleCharactorsHandler extends DefaultHandler {
        private final String mTagName;
        private StringBuffer mBuffer;
        private boolean mIsActive;

        private SimpleCharactorsHandler(String tagName) {
            this.mTagName = tagName;
            this.mIsActive = true;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // A nested element with the same name does not restart the buffer. Its end tag then
            // reports the text gathered so far and clears the buffer, so the rest of the outer
            // element's text is lost.
            if (this.mIsActive && localName.equals(this.mTagName) && this.mBuffer == null) {
                this.mBuffer = new StringBuffer();
            }

        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Text from nested child elements is appended too, as long as a capture is open.
            if (this.mBuffer != null) {
                this.mBuffer.append(ch, start, length);
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals(this.mTagName) && this.mBuffer != null) {
                // Trims only spaces, newlines, carriage returns and tabs at both ends; for example
                // "\n  Title \t" becomes "Title".
                String value = this.mBuffer.toString().replaceAll("^[ \\n\\r\\t]+|[ \\n\\r\\t]+$", "");
                this.onFindCharactors(value);
                this.mBuffer = null;
            }

        }

        /**
         * Stops new captures only; a capture already open still completes at its end tag.
         */
        protected void deactivate() {
            this.mIsActive = false;
        }

        protected abstract void onFindCharactors(String value);
    }

    /**
     * Everything parsed from one per-file JSON block. It is looked up by file name in
     * parseContents, and its fields can be null when the matching key was missing.
     */
    private class Meta {
        public OpfPackageDocumentJson.BookmarkPositionToPage mBookmarkPositionToPage;
        public OpfPackageDocumentJson.FileLinkInfo mFileLinkInfo;
        public OpfPackageDocumentJson.IdToPage mIdToPage;
        public OpfPackageDocumentJson.PageToBookmark mPageToBookmark;
        public OpfPackageDocumentJson.FixedLayoutSpec mFixedLayoutSpec;
        public boolean mIsLinear;

        public Meta(OpfPackageDocumentJson.BookmarkPositionToPage bookmarkPositionToPage, OpfPackageDocumentJson.FileLinkInfo fileLinkInfo, OpfPackageDocumentJson.IdToPage idToPage, OpfPackageDocumentJson.PageToBookmark pageToBookmark, OpfPackageDocumentJson.FixedLayoutSpec fixedLayoutSpec, boolean isLinear) {
            this.mBookmarkPositionToPage = bookmarkPositionToPage;
            this.mFileLinkInfo = fileLinkInfo;
            this.mIdToPage = idToPage;
            this.mPageToBookmark = pageToBookmark;
            this.mFixedLayoutSpec = fixedLayoutSpec;
            this.mIsLinear = isLinear;
        }
    }

    public static class BookmarkPositionToPageItem {
        private final int mNodeNo;
        private final int mOffset;
        private final int mPrevPageNo;

        public BookmarkPositionToPageItem(int nodeNo, int offset, int prevPageNo) {
            this.mNodeNo = nodeNo;
            this.mOffset = offset;
            this.mPrevPageNo = prevPageNo;
        }
    }

    /**
     * mPageCount comes from "PageCount" and is 0 when that key is missing.
     */
    public static class FileLinkInfo {
        private final int mPageCount;
        private final OpfPackageDocumentJson.PageLinkInfoList mPageLinkInfoList;

        public FileLinkInfo(int pageCount, OpfPackageDocumentJson.PageLinkInfoList pageLinkInfoList) {
            this.mPageCount = pageCount;
            this.mPageLinkInfoList = pageLinkInfoList;
        }

        public OpfPackageDocumentJson.PageLinkInfoList getPageLinkInfoList() {
            return this.mPageLinkInfoList;
        }
    }

    /**
     * Raw integer codes from the JSON, turned into enum values only by the Meta-based getters; a
     * field that was missing holds 0.
     */
    public static class FixedLayoutSpec {
        private final int mPageSide;
        private final int mRenditionLayout;
        private final int mDeviceOrientation;
        private final int mRenditionSpread;
        private final int mAccessOrientation;
        private final int mAccessScroll;

        public FixedLayoutSpec(int pageSide, int renditionLayout, int deviceOrientation, int renditionSpread, int accessOrientation, int accessScroll) {
            this.mPageSide = pageSide;
            this.mRenditionLayout = renditionLayout;
            this.mDeviceOrientation = deviceOrientation;
            this.mRenditionSpread = renditionSpread;
            this.mAccessOrientation = accessOrientation;
            this.mAccessScroll = accessScroll;
        }
    }

    public static class PageToBookmarkItem {
        private final int mNodeId;
        private final int mOffset;
        private final String mBookmarkString;

        public PageToBookmarkItem(int mNodeId, int mOffset, String mBookmarkString) {
            this.mNodeId = mNodeId;
            this.mOffset = mOffset;
            this.mBookmarkString = mBookmarkString;
        }
    }

    /**
     * Follows mFallback ids through mManifest from a start id, remembering the ids it has seen so
     * that a cycle ends the walk. The chain also ends at a null fallback or at a fallback id with
     * no manifest entry.
     */
    private class FallbackChainIterator implements Iterator<OpfItemJson> {
        private final Set<String> mSeenIds;
        private OpfItemJson mNextItem;
        private boolean mHasFoundCycle;

        private FallbackChainIterator(String startId) {
            this.mSeenIds = new HashSet();
            this.mSeenIds.add(startId);
            this.mHasFoundCycle = false;
            // An unknown start id makes hasNext false at once.
            this.mNextItem = OpfPackageDocumentJson.this.mManifest.get(startId);
        }

        public boolean hasNext() {
            return this.mNextItem != null;
        }

        public OpfItemJson next() {
            OpfItemJson currentItem = this.mNextItem;
            if (currentItem == null) {
                // Calling next past the end returns null instead of throwing
                // NoSuchElementException.
                return null;
            } else {
                String fb = currentItem.mFallback;
                // The flag is overwritten on every step, so it reflects only the most recent one.
                // For example, with A falling back to B and B to A, the second call returns B,
                // finds A already seen, sets the flag and ends the walk.
                this.mHasFoundCycle = this.mSeenIds.contains(fb);
                if (fb != null && !this.mHasFoundCycle) {
                    this.mNextItem = OpfPackageDocumentJson.this.mManifest.get(fb);
                    this.mSeenIds.add(fb);
                } else {
                    this.mNextItem = null;
                }

                return currentItem;
            }
        }

        /**
         * The chain is read-only; removal always throws.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasFoundCycle() {
            return this.mHasFoundCycle;
        }
    }
}
