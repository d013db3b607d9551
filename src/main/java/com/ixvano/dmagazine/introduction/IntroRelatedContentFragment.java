/*
 * Lists works related to an introduction screen as one vertical RecyclerView. Callers pass a list
 * of MagazineRelatedInfo groups and a LayoutType through the argument Bundle. onCreateView reads
 * the layout type first and then the groups, flattening them into adapter items that skip entries
 * already seen in earlier groups. The fragment listens to ExtraButtonModalNotificationEventHandler
 * from onCreateView until onDestroyView, so that download taps made in that modal refresh the
 * matching row.
 */
package com.ixvano.dmagazine.introduction;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvano.dmagazine.databinding.FragmentIntroductionRelatedListBinding;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalNotificationEventHandler;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalNotificationEventListener;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

import timber.log.Timber;

/**
 * 作品詳細関連作品リスト画面
 */
public class IntroRelatedContentFragment extends BaseFragment implements ExtraButtonModalNotificationEventListener {

    /**
     * Read from the arguments in onCreateView. It may be null if the Bundle entry is missing or
     * unreadable.
     */
    private LayoutType mLayoutType;

    FragmentIntroductionRelatedListBinding mBinding;

    // 関連作品一覧
    private static final String ARG_ITEM_LIST = "item_list";
    /**
     * Rebuilt from the arguments on every onCreateView call and handed to the adapter.
     */
    private List<RecyclerAdapterMIF.Item> mItemsList;

    // 呼び出し元によるLayoutType
    private static final String ARG_LAYOUT_TYPE = "layout_type";

    private RecyclerAdapterRCF mAdapter;

    protected PreLoadLinearLayoutManager mLayoutManager = null;

    /**
     * Bundle取得用
     */
    public IntroRelatedContentFragment() {
    }

    /**
     * コンスト
     *
     * @param list 関連作品一覧
     */
    public IntroRelatedContentFragment(List<MagazineRelatedInfo> list, LayoutType layoutType) {
        final Bundle args = new Bundle();
        // The cast requires the caller's list to be an ArrayList at runtime, otherwise a
        // ClassCastException is thrown here.
        args.putSerializable(ARG_ITEM_LIST, (ArrayList)list);
        args.putSerializable(ARG_LAYOUT_TYPE, layoutType);
        setArguments(args);
    }

    /**
     * LayoutTypeを取得する
     *
     * @param args Bundle
     * @return LayoutType
     */
    private LayoutType getLayoutTypeFromBundle(Bundle args) {
        LayoutType layoutType = null;
        try {
            // API 33 and above use the typed getSerializable overload; older versions use the
            // untyped one with a cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                layoutType = args.getSerializable(ARG_LAYOUT_TYPE, LayoutType.class);
            } else {
                layoutType = (LayoutType) args.getSerializable(ARG_LAYOUT_TYPE);
            }
        } catch (Exception e) {
            Timber.e(e, "LayoutType init error.");
        }

