package com.talbeza.android.foxit;

import android.os.MemoryFile;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 A Java wrapper for Foxit SDK.<br>
 First of all, acquire an instance of this class by calling the {@link #init} method. Then create a {@link Document Document} instance by making a call via it to the {@link #loadDocument(File) loadDocument} method.

 @object_ref{Foxit}
 */
public final class Foxit {
    /**
     The reference to the instance of this class.
     */
    private static WeakReference<Foxit> sInstance = null;

    /**
     The number of outstanding uses of the instance of this class which have been produced from API calls and not yet {@link #close closed}.
     */
    private int mShareCount = 1;

    /**
     A flag which represents whether the native library has already been loaded.
     */
    private static boolean sLoadedLibrary = false;
    
    /**
     Constructor.
     */
    private Foxit() {}

    /**
     Loads the native library.
     
     @param	dir	a directory where the library file may exist
     */
    public static void loadLibrary(final String dir) {
        // The class lock makes concurrent callers load the library at most once. The flag is set
        // only after a load returns, so if a load throws, a later call tries again.
        synchronized (Foxit.class) {
            if (sLoadedLibrary) {
                return;
            }

            // Load the native library.
            if (dir == null) {
                System.loadLibrary("nffoxit");
            } else {
                // The path is used only if the file exists. Otherwise loading falls back to the
                // application library directory.
                final File file = new File(dir, "/libnffoxit.so");
                if (file.exists()) {
                    // A library file already exists in the specified directory. Load it.
                    System.load(file.getAbsolutePath());
                } else {
                    // A library file does not exist in the specified directory. Load it in the normal way (from the application library directory).
                    System.loadLibrary("nffoxit");
                }
            }
            sLoadedLibrary = true;
        }
    }

    /**
     Initializes the Foxit Mobile PDF SDK, and returns a Foxit object.

     @return	a Foxit object
     @throws	IllegalStateException	if unexpected error occurred in Foxit Mobile PDF SDK
     */
    public static Foxit init() throws FoxitException {
        synchronized (Foxit.class) {
            // A null reference means the SDK was never initialized or was destroyed by close, so
            // native init runs. A cleared but non-null reference skips native init, and only a new
            // wrapper is made.
            if (sInstance == null) {
                // Foxit Mobile PDF SDK hasn't been initialized yet. Do initialize it now.
                nativeInitFixed(8389632);
            } else {
                Foxit foxit = sInstance.get();
                if (foxit != null) {
                    // Every caller of init gets the same wrapper and owes one close.
                    foxit.mShareCount++;
                    return foxit;
                }
            }

            // Create a new instance of this class. Save the reference to it and return it.
            Foxit foxit = new Foxit();
            // Weak, so an unreferenced wrapper can be collected and its finalizer can destroy the
            // SDK. Each NativeObject holds the wrapper strongly, which keeps it reachable while
            // any of them exists.
            sInstance = new WeakReference<Foxit>(foxit);
            return foxit;
        }
    }

    /**
     Gets the instance of this class and increments its share count.
     
     An instance of this class is expected to have been created by {@link #init} beforehand.

     @return	the instance of this class
     */
    static Foxit getInstance() {
        // Precondition: init has returned and the instance has not been fully closed. A null
        // reference or a collected wrapper makes this throw NullPointerException.
        synchronized (Foxit.class) {
            Foxit foxit = sInstance.get();
            foxit.mShareCount++;
            return foxit;
        }
    }

    /**
     Closes this object.

     @throws	IllegalStateException	if this object has already been closed
     */
    public void close() {
        // Each init or getInstance adds one share, and each close removes one. At zero the SDK is
        // destroyed and the next init reinitializes it. A close after zero throws.
        synchronized (Foxit.class) {
            if (mShareCount <= 0) {
                throw new IllegalStateException();
            }
            mShareCount--;
            if (mShareCount == 0) {
                sInstance = null;
                nativeDestroy();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mShareCount == 0) {
                // This object has already been closed.
                return;
            }

            // The user forgets to close this object. But, never mind.
            Log.e("Foxit", "Unclosed Foxit library being garbage-collected! share count = " + mShareCount);

            synchronized (Foxit.class) {
                // Destroys only if the registered wrapper is gone. If init has since registered a
                // newer live wrapper, the SDK is left running for it.
                if (sInstance != null && sInstance.get() == null) {
                    sInstance = null;
                    nativeDestroy();
                }
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Passed straight to native code, with no share or state check.
     */
    public void setHalftoneLimit(final int limit) {
        nativeSetHalftoneLimit(limit);
    }

    /**
     Loads a document from a file.

     @param	file	a PDF file
     @return	the loaded document
     @throws	NullPointerException	if file is null
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	FileAccessException	if the file could not be opened
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred in Foxit Mobile PDF SDK
     */
    public Document loadDocument(final File file) throws FoxitException {
        // A null file throws NullPointerException here. toString returns the path as constructed
        // and does not make it absolute.
        String filePath = file.toString();
        return nativeLoadDocumentFromFilePath(filePath);
    }
    
    /**
     Loads a document from a MemoryFile.

     @param	memoryFile	a MemoryFile created from a PDF file
     @return	the loaded document
     @throws	NullPointerException	if memoryFile is null
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	FileAccessException	if the file could not be opened
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred in Foxit Mobile PDF SDK
     */
    public Document loadDocument(final MemoryFile memoryFile) throws FoxitException {
        if (memoryFile == null) {
            throw new NullPointerException();
        }
        return nativeLoadDocumentFromMemoryFile(memoryFile);
    }

    /**
     Creates an Android Bitmap-like object.

     @param	width	the bitmap width
     @param	height	the bitmap height
     @return	a DIBitmap object created
     @throws	IllegalArgumentException	if either <code>width</code> or <code>height</code> is less than 1
     @throws	OutOfMemoryError	if not enough memory available
     */
    public DIBitmap createBitmap(int width, int height) throws FoxitException {
        return nativeCreateBitmap(width, height);
    }

    //// Declarations of native functions ////

    /**
     Initializes the Foxit Mobile PDF SDK.
     */
    private static native void nativeInit() throws FoxitException;

    private static native void nativeInitFixed(int format) throws FoxitException;

    private static native void nativeSetHalftoneLimit(int limit);

    /**
     Destroys the Foxit Mobile PDF SDK.
     */
    private static native void nativeDestroy();

    /**
     Loads a document from a filesystem path.

     @param	filePath	an absolute pathname of a PDF file
     @return	the loaded document
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	FileAccessException	if the file could not be opened
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    private static native Document nativeLoadDocumentFromFilePath(String filePath) throws FoxitException;
    
    /**
     Loads a document from a MemoryFile.

     @param	memoryFile	a MemoryFile created from a PDF file
     @return	the loaded document
     @throws	PasswordException	if the document is encrypted and the password is invalid
     @throws	FileFormatException	if the file is corrupted
     @throws	FileAccessException	if the file could not be opened
     @throws	OutOfMemoryError	if not enough memory available
     @throws	SecurityException	if the document is encrypted by another security handler
     @throws	IllegalStateException	if unexpected error occurred
     */
    private static native Document nativeLoadDocumentFromMemoryFile(MemoryFile memoryFile) throws FoxitException;
    
    /**
     Creates an Android Bitmap-like object.

     @param	width	the bitmap width
     @param	height	the bitmap height
     @return	a DIBitmap object created
     @throws	IllegalArgumentException	if either <code>width</code> or <code>height</code> is less than 1
     @throws	OutOfMemoryError	if not enough memory available
     */
    private static native DIBitmap nativeCreateBitmap(int width, int height) throws FoxitException;
}
