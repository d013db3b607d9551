/*
 * Declares the native entry points of the bundled JNI library for documents, pages, rendering,
 * bookmarks, actions, text, search, selection, links and fonts. Loading the class loads the shared
 * library and runs nativeInit before any other native method can be called. Most calls pass native
 * handles as long values. A document handle from openDocument or loadDocumentRandomAccess feeds
 * page, bookmark and destination calls, and a page handle from loadPage feeds rendering and
 * textLoadPage. Documents, pages, text pages, find handles, web-link sets and selections each have
 * a matching close call.
 */
package jp.welvimex.android.pdfium;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.Surface;

import java.io.IOException;

class PdfiumCore {

    //
    // Methods
    //

    static {
        // The library must be loaded before nativeInit, and this static block runs once, before
        // any static method of the class.
        System.loadLibrary("jnibpspdfium");

        // Initialize native library
        nativeInit();
    }

    static native void nativeInit();

    /**
     * Reads the file through the loader, whose getBlock returns a byte range at a position, with
     * bufLen as the total length; it returns a document handle or throws on unreadable data or a
     * wrong password.
     */
    static native long loadDocumentRandomAccess(DocumentLoader loader,
                                              long bufLen,
                                              String password)
            throws IOException, BrokenDocumentException, InvalidPasswordException;

    /**
     * Opens from a file descriptor instead of a loader.
     */
    static native long openDocument(int fd, String password)
            throws BrokenDocumentException, InvalidPasswordException;

    static native void closeDocument(long docPtr);

    static native int getPageCount(long docPtr);

    static native long loadPage(long docPtr, int pageIndex)
            throws BrokenPageException;

    static native void closePage(long pagePtr);

    static native double getPageWidth(long pagePtr);

    static native double getPageHeight(long pagePtr);

    static native void renderClipPage(long pagePtr,
                                    Surface surface,
                                    double left,
                                    double top,
                                    double right,
                                    double bottom);

    /**
     * Same bounds as renderClipPage, but the output goes into a Bitmap and the call may throw
     * IOException.
     */
    static native void renderClipPageToBitmap(long pagePtr,
                                            Bitmap buffer,
                                            double left,
                                            double top,
                                            double right,
                                            double bottom)
            throws IOException;

    static native boolean convertRectBasedOnCropBox(long pagePtr, float[] rect);

    static native String getMetaText(long docPtr, String tag);

    /**
     * Used with bookmarkGetNextSibling to walk the bookmark tree: one child, then its siblings in
     * turn.
     */
    static native long bookmarkGetFirstChild(long docPtr, long bmPtr);

    static native long bookmarkGetNextSibling(long docPtr, long bmPtr);

    static native String bookmarkGetTitle(long bmPtr);

    static native long bookmarkGetDest(long docPtr, long bmPtr);

    static native long bookmarkGetAction(long bmPtr);

    static native String actionGetFilePath(long actionPtr);

    static native long actionGetDest(long docPtr, long actionPtr);

    static native long actionGetType(long actionPtr);

    static native long destGetPageIndex(long docPtr, long destPtr);

    /**
     * The text-page handle returned here is what the text, rectangle and find calls below take.
     */
    static native long textLoadPage(long pagePtr);

    static native void textClosePage(long txtPagePtr);

    static native int textCountRects(long txtPagePtr, int startIndex, int count);

    static native String textGetText(long txtPagePtr, int startIndex, int count);

    /**
     * Returns the four coordinates as a new array, whereas PdfDocument.textGetRect, used by the
     * searcher, fills an array passed by the caller.
     */
    static native double[] textGetRect(long txtPagePtr, int rectIndex);

    /**
     * flags and startIndex are passed through unchanged; the searcher passes 0 for both.
     */
    static native long textFindStart(long txtPagePtr,
                                    String findwhat,
                                    long flags,
                                    int startIndex);

    static native void textFindClose(long findPtr);

    static native boolean textFindNext(long findPtr);

    static native boolean textFindPrev(long findPtr);

    /**
     * With textGetSchCount, gives the start index and length of the current match after
     * textFindNext or textFindPrev returns true.
     */
    static native int textGetSchResultIndex(long findPtr);

    static native int textGetSchCount(long findPtr);

    static native int linkCountRects(long linkPtr, int rectIndex);

    static native double[] linkGetRect(long linkPtr, int rectIndex, int quadsIndex);

    static native int linkCountQuadPoints(long linkPtr);

    static native long linkGetLinkAtPoint(long pagePtr, double x, double y);

    static native long linkGetDest(long docPtr, long linkPtr);

    static native long linkGetAction(long linkPtr);

    static native int linkGetLinkZOrderAtPoint(long pagePtr, double x, double y);

    static native float[] linkGetAnnotRect(long linkPtr);

    static native boolean linkEnumerate(long pagePtr, int[] start_pos, long[] linkAnnot);

    /**
     * Returns a web-link set handle that is read with linkCountWebLinks and linkGetUrl and
     * released by linkCloseWebLinks.
     */
    static native long linkLoadWebLinks(long pagePtr);

    static native int linkCountWebLinks(long linkPtr);

    static native String linkGetUrl(long linkPtr, int linkIndex);

    static native void linkCloseWebLinks(long linkPtr);

    static native String actionGetUriPath(long docPtr, long uriActionPtr);

    /**
     * Returns a selection handle that is queried with textGetSelCount and textGetSelResultIndex
     * and released by textGetSelectClose; textSelectByRectangle also returns one.
     */
    static native long textSelectByRange(long textPagePtr, int start, int end);

    static native void textGetSelectClose(long selectInfo);

    static native int textGetSelCount(long selectInfo);

    static native int textGetSelResultIndex(long selectInfo);

    static native long textSelectByRectangle(long textPage, double left, double right,
                                             double top, double bottom,
                                             double pageWidth, double pageHeight);

    /**
     * Pairs with releaseAssetFont for a font read through an AssetManager.
     */
    static native void setAssetFont(AssetManager assets, String relativePath);

    static native void releaseAssetFont();

}
