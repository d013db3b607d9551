package com.ixvano.dmagazine.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentViewerScalerLeftBinding;

/**
 * 拡大縮小スケーラー(左側)
 * <p>
 * The same slider as {@link ViewerScalerFragment}, over the left-hand layout
 * (fragment_viewer_scaler_left).
 */
public class ViewerLeftScalerFragment extends ViewerScalerFragment {
    private FragmentViewerScalerLeftBinding mBinding;

    public ViewerLeftScalerFragment() {
    }

    public static ViewerLeftScalerFragment newInstance(String param1, String param2) {
        ViewerLeftScalerFragment fragment = new ViewerLeftScalerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentViewerScalerLeftBinding.inflate(inflater, container, false);
        setUpTrack(mBinding.layoutFragmentViewerScaler2);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        mBinding = null;
        super.onDestroyView();
    }

    public interface OnFragmentInteractionListener extends ViewerScalerFragment.OnFragmentInteractionListener {
    }
}
