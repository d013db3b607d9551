/*
 * Shows the mail service link settings page in a WebViewCommon. The page is loaded by POSTing the
 * acid from the arguments to the server URL, with cache-first loading. The binding, and with it
 * the WebView, lives from onCreateView until onDestroy. onAttach requires the host activity to
 * implement MailServiceRegistrationCallbacks, which receives recycler clicks with the clicked
 * view's id.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.ixvano.dmagazine.databinding.FragmentMailServiceRegistrationBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * docomo IDメール連携サービス連携設定下位画面
 *
 */
public class MailServiceRegistrationFragment extends BaseFragment implements OnRecyclerListener
{
	private static final String ARG_ACID = "acid";
	private MailServiceRegistrationCallbacks mCallbacks;

	private FragmentMailServiceRegistrationBinding mBinding;

	public static MailServiceRegistrationFragment newInstance(String acid)
	{
		MailServiceRegistrationFragment fragment = new MailServiceRegistrationFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACID, acid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A view recreated without onDestroy in between still holds the old binding. Its WebView
		// is destroyed before a new one is inflated.
		if (mBinding != null) {
			mBinding.mailServiceRegistrationHtml.destroy();
		}
		mBinding = FragmentMailServiceRegistrationBinding.inflate(inflater,container,false);

		{
			if (getActivity() instanceof WebViewCommon.WebViewListener) {
				mBinding.mailServiceRegistrationHtml.setListener((WebViewCommon.WebViewListener) getActivity());
			}
		}

		WebSettings settings = mBinding.mailServiceRegistrationHtml.getSettings();
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // キャッシュ優先

		{
			String postUrl = ServerManager.getInstance().getUrlForMailMagazineService();
			// For acid "x1" the body is "aid=x1". The value is inserted as it is and encoded with
			// the platform default charset.
			String postParam = String.format("aid=%s", getArguments().getString(ARG_ACID));
			mBinding.mailServiceRegistrationHtml.postUrl(postUrl, postParam.getBytes());
		}
		return mBinding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try {
			// Attach fails at once when the host does not implement the callbacks.
			mCallbacks = (MailServiceRegistrationCallbacks)context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement MailServiceRegistrationCallbacks.");
		}
	}

	@Override
	public void onDestroy() {
		// Cleanup happens in onDestroy, together with the reuse check in onCreateView. Clearing
		// mBinding stops that check from destroying the same WebView a second time.
		if (mBinding != null) {
			mBinding.mailServiceRegistrationHtml.destroy();
			mBinding = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRecyclerClicked(View v, int position) {
		selectItem(v.getId(), position);
	}

	private void selectItem(int viewId, int position) {
		if (mCallbacks != null) {
			mCallbacks.onMailServiceRegistrationItemSelected(viewId, position);
		}
	}

	public interface MailServiceRegistrationCallbacks
	{
		void onMailServiceRegistrationItemSelected(int viewId, int position);
	}
}
