/*
 * Shows the inquiry page in a WebViewCommon by POSTing the account argument and app info to the
 * server's inquiry URL, unless a plan-switch dialog is shown instead. newInstance stores the acid
 * in the arguments bundle and onCreateView reads it back to build the request. onAttach requires
 * the host activity to implement InquiryCallbacks, and recycler clicks reach it through
 * selectItem.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

/**
 * 問い合わせ下位画面
 *
 */
public class InquiryFragment extends BaseFragment implements OnRecyclerListener
{
	private static final String ARG_ACID = "acid";
	private InquiryCallbacks mCallbacks;

	/**
	 * The acid goes into the arguments bundle rather than a field, so it is still there when the
	 * system recreates the fragment.
	 */
	public static InquiryFragment newInstance(String acid)
	{
		InquiryFragment fragment = new InquiryFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACID, acid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// プラン切替ダイアログを表示した場合は画面を生成しない
		if (CustomConfig.showDialogWithPlanSwitch(getActivity(), "inquiry")) {
			// With no view returned, the fragment shows nothing and its WebView is never created
			// or loaded.
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_inquiry, container, false);
		WebViewCommon wvc = (WebViewCommon)view.findViewById(R.id.inquiry_html);
		{
			// The activity is attached as the listener only when it implements WebViewListener;
			// otherwise no listener is set here.
			if (getActivity() instanceof WebViewCommon.WebViewListener) {
				wvc.setListener((WebViewCommon.WebViewListener)getActivity());
			}
		}

		WebSettings settings = wvc.getSettings();
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // キャッシュ優先

		{
			String postUrl = ServerManager.getInstance().getUrlForInquiryView();
			// The body is form text: for acid "x1" it starts "aid=x1&appinfo=" followed by the app
			// info string. Both values are inserted as they are, and getBytes uses the platform
			// default charset.
			String postParam = String.format("aid=%s&appinfo=%s", getArguments().getString(ARG_ACID),
					BehaviorManager.getAppInfoV2());
			wvc.postUrl(postUrl, postParam.getBytes());
		}

		return view;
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
			// A host that does not implement InquiryCallbacks makes attach fail at once, with a
			// message naming the interface.
			mCallbacks = (InquiryCallbacks)context;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement InquiryCallbacks.");
		}
	}

	@Override
	public void onRecyclerClicked(View v, int position) {
		selectItem(getItemId(v), position);
	}

	private void selectItem(int viewId, int position) {
		// Clicks that arrive while mCallbacks has not been set are dropped.
		if (mCallbacks != null) {
			mCallbacks.onInquiryItemSelected(viewId, position);
		}
	}

	private int getItemId(View v) {
		return 0;
	}

	public interface InquiryCallbacks
	{
		void onInquiryItemSelected(int viewId, int position);
	}
}
