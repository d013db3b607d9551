package jp.welvimex.android.pdfium;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry class of Pdfium API.
 * Open/Close, Load/Unload, get info, and other methods for native resources.
 * Also manages page resources.
 */
public class PdfDocument implements Closeable {
    /**
     * Static, so this one lock serializes native calls across every open document, not only within
     * this instance.
     */
    private static final Object LOCK = new Object();

    // Native instance pointers of the loaded pages, keyed by page index.
    private final SparseArray<Long> mNativePagesPtr = new SparseArray<Long>();
    /**
     * Text-page and link-page handles, keyed by page index; closeDocument releases them before the
     * page handles they belong to.
     */
    private final SparseArray<Long> mNativeTextPagesPtr = new SparseArray<Long>();
    private final SparseArray<Long> mNativeLinkPagesPtr = new SparseArray<Long>();

    /**
     * Flat list of the outline in depth-first order, filled lazily by getBookmarks; the nesting is
     * kept in each entry's level.
     */
    private final ArrayList<PdfBookmark> mBookmarks = new ArrayList<PdfBookmark>();
    /* Cached links, keyed by page index. */
    private final SparseArray<ArrayList<PdfLink>> mPageLinks = new SparseArray<ArrayList<PdfLink>>();

    /**
     * Native document handle, valid from open until closeDocument runs inside close.
     */
    private long mNativeDocPtr;

    private String mPassword;
    /**
     * Read once at open; the range checks in loadPage and hasPage use it.
     */
    private int mPageCount;

    /* Whether this instance is already destroyed. */
    private boolean mIsClosed = false;

    /**
     * Non-null only when the document was opened with an AssetFont; close uses it to decide
     * whether to release the font.
     */
    private AssetManager mAssetManager;

    private DocumentLoader mLoader;

    /**
     * Instances come only from the open factories, so the native document is always loaded before
     * any method runs.
     */
    private PdfDocument() {}

    /**
     * Open a PDF file.
     *
     * @param filePath file path of the pdf file
     * @return pdf document
     * @throws IOException
     * @throws BrokenDocumentException
     * @throws InvalidPasswordException
     */
    public static PdfDocument open(String filePath)
            throws IOException, BrokenDocumentException, InvalidPasswordException {
        return open(filePath, null);
    }

    /**
     * Open a PDF file, with a password.
     *
     * @param filePath file path of the pdf file
     * @param password the password to this pdf file
     * @return pdf document
     * @throws IOException
     * @throws BrokenDocumentException
     * @throws InvalidPasswordException
     */
    public static PdfDocument open(String filePath, String password)
            throws IOException, BrokenDocumentException, InvalidPasswordException {
        return open(new SimpleDocumentLoader(filePath), password, null);
    }

    /**
     * Open a pdf file with the loader.
     *
     * @param loader loader of the pdf file
     * @param password the password to this pdf file
     * @return pdf document
     * @throws IOException
     * @throws BrokenDocumentException
     * @throws InvalidPasswordException
     */
    public static PdfDocument open(DocumentLoader loader, String password)
            throws IOException, BrokenDocumentException, InvalidPasswordException {
        return open(loader, password, null);
    }

    /**
     * Open a pdf file with the loader that uses specified font file.
     *
     * @param loader loader of the pdf file
     * @param password the password to this pdf file
     * @param assetFont font file
     * @return pdf document
     * @throws IOException
     * @throws BrokenDocumentException
     * @throws InvalidPasswordException
     */
    public static PdfDocument open(DocumentLoader loader, String password, AssetFont assetFont)
            throws IOException, BrokenDocumentException, InvalidPasswordException {
        // Rejected before any native work, so a null loader never reaches the native loader.
        if (loader == null) {
            throw new IllegalArgumentException("loader is null");
        }
        PdfDocument doc = new PdfDocument();
        doc.mLoader = loader;
        doc.mPassword = password;
        // The native loader never receives null; a missing password is passed as an empty string.
        String tempPassword = password != null ? password : "";
        if (assetFont != null) {
            doc.mAssetManager = assetFont.getAssetManager();
            // The font is registered before the document is loaded so that loading and rendering
            // can use it.
            PdfiumCore.setAssetFont(assetFont.getAssetManager(), assetFont.getFilePath());
        }
        // Random-access loading reads through the loader, so the file length must be known before
        // any page is read.
        boolean loaded = false;
        try {
            doc.mNativeDocPtr = PdfiumCore.loadDocumentRandomAccess(
                    doc.mLoader, doc.mLoader.getFileLength(), tempPassword);
            loaded = true;
        } finally {
            if (!loaded) {
                doc.close();
            }
        }
        doc.mPageCount = PdfiumCore.getPageCount(doc.mNativeDocPtr);
        return doc;
    }

