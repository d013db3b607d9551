/*
 * Shows one product as a card with cover image, content name and favorite button. initialize
 * inflates the layout, schedules a one-time favorite-button sizing pass and registers this view
 * with ViewerFinishedModalViewEventHandler so it receives onParentConfigurationChanged. updateView
 * wires the favorite click to ViewerFinishedModalEventHandler, has ProductsManager update the
 * content code before showing the name, and loads the cover asynchronously. Every UI change from a
 * callback goes through MainHandler. On a configuration change the view re-reads its margin
 * dimensions and sizes the favorite button again.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.CustomViewViewerFinishedContentBinding;
import com.ixvano.dmagazine.utils.BitmapUtility;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;

import timber.log.Timber;

public class ViewerContentView extends FrameLayout implements ViewerFinishedModalViewEventListener {

    private CustomViewViewerFinishedContentBinding mBinding;

    public ViewerContentView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public ViewerContentView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ViewerContentView(@NonNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public static ViewerContentView newInstance(@NonNull Context context) {
        return new ViewerContentView(context);
    }

    private void initialize(@NonNull Context context) {
        Timber.v("called.");
        mBinding = CustomViewViewerFinishedContentBinding.inflate(LayoutInflater.from(context), this, true);
        resizeFavoriteButton();
        ViewerFinishedModalViewEventHandler eventHandler = ViewerFinishedModalViewEventHandler.getInstance();
        // Registration is what routes parent configuration changes into
        // onParentConfigurationChanged below.
        eventHandler.registerListener(this);
    }

    public void updateView(Product product) {
        Timber.v("start");
        // This branch only disables the button. Because a disabled button gets no clicks, nothing
        // in updateView enables it again afterwards.
        if (BehaviorManager.getPlanSwitchWithKey("favorite") == PlanSwitch.OFF) {
            // 閲覧終了コンテンツの画面に関して、お気に入り機能の無効時はお気に入りボタンをdisableにする.
            mBinding.favoriteButton.setEnabled(false);
        }

        mBinding.favoriteButton.setOnClickListener((view) -> {
            // When the product's series tag is already a favorite, the checked state is flipped
            // with toggle() and the handler is not notified.
            if (FavoriteManager.hasData(MetadataManager.getInstance().convertProductIdToSeriesTagId(product))) {
                mBinding.favoriteButton.toggle();
                Timber.w("Already registered as a favorite.");
                return;
            }
            // Disabled until the handler's callback answers; isFavorite is the checked state as it
            // stands after this click.
            mBinding.favoriteButton.setEnabled(false);
            boolean isFavorite = mBinding.favoriteButton.isChecked();

            ViewerFinishedModalEventHandler.getInstance()
                    .notifyFavoriteClick(product, isFavorite, (result) -> MainHandler.post(() -> {
                        if (mBinding == null) {
                            Timber.w("binding is null.");
                            return;
                        }
                        mBinding.favoriteButton.setEnabled(true);
                        if (!result) {
                            mBinding.favoriteButton.toggle();
                        }
                        if (isFavorite && result) {
                            // お気に入り登録に成功すればクリック不可にする
                            mBinding.favoriteButton.setClickable(false);
                        }
                    }));
        });

        // The name is read only after the content code update completes, then posted to the main
        // thread to set the text.
        ProductsManager.getInstance().updateContentCode(product, DownloadRequest.Priority.MIDDLE, true,
                () -> {
                    String contentName = ProductsManager.getInstance().getContentName(product);
                    MainHandler.post(() -> {
                        if (mBinding == null) {
                            Timber.w("binding is null.");
                            return;
                        }
                        mBinding.contentName.setText(contentName);
                    });
                });

        // サムネイル表示
        Product seriesProduct = new Product(
                product.getProductId(), product.getContentType(), product.getSegmentNo());
        // The cover is requested for a new Product built from only the id, content type and
        // segment number of the given product.
        ContentUtility.getCoverImage(
                seriesProduct,
                new ContentUtility.CacheDataCallback() {
                    @Override
                    public void onGetData(byte[] byteArray, boolean bCallback) {
                        if (bCallback) {
                            if (mBinding == null) {
                                Timber.w("binding is null.");
                                return;
                            }
                            // Bitmapをセットする際、実際に画像が表示される箇所のサイズに合わせたBitmapを作成する
                            Bitmap bitmap = BitmapUtility.decodeSampledBitmapFromByteArray(
                                    byteArray,
                                    mBinding.contentCover.getLayoutParams().width,
                                    mBinding.contentCover.getLayoutParams().height);
                            MainHandler.post(() -> {
                                if (mBinding == null) {
                                    Timber.w("binding is null.");
                                    return;
                                }
                                // A failed decode, giving null, shows the loading image instead.
                                if (bitmap == null) {
                                    mBinding.contentCover.setImageBitmap(BitmapUtility.getLoadingImage());
                                } else {
                                    mBinding.contentCover.setImageBitmap(bitmap);
                                }
                            });
                        } else {
                            Timber.d("thumbnail load error.");
                        }
                    }
                }
        );
    }

    @Override
    public void onParentConfigurationChanged() {
        Timber.d("start");
        adjustLayout();
        resizeFavoriteButton();
    }

    /**
     * Re-reads both margin dimensions after a configuration change so resource values for the new
     * configuration take effect; setLayoutParams triggers the relayout.
     */
    private void adjustLayout() {
        Timber.d("start");
        int dimenMargin = getResources().getDimensionPixelSize(
            R.dimen.viewer_finished_modal_thumbnail_layout_margin);
        MarginLayoutParams marginLayoutParams =
                (MarginLayoutParams)mBinding.layoutContent.getLayoutParams();
        marginLayoutParams.setMarginStart(dimenMargin);
        mBinding.layoutContent.setLayoutParams(marginLayoutParams);

        // コンテンツ名のマージン調整
        dimenMargin = getResources().getDimensionPixelSize(
                R.dimen.viewer_finished_modal_thumbnail_name_margin_start);
        marginLayoutParams = (MarginLayoutParams)mBinding.contentName.getLayoutParams();
        marginLayoutParams.setMarginStart(dimenMargin);
        mBinding.contentName.setLayoutParams(marginLayoutParams);
    }

    private void resizeFavoriteButton() {
        Timber.d("start");
        // Widths are known only after layout, so the sizing runs in a global-layout listener. Each
        // call, from initialize and from each configuration change, adds one listener that removes
        // itself after its first run.
        mBinding.favoriteLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float favoriteViewWidth = mBinding.favoriteLayout.getWidth();
                float favoriteButtonMaxWidth =
                        getResources().getDimensionPixelSize(
                                R.dimen.viewer_finished_modal_favorite_button_max_width);
                Timber.d("ViewerFinishedModal favoriteLayout.width:%f, max-width:%f", favoriteViewWidth, favoriteButtonMaxWidth);

                ViewGroup.LayoutParams layoutParams = mBinding.favoriteButton.getLayoutParams();
                // Caps the button at the dimension resource. For example, a 800 px layout with a
                // 600 px max gives a 600 px button, while a 500 px layout makes the button
                // MATCH_PARENT.
                if (favoriteViewWidth > favoriteButtonMaxWidth) {
                    layoutParams.width = (int)favoriteButtonMaxWidth;
                    mBinding.favoriteButton.setLayoutParams(layoutParams);
                    Timber.d("ViewerFinishedModal favoriteButton setWidth:%f", favoriteButtonMaxWidth);
                } else {
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    mBinding.favoriteButton.setLayoutParams(layoutParams);
                    Timber.d("ViewerFinishedModal favoriteButton width match_parent");
                }
                mBinding.favoriteLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

}
