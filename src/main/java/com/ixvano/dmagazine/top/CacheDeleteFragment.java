/*
 * Lists cached magazine content and deletes the entries the user ticks. onCreateView builds one
 * row per metadata record that has a cached date, looks up its cache rows to choose a storage
 * type, and hands the rows to RecyclerAdapterCDF. Row checkbox callbacks and the select-all
 * container keep the delete button and the select-all checkbox in step by scanning the adapter's
 * list. Deleting asks for confirmation, shows a progress dialog, and runs
 * ContentManager.deleteCaches on a single-thread executor. It then posts back to the main thread
 * to remove the deleted rows and reset the controls.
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
import com.ixvano.dmagazine.databinding.FragmentCacheDeleteBinding;
import com.ixvano.dmagazine.top.RecyclerAdapterCDF.CacheMagazineItem;
import com.ixvano.dmagazine.top.RecyclerAdapterCDF.OnCheckBoxCacheItemClickListener;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MiscId;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

import timber.log.Timber;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link CacheDeleteCallbacks} interface.
 */
public class CacheDeleteFragment extends BaseFragment implements OnRecyclerListener
{

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set in onCreateView and nulled in onDestroyView; the completion step posted by deleteCache
     * checks it for null before touching any view.
     */
    private FragmentCacheDeleteBinding mBinding;

    /**
     * Host activity, cast in onAttach; selectItem forwards clicks to it only when it is non-null.
     */
    private CacheDeleteCallbacks mCallbacks;

    private RecyclerView                              mRecyclerView     = null;
    private RecyclerAdapterCDF<CacheMagazineItem>     mAdapter          = null;
    /**
     * One worker thread, so cache deletions run off the main thread one at a time in the order
     * they were submitted. onDestroy shuts it down, and any later execute call is rejected.
     */
    private ExecutorService                   mExecutorService  =   Executors.newSingleThreadExecutor();

    /**
     * Assigned and shown on the main thread in deleteCache, and dismissed from the posted
     * completion step.
     */
    ProgressDialog _progressDialog;

    //****************************************************************//
    // コンストラクタ
    //****************************************************************//

    public static CacheDeleteFragment newInstance(int sectionNumber) {
        // Arguments go through a Bundle so the framework can restore them when it recreates the
        // fragment.
        CacheDeleteFragment fragment = new CacheDeleteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    //****************************************************************//
    // ライフサイクル
    //****************************************************************//

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentCacheDeleteBinding.inflate(inflater, container, false);
        View view = mBinding.getRoot();

        // The whole container handles the click, and onSelectAllClick toggles the checkbox itself.
        mBinding.deleteSelectAllContainer.setOnClickListener((view1)-> onSelectAllClick());
        mBinding.buttonCd12.setOnClickListener(new OnSingleClickListener((view1)-> onDeleteClick()));

        // RecyclerViewの設定
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_cache_delete);
        LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        mRecyclerView.setItemViewCacheSize(4);

        // データ取得
        boolean enableSelectAllButton = false;
        ArrayList<CacheMagazineItem> dataList = new ArrayList<>();

        // データ取得
        int maxNum = ContentManager.getMaxNumOfCache();
        // Fetches up to maxNum metadata maps for the download-detail id; a null result becomes an
        // empty list so the emptiness check and the loop below need no null handling.
        List<Map<String, Object>> metadataMapList = ProductsManager.getInstance().getListWithMiscId(MiscId.MISC_ID_CONTENT_DOWNLOAD_DETAIL, maxNum);
        // The empty-area visibility set next depends only on the raw list; records without a
        // cached date are skipped later, and the else branch near the end shows the area again
        // when no row was added.
        if (metadataMapList == null)
            metadataMapList = Collections.emptyList();

        // 該当データなしエリアの表示制御
        if (metadataMapList.isEmpty())
            mBinding.cacheDeleteBackground.setVisibility(View.VISIBLE);
        else
            mBinding.cacheDeleteBackground.setVisibility(View.GONE);

        // Looked up twice per record below: once for the content itself and once for its preview.
        Map<String,CachesV3> cacheMap = ContentUtility.getAllCachesMap();	// 一意キー -> CachesV3