    /**
     * implements Object.finalize()
     * @see Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // Safe after an explicit close, because close returns at once when the instance is
            // already closed.
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Release all the native resources held by this instance.
     */
    @Override
    public void close() throws IOException {
        synchronized (LOCK) {
            // Second and later calls return here, which makes close idempotent.
            if (isClosed()) {
                return;
            }
            // Set under LOCK before anything is released, so a render that takes the lock
            // afterwards throws instead of using freed handles.
            mIsClosed = true;
            // The loader is closed only at the end, after the native document it was opened to
            // read through is gone.
            closeDocument();
            mBookmarks.clear();

            // Each cached list is emptied, so a list returned earlier by getLinks also ends up
            // empty.
            for (int i = 0, size = mPageLinks.size(); i < size; i++) {
                int key = mPageLinks.keyAt(i);
                ArrayList<PdfLink> links = mPageLinks.get(key);
                links.clear();
            }
            mPageLinks.clear();
            // Released only if a font was registered at open.
            if (mAssetManager != null) {
                PdfiumCore.releaseAssetFont();
            }

            mLoader.close();
            mLoader = null;
        }
    }

    /**
     * Whether this instance is closed.
     * @return true if native resource is released.
     */
    public boolean isClosed() {
        return mIsClosed;
    }

    /**
     * Load the page resource of the given page if it is in range and not loaded yet.
     *
     * @param pageIndex target page index
     * @throws BrokenPageException
     */
    public void loadPage(int pageIndex) throws BrokenPageException {
        // Out-of-range or already-loaded indices are ignored without an exception.
        if (pageIndex >= 0 && mPageCount > pageIndex) {
            if (!isPageLoaded(pageIndex)) {
                openPage(pageIndex);
            }
        }
    }

    /**
     * Get the page count of the PDF file.
     * @return page count
     */
    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Get a page width of the given page.
     * @param pageIndex target page index
     * @return a width of the page
     */
    public double getPageWidth(int pageIndex) {
        // Returns 0 for a page that has not been loaded yet, so callers need loadPage first to get
        // a real size.
        Long ptr = mNativePagesPtr.get(pageIndex);
        if (ptr != null) {
            return PdfiumCore.getPageWidth(ptr);
        } else {
            return 0;
        }
    }

    /**
     * Get a page height of the given page.
     * @param pageIndex target page index
     * @return a height of the page
     */
    public double getPageHeight(int pageIndex) {
        Long ptr = mNativePagesPtr.get(pageIndex);
        if (ptr != null) {
            return PdfiumCore.getPageHeight(ptr);
        } else {
            return 0;
        }
    }

    /**
     * Try convert a rectangle of web link to the coordinate of the Android's coordinate system.
     */
    private void convertLinkRect(int pageIndex, float[] rect) {
        // Throws IllegalStateException if the page is not loaded; getLinks relies on that to
        // refuse unloaded pages.
        synchronized (LOCK) {
            Long ptr = mNativePagesPtr.get(pageIndex);
            if (ptr == null) {
                throw new IllegalStateException("Page " + pageIndex + " is not loaded.");
            }

            // When the crop-box conversion does not apply, only the y values are flipped against
            // the page height. Example: height 800, top 700 and bottom 680 become 100 and 120;
            // left and right stay.
            if (!PdfiumCore.convertRectBasedOnCropBox(mNativePagesPtr.get(pageIndex), rect)) {
                double pageHeight = getPageHeight(pageIndex);
                rect[1] = (float) (pageHeight - rect[1]);
                rect[3] = (float) (pageHeight - rect[3]);
            }
        }
    }

