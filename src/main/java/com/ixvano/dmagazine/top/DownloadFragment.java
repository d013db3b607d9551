/*
 * Builds a settings screen as a vertical RecyclerView of headers, links, radio groups and switches
 * for background and Wi-Fi-only downloads, cache storage location, storage usage, a storage cap
 * for plan F accounts, the cloud cache and links to other screens. Controls save each change at
 * once through Configuration, DownloadUtility or StorageUtility, while link rows pass an id and
 * index to the host activity through DownloadCallbacks. After building the list, onCreateView
 * posts one app-size calculation per storage to a shared static task manager, and each result
 * updates the memory items and refreshes their rows. SD card events, received between onCreateView
 * and onDestroyView, enable or disable the removable storage choices.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.clipping.ClippingManager;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.storage.StorageEventHandler;
import jp.ixrivo.app.common.util.storage.StorageEventListener;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUseCase;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.util.task.TaskRequest;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * ダウンロード管理
 * ダウンロード関連の設定をリスト表示するFragment
 */
public class DownloadFragment extends BaseFragment implements OnRecyclerListener, StorageEventListener {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set in onCreateView; onMemoryInfoUpdated and setSeekBarEnabled look up view holders in it by
     * the positions stored below.
     */
    private RecyclerView mRecyclerView = null;
    /**
     * Adapter over the list built in onCreateView; updateCacheStorageItem calls
     * notifyDataSetChanged on it to rebind every row.
     */
    private RecyclerAdapterDF mAdapter = null;
    /**
     * Static, so one manager is shared by every instance of this fragment and outlives any single
     * view; each request it runs holds its fragment only through a WeakReference.
     */
    private static TaskManager<Long> sCalcTaskMgr =
            new TaskManager<>("CalcTask", new TaskManager.WaitPolicy());

    // RecyclerViewのリスト項目のうち、更新対象の項目
    private int mMemoryInfoItemIndex;
    /**
     * Kept after the list is built so background size results and SD card events can change its
     * values in place before its row is refreshed.
     */
    private RecyclerAdapterDF.MemoryInfoItem mMemoryInfoItem;
    /**
     * Adapter position of mMemoryLimitItem; it stays 0 unless the storage cap row is added, and
     * setSeekBarEnabled only refreshes the holder at this position when it is a
     * CustomMemoryLimitViewHolder.
     */
    private int mMemoryLimitItemIndex = 0;
    private RecyclerAdapterDF.MemoryLimitItem mMemoryLimitItem; // PlanF以外はここには存在しない
    /**
     * Overwritten in onCreateView from StorageUtility and again whenever the storage radio group
     * changes, where the new value is also saved back through StorageUtility.
     */
    private StorageType mCacheStorageType = StorageType.INTERNAL;
    /**
     * Held so onSdCardStateChanged can enable or disable the storage choice without rebuilding the
     * list.
     */
    private RecyclerAdapterDF.CacheStorageItem mCacheStorageItem;

