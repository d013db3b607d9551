/*
 * Declares callbacks for zoom changes and for a two-finger pinch, together with PinchEvent, an
 * immutable pair of a scale factor and the touch points it was measured from. Three callbacks,
 * named for the start, progress and end of a pinch, each receive a PinchEvent, while
 * onScaleChanged receives the displayed page areas instead.
 */
package com.talbeza.bookreader;

import android.graphics.PointF;

import java.util.EventListener;

public interface ScaleListener extends EventListener {

    class PinchEvent {
        /**
         * ab = sqrt((p2x - p1x)**2 + (p2y - p1y)**2)
         * a'b'= sqrt((p2x'- p1x')**2 + (p2y'- p1y')**2)
         * scale = a'b' / ab
         */
        private final float         mScale;

        /**
         * pointsの0番目は1番目のタッチポイント　=> p1x, p1y
         * pointsの1番目は2番目のタッチポイント　=> p2x, p2y
         * */
        private final PointF[]      mPoints;

        /**
         * Package-private, so only code in this package builds events; the points array is stored
         * as passed, without a copy, and getPoints hands out that same array.
         */
        PinchEvent(float scale, PointF[] points) {
            mScale = scale;
            mPoints = points;
        }
        public float getScale() {
            return mScale;
        }
        public PointF[] getPoints() {
            return mPoints;
        }
        /**
         * A null points array prints as the word null inside the brackets, e.g. PinchEvent(scale =
         * 1.5, point[null]).
         */
        public String toString(){
            StringBuilder sb = new StringBuilder("PinchEvent(");
            sb.append("scale = ").append(mScale);
            sb.append(", point[");
            if(mPoints != null) {
                for(int i=0; i < mPoints.length; ++i) {
                    if(i != 0) {
                        sb.append(", ");
                    }
                    sb.append(mPoints[i]);
                }
            } else {
                sb.append("null");
            }
            sb.append("])");
            return sb.toString();
        }
    }

    /**
     * @param pageAreas
     *     現在表示中の各ページに関する情報（左から順に格納）。
     * */
    void onScaleChanged(PageArea[] pageAreas);
    void onPinchBegin(PinchEvent event);
    void onPinch(PinchEvent event);
    void onPinchEnd(PinchEvent event);
}
