/*
 * Exposes an EPUB publication's reading order, metadata, navigation and cover by lazily parsing
 * the OPF package document, which a StreamOpener reads from a relative path. Most accessors first
 * call openPackageDocument. It attempts the parse once and caches the outcome, so a failure makes
 * them return empty arrays or null instead of throwing. Manifest hrefs are resolved against the
 * package document path, and only relative paths without query or fragment are turned into stream
 * paths. The NCX is parsed on demand and cached in mNcx once it parses, while the navigation
 * document and the rich navigation JSON are reparsed on each call. RelativeUriFilter resolves
 * their links against the file that contains them. The nested classes hold final values that the
 * accessors return, and SpineItemRefImpl calls back into the outer instance for fallback chains.
 */
package com.talbeza.bookreader.container;

import android.net.Uri;

import com.talbeza.bookreader.container.OpfPackageDocument.OpfItem;
import com.talbeza.bookreader.container.OpfPackageDocument.OpfItemRef;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Default implementation of EpubPublication backed by an OPF package document.
 */
class EpubPublicationImpl implements EpubPublication {

    /**
     * Implementation of SpineItemRef.
     */
    protected class SpineItemRefImpl implements SpineItemRef {
        /**
         * The itemref's own id attribute, which is distinct from mIdref, the manifest item the
         * itemref points at.
         */
        private final String mId;
        /**
         * Full path built by getSpineList from the fallback item's href, resolved against the
         * package document path. It is null when that href does not resolve to a valid relative
         * path.
         */
        private final String mHref;
        private final String mMediaType;
        private final SpreadLayoutSpec mSpreadLayoutSpec;
        /**
         * Even-numbered step assigned by getSpineList: the first spine entry gets 2, the second 4,
         * and so on.
         */
        private final int mCfiIndex;
        private final String mIdref;
        private final boolean mIsLinear;
        private final DynamicAdvertisement mDynamicAdvertisement;

        SpineItemRefImpl(String id, String href, String mediaType, SpreadLayoutSpec spreadLayoutSpec, int cfiIndex, String idref, boolean isLinear, DynamicAdvertisement dynamicAdvertisement) {
            mId = id;
            mHref = href;
            mMediaType = mediaType;
            mSpreadLayoutSpec = spreadLayoutSpec;
            mCfiIndex = cfiIndex;
            mIdref = idref;
            mIsLinear = isLinear;
            mDynamicAdvertisement = dynamicAdvertisement;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getHref() {
            return mHref;
        }

        @Override
        public String getMediaType() {
            return mMediaType;
        }

        @Override
        public SpreadLayoutSpec getSpreadLayoutSpec() {
            return mSpreadLayoutSpec;
        }

        @Override
        public int getCfiIndex() {
            return mCfiIndex;
        }

        @Override
        public ManifestItem[] getFallbackChain() {
            // Delegates to the outer publication, so a fresh ManifestItem array is built from the
            // package document on every call. It is empty if the package document failed to open.
            return EpubPublicationImpl.this.getFallbackChain(mIdref);
        }

        @Override
        public boolean hasCircularFallbackChain() {
            // Reads mPackageDocument directly without calling openPackageDocument. Within this
            // class, instances are only created by getSpineList after the document has opened.
            return mPackageDocument.hasCircularFallbackChain(mIdref);
        }

        @Override
        public boolean isLinear() {
            return mIsLinear;
        }

        @Override
        public DynamicAdvertisement getDynamicAdvertisement() {
            return mDynamicAdvertisement;
        }

        @Override
        public String getIdRef() {
            return mIdref;
        }

        @Override
        public ManifestItem getManifestItem() {
            // Matches chain entries against this itemref's own id (mId), not mIdref. When no entry
            // matches, the first chain entry is returned.
            ManifestItem[] fallbackChain = getFallbackChain();
            for (ManifestItem e: fallbackChain) {
                if (e.getId().equals(mId)) {
                    return e;
                }
            }
            return fallbackChain[0];
        }

        @Override
        public String getFallbackType() {
            return null;
        }
    }

    /**
     * Implementation of EpubNavigationItem.
     */
    public static class NavigationItemImpl implements EpubNavigationItem {
        private final String mCaption;
        private final Uri mUri;
        private final int mNestLevel;
        private final List<String> mTypes;
        private final boolean mIsHidden;

