/*
 * Binds a magazine-list row: a ConstraintLayout root with a cover ImageView, a MaterialButton, a
 * CommonTextView title and a ToggleButton. bind() finds the four children by id in the order
 * cover, hide button, title, ellipsis. It returns a holder only when every child is present, and
 * otherwise throws NullPointerException naming the first missing id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderMagazineList1Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView magazineListCover;

    @NonNull
    public final MaterialButton magazineListHide;

    @NonNull
    public final CommonTextView magazineListTitle;

    /**
     * Here vertical_ellipsis resolves to a ToggleButton, while the related-content binding reads
     * the same id as an ImageView. Each layout must keep the view type its own binding expects, or
     * the assignment throws ClassCastException.
     */
    @NonNull
    public final ToggleButton verticalEllipsis;

    private RecyclerviewHolderMagazineList1Binding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView magazineListCover, @NonNull MaterialButton magazineListHide,
            @NonNull CommonTextView magazineListTitle, @NonNull ToggleButton verticalEllipsis) {
        this.rootView = rootView;
        this.magazineListCover = magazineListCover;
        this.magazineListHide = magazineListHide;
        this.magazineListTitle = magazineListTitle;
        this.verticalEllipsis = verticalEllipsis;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderMagazineList1Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderMagazineList1Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the row itself is returned; when attachToParent is true, parent
        // must be non-null for addView.
        View root = inflater.inflate(R.layout.recyclerview_holder_magazine_list1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderMagazineList1Binding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup. For example, with cover and hide present but title
        // missing, the break leaves id at magazine_list_title and the ellipsis is never searched.
        missingId: {
            id = R.id.magazine_list_cover;
            ImageView magazineListCover = ViewBindings.findChildViewById(rootView, id);
            if (magazineListCover == null) {
                break missingId;
            }

            id = R.id.magazine_list_hide;
            MaterialButton magazineListHide = ViewBindings.findChildViewById(rootView, id);
            if (magazineListHide == null) {
                break missingId;
            }

            id = R.id.magazine_list_title;
            CommonTextView magazineListTitle = ViewBindings.findChildViewById(rootView, id);
            if (magazineListTitle == null) {
                break missingId;
            }

            id = R.id.vertical_ellipsis;
            ToggleButton verticalEllipsis = ViewBindings.findChildViewById(rootView, id);
            if (verticalEllipsis == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
            return new RecyclerviewHolderMagazineList1Binding((ConstraintLayout) rootView,
                    magazineListCover, magazineListHide, magazineListTitle, verticalEllipsis);
        }
        // getResourceName turns the failing id into readable text, so the exception identifies
        // which layout child is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
