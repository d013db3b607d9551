/*
 * Declares single-tap, double-tap and long-press callbacks, each receiving a TapEvent that carries
 * the tap coordinates, the kind of content hit, an isHandled flag and an optional URI or id.
 * TapEvent is immutable and only code in this package can build one.
 */
package com.talbeza.bookreader;

import android.net.Uri;

import java.util.EventListener;

public interface TapEventListener extends EventListener {

    enum TargetType {
        NONE,           // 下記以外に分類されるタップされた領域
        HIGHLIGHT,
        IMAGE,
        VIDEO,
        INTERNAL_LINK,  // 内部リンク
        EXTERNAL_LINK,  // 外部リンク
    }

    class TapEvent {
        private final float      mX;
        private final float      mY;
        private final TargetType mTargetType;
        private final boolean    mIsHandled;
        private final Uri        mUri;
        private final String     mId;

        /**
         * The shorter constructors delegate to the full one, defaulting isHandled to false and uri
         * and id to null; the uri and id overloads differ only by argument type, so a literal null
         * there needs a cast.
         */
        TapEvent(float x, float y, TargetType targetType) {
            this(x, y, targetType, false, null, null);
        }

        TapEvent(float x, float y, TargetType targetType, boolean isHandled) {
            this(x, y, targetType, isHandled, null, null);
        }

        TapEvent(float x, float y, TargetType targetType, boolean isHandled, Uri uri) {
            this(x, y, targetType, isHandled, uri, null);
        }

        TapEvent(float x, float y, TargetType targetType, boolean isHandled, String id) {
            this(x, y, targetType, isHandled, null, id);
        }

        TapEvent(float x, float y, TargetType targetType, boolean isHandled, Uri uri, String id) {
            mX              = x;
            mY              = y;
            mTargetType     = targetType;
            mIsHandled      = isHandled;
            mUri            = uri;
            mId             = id;
        }

        /**
         * Includes position, target type, uri and id, but not isHandled.
         */
        @Override
        public String toString() {
            return new StringBuilder().append("TapEvent(")
                    .append("x=").append(mX)
                    .append(", y=").append(mY)
                    .append(", targetType=").append(mTargetType)
                    .append(", uri=").append(mUri)
                    .append(", id=").append(mId)
                    .append(")").toString();
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        public TargetType getTargetType() {
            return mTargetType;
        }

        /**
         * Returns the flag given at construction; the three-argument constructor always leaves it
         * false.
         */
        public boolean isHandled() {
            return mIsHandled;
        }

        public Uri getUri() {
            return mUri;
        }

        public String getId() {
            return mId;
        }
    }

    /**
     * シングルタップした時に呼び出される
     * @param tapEvent タップイベント
     */
    void onSingleTap(TapEvent tapEvent);

    /**
     * ダブルタップした時に呼び出される
     * @param tapEvent タップイベント
     */
    void onDoubleTap(TapEvent tapEvent);

    /**
     * 長押しした時に呼び出される
     */
    void onLongPress(TapEvent tapEvent);
}
