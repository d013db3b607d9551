package com.talbeza.android.nfbookreader.epub;

import com.talbeza.util.epub.DynamicAdvertisement;
import com.talbeza.util.epub.SpreadLayoutSpec;
import com.talbeza.util.epub.cfi.CFIParser;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/**
 * Represents a content document in an EPUB publication, and provides access to the information
 * necessary for rendering the document.
 */
public final class Chapter {
    /**
     * The absolute URIs are null only when the matching relative URI is null. Otherwise they may
     * be empty but are never null.
     */
    private final OCFContentProvider.URIConverter mURIConverter;
    private final URI mAbsoluteUri;
    private final URI mRelativeUri;
    private final URI mAbsoluteFallbackUri;
    private final URI mRelativeFallbackUri;
    private final String mItemRefID;
    private final String mMediaType;
    private final SpreadLayoutSpec mLayoutSpec;
    private final int mCfiIndex;
    private final Object mFileLinkInfo;
    private final String mFallbackType;
    private final DynamicAdvertisement mDynamicAdvertisement;

    /**
     * Contructs an object representing a content document of an EPUB publication.
     *
     * @param relativeUri the relative URI for the content document
     * @param relativeFallbackUri the relative fallback URI for the content document
     * @param converter the URI converter for the content document
     * @param itemRefID the unique identifier that can represent the content document
     * @param mediaType the media type of the content document
     * @param layoutSpec the renderer treatment/layout properties for the content document
     * @param cfiIndex the index of this document in a reading order of a publication
     * @param fileLinkInfo the file link information passed on to the rendering parameter
     * @param fallbackType fallback MIME type
     * @param dynamicAdvertisement the dynamic advertisement information of the content document
     * @throws NullPointerException if relativeUri, mediaType or layoutSpec is <code>null</code>.
     */
    public Chapter(String relativeUri, String relativeFallbackUri, OCFContentProvider.URIConverter converter,
                   String itemRefID, String mediaType, SpreadLayoutSpec layoutSpec,
                   int cfiIndex, Object fileLinkInfo, String fallbackType, DynamicAdvertisement dynamicAdvertisement) {
        // Only the main URI is required. A null fallback URI stays null through toURI and
        // absolutize.
        if (relativeUri == null) {
            throw new NullPointerException();
        }

        if (mediaType == null) {
            throw new NullPointerException();
        }

        if (layoutSpec == null) {
            throw new NullPointerException();
        }

        // Both conversions run before any field is assigned, so a bad URI cannot leave a
        // half-built object.
        URI relativeURI = toURI(relativeUri);
        URI relativeFallbackURI = toURI(relativeFallbackUri);
        mURIConverter = converter;
        // converter is only called for a non-null URI, but it must then be non-null or this throws
        // NullPointerException.
        mAbsoluteUri = absolutize(relativeURI, converter);
        mRelativeUri = relativeURI;
        mAbsoluteFallbackUri = absolutize(relativeFallbackURI, converter);
        mRelativeFallbackUri = relativeFallbackURI;
        mItemRefID = itemRefID;
        mMediaType = mediaType;
        mLayoutSpec = layoutSpec;
        mCfiIndex = cfiIndex;
        mFileLinkInfo = fileLinkInfo;
        mFallbackType = fallbackType;
        mDynamicAdvertisement = dynamicAdvertisement;
    }

    /**
     * Never throws: null maps to null, and an unparsable string maps to an empty URI.
     */
    private static URI toURI(String relativeUri) {
        if (relativeUri == null) {
            return null;
        }
        URI u = null;
        try {
            u = new URI(relativeUri);
        } catch (URISyntaxException e) {
            // An invalid URI is replaced by an empty one.
            u = URI.create("");
        }
        return u;
    }

