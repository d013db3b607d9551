/*
 * Shows the viewer's overlay menu: it inflates the menu layout, sends taps on seven menu cells to
 * the host's ViewerCallbacks, and tells the host when each tutorial-target cell first gets a
 * non-empty on-screen rect. redrawMenu picks which cells show and how they look, based on reflow
 * versus fixed content, bookmark visibility, legacy cached content and scroll direction. The page
 * seek bar converts between its own 0-based progress and the host's 1-based page numbers in both
 * directions. The host activity must implement both nested interfaces, which onAttach enforces,
 * and view updates skip their work once onDestroyView has cleared the binding.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talbeza.bookreader.container.ContentScrollDirection;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.databinding.FragmentViewerMenuBinding;

import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.metadata.MediaType;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ViewerMenuFragment extends BaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_EPUB_TYPE = "epub_Type";
    private static final String ARG_CLIPPING_DISABLED = "clipping_disabled";
    private static final String ARG_MEDIA_TYPE = "media_Type";
    private static final String ARG_IS_PREVIEW = "is_preview";
    /**
     * Written by setSeekBarDirection; true means the seek bar keeps its normal, unmirrored
     * orientation.
     */
    private boolean mIsRight = true;
    /**
     * Y-rotation of 0 leaves the seek bar as laid out, while 180 mirrors it so that progress grows
     * from right to left.
     */
    private static final int SEEK_BAR_ROTATION_ANGLE = 0;
    private static final int SEEK_BAR_INVERSION_ROTATION_ANGLE = 180;
    private boolean mIsPreview = false;
    /**
     * Each flag becomes true once its layout listener sees a non-empty rect for the matching cell,
     * and no shown code resets it.
     */
    boolean mIsGradationViewPrepared;
    boolean mIsThumbnailViewPrepared;
    boolean mIsBookmarkListViewPrepared;
    boolean mIsScrollViewPrepared;
    boolean mIsFontSizeViewPrepared;
    boolean mIsSearchViewPrepared;

    /**
     * Non-null only between onCreateView and onDestroyView; every callback and method that touches
     * views checks it first.
     */
    FragmentViewerMenuBinding mBinding;
    private ViewerCallbacks mCallbacks;
    private String mEpubType;
    private String mMediaType;

    /**
     * Taken from the host context in onAttach and fed from the seek bar listener set up in
     * redrawMenu.
     */
    private PageSeekBarTrackingListener mSeekBarListener;


    /**
     * Packs all five values into the fragment arguments so they survive recreation; onCreateView
     * reads back only the epub type, media type and preview flag.
     */
    public static ViewerMenuFragment newInstance(final int sectionNumber, final boolean clippingDisabled, final String epubType, final String mediaType, final boolean isPreView) {
        final ViewerMenuFragment fragment = new ViewerMenuFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_EPUB_TYPE, epubType);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putBoolean(ARG_CLIPPING_DISABLED, clippingDisabled);
        args.putString(ARG_MEDIA_TYPE, mediaType);
        args.putBoolean(ARG_IS_PREVIEW, isPreView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("start onCreateView()");
        int layoutId = R.layout.fragment_viewer_menu;
        // attachToParent is false because the fragment framework adds the returned root view
        // itself.
        mBinding = FragmentViewerMenuBinding.inflate(inflater, container, false);
        // Each tap sends that cell's button resource id with data 0 through selectItem.
        mBinding.viewFragmentViewer1.setOnClickListener(v -> onClick1());
        mBinding.viewFragmentViewer2Fixed.setOnClickListener(v -> onClick2Fixed());
        mBinding.viewFragmentViewer2Reflow.setOnClickListener(v -> onClick2Reflow());
        mBinding.viewFragmentViewer3.setOnClickListener(v -> onClick3());
        mBinding.viewFragmentViewer4Fixed.setOnClickListener(v -> onClick4Fixed());
        mBinding.viewFragmentViewer4Reflow.setOnClickListener(v -> onClick4Reflow());
        mBinding.viewFragmentViewer5.setOnClickListener(v -> onClick5());
        // Listeners are registered before redrawMenu hides cells; a cell that never gets a
        // non-empty rect keeps its listener until it detaches from the window.
        prepareViewsForActiveTutorial();

        // With no arguments the epub and media types stay null and preview stays false; a null
        // epub type fails the REFLOW comparisons and so gets the fixed-layout cells.
        final Bundle args = getArguments();
        if (args != null) {
            mEpubType = args.getString(ARG_EPUB_TYPE, ServiceManager.EpubType.UNKNOWN.getValue());
            mMediaType = args.getString(ARG_MEDIA_TYPE, MediaType.OTHERS.getValue());
            mIsPreview = args.getBoolean(ARG_IS_PREVIEW, false);
        }
        // The magazine app type uses a taller bottom spacer, read from its own dimension resource.
        if(ServiceManager.getInstance().isAppTypeMagazine()){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mBinding.bottomSpace.getLayoutParams();
            lp.height = getResources().getDimensionPixelSize(R.dimen.viewer_menu_height_magazine);
            mBinding.bottomSpace.setLayoutParams(lp);
        }

        // Must follow the argument parsing above, because redrawMenu branches on mEpubType and
        // mIsPreview.
        redrawMenu();
        Timber.d("end onCreateView()");
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // Both casts share one try block, so a host missing either interface fails attachment
            // with the rethrown ClassCastException.
            mCallbacks = (ViewerCallbacks) context;
            mSeekBarListener = (PageSeekBarTrackingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MagazineListCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView() called.");
        super.onDestroyView();
        // Clearing the binding is the signal that layout listeners, posted runnables and public
        // setters check to skip work on a destroyed view.
        mBinding = null;
    }

    /**
     * Registers six one-shot layout listeners, one per tutorial target, each following the same
     * check, set flag, notify, remove sequence.
     */
    private void prepareViewsForActiveTutorial() {
        Timber.d("called.");
        final View viewGradation = mBinding.fragmentViewerMenuGradation;
        addPreparedListener(viewGradation, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBinding == null) { // Fragment has been already detached from parent activity
                    Timber.w("mBinding is null.");
                    return;
                }
                Rect viewRect = ActiveTutorialManager.getViewRect(mBinding.fragmentViewerMenuGradation);
                // A null or empty rect means the cell is not laid out or not visible yet, so the
                // listener stays registered and retries on the next layout pass.
                if (viewRect == null || viewRect.isEmpty()) {
                    return;
                }

                // The flag is set before the host is notified, and a missing host still records
                // readiness.
                mIsGradationViewPrepared = true;
                if (mCallbacks != null) {
                    mCallbacks.onGradationViewPrepared();
                }

                // Self-removal makes the callback fire at most once for this view instance.
                mBinding.fragmentViewerMenuGradation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final View view2Fixed = mBinding.viewFragmentViewer2Fixed;
        addPreparedListener(view2Fixed, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBinding == null) { // Fragment has been already detached from parent activity
                    Timber.w("mBinding is null.");
                    return;
                }
                Rect viewRect = ActiveTutorialManager.getViewRect(mBinding.viewFragmentViewer2Fixed);
                if (viewRect == null || viewRect.isEmpty()) {
                    return;
                }
                // Same pattern for the fixed-layout second cell, which the host is told about as
                // the thumbnail view.
                mIsThumbnailViewPrepared = true;
                if (mCallbacks != null) {
                    mCallbacks.onThumbnailViewPrepared();
                }
                mBinding.viewFragmentViewer2Fixed.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final View view3 = mBinding.viewFragmentViewer3;
        addPreparedListener(view3, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBinding == null) { // Fragment has been already detached from parent activity
                    Timber.w("mBinding is null.");
                    return;
                }
                Rect viewRect = ActiveTutorialManager.getViewRect(mBinding.viewFragmentViewer3);
                if (viewRect == null || viewRect.isEmpty()) {
                    return;
                }
                // Same pattern for the bookmark cell; if redrawMenu leaves it GONE, this callback
                // can only fire after it becomes visible.
                mIsBookmarkListViewPrepared = true;
                if (mCallbacks != null) {
                    mCallbacks.onBookmarkListViewPrepared();
                }
                mBinding.viewFragmentViewer3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final View viewFixed = mBinding.viewFragmentViewer4Fixed;
        addPreparedListener(viewFixed, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBinding == null) { // Fragment has been already detached from parent activity
                    Timber.w("mBinding is null.");
                    return;
                }
                Rect viewRect = ActiveTutorialManager.getViewRect(mBinding.viewFragmentViewer4Fixed);
                if (viewRect == null || viewRect.isEmpty()) {
                    return;
                }
                // Same pattern for the fixed-layout fourth cell, reported as the scroll view.
                mIsScrollViewPrepared = true;
                if (mCallbacks != null) {
                    mCallbacks.onScrollViewPrepared();
                }
                mBinding.viewFragmentViewer4Fixed.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final View view2Reflow = mBinding.viewFragmentViewer2Reflow;
        addPreparedListener(view2Reflow, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBinding == null) { // Fragment has been already detached from parent activity
                    Timber.w("mBinding is null.");
                    return;
                }
                Rect viewRect = ActiveTutorialManager.getViewRect(mBinding.viewFragmentViewer2Reflow);
                if (viewRect == null || viewRect.isEmpty()) {
                    return;
                }
                // Same pattern for the reflow second cell, reported as the font-size view; it only
                // gets a non-empty rect for reflow content.
                mIsFontSizeViewPrepared = true;
                if (mCallbacks != null) {
                    mCallbacks.onFontSizeViewPrepared();
                }
                mBinding.viewFragmentViewer2Reflow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final View view4Reflow = mBinding.viewFragmentViewer4Reflow;
        addPreparedListener(view4Reflow, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mBinding == null) { // Fragment has been already detached from parent activity
                    Timber.w("mBinding is null.");
                    return;
                }
                Rect viewRect = ActiveTutorialManager.getViewRect(mBinding.viewFragmentViewer4Reflow);
                if (viewRect == null || viewRect.isEmpty()) {
                    return;
                }
                // Same pattern for the reflow fourth cell, reported as the search view.
                mIsSearchViewPrepared = true;
                if (mCallbacks != null) {
                    mCallbacks.onSearchViewPrepared();
                }
                mBinding.viewFragmentViewer4Reflow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Pairs each global-layout listener with a detach hook, so a listener that never reached a
     * non-empty rect is removed when its view leaves the window.
     */
    private void addPreparedListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removal after a successful self-removal does nothing, so both paths can run
                // without harm.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            }
        });
    }

    /**
     * Public and repeatable: every call resets visibility, enabled state, colours and texts from
     * current state, so the host can call it again after settings change.
     */
    public void redrawMenu() {
        Timber.d("start redrawMenu()");
        final FragmentActivity activity = getActivity();
        if (activity == null || mBinding == null) {
            Timber.d("redrawMenu: already detached.");
            return;
        }
        // Only a ViewerActivity host can report legacy cached content; any other host leaves this
        // false.
        boolean isLegacyContent = false;
        if (activity instanceof ViewerActivity) {
            isLegacyContent = ContentUtility.hasLegacyProductCache(((ViewerActivity) activity).mProduct, ((ViewerActivity) activity).mStorageType);
            Timber.d("isLegacyContent=%s", isLegacyContent);
        }

        // When bookmarks are visible, preview or legacy content gets the grey icon and light-grey
        // text, but only legacy content disables the cell, so a preview bookmark cell still
        // accepts taps.
        if (BookmarkManager.checkBookmarkVisible()) {
            mBinding.viewFragmentViewer3.setVisibility(View.VISIBLE);
            if (!mIsPreview && !isLegacyContent) {
                mBinding.buttonFragmentViewer3.setImageResource(R.drawable.custom_button_bookmark);
                mBinding.textFragmentViewer3.setTextColor(Color.WHITE);
            } else {
                mBinding.buttonFragmentViewer3.setImageResource(R.drawable.btn_12_2);
                mBinding.textFragmentViewer3.setTextColor(Color.LTGRAY);
            }
            if (isLegacyContent) {
                mBinding.viewFragmentViewer3.setEnabled(false);
            } else {
                mBinding.viewFragmentViewer3.setEnabled(true);
            }
        } else {
            mBinding.viewFragmentViewer3.setVisibility(View.GONE);
        }

        // The listener is replaced on every redraw, so only one is ever attached.
        mBinding.buttonFragmentViewerPageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 becomes page 1. activateSeekBar runs whether or not the user made the
                // change, so it also runs for changes made through setSeekBarProgress.
                final int viewerPageNo = progress + 1; //viewer側では1はじまりのint
                activateSeekBar();
                if (mSeekBarListener != null) {
                    mSeekBarListener.onProgressChanged(viewerPageNo);
                }
            }

            @Override
            public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
                if (mSeekBarListener != null) {
                    mSeekBarListener.onStartTracking();
                }
            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                if (mSeekBarListener != null) {
                    // Reports the position at release, for example progress 9 becomes page 10.
                    final int viewerPageNo = seekBar.getProgress() + 1;//viewer側では1はじまりのint
                    mSeekBarListener.onStopTracking(viewerPageNo);
                }
            }
        });

        // Reflow content shows only the reflow second and fourth cells and fixed content only the
        // fixed ones, so the two pairs are never visible together.
        if (TextUtils.equals(mEpubType, ServiceManager.EpubType.REFLOW.getValue())) {
            mBinding.viewFragmentViewer2Fixed.setVisibility(View.GONE);
            mBinding.viewFragmentViewer4Fixed.setVisibility(View.GONE);
            mBinding.viewFragmentViewer2Reflow.setVisibility(View.VISIBLE);
            mBinding.viewFragmentViewer4Reflow.setVisibility(View.VISIBLE);
        } else {
            mBinding.viewFragmentViewer2Fixed.setVisibility(View.VISIBLE);
            mBinding.viewFragmentViewer4Fixed.setVisibility(View.VISIBLE);
            mBinding.viewFragmentViewer2Reflow.setVisibility(View.GONE);
            mBinding.viewFragmentViewer4Reflow.setVisibility(View.GONE);

            // The configuration key depends on isMagazineMook, and a missing setting counts as
            // false.
            boolean isSingleColumn = Configuration.get((isMagazineMook() ? ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK : ConfigurationKey.MANGA_VERTICAL_READING_CHECK), false);
            // A non-ViewerActivity host yields null, which skips the top-to-bottom branch.
            ContentScrollDirection scrollDirection = activity instanceof ViewerActivity ? ((ViewerActivity) activity).getContentScrollDirection() : null;
            // Restores the enabled state and white text first, because an earlier redraw may have
            // disabled the cell and greyed it out.
            mBinding.viewFragmentViewer4Fixed.setEnabled(true);
            mBinding.textFragmentViewer4Fixed.setTextColor(Color.WHITE);
            // For top-to-bottom scrolling the cell is disabled and greyed, showing the horizontal
            // label and a fixed icon.
            if (scrollDirection == ContentScrollDirection.TOP_TO_BOTTOM) {
                mBinding.viewFragmentViewer4Fixed.setEnabled(false);
                mBinding.textFragmentViewer4Fixed.setText(jp.ixrivo.app.R.string.viewer_footer_menu_horizontal);
                mBinding.textFragmentViewer4Fixed.setTextColor(Color.GRAY);
                mBinding.buttonFragmentViewer4Fixed.setImageResource(R.drawable.btn_11_horizontal_3);
            } else if (isSingleColumn) {
                mBinding.buttonFragmentViewer4Fixed.setImageResource(R.drawable.custom_button_horizontal);
                mBinding.textFragmentViewer4Fixed.setText(jp.ixrivo.app.R.string.viewer_footer_menu_horizontal);
            } else {
                mBinding.buttonFragmentViewer4Fixed.setImageResource(R.drawable.custom_button_vertical);
                mBinding.textFragmentViewer4Fixed.setText(jp.ixrivo.app.R.string.viewer_footer_menu_vertical);
            }
        }
        Timber.d("end redrawMenu()");
    }

    /**
     * Without a binding only mIsRight is updated and no rotation is applied to any view.
     */
    void setSeekBarDirection(boolean isRight) {
        mIsRight = isRight;
        if (mBinding != null) {
            if (isRight) {
                mBinding.buttonFragmentViewerPageSeekBar.setRotationY(SEEK_BAR_ROTATION_ANGLE);
            } else {
                mBinding.buttonFragmentViewerPageSeekBar.setRotationY(SEEK_BAR_INVERSION_ROTATION_ANGLE);
            }
        }
    }

    /**
     * Resets the slider to page 1 and shows the overlay view over it; activateSeekBar hides that
     * overlay again.
     */
    void disablePageSlider() {
        if (getView() == null) {
            return;
        }
        if (mBinding != null) {
            mBinding.buttonFragmentViewerPageSeekBar.setProgress(0);
            mBinding.viewOverlayProgressHistoryEnabler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from every seek bar progress change, so any movement hides the overlay.
     */
    void activateSeekBar() {
        Timber.v("called.");
        if (mBinding != null) {
            mBinding.viewOverlayProgressHistoryEnabler.setVisibility(View.GONE);
        }
    }

    /**
     * Takes 1-based values. For page 5 of 20, max becomes 19 and progress 4. Max is set first so
     * the new progress is not clamped by an older, smaller max.
     */
    void setSeekBarProgress(int progress, int max) {
        Timber.v("called. currentPage=%s, maxPage=%s", progress, max);
        if (mBinding != null) {
            mBinding.buttonFragmentViewerPageSeekBar.setMax(max - 1); //SeekBarのMaxは0はじまりのint
            mBinding.buttonFragmentViewerPageSeekBar.setProgress(progress - 1); //SeekBarのprogressは0はじまりのint
        }
    }

    /**
     * Returns true when no host is attached; the click handlers below ignore the result.
     */
    private boolean selectItem(final int type, final int data) {
        if (mCallbacks != null) {
            return mCallbacks.onItemSelected(type, data);
        }
        return true;
    }

    /**
     * Forwards a view id to the host and returns true when no host is attached.
     */
    private boolean touchView(final int id) {
        if (mCallbacks != null) {
            return mCallbacks.onViewTouched(id);
        }
        return true;
    }

    /**
     * True only for non-reflow content whose media type counts as magazine or mook.
     */
    private boolean isMagazineMook() {
        return !TextUtils.equals(mEpubType, ServiceManager.EpubType.REFLOW.getValue())
                && MediaType.getMediaType(mMediaType).isMagazineAndMook();
    }

    /**
     * For fixed content, page 3 of 120 shows "3 / 120". For reflow it shows an integer percentage,
     * so 3 of 120 gives 3*100/120 = 2, shown as "2%". maxPage must be non-zero in the reflow case.
     */
    public void setPageNo(int currentPage, int maxPage) {
        if(getView() == null) {
            return;
        }
        String display = String.valueOf(currentPage) + " / " + String.valueOf(maxPage);
        if (TextUtils.equals(mEpubType, ServiceManager.EpubType.REFLOW.getValue())) {
            StringBuilder sb = new StringBuilder();
            display = sb.append(String.valueOf(currentPage * 100 / maxPage)).append("%").toString();
        }
        setPageNoText(display);
    }

    /**
     * Posts the update to the page-number view and checks the binding again inside the runnable,
     * because the view may be destroyed before the runnable runs.
     */
    public void setPageNoText(CharSequence display) {
        if (mBinding == null) {
            Timber.w("mBinding is null.");
            return;
        }
        MainHandler.postToView(mBinding.viewFragmentViewerPageNumber, () -> {
            if (mBinding == null) {
                Timber.w("mBinding is null.");
                return;
            }
            mBinding.viewFragmentViewerPageNumber.setText(display);
        });
    }

    /**
     * Each handler passes its button resource id as the type and 0 as the data.
     */
    private void onClick1() {
        selectItem(R.id.button_fragment_viewer_1,0 );
    }
    private void onClick2Fixed() {
        selectItem(R.id.button_fragment_viewer_2_fixed,0 );
    }

    private void onClick2Reflow() {
        selectItem(R.id.button_fragment_viewer_2_reflow,0 );
    }
    private void onClick3() {
        selectItem(R.id.button_fragment_viewer_3,0 );
    }
    private void onClick4Fixed() {
        selectItem(R.id.button_fragment_viewer_4_fixed,0 );
    }
    private void onClick4Reflow() {
        selectItem(R.id.button_fragment_viewer_4_reflow,0 );
    }
    private void onClick5() {
        selectItem(R.id.button_fragment_viewer_5,0 );
    }

    /**
     * 親画面へ通知するためのコールバックインターフェース
     */
    public interface ViewerCallbacks {
        /**
         * Each of the six prepared callbacks fires at most once per view instance, on that cell's
         * first layout with a non-empty rect.
         */
        void onGradationViewPrepared();
        void onThumbnailViewPrepared();
        void onBookmarkListViewPrepared();
        void onScrollViewPrepared();
        void onFontSizeViewPrepared();
        void onSearchViewPrepared();
        /**
         * Here type is the tapped cell's button resource id and data is always 0.
         */
        boolean onItemSelected(int type, int data);
        boolean onViewTouched(int id);
    }
    /**
     * ページ近辺スキップ用シークバーの変化通知を受けるインターフェース
     */
    public interface PageSeekBarTrackingListener {
        /**
         * 進捗が変わった
         * @param progressPageNo 進捗を1はじまりのページ番号にした数値
         */
        void onProgressChanged(int progressPageNo);
        /**
         * 進捗のトラッキングが始まった
         */
        void onStartTracking();
        /**
         * 進捗のトラッキングが止まった
         * @param viewerPageNo 進捗を1はじまりのページ番号にした数値
         */
        void onStopTracking(int viewerPageNo);
    }
}
