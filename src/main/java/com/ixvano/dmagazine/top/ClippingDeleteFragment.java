/*
 * Shows the stored clippings as a checkable list and deletes the checked ones. onCreateView loads
 * up to ClippingManager.getMaxNumOfCache() clipping metadata rows from ProductsManager, turns each
 * into a ClippingMagazineItem, and sets the "select all" and delete controls by whether the list
 * is empty. Per-item check callbacks and onSelectAllClick keep the delete button and the
 * select-all checkbox in step with the items' _isChecked flags. A delete first asks for
 * confirmation and shows a progress dialog on the main thread. It then removes each checked
 * clipping on the single-thread executor and returns to the main thread to drop the removed rows,
 * reset the controls and show a completion dialog.
 */
package com.ixvano.dmagazine.top;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentClippingDeleteBinding;
import com.ixvano.dmagazine.top.RecyclerAdapterCDF.ClippingMagazineItem;
import com.ixvano.dmagazine.top.RecyclerAdapterCDF.OnCheckBoxClippingItemClickListener;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.clipping.ClippingInfo;
import jp.ixrivo.app.common.clipping.ClippingManager;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MiscId;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.model.Metadata6x;

import timber.log.Timber;

/**
 * クリッピング削除画面.
 */
public class ClippingDeleteFragment extends BaseFragment {

    /**
     * View binding, set in onCreateView and cleared in onDestroyView; the post-delete callback
     * checks it for null before touching any view.
     */
    private FragmentClippingDeleteBinding mBinding;

    /**
     * 表示RecyclerView.
     */
    private RecyclerView mRecyclerView = null;

    /**
     * RecyclerViewアダプター.
     */
    private RecyclerAdapterCDF<ClippingMagazineItem> mAdapter = null;

    /**
     * Argument key; newInstance stores the section number under it, and no shown code reads it
     * back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * One worker thread, so the clipping deletions of one batch run in order and batches never
     * overlap; onDestroy shuts it down.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Created and shown on the main thread in deleteClipping, and dismissed on the main thread
     * once the background pass has finished.
     */
    ProgressDialog _progressDialog;

