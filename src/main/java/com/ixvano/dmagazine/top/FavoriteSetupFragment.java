/*
 * Lists the user's favorite magazines, each row with a notification check box and an auto-download
 * check box, above two "select all" boxes. Rows come from metadata, up to FavoriteManager's
 * maximum, newest first. A row change and a select-all click both go through
 * changeNotificationSetting or changeAutoDlSetting. Those post messages to AsyncHandler, which
 * runs on its own HandlerThread and writes the setting through FavoriteManager off the UI thread.
 * Each select-all box is recomputed from the flags stored on the adapter's items. The handler
 * exists only from the end of onCreateView until onDestroyView disposes it, so change calls must
 * fall inside that window.
 */
package com.ixvano.dmagazine.top;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.favorite.FavoriteDownloadManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.pushnotification.PushNotification;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.SortOrder;
import jp.ixrivo.app.core.content.metadata.model.Metadata2x;

import timber.log.Timber;

public class FavoriteSetupFragment extends Fragment implements OnRecyclerListener {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private FavoriteSetupCallbacks mCallbacks;
    private RecyclerView mRecyclerView = null;
    /**
     * Owns the item list; its items' mIsChecked and mIsCheckedAutoDL flags are the state the
     * select-all logic scans and updates.
     */
    private RecyclerAdapterCDF<RecyclerAdapterCDF.FavoriteMagazineItem> mAdapter = null;
    private Unbinder mUnbinder;
    /**
     * Recreated on each onCreateView and disposed in onDestroyView; row listeners and select-all
     * clicks post setting changes into it.
     */
    private AsyncHandler mAsyncHandler;

    @BindView(R.id.magazine_favorite_checkbox_container)
    ViewGroup mSelectAllContainer;
    @BindView(R.id.magazine_favorite_auto_download_checkbox_container)
    ViewGroup mSelectAllContainer_auto_download;
    @BindView(R.id.magazine_favorite_checkbox)
    CheckBox selectAllBtn;
    @BindView(R.id.magazine_favorite_auto_download_checkbox)
    CheckBox selectAllBtn_auto_download;
    @BindView(R.id.magazine_favorite_title)
    TextView selectAllBtnTitle1;
    @BindView(R.id.magazine_favorite_title2)
    TextView selectAllBtnTitle2;
    @BindView(R.id.magazine_favorite_title_auto_download)
    TextView selectAllBtnTitle_auto_download;
    @BindView(R.id.favorite_setup_background)
    ImageView background;

    /**
     * Message what codes for AsyncHandler; the change codes carry the checked flag in arg1 and the
     * item in obj.
     */
    private static final int MSG_CHG_NOTIFICATION = 1;
    private static final int MSG_CHG_AUTO_DL = 2;
    /**
     * Negative, so it cannot collide with the positive change codes.
     */
    private static final int MSG_EXIT = -1;

