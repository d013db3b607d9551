/*
 * Shows an item's cover thumbnail together with a download button and accompanying-info badges.
 * setIntroductionModel stores the model, its product and the layout part, and shows a loading
 * image; updateView then sizes the views, loads the cover asynchronously from ContentUtility,
 * toggles the badges and configures the download button according to the account. The button's
 * look is set only through changeDownloadButton, which runs on the main thread. It is driven from
 * three places: the model's download status, a tap that switches it to downloading and calls
 * readLater, and a download-event listener registered at construction that marks it downloaded
 * when a matching inflate-finished event arrives.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.CustomViewIntroCoverImageBinding;
import com.ixvano.dmagazine.utils.BitmapUtility;

import java.util.EnumSet;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.ContentDownloadEventAdapter;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class IntroCoverImageView extends FrameLayout {

    /**
     * MAIN is the item's own cover, sized by the layout type; BACK_NUMBER shrinks and offsets the
     * download button and lets a tap on the cover open the content in any layout.
     */
    enum LayoutPart {
        MAIN,
        BACK_NUMBER,
    }

    private CustomViewIntroCoverImageBinding mBinding;

    private IntroductionModel mIntroductionModel;

    /**
     * Product taken from the model; the download listener compares incoming events against it with
     * equals, and updateCoverImage copies its fields.
     */
    private Product mProduct;

    LayoutPart mLayoutPart;

    /**
     * Listener created and registered once per instance in initListener, from the constructor
     * path.
     */
    ContentDownloadEventAdapter mListener;

    static final public String DOWNLOAD_LISTENER_TAG = "introCoverImageDownloadListener";

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public IntroCoverImageView(final Context context) {
        super(context);
        initialize(context);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public IntroCoverImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyleAttr スタイル
     */
    public IntroCoverImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * インスタンス生成.
     *
     * @param context コンテキスト
     * @return 生成したインスタンス
     */
    public static IntroCoverImageView newInstance(final Context context) {
        return new IntroCoverImageView(context);
    }

    /**
     * 初期化処理.
     *
     * @param context コンテキスト
     */
    private void initialize(final Context context) {
        Timber.v("called.");

        mBinding = CustomViewIntroCoverImageBinding.inflate(LayoutInflater.from(context), this, true);

        // A tap on the cover goes to onCoverImageClicked, which opens content only in the TOP
        // layout or for a back number.
        mBinding.coverImage.setOnClickListener(new OnSingleClickListener(v -> onCoverImageClicked()));

        initListener();
    }

    /**
     * ダウンロードイベントを受け取るListenerを初期化する
     */
    private void initListener() {
        // Overrides only onInflateFinished and ignores the other download events.
        mListener = new ContentDownloadEventAdapter() {
            @Override
            public void onInflateFinished(DownloadRequest request) {
                Timber.v("request = %s", request);
                if (mBinding == null || request == null) {
                    Timber.w("mBinding or request is null.");
                    return;
                }

                Product product = request.getProduct();
                String contentDir = request.getPath();
                if(product == null || contentDir == null) {
                    Timber.w("product or path is null.");
                    return;
                }
                // Reacts only when the finished request is for this view's product and its path
                // matches ContentUtility.DATA_ARC_PATTERN; events for other products leave the
                // button as it is.
                if (product.equals(mProduct) && ContentUtility.DATA_ARC_PATTERN.matcher(contentDir).matches()) {
                    changeDownloadButton(EnumSet.of(ContentStatus.DownloadStatus.DOWNLOADED));
                }
            }
        };
        // Registered under DOWNLOAD_LISTENER_TAG with a null second argument.
        ContentDownloadEventHandler.getInstance().registerListener(mListener, null, DOWNLOAD_LISTENER_TAG);
    }

    /**
     * プロダクト情報設定.
     *
     * @param introductionModel プロダクト情報
     */
    public void setIntroductionModel(final IntroductionModel introductionModel, final LayoutPart layoutPart) {
        mIntroductionModel = introductionModel;
        // introductionModel must not be null, since it is dereferenced here.
        mProduct = mIntroductionModel.getProduct();
        mLayoutPart = layoutPart;

        // The loading image stays until the callback in updateCoverImage replaces it on a cache
        // hit.
        mBinding.coverImage.setImageBitmap(BitmapUtility.getLoadingImage());
    }

    /**
     * サムネイルボタン更新処理
     */
    private void updateThumbnailButton() {
        // The download button is hidden only when the SUB service id has neither a d-account
        // subscription contract nor a business account; either one makes it visible.
        if (!ServiceManager.getInstance().isDAccountSubscriptionContract(ServiceManager.getInstance()
                .getServiceId(AccountType.SUB)) && !ServiceManager.getInstance().isBizAccount
                (ServiceManager.getInstance().getServiceId(AccountType.SUB))) {
            // dアカウント本契約がない場合
            mBinding.dlImageLayout.setVisibility(View.GONE);
        } else {
            // Reassigned on every update, so the listener that onDownloadClicked removed comes
            // back on the next updateView.
            mBinding.dlImageLayout.setOnClickListener(v -> onDownloadClicked());

            if (mIntroductionModel != null) {
                ContentStatus contentStatus = mIntroductionModel.getContentStatus();
                if (contentStatus != null && contentStatus.getDownloadStatus() != null) {
                    changeDownloadButton(contentStatus.getDownloadStatus());
                }
            }
            mBinding.dlImageLayout.setVisibility(View.VISIBLE);
        }

        if (mIntroductionModel != null) {
            ContentStatus contentStatus = mIntroductionModel.getContentStatus();
            // The さく読み button is shown only for a NOT_FREE item on a non-cache account. This
            // method never hides it again.
            if (contentStatus != null && contentStatus.getFreeProductStatus() == ContentStatus.FreeProductStatus.NOT_FREE) {
                // 非キャッシュアカウントの場合は「さく読み」ボタンを表示
                if (ServiceManager.getInstance().isNonCacheAccount()) {
                    mBinding.sakuReading.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * ダウンロードボタン更新
     *
     * @param downloadStatus ダウンロードステータス
     */
    private void changeDownloadButton(EnumSet<ContentStatus.DownloadStatus> downloadStatus) {
        // Posted through MainHandler so that callers on any thread, including the download
        // listener, can use it; binding and status are checked when the task runs.
        MainHandler.post(() -> {
            if (mBinding == null || downloadStatus == null) {
                Timber.w("mBinding or downloadStatus is null.");
                return;
            }

            Timber.v("changeDownloadButton contentName=%s, downloadStatus=%s, product=%s.", mIntroductionModel.getContentName(), downloadStatus, mIntroductionModel.getProduct());

            // DOWNLOADED wins over DOWNLOADING, which wins over everything else. A set holding
            // both shows the completed look, and a set holding neither, such as NOT_DOWNLOADED
            // alone, shows the enabled download icon.
            if (downloadStatus.contains(ContentStatus.DownloadStatus.DOWNLOADED)) {
                // ダウンロード完了状態
                mBinding.dlImage.setImageBitmap(BitmapFactory.decodeResource(ContextUtility.getContext().getResources(),
                        R.drawable.ic_downloaded));
                mBinding.dlImageLayout.setBackground(ResourceUtility.getDrawable(R.drawable.custom_intro_dl_completed_background));
            } else if (downloadStatus.contains(ContentStatus.DownloadStatus.DOWNLOADING)) {
                // ダウンロード中の状態
                mBinding.dlImage.setImageBitmap(BitmapFactory.decodeResource(ContextUtility.getContext().getResources(),
                        R.drawable.ic_download_process_r));
                mBinding.dlImage.setColorFilter(null);
                mBinding.dlImageLayout.setBackground(ResourceUtility.getDrawable(R.drawable.custom_intro_dl_button_background));
            } else {
                // ダウンロード未完了の状態
                mBinding.dlImage.setImageBitmap(BitmapFactory.decodeResource(ContextUtility.getContext().getResources(),
                        R.drawable.ic_download_off_r));
                mBinding.dlImage.setColorFilter(ContextUtility.getColor(R.color.dl_icon_enabled_color));
                mBinding.dlImageLayout.setBackground(ResourceUtility.getDrawable(R.drawable.custom_intro_dl_button_background));
            }
        });
    }

    /**
     * 画面描写更新.
     */
    public void updateView() {
        Timber.v("start");

        // Sizes and margins are set before the image and the button state are applied.
        updateLayout();
        updateCoverImage();
        updateAccompanyingInfo();
        updateThumbnailButton();

        Timber.v("end");
    }

    private void updateLayout() {
        // MAIN in the bottom-sheet layout fixes the cover height, and MAIN in other layouts fixes
        // its width. In both cases the download button gets a fixed start margin and keeps its
        // other margins.
        if (mLayoutPart == LayoutPart.MAIN) {
            ViewGroup.LayoutParams layoutParams = mBinding.coverImage.getLayoutParams();
            if (mIntroductionModel.getLayoutType() == LayoutType.VIEWER_BOTTOM_SHEET) {
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.introduction_viewer_cover_with_desc_height);
            } else {
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.introduction_cover_width);
            }

            float dlImageMarginStart = getResources().getDimensionPixelSize(R.dimen.introduction_cover_dl_image_margin_layout_start);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mBinding.dlImageLayout.getLayoutParams();
            marginLayoutParams.setMargins((int) dlImageMarginStart, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            mBinding.dlImageLayout.setLayoutParams(marginLayoutParams);

            mBinding.coverImage.setLayoutParams(layoutParams);

        } else if (mLayoutPart == LayoutPart.BACK_NUMBER) {
            // バックナンバーのサムネイル画像の縮小
            float shrinkRate = ResourceUtility.getFloat(R.dimen.introduction_cover_dl_image_back_number_rate);

            float dlImageOffsetSlightMargin = getResources().getDimensionPixelSize(R.dimen.introduction_cover_dl_image_slight_margin);
            float dlImageWidth = getResources().getDimensionPixelSize(R.dimen.introduction_cover_dl_image_layout_width);
            float dlImageHeight = getResources().getDimensionPixelSize(R.dimen.introduction_cover_dl_image_layout_height);
            // Scaling about the centre leaves (1 - rate) / 2 of the size empty on each side, and
            // negative margins pull the button back by that gap plus the slight margin. For
            // example, with a 40 px width and height, a rate of 0.5 and a 2 px margin, X = -(40 -
            // 10 - 2) = -28 and Y = -(10 + 2) = -12.
            float dlImageOffsetX = -(dlImageWidth - (dlImageWidth * (1.0f - shrinkRate) / 2.0f) - dlImageOffsetSlightMargin);
            float dlImageOffsetY = -((dlImageHeight * (1.0f - shrinkRate) / 2.0f) + dlImageOffsetSlightMargin);
            mBinding.dlImageLayout.setScaleX(shrinkRate);
            mBinding.dlImageLayout.setScaleY(shrinkRate);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mBinding.dlImageLayout.getLayoutParams();
            marginLayoutParams.setMargins((int) dlImageOffsetX, (int) dlImageOffsetY, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
            mBinding.dlImageLayout.setLayoutParams(marginLayoutParams);
            Timber.d("download button shrink. startMarginPixel=%s, topMarginPixel=%s, rate=%s", dlImageOffsetX, dlImageOffsetY, shrinkRate);
        }
    }


    /**
     * カバー画像更新処理
     */
    private void updateCoverImage() {
        Timber.v("called.");
        // On a hit the bytes are decoded into a bitmap and posted to this view; if decoding fails,
        // the loading image is used. On a miss only a log line is written, so the loading image
        // from setIntroductionModel remains.
        ContentUtility.CacheDataCallback callback = ((cacheData, isHit) -> {
            if (isHit) {
                final Bitmap bmp = BitmapFactory.decodeByteArray(cacheData, 0, cacheData.length);
                // メインスレッドに処理を反映
                MainHandler.postToView(this, () -> {
                    if (mBinding == null) {
                        Timber.w("mBinding is null.");
                        return;
                    }

                    mBinding.coverImage.setVisibility(View.VISIBLE);
                    if (bmp == null) {
                        mBinding.coverImage.setImageBitmap(BitmapUtility.getLoadingImage());
                    } else {
                        mBinding.coverImage.setImageBitmap(bmp);
                    }
                });
            } else {
                Timber.d("thumbnail load error.");
            }
        });

        // A fresh Product holding only the id, content type, segment number and temporary-owned
        // flag is passed for the lookup, instead of mProduct itself.
        Product product = new Product(mProduct.getProductId(), mProduct.getContentType(), mProduct.getSegmentNo());
        product.setIsTemporaryOwned(mProduct.isTemporaryOwned());
        ContentUtility.getCoverImage(product, callback);
    }

    /**
     * 付帯情報画像の更新
     */
    private void updateAccompanyingInfo() {
        Timber.v("called.");

        // When the model has accompanying info, each badge is shown or hidden by its own flag;
        // otherwise the whole badge layout is hidden.
        if (mIntroductionModel.hasAccompanyingInfo()) {
            // 付帯情報画像の変更
            mBinding.accompanyingInfoLayout.setVisibility(View.VISIBLE);
            mBinding.completionImage.setVisibility(mIntroductionModel.isCompletion() ? View.VISIBLE : View.GONE);
            mBinding.mediamixImage.setVisibility(mIntroductionModel.isMediamix() ? View.VISIBLE : View.GONE);
            mBinding.awardImage.setVisibility(mIntroductionModel.isAward() ? View.VISIBLE : View.GONE);
            mBinding.advertisementImage.setVisibility(mIntroductionModel.isAdvertisement() ? View.VISIBLE : View.GONE);
        } else {
            mBinding.accompanyingInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * カバー画像タップ時の処理.
     */
    private void onCoverImageClicked() {
        Timber.v("called.");

        // Content opens only in the TOP layout or for a back number; taps on a MAIN cover in other
        // layouts do nothing.
        if (mIntroductionModel.getLayoutType() == LayoutType.TOP || mLayoutPart == LayoutPart.BACK_NUMBER) {
            mIntroductionModel.openContent();
        }
    }

    /**
     * ダウンロードボタンタップ時の処理.
     */
    private void onDownloadClicked() {
        Timber.v("called.");

        // 一度ボタンを押すと操作ができなくなるようにする
        ContentStatus contentStatus = mIntroductionModel.getContentStatus();
        // Acts only when the status contains NOT_DOWNLOADED. The button switches to the
        // downloading look and loses its click listener, so further taps do nothing until
        // updateThumbnailButton sets the listener again.
        if (contentStatus != null) {
            EnumSet<ContentStatus.DownloadStatus> downloadStatus = contentStatus.getDownloadStatus();
            if (downloadStatus != null && downloadStatus.contains(ContentStatus.DownloadStatus.NOT_DOWNLOADED)) {
                // ダウンロード処理中とするよう見た目変更
                changeDownloadButton(EnumSet.of(ContentStatus.DownloadStatus.DOWNLOADING));
                mBinding.dlImageLayout.setOnClickListener(null);

                // 読み置き処理実施
                mIntroductionModel.readLater();
            }
        }
    }
}
