/*
 * Shows the detail list for one introduction item in a vertical RecyclerView. The constructor
 * flattens an IntroductionModel into the argument Bundle: the product as JSON, the layout type and
 * dates as Serializable values and the file size as a float. Each onCreateView rebuilds an
 * IntroductionDescriptionModel from those arguments and hands it to a RecyclerAdapterDCF, which
 * always gets a detail item and also gets an index list except in the viewer bottom-sheet layout.
 * The binding lives from onCreateView until onDestroyView, so the relayout posted by onResume
 * checks it for null.
 */
package com.ixvano.dmagazine.introduction;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixvano.dmagazine.databinding.FragmentIntroductionContentDetailBinding;
import com.ixvano.dmagazine.top.DividerItemDecoration;
import com.ixvano.dmagazine.utils.PreLoadLinearLayoutManager;

import java.util.Date;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

/**
 * コンテンツ詳細フラグメントクラス
 */
public class IntroContentDetailFragment extends BaseFragment {
    /**
     * View binding set in onCreateView and cleared in onDestroyView; code that may run after the
     * view is gone must test it for null.
     */
    FragmentIntroductionContentDetailBinding mBinding;
    /**
     * Argument keys shared by the model constructor, which writes them, and getModelFromBundle,
     * which reads them back, so a key changed in one place must change in both.
     */
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_LAYOUT_TYPE = "layout_type";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_FILE_SIZE = "file_size";
    private static final String ARG_START_TIME = "start_time";
    private static final String ARG_STOP_TIME = "stop_time";

    /**
     * Rebuilt from the arguments on every onCreateView, so a recreated view shows the same data as
     * the first one.
     */
    private IntroductionDescriptionModel mIntroductionDescriptionModel;

    /**
     * プリロード対応LayoutManager
     */
    protected PreLoadLinearLayoutManager mLayoutManager = null;

    /**
     * コンストラクタ
     */
    public IntroContentDetailFragment() {
        super();
    }

    /**
     * コンストラクタ
     *
     * @param model IntroductionModel
     */
    public IntroContentDetailFragment(IntroductionModel model) {
        super();
        Bundle args = new Bundle();
        // Product goes in as a JSON string, and getModelFromBundle parses it back with
        // Product.fromJson.
        args.putString(ARG_PRODUCT, model.getProduct().toJson());
        args.putSerializable(ARG_LAYOUT_TYPE, model.getLayoutType());
        args.putString(ARG_DESCRIPTION, model.getDescription());
        args.putFloat(ARG_FILE_SIZE, model.getFileSize());
        args.putSerializable(ARG_START_TIME, model.getStartDate());
        args.putSerializable(ARG_STOP_TIME, model.getStopDate());
        setArguments(args);
    }

    /**
     * Fragmentの新しいインスタンスを生成する。
     *
     * @return 新しいインスタンス
     */
    public static IntroContentDetailFragment newInstance(final IntroductionModel model) {
        return new IntroContentDetailFragment(model);
    }

    /**
     * Each group of fields is read inside its own try block, so one bad entry leaves only that
     * field at its default (null, or 0 for the size) and the rest are still read. A model is
     * always returned. For example, a layout-type entry that fails the cast gives a null layout
     * type, and onCreateView then treats the item as not being a bottom sheet.
     */
    private IntroductionDescriptionModel getModelFromBundle(Bundle bundle) {
        Product product = Product.fromJson(bundle.getString(ARG_PRODUCT));

        LayoutType layoutType = null;
        try {
            // From API 33 the typed getSerializable overload is used; older releases use the
            // untyped call and cast, and a failed cast is caught and logged below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                layoutType = bundle.getSerializable(ARG_LAYOUT_TYPE, LayoutType.class);
            } else {
                layoutType = (LayoutType)bundle.getSerializable(ARG_LAYOUT_TYPE);
            }
        } catch(Exception e) {
            Timber.e(e, "");
        }

        String description = bundle.getString(ARG_DESCRIPTION);

        float fileSize = 0;
        try {
            // Returns 0 when the key is absent.
            fileSize = bundle.getFloat(ARG_FILE_SIZE, 0);
        } catch(Exception e) {
            Timber.e(e, "");
        }

        Date startDate = null;
        Date stopDate = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                startDate = bundle.getSerializable(ARG_START_TIME, Date.class);
                stopDate = bundle.getSerializable(ARG_STOP_TIME, Date.class);
            } else {
                startDate = (Date)bundle.getSerializable(ARG_START_TIME);
                stopDate = (Date)bundle.getSerializable(ARG_STOP_TIME);
            }

        } catch(Exception e) {
            Timber.e(e, "");
        }

        return new IntroductionDescriptionModel(product, layoutType, description, fileSize, startDate, stopDate);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Timber.d("start %s#onCreateView", this);
        // attachToParent is false because the fragment framework adds the returned root to the
        // container itself.
        mBinding = FragmentIntroductionContentDetailBinding.inflate(inflater, container, false);
        FragmentActivity activity = getActivity();

        mIntroductionDescriptionModel = getModelFromBundle(getArguments());

        // リストレイアウトを設定
        mLayoutManager = new PreLoadLinearLayoutManager(activity, false);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBinding.recyclerViewDetailList.setLayoutManager(mLayoutManager);
        mBinding.recyclerViewDetailList.setHasFixedSize(true);
        mBinding.recyclerViewDetailList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.LineType.NO_TOP_LINE));

        // プリロードチューニング、画面外のViewキャッシュサイズを指定
        mBinding.recyclerViewDetailList.setItemViewCacheSize(4);

        // The adapter is built before the index list is decided, so it also receives the model
        // while it may still have a null layout type.
        RecyclerAdapterDCF adapter = new RecyclerAdapterDCF(activity, mIntroductionDescriptionModel, null);
        adapter.setContentDetail(new RecyclerAdapterDCF.IndexDetailItem(null));
        // The index list is skipped only for VIEWER_BOTTOM_SHEET; a null model also skips it.
        if(mIntroductionDescriptionModel != null && mIntroductionDescriptionModel.getLayoutType() != LayoutType.VIEWER_BOTTOM_SHEET) {
            adapter.setIndexList(adapter.createIndexListItem(mIntroductionDescriptionModel.getProduct()));
        }
        mBinding.recyclerViewDetailList.setAdapter(adapter);

        return mBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 再表示された際にリストのレイアウトを更新する
        MainHandler.post(() -> {
            if(mBinding != null) {
                mBinding.recyclerViewDetailList.requestLayout();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the view hierarchy after the view is destroyed; the fragment
        // itself can outlive its view.
        mBinding = null;
    }

}
