/*
 * Binds the fragment_download_management layout to a holder with thirteen required views: buttons,
 * a checkbox, several RelativeLayout containers, a background image, a RecyclerView and a
 * CommonTextView. `inflate` builds the tree from the layout and hands it to `bind`. `bind` looks
 * up each view in a fixed order, and the first one it cannot find ends the search. A complete set
 * is wrapped in a new instance. Otherwise a NullPointerException names the missing id. Because the
 * constructor is private, every instance comes from `bind` with all fields filled.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentDownloadManagementBinding implements ViewBinding {
    /**
     * The same object that was passed to `bind`, cast to RelativeLayout; `getRoot` returns it.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button buttonCancel;

    @NonNull
    public final Button buttonDelete;

    @NonNull
    public final Button buttonEdit;

    /**
     * Filled from the view with id checkbox_cd1_1.
     */
    @NonNull
    public final CheckBox checkboxCd11;

    @NonNull
    public final RelativeLayout deleteButtonsContainer;

    @NonNull
    public final RelativeLayout deleteContainer;

    @NonNull
    public final RelativeLayout deleteSelectAllContainer;

    @NonNull
    public final ImageView downloadManagementBackground;

    @NonNull
    public final RelativeLayout editButtonsContainer;

    @NonNull
    public final RelativeLayout editContainer;

    @NonNull
    public final RelativeLayout headerContainer;

    @NonNull
    public final RecyclerView recyclerViewDownloadManagement;

    @NonNull
    public final CommonTextView textSelectAll;

    /**
     * Private, so callers can get an instance only through `bind` or `inflate`. Those reach this
     * constructor only after every lookup has returned non-null.
     */
    private FragmentDownloadManagementBinding(@NonNull RelativeLayout rootView,
            @NonNull Button buttonCancel, @NonNull Button buttonDelete, @NonNull Button buttonEdit,
            @NonNull CheckBox checkboxCd11, @NonNull RelativeLayout deleteButtonsContainer,
            @NonNull RelativeLayout deleteContainer,
            @NonNull RelativeLayout deleteSelectAllContainer,
            @NonNull ImageView downloadManagementBackground,
            @NonNull RelativeLayout editButtonsContainer, @NonNull RelativeLayout editContainer,
            @NonNull RelativeLayout headerContainer,
            @NonNull RecyclerView recyclerViewDownloadManagement,
            @NonNull CommonTextView textSelectAll) {
        this.rootView = rootView;
        this.buttonCancel = buttonCancel;
        this.buttonDelete = buttonDelete;
        this.buttonEdit = buttonEdit;
        this.checkboxCd11 = checkboxCd11;
        this.deleteButtonsContainer = deleteButtonsContainer;
        this.deleteContainer = deleteContainer;
        this.deleteSelectAllContainer = deleteSelectAllContainer;
        this.downloadManagementBackground = downloadManagementBackground;
        this.editButtonsContainer = editButtonsContainer;
        this.editContainer = editContainer;
        this.headerContainer = headerContainer;
        this.recyclerViewDownloadManagement = recyclerViewDownloadManagement;
        this.textSelectAll = textSelectAll;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDownloadManagementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDownloadManagementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument is false so that the inflater does not attach the view. The parent is
        // still used for layout params. Attaching, if requested, happens on the next lines.
        View root = inflater.inflate(R.layout.fragment_download_management, parent, false);
        // Attaching before `bind` means that if a view is missing, the root stays added to parent
        // even though the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDownloadManagementBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so a break leaves id naming the failed view. For
        // example, if button_cancel is found but button_delete is not, the block exits with id
        // equal to R.id.button_delete and the later eleven views are never searched.
        missingId: {
            id = R.id.button_cancel;
            // findChildViewById is generic, so the cast to Button happens at this assignment. A
            // view with this id but a different class throws ClassCastException rather than taking
            // the missing-id path.
            Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
            if (buttonCancel == null) {
                break missingId;
            }

            id = R.id.button_delete;
            Button buttonDelete = ViewBindings.findChildViewById(rootView, id);
            if (buttonDelete == null) {
                break missingId;
            }

            id = R.id.button_edit;
            Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
            if (buttonEdit == null) {
                break missingId;
            }

            id = R.id.checkbox_cd1_1;
            CheckBox checkboxCd11 = ViewBindings.findChildViewById(rootView, id);
            if (checkboxCd11 == null) {
                break missingId;
            }

            id = R.id.delete_buttons_container;
            RelativeLayout deleteButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (deleteButtonsContainer == null) {
                break missingId;
            }

            id = R.id.delete_container;
            RelativeLayout deleteContainer = ViewBindings.findChildViewById(rootView, id);
            if (deleteContainer == null) {
                break missingId;
            }

            id = R.id.delete_select_all_container;
            RelativeLayout deleteSelectAllContainer = ViewBindings.findChildViewById(rootView, id);
            if (deleteSelectAllContainer == null) {
                break missingId;
            }

            id = R.id.download_management_background;
            ImageView downloadManagementBackground = ViewBindings.findChildViewById(rootView, id);
            if (downloadManagementBackground == null) {
                break missingId;
            }

            id = R.id.edit_buttons_container;
            RelativeLayout editButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (editButtonsContainer == null) {
                break missingId;
            }

            id = R.id.edit_container;
            RelativeLayout editContainer = ViewBindings.findChildViewById(rootView, id);
            if (editContainer == null) {
                break missingId;
            }

            id = R.id.header_container;
            RelativeLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
            if (headerContainer == null) {
                break missingId;
            }

            id = R.id.recycler_view_download_management;
            RecyclerView recyclerViewDownloadManagement = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewDownloadManagement == null) {
                break missingId;
            }

            // This is the last lookup. Reaching the return below means all thirteen views were
            // found.
            id = R.id.text_select_all;
            CommonTextView textSelectAll = ViewBindings.findChildViewById(rootView, id);
            if (textSelectAll == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, or this cast throws ClassCastException after all
            // the lookups have passed.
            return new FragmentDownloadManagementBinding((RelativeLayout) rootView, buttonCancel,
                    buttonDelete, buttonEdit, checkboxCd11, deleteButtonsContainer, deleteContainer,
                    deleteSelectAllContainer, downloadManagementBackground, editButtonsContainer,
                    editContainer, headerContainer, recyclerViewDownloadManagement, textSelectAll);
        }
        // This is reached only through a break. getResourceName turns the integer id into its
        // package:type/name form for the message. The label and this String share the name
        // missingId, which Java allows because labels and variables are in separate namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
