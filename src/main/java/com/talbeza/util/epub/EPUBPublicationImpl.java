/*
 * Reads an EPUB publication out of an OCF container, starting from the package document (OPF) at a
 * relative path given at construction. The OPF is parsed lazily and at most once by
 * openPackageDocument, and most public methods call it first and then read metadata, spine and
 * manifest data from the shared mPackageDocument. The NCX, navigation document and rich navigation
 * JSON are found through OPF manifest items, and their hrefs are resolved against the OPF path.
 * Each one is opened from the container and parsed on demand, with RelativeURIFilter resolving the
 * links inside it against that document's own URI. The nested classes are immutable value holders
 * for the results.
 */
package com.talbeza.util.epub;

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
 * The implementation of {@link EPUBPublication}.
 */
class EPUBPublicationImpl implements EPUBPublication {
	/** A container of OPF & NCX. */
	protected OCFContainer mContainer;
	/** A package document(OPF). */
	protected OPFPackageDocument mPackageDocument;
	/** NCX */
	protected NCX mNCX;

	/** A path to an OPF. */
	private final URI mPackageDocumentPath;
	/** A path to an NCX. */
	private URI mNCXFilePath;

	/**
	 * A null or empty input gives the shared empty list. Any other input is copied into a new
	 * ArrayList before it is wrapped, so later changes to the caller's list do not show through
	 * the result.
	 */
	public static <T> List<T> toUnmodifiableList(List<T> collection) {
		if(collection == null || collection.isEmpty()) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(new ArrayList<T>(collection));
	}
	
	/**
	 * Constructs the EPUBPublication object.
	 * @param container A container of OPF & NCX.
	 * @param packageDocumentPath A path to an OPF from container.
	 * @throws IOException
	 */
	public EPUBPublicationImpl(OCFContainer container, String packageDocumentPath) throws IOException {
		super();
		mContainer = container;
		
		// A malformed or unacceptable path is rethrown as a FileNotFoundException carrying the
		// URISyntaxException as its cause, so the constructor only declares IOException. For
		// example "/OEBPS/content.opf" is rejected because it starts with "/".
		try {
			mPackageDocumentPath = validatePath(packageDocumentPath);
		}
		catch (URISyntaxException ex) {
			IOException ioEx = new FileNotFoundException();
			ioEx.initCause(ex);
			throw ioEx;
		}
	}
	
	/**
	 * Changes the path string to URI object.
	 * @param path A path string
	 * @return URI object
	 * @throws URISyntaxException
	 */
	private static URI validatePath(String path) throws URISyntaxException {
		// Throws on malformed syntax. It also throws when the syntax is valid but the path is
		// absolute, has an authority, a query or a fragment.
		URI uri = new URI(path);
		if (!isValidPath(uri)) {
			throw new URISyntaxException(path, "Root file path must be a relative path");
		}
		return uri;
	}
	
