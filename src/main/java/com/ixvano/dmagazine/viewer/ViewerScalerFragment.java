package com.ixvano.dmagazine.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentViewerScalerBinding;

import jp.ixrivo.app.common.util.BaseFragment;

import timber.log.Timber;

/**
 * 拡大縮小スケーラー(右側)
 * <p>
 * A vertical slider over the page: touching or dragging along the track
 * (layoutFragmentViewerScaler2) reports a progress from 0 at its top (largest zoom) to 100 at its
 * bottom (no zoom) through onProgressMoved, and the release reports the last progress through
 * onProgressStoped.
 */
public class ViewerScalerFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final float MAX_PROGRESS = 100f;

    private OnFragmentInteractionListener mListener;
    private FragmentViewerScalerBinding mBinding;
    private float mProgress = MAX_PROGRESS;

    public ViewerScalerFragment() {
    }

    public static ViewerScalerFragment newInstance(String param1, String param2) {
        ViewerScalerFragment fragment = new ViewerScalerFragment();
        fragment.setArguments(newArguments(param1, param2));
        return fragment;
    }

    static Bundle newArguments(String param1, String param2) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentViewerScalerBinding.inflate(inflater, container, false);
        setUpTrack(mBinding.layoutFragmentViewerScaler2);
        return mBinding.getRoot();
    }

    /**
     * スライダーのトラックにタッチ処理を設定する. 左側のスケーラーも同じ処理を使う.
     */
    @SuppressLint("ClickableViewAccessibility")
    void setUpTrack(View track) {
        track.setOnTouchListener((v, event) -> {
            // The y position is taken relative to the track, so above it gives 0 and below it 100.
            int height = v.getHeight();
            if (height <= 0) {
                return false;
            }
            float progress = event.getY() / height * MAX_PROGRESS;
            mProgress = Math.max(0f, Math.min(MAX_PROGRESS, progress));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (mListener != null) {
                        mListener.onProgressMoved(mProgress);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    Timber.d("progress=%f", mProgress);
                    if (mListener != null) {
                        mListener.onProgressStoped((int) mProgress);
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        mBinding = null;
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * @param progress 0 (largest zoom) to 100 (no zoom)
         */
        void onProgressMoved(float progress);

        /**
         * @param progress the progress when the slider was released
         */
        void onProgressStoped(int progress);
    }
}
