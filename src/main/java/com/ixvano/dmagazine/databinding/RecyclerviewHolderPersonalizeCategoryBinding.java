/*
 * Binds a personalize-category cell: a ConstraintLayout root holding one ToggleButton. inflate()
 * creates the layout and passes its root to bind(). bind() finds the toggle by id and throws
 * NullPointerException with the id's resource name if it is absent.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class RecyclerviewHolderPersonalizeCategoryBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ToggleButton selectCategory;

    private RecyclerviewHolderPersonalizeCategoryBinding(@NonNull ConstraintLayout rootView,
            @NonNull ToggleButton selectCategory) {
        this.rootView = rootView;
        this.selectCategory = selectCategory;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeCategoryBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeCategoryBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout params only; the view is added below when attachToParent is true,
        // which then needs a non-null parent.
        View root = inflater.inflate(R.layout.recyclerview_holder_personalize_category, parent,
                false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeCategoryBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block has a single break, so reaching the code after it means the toggle was
        // not found among the root's descendants.
        missingId: {
            id = R.id.select_category;
            ToggleButton selectCategory = ViewBindings.findChildViewById(rootView, id);
            if (selectCategory == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
            return new RecyclerviewHolderPersonalizeCategoryBinding((ConstraintLayout) rootView,
                    selectCategory);
        }
        // findChildViewById does not test the root itself, so a layout whose root is the toggle
        // would end up here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
