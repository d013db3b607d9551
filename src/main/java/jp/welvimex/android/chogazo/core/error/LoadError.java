/*
 * Adds to CgvError the key of the item whose load failed.
 */
package jp.welvimex.android.chogazo.core.error;

@SuppressWarnings("serial")
public class LoadError extends CgvError {
    public final String key;

    public LoadError(int errorCode, String key) {
        this(errorCode, key, null);
    }

    public LoadError(int errorCode, String key, Throwable cause) {
        super(errorCode, cause);

        this.key = key;
    }

    /**
     * Passes any LoadError through unchanged, subclasses included; an OutOfMemoryError becomes
     * E_000001, and anything else, null included, becomes E_999999 with the throwable kept as its
     * cause.
     */
    public static LoadError valueOf(String key, Throwable cause) {
        if (cause instanceof LoadError) {
            return (LoadError) cause;
        } else if (cause instanceof OutOfMemoryError) {
            return new LoadError(E_000001, key, cause);
        } else {
            return new LoadError(E_999999, key, cause);
        }
    }
}