    /**
     * Get all bookmarks (table of contents) of the document.
     * @return document bookmarks
     */
    public PdfBookmark[] getBookmarks() {
        // An empty cache triggers a parse, so a document with no outline is walked again on every
        // call.
        if (mBookmarks.isEmpty()) {
            parsePdfNavPoint();
        }
        return mBookmarks.toArray(new PdfBookmark[0]);
    }

    /**
     * Parse all bookmarks.
     */
    private void parsePdfNavPoint() {
        long rootBookmark = bookmarkGetFirstChild();
        // 0 means the document has no outline.
        if (rootBookmark == 0) return;
        parsePdfNavPointRecurse(rootBookmark, 0);
    }

    /**
     * Recurcive calls for collecting all bookmarks.
     */
    private void parsePdfNavPointRecurse(long currentBookmarkPtr, int level) {
        // Walks one sibling chain and recurses into each child chain, so parents come before their
        // children. Level is 0 at the root and grows by one per nesting; recursion depth equals
        // the outline depth.
        long firstChildPtr;
        String bookmarkTitle;
        while (currentBookmarkPtr != 0) {
            long linkDestinationPtr = bookmarkGetDest(currentBookmarkPtr);
            bookmarkTitle = bookmarkGetTitle(currentBookmarkPtr);
            // The page index is stored as a string and becomes the action's destination.
            String linkPage = String.valueOf(destGetPageIndex(linkDestinationPtr));
            PdfiumAction.ActionType actionType = getActionTypeFromHandler(bookmarkGetAction(currentBookmarkPtr));

            PdfiumAction action = new PdfiumAction(actionType, linkPage);
            mBookmarks.add(new PdfBookmark(action, bookmarkTitle, level));
            firstChildPtr = bookmarkGetFirstChild(currentBookmarkPtr);
            if (firstChildPtr != 0) {
                parsePdfNavPointRecurse(firstChildPtr, level + 1);
            }
            currentBookmarkPtr = bookmarkGetNextSibling(currentBookmarkPtr);
        }
    }

    /**
     * Get all links of the given page.
     * @param pageIndex target page index
     * @return links of the page
     */
    public List<PdfLink> getLinks(int pageIndex) {
        // The cached list itself is returned, so a caller that changes it also changes the cache.
        if (mPageLinks.get(pageIndex) != null) {
            return mPageLinks.get(pageIndex);
        }
        String uri;
        PdfiumLink currentPdfiumLink = new PdfiumLink();
        ArrayList<PdfLink> links = new ArrayList<PdfLink>();
        // The same PdfiumLink is reused; linkEnumerate advances its cursor until it returns false.
        while (linkEnumerate(pageIndex, currentPdfiumLink)) {
            long linkHandler = linkGetAction(currentPdfiumLink);
            PdfiumAction.ActionType actionType = getActionTypeFromHandler(linkHandler);
            switch (actionType) {
                case CURRENT_DOCUMENT_PAGE:
                    uri = String.valueOf(destGetPageIndex(linkGetDest(currentPdfiumLink)));
                    break;
                case URI_WEB_PAGE:
                    uri = actionGetUriPath(linkHandler);
                    break;
                case ANOTHER_DOCUMENT_PAGE:
                    uri = actionGetFilePath(linkHandler);
                    break;
                // An unsupported action that still has a destination is treated as a page jump
                // inside this document. Without one, it falls through to default and the link is
                // dropped.
                case UNSUPPORTED_ACTION:
                    long originalLinkPtr = linkGetDest(currentPdfiumLink);
                    if (originalLinkPtr != 0) {
                        uri = String.valueOf(destGetPageIndex(originalLinkPtr));
                        actionType = PdfiumAction.ActionType.CURRENT_DOCUMENT_PAGE;
                        break;
                    }
                default:
                    uri = null;
                    break;
            }

            // Links whose destination is null or empty are skipped.
            if (TextUtils.isEmpty(uri)) {
                // No destination for this link.
                continue;
            }

            float[] rect = new float[4];
            linkGetAnnotRect(currentPdfiumLink, rect);
            // Expects the PDF y axis to point up, so the top must exceed the bottom. Example: [10,
            // 200, 110, 180] is kept, while a zero-height or zero-width rectangle is skipped.
            if (!(rect[1] - rect[3] > 0 && rect[2] - rect[0] > 0)) {
                // Skip links without a positive area
                continue;
            }

            // Throws IllegalStateException if the page is not loaded, so call loadPage before
            // getLinks.
            convertLinkRect(pageIndex, rect);
            PdfiumAction action = new PdfiumAction(actionType, uri);
            PdfRect bounds = new PdfRect(rect[0], rect[1], rect[2], rect[3]);
            PdfLink webLink = new PdfLink(action, bounds);
            links.add(webLink);
        }
        // Empty lists are cached too, so pages without links are not enumerated again.
        mPageLinks.put(pageIndex, links);
        return links;
    }

