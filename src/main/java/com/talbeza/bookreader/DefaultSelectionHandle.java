/*
 * Draws one end of a text selection, a thin line on an edge of the boundary character and a knob
 * drawable next to it, and tests touches against the knob. Both drawables are found by resource
 * name when the handle is constructed. draw and hitTest rebuild all bounds from the parameters
 * they are given, so no position is stored between calls. A missing drawable is skipped, and
 * without the knob no touch ever hits.
 */
package com.talbeza.bookreader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

class DefaultSelectionHandle implements SelectionHandle {

    public enum Type {
        START,
        END,
    }

    private final SelectionHandleView mView;

    private final Type mType;

    private final Drawable mCircle;

    private final Drawable mLine;

    private static String getCircleName(Type type) {
        switch(type){
        case START:
            return "publus_select_handle_start";
        case END:
            return "publus_select_handle_end";
        default:
            throw new AssertionError();
        }
    }

    /**
     * getIdentifier yields 0 for an unknown name and getDrawable then throws NotFoundException;
     * returning null lets the handle work with that part left out.
     */
    private static Drawable tryGetDrawable(Resources res, int id) {
        try {
            return res.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    DefaultSelectionHandle(SelectionHandleView view, Type type) {
        mView = view;
        mType = type;

        Context context = view.getContext();
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        mCircle = tryGetDrawable(res, res.getIdentifier(getCircleName(type), "drawable", packageName));
        mLine = tryGetDrawable(res, res.getIdentifier("publus_select_handle_line", "drawable", packageName));
    }

    @Override
    public void draw(Canvas canvas, SelectionHandleParameters parameters) {
        // The line is drawn first so the knob paints over it where they overlap.
        drawLine(canvas, parameters);
        drawCircle(canvas, parameters);
    }

    private void drawLine(Canvas canvas, SelectionHandleParameters parameters) {
        if(mLine == null){
            return;
        }
        Rect bounds = computeLineBounds(parameters);
        mLine.setBounds(bounds);
        mLine.draw(canvas);
    }

    private Rect computeLineBounds(SelectionHandleParameters parameters) {
        RectF position = parameters.getCharacterPosition();
        Rect bounds = new Rect(
                Math.round(position.left),
                Math.round(position.top),
                Math.round(position.right),
                Math.round(position.bottom));
        float density = mView.getContext().getResources().getDisplayMetrics().density;
        switch (parameters.getTextDirection()) {
        case LEFT_TO_RIGHT: {
            // Collapse to a zero-width edge: the character's left side for START, its right side
            // for END.
            switch (mType) {
            case START:
                bounds.right = bounds.left;
                break;
            case END:
                bounds.left = bounds.right;
                break;
            default:
                break;
            }
            // The cast truncates density, so the edge grows to 4 px wide at density 2.0 but only 2
            // px at 1.5.
            bounds.inset(-(int)density, 0);
            if (mCircle != null) {
                // Stretch the line by an eighth of the knob height past both ends; a 48 px knob
                // adds 6 px above and below.
                bounds.inset(0, -mCircle.getIntrinsicHeight() / 8);
            }
            break;
        }
        case TOP_TO_BOTTOM: {
            // Vertical text mirrors this on the other axis: a zero-height edge at the top (START)
            // or bottom (END), thickened vertically and stretched sideways by an eighth of the
            // knob width.
            switch (mType) {
            case START:
                bounds.bottom = bounds.top;
                break;
            case END:
                bounds.top = bounds.bottom;
                break;
            default:
                break;
            }
            bounds.inset(0, -(int)density);
            if (mCircle != null) {
                bounds.inset(-mCircle.getIntrinsicWidth() / 8, 0);
            }
            break;
        }
        default:
            throw new AssertionError();
        }
        return bounds;
    }

    private void drawCircle(Canvas canvas, SelectionHandleParameters parameters) {
        if(mCircle == null){
            return;
        }
        Rect bounds = computeCircleBounds(parameters);
        mCircle.setBounds(bounds);
        mCircle.draw(canvas);
    }

    private Rect computeCircleBounds(SelectionHandleParameters parameters) {
        RectF position = parameters.getCharacterPosition();
        Rect bounds = new Rect(0, 0, mCircle.getIntrinsicWidth(), mCircle.getIntrinsicHeight());
        // Every direction other than LEFT_TO_RIGHT takes the vertical placements below. Example,
        // left to right START: character left 100.4 and bottom 50 with a 40x40 knob give
        // offsetTo(100, 50) and then a shift of -20, so the knob spans x 80..120 and y 50..90.
        if (parameters.getTextDirection() == TextDirection.LEFT_TO_RIGHT) {
            // In left-to-right text, the circle's top edge sits on the character's bottom and its
            // center lies on the character's left edge for START and its right edge for END.
            float edge = mType == Type.START ? position.left : position.right;
            bounds.offsetTo(Math.round(edge), Math.round(position.bottom));
            bounds.offset(-bounds.width() / 2, 0);
        } else if (mType == Type.START) {
            // right of the character, centered on its top edge
            bounds.offsetTo(Math.round(position.right), Math.round(position.top));
            bounds.offset(0, -bounds.height() / 2);
        } else {
            // left of the character, centered on its top edge
            bounds.offsetTo(Math.round(position.left), Math.round(position.top));
            bounds.offset(-bounds.width(), -bounds.height() / 2);
        }
        return bounds;
    }

    @Override
    public boolean hitTest(PointF point, SelectionHandleParameters parameters) {
        if(mCircle == null){
            return false;
        }
        Rect bounds = computeCircleBounds(parameters);
        // The point is truncated to whole pixels; contains counts the left and top edges but not
        // the right and bottom ones.
        return bounds.contains((int)point.x, (int)point.y);
    }
}
