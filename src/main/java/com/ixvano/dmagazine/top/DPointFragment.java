/*
 * Shows the DPoint setting page in a web view and connects the fragment to its host activity.
 * onCreateView inflates FragmentDPointBinding and gives its dPointHtml view to the inherited
 * loadPage with the DPoint view setting URL from ServerManager. onAttach requires the host context
 * to implement DPointCallbacks, and onRecyclerClicked forwards a clicked index to that host.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentDPointBinding;

import jp.ixrivo.app.common.util.ServerManager;

/**
 * dポイント画面
**/
public class DPointFragment extends TopMenuWebPageFragment implements OnRecyclerListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private DPointCallbacks mCallbacks;

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static DPointFragment newInstance(int sectionNumber) {
        // The section number goes into the fragment arguments, which Android keeps when it
        // recreates the fragment.
        DPointFragment fragment = new DPointFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        FragmentDPointBinding binding = FragmentDPointBinding.inflate(inflater, container, false);

        // The URL is read from ServerManager each time the view is created.
        loadPage(binding.dPointHtml, ServerManager.getInstance().getUrlForDPointViewSetting());

        return binding.getRoot();
    }

    /**
     * 親画面となるTopMenuActivityから子画面となるDPointFragmentへの通信部（コールバック）
     */
    public interface DPointCallbacks {
        void onDPointItemSelected(int resource, int id);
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
            // A host that does not implement DPointCallbacks fails this cast, and the failure is
            // rethrown with a message naming the interface.
            mCallbacks = (DPointCallbacks) context;
        } catch (ClassCastException ex) {
            // Activityは、明示的に`DPointCallbacks`を実装している必要がある
            throw new ClassCastException("Activity must implement DPointCallbacks.");
        }
    }

    /**
     * Callback受け取り処理
     */
    @Override
    public void onRecyclerClicked(View v, int index) {
        // mCallbacks is set in onAttach; the ids are passed to the host as given.
        if (null != mCallbacks) {
            // The resource argument is always 0; the clicked index is sent as the id.
            mCallbacks.onDPointItemSelected(0, index);
        }
    }
}