    /**
     * @return A new instance of fragment FavoriteSetupFragment.
     */
    public static FavoriteSetupFragment newInstance(int sectionNumber) {
        FavoriteSetupFragment frag = new FavoriteSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView
                = inflater.inflate(R.layout.fragment_favorite_setup, container, false);
        mUnbinder = ButterKnife.bind(FavoriteSetupFragment.this, rootView);

        // Shown on every view creation while the user-level notification setting is off; the list
        // is still built and stays editable.
        if (!PushNotification.getInstance().checkUserNotificationSetting()) {
            CommonDialogBuilder.instance(getActivity())
                    .setMessage(R.string.push_posting_off_message)
                    .setPositiveButton(R.string.btn_ok, null)
                    .setCancelable(true)
                    .show();
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_favorite_magazine);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new PreLoadLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Keeps up to four rows that scrolled off screen ready for reuse without rebinding.
        mRecyclerView.setItemViewCacheSize(4);

        final ArrayList<RecyclerAdapterCDF.FavoriteMagazineItem> itemList = new ArrayList<>();
        // Requests at most FavoriteManager.getMaxNumOfFavorite() entries for this list key, newest
        // date first.
        List<Map<String, Object>> dataList = MetadataWrapper.getList("20_040000",
                FavoriteManager.getMaxNumOfFavorite(),
                null,
                SortOrder.DATE_DESC);
        // A null result is turned into an empty list, so the checks and loop below need no null
        // branch.
        if (dataList == null) {
            dataList = Collections.emptyList();
        }

        // With no favorites, both select-all controls are disabled and unchecked, the titles are
        // dimmed to half opacity and the background image is fully shown. With favorites, the
        // controls are enabled, the titles are opaque and the background is hidden; the checked
        // state is left for setCheckedAllCheckButton below.
        if (dataList.isEmpty()) {
            mSelectAllContainer.setEnabled(false);
            mSelectAllContainer_auto_download.setEnabled(false);
            selectAllBtn.setEnabled(false);
            selectAllBtn.setChecked(false);
            selectAllBtn_auto_download.setEnabled(false);
            selectAllBtn_auto_download.setChecked(false);

            selectAllBtnTitle1.setAlpha(0.5f);
            selectAllBtnTitle2.setAlpha(0.5f);
            selectAllBtnTitle_auto_download.setAlpha(0.5f);

            background.setAlpha(1.0f);

        } else {
            mSelectAllContainer.setEnabled(true);
            mSelectAllContainer_auto_download.setEnabled(true);
            selectAllBtn.setEnabled(true);
            selectAllBtn_auto_download.setEnabled(true);

            selectAllBtnTitle1.setAlpha(1.0f);
            selectAllBtnTitle2.setAlpha(1.0f);
            selectAllBtnTitle_auto_download.setAlpha(1.0f);

            background.setAlpha(0.0f);
        }

        for (final Map<String, Object> data : dataList) {
            final Metadata2x meta = new Metadata2x(data);
            // Only a stored value of 1 counts as on; any other value shows the box unchecked.
            final boolean isChecked = (meta.getNotification() == 1);
            final boolean isAutoDl = (meta.getAutoDl() == 1);

            // The arguments are content id, name, the auto-download flag with its listener, then
            // the notification flag with its listener. The auto-download pair comes before the
            // notification pair.
            final RecyclerAdapterCDF.FavoriteMagazineItem item
                    = new RecyclerAdapterCDF.FavoriteMagazineItem(
                    meta.getContentId(),
                    meta.getName(),
                    isAutoDl,
                    new RecyclerAdapterCDF.OnCheckBoxItemClickListener() {

                        @Override
                        public void onCheckChanged(RecyclerAdapterCDF.FavoriteMagazineItem item,
                                                   View view, boolean isChecked) {
                            changeAutoDlSetting(item, isChecked);
                            // Turning a row off clears the auto-download select-all at once.
                            // Turning it on rescans every row. Example: of three rows two are on,
                            // and the third is switched on, so the scan finds all on and the
                            // select-all becomes checked.
                            setCheckedAllCheckButton_AutoDL(isChecked);
                        }

                        @Override
                        public void onItemClicked(View view) {
                        }
                    },
                    isChecked,
                    new RecyclerAdapterCDF.OnCheckBoxItemClickListener() {

                        @Override
                        public void onCheckChanged(RecyclerAdapterCDF.FavoriteMagazineItem item,
                                                   View view, boolean isChecked) {
                            changeNotificationSetting(item, isChecked);
                            setCheckedAllCheckButton(isChecked);
                        }

                        @Override
                        public void onItemClicked(View view) {
                        }
                    }
            );
            itemList.add(item);
        }

        mAdapter = new RecyclerAdapterCDF<>(getActivity(), itemList);
        mRecyclerView.setAdapter(mAdapter);

        // Runs after setAdapter because both scans read mAdapter.getDataList().
        setCheckedAllCheckButton();
        setCheckedAllCheckButton_AutoDL();

        // Created last, so changeNotificationSetting or changeAutoDlSetting called before this
        // line would find mAsyncHandler null.
        mAsyncHandler = new AsyncHandler(this);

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
            // A host without FavoriteSetupCallbacks fails here, with a message naming the
            // interface.
            mCallbacks = (FavoriteSetupCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FavoriteSetupCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
        // dispose queues MSG_EXIT behind any pending change messages, so writes already queued
        // still run before the thread quits.
        mAsyncHandler.dispose();    // 非同期スレッドを破棄
    }

    @Override
    public void onRecyclerClicked(View view, int position) {
        selectItem(getItemId(view), position);
    }

    private int getItemId(View v) {
        //TODO:実装を見直す

        return 0;
    }

    private void selectItem(int id, int position) {
        if (mCallbacks != null) {
            mCallbacks.onFavoriteSetupItemSelected(id, position);
        }
    }

    public interface FavoriteSetupCallbacks {
        void onFavoriteSetupItemSelected(int id, int position);
    }

    /**
     * Full rescan: checked only when the list is non-empty and every row's notification flag is
     * on.
     */
    private void setCheckedAllCheckButton() {
        setCheckedAllCheckButton(true);
    }

    /**
     * false is a shortcut: one row off means not all are on, so the scan is skipped. true scans
     * every item and stops at the first unchecked one.
     */
    private void setCheckedAllCheckButton(final boolean isChecked) {

        if (!isChecked) {
            selectAllBtn.setChecked(false);
            return;
        }

        ArrayList<RecyclerAdapterCDF.FavoriteMagazineItem> itemList = mAdapter.getDataList();

        for (final RecyclerAdapterCDF.FavoriteMagazineItem item : itemList) {
            if (!item.mIsChecked) {
                selectAllBtn.setChecked(false);
                return;
            }
        }
        // Reached only when no item is unchecked; an empty list still leaves the box unchecked.
        selectAllBtn.setChecked(!itemList.isEmpty());
    }


    private void setCheckedAllCheckButton_AutoDL() {
        setCheckedAllCheckButton_AutoDL(true);
    }

    /**
     * Same rule as setCheckedAllCheckButton, applied to the auto-download flags and the
     * auto-download select-all box.
     */
    private void setCheckedAllCheckButton_AutoDL(final boolean isChecked) {

        if (!isChecked) {
            selectAllBtn_auto_download.setChecked(false);
            return;
        }

        ArrayList<RecyclerAdapterCDF.FavoriteMagazineItem> itemList = mAdapter.getDataList();

        for (final RecyclerAdapterCDF.FavoriteMagazineItem item : itemList) {
            if (!item.mIsCheckedAutoDL) {
                selectAllBtn_auto_download.setChecked(false);
                return;
            }
        }
        selectAllBtn_auto_download.setChecked(!itemList.isEmpty());
    }


    @OnClick(R.id.magazine_favorite_checkbox_container)
    void onCheckClick(View view) {
        Timber.v("start onCheckClick()");
        // Toggled before it is read, so isChecked is the new target state, and every row that
        // differs from it is switched to match.
        selectAllBtn.toggle();
        final boolean isChecked = selectAllBtn.isChecked();
        final ArrayList<RecyclerAdapterCDF.FavoriteMagazineItem> dataList = mAdapter.getDataList();

        for (int i = 0; i < dataList.size(); i++) {
            final RecyclerAdapterCDF.FavoriteMagazineItem item = dataList.get(i);
            // Rows already in the target state are skipped, so no redundant setting write is
            // queued for them.
            if (item.mIsChecked != isChecked) {
                // The item flag is updated before the view, so a row rebound after
                // notifyItemChanged shows the new value.
                item.mIsChecked = isChecked;
                changeNotificationSetting(item, isChecked); // 非同期処理

                // リストに表示されるアイテムのみチェックボックス状態を更新
                final RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecyclerAdapterCDF.FavoriteMagazineViewHolder) {
                    (((RecyclerAdapterCDF.FavoriteMagazineViewHolder) holder)).setCheckBox(isChecked);
                } else {
                    // 表示されるアイテムでない場合はUI用スレッドでメインデータを更新
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
        Timber.v("end onCheckClick()");
    }

    @OnClick(R.id.magazine_favorite_auto_download_checkbox_container)
    void onCheckClickAutoDL(View view) {
        Timber.v("start onCheckClickAutoDL()");
        selectAllBtn_auto_download.toggle();
        final boolean isChecked = selectAllBtn_auto_download.isChecked();
        final ArrayList<RecyclerAdapterCDF.FavoriteMagazineItem> dataList = mAdapter.getDataList();

        for (int i = 0; i < dataList.size(); i++) {
            final RecyclerAdapterCDF.FavoriteMagazineItem item = dataList.get(i);
            if (item.mIsCheckedAutoDL != isChecked) {
                item.mIsCheckedAutoDL = isChecked;
                changeAutoDlSetting(item, isChecked); // 非同期処理

                // リストに表示されるアイテムのみチェックボックス状態を更新
                final RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof RecyclerAdapterCDF.FavoriteMagazineViewHolder) {
                    ((RecyclerAdapterCDF.FavoriteMagazineViewHolder) holder).setCheckBoxAutoDL(isChecked);
                } else {
                    // 表示されるアイテムでない場合はUI用スレッドでメインデータを更新
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
        Timber.v("end onCheckClickAutoDL()");
    }

    /**
     * チェックボックスを変更時に設定状態を自動的に反映させる。
     *
     * @param item 変更アイテム
     */
    void changeNotificationSetting(final RecyclerAdapterCDF.FavoriteMagazineItem item, boolean isChecked) {
        Timber.d("changeNotificationSetting(%s, %s)", item, isChecked);
        // Any still-queued notification message for this same item is replaced, so only the latest
        // state is written. Example: on, off, on in quick succession before the thread runs leaves
        // one message carrying on.
        mAsyncHandler.removeAndSendMessage(MSG_CHG_NOTIFICATION, item, isChecked);
    }

    /**
     * チェックボックスを変更時に設定状態を自動的に反映させる。
     *
     * @param item 変更アイテム
     */
    void changeAutoDlSetting(final RecyclerAdapterCDF.FavoriteMagazineItem item, boolean isChecked) {
        Timber.d("changeAutoDlSetting(%s, %s)", item, isChecked);
        mAsyncHandler.removeAndSendMessage(MSG_CHG_AUTO_DL, item, isChecked);
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment. handleMessage runs
     * on the looper of its own HandlerThread, not the UI thread, so the FavoriteManager writes
     * stay off the UI thread.
     */
    static class AsyncHandler extends Handler {

        private final WeakReference<FavoriteSetupFragment> mRef;
        private HandlerThread mAsyncHandlerThread;

        public AsyncHandler(final FavoriteSetupFragment fragment) {
            // The worker thread is named after this class's simple name, with "-Thread" appended.
            this(fragment, new HandlerThread(AsyncHandler.class.getSimpleName() + "-Thread"));
        }

        private AsyncHandler(final FavoriteSetupFragment fragment, final HandlerThread thread) {
            // The super constructor needs a running thread's Looper, and super(...) must be the
            // first statement, so the thread is started inside the static helper evaluated as its
            // argument.
            super(initHandlerThread(thread));
            mRef = new WeakReference<>(fragment);
            mAsyncHandlerThread = thread;
        }

        private static Looper initHandlerThread(final HandlerThread thread) {
            Timber.d("initHandlerThread(%s)", thread);
            thread.start();
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // a non-null Looper is returned.
            return thread.getLooper();
        }

        public void dispose() {
            Timber.d("dispose()");
            // Quits by message rather than directly, so earlier queued changes are handled first.
            sendEmptyMessage(MSG_EXIT);
        }

        public void removeAndSendMessage(
                final int what,
                final RecyclerAdapterCDF.FavoriteMagazineItem item,
                final boolean isChecked) {
            // Removes only pending messages with this what code whose obj is this same item
            // instance; other items' messages stay queued.
            removeMessages(what, item);
            // arg1 encodes the flag as 1 or 0, and arg2 is always 0.
            sendMessage(obtainMessage(what, isChecked ? 1 : 0, 0, item));
        }

        @Override
        public void handleMessage(final Message msg) {
            Timber.v("start handleMessage(%s)", msg);

            final RecyclerAdapterCDF.FavoriteMagazineItem item = (RecyclerAdapterCDF.FavoriteMagazineItem) msg.obj;
            // Any nonzero arg1 is treated as on.
            final boolean isChecked = (msg.arg1 != 0);

            switch (msg.what) {
                case MSG_CHG_NOTIFICATION:
                    doChangeNotificationSetting(item, isChecked);
                    break;

                case MSG_CHG_AUTO_DL:
                    doChangeAutoDlSetting(item, isChecked);
                    break;

                case MSG_EXIT:
                    // Quitting the looper ends the thread; messages sent after this are not
                    // delivered.
                    mAsyncHandlerThread.quit();
                    break;
            }
            Timber.v("end handleMessage()");
        }

        private void doChangeNotificationSetting(
                final RecyclerAdapterCDF.FavoriteMagazineItem item, final boolean isChecked) {
            Timber.d("doChangeNotificationSetting(%s, %s)", item, isChecked);
            // The setting is stored per magazine id, taken from the item's content id.
            final String magazineId = new ContentId(item.mContentId).getMagazineId();

            if (isChecked) {
                // 通知設定ON
                FavoriteManager.setNotificationSetting(magazineId, 1);
            } else {
                // 通知設定OFF
                FavoriteManager.setNotificationSetting(magazineId, 0);
            }

            // The save timestamp is recorded on every change, on or off.
            FavoriteManager.setLastSaveDate(magazineId, DateUtility.getTimeStamp());
        }

        private void doChangeAutoDlSetting(RecyclerAdapterCDF.FavoriteMagazineItem item, boolean isChecked) {
            Timber.d("doChangeAutoDlSetting(%s, %s)", item, isChecked);
            final String magazineId = new ContentId(item.mContentId).getMagazineId();

            if (isChecked) {
                // 自動ダウンロード設定ON
                FavoriteManager.setAutoDownloadSetting(magazineId, 1);

                // Only the ON branch registers the item's content id with FavoriteDownloadManager.
                FavoriteDownloadManager.addFavoriteDownloadsInfo(item.mContentId);
            } else {
                // 自動ダウンロード設定OFF
                FavoriteManager.setAutoDownloadSetting(magazineId, 0);
            }

            FavoriteManager.setLastSaveDate(magazineId, DateUtility.getTimeStamp());
        }
    }
}