        /**
         * A caption is mandatory and nestLevel must be zero or more. A null uri is accepted and
         * makes getUri return null.
         */
        NavigationItemImpl(String caption, URI uri, int nestLevel, List<String> types, boolean isHidden) {
            if (caption == null) {
                throw new NullPointerException();
            }
            if (nestLevel < 0) {
                throw new IllegalArgumentException();
            }
            mCaption = caption;
            // Converts the java.net.URI through its ASCII form, so non-ASCII characters reach the
            // android Uri percent-encoded; for example "é" becomes "%C3%A9".
            mUri = uri == null ? null : Uri.parse(uri.toASCIIString());
            mNestLevel = nestLevel;
            // A null or empty types list becomes the shared empty list, so getTypes then returns a
            // zero-length array.
            mTypes = toUnmodifiableList(types);
            mIsHidden = isHidden;
        }

        @Override
        public String getCaption() {
            return mCaption;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public int getNestLevel() {
            return mNestLevel;
        }

        @Override
        public String[] getTypes() {
            // Returns a new array on each call, so callers cannot alter the stored types.
            String[] array = new String[mTypes.size()];
            return mTypes.toArray(array);
        }

        @Override
        public boolean isHidden() {
            return mIsHidden;
        }
    }

    /**
     * Implementation of ManifestItem.
     */
    private static class ManifestItemImpl implements ManifestItem {
        private final String mId;
        private final String mPath;
        private final String mHref;
        private final String mMediaType;

        /**
         * Built only by getFallbackChain: path is the resolved full path, or null when unusable,
         * while href keeps the manifest text as written.
         */
        ManifestItemImpl(String id, String path, String href, String mediaType) {
            mId = id;
            mPath = path;
            mHref = href;
            mMediaType = mediaType;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public String getHref() {
            return mHref;
        }

        @Override
        public String getMediaType() {
            return mMediaType;
        }

        @Override
        public Object getFileLinkInfo() {
            return null;
        }
    }
    /**
     * Implementation of RichNavigationItem
     */
    public static class RichNavigationItemImpl implements RichNavigationItem {
        private final String mTitle;
        private final List<String> mCreators;
        private final String mIdentifier;
        private final Uri mThumbnailUri;
        private final Uri mUri;

        /**
         * Every argument is required. Each null check throws IllegalArgumentException naming the
         * field, unlike NavigationItemImpl, which throws NullPointerException for a missing
         * caption.
         */
        RichNavigationItemImpl(String title, List<String> creators,
                               String identifier, URI thumbnailUri, URI uri) {
            if (title == null) {
                throw new IllegalArgumentException("title must be non-null");
            }
            mTitle = title;

            if (creators == null) {
                throw new IllegalArgumentException("creators must be non-null");
            }
            // The creators list is copied, so later changes to the caller's list do not show up in
            // getCreators.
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
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String[] getCreators() {
            String[] array = new String[mCreators.size()];
            return mCreators.toArray(array);
        }

        @Override
        public String getIdentifier() {
            return mIdentifier;
        }

        @Override
        public Uri getThumbnailUri() {
            return mThumbnailUri;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }
    }

    /**
     * NavigationList Implementation of EpubNavigationList.
     */
    public static final class EpubNavigationListImpl implements EpubNavigationList {
        private final String mHeading;
        private final List<? extends EpubNavigationItem> mItems;
        private final List<String> mTypes;

        /**
         * The heading may be null. Null item or type lists become empty lists, and the copies keep
         * later changes to the passed lists out of this object.
         */
        EpubNavigationListImpl(String heading, List<? extends EpubNavigationItem> items, List<String> types) {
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
            EpubNavigationItem[] array = new EpubNavigationItem[mItems.size()];
            return mItems.toArray(array);
        }

        @Override
        public String[] getTypes() {
            String[] array = new String[mTypes.size()];
            return mTypes.toArray(array);
        }
    }

    /** Used to access the root file itself and other sub files contained in the book file. */
    protected StreamOpener mStreamOpener;

