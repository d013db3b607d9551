/*
 * Presents an EPUB publication whose package document is stored as JSON inside an OCF container,
 * at a relative path checked by the constructor. Most queries first call openPackageDocument,
 * which parses the document once and caches the result, then delegate to OPFPackageDocumentJSON.
 * Manifest hrefs are resolved against the package document path to give container paths.
 * Navigation lists are instead re-read from the root file on every call, from the "nav-lists"
 * array under the root-name key. Rich navigation items are parsed from a separate document, with
 * references inside it resolved against that document's URI.
 */
package com.talbeza.util.epub;

import com.talbeza.guava.io.ByteStreams;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EPUBPublicationJSONImpl implements EPUBPublication {

	/**
	 * A null or empty list maps to the shared empty list; otherwise the elements are copied before
	 * wrapping, so later changes to the caller's list do not show through.
	 */
	public static <T> List<T> toUnmodifiableList(List<T> list) {
		return (list == null || list.isEmpty())
			? Collections.<T>emptyList()
			: Collections.unmodifiableList(new ArrayList<T>(list));
	}

	/**
	 * Inner, not static: the fallback chain and circularity check are computed through the
	 * enclosing publication by idref. Instances are built only by getSpineList after the package
	 * document has opened, so mPackageDocument is set when hasCircularFallbackChain reads it.
	 */
	protected class SpineItemRefImpl implements SpineItemRef {
		public SpineItemRefImpl(String id, String href, String mediaType, SpreadLayoutSpec spreadLayoutSpec, int cfiIndex, String idref, boolean isLinear, String fallbackType) {
			this.mId = id;
			this.mHref = href;
			this.mMediaType = mediaType;
			this.mSpreadLayoutSpec = spreadLayoutSpec;
			this.mCFIIndex = cfiIndex;
			this.mIdref = idref;
			this.mIsLinear = isLinear;
			this.mFallbackType = fallbackType;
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
		public int getCFIIndex() { return mCFIIndex; }
		@Override
		public ManifestItem[] getFallbackChain() { return EPUBPublicationJSONImpl.this.getFallbackChain(mIdref); }
		@Override
		public boolean hasCircularFallbackChain() {
			return mPackageDocument.hasCircularFallbackChain(mIdref);
		}
		@Override
		public boolean isLinear() { return mIsLinear; }
		@Override
		public String getFallbackType() { return mFallbackType; }
		@Override
		public DynamicAdvertisement getDynamicAdvertisement() { return null; }

		private final String mId;
		private final String mHref;
		private final String mMediaType;
		private final SpreadLayoutSpec mSpreadLayoutSpec;
		private final int mCFIIndex;
		private final String mIdref;
		private final boolean mIsLinear;
		private final String mFallbackType;
	}

	public EPUBPublicationJSONImpl(OCFContainer container, String id, String path)
		throws IOException
	{
		mContainer = container;
		mPackageDocumentId = id;

		// Callers only ever see an IOException; the URISyntaxException is kept as its cause.
		try {
			mPackageDocumentPath =  validatePath(path);
		} catch (URISyntaxException e) {
			// iff path is invalid.
			final IOException ex = new FileNotFoundException();
			ex.initCause(e);
			throw ex;
		}
	}

	private static URI validatePath(String path) throws URISyntaxException {
		URI result = new URI(path);

		if (!isValidPath(result)) {
			throw new URISyntaxException(path, "Root file path must be a relative path");
		}

		return result;
	}

	/**
	 * Returns the decoded path component, or null when the URI is null, absolute, rooted, has an
	 * authority, a query or a fragment.
	 */
	private static String toValidPathString(URI path) {
		if (!isValidPath(path)) {
			return null;
		}
		return path.getPath();
	}

	private static boolean isValidPath(URI path) {
		return isRelativeURI(path)
			&& path.getRawQuery() == null
			&& path.getRawFragment() == null;
	}

	/**
	 * "//host/a" fails on its authority and "mailto:x" fails as absolute, although neither starts
	 * with "/".
	 */
	private static boolean isRelativeURI(URI uri) {
		return uri != null
			&& !uri.isAbsolute()
			&& uri.getRawAuthority() == null
			&& uri.getRawPath() != null
			&& !uri.getRawPath().startsWith("/");
	}

	/**
	 * With package path "OEBPS/content.json" and href "text/ch1.xhtml", the result is
	 * "OEBPS/text/ch1.xhtml". An href that does not parse yields null.
	 */
	private URI getItemFullPathURI(OPFPackageDocumentJSON.OPFItem item) {
		URI itemHrefUri;
		
		try {
			itemHrefUri = new URI(item.getHref());
		} catch (URISyntaxException e) {
			return null;
		}
		
		return mPackageDocumentPath.resolve(itemHrefUri);
	}

	private String getItemFullPath(OPFPackageDocumentJSON.OPFItem item) {
		URI fullPath = getItemFullPathURI(item);
		return toValidPathString(fullPath);
	}

	protected String getRootName() {
		return mPackageDocumentId;
	}

	@Override
	public String getPath() {
		return mPackageDocumentPath.toString();
	}

	protected InputStream openOEBPSRootFile() throws IOException {
		return mContainer.openContent(mPackageDocumentPath.getPath());
	}

	/**
	 * The flag is set before the attempt, so a failed open is never retried. Later calls just
	 * report whether mPackageDocument was set. A null stream and a printed IOException both count
	 * as not opened.
	 */
	protected boolean openPackageDocument() {
		if (mPackageDocumentOpened) {
			return mPackageDocument != null;
		}
		mPackageDocumentOpened = true;
		try {
			InputStream input = openOEBPSRootFile();
			if (input != null) {
				mPackageDocument = new OPFPackageDocumentJSON(input,
															  getRootName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mPackageDocument != null;
	}

	@Override
	public SpineItemRef[] getSpineList() {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return new SpineItemRef[0];
		}

		List<OPFPackageDocumentJSON.OPFItemRef> spine = mPackageDocument.getSpaineDefault();
		SpineItemRef[] list = new SpineItemRef[spine.size()];

		int i = 0;
		for (OPFPackageDocumentJSON.OPFItemRef ref : spine) {
			// The media type and fallback type come from the item chosen through the fallback
			// lookup, while the id, idref, layout and linearity come from the spine reference
			// itself.
			OPFPackageDocumentJSON.OPFItem item = mPackageDocument.getFallbackItem(ref);

			// The CFI index is (i + 1) * 2, giving 2, 4, 6 for the first three spine entries,
			// which follows the even step numbering EPUB CFI uses for elements.
			list[i] = new SpineItemRefImpl(ref.getId(),
											 getItemFullPath(item),
											 item.getMediaType(),
											 ref.getSpreadLayoutSpec(),
											 (i + 1) * 2,
											 ref.getIdref(),
											 ref.getIsLinear(),
											 item.getFallbackType());
			i++;
		}

		return list;
	}

	@Override
	public int getStartSpineIndex() {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return 0;
		}

		return OPFPackageDocumentJSON.getStartSpineIndex(mPackageDocument.getSpaineDefault());
	}

	@Override
	public PageProgressionDirection getPageProgressionDirection() {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return null;
		}

		return mPackageDocument.getPageProgressionDirection();
	}

	@Override
	public String[] getLanguages() {
		return new String[0];
	}

	@Override
	public String getDefaultTitle() {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return null;
		}

		return mPackageDocument.getDefalutTitle();
	}

	@Override
	public String[] getCreators() {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return new String[0];
		}

		return mPackageDocument.getCreators();
	}

	@Override
	public Date getDefaultDate() {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return null;
		}

		return mPackageDocument.getDefaultDate();
	}

	/**
	 * Skips openPackageDocument and re-reads and re-parses the whole root file as UTF-8 JSON on
	 * every call. A missing root-name key, a missing "nav-lists" array or any read error is
	 * printed and yields null, not an empty array.
	 */
	@Override
	public NavigationList[] getNavigationLists() {
		List<? extends NavigationList> result = null;
		InputStream in = null;
		try {
			in = openOEBPSRootFile();
			final String rootName = getRootName();
			JSONArray records = new JSONObject(new String(ByteStreams.toByteArray(in), "UTF-8"))
				.getJSONObject(rootName)
				.getJSONArray("nav-lists");
			result = new JSONNavigationParser().parse(records);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closed here whether parsing succeeded or threw.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {}
			}
		}

		if (result == null) {
			return null;
		}

		NavigationList[] list = new NavigationList[result.size()];
		result.toArray(list);
		return list;
	}

	@Override
	public NavigationList getNavigationList(String type) {
		// Returns the first list whose types include exactly the given string, matched
		// case-sensitively. Each call re-parses all lists through getNavigationLists.
		NavigationList[] lists = getNavigationLists();

		if (lists == null) {
			return null;
		}

		for (NavigationList l: lists) {
			for (String t : l.getTypes()) {
				if (t.contentEquals(type)) {
					return l;
				}
			}
		}

		return null;
	}

	@Override
	public String getNavigationDocumentPath() {
		return null;
	}

	@Override
	public NavPoint[] getNavPoints() {
		return null;
	}

	@Override
	public String getRichNavigationDocumentPath() {
		final URI richNavigationDocumentPath = this.getRichNavigationDocumentURI();
		return toValidPathString(richNavigationDocumentPath);
	}

	/**
	 * Resolves the rich navigation item's href against the package document path. It returns null
	 * when the package cannot be opened, has no such item, or the href does not parse.
	 */
	private URI getRichNavigationDocumentURI() {
		final boolean opened = openPackageDocument();
		if (!opened) {
			return null;
		}

		OPFPackageDocumentJSON.OPFItem item = mPackageDocument.getRichNavigationDocumentItem();
		return item == null ? null : getItemFullPathURI(item);
	}

	@Override
	public RichNavigationItem[] getRichNavigationItems() {
		// A null path also covers an href that resolved to an absolute URI or to one with a query
		// or fragment.
		final String path = this.getRichNavigationDocumentPath();

		if (path == null) {
			return null;
		}

		MetadataParser parser;
		List<RichNavigationItem> items = null;
		InputStream stream = null;

		try {
			stream = mContainer.openContent(path);

			if (stream != null) {
				// The base is the navigation document's own URI, so references inside it resolve
				// relative to that document. A non-null path implies this URI is non-null, so the
				// filter's null check does not throw.
				final URIFilter filter = new RelativeURIFilter(this.getRichNavigationDocumentURI());
				parser = new MetadataParser(filter);
				items = parser.parse(stream);
			}
		} catch (IOException ignored) {
		} catch (JSONException ignored) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {}
			}
		}

		// Read failures, JSON errors and an empty result all come back as null, never as an empty
		// array.
		if (items == null || items.size() == 0) {
			return null;
		}

		RichNavigationItem[] results = new RichNavigationItem[items.size()];
		items.toArray(results);

		return results;
		
	}

	/**
	 * Returns resolver that resolves URI against within a content with reference to
	 * a base URI.
	 */
	private static final class RelativeURIFilter implements URIFilter {
		/**
		 * Constructs a filter from a URI that is considered as a base.
		 *
		 * @param baseUri the base URI
		 */
		public RelativeURIFilter(URI baseUri) {
			// A null base is rejected at construction because every filter call dereferences it.
			if (baseUri == null) {
				throw new NullPointerException();
			}
			mBaseUri = baseUri;
		}

		@Override
		public URI filter(String uri) {
			URI uriInstance;
			try {
				uriInstance = new URI(uri);
			} catch (URISyntaxException e) {
				return null;
			}
			final String path = uriInstance.getRawPath();
			// An empty reference maps to the base itself instead of going through resolve. With
			// base "OEBPS/nav.json", "" gives "OEBPS/nav.json" and "img/t.png" gives
			// "OEBPS/img/t.png". Unparseable input gives null.
			if (path != null
				&& path.length() == 0
				&& uriInstance.getScheme() == null
				&& uriInstance.getRawAuthority() == null
				&& uriInstance.getRawQuery() == null
				&& uriInstance.getRawFragment() == null) {
				return mBaseUri;
			}

			return mBaseUri.resolve(uriInstance);
		}

		private final URI mBaseUri;
	}

	public static final class NavigationListImpl implements NavigationList {
		/**
		 * The lists are copied on construction and each getter builds a new array, so neither the
		 * caller's lists nor the returned arrays can change this object.
		 */
		public NavigationListImpl(String heading, List<? extends NavigationItem> items, List<String> types) {
			this.mHeading = heading;
			this.mItems = toUnmodifiableList(items);
			this.mTypes = toUnmodifiableList(types);
		}

		@Override
		public String getHeading() { return mHeading; }
		@Override
		public NavigationItem[] getItems() { return mItems.toArray(new NavigationItem[mItems.size()]); }
		@Override
		public String[] getTypes() { return mTypes.toArray(new String[mTypes.size()]); }

		private final String mHeading;
		private final List<? extends NavigationItem> mItems;
		private final List<String> mTypes;
	}

	public static class NavigationItemImpl implements NavigationItem {
		/**
		 * The caption is required and nestLevel must be zero or more, while the URI may be null.
		 */
		public NavigationItemImpl(String caption, URI uri, int nestLevel, List<String> types, boolean hidden) {
			if (caption == null) {
				throw new NullPointerException();
			}
			if (nestLevel < 0) {
				throw new IllegalArgumentException();
			}
			this.mCaption = caption;
			this.mUri = uri;
			this.mNestLevel = nestLevel;
			this.mTypes = toUnmodifiableList(types);
			this.mIsHidden = hidden;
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
			// toASCIIString percent-encodes any non-ASCII characters, so the path may differ from
			// the URI's decoded form.
			return mUri == null ? null : mUri.toASCIIString();
		}

		@Override
		public int getNestLevel() {
			return mNestLevel;
		}

		@Override
		public String[] getTypes() {
			return mTypes.toArray(new String[mTypes.size()]);
		}

		@Override
		public boolean isHidden() {
			return mIsHidden;
		}

		private final String mCaption;
		private final URI mUri;
		private final int mNestLevel;
		private final List<String> mTypes;
		private final boolean mIsHidden;
	}

	public static class RichNavigationItemImpl implements RichNavigationItem {
		/**
		 * All five arguments are required and a null one raises IllegalArgumentException. An empty
		 * creators list is accepted and stored as the shared empty list.
		 */
		public RichNavigationItemImpl(String title, List<String> creators, String identifier, URI thumbnail, URI uri) {
			if (title == null) {
				throw new IllegalArgumentException("title must be non-null");
			} else {
				this.mTitle = title;
			}

			if (creators == null) {
				throw new IllegalArgumentException("creators must be non-null");
			} else {
				this.mCreators = toUnmodifiableList(creators);
			}

			if (identifier == null) {
				throw new IllegalArgumentException("identifier must be non-null");
			} else {
				this.mIdentifier = identifier;
			}

			if (thumbnail == null) {
				throw new IllegalArgumentException("thumbnailUri must be non-null");
			} else {
				this.mThumbnailUri = thumbnail;
			}

			if (uri == null) {
				throw new IllegalArgumentException("uri must be non-null");
			} else {
				this.mUri = uri;
			}
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public String[] getCreators() {
			return mCreators.toArray(new String[mCreators.size()]);
		}

		@Override
		public String getIdentifier() {
			return mIdentifier;
		}

		@Override
		public String getThumbnailPath() {
			return mThumbnailUri.toASCIIString();
		}

		@Override
		public String getPath() {
			return mUri.toASCIIString();
		}

		private final String mTitle;
		private final List<String> mCreators;
		private final String mIdentifier;
		private final URI mThumbnailUri;
		private final URI mUri;
	}

	@Override
	public String getEBPAJGuide() {
		return null;
	}

	@Override
	public String getEBPAJGuideVersion() {
		return null;
	}

	@Override
	public List<String> getAccessMetaProperties(String key) {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return new ArrayList<String>();
		}

		// When the package cannot be opened this returns a new empty mutable list rather than
		// null.
		return mPackageDocument.getAccessMetaProperties(key);
	}

	/**
	 * Walks the package document's fallback iterator from startId. For each item it keeps both the
	 * raw href and the resolved path, which is null when the href is not a valid relative
	 * reference.
	 */
	public ManifestItem[] getFallbackChain(String startId) {
		final boolean opened = openPackageDocument();

		if (!opened) {
			return new ManifestItem[0];
		}

		Iterator<OPFPackageDocumentJSON.OPFItem> i = mPackageDocument.getFallbackChain(startId);
		List<ManifestItem> list = new ArrayList<ManifestItem>();

		while (i.hasNext()) {
			OPFPackageDocumentJSON.OPFItem item = i.next();
			list.add(new ManifestItemImpl(item.getId(),
										  getItemFullPath(item),
										  item.getHref(),
										  item.getMediaType(),
										  item.getFileLinkInfo()));
		}

		ManifestItem[] result = new ManifestItem[list.size()];
		return list.toArray(result);
	}

	/**
	 * A class to implement ManifestItem interface for this package
	 */
	private static class ManifestItemImpl implements ManifestItem {
		private final String mId;
		private final String mPath;
		private final String mHref;
		private final String mMediaType;
		private final OPFPackageDocumentJSON.FileLinkInfo mFileLinkInfo;

		public ManifestItemImpl(String id, String path, String href, String mediaType,
								OPFPackageDocumentJSON.FileLinkInfo info) {
			mId = id;
			mPath = path;
			mHref = href;
			mMediaType = mediaType;
			mFileLinkInfo = info;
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
			return mFileLinkInfo;
		}
	}

	public OPFPackageDocumentJSON.FileLinkInfo getFileLinkInfo() {
		return null;
	}

	/**
	 * Key of the package document object in the JSON data.
	 */
	private final String mPackageDocumentId;

	/**
	 * Validated relative path of the package document inside the container. It serves as the base
	 * for resolving every manifest href.
	 */
	private final URI mPackageDocumentPath;
	/**
	 * Container the package document and its resources are read from.
	 */
	protected OCFContainer mContainer;

	/**
	 * the form of book (in EPUB, it means OPF package file) that has been deserialized from JSON data.
	 */
	protected OPFPackageDocumentJSON mPackageDocument;
	/**
	 * Becomes true after the first open attempt whether or not it succeeded. Together with a null
	 * mPackageDocument it means the open failed.
	 */
	private boolean mPackageDocumentOpened = false;

}
