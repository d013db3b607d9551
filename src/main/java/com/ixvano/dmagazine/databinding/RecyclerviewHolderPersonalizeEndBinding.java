/*
 * Binds a layout with no looked-up children: the holder keeps only the ConstraintLayout root and
 * returns it from getRoot(). bind() therefore only checks that the root is non-null and casts it.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixvano.dmagazine.R;

public final class RecyclerviewHolderPersonalizeEndBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private RecyclerviewHolderPersonalizeEndBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeEndBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeEndBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.recyclerview_holder_personalize_end, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeEndBinding bind(@NonNull View rootView) {
        // Casting null succeeds, so without this check a null root would yield a holder whose
        // non-null root field is null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any type other than ConstraintLayout throws ClassCastException here.
        return new RecyclerviewHolderPersonalizeEndBinding((ConstraintLayout) rootView);
    }
}
