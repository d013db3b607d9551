package com.talbeza.bookreader;

import android.view.View;

import java.util.EventListener;

/**
 * Callbacks for showing and hiding a custom view; the cb passed to onShowCustomView signals when
 * the view has closed.
 */
public interface CustomViewListener extends EventListener {
    /**
     * Notifies that the custom view will become hidden from the user.
     */
    public abstract void onHideCustomView();

    /**
     * Notifies that a custom view should be shown to the user.
     * @param view the view to show
     * @param cb the callback object to indicate the completion of the view closing
     */
    public abstract void onShowCustomView(View view, CustomViewHiddenCallback cb);
}
