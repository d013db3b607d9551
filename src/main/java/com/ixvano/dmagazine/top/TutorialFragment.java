/*
 * Embeds the same nine-image tutorial pager as TutorialDialogFragment in a plain fragment inside a
 * host activity. The host must implement TutorialCallbacks, which onAttach checks. It receives
 * onTutorialFinished whenever a drag that began on the last page settles there. onCreateView binds
 * the pager, sets the image adapter and adds the scroll-state listener, and onDestroyView releases
 * the binding. This fragment has no skip button, Back handling or shown callback.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.startup.ImagePageAdapter;

import timber.log.Timber;

/**
 * Tutorial fragment.
 */
public class TutorialFragment extends Fragment {

    /** Contents pager */
    @BindView(R.id.tutorial_contents)
    ViewPager mTutorialContents;

    /** Unbinder */
    private Unbinder mUnbinder;

    /** Callbacks */
    private TutorialCallbacks mCallbacks;

    // FRAGMENT CALLBACK ///////////////////////////////////////////////////////////////////////////
    /**
     * チュートリアルフラグメント生成.
     */
    public static TutorialFragment newInstance() {
        // Takes no arguments; the callbacks come from the host in onAttach.
        return new TutorialFragment();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        // Binding has to come before mTutorialContents is used below; the unbinder is kept for
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, rootView);

        // Setup contents
        final int[] images = {R.drawable.tutorial_a_01, R.drawable.tutorial_a_02,
                R.drawable.tutorial_a_03, R.drawable.tutorial_a_04, R.drawable.tutorial_a_05,
                R.drawable.tutorial_a_06, R.drawable.tutorial_a_07, R.drawable.tutorial_a_08,
                R.drawable.tutorial_a_09};
        // The adapter's count decides which index counts as the last page in the listener below.
        final ImagePageAdapter adapter = new ImagePageAdapter(images);
        mTutorialContents.setAdapter(adapter);

        // Add listeners
        mTutorialContents.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /** Page shown when the current drag started. */
            private int mDragStartItem = -1;

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

            @Override
            public void onPageSelected(final int position) {}

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Fires when a drag that began on index 8 comes to rest there (a swipe past the
                // last page goes from dragging straight to idle). Each such swipe reports
                // completion again.
                if (ViewPager.SCROLL_STATE_DRAGGING == state) {
                    // Remembers where the drag started, so the idle check can require that it was
                    // the last page.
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

        // Return root view
        return rootView;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // Attaching fails with a ClassCastException if the host does not implement
            // TutorialCallbacks; the exception is rethrown with a message naming the interface.
            mCallbacks = (TutorialCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Context must implement TutorialCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the pager field; calling it a second time would throw IllegalStateException
        // from the binding.
        mUnbinder.unbind();
    }

    // SUPPORT /////////////////////////////////////////////////////////////////////////////////////
    public interface TutorialCallbacks {
        /**
         * Sent once per qualifying last-page swipe, so a host may receive it several times.
         */
        void onTutorialFinished();
    }
}
