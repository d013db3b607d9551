/*
 * Binds a personalize-gender cell: a ConstraintLayout root holding one RadioButton. inflate()
 * creates the layout, attaches it when asked, and passes the root to bind(). bind() finds the
 * radio button by id and builds the holder, or throws NullPointerException naming the missing id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class RecyclerviewHolderPersonalizeGenderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RadioButton selectGender;

    private RecyclerviewHolderPersonalizeGenderBinding(@NonNull ConstraintLayout rootView,
            @NonNull RadioButton selectGender) {
        this.rootView = rootView;
        this.selectGender = selectGender;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeGenderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeGenderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used only for layout params here; when attachToParent is true, parent must be
        // non-null for the addView below.
        View root = inflater.inflate(R.layout.recyclerview_holder_personalize_gender, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderPersonalizeGenderBinding bind(@NonNull View rootView) {
        int id;
        // With a single lookup, the break is taken only when no descendant of the root carries
        // select_gender.
        missingId: {
            id = R.id.select_gender;
            RadioButton selectGender = ViewBindings.findChildViewById(rootView, id);
            if (selectGender == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
            return new RecyclerviewHolderPersonalizeGenderBinding((ConstraintLayout) rootView,
                    selectGender);
        }
        // id still holds select_gender, so the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
