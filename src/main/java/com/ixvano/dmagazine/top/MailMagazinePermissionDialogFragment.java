/*
 * Builds a full-screen dialog that loads the mail-magazine permission page by POSTing the acid to
 * the server, keeping its content hidden until the page has loaded. Three outcomes are possible.
 * The postUrl callback can dismiss the dialog when none is needed, and a load or SSL error also
 * dismisses it. Otherwise a one-second delayed task after onPageFinished shows it, marks the
 * prompt displayed and sends a screen event. Any link the page tries to open closes the dialog
 * instead of navigating. The flags mDismissed and isDialog carry these outcomes from the WebView
 * callbacks to the show logic.
 */
package com.ixvano.dmagazine.top;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.databinding.DialogMailMagazinePermissionBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.util.BaseListenerDialogFragment;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.ServerManager;

import timber.log.Timber;

/**
 * メールマガジン許諾Dialogフラグメント
 *
 */
public class MailMagazinePermissionDialogFragment extends BaseListenerDialogFragment<MailMagazinePermissionDialogFragment.MailMagazinePermissionCallbacks>
{
	public static final String TAG = "MAIL_MAGAZINE_PERMISSION_DIALOG";
	private static final String ARG_ACID = "acid";

	/**
	 * Set in newInstance and read again from getListener() in onCreateDialog. Both back handlers
	 * dismiss only while it is non-null, and onShow reports to it.
	 */
	private MailMagazinePermissionCallbacks mMailMagazinePermissionCallbacks;

	private OnBackInvokedCallback mOnBackInvokedCallback;

	/**
	 * Main-looper handler that runs the one-second delayed show.
	 */
	private Handler mHandler = null;

	private DialogMailMagazinePermissionBinding mBinding;

	public static MailMagazinePermissionDialogFragment newInstance(String acid, MailMagazinePermissionCallbacks listener)
	{
		Timber.d("Start newInstance(acid=%s)", acid);
		MailMagazinePermissionDialogFragment fragment = new MailMagazinePermissionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ACID, acid);
		fragment.setArguments(args);
		fragment.mMailMagazinePermissionCallbacks = listener;
		fragment.setListener(listener);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Timber.d("onCreateDialog(): Called.");

		mBinding = DialogMailMagazinePermissionBinding.inflate(requireActivity().getLayoutInflater());

		final View v = mBinding.getRoot();

		mBinding.backButton.setOnClickListener(view -> {
			onBackClick();
		});

		mMailMagazinePermissionCallbacks = getListener();

		mHandler = new Handler(Looper.getMainLooper());

		Dialog dialog = new Dialog(getActivity(), R.style.FastFadeDialogTheme);

