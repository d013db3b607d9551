/*
 * Binds an index-list cell: a ConstraintLayout root holding a chevron ImageView and a
 * CommonTextView title. inflate() builds the layout, optionally adds it to a parent, and hands its
 * root to bind(). bind() looks each child up by id in a fixed order, stops at the first one
 * absent, and exposes the root under a second field name as well.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderIntroIndexListCellBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView holderChevronRight;

    @NonNull
    public final CommonTextView holderTitle;

    /**
     * Same object as rootView; bind() assigns the root to this field too.
     */
    @NonNull
    public final ConstraintLayout indexListLayout;

    private RecyclerviewHolderIntroIndexListCellBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView holderChevronRight, @NonNull CommonTextView holderTitle,
            @NonNull ConstraintLayout indexListLayout) {
        this.rootView = rootView;
        this.holderChevronRight = holderChevronRight;
        this.holderTitle = holderTitle;
        this.indexListLayout = indexListLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderIntroIndexListCellBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderIntroIndexListCellBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only to build layout params here. If attachToParent is true
        // with a null parent, addView throws NullPointerException.
        View root = inflater.inflate(R.layout.recyclerview_holder_intro_index_list_cell, parent,
                false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderIntroIndexListCellBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run chevron first, then title. If both are absent, only the chevron id is
        // reported, because the block exits at the first null.
        missingId: {
            id = R.id.holder_chevron_right;
            ImageView holderChevronRight = ViewBindings.findChildViewById(rootView, id);
            if (holderChevronRight == null) {
                break missingId;
            }

            id = R.id.holder_title;
            CommonTextView holderTitle = ViewBindings.findChildViewById(rootView, id);
            if (holderTitle == null) {
                break missingId;
            }

            // No lookup is needed: the root view itself serves as the index list layout, so this
            // cast reuses rootView.
            ConstraintLayout indexListLayout = (ConstraintLayout) rootView;

            return new RecyclerviewHolderIntroIndexListCellBinding((ConstraintLayout) rootView,
                    holderChevronRight, holderTitle, indexListLayout);
        }
        // Reached only through a break, with id still set to the lookup that failed; its resource
        // name goes into the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