    /** The relative path of the OPF package document. */
    private final URI mPackageDocumentPath;
    /** The {@link OpfPackageDocument} object of the OPF Package Document. */
    protected OpfPackageDocument mPackageDocument;
    /** Set to true once opening the OPF package document has been attempted. */
    private boolean mPackageDocumentOpened = false;
    /** The {@link Ncx} object which has the information of the NCX file. */
    protected Ncx mNcx;
    /** The path of the NCX file. */
    private URI mNcxFilePath;

    /**
     * Ctor.
     * @param streamOpener a StreamOpener object used to access the raw bytes of the resource.
     * @param packageDocumentPath the path of the package document. It must be a relative URI.
     * @throws IOException if {@code packageDocumentPath} is not a valid relative path.
     */
    EpubPublicationImpl(StreamOpener streamOpener, String packageDocumentPath) throws IOException {
        // Only the path is checked here; the package document is read later, on first use, by
        // openPackageDocument.
        mStreamOpener = streamOpener;
        try {
            mPackageDocumentPath = validatePath(packageDocumentPath);
        } catch (URISyntaxException ex) {
            FileNotFoundException exception = new FileNotFoundException();
            exception.initCause(ex);
            throw exception;
        }
    }

    @Override
    public SpineItemRef[] getSpineList() {
        SpineItemRef[] result;
        if (!openPackageDocument()) {
            result = new SpineItemRef[0];
        } else {
            // The default spine order defines the result order. Each itemref is mapped through
            // getFallbackItem, so href and media type come from that item, while id, idref,
            // layout, linearity and advertisement come from the itemref itself.
            List<OpfItemRef> opfSpineList = mPackageDocument.getSpineDefault();
            result = new SpineItemRef[opfSpineList.size()];
            int i = 0;
            for (OpfItemRef opfItemRef : opfSpineList) {
                OpfItem item = mPackageDocument.getFallbackItem(opfItemRef);
                String id = opfItemRef.getId();
                String idref = opfItemRef.getIdref();
                String href = getItemFullPath(item);
                String mediaType = item.getMediaType();
                SpreadLayoutSpec spreadLayoutSpec = opfItemRef.getSpreadLayoutSpec();
                boolean isLinear = opfItemRef.getIsLinear();
                DynamicAdvertisement dynamicAdvertisement = opfItemRef.getDynamicAdvertisement();
                // The i++ in the array index runs before the constructor arguments are evaluated,
                // so i * 2 sees the incremented counter. The entry stored at index 0 gets cfiIndex
                // 2, and the one at index 1 gets 4.
                result[i++] = new SpineItemRefImpl(id, href, mediaType, spreadLayoutSpec, i * 2, idref, isLinear, dynamicAdvertisement);
            }
        }
        return result;
    }

    @Override
    public int getStartSpineIndex() {
        // Falls back to index 0 when the package document is unavailable.
        if (!openPackageDocument()) {
            return 0;
        } else {
            return OpfPackageDocument.getStartSpineIndex(mPackageDocument.getSpineDefault());
        }
    }

    @Override
    public EpubNavigationItem[] getNavigationItems() {
        // The table of contents is the first navigation list typed "toc". A missing or unreadable
        // navigation document yields an empty array.
        EpubNavigationList epubNavigationList = getEpubNavigationList("toc");
        if (epubNavigationList == null) {
            return new EpubNavigationItem[0];
        }
        return epubNavigationList.getItems();
    }

    @Override
    public PageProgressionDirection getPageProgressionDirection() {
        PageProgressionDirection direction;
        // Null here means the package document could not be opened, so callers must handle a null
        // direction.
        if (!openPackageDocument()) {
            direction = null;
        } else {
            direction = mPackageDocument.getPageProgressionDirection();
        }
        return direction;
    }
    @Override
    public ContentScrollDirection getContentScrollDirection() {
        ContentScrollDirection direction;
        if (!openPackageDocument()) {
            direction = null;
        } else {
            direction = mPackageDocument.getContentScrollDirection();
        }
        return direction;
    }