	/**
	 * Changes the URI object to path string.
	 * @param uri URI object
	 * @return path string
	 */
	private static String toValidPathString(URI uri) {
		// getPath returns the decoded path, so percent-escapes such as "%20" become plain
		// characters. A null URI or an invalid one gives null, which callers treat as "no
		// document".
		if (isValidPath(uri)) {
			return uri.getPath();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Confirms whether the uri is path string or not.
	 */
	private static boolean isValidPath(URI uri) {
		// "OEBPS/content.opf" passes; "content.opf?x=1" and "content.opf#top" fail because of the
		// query or fragment.
		return isRelativeURI(uri) && uri.getRawQuery() == null && uri.getRawFragment() == null;	
	}
	
	
	/**
	 * Check validity of a relative URI.
	 * @param uri A relative URI.
	 * @return true in the case of valid relative URI, otherwise false.
	 */
	private static boolean isRelativeURI(URI uri) {
		// Rejects a null URI, anything with a scheme, anything with an authority such as
		// "//host/a.opf", a missing raw path and a path starting with "/", so only
		// container-relative paths get through.
		return (uri != null && !uri.isAbsolute() && uri.getRawAuthority() == null && uri.getRawPath() != null && !uri.getRawPath().startsWith("/"));
	}
	
	/**
	 * Gets the uri of item.
	 * @param item OPF item object
	 * @return URI object
	 */
	private URI getItemFullPathURI(OPFPackageDocument.OPFItem item) {
		URI itemHrefURI;
		try {
			// A malformed href yields null, and every caller turns that into a missing path rather
			// than an exception.
			itemHrefURI = new URI(item.getHref());
		} catch (URISyntaxException e) {
			return null;
		}

		// The href is relative to the OPF, so with OPF path "OEBPS/content.opf" and href
		// "text/ch1.xhtml" the result is "OEBPS/text/ch1.xhtml". An href with a fragment keeps it
		// here, and getItemFullPath then rejects it.
		return mPackageDocumentPath.resolve(itemHrefURI);
	}
	
	/**
	 * Gets the full path of item.
	 * @param item OPF item object
	 * @return string of full path of item
	 */
	private String getItemFullPath(OPFPackageDocument.OPFItem item) {
		// Null when the href is malformed or the resolved URI is absolute or carries a query or
		// fragment.
		return toValidPathString(getItemFullPathURI(item));
	}

	protected InputStream openOEBPSRootFile() throws IOException {
		// The container is given the decoded path string, not the raw URI form.
		return mContainer.openContent(mPackageDocumentPath.getPath());
	}
	
	/**
	 * Records that parsing was attempted, so a failed open is not retried; later calls just report
	 * whether mPackageDocument was set.
	 */
	private boolean mPackageDocumentOpened = false;
	protected boolean openPackageDocument() {
		if (mPackageDocumentOpened) {
			return mPackageDocument != null;
		}
		// Set before parsing so that an exception or a null stream is also remembered as the final
		// outcome.
		mPackageDocumentOpened = true;

		InputStream is = null;
		try {
			is = openOEBPSRootFile();
			// A null stream from the container leaves mPackageDocument null, and the method
			// returns false.
			if (is != null) {
				OPFPackageDocument packageDoc = new OPFPackageDocument(is);
				mPackageDocument = packageDoc;
			}
		}
		catch (IOException e) {
			// Read errors are printed and swallowed; the caller only sees the false return value.
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
				}
			}
		}

		return mPackageDocument != null;
	}
	