        for (Map<String, Object> metadataMap : metadataMapList) {
            Metadata3x metadata = new Metadata3x(metadataMap);
            // Records without a cached date produce no row.
            if (metadata.getCachedDate() ==null)
                continue;

            long cachedSize = metadata.getCachedSize();
            // Shows pages as cached over last page, for example 12 cached of 40 gives "12/40".
            String cachedPages = metadata.getCachedPages() + "/" + metadata.getPoLast();
            // Turns the stored timestamp pattern into a year/month/day display string.
            String cachedDate	= DateUtility.convertFormat(
                    metadata.getCachedDate(),
                    "yyyy-MM-dd'T'HH:mm:ssZ",
                    "yyyy/MM/dd");

            // Its unique key is the string used to find the content's row in cacheMap.
            Product item = new Product(metadata.getProductId(), metadata.getContentType() + metadata.getSegmentNo());

            // Stays null when neither lookup below sets it.
            StorageType storageTypeEnum = null;
            CachesV3 hitCache = cacheMap.get(item.getUniqueKey().toString());
            if (hitCache!= null) {
                storageTypeEnum 					= hitCache.getStorageTypeEnum();
            }

            // プレビューのキャッシュも検索し、リムーバブルであればそちらを優先
            CachesV3 previewCache = cacheMap.get(new Product(item.getProductId(), ContentType.PREVIEW, item.getSegmentNo()).getUniqueKey().toString());
            // The preview's storage type replaces the content's only when it is REMOVABLE;
            // otherwise the content's type, possibly null, is kept.
            if (previewCache!= null) {
                StorageType previewDeviceType = previewCache.getStorageTypeEnum();
                if (previewDeviceType == StorageType.REMOVABLE )
                    storageTypeEnum = previewDeviceType;
            }

            // Every row starts unchecked, which is why the delete button starts disabled below.
            CacheMagazineItem cacheItem = new CacheMagazineItem(item, metadata.getName(), storageTypeEnum, cachedSize, cachedPages, cachedDate, false,
                    new OnCheckBoxCacheItemClickListener(){
                @Override
                public void onItemClicked(View view) {
                    // Rescans all rows: the delete button follows whether any row is checked, and
                    // the select-all box is ticked only if that scan found a checked row and every
                    // row is checked.
                    boolean b = setEnabledDeleteButton();
                    setCheckedAllCheckButton(b);
                }

                @Override
                public void onCheckChanged(CacheMagazineItem cacheItem2, View view, boolean isChecked) {
                    // Uses the new state directly: a check enables the button without a scan,
                    // while an uncheck rescans and also clears the select-all box right away.
                    setEnabledDeleteButton(isChecked);
                    setCheckedAllCheckButton(isChecked);
                }
            });

            dataList.add(cacheItem);
            // Becomes true only once at least one row is added, so select-all stays disabled for
            // an empty list.
            enableSelectAllButton = true;
        }

        // アダプタ設定
        mAdapter = new RecyclerAdapterCDF<CacheMagazineItem>(getActivity(), dataList);
        mRecyclerView.setAdapter(mAdapter);

        //
        // 表示設定
        //

        // 削除ボタン
        mBinding.buttonCd12.setEnabled(false);
        // Disabled and dimmed to 0.5 alpha because no row is checked yet.
        mBinding.buttonCd12.setAlpha(0.5f);

        mBinding.checkboxCd11.setChecked(false);

        // 全選択ボタン
        if (enableSelectAllButton) {
            mBinding.deleteSelectAllContainer.setEnabled(true);
            mBinding.checkboxCd11.setEnabled(true);
            mBinding.textSelectAll.setAlpha(1f);
        } else {
            mBinding.deleteSelectAllContainer.setEnabled(false);
            mBinding.checkboxCd11.setEnabled(false);
            mBinding.textSelectAll.setAlpha(0.5f);
            // Also covers the case where metadata existed but every record was skipped for lacking
            // a cached date.
            mBinding.cacheDeleteBackground.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails when the host does not implement CacheDeleteCallbacks; the exception is
            // rethrown with a message naming the interface.
            mCallbacks = (CacheDeleteCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement CacheDeleteCallbacks.");
        }
    }

    //****************************************************************//
    // OnRecyclerListner実装
    //****************************************************************//
    @Override
    public void onRecyclerClicked(View view, int position) {
        // Routes a row click to the host through selectItem.
        selectItem(getItemId(view), position);
    }

    //****************************************************************//
    // private
    //****************************************************************//
    private void selectItem(int id, int position) {
        if (mCallbacks != null) {
            mCallbacks.onCacheDeleteItemSelected(id, position);
        }
    }

    /**
     * Stops at the first checked row; the button is enabled at full alpha when one is found and
     * disabled at half alpha otherwise, and the result is returned for the select-all update.
     */
    private boolean setEnabledDeleteButton() {
        boolean hasChecked = false;
        ArrayList<CacheMagazineItem> tagList = mAdapter.getDataList();
        for (CacheMagazineItem tag : tagList) {
            if (tag.mIsChecked) {
                hasChecked = true;
                break;
            }
        }

        if (hasChecked) {
            // OFF→ON
            mBinding.buttonCd12.setEnabled(true);
            mBinding.buttonCd12.setAlpha(1f);
        } else {
            // ON→OFF
            mBinding.buttonCd12.setEnabled(false);
            mBinding.buttonCd12.setAlpha(0.5f);
        }

        return hasChecked;
    }

