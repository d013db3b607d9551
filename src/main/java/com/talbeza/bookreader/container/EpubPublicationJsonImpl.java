/*
 * Exposes a publication whose package document is JSON, read through a StreamOpener at a path
 * checked to be relative at construction. Most metadata getters first call openPackageDocument,
 * which parses the root file once into mPackageDocument and remembers the outcome, then delegate
 * to that object and fall back to empty arrays or null when loading failed. Spine, manifest and
 * navigation entries are wrapped in small immutable value classes whose hrefs are resolved against
 * the package document path and kept only when the result is a plain relative path. Navigation
 * lists are re-read from the raw root file on every call, while rich navigation items come from a
 * separate document named in the package.
 */
package com.talbeza.bookreader.container;

import android.net.Uri;

import com.talbeza.bookreader.container.OpfPackageDocumentJson.FileLinkInfo;
import com.talbeza.bookreader.container.OpfPackageDocumentJson.OpfItemJson;
import com.talbeza.bookreader.container.OpfPackageDocumentJson.OpfItemRef;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of EpubPublication backed by a JSON package document.
 */
class EpubPublicationJsonImpl implements EpubPublication {
    /** StreamOpener for opening root file etc. */
    protected StreamOpener mStreamOpener;

    /** ID (or the path itself) of the root file of this publication. */
    private final String mPackageDocumentId;

    /** Path to the root file (package document). */
    private final URI mPackageDocumentPath;

    /** Package document object which represents this publication. */
    protected OpfPackageDocumentJson mPackageDocument;
    /**
     * Set before the first parse attempt so a failed read is not retried; true together with a
     * null mPackageDocument means the document could not be loaded.
     */
    private boolean mPackageDocumentOpened = false;

    /**
     * Immutable navigation entry; the constructor rejects a null caption and a negative nest
     * level, and copies the types list so later changes by the caller have no effect.
     */
    public static class NavigationItemImpl implements EpubNavigationItem {
        private final String mCaption;
        private final Uri mUri;
        private final int mNestLevel;
        private final List<String> mTypes;
        private final boolean mIsHidden;

        NavigationItemImpl(String caption, URI uri, int nestLevel,
                           List<String> types, boolean isHidden) {
            if (caption == null) {
                throw new NullPointerException();
            }
            if (nestLevel < 0) {
                throw new IllegalArgumentException();
            }
            mCaption = caption;
            // The java.net.URI is converted through its ASCII form into an android Uri; a null URI
            // stays null.
            mUri = (uri == null) ? null : Uri.parse(uri.toASCIIString());
            mNestLevel = nestLevel;
            mTypes = toUnmodifiableList(types);
            mIsHidden = isHidden;
        }

        @Override
        public String getCaption() { return mCaption; }

        @Override
        public Uri getUri() { return mUri; }

        @Override
        public int getNestLevel() { return mNestLevel; }

        @Override
        public String[] getTypes() {
            // A fresh array is built on each call, so callers cannot change the stored list.
            String[] types = new String[mTypes.size()];
            return mTypes.toArray(types);
        }

        @Override
        public boolean isHidden() { return mIsHidden; }
    }

    /**
     * The heading may be null here; items and types become empty lists when null or empty lists
     * are passed.
     */
    public static final class EpubNavigationListImpl implements EpubNavigationList {
        private final String mHeading;
        private final List<? extends EpubNavigationItem> mItems;
        private final List<String> mTypes;

        EpubNavigationListImpl(String heading,
                          List<? extends EpubNavigationItem> items,
                          List<String> types) {
            mHeading = heading;
            mItems = toUnmodifiableList(items);
            mTypes = toUnmodifiableList(types);
        }

        @Override
        public String getHeading() {
            return mHeading;
        }

        @Override
        public EpubNavigationItem[] getItems() {
            EpubNavigationItem[] items = new EpubNavigationItem[mItems.size()];
            return mItems.toArray(items);
        }

        @Override
        public String[] getTypes() {
            String[] types = new String[mTypes.size()];
            return mTypes.toArray(types);
        }
    }

