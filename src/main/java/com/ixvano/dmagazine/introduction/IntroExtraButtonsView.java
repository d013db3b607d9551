/*
 * Decides which action buttons an introduction screen shows for one product and handles their
 * clicks. setIntroductionModel must run before updateView. updateView clears two sets of views to
 * show, lets setupViews fill them from the product kind, layout type, content status, account and
 * plan switches, and then showViews makes only those children of each button container visible.
 * Click handlers pass the work to the IntroductionModel and make the button unclickable until the
 * model's callback, posted to this view, makes it clickable again. A shared main-looper handler
 * schedules a delayed ripple change for each disabled button, and re-enabling cancels it.
 */
package com.ixvano.dmagazine.introduction;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.databinding.CustomViewIntroExtraButtonsBinding;
import com.ixvano.dmagazine.dialog.SnsDialogFragment;
import com.ixvano.dmagazine.introduction.bulkpurchase.BulkPurchaseFragment;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.top.extrabuttonmodal.ExtraButtonModalDialogFragment;

import java.util.HashSet;
import java.util.Set;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.OnSingleClickListener;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * 紹介画面上部の各種ボタンを保持するView
 */
public class IntroExtraButtonsView extends FrameLayout {
    /**
     * Milliseconds between disabling a button and setting its ripple color to transparent;
     * re-enabling the button inside this window cancels that change.
     */
    private static final long DISABLE_RIPPLE_DELAY = 200;

    /**
     * Holds every button and container of the inflated layout; it is set once in initialize, so
     * every other method can dereference it.
     */
    CustomViewIntroExtraButtonsBinding mBinding;
    HideManager.HideDialogType mHideDialogType;
    /**
     * Set together with mProduct by setIntroductionModel; mProduct is always taken from this
     * model, so the two describe the same product.
     */
    private IntroductionModel mIntroductionModel;
    private Product mProduct;
    /**
     * Refreshed from the binding on every updateView, so the asynchronous preview check in
     * addViewsForPurchased adds the current preview button.
     */
    private MaterialButton mReadPreviewButton;
    /**
     * Views that showViews keeps visible in the primary and bulk-purchase containers; it is
     * rebuilt from empty on each updateView.
     */
    private Set<View> mAddedPrimaryViews = new HashSet<>(4);
    /**
     * Views that showViews keeps visible in the two "other" containers; it is cleared and refilled
     * the same way as the primary set.
     */
    private Set<View> mAddedOtherViews = new HashSet<>(8);
    /**
     * Each message posted here uses the button itself as its token, so
     * removeCallbacksAndMessages(button) cancels only that button's pending ripple change.
     */
    private final Handler mDisableRippleHandler = new Handler(Looper.getMainLooper());

    /**
     * Every constructor calls initialize, so the layout and listeners exist whichever constructor
     * an XML inflater or code uses.
     */
    public IntroExtraButtonsView(Context context) {
        super(context);
        initialize(context);
    }

    public IntroExtraButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public IntroExtraButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * インスタンスを作成する
     */
    public static IntroExtraButtonsView newInstance(Context context) {
        // Uses the one-argument constructor, so no XML attributes or default style apply.
        return new IntroExtraButtonsView(context);
    }

