/*
 * Builds a magazine introduction list for one content ID taken from the fragment arguments.
 * onCreateView first wires an optional favorite toggle found in the action bar's custom view. It
 * then checks that the content is still in delivery and that TopViewRelation supplies its
 * metadata; otherwise an error dialog closes the activity. Next it adds, in display order, the
 * introduction item with size, dates and open and download actions. A detail header and
 * description follow, then a header with back-number rows for each related group. Favorite changes
 * and row clicks go to the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener.
 */
package com.ixvano.dmagazine.top;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.BackNumberMagazineItem;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.DetailItem;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.HeaderItem;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.IntroductionItem;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.Item;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.OnDetailItemClickListener;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.OnIntroductionItemClickListener;
import com.ixvano.dmagazine.top.RecyclerAdapterMIF.OnItemClickListener;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

/**
 * Fragment for one magazine's introduction; it passes itself to RecyclerAdapterMIF as the
 * OnRecyclerListener so that row clicks reach the host.
 */
@SuppressWarnings("unused")
public class MagazineIntroductionFragment extends Fragment implements OnRecyclerListener {

    // ---------------------------------
    // Constants
    // ---------------------------------

    private static final String ARG_CONTENT_ID = "Content-ID";

    /**
     * Space demanded before a download when the file size is zero or unknown: 100 * 1024 * 1024 =
     * 104,857,600 bytes.
     */
    private static final long EMPTY_CAPACITY_SIZE = 100 * 1024 * 1024;  // 100MB

    // ---------------------------------
    // Classes
    // ---------------------------------

    public interface OnFragmentInteractionListener {
        /**
         * Receives the clicked view's id and adapter position, forwarded from onRecyclerClicked
         * through selectHolderItem.
         */
        void onHolderItemSelected(int id, int position);
        /**
         * Receives every accepted favorite change; when registering would exceed the maximum, the
         * toggle is reverted and this is not called.
         */
        void onMagazineIntroductionFavoriteChecked(CompoundButton buttonView, boolean isChecked);
        /**
         * Only reached through onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }

    // ---------------------------------
    // Fields
    // ---------------------------------

    // external listener
    private OnFragmentInteractionListener mListener;

    // binding
    private Unbinder mUnbinder;

    // view
    @BindView(R.id.recycler_view_magazine_introduction01)
    RecyclerView mRecyclerView;

    // recycler view
    private RecyclerAdapterMIF mAdapter = null;
    /**
     * Kept as a field so that the detail item's click handler can scroll the list back to position
     * 0.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Looked up in the action bar's custom view rather than the fragment layout, so it stays null
     * when that view lacks the layout or the favorite branch is not entered.
     */
    private ViewGroup mFavoriteLayout;
    private ToggleButton mFavoriteButton;

    // ---------------------------------
    // Constructors
    // ---------------------------------

    public MagazineIntroductionFragment() {
    }

