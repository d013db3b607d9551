/*
 * Marks a tile error as belonging to the base image, built either by copying a DrawTileError's
 * code, key, rectangle and cause or by attaching a rectangle to a LoadError.
 */
package jp.welvimex.android.chogazo.core.error;

import android.graphics.Rect;

@SuppressWarnings("serial")
public class DrawBaseTileError extends DrawTileError {
    public DrawBaseTileError(DrawTileError e) {
        super(e.errorCode, e.key, e.rect, e.getCause());
    }

    public DrawBaseTileError(LoadError e, Rect rect) {
        super(e, rect);
    }
}
