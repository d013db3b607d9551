/*
 * Shows an eBook viewer's table of contents as a vertical RecyclerView list, built from arguments
 * packed by one of the two factory methods. onCreateView reads the storage type, product and epub
 * type from the arguments. A reflow type lists the caption and URI lists, and any other type lists
 * sections from the content database indexes or from the content info article numbers. Each
 * builder flags the entry holding the current page and scrolls to it. Row clicks, the close button
 * and back presses all go through selectItem to the host activity, which must implement
 * ViewerContentsCallbacks.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentViewerContentsBinding;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.top.OnRecyclerListener;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ViewerContentsFragment extends BaseFragment implements OnRecyclerListener {
    /**
     * Reported for both the close button and a back press, always with position 0.
     */
    public static final int CLICKED_ID_BACK = 0;

    /**
     * Fallback id for rows at layout position 4 or later; CELL1 to CELL4 cover positions 0 to 3
     * (see getClickedId).
     */
    public static final int CLICKED_ID_CELL = 5;
    public static final int CLICKED_ID_CELL1 = 1;
    public static final int CLICKED_ID_CELL2 = 2;
    public static final int CLICKED_ID_CELL3 = 3;
    public static final int CLICKED_ID_CELL4 = 4;
    private static final String ARG_CAPTION_LIST = "CaptionList";
    private static final String ARG_CURRENT_PAGE = "CurrentPage";
    private static final String ARG_CURRENT_PAGE_URI = "CurrentPageUri";
    private static final String ARG_PRODUCT = "Product";
    private static final String ARG_URI_LIST = "UrlList";
    private static final String ARG_EPUB_TYPE = "EpubType";
    private static final String ARG_STORAGE_TYPE = "StorageType";

    private RecyclerView mRecyclerView = null;
    private RecyclerAdapterVCF mAdapter = null;
    private ViewerContentsCallbacks mCallbacks;
    private OnBackPressedCallback mBackButtonCallback;
    FragmentViewerContentsBinding mBinding;
    private StorageType mStorageType;

    public ViewerContentsFragment() {
    }

    /**
     * Fixed-layout factory: stores the product as JSON and the current page number, but not the
     * caption or URI lists.
     */
    public static ViewerContentsFragment newInstance(Product product, StorageType type, int page, String epubType) {
        ViewerContentsFragment fragment = new ViewerContentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, product.toJson());
        args.putInt(ARG_CURRENT_PAGE, page);
        args.putString(ARG_EPUB_TYPE, epubType);
        args.putSerializable(ARG_STORAGE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reflow factory: stores the current page URI and the parallel caption and URI lists, but not
     * an integer current page.
     */
    public static ViewerContentsFragment newInstance(Product product, StorageType type, String currentPageUri, ArrayList<String> captionList, ArrayList<String> uriList, String epubType) {
        ViewerContentsFragment fragment = new ViewerContentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT, product.toJson());

        args.putString(ARG_CURRENT_PAGE_URI, currentPageUri);
        args.putStringArrayList(ARG_CAPTION_LIST, captionList);
        args.putStringArrayList(ARG_URI_LIST, uriList);
        args.putString(ARG_EPUB_TYPE, epubType);

        args.putSerializable(ARG_STORAGE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mBinding = FragmentViewerContentsBinding.inflate(inflater,container, false);
        View rootView = mBinding.getRoot();

        mBinding.buttonFragmentViewerContents1.setOnClickListener(v -> onCloseClick());

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Enabled at once and attached to the top activity's dispatcher, so back presses go to the
        // host as CLICKED_ID_BACK while this view exists; onDestroyView removes it.
        mBackButtonCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                ViewerContentsFragment.this.selectItem(CLICKED_ID_BACK, 0);
            }
        };

        ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getOnBackPressedDispatcher()
                .addCallback(mBackButtonCallback);

        // API 33 added the typed getSerializable overload; older versions need the untyped call
        // and a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mStorageType = getArguments().getSerializable(ARG_STORAGE_TYPE, StorageType.class);
        } else {
            mStorageType = (StorageType) getArguments().getSerializable(ARG_STORAGE_TYPE);
        }

        mRecyclerView = rootView.findViewById(R.id.recycler_view_viewer_contents01);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // The product is rebuilt from its JSON form. With no cache, contentInfo stays null, and
        // the fixed list can then only come from the content database indexes.
        Product product = Product.fromJson(getArguments().getString(ARG_PRODUCT));
        ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(product);
        ContentInfo contentInfo = null;
        if (contentInfoCache != null) {
            contentInfo = contentInfoCache.mContentInfo;
        }

        ArrayList<RecyclerAdapterVCF.Item> itemList = new ArrayList<>();

        // TextUtils.equals accepts null, so a missing epub type takes the fixed-layout path.
        String epubType = getArguments().getString(ARG_EPUB_TYPE);
        if (TextUtils.equals(epubType, ServiceManager.EpubType.REFLOW.getValue())) {
            setReflowContentsList(itemList);
        } else {
            setFixedContentsList(product, itemList, contentInfo);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement ViewerContentsCallbacks; otherwise attaching fails with
        // a ClassCastException.
        try {
            mCallbacks = (ViewerContentsCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement MagazineListCallbacks.");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the back handler so it stops catching back presses after this view is gone.
        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }
        super.onDestroyView();
    }

    @Override
    public void onRecyclerClicked(View v, int i) {
        // getItemId returns 0 for every view, so this reports id 0 together with the adapter's
        // position i.
        selectItem(getItemId(v), i);
    }

    /**
     *  For a fixed-size eBook
     */
    private void setFixedContentsList(Product product, ArrayList<RecyclerAdapterVCF.Item> itemList, ContentInfo contentInfo) {
        // Without arguments the page is -1, so no section whose start page is positive can be
        // current.
        int currentPage;
        if (getArguments() != null) {
            currentPage = (int) getArguments().get(ARG_CURRENT_PAGE);
        } else {
            currentPage = -1;
        }

        int position = 0;
        // Content database indexes take priority over article numbers. If neither source is
        // present, the adapter is set with an empty list and the list scrolls to 0.
        if(ContentInfoManager.isExistContentInfoInCdb(product, mStorageType)) {
            List<IndexInfo> sectionList = ContentInfoManager.getIndexesWithProductId(product);
            int index = 0;
            if(sectionList != null) {
                for (IndexInfo section : sectionList) {
                    boolean isCurrent = false;
                    int poStart = section.getPoStart();
                    int poEnd = section.getPoEnd();
                    // Only sections with both page bounds positive advance index. For example,
                    // with a heading at (0,0), B at (1,4), C at (5,9) and page 6, position becomes
                    // 1 while C sits in row 2.
                    if (poStart > 0 && poEnd > 0) {
                        index++;
                        // Both bounds are inclusive. When ranges overlap, every matching entry is
                        // flagged and the last match sets the scroll position.
                        if (poStart <= currentPage && currentPage <= poEnd) {
                            isCurrent = true;
                            position = index - 1;
                        }
                    }
                    String caption = section.mIndexName;
                    StringBuilder space = new StringBuilder();
                    // Adds one full-width space for each depth level above 1; depth 3 gets two
                    // spaces, and depth 0 or 1 gets none.
                    for (int i = 1; i < section.mIndexDepth; i++) {
                        space.append("　");
                    }
                    caption = space + caption;
                    // The id and position are read from the view's layout position when it is
                    // clicked, not when it is built.
                    itemList.add(new RecyclerAdapterVCF.ContentsItem(caption, isCurrent, v -> selectItem(getClickedId(v), getPosition(v))));
                }
            }
        } else if(contentInfo != null && contentInfo.mArticleNo != null && !contentInfo.mArticleNo.isEmpty()) {
            int index = 0;
            for( String articleNo : contentInfo.mArticleNo ) {
                // Article numbers with no info are skipped, and no list row is added for them.
                ArticleNoInfo articleNoInfo = ContentInfoManager.getArticleNoInfo(product, articleNo);
                if(articleNoInfo != null) {
                    String caption = articleNoInfo.mName;
                    boolean isCurrent = false;
                    // Index advances unless it equals the start page. For start pages 1, 1 and 3
                    // it becomes 1, 1 and 2, so page 3 gives position 1.
                    if( index != articleNoInfo.mPoStart ) {
                        index++;
                    }
                    if (articleNoInfo.mPoStart <= currentPage && currentPage <= articleNoInfo.mPoEnd) {
                        isCurrent = true;
                        position = index - 1;
                    }
                    itemList.add(new RecyclerAdapterVCF.ContentsItem(caption, isCurrent, new RecyclerAdapterVCF.OnItemClickListener() {
                        @Override
                        public void onItemClicked(View v) {
                            selectItem(getClickedId(v), getPosition(v));
                        }
                    }));
                }
            }
        }

        // The adapter also gets this fragment as the OnRecyclerListener, which ends in
        // onRecyclerClicked.
        mAdapter = new RecyclerAdapterVCF(getActivity(), itemList, this);
        mRecyclerView.setAdapter(mAdapter);

        // スクロール
        mRecyclerView.scrollToPosition(position);
    }

    /**
     *  For a reflow eBook
     */
    private void setReflowContentsList(ArrayList<RecyclerAdapterVCF.Item> itemList) {
        // Without arguments the URI stays empty and the lists stay null, which gives zero entries.
        String currentPageUri = "";
        List<String> captionListSrc = null;
        List<String> uriListSrc = null;
        if (getArguments() != null) {
            currentPageUri = getArguments().getString(ARG_CURRENT_PAGE_URI);
            captionListSrc = getArguments().getStringArrayList(ARG_CAPTION_LIST);
            uriListSrc = getArguments().getStringArrayList(ARG_URI_LIST);
        }

        // Only pairs present in both lists are used, so extra captions or URIs are dropped.
        int size1 = captionListSrc != null ? captionListSrc.size() : 0;
        int size2 = uriListSrc != null ? uriListSrc.size() : 0;
        int size = Math.min(size1, size2);

        int position = 0;
        Timber.d("currentPageUri = %s", currentPageUri);

        for (int i = 0; i < size; i++) {
            String uri = uriListSrc.get(i);
            Timber.d("table of contents | %s | %s | %s |", i + 1, captionListSrc.get(i), uriListSrc.get(i));

            boolean isCurrent = false;
            // A prefix match lets a page URI with a fragment match its chapter URI. Every match is
            // flagged, and the last one sets the scroll position.
            if (!TextUtils.isEmpty(currentPageUri) && !TextUtils.isEmpty(uri)) {
                if (currentPageUri.startsWith(uri)) {
                    isCurrent = true;
                    position = i;
                }
            }

            // Reflow rows report the URI captured for the row rather than a position.
            itemList.add(new RecyclerAdapterVCF.ContentsItem(captionListSrc.get(i), isCurrent, new RecyclerAdapterVCF.OnItemClickListener() {
                @Override
                public void onItemClicked(View v) {
                    selectItem(getClickedId(v), uri);
                }
            }));
        }

       // When detached from an activity, the list gets no adapter and no scroll.
       if (getActivity() == null) {
           return;
       }
        mAdapter = new RecyclerAdapterVCF(getActivity(), itemList, this);
        mRecyclerView.setAdapter(mAdapter);
        // スクロール
        mRecyclerView.scrollToPosition(position);
        mRecyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Selections are dropped while no host callback is attached.
     */
    private void selectItem(int clickedId, int position) {
        if (mCallbacks != null) {
            mCallbacks.onViewerContentsItemSelected(clickedId, position);
        }
    }

    private void selectItem(int clickedId, String uri) {
        if (mCallbacks != null) {
            mCallbacks.onViewerContentsItemSelected(clickedId, uri);
        }
    }

    /** 押下された項目をID表現に変換 */
    private int getClickedId(View view) {
        // Layout positions 0 to 3 map to CELL1 to CELL4. Any other value maps to CELL, including
        // -1 for a view that is not a laid-out child.
        int clickedId;
        int pos = mRecyclerView.getChildLayoutPosition(view);
        switch (pos){
            case 0:
                clickedId = CLICKED_ID_CELL1;
                break;
            case 1:
                clickedId = CLICKED_ID_CELL2;
                break;
            case 2:
                clickedId = CLICKED_ID_CELL3;
                break;
            case 3:
                clickedId = CLICKED_ID_CELL4;
                break;
            default:
                clickedId = CLICKED_ID_CELL;
                break;
        }
        return clickedId;
    }

    /**
     * 表示位置を取得
     */
    private int getPosition(View v) {
        // Returns the layout position at click time, which can be -1 when the view is no longer a
        // child.
        int pos = mRecyclerView.getChildLayoutPosition(v);
        Timber.d("記事情報：pos = (%s)", pos);
        return pos;
    }

    /**
     * Behaves the same as a back press: id CLICKED_ID_BACK with position 0.
     */
    private void onCloseClick() {
        selectItem(CLICKED_ID_BACK, 0);
    }

    private int getItemId(View v) {
        return 0;
    }

    /**
     * For target selection notification
     */
    public interface ViewerContentsCallbacks {
        /** For a fixed-size eBook */
        void onViewerContentsItemSelected(int itemId, int pos);

        /** For a reflow eBook */
        void onViewerContentsItemSelected(int itemId, String uri);
    }

    @Override
    public void onDestroy() {
        // The binding is cleared in onDestroy, so it outlives onDestroyView.
        mBinding = null;
        super.onDestroy();
    }
}
