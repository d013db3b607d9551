/*
 * Builds a fixed two-row menu, reusing the account list layout and RecyclerAdapterAF, with one row
 * for the WIFI choice and one for the CODE choice. Each row's own listener sends its code through
 * selectItem to the hosting activity, which must implement BizLoginCallback and is captured in
 * onAttach.
 */
package com.ixvano.dmagazine.top;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.BaseFragment;

/**
 * Passes itself to RecyclerAdapterAF as the OnRecyclerListener, but taps are handled by each
 * item's listener, so onRecyclerClicked has no body.
 */
public class BizLoginFragment extends BaseFragment implements OnRecyclerListener {


    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity cast in onAttach; while it is null, selectItem drops events.
     */
    private BizLoginCallback mCallbacks;
    private RecyclerView mRecyclerView = null;

    private RecyclerAdapterAF mAdapter = null;

    /**
     * Codes passed as the first argument of onBizLoginItemSelected to tell the host which row was
     * tapped.
     */
    public static final int CLICKED_ID_WIFI = 0;
    public static final int CLICKED_ID_CODE = 1;

    // プログレスダイアログ
    ProgressDialog _progressDialog;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static BizLoginFragment newInstance(int sectionNumber) {
        // Keeps the section number in the arguments bundle, which the framework restores when it
        // re-creates the fragment.
        BizLoginFragment fragment = new BizLoginFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, needed so the framework can re-create the fragment from its
     * class.
     */
    public BizLoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_account and its recycler_view_account01, the same layout
        // AccountFragment uses, so a change to that layout affects both screens.
        View v = inflater.inflate(R.layout.fragment_account, container, false);

        final Context con = this.getActivity();

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_account01);
        //リニアレイアウトで表示する
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //Rviewの1行単位の長さを一定にする
        //行単位の長さが一定になるので、性能を稼げる
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity()));

        // The rows are always these two, in this order, whatever the login state.
        ArrayList<RecyclerAdapterAF.Item> items = new ArrayList<>();

        //left2レイアウトをセット
        items.add(new RecyclerAdapterAF.LinkItem(con.getString(R.string.text_account_has_wifi),
                new RecyclerAdapterAF.OnItemClickListener() {
                    @Override
                    public void onItemClicked(View v) {
                        selectItem(CLICKED_ID_WIFI, 0);
                    }
                }));
        //left2レイアウトをセット
        items.add(new RecyclerAdapterAF.LinkItem(con.getString(R.string.text_account_code),
                new RecyclerAdapterAF.OnItemClickListener() {
                    @Override
                    public void onItemClicked(View v) {
                        selectItem(CLICKED_ID_CODE, 0);
                    }
                }));

        // The adapter is created only after both rows are in the list.
        mAdapter = new RecyclerAdapterAF(this.getActivity(), items, this);
        mRecyclerView.setAdapter(mAdapter);

        // Lets the root view take focus at once, even in touch mode.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement BizLoginCallback, rethrowing with a
        // clearer message.
        try {
            // コールバックのインターフェースとしてのActivityを取得するようにします
            mCallbacks = (BizLoginCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement BizLoginCallback.");
        }
    }

    /**
     * 選択されたアイテムを通知します。
     */
    private void selectItem(int position, int subPosition) {
        // Events are dropped silently while no host is attached.
        if (null != mCallbacks) {
            // クリックされたポジションを通知します。
            mCallbacks.onBizLoginItemSelected(position, subPosition);
        }
    }

    @Override
    public void onRecyclerClicked(View v, int position) {
        // クリック処理は各アイテムのOnItemClickListenerで行う
    }

    /**
     * Implemented by the host activity: position receives CLICKED_ID_WIFI or CLICKED_ID_CODE, and
     * actionId the sub-position, which is always 0 here.
     */
    public interface BizLoginCallback {
        void onBizLoginItemSelected(int position, int actionId);
    }

}
