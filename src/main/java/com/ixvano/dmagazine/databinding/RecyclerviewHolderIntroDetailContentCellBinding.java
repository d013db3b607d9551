/*
 * Binds a cell layout whose ConstraintLayout root holds one IntroDescriptionView and exposes that
 * view as a field. inflate() creates the layout from its resource and hands the root to bind().
 * bind() looks the child up by id and builds the holder, so a missing child fails when binding
 * rather than later when the field is used.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.introduction.IntroDescriptionView;

public final class RecyclerviewHolderIntroDetailContentCellBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final IntroDescriptionView introDescriptionView;

    private RecyclerviewHolderIntroDetailContentCellBinding(@NonNull ConstraintLayout rootView,
            @NonNull IntroDescriptionView introDescriptionView) {
        this.rootView = rootView;
        this.introDescriptionView = introDescriptionView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderIntroDetailContentCellBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderIntroDetailContentCellBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving parent with attachToRoot false makes the inflater use parent only for layout
        // params; attachment happens below, and only when asked.
        View root = inflater.inflate(R.layout.recyclerview_holder_intro_detail_content_cell,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderIntroDetailContentCellBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives every failed lookup one exit. id keeps the last id tried, so the
        // thrown message names the view that was not found.
        missingId: {
            id = R.id.intro_description_view;
            IntroDescriptionView introDescriptionView = ViewBindings.findChildViewById(rootView, id);
            if (introDescriptionView == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so a layout with another root type throws
            // ClassCastException here.
            return new RecyclerviewHolderIntroDetailContentCellBinding((ConstraintLayout) rootView,
                    introDescriptionView);
        }
        // getResourceName turns the numeric id into its readable package:type/name form for the
        // exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
