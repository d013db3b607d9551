/*
 * Connects a MagazineListFragment to its inflated layout. The constructor finds eleven tappable
 * TextViews, two LinearLayouts, one more TextView and an ImageView under the given root, stores
 * them in the fragment's fields, and sends a tap on each of the eleven TextViews to the onClick
 * method with the same number. Each view that gets a listener is also kept in this object's own
 * fields, so unbind can detach the listener later. unbind clears every field it set and throws if
 * it is called a second time.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

/**
 * {@link MagazineListFragment} ViewBinding
 */
public class MagazineListFragment_ViewBinding implements Unbinder {
    /**
     * {@link MagazineListFragment}
     */
    private MagazineListFragment target;

    /**
     * Binds the views and click listeners.
     *
     * @param target {@link MagazineListFragment}
     * @param source root view to bind against
     */
    public MagazineListFragment_ViewBinding(MagazineListFragment target, View source) {
        // Kept so unbind can reach the fragment, and nulled there to mark this binding as cleared.
        this.target = target;

        // Holds each view that needs both a fragment field and a listener, so one lookup serves
        // both.
        View view;
        // Throws IllegalStateException if no view with this id exists under source. The
        // description string names the field and the method and appears only in that error
        // message.
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_1, "field 'button1' and method 'onClick1'");
        // castView throws if the layout holds something other than a TextView at this id, so a
        // changed widget type fails at bind time.
        target.button1 = Utils.castView(view, R.id.text_fragment_magazine_list_1, "field 'button1'", TextView.class);
        // Saved apart from target.button1 so unbind can still remove the listener after it clears
        // the fragment's field.
        view1Click = view;
        // The debouncing listener ignores clicks that arrive before its posted main-thread
        // re-enable has run, so a fast double tap calls onClick1 only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Uses the constructor's target parameter, so this keeps working until unbind
                // removes the listener.
                target.onClick1();
            }
        });
        // Buttons 2 to 11 repeat the same steps. Ids, fields and methods must stay matched by
        // number, for example text_fragment_magazine_list_2 to button2 and onClick2.
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_2, "field 'button2' and method 'onClick2'");
        target.button2 = Utils.castView(view, R.id.text_fragment_magazine_list_2, "field 'button2'", TextView.class);
        view2Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick2();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_3, "field 'button3' and method 'onClick3'");
        target.button3 = Utils.castView(view, R.id.text_fragment_magazine_list_3, "field 'button3'", TextView.class);
        view3Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick3();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_4, "field 'button4' and method 'onClick4'");
        target.button4 = Utils.castView(view, R.id.text_fragment_magazine_list_4, "field 'button4'", TextView.class);
        view4Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick4();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_5, "field 'button5' and method 'onClick5'");
        target.button5 = Utils.castView(view, R.id.text_fragment_magazine_list_5, "field 'button5'", TextView.class);
        view5Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick5();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_6, "field 'button6' and method 'onClick6'");
        target.button6 = Utils.castView(view, R.id.text_fragment_magazine_list_6, "field 'button6'", TextView.class);
        view6Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick6();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_7, "field 'button7' and method 'onClick7'");
        target.button7 = Utils.castView(view, R.id.text_fragment_magazine_list_7, "field 'button7'", TextView.class);
        view7Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick7();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_8, "field 'button8' and method 'onClick8'");
        target.button8 = Utils.castView(view, R.id.text_fragment_magazine_list_8, "field 'button8'", TextView.class);
        view8Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick8();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_9, "field 'button9' and method 'onClick9'");
        target.button9 = Utils.castView(view, R.id.text_fragment_magazine_list_9, "field 'button9'", TextView.class);
        view9Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick9();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_10, "field 'button10' and method 'onClick10'");
        target.button10 = Utils.castView(view, R.id.text_fragment_magazine_list_10, "field 'button10'", TextView.class);
        view10Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick10();
            }
        });
        view = Utils.findRequiredView(source, R.id.text_fragment_magazine_list_11, "field 'button11' and method 'onClick11'");
        target.button11 = Utils.castView(view, R.id.text_fragment_magazine_list_11, "field 'button11'", TextView.class);
        view11Click = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick11();
            }
        });
        // These four views get fields but no listeners, so none of them has a saved click view.
        // findRequiredViewAsType does the lookup and the type check in one call.
        target.layout = Utils.findRequiredViewAsType(source, R.id.center_view, "field 'layout'", LinearLayout.class);
        target.layout2 = Utils.findRequiredViewAsType(source, R.id.center_view2, "field 'layout2'", LinearLayout.class);
        target.buttonX = Utils.findRequiredViewAsType(source, R.id.text_fragment_magazine_list_x, "field 'buttonX'", TextView.class);
        target.background = Utils.findRequiredViewAsType(source, R.id.magazine_list_background, "field 'background'", ImageView.class);
    }

    /**
     * Call this at most once. The first call nulls target, and a second call then finds it null
     * and throws IllegalStateException.
     */
    @Override
    public void unbind() {
        MagazineListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the fragment holds no references into the view tree, and its code sees null
        // instead of a detached view.
        target.button1 = null;
        target.button2 = null;
        target.button3 = null;
        target.button4 = null;
        target.button5 = null;
        target.button6 = null;
        target.button7 = null;
        target.button8 = null;
        target.button9 = null;
        target.button10 = null;
        target.button11 = null;
        target.layout = null;
        target.layout2 = null;
        target.buttonX = null;
        target.background = null;
        // Removing each listener drops the anonymous listener that holds the fragment, so taps on
        // a view that outlives this binding no longer reach it.
        view1Click.setOnClickListener(null);
        view1Click = null;
        view2Click.setOnClickListener(null);
        view2Click = null;
        view3Click.setOnClickListener(null);
        view3Click = null;
        view4Click.setOnClickListener(null);
        view4Click = null;
        view5Click.setOnClickListener(null);
        view5Click = null;
        view6Click.setOnClickListener(null);
        view6Click = null;
        view7Click.setOnClickListener(null);
        view7Click = null;
        view8Click.setOnClickListener(null);
        view8Click = null;
        view9Click.setOnClickListener(null);
        view9Click = null;
        view10Click.setOnClickListener(null);
        view10Click = null;
        view11Click.setOnClickListener(null);
        view11Click = null;
    }

    /**
     * One entry per numbered button. Each is set only in the constructor and nulled in unbind.
     */
    private View view1Click;
    private View view2Click;
    private View view3Click;
    private View view4Click;
    private View view5Click;
    private View view6Click;
    private View view7Click;
    private View view8Click;
    private View view9Click;
    private View view10Click;
    private View view11Click;
}
