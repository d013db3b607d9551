/*
 * Wraps a layout whose root view is itself a MaterialButton, so rootView and
 * buttonHolderFollowCreator hold the same object. inflate() builds the layout, optionally attaches
 * it, and passes the root to bind(), which casts the root and does no child lookup.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;

public final class RecyclerviewHolderFollowCreatorBinding implements ViewBinding {
    @NonNull
    private final MaterialButton rootView;

    @NonNull
    public final MaterialButton buttonHolderFollowCreator;

    private RecyclerviewHolderFollowCreatorBinding(@NonNull MaterialButton rootView,
            @NonNull MaterialButton buttonHolderFollowCreator) {
        this.rootView = rootView;
        this.buttonHolderFollowCreator = buttonHolderFollowCreator;
    }

    @Override
    @NonNull
    public MaterialButton getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderFollowCreatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderFollowCreatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater take layout params from parent
        // while still returning the inflated view rather than the parent.
        View root = inflater.inflate(R.layout.recyclerview_holder_follow_creator, parent, false);
        // If attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderFollowCreatorBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root itself is the button; a layout whose root is another type makes this cast throw
        // ClassCastException.
        MaterialButton buttonHolderFollowCreator = (MaterialButton) rootView;

        return new RecyclerviewHolderFollowCreatorBinding((MaterialButton) rootView,
                buttonHolderFollowCreator);
    }
}