    @Override
    public InputStream getCoverImage() {
        InputStream inputStream = null;
        if (!openPackageDocument()) {
            return null;
        }
        // The explicit cover path from the package document wins. Otherwise the first spine item's
        // fallback chain is searched for its first JPEG, PNG, GIF or BMP entry.
        String imagePath = mPackageDocument.getCoverImagePath();
        if (imagePath == null) {
            List<OpfItemRef> opfSpineList = mPackageDocument.getSpineDefault();
            if (opfSpineList.isEmpty()) {
                return null;
            }
            OpfItem coverImageOpfItem = this.getCoverImageOpfItem(opfSpineList.get(0));
            if (coverImageOpfItem == null) {
                return null;
            }
            imagePath = coverImageOpfItem.getHref();
        }
        try {
            // Both kinds of path resolve against the package document path: with
            // "OEBPS/content.opf" and "images/cover.jpg", the opened path is
            // "OEBPS/images/cover.jpg".
            URI imageUri = mPackageDocumentPath.resolve(imagePath);
            // Any IOException, or a path that is not a valid URI, yields null. On success, the
            // caller owns the stream and must close it.
            inputStream = this.mStreamOpener.openContent(EpubPublicationImpl.toValidPathString(imageUri));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return inputStream;
    }

    @Override
    public String[] getTitles() {
        String[] result;
        if (!openPackageDocument()) {
            result = new String[0];
        } else {
            result = mPackageDocument.getTitles();
        }
        return result;
    }

    @Override
    public String[] getCreators() {
        String[] result;
        if (!openPackageDocument()) {
            result = new String[0];
        } else {
            result = mPackageDocument.getCreators();
        }
        return result;
    }

    @Override
    public Date getDefaultDate() {
        Date result;
        if (!openPackageDocument()) {
            result = null;
        } else {
            result = mPackageDocument.getDefaultDate();
        }
        return result;
    }

    @Override
    public String[] getLanguages() {
        String[] result;
        if (!openPackageDocument()) {
            result = new String[0];
        } else {
            result = mPackageDocument.getLanguages();
        }
        return result;
    }

    @Override
    public String getEbpajGuide() {
        String result;
        if (!openPackageDocument()) {
            result = null;
        } else {
            result = mPackageDocument.getEbpajGuide();
        }
        return result;
    }

    @Override
    public String getEbpajGuideVersion() {
        String result;
        if (!openPackageDocument()) {
            result = null;
        } else {
            result = mPackageDocument.getEbpajGuideVersion();
        }
        return result;
    }

    @Override
    public NavPoint[] getNavPoints() {
        // openNcx returns at once when mNcx is already set. Otherwise mNcx stays null if the
        // package document, its toc reference, the manifest item or the NCX parse is missing or
        // fails.
        openNcx();
        if (mNcx == null) {
            return new NavPoint[0];
        }
        Ncx.NcxNavPoint[] ncxNavPoints = mNcx.getSortedNavPoints();
        NavPoint[] navPoints = new NavPoint[ncxNavPoints.length];
        // Copies the sorted nav points into a new array typed as NavPoint[] for the caller.
        System.arraycopy(ncxNavPoints, 0, navPoints, 0, ncxNavPoints.length);
        return navPoints;
    }

    @Override
    public String getNavigationDocumentPath() {
        // Null when there is no navigation document item or its resolved URI is not a valid
        // relative path.
        return toValidPathString(getNavigationDocumentUri());
    }

    @Override
    public EpubNavigationList[] getEpubNavigationLists() {
        // The navigation document is opened and parsed anew on every call, so getNavigationItems
        // and getEpubNavigationList each cost a full parse.
        URI navigationDocumentUri = getNavigationDocumentUri();
        String navigationDocumentPath = toValidPathString(navigationDocumentUri);
        if (navigationDocumentPath == null) {
            return new EpubNavigationList[0];
        }
        List<? extends EpubNavigationList> parsingResults = null;
        try (InputStream navInputStream = mStreamOpener.openContent(navigationDocumentPath)) {
            InputSource inputSource = new InputSource(navInputStream);
            NavigationDocumentParser parser = new NavigationDocumentParser();
            // Links are resolved against the navigation document's URI, so "ch1.xhtml" inside
            // "OEBPS/nav.xhtml" becomes "OEBPS/ch1.xhtml".
            parsingResults = parser.parse(new RelativeUriFilter(navigationDocumentUri), inputSource);
        } catch (IOException e) {
            // Read and parse failures both yield an empty array, never a partial list.
            return new EpubNavigationList[0];
        } catch (SAXException e) {
            return new EpubNavigationList[0];
        }
        EpubNavigationList[] returnArray = new EpubNavigationList[parsingResults.size()];
        parsingResults.toArray(returnArray);
        return returnArray;
    }

    @Override
    public EpubNavigationList getEpubNavigationList(String tocid) {
        // Returns the first list, in document order, whose types include exactly tocid, compared
        // case-sensitively. It returns null when no list matches or no lists could be read.
        EpubNavigationList[] navigationLists = getEpubNavigationLists();
        for (EpubNavigationList navigationList : navigationLists) {
            String[] types = navigationList.getTypes();
            for (String type : types) {
                if (type.contentEquals(tocid)) {
                    return navigationList;
                }
            }
        }
        return null;
    }

    @Override
    public String getRichNavigationDocumentPath() {
        return toValidPathString(getRichNavigationDocumentUri());
    }

    @Override
    public RichNavigationItem[] getRichNavigationItems() {
        String richNavigationPath = getRichNavigationDocumentPath();
        if (richNavigationPath == null) {
            return new RichNavigationItem[0];
        }
        List<RichNavigationItem> parsingResults = null;
        try (InputStream inputStream = mStreamOpener.openContent(richNavigationPath)) {
            // The URI is fetched again here. It cannot be null, because the non-null path checked
            // above was derived from it.
            RelativeUriFilter filter = new RelativeUriFilter(getRichNavigationDocumentUri());
            MetadataParser parser = new MetadataParser(filter);
            parsingResults = parser.parse(inputStream);
        } catch (IOException e) {
            parsingResults = null;
        } catch (JSONException e) {
            parsingResults = null;
        }
        // Read errors, JSON errors and an empty result all produce an empty array.
        if (parsingResults == null || parsingResults.size() == 0) {
            return new RichNavigationItem[0];
        }
        RichNavigationItem[] returnArray = new RichNavigationItem[parsingResults.size()];
        parsingResults.toArray(returnArray);
        return returnArray;
    }

    @Override
    public String getPath() {
        // Returns the raw string form of the validated URI, keeping percent-escapes, while
        // openOebpsRootFile opens the decoded path. For example, "a%20b.opf" is returned unchanged
        // but opened as "a b.opf".
        return mPackageDocumentPath.toString();
    }

    @Override
    public List<String> getAccessMetaProperties(String key) {
        if (!openPackageDocument()) {
            // A new mutable empty list is returned when the package document is unavailable.
            return new ArrayList<>();
        }
        return mPackageDocument.getAccessMetaProperties(key);
    }

    @Override
    public OpfPackageDocumentBase getOpfPackageDocument() {
        OpfPackageDocumentBase returnObject;
        if (!openPackageDocument()) {
            returnObject = null;
        } else {
            // Returns the same instance used internally, not a copy.
            returnObject = mPackageDocument;
        }
        return returnObject;
    }

    private URI getItemFullPathUri(OpfItem item) {
        URI uri;
        try {
            // An href that is not a parseable URI yields null instead of an exception.
            uri = new URI(item.getHref());
        } catch (URISyntaxException e) {
            uri = null;
        }
        if (uri == null) {
            return null;
        }
        // Resolution replaces the package document's last segment and normalizes the path. With
        // "OEBPS/content.opf", "text/ch1.xhtml" gives "OEBPS/text/ch1.xhtml" and "../cover.xhtml"
        // gives "cover.xhtml".
        return mPackageDocumentPath.resolve(uri);
    }

    private String getItemFullPath(OpfItem item) {
        // Null when the href is unparseable or resolves to a URI with a scheme, authority, rooted
        // path, query or fragment, such as "ch1.xhtml#top".
        return EpubPublicationImpl.toValidPathString(getItemFullPathUri(item));
    }

    /**
     * Open the root file of this EPUB publication.
     * @throws IOException Thrown when raised from {@code mStreamOpener.openContent()}
     */
    protected InputStream openOebpsRootFile() throws IOException {
        // Passes the decoded path component of the validated relative URI.
        return mStreamOpener.openContent(mPackageDocumentPath.getPath());
    }

    protected void openNcx() {
        // Only a successful parse is cached. Every failure leaves mNcx null, so the next call
        // repeats the whole lookup.
        if (mNcx != null) {
            return;
        }
        if (!openPackageDocument()) {
            return;
        }
        OpfItemRef opfItemRef = mPackageDocument.getToc();
        if (opfItemRef == null) {
            return;
        }
        OpfItem opfItem = mPackageDocument.getItem(opfItemRef);
        if (opfItem == null) {
            return;
        }
        // Assigned before parsing, so it holds the last attempted path even if parsing fails.
        mNcxFilePath = getItemFullPathUri(opfItem);
        if (mNcxFilePath == null) {
            return;
        }
        // Uses getPath rather than toValidPathString, so an NCX href like "toc.ncx#x" is still
        // opened by its path part.
        try (InputStream inputStream = mStreamOpener.openContent(mNcxFilePath.getPath())) {
            InputSource inputSource = new InputSource(inputStream);
            NcxParser parser = new NcxParser(new RelativeUriFilter(mNcxFilePath));
            mNcx = parser.parse(inputSource);
        } catch (IOException e) {
        } catch (SAXException e) {
        }
    }

    /**
     * Null when the package document is unavailable or declares no navigation document item.
     */
    public URI getNavigationDocumentUri() {
        if (!openPackageDocument()) {
            return null;
        }
        OpfItem navigationDocumentItem = mPackageDocument.getNavigationDocumentItem();
        if (navigationDocumentItem == null) {
            return null;
        }
        return getItemFullPathUri(navigationDocumentItem);
    }

    private URI getRichNavigationDocumentUri() {
        if (!openPackageDocument()) {
            return null;
        }
        OpfItem richNavigationDocumentItem = mPackageDocument.getRichNavigationDocumentItem();
        if (richNavigationDocumentItem == null) {
            return null;
        }
        return getItemFullPathUri(richNavigationDocumentItem);
    }

    /**
     * Each OpfItem from the chain iterator becomes a ManifestItemImpl in iterator order. It
     * carries the resolved path and the raw href.
     */
    public ManifestItem[] getFallbackChain(String idref) {
        if (!openPackageDocument()) {
            return new ManifestItem[0];
        }
        Iterator<OpfItem> itr = mPackageDocument.getFallbackChain(idref);
        List<ManifestItem> itemList = new ArrayList<ManifestItem>();
        while (itr.hasNext()) {
            OpfItem e = itr.next();
            String id = e.getId();
            String path = getItemFullPath(e);
            String href = e.getHref();
            String mimetype = e.getMediaType();
            ManifestItemImpl item = new ManifestItemImpl(id, path, href, mimetype);
            itemList.add(item);
        }
        return itemList.toArray(new ManifestItem[0]);
    }

    /**
     * Returns the read-only view of the specified list.
     * @param list the list to be wrapped. If null is passed, an unmodifiable empty List is returned.
     */
    public static <T> List<T> toUnmodifiableList(List<T> list) {
        // Null and empty input both map to the shared Collections.emptyList, so the result is
        // never null.
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Copy the passed-in list so that later changes to it are not reflected.
            List<T> copy = new ArrayList<T>(list);
            return Collections.unmodifiableList(copy);
        }
    }
    /**
     * Validate a given path.
     *
     * @param path The path to validate.
     * @return {@code URI} instance of the given path.
     * @throws URISyntaxException Thrown if the given path is not valid.
     */
    private static URI validatePath(String path) throws URISyntaxException {
        // Malformed text, such as an unescaped space, makes new URI throw URISyntaxException, and
        // that exception is passed up to the constructor.
        URI uri = new URI(path);

        // We accept only relative URIs/paths
        if (!isValidPath(uri)) {
            // The check is the same one toValidPathString uses, so a query or fragment is rejected
            // too: "content.opf#x" fails even though the message mentions only relativity.
            throw new URISyntaxException(path, "Root file path must be a relative path");
        }
        return uri;
    }

