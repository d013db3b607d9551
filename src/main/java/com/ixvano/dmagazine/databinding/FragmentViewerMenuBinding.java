/*
 * Binds the fragment_viewer_menu layout, which must hold twenty-eight required child views, to
 * typed fields. inflate builds the tree from the layout resource and hands the root to bind. bind
 * resolves each child id in a fixed order and, only when all are present, passes them with the
 * root to the private constructor, which stores them in final fields. A missing id ends the
 * lookups early and bind throws, naming that id, so callers never receive a binding with a null
 * field.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.viewer.ViewerBottomView;

import jp.ixrivo.app.common.util.CommonTextView;

public final class FragmentViewerMenuBinding implements ViewBinding {
    /**
     * The inflated root, exposed only through getRoot; bind casts it to RelativeLayout when
     * building the instance.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Declared as plain View, so the bottom_space lookup accepts any view type and its assignment
     * cannot fail a cast.
     */
    @NonNull
    public final View bottomSpace;

    /**
     * For indexes 1, 3 and 5 the layout supplies one ImageButton, TextView and RelativeLayout
     * each. For 2 and 4 it supplies a Fixed and a Reflow variant of all three, and bind requires
     * every variant to be present at once.
     */
    @NonNull
    public final ImageButton buttonFragmentViewer1;

    /**
     * Fixed and Reflow variants are separate required views; a layout that defines only one of a
     * pair fails in bind at the other's id.
     */
    @NonNull
    public final ImageButton buttonFragmentViewer2Fixed;

    @NonNull
    public final ImageButton buttonFragmentViewer2Reflow;

    @NonNull
    public final ImageButton buttonFragmentViewer3;

    @NonNull
    public final ImageButton buttonFragmentViewer4Fixed;

    @NonNull
    public final ImageButton buttonFragmentViewer4Reflow;

    @NonNull
    public final ImageButton buttonFragmentViewer5;

    /**
     * A SeekBar, unlike the other button_ fields, which are ImageButtons. The LinearLayout under
     * view_fragment_viewer_page_seek_bar is a different view, held in
     * viewFragmentViewerPageSeekBar.
     */
    @NonNull
    public final SeekBar buttonFragmentViewerPageSeekBar;

    @NonNull
    public final LinearLayout fragmentViewerMenuGradation;

    /**
     * Typed as the app's ViewerBottomView, so the view under layout_under_1 must be that class or
     * a subclass for bind to succeed.
     */
    @NonNull
    public final ViewerBottomView layoutUnder1;

    /**
     * The seven text_ fields are plain TextViews. They are looked up in the same index order as
     * the buttons: 1, 2 Fixed, 2 Reflow, 3, 4 Fixed, 4 Reflow, 5.
     */
    @NonNull
    public final TextView textFragmentViewer1;

    @NonNull
    public final TextView textFragmentViewer2Fixed;

    @NonNull
    public final TextView textFragmentViewer2Reflow;

    @NonNull
    public final TextView textFragmentViewer3;

    @NonNull
    public final TextView textFragmentViewer4Fixed;

    @NonNull
    public final TextView textFragmentViewer4Reflow;

    @NonNull
    public final TextView textFragmentViewer5;

    /**
     * The seven view_fragment_viewer_ fields are RelativeLayouts looked up after all buttons and
     * texts, so a missing one is reported only once every button and text id has been found.
     */
    @NonNull
    public final RelativeLayout viewFragmentViewer1;

    @NonNull
    public final RelativeLayout viewFragmentViewer2Fixed;

    @NonNull
    public final RelativeLayout viewFragmentViewer2Reflow;

    @NonNull
    public final RelativeLayout viewFragmentViewer3;

    @NonNull
    public final RelativeLayout viewFragmentViewer4Fixed;

    @NonNull
    public final RelativeLayout viewFragmentViewer4Reflow;

    @NonNull
    public final RelativeLayout viewFragmentViewer5;

    /**
     * Requires a CommonTextView under view_fragment_viewer_page_number, whereas the seven text
     * fields accept any TextView.
     */
    @NonNull
    public final CommonTextView viewFragmentViewerPageNumber;

    @NonNull
    public final LinearLayout viewFragmentViewerPageSeekBar;

    /**
     * A Button found under view_overlay_progress_history_enabler. It is last in bind's lookup
     * order, so it is checked only once all other children exist.
     */
    @NonNull
    public final Button viewOverlayProgressHistoryEnabler;

    /**
     * Private, so instances come only from bind, which makes every argument non-null. The
     * parameter order must match the argument order in bind's return statement: many parameters
     * share a type, and a swap would still compile.
     */
    private FragmentViewerMenuBinding(@NonNull RelativeLayout rootView,
            @NonNull View bottomSpace, @NonNull ImageButton buttonFragmentViewer1,
            @NonNull ImageButton buttonFragmentViewer2Fixed,
            @NonNull ImageButton buttonFragmentViewer2Reflow,
            @NonNull ImageButton buttonFragmentViewer3,
            @NonNull ImageButton buttonFragmentViewer4Fixed,
            @NonNull ImageButton buttonFragmentViewer4Reflow,
            @NonNull ImageButton buttonFragmentViewer5,
            @NonNull SeekBar buttonFragmentViewerPageSeekBar,
            @NonNull LinearLayout fragmentViewerMenuGradation,
            @NonNull ViewerBottomView layoutUnder1, @NonNull TextView textFragmentViewer1,
            @NonNull TextView textFragmentViewer2Fixed, @NonNull TextView textFragmentViewer2Reflow,
            @NonNull TextView textFragmentViewer3, @NonNull TextView textFragmentViewer4Fixed,
            @NonNull TextView textFragmentViewer4Reflow, @NonNull TextView textFragmentViewer5,
            @NonNull RelativeLayout viewFragmentViewer1,
            @NonNull RelativeLayout viewFragmentViewer2Fixed,
            @NonNull RelativeLayout viewFragmentViewer2Reflow,
            @NonNull RelativeLayout viewFragmentViewer3,
            @NonNull RelativeLayout viewFragmentViewer4Fixed,
            @NonNull RelativeLayout viewFragmentViewer4Reflow,
            @NonNull RelativeLayout viewFragmentViewer5,
            @NonNull CommonTextView viewFragmentViewerPageNumber,
            @NonNull LinearLayout viewFragmentViewerPageSeekBar,
            @NonNull Button viewOverlayProgressHistoryEnabler) {
        this.rootView = rootView;
        this.bottomSpace = bottomSpace;
        this.buttonFragmentViewer1 = buttonFragmentViewer1;
        this.buttonFragmentViewer2Fixed = buttonFragmentViewer2Fixed;
        this.buttonFragmentViewer2Reflow = buttonFragmentViewer2Reflow;
        this.buttonFragmentViewer3 = buttonFragmentViewer3;
        this.buttonFragmentViewer4Fixed = buttonFragmentViewer4Fixed;
        this.buttonFragmentViewer4Reflow = buttonFragmentViewer4Reflow;
        this.buttonFragmentViewer5 = buttonFragmentViewer5;
        this.buttonFragmentViewerPageSeekBar = buttonFragmentViewerPageSeekBar;
        this.fragmentViewerMenuGradation = fragmentViewerMenuGradation;
        this.layoutUnder1 = layoutUnder1;
        this.textFragmentViewer1 = textFragmentViewer1;
        this.textFragmentViewer2Fixed = textFragmentViewer2Fixed;
        this.textFragmentViewer2Reflow = textFragmentViewer2Reflow;
        this.textFragmentViewer3 = textFragmentViewer3;
        this.textFragmentViewer4Fixed = textFragmentViewer4Fixed;
        this.textFragmentViewer4Reflow = textFragmentViewer4Reflow;
        this.textFragmentViewer5 = textFragmentViewer5;
        this.viewFragmentViewer1 = viewFragmentViewer1;
        this.viewFragmentViewer2Fixed = viewFragmentViewer2Fixed;
        this.viewFragmentViewer2Reflow = viewFragmentViewer2Reflow;
        this.viewFragmentViewer3 = viewFragmentViewer3;
        this.viewFragmentViewer4Fixed = viewFragmentViewer4Fixed;
        this.viewFragmentViewer4Reflow = viewFragmentViewer4Reflow;
        this.viewFragmentViewer5 = viewFragmentViewer5;
        this.viewFragmentViewerPageNumber = viewFragmentViewerPageNumber;
        this.viewFragmentViewerPageSeekBar = viewFragmentViewerPageSeekBar;
        this.viewOverlayProgressHistoryEnabler = viewOverlayProgressHistoryEnabler;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentViewerMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment; the caller places getRoot into a container
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentViewerMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater returns the menu root rather than parent, while
        // parent still supplies layout params. Attaching is done by addView below, which needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_viewer_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentViewerMenuBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Every lookup sets id first and breaks out on a miss, jumping to the throw after this
        // block. E.g. if only button_fragment_viewer_3 is absent, the four lookups before it
        // succeed, the remaining twenty-three are skipped, and the exception names
        // button_fragment_viewer_3.
        missingId: {
            id = R.id.bottom_space;
            View bottomSpace = ViewBindings.findChildViewById(rootView, id);
            if (bottomSpace == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_1;
            // findChildViewById is generic, so each assignment casts to the declared field type; a
            // view of a different type under the id throws ClassCastException rather than reaching
            // the break.
            ImageButton buttonFragmentViewer1 = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewer1 == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_2_fixed;
            ImageButton buttonFragmentViewer2Fixed = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewer2Fixed == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_2_reflow;
            ImageButton buttonFragmentViewer2Reflow = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewer2Reflow == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_3;
            ImageButton buttonFragmentViewer3 = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewer3 == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_4_fixed;
            ImageButton buttonFragmentViewer4Fixed = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewer4Fixed == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_4_reflow;
            ImageButton buttonFragmentViewer4Reflow = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewer4Reflow == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_5;
            ImageButton buttonFragmentViewer5 = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewer5 == null) {
                break missingId;
            }

            id = R.id.button_fragment_viewer_page_seek_bar;
            // Expects a SeekBar here, even though the id starts with button_ like the ImageButton
            // lookups before it.
            SeekBar buttonFragmentViewerPageSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (buttonFragmentViewerPageSeekBar == null) {
                break missingId;
            }

            id = R.id.fragment_viewer_menu_gradation;
            LinearLayout fragmentViewerMenuGradation = ViewBindings.findChildViewById(rootView, id);
            if (fragmentViewerMenuGradation == null) {
                break missingId;
            }

            id = R.id.layout_under_1;
            // The same generic lookup applies, so the layout must declare a ViewerBottomView under
            // layout_under_1 or this assignment throws ClassCastException.
            ViewerBottomView layoutUnder1 = ViewBindings.findChildViewById(rootView, id);
            if (layoutUnder1 == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_1;
            TextView textFragmentViewer1 = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewer1 == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_2_fixed;
            TextView textFragmentViewer2Fixed = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewer2Fixed == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_2_reflow;
            TextView textFragmentViewer2Reflow = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewer2Reflow == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_3;
            TextView textFragmentViewer3 = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewer3 == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_4_fixed;
            TextView textFragmentViewer4Fixed = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewer4Fixed == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_4_reflow;
            TextView textFragmentViewer4Reflow = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewer4Reflow == null) {
                break missingId;
            }

            id = R.id.text_fragment_viewer_5;
            TextView textFragmentViewer5 = ViewBindings.findChildViewById(rootView, id);
            if (textFragmentViewer5 == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_1;
            RelativeLayout viewFragmentViewer1 = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewer1 == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_2_fixed;
            RelativeLayout viewFragmentViewer2Fixed = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewer2Fixed == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_2_reflow;
            RelativeLayout viewFragmentViewer2Reflow = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewer2Reflow == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_3;
            RelativeLayout viewFragmentViewer3 = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewer3 == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_4_fixed;
            RelativeLayout viewFragmentViewer4Fixed = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewer4Fixed == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_4_reflow;
            RelativeLayout viewFragmentViewer4Reflow = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewer4Reflow == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_5;
            RelativeLayout viewFragmentViewer5 = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewer5 == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_page_number;
            CommonTextView viewFragmentViewerPageNumber = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewerPageNumber == null) {
                break missingId;
            }

            id = R.id.view_fragment_viewer_page_seek_bar;
            // Distinct from the SeekBar lookup above: a different id, and a LinearLayout type.
            LinearLayout viewFragmentViewerPageSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (viewFragmentViewerPageSeekBar == null) {
                break missingId;
            }

            id = R.id.view_overlay_progress_history_enabler;
            Button viewOverlayProgressHistoryEnabler = ViewBindings.findChildViewById(rootView, id);
            if (viewOverlayProgressHistoryEnabler == null) {
                break missingId;
            }

            // Reached only when all twenty-eight lookups succeeded. The root cast requires a
            // RelativeLayout root and throws ClassCastException otherwise.
            return new FragmentViewerMenuBinding((RelativeLayout) rootView, bottomSpace,
                    buttonFragmentViewer1, buttonFragmentViewer2Fixed, buttonFragmentViewer2Reflow,
                    buttonFragmentViewer3, buttonFragmentViewer4Fixed, buttonFragmentViewer4Reflow,
                    buttonFragmentViewer5, buttonFragmentViewerPageSeekBar,
                    fragmentViewerMenuGradation, layoutUnder1, textFragmentViewer1,
                    textFragmentViewer2Fixed, textFragmentViewer2Reflow, textFragmentViewer3,
                    textFragmentViewer4Fixed, textFragmentViewer4Reflow, textFragmentViewer5,
                    viewFragmentViewer1, viewFragmentViewer2Fixed, viewFragmentViewer2Reflow,
                    viewFragmentViewer3, viewFragmentViewer4Fixed, viewFragmentViewer4Reflow,
                    viewFragmentViewer5, viewFragmentViewerPageNumber, viewFragmentViewerPageSeekBar,
                    viewOverlayProgressHistoryEnabler);
        }
        // getResourceName turns the id left by the failed lookup into its package:id/name form, so
        // the message identifies the view by name rather than number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
