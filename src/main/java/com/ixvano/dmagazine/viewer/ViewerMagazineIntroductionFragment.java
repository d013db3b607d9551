/*
 * Builds the magazine introduction screen inside the viewer. The screen has a favorite toggle,
 * back-key handling, and a vertical list. The list holds a summary row with a download button, a
 * description with a table of contents, and back-number rows grouped by related category.
 * onCreateView picks one of two layouts from the service type and the favorite plan switch, binds
 * views through ButterKnife, then fills RecyclerAdapterMIF with items built from the content's
 * Metadata3x. Most user actions go to the host activity through the OnFragmentInteractionListener
 * captured in onAttach; a back-number tap instead finishes the activity and opens that content
 * through ViewerManager. The bindings kept in mUnbinder are released in onDestroyView.
 */
package com.ixvano.dmagazine.viewer;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.top.MagazineIntroductionInfoList;
import com.ixvano.dmagazine.top.MagazineRelatedInfo;
import com.ixvano.dmagazine.top.OnRecyclerListener;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

/**
 * Implements OnRecyclerListener so RecyclerAdapterMIF can report row clicks here; they are then
 * forwarded to the host unchanged.
 */
public class ViewerMagazineIntroductionFragment extends Fragment implements OnRecyclerListener {

    private RecyclerAdapterMIF mAdapter = null;
    /**
     * Kept in a field because the detail item's collapse callback scrolls it back to the first
     * row.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Both favorite views are assigned only when the standard layout is inflated; with the preview
     * layout they stay null.
     */
    private ViewGroup mFavoriteLayout;
    private ToggleButton mFavoriteButton;
    private Unbinder mUnbinder;

    /**
     * The back key and the bound header button both report this ID, so the host receives the same
     * call for either.
     */
    public static final int CLICKED_ID_BACK = 0;
    private static final String ARG_CONTENT_ID = "contentId";
    private OnFragmentInteractionListener mListener;
    /**
     * Set by newInstance; null after the system recreates the fragment, in which case onCreateView
     * reloads it from TopViewRelation by content ID.
     */
    private MagazineIntroductionInfoList mIntroductionInfoList;

    /**
     * Free-space requirement used when the metadata gives no size: 100 × 1024 × 1024 = 104,857,600
     * bytes.
     */
    private static final long EMPTY_CAPACITY_SIZE = 100 * 0x400 * 0x400; // 100MB

    /**
     * Host callbacks; the host activity must implement this interface or onAttach throws.
     */
    public interface OnFragmentInteractionListener {
        // 本の紹介画面、お気に入りボタン押下処理
        void onViewerMagazineIntroductionFavoriteChecked(CompoundButton button, boolean isChecked);
        // 本の紹介画面、項目選択処理
        void onViewerMagazineIntroductionItemSelected(int id, int detail);
        // 本の紹介画面、リスト項目選択処理
        void onHolderItemSelected(int id, int position);

        void onFragmentInteraction(Uri uri);
    }

    public ViewerMagazineIntroductionFragment() {
        // Required empty public constructor
    }