    /**
     * Whether the given page index is valid.
     * @param pageIndex target page index
     * @return true if valid.
     */
    public boolean hasPage(int pageIndex) {
        // Uses the same range as loadPage: 0 up to but not including the page count.
        return 0 <= pageIndex && pageIndex < mPageCount;
    }

    /**
     * Whether page resource is loaded.
     * @param pageIndex target page index
     * @return true if loaded.
     */
    public boolean isPageLoaded(int pageIndex) {
        return mNativePagesPtr.get(pageIndex) != null;
    }

    boolean isTextPageLoaded(int pageIndex) {
        return mNativeTextPagesPtr.get(pageIndex) != null;
    }

    boolean isLinkPageLoaded(int pageIndex) {
        return mNativeLinkPagesPtr.get(pageIndex) != null;
    }

    /**
     * Open a page resouce.
     * @param pageIndex target page index
     * @throws BrokenPageException
     */
    void openPage(int pageIndex) throws BrokenPageException {
        synchronized (LOCK) {
            // The put replaces any earlier handle for this index, so callers check isPageLoaded
            // first, as loadPage does.
            mNativePagesPtr.put(pageIndex, PdfiumCore.loadPage(mNativeDocPtr, pageIndex));
            mNativeTextPagesPtr.put(pageIndex, PdfiumCore.textLoadPage(mNativePagesPtr.get(pageIndex)));
        }
    }

    /**
     * Render a page region to the bitmap.
     * @param pageIndex target page index
     * @param bitmap    target bitmap
     * @param clipLeft  left position on the page for clipping
     * @param clipTop   top position on the page for clipping
     * @param clipRight right position on the page for clipping
     * @param clipBottom bottom position on the page for clipping
     * @throws IOException
     */
    public void renderPageToBitmap(int pageIndex, Bitmap bitmap, double clipLeft, double clipTop,
            double clipRight, double clipBottom) throws IOException {
        synchronized (LOCK) {
            // Checked under the same lock as close, so a page handle is never used after it has
            // been released.
            if (isClosed()) {
                throw new IOException("Document already closed.");
            }
            Long ptr = mNativePagesPtr.get(pageIndex);
            if (ptr == null) {
                throw new IllegalStateException("Page " + pageIndex + " is not loaded.");
            }

            PdfiumCore.renderClipPageToBitmap(
                    ptr.longValue(), bitmap, clipLeft, clipTop, clipRight, clipBottom);
        }
    }

    /**
     * Render the image to a Surface instance.
     *
     * @param surface  a Surface object to be drawn
     * @param pageIndex page index
     * @param clipLeft  left position on the page for clipping
     * @param clipTop   top position on the page for clipping
     * @param clipRight right position on the page for clipping
     * @param clipBottom bottom position on the page for clipping
     * @throws IOException
     */
    public void renderClipPage(Surface surface, int pageIndex, double clipLeft, double clipTop,
            double clipRight, double clipBottom) throws IOException {
        synchronized (LOCK) {
            if (isClosed()) {
                throw new IOException("Document already closed.");
            }
            Long ptr = mNativePagesPtr.get(pageIndex);
            if (ptr == null) {
                throw new IllegalStateException("Page " + pageIndex + " is not loaded.");
            }
            PdfiumCore.renderClipPage(
                    ptr.longValue(), surface, clipLeft, clipTop, clipRight, clipBottom);
        }
    }