		mBinding.mailHtml.setListener(new WebViewCommon.WebViewListener()
		{
			// Set by link clicks and errors, so a delayed show still pending from onPageFinished
			// does nothing.
			private boolean mDismissed = false;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				Timber.d("onPageStarted(): Called.(URL:%s)", url);
			}
			@Override
			public void onPageFinished(WebView view, final String url)
			{
				Timber.d("onPageFinished(): Called.(URL:%s, mDismissed=%b)", url, mDismissed);
				// Every finished page load schedules a show. The check of mDismissed and getDialog
				// inside the task decides whether the show still happens when it runs.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						// 既に閉じている場合は表示しない
						if (!mDismissed) {
							Dialog dialog = getDialog();
							if (dialog != null) {
								Timber.d("Show MagazinePermissionDialogFragment.");
								v.setVisibility(View.VISIBLE);
								dialog.show();

								CustomAppData.setMailMagazinePromptDisplayed(true);

								AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.EMAIL_MAGAZINE_PERMISSION, getActivity());
							}
						}
					}
				}, 1000);
			}

			@Override
			public void onScrollTopToBottom()
			{
			}

			@Override
			public void onScrollBottomToTop()
			{
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean thisIsMainFrame)
			{
				Timber.d("onReceivedError(): Called.(errorCode:%d, failingUrl:%s)", errorCode, failingUrl);
				networkError();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error, boolean thisIsMainFrame)
			{
				Timber.d("onReceivedSslError(): Called.(error:%s)", error);
				networkError();
			}

			@Override
			public void onReceivedSslError(boolean thisIsMainFrame)
			{
				networkError();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url)
			{
				Timber.d("shouldOverrideUrlLoading(): Called.(URL:%s)", url);
				Timber.d("Dismiss fragment.");
				// Returning true stops the WebView from loading the url. The dialog closes
				// instead, and the prompt is recorded as displayed.
				mDismissed = true;
				dismissAllowingStateLoss();
				CustomAppData.setMailMagazinePromptDisplayed(true);
				return true;
			}

			@Override
			public HandleResult handleCustomUrlScheme(Uri uri)
			{
				Timber.d("handleCustomUrlScheme(): Called.(URI:%s)", uri);
				return HandleResult.PROCESS_CONTINUE;
			}

			private void networkError()
			{
				// The flag is set at once, before the posted dismiss runs, so a show task that
				// fires in between is skipped.
				mDismissed = true;
				MainHandler.post(() ->
				{
					dismissAllowingStateLoss();
				});
			}
		});

		String postUrl = ServerManager.getInstance().getUrlForMailMagazinePermission();
		String postParam = String.format("aid=%s", getArguments().getString(ARG_ACID));

		// Starts true and is overwritten by the postUrl callback. onShow reports whatever value it
		// holds at that moment.
		AtomicBoolean isDialog = new AtomicBoolean(true);
		// ダイアログ表示不要の場合は閉じる
		mBinding.mailHtml.postUrl(postUrl, postParam.getBytes(), isDialogNeeded -> {
			isDialog.set(isDialogNeeded);
			if (!isDialogNeeded) {
				MainHandler.post(() -> dismissAllowingStateLoss());
			}
		});

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		// On API 33 and above, back is handled by a callback registered at overlay priority and
		// removed again in onDestroyView. Older versions use the key listener instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			//Back button handling
			mOnBackInvokedCallback = () -> {
				if (mMailMagazinePermissionCallbacks != null) {
					dismissAllowingStateLoss();
				}
			};
			dialog.getOnBackInvokedDispatcher()
					.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, mOnBackInvokedCallback);
		} else {
			// The dialog is dismissed on key-up only. Consuming every BACK event keeps the
			// Dialog's own cancel handling from running.
			dialog.setOnKeyListener((dialog1, keyCode, event) -> {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP
							&& mMailMagazinePermissionCallbacks != null) {
						dismissAllowingStateLoss();
					}
					return true; // ACTION_DOWNも消費
				}
				return false;
			});
		}
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				if (mMailMagazinePermissionCallbacks != null) {
					mMailMagazinePermissionCallbacks.onMailMagazinePermissionShown(isDialog.get());
				}
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		// The content stays GONE until the delayed task makes it VISIBLE, so a dialog dismissed
		// early never shows the page.
		v.setVisibility(View.GONE);

		return dialog;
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
	}

	@Override
	public void onDestroyView()
	{
		// Unregistering needs the same callback object on the same dialog's dispatcher. It is done
		// before super.onDestroyView, which tears the dialog down.
		if (mOnBackInvokedCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			Dialog dialog = getDialog();

			if (dialog != null) {
				dialog.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(mOnBackInvokedCallback);
			}
		}

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed here, and mBinding is cleared so a repeated call does nothing.
		if (mBinding != null) {
			mBinding.mailHtml.destroy();
			mBinding = null;
		}
		super.onDestroy();
	}

	private void onBackClick()
	{
		dismissAllowingStateLoss();
	}

	public interface MailMagazinePermissionCallbacks
	{
		void onMailMagazinePermissionShown(boolean isDialog);
	}
}
