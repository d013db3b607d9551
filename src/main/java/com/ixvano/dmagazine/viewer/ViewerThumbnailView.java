/*
 * A RecyclerView that lets an outside OnTouchListener see each touch event in dispatchTouchEvent
 * before the normal dispatch. If the listener returns true, the event stops there and neither the
 * RecyclerView nor its items receive it.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * dispatchTouchEventでタッチを先取りできるRecyclerView.
 */
public class ViewerThumbnailView extends RecyclerView {

    /**
     * Null means no interception; package-private, so classes in this package can also set it
     * directly.
     */
    View.OnTouchListener mDispatchTouchListener;

    public ViewerThumbnailView(final Context context) {
        super(context);
    }

    public ViewerThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewerThumbnailView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * dispatchTouchEventでTouchを拾うリスナーを設定する.
     */
    public void setDispatchTouchListener(final View.OnTouchListener listener) {
        mDispatchTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The listener sees each event first; returning false passes the same event on to the
        // usual RecyclerView handling.
        if (mDispatchTouchListener != null && mDispatchTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
