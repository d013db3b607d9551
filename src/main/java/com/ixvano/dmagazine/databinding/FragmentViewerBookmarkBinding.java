/*
 * Gives typed access to the views of the fragment_viewer_bookmark layout. inflate builds the view
 * tree and hands its root to bind. bind looks up four required children by id and passes them,
 * with the root, to the private constructor. Every field is final and set once, so an instance
 * describes only the tree it was made from. If any required id is absent, bind throws rather than
 * return a partly filled object.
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

public final class FragmentViewerBookmarkBinding implements ViewBinding {
    /**
     * The layout's top view, reached only through getRoot; it is the same object that was passed
     * to bind.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton buttonFragmentViewerContents1;

    @NonNull
    public final RelativeLayout container1;

    @NonNull
    public final RecyclerView recyclerViewViewerBookmark;

    @NonNull
    public final CommonTextView textFragmentViewerContents1;

    private FragmentViewerBookmarkBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton buttonFragmentViewerContents1,
            @NonNull RelativeLayout container1, @NonNull RecyclerView recyclerViewViewerBookmark,
            @NonNull CommonTextView textFragmentViewerContents1) {
        this.rootView = rootView;
        this.buttonFragmentViewerContents1 = buttonFragmentViewerContents1;
        this.container1 = container1;
        this.recyclerViewViewerBookmark = recyclerViewViewerBookmark;
        this.textFragmentViewerContents1 = textFragmentViewerContents1;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentViewerBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the new root gets no layout params from a container and
        // stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentViewerBookmarkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so it returns the inflated root itself rather than
        // parent; parent still supplies layout params, and addView below does the attaching.
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_viewer_bookmark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentViewerBookmarkBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is set before each lookup, so a break leaves it on the first view not found; e.g.
        // with container1 absent, the last two lookups are skipped and the message names
        // container1.
        missingId: {
            id = R.id.button_fragment_viewer_contents_1;
            ImageButton buttonFragmentViewerContents1 = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewerContents1 == null) {
                break missingId;
            }

            id = R.id.container1;
            RelativeLayout container1 = ViewBindings.findChildViewById(rootView, id);
            if (container1 == null) {
                break missingId;
            }

            id = R.id.recycler_view_viewer_bookmark;
            RecyclerView recyclerViewViewerBookmark = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewViewerBookmark == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_contents_1;
            CommonTextView textFragmentViewerContents1 = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewerContents1 == null) {
                break missingId;
            }

            // The root must itself be a RelativeLayout; otherwise this cast throws
            // ClassCastException, even after all four children were found.
            return new FragmentViewerBookmarkBinding((RelativeLayout) rootView,
                    buttonFragmentViewerContents1, container1, recyclerViewViewerBookmark,
                    textFragmentViewerContents1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
