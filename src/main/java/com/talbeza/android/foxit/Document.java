package com.talbeza.android.foxit;

/**
 A PDF document.
 */
public final class Document extends NativeObject {
    /**
     Constructor.

     @param	nativePointer	the pointer to the corresponding CPDF_Document on the C side
     */
    private Document(long nativePointer) {
        // Private, so instances come from native loading. The NativeObject constructor takes one
        // share of the Foxit instance for this document.
        super(nativePointer);
    }

    @Override
    protected void onClose() throws FoxitException {
        // Runs at most once, from NativeObject.close or from the finalizer if close was never
        // called.
        nativeClose();
    }

	/**
     Gets the number of pages in this document.

     @return	the number of pages in this document
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close}
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    public int getPageCount() throws FoxitException {
        throwIfClosed();

        // Call the corresponding function on the C side.
        return nativeGetPageCount();
    }

    /**
     Loads the specified page.

     @param	pageIndex	the page index (zero-based)
     @throws	IndexOutOfBoundsException	if <code>pageIndex</code> is out of bounds
     @throws	IllegalStateException	if this object has already been closed with a call to {@link #close} or seems to have corrupted
     */
    public Page loadPage(int pageIndex) throws FoxitException {
        // Each returned Page is a separate NativeObject with its own Foxit share, so it must be
        // closed on its own.
        throwIfClosed();

        // Call the corresponding function on the C side.
        return nativeLoadPage(pageIndex);
    }

    //// Declarations of native functions ////

    private native void nativeClose() throws FoxitException;
    private native int nativeGetPageCount() throws FoxitException;
    private native Page nativeLoadPage(int pageIndex) throws FoxitException;
}
