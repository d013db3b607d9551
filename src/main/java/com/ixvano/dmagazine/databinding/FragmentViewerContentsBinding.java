/*
 * Binds the fragment_viewer_contents layout the same way FragmentViewerBookmarkBinding binds its
 * layout, with recycler_view_viewer_contents01 in place of the bookmark list. inflate builds the
 * tree, bind resolves the required children by id, and the private constructor stores them in
 * final fields. bind either returns a binding with every field non-null or throws, naming the
 * first id it could not find.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentViewerContentsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton buttonFragmentViewerContents1;

    @NonNull
    public final RelativeLayout container1;

    /**
     * Resolved from recycler_view_viewer_contents01, the only child id that differs from the
     * bookmark layout's set.
     */
    @NonNull
    public final RecyclerView recyclerViewViewerContents01;

    @NonNull
    public final CommonTextView textFragmentViewerContents1;

    private FragmentViewerContentsBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton buttonFragmentViewerContents1,
            @NonNull RelativeLayout container1, @NonNull RecyclerView recyclerViewViewerContents01,
            @NonNull CommonTextView textFragmentViewerContents1) {
        this.rootView = rootView;
        this.buttonFragmentViewerContents1 = buttonFragmentViewerContents1;
        this.container1 = container1;
        this.recyclerViewViewerContents01 = recyclerViewViewerContents01;
        this.textFragmentViewerContents1 = textFragmentViewerContents1;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentViewerContentsBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and no attachment; the caller must add getRoot to
        // a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentViewerContentsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater's return value the inflated root instead of parent.
        // Attaching is then done by hand, which needs a non-null parent whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.fragment_viewer_contents, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentViewerContentsBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run in a fixed order and stop at the first miss: the break jumps past the return
        // to the throw below, with id still holding the missing view's id.
        missingId: {
            id = R.id.button_fragment_viewer_contents_1;
            // findChildViewById is generic, so the assignment casts the found view; a view of
            // another type under this id throws ClassCastException instead of reaching the break.
            ImageButton buttonFragmentViewerContents1 = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewerContents1 == null) {
                break missingId;
            }

            id = R.id.container1;
            RelativeLayout container1 = ViewBindings.findChildViewById(rootView, id);
            if (container1 == null) {
                break missingId;
            }

            id = R.id.recycler_view_viewer_contents01;
            RecyclerView recyclerViewViewerContents01 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewViewerContents01 == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_contents_1;
            CommonTextView textFragmentViewerContents1 = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewerContents1 == null) {
                break missingId;
            }

            return new FragmentViewerContentsBinding((RelativeLayout) rootView,
                    buttonFragmentViewerContents1, container1, recyclerViewViewerContents01,
                    textFragmentViewerContents1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
