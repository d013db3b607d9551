/*
 * LoadError subtype for failures while measuring a page, with valueOf turning any throwable into
 * one.
 */
package jp.welvimex.android.chogazo.core.error;

@SuppressWarnings("serial")
public class GetSizeError extends LoadError {
    public GetSizeError(int errorCode, String key) {
        this(errorCode, key, null);
    }

    public GetSizeError(int errorCode, String key, Throwable cause) {
        super(errorCode, key, cause);
    }

    public GetSizeError(LoadError e) {
        super(e.errorCode, e.key, e.getCause());
    }

    /**
     * The order matters because a GetSizeError is also a LoadError: an existing GetSizeError is
     * returned as is, another LoadError keeps its own code and key (the key argument is ignored),
     * and a null cause falls through to E_999999.
     */
    public static GetSizeError valueOf(String key, Throwable cause) {
        if (cause instanceof GetSizeError) {
            return (GetSizeError) cause;
        } else if (cause instanceof LoadError) {
            return new GetSizeError(((LoadError) cause));
        } else if (cause instanceof OutOfMemoryError) {
            return new GetSizeError(E_000001, key, cause);
        } else {
            return new GetSizeError(E_999999, key, cause);
        }
    }
}
