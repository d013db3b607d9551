/*
 * Shows a titled horizontal row of product covers inside a frame. Every constructor and
 * newInstance run initialize, which inflates the layout, gives the RecyclerView a horizontal
 * PreLoadLinearLayoutManager and attaches a touch listener. updateView then fills the row by
 * setting the title and installing a new RecyclerAdapterList with its edge-effect factory. The
 * touch listener passes each event to a GestureDetector using XScrollDetector. While that detector
 * reports handling, the RecyclerView's parent is told not to intercept, so a mostly horizontal
 * drag stays in this row instead of going to an enclosing scroller.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.databinding.CustomViewViewerFinishedListBinding;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.util.List;

import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

public class ContentsListView extends FrameLayout {

    private GestureDetector mGestureDetector;
    private CustomViewViewerFinishedListBinding mBinding;
    /**
     * Kept so that updateView can build its adapter with the same context the view was created
     * with.
     */
    private Context mContext;

    public ContentsListView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public ContentsListView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ContentsListView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public static ContentsListView newInstance(@NonNull Context context) {
        return new ContentsListView(context);
    }

    private void initialize(@NonNull Context context) {
        Timber.v("called.");
        mContext = context;
        mBinding = CustomViewViewerFinishedListBinding.inflate(LayoutInflater.from(context), this, true);
        // The context is cast to Activity, so creating this view from any non-Activity context
        // throws ClassCastException.
        LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager((Activity) context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBinding.recyclerViewContent.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change, and
        // up to 4 off-screen item views are kept bound for quick reuse.
        mBinding.recyclerViewContent.setHasFixedSize(true);
        mBinding.recyclerViewContent.setItemViewCacheSize(4);
        mGestureDetector = new GestureDetector(context, new XScrollDetector());
        mBinding.recyclerViewContent.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The parent is disallowed from intercepting only while the detector reports the
                // event as handled, which XScrollDetector does for horizontal scrolls. Returning
                // false leaves the RecyclerView to handle the gesture itself.
                rv.getParent().requestDisallowInterceptTouchEvent(mGestureDetector.onTouchEvent(e));
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    static class XScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Reports a scroll only when horizontal movement dominates. For example, distanceX 10
            // and distanceY 3 gives true, distanceX 2 and distanceY 5 gives false, and equal
            // distances give false.
            return Math.abs(distanceY) < Math.abs(distanceX);
        }
    }

    /**
     * Each call builds a new adapter from the list and replaces the previous one, so the row's
     * contents always reflect the latest list passed in.
     */
    public void updateView(String title, List<Product> list) {
        Timber.v("start");
        mBinding.genreName.setText(title);
        RecyclerAdapterList adapter = new RecyclerAdapterList(mContext, list);
        mBinding.recyclerViewContent.setAdapter(adapter);
        mBinding.recyclerViewContent.setEdgeEffectFactory(RecyclerAdapterList.createEdgeEffectFactory());
    }

}
