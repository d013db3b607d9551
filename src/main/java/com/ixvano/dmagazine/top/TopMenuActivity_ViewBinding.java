/*
 * Binds a TopMenuActivity to its layout by storing the required DrawerLayout and FrameLayout in
 * mDrawerLayout and mContainer. unbind nulls both fields and throws IllegalStateException if it is
 * called a second time.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

/**
 * {@link TopMenuActivity} ViewBinding
 */
public class TopMenuActivity_ViewBinding implements Unbinder {
    /**
     * {@link TopMenuActivity}
     */
    private TopMenuActivity target;

    /**
     * ウィンドウのDecorViewを対象にViewをバインドする
     *
     * @param target {@link TopMenuActivity}
     */
    public TopMenuActivity_ViewBinding(TopMenuActivity target) {
        // Searches the window's decor view, so the activity's layout must already be set on its
        // window or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Viewをバインドする
     *
     * @param target {@link TopMenuActivity}
     * @param source バインド対象のルートView
     */
    public TopMenuActivity_ViewBinding(TopMenuActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is absent or the view there has
        // another type.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        TopMenuActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDrawerLayout = null;
        target.mContainer = null;
    }
}