    /**
     * Close all pages and the document.
     */
    void closeDocument() {
        // Link pages and text pages are released first, then pages, then the document, so
        // dependent handles go before the handles they were made from.
        for (int i = 0, size = mNativeLinkPagesPtr.size(); i < size; i++) {
            int key = mNativeLinkPagesPtr.keyAt(i);
            PdfiumCore.linkCloseWebLinks(mNativeLinkPagesPtr.get(key));
        }
        mNativeLinkPagesPtr.clear();
        for (int i = 0, size = mNativeTextPagesPtr.size(); i < size; i++) {
            int key = mNativeTextPagesPtr.keyAt(i);
            PdfiumCore.textClosePage(mNativeTextPagesPtr.get(key));
        }
        mNativeTextPagesPtr.clear();
        synchronized (LOCK) {
            for (int i = 0, size = mNativePagesPtr.size(); i < size; i++) {
                int key = mNativePagesPtr.keyAt(i);
                PdfiumCore.closePage(mNativePagesPtr.get(key));
            }
        }
        mNativePagesPtr.clear();
        // The document handle goes last, after every page that was loaded from it.
        PdfiumCore.closeDocument(mNativeDocPtr);
    }

    /**
     * Get title from meta data.
     * @return title
     */
    public String getTitle() {
        return getMetaText(PdfMeta.TAG_TITLE);
    }
    /**
     * Get author from meta data.
     * @return author
     */
    public String getAuthor() {
        return getMetaText(PdfMeta.TAG_AUTHOR);
    }
    /**
     * Get subject from meta data.
     * @return subject
     */
    public String getSubject() {
        return getMetaText(PdfMeta.TAG_SUBJECT);
    }
    /**
     * Get meta keywords from meta data.
     * @return keywords
     */
    public String getKeywords() {
        return getMetaText(PdfMeta.TAG_KEYWORDS);
    }
    /**
     * Get creator from meta data.
     * @return creator
     */
    public String getCreator() {
        return getMetaText(PdfMeta.TAG_CREATOR);
    }
    /**
     * Get producer from meta data.
     * @return producer
     */
    public String getProducer() {
        return getMetaText(PdfMeta.TAG_PRODUCER);
    }
    /**
     * Get creation datetime from meta data.
     * @return creation datetime
     */
    public String getCreationDate() {
        return getMetaText(PdfMeta.TAG_CREATION_DATE);
    }
    /**
     * Get modtification datetime from meta data.
     * @return modification datetime
     */
    public String getModDate() {
        return getMetaText(PdfMeta.TAG_MOD_DATE);
    }

    /**
     * The tag is one of the PdfMeta names; the native side returns the value for that key.
     */
    String getMetaText(String tag) {
        synchronized (LOCK) {
            return PdfiumCore.getMetaText(mNativeDocPtr, tag);
        }
    }

    /**
     * Create a builder object to set a text-search condition.
     * @param searchTarget required search string
     * @return builder instance
     */
    public PdfTextSearchBuilder getTextSearchBuilder(String searchTarget) {
        return new PdfTextSearchBuilder(this).setTargetText(searchTarget);
    }

    /**
     * The handle is taken from the text page of this index; the caller closes it with
     * textFindClose.
     */
    long textFindStart(int pageIndex, String searchTarget, long flags, int startIndex) {
        synchronized (LOCK) {
            return PdfiumCore.textFindStart(
                    mNativeTextPagesPtr.get(pageIndex), searchTarget, flags, startIndex);
        }
    }

    boolean textFindNext(long schHandle) {
        synchronized (LOCK) {
            return PdfiumCore.textFindNext(schHandle);
        }
    }

    boolean textFindPrev(long schHandle) {
        synchronized (LOCK) {
            return PdfiumCore.textFindPrev(schHandle);
        }
    }

    void textFindClose(long schHandle) {
        synchronized (LOCK) {
            PdfiumCore.textFindClose(schHandle);
        }
    }

    int textGetSchResuleIndex(long schHandle) {
        synchronized (LOCK) {
            return PdfiumCore.textGetSchResultIndex(schHandle);
        }
    }

    int textGetSchCount(long schHandle) {
        synchronized (LOCK) {
            return PdfiumCore.textGetSchCount(schHandle);
        }
    }

