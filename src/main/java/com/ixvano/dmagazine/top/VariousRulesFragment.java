/*
 * Shows the rules page in a view-bound WebView, loading the business-account URL when the main
 * account is a business account and the regular URL otherwise. Recycler clicks are forwarded to
 * the host through VariousRulesCallbacks, which onAttach requires the host to implement. The
 * WebView is destroyed whenever its binding is replaced or the fragment is destroyed.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixvano.dmagazine.databinding.FragmentVariousRulesBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * 各種ルールページ用webviewを表示するFragment。
 *
 */
public class VariousRulesFragment extends BaseFragment implements OnRecyclerListener {

    /**
     * 親の中にある各項目が選択されたときのコールバック定義
     */
    public interface VariousRulesCallbacks {
        void onVariousRulesItemSelected(final int itemId, final int aPosition);
    }

    private static final String ARG_SECTION_NUMBER = "section_number";

    private VariousRulesCallbacks mCallbacks;

    private FragmentVariousRulesBinding mBinding;

    /**
     * sectionNumber is stored in the arguments bundle under ARG_SECTION_NUMBER, which Fragment
     * keeps across recreation.
     */
    public static VariousRulesFragment newInstance(final int sectionNumber) {
        final VariousRulesFragment fragment = new VariousRulesFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Timber.d("start.");

        // If the view is rebuilt while the fragment lives, the previous WebView is destroyed
        // before its binding is replaced.
        if (mBinding != null) {
            mBinding.variousRulesHtml.destroy();
        }
        mBinding = FragmentVariousRulesBinding.inflate(inflater, container, false);
        // The listener is attached only when the host activity implements it; otherwise the
        // WebView gets none.
        if (getActivity() instanceof WebViewCommon.WebViewListener) {
            mBinding.variousRulesHtml.setListener((WebViewCommon.WebViewListener)getActivity());
        }

        // 法人アカウントの場合は別途各種ルールのURLを取得します。
        String url;
        final ServiceManager serviceManager = ServiceManager.getInstance();
        if (serviceManager.isBizAccount(serviceManager.getServiceId(AccountType.MAIN))) {
            url = ServerManager.getInstance().getUrlForVariousBizRulesView();
        } else {
            url = ServerManager.getInstance().getUrlForVariousRulesView();
        }

        mBinding.variousRulesHtml.loadUrl(url);

        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull final Context aContext) {
        super.onAttach(aContext);

        try {
            // Rethrows with a clearer message, so attaching to a host without
            // VariousRulesCallbacks fails immediately.
            mCallbacks = (VariousRulesCallbacks) aContext;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement VariousRulesCallbacks.");
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView and drops the binding; onCreateView's own check covers a view
        // rebuilt before this runs.
        if (mBinding != null) {
            mBinding.variousRulesHtml.destroy();
            mBinding = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRecyclerClicked(final View aView, final int aPosition) {
        // getItemId returns 0 for every view, so the host always receives id 0 together with the
        // clicked position.
        selectItem(getItemId(aView), aPosition);
    }

    private void selectItem(final int aId, final int aPosition) {
        // mCallbacks is null until onAttach, so a click before attachment is ignored.
        if (mCallbacks != null) {
            mCallbacks.onVariousRulesItemSelected(aId, aPosition);
        }
    }

    private int getItemId(final View aView) {
        // 常に0を返す
        return 0;
    }
}
