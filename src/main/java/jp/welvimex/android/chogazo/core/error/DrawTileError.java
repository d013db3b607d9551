/*
 * Extends LoadError with the rectangle of the tile being drawn; converting from a LoadError keeps
 * that error's code, key and cause, but not the LoadError itself as the cause.
 */
package jp.welvimex.android.chogazo.core.error;

import android.graphics.Rect;

@SuppressWarnings("serial")
public class DrawTileError extends LoadError {
    public final Rect rect;

    public DrawTileError(int errorCode, String key, Rect rect) {
        this(errorCode, key, rect, null);
    }

    public DrawTileError(int errorCode, String key, Rect rect, Throwable cause) {
        super(errorCode, key, cause);

        this.rect = rect;
    }

    public DrawTileError(LoadError e, Rect rect) {
        this(e.errorCode, e.key, rect, e.getCause());
    }
}