    /**
     * Count the rectangle regions of the text in the specified text range.
     * @param pageIndex target page index
     * @param position  start position of the text range
     * @param count     length of the text range
     */
    public int textCountRects(int pageIndex, int position, int count) {
        // Returns 0 when the text page for this index is not loaded.
        int result = 0;
        Long ptr = mNativeTextPagesPtr.get(pageIndex);
        if (ptr != null) {
            synchronized (LOCK) {
                result = PdfiumCore.textCountRects(ptr, position, count);
            }
        }
        return result;
    }

    /**
     * Get bounding information (rectangle region) of the specified text in the text range.
     * @param pageIndex target page index
     * @param rectIndex target rectangle index
     * @param outRect   output params for the rectangle. length 4 array.
     */
    public void textGetRect(int pageIndex, int rectIndex, double[] outRect) {
        // outRect needs a length of at least 4; it is zero-filled when the text page is not
        // loaded.
        Long ptr = mNativeTextPagesPtr.get(pageIndex);
        if (ptr != null) {
            double[] rect;
            synchronized (LOCK) {
                rect = PdfiumCore.textGetRect(ptr, rectIndex);
            }
            outRect[0] = rect[0];
            outRect[1] = rect[1];
            outRect[2] = rect[2];
            outRect[3] = rect[3];
        } else {
            outRect[0] = 0;
            outRect[1] = 0;
            outRect[2] = 0;
            outRect[3] = 0;
        }
    }

    /**
     * Get text content in the specified text region.
     * @param pageIndex target page index
     * @param startIndex starting point for getting text
     * @param count      length of characters to be extracted
     */
    public String textGetText(int pageIndex, int startIndex, int count) {
        // Returns an empty string when the text page is not loaded.
        String result = "";
        Long ptr = mNativeTextPagesPtr.get(pageIndex);
        if (ptr != null) {
            synchronized (LOCK) {
                result = PdfiumCore.textGetText(ptr, startIndex, count);
            }
        }
        return result;
    }

    /**
     * Create a instance of PdfTextRects interface that will be used in highlight-area operations.
     * @param pageIndex target page index
     * @param rects     the bound-rectangles for selecting the text in this page.
     *                  The rectangle must be in PDF coordinate system that a page is a corner.
     *
     * @return PdfTextRects instance
     */
    public PdfTextRects createTextRects(int pageIndex, PdfRect[] rects) {
        // The text of each rectangle is appended in array order with no separator.
        StringBuilder sb = new StringBuilder();
        for (PdfRect r : rects) {
            double left = r.getLeft(), right = r.getRight(), top = r.getTop(), bottom = r.getBottom();
            // Box gap of 2 in both directions.
            long selectObj = textSelectByRectangle(pageIndex, left, top, right, bottom, 2, 2);
            int selIndex = textGetSelResultIndex(selectObj);
            int selectCount = textGetSelCount(selectObj);
            // The selection handle is closed right after reading the index and count, because
            // textGetText needs only those numbers.
            textGetSelectClose(selectObj);
            sb.append(textGetText(pageIndex, selIndex, selectCount));
        }
        return new PdfTextRects(sb.toString(), rects);
    }

    long textSelectByRange(int pageIndex, int startStringIndex, int endStringIndex) {
        // Returns 0, meaning no handle, when the text page is not loaded.
        long handle = 0;
        Long ptr = mNativeTextPagesPtr.get(pageIndex);
        if (ptr != null) {
            synchronized (LOCK) {
                handle = PdfiumCore.textSelectByRange(ptr, startStringIndex, endStringIndex);
            }
        }
        return handle;
    }

    /**
     * Get the text selection as a select-handle by area and box gap (double values).
     * @param pageIndex            target page index
     * @param left                 left position of the select area rectangle
     * @param top                  top position of the select area rectangle
     * @param right                right position of the select area rectangle
     * @param bottom               bottom position of the select area rectangle
     * @param boxGapX              horizontal box gap
     * @param boxGapY              vertical box gap
     */
    public long textSelectByRectangle(int pageIndex, double left, double top, double right, double bottom,
            double boxGapX, double boxGapY) {
        // Returns 0 when the text page is not loaded; a non-zero handle must be passed to
        // textGetSelectClose.
        long handle = 0;
        Long ptr = mNativeTextPagesPtr.get(pageIndex);
        if (ptr != null) {
            synchronized (LOCK) {
                handle = PdfiumCore.textSelectByRectangle(ptr, left, top, right, bottom, boxGapX, boxGapY);
            }
        }
        return handle;
    }