    /**
     * The path is the href resolved against the package document and may be null when that result
     * is not a plain relative path, while the href keeps the raw manifest value.
     */
    private static class ManifestItemImpl implements ManifestItem {
        private final String mId;
        private final String mPath; // valid path in container
        private final String mHref; // may be a fragment or a query
        private final String mMediaType;
        private final FileLinkInfo mFileLinkInfo;

        ManifestItemImpl(String id, String path, String href, String mediaType, FileLinkInfo fileLinkInfo) {
            mId = id;
            mPath = path;
            mHref = href;
            mMediaType = mediaType;
            mFileLinkInfo = fileLinkInfo;
        }

        @Override
        public String getId() { return mId; }

        @Override
        public String getPath() { return mPath; }

        @Override
        public String getHref() { return mHref; }

        @Override
        public String getMediaType() { return mMediaType; }

        @Override
        public Object getFileLinkInfo() { return mFileLinkInfo; }
    }

    /**
     * Every argument is required; a null one raises IllegalArgumentException naming it, and both
     * URIs are stored as android Uri values built from their ASCII form.
     */
    public static class RichNavigationItemImpl implements RichNavigationItem {
        private final String mTitle;
        private final List<String> mCreators;
        private final String mIdentifier;
        private final Uri mThumbnailUri;
        private final Uri mUri;

        RichNavigationItemImpl(String title, List<String> creators, String identifier,
                               URI thumbnailUri, URI uri) {
            // Check arguments.
            if (title == null) {
                throw new IllegalArgumentException("title must be non-null");
            }
            mTitle = title;
            if (creators == null) {
                throw new IllegalArgumentException("creators must be non-null");
            }
            mCreators = toUnmodifiableList(creators);
            if (identifier == null) {
                throw new IllegalArgumentException("identifier must be non-null");
            }
            mIdentifier = identifier;
            if (thumbnailUri == null) {
                throw new IllegalArgumentException("thumbnailUri must be non-null");
            }
            mThumbnailUri = Uri.parse(thumbnailUri.toASCIIString());
            if (uri == null) {
                throw new IllegalArgumentException("uri must be non-null");
            }
            mUri = Uri.parse(uri.toASCIIString());
        }

        @Override
        public String getTitle() { return mTitle; }

        @Override
        public String[] getCreators() {
            String[] creators = new String[mCreators.size()];
            return mCreators.toArray(creators);
        }

        @Override
        public String getIdentifier() { return mIdentifier; }

        @Override
        public Uri getThumbnailUri() { return mThumbnailUri; }

        @Override
        public Uri getUri() { return mUri; }
    }


    /**
     * Inner class so fallback lookups reach the enclosing publication; in this file these are
     * created only in getSpineList, after the package document has been opened, which lets
     * hasCircularFallbackChain use mPackageDocument directly.
     */
    protected class SpineItemRefImpl implements SpineItemRef {
        private final String mId;
        /** Valid path to the resource pointed by this spine item, relative to the root directory of this publication. */
        private final String mHref;
        private final String mMediaType;
        private final SpreadLayoutSpec mSpreadLayoutSpec;
        private final int mCfiIndex;
        private final String mIdref;
        private final boolean mIsLinear;
        private final String mFallbackType;

        SpineItemRefImpl(String id, String href, String mediaType,
                         SpreadLayoutSpec spreadLayoutSpec, int cfiIndex, String idref,
                         boolean isLinear, String fallbackType) {
            mId = id;
            mHref = href;
            mMediaType = mediaType;
            mSpreadLayoutSpec = spreadLayoutSpec;
            mCfiIndex = cfiIndex;
            mIdref = idref;
            mIsLinear = isLinear;
            mFallbackType = fallbackType;
        }

        @Override
        public String getId() { return mId; }

        @Override
        public String getHref() { return mHref; }

        @Override
        public String getMediaType() { return mMediaType; }

        @Override
        public SpreadLayoutSpec getSpreadLayoutSpec() { return mSpreadLayoutSpec; }

