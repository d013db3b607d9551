/*
 * Shows a full-screen, untitled dialog whose pager pages through nine tutorial images, and reports
 * progress to a TutorialCallbacks listener passed in at creation. onCreateDialog inflates the
 * layout and binds the pager and skip button. It then attaches the page adapter and a scroll-state
 * listener, configures the dialog window and sends an analytics screen. Completion is reported
 * from three places: a swipe that starts and ends on the last page, release of the Back key, and
 * the skip button. onTutorialShown fires whenever the dialog is shown, and every report first
 * checks that the listener is not null. The bindings made in onCreateDialog are released in
 * onDestroyView.
 */
package com.ixvano.dmagazine.top;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.startup.ImagePageAdapter;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.util.BaseDialogFragment;

import timber.log.Timber;

/**
 * チュートリアルダイアログフラグメント.
 */
public class TutorialDialogFragment extends BaseDialogFragment {
    /** 識別用タグ. */
    public static final String TAG = "TUTORIAL_DIALOG";

    /** Contents pager */
    @BindView(R.id.tutorial_contents)
    ViewPager mTutorialContents;

    /** Butter knife unbinder */
    private Unbinder mUnbinder;

    /** Tutorial callbacks */
    private TutorialCallbacks mCallbacks;

    /**
     * チュートリアルダイアログ生成.
     * @param listener callback
     */
    public static TutorialDialogFragment newInstance(TutorialCallbacks listener) {
        // The listener is stored straight into a field and may be null, in which case no reports
        // are sent.
        final TutorialDialogFragment fragment = new TutorialDialogFragment();
        fragment.mCallbacks = listener;
        return fragment;
    }

    // FRAGMENT CALLBACK ///////////////////////////////////////////////////////////////////////////
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Timber.d("onCreateDialog(): Called.");
        final Activity activity = getActivity();
        final LayoutInflater inflater = activity.getLayoutInflater();

        // Nine drawables, shown as pages in this order; the last-page test below compares the
        // current index with the adapter's count.
        final int[] images = {R.drawable.tutorial_a_01, R.drawable.tutorial_a_02,
                R.drawable.tutorial_a_03, R.drawable.tutorial_a_04, R.drawable.tutorial_a_05,
                R.drawable.tutorial_a_06, R.drawable.tutorial_a_07, R.drawable.tutorial_a_08,
                R.drawable.tutorial_a_09};
        // Inflated with no parent, so the window size is set later on the dialog itself.
        final View view = inflater.inflate(R.layout.dialog_tutorial, null);
        // Binding has to happen before mTutorialContents is used on the next lines; the returned
        // unbinder is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);

        final ImagePageAdapter adapter = new ImagePageAdapter(images);
        mTutorialContents.setAdapter(adapter);

        mTutorialContents.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /** Page shown when the current drag started. */
            private int mDragStartItem = -1;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

            @Override
            public void onPageSelected(final int position) {}

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Reacts when a scroll comes to rest, not on page selection. At index 8, 8 + 1
                // == 9 reports the tutorial finished, only when the drag also began on that page
                // (a swipe past the last page goes from dragging straight to idle). Each swipe on
                // the last page reports it again.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    // Recorded at each drag start so the idle check can tell a swipe that began on
                    // the last page from one that only arrived there.
                    mDragStartItem = mTutorialContents.getCurrentItem();
                } else if (ViewPager.SCROLL_STATE_IDLE == state) {
                    if (mTutorialContents.getCurrentItem() + 1 == adapter.getCount()
                            && mDragStartItem + 1 == adapter.getCount()) {
                        Timber.d("Swiped on last page.");
                        if (null != mCallbacks) {
                            mCallbacks.onTutorialFinished();
                        }
                    }
                }
            }
        });

        // Setup dialog
        final Dialog dialog = new Dialog(getActivity(), R.style.TutorialDialogTheme);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above the next one.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The key listener sees key events before the dialog's own handling does.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Both the down and up events of Back are consumed by returning true, so Back
                // never cancels the dialog. Completion is reported only on release, once per
                // press, and the repeated down events of a held key are ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (null != mCallbacks) {
                            mCallbacks.onTutorialFinished();
                        }
                    }
                    return true;
                }
                // Any other key falls through to the dialog's default handling.
                return false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                // Runs each time the dialog becomes visible, not only the first time.
                if (null != mCallbacks) {
                    mCallbacks.onTutorialShown();
                }
            }
        });
        // Stretches the window over the whole screen, which the parentless inflation above does
        // not provide.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The translucent status bar flag is only added on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Send analytics screen.
        final AnalyticsManager manager = AnalyticsManager.getInstance();
        // Sent each time a dialog is created, so recreating the fragment records the screen again.
        manager.sendAnalyticsScreen("Tutorial Screen");

        return dialog;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    // CLICK CALLBACK //////////////////////////////////////////////////////////////////////////////
    @OnClick(R.id.button_skip)
    void onClickSkip() {
        // Reached through the skip button's binding; it only reports completion and does not
        // dismiss the dialog here.
        Timber.d("Start onClickSkip()");
        if (null != mCallbacks) {
            mCallbacks.onTutorialFinished();
        }
    }

    // SUPPORT /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the pager field and the skip button's click listener; a second call
        // throws IllegalStateException.
        mUnbinder.unbind();
    }

    /**
     * Tutorial's callbacks.
     */
    public interface TutorialCallbacks {
        /**
         * Can be reported several times: on each qualifying last-page swipe, each Back release and
         * each skip tap.
         */
        void onTutorialFinished();
        /**
         * Called from the dialog's show listener.
         */
        void onTutorialShown();
    }
}
