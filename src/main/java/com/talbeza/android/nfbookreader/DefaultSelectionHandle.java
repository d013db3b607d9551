/*
 * Draws one end of a text selection as a line along the selected character's edge plus a round
 * knob, and hit-tests touches against the knob. Both drawables are looked up by resource name at
 * construction. A missing resource leaves its field null, so that part is skipped when drawing; a
 * missing circle makes hitTest return false. Horizontal writing means left-to-right progression,
 * or right-to-left progression with left-to-right text. Vertical writing means top-to-bottom
 * progression, or right-to-left progression with top-to-bottom text. draw paints the line first,
 * so the circle lies on top of it.
 */
package com.talbeza.android.nfbookreader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class DefaultSelectionHandle implements SelectionHandle {
    public enum Type {
        START,      // 左ハンドルまたは上ハンドル
        END,        // 右ハンドルまたは下ハンドル
    }
    /**
     * The view supplies the context, resources and page progression direction that every later
     * computation reads.
     */
    public DefaultSelectionHandle(PageViewNovel pageView, Type type) {
        if (pageView == null || type == null) {
            throw new NullPointerException();
        }
        mPageView = pageView;
        mType = type;
        Context context = mPageView.getContext();
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
        // NotFoundException, which tryGetDrawable turns into null.
        int id = resources.getIdentifier(getCircleName(mType), "drawable", packageName);
        mCircle = tryGetDrawable(resources, id);
        id = resources.getIdentifier("nfbr_select_handle_line", "drawable", packageName);
        mLine = tryGetDrawable(resources, id);
    }

    private final PageViewNovel mPageView;
    private final Drawable mCircle;     // 丸いほう（選択ハンドルのつまみ）
    private final Drawable mLine;       // 線のほう
    private final Type mType;

    /**
     * The default branch cannot be reached while Type has only START and END. A new constant
     * without a case here would fail at construction.
     */
    private static String getCircleName(Type type) {
        switch (type) {
            case START:
                return "nfbr_select_handle_start";
            case END:
                return "nfbr_select_handle_end";
            default:
                throw new AssertionError();
        }
    }
    private static Drawable tryGetDrawable(Resources resources, int id) {
        Drawable drawable;
        try {
            drawable = resources.getDrawable(id);
        } catch (Resources.NotFoundException e) {
            // リソースが見つからない場合はnull
            drawable = null;
        }
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, SelectionHandleParameters params) {
        drawLine(canvas, params);
        drawCircle(canvas, params);
    }
    private void drawLine(Canvas canvas, SelectionHandleParameters params) {
        if (mLine == null) {
            return;
        }

        Rect bounds = computeLineBounds(params);
        mLine.setBounds(bounds);
        mLine.draw(canvas);
    }
    /**
     * Starts from the character rectangle rounded to pixels and collapses it to the edge this
     * handle marks. It then widens the line by the truncated density on each side and lengthens it
     * by an eighth of the circle size at each end. Example: density 2, horizontal START, character
     * x 10..30, y 50..80, circle height 40: left=right=10, then x 8..12, then y 45..85.
     */
    private Rect computeLineBounds(SelectionHandleParameters params) {
        RectF char_pos = params.getCharacterPosition();
        Rect bounds = new Rect(
                Math.round(char_pos.left),
                Math.round(char_pos.top),
                Math.round(char_pos.right),
                Math.round(char_pos.bottom));

        Resources resources = mPageView.getContext().getResources();
        float displayDensity = resources.getDisplayMetrics().density;
        PageProgressionDirection progression_direction = mPageView.getPageProgressionDirection();
        SelectionHandleParameters.TextDirection text_direction = params.getTextDirection();
        // In horizontal writing, START keeps the character's left edge and END its right edge,
        // giving a vertical line.
        if ((progression_direction == PageProgressionDirection.LEFT_TO_RIGHT)
                || (progression_direction == PageProgressionDirection.RIGHT_TO_LEFT
                    && text_direction == SelectionHandleParameters.TextDirection.LEFT_TO_RIGHT)) {
            // 横書き
            switch (mType) {
                case START:
                    bounds.right = bounds.left;
                    break;
                case END:
                    bounds.left = bounds.right;
                    break;
            }
            bounds.inset(-(int)displayDensity, 0);
            if (mCircle != null) {
                // 丸の高さのおよそ1/4だけ縦方向に伸ばす
                bounds.inset(0, -mCircle.getIntrinsicHeight() / 8);
            }

        } else if (progression_direction == PageProgressionDirection.TOP_TO_BOTTOM
                || (progression_direction == PageProgressionDirection.RIGHT_TO_LEFT
                    && text_direction == SelectionHandleParameters.TextDirection.TOP_TO_BOTTOM)) {
            // 縦書き
            switch (mType) {
                // In vertical writing, START keeps the top edge and END the bottom edge, giving a
                // horizontal line.
                case START:
                    bounds.bottom = bounds.top;
                    break;
                case END:
                    bounds.top = bounds.bottom;
                    break;
            }
            bounds.inset(0, -(int)displayDensity);
            if (mCircle != null) {
                // 丸の幅のおよそ1/4幅だけ横方向に伸ばす
                bounds.inset(-mCircle.getIntrinsicWidth() / 8, 0);
            }

        } else {
            // Any other pairing of progression and text direction ends here with an
            // AssertionError.
            throw new AssertionError();
        }

        return bounds;
    }
    private void drawCircle(Canvas canvas, SelectionHandleParameters params) {
        if (mCircle == null) {
            return;
        }

        Rect bounds = computeCircleBounds(params);
        mCircle.setBounds(bounds);
        mCircle.draw(canvas);
    }
    /**
     * Requires mCircle to be non-null; both callers check it first. The knob keeps its intrinsic
     * size. Horizontal START sits centred above the top-left corner and END centred below the
     * bottom-right corner. Vertical START sits right of the top-right corner and END left of the
     * bottom-left corner, each centred vertically. Example: 40x40 circle, horizontal START,
     * character corner (10,50): offsetTo gives (10,50)-(50,90), then the offset gives
     * (-10,10)-(30,50).
     */
    private Rect computeCircleBounds(SelectionHandleParameters params) {
        RectF char_pos = params.getCharacterPosition();
        Rect bounds = new Rect(0, 0, mCircle.getIntrinsicWidth(), mCircle.getIntrinsicHeight());

        PageProgressionDirection progression_direction = mPageView.getPageProgressionDirection();
        SelectionHandleParameters.TextDirection text_direction = params.getTextDirection();
        if ((progression_direction == PageProgressionDirection.LEFT_TO_RIGHT)
                || (progression_direction == PageProgressionDirection.RIGHT_TO_LEFT
                    && text_direction == SelectionHandleParameters.TextDirection.LEFT_TO_RIGHT)) {
            // 横書き
            switch (mType) {
                case START:
                    bounds.offsetTo(
                            Math.round(char_pos.left),
                            Math.round(char_pos.top));
                    bounds.offset(-bounds.width() / 2, -bounds.height());
                    break;
                case END:
                    bounds.offsetTo(
                            Math.round(char_pos.right),
                            Math.round(char_pos.bottom));
                    bounds.offset(-bounds.width() / 2, 0);
                    break;
                default:
                    throw new AssertionError();
            }
        } else if (progression_direction == PageProgressionDirection.TOP_TO_BOTTOM
                || (progression_direction == PageProgressionDirection.RIGHT_TO_LEFT
                    && text_direction == SelectionHandleParameters.TextDirection.TOP_TO_BOTTOM)) {
            // 縦書き
            switch (mType) {
                case START:
                    bounds.offsetTo(
                            Math.round(char_pos.right),
                            Math.round(char_pos.top));
                    bounds.offset(0, -bounds.height() / 2);
                    break;
                case END:
                    bounds.offsetTo(
                            Math.round(char_pos.left),
                            Math.round(char_pos.bottom));
                    bounds.offset(-bounds.width(), -bounds.height() / 2);
                    break;
                default:
                    throw new AssertionError();
            }
        } else {
            throw new AssertionError();
        }
        return bounds;
    }

    @Override
    public boolean hitTest(PointF touchPosition, SelectionHandleParameters params) {
        if (mCircle == null) {
            return false;
        }
        Rect bounds = computeCircleBounds(params);
        // The int casts truncate the touch coordinates, and Rect.contains excludes the right and
        // bottom edges.
        return bounds.contains((int)touchPosition.x, (int)touchPosition.y);
    }
}
