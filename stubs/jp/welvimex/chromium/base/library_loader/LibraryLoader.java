/*
 * Stand-in for the Chromium-based loader that ships with the native Mars reflow engine, which
 * cannot be had: loads the engine's native library (libmars.so; here the host-built stand-in
 * stubs/jp/welvimex/android/mars/core/libmars.c) once per process, and reports
 * ProcessInitException when it is not on the library path.
 */
package jp.welvimex.chromium.base.library_loader;

public class LibraryLoader {
    /** Name of the native Mars engine library, as System.loadLibrary takes it. */
    static final String LIBRARY_NAME = "mars";

    private static final LibraryLoader sInstance = new LibraryLoader();

    private boolean mInitialized;

    private LibraryLoader() {
    }

    public static LibraryLoader getInstance() {
        return sInstance;
    }

    /**
     * @param processType the caller's process type; the engine runs in the browser process (1)
     */
    public synchronized void ensureInitialized(int processType) throws ProcessInitException {
        if (mInitialized) {
            return;
        }
        try {
            System.loadLibrary(LIBRARY_NAME);
        } catch (UnsatisfiedLinkError e) {
            throw new ProcessInitException("native library " + LIBRARY_NAME + " not found", e);
        }
        mInitialized = true;
    }
}
