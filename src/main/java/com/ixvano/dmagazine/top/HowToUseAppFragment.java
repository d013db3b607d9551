/*
 * Shows the app's usage guide in a web view held by a view binding, loading the URL from
 * ServerManager each time the view is created. The host activity must implement
 * HowToUseAppCallbacks, and if it also implements WebViewCommon.WebViewListener it receives the
 * web view's events. The web view is destroyed when a new view replaces it and in onDestroy.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentHowToUseAppBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;

import timber.log.Timber;

/**
 * このアプリの使い方画面
**/
public class HowToUseAppFragment extends BaseFragment implements OnRecyclerListener {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private HowToUseAppCallbacks mCallbacks;
    private FragmentHowToUseAppBinding mBinding;

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static HowToUseAppFragment newInstance(int sectionNumber) {
        HowToUseAppFragment fragment = new HowToUseAppFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("start.");
        // The binding is only cleared in onDestroy, so one left from an earlier view creation has
        // its web view destroyed before the new layout is inflated.
        if (mBinding != null) {
            mBinding.howToUseHtml.destroy();
        }
        mBinding = FragmentHowToUseAppBinding.inflate(inflater, container, false);

        // Only a host implementing WebViewListener receives web view events; otherwise no listener
        // is set.
        if (getActivity() instanceof WebViewCommon.WebViewListener) {
            mBinding.howToUseHtml.setListener( (WebViewCommon.WebViewListener)getActivity() );
        }
        
        String url = ServerManager.getInstance().getUrlForHowToUseAppView();
        // Fetched and loaded on every view creation, so a re-created view reloads the guide page.
        mBinding.howToUseHtml.loadUrl(url);

        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 親画面となるTOPActivityから子画面となるHowToUseAppFragmentへの通信部（コールバック）
     */
    public interface HowToUseAppCallbacks {
        void onHowToUseAppItemSelected(int downloadItemId, int index);
    }

    /**
     * 必須処理
     * コールバック用リスナを設定
     *
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement HowToUseAppCallbacks; otherwise attachment fails with a
            // ClassCastException naming the missing interface.
            mCallbacks = (HowToUseAppCallbacks) context;
        } catch (ClassCastException ex) {
            // Activityは、明示的に`HowToUseAppCallbacks`を実装している必要がある
            throw new ClassCastException("Activity must implement HowToUseAppCallbacks.");
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the web view here and nulling the binding keeps onCreateView's leftover check
        // from acting on a destroyed binding.
        if (mBinding != null) {
            mBinding.howToUseHtml.destroy();
            mBinding = null;
        }

        super.onDestroy();
    }

    /**
     * Callback受け取り処理
     */
    @Override
    public void onRecyclerClicked(View v, int index) {
        // getItemId returns 0 for every view, so the host always receives id 0 with the clicked
        // index.
        selectItem(getItemId(v), index);
    }

    private void selectItem(int downloadItemId, int index) {
        // mCallbacks is null before onAttach, and then nothing is sent.
        if (null != mCallbacks) {
            mCallbacks.onHowToUseAppItemSelected(downloadItemId, index);
        }
    }

    private int getItemId(View view) {
        return 0;
    }
}