    /**
     * Dereference a provided native text-selection handle.
     * This method must be called soon after you use the provided handle.
     * @param selectHandle handle of the text selection
     */
    public void textGetSelectClose(long selectHandle) {
        synchronized (LOCK) {
            PdfiumCore.textGetSelectClose(selectHandle);
        }
    }

    /**
     * Get the start-position of the text selection object provided by the given selectHandle.
     * @param selectHandle handle of the text selection associated to a rectangle-bound.
     */
    public int textGetSelResultIndex(long selectHandle) {
        synchronized (LOCK) {
            return PdfiumCore.textGetSelResultIndex(selectHandle);
        }
    }

    /**
     * Get the count of text characters for the text selection object provided by the given selectHandle.
     * @param selectHandle handle of the text selection associated to a rectangle-bound.
     */
    public int textGetSelCount(long selectHandle) {
        synchronized (LOCK) {
            return PdfiumCore.textGetSelCount(selectHandle);
        }
    }

    int linkCountWebLinks(int pageIndex) {
        // Returns 0 when the link page for this index is not loaded.
        Long ptr = mNativeLinkPagesPtr.get(pageIndex);
        int result = 0;
        if (ptr != null) {
            synchronized (LOCK) {
                result = PdfiumCore.linkCountWebLinks(ptr);
            }
        }
        return result;
    }

    String linkGetUrl(int pageIndex, int pdfiumLinkIndex) {
        Long ptr = mNativeLinkPagesPtr.get(pageIndex);
        // Returns an empty string when the link page is not loaded.
        String result = "";
        if (ptr != null) {
            synchronized (LOCK) {
                result = PdfiumCore.linkGetUrl(ptr, pdfiumLinkIndex);
            }
        }
        return result;
    }

    int linkCountRects(int pageIndex, int pdfiumLinkIndex) {
        Long ptr = mNativeLinkPagesPtr.get(pageIndex);
        int result = 0;
        if (ptr != null) {
            synchronized (LOCK) {
                result = PdfiumCore.linkCountRects(ptr, pdfiumLinkIndex);
            }
        }
        return result;
    }

    void linkGetRect(
            int pageIndex,
            int pdfiumLinkIndex,
            int rectIndex,
            double[] outRect) {
        // outRect needs a length of at least 4; it is zero-filled when the link page is not
        // loaded.
        Long ptr = mNativeLinkPagesPtr.get(pageIndex);
        if (ptr != null) {
            double[] rect;
            synchronized (LOCK) {
                rect = PdfiumCore.linkGetRect(ptr, pdfiumLinkIndex, rectIndex);
            }
            outRect[0] = rect[0];
            outRect[1] = rect[1];
            outRect[2] = rect[2];
            outRect[3] = rect[3];
        } else {
            outRect[0] = 0;
            outRect[1] = 0;
            outRect[2] = 0;
            outRect[3] = 0;
        }
    }

    long bookmarkGetFirstChild() {
        synchronized (LOCK) {
            // Parent 0 asks for the top level of the outline.
            return PdfiumCore.bookmarkGetFirstChild(mNativeDocPtr, 0);
        }
    }

    long bookmarkGetFirstChild(long parnetBookmarkPtr) {
        synchronized (LOCK) {
            return PdfiumCore.bookmarkGetFirstChild(mNativeDocPtr, parnetBookmarkPtr);
        }
    }

    long bookmarkGetNextSibling(long currentBookmarkPtr) {
        synchronized (LOCK) {
            return PdfiumCore.bookmarkGetNextSibling(mNativeDocPtr, currentBookmarkPtr);
        }
    }

    String bookmarkGetTitle(long currentBookmarkPtr) {
        synchronized (LOCK) {
            return PdfiumCore.bookmarkGetTitle(currentBookmarkPtr);
        }
    }

    long bookmarkGetAction(long currentBookmarkPtr) {
        synchronized (LOCK) {
            return PdfiumCore.bookmarkGetAction(currentBookmarkPtr);
        }
    }

