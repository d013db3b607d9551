/*
 * Shows a version label and an app status text, and forwards taps on two buttons to the hosting
 * activity through ApplicationInfoCallbacks. The status is read once in onCreateView and again
 * each time CommonEventHandler calls onAppStatusChanged. The listener is registered in
 * onCreateView and removed in onDestroyView, which also clears the binding so status updates still
 * queued are ignored.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentApplicationInfoBinding;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.CommonEventHandler;
import jp.ixrivo.app.common.util.CommonEventListener;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

import timber.log.Timber;

public class ApplicationInfoFragment extends BaseFragment implements CommonEventListener {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set from the host activity in onAttach; while it is null, both button handlers do nothing.
     */
    private ApplicationInfoCallbacks mCallbacks;
    /**
     * Valid from onCreateView until onDestroyView; the posted status update checks it for null
     * before using it.
     */
    private FragmentApplicationInfoBinding mBinding;

    /**
     * Codes passed to onApplicationInfoItemSelected to tell the host which button was tapped.
     */
    public static final int CLICKED_CHECK_APP_VERSION = 0;
    public static final int CLICKED_OPEN_SOURCE_LICENSE = 1;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ApplicationInfoFragment newInstance(int sectionNumber) {
        ApplicationInfoFragment fragment = new ApplicationInfoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ApplicationInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        // After inflating, the status is filled once directly before the listener is registered,
        // so the text appears even if no change event ever fires; the text update itself is posted
        // to the main thread.
        mBinding = FragmentApplicationInfoBinding.inflate(inflater,container,false);

        // バージョン情報
        mBinding.version.setText("4.0.6");

        // 基盤情報
        onAppStatusChanged();
        // 変更監視を登録
        CommonEventHandler.getInstance().registerListener(this);

        mBinding.buttonFragmentApplicationInfo1.setOnClickListener((View) -> {
            checkAppVersion();
        });

        mBinding.buttonFragmentApplicationInfo2.setOnClickListener((View) -> {
            openSourceLicence();
        });

        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement ApplicationInfoCallbacks,
        // rethrowing with a clearer message.
        try {
            // コールバックのインターフェースとしてのActivityを取得するようにします
            mCallbacks = (ApplicationInfoCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement ApplicationInfoCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView; nulling the binding
        // makes any queued status update return early.
        super.onDestroyView();
        //変更監視を解除
        CommonEventHandler.getInstance().unregisterListener(this);

        mBinding = null;
    }

    private void checkAppVersion(){
        //現在のバージョン情報の有効性を確認する
        if(null != mCallbacks){
            mCallbacks.onApplicationInfoItemSelected(CLICKED_CHECK_APP_VERSION);
        }

    }


    private void openSourceLicence(){
        if(null != mCallbacks){
            mCallbacks.onApplicationInfoItemSelected(CLICKED_OPEN_SOURCE_LICENSE);
        }

    }

    /**
     * BehaviorManager.getAppInfoV2()の変更監視のメソッド
     */
    @Override
    public void onAppStatusChanged() {
        // Reads the current status on the calling thread and passes the text to updateAppStatus.
        String appInfo = BehaviorManager.getAppInfoV2();
        updateAppStatus(appInfo);
    }

    private void updateAppStatus(String status) {
        // Posting keeps the text change on the main thread whichever thread delivers the event;
        // the binding and view are checked again when the runnable runs, since the view may have
        // been destroyed in the meantime.
        MainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mBinding == null || getView() == null ) {
                    return;
                }
                mBinding.appStatus.setText(status);
            }
        });
    }

    /**
     * Implemented by the host activity; actionId receives CLICKED_CHECK_APP_VERSION or
     * CLICKED_OPEN_SOURCE_LICENSE.
     */
    public interface ApplicationInfoCallbacks {
        void onApplicationInfoItemSelected(int actionId);
    }

}