	/**
	 * Parse and open NCX.
	 */
	protected void openNCX() {
		// A parsed NCX is reused. After a failure mNCX stays null, so each later call goes through
		// the lookup again, although the OPF itself is not reparsed.
		if (mNCX != null) {
			return;
		}

		boolean ret = openPackageDocument();
		if (!ret) {
			return;
		}

		// The NCX is reached through a chain of lookups: spine toc reference, then manifest item,
		// then resolved path. Any missing link leaves mNCX null, and getNavPoints then returns an
		// empty array.
		OPFPackageDocument.OPFItemRef tocItemRef = mPackageDocument.getTOC();
		if (tocItemRef == null) {
			return;
		}
		
		OPFPackageDocument.OPFItem ncxItem = mPackageDocument.getItem(tocItemRef);
		if (ncxItem == null) {
			return;
		}

		// Kept as a field; it also serves as the base URI for links inside the NCX.
		mNCXFilePath = getItemFullPathURI(ncxItem);
		if (mNCXFilePath == null) {
			return;
		}
		
		InputStream is = null;
		try {
			is = mContainer.openContent(mNCXFilePath.getPath());
			if (is != null) {
				// Links inside the NCX are relative to the NCX file, not to the OPF.
				URIFilter filter = new RelativeURIFilter(mNCXFilePath);
				// The parser is fed from the open stream, which the finally block closes whatever
				// the outcome.
				NCX ncx = new NCXParser(filter).parse(new InputSource(is));
				mNCX = ncx;
			}
		}
		catch (IOException e) {
		}
		catch (SAXException e) {
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
				}
			}
		}
	}


	//
	// EPUBPublicationのメソッド
	//
	
	@Override
	public SpineItemRef[] getSpineList() {
		// Without a package document the spine is an empty array, not null.
		boolean ret = openPackageDocument();
		if (!ret) {
			return new SpineItemRef[0];
		}

		List<OPFPackageDocument.OPFItemRef> spineItems = mPackageDocument.getSpaineDefault();
		SpineItemRef[] spineItemArray = new SpineItemRef[spineItems.size()];

		int index = 0;
		for (OPFPackageDocument.OPFItemRef spineItem : spineItems) {
			// href and media type come from the manifest item chosen by getFallbackItem, while id,
			// idref, layout, linearity and advertisement come from the spine entry itself.
			OPFPackageDocument.OPFItem item = mPackageDocument.getFallbackItem(spineItem);

			String id = spineItem.getId();
			String idref = spineItem.getIdref();
			String itemHref = getItemFullPath(item);
			String mediaType = item.getMediaType();
			SpreadLayoutSpec spreadLayoutSpec = spineItem.getSpreadLayoutSpec();
			boolean isLinear = spineItem.getIsLinear();
			DynamicAdvertisement dynamicAdvertisement = spineItem.getDynamicAdvertisement();
			// The array slot is evaluated before the increment, so slot 0 gets CFI index 2, slot 1
			// gets 4, slot 2 gets 6, and so on. This is 2 × (position + 1).
			spineItemArray[index] = new SpineItemRefImpl(id, itemHref, mediaType, spreadLayoutSpec, (++index) * 2, idref, isLinear, dynamicAdvertisement);
		}
		
		return spineItemArray;
	}

	@Override
	public int getStartSpineIndex() {
		boolean ret = openPackageDocument();
		if (!ret) {
			return 0;
		}
		
		// Returns 0 when the OPF cannot be opened.
		return OPFPackageDocument.getStartSpineIndex(mPackageDocument.getSpaineDefault());
	}

	@Override
	public PageProgressionDirection getPageProgressionDirection() {
		boolean ret = openPackageDocument();
		if (!ret) {
			// Unlike getCreators and getLanguages, which fall back to empty arrays, this returns
			// null when the OPF is unavailable.
			return null;
		}

		return mPackageDocument.getPageProgressionDirection();
	}

	@Override
	public String getDefaultTitle() {
		boolean ret = openPackageDocument();
		if (!ret) {
			return null;
		}
		
		return mPackageDocument.getDefalutTitle();
	}

	@Override
	public String[] getCreators() {
		boolean ret = openPackageDocument();
		if (!ret) {
			return new String[0];
		}
		
		return mPackageDocument.getCreators();
	}

	@Override
	public Date getDefaultDate() {
		boolean ret = openPackageDocument();
		if (!ret) {
			return null;
		}
		
		return mPackageDocument.getDefaultDate();
	}
	
	@Override
	public String[] getLanguages() {
		boolean ret = openPackageDocument();
		if (!ret) {
			return new String[0];
		}
		
		return mPackageDocument.getLanguages();
	}
	
	@Override
	public String getEBPAJGuide() {
		boolean ret = openPackageDocument();
		if (!ret) {
			return null;
		}
		
		return mPackageDocument.getEBPAJGuide();
	}

	@Override
	public String getEBPAJGuideVersion() {
		boolean ret = openPackageDocument();
		if (!ret) {
			return null;
		}
		
		return mPackageDocument.getEBPAJGuideVersion();
	}

	@Override
	public NavPoint[] getNavPoints() {
		openNCX();

		if (mNCX == null) {
			return new NavPoint[0];
		}

		NCX.NavPoint sortedNavPoints[] = mNCX.getSortedNavPoints();
		NavPoint navPoints[] = new NavPoint[sortedNavPoints.length];
		// Copies into an array typed by the public NavPoint interface, so callers get a NavPoint[]
		// rather than the NCX element array.
		System.arraycopy(sortedNavPoints, 0, navPoints, 0, sortedNavPoints.length);
		return navPoints;
	}


	@Override
	public String getNavigationDocumentPath() {
		// Null when the OPF has no navigation item or its resolved path is not a plain relative
		// path.
		return toValidPathString(getNavigationDocumentURI());
	}
	
	public URI getNavigationDocumentURI() {
		if (!openPackageDocument()) {
			return null;
		}
		
		OPFPackageDocument.OPFItem item = mPackageDocument.getNavigationDocumentItem();
		if (item == null) {
			return null;
		}
		
		return getItemFullPathURI(item);
	}

	@Override
	public NavigationList[] getNavigationLists() {
		List<NavigationList> navLists = null;
		// href may be null. toValidPathString then returns null, no stream is opened and
		// RelativeURIFilter is never built with a null base.
		URI href = getNavigationDocumentURI();
		InputStream stream = null;
		try {
			String path = toValidPathString(href);
			if (path != null) {
				stream = mContainer.openContent(path);
			}
			if (stream != null) {
				URIFilter filter = new RelativeURIFilter(href);
				navLists = new NavigationDocumentParser().parse(filter, new InputSource(stream));
			}
		} catch (IOException e) {
			// nop
		} catch (SAXException e) {
			// nop
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// nop
				}
			}
		}

		
		// Null means the document was missing or could not be read or parsed. A document with no
		// lists still gives an empty array.
		if (navLists == null) {
			return null;
		}
		
		NavigationList[] navigationLists = new NavigationList[navLists.size()];
		navLists.toArray(navigationLists);
		return navigationLists;
	}
	
	@Override
	public NavigationList getNavigationList(String type) {
		// Parses the navigation document again on every call.
		NavigationList[] lists = getNavigationLists();
		if (lists == null) {
			return null;
		}

		for (NavigationList list : lists) {
			for (String t : list.getTypes()) {
				// Exact, case-sensitive match. The first list in document order that has any
				// matching type is returned.
				if (t.contentEquals(type)) {
					return list;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public String getRichNavigationDocumentPath() {
		return toValidPathString(getRichNavigationDocumentURI());
	}
	
	private URI getRichNavigationDocumentURI() {
		if(!openPackageDocument()) {
			return null;
		}
		
		OPFPackageDocument.OPFItem richNavItem = mPackageDocument.getRichNavigationDocumentItem();
		if(richNavItem == null) {
			return null;
		}

		return getItemFullPathURI(richNavItem);
	}

	@Override
	public RichNavigationItem[] getRichNavigationItems() {
		// A null path means there is no OPF, no rich navigation item or no usable path.
		String path = getRichNavigationDocumentPath();
		if(path == null) {
			return null;
		}

		List<RichNavigationItem> items = null;
		InputStream stream = null;
		try {
			stream = mContainer.openContent(path);
			if(stream != null){
				// Resolves the URI a second time to use as the link base. openPackageDocument
				// returns its cached result here, so the OPF is not reparsed.
				URIFilter filter = new RelativeURIFilter(getRichNavigationDocumentURI());
				MetadataParser parser = new MetadataParser(filter);
				items = parser.parse(stream);
			}
		} catch (IOException e) {
			// nop
		} catch (JSONException e) {
			// nop
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// nop
				}
			}
		}
		
		// An empty result is reported as null, unlike getNavigationLists, which returns an empty
		// array for an empty list.
		if(items == null || items.size() == 0) {
			return null;
		}
		
		RichNavigationItem[] richNavigationItems = new RichNavigationItem[items.size()];
		items.toArray(richNavigationItems);
		return richNavigationItems;
	}
	
	/**
	 * Converts the OPF's fallback chain for a manifest id into ManifestItems in iteration order,
	 * or an empty array without a package document.
	 */
	public ManifestItem[] getFallbackChain(String idref) {
		boolean ret = openPackageDocument();
		if (!ret) {
			return new ManifestItem[0];
		}
	
		Iterator<OPFPackageDocument.OPFItem> fitr = mPackageDocument.getFallbackChain(idref);
		List<ManifestItem> itemList = new ArrayList<ManifestItem>();
		
		while(fitr.hasNext()) {
			OPFPackageDocument.OPFItem item = fitr.next();
			String id = item.getId();
			// Each item keeps both the path resolved against the OPF and the raw href as written
			// in the manifest.
			String itemHref = getItemFullPath(item);
			String orgHref = item.getHref();
			String mediaType = item.getMediaType();
			itemList.add(new ManifestItemImpl(id, itemHref, orgHref, mediaType));
		}
		
		ManifestItem[] items = itemList.toArray(new ManifestItem[itemList.size()]);
		return items;
	}

	@Override
	public String getPath() {
		// Returns the OPF path as it was passed in, in raw URI string form.
		return mPackageDocumentPath.toString();
	}

	@Override
	public List<String> getAccessMetaProperties(String key) {
		if (!openPackageDocument()) {
			// A fresh mutable empty list when the OPF cannot be opened.
			return new ArrayList<String>();
		}

		return mPackageDocument.getAccessMetaProperties(key);
	}

	//
	// EPUBPublicationImplのメソッド
	//
	
	protected class SpineItemRefImpl implements SpineItemRef {
		private final String mId;
		private final String mHref;
		private final String mMediaType;
		private final SpreadLayoutSpec mSpreadLayoutSpec;
		/**
		 * Set by getSpineList to 2 × (position + 1) in the spine.
		 */
		private final int mCFIIndex;
		private final String mIdref;
		private final boolean mIsLinear;
		private final DynamicAdvertisement mDynamicAdvertisement;
		
		public SpineItemRefImpl(String id, String href, String mediaType, SpreadLayoutSpec spreadLayoutSpec, int cfiIndex, String idref,
				boolean isLinear, DynamicAdvertisement dynamicAdvertisement) {
			super();
			this.mId = id;
			this.mHref = href;
			this.mMediaType = mediaType;
			this.mSpreadLayoutSpec = spreadLayoutSpec;
			this.mCFIIndex = cfiIndex;
			this.mIdref = idref;
			this.mIsLinear = isLinear;
			this.mDynamicAdvertisement = dynamicAdvertisement;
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
		public int getCFIIndex() {
			return mCFIIndex;
		}

		@Override
		public String getFallbackType() {
			// No fallback type is ever reported for spine items.
			return null;
		}

		@Override
		public ManifestItem[] getFallbackChain() {
			// Delegates to the enclosing publication, so the chain is rebuilt from the OPF on
			// every call.
			return EPUBPublicationImpl.this.getFallbackChain(mIdref);
		}

		@Override
		public boolean hasCircularFallbackChain() {
			// Reads mPackageDocument directly without calling openPackageDocument. Instances are
			// only created by getSpineList after the OPF was opened successfully.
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
	}

	/**
	 * The filter to convert a relative URI to an absolute URI.
	 */
	private static final class RelativeURIFilter implements URIFilter {
		private final URI mBaseUri;
	
		public RelativeURIFilter(URI baseUri) {
			// A null base is rejected at construction, so filter never dereferences it.
			if(baseUri == null) {
				throw new NullPointerException();
			}
			mBaseUri = baseUri;
		}
	
		@Override
		public URI filter(String uriString) {
			URI uri;
			try {
				uri = new URI(uriString);
			}
			catch (URISyntaxException e) {
				// A malformed link string gives null instead of an exception.
				return null;
			}
			
			// 空の相対URI("")の場合はbaseUri自体を返す
			String rawPath = uri.getRawPath();
			// Only a completely empty reference takes this branch. "#sec1" or "?q" has a fragment
			// or query and goes through resolve instead.
			if(rawPath != null && rawPath.length() == 0 && uri.getScheme() == null && uri.getRawAuthority() == null && uri.getRawQuery() == null && uri.getRawFragment() == null)
			{
				return mBaseUri;
			}
			
			// With base "OEBPS/toc.ncx", "text/ch1.xhtml#p3" becomes "OEBPS/text/ch1.xhtml#p3"; a
			// reference with a scheme is returned unchanged by resolve.
			return mBaseUri.resolve(uri);
		}
	}

	private static class ManifestItemImpl implements ManifestItem {

		private final String mId;
		/**
		 * Holds the path resolved against the OPF, while mHref keeps the manifest href unchanged.
		 */
		private final String mPath;
		private final String mHref;
		private final String mMediaType;
		
		public ManifestItemImpl(String id, String path, String href, String mediaType) {
			super();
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
			// No link information is attached to these manifest items.
			return null;
		}
		
	}
	
	public static final class NavigationListImpl implements NavigationList {
	
		private final String mHeading;
		private final List<? extends NavigationItem> mItems;
		private final List<String> mTypes;
	
		public NavigationListImpl(String heading, List<? extends NavigationItem> items, List<String> types) {
			mHeading = heading;
			// Both lists are copied and made read-only; a null list becomes an empty one.
			mItems = toUnmodifiableList(items);
			mTypes = toUnmodifiableList(types);
		}
	
		@Override
		public String getHeading() {
			return mHeading;
		}
	
		@Override
		public NavigationItem[] getItems() {
			// Returns a fresh array on each call, so callers cannot change the stored list.
			NavigationItem[] navigationItems = new NavigationItem[mItems.size()];
			mItems.toArray(navigationItems);
			return navigationItems;
		}
	
		@Override
		public String[] getTypes() {
			String[] types = new String[mTypes.size()];
			mTypes.toArray(types);
			return types;
		}
	}
	
	public static class RichNavigationItemImpl implements RichNavigationItem {
		
		private final String mTitle;
		private final List<String> mCreators;
		private final String mIdentifier;
		private final URI mThumbnailUri;
		private final URI mUri;
		
		public RichNavigationItemImpl(String title, List<String> creators, String identifier, URI thumbnailUri, URI uri) {
			// Every argument is required and a null throws IllegalArgumentException, but an empty
			// creators list is accepted.
			if(title == null) {
				throw new IllegalArgumentException("title must be non-null");
			}
			mTitle = title;
			if(creators == null) {
				throw new IllegalArgumentException("creators must be non-null");
			}
			mCreators = toUnmodifiableList(creators);
			if(identifier == null) {
				throw new IllegalArgumentException("identifier must be non-null");
			}
			mIdentifier = identifier;
			if(thumbnailUri == null) {
				throw new IllegalArgumentException("thumbnailUri must be non-null");
			}
			mThumbnailUri = thumbnailUri;
			if(uri == null) {
				throw new IllegalArgumentException("uri must be non-null");
			}
			mUri = uri;
		}
		
		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String[] getCreators() {
			String[] creators = new String[mCreators.size()];
			mCreators.toArray(creators);
			return creators;
		}

		@Override
		public String getIdentifier() {
			return mIdentifier;
		}

		@Override
		public String getThumbnailPath() {
			// toASCIIString escapes any non-ASCII characters, so the returned path is pure ASCII.
			return mThumbnailUri.toASCIIString();
		}
		
		@Override
		public String getPath() {
			return mUri.toASCIIString();
		}
	}
	
	public static class NavigationItemImpl implements NavigationItem {
		private final String mCaption;
		private final URI mUri;
		private final int mNestLevel;
		private final List<String> mTypes;
		private final boolean mIsHidden;
		
		public NavigationItemImpl(String caption, URI uri, int nestLevel, List<String> types, boolean isHidden) {
			// The caption is required and the nest level must be zero or more, but the URI may be
			// null, in which case getPath returns null.
			if (caption == null) {
				throw new NullPointerException();
			}
			if (nestLevel < 0) {
				throw new IllegalArgumentException();
			}
			mCaption = caption;
			mUri = uri;
			mNestLevel = nestLevel;
			// Null types become an empty list, so getTypes never has to handle null.
			mTypes = toUnmodifiableList(types);
			mIsHidden = isHidden;
		}

		@Override
		public String getCaption() {
			return mCaption;
		}
		
		@Override
		public URI getURI() {
			return mUri;
		}
		
		@Override
		public String getPath() {
			return (mUri == null ? null : mUri.toASCIIString());
		}

		@Override
		public int getNestLevel() {
			return mNestLevel;
		}

		@Override
		public String[] getTypes() {
			String[] types = new String[mTypes.size()];
			mTypes.toArray(types);
			return types;
		}

		@Override
		public boolean isHidden() {
			return mIsHidden;
		}

	}

}
