/*
 * Builds the account settings menu as a vertical list whose rows depend on the login and plan
 * state reported by ServiceManager and on whether DAccountManager.acid() returns a value. Each row
 * carries its own click listener, and most rows report through selectItem to the hosting activity,
 * which must implement AccountCallbacks and is captured in onAttach. The ID label row may be
 * filled in later: a background lookup posts its result to the main thread and updates the row in
 * place through mAdapter. The personalize row refreshes metadata behind a loading indicator before
 * reporting its selection. The bookshelf lock row opens a confirmation dialog that locks the
 * bookshelf and finishes all activities.
 */
package com.ixvano.dmagazine.top;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.QualifiedInfoUpdateCallback;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * Passes itself to RecyclerAdapterAF as the OnRecyclerListener, but taps are handled by each
 * item's own OnItemClickListener, so onRecyclerClicked has no body.
 */
public class AccountFragment extends BaseFragment implements OnRecyclerListener {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity cast in onAttach; while it is null, selectItem drops every event.
     */
    private AccountCallbacks mCallbacks;
    private RecyclerView mRecyclerView = null;

    /**
     * Assigned only at the end of onCreateView; the background ID lookup checks it before
     * refreshing its row, so it never touches an adapter that does not exist.
     */
    private RecyclerAdapterAF mAdapter = null;

    /**
     * Codes passed as the first argument of onAccountItemSelected to tell the host which row was
     * tapped.
     */
    public static final int CLICKED_ID_MAIL = 0;
    public static final int CLICKED_ID_POINT = 1;
    public static final int CLICKED_ID_LOGOUT = 2;
    public static final int CLICKED_ID_SERVICE = 3;
    public static final int CLICKED_ID_GIFTCODE_LOGIN = 4;
    public static final int CLICKED_ID_DIFFACCOUNT_LOGIN = 5;
    public static final int CLICKED_ID_LOGIN = 6;
    public static final int CLICKED_ID_TEST = 7;
    public static final int CLICKED_ID_LOCK_BOOKSHELF = 8;
    public static final int CLICKED_ID_PERSONALIZE = 9;

