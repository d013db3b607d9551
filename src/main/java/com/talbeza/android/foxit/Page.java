package com.talbeza.android.foxit;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 A page in a PDF document.
 */
public final class Page extends NativeObject {
    /**
     The Document object this page belongs to.
     */
    private final Document mDocument;

    /**
     Constructor.

     @param	nativePointer	the pointer to the corresponding CPDF_Page on the C side
     @param	doc	the Document object this page belongs to
     */
    private Page(long nativePointer, Document doc) {
        // The strong reference keeps the Document from being finalized, and its native document
        // closed, while this page is still reachable.
        super(nativePointer);
        mDocument = doc;
    }

    @Override
    protected void onClose() throws FoxitException {
        // Releases only the page. The owning Document stays open and must be closed separately.
        nativeClose();
    }

	/**
     Returns the aspect ratio (width / height) of the page.
     
     The aspect ratio is determined according to the MediaBox dictionary entry of the page.
     
     @return	the aspect ratio (width / height)
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close}
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    public float getAspectRatio() throws FoxitException {
        throwIfClosed();

        // Call the corresponding function on the C side.
        return nativeGetAspectRatio();
    }

	/**
     Starts rendering this page into the given bitmap.
     
     The area to be rendered is assumed to be the whole of the bitmap.<br>
     <i>This method only starts the process of rendering this page. To finish the rendering, call {@link #continueRender} repeatedly until it finally returns FALSE.</i>

     @param	bitmap	the bitmap to be rendered into, which must have been obtained from the {@link Foxit#createBitmap(int width, int height) Foxit#createBitmap} method
     @param	rect	the rectangular area in the page which is to be rendered into the bitmap, in pixel coordinates with origin at top left
     @return	TRUE if there remains more rendering work (in this case, a call to {@link #continueRender} needs to be made), FALSE if the rendering has been finished
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close}
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    public boolean startRender(final DIBitmap bitmap, final Rect rect) throws FoxitException {
        // The rect is in pixels with a top-left origin, unlike the point coordinates used by the
        // link methods. If this returns true, continueRender must be called until it returns
        // false. Closing the page in between makes the next call throw IllegalStateException.
        throwIfClosed();

        // Call the corresponding function on the C side.
        return nativeStartRender(bitmap, rect);
    }

	/**
     Continues rendering the page.

     @return	TRUE if there remains more rendering work (in this case, another call of this method needs to be made), FALSE if the rendering has been finished
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close}
     @throws	FileAccessException     if file operations failed
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    public boolean continueRender() throws FoxitException {
        // Each call does one slice of the work started by startRender. It is only meaningful after
        // startRender returned true.
        throwIfClosed();

        // Call the corresponding function on the C side.
        return nativeContinueRender();
    }

	/**
     Returns the target of a link on this page which lies at a specified point.

     @param	pt	point in page coordinate in points (1/72th of an inch) with origin at bottom left (i.e. not in pixels)
     @return	the contents of the URI that the link has or null if no link was found at the point
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close}
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    public String getLinkDest(final PointF pt) throws FoxitException {
        // pt is in PDF points with a bottom-left origin. A touch position in view pixels must be
        // converted before it is passed here.
        throwIfClosed();

        // Call the corresponding function on the C side.
        return nativeGetLinkDest(pt);
    }

    /**
     Returns the highlight path of a link on this page which lies at a specified point.
     
     @param	pt	point in page coordinate in points (1/72th of an inch) with origin at bottom left (i.e. not in pixels)
     @return	the highlight path of the link or null if no link was found at the point or there was an error obtaining the path
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close}
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    public Path getLinkHighlightPath(final PointF pt) throws FoxitException {
        // Uses the same point coordinates as getLinkDest. A null result covers both no link and a
        // failure to build the path.
        throwIfClosed();
        
        // Call the corresponding function on the C side.
        return nativeGetLinkHighlightPath(pt);
    }
    
    //// Declarations of native functions ////

    private native void nativeClose() throws FoxitException;
    private native float nativeGetAspectRatio() throws FoxitException;
    private native boolean nativeStartRender(DIBitmap bitmap, Rect rect) throws FoxitException;
    private native boolean nativeContinueRender() throws FoxitException;
    private native String nativeGetLinkDest(final PointF pt) throws FoxitException;
    private native Path nativeGetLinkHighlightPath(final PointF pt) throws FoxitException;
}