    protected boolean openPackageDocument() {
        // The flag is set before the attempt, so a failed open is not retried; later calls only
        // report whether mPackageDocument exists.
        if (mPackageDocumentOpened) {
            return mPackageDocument != null;
        }
        mPackageDocumentOpened = true;
        try {
            // A null stream or an IOException from opening or parsing leaves mPackageDocument null
            // for the life of this object.
            InputStream inputStream = openOebpsRootFile();
            if (inputStream != null) {
                mPackageDocument = new OpfPackageDocument(inputStream);
            }
        } catch (IOException e) {
        }
        return mPackageDocument != null;
    }

    /**
     * Returns the path of a path-like string.
     *
     * @param path a URI representing a path
     * @return a string representing the path. null if path is invalid
     */
    private static String toValidPathString(URI path) {
        // getPath decodes percent-escapes, so "a%20b.xhtml" becomes "a b.xhtml".
        if (!isValidPath(path)) {
            return null;
        }
        return path.getPath();
    }

    private static boolean isValidPath(URI path) {
        return (isRelativeUri(path) && path.getRawQuery() == null && path.getRawFragment() == null);
    }

    private static boolean isRelativeUri(URI uri) {
        // For example, "OEBPS/c.opf" passes, while "/c.opf" (rooted path), "//host/c.opf"
        // (authority) and "file:c.opf" (scheme) all fail.
        return uri != null
            && !uri.isAbsolute()
            && uri.getRawAuthority() == null
            && uri.getRawPath() != null
            && !uri.getRawPath().startsWith("/");
    }