    // プログレスダイアログ
    ProgressDialog _progressDialog;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AccountFragment newInstance(int sectionNumber) {
        // Keeps the section number in the arguments bundle, which the framework restores when it
        // re-creates the fragment.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, needed so the framework can re-create the fragment from its
     * class.
     */
    public AccountFragment() {
    }

    /**
     * Rows are appended in a fixed order: ID label, mail link, point link, personalize reset,
     * bookshelf lock, other-account login, login or logout, code login, service link. Every row is
     * conditional except the login/logout row, which always appears in exactly one of its two
     * forms.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);

        // Captured for the async ID callback, which re-checks it because getActivity() returns
        // null once the fragment is detached.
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

        ArrayList<RecyclerAdapterAF.Item> items = new ArrayList<>();

        // True only when acid() returns non-null; it gates the mail, point and service rows below.
        boolean isDpoint = false;
        DAccountManager dAccountManager = DAccountManager.getInstance();
        if (dAccountManager.acid() != null) {
            isDpoint = true;
        }

        ServiceManager serviceManager = ServiceManager.getInstance();
        //未ログインの場合非表示
        if (!serviceManager.isNotLoggedIn(AccountType.MAIN)) {
            // The label row is added at once with empty text so its index is fixed; items is empty
            // here, so pos is always 0, and the later notifyItemChanged(0) redraws this row.
            RecyclerAdapterAF.DocomoIdLabelItem item = new RecyclerAdapterAF.DocomoIdLabelItem("", "", (View) -> { });
            int pos = items.size();
            items.add(item);
            String docomoId;
            // ゲスト（is無い）の場合
            if (serviceManager.isBizAccount(serviceManager.getServiceId(AccountType.SUB))) {
                // When the SUB service ID counts as a biz account, only the temporary logging-in
                // text is shown and the right-side text stays empty.
                item._itemName = con.getString(R.string.text_account_temp_Logging_in);
            } else {
                // A cached ID fills the row synchronously; null starts a one-off background fetch
                // instead.
                docomoId = DAccountManager.getInstance().getDocomoId();
                if (docomoId == null) {
                    // IS＋DPay
                    ExecutorService exec = Executors.newSingleThreadExecutor();
                    // A single-thread executor runs getDPointInfo off the main thread; shutdown
                    // right after execute still lets the queued task run, then releases the
                    // thread.
                    exec.execute(() -> {
                        DAccountManager.getInstance().getDPointInfo((profileMap, errorType) -> {
                            // これを呼んだフラグメント（this）が生きている（まだ画面遷移していない何か別の画面になっている可能性もあるためviewで判断）かつ
                            // そのフラグメントが保持しているアダプター（this.mAdapter）がそのまま生きている（端末アプリ再起動や fore-back のくり返しなどで古くなっている可能性もあるため）場合
                            MainHandler.post(() -> {
                                // item is the same object stored in items at pos, so setting its
                                // fields and notifying pos is enough to redraw it.
                                if (this.getView() != null && con != null && mAdapter != null) {

                                    // A null map or a missing ID entry shows the login-failed
                                    // text; in either case the right-side text becomes the
                                    // logging-in label.
                                    if (profileMap == null || profileMap.get("docomo_id") == null) {
                                        item._itemName = con.getString(R.string.text_account_login_failed);
                                    } else {
                                        item._itemName = profileMap.get("docomo_id");
                                    }

                                    item.mItemRightText = con.getString(R.string.text_account_Logging_in);
                                    mAdapter.notifyItemChanged(pos);
                                }
                            });
                        });
                    });
                    exec.shutdown();
                } else {
                    // No refresh is needed here, because the adapter is built later in this method
                    // from these same fields.
                    item._itemName = docomoId;
                    item.mItemRightText = con.getString(R.string.text_account_Logging_in);
                }
            }
        }

        // Mail and point links are shown only when isDpoint is set.
        if (isDpoint) {
            items.add(new RecyclerAdapterAF.LinkItem(con.getString(R.string.text_account_cell2),
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(CLICKED_ID_MAIL, 0);
                        }
                    }));
        }

        if (isDpoint) {
            items.add(new RecyclerAdapterAF.LinkItem(con.getString(R.string.text_account_cell3),
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(CLICKED_ID_POINT, 0);
                        }
                    }));
        }

        // パーソナライズ確認・リセット部
        String mainServiceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        Timber.d("onCreateView() mainServiceId(%s), sub(%s)", mainServiceId, ServiceManager.getInstance().getServiceId(AccountType.SUB));
        // The personalize reset row appears for contract-plan or free-plan accounts; isDataExist,
        // read from the selection holder for the MAIN account ID, is handed to the item as its
        // second argument.
        if (ServiceManager.getInstance().isContractPlanAccount()
                || ServiceManager.getInstance().isFreePlanAccount()) {
            // パーソナライズデータ有無確認
            String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            boolean isDataExist = PersonalizeSelectedHolder.getInstance(accountId).hasData();

            items.add(new RecyclerAdapterAF.LinkItem(con.getString(R.string.text_account_personalize_resetting),
                    isDataExist,
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            // When offline, a page-fetch error is shown and no update or indicator
                            // is started.
                            if (!Reachability.isNetworkingAvailable()) {
                                showErrorDialog(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_page_get, null));
                                return;
                            }
                            // The indicator starts before the metadata update and stops in
                            // onUpdateFinished whatever the result, so every outcome clears it.
                            final ProgressDialogManager progressDialog = new ProgressDialogManager();
                            progressDialog.startLoadingIndicator();
                            MetadataManager.getInstance().executeUpdateMetadata(
                                    false,
                                    true,
                                    new QualifiedInfoUpdateCallback() {
                                        @Override
                                        public void onDownloadStart() { };

                                        @Override
                                        public void onUpdateFinished(QualifiedInfoUpdateCallback.UpdateResult result, MwException e) {
                                            progressDialog.stopLoadingIndicator();
                                            // SUCCESS and NOT_MODIFIED both report
                                            // CLICKED_ID_PERSONALIZE; any other result shows the
                                            // update-failed dialog with ErrorNo.NO_2006. Both
                                            // paths go through MainHandler so the UI work runs on
                                            // the main thread.
                                            if (result == QualifiedInfoUpdateCallback.UpdateResult.SUCCESS
                                                    || result == QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED) {
                                                MainHandler.post(() -> selectItem(CLICKED_ID_PERSONALIZE, 0) );
                                            } else {
                                                MainHandler.post(() -> showErrorDialog(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.msg_metadata_update_failed, ErrorNo.NO_2006)));
                                            }
                                            return;
                                        }
                                    });
                        }
                    }));
        }

        // The bookshelf lock row appears only outside the magazine app type and when the MAIN
        // service ID has a subscription contract; it starts from the current lock flag, and a tap
        // opens showBookshelfLockDialog.
        if(!ServiceManager.getInstance().isAppTypeMagazine() && ServiceManager.getInstance().isDAccountSubscriptionContract(mainServiceId)){
            //left2レイアウトをセット
            items.add(new RecyclerAdapterAF.LabelItem(
                    con.getString(R.string.text_account_lock_bookshelf),
                    BehaviorManager.isBookshelfLocked(),
                    this::showBookshelfLockDialog
            ));
        }

        // The other-account login row is offered only while MAIN is logged in.
        if(!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
            items.add(new RecyclerAdapterAF.LabelItem(con.getString(R.string.text_account_diff_login),
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(CLICKED_ID_DIFFACCOUNT_LOGIN, 0);
                        }
                    }));
        }

        // Exactly one of login or logout is added, chosen by the MAIN login state.
        if(ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)){
            //left2レイアウトをセット
            items.add(new RecyclerAdapterAF.LabelItem(con.getString(R.string.text_account_login),
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(CLICKED_ID_LOGIN, 0);
                        }
                    }));
        }else{
            //left2レイアウトをセット
            items.add(new RecyclerAdapterAF.LabelItem(con.getString(R.string.text_account_cell4),
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(CLICKED_ID_LOGOUT, 0);
                        }
                    }));
        }

        // The code login row needs the magazine app type plus either a free plan or no SUB login.
        if(ServiceManager.getInstance().isAppTypeMagazine() && (ServiceManager.getInstance().isFreePlanAccount()
                || ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB)) )
        {

            items.add(new RecyclerAdapterAF.LabelItem(con.getString(R.string.text_account_code),
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(CLICKED_ID_GIFTCODE_LOGIN, 0);
                        }
                    }));
        }

        // The service link needs both isDpoint and the magazine app type.
        if(isDpoint && ServiceManager.getInstance().isAppTypeMagazine()){
            //left2レイアウトをセット
            items.add(new RecyclerAdapterAF.LinkItem(con.getString(R.string.text_account_cell5),
                    new RecyclerAdapterAF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(CLICKED_ID_SERVICE, 0);
                        }
                    }));
        }

        // Built only after every row is added; the async ID callback uses this field to refresh
        // row pos.
        mAdapter = new RecyclerAdapterAF(this.getActivity(), items, this);
        mRecyclerView.setAdapter(mAdapter);

        // Lets the root view take focus at once, even in touch mode.
        v.setFocusableInTouchMode(true);
        v.requestFocus();

        return v;
    }

    /**
     * Shows a non-cancelable message whose OK button only dismisses it; the dialog is built on
     * getActivity(), and the application context is used only for the button label.
     */
    private void showErrorDialog(String msg)
    {
        // 汎用エラー表示
        Context context = ContextUtility.getContext();
        CommonDialogBuilder.instance(getActivity())
                .setMessage(msg)
                .setPositiveButton(context.getString(jp.ixrivo.app.R.string.btn_ok), (dialog, which) -> {

                })
                .setCancelable(false)
                .show();
    }

    /**
     * Runs through the pausable post handler and shows the dialog on the current top activity, not
     * on this fragment's own activity. When the bookshelf is already locked, nothing is shown, so
     * this row never unlocks it. v is the tapped row view.
     */
    private void showBookshelfLockDialog(final View v){
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            final FragmentActivity activity =
                    ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            if (!BehaviorManager.isBookshelfLocked()) {
                final DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the lock is set, the tapped row turns gray, the start tab
                        // state is chosen by app type, and only then are all activities finished.
                        BehaviorManager.setBookshelfLocked(true);
                        v.setBackgroundColor(ContextUtility.getColor(R.color.menu_background_gray));
                        // アプリ種別に応じた初期タブを設定してから全画面を閉じる
                        if(ServiceManager.getInstance().isAppTypeMagazine()) {
                            TopViewRelation.setState("TabID=10-00");
                        }else{
                            TopViewRelation.setState("TabID=20-00");
                        }
                        ActivityLifecycleUtility.getInstance().finishAllActivity(true);
                    }
                };
                CommonDialogBuilder.instance(activity)
                        .setTitle("")
                        .setMessage(R.string.bookshelf_lock_confirm)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, l)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement AccountCallbacks, rethrowing with a
        // clearer message.
        try {
            // コールバックのインターフェースとしてのActivityを取得するようにします
            mCallbacks = (AccountCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement AccountCallbacks.");
        }
    }

    /**
     * 選択されたアイテムを通知します。
     */
    private void selectItem(int position, int subPosition) {
        // Events are dropped silently while no host is attached.
        if (null != mCallbacks) {
            // クリックされたポジションを通知します。
            mCallbacks.onAccountItemSelected(position, subPosition);
        }
    }

    @Override
    public void onRecyclerClicked(View v, int position) {
        // クリック処理は各アイテムのOnItemClickListenerで行う
    }

    /**
     * Implemented by the host activity: position receives a CLICKED_ID_* code and actionId the
     * sub-position, which this fragment always sends as 0.
     */
    public interface AccountCallbacks {
        void onAccountItemSelected(int position, int actionId);
    }

}
