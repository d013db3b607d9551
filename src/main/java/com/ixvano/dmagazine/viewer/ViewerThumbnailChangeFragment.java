/*
 * Two buttons switch the viewer's thumbnail display between an article list and page thumbnails.
 * The choice is stored as the boolean VIEWER_LIST_TYPE configuration value, where true means the
 * list, and it sets the starting style in onCreateView. A tap acts only when it changes the
 * current setting: it restyles the buttons, tells the host through ViewerThumbnailChangeCallBacks,
 * and then saves the new value. The host can disable the buttons for a while and enable them
 * again.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentViewerThumbnailChangeBinding;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

/**
 * ビューア一覧切り替えクラス.
 */
public class ViewerThumbnailChangeFragment extends BaseFragment {
    /**
     * Both sizes are 18, so the selected button differs only by its selected state and bold
     * typeface.
     */
    private static final int SELECT_TEXT_SIZE = 18;
    private static final int DESELECT_TEXT_SIZE = 18;

    private FragmentViewerThumbnailChangeBinding mBinding;
    private ViewerThumbnailChangeCallBacks mCallbacks;

    public static ViewerThumbnailChangeFragment newInstance() {
        ViewerThumbnailChangeFragment fragment = new ViewerThumbnailChangeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentViewerThumbnailChangeBinding.inflate(inflater, container, false);

        mBinding.buttonArticle.setOnClickListener(view -> onClickArticle());
        mBinding.buttonPage.setOnClickListener(view -> onClickPage());

        // The stored value is unboxed from Boolean and decides which button starts out selected.
        boolean isList= (Boolean) Configuration.get(ConfigurationKey.VIEWER_LIST_TYPE);
        if(isList){
            selectList();
        }else{
            selectPage();
        }

        return mBinding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement ViewerThumbnailChangeCallBacks; any other context
            // fails at attach time.
            mCallbacks = (ViewerThumbnailChangeCallBacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MagazineListCallbacks.");
        }
    }

    private void selectItem(boolean isList) {
        if (null != mCallbacks) {
            mCallbacks.setThumbnailList(isList);
        }
    }

    private void onClickArticle() {
        // Tapping the button that is already selected does nothing. The host callback runs before
        // Configuration.put, so during setThumbnailList the stored value still holds the old
        // choice.
        boolean isList = (Boolean) Configuration.get(ConfigurationKey.VIEWER_LIST_TYPE);
        if(!isList) {
            selectList();
            selectItem(true);
            Configuration.put(ConfigurationKey.VIEWER_LIST_TYPE, true);
        }
    }

    private void onClickPage() {
        // The mirror of onClickArticle: it acts only when the list is currently selected, and it
        // saves false after notifying the host.
        boolean isList = (Boolean) Configuration.get(ConfigurationKey.VIEWER_LIST_TYPE);
        if(isList) {
            selectPage();
            selectItem(false);
            Configuration.put(ConfigurationKey.VIEWER_LIST_TYPE, false);
        }
    }

    /**
     * selectPage and selectList each set both buttons, so the two buttons never show as selected
     * at the same time.
     */
    private void selectPage() {
        mBinding.buttonArticle.setSelected(false);
        mBinding.buttonPage.setSelected(true);

        mBinding.buttonArticle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DESELECT_TEXT_SIZE);
        mBinding.buttonPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SELECT_TEXT_SIZE);
        mBinding.buttonArticle.setTypeface(Typeface.DEFAULT);
        mBinding.buttonPage.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void selectList() {
        mBinding.buttonArticle.setSelected(true);
        mBinding.buttonPage.setSelected(false);

        mBinding.buttonPage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DESELECT_TEXT_SIZE);
        mBinding.buttonArticle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SELECT_TEXT_SIZE);
        mBinding.buttonPage.setTypeface(Typeface.DEFAULT);
        mBinding.buttonArticle.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * ボタンタップを一時的に無効化する。
     */
    void disableButton() {
        // Does nothing once the view has been destroyed; enableButton below has the same guards.
        if (mBinding == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        mBinding.buttonPage.setEnabled(false);
        mBinding.buttonArticle.setEnabled(false);
    }

    /**
     * ボタンタップを有効化する。
     */
    void enableButton() {
        if (mBinding == null) {
            return;
        }
        if (getView() == null) {
            return;
        }
        mBinding.buttonPage.setEnabled(true);
        mBinding.buttonArticle.setEnabled(true);
    }

    public interface ViewerThumbnailChangeCallBacks {
        void setThumbnailList(boolean isList);
    }

}
