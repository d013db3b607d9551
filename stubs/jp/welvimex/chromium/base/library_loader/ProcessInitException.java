/*
 * Stand-in for the Chromium-based loader that ships with the native Mars reflow engine, which
 * cannot be had: the error LibraryLoader reports when the engine's native library does not load.
 */
package jp.welvimex.chromium.base.library_loader;

public class ProcessInitException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProcessInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
