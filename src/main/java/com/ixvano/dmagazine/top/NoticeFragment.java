package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentNoticeBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * お知らせ画面
**/
public class NoticeFragment extends BaseFragment implements OnRecyclerListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private NoticeCallbacks mCallbacks;
    private FragmentNoticeBinding mBinding;

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static NoticeFragment newInstance(int sectionNumber) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mBinding = FragmentNoticeBinding.inflate(inflater, container, false);

        // The listener is set only when the host activity implements WebViewListener; otherwise
        // the page loads without one.
        if (getActivity() instanceof WebViewCommon.WebViewListener) {
            mBinding.noticeHtml.setListener( (WebViewCommon.WebViewListener)getActivity() );
        }

        String url = ServerManager.getInstance().getUrlForAnnounceView();
        mBinding.noticeHtml.loadUrl(url);

        return mBinding.getRoot();
    }

    /**
     * 親画面となるTopMenuActivityから子画面となるNoticeFragmentへの通信部（コールバック）
     */
    public interface NoticeCallbacks {
        void onNoticeItemSelected(int resource, int id);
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
            mCallbacks = (NoticeCallbacks) context;
        } catch (ClassCastException ex) {
            // Activityは、明示的に`NoticeCallbacks`を実装している必要がある
            throw new ClassCastException("Activity must implement NoticeCallbacks.");
        }
    }

    /**
     * Callback受け取り処理
     */
    @Override
    public void onRecyclerClicked(View v, int index) {
        // mCallbacks is set in onAttach; the ids are passed to the host as given.
        if (null != mCallbacks) {
            mCallbacks.onNoticeItemSelected(0, index);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here, not in onDestroyView, so the binding lives until the
        // fragment is destroyed. The null check stops a second call from destroying it again.
        if (mBinding != null) {
            mBinding.noticeHtml.destroy();
            mBinding = null;
        }

        super.onDestroy();
    }
}