    private static URI absolutize(URI relativeUri, OCFContentProvider.URIConverter converter) {
        if (relativeUri == null) {
            return null;
        }
        // A converter result of null is turned into an empty URI, so callers only need to
        // null-check when the relative URI itself was null.
        URI absoluteUri = converter.absolutize(relativeUri);
        if (absoluteUri == null) {
            // A URI that cannot be absolutized is replaced by an empty one.
            absoluteUri = URI.create("");
        }
        return absoluteUri;
    }

    public OCFContentProvider.URIConverter getURIConverter() {
        return mURIConverter;
    }

    /**
     * @return an absolute URI for the content document
     */
    public URI getAbsoluteURI() {
        return mAbsoluteUri;
    }

    /**
     * @return an relative URI for the content document
     */
    public URI getRelativeURI() {
        return mRelativeUri;
    }

    /**
     * @return an absolute fallback URI for the content document
     */
    public URI getAbsoluteFallbackURI() {
        return mAbsoluteFallbackUri;
    }

    /**
     * @return an fallbackrelative URI for the content document
     */
    public URI getRelativeFallbackURI() {
        return mRelativeFallbackUri;
    }

    /**
     * @return a unique identifier that can represents the content document
     */
    public String getItemRefID() {
        return mItemRefID;
    }

    /**
     * @return the media type of the content document
     */
    public String getMediaType() {
        return mMediaType;
    }

    /**
     * @return the fallback media type of the content document
     */
    public String getFallbackType() {
        return mFallbackType;
    }

    /**
     * @return the rendering treatment/layout properties of the content document
     */
    public SpreadLayoutSpec getLayoutSpec() {
        return mLayoutSpec;
    }

    /**
     * @return the integer that represents this document's location in the reading
     * order of the publication. Corresponds to the step after the 6 in the CFI path
     * referencing this document's &lt;spine&gt; element.
     */
    public int getCFIIndex() {
        return mCfiIndex;
    }

    /**
     * @return the portion of the CFI that corresponds to the &lt;spine&gt; item of this document.
     *   The item reference ID is appended in brackets when it is available.
     */
    public String getCFIPath() {
        if (mItemRefID == null) {
            // Locale.US keeps the index in ASCII digits under any default locale. For example,
            // index 4 gives "/6/4", and with item ref ID "c1" gives "/6/4[c1]", with the ID passed
            // through CFIParser.escape.
            return String.format(Locale.US, "/6/%d", mCfiIndex);
        } else {
            return String.format(Locale.US, "/6/%d[%s]", mCfiIndex, CFIParser.escape(mItemRefID));
        }
    }

    /**
     * Returns an appropriate renderer type for this object.
     *
     * @return a {@link RenderingParameter.RendererType} value that represents a type that can render
     *         the document of this object.
     */
    public RenderingParameter.RendererType getRendererType() {
        // 特定のmediaTypeのみ専用のレンダラを使い、それ以外はWebViewで描画する
        if (mMediaType.contentEquals("application/pdf")) {
            // Matching is exact and case-sensitive. A type with parameters or different case, and
            // every other image type such as "image/png", falls through to WEBVIEW.
            return RenderingParameter.RendererType.PDF;
        } else if (mMediaType.contentEquals("image/jpeg")) {
            return RenderingParameter.RendererType.JPEG;
        } else if (mMediaType.contentEquals("application/comic")) {
            return RenderingParameter.RendererType.COMIC;
        } else if (mMediaType.contentEquals("application/advertisement")) {
            return RenderingParameter.RendererType.ADVERTISEMENT;
        } else if (mMediaType.contentEquals("x-application/x-packedjson+pdf")) {
            return RenderingParameter.RendererType.PACKED_PDF;
        } else {
            return RenderingParameter.RendererType.WEBVIEW;
        }
    }

    public Object getFileLinkInfo() {
        return mFileLinkInfo;
    }

    /**
     * @return object representing the dynamic advertisement of this chapter.
     */
    public DynamicAdvertisement getDynamicAdvertisement() {
        return mDynamicAdvertisement;
    }
}