        @Override
        public int getCfiIndex() { return mCfiIndex; }

        @Override
        public ManifestItem[] getFallbackChain() {
            // Builds a new ManifestItem array for the idref on every call.
            return EpubPublicationJsonImpl.this.getFallbackChain(mIdref);
        }

        @Override
        public boolean hasCircularFallbackChain() {
            return mPackageDocument.hasCircularFallbackChain(mIdref);
        }

        @Override
        public boolean isLinear() { return mIsLinear; }

        @Override
        public String getFallbackType() { return mFallbackType; }

        @Override
        public String getIdRef() { return mIdref; }

        @Override
        public ManifestItem getManifestItem() {
            // Look for this item in its fallback chain; otherwise use the first entry.
            ManifestItem[] itemChain = getFallbackChain();
            // The chain entry whose id equals this spine entry's id is returned; when none
            // matches, the first entry of the chain is used.
            for (ManifestItem item: itemChain) {
                if (item.getId().equals(mId)) {
                    return item;
                }
            }
            return itemChain[0];
        }

        @Override
        public DynamicAdvertisement getDynamicAdvertisement() {
            return null;
        }
    }

    @Override
    public InputStream getCoverImage() {
        // An unreadable package document gives null rather than an exception.
        if (!openPackageDocument()) {
            return null;
        }
        List<OpfItemRef> spineList = mPackageDocument.getSpineDefault();
        if (spineList.isEmpty()) {
            return null;
        }
        // The first itemref (in the spine) refers to the cover file
        // of a well-formed EPUB file.
        OpfItemRef firstItemRef = spineList.get(0);
        OpfItemJson firstItem = mPackageDocument.getItem(firstItemRef);
        String href = firstItem.getHref();
        try {
            // The href is resolved against the package document path, so "OEBPS/content.opf" with
            // "images/cover.jpg" gives "OEBPS/images/cover.jpg"; a malformed href makes resolve
            // throw IllegalArgumentException, which, like a failed open, yields null.
            URI fullPath = mPackageDocumentPath.resolve(href);
            return mStreamOpener.openContent(toValidPathString(fullPath));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String[] getTitles() {
        if (!openPackageDocument()) {
            return new String[0];
        }
        return mPackageDocument.getTitles();
    }

    @Override
    public String[] getLanguages() {
        // Languages are not provided by this implementation.
        return new String[0];
    }

    @Override
    public String[] getCreators() {
        if (!openPackageDocument()) {
            return new String[0];
        }
        return mPackageDocument.getCreators();
    }

    @Override
    public Date getDefaultDate() {
        if (!openPackageDocument()) {
            return null;
        }
        return mPackageDocument.getDefaultDate();
    }

    @Override
    public SpineItemRef[] getSpineList() {
        if (!openPackageDocument()) {
            return new SpineItemRef[0];
        }
        List<OpfItemRef> spinelist = mPackageDocument.getSpineDefault();
        SpineItemRef[] spinelist_array = new SpineItemRef[spinelist.size()];
        int i = 0;
        for(OpfItemRef itemref : spinelist) {
            // The href, media type and fallback type come from the item getFallbackItem returns
            // for the itemref, while the id, idref, layout and linearity come from the itemref
            // itself.
            OpfItemJson item = mPackageDocument.getFallbackItem(itemref);
            String id = itemref.getId();
            String idref = itemref.getIdref();
            // Null when the item href resolves to something other than a plain relative path, for
            // example one carrying a query or fragment.
            String full_path = getItemFullPath(item);
            String mediaType = item.getMediaType();
            SpreadLayoutSpec spreadLayoutSpec = itemref.getSpreadLayoutSpec();
            i++;
            // i is incremented first, so indexes are even numbers starting at 2: the first spine
            // entry gets 2, the third gets 6.
            int cfi_index = 2 * i;
            boolean is_linear = itemref.getIsLinear();
            String fallbackType = item.getFallbackType();
            spinelist_array[i-1] = new SpineItemRefImpl(
                id, full_path, mediaType, spreadLayoutSpec, cfi_index, idref, is_linear, fallbackType);
        }
        return spinelist_array;
    }

    @Override
    public int getStartSpineIndex() {
        if (!openPackageDocument()) {
            return 0;
        }
        // 0 is also the result when the package document cannot be read.
        return OpfPackageDocumentJson.getStartSpineIndex(mPackageDocument.getSpineDefault());
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        if (!openPackageDocument()) {
            return null;
        }
        return mPackageDocument.getPageProgressionDirection();
    }

    @Override
    public ContentScrollDirection getContentScrollDirection() {
        if (!openPackageDocument()) {
            return null;
        }
        return mPackageDocument.getContentScrollDirection();
    }

    @Override
    public EpubNavigationList[] getEpubNavigationLists() {
        List<? extends EpubNavigationList> list = null;
        // The root file is read again here instead of using mPackageDocument; try-with-resources
        // closes the stream.
        try (InputStream oebpsRoot = openOebpsRootFile()){
            if (oebpsRoot == null) {
                return new EpubNavigationList[0];
            }
            String rootName = getRootName();
            // The whole file is decoded as UTF-8; the lists sit in the "nav-lists" array of the
            // object keyed by the root name, and a missing key makes getJSONObject or getJSONArray
            // throw JSONException.
            String oepbsRootString = new String(ByteStreams.toByteArray(oebpsRoot), StandardCharsets.UTF_8);
            JSONObject jsonObject = new JSONObject(oepbsRootString);
            JSONArray navLists = jsonObject.getJSONObject(rootName).getJSONArray("nav-lists");
            JsonNavigationParser jsonNavigationParser = new JsonNavigationParser();
            list = jsonNavigationParser.parse(navLists);
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        // Read and JSON errors are swallowed above and leave list null, so any failure yields an
        // empty array.
        if (list == null) {
            return new EpubNavigationList[0];
        }
        EpubNavigationList[] result = new EpubNavigationList[list.size()];
        return list.toArray(result);
    }

    @Override
    public EpubNavigationList getEpubNavigationList(String type) {
        // Returns the first list, in parse order, having any type equal to the requested one; each
        // call re-reads and re-parses the root file through getEpubNavigationLists.
        for (EpubNavigationList navList: getEpubNavigationLists()) {
            for (String _type: navList.getTypes()) {
                if (_type.contentEquals(type)) {
                    return navList;
                }
            }
        }
        return null;
    }

    @Override
    public EpubNavigationItem[] getNavigationItems() {
        // Only the list typed "toc" is used; without one the result is empty.
        EpubNavigationList toc = getEpubNavigationList("toc");
        if (toc != null) {
            return toc.getItems();
        }
        return new EpubNavigationItem[0];
    }

    @Override
    public NavPoint[] getNavPoints() {
        // NavPoints are not provided by this implementation.
        return new NavPoint[0];
    }

    @Override
    public String getRichNavigationDocumentPath() {
        // Null when the package has no rich navigation item or the resolved path is not a plain
        // relative path, since toValidPathString returns null for a null URI.
        return toValidPathString(getRichNavigationDocumentUri());
    }

    @Override
    public RichNavigationItem[] getRichNavigationItems() {
        String richNavigationDocumentPath = getRichNavigationDocumentPath();
        if (richNavigationDocumentPath == null) {
            return new RichNavigationItem[0];
        }
        List<RichNavigationItem> items = null;
        try (InputStream metadata =
                     mStreamOpener.openContent(richNavigationDocumentPath)
        ) {
            // The filter takes the document URI, not its path string, so thumbnail references
            // resolve under the images directory next to that document.
            RelativeUriFilter filter
                    = new RelativeUriFilter(getRichNavigationDocumentUri());
            MetadataParser metadataParser = new MetadataParser(filter);
            items = metadataParser.parse(metadata);
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        // Open and parse errors above leave items null, so failures and an empty result both give
        // an empty array.
        if (items == null || items.size() == 0) {
            return new RichNavigationItem[0];
        }
        RichNavigationItem[] result = new RichNavigationItem[items.size()];
        return items.toArray(result);
    }


    @Override
    public String getNavigationDocumentPath() {
        return null;
    }

    @Override
    public String getEbpajGuide() {
        return null;
    }

    @Override
    public String getEbpajGuideVersion() {
        return null;
    }

    @Override
    public String getPath() {
        // Returns the validated relative path in the raw string form it was given to the
        // constructor.
        return mPackageDocumentPath.toString();
    }

    @Override
    public List<String> getAccessMetaProperties(String name) {
        if (!openPackageDocument()) {
            return new ArrayList<>();
        }
        return mPackageDocument.getAccessMetaProperties(name);
    }

    @Override
    public OpfPackageDocumentBase getOpfPackageDocument() {
        if (!openPackageDocument()) {
            return null;
        }
        return mPackageDocument;
    }

    /**
     * Null when the href is not valid URI syntax; otherwise it is resolved against the package
     * document path, so hrefs are relative to the directory holding the package document.
     */
    private URI getItemFullPathUri(OpfItemJson item) {
        URI relativePath;
        try {
            relativePath = new URI(item.getHref());
        } catch (URISyntaxException e) {
            return null;
        }
        return mPackageDocumentPath.resolve(relativePath);
    }

    /**
     * Null when the URI is null or not a plain relative path without query or fragment; otherwise
     * the decoded path.
     */
    private String getItemFullPath(OpfItemJson item) {
        return toValidPathString(getItemFullPathUri(item));
    }

    public FileLinkInfo getFileLinkInfo() {
        return null;
    }

    /**
     * Returns the ID of root file
     */
    protected String getRootName() {
        return mPackageDocumentId;
    }

    /**
     * Opens the root file of this publication.
     * @return InputStream for contents of the root file, or {@code null} on error.
     * @throws IOException
     */
    protected InputStream openOebpsRootFile() throws IOException {
        // The decoded path of the package document URI is used as the container path.
        return mStreamOpener.openContent(mPackageDocumentPath.getPath());
    }

    /** Reads the package document and stores into mPackageDocument. This is done lazily, only once. */
    protected boolean openPackageDocument() {
        // Later calls report the first result without retrying.
        if (mPackageDocumentOpened) {
            return mPackageDocument != null;
        }
        mPackageDocumentOpened = true;
        try {
            // A null stream leaves mPackageDocument null and an IOException is swallowed, so both
            // cases make this and every later call return false.
            InputStream is = openOebpsRootFile();
            if (is != null) {
                String root = getRootName();
                mPackageDocument = new OpfPackageDocumentJson(is, root);
            }
        } catch (IOException e) {
        }
        return mPackageDocument != null;
    }

    private URI getRichNavigationDocumentUri() {
        if (!openPackageDocument()) {
            return null;
        }
        // A package with no rich navigation item yields a null URI.
        OpfItemJson item = mPackageDocument.getRichNavigationDocumentItem();
        return (item == null) ? null : getItemFullPathUri(item);
    }

    /**
     * Walks the chain iterator from the package document and wraps each item as a ManifestItemImpl
     * carrying both the resolved path and the raw href; an unreadable package gives an empty
     * array.
     */
    public ManifestItem[] getFallbackChain(String id) {
        if (!openPackageDocument()) {
            return new ManifestItem[0];
        }
        Iterator<OpfItemJson> chain = this.mPackageDocument.getFallbackChain(id);
        List<ManifestItem> resultList = new ArrayList<ManifestItem>();
        while(chain.hasNext()) {
            OpfItemJson item_fallback = chain.next();

            String id_fallback = item_fallback.getId();
            String full_path_fallback = getItemFullPath(item_fallback);
            String href_fallback = item_fallback.getHref();
            String mediaType_fallback = item_fallback.getMediaType();
            FileLinkInfo fileLinkInfo_fallback = item_fallback.getFileLinkInfo();

            ManifestItem manifest = new ManifestItemImpl(id_fallback, full_path_fallback, href_fallback, mediaType_fallback, fileLinkInfo_fallback);
            resultList.add(manifest);
        }
        return resultList.toArray(new ManifestItem[0]);
    }

    /**
     * Null or empty input gives the shared immutable empty list; otherwise the list is copied
     * before wrapping, so later changes to the argument do not show through.
     */
    public static <T> List<T> toUnmodifiableList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        list = new ArrayList<>(list);
        return Collections.unmodifiableList(list);
    }

    /**
     * A path failing validation, for example "/content.opf" or one with a fragment, is reported as
     * FileNotFoundException with the URISyntaxException as cause; the package document itself is
     * not read here.
     */
    EpubPublicationJsonImpl(StreamOpener streamOpener, String packageDocumentId,
                        String packageDocumentPath) throws IOException {
        mStreamOpener = streamOpener;
        mPackageDocumentId = packageDocumentId;
        try {
            mPackageDocumentPath = validatePath(packageDocumentPath);
        } catch (URISyntaxException e) {
            IOException ioe = new FileNotFoundException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    private static URI validatePath(String path) throws URISyntaxException {
        final URI uri = new URI(path);
        if (!isValidPath(uri)) {
            throw new URISyntaxException(path, "Root file path must be a relative path");
        }
        return uri;
    }

    /**
     * Returns the decoded path, so "a%20b.xhtml" becomes "a b.xhtml"; null for a null URI or one
     * that is not a plain relative path.
     */
    private static String toValidPathString(URI rawPath) {
        if (!isValidPath(rawPath)) {
            return null;
        }
        return rawPath.getPath();
    }

    /**
     * Accepts "OEBPS/content.opf" but rejects "content.opf?x=1" and "content.opf#top".
     */
    private static boolean isValidPath(URI path) {
        return isRelativeUri(path)
                && path.getRawQuery() == null
                && path.getRawFragment() == null;
    }

    /**
     * Returns true if {@code uri} is a non-null relative reference without authority
     * whose path does not start with "/".
     */
    private static boolean isRelativeUri(URI uri) {
        if (uri == null) {
            return false;
        }
        if (uri.isAbsolute()) {
            return false;
        }
        if (uri.getRawAuthority() != null) {
            return false;
        }
        // "file:a.opf" fails as absolute, "//host/a" through its authority, and "/a.opf" through
        // its leading slash.
        return uri.getRawPath() != null && !uri.getRawPath().startsWith("/");
    }

    /**
     * Rewrites URIs handed over by the metadata parser: unparsable ones become null, an empty
     * reference becomes the images base, thumbnailUrl values are resolved against that base, and
     * all others are returned unchanged.
     */
    private static final class RelativeUriFilter implements UriFilter {
        // Note that the base URI is NOT the base URI of the rich navigation document,
        // because we place images under "/images/", not just "".
        private final URI mBaseUri;
        RelativeUriFilter(URI baseUri) {
            if (baseUri == null) {
                throw new NullPointerException();
            }
            // With a document URI "OEBPS/rich.json" the base becomes "OEBPS/images/".
            this.mBaseUri = baseUri.resolve("images/");
        }

        @Override
        public URI filterWithKey(String uri, String key) {
            URI parsedUri;
            try {
                parsedUri = new URI(uri);
            } catch (URISyntaxException e) {
                return null;
            }
            // An empty relative reference maps to the base URI
            String path = parsedUri.getRawPath();
            // Only a reference with an empty path and no scheme, authority, query or fragment
            // counts as empty.
            if (path != null && path.length() == 0
                    && parsedUri.getScheme() == null
                    && parsedUri.getRawAuthority() == null
                    && parsedUri.getRawQuery() == null
                    && parsedUri.getRawFragment() == null) {
                return mBaseUri;
            }
            String thumbnailUrlKey = "thumbnailUrl";
            if ((thumbnailUrlKey).equals(key)) {
                // With the base above, "cover1.jpg" under the thumbnailUrl key becomes
                // "OEBPS/images/cover1.jpg".
                return mBaseUri.resolve(parsedUri);
            }
            return parsedUri;
        }
    }
}