    /**
     * 親画面となるTOPActivityから子画面となるDownloadFragmentへの通信部（コールバック）
     */
    public interface DownloadCallbacks {
        /**
         * Both values pass through unchanged; this class sends 0/0 for the download row, 1/4 for
         * article management, 512/0 for the clipping list, and getItemId's 0 plus the adapter
         * index for recycler clicks.
         */
        void onDownloadItemSelected(int downloadItemId, int index);
    }
    /**
     * Set in onAttach to the host activity; selectItem sends nothing while it is null.
     */
    private DownloadCallbacks mCallbacks;

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static DownloadFragment newInstance(int sectionNumber) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        // The section number goes into the arguments Bundle, which the framework keeps when it
        // re-creates the fragment.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments are supplied through newInstance instead.
     */
    public DownloadFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("start");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycler_view_download01);
        LinearLayoutManager llim = new LinearLayoutManager(getActivity());
        llim.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llim);
        // Fixed size tells RecyclerView that item changes do not alter its own dimensions, so
        // updates need no relayout of the list itself.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // The activity context is used for every string lookup below, so this method expects the
        // fragment to be attached.
        Context context = getActivity();
        // Read once here: it decides whether the memory item carries removable values and whether
        // a REMOVABLE size task is posted; later mount changes only arrive through
        // onSdCardStateChanged.
        boolean existsRemovableStorage = StorageUtility.isRemovableStorageAvailable();

        // RecyclerViewへ渡すリスト情報
        ArrayList<RecyclerAdapterDF.Item> listItem = new ArrayList<>();    // contentViewを持つリスト

        //---------------------------------------------
        // ダウンロード項目
        //---------------------------------------------
        // ヘッダ
        listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell1_header), new RecyclerAdapterDF.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                // ここには来ない
            }
        }));
        // ダウンロードボタン
        listItem.add(new RecyclerAdapterDF.LinkDescriptionItem(
                context.getString(R.string.text_download_cell1),
                context.getString(R.string.text_download_cell1_detail1),
                new RecyclerAdapterDF.OnItemClickListener() {
                    @Override
                    public void onItemClicked(View view) {
                        // Forwards id 0 and index 0 to the host activity, which decides what to
                        // show.
                        DownloadFragment.this.selectItem(0, 0);
                    }
                }));

        //---------------------------------------------
        // ダウンロード設定
        //---------------------------------------------
        // ヘッダ
        listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell2_header1), new RecyclerAdapterDF.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                // ここには来ない
            }

        }));
        // バックグランドダウンロード設定
        List<String> chkList = Arrays.asList(getResources().getStringArray(R.array.radiobutton_download_cell_descriptionArray));
        // Labels come from a string array resource and the current choice from
        // DownloadUtility.getBackgroundDownloadParam.
        listItem.add(new RecyclerAdapterDF.RadioButtonDescriptionItem(
                context.getString(R.string.text_download_cell2_1),
                chkList, DownloadUtility.getBackgroundDownloadParam(),
                new RecyclerAdapterDF.RadioButtonListener() {
                    @Override
                    public void onValueChange(int value) {
                        Timber.d("call onValueChange(%d)", value);
                        // Each change is written straight to configuration with no confirmation or
                        // check here.
                        Configuration.put(ConfigurationKey.BACKGROUND_DOWNLOAD_SETTING, value);
                    }

                    @Override
                    public void onItemClicked(View view) {
                        // ここには来ない
                    }
                }));
        // オンリーWifi設定
        String wifiOnlySettingDescription = ServiceManager.getInstance().isAppTypeBook() ? context.getString(R.string.text_download_cell2_2_detail1_book_and_kindle) : context.getString(R.string.text_download_cell2_2_detail1);
        // The title is passed empty; the description text was chosen above by whether the app type
        // is book.
        listItem.add(new RecyclerAdapterDF.SwitchDescriptionItem(
                "",
                wifiOnlySettingDescription,
                DownloadUtility.isOnlyWifiDownload(),
                new RecyclerAdapterDF.OnSwItemClickListener() {
                    @Override
                    public void onSwChecked(View v, boolean isChecked) {
                        Timber.d("start onSwChecked");

                        //------------------------------------------------------
                        // wifiサービス制御
                        //------------------------------------------------------
                        boolean checkedOld = DownloadUtility.isOnlyWifiDownload();
                        Timber.d("onWifiOnlyToggleChanged: checkedOld=%b, isChecked=%b", checkedOld, isChecked);
                        // Comparing with the stored setting makes a repeat of the current state a
                        // no-op, so pause or resume runs only when the value actually flips; for
                        // example, stored true and isChecked true returns here.
                        if (checkedOld  == isChecked) {
                            return;
                        }
                        // The new value is saved first, so pausing or resuming runs with the
                        // setting already in place.
                        DownloadUtility.setOnlyWifiDownload(isChecked);
                        if (isChecked) {
                            // 一時停止
                            DownloadUtility.pauseWifiDownloads();
                        } else {
                            // 再開
                            DownloadUtility.resumeWifiDownloads();
                        }

                        Timber.d("end onSwChecked");
                    }

                    @Override
                    public void onItemClicked(View view) {
                        // ここには来ない
                    }
                }));

        //---------------------------------------------
        // ダウンロード先設定
        //---------------------------------------------
        // ヘッダ
        listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell_storage_header), null));

        // 外部ストレージのマウント状態によらず、ラジオボタンリストとしては構築する。
        // ただし、リスト項目の enabledプロパティ を変更することで有効/無効を制御する
        mCacheStorageType = StorageUtility.getCacheStorageType();
        Timber.d("mCacheStorageType=%s", mCacheStorageType);

        // 外部SDカードの有無に関わらずラジオボタン作成・設定はできるようにしておき
        // 外部SDカードの有無は別プロパティ保持して作成する（無の場合はenabled=false）
        mCacheStorageItem = new RecyclerAdapterDF.CacheStorageItem(existsRemovableStorage,
                mCacheStorageType.toInt(),
                new RecyclerAdapterDF.RadioButtonListener() {
                    @Override
                    public void onValueChange(int checkedId) {
                        Timber.d("onValueChange: selected=%s", checkedId);

                        // The radio reports the int form of a StorageType, matching the toInt()
                        // value the item was built with, so valueOf maps it back before it is
                        // saved.
                        mCacheStorageType = StorageType.valueOf(checkedId);
                        StorageUtility.setCacheStorageType(mCacheStorageType);
                    }

                    @Override
                    public void onItemClicked(View view) {
                        // ここには来ない
                    }
                });
        listItem.add(mCacheStorageItem);

        //---------------------------------------------
        // 使用容量
        //---------------------------------------------
        // ヘッダ
        listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell3_header1), new RecyclerAdapterDF.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                // ここには来ない
            }
        }));

        // 端末の使用容量
        long intStorageAllMemory = StorageUtility.getTotalSpace(StorageType.INTERNAL);
        // These first values hold total and usable space only; the app's own usage is filled in
        // later by CalcTaskRequest through updateMemoryInfo.
        long intStorageFreeMemory = StorageUtility.getUsableSpace(StorageType.INTERNAL);

        // Removable figures are included only when removable storage was present at build time;
        // otherwise the item is built with internal values alone.
        if (existsRemovableStorage) {
            long rmvStorageAllMemory = StorageUtility.getTotalSpace(StorageType.REMOVABLE);
            long rmvStorageFreeMemory = StorageUtility.getUsableSpace(StorageType.REMOVABLE);
            mMemoryInfoItem = new RecyclerAdapterDF.MemoryInfoItem(intStorageAllMemory, intStorageFreeMemory, rmvStorageAllMemory, rmvStorageFreeMemory, null);
        } else {
            mMemoryInfoItem = new RecyclerAdapterDF.MemoryInfoItem(intStorageAllMemory, intStorageFreeMemory, null);
        }
        listItem.add(mMemoryInfoItem);
        // Taken right after the add, before later sections append rows, so it equals this item's
        // adapter position; onMemoryInfoUpdated looks up the holder by it.
        mMemoryInfoItemIndex = listItem.size() - 1;  // RecyclerViewのリスト位置を保持

        //---------------------------------------------
        // 保存容量の制限（Plan Fのみ）
        //---------------------------------------------
        if (ServiceManager.getInstance().isPFaccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
            // ヘッダ
            listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell4_header1), new RecyclerAdapterDF.OnItemClickListener() {
                @Override
                public void onItemClicked(View view) {
                    // ここには来ない
                }
            }));

            // The saved limit is kept in units 1024 times the value the cap item uses; null means
            // nothing has been saved yet.
            Integer value = (Integer) Configuration.get(ConfigurationKey.MEM_LIMIT);
            // Total internal bytes divided by 1024 three times give GiB as a double, e.g.
            // 68,719,476,736 bytes becomes 64.0; the helper's result is then shifted left by 10,
            // which multiplies it by 1024.
            int defaultMemLimit =
                    StorageUseCase.getDefaultMemLimit(StorageUtility.getTotalSpace(StorageType.INTERNAL) / 1024.0/1024.0/1024.0) << 10;
            // A saved value is shifted right by 10, dividing by 1024, so 2,097,152 becomes 2048.
            int memoryLimit = (value == null) ? defaultMemLimit : value >> 10;
            mMemoryLimitItem =
                    new RecyclerAdapterDF.MemoryLimitItem(
                            intStorageAllMemory, intStorageFreeMemory, memoryLimit,
                            new RecyclerAdapterDF.OnMemoryLimitListener() {
                                @Override
                                public void onMemoryLimitChanged(int memoryLimit) {
                                    Timber.d("onMemoryLimitChanged(%d)", memoryLimit);
                                    // Shifting left by 10 stores 1024 times the item's value, e.g.
                                    // 2048 becomes 2,097,152, so it reads back as 2048 through the
                                    // right shift above.
                                    Configuration.put(ConfigurationKey.MEM_LIMIT, memoryLimit << 10);
                                }

                                @Override
                                public void onItemClicked(View view) {
                                    // ここには来ない
                                }
                            });
            listItem.add(mMemoryLimitItem);
            // Only set in this branch, so accounts that are not plan F keep the default of 0.
            mMemoryLimitItemIndex = listItem.size() - 1;// RecyclerViewのリスト位置を保持
        }

        // ---------------------------------------------
        // クラウド設定（マガジンアプリのみ）
        // ---------------------------------------------
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            // ヘッダ
            listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell5_header1), new RecyclerAdapterDF.OnItemClickListener() {
                @Override
                public void onItemClicked(View view) {
                    // ここには来ないはず
                }
            }));
            // キャッシュ設定
            listItem.add(new RecyclerAdapterDF.SwitchDescriptionItem(
                    "",
                    context.getString(R.string.text_download_cell5_detail1),
                    DownloadUtility.isAutoMemoryDeleteSetting(),
                    new RecyclerAdapterDF.OnSwItemClickListener() {
                        @Override
                        public void onSwChecked(View v, boolean isChecked) {
                            Timber.d("start onSwChecked");

                            boolean checkedOld = DownloadUtility.isAutoMemoryDeleteSetting();
                            Timber.d("onAutoMemoryDeleteToggleChanged: checkedOld=%b, isChecked=%b", checkedOld, isChecked);
                            // Same guard as the Wi-Fi switch: a repeat of the stored state writes
                            // nothing.
                            if (checkedOld  == isChecked) {
                                return;
                            }

                            DownloadUtility.setAutoMemoryDeleteSetting(isChecked);

                            Timber.d("end onSwChecked");
                        }

                        @Override
                        public void onItemClicked(View view) {
                            // ここには来ない
                        }
                    }));
        }

        //---------------------------------------------
        // ダウンロードした記事の管理
        //---------------------------------------------
        // ヘッダ
        listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell7_header1), new RecyclerAdapterDF.OnItemClickListener() {
            @Override
            public void onItemClicked(View view) {
                // ここには来ない
            }
        }));
        // マガジン管理画面へボタン(ダウンロードした記事の管理)
        listItem.add(new RecyclerAdapterDF.LinkDescriptionItem(
                context.getString(R.string.text_download_cell7) ,
                "",
                new RecyclerAdapterDF.OnItemClickListener() {
                    @Override
                    public void onItemClicked(View view) {
                        // Forwards id 1 and index 4 to the host activity.
                        selectItem(1, 4);
                    }
                }));

        // Apps that are not magazine type get this shelf link; magazine apps get the cloud section
        // above instead.
        if (!ServiceManager.getInstance().isAppTypeMagazine()) {
            //---------------------------------------------
            // マガジン以外のアプリの場合、「マイ本棚」項目を表示する
            //---------------------------------------------
            // ヘッダ
            listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cel19_header1)
                    , new RecyclerAdapterDF.OnItemClickListener() {
                @Override
                public void onItemClicked(View view) {
                    // ここには来ない
                }
            }));
            // マイ本棚へ遷移ボタン
            listItem.add(new RecyclerAdapterDF.LinkDescriptionItem(
                    context.getString(R.string.text_download_cel19),
                    context.getString(R.string.text_download_cel19_detail9),
                    new RecyclerAdapterDF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View view) {
                            // The availability check answers through a callback; only a true
                            // result notifies archive management and then finishes the hosting
                            // activity, leaving this screen.
                            TopViewRelation.isAvailableMyBook(getActivity(), isAvailable -> {
                                if (isAvailable){
                                    MetadataWrapper.notifyArchiveManagement();
                                    getActivity().finish();
                                }
                            });
                        }
                    }));
        }

        //---------------------------------------------
        // クリッピング（マガジンアプリ以外の場合対応しない）
        // クリッピングのプランスイッチがNONEのプランの場合は無効
        // クリッピング情報が存在する場合のみ表示する
        //---------------------------------------------
        if (ServiceManager.getInstance().isAppTypeMagazine() &&
                BehaviorManager.getPlanSwitchWithKey("clipping") != PlanSwitch.NONE &&
                ClippingManager.hasClippingInfo()){
            // ヘッダ
            listItem.add(new RecyclerAdapterDF.HeaderItem(context.getString(R.string.text_download_cell8_header1), new RecyclerAdapterDF.OnItemClickListener() {
                @Override
                public void onItemClicked(View view) {
                    // ここには来ない
                }
            }));
            // 「クリッピングした記事一覧」遷移ボタン
            listItem.add(new RecyclerAdapterDF.LinkDescriptionItem(
                    context.getString(R.string.text_download_cell8),
                    null,
                    new RecyclerAdapterDF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View view) {
                            // プランスイッチ制御等間違わないようにダイアログ表示処理は専用のメソッドに任せる
                            if (CustomConfig.showDialogWithPlanSwitch(getActivity(), "clipping")) {
                                // A true result means the helper has dealt with the click
                                // according to the plan switch, so this row does nothing more.
                                return;
                            }

                            // The row is built for any switch value except NONE, so any value
                            // other than ON ends here with the off-switch message instead of
                            // navigation.
                            if (BehaviorManager.getPlanSwitchWithKey("clipping") != PlanSwitch.ON) {
                                // メッセージを表示し、ここでは遷移しない
                                CommonDialogBuilder.instance(getActivity())
                                        .setMessage(BehaviorManager.getMessageForOffSwitch("clipping"))
                                        .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, null)
                                        .setCancelable(false)
                                        .show();
                                return;
                            }

                            // Only a switch value of ON reaches this point, forwarding id 512 and
                            // index 0 to the host activity.
                            selectItem(512, 0);
                        }
                    }));
        }

        // アダプタ作成
        mAdapter = new RecyclerAdapterDF(getActivity(), listItem, this);

        // RecyclerView.Adapterのセット
        mRecyclerView.setAdapter(mAdapter);

        // アニメーションの設定
        SimpleItemAnimator animator = (SimpleItemAnimator)mRecyclerView.getItemAnimator();
        // Change animations are turned off so notifyDataSetChanged and holder refreshes redraw
        // rows without a cross-fade; the cast relies on the item animator being a
        // SimpleItemAnimator.
        animator.setSupportsChangeAnimations(false);

        // ストレージ容量の取得
        sCalcTaskMgr.post(new CalcTaskRequest(this, StorageType.INTERNAL));
        // One size task per storage; the removable one is posted only if the card was present when
        // the list was built.
        if (existsRemovableStorage) {
            sCalcTaskMgr.post(new CalcTaskRequest(this, StorageType.REMOVABLE));
        }

        // Registered only after the items and adapter exist, because an SD card event leads to
        // updateCacheStorageItem, which uses mCacheStorageItem, mMemoryInfoItem and mAdapter;
        // onDestroyView unregisters it.
        StorageEventHandler.getInstance().registerListener(this);
        Timber.d("end");
        return rootView;
    }

    /**
     * 各ストレージ容量の取得に成功した際に呼ばれる。
     */
    private void onMemoryInfoUpdated() {
        // フラグメントで使用していない場合は処理しない
        if (isDetached()) return;

        // 該当RecyclerViewのViewHolderを取得し、リストの表示を更新する
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mMemoryInfoItemIndex);
        // findViewHolderForAdapterPosition returns null when the row has no laid-out holder, such
        // as when it is scrolled off screen; the instanceof check then skips the refresh while the
        // item keeps the new values.
        if (vh instanceof RecyclerAdapterDF.CustomMemoryInfoViewHolder) {
            ((RecyclerAdapterDF.CustomMemoryInfoViewHolder) vh).updateMemoryText();           // 該当アイテムの表示を更新
        }
    }

    /**
     * 各ストレージ容量を更新(StorageType毎に呼出し)。
     *
     * @param storageType 容量の取得に成功したストレージタイプ
     * @param appUsedSize アプリの使用サイズ
     */
    private void updateMemoryInfo(StorageType storageType, long appUsedSize) {
        Timber.v("start (%s, %d)", storageType, appUsedSize);
        // Total and usable space are read afresh here rather than reused from onCreateView, so the
        // row shows current figures next to the new app size.
        long totalSpace = StorageUtility.getTotalSpace(storageType);
        long usableSpace = StorageUtility.getUsableSpace(storageType);

        // ストレージ利用サイズの更新
        if (storageType == StorageType.REMOVABLE) {
            // Removable results update only the removable figures; the cap item follows internal
            // usage alone.
            mMemoryInfoItem.setRemovableValues(totalSpace, usableSpace, appUsedSize);
        } else {
            mMemoryInfoItem.setInternalValues(totalSpace, usableSpace, appUsedSize);

            if (mMemoryLimitItem != null) {
                // 保存容量の制限の項目にもアプリ使用サイズを設定する
                mMemoryLimitItem.setAppUsedSize(appUsedSize);
            }
        }

        // The row refresh runs as a separate MainHandler callback; the item fields set above are
        // already in place when it runs.
        MainHandler.post(this::onMemoryInfoUpdated);

        Timber.d("end (%s): totalSpace=%s, usableSpace=%s, appUsedSize=%s", storageType, totalSpace, usableSpace, appUsedSize);
    }

    /**
     * 保存先の項目をSD有効時は選択可能に、SD無効時は選択不可にする
     * @param isEnabled SDカードが利用可能ならtrue
     */
    private void updateCacheStorageItem(boolean isEnabled){
        Timber.d("isEnabled=%s", isEnabled);
        // The storage choice and the removable part of the memory item are switched together, so
        // both show the same availability.
        mCacheStorageItem.setEnabled(isEnabled);
        mMemoryInfoItem.setRemovableEnabled(isEnabled);

        // テキスト表示を全再描画
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSdCardStateChanged(boolean available) {
        Timber.v("called. (%s)", available);
        // The event only schedules the update through MainHandler; the items and adapter are
        // changed inside that later callback.
        MainHandler.post(() -> updateCacheStorageItem(available));
    }

    /**
     * アプリ内使用容量の取得処理
     * Fragmentは WeakReference で保持する。
     * 内部ストレージ/外部ストレージに対してそれぞれ実行される。
     */
    private static class CalcTaskRequest extends TaskRequest<Long> {
        /**
         * A weak reference lets the fragment be collected while a task is queued or running;
         * onFinished checks for that before using it.
         */
        private final WeakReference<DownloadFragment> mFragmentRef;
        private final StorageType mStorageType;

        private CalcTaskRequest(DownloadFragment fragment, StorageType storageType) {
            super(storageType.toString());
            mFragmentRef = new WeakReference<>(fragment);
            mStorageType = storageType;
        }

        @Override
        public Long call() throws Exception {
            Timber.d("[%s] start", mStorageType);
            // Runs under sCalcTaskMgr rather than inside onCreateView, one request per storage
            // type.
            long appUsedSize = StorageUtility.getAppUsedSize(mStorageType);
            Timber.d("[%s] end -> appUsedSize=%d", mStorageType, appUsedSize);
            return appUsedSize;
        }

        @Override
        public void onFinished(Long appUsedSize, Exception error) {
            Timber.d("[%s] start", mStorageType);
            DownloadFragment fragment = mFragmentRef.get();
            // Nothing happens if the fragment has been collected or no size came back; error is
            // not looked at, so the earlier figures stay on screen.
            if (fragment == null || appUsedSize == null) return;

            // Stores the new figures in the list items and schedules the memory row refresh.
            fragment.updateMemoryInfo(mStorageType, appUsedSize);

            MainHandler.post(() -> {
                // The fragment object can outlive its view; a null view means the view is gone, so
                // the seek bar is not touched.
                if (fragment.getView() == null) return;

                StorageUtility.updateAppUsedSize(mStorageType);

                // 保存容量制限のシークバーを描画更新
                fragment.setSeekBarEnabled();
            });

        }
    }

    /**
     * Sizes for this screen come from CalcTaskRequest results, so this storage event is ignored.
     */
    @Override
    public void onAppUsedSizeChanged(StorageType storageType, long size) {
        // 何もしない
    }



    /**
     * 必須処理
     * コールバック用リスナを設定
     *
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The context given here is the host activity, which must implement DownloadCallbacks;
            // a failed cast is rethrown with a clearer message and stops attachment.
            mCallbacks = (DownloadCallbacks) context;
        } catch (ClassCastException ex) {
            // Activityは、明示的に`DownloadCallbacks`を実装している必要がある
            throw new ClassCastException("Activity must implement DownloadCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        Timber.d("start");
        // Unregisters before the view goes away so no SD card event reaches items whose rows are
        // gone; after that, cache reduction for internal storage starts each time this view is
        // destroyed.
        StorageEventHandler.getInstance().unregisterListener(this);
        super.onDestroyView();

        // キャッシュ削減開始
        ContentUtility.startReduceCache(StorageType.INTERNAL);
        Timber.d("end");
    }

    /**
     * Callback受け取り処理
     */
    @Override
    public void onRecyclerClicked(View v, int index) {
        // getItemId returns 0 for every view, so recycler clicks always forward id 0 with the
        // clicked index.
        selectItem(getItemId(v), index);
    }

    private void selectItem(int downloadItemId, int index) {
        // mCallbacks is null before onAttach, and clicks then send nothing.
        if (null != mCallbacks) {
            mCallbacks.onDownloadItemSelected(downloadItemId, index);
        }
    }

    /**
     * SeekBarのenabled=trueのセットとラベルの再描画
     */
    private void setSeekBarEnabled() {
        // The item's seek bar flag is set before the detach check, so it changes even when the row
        // refresh below is skipped.
        if (mMemoryLimitItem != null) mMemoryLimitItem.setSeekBarEnabled(true);

        // フラグメントで使用していない場合は処理しない
        if (isDetached()) return;

        // 該当RecyclerViewのViewHolderを取得し、リストの表示を更新する
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mMemoryLimitItemIndex);
        // As in onMemoryInfoUpdated, nothing is redrawn when the row at mMemoryLimitItemIndex has
        // no holder or holds a different type.
        if (vh instanceof RecyclerAdapterDF.CustomMemoryLimitViewHolder) {
            ((RecyclerAdapterDF.CustomMemoryLimitViewHolder)vh).updateSeekBar();
        }
    }

    private int getItemId(View view) {
        // Ignores the view and returns 0.
        return 0;
    }
}