    /**
     * Checking a row can only enable the button, so that path skips the scan; an uncheck needs a
     * scan because other rows may still be checked.
     */
    private void setEnabledDeleteButton(boolean isChecked) {
        if (isChecked) {
            // OFF→ON
            mBinding.buttonCd12.setEnabled(true);
            mBinding.buttonCd12.setAlpha(1f);
        } else {
            // 他に選択があるか走査
            boolean hasChecked = false;
            ArrayList<CacheMagazineItem> tagList = mAdapter.getDataList();
            for (CacheMagazineItem tag : tagList) {
                if (tag.mIsChecked) {
                    hasChecked = true;
                    break;
                }
            }

            // When another row is still checked, the button is left enabled.
            if (! hasChecked) {
                // ON→OFF
                mBinding.buttonCd12.setEnabled(false);
                mBinding.buttonCd12.setAlpha(0.5f);
            }
        }
    }

    /**
     * Any uncheck clears select-all at once. Otherwise it is ticked only when every row is
     * checked: with three rows and two checked the result is false, and checking the third makes
     * it true.
     */
    private void setCheckedAllCheckButton(boolean isChecked) {
        if (! isChecked) {
            mBinding.checkboxCd11.setChecked(false);
            return;
        }

        // 得られたcheckedのデータを見ると全部チェックされていればtrue
        ArrayList<CacheMagazineItem> dataList = mAdapter.getDataList();
        // No rows means there is nothing to be "all checked".
        if (dataList == null || dataList.isEmpty()) {
            // データなし
            mBinding.checkboxCd11.setChecked(false);
            return;
        }

        boolean allChecked = true;
        for (CacheMagazineItem product : dataList) {
            if (! product.mIsChecked) {
                allChecked = false;
                break;
            }
        }

        mBinding.checkboxCd11.setChecked(allChecked);
    }