        /**
         * インスタンスを作成
         *
         * @param contentId    コンテントID
         * @return インスタンス
         */
    public static ViewerMagazineIntroductionFragment newInstance(String contentId,MagazineIntroductionInfoList introductionInfoList) {
        ViewerMagazineIntroductionFragment fragment = new ViewerMagazineIntroductionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentId);
        fragment.setArguments(args);
        // Kept only in the field, not in the arguments Bundle, so onCreateView looks it up again by
        // content ID when the fragment is recreated.
        fragment.mIntroductionInfoList = introductionInfoList;

        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater             inflater,
            ViewGroup                  container,
            Bundle                     savedInstanceState)
    {
        // The fragment must be created through newInstance, which always stores the content ID;
        // without arguments this line throws NullPointerException.
        final String contentId = getArguments().getString(ARG_CONTENT_ID);

        ServiceType serviceType = ServiceManager.getInstance().getServiceType();

        // プレビュー中なら お気に入り機能のレイアウトが異なる
        PlanSwitch planFavorite = BehaviorManager.getPlanSwitchWithKey("favorite");
        View view;
        // The preview layout is used only when the service is PREVIEW and the favorite switch is
        // neither ON nor OFF; every other case takes the standard layout.
        if (serviceType != ServiceType.PREVIEW || planFavorite == PlanSwitch.ON || planFavorite == PlanSwitch.OFF) {
            view = inflater.inflate(R.layout.fragment_viewer_magazine_introduction, container, false);

            // Binding must happen before mRecyclerView is used below, in either branch; the
            // returned Unbinder is released in onDestroyView.
            mUnbinder = ButterKnife.bind(this, view);

            // お気に入りレイアウト
            mFavoriteLayout = view.findViewById(R.id.layout_viewer_magazine_introduction_favorite);
            mFavoriteButton = view.findViewById(R.id.toggle_fragment_viewer_magazine_introduction_favorite);

            // プランスイッチがON/OFF以外の場合、MOOKの場合はお気に入りレイアウト非表示
            if ((planFavorite == PlanSwitch.ON || planFavorite == PlanSwitch.OFF)
                    && !MetadataManager.getInstance().isMookContent(contentId))
            {
                // The stored state is applied before the listener is attached, so restoring a
                // saved favorite does not notify the host as if the user had toggled it.
                setFavoriteChecked(contentId);  // お気に入り初期状態設定
                mFavoriteButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        // お気に入り登録可上限を超えている場合のダイアログ
                        if (FavoriteUtility.getFavoriteCount() <  FavoriteManager.getMaxNumOfFavorite()) {
                            checkFavorite(buttonView, isChecked);
                        } else {
                            // Reverting the check fires this same listener again with isChecked
                            // false, which forwards an unchecked notification to the host through
                            // checkFavorite.
                            buttonView.setChecked(false);
                            CommonDialogBuilder.instance(getActivity())
                                    .setMessage(R.string.over_favite_register_dialog_message)
                                    .setPositiveButton(R.string.btn_ok, null)
                                    .setCancelable(false)
                                    .show();
                        }
                    } else {
                        checkFavorite(buttonView, isChecked);
                    }
                });
                // layoutクリックイベント設定
                // レイアウトのタップをToggleButtonに委譲
                mFavoriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Timber.d("ViewerMagazineIntroductionFragment onClick");
                        // The switch is read again at tap time rather than captured when the
                        // layout was built; only ON toggles the button, and OFF shows the
                        // disabled-feature message instead.
                        if (BehaviorManager.getPlanSwitchWithKey("favorite") == PlanSwitch.ON) {
                            if (mFavoriteButton != null) {
                                mFavoriteButton.setChecked(!mFavoriteButton.isChecked());
                            }
                        } else {
                            // 押下時:抑止対応
                            CommonDialogBuilder.instance(ViewerMagazineIntroductionFragment.this.getActivity())
                                    .setMessage(BehaviorManager.getMessageForOffSwitch("favorite"))
                                    .setPositiveButton(R.string.btn_ok, null)
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                });
            } else {
                // お気に入り非表示
                mFavoriteLayout.setVisibility(View.GONE);
            }
        } else {
            // プレビュー時
            view = inflater.inflate(R.layout.fragment_viewer_magazine_introduction_preview, container, false);
            mUnbinder = ButterKnife.bind(this, view);
        }

        // キー監視
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events; otherwise the back
        // key would never reach this listener.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP triggers the back action, and returning true marks that event as
                // handled; other keys fall through.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    selectItem(CLICKED_ID_BACK, 0); // Back
                    return true;
                }
                return false;
            }
        });

        // リサイクラービュー
        mLayoutManager = new PreLoadLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mLayoutManager);
        // Fixed size lets the list skip re-measuring itself when rows change, and a cache of 4
        // keeps that many offscreen rows bound.
        mRecyclerView.setHasFixedSize(true);

        DividerItemDecoration divider = new DividerItemDecoration(getActivity());
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setItemViewCacheSize(4);

        // リサイクラーアダプター作成
        ArrayList<RecyclerAdapterMIF.Item> itemList = new ArrayList<>();
        // 本の紹介 情報
        if (mIntroductionInfoList == null) {
            // Reached when the fragment was recreated or was given a null list.
            mIntroductionInfoList = TopViewRelation.getIntroductionList(contentId);
        }
        Metadata3x metadata3x = mIntroductionInfoList.getContentInfo();

        final ServiceManager.EpubType epubType;
        String epubTyepName = metadata3x.getEpubType();
        // A metadata epub type that is null, empty or "0" falls back to the type DownloadUtility
        // reports as available for this content.
        if (epubTyepName != null && !epubTyepName.isEmpty() && !epubTyepName.equals("0")) {
            epubType = ServiceManager.EpubType.toEpubType(epubTyepName);
        } else {
            epubType = DownloadUtility.getAvailableEpubType(contentId);
        }

        // サイズ情報
        // プレビュー時はサイズ情報無し
        float sizeKB = 0.0f;
        if (serviceType != ServiceType.PREVIEW) {
            // The displayed size and the free-space check both follow the epub type: getSizeI for
            // JPEG, getSizeP otherwise. Both are treated as kilobytes.
            if (epubType == ServiceManager.EpubType.JPEG) { // jpeg優先タイプ
                sizeKB = metadata3x.getSizeI();
            } else {
                sizeKB = metadata3x.getSizeP();
            }
        }

        String sizeText;
        // A zero or negative size shows a dash. Otherwise kilobytes become megabytes with two
        // decimals, so 1536 KB gives "1.50". Locale.US keeps a period as the separator.
        if (sizeKB <= 0.0f) {
            sizeText = "- ";
        } else {
            sizeText = String.format(Locale.US, "%.2f", sizeKB / 1024.0f); // sizeKB -> MB
        }
        String sizeStr = ContextUtility.getContext().getString(R.string.text_magazine_introduction_file_size, sizeText);

        // 配信期間String
        String timeStr = ContextUtility.getContext().getString(R.string.text_magazine_introduction_delivery_start)
                + " (" + metadata3x.getStartDate().substring(0, 10).replace("-", "/") + ")";
        // As with the start date, the stop date must have at least 10 characters; only the first
        // 10 are kept and each dash becomes a slash.
        String timeStr1 = ContextUtility.getContext().getString(R.string.text_magazine_introduction_delivery_end)
                + " (" + metadata3x.getStopDate().substring(0, 10).replace("-", "/") + ")";
        // Final copy of the size so the download callback can capture it.
        final float fileSize = sizeKB;
        itemList.add(new RecyclerAdapterMIF.ViewerIntroductionItem(metadata3x.getContentId(), metadata3x.getName(), sizeStr, timeStr, timeStr1, new RecyclerAdapterMIF.OnIntroductionItemClickListener() {
            @Override
            public void onItemClicked(View view2) {
            }

            @Override
            public void onMagazineClicked(View view2) {
            }

            @Override
            public void onButtonClicked(View view2) {
            }

            @Override
            public void onDownloadClicked(final View view2) {
                Timber.d("onDownloadClicked: called.");

                // download bytes 簡易
                long downLoadBytes;
                if (fileSize > 0) {
                    // The estimate drops any fractional kilobyte and doubles the archive size. For
                    // example, 2048.7 KB gives 2048 × 1024 × 2 = 4,194,304 bytes of required free
                    // space.
                    downLoadBytes = ((long)fileSize * 1024L) * 2L; // bytes
                } else {
                    downLoadBytes = EMPTY_CAPACITY_SIZE;
                }
                long civilSpace = StorageUtility.getUsableSpace();

                Timber.d("onDownloadClicked: capacity, free = %d, %d", downLoadBytes, civilSpace);

                // Too little usable storage shows the capacity error with error number 2007 and
                // starts nothing; the button stays enabled so the user can retry after freeing
                // space.
                if (downLoadBytes > civilSpace) {
                    CommonDialogBuilder.instance(ViewerMagazineIntroductionFragment.this.getActivity())
                            .setTitle("")
                            .setMessage(MwDialogMessage.dialogMsg(R.string.capacity_over, ErrorNo.NO_2007))
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 何もしない
                                }

                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // ダウンロード開始
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs on the shared thread pool so the request is queued off the main
                            // thread. It always uses Wi-Fi, the US_FIFO queue and the whole
                            // archive, with the magazine name in the notification. The button is
                            // disabled only after a request has started.
                            ContentUtility.downloadArchive(
                                    contentId,
                                    epubType,
                                    DownloadQueue.QueueType.US_FIFO,
                                    DownloadRequest.NetworkType.WIFI,
                                    DownloadRequest.ArchiveType.ARCHIVE_ALL,
                                    new DownloadRequest.Notification(metadata3x.getName()));
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // 連打対応
                    view2.setEnabled(false);
                }
            }
        }));
        // ヘッダー heading text : 本の紹介
        String headingStr = ContextUtility.getContext().getString(R.string.text_magazine_introduction_detail);
        // The header is added second, so the summary is always row 0, this heading row 1 and the
        // detail item row 2.
        itemList.add(new RecyclerAdapterMIF.HeaderItem(headingStr, new RecyclerAdapterMIF.OnItemClickListener() {
            @Override
            public void onItemClicked(View view2) {
            }
        }));
        int itemCount = itemList.size();

        // 詳細 section
        StringBuilder sb = new StringBuilder();
        sb.append(metadata3x.getDesc2());
        // In preview the description is shown alone. Otherwise a table of contents is appended
        // when the content info cache lists article numbers.
        if (ServiceManager.getInstance().getServiceType() != ServiceType.PREVIEW) {
            ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(metadata3x.getContentId());
            ContentInfo info = null;
            if (contentInfoCache != null) {
                info = contentInfoCache.mContentInfo;
            }
            if (info != null) {
                // 段落記事情報
                if (info.mArticleNo != null && !info.mArticleNo.isEmpty()) {
                    sb.append("\n\n").append(ContextUtility.getContext().getString(R.string.text_magazine_introduction_toc_title)).append("\n");
                    for (String articleNo : info.mArticleNo) {
                        // Article numbers with no entry in the cache's map are skipped, but the
                        // table-of-contents title is still added whenever the list is non-empty.
                        ArticleNoInfo articleNoInfo = contentInfoCache.mArticleNoInfoMap.get(articleNo);
                        if (articleNoInfo != null) {
                            sb.append((char)0x30FB).append(articleNoInfo.mName).append("\n");
                        }
                    }
                }
            }
        }
        itemList.add(new RecyclerAdapterMIF.DetailItem(metadata3x.getContentId(), sb.toString(),new RecyclerAdapterMIF.OnDetailItemClickListener() {
            @Override
            public void onItemClicked(View view2) {
            }

            @Override
            public void onDetailClicked(View view, boolean isOpen) {
                // Collapsing the detail scrolls back to row 0, the summary.
                if (!isOpen) {
                    mLayoutManager.scrollToPosition(0);
                }
            }
        }));

        // 同カテゴリ箇所 section
        List<MagazineRelatedInfo> relatedInfoList = TopViewRelation.getIntroductionList(contentId).getRelatedInfoList();
        // Related info is fetched again from TopViewRelation by content ID, not from
        // mIntroductionInfoList. metadataList collects every back number already listed so later
        // groups skip it.
        List<Metadata3x> metadataList = new ArrayList<>();
        for (MagazineRelatedInfo relatedInfo : relatedInfoList) {
            boolean flag = false;
            // ヘッダー
            itemList.add(new RecyclerAdapterMIF.HeaderItem(relatedInfo.getName(), new RecyclerAdapterMIF.OnItemClickListener() {
                @Override
                public void onItemClicked(View view2) {
                }
            }));

            // バックナンバー
            List<Metadata3x> magaList = relatedInfo.getList();
            for (final Metadata3x ma : magaList) {
                // Duplicates are skipped only across groups, because a group's entries join
                // metadataList after its loop ends; matching uses Metadata3x.equals.
                if (metadataList.contains(ma)) {
                    continue;
                }
                String date = formatDelivery(ma.getStartDate(), ma.getStopDate());
                itemList.add(new RecyclerAdapterMIF.BackNumberMagazineItem(ma.getContentId(), ma.getName(), date, new RecyclerAdapterMIF.OnItemClickListener() {
                    @Override
                    public void onItemClicked(View view2) {
                        openContent(ma.getContentId());
                    }
                }));
                flag = true;
            }

            // A group that added no back number leaves its header as the last item at this point,
            // so that header is removed.
            if (!flag) {
                // エントリーがない時は見出しを削除
                // remove last row : 見出しのみの場合
                itemList.remove(itemList.size() - 1);
            }

            // 重複除外用
            metadataList.addAll(magaList);
        }

        // The fragment itself is passed as the OnRecyclerListener for row clicks.
        mAdapter = new RecyclerAdapterMIF(getActivity(), itemList, this);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    /**
     *                  コンテントを開く
     * @param contentId  コンテントID
     */
    private void openContent(String contentId) {
        // A detached fragment has no activity, and the tap is then ignored.
        FragmentActivity activity = getActivity();
        Timber.d("openContent: contentId=%s, activity=%s", contentId, activity);
        if (activity != null) {
            // The viewer activity reports RESULT_OK and finishes before the chosen content is
            // opened through ViewerManager with that same activity.
            activity.setResult(FragmentActivity.RESULT_OK);

            activity.finish();

            ViewerManager.openContent(contentId, "30_000020", activity);
        }
    }

    /**
     * Builds a label of the form "<period text> (start - stop)". Both dates need at least 10
     * characters; only the first 10 are kept, with dashes replaced by slashes.
     */
    String formatDelivery(String startDate, String stopDate) {
        StringBuilder sb = new StringBuilder();
        sb.append(ContextUtility.getContext().getString(R.string.text_magazine_introduction_delivery_period))
                .append(" (")
                .append(startDate.substring(0, 10).replace("-", "/"))
                .append(" - ")
                .append(stopDate.substring(0, 10).replace("-", "/"))
                .append(")");
        return sb.toString();
    }

    /**
     * お気に入り設定に合わせてお気に入りボタンの状態を設定する
     * @param contentId String
     */
    public void setFavoriteChecked(String contentId) {
        // The setting is looked up by the first 9 characters of the content ID, so the ID must
        // have at least 9; a stored value of 1 means favorite. Call only after the standard layout
        // has set mFavoriteButton.
        boolean isFavorite = FavoriteManager.getFavoriteSetting(contentId.substring(0, 9)) == 1;
        // お気に入りの場合は、チェック状態にする
        if (isFavorite) {
            mFavoriteButton.setChecked(true);
        } else {
            mFavoriteButton.setChecked(false);
        }

        // プランスイッチがOFFの場合は常にチェック外し
        if (BehaviorManager.getPlanSwitchWithKey("favorite") == PlanSwitch.OFF) {
            // An OFF switch overrides the stored setting and always shows the button unchecked.
            mFavoriteButton.setChecked(false);
        }
    }

    // お気に入りボタン状態変更イベント通知
    private void checkFavorite(CompoundButton buttonView, boolean isChecked) {
        // With no host attached the change is dropped; the listener is set in onAttach.
        if (mListener != null) {
            mListener.onViewerMagazineIntroductionFavoriteChecked(buttonView, isChecked);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                                         + " must implement OnFragmentInteractionListener");
        }
    }

    @OnClick(R.id.button_fragment_viewer_magazine_introduction_1)
    void onClick() {
        // Sends ID 0, the same as CLICKED_ID_BACK, so the host treats this button like the back
        // key.
        ViewerMagazineIntroductionFragment.this.selectItem(0, 0);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the ButterKnife bindings, nulling mRecyclerView and the button listener;
        // mUnbinder is set in both layout branches of onCreateView.
        mUnbinder.unbind();
    }

    // Fragment処理
    private void selectItem(int id, int detail)
    {
        if (mListener != null) {
            mListener.onViewerMagazineIntroductionItemSelected(id, detail);
        }
    }

    // リストアイテム処理
    @Override
    public void onRecyclerClicked(View v, int position) {
        // The clicked view's resource ID and the row position go to the host unchanged.
        selectHolderItem(v.getId(), position);
    }

    private void selectHolderItem(int id, int position) {
        if (mListener != null) {
            mListener.onHolderItemSelected(id, position);
        }
    }

    /**
     * Filled by ButterKnife.bind in onCreateView and nulled in onDestroyView, so it is valid only
     * while the view exists.
     */
    @BindView(R.id.recycler_view_viewer_magazine_introduction01)
    RecyclerView mRecyclerView;

}
