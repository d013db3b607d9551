/*
 * Shows the participating-magazine list as a vertical RecyclerView grouped under eleven kana
 * headers, with a side index that jumps to a header when tapped or dragged. onCreateView fetches
 * the list from ProductsManager, and createListItems sorts each entry into a bucket by the first
 * character of its sort name, using CAPITAL_LETTER_MAP. It then joins the buckets in header order
 * and records where each header lands in _listHeaderPosition, which scrollToHeader reads later.
 * Each magazine row carries callbacks that open content, open the introduction, or change favorite
 * and hide state, reverting the row's flag and showing a dialog on failure. The first visible
 * position and its pixel offset live in static fields, saved in onDestroyView and restored in the
 * next onCreateView, so they outlive the fragment instance until initializePosition resets them.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.FragmentMagazineListBinding;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteCompletionDialogFragment;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MagazineListViewModel;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MiscId;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.model.Metadata2x;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * 一覧画面の参加雑誌一覧の表示クラス
 */

public class MagazineListFragment extends BaseFragment implements RecyclerAdapterMLF.RecyclerListener {
    /**選択したカバーID*/
    public static final int CLICKED_ID_COVOR = 0;
    /**選択した誌名・号数ID*/
    public static final int CLICKED_ID_MAGAZINE_TITLE = 1;
    /**
     * Tag passed to CommonDialogBuilder for every favorite error dialog shown by
     * showFavoriteErrorDialog.
     */
    private static final String FAVORITE_DIALOG_TAG = "favorite_dialog_tag";
    /**一覧画面のList ID*/
    public static final String LIST_ID_MAGAZINE_LIST = "20_000000";

    /**
     * Bundle key under which newInstance stores the section number in the fragment arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * ヘッダーの頭文字の情報
     */
    static class CapitalLetterInfo {
        /**
         * ヘッダー表示名の文字列ID
         */
        public final int headerNameId;
        /**
         * ヘッダーに属する頭文字
         */
        public final char[] capitalLetters;