    /**
     * @param contentId Content-ID of the magazine to introduce.
     * @return A new instance of fragment MagazineIntroductionFragment.
     */
    public static MagazineIntroductionFragment newInstance(String contentId) {
        // The content ID travels in the arguments Bundle so that onCreateView can read it again
        // after the fragment is recreated.
        MagazineIntroductionFragment fragment = new MagazineIntroductionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    // ---------------------------------
    // Override Methods
    // ---------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView: called.");
        String contentId = getArguments().getString(ARG_CONTENT_ID);

        // View
        View rootView = inflater.inflate(R.layout.fragment_magazine_introduction, container, false);

        // Bind the view
        mUnbinder = ButterKnife.bind(this, rootView);

        // The cast requires an AppCompatActivity host with a support action bar whose custom view
        // is set; otherwise this line throws.
        View actionbarLayout = ((AppCompatActivity)getActivity()).getSupportActionBar().getCustomView();
        ContentId mw3xContentId = new ContentId(contentId);

        Context context = getActivity();
        ServiceType serviceType = ServiceManager.getInstance().getServiceType();
        PlanSwitch favoriteSwitch = BehaviorManager.getPlanSwitchWithKey("favorite");
        // The favorite wiring is skipped only in PREVIEW service when the favorite switch is
        // neither ON nor OFF; in every other case the action-bar views are looked up.
        if ((serviceType != ServiceType.PREVIEW) || (favoriteSwitch == PlanSwitch.ON) || (favoriteSwitch == PlanSwitch.OFF)) {
            mFavoriteLayout = actionbarLayout.findViewById(R.id.layout_fragment_magazine_introduction_favorite);
            mFavoriteButton = actionbarLayout.findViewById(R.id.toggle_fragment_magazine_introduction_favorite);
            // An action bar without the favorite layout leaves the feature unwired, and
            // mFavoriteButton may also be null.
            if (mFavoriteLayout == null) {
                // do nothing
            } else {
                // hide the favorite icon for mook content or when the favorite switch is unavailable
                if (((favoriteSwitch != PlanSwitch.ON) && (favoriteSwitch != PlanSwitch.OFF))
                        || MetadataManager.getInstance().isMookContent(contentId)) {
                    // The icon is hidden when the plan switch gives no ON/OFF state or the content
                    // is mook content.
                    mFavoriteLayout.setVisibility(View.GONE);
                } else {
                    // The initial state is set before the listener is attached, so restoring it
                    // does not fire onCheckedChanged or notify the host.
                    setFavoriteChecked(contentId);
                    mFavoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                            if (isChecked) {
                                // check free entry limit
                                int currentFavoriteCount = FavoriteUtility.getFavoriteCount();
                                int maxFavoriteCount = FavoriteManager.getMaxNumOfFavorite();
                                if (currentFavoriteCount < maxFavoriteCount) {
                                    checkFavorite(buttonView, isChecked);
                                } else {
                                    // ignore user operation.
                                    buttonView.setOnCheckedChangeListener(null);
                                    buttonView.setChecked(false);
                                    buttonView.setOnCheckedChangeListener(this);
                                    CommonDialogBuilder.instance(getActivity())
                                                       .setMessage(R.string.over_favite_register_dialog_message)
                                                       .setPositiveButton(R.string.btn_ok, null)
                                                       .setCancelable(false)
                                                       .show();
                                }
                            } else {
                                // any entry can be deregistered.
                                checkFavorite(buttonView, isChecked);
                            }
                        }
                    });

                    // Taps on the surrounding layout flip the toggle only when the switch is ON,
                    // and that flip runs the onCheckedChanged logic above. Any other switch state
                    // shows the off-switch message instead.
                    mFavoriteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Timber.d("MagazineIntroductionFragment onClick");
                            PlanSwitch mSwitch = BehaviorManager.getPlanSwitchWithKey("favorite");
                            if (mSwitch == PlanSwitch.ON) {
                                if (null != mFavoriteButton) {
                                    mFavoriteButton.setChecked(!mFavoriteButton.isChecked());
                                }
                            } else {
                                CommonDialogBuilder.instance(getActivity())
                                                   .setMessage(BehaviorManager.getMessageForOffSwitch("favorite"))
                                                   .setPositiveButton(R.string.btn_ok, null)
                                                   .setCancelable(false)
                                                   .show();
                            }
                        }
                    });
                }
            }
        }

        // setup recycler view
        // use a linear layout manager
        mLayoutManager = new PreLoadLinearLayoutManager(getActivity());
        // The layout manager is a PreLoadLinearLayoutManager.
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // setup recycle view decoration (divider)
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Keeps up to four off-screen item views cached before they are handed to the recycled
        // pool.
        mRecyclerView.setItemViewCacheSize(4);

        // initialize data set
        ArrayList<Item> dataSet = new ArrayList<>();

        // for check whether the content has been expired, meanwhile referring to the database.
        if (! MetadataWrapper.isInDeliveryContent(contentId)) {
            Timber.d("onCreateView(): Expired content: %s", contentId);
            showErrorDialog(MwDialogMessage.dialogMsg(R.string.cache_access_error, ErrorNo.NO_2000));
            // Returning null leaves the fragment without a view; the non-cancelable dialog then
            // finishes the activity when OK is pressed.
            return null;
        }

        // Get information about this content from server.
        MagazineIntroductionInfoList introductionList = TopViewRelation.getIntroductionList(contentId);
        final Metadata3x contentInfo = introductionList.getContentInfo();
        if (null == contentInfo) {
            // Missing metadata is logged with high priority before the dialog closes the screen.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_1207, "2");
            showErrorDialog(MwDialogMessage.dialogMsg(R.string.error_message, ErrorNo.NO_1207));
            return null;
        }

        // Send analytics
        AnalyticsManager.getInstance().sendAnalyticsScreen("Magazine Introduction Screen");

        final ServiceManager.EpubType epubType;
        String apiEpubType = contentInfo.getEpubType();
        // A null, empty or "0" epub type from the API means DownloadUtility picks an available
        // type for this content; any other value is converted directly.
        if (apiEpubType == null || apiEpubType.isEmpty() || apiEpubType.equals("0")) {
            // Get available value
            epubType = DownloadUtility.getAvailableEpubType(contentId);
        } else {
            // Use API value
            epubType = ServiceManager.EpubType.toEpubType(apiEpubType);
        }

        final float fileSize;
        // Preview service forces size 0, which later displays "- " and makes a download demand
        // EMPTY_CAPACITY_SIZE.
        if (serviceType == ServiceType.PREVIEW) {
            fileSize = 0;
        } else {
            if (epubType == ServiceManager.EpubType.JPEG) {
                // The JPEG type uses getSizeI; every other type uses getSizeP.
                fileSize = contentInfo.getSizeI();
            } else {
                fileSize = contentInfo.getSizeP();
            }
        }

        // Sizes above zero are divided by 1024 and printed with two decimals, with Locale.US
        // forcing a dot separator; for example, 51200 becomes "50.00".
        String magazineFileSize = context.getString(R.string.text_magazine_introduction_file_size, (fileSize <= 0 ? "- " : String.format(Locale.US, "%.2f", fileSize / 1024)));

        // Each date keeps its first ten characters, expected as yyyy-MM-dd, with hyphens turned
        // into slashes; a string shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        String magazineDeliveryStartText = context.getString(R.string.text_magazine_introduction_delivery_start) + " (" + contentInfo.getStartDate().substring(0, 10).replace("-", "/") + ")";
        String magazineDeliveryEndText = context.getString(R.string.text_magazine_introduction_delivery_end) + " (" + contentInfo.getStopDate().substring(0, 10).replace("-", "/") + ")";
        IntroductionItem introductionItem = new IntroductionItem(
            contentInfo.getContentId(), contentInfo.getName(),
            magazineFileSize, magazineDeliveryStartText, magazineDeliveryEndText,
            new OnIntroductionItemClickListener() {
                @Override
                public void onMagazineClicked(final View v) {
                    openContent(contentInfo.getContentId());
                }
                @Override
                public void onButtonClicked(final View v) {
                    openContent(contentInfo.getContentId());
                }
                @Override
                public void onDownloadClicked(final View v) {
                    Timber.d("onDownloadClicked: called.");
                    // The float is truncated to long before multiplying; for example, 51200.7
                    // becomes 51200 * 1024 * 2 = 104,857,600.
                    long capacity = (fileSize > 0) ? ((long) fileSize * 1024 * 2) // kb×2(byte) = 解凍必要サイズ
                                                   : EMPTY_CAPACITY_SIZE;
                    long free = StorageUtility.getUsableSpace();
                    Timber.d("onDownloadClicked: capacity, free = %d, %d", capacity, free);
                    // Free space comes from StorageUtility.getUsableSpace; if capacity exceeds it,
                    // only a dialog is shown and nothing is queued.
                    if (capacity > free) {
                        // display error dialog
                        CommonDialogBuilder.instance(getActivity())
                            .setTitle("")
                            .setMessage(MwDialogMessage.dialogMsg(R.string.capacity_over, ErrorNo.NO_2007))
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {}})
                            .setCancelable(false).show();
                    } else {
                        // The download request is made off the main thread on the shared
                        // thread-pool executor. It uses the US_FIFO queue, WIFI network type and
                        // the whole archive, with a notification titled by the magazine name.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                ContentUtility.downloadArchive(
                                    contentId, epubType,
                                    DownloadQueue.QueueType.US_FIFO,
                                    DownloadRequest.NetworkType.WIFI,
                                    DownloadRequest.ArchiveType.ARCHIVE_ALL,
                                    new DownloadRequest.Notification(contentInfo.getName()));
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Disabling the button right after queuing stops a second tap from queuing
                        // the same archive again; nothing here re-enables it.
                        v.setEnabled(false);
                    }
                }
                @Override
                public void onItemClicked(final View v) {
                }
            }
        );
        // Item order in dataSet is display order: introduction, detail header, detail text, then
        // each related group.
        dataSet.add(introductionItem);

        HeaderItem introductionHeader = new HeaderItem(
                context.getString(R.string.text_magazine_introduction_detail),
                new OnItemClickListener() {
                    @Override
                    public void onItemClicked(final View v) {
                    }
                }
        );
        dataSet.add(introductionHeader);

        int detailItemPos = dataSet.size();

        // make description text of detail item
        StringBuilder introductionDesc = new StringBuilder().append(contentInfo.getDesc2());
        // Article(Sub Content) list will be displayed only in apps. Not in preview app
        if (ServiceManager.getInstance().getServiceType() != ServiceType.PREVIEW) {
            ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(contentInfo.getContentId());
            ContentInfo magazineInfo = contentInfoCache != null ? contentInfoCache.mContentInfo : null;
            // The table of contents is appended only when the cache holds a non-empty article
            // number list. Each entry becomes a line starting with "・".
            if (magazineInfo != null && magazineInfo.mArticleNo != null && !magazineInfo.mArticleNo.isEmpty()) {
                introductionDesc.append("\n\n");
                introductionDesc.append(context.getString(R.string.text_magazine_introduction_toc_title));
                introductionDesc.append("\n");
                for (String articleNo : magazineInfo.mArticleNo) {
                    ArticleNoInfo articleNoInfo = contentInfoCache.mArticleNoInfoMap.get(articleNo);
                    // Article numbers without an entry in mArticleNoInfoMap are skipped rather
                    // than printed blank.
                    if (articleNoInfo != null) {
                        introductionDesc.append("・").append(articleNoInfo.mName).append("\n");
                    }
                }
            }
        }
        DetailItem detailItem = new DetailItem(
            contentInfo.getContentId(), introductionDesc.toString(),
            new OnDetailItemClickListener() {
                @Override
                public void onDetailClicked(final View v, boolean f) {
                    // When the adapter passes false, the list returns to its first item.
                    if (!f) {
                        mLayoutManager.scrollToPosition(0);
                    }
                }
                @Override
                public void onItemClicked(final View v) {
                }
            }
        );
        dataSet.add(detailItem);

        // 関連バックナンバー
        List<MagazineRelatedInfo> relationList = introductionList.getRelatedInfoList();
        List<Metadata3x> addedList = new ArrayList<>();
        // Each group adds its header first; the header is removed later if no row follows it.
        for (MagazineRelatedInfo relationInfo : relationList) {
            // section
            HeaderItem relationHeaderItem = new HeaderItem(relationInfo.getName(), new OnItemClickListener() {
                @Override
                public void onItemClicked(final View v) {
                }
            });
            dataSet.add(relationHeaderItem);

            // Get list.
            boolean haveRelatedMagazine = false;
            List<Metadata3x> metadataList = relationInfo.getList();
            for (final Metadata3x metadata : metadataList) {
                // The sum of the list in servers has duplicated entries.
                if (addedList.contains(metadata)) {
                    continue;
                }

                String deliveryPeriod = formatDelivery(metadata.getStartDate(), metadata.getStopDate());
                BackNumberMagazineItem backNumberMagazineItem = new BackNumberMagazineItem(
                    metadata.getContentId(), metadata.getName(),
                    deliveryPeriod,
                    new OnItemClickListener() {
                        @Override
                        public void onItemClicked(final View v) {
                            openContent(metadata.getContentId());
                        }
                    }
                );
                dataSet.add(backNumberMagazineItem);

                // 1件でも該当すればよい。
                haveRelatedMagazine = true;
            }
            // With no row added, the header is still the last element, so removing the last index
            // drops exactly that header; an empty group or a group of repeats therefore shows
            // nothing.
            if (!haveRelatedMagazine) {
                // remove HeaderItem
                dataSet.remove(dataSet.size() - 1);
            }

            // The whole group list is recorded, including skipped entries, so later groups are
            // checked against them too.
            addedList.addAll(metadataList);
        }

        // create adapter for recycler view
        mAdapter = new RecyclerAdapterMIF(getActivity(), dataSet, this);

        // set data set to recycler view
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    /**
     * Every open action, from the introduction item or a back-number row, goes through here.
     */
    private void openContent(final String contentId) {
        FragmentActivity activity = getActivity();
        Timber.d("openContent: contentId=%s, activity=%s", contentId, activity);
        if (activity != null) {
            // finish only schedules the close, so the activity can still serve as the context for
            // opening the viewer on the next line.
            activity.finish();
            ViewerManager.openContent(contentId, "30_000020", activity);
        }
    }

    /**
     * Produces "label (yyyy/MM/dd - yyyy/MM/dd)" with the same ten-character cut as the
     * introduction dates; it needs an attached activity.
     */
    String formatDelivery(String start, String stop) {
        Context context = getActivity();
        return context.getString(R.string.text_magazine_introduction_delivery_period) + " (" + start.substring(0, 10).replace("-", "/") + " - " + stop.substring(0, 10).replace("-", "/") + ")";
    }

    /**
     * The favorite key is the first nine characters of the content ID, so a shorter ID throws. A
     * setting of 1 means checked, but an OFF plan switch forces the toggle to unchecked. Once the
     * change listener is attached, a state change here also fires it.
     */
    public void setFavoriteChecked(String contentId) {
        boolean isChecked = false;
        if (FavoriteManager.getFavoriteSetting(contentId.substring(0, 9)) == 1) {
            isChecked = true;
        }
        if (null != mFavoriteButton) {
            if (isChecked) {
                mFavoriteButton.setChecked(true);
            } else {
                mFavoriteButton.setChecked(false);
            }
        }
        PlanSwitch mSwitch = BehaviorManager.getPlanSwitchWithKey("favorite");
        if (mSwitch == PlanSwitch.OFF && null != mFavoriteButton) {
            mFavoriteButton.setChecked(false);
        }
    }

    /**
     * The host performs the actual registration; with no listener the toggle changes visually
     * only.
     */
    private void checkFavorite(final CompoundButton buttonView, final boolean isChecked) {
        if (null != mListener) {
            mListener.onMagazineIntroductionFavoriteChecked(buttonView, isChecked);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Passes the Uri to the host's onFragmentInteraction when a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Rethrows with the activity's name, so a host that lacks OnFragmentInteractionListener fails
     * at attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * unbind sets mRecyclerView to null; the early-null return paths have already bound, so
     * mUnbinder is set here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onRecyclerClicked(final View v, int position) {
        // The clicked view's own id is passed on as the item id.
        selectHolderItem(v.getId(), position);
    }

    private void selectHolderItem(int id, int position) {
        if (mListener != null) {
            mListener.onHolderItemSelected(id, position);
        }
    }

    /**
     * 確認ダイアログを表示してActivity終了.
     */
    private void showErrorDialog(final String message) {
        // The dialog cannot be cancelled, so OK is the only way out, and it finishes the hosting
        // activity.
        CommonDialogBuilder.instance(getActivity())
            .setMessage(message)
            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Activity finish.
                    MagazineIntroductionFragment.this.getActivity().finish();
                }})
            .setCancelable(false).show();
    }
}
