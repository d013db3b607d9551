/*
 * Binds the fragment_download layout to a typed holder. `inflate` builds the view tree and passes
 * it to `bind`, which finds the one required RecyclerView and then either wraps the root and that
 * list or throws, naming the missing id.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class FragmentDownloadBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView recyclerViewDownload01;

    private FragmentDownloadBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView recyclerViewDownload01) {
        this.rootView = rootView;
        this.recyclerViewDownload01 = recyclerViewDownload01;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given to the inflater only so that the root gets layout params from it.
        // Attachment is done by hand below, so passing attachToParent true with a null parent
        // fails at addView.
        View root = inflater.inflate(R.layout.fragment_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDownloadBinding bind(@NonNull View rootView) {
        int id;
        // With this labeled block, a failed lookup jumps to the shared error path while id still
        // holds the view that was not found.
        missingId: {
            id = R.id.recycler_view_download01;
            RecyclerView recyclerViewDownload01 = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewDownload01 == null) {
                break missingId;
            }

            // The cast expects the layout root to be a RelativeLayout; any other root type throws
            // ClassCastException here.
            return new FragmentDownloadBinding((RelativeLayout) rootView, recyclerViewDownload01);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
