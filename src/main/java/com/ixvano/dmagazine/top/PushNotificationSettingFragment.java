/*
 * Builds the push-notification settings screen as a vertical list holding a single switch row. The
 * row starts from the NOTIFY_ENABLED configuration entry, and each toggle writes the new value
 * back to that entry, so that stored flag is the state this screen shares with the rest of the
 * app. Once the list is attached, the screen checks whether the system allows notifications for
 * the app. If it does not, a dialog is shown that can open the app's notification settings.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentPushNotificationSettingBinding;

import java.util.ArrayList;

import jp.ixrivo.app.common.pushnotification.PushNotification;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

/**
 * Push通知設定画面.
 */
public class PushNotificationSettingFragment extends BaseFragment implements OnRecyclerListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever the fragment has no
     * view.
     */
    private FragmentPushNotificationSettingBinding mBinding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = FragmentPushNotificationSettingBinding.inflate(inflater, container, false);
        View rootView = mBinding.getRoot();

        FragmentActivity activity = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mBinding.recyclerViewPushNotificationSetting.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the adapter's contents do not alter its own size, so
        // it can skip a full layout pass on item updates.
        mBinding.recyclerViewPushNotificationSetting.setHasFixedSize(true);

        // getActivity() is null when the fragment is detached; the list is then shown without
        // separators.
        if (activity != null) {
            // リサーバにItemDecoration追加(セパレータの表示)
            DividerItemDecoration itemDecoration = new DividerItemDecoration(activity);
            mBinding.recyclerViewPushNotificationSetting.addItemDecoration(itemDecoration);
        }

        ArrayList<RecyclerAdapterPNSF.Item> dataList
                = new ArrayList<>();

        // Push通知設定
        Boolean pushEnabled = (Boolean) Configuration.get(ConfigurationKey.NOTIFY_ENABLED);
        // A missing entry means the flag was never stored. It is treated as enabled and saved at
        // once, so later reads see true instead of null.
        if (pushEnabled == null) {
            pushEnabled = true;
            Configuration.put(ConfigurationKey.NOTIFY_ENABLED, pushEnabled);
        }
        RecyclerAdapterPNSF.SwitchItem pushNoticeItem = new RecyclerAdapterPNSF.SwitchItem(
                        ContextUtility.getContext().getString(R.string.text_account_cell1)
                        , pushEnabled, new RecyclerAdapterPNSF.OnSwitchItemClickListener() {
            @Override
            public void onSwitchChecked(View v, boolean isChecked) {
                Timber.d("start onSwitchChecked: isChecked=%b", isChecked);
                // Only the app-level flag is written here; the system notification setting checked
                // below is separate and is not changed by this switch.
                Configuration.put(ConfigurationKey.NOTIFY_ENABLED, isChecked);
            }

            @Override
            public void onItemClicked(View v) {
                // presssed on cell item
            }
        });

        dataList.add(pushNoticeItem);

        RecyclerAdapterPNSF mRecyclerAdapter = new RecyclerAdapterPNSF(activity, dataList, this);
        //リサーバにアダプタ紐づけ
        mBinding.recyclerViewPushNotificationSetting.setAdapter(mRecyclerAdapter);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Reports the system-level setting for this app. While it is off, the dialog appears each
        // time this view is created, whatever the stored switch value is.
        boolean status = NotificationManagerCompat.from(ContextUtility.getContext()).areNotificationsEnabled();
        if (status == false) {
            // Because the dialog is not cancelable, back or outside taps do not dismiss it; the
            // user must pick opening the settings or closing.
            CommonDialogBuilder.instance((Context) activity)
                    .setMessage(R.string.push_notification_setting_dialog_text)
                    .setPositiveButton(R.string.push_notification_setting_dialog_button, (dialog, which) -> {
                        PushNotification.getInstance().openAppPushNotificationSetting();
                    })
                    .setNegativeButton(jp.ixrivo.app.R.string.btn_close, (dialog, which) -> {
                    })
                    .setCancelable(false)
                    .show();
        }
        return rootView;
    }

    /**
     * Stores the section number in the arguments Bundle, which Android restores when it recreates
     * the fragment.
     */
    public static PushNotificationSettingFragment newInstance(int sectionNumber) {
        PushNotificationSettingFragment fragment = new PushNotificationSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRecyclerClicked(@NonNull View v, int position) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding so the fragment, which can outlive its view, no longer keeps the
        // destroyed view hierarchy reachable.
        mBinding = null;
    }
}