    PdfiumAction.ActionType getActionTypeFromHandler(long handler) {
        int typeNumber = (int) actionGetType(handler);

        // Only 1 to 4 map to known types; every other value becomes UNSUPPORTED_ACTION.
        switch (typeNumber) {
            case 1:
                return PdfiumAction.ActionType.CURRENT_DOCUMENT_PAGE;
            case 2:
                return PdfiumAction.ActionType.ANOTHER_DOCUMENT_PAGE;
            case 3:
                return PdfiumAction.ActionType.URI_WEB_PAGE;
            case 4:
                return PdfiumAction.ActionType.LAUNCH_APP_OR_OPEN_FILE;
            default:
                // Unsupported (type number 0) or
                // other undefined type
                return PdfiumAction.ActionType.UNSUPPORTED_ACTION;
        }
    }

    /**
     * Static because it needs no document handle, only the shared lock.
     */
    static long actionGetType(long actionHandler) {
        synchronized (LOCK) {
            return PdfiumCore.actionGetType(actionHandler);
        }
    }

    long actionGetDest(long handler) {
        synchronized (LOCK) {
            return PdfiumCore.actionGetDest(mNativeDocPtr, handler);
        }
    }

    static String actionGetFilePath(long handler) {
        synchronized (LOCK) {
            return PdfiumCore.actionGetFilePath(handler);
        }
    }

    String actionGetUriPath(long handler) {
        synchronized (LOCK) {
            return PdfiumCore.actionGetUriPath(mNativeDocPtr, handler);
        }
    }

    /* Native function handlers */
    long bookmarkGetDest(long bookmarkPtr) {
        synchronized (LOCK) {
            return PdfiumCore.bookmarkGetDest(mNativeDocPtr, bookmarkPtr);
        }
    }

    long destGetPageIndex(long destPtr) {
        synchronized (LOCK) {
            return PdfiumCore.destGetPageIndex(mNativeDocPtr, destPtr);
        }
    }

    PdfiumLink linkGetLinkAtPoint(int pageIndex, double x, double y) {
        PdfiumLink returnLink = new PdfiumLink();
        synchronized (LOCK) {
            // The page must be loaded; the handle is read from mNativePagesPtr.
            returnLink.hLinkLink = PdfiumCore.linkGetLinkAtPoint(
                    mNativePagesPtr.get(pageIndex), x, y);
        }
        return returnLink;
    }

    long linkGetDest(PdfiumLink link) {
        synchronized (LOCK) {
            return PdfiumCore.linkGetDest(mNativeDocPtr, link.hLinkLink);
        }
    }

    long linkGetAction(PdfiumLink link) {
        synchronized (LOCK) {
            return PdfiumCore.linkGetAction(link.hLinkLink);
        }
    }

    int linkGetLinkZOrderAtPoint(int pageIndex, double x, double y) {
        synchronized (LOCK) {
            return PdfiumCore.linkGetLinkZOrderAtPoint(mNativePagesPtr.get(pageIndex), x, y);
        }
    }

    boolean linkEnumerate(int pageIndex, PdfiumLink link) {
        // A null link ends enumeration at once.
        if (link == null) return false;

        boolean ret = false;
        synchronized (LOCK) {
            // Unboxing requires the page to be loaded; otherwise this throws NullPointerException.
            long pageNativePtr = mNativePagesPtr.get(pageIndex);

            // One-element arrays act as out-parameters so the native call can advance the cursor,
            // which is then copied back into link.
            int[] startPos = new int[] { link.startPos };
            long[] hLinkLink = new long[] { link.hLinkLink };
            ret = PdfiumCore.linkEnumerate(pageNativePtr, startPos, hLinkLink);
            link.startPos = startPos[0];
            link.hLinkLink = hLinkLink[0];
        }
        return ret;
    }

    void linkGetAnnotRect(PdfiumLink link, float[] rect) {
        float[] rectValue;
        synchronized (LOCK) {
            rectValue = PdfiumCore.linkGetAnnotRect(link.hLinkLink);
        }
        // Copies into the caller's array, which needs a length of at least 4.
        rect[0] = rectValue[0];
        rect[1] = rectValue[1];
        rect[2] = rectValue[2];
        rect[3] = rectValue[3];
    }

    int linkCountQuadPoints(PdfiumLink link) {
        synchronized (LOCK) {
            return PdfiumCore.linkCountQuadPoints(link.hLinkLink);
        }
    }
}
