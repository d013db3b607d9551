/*
 * Builds a vertical list with two fixed rows and reports row clicks to the host activity. Both
 * rows take their title and detail text from string resources. Each row's listener calls
 * selectItem with its own id constant and position 0, and selectItem forwards to the
 * FavoriteCallbacks host captured in onAttach. Adapter clicks that arrive through
 * onRecyclerClicked take the same route. The ButterKnife Unbinder is created in onCreateView and
 * released in onDestroyView.
 */
package com.ixvano.dmagazine.top;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvano.dmagazine.R;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnRecyclerListener {

    /**
     * Key under which newInstance stores the section number in the arguments Bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * 登録ボタンをクリック
     */
    public static final int CLICKED_ID_ADD = 0;

    /**
     * 設定ボタンをクリック
     */
    public static final int CLICKED_ID_SETTING = 1;

    /**
     * Set to the host activity in onAttach; selectItem checks it for null, so clicks before attach
     * are dropped.
     */
    private FavoriteCallbacks mCallbacks;
    private RecyclerView mRecyclerView = null;
    private RecyclerAdapterDF mAdapter = null;
    private Unbinder mUnbinder;

    /**
     * @return A new instance of fragment FavoriteFragment.
     */
    public static FavoriteFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments Bundle rather than a constructor, so the
        // framework keeps it when it recreates the fragment.
        FavoriteFragment frag = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView
                = inflater.inflate(R.layout.fragment_favorite, container, false);
        // The returned Unbinder is kept so onDestroyView can release the bindings.
        mUnbinder = ButterKnife.bind(FavoriteFragment.this, rootView);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_favorite01);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Item changes do not alter the list's size, so RecyclerView can skip a full layout pass
        // on updates.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // specify an adapter
        final Context context = getActivity();
        // Rows are added in this order, so adapter position 0 is the add row and position 1 is the
        // settings row.
        ArrayList<RecyclerAdapterDF.Item> testDataList = new ArrayList<>();

        testDataList.add(
                new RecyclerAdapterDF.LinkDescriptionItem(
                        context.getString(R.string.text_favorite_cell1),
                        context.getString(R.string.text_favorite_cell1_detail1),
                        new RecyclerAdapterDF.OnItemClickListener() {
                            @Override
                            public void onItemClicked(View view) {
                                // The add row always reports CLICKED_ID_ADD with position 0,
                                // whatever its actual adapter position.
                                selectItem(CLICKED_ID_ADD, 0);
                            }
                        }));

        testDataList.add(new RecyclerAdapterDF.LinkDescriptionItem(
                        context.getString(R.string.text_favorite_cell2),
                        context.getString(R.string.text_favorite_cell2_detail1),
                        new RecyclerAdapterDF.OnItemClickListener() {
                            @Override
                            public void onItemClicked(View view) {
                                selectItem(CLICKED_ID_SETTING, 0);
                            }
                        }));

        // The fragment itself goes in as the OnRecyclerListener argument, and its
        // onRecyclerClicked routes into selectItem.
        mAdapter = new RecyclerAdapterDF(getActivity(), testDataList, FavoriteFragment.this);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without FavoriteCallbacks fails here, with a message naming the required
            // interface, so the fragment cannot attach to it.
            mCallbacks = (FavoriteCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FavoriteCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView; a later onCreateView binds again.
        mUnbinder.unbind();
    }

    @Override
    public void onRecyclerClicked(View v, int position) {
        selectItem(getItemId(v), position);
    }

    private int getItemId(View v) {
        //TODO:実装を見直す
        return CLICKED_ID_ADD;
    }

    private void selectItem(int id, int position) {
        if (mCallbacks != null) {
            mCallbacks.onFavoriteItemSelected(id, position);
        }
    }

    /**
     * Host contract: id is CLICKED_ID_ADD or CLICKED_ID_SETTING when it comes from the row
     * listeners.
     */
    public interface FavoriteCallbacks {
        void onFavoriteItemSelected(int id, int position);
    }
}
