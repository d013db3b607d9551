/*
 * Thin subclass of the platform OverScroller that overrides nothing; its one constructor passes
 * the context and interpolator straight to the superclass.
 */
package jp.welvimex.android.mars.core.android.widget;

import android.content.Context;
import android.view.animation.Interpolator;

/**
 * MarsScrollerが使うスクローラ. Android標準の{@link android.widget.OverScroller}と同じ動作をする.
 */
public class OverScroller extends android.widget.OverScroller {

    public OverScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
