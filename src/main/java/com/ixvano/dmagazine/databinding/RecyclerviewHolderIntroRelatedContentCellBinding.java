/*
 * Binds a related-content cell whose ConstraintLayout root holds a cover image, delivery end and
 * start texts, a title text and an ellipsis ImageView. bind() finds all five children by id in
 * that order and constructs the holder only after every lookup succeeds, so a returned holder has
 * no null field. inflate() creates the layout, attaches it when asked, and delegates to bind().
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
import com.ixvano.dmagazine.introduction.IntroCoverImageView;

import jp.ixrivo.app.common.util.CommonTextView;

public final class RecyclerviewHolderIntroRelatedContentCellBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final IntroCoverImageView coverImage;

    @NonNull
    public final CommonTextView deliveryEndText;

    @NonNull
    public final CommonTextView deliveryStartText;

    @NonNull
    public final CommonTextView titleText;

    @NonNull
    public final ImageView verticalEllipsis;

    private RecyclerviewHolderIntroRelatedContentCellBinding(@NonNull ConstraintLayout rootView,
            @NonNull IntroCoverImageView coverImage, @NonNull CommonTextView deliveryEndText,
            @NonNull CommonTextView deliveryStartText, @NonNull CommonTextView titleText,
            @NonNull ImageView verticalEllipsis) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.deliveryEndText = deliveryEndText;
        this.deliveryStartText = deliveryStartText;
        this.titleText = titleText;
        this.verticalEllipsis = verticalEllipsis;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerviewHolderIntroRelatedContentCellBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewHolderIntroRelatedContentCellBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflated cell itself is returned. Attachment is done
        // separately, and it needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.recyclerview_holder_intro_related_content_cell,
                parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewHolderIntroRelatedContentCellBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so a break leaves id at the missing child. For
        // example, if cover_image is found but delivery_end_text is not, the message names
        // delivery_end_text and the three later views are never checked.
        missingId: {
            id = R.id.cover_image;
            IntroCoverImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.delivery_end_text;
            CommonTextView deliveryEndText = ViewBindings.findChildViewById(rootView, id);
            if (deliveryEndText == null) {
                break missingId;
            }

            id = R.id.delivery_start_text;
            CommonTextView deliveryStartText = ViewBindings.findChildViewById(rootView, id);
            if (deliveryStartText == null) {
                break missingId;
            }

            id = R.id.title_text;
            CommonTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // ViewBindings.findChildViewById searches the root's descendants but not the root
            // itself, so these views may sit inside nested groups.
            id = R.id.vertical_ellipsis;
            ImageView verticalEllipsis = ViewBindings.findChildViewById(rootView, id);
            if (verticalEllipsis == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the layout root is not a ConstraintLayout.
            return new RecyclerviewHolderIntroRelatedContentCellBinding((ConstraintLayout) rootView,
                    coverImage, deliveryEndText, deliveryStartText, titleText, verticalEllipsis);
        }
        // The NullPointerException text joins a fixed prefix with the resource name of the id that
        // failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