    /**
     * Toggles first and then reads the new state. The delete button follows that state without a
     * scan, because select-all is only enabled when rows exist, so ticking it always checks at
     * least one row.
     */
    private void onSelectAllClick() {
        mBinding.checkboxCd11.toggle();
        boolean isChecked = mBinding.checkboxCd11.isChecked();
        if (isChecked) {
            mBinding.buttonCd12.setEnabled(true);
            mBinding.buttonCd12.setAlpha(1f);
        } else {
            mBinding.buttonCd12.setEnabled(false);
            mBinding.buttonCd12.setAlpha(0.5f);
        }

        ArrayList<CacheMagazineItem> dataList = mAdapter.getDataList();
        for (int i = 0; i < dataList.size();i++) {
            CacheMagazineItem item = dataList.get(i);
            // Only rows whose state differs are changed, so rows already in the right state are
            // not redrawn.
            if (item.mIsChecked != isChecked) {
                item.mIsChecked = isChecked;
                // Returns null for positions that are not laid out, so those rows get
                // notifyItemChanged; visible rows have their checkbox set in place without a
                // rebind.
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);

                // チェックを変更
                if (viewHolder instanceof RecyclerAdapterCDF.CacheMagazineViewHolder) {
                    // binding済みであれば（画面内）チェックON/OFF
                    ((RecyclerAdapterCDF.CacheMagazineViewHolder) viewHolder).setCheckBox(isChecked);
                } else {
                    // 未bindingであればそのポジションのアイテムを更新
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Nothing is deleted until the positive button is pressed; the dialog cannot be cancelled, so
     * the user must press one of the two buttons.
     */
    private void onDeleteClick() {
        Context context = getActivity();
        android.app.AlertDialog.Builder dialog = CommonDialogBuilder.instance(context);
        dialog.setMessage (jp.ixrivo.app.R.string.cache_delete_check)
                .setPositiveButton(jp.ixrivo.app.R.string.text_cache_delete_dialog1_button1,
                        new DialogInterface.OnClickListener () {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCache();
                            }
                        })
                .setNegativeButton(jp.ixrivo.app.R.string.text_cache_delete_dialog1_button2, null)
                .setCancelable (false)
                .show();
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity.
     */
    private void deleteCache() {
        Timber.v("deleteCache()");

        FragmentActivity activity = getActivity();
        // The main-thread handler shows the progress dialog and receives the completion step
        // posted back from the executor thread.
        Handler handler = new Handler(Looper.getMainLooper());
        if (activity != null) {
            // mainThread
            handler.post(new Runnable() {

                @Override
                public void run() {
                    _progressDialog = CommonDialogBuilder.buildProgressDialog( activity );
                    _progressDialog.setMessage(activity.getString(R.string.message_cache_delete_dialog2));
                    _progressDialog.setCancelable(false);
                    _progressDialog.show();

                    ArrayList<CacheMagazineItem> dataList = mAdapter.getDataList();
                    // Products to delete in the cache layer, gathered in parallel with their list
                    // positions.
                    List<Product> deleteDibs = new ArrayList<>(dataList.size());
                    List<Integer> deleteIndices = new ArrayList<>(dataList.size());
                    // Walks from the last index down, so deleteIndices is filled in descending
                    // order. The rows leave the adapter's list later, on the main thread.
                    for (int i = dataList.size() - 1; i >= 0; i--) {
                        CacheMagazineItem cacheItem = dataList.get(i);
                        if (cacheItem.mIsChecked) {
                            deleteDibs.add(cacheItem.mProduct);
                            deleteIndices.add(i);
                        }
                    }

                    // The deletion runs on the executor thread so the main thread can keep drawing
                    // the progress dialog.
                    mExecutorService.execute(() -> {

                        // キャッシュから削除
                        ContentManager.deleteCaches(deleteDibs);

                        // Row removal and every view change happen back on the main thread.
                        handler.post(()-> {
                            // 画面が消えている場合は何もしない
                            if (deleteIndices != null) {

                                // If the view was destroyed during the deletion, only the progress
                                // dialog is dismissed; the caches are already deleted, but no rows
                                // are removed.
                                if (getView() == null || mBinding == null) {
                                    Timber.d("View has been destroyed.");
                                    _progressDialog.dismiss();
                                    return;
                                }

                                // Descending order keeps each index valid. For example, with rows
                                // 1 and 3 checked, removing 3 and then 1 removes the right rows,
                                // while removing 1 first would shift the old row 3 to index 2.
                                for (int deleteIndex : deleteIndices) {
                                    dataList.remove(deleteIndex);
                                    mAdapter.notifyItemRemoved(deleteIndex);
                                }

                                // 背景の変更
                                if (dataList.isEmpty()) {
                                    mBinding.cacheDeleteBackground.setVisibility(View.VISIBLE);
                                } else {
                                    mBinding.cacheDeleteBackground.setVisibility(View.GONE);
                                }

                                // 削除ボタンの無効化
                                mBinding.buttonCd12.setEnabled(false);
                                // All checked rows were removed and the rest are unchecked, so the
                                // button returns to disabled.
                                mBinding.buttonCd12.setAlpha(0.5f);

                                // 全選択チェックボックス
                                mBinding.checkboxCd11.setChecked(false);
                                // Select-all is enabled again only when rows remain.
                                if (! dataList.isEmpty()) {
                                    mBinding.deleteSelectAllContainer.setEnabled(true);
                                    mBinding.checkboxCd11.setEnabled(true);
                                    mBinding.textSelectAll.setAlpha(1f);
                                } else {
                                    mBinding.deleteSelectAllContainer.setEnabled(false);
                                    mBinding.checkboxCd11.setEnabled(false);
                                    mBinding.textSelectAll.setAlpha(0.5f);
                                }

                                // mainThread
                                _progressDialog.dismiss();


                                // The activity may have gone while the deletion ran, so the result
                                // dialog is skipped in that case.
                                FragmentActivity activity2 = getActivity();
                                if(activity2 == null)
                                {
                                    Timber.d("Activity is null.");
                                    return;
                                }

                                Context context2 = activity2;
                                // Reports that the deletion finished; the OK button only closes
                                // the dialog.
                                android.app.AlertDialog.Builder dialog = CommonDialogBuilder.instance(context2);
                                dialog.setMessage    (R.string.message_cache_delete_dialog3)
                                        .setPositiveButton(jp.ixrivo.app.R.string.btn_ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                        .setCancelable(false)
                                        .show();
                            }

                            Timber.v("deleteCache() done.");
                        });
                    });
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled here so the deletion completion step can detect a destroyed view.
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets a deletion that is already running finish but accepts no new ones; the completion
        // step it then posts is handled by the destroyed-view check in deleteCache.
        mExecutorService.shutdown();
    }

    private int getItemId(View view) {
        return 0;
    }

    //****************************************************************//
    // インターフェース
    //****************************************************************//

    public interface CacheDeleteCallbacks {
        /**
         * Receives the id and adapter position from selectItem.
         */
        void onCacheDeleteItemSelected(int id, int position);
    }

}