        /**
         * ヘッダー表示名の文字列IDと、そのヘッダーに属する頭文字を設定する
         */
        public CapitalLetterInfo(int headerNameId, String capitalLetters) {
            this.headerNameId = headerNameId;
            // The string is split into single chars so that each one becomes its own key in
            // CAPITAL_LETTER_MAP.
            this.capitalLetters = capitalLetters.toCharArray();
        }
    }
    /**
     * Ten letter groups, one for each of header cell01 to cell10; cell11 has no group here and is
     * reached only as the fallback in getHeaderNameId.
     */
    private static final List<CapitalLetterInfo> CAPITAL_LETTER_INFO_LIST = Arrays.asList(
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell01,
                    "\u3042\u3041\u3044\u3043\u3046\u3045\u3048\u3047\u304a\u3049\u30a2\u30a1\u30a4\u30a3\u30a6\u30a5\u30a8\u30a7\u30aa\u30a9\u30f4"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell02,
                    "\u304b\u304d\u304f\u3051\u3053\u30ab\u30f5\u30ad\u30af\u30b1\u30f6\u30b3\u304c\u304e\u3050\u3052\u3054\u30ac\u30ae\u30b0\u30b2\u30b4"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell03,
                    "\u3055\u3057\u3059\u305b\u305d\u30b5\u30b7\u30b9\u30bb\u30bd\u3056\u3058\u305a\u305c\u305e\u30b6\u30b8\u30ba\u30bc\u30be"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell04,
                    "\u305f\u3061\u3064\u3063\u3066\u3068\u30bf\u30c1\u30c4\u30c3\u30c6\u30c8\u3060\u3062\u3065\u3067\u3069\u30c0\u30c2\u30c5\u30c7\u30c9"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell05,
                    "\u306a\u306b\u306c\u306d\u306e\u30ca\u30cb\u30cc\u30cd\u30ce"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell06,
                    "\u306f\u3072\u3075\u3078\u307b\u30cf\u30d2\u30d5\u30d8\u30db\u3070\u3073\u3076\u3079\u307c\u30d0\u30d3\u30d6\u30d9\u30dc\u3071\u3074\u3077\u307a\u307d\u30d1\u30d4\u30d7\u30da\u30dd"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell07,
                    "\u307e\u307f\u3080\u3081\u3082\u30de\u30df\u30e0\u30e1\u30e2"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell08,
                    "\u3084\u3083\u3086\u3085\u3088\u3087\u30e4\u30e3\u30e6\u30e5\u30e8\u30e7"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell09,
                    "\u3089\u308a\u308b\u308c\u308d\u30e9\u30ea\u30eb\u30ec\u30ed"),
            new CapitalLetterInfo(R.string.text_magazine_list_header_cell10,
                    "\u308f\u308e\u3092\u3093\u30ef\u30ee\u30f2\u30f3")
    );

    /**
     * Maps a char (as an int key) to a header string resource ID; built once in the static block
     * below and read only by getHeaderNameId.
     */
    private static final SparseIntArray CAPITAL_LETTER_MAP = new SparseIntArray(256);
    static {
        // 各CapitalLetterInfoの頭文字をヘッダー表示名の文字列IDに対応付ける
        for (CapitalLetterInfo info : CAPITAL_LETTER_INFO_LIST) {
            for (char capitalLetter : info.capitalLetters) {
                // SparseIntArray.append falls back to put when a key is not larger than the last
                // one, so unsorted chars still land in order, and a char listed in two groups
                // would keep the later group's header.
                CAPITAL_LETTER_MAP.append(capitalLetter, info.headerNameId);
            }
        }
    }
    /**
     * One-based band numbers for the side index. setSwipe multiplies them by the band height, and
     * scrollToHeader reads _listHeaderPosition at index value minus one, so HEADER1 maps to index
     * 0 and HEADER11 to index 10.
     */
    final int HEADER1 = 1;
    final int HEADER2 = 2;
    final int HEADER3 = 3;
    final int HEADER4 = 4;
    final int HEADER5 = 5;
    final int HEADER6 = 6;
    final int HEADER7 = 7;
    final int HEADER8 = 8;
    final int HEADER9 = 9;
    final int HEADER10 = 10;
    final int HEADER11 = 11;

    /** {@link MagazineListFragment} に関するデータバインディング */
    protected FragmentMagazineListBinding mBinding;

    /** {@link RecyclerView} クラス */
    protected RecyclerView mRecyclerView = null;
    /** {@link RecyclerAdapterMLF} クラス */
    protected RecyclerAdapterMLF mAdapter = null;
    /** スクロール位置のセーブ／復元に利用する {@link PreLoadLinearLayoutManager} */
    protected PreLoadLinearLayoutManager mLayoutManager = null;


    /**
     * The flattened adapter items (headers plus magazines) last built by
     * updateMagazineListFilterLayout.
     */
    ArrayList<RecyclerAdapterMLF.Item> mItems;

    /** スクロール状態 */
    private boolean isScrolling = false;

    /** ビューモデル */
    MagazineListViewModel mViewModel;
    /** ハンドラ */
    private Handler mHandler = null;
    /** ポジション */
    private int nPos = 0;

    private ListView view;

    /**
     * Adapter position of each header, in HEADERS order; it has eleven entries once
     * createListItems has run and must be filled before scrollToHeader is used.
     */
    ArrayList<Integer> _listHeaderPosition;
    /** 開いた時のポジションインデックス　*/
    private static int sPositionIndex = 0;
    /** ポジションでのオフセット */
    private static int sPositionOffset = 0;
    /** 選択したフィルター */
    private int mSelectedFilterIndex = 0;
    /** コンフィグレーションの変更フラグ */
    private boolean isConfigurationChanged = false;

    /**
     * Standard fragment factory; the section number travels in the arguments Bundle so it survives
     * fragment re-creation.
     */
    public static MagazineListFragment newInstance(int sectionNumber) {
        MagazineListFragment fragment = new MagazineListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MagazineListFragment() {
    }
    /**
     * The flag set here makes the next setSwipe call skip one scroll and then clear the flag; the
     * popup letter is hidden because the view is being laid out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.v("onConfigurationChanged(%s)", newConfig);
        isConfigurationChanged = true;
        // 見出しを隠す
        hideCapitalLetter();
    }

    /**
     * Builds the view, wires the eleven index labels and the drag strip, fills the adapter with
     * the full magazine list and then restores the saved scroll position, which needs
     * mLayoutManager and the adapter to already be set.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Timber.d("start %s#onCreateView", this);

        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        mBinding = FragmentMagazineListBinding.inflate(inflater, container, false);

        // MagazineListViewModel を生成する
        final FragmentActivity activity = this.getActivity();
        if (activity != null) {
            // The ViewModel is scoped to the activity, so other fragments of the same activity get
            // the same instance; if the activity is null it stays null, and the touch handler
            // checks for that before sending notifications.
            mViewModel = new ViewModelProvider(activity).get(MagazineListViewModel.class);
        }

        View rootView = mBinding.getRoot();

        // 見出しクリックリスナー
        mBinding.textFragmentMagazineList1.setOnClickListener(v -> onClick1());
        mBinding.textFragmentMagazineList2.setOnClickListener(v -> onClick2());
        mBinding.textFragmentMagazineList3.setOnClickListener(v -> onClick3());
        mBinding.textFragmentMagazineList4.setOnClickListener(v -> onClick4());
        mBinding.textFragmentMagazineList5.setOnClickListener(v -> onClick5());
        mBinding.textFragmentMagazineList6.setOnClickListener(v -> onClick6());
        mBinding.textFragmentMagazineList7.setOnClickListener(v -> onClick7());
        mBinding.textFragmentMagazineList8.setOnClickListener(v -> onClick8());
        mBinding.textFragmentMagazineList9.setOnClickListener(v -> onClick9());
        mBinding.textFragmentMagazineList10.setOnClickListener(v -> onClick10());
        // Each of the eleven index labels jumps straight to its header without showing the popup
        // letter.
        mBinding.textFragmentMagazineList11.setOnClickListener(v -> onClick11());

        mRecyclerView = rootView.findViewById(R.id.recycler_view_magazine_list01);

        // The custom layout manager is kept in a field because scroll saving, restoring and header
        // jumps all go through it.
        mLayoutManager = new PreLoadLinearLayoutManager(activity, false);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Fixed size tells RecyclerView that item changes do not resize the list itself, so it can
        // skip a full relayout.
        mRecyclerView.setHasFixedSize(true);

        // セパレータ生成
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(activity);
        mRecyclerView.addItemDecoration(horizontalDecoration);

        // Keeps up to four off-screen rows bound so that short back-and-forth scrolls do not
        // rebind them.
        mRecyclerView.setItemViewCacheSize(4);

        // Any non-idle state, whether dragging or settling, counts as scrolling.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else {
                    isScrolling = true;
                }
                Timber.d("onScrollStateChanged(): newState = %s", newState);
            }
        });

        // Fragmentへの表示イベント
        updateMagazineListFilterLayout(getList());

        // スワイプ用のボタンイベント設定

        mBinding.centerView2.setOnTouchListener(new View.OnTouchListener() {
            // State shared by one touch gesture on the index strip: the view bounds, whether the
            // current band has already triggered a scroll, and the band number last entered (0
            // before any band).
            private Rect rect = new Rect();
            boolean isSelected = false;
            int headerNum = 0;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Timber.d("TouchEvent X:%s, Y:%s, %s", event.getX(), event.getY(), event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The band height is computed from the strip's current height on each
                        // event, so it follows layout changes; an 11-way split matches the eleven
                        // headers.
                        rect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        // ビューの高さから50音の表示区間を決定する
                        int textAreaHeight = v.getHeight() / 11;
                        Timber.d("参加雑誌一覧 チェック layout DOWN");
                        // DOWN scrolls at once to the touched band and tells the ViewModel that a
                        // caption drag has started.
                        setSwipe((int)event.getY(), textAreaHeight);
                        // ユーザー操作でスクロールしていることを通知
                        if (mViewModel != null) {
                            mViewModel.sendScrollingInCaptionNotification(true);
                        }
                        // Returning true on DOWN is needed to receive the MOVE and UP events of
                        // the same gesture.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        rect.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        // ビューの高さから50音の表示区間を決定する
                        int textArea = v.getHeight() / 11;
                        Timber.d("参加雑誌一覧 チェック layout MOVE");
                        setSwipe((int)event.getY(), textArea);
                        // MOVE returns false, but the strip keeps getting the gesture because DOWN
                        // was consumed.
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // 見出し文字列を非表示にする
                        Timber.d("参加雑誌一覧 チェック layout UP");
                        // Clearing isSelected lets the next touch scroll again even if it lands in
                        // the same band; headerNum is kept.
                        isSelected = false;
                        hideCapitalLetter();
                        // ユーザー操作でのスクロールを終了したことを通知
                        if (mViewModel != null) {
                            mViewModel.sendScrollingInCaptionNotification(false);
                        }
                        return true;
                }
                return false;
            }
            /**
             * タッチ位置に対応するヘッダーまでスクロールする
             */
            void setSwipe(int eventY, int textArea) {
                Timber.d("参加雑誌一覧 チェック layout textArea = %s", textArea);
                Timber.d("参加雑誌一覧 チェック layout event y = %s", eventY);
                // Picks the first band whose lower edge is below eventY. With a 550 px strip the
                // band height is 50, so y = 120 is under 150 and selects HEADER3. A y at or past
                // 11 bands, or above the strip, where y is negative, would fall into HEADER1;
                // entering a new band resets isSelected so it scrolls once.
                if (eventY < (textArea * HEADER1)) {
                    if (headerNum != HEADER1) {
                        isSelected = false;
                        headerNum = HEADER1;
                    }
                } else if (eventY < (textArea * HEADER2)) {
                    if (headerNum != HEADER2) {
                        isSelected = false;
                        headerNum = HEADER2;
                    }
                } else if (eventY < (textArea * HEADER3)) {
                    if (headerNum != HEADER3) {
                        isSelected = false;
                        headerNum = HEADER3;
                    }
                } else if (eventY < (textArea * HEADER4)) {
                    if (headerNum != HEADER4) {
                        isSelected = false;
                        headerNum = HEADER4;
                    }
                } else if (eventY < (textArea * HEADER5)) {
                    if (headerNum != HEADER5) {
                        isSelected = false;
                        headerNum = HEADER5;
                    }
                } else if (eventY < (textArea * HEADER6)) {
                    if (headerNum != HEADER6) {
                        isSelected = false;
                        headerNum = HEADER6;
                    }
                } else if (eventY < (textArea * HEADER7)) {
                    if (headerNum != HEADER7) {
                        isSelected = false;
                        headerNum = HEADER7;
                    }
                } else if (eventY < (textArea * HEADER8)) {
                    if (headerNum != HEADER8) {
                        isSelected = false;
                        headerNum = HEADER8;
                    }
                } else if (eventY < (textArea * HEADER9)) {
                    if (headerNum != HEADER9) {
                        isSelected = false;
                        headerNum = HEADER9;
                    }
                } else if (eventY < (textArea * HEADER10)) {
                    if (headerNum != HEADER10) {
                        isSelected = false;
                        headerNum = HEADER10;
                    }
                } else if (eventY < (textArea * HEADER11)) {
                    if (headerNum != HEADER11) {
                        isSelected = false;
                        headerNum = HEADER11;
                    }
                }
                // Scrolls and shows the popup only once per band; staying inside the band on later
                // MOVE events does nothing.
                if (!isSelected  && !isConfigurationChanged) {
                    Timber.d("参加雑誌一覧 チェック layout scroll to header");
                    scrollToHeader(headerNum);
                    showCapitalLetter(headerNum);
                    // 選択済みでなければフラグを立てる
                    isSelected = true;
                } else {
                    // After a configuration change this branch uses up the flag without scrolling,
                    // so the band first touched afterwards scrolls on the next event instead.
                    isConfigurationChanged = false;
                }
            }
        });

        // 見出し文字列を隠す
        mBinding.textFragmentMagazineListX.setVisibility(View.GONE);
        // ポジションを復元する
        scrollToPositionWithOffset();

        Timber.d("end %s#onCreateView", this);

        // The root must be the binding's root, because mBinding views are referenced later by the
        // listeners.
        return rootView;
    }

    /**
     * 表示対象のデータの有無に応じて、一覧と背景の表示を切り替える。
     *
     * @param mMagazineList 表示対象のデータ
     */
    protected void setupMagazineListViews(List<Map<String, Object>> mMagazineList){

        // With no magazines the list and popup letter are hidden and the empty background is shown
        // instead; otherwise the list is shown and the background hidden.
        if (mMagazineList.size() < 1){
            mBinding.textFragmentMagazineListX.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mBinding.magazineListBackground.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mBinding.magazineListBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Header を含むデータを生成して、 Adapter に設定する。
     *
     * <p>
     * 表示する雑誌の有無による表示の切り替えは
     * {@link #setupMagazineListViews(List)} を参照。
     * </p>
     *
     * @param mMagazineList 表示する雑誌一覧
     */
    protected void updateMagazineListFilterLayout(List<Map<String, Object>> mMagazineList) {

        // Visibility is set first, so an empty list shows the background even though eleven header
        // rows are still built and handed to the adapter.
        setupMagazineListViews(mMagazineList);


        // アダプターに値を渡す
        mItems = createListItems(mMagazineList);
        // A new adapter is created on every call, replacing the old one, so a reload resets
        // adapter state.
        setAdapter(mItems);

    }

    /**
     * 保存したポジションとオフセットの位置にスクロールする
     */
    protected void scrollToPositionWithOffset(){
        // オフセットの場所にセットする
        mLayoutManager.scrollToPositionWithOffset(sPositionIndex, sPositionOffset);
        Timber.d("scrollToPositionWithOffset():sPositionIndex=%s,sPositionOffset=%s", sPositionIndex, sPositionOffset);
    }

    /**
     * 雑誌のリストを取得する
     *
     * @return 雑誌のリスト
     */
    protected List<Map<String, Object>> getList() {
        return getList(MiscId.MISC_ID_MAGAZINE_ALL);
    }

    /**
     * 雑誌のリストを取得する
     *
     * @param listType 雑誌リストの種類
     * @return 雑誌のリスト
     */
    protected List<Map<String, Object>> getList(MiscId listType) {
        // A null result from ProductsManager becomes an immutable empty list, so callers can rely
        // on a non-null list but must not add to it.
        List<Map<String, Object>> list = null;
        Timber.d("start getList()");
        // 雑誌リストの取得
        list = ProductsManager.getInstance().getListWithMiscId(listType, -1);

        // 取得できなかった場合は空のリストを返す
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     *
     * @param header 表示名
     * @param map 参加雑誌
     * @return 参加雑誌一覧の項目
     */
    private RecyclerAdapterMLF.ParticipationMagazineItem createParticipationMagazineItem(@NonNull String header, @NonNull Map<String, Object> map) {
        // The raw map is read through Metadata2x; the favorite and hide flags count as set only
        // when the stored value is exactly 1.
        Metadata2x metadata = new Metadata2x(map);
        String productId = metadata.getProductId();
        String segmentNo = metadata.getSegmentNo();
        Product product = new Product(productId, segmentNo);
        boolean isChecked = metadata.getFavorite() == 1;
        boolean isHideChecked = metadata.getHide() == 1;
        // Last save time of the hide state, passed to the row item as it is.
        java.util.Date str = metadata.getHideLastSaveDate();

        return new RecyclerAdapterMLF.ParticipationMagazineItem(
                header,
                product,
                metadata.getName(),
                str,
                isChecked,
                isHideChecked,//非表示
                new RecyclerAdapterMLF.OnFavoriteItemClickListener() {

                    @Override
                    public void onClickedCover(@NonNull RecyclerAdapterMLF.ParticipationMagazineItem item, @NonNull View view) {
                        // The captured product, not the row position, decides what opens; position
                        // is passed as 0.
                        selectItem(CLICKED_ID_COVOR, 0, product);
                    }

                    @Override
                    public void onClickedTitle(@NonNull RecyclerAdapterMLF.ParticipationMagazineItem item, @NonNull View view) {
                        selectItem(CLICKED_ID_MAGAZINE_TITLE, 0, product);
                    }

                    @Override
                    public void onCheckedChangedFavorite(@NonNull RecyclerAdapterMLF.ParticipationMagazineItem item, @NonNull View v, boolean isChecked) {
                        // A user who is not logged in may get a plan-switch dialog instead; if it
                        // was shown, the toggle change is not processed.
                        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                            if (CustomConfig.showDialogWithPlanSwitch(getActivity(), "favorite")) {
                                // ダイアログを表示した場合は何もしない
                                return;
                            }
                        }

                        Timber.v("start onCheckedChangedFavorite(%s, %s)", item.mProduct, isChecked);

                        // Favorites are stored per series tag ID derived from the product, not per
                        // product.
                        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);

                        // シリーズタグIDの有無を確認する
                        if (TextUtils.isEmpty(seriesTagId)) {
                            // シリーズタグIDが取得できない場合、エラーとして処理する
                            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0603, "%s", seriesTagId);
                            // エラーダイアログを表示する
                            showFavoriteErrorDialog(ServiceManager.getInstance().isAppTypeMagazine() ?
                                    jp.ixrivo.app.R.string.favorite_registration_failure_dmaga : jp.ixrivo.app.R.string.favorite_registration_failure_dbook, ErrorNo.NO_0603);
                            // お気に入りのチェックを元に戻す
                            item.mIsChecked = !isChecked;
                        } else if (isChecked) {
                            // シリーズタグIDがある場合お気に入りに追加する
                            if (HideManager.hasData(seriesTagId)) {
                                // A series that is already hidden cannot also be a favorite; the
                                // duplicate dialog is shown and the check is reverted.
                                FavoriteManager.showDialogDuplicateHide();
                                // お気に入りのチェックを元に戻す
                                item.mIsChecked = !isChecked;
                            } else {
                                // On success a completion dialog follows only when the product
                                // info exists and is a sub product; on failure the toggle and item
                                // flag are both cleared, the error is logged and a dialog is
                                // shown.
                                FavoriteManager.addData(seriesTagId, product, new FavoriteManager.AddFavoriteCallback() {
                                    @Override
                                    public void onFinished(boolean result) {
                                        if (result) {
                                            // isSub に該当する商品の場合のみ完了ダイアログを表示する
                                            ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
                                            // A missing product info counts as not a sub product,
                                            // so no dialog is shown.
                                            if (productInfo == null || !ProductsManager.isSub(productInfo)) {
                                                return;
                                            }
                                            FavoriteCompletionDialogFragment.newInstance(seriesTagId, product)
                                                    .show(getChildFragmentManager(), "FavoriteCompletionDialogFragment");
                                        } else {
                                            // お気に入りを登録できない場合、アラートを表示し、チェックを外す
                                            ((ToggleButton) v).setChecked(false);
                                            // チェックのステータスを変更する
                                            item.mIsChecked = false;
                                            // The failure path sets both the ToggleButton and
                                            // item.mIsChecked so the view and the item stay in
                                            // step after the redraw.
                                            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0604, "%s", seriesTagId);
                                            showFavoriteErrorDialog(jp.ixrivo.app.R.string.failed_regist_favorite_dialog_message, ErrorNo.NO_0604);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Unchecking deletes the favorite; if deleteData returns false, the
                            // toggle and the item are set back to checked and an error dialog is
                            // shown.
                            if (!FavoriteManager.deleteData(seriesTagId)) {
                                // お気に入りの削除でエラーが発生したため、直前の状態（お気に入り）に戻す
                                ((ToggleButton) v).setChecked(true);
                                // チェックのステータスを変更する
                                item.mIsChecked = true;
                                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0605, "%s", seriesTagId);
                                // エラーであることを通知する
                                showFavoriteErrorDialog(jp.ixrivo.app.R.string.failed_delete_favorite_dialog_message, ErrorNo.NO_0605);
                            }
                        }
                        // 一覧を再描画する
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        // The redraw above applies any reverted flag to the visible rows.
                        Timber.v("end onCheckedChangedFavorite()");
                    }

                    @Override
                    public void onCheckedChangedHide(@NonNull RecyclerAdapterMLF.ParticipationMagazineItem item, @NonNull View view, boolean isHideChecked) {
                        Timber.v("start onCheckedChangedHide(%s, %s)", item.mProduct, isHideChecked);
                        // 非表示ステータスをDBに更新する
                        boolean isSuccessManageDB = HideManager.updateDbForUI(isHideChecked, product, HideManager.HideDialogType.HIDE_MAGAZINE_LIST);
                        // Example: hiding fails, so mIsHideChecked is inverted from true back to
                        // false, and the redraw below restores the icon.
                        if (!isSuccessManageDB) {
                            // DBへの登録が失敗した場合、非表示の登録時はチェックを外し、解除時はチェックを付ける必要がある
                            // アイコンの表示を反転させる
                            Timber.v("If hide registration fails, it is necessary to invert the display of the hide icon(%s, %s).", item.mProduct, isHideChecked);
                            item.mIsHideChecked = !isHideChecked;
                        } else if (!isHideChecked) {
                            // 非表示解除時、非表示フィルタ時であれば雑誌一覧をリロードする。
                            if (isViewHide()) {
                                // Unhiding in a hide-filtered view rebuilds the whole list, which
                                // replaces the adapter, so the plain redraw is skipped by
                                // returning early.
                                updateMagazineListFilterLayout(getList());
                                return;
                            }
                        }
                        // 一覧を再描画する
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        Timber.v("end onCheckedChangedHide()");
                    }

                    // Row-level clicks are ignored here; only the cover and title callbacks act.
                    @Override
                    public void onItemClicked(@NonNull View view) {

                    }
                });
    }

    /**
     * 参加雑誌 {@link ArrayList} を取得する。
     * このメソッドでは参加雑誌情報の並び替えを行っておらず、
     * 並び替えが必要な場合は {@link #setupArrayMap(List, SparseArray)} を利用する。
     *
     * @param mMagazineList 参加雑誌情報 {@link Map} を格納する {@link List} のインスタンス
     *
     * @return 参加雑誌情報が追加された {@link ArrayList} のインスタンス
     */
    protected ArrayList<RecyclerAdapterMLF.ParticipationMagazineItem> getParticipationMagazineItemList(List<Map<String, Object>> mMagazineList) {
        Timber.d("start.");

        ArrayList<RecyclerAdapterMLF.ParticipationMagazineItem> items = new ArrayList<>();

        // ヘッダー表示名なしで項目を生成する
        for (Map<String, Object> map : mMagazineList) {
            // Items built here have an empty header name and keep the input order.
            RecyclerAdapterMLF.ParticipationMagazineItem item = createParticipationMagazineItem("", map);
            items.add(item);
        }
        return items;
    }

    /**
     * 参加雑誌（雑誌名カナ順）の対象となる {@link RecyclerAdapterMLF.Item} をそれぞれ
     * ヘッダーに対応する {@link ArrayList} に追加する。
     *
     * @param mMagazineList 並べ替えを行う対象となる参加雑誌 {@link Map} を格納した {@link List}
     * @param map ヘッダー表示名の文字列IDと紐づく {@link ArrayList} を複数含んだ {@link SparseArray}
     */
    protected void setupArrayMap(List<Map<String, Object>> mMagazineList, SparseArray<ArrayList<RecyclerAdapterMLF.Item>> map) {
        Timber.d("start.");

        for (Map<String, Object> mLocalMag : mMagazineList) {
            Metadata2x metadata = new Metadata2x(mLocalMag);
            String magazineNameSort = metadata.getMagazineNameSort();
            // The header is taken from the first character of the sort-name kana; empty names and
            // characters not in the map go to cell11.
            int headerNameId = getHeaderNameId(magazineNameSort);
            String header = getHeaderName(headerNameId);
            RecyclerAdapterMLF.ParticipationMagazineItem item = createParticipationMagazineItem(header, mLocalMag);
            // map must already hold a list for every header ID that getHeaderNameId can return, or
            // this get returns null; createListItems prepares all eleven before calling this
            // method.
            map.get(headerNameId).add(item);
        }

        Timber.d("end.");
    }

    /**
     * エラーダイアログを表示する
     *
     * @param messageResId 表示する文言のリソースID
     * @param errorNo      ダイアログ表示時に合わせて出力するエラーNo
     */
    private void showFavoriteErrorDialog(int messageResId, @NonNull ErrorNo errorNo) {
        // Posting to the main looper makes sure the dialog is built on the main thread even when
        // this is called from a callback running on another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog can only be closed with its OK button, which does nothing else.
                CommonDialogBuilder.instance(getActivity(), FAVORITE_DIALOG_TAG)
                        .setMessage(MwDialogMessage.dialogMsg(messageResId, errorNo))
                        .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 何もしない
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * {@link RecyclerView.Adapter} に設定するアイテムの{@link List} を生成する。
     *
     * @param mMagazineList 参加雑誌リスト
     * @return {@link RecyclerView.Adapter} に設定するアイテムの{@link ArrayList}
     */
    protected ArrayList<RecyclerAdapterMLF.Item> createListItems(List<Map<String, Object>> mMagazineList){

        // Display order of the eleven sections; the position table below depends on this order
        // matching the touch bands and the HEADER constants.
        @StringRes final int[] HEADERS = {
                R.string.text_magazine_list_header_cell01,
                R.string.text_magazine_list_header_cell02,
                R.string.text_magazine_list_header_cell03,
                R.string.text_magazine_list_header_cell04,
                R.string.text_magazine_list_header_cell05,
                R.string.text_magazine_list_header_cell06,
                R.string.text_magazine_list_header_cell07,
                R.string.text_magazine_list_header_cell08,
                R.string.text_magazine_list_header_cell09,
                R.string.text_magazine_list_header_cell10,
                R.string.text_magazine_list_header_cell11
        };
        // _listHeaderPosition is recreated on every rebuild, so it always describes the current
        // adapter contents.
        _listHeaderPosition = new ArrayList<>(HEADERS.length);

        // 誌名カナとセクションのマッピング表
        SparseArray<ArrayList<RecyclerAdapterMLF.Item>> itemsMap = new SparseArray<>(HEADERS.length);

        // マッピング表の値を設定する
        final Context context = getActivity();
        for (@StringRes int headerId : HEADERS) {
            String header = context.getString(headerId);
            // Every section starts with its header row, whether or not any magazine falls into it,
            // so each bucket holds at least one item.
            final RecyclerAdapterMLF.Item item = new RecyclerAdapterMLF.HeaderMagazineItem(
                    header,
                    new RecyclerAdapterMLF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(@NonNull View view) {
                        }
                    });

            // ヘッダー項目を先頭に持つArrayListを生成
            ArrayList<RecyclerAdapterMLF.Item> headerItems = new ArrayList<RecyclerAdapterMLF.Item>() {{ add(item); }};
            // Keys are string resource IDs, the same values getHeaderNameId returns, so
            // setupArrayMap can look buckets up directly.
            itemsMap.append(headerId, headerItems);
        }
        setupArrayMap(mMagazineList, itemsMap);

        //ヘッダ区切りの場所を配列に持っておく ヘッダとデータが別々に配列に入っているため ヘッダも数に入れて移動ポイントを計算する
        ArrayList<RecyclerAdapterMLF.Item> list = new ArrayList<>(HEADERS.length+mMagazineList.size()); // ヘッダーを含むため

        // Running start index of each header. For example, with bucket sizes of 3, 1 and 5, which
        // include the headers, the first three recorded positions are 0, 3 and 4.
        int _itemMaxCount = 0; // ヘッダの移動ポイントのカウントをするための値
        this._listHeaderPosition.clear();
        /*
            配列の要素の順番は表示する順と同じであることを前提に移動地点を計算
         */
        for (@StringRes int headerId : HEADERS) {
            ArrayList<RecyclerAdapterMLF.Item> headerItems = itemsMap.get(headerId);
            list.addAll(headerItems);
            this._listHeaderPosition.add(_itemMaxCount);
            // The count advances by the whole bucket, header included, because headers and
            // magazines share one flat adapter list.
            _itemMaxCount = _itemMaxCount + headerItems.size();
        }

        return list;
    }

    /**
     * {@link RecyclerView} にアダプタを設定する。
     */
    private void setAdapter(ArrayList<RecyclerAdapterMLF.Item> items) {
        // The fragment is passed both as its owner and as the RecyclerListener, which receives
        // onRecyclerClicked and onGlobalLayoutFinished.
        mAdapter = new RecyclerAdapterMLF(this,getActivity(), items, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The position is saved after the binding is cleared; this works because setPosition uses the
     * layout manager and RecyclerView fields, not the binding.
     */
    public void onDestroyView() {
        Timber.d("%s#onDestroyView called.", this);
        super.onDestroyView();

        // binding を破棄する
        mBinding = null;

        // ポジションをセーブする
        setPosition();
    }

    /**
     * 初期スクロールポジションに戻す。
     */
    public static void initializePosition() {
        // Makes the next onCreateView start at the top of the list; it is static because the saved
        // position is shared by all instances.
        sPositionIndex = 0;
        sPositionOffset = 0;
    }

    /**
     * ポジションを保存する。
     */
    protected void setPosition() {
        // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION when no row is visible,
        // and the offset then stays 0.
        sPositionIndex = mLayoutManager.findFirstVisibleItemPosition();
        sPositionOffset = getOffsetForPosition(sPositionIndex);
        Timber.d("setPosition():sPositionIndex=%s,sPositionOffset=%s", sPositionIndex, sPositionOffset);
    }

    /**
     * 指定位置の項目のオフセットを取得する。
     *
     * @param position 取得するオフセットの位置
     * @return 取得したオフセット
     */
    protected int getOffsetForPosition(int position) {
        int offset = 0;
        // The holder is only found for a row that is currently laid out; otherwise the offset
        // stays 0.
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            View v = viewHolder.itemView;
            if (v != null) {
                // getTop is measured relative to the RecyclerView, so a row scrolled 30 px above
                // the top yields -30, and restoring with -30 puts it back in the same place.
                offset = v.getTop();
            }
        }

        return offset;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRecyclerClicked(View clicked, int position) {
        // getItemId always returns 0, so a click reported by the adapter is handled as a cover
        // click with a product built from an empty string.
        int id = getItemId(clicked);
        selectItem(id, position,new Product(""));
    }

    /**
     * Fragmentの項目選択処理を実施する
     *
     * @param viewId    選択された項目のViewID
     * @param position  選択された項目のインデックス
     */
    protected void selectItem(int viewId, int position,Product mProduct) {


        // Always uses this screen's list ID and the current activity.
        onMagazineListItemSelected(viewId, position, LIST_ID_MAGAZINE_LIST,mProduct, getActivity());
    }

    /**
     * MagazineListFragment上での選択処理
     *
     * @param viewId   選択された項目のViewID
     * @param position 選択された項目
     * @param listId   選択された時のリストID
     * @param product  選択された商品
     * @param activity 呼び出し元のactivity
     */
    public void onMagazineListItemSelected(int viewId, int position, String listId, Product product , FragmentActivity activity) {
        // View IDs other than the cover and title constants are ignored.
        switch (viewId) {
            case CLICKED_ID_COVOR :
                // The top menu activities are closed only when opening the content succeeds.
                ViewerManager.openContent(product, listId, activity, result -> {
                    if(result){
                        // トップメニューアクティビティをすべて閉じる
                        TopMenuActivity.finishAllTopMenuActivity();
                    }
                });
                break;
            case CLICKED_ID_MAGAZINE_TITLE :
                // The error info string is fetched now and is used only if the introduction cannot
                // be opened.
                clickTitle(activity,product,getIntroductionErrorInfo());
                break;
        }
    }
    /** 誌名・号数のクリック。 */
    private void clickTitle(FragmentActivity activity, Product product, String fragment) {
        Timber.d("Clicked title.");
        if (activity != null) {
            // Only a PRODUCT_ID_ERROR result shows the error dialog; other results are left to
            // TopViewRelation. With a null activity nothing happens.
            TopViewRelation.openMagazineIntroduction(product, activity, result -> {
                if (result == TopViewRelation.FailedOpenIntroductionCallBack.Result.PRODUCT_ID_ERROR) {
                    Timber.d("Unable to move to introduction.");
                    TopMenuActivity.showIntroductionErrorDialog(activity, fragment);
                }
            });
        }
    }
    @Override
    /**
     * GlobalLayoutListenerの実行完了後に呼び出される。
     */
    public void onGlobalLayoutFinished() {
        Timber.v("onGlobalLayoutFinished()");
        // Called back by the adapter once its layout pass is done, so the layout manager widens
        // its extra layout space only after the first layout.
        mLayoutManager.expandExtraLayoutSpace();
    }

    /**
     * 参加雑誌のヘッダー表示名の文字列IDを取得する
     *
     * <p>
     * 誌名カナの最初の1文字目を {@link #CAPITAL_LETTER_MAP} で変換し、該当しないものはその他とする。
     * </p>
     *
     * @param magazineNameSort 誌名カナ
     * @return ヘッダー表示名の文字列ID
     */
    protected int getHeaderNameId(String magazineNameSort) {
        // cell11 is the catch-all section for null or empty names and for first characters that no
        // letter group claims.
        int defaultId = R.string.text_magazine_list_header_cell11; // その他
        if (TextUtils.isEmpty(magazineNameSort)) {
            return defaultId;
        }
        // Only the first UTF-16 char is checked, so the section depends only on how the sort name
        // starts.
        char key1stLetterKana = magazineNameSort.charAt(0);

        // ヘッダー文字の取得を試みる
        return CAPITAL_LETTER_MAP.get(key1stLetterKana, defaultId);
    }

    /**
     * 参加雑誌のヘッダーを文字列で取得する
     *
     * @param headerNameId ヘッダー表示名の文字列ID
     * @return ヘッダー表示名（取得できない場合は空文字）
     */
    protected String getHeaderName(int headerNameId) {
        String headerName = "";
        try {
            // Uses the application context from ContextUtility rather than the activity; any
            // failure gives an empty header name instead of an exception.
            headerName = ContextUtility.getContext().getString(headerNameId);
        } catch (Exception exception) {
        }
        return headerName;
    }

    /**
     * Moves the list so that the chosen header row is at the top with zero offset; it needs
     * createListItems to have filled _listHeaderPosition and mAdapter to be set.
     */
    private void scrollToHeader(int headerText) {
        getActivity();
        mAdapter.getDataList();
        int listPosition = 0;
        int offset = 0;
        switch (headerText) {
            case HEADER1:
                listPosition = _listHeaderPosition.get(0);
                break;
            case HEADER2:
                listPosition = _listHeaderPosition.get(1);
                break;
            case HEADER3:
                listPosition = _listHeaderPosition.get(2);
                break;
            case HEADER4:
                listPosition = _listHeaderPosition.get(3);
                break;
            case HEADER5:
                listPosition = _listHeaderPosition.get(4);
                break;
            case HEADER6:
                listPosition = _listHeaderPosition.get(5);
                break;
            case HEADER7:
                listPosition = _listHeaderPosition.get(6);
                break;
            case HEADER8:
                listPosition = _listHeaderPosition.get(7);
                break;
            case HEADER9:
                listPosition = _listHeaderPosition.get(8);
                break;
            case HEADER10:
                listPosition = _listHeaderPosition.get(9);
                break;
            case HEADER11:
                listPosition = _listHeaderPosition.get(10);
                break;
            // Band numbers outside 1 to 11, including 0 before any band was entered, fall back to
            // the first section.
            default:
                listPosition = _listHeaderPosition.get(0);
        }

        // RecyclerView のスクロール位置を変更する
        mLayoutManager.scrollToPositionWithOffset(listPosition, offset);
    }

    /**
     * These eleven handlers only fix a header number for scrollToHeader and do not touch the popup
     * letter.
     */
    private void onClick1() {
        scrollToHeader(HEADER1);
    }
    private void onClick2() {
        scrollToHeader(HEADER2);
    }
    private void onClick3() {
        scrollToHeader(HEADER3);
    }
    private void onClick4() {
        scrollToHeader(HEADER4);
    }
    private void onClick5() {
        scrollToHeader(HEADER5);
    }
    private void onClick6() {
        scrollToHeader(HEADER6);
    }
    private void onClick7() {
        scrollToHeader(HEADER7);
    }
    private void onClick8() {
        scrollToHeader(HEADER8);
    }
    private void onClick9() {
        scrollToHeader(HEADER9);
    }
    private void onClick10() {
        scrollToHeader(HEADER10);
    }
    private void onClick11() {
        scrollToHeader(HEADER11);
    }
    /**
     * 見出しを隠す
     */
    private void hideCapitalLetter() {
        Timber.d("start hideCapitalLetter");
        // The binding may already be null after onDestroyView, for example when a configuration
        // change arrives, so the popup is hidden only while the view exists.
        if (mBinding != null) {
            mBinding.textFragmentMagazineListX.setVisibility(View.GONE);
        }
        Timber.d("end hideCapitalLetter");
    }
    /**
     * 見出し文字を表示する
     * @param headerText 表示したいヘッダーナンバー
     */
    private void showCapitalLetter(int headerText) {
        Timber.d("start showCapitalLetter");
        FragmentActivity activity = getActivity();
        // ヘッダーナンバーに対応する見出し文字を取得する
        String targetText = "あ";
        // Shows the same header string resources that createListItems uses for header rows, so the
        // popup matches the section the list jumps to.
        switch (headerText) {
            case HEADER1:
                targetText = activity.getString(R.string.text_magazine_list_header_cell01);
                break;
            case HEADER2:
                targetText = activity.getString(R.string.text_magazine_list_header_cell02);
                break;
            case HEADER3:
                targetText = activity.getString(R.string.text_magazine_list_header_cell03);
                break;
            case HEADER4:
                targetText = activity.getString(R.string.text_magazine_list_header_cell04);
                break;
            case HEADER5:
                targetText = activity.getString(R.string.text_magazine_list_header_cell05);
                break;
            case HEADER6:
                targetText = activity.getString(R.string.text_magazine_list_header_cell06);
                break;
            case HEADER7:
                targetText = activity.getString(R.string.text_magazine_list_header_cell07);
                break;
            case HEADER8:
                targetText = activity.getString(R.string.text_magazine_list_header_cell08);
                break;
            case HEADER9:
                targetText = activity.getString(R.string.text_magazine_list_header_cell09);
                break;
            case HEADER10:
                targetText = activity.getString(R.string.text_magazine_list_header_cell10);
                break;
            case HEADER11:
                targetText = activity.getString(R.string.text_magazine_list_header_cell11);
                break;
            default:
                // Band numbers outside 1 to 11 keep the default text set above.
                targetText = "あ";
        }
        mBinding.textFragmentMagazineListX.setText(targetText);
        // 見出し文字を表示する
        mBinding.textFragmentMagazineListX.setVisibility(View.VISIBLE);
        Timber.d("end showCapitalLetter");
    }

    /**
     * toString としてクラス名とインスタンスのハッシュコードの16進数表記部分を返す。
     *
     * @return クラス名とハッシュコードの文字列
     */
    @Override
    public String toString() {
        // Uses identityHashCode, so the text stays stable for this instance whatever hashCode
        // does; onCreateView and onDestroyView logs use it to tell instances apart.
        return getClass().getSimpleName()
                + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /**
     * 選択IDの取得
     *
     * @param mView 選択された項目のView
     * @return 常に0
     */
    private int getItemId(View mView) {
        // The view argument is not read; the result is 0, which equals CLICKED_ID_COVOR.
        return 0;
    }

    /**
     * 紹介画面へ遷移できなかった場合のエラー情報を取得する。
     * このメソッドは{@link MagazineListFragment#clickTitle(FragmentActivity, Product, String)}の引数に使う。
     * @return エラー情報
     */
    protected String getIntroductionErrorInfo(){
        // Passed as the fragment argument to TopMenuActivity.showIntroductionErrorDialog when the
        // introduction cannot be opened; protected so a subclass can return its own value.
        return "2";
    }

    /**
     * 非表示フィルタをしているかを返す。
     * @return false:フィルタを掛けていない
     */
    protected boolean isViewHide(){
        // Decides whether unhiding a magazine reloads the whole list in onCheckedChangedHide; here
        // it is always false, so only the plain redraw happens.
        return false;
    }
}
