/*
 * Binds the fragment_viewer_finished layout to typed fields. inflate creates the tree, and bind
 * collects five children by id plus the root, which fills two fields. The constructor stores them
 * all in final public fields. bind throws rather than return a binding when a required id is
 * missing.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentViewerFinishedBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final CommonTextView close;

    @NonNull
    public final RelativeLayout containerView;

    /**
     * Refers to the same RelativeLayout as rootView, since bind stores the cast root here instead
     * of a looked-up child.
     */
    @NonNull
    public final RelativeLayout layout_2;

    @NonNull
    public final FrameLayout layoutViewHead;

    @NonNull
    public final RecyclerView recyclerViewMain;

    @NonNull
    public final CommonTextView viewTitle;

    private FragmentViewerFinishedBinding(@NonNull RelativeLayout rootView,
            @NonNull CommonTextView close, @NonNull RelativeLayout containerView,
            @NonNull RelativeLayout layout2, @NonNull FrameLayout layoutViewHead,
            @NonNull RecyclerView recyclerViewMain, @NonNull CommonTextView viewTitle) {
        this.rootView = rootView;
        this.close = close;
        this.containerView = containerView;
        this.layout_2 = layout2;
        this.layoutViewHead = layoutViewHead;
        this.recyclerViewMain = recyclerViewMain;
        this.viewTitle = viewTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentViewerFinishedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentViewerFinishedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is asked not to attach, so it returns the new root. When attachToParent is
        // true the code attaches the root itself, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_viewer_finished, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentViewerFinishedBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id tracks the lookup in progress, so after a break it names the first missing view; e.g.
        // when view_title is the only one absent, all earlier lookups succeed and the message
        // names view_title.
        missingId: {
            id = R.id.close;
            CommonTextView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.container_view;
            RelativeLayout containerView = ViewBindings.findChildViewById(rootView, id);
            if (containerView == null) {
                break missingId;
            }

            // There is no lookup for this one: the root is cast directly. A root that is not a
            // RelativeLayout throws ClassCastException here, before layout_view_head,
            // recycler_view_main and view_title are searched.
            RelativeLayout layout2 = (RelativeLayout) rootView;

            id = R.id.layout_view_head;
            FrameLayout layoutViewHead = ViewBindings.findChildViewById(rootView, id);
            if (layoutViewHead == null) {
                break missingId;
            }

            id = R.id.recycler_view_main;
            RecyclerView recyclerViewMain = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewMain == null) {
                break missingId;
            }

            id = R.id.view_title;
            CommonTextView viewTitle = ViewBindings.findChildViewById(rootView, id);
            if (viewTitle == null) {
                break missingId;
            }

            // The root is cast a second time for the rootView argument; both casts yield the same
            // object that layout2 holds.
            return new FragmentViewerFinishedBinding((RelativeLayout) rootView, close, containerView,
                    layout2, layoutViewHead, recyclerViewMain, viewTitle);
        }
        // getResourceName maps the numeric id to its package:id/name form for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