        return layoutType;
    }

    /**
     * リスト要素を取得する
     *
     * @param args Bundle
     * @return ArrayList<RecyclerAdapterMIF.Item>
     */
    private ArrayList<RecyclerAdapterMIF.Item> getItemListFromBundle(Bundle args) {
        ArrayList<RecyclerAdapterMIF.Item> relatedItemList = new ArrayList<>();
        try {
            List<MagazineRelatedInfo> list = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                list = args.getSerializable(ARG_ITEM_LIST, ArrayList.class);
            } else {
                list = (List<MagazineRelatedInfo>) args.getSerializable(ARG_ITEM_LIST);
            }

            if (!CollectionUtility.isEmpty(list)) {
                relatedItemList.addAll(createRelatedItemList(list));
            }
        } catch (Exception e) {
            Timber.e(e, "relatedItemList init error.");
        }

        return relatedItemList;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Timber.d("start %s#onCreateView", this);
        Bundle args = getArguments();

        // LayoutType
        mLayoutType = getLayoutTypeFromBundle(args);

        mItemsList = new ArrayList<>();
        ArrayList<RecyclerAdapterMIF.Item> relatedItemList = getItemListFromBundle(args);

        mItemsList.addAll(relatedItemList);

        mBinding = FragmentIntroductionRelatedListBinding.inflate(inflater, container, false);


        // RecyclerView
        mLayoutManager = new PreLoadLinearLayoutManager(getActivity(), false);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.recyclerViewRelatedList.setLayoutManager(mLayoutManager);
        mBinding.recyclerViewRelatedList.setHasFixedSize(true);
        mBinding.recyclerViewRelatedList.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Keeps up to four off-screen item views, so nearby rows can reappear without rebinding.
        mBinding.recyclerViewRelatedList.setItemViewCacheSize(4);

        mAdapter = new RecyclerAdapterRCF(getActivity());
        mAdapter.setRelatedItemList(mItemsList);

        mBinding.recyclerViewRelatedList.setAdapter(mAdapter);

        // ダウンロードボタンの状態を反映させるためのリスナー
        ExtraButtonModalNotificationEventHandler.getInstance().registerListener(this);

        Timber.d("end %s#onCreateView", this);
        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The posted runnable reads mBinding when it runs, not when it is posted.
        MainHandler.post(() -> mBinding.recyclerViewRelatedList.requestLayout());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ExtraButtonModalNotificationEventHandler.getInstance().unregisterListener(this);

        // Bindingを破棄する
        mBinding = null;
    }

    /**
     * ExtraButtonDialogからのButtonタップイベントを受ける処理
     *
     * @param product     プロダクト
     * @param extraButton タップしたボタンの種類
     */
    @Override
    public void onExtraButtonModalNotify(Product product, ExtraButtonModalDialogFragment.ExtraButton extraButton) {
        // Only DOWNLOAD taps refresh a row; the adapter locates the row by product.
        if (extraButton == ExtraButtonModalDialogFragment.ExtraButton.DOWNLOAD) {
            if (mAdapter != null) {
                mAdapter.notifyItemChanged(product);
            }
        }
    }


    /**
     * 関連作品リストの要素を生成する
     */
    private List<RecyclerAdapterMIF.Item> createRelatedItemList(List<MagazineRelatedInfo> relatedInfoList) {

        Timber.v("start: relatedInfoList.size=%d", relatedInfoList.size());
        List<Metadata3x> readList = new ArrayList<>();
        List<RecyclerAdapterMIF.Item> result = new ArrayList<>();

        //MagazineRelatedInfo 単位でループする
        for (MagazineRelatedInfo relatedInfo : relatedInfoList) {
            String name = relatedInfo.getName();
            List<Metadata3x> list = relatedInfo.getList();
            Timber.v("  %s: count=%d", name, list.size());

            //このグループで要素を追加したかどうか
            boolean isShow = false;
            int groupStart = result.size();

            //Metadata3x単位でループする
            for (Metadata3x metadata3x : list) {

                if (readList.contains(metadata3x)) {
                    continue;
                }

                //Productの生成
                String contentId = metadata3x.getProductId();
                String segmentNo = metadata3x.getSegmentNo();
                // Each row gets a new Product built from the metadata's product id and segment
                // number.
                Product product = new Product(contentId, segmentNo);

                RecyclerAdapterRCF.RelatedContentItem item = new RecyclerAdapterRCF.RelatedContentItem(
                        product,
                        "",
                        "",
                        "",
                        getActivity(),
                        mLayoutType,
                        (v) -> {
                            openContent(product);
                        }
                );

                result.add(item);

                isShow = true;
            }

            if (!isShow && result.size() > groupStart) {
                // 追加した要素がなければ、このグループで追加された末尾の要素のみ取り除く
                result.remove(result.size() - 1);
            }

            // Every entry of the group is recorded as seen, so later groups drop all of them.
            readList.addAll(list);
        }

        Timber.v("end");
        return result;
    }

    /**
     * コンテンツを開く
     *
     * @param product コンテンツプロダクト情報
     */
    private void openContent(Product product) {
        IntroductionModel.openContent(getActivity(), product);
    }

}
