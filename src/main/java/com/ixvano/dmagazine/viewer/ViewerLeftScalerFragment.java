/*
 * The same slider as its parent, over a different layout. It reuses newArguments for the arguments
 * and setUpTrack for the touch handling and the 0 to 100 progress. The parent's onAttach and
 * onDetach still manage the listener. Its own binding is not kept in a field.
 */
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

    public static ViewerLeftScalerFragment newInstance(String param1, String param2) {
        ViewerLeftScalerFragment fragment = new ViewerLeftScalerFragment();
        fragment.setArguments(newArguments(param1, param2));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentViewerScalerLeftBinding binding = FragmentViewerScalerLeftBinding.inflate(inflater, container, false);
        setUpTrack(binding.layoutFragmentViewerScaler2);
        return binding.getRoot();
    }

    /**
     * Adds no methods. The parent's onAttach casts the activity to the parent interface, so an
     * activity that implements this one also passes that check.
     */
    public interface OnFragmentInteractionListener extends ViewerScalerFragment.OnFragmentInteractionListener {
    }
}
