/*
 * Binds a favorite-magazine row: a LinearLayout root holding two LinearLayout containers, two
 * CheckBoxes, a cover ImageView and a CommonTextView title. inflate() creates the row from its
 * layout, optionally adds it to a parent, then calls bind(), which resolves the six children by id
 * in a fixed order. The holder is constructed only after all six lookups succeed, so a returned
 * holder never carries a null field. A missing child instead raises NullPointerException naming
 * its resource id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderMagazineFavoriteBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout holderMagazineFavoriteAutodlContainer;

    @NonNull
    public final LinearLayout holderMagazineFavoriteNoticeContainer;

    @NonNull
    public final CheckBox holderMagazineFavoriteToggle;

    @NonNull
    public final CheckBox magazineFavoriteCheckbox;

    @NonNull
    public final ImageView magazineFavoriteCover;

    @NonNull
    public final CommonTextView magazineFavoriteTitle;

    private RecyclerviewHolderMagazineFavoriteBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout holderMagazineFavoriteAutodlContainer,
            @NonNull LinearLayout holderMagazineFavoriteNoticeContainer,
            @NonNull CheckBox holderMagazineFavoriteToggle,
            @NonNull CheckBox magazineFavoriteCheckbox, @NonNull ImageView magazineFavoriteCover,
            @NonNull CommonTextView magazineFavoriteTitle) {
        this.rootView = rootView;
        this.holderMagazineFavoriteAutodlContainer = holderMagazineFavoriteAutodlContainer;
        this.holderMagazineFavoriteNoticeContainer = holderMagazineFavoriteNoticeContainer;
        this.holderMagazineFavoriteToggle = holderMagazineFavoriteToggle;
        this.magazineFavoriteCheckbox = magazineFavoriteCheckbox;
        this.magazineFavoriteCover = magazineFavoriteCover;
        this.magazineFavoriteTitle = magazineFavoriteTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderMagazineFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderMagazineFavoriteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses parent only for layout params; the row is added to parent below when
        // attachToParent is true, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.recyclerview_holder_magazine_favorite, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderMagazineFavoriteBinding bind(@NonNull View rootView) {
        int id;
        // The six lookups run autodl container, notice container, toggle, checkbox, cover, title.
        // The first null exits the block with id left at that view, and the views after it are not
        // checked.
        missingId: {
            id = R.id.holder_magazine_favorite_autodl_container;
            // findChildViewById is generic, so assigning its result to LinearLayout casts the
            // found view; a view of another class under this id throws ClassCastException.
            LinearLayout holderMagazineFavoriteAutodlContainer = ViewBindings.findChildViewById(rootView, id);
            if (holderMagazineFavoriteAutodlContainer == null) {
                break missingId;
            }

            id = R.id.holder_magazine_favorite_notice_container;
            LinearLayout holderMagazineFavoriteNoticeContainer = ViewBindings.findChildViewById(rootView, id);
            if (holderMagazineFavoriteNoticeContainer == null) {
                break missingId;
            }

            // The toggle and the checkbox below are separate CheckBoxes with separate ids;
            // swapping their ids in the layout would swap which field each view lands in, with no
            // error.
            id = R.id.holder_magazine_favorite_toggle;
            CheckBox holderMagazineFavoriteToggle = ViewBindings.findChildViewById(rootView, id);
            if (holderMagazineFavoriteToggle == null) {
                break missingId;
            }

            id = R.id.magazine_favorite_checkbox;
            CheckBox magazineFavoriteCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (magazineFavoriteCheckbox == null) {
                break missingId;
            }

            id = R.id.magazine_favorite_cover;
            ImageView magazineFavoriteCover = ViewBindings.findChildViewById(rootView, id);
            if (magazineFavoriteCover == null) {
                break missingId;
            }

            id = R.id.magazine_favorite_title;
            CommonTextView magazineFavoriteTitle = ViewBindings.findChildViewById(rootView, id);
            if (magazineFavoriteTitle == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so other root types throw ClassCastException.
            return new RecyclerviewHolderMagazineFavoriteBinding((LinearLayout) rootView,
                    holderMagazineFavoriteAutodlContainer, holderMagazineFavoriteNoticeContainer,
                    holderMagazineFavoriteToggle, magazineFavoriteCheckbox, magazineFavoriteCover,
                    magazineFavoriteTitle);
        }
        // Reached only by a break; id names the first child not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