    /**
     * 初期化
     */
    private void initialize(Context context) {
        Timber.v("called.");
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing true attaches the inflated layout as a child of this FrameLayout, so no separate
        // addView call is needed.
        mBinding = CustomViewIntroExtraButtonsBinding.inflate(layoutInflater, this, true);
        mBinding.buyNowButton.setOnClickListener(view ->
                onBuyNowClicked(mBinding.buyNowButton));
        mBinding.readPreviewButton.setOnClickListener(view ->
                onReadPreviewClicked(mBinding.readPreviewButton));
        // Read, interest and ellipsis clicks go through OnSingleClickListener, while the other
        // listeners here are plain lambdas that pass their own binding button to the handler.
        mBinding.readNowButton.setOnClickListener(new OnSingleClickListener(view ->
                onReadClicked(mBinding.readNowButton)));
        mBinding.readFreeButton.setOnClickListener(view ->
                onFreeClicked(mBinding.readFreeButton));
        mBinding.addCartButton.setOnClickListener(view ->
                onAddCartClicked(mBinding.addCartButton));
        mBinding.buyInBulkButton.setOnClickListener(view ->
                onBuyInBulkClicked(mBinding.buyInBulkButton));
        mBinding.interestButton.setOnClickListener(new OnSingleClickListener(view ->
                onInterestClicked(mBinding.interestButton)));
        mBinding.verticalEllipsis.setOnClickListener(new OnSingleClickListener(view ->
                onClickEllipsis()));
        // mProduct is read when the click happens, not when the listener is made, so the product
        // from a later setIntroductionModel is used.
        mBinding.sns.setOnClickListener(view ->
                SnsDialogFragment.onClickSns(mProduct, mBinding.sns));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // M 未満では背景Drawableを直接設定する
            mBinding.readNowButton.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.custom_text_button_read_now_background));
            mBinding.readPreviewButton.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.custom_text_button_background));
            mBinding.interestButton.setBackgroundDrawable(ResourceUtility.getDrawable(R.drawable.custom_text_button_background));
        }
    }

    /**
     * 紹介画面モデルを設定
     */
    public void setIntroductionModel(IntroductionModel introductionModel) {
        // The model must not be null, because it is dereferenced here. updateView relies on both
        // fields being set.
        mIntroductionModel = introductionModel;
        mProduct = mIntroductionModel.getProduct();
    }

    /**
     * 紹介画面の各種ボタンの表示を更新する
     */
    public void updateView(boolean isUpdate) {
        // isUpdate is only passed on to setupViews, which logs it.
        Timber.d("start isUpdate=%s", isUpdate);
        // Clearing first keeps buttons chosen by an earlier call from staying visible when the
        // product or its status has changed.
        mAddedPrimaryViews.clear();
        mAddedOtherViews.clear();
        mReadPreviewButton = mBinding.readPreviewButton;
        // The sets must be filled before showViews runs, because showViews only reads them.
        setupViews(isUpdate);
        // ボタンの表示状態を変更する
        showViews();
        Timber.v("end");
    }

    /**
     * Short-circuit order: the series tag is resolved first, and the purchase flow and delivery
     * checks run only when it is non-empty. All three conditions must hold for true.
     */
    private boolean isShowBuyInBulkButton() {
        return !StringUtility.isNullOrEmpty(
                MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct))
                && SessionManager.getInstance().isEnablePurchaseFlow()
                && ProductsManager.getInstance().isInDeliveryContent(mProduct);
    }

    /**
     * mAddedViewsにそれぞれのViewを追加する
     */
    private void setupViews(boolean isUpdate) {
        Timber.v("called. isUpdate=%s", isUpdate);
        // A magazine model takes the subscription rules; every other model takes the
        // single-purchase rules. Both paths add views to the same sets.
        if(mIntroductionModel.isMagazine()) {
            addViewsForSubscription();
        } else {
            addViewsForPurchased();
        }
        // お気に入ボタンの表示状態を変更する
        ContentStatus contentStatus = mIntroductionModel.getContentStatus();
        // The interest button is added for LOGIN, ON and OFF. Its check state, text and icon
        // change only for ON. For example, ON with REGISTERED gives a checked button with the "on"
        // text and icon, and a null status gives the "off" pair.
        PlanSwitch planSwitch = BehaviorManager.getPlanSwitchWithKey("interest");
        addOtherButtonByFunction(mBinding.interestButton, planSwitch);
        if (planSwitch == PlanSwitch.ON) {
            boolean isInterested = contentStatus != null
                    && contentStatus.getInterestStatus() == ContentStatus.InterestStatus.REGISTERED;
            mBinding.interestButton.setChecked(isInterested);
            changeInterestButton(isInterested);
        }
    }

    /**
     * 単品Viewの表示状態を追加する
     */
    private void addViewsForPurchased() {
        // A null content status leaves notPay and purchaseStatus null, so isPurchased, isFree and
        // isTrialReadingFull are all false and the product is handled as an unpurchased paid item.
        LayoutType layoutType = mIntroductionModel.getLayoutType();
        ContentStatus contentStatus = mIntroductionModel.getContentStatus();
        ContentStatus.NotPay notPayStatus = null;
        ContentStatus.PurchaseStatus purchaseStatus = null;
        if (contentStatus != null) {
            notPayStatus = contentStatus.getNotPay();
        }
        if (contentStatus != null) {
            purchaseStatus = contentStatus.getPurchaseStatus();
        }
        boolean isPurchased = purchaseStatus == ContentStatus.PurchaseStatus.PURCHASED;
        boolean isFree = notPayStatus == ContentStatus.NotPay.FREE;
        boolean isTrialReadingFull = notPayStatus == ContentStatus.NotPay.TRIAL_READING_FULL;

        ServiceManager.EpubType epubType = mIntroductionModel.getEpubType();
        epubType = ServiceManager.EpubType.REFLOW;
        boolean isHiddenProduct = mIntroductionModel.isHiddenProduct();
        boolean isMagazine = ServiceManager.getInstance().isAppTypeMagazine();
        boolean isEnablePurchaseFlow = SessionManager.getInstance().isEnablePurchaseFlow();
        boolean isShowGuideToWebTextView = false;

        // In TOP, for an unhidden paid product that is not purchased, in a non-magazine app with
        // purchase flow enabled, buy-now and add-cart are added, the web guide is hidden and the
        // preview button may also be added.
        switch (layoutType) {
            case TOP:
                // A hidden product in TOP shows read-now only when it is purchased, and nothing
                // otherwise.
                if (!isHiddenProduct) {
                    if (!isFree && !isTrialReadingFull) {
                        if (isPurchased) {
                            addShowingView(mBinding.readNowButton);
                        } else {
                            if (isMagazine) {
                                isShowGuideToWebTextView = false;
                            } else if (isEnablePurchaseFlow) {
                                addButtonIfPurchaseFlowEnabled(mBinding.buyNowButton);
                                addButtonIfPurchaseFlowEnabled(mBinding.addCartButton);
                                isShowGuideToWebTextView = false;
                            } else {
                                isShowGuideToWebTextView = true;
                            }

                            // プレビュー
                            mProduct.isAvailablePreview(false, DownloadRequest.Priority.MIDDLE, isAvailablePreview -> {
                                if (isAvailablePreview) {
                                    addShowingView(mReadPreviewButton);
                                }
                            });
                        }
                    } else {
                        // Free or full-trial branch. A purchase still shows read-now. Otherwise a
                        // magazine app shows read-free only for full trial, and other apps show
                        // read-free, plus add-cart when purchase flow is enabled.
                        if (isPurchased) {
                            addShowingView(mBinding.readNowButton);
                        } else {
                            if (isMagazine) {
                                if (isTrialReadingFull) {
                                    addShowingView(mBinding.readFreeButton);
                                }
                            } else if (isEnablePurchaseFlow) {
                                addButtonIfPurchaseFlowEnabled(mBinding.addCartButton);
                                addShowingView(mBinding.readFreeButton);
                            } else {
                                addShowingView(mBinding.readFreeButton);
                            }
                        }
                    }
                } else if (isPurchased) {
                    addShowingView(mBinding.readNowButton);
                }
                break;
            case VIEWER_BOTTOM_SHEET:
                // The bottom sheet never adds read buttons and does not look at the purchase
                // status. For full trial only add-cart is offered; otherwise buy-now and add-cart
                // are offered. The web guide appears in non-magazine apps without purchase flow.
                if (!isHiddenProduct) {
                    if (isTrialReadingFull) {
                        if (isMagazine) {
                            isShowGuideToWebTextView = false;
                        } else if (isEnablePurchaseFlow) {
                            addButtonIfPurchaseFlowEnabled(mBinding.addCartButton);
                            isShowGuideToWebTextView = false;
                        } else {
                            isShowGuideToWebTextView = true;
                        }
                    } else {
                        if (isMagazine) {
                            isShowGuideToWebTextView = false;
                        } else if (isEnablePurchaseFlow) {
                            addButtonIfPurchaseFlowEnabled(mBinding.buyNowButton);
                            addButtonIfPurchaseFlowEnabled(mBinding.addCartButton);
                            isShowGuideToWebTextView = false;
                        } else {
                            isShowGuideToWebTextView = true;
                        }
                    }
                }
                break;
            // Any other layout type adds nothing here, and the web guide ends up hidden.
            default:
                break;
        }
        // The web guide's visibility is set directly rather than through the sets, so showViews
        // never changes it.
        showGuideToWebText(isShowGuideToWebTextView);
    }

    /**
     * 定期契約のViewの表示状態を追加する
     */
    private void addViewsForSubscription() {
        // Subscription products never show the web guide. A main-service account that is not a
        // business account gets sns in the bottom sheet and the ellipsis elsewhere, and this
        // happens even for hidden products.
        LayoutType layoutType = mIntroductionModel.getLayoutType();
        boolean isContractOrBizAccount = ServiceManager.getInstance().isContractOrBizAccount();
        boolean isHiddenProduct = mIntroductionModel.isHiddenProduct();
        showGuideToWebText(false);
        if (!ServiceManager.getInstance().isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
            if (mIntroductionModel.getLayoutType() == LayoutType.VIEWER_BOTTOM_SHEET) {
                addShowingView(mBinding.sns);
            } else {
                addShowingView(mBinding.verticalEllipsis);
            }
        }
        if (!isHiddenProduct) {
            // A contract or business account without forced preview gets read-now in TOP and
            // nothing in the bottom sheet. Everyone else gets read-now and preview in TOP.
            if (isContractOrBizAccount && !mProduct.getIsForcePreview()) {
                // 契約・企業アカウントの場合
                switch (layoutType) {
                    case TOP:
                        addShowingView(mBinding.readNowButton);
                        break;
                    default:
                        break;
                }
            } else {
                // 非契約・非企業(FREE)アカウントの場合
                switch (layoutType) {
                    case TOP:
                        addShowingView(mBinding.readNowButton);
                        addShowingView(mBinding.readPreviewButton);
                        break;
                    case VIEWER_BOTTOM_SHEET:
                        // For example, a free-plan account viewing a book without forced preview
                        // gets no read button in the bottom sheet; forced preview or any other
                        // plan adds read-now.
                        if(ServiceManager.getInstance().isFreePlanAccount() == false
                                || mProduct.getIsForcePreview() == true){
                            // FREEプラン以外のアカウントか、強制プレビュー対象の本なら本文の読み込み許可
                            addShowingView(mBinding.readNowButton);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 試し読み・ほしい・SNSボタンの表示状態を変更する
     */
    private void addOtherButtonByFunction(MaterialButton button, PlanSwitch planSwitch) {
        // LOGIN, ON and OFF all add the button, and any other value adds nothing. Whether the
        // button is checked is left to the caller.
        Timber.v("(%s, %s)", ResourceUtility.getResourceEntryName(button), planSwitch);
        switch (planSwitch) {
            case LOGIN:
            case ON:
                addShowingView(button);
                break;
            case OFF:
                addShowingView(button);
                break;
            default:
                break;
        }
    }

    /**
     * Guide to Webの表示のオンオフ
     * @param isTrue trueの場合に表示する
     */
    private void showGuideToWebText(boolean isTrue){
        // GONE rather than INVISIBLE, so a hidden guide takes no space in the layout.
        if(isTrue){
            mBinding.introductionGuideToWebText.setVisibility(View.VISIBLE);
        }else{
            mBinding.introductionGuideToWebText.setVisibility(View.GONE);
        }
    }

    /**
     * 各種Viewの表示処理
     */
    private void showViews() {
        Timber.v("called.");
        // An empty set hides both parent layouts as a whole. Otherwise the parents are shown
        // again, and the children are switched.
        if (mAddedPrimaryViews.isEmpty()) {
            mBinding.primaryButtonsLayout.setVisibility(View.GONE);
            mBinding.buyInBulkButtonsLayout.setVisibility(View.GONE);
        } else {
            mBinding.primaryButtonsLayout.setVisibility(View.VISIBLE);
            mBinding.buyInBulkButtonsLayout.setVisibility(View.VISIBLE);
            // Both containers are filtered against the primary set, so a child of either container
            // is visible only if it was added through addShowingView as a primary view.
            setViewsVisibility(mBinding.primaryButtonsLayout, mAddedPrimaryViews);
            setViewsVisibility(mBinding.buyInBulkButtonsLayout, mAddedPrimaryViews);
        }
        if (mAddedOtherViews.isEmpty()) {
            mBinding.otherButtonsLayout.setVisibility(View.GONE);
            mBinding.otherIconButtons.setVisibility(View.GONE);
        } else {
            mBinding.otherButtonsLayout.setVisibility(View.VISIBLE);
            mBinding.otherIconButtons.setVisibility(View.VISIBLE);
            // The same filtering applied to the icon and text containers of the other group. A
            // container with none of the chosen views ends up with all children GONE, even though
            // the container itself is VISIBLE.
            setViewsVisibility(mBinding.otherButtonsLayout, mAddedOtherViews);
            setViewsVisibility(mBinding.otherIconButtons, mAddedOtherViews);
        }
    }

    /**
     * Only direct children are checked, and View equality is identity. Any child not in the set
     * becomes GONE. For example, with a set of {readNow}, the buy-now, add-cart and read-free
     * buttons in the same container are all hidden.
     */
    private void setViewsVisibility(ViewGroup parentView, Set<View> typeSet) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (typeSet.contains(childView)) {
                childView.setVisibility(View.VISIBLE);
            } else {
                childView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sorts a view into the primary or other set by its id. Views with any other id are ignored,
     * so a new button must be listed here or it will never appear.
     */
    private void addShowingView(View view) {
        int id = view.getId();
        Timber.v("start (%s)", getResources().getResourceEntryName(id));
        // The read-free icon is chosen when the button is added: the free icon when purchase flow
        // is enabled, and the read-now icon otherwise.
        if (id == R.id.read_free_button) {
            if (SessionManager.getInstance().isEnablePurchaseFlow()) {
                mBinding.readFreeButton.setIcon(ResourceUtility.getDrawable(R.drawable.ic_free));
            } else {
                mBinding.readFreeButton.setIcon(ResourceUtility.getDrawable(R.drawable.ic_read_now));
            }
            mAddedPrimaryViews.add(view);
        } else if (id == R.id.buy_now_button
                || id == R.id.read_now_button
                || id == R.id.add_cart_button
                || id == R.id.buy_in_bulk_button
                || id == R.id.buy_in_bulk_space) {
            mAddedPrimaryViews.add(view);
        } else if (id == R.id.vertical_ellipsis
                || id == R.id.sns
                || id == R.id.interest_button
                || id == R.id.read_preview_button) {
            mAddedOtherViews.add(view);
        }
    }

    /**
     * Adds the button without checking anything itself; every caller in this view already sits
     * inside an isEnablePurchaseFlow branch.
     */
    private void addButtonIfPurchaseFlowEnabled(MaterialButton button) {
        addShowingView(button);
    }

    /**
     * The button stays unclickable until buyNow invokes its callback. Posting to this view runs
     * the re-enable on the UI thread, whatever thread the model calls back on.
     */
    private void onBuyNowClicked(MaterialButton button) {
        Timber.v("called.");
        disableButtonClick(button);
        mIntroductionModel.buyNow(() -> {
            MainHandler.postToView(this, () -> {
                Timber.v("buyNow done.");
                enableButtonClick(button);
            });
        });
    }

    /**
     * Unlike buy, read and cart, preview does not disable the button while the model works.
     */
    private void onReadPreviewClicked(MaterialButton button) {
        Timber.v("called.");
        mIntroductionModel.openPreviewContent();
    }

    private void onReadClicked(MaterialButton button) {
        Timber.v("called.");
        disableButtonClick(button);
        mIntroductionModel.readContent(() -> {
            MainHandler.postToView(this, () -> {
                Timber.v("readContent done.");
                enableButtonClick(button);
            });
        });
    }

    /**
     * Only FREE takes the read path, which disables the button and opens the body. Any other
     * status, including a null content status, opens the preview without disabling the button.
     */
    private void onFreeClicked(MaterialButton button) {
        Timber.v("called.");

        // BODY:無料の場合は本文を開く
        // PREVIEW:無料以外に関しては試し読みを開く
        ContentStatus contentStatus = mIntroductionModel.getContentStatus();

        ContentStatus.NotPay notPayStatus = null;
        if (contentStatus != null) {
            notPayStatus = contentStatus.getNotPay();
        }
        if (notPayStatus == ContentStatus.NotPay.FREE) {
            onReadClicked(button);
        } else {
            onReadPreviewClicked(button);
        }
    }

    private void onAddCartClicked(MaterialButton button) {
        Timber.v("called.");
        disableButtonClick(button);
        mIntroductionModel.addCart(() -> {
            MainHandler.postToView(this, () -> {
                Timber.v("addCart done.");
                enableButtonClick(button);
            });
        });
    }

    private void onBuyInBulkClicked(MaterialButton button) {
        Timber.v("called.");
        // Posting defers the fragment transaction until the current click handling has finished.
        post(() -> {
            FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            LayoutType layoutType = mIntroductionModel.getLayoutType();
            FragmentManager manager = activity.getSupportFragmentManager();
            BulkPurchaseFragment fragment = BulkPurchaseFragment.newInstance(mProduct, layoutType);
            // Both cases add to the back stack, so Back returns to the introduction.
            // commitAllowingStateLoss lets the commit go through after the activity state is
            // saved. Any other layout type creates the fragment but never shows it.
            switch (layoutType) {
                case TOP:
                    manager.beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.container, fragment)
                            .commitAllowingStateLoss();
                    break;
                case VIEWER_BOTTOM_SHEET:
                    manager.beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.viewer_activity_bulk_purchase_container, fragment)
                            .commitAllowingStateLoss();
                    break;
                default:
                    break;
            }
        });
    }

    private void onClickEllipsis() {
        Timber.d("click ellipsis button.");

        ExtraButtonModalDialogFragment modalDialogFragment;
        // The hide-introduction option is offered only for non-mook content on a main service
        // account that is not a business account; all other cases get the SNS option alone.
        if (!MetadataManager.isMookContent(mProduct)
                && !ServiceManager.getInstance().isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
                modalDialogFragment = ExtraButtonModalDialogFragment.newInstance(mProduct, null, "30_000020", ExtraButtonModalDialogFragment.ExtraButton.SNS, ExtraButtonModalDialogFragment.ExtraButton.HIDE_INTRODUCTION_PAGE);
        } else {
            modalDialogFragment = ExtraButtonModalDialogFragment.newInstance(mProduct, null, "30_000020", ExtraButtonModalDialogFragment.ExtraButton.SNS);
        }
        if (modalDialogFragment != null) {
            modalDialogFragment.show(ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getSupportFragmentManager());
        }
    }

    /**
     * The check is flipped at once for visible feedback. In the ON path the final state comes from
     * the operation's result, so the toggle may be overwritten.
     */
    private void onInterestClicked(MaterialButton button) {
        Timber.v("called. (%s)", button.isChecked());
        disableButtonClick(button);
        // チェックを切り替える
        button.toggle();
        // 操作が終わるまではチェック状態を維持する

        PlanSwitch planSwitch = BehaviorManager.getPlanSwitchWithKey("interest");
        if (planSwitch == PlanSwitch.LOGIN) {
            Timber.d("onClickInterestButton not Login");
            // When the login dialog reports false, the interest operation runs and the button is
            // re-enabled after it returns. When it reports true, the button is only re-enabled.
            // Neither case sets the check state from a result.
            TopViewRelation.showDialogForLogin(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), new TopViewRelation.LoginDialogCallback() {

                @Override
                public void onFinished(boolean isLoggedIn) {
                    Timber.v("showDialogForLogin->onFinished(%s)", isLoggedIn);
                    if (!isLoggedIn) {
                        Timber.d("onClickInterestButton PositiveButton idString=%s,segmentNo=%s", mProduct.getProductId(), mProduct.getSegmentNo());
                        mIntroductionModel.operationForInterest(result -> {
                            MainHandler.postToView(IntroExtraButtonsView.this, () -> {
                                Timber.v("operationForInterest done. (%s)", result);
                                enableButtonClick(button);
                            });

                        });
                    } else {
                        MainHandler.postToView(IntroExtraButtonsView.this, () -> enableButtonClick(button));
                    }
                }

            });
        } else if (planSwitch == PlanSwitch.OFF) {
            // The dialog is not modal for this code, so the button is re-enabled right after it is
            // shown, not when the user taps OK.
            CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
                    .setMessage(BehaviorManager.getMessageForOffSwitch("interest"))
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, null)
                    .setCancelable(false)
                    .show();
            enableButtonClick(button);
        } else {
            // This branch handles ON and any other value that is not LOGIN or OFF.
            mIntroductionModel.operationForInterest(result -> {
                MainHandler.postToView(this, () -> {
                    Timber.v("operationForInterest done. (%s)", result);
                    enableButtonClick(button);
                    // チェック状態を登録する
                    button.setChecked(result);
                    changeInterestButton(result);
                });
            });
        }
    }

    /**
     * ほしい、ほしいじゃないの切り替え
     *
     * @param isChecked オンかオフか
     */
    private void changeInterestButton(boolean isChecked) {
        // The text and icon are always changed together, so the two never disagree about the
        // interest state.
        if (isChecked) {
            mBinding.interestButton.setText(ContextUtility.getContext().getString(R.string.button_introduction_interest_on));
            mBinding.interestButton.setIcon(ResourceUtility.getDrawable(R.drawable.ic_interest_on));
        } else {
            mBinding.interestButton.setText(ContextUtility.getContext().getString(R.string.button_introduction_interest_off));
            mBinding.interestButton.setIcon(ResourceUtility.getDrawable(R.drawable.ic_interest_off));
        }
    }

    /**
     * Works from the check state the button already has when called. Each early exit, and a false
     * result from updateDbForUI, reverts it with toggle() so the UI matches what was stored.
     */
    private void onHideClicked(MaterialButton button) {
        disableButtonClick(button);
        boolean isChecked = button.isChecked();
        Timber.v("called. (%s)", isChecked);

        // 非表示時の確認ダイアログを表示
        FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        // A true result means a plan-switch dialog took over. The HideManager.addData action is
        // handed to that dialog, and this click only restores the button.
        if (CustomConfig.showDialogWithPlanSwitch(activity, "hide", null,
                () -> HideManager.addData(MetadataManager.getInstance().convertProductIdToSeriesTagId(mProduct), mProduct, false))) {
            Timber.d("Dialog is shown.");
            enableButtonClick(button);
            button.toggle();
            return;
        }

        if (BehaviorManager.getPlanSwitchWithKey("hide") != PlanSwitch.ON) {
            CommonDialogBuilder.instance(activity)
                    .setMessage(BehaviorManager.getMessageForOffSwitch("hide"))
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, null)
                    .setCancelable(false)
                    .show();
            enableButtonClick(button);
            button.toggle();
            return;
        }

        boolean isUpdate;
        LayoutType layoutType = mIntroductionModel.getLayoutType();
        // TOP uses the top-screen hide dialog type, and every other layout uses the viewer dialog
        // type.
        if (layoutType == LayoutType.TOP) {
            isUpdate = HideManager.updateDbForUI(isChecked, mProduct, HideManager.HideDialogType.HIDE_TOP_DIALOG);
        } else {
            isUpdate = HideManager.updateDbForUI(isChecked, mProduct, HideManager.HideDialogType.HIDE_VIEWER_DIALOG);
        }
        if (!isUpdate) {
            // ダイアログキャンセルなどUIを戻す必要がある場合
            button.toggle();
        }
        enableButtonClick(button);
    }

    /**
     * Cancels only a ripple change that is still pending, that is, within DISABLE_RIPPLE_DELAY of
     * disabling. A transparent ripple that was already applied is left as it is here.
     */
    private void enableButtonClick(MaterialButton button) {
        Timber.v("(%s)", ResourceUtility.getResourceEntryName(button));
        button.setClickable(true);
        // ripple effect
        (mDisableRippleHandler).removeCallbacksAndMessages(button);
    }

    /**
     * postAtTime with the button as token. For example, disabling at uptime 10,000 ms schedules
     * the ripple change for 10,200 ms unless enableButtonClick runs first.
     */
    private void disableButtonClick(MaterialButton button) {
        Timber.v("(%s)", ResourceUtility.getResourceEntryName(button));
        button.setClickable(false);
        // ripple effect
        mDisableRippleHandler.postAtTime(() -> {
            Timber.v("Disable ripple effect: %s", ResourceUtility.getResourceEntryName(button));
            button.setRippleColorResource(R.color.transparent);
        }, button, SystemClock.uptimeMillis() + DISABLE_RIPPLE_DELAY);
    }
}
