/*
 * Hosts a stack of side-menu screens in one container, each a fragment built from a menu ID, and
 * turns the fragments' item callbacks into navigation, login, logout, browser and store launches.
 * goNextScreen builds a Screen, shows it through changeScreen (which also rebuilds the custom
 * action bar and sends the analytics screen) and then pushes it. goPrevScreen pops a screen and
 * shows the one beneath; the activity finishes once the stack runs empty. The stack survives
 * recreation by parceling only each screen's ID and product. On destroy, flags set along the way
 * decide whether TopActivity is told that a web view ended or that point settings changed.
 */
package com.ixvano.dmagazine.top;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.custom.LoginViewType;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.databinding.ActivityTopMenuBinding;
import com.ixvano.dmagazine.introduction.LayoutType;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.personalize.PersonalizeFragment;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.viewer.ViewerManager;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.RequiredAppType;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceUtility;

import timber.log.Timber;

public class TopMenuActivity extends BaseCompatActivity implements
        NoticeFragment.NoticeCallbacks,
        DownloadFragment.DownloadCallbacks,
        CacheDeleteFragment.CacheDeleteCallbacks,
        DownloadManagementFragment.DownloadManagementCallbacks,
        ClippingFragment.ClippingCallbacks,
        AccountFragment.AccountCallbacks,
        BizLoginFragment.BizLoginCallback,
        MailServiceRegistrationFragment.MailServiceRegistrationCallbacks,
        DPointFragment.DPointCallbacks,
        InquiryFragment.InquiryCallbacks,
        ApplicationInfoFragment.ApplicationInfoCallbacks,
        RichNotificationListFragment.RichNotificationListCallbacks,
        RichNotificationDialogFragment.RichNotificationDialogCallbacks,
        MagazineIntroductionFragment.OnFragmentInteractionListener,
        HowToUseAppFragment.HowToUseAppCallbacks,
        FaqFragment.FaqCallbacks,
        VariousRulesFragment.VariousRulesCallbacks,
        WebViewCommon.WebViewListener {

    /**
     * Sentinel for an absent menu ID; onCreate reads the Menu-ID extra with this default and
     * finishes when the value comes back unchanged.
     */
    private final int INVALID_MENU_ID = -1;

    /**
     * Intent extra keys read in onCreate: the menu ID of the first screen, the mook flag handed to
     * the magazine/mook list tab, and the product as JSON for Product.fromJson.
     */
    static final String EXTRA_MENU_ID = "Menu-ID";
    static final String EXTRA_IS_MOOK = "IsMook";
    static final String EXTRA_PRODUCT = "Product";

    /**
     * Bundle key under which onSaveInstanceState stores the screen stack as a parcelable list.
     */
    private static final String KEY_SCREEN_STACK = "mScreenStack";

    /**
     * Navigation stack of screens, bottom first: the last element is the screen on display, pushed
     * with offerLast and popped with pollLast.
     */
    private final LinkedBlockingDeque<Screen> mScreenStack = new LinkedBlockingDeque<>();

    /**
     * Menu ID from the launching intent; kept after the first screen is shown because onDestroy
     * uses it to decide which notification to send.
     */
    private int mSpecifiedMenuId = INVALID_MENU_ID;

    /**
     * Static so the static nested Screen class can read it when building the magazine/mook list
     * tab; each onCreate overwrites it, so every instance of this activity shares the last value
     * set.
     */
    private static boolean sIsMook;

    /**
     * True only when the first screen was created fresh (no saved state) and TopActivity started
     * this activity for a result. It is not saved, so after a recreation it stays false and
     * onDestroy sends nothing.
     */
    private boolean mShouldSendTopNotification = false;

    /**
     * Set just before finish() on the paths that close the activity on purpose: back with an empty
     * stack, the action bar back button, and finishActivity. finish() from the web error dialog,
     * the viewer callback or finishAllTopMenuActivity leaves it false, so onDestroy skips its
     * notifications.
     */
    private boolean mIsFinishingActively = false;

    /**
     * Marks that the user went to d point settings or withdrawal, so onDestroy sends
     * notifyChangePointConfig to TopActivity.
     */
    private boolean mIsChangePointConfig = false;

    /**
     * ActivityViewBinding
     */
    private ActivityTopMenuBinding mBinding;

    /*-------------------------------------------------------------------------
                                Activityの生成・破棄
     -------------------------------------------------------------------------*/

    /*
        Create
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Timber.d("start onCreate()");

        // The content view is set before the early return below, so even an activity that stops
        // setup there still has its layout.
        mBinding = ActivityTopMenuBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // When the lifecycle utility reports that the app is finishing, setup stops here. No
        // screen is shown and the back callback stays null, which is why onDestroy null-checks it.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {

            return;
        }

        Intent intent = getIntent();
        mSpecifiedMenuId = intent.getIntExtra(EXTRA_MENU_ID, INVALID_MENU_ID);
        sIsMook = intent.getBooleanExtra(EXTRA_IS_MOOK, false);
        // finish() only requests the close, so the rest of onCreate still runs. An ID of -1
        // reaches Screen's default case, which leaves the fragment null, so goNextScreen shows
        // nothing.
        if (mSpecifiedMenuId == INVALID_MENU_ID) {

            Timber.e("Menu-ID is not set!");
            finish();
        }
        Timber.d("Menu-ID=%d", mSpecifiedMenuId);

        // The product arrives as JSON and is handed to the first screen; the magazine introduction
        // screen needs it to carry a non-empty product ID.
        String productJson = intent.getStringExtra(EXTRA_PRODUCT);
        Product product = Product.fromJson(productJson);
        Timber.d("Product-ID=%s, Content-Code=%s", product.getProductId(), product.getContentCode());

        // getCallingActivity is non-null only when this activity was started for a result, so the
        // fullscreen and TopActivity checks apply only to such launches.
        ComponentName componentName = getCallingActivity();
        if (componentName != null) {

            Timber.v("ComponentName.getClassName()=%s", componentName.getClassName());
            Timber.v("ViewerActivity.class.getName()=%s", ViewerActivity.class.getName());
            if (ViewerActivity.class.getName().equals(componentName.getClassName())) {

                /*
                    ViewerActivityからの起動は、ステータスバーを隠す
                 */
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // Must run before any changeScreen call, because changeScreen reconfigures the support
        // action bar for each screen.
        setupActionBar();

        mShouldSendTopNotification = false;

        // A fresh launch shows the requested screen as the only stack entry; a recreation rebuilds
        // the stack from the saved list instead.
        if (savedInstanceState == null) {

            goNextScreen(mSpecifiedMenuId, product);

            if (getCallingActivity() != null
                    && TopActivity.class.getName().equals(getCallingActivity().getClassName())) {

                mShouldSendTopNotification = true;
            }

        } else {

            List<Screen> screenStack;
            // API 33 added a type-checked getParcelableArrayList overload; older releases use the
            // deprecated untyped one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                screenStack = savedInstanceState.getParcelableArrayList(KEY_SCREEN_STACK, Screen.class);
            } else {

                //noinspection deprecation
                screenStack = savedInstanceState.getParcelableArrayList(KEY_SCREEN_STACK);
            }

            if (screenStack != null) {

                // Unparceling has already run each Screen's constructor, which built a new
                // fragment for every entry. Only the top entry is matched against the fragment the
                // FragmentManager restored under the same ID tag, so that screen keeps the
                // restored instance and its state.
                mScreenStack.addAll(screenStack);
                Screen screen = mScreenStack.peekLast();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(screen.mId));
                if (fragment != null) {

                    screen.mFragment = fragment;
                }

                // Shown without animation because this is a restore, not a navigation. Entries
                // below the top keep their freshly built fragments until goPrevScreen reveals
                // them.
                changeScreen(screen, ANIMATION.NONE, product);

            } else {

                // No saved list under the key, so the activity starts over with the requested menu
                // ID, as on a fresh launch.
                goNextScreen(mSpecifiedMenuId, product);
            }

            Timber.d("Restored mScreenStack=%s", mScreenStack);
        }

        // Enabled from the start, so system back goes through backPressed, which pops one screen
        // and finishes only when none is left.
        mBackButtonCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backPressed();
            }
        };

        getOnBackPressedDispatcher().addCallback(mBackButtonCallback);

        Timber.d("end onCreate()");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        // Copied into an ArrayList in deque order, bottom to top, so addAll on restore keeps the
        // top screen last. Only each Screen's ID and product are written; see writeToParcel.
        outState.putParcelableArrayList(KEY_SCREEN_STACK, new ArrayList<>(mScreenStack));
    }

    /*-------------------------------------------------------------------------
                                画面遷移
     -------------------------------------------------------------------------*/

    private enum ANIMATION {
        /**
         * NONE is used for the first screen and for restores; NEXT and PREV get the same fast fade
         * in/out pair in changeScreen.
         */
        NONE,
        NEXT,
        PREV
    }

    /**
     * Swaps the screen's fragment into the container, then restyles the action bar for that screen
     * and logs its analytics screen. The product goes only to getActionBarView. goNextScreen
     * checks that the fragment is non-null before it calls this method.
     */
    private void changeScreen(Screen screen, ANIMATION anim, Product product) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (anim) {
            case NEXT:
            case PREV:
                transaction.setCustomAnimations(R.anim.fast_fade_in, R.anim.fast_fade_out);
                break;
            case NONE:
            default:
                break;
        }
        // The fragment is tagged with the screen ID as a string; onCreate looks up that tag to
        // reattach the restored fragment after recreation. replace removes whatever the container
        // held, so only the top screen's fragment is attached.
        transaction.replace(com.ixvano.dmagazine.R.id.container, screen.mFragment, String.valueOf(screen.mId)).commit();
        // Asks the framework to rebuild the options menu for the new fragment.
        supportInvalidateOptionsMenu();
        Timber.d("Set title(%s)", screen.mTitle);
        // The default title is hidden and only the custom view is displayed, so the title text
        // comes from the inflated layout's app_title view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View actionBarView = getActionBarView(screen.mId, screen.mTitle, product);
        // For the magazine list and introduction screens no view is returned, and the custom view
        // installed for the previous screen, if any, is left in place.
        if (actionBarView != null) {

            getSupportActionBar().setCustomView(actionBarView);
            // After setCustomView the inflated view sits directly inside the Toolbar, which is why
            // this cast holds. Zeroing the insets and padding lets the custom layout span the full
            // bar width.
            Toolbar parent = (Toolbar) actionBarView.getParent();
            //余白の削除
            parent.setContentInsetsAbsolute(0, 0);
            parent.setPadding(0, 0, 0, 0);
        }

        // Screens built without an analytics name (search, introduction, business login,
        // personalize) send nothing.
        if (screen.mFaScreenName != null) {

            AnalyticsManager.getInstance().sendScreen(screen.mFaScreenName, this);
        }
    }

    private Screen getCurrentScreen() {

        // Null when the stack is empty.
        return mScreenStack.peekLast();
    }

    private void goNextScreen(final int menuId) {

        // Used by the item callbacks, whose screens need no product; an empty Product is created
        // for them.
        goNextScreen(menuId, new Product());
    }

    private void goNextScreen(final int menuId, final Product product) {

        Timber.d("Go next screen(id=%d, product=%s)", menuId, product);
        // The Screen constructor creates the fragment. A null fragment marks an unknown menu ID or
        // an introduction without a product ID, and in that case the stack and the display stay as
        // they were.
        Screen screen = new Screen(menuId, product, this);
        if (screen.mFragment == null) {

            Timber.e("Create screen failed!");
            return;
        }

        // The first screen appears without animation. For example, onCreate's first call sees an
        // empty stack and gets NONE, while a later push from a list row gets NEXT.
        ANIMATION anim = mScreenStack.isEmpty()? ANIMATION.NONE : ANIMATION.NEXT;
        changeScreen(screen, anim, product);

        // Pushed only after the transaction is committed, so getCurrentScreen returns the new
        // screen from here on.
        mScreenStack.offerLast(screen);
    }

    /**
     * Returns false when there was no screen beneath the current one; the stack is then empty and
     * callers finish the activity.
     */
    private boolean goPrevScreen() {

        Timber.d("Go previous screen.");
        // Removes the current screen first. For example, with [Account, DPoint] the poll drops
        // DPoint and the peek returns Account, which is shown again.
        mScreenStack.pollLast();
        Screen prevScreen = mScreenStack.peekLast();
        if (prevScreen == null) {

            return false;
        }

        // The screen shown again reuses the fragment object it was built with, and its action bar
        // gets an empty Product.
        changeScreen(prevScreen, ANIMATION.PREV, new Product());

        return true;
    }

    /*-------------------------------------------------------------------------
                                ActionBar
     -------------------------------------------------------------------------*/

    private void setupActionBar() {

        // Enables the home/up affordance and title once; changeScreen later switches the bar to
        // show only the custom view for each screen.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Called for every inflated layout in getActionBarView with 0, which removes the bar's shadow.
     */
    private void setActionBarElevation(int index) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(index);
        }
    }

    /**
     * Picks one of three custom action bar layouts by screen ID, fills in the title, and wires the
     * back button to the same pop-or-finish logic as system back. For the close-link layout it
     * also configures the link button. Returns null for the magazine list and introduction
     * screens.
     */
    private View getActionBarView(int id, String title, Product product) {

        int resourceId;

        switch (id) {
            case Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST:
            case Setting.FRAGMENT_ID_NOTICE:
            case Setting.FRAGMENT_ID_FAQ:
            case Setting.FRAGMENT_ID_VARIOUS_RULES:
                setActionBarElevation(0);
                resourceId = com.ixvano.dmagazine.R.layout.actionbar_close_link;
                break;
            case Setting.FRAGMENT_PERSONALIZE_SETTING:
            case Setting.FRAGMENT_PERSONALIZE_RESETTING:
                setActionBarElevation(0);
                resourceId = com.ixvano.dmagazine.R.layout.actionbar_personalize;
                break;
            case Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST:
            case Setting.FRAGMENT_ID_MAGAZINE_INTRODUCTION:
                return null;
            default:
                setActionBarElevation(0);
                resourceId = com.ixvano.dmagazine.R.layout.actionbar_close;
                break;
        }
        // Inflated without a root, so changeScreen can attach it with setCustomView.
        View view = LayoutInflater.from(this).inflate(resourceId, null);

        /*
            ActionBarのレイアウトセット
         */
        TextView textView = view.findViewById(com.ixvano.dmagazine.R.id.app_title);
        // The title view and the back button are each null-checked, so a layout may lack either
        // one. A null title (personalize screens) just clears the text.
        if (textView != null) {

            textView.setText(title);
        }
        ImageButton btn = view.findViewById(com.ixvano.dmagazine.R.id.back_button);
        if (btn != null) {

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same as backPressed: drop one screen, or close the activity when this was
                    // the last one, flagging the close as deliberate for onDestroy.
                    if (!goPrevScreen()) {

                        mIsFinishingActively = true;
                        finish();
                    }
                }
            });
        }

        // Only the notice, hidden-magazine, FAQ and rules screens reach this block.
        if (resourceId == com.ixvano.dmagazine.R.layout.actionbar_close_link) {

            int linkButtonText;

            /*
                タイトルの設定
             */
            if (id == Setting.FRAGMENT_ID_NOTICE) {

                linkButtonText = com.ixvano.dmagazine.R.string.text_magazine_list_button2;
            } else {

                linkButtonText = com.ixvano.dmagazine.R.string.text_magazine_list_button2;
            }

            /*
                お知らせ：アナウンスボタン
             */
            Button announceButton = view.findViewById(com.ixvano.dmagazine.R.id.link_button);
            announceButton.setText(linkButtonText);
            // The link button ends up visible only on the notice screen, and there only when the
            // sub account's service type is not DEMO. On the other three close-link screens it is
            // INVISIBLE, so it is hidden but keeps its space.
            ServiceType serviceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
            if (id == Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST) {

                announceButton.setVisibility(View.INVISIBLE);
            } else if (id == Setting.FRAGMENT_ID_NOTICE) {

                if (serviceType == ServiceType.DEMO) {

                    announceButton.setVisibility(View.INVISIBLE);
                }
            } else if ((id == Setting.FRAGMENT_ID_FAQ)
                    || (id == Setting.FRAGMENT_ID_VARIOUS_RULES)) {

                announceButton.setVisibility(View.INVISIBLE);
            }

            /*
                誘導ボタンの設定
             */
            Button button = view.findViewById(com.ixvano.dmagazine.R.id.link_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    goNextScreen(Setting.FRAGMENT_ID_RICH_NOTIFICATION_LIST);
                }
            });
        }

        return view;
    }

    /*-------------------------------------------------------------------------
                                    各画面からのイベント通知
     -------------------------------------------------------------------------*/

    @Override
    public void onNoticeItemSelected(int resource, int id) {

        // 未使用
    }

    /**
     * Each known row code from the download menu pushes its sub-screen, and unknown codes are
     * ignored; for instance, code 1 pushes the download management screen.
     */
    @Override
    public void onDownloadItemSelected(int resource, int id) {

        if (resource == 0) {

            goNextScreen(Setting.FRAGMENT_ID_CACHE_DELETE);

        } else if (resource == 1) {

            goNextScreen(Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT);

        } else if (resource == 512) {

            goNextScreen(Setting.FRAGMENT_ID_CLIPPING_DELETE);

        } else if (resource == 3) {

            goNextScreen(Setting.FRAGMENT_ID_INSTALL_STORAGE);
        }
    }

    /**
     * Only id 0 opens the item. ViewerManager.openContent gets a callback that finishes this
     * activity whether or not opening succeeded, and that finish does not set
     * mIsFinishingActively.
     */
    @Override
    public void onDownloadListItemSelected(int id, int resource, String contentCode, Product product) {

        if (id == 0) {

            ViewerManager.openContent(product, contentCode, this, isSuccess -> finish());
        }
    }

    @Override
    public void onClippingItemSelected(int resource, int id) {

        // Row 0 of the clipping list pushes the clipping delete screen; other rows are ignored
        // here.
        if (resource == 0) {

            goNextScreen(Setting.FRAGMENT_ID_CLIPPING_DELETE);
        }
    }

    @Override
    public void onCacheDeleteItemSelected(int resource, int id) {

        // 未使用
    }

    @Override
    public void onHolderItemSelected(int resource, int id) {
        // 未使用
    }

    @Override
    public void onDPointItemSelected(int resource, int id) {

        // 未使用
    }

    @Override
    public void onInquiryItemSelected(int resource, int id) {

        // 未使用
    }

    /**
     * Dispatches account-screen row codes. Rows that load a page first check connectivity; without
     * a connection they show the page-fetch failure dialog and do not navigate.
     */
    @Override
    public void onAccountItemSelected(int resource, int id) {

        switch (resource) {

            case 0:

                // Mail registration needs a logged-in main account; without one, the plan switch
                // dialog is shown and nothing is pushed.
                if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {

                    CustomConfig.showDialogWithPlanSwitch(this, null);
                } else {

                    /*
                        通信チェック
                     */
                    if (Reachability.isNetworkingAvailable()) {

                        goNextScreen(Setting.FRAGMENT_ID_MAIL_SERVICE_REGISTRATION);
                    } else {

                        String dialogMessage = MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2010);
                        showFailedPageGetDialog(dialogMessage);
                    }
                }
                break;

            case 1:
                /*
                   通信チェック
                */
                if (Reachability.isNetworkingAvailable()) {

                    // Set before navigating, so a later deliberate close sends
                    // notifyChangePointConfig even if nothing was changed on the point screen.
                    mIsChangePointConfig = true;
                    goNextScreen(Setting.FRAGMENT_ID_D_POINT_SETTING);
                } else {

                    String dialogMessage = MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2010);
                    showFailedPageGetDialog(dialogMessage);
                }
                break;

            case 3:

                /*
                    dmagazine退会
                 */
                mIsChangePointConfig = true;

                AnalyticsManager.getInstance().sendScreen(AnalyticsScreenName.REGISTER_DELETE);

                // Opened with an implicit VIEW intent in whatever app handles the URL. When no app
                // can, startActivity throws ActivityNotFoundException and the failure dialog is
                // shown with a different error number from the connectivity case.
                Uri uri = Uri.parse(ServerManager.getInstance().getUrlForDeleteService());
                Intent chromeIntent = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(chromeIntent);
                } catch (ActivityNotFoundException e) {

                    String dialogMessage = MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2012);
                    showFailedPageGetDialog(dialogMessage);
                }
                break;

            case 6:

                /*
                    自動認証ログイン
                 */
                setUpForLogin(false).handleLoginView(LoginViewType.AUTO_AUTH);
                break;

            case 4:

                /*
                    ギフトログイン
                 */
                setUpForLogin(false).handleLoginView(LoginViewType.GIFT);
                break;

            case 5:

                // Both logout rows ask for confirmation through the service manager; this one also
                // sets the preview-login launch flag when the result is true.
                DMagazineServiceManager.getInstance().confirmAccountLogout(this, result -> {

                    if (result) {
                        BehaviorManager.setPreviewLoginLaunch(true);
                    }
                });
                break;

            case 2:

                /*
                    docomoアカウントをログアウト。
                 */
                DMagazineServiceManager.getInstance().confirmAccountLogout(this, null);
                break;

            case 7:
                /*
                    テストログイン
                 */
                setUpForLogin(false).handleLoginView(LoginViewType.TEST);
                break;

            case 9:

                // Reopens personalization in reset mode; the first-time setup layout is not
                // reached from this row.
                goNextScreen(Setting.FRAGMENT_PERSONALIZE_RESETTING);
                break;

            default:

                break;
        }
    }

    @Override
    public void onHowToUseAppItemSelected(int resource, int id) {

        // 未使用
    }

    @Override
    public void onBizLoginItemSelected(int resource, int id) {

        // Business login: row 0 prepares a temporary login through the start-up flow, and row 1
        // opens gift login.
        switch (resource) {
            case 0:
                setUpForLogin(false).prepareForLoginWithStartUp(LoginViewType.TEMP);
                break;
            case 1:
                setUpForLogin(false).handleLoginView(LoginViewType.GIFT);
                break;
            default:
                break;
        }
    }

    LoginManager setUpForLogin(boolean isReLogin) {

        // Package-private so other code in this package can start a login tied to this activity. A
        // new LoginManager is created on each call and none is cached here.
        return new LoginManager(this, isReLogin);
    }

    @Override
    public void onApplicationInfoItemSelected(int resource) {

        Timber.d("Start id=%d", resource);
        // Row 0 opens this app's store page, through TopViewRelation when ServiceUtility.isDM()
        // holds and otherwise with a VIEW intent on the Play Store URI from ServerManager. Row 1
        // shows the open-source licenses after a connectivity check.
        switch (resource) {

            case 0:

                if (ServiceUtility.isDM()) {

                    TopViewRelation.openAppStore(RequiredAppType.MY_APP, this);
                } else {

                    /*
                        Google Play Store起動
                     */
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(ServerManager.getInstance().getPlayStoreUri(RequiredAppType.MY_APP));
                    Timber.v("Intent: %s", intent);
                    startActivity(intent);
                }
                break;
            case 1:

                /*
                    通信チェック
                 */
                if (Reachability.isNetworkingAvailable()) {

                    goNextScreen(Setting.FRAGMENT_ID_OPEN_SOURCE_LICENSE);
                } else {

                    String dialogMessage = MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2010);
                    showFailedPageGetDialog(dialogMessage);
                }
                break;
            default:
                break;
        }
    }

    private boolean isDAmInstalled(PackageManager pm) {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                pm.getPackageInfo("com.ixvano.android.applicationmanager", PackageManager.PackageInfoFlags.of(0));
            } else {

                pm.getPackageInfo("com.ixvano.android.applicationmanager", 0);
            }

            Timber.d("dAM installed.");
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            Timber.d("dAM not installed.");
            return false;
        }
    }

    @Override
    public void onRichNotificationListItemSelected(List<RecyclerAdapterRNLF.RichNotificationItem> notices, int position) {

        // The dialog gets the whole notice list plus the tapped position, is shown under a fixed
        // tag, and can be dismissed by back or an outside tap.
        RichNotificationDialogFragment dialogFragment = RichNotificationDialogFragment.newInstance(notices, position);
        dialogFragment.setCancelable(true);
        dialogFragment.showAllowingStateLoss(this, "RICH_NOTIFICATION_DIALOG");
    }

    @Override
    public void onRichNotificationItemShown(int position) {

        // The read mark is forwarded only when the list is the screen on top; if another screen
        // was pushed meanwhile, the event is dropped.
        Screen screen = getCurrentScreen();
        if (screen != null && screen.mFragment instanceof RichNotificationListFragment) {

            RichNotificationListFragment listFragment = (RichNotificationListFragment) screen.mFragment;
            listFragment.notifyItemRead(position);
        }
    }

    /**
     * One navigation stack entry: a menu ID and a product, plus the title, analytics screen name
     * and fragment that the constructor derives from the ID. Only the ID and product are parceled,
     * so unparceling reruns the constructor and builds the derived fields again.
     */
    static class Screen implements Parcelable {

        final int mId;
        private final Product mProduct;
        final String mTitle;
        final AnalyticsScreenName mFaScreenName;
        /**
         * Not final so onCreate can swap in the instance restored by the FragmentManager; the
         * other derived fields are fixed at construction.
         */
        Fragment mFragment;

        /**
         * Selects the fragment, title and analytics name by menu ID. An unknown ID, or the
         * introduction ID with a missing or empty product ID, leaves all three null, which
         * goNextScreen treats as failure. The context is used only for string lookups.
         */
        public Screen(final int id, Product product, Context context) {

            Timber.d("Create Screen(id=%d)", id);
            mId = id;
            Timber.d("Product=%s", product);
            mProduct = product;
            switch (id) {
                /*マガジン一覧画面*/
                case Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST:
                    // Reads the static sIsMook and resets the saved list positions of both list
                    // fragments each time this screen is built, including when it is unparceled on
                    // restore.
                    mFragment = new MagazineMookListTabFragment(sIsMook);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section1);
                    mFaScreenName = AnalyticsScreenName.SIDE_MAGAZINE_LIST;
                    MagazineListFragment.initializePosition();
                    MookListFragment.initializePosition();
                    break;
                /*お知らせ一覧画面*/
                case Setting.FRAGMENT_ID_NOTICE:
                    mFragment = NoticeFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section2);
                    mFaScreenName = AnalyticsScreenName.SIDE_ANNOUNCE;
                    break;
                /*ダウンロード画面*/
                case Setting.FRAGMENT_ID_DOWNLOAD:
                    mFragment = DownloadFragment.newInstance(0);
                    // The title depends on the app type: magazine apps get one label and other app
                    // types another.
                    if (ServiceManager.getInstance().isAppTypeMagazine()) {
                        mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section4);
                    } else {
                        mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section21);
                    }
                    mFaScreenName = AnalyticsScreenName.SIDE_DOWNLOAD;
                    break;
                /*クリッピング一覧画面*/
                case Setting.FRAGMENT_ID_CLIPPING:
                    mFragment = ClippingFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section5);
                    mFaScreenName = AnalyticsScreenName.SIDE_CLIPPING;
                    break;
                /*アカウント設定画面*/
                case Setting.FRAGMENT_ID_ACCOUNT:
                    mFragment = AccountFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section6);
                    mFaScreenName = AnalyticsScreenName.SIDE_ACCOUNT;
                    break;
                /*リッチ通知一覧画面*/
                case Setting.FRAGMENT_ID_RICH_NOTIFICATION_LIST:
                    mFragment = RichNotificationListFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section7);
                    mFaScreenName = AnalyticsScreenName.SIDE_RICH_NOTIFICATION_LIST;
                    break;
                /*お問い合わせ画面*/
                case Setting.FRAGMENT_ID_INQUIRY:
                    // Screens that take DAccountManager's acid read it at construction, so a
                    // restored screen picks up the value current at restore time.
                    mFragment = InquiryFragment.newInstance(DAccountManager.getInstance().acid());
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section8);
                    mFaScreenName = AnalyticsScreenName.SIDE_CONTACT;
                    break;
                /*アプリ情報画面*/
                case Setting.FRAGMENT_ID_APPLICATION_INFO:
                    mFragment = ApplicationInfoFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section11);
                    mFaScreenName = AnalyticsScreenName.SIDE_APPLICATION_INFORMATION;
                    break;
                /*検索画面*/
                case Setting.FRAGMENT_ID_SEARCH_VIEW:
                    mFragment = SearchViewFragment.newInstance(
                            DAccountManager.getInstance().acid());
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section12);
                    mFaScreenName = null;
                    break;
                /*メールサービス登録画面*/
                case Setting.FRAGMENT_ID_MAIL_SERVICE_REGISTRATION:
                    mFragment = MailServiceRegistrationFragment.newInstance(DAccountManager.getInstance().acid());
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.title_mail_service_registration);
                    mFaScreenName = AnalyticsScreenName.SIDE_REGISTER_MAIL_SERVICE;
                    break;
                /*クリッピング消去画面*/
                case Setting.FRAGMENT_ID_CLIPPING_DELETE:
                    mFragment = ClippingDeleteFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.title_clipping_delete);
                    mFaScreenName = AnalyticsScreenName.SIDE_CLEAR_CLIPPING;
                    break;
                /*ダウンロード管理画面*/
                case Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT:
                    mFragment = DownloadManagementFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.title_download_management);
                    mFaScreenName = AnalyticsScreenName.SIDE_DOWNLOAD_MANAGEMENT;
                    break;
                /*キャッシュ消去画面*/
                case Setting.FRAGMENT_ID_CACHE_DELETE:
                    mFragment = CacheDeleteFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.title_chche_delete);
                    mFaScreenName = AnalyticsScreenName.SIDE_CLEAR_CACHE;
                    break;
                /*使い方画面*/
                case Setting.FRAGMENT_ID_HOW_TO_USE_APP:
                    mFragment = HowToUseAppFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section15);
                    mFaScreenName = AnalyticsScreenName.SIDE_HOW_TO;
                    break;
                case Setting.FRAGMENT_ID_FAQ:
                    mFragment = FaqFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section16);
                    mFaScreenName = AnalyticsScreenName.SIDE_FAQ;
                    break;
                case Setting.FRAGMENT_ID_VARIOUS_RULES:
                    mFragment = VariousRulesFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section17);
                    mFaScreenName = AnalyticsScreenName.SIDE_TERMS_OF_SERVICE;
                    break;
                /*dポイント設定画面*/
                case Setting.FRAGMENT_ID_D_POINT_SETTING:
                    mFragment = DPointFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.text_d_point_cell1);
                    mFaScreenName = AnalyticsScreenName.SIDE_D_POINT_SETTING;
                    break;
                /*Push通知設定画面*/
                case Setting.FRAGMENT_PUSH_NOTIFICATION_SETTING:
                    mFragment = PushNotificationSettingFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section23);
                    mFaScreenName = AnalyticsScreenName.SIDE_PUSH_NOTIFICATION_SETTING;
                    break;
                /*非表示マガジン一覧画面*/
                case Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST:
                    mFragment = MagazineHideListFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.option_menu_section22);
                    mFaScreenName = AnalyticsScreenName.SIDE_MAGAZINE_LIST;
                    MagazineHideListFragment.initializePosition();
                    break;
                /*マガジン紹介画面*/
                case Setting.FRAGMENT_ID_MAGAZINE_INTRODUCTION:
                    // Requires a product ID. For example, a Screen built through
                    // goNextScreen(menuId) with an empty Product fails here and nothing is shown.
                    if (product.getProductId() != null && !product.getProductId().isEmpty()) {

                        mFragment = MagazineIntroductionFragment.newInstance(product, LayoutType.TOP, false);
                        mTitle = context.getString(com.ixvano.dmagazine.R.string.title_magazine_introduction);
                        mFaScreenName = null;
                    } else {

                        Timber.e("Product-ID is empty!");
                        mFragment = null;
                        mTitle = null;
                        mFaScreenName = null;
                    }
                    break;
                /*オープンソースライセンス画面*/
                case Setting.FRAGMENT_ID_OPEN_SOURCE_LICENSE:
                    mFragment = OpenSourceLicenseFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.title_open_source_license);
                    mFaScreenName = AnalyticsScreenName.SIDE_LICENSE;
                    break;
                /*事業者向けログイン画面*/
                case Setting.FRAGMENT_ID_LOGIN_FOR_BIZ:
                    mFragment = BizLoginFragment.newInstance(0);
                    mTitle = context.getString(com.ixvano.dmagazine.R.string.title_dmaga_for_biz);
                    mFaScreenName = null;
                    break;
                /*個人化設定画面*/
                case Setting.FRAGMENT_PERSONALIZE_SETTING:
                    // Personalize screens carry no title or analytics name; their action bar uses
                    // the personalize layout with a null title.
                    mFragment = PersonalizeFragment.newInstance(PersonalizeFragment.LayoutType.FIRST_SETTING);
                    mTitle = null;
                    mFaScreenName = null;
                    break;
                /*個人化設定リセット画面*/
                case Setting.FRAGMENT_PERSONALIZE_RESETTING:
                    mFragment = PersonalizeFragment.newInstance(PersonalizeFragment.LayoutType.RESETTING);
                    mTitle = null;
                    mFaScreenName = null;
                    break;
                default:
                    Timber.e("Invalid Fragment-ID(%d)", id);
                    mFragment = null;
                    mTitle = null;
                    mFaScreenName = null;
                    break;
            }
            Timber.d("Title=%s", mTitle);
        }

        /**
         * Rebuilds a Screen by reading the ID, then the product JSON, in the order writeToParcel
         * wrote them. It then runs the full constructor with the context from ContextUtility.
         */
        public static final Creator<Screen> CREATOR = new Creator<Screen>() {
            @Override
            public Screen createFromParcel(Parcel in) {

                int id = in.readInt();
                Product product = Product.fromJson(in.readString());
                return new Screen(id, product, ContextUtility.getContext());
            }

            @Override
            public Screen[] newArray(int size) {

                return new Screen[size];
            }
        };

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {

            // Writes only the ID and the product as JSON; the title, analytics name and fragment
            // are derived again on read.
            out.writeInt(mId);
            out.writeString(mProduct.toJson());
        }

        @NonNull
        @Override
        public String toString() {

            // Printed by the restore log in onCreate.
            return "Screen{"
                    + "mId=" + mId
                    + ", mProduct='" + mProduct + '\''
                    + ", mTitle='" + mTitle + '\''
                    + ", mFaScreenName='" + mFaScreenName + '\''
                    + ", mFragment=" + mFragment
                    + '}';
        }

        @Override
        public int describeContents() {

            // No file descriptors are written, so 0.
            return 0;
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters the back callback, which is null when onCreate returned early.
        if (mBackButtonCallback != null) {
            mBackButtonCallback.remove();
        }

        super.onDestroy();

        Timber.d("onDestroy(): Menu-ID=%d", mSpecifiedMenuId);

        /*
            TopActivityからの起動だった場合、TopActivityへ通知する
         */
        if (mShouldSendTopNotification) {

            // Notification needs all three conditions: a fresh launch from TopActivity, a real
            // finish rather than a recreation, and a close through a deliberate path.
            if (isFinishing() && mIsFinishingActively) {

                // Only these starting menus signal the end of a web view. For example, a session
                // that started on Notice and was closed with back sends notifyEndWebView, while
                // one that started on Account does not.
                if (mSpecifiedMenuId == Setting.FRAGMENT_ID_INQUIRY
                        || mSpecifiedMenuId == Setting.FRAGMENT_ID_NOTICE
                        || mSpecifiedMenuId == Setting.FRAGMENT_ID_SEARCH_VIEW
                        || mSpecifiedMenuId == Setting.FRAGMENT_ID_HOW_TO_USE_APP
                        || mSpecifiedMenuId == Setting.FRAGMENT_ID_FAQ
                        || mSpecifiedMenuId == Setting.FRAGMENT_ID_VARIOUS_RULES) {

                    Timber.d("Send endWebView to TopActivity.");
                    TopNotification.getInstance().notifyEndWebView();
                }

                if (mIsChangePointConfig) {

                    Timber.d("Send changePointConfig to TopActivity.");
                    TopNotification.getInstance().notifyChangePointConfig();
                }
            }
        }
    }

    /*-------------------------------------------------------------------------
                                    ダイアログ表示処理
     -------------------------------------------------------------------------*/

    public static void showIntroductionErrorDialog(final FragmentActivity contextActivity, final String customCode) {

        // Static so other components can report an introduction failure on any FragmentActivity. A
        // high-priority error log entry is written with the given custom code, then the dialog is
        // posted through the pausable handler. The dialog cannot be cancelled, and its only button
        // notifies TopActivity that the web view ended.
        Timber.d("Error_log and dialog.");
        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_1207, customCode);
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {

            CommonDialogBuilder.instance(contextActivity).setMessage(MwDialogMessage.dialogMsg(R.string.error_message, ErrorNo.NO_1207))
                    .setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> {
                        // OKボタンを押したときの処理
                        TopNotification.getInstance().notifyEndWebView();
                    }).setCancelable(false).show();
        });
    }

    /*-------------------------------------------------------------------------
                                    エラーダイアログ
     -------------------------------------------------------------------------*/

    void showFailedPageGetDialog(String message) {

        // The OK string is read from the context returned by ContextUtility, while the dialog
        // itself is bound to this activity. The dialog cannot be cancelled, so OK, which only
        // dismisses it, is the only way out.
        Context context = ContextUtility.getContext();
        CommonDialogBuilder.instance(this).setMessage(message)
                .setPositiveButton(context.getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            // 処理なし
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /*-------------------------------------------------------------------------
                                Webページの読み込みエラー
     -------------------------------------------------------------------------*/
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, boolean canOverride) {

        // Load errors and both SSL error callbacks reach showDialog with the flag as given; when
        // the flag is true, nothing is shown.
        Timber.d("WebViewListener#onReceivedError(): Called. errorCode=%d, description=%s, failingUrl=%s",
                errorCode, description, failingUrl);
        /*
            コンテンツ読み込みエラー
         */
        showDialog(canOverride);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    public HandleResult handleCustomUrlScheme(Uri url) {

        // Custom schemes are not handled here; processing continues in the caller.
        return HandleResult.PROCESS_CONTINUE;
    }

    /**
     * WebViewListenerのonReceivedSslError()のオーバーライド
     * @param webView WebView
     * @param handler SslErrorHandler
     * @param error 証明書エラー
     * @param directSilent 無処理フラグ(true：エラー処理を行わない、false：エラー処理を行う)
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error, boolean directSilent) {

        // The handler and the error object are only logged; the outcome depends on directSilent
        // alone.
        Timber.d("WebViewListener#onReceivedSslError(): Called.(error:%s)", error == null? "" : error.toString());
        sslError(directSilent);
    }

    /**
     * WebViewListenerのonReceivedSslError()のオーバーライド
     * @param canOverride 無処理フラグ(true：エラー処理を行わない、false：エラー処理を行う)
     */
    @Override
    public void onReceivedSslError(boolean canOverride) {

        sslError(canOverride);
    }

    /**
     * 証明書エラー時の処理
     * @param canOverride 無処理フラグ(true：エラー処理を行わない、false：エラー処理を行う)
     */
    private void sslError(boolean canOverride) {

        /*
            SSL証明書エラー
         */
        showDialog(canOverride);
    }

    @Override
    public void onScrollTopToBottom() {

    }

    @Override
    public void onScrollBottomToTop() {

    }

    public static void finishAllTopMenuActivity() {

        // Posted to the main thread. It walks the lifecycle utility's activity stack in that
        // stack's iteration order, skips viewer activities, and finishes each TopMenuActivity that
        // is not already finishing. It stops at the first activity of any other type, so menu
        // activities beyond that one stay open. These finishes do not set mIsFinishingActively.
        MainHandler.post(()-> {

            for (Activity tmpActivity : ActivityLifecycleUtility.getInstance().getActivityStack()) {

                Timber.d("tmpActivity = %s", tmpActivity);
                if (tmpActivity instanceof ViewerActivity) {

                    continue;
                }

                if (!(tmpActivity instanceof TopMenuActivity)) {

                    break;
                }

                if (!tmpActivity.isFinishing()) {

                    tmpActivity.finish();
                }
            }
        });
    }

    @Override
    public void onIntroductionClosed() {

        // 未使用
    }

    /**
     * Posted to the main looper so the dialog is built on the main thread, whichever thread
     * delivered the web callback. OK closes this activity without the deliberate-close flag, so
     * onDestroy sends no notification.
     */
    private void showDialog(boolean isSilent) {

        if (!isSilent) {

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {

                    CommonDialogBuilder.instance(TopMenuActivity.this)
                            .setTitle("")
                            .setMessage(MwDialogMessage.dialogMsg(R.string.failed_page_get, ErrorNo.NO_2011))
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            });
        }
    }

    /**
     * Created in onCreate after the screen setup and removed in onDestroy; it stays null if
     * onCreate returned early.
     */
    private OnBackPressedCallback mBackButtonCallback;

    /**
     * Called by the back callback. It pops one screen or, when none is left, finishes with the
     * deliberate-close flag set so onDestroy may notify TopActivity.
     */
    public void backPressed() {

        /*
            バックボタン動作制御
         */
        if (!goPrevScreen()) {

            mIsFinishingActively = true;
            finish();
        }
    }

    /**
     * Closes the whole menu activity regardless of how many screens are stacked, and counts as a
     * deliberate close for onDestroy.
     */
    public void finishActivity() {

        mIsFinishingActively = true;
        finish();
    }

    @Override
    public void onFaqItemSelected(int resource, int id) {

        // 未使用
    }

    @Override
    public void onVariousRulesItemSelected(int resource, int id) {

        // 未使用
    }

    @Override
    public void onMailServiceRegistrationItemSelected(int resource, int id) {

        // 未使用
    }
}