    /**
     * Exact, case-sensitive matches only, so "image/JPEG", a type with parameters, or an SVG image
     * is not accepted.
     */
    private static boolean isSupportedCoverImage(String mediaType) {
        return "image/jpeg".equals(mediaType)
            || "image/png".equals(mediaType)
            || "image/gif".equals(mediaType)
            || "image/bmp".equals(mediaType);
    }

    /**
     * Returns the first item in the fallback chain of the given spine item
     * whose media type is a supported cover image type, or null if there is none.
     */
    private OpfItem getCoverImageOpfItem(OpfItemRef opfItemRef) {
        // Requires mPackageDocument to be open already; getCoverImage only calls this after
        // openPackageDocument succeeded.
        Iterator<OpfItem> itr = mPackageDocument.getFallbackChain(opfItemRef.getIdref());
        while (itr.hasNext()) {
            OpfItem item = itr.next();
            if (isSupportedCoverImage(item.getMediaType())) {
                return item;
            }
        }
        return null;
    }

    /**
     * UriFilter that resolves URI references against a base URI.
     */
    private static final class RelativeUriFilter implements UriFilter {
        private final URI mBaseUri;

        /**
         * Ctor.
         * @param baseUri the base URI.
         * @throws NullPointerException if {@code baseUri} is null.
         */
        RelativeUriFilter(URI baseUri) {
            // Every caller in this class passes a URI already checked to be non-null, so
            // filterWithKey never resolves against null.
            if (baseUri == null) {
                throw new NullPointerException("baseUri was null");
            }
            mBaseUri = baseUri;
        }

        @Override
        public URI filterWithKey(String key, String uriText) {
            URI uri;
            try {
                // The reference is parsed from key, and a malformed reference gives null.
                uri = new URI(key);
            } catch (URISyntaxException e) {
                // In case of an unparseable URI, just don't parse it
                return null;
            }
            final String rawPath = uri.getRawPath();
            // All components must be absent for the empty case. With base "OEBPS/nav.xhtml", ""
            // returns the base, while "#s2" has a fragment and resolves to "OEBPS/nav.xhtml#s2".
            if (    rawPath != null
                 && rawPath.length() == 0
                 && uri.getScheme() == null
                 && uri.getRawAuthority() == null
                 && uri.getRawQuery() == null
                 && uri.getRawFragment() == null
               ) {
                // An empty reference refers to the base document itself.
                // Just return mBaseUri without a resolve() call.
                return mBaseUri;
            } else {
                // With base "OEBPS/nav.xhtml", "text/ch1.xhtml" becomes "OEBPS/text/ch1.xhtml",
                // and an absolute reference comes back unchanged.
                return mBaseUri.resolve(uri);
            }
        }
    }
}