    /**
     * インスタンス作成メソッド.
     *
     * @param sectionNumber
     *            セクション番号
     *
     * @return インスタンス
     */
    public static ClippingDeleteFragment newInstance(final int sectionNumber) {
        // The section number goes into the arguments bundle rather than a field so that it
        // survives when the framework recreates the fragment through the empty constructor.
        ClippingDeleteFragment fragment = new ClippingDeleteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragmentクラス必須のパブリックなコンストラクタ.
     */
    public ClippingDeleteFragment() {
    }

    /**
     * Fragment 作成時に呼び出される.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("start.");

        //
        // レイアウトファイル設定
        //
        mBinding = FragmentClippingDeleteBinding.inflate(inflater, container, false);
        // Returned at the end so the fragment uses the binding's root as its view.
        View rootView = mBinding.getRoot();

        //
        // 「すべて選択」のクリックリスナー登録
        //
        mBinding.deleteSelectAllContainer.setOnClickListener(v -> onSelectAllClick());
        //
        // 「削除」のクリックリスナー登録
        //
        mBinding.buttonCd12.setOnClickListener(v -> onDeleteClick());

        //
        // RecyclerView設定
        //
        mRecyclerView = rootView.findViewById(R.id.recycler_view_clipping_delete01);

        //  LinearLayoutManagerを設定
        LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(getActivity());
        // Vertical list; the divider decoration draws its lines below each child, which suits this
        // orientation.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Tells the RecyclerView that item changes, such as the removals after a delete, do not
        // change its own size.
        mRecyclerView.setHasFixedSize(true);

        //  区切り線表示
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        //  キャッシュ数増加
        mRecyclerView.setItemViewCacheSize(4);

        //
        // クリッピングリスト表示
        //
        final Context context = getActivity();
        // Filled in the loop below, one entry per metadata row, and handed to the adapter, which
        // then owns it as its data list.
        ArrayList<ClippingMagazineItem> listItem = new ArrayList<>();

        //  最大表示数取得
        int maxNo = ClippingManager.getMaxNumOfCache();

        // The row count is capped at the clipping cache maximum; a null result becomes an empty
        // list, so the empty-state branch and the loop below handle it without special cases.
        List<Map<String, Object>> listMap = ProductsManager.getInstance()
                .getListWithMiscId(MiscId.MISC_ID_CLIPPING_DETAIL, maxNo);
        if (listMap == null) {
            listMap = Collections.emptyList();
        }

        // リストの有無で表示状態を切り替え
        if (listMap.isEmpty()) {
            // Empty list: the select-all area, its checkbox and the delete button are disabled and
            // dimmed to half alpha, and the background layer is shown at full alpha.
            mBinding.deleteSelectAllContainer.setEnabled(false);

            mBinding.buttonCd12.setEnabled(false);
            mBinding.buttonCd12.setAlpha(0.5f);

            mBinding.checkboxCd11.setEnabled(false);
            mBinding.checkboxCd11.setChecked(false);
            mBinding.textSelectAll.setAlpha(0.5f);

            mBinding.clippngDeleteBackground.setAlpha(1f);
        } else {
            // Non-empty list: select-all is usable and the background layer is hidden, but the
            // delete button stays disabled because every item starts unchecked.
            mBinding.deleteSelectAllContainer.setEnabled(true);
            mBinding.clippngDeleteBackground.setAlpha(0);

            mBinding.buttonCd12.setEnabled(false);
            mBinding.buttonCd12.setAlpha(0.5f);

            mBinding.checkboxCd11.setEnabled(true);
            mBinding.textSelectAll.setAlpha(1f);
        }

        // One display item per metadata row, in the order ProductsManager returned them.
        for (Map<String, Object> map : listMap) {
            Metadata6x metadata = new Metadata6x(map);
            // Final copy captured by the listener below; the page text is "(" + po + "/" + poLast
            // + page suffix + ") ", so po 3 and poLast 10 give "(3/10" followed by the suffix and
            // ") ".
            final Metadata6x item = metadata;

            // 参考ページ
            final String poDesc = "(" + item.getPo() + "/" + item.getPoLast()
                                + context.getString(R.string.text_clipping_delete_page)
                                + ") ";
            // 保存時刻
            // （yyyy-MM-dd'T'HH:mm:ssZ文字列 → yyyy/MM/dd HH:mm文字列 に変換）
            String saveDate = item.getSaveDate();
            // The saved time goes from a zoned ISO-style string to a slash-separated form to the
            // minute; the conversion itself is done by DateUtility.
            String textSaveDateTime = DateUtility.convertFormat(saveDate,
                                                                "yyyy-MM-dd'T'HH:mm:ssZ",
                                                                "yyyy/MM/dd HH:mm");
            //
            // 表示アイテムを設定
            //
            listItem.add(
                    new RecyclerAdapterCDF.ClippingMagazineItem(item.getClippingId(), item.getSegmentNo(),
                            "", item.getName(), item.getContentName(),
                            poDesc, textSaveDateTime, false, new OnCheckBoxClippingItemClickListener() {
                                // Tapping the row body opens this clipping in the viewer by its
                                // clipping id and segment number.
                                @Override
                                public void onItemClicked(View view) {
                                    ViewerManager.openClipping(item.getClippingId(), item.getSegmentNo(), getActivity());
                                }
                                // A checkbox change first updates the delete button, then the
                                // select-all checkbox; both scan the adapter's data list rather
                                // than trusting only this one flag.
                                @Override
                                public void onCheckChanged(ClippingMagazineItem clippingMagazineItem, View view, boolean isChecked) {
                                    // 削除ボタンの有効/無効
                                    setEnabledDeleteButton(isChecked);
                                    // すべて選択チェックボタン
                                    setCheckedAllCheckButton(isChecked);
                                }
                            }));
        }

        //  RecyclerViewに表示データ設定
        mAdapter = new RecyclerAdapterCDF<>(getActivity(), listItem);
        // The adapter holds listItem, and getDataList later returns that list to the selection and
        // delete code.
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * 「削除」ボタンが有効か無効かを設定する.
     *
     * @param checkState 変更されたチェック状態
     */
    private void setEnabledDeleteButton(boolean checkState) {
        // Checking any item enables the delete button at once; unchecking disables it only when a
        // full scan finds nothing checked, so with three items and one still checked the button
        // stays enabled.
        if (checkState) {
            // チェックON
            // → ボタンは必ず有効
            mBinding.buttonCd12.setEnabled(true);
            mBinding.buttonCd12.setAlpha(1f);
        } else {
            // チェックOFF
            // → 全ボタンOFFの場合のみ、ボタンを無効にする
            for ( ClippingMagazineItem item : mAdapter.getDataList() ) {
                if ( item._isChecked ) {
                    return;
                }
            }
            mBinding.buttonCd12.setEnabled(false);
            mBinding.buttonCd12.setAlpha(0.5f);

        }
    }

    /**
     * Unchecking any item clears select-all at once; checking one sets it only if every item in
     * the list is now checked, and the first unchecked item found clears it and stops the scan.
     */
    private void setCheckedAllCheckButton(boolean isChecked) {
        if(!isChecked){
            mBinding.checkboxCd11.setChecked(false);
        }else{
            for ( ClippingMagazineItem item : mAdapter.getDataList() ) {
                if ( !item._isChecked ) {
                    mBinding.checkboxCd11.setChecked(false);
                    return;
                }
            }
            mBinding.checkboxCd11.setChecked(true);
        }
    }

    /**
     * 「すべて選択」ボタンが押されたときの動作.
     */
    private void onSelectAllClick() {
        // Clicks land on the container, so the checkbox is toggled by hand and its new state then
        // drives the delete button and every item.
        mBinding.checkboxCd11.toggle();
        // トグル後の状態を get
        boolean isChecked = mBinding.checkboxCd11.isChecked();

        // 削除ボタンのグレーアウト
        mBinding.buttonCd12.setEnabled(isChecked);
        // Same dimming rule as elsewhere: full alpha when enabled, half when disabled.
        mBinding.buttonCd12.setAlpha(isChecked ? 1f : 0.5f);

        //  配列のすべてにチェック状態を反映する
        ArrayList<ClippingMagazineItem> dataList = mAdapter.getDataList();
        // Only items whose flag differs are changed, so rows that already match are neither
        // rebound nor redrawn.
        for ( int index = 0; index < dataList.size(); index++ ) {
            ClippingMagazineItem data = dataList.get(index);

            // isChecked と状態が違うものだけに対して処理を行う
            if ( data._isChecked != isChecked ) {
                data._isChecked = isChecked;
                // Rows laid out on screen are updated through their holder directly; rows off
                // screen have no holder, so notifyItemChanged makes them rebind from _isChecked
                // when they next appear.
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(index);
                // viewHolder が null になる場合の対処.
                if ( viewHolder instanceof RecyclerAdapterCDF.ClippingMagazineViewHolder) {
                    ((RecyclerAdapterCDF.ClippingMagazineViewHolder) viewHolder).setCheckBox(isChecked);
                } else {
                    mAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * 「削除」ボタンが押されたときの動作.
     */
    private void onDeleteClick() {
        //
        // 削除の確認ダイアログを表示
        //
        CommonDialogBuilder.instance(getActivity()).setMessage(R.string.message_clipping_delete_dialog1)
                .setPositiveButton(R.string.text_clipping_delete_dialog1_button1, (dialog, which) -> {
                    // Deletion starts only from the positive button; the negative button just
                    // closes the dialog, and the dialog cannot be dismissed any other way.
                    deleteClipping();
                })
                .setNegativeButton(R.string.text_clipping_delete_dialog1_button2, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Runs in three steps: the main thread shows the progress dialog, the executor deletes the
     * checked clippings one by one, and the main thread then updates the list and controls.
     */
    private void deleteClipping() {
        Timber.v("deleteClipping()");

        final FragmentActivity fragmentActivity = getActivity();
        // Main-looper handler used both to show the progress dialog and to post the result back
        // from the worker thread.
        Handler handler = new Handler(Looper.getMainLooper());

        // With no attached activity there is no context for the dialog or for ClippingManager, so
        // nothing is deleted.
        if (fragmentActivity != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    _progressDialog = CommonDialogBuilder.buildProgressDialog(fragmentActivity);
                    _progressDialog.setMessage(fragmentActivity.getString(R.string.message_clipping_delete_dialog2));
                    _progressDialog.setCancelable(false);
                    _progressDialog.show();
                    mExecutorService.execute(() -> {
                        final ArrayList<ClippingMagazineItem> dataList = mAdapter.getDataList();
                        // Sized for the worst case, in which every row is checked and deleted.
                        final List<Integer> removeList = new ArrayList<>(dataList.size());
                        // 後ろから削除してインデックスのずれを防ぐ
                        for (int i = dataList.size() - 1; i >= 0; i--) {
                            // Because the loop runs from the end, removeList holds indices in
                            // descending order; checked rows 1 and 4 give [4, 1], and removing 4
                            // first leaves row 1 at its position.
                            ClippingMagazineItem data = dataList.get(i);
                            // Only items whose deletion returns true are recorded; an item that
                            // fails to delete stays in the list and stays checked.
                            if (data._isChecked) {
                                //  ユーティリティクラス クリッピングデータ削除(1件毎の削除)
                                if (ClippingManager.deleteClippingInfo(fragmentActivity, new Product(data._clippingId, data._segmentNo))) {
                                    //  削除できたらインデックスを記録
                                    removeList.add(i);
                                }
                            }
                        }
                        // mBinding is null once onDestroyView has run. In that case no view is
                        // updated and no dialog is shown.
                        handler.post(() -> {
                            // プログレスダイアログを閉じる
                            _progressDialog.dismiss();
                            //
                            // ダイアログなどの後処理
                            //
                            if (removeList != null  && mBinding != null) {
                                // The loop variable is an int, so List.remove(int) removes by
                                // position rather than by value, and notifyItemRemoved gets the
                                // same position for the animation.
                                for (int index : removeList) {
                                    dataList.remove(index);
                                    mAdapter.notifyItemRemoved(index);
                                }

                                //  リストが空の場合は空を表記
                                Map<String, ClippingInfo> mapClippingList = ClippingManager.getAllClippingInfo();
                                // The empty or non-empty state is chosen from ClippingManager's
                                // full set of clippings, not from the adapter's list.
                                if (mapClippingList.isEmpty() || mapClippingList == null) {
                                    mBinding.deleteSelectAllContainer.setEnabled(false);

                                    mBinding.buttonCd12.setEnabled(false);

                                    mBinding.buttonCd12.setAlpha(0.5f);

                                    mBinding.checkboxCd11.setEnabled(false);
                                    mBinding.checkboxCd11.setChecked(false);

                                    mBinding.textSelectAll.setAlpha(0.5f);


                                    mBinding.clippngDeleteBackground.setAlpha(1f);
                                } else {
                                    // Same state as on first display of a non-empty list; the
                                    // delete button is disabled again until a new check change.
                                    mBinding.deleteSelectAllContainer.setEnabled(true);
                                    mBinding.clippngDeleteBackground.setAlpha(0);

                                    mBinding.buttonCd12.setEnabled(false);
                                    mBinding.buttonCd12.setAlpha(0.5f);

                                    mBinding.checkboxCd11.setEnabled(true);
                                    mBinding.textSelectAll.setAlpha(1f);
                                }

                                // Read again because the fragment may have been detached while the
                                // background pass ran; without an activity the completion dialog
                                // is skipped.
                                final FragmentActivity fragmentActivity =
                                        getActivity();
                                if (fragmentActivity == null) {
                                    Timber.d("Activity is null.");
                                    return;
                                }

                                // Completion notice; its OK listener is empty, so the button only
                                // closes the dialog.
                                CommonDialogBuilder
                                        .instance(fragmentActivity)
                                        .setMessage(
                                                R.string
                                                        .message_clipping_delete_dialog3)
                                        .setPositiveButton(
                                                jp.ixrivo.app.R.string.btn_ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            final DialogInterface dialog,
                                                            final int which) {
                                                    }
                                                }).setCancelable(false).show();
                            }
                            // Logged even when the view was already gone and the list was not
                            // touched.
                            Timber.v("deleteClipping() done.");
                        });
                    });
                }
            });
        }
    }

    /**
     * Fragment の View 破棄時に呼び出される.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding is what makes a post-delete callback that arrives after the view is
        // gone skip all view updates.
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets a running deletion finish but accepts no new tasks.
        mExecutorService.shutdown();
    }
}
