package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentDPointBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * dポイント画面
**/
public class DPointFragment extends BaseFragment implements OnRecyclerListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private DPointCallbacks mCallbacks;
    private FragmentDPointBinding mBinding;

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static DPointFragment newInstance(int sectionNumber) {
        DPointFragment fragment = new DPointFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mBinding = FragmentDPointBinding.inflate(inflater, container, false);

        // The listener is set only when the host activity implements WebViewListener; otherwise
        // the page loads without one.
        if (getActivity() instanceof WebViewCommon.WebViewListener) {
            mBinding.dPointHtml.setListener( (WebViewCommon.WebViewListener)getActivity() );
        }

        String url = ServerManager.getInstance().getUrlForDPointViewSetting();
        mBinding.dPointHtml.loadUrl(url);

        return mBinding.getRoot();
    }

    /**
     * 親画面となるTopMenuActivityから子画面となるDPointFragmentへの通信部（コールバック）
     */
    public interface DPointCallbacks {
        void onDPointItemSelected(int resource, int id);
    }

    /**
     * 必須処理
     * コールバック用リスナを設定
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (DPointCallbacks) context;
        } catch (ClassCastException ex) {
            // Activityは、明示的に`DPointCallbacks`を実装している必要がある
            throw new ClassCastException("Activity must implement DPointCallbacks.");
        }
    }

    /**
     * Callback受け取り処理
     */
    @Override
    public void onRecyclerClicked(View v, int index) {
        // mCallbacks is set in onAttach; the ids are passed to the host as given.
        if (null != mCallbacks) {
            mCallbacks.onDPointItemSelected(0, index);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here, not in onDestroyView, so the binding lives until the
        // fragment is destroyed. The null check stops a second call from destroying it again.
        if (mBinding != null) {
            mBinding.dPointHtml.destroy();
            mBinding = null;
        }

        super.onDestroy();
    }
}
