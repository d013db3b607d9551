/*
 * Holds the static helpers the top screen and its related activities call. It sends taps on
 * banners, custom URL schemes, side-menu items, search and introduction requests to
 * TopMenuActivity, BrowsableActivity or the viewer, and puts login and plan-switch dialogs in
 * front of them. It builds per-content status from qualified metadata or product info, joining
 * asynchronous price, reading and download lookups with a CountDownLatch. It caches rank images
 * for 24 hours and turns search state into a search parameter map that is read once. Shared static
 * state covers the menu table filled once at class load, the selected-state string mirrored into
 * Configuration, the search map guarded by SEARCH_PARAM_LOCK, and an atomic flag that blocks
 * repeat introduction launches.
 */
package com.ixvano.dmagazine.top;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.custom.LoginViewType;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.custom.daccount.RankImageInfo;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.introduction.MagazineIntroductionInfoList;
import com.ixvano.dmagazine.introduction.MagazineRelatedInfo;
import com.ixvano.dmagazine.payment.PurchaseSimpleManager;
import com.ixvano.dmagazine.startup.BrowsableActivity;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.viewer.ViewerManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.analytics.AnalyticsEventName;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.search.SearchManager;
import jp.ixrivo.app.common.startup.TagIdToNextViewConverter;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ApplicationUtility;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.ObjectUtility;
import jp.ixrivo.app.common.util.ResourceUtility;
import jp.ixrivo.app.common.util.ResultCallback;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.LastPageInfoV3;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.content.StatusType;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.download.HttpDownloader;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.MiscId;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.QualifiedController;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.content.metadata.TagEntry;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.behavior.RequiredAppType;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbTagDb;
import jp.ixrivo.app.core.identity.coadb.model.TagDbKeywordFormat;
import jp.ixrivo.app.core.identity.coadb.model.TagDbSetItemFormat;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceUtility;
import jp.ixrivo.app.core.identity.session.SessionManager;

import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * TOP画面に関連する共通処理です。
 */
public class TopViewRelation {
    /** ランク画像保存ディレクトリ名 */
    public static final String RANK_DIR_NAME = "rank";
    /** ボタンタップ遷移非活性時間 */
    public static final int BUTTON_DISABLE_MILLISECOND = Constants.BUTTON_DISABLE_MILLISECOND;
    /** メタデータキー: お知らせ */
    private static final String METADATA_ARTICLES = "articles";
    /** メタデータキー: コンテンツ */
    private static final String METADATA_CONTENTS = "contents";
    /** メタデータキー: ランク */
    private static final String METADATA_RANKS = "ranks";
    /** メタデータキー: タグ */
    private static final String METADATA_TAGS = "tags";
    /** mook(含む単行本)のキー */
    private static final String MOOK_KEY = "mook";
    /** メニュー情報 */
    private static final Map<Integer, MenuItem> MENU_MAP = new LinkedHashMap<>(12);

    /** 雑誌イントロ画面表示制御 */
    public static AtomicBoolean sIsOpenMagazineIntroduction = new AtomicBoolean(false);
    /** 検索文字列に必要な項目数 */
    private static final int SEARCH_PARAM_NO = 2;
    /** 検索文字列のデフォルトのソートタイプ */
    private static final String DEFAULT_SORT_TYPE = SearchManager.SortType.SORT_NEW.getSortNo();
    /** 検索文字列の分割文字 */
    private static final String SEARCH_PARAM_SPLIT = "%26";

    /** コンテンツ状態取得用スレッドプール */
    private static ExecutorService sCachedExecutor = Executors.newCachedThreadPool();

    /** 選択状態文字列。 */
    private static String sState = null;

    /** sSearchParamMap処理ロック用オブジェクト */
    private static final Object SEARCH_PARAM_LOCK = new Object();

    static {
        // MENU_MAP is a LinkedHashMap, so the order of these calls is the order getMenuList
        // returns. Each MenuItem resolves its title string through ContextUtility when the class
        // is first loaded, so the application context must be available before any member of this
        // class is touched.
        addMenuMap(Setting.FRAGMENT_ID_UPDATE, R.string.option_menu_section14);
        addMenuMap(Setting.FRAGMENT_ID_NOTICE, R.string.option_menu_section2);
        addMenuMap(Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST, R.string.option_menu_section22);
        addMenuMap(Setting.FRAGMENT_ID_DOWNLOAD, R.string.option_menu_section4);
        addMenuMap(Setting.FRAGMENT_ID_ACCOUNT, R.string.option_menu_section6);
        addMenuMap(Setting.FRAGMENT_PUSH_NOTIFICATION_SETTING, R.string.option_menu_section23);
        addMenuMap(Setting.FRAGMENT_ID_HOW_TO_USE_APP, R.string.option_menu_section15);
        addMenuMap(Setting.FRAGMENT_ID_FAQ, R.string.option_menu_section16);
        addMenuMap(Setting.FRAGMENT_ID_INQUIRY, R.string.option_menu_section8);
        addMenuMap(Setting.FRAGMENT_ID_VARIOUS_RULES, R.string.option_menu_section17);
        addMenuMap(Setting.FRAGMENT_ID_APPLICATION_INFO, R.string.option_menu_section11);
        // This is the last of the twelve entries, which matches the initial capacity given to
        // MENU_MAP. An id left out of this table never appears in getMenuList, although
        // openSideMenu still accepts it and decides its own state for it.
        addMenuMap(Setting.FRAGMENT_ID_LOGIN_FOR_BIZ, R.string.option_menu_section24);
    }

    /**
     * 検索パラメータのキーと、値を取り出す正規表現です。<br/>
     * 2番目のグループが値になります。
     */
    enum SearchParams {
        /** キー: タイプkey */
        TYPE("type", Pattern.compile("(^t%3D)(.*)")),
        /** キー: キーワードkey */
        KEYWORD("keyword", Pattern.compile("(^q%3D)(.*)")),
        /** キー: ジャンルIDkey */
        GENRE_ID("genreId", Pattern.compile("(^g%3D)(.*)")),
        /** キー: 親ジャンルIDkey */
        PARENT_GENRE_ID("parentGenreId", Pattern.compile("(^pg%3D)(.*)")),
        /** キー: 子ジャンルIDkey */
        CHILD_GENRE_ID("childGenreId", Pattern.compile("(^cg%3D)(.*)")),
        /** キー: 並び順key */
        SORT_TYPE("sortType", Pattern.compile("(^s%3D)(.*)")),
        /** キー: シリーズ一覧key */
        SERIES_TAG_ID("seriesTagId", Pattern.compile("(^r%3D)(.*)"));

        /** キー名 */
        final String mKey;
        /** 正規表現 */
        final Pattern mPattern;

        /**
         * コンストラクタです。
         */
        SearchParams(String key, Pattern pattern) {
            // mKey is the key under which setSearchParamMap stores the decoded value. mPattern is
            // anchored at the start and matches the percent-encoded "key=" prefix, for example
            // "q%3D" for the keyword. Its second group captures everything after that prefix.
            mKey = key;
            mPattern = pattern;
        }
    }

    /**
     * The menu id is both the map key and the MenuItem id. Putting the same id again would replace
     * the item but keep its first position, because a LinkedHashMap keeps insertion order when an
     * existing key is re-inserted.
     */
    private static void addMenuMap(int id, int txt) {
        MENU_MAP.put(id, new MenuItem(txt, id));
    }

    /**
     * 検索文字列を保持するマップ。
     */
    private static HashMap<String, Object> sSearchParamMap = null;

    /**
     * The class has only static members and is never instantiated.
     */
    private TopViewRelation() {
    }

    /**
     * 雑誌イントロ画面表示要求。
     *
     * @param value  TAP値
     * @param active 画面アクティビティ
     */
    public static void openIntroduction(
        String bid,
        String sid,
        String type,
        HashMap<String, Object> value,
        final FragmentActivity active
    ) {
        // The type string picks how bid and sid are read. For a series tag, bid is a tag id. For a
        // product or product-segment id, they are used as they are. For a banner, the value map
        // drives the action. Any other or unrecognised type falls back to the product case.
        final JsonQualifiedInfoIds.Type tagType = JsonQualifiedInfoIds.Type.getType(type);
        if (JsonQualifiedInfoIds.Type.SERIES_TAG_ID == tagType) {
            // The series tag id is resolved asynchronously to a representative book id and segment
            // id, and the introduction opens only when that callback arrives. The second argument
            // true is passed through to ProductsManager unchanged.
            ProductsManager.getPriorIdWithTagId(bid, true, new ProductsManager.priorIdWithTagIdCallBack() {
                @Override
                public void onFinished(final String bookId, final String sId) {
                    openMagazineIntroduction(new Product(bookId, sId), active);
                }
            });
        } else if (JsonQualifiedInfoIds.Type.PRODUCT_ID == tagType || JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID == tagType) {
            openMagazineIntroduction(new Product(bid, sid), active);
        } else if (JsonQualifiedInfoIds.Type.BANNER_ID == tagType) {
            // Banner taps go through transitionBannerTapped. When it reports that nothing was
            // opened, the top screen is told the web-driven request has ended so it stops waiting.
            transitionBannerTapped(value, active, new BannerTappedCallback() {
                @Override
                public void onFinished(boolean isOpenBrowser) {
                    if (!isOpenBrowser) {
                        TopNotification.getInstance().notifyEndWebView();
                    }
                }
            });
        } else {
            // A null or unknown type takes the same path as the product-id branch, opening the
            // introduction for a Product built from bid and sid.
            Timber.d("type = null.");
            Product product = new Product(bid, sid);
            openMagazineIntroduction(product, active);
        }
    }


    /**
     * バナータップ時の遷移処理
     *
     * @param value  バナーのタップ値
     * @param active アクティブ
     */
    public static void transitionBannerTapped(HashMap<String, Object> value, FragmentActivity active, BannerTappedCallback callback) {
        Timber.d("value = %s", value);

        // This flag starts true and is cleared only when a scheme is not recognised as a custom
        // URL. Every early return below reports false directly, so the callback's value means
        // "something was launched".
        boolean isOpenBrowser = true;

        // Each failure exit reports false through the callback when one is given and launches
        // nothing. That covers a null value map or activity, a missing or non-map banner_target, a
        // missing link_target and a link without a scheme.
        if (value == null || active == null) {
            Timber.d("argument null value=%s, activity=%s", value, active);
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }

        // 'link_target' を抜き出す
        HashMap<String, Object> bannerTarget = null;
        try {
            // banner_target must itself be a map. ObjectUtility.autoCast can raise
            // ClassCastException for other shapes, and that case is logged and then handled the
            // same as a missing entry.
            bannerTarget = (HashMap<String, Object>) ObjectUtility.autoCast(value.get("banner_target"));
        } catch (ClassCastException e) {
            Timber.w("bannerTarget is not map.");
        }
        if (bannerTarget == null) {
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }
        // The expected shape is a value map holding {"banner_target": {"link_target": "<uri>"}}.
        // Only link_target is read, and its toString form is parsed as a URI.
        Object linkTarget = bannerTarget.get("link_target");
        Timber.d("linkTarget =%s", linkTarget);
        if (linkTarget == null) {
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }

        // linkTarget をschemeで分岐させる
        Uri uri = Uri.parse(linkTarget.toString());
        // The scheme chooses the route below. A string with no scheme, such as a bare path, gives
        // a null or empty scheme and ends with false.
        String scheme = uri.getScheme();
        Timber.d("scheme =%s", scheme);
        if (StringUtility.isNullOrEmpty(scheme)) {
            if (callback != null) {
                callback.onFinished(false);
            }
            return;
        }

        switch (scheme) {
            case "cus":
                String customUrlScheme = uri.getSchemeSpecificPart();
                Timber.d("customUrlScheme=%s", customUrlScheme);
                // Only URLs that DMagazineUrlScheme recognises are launched. An unrecognised one
                // opens nothing and reports false.
                if (DMagazineUrlScheme.hasCustomUrlScheme(customUrlScheme)) {
                    actionCustomURL(customUrlScheme, active);
                } else {
                    isOpenBrowser = false;
                }
                break;
            // http and https open in the in-app browser with mode "e". The whole URL is
            // percent-decoded first, and if decoding throws, the undecoded string is used instead.
            case "http":
            case "https":
                String url = uri.toString();
                try {
                    // URLDecoder also turns '+' into a space, so a URL whose query relies on a
                    // literal plus sign reaches showBrowser changed.
                    url = URLDecoder.decode(uri.toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "Failed to decode Url.");
                }
                ViewerManager.showBrowser(url, "e", active);

                break;
            case "uri":
            case "uri2":
                // Uri keeps the fragment separate from the scheme-specific part, so it is joined
                // back on. For example, "uri:foo/bar#top" becomes the location "foo/bar#top".
                String location = uri.getSchemeSpecificPart();
                String fragment = uri.getFragment();
                if (!StringUtility.isNullOrEmpty(fragment)) {
                    location = location + "#" + fragment;
                }
                // "uri2" maps to mode "i" and "uri" to mode "e". The letter is passed to
                // ViewerManager.showBrowser without further meaning here.
                String mode = "uri2".equals(scheme) ? "i" : "e";
                ViewerManager.showBrowser(location, mode, active);
                break;
            default:
                // For any other scheme the whole string is checked as a custom scheme. When it
                // matches, only its scheme-specific part is handed to actionCustomURL, unlike the
                // "cus" branch, which checks and passes the same part.
                if (DMagazineUrlScheme.hasCustomUrlScheme(uri.toString())) {
                    actionCustomURL(uri.getSchemeSpecificPart(), active);
                } else {
                    isOpenBrowser = false;
                }
                break;
        }
        // Reached by every path that did not return early. The value is true for a launched custom
        // URL, an http(s) URL or a uri/uri2 URL, and false for an unrecognised custom scheme.
        if (callback != null) {
            callback.onFinished(isOpenBrowser);
        }
    }

    /**
     * URLスキームで画面を開く処理です。
     *
     * @param customUrl   URLスキーム
     * @param fromWebView 遷移元アクティビティ
     */
    public static void actionCustomURL(final String customUrl, final FragmentActivity fromWebView) {
        Timber.d("actionCustomURL(%s): Called.", customUrl);
        // The URI is routed through BrowsableActivity, the same entry point that handles links
        // from outside the app, so custom URLs from banners and from other apps follow one path.
        Intent intent = new Intent(fromWebView, BrowsableActivity.class);
        intent.setData(Uri.parse(customUrl));
        // These flags ask the system to clear the existing activities as BrowsableActivity starts.
        // The activity stack the user returns to is therefore rebuilt from the custom URL and not
        // kept from before.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fromWebView.startActivity(intent);
    }


    /**
     * dポイント画面表示要求。
     *
     * @param activity 現在の画面アクティビティ
     */
    public static void openDPointView(final FragmentActivity activity) {
        Timber.d("openDPointView()");

        // Without a MAIN login, a login prompt is shown instead. The end-of-web notice is sent
        // only when the user declines, because accepting hands control to the login flow.
        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
            showDialogForLogin(activity, isCanceled -> {
                if (isCanceled) {
                    TopNotification.getInstance().notifyEndWebView();
                }
            });
            return;
        }

        // A logged-in user only gets the end-of-web notice. No further screen is opened from here.
        TopNotification.getInstance().notifyEndWebView();
    }

    /**
     * dアカウント画面表示要求。
     *
     * @param activity 現在の画面アクティビティ
     */
    public static void openDAccountView(final FragmentActivity activity) {
        Timber.d("openDAccountView()");

        // This follows the same gating as openDPointView: a login prompt when the MAIN account is
        // not logged in, otherwise only the end-of-web notice.
        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
            showDialogForLogin(activity, isCanceled -> {
                if (isCanceled) {
                    TopNotification.getInstance().notifyEndWebView();
                }
            });
            return;
        }

        TopNotification.getInstance().notifyEndWebView();
    }

    /**
     * 検索画面表示要求。
     *
     * @param _activity 画面グラフィックコンテキスト
     */
    public static void openSearchView(FragmentActivity _activity) {
        Timber.d("openSearchView: serviceType = %s", ServiceManager.getInstance().getServiceType(AccountType.SUB));
        // Search opens only when the plan switch for "search" is exactly ON. LOGIN and any other
        // value show the off-switch message supplied by BehaviorManager.
        if (BehaviorManager.getPlanSwitchWithKey("search") != PlanSwitch.ON) {
            CommonDialogBuilder.instance(_activity)
                .setMessage(BehaviorManager.getMessageForOffSwitch("search"))
                .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Timber.d("Send endWebView to TopActivity.");
                        // Dismissing the off-switch message ends the web request. The dialog
                        // cannot be cancelled, so the notice is sent once the user taps OK.
                        TopNotification.getInstance().notifyEndWebView();
                    }
                })
                .setCancelable(false)
                .show();
        } else {
            // Search is hosted in TopMenuActivity as a fragment chosen by the "Menu-ID" extra.
            // SINGLE_TOP reuses an instance already at the top of the stack instead of stacking
            // another.
            Intent intent = new Intent(_activity, TopMenuActivity.class);

            intent.putExtra("Menu-ID", Setting.FRAGMENT_ID_SEARCH_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            _activity.startActivity(intent);
        }
    }

    /**
     * ログイン画面表示要求。
     *
     * @param _activity 画面グラフィックコンテキスト
     */
    public static void requestStartLoginView(FragmentActivity _activity) {
        Timber.d("requestStartLoginView()");
        // Starting login is left entirely to CustomConfig.loginFromPreviewMode, and the activity
        // argument is not consulted.
        CustomConfig.loginFromPreviewMode();
    }

    /**
     * マイ本に遷移可能か確認する処理です。
     *
     * @param activity           画面グラフィックコンテキスト
     * @param resultCallback コールバック
     */
    public static void isAvailableMyBook(final FragmentActivity activity, final MyBookAvailableCallback resultCallback) {
        // The plan switch is read first, but the bookshelf lock is checked before it. A locked
        // shelf is handled whatever the plan switch says.
        PlanSwitch bookPlan = BehaviorManager.getPlanSwitchWithKey("bookshelf");
        Timber.d("planSwitch=%s", bookPlan);
        if (BehaviorManager.isBookshelfLocked()) {
            // 本棚ロック中
            Boolean hasData = RichOwnedManagerV2.getInstance().hasData();
            if (hasData == null) {
                resultCallback.onFinished(false);
                return;
            } else if (hasData) {
                // The dialog is posted through the pausable post handler instead of being shown
                // inline, so the callback fires later, after the user answers, and not before this
                // method returns.
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialogBuilder.instance(activity)
                            .setMessage(ContextUtility.getContext().getString(R.string.bookshelf_lock_release))
                            .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, int whichButton) {
                                    // ネットワークチェック(エラーの場合処理中断)
                                    if (!checkNetworkStatus(activity, resultCallback)) {
                                        // checkNetworkStatus has already shown its error dialog,
                                        // and it reports false to the callback when that dialog is
                                        // dismissed. Returning here stops the callback from being
                                        // called twice.
                                        return;
                                    }
                                    LoginManager loginManager = new LoginManager(activity);
                                    // ロック解除処理の為bookshelf_lock_release_autoを指定
                                    loginManager.handleLoginView(LoginViewType.BOOK_SHELF_LOCK_RELEASE_AUTO);

                                    // The answer is false even though login has started. The shelf
                                    // is not opened now, and the login flow carries on separately.
                                    resultCallback.onFinished(false);
                                }
                            })
                            .setNegativeButton(jp.ixrivo.app.R.string.btn_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, int whichButton) {
                                    resultCallback.onFinished(false);
                                }
                            })
                            .show();
                    }
                });
            } else {
                // ロック解除処理
                BehaviorManager.setBookshelfLocked(false);
                // The shelf is locked but nothing is owned, so the lock is cleared and access is
                // granted synchronously. This and the final else branch are the only paths that
                // report true.
                resultCallback.onFinished(true);
            }
        } else if (PlanSwitch.LOGIN.equals(bookPlan)) {
            // Under the LOGIN plan, the same Yes/No dialog is used, with the plan-login message
            // and AUTO_AUTH login in place of the lock-release type.
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
                @Override
                public void run() {
                    CommonDialogBuilder.instance(activity)
                        .setMessage(ContextUtility.getContext().getString(jp.ixrivo.app.R.string.plan_login))
                        .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int whichButton) {
                                // ネットワークチェック(エラーの場合処理中断)
                                if (!checkNetworkStatus(activity, resultCallback)) {
                                    return;
                                }
                                LoginManager loginManager = new LoginManager(activity);
                                loginManager.handleLoginView(LoginViewType.AUTO_AUTH);
                                resultCallback.onFinished(false);
                            }
                        })
                        .setNegativeButton(jp.ixrivo.app.R.string.btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int whichButton) {
                                resultCallback.onFinished(false);
                            }
                        })
                        .show();
                }
            });
        } else {
            // With no lock and a plan other than LOGIN, the shelf is available immediately and the
            // callback runs before this method returns.
            resultCallback.onFinished(true);
        }
    }

    /**
     * ネットワークチェックを行います。
     *
     * @param activity currentActivity
     * @param listener 結果リスナ
     * @return true:ネットワーク正常 false:ネットワークエラー
     */
    private static boolean checkNetworkStatus(final FragmentActivity activity, final MyBookAvailableCallback listener) {
        // The check itself is synchronous. On failure, the listener hears false only after the
        // non-cancellable error dialog is dismissed, while the caller sees false straight away.
        if (!Reachability.isNetworkingAvailable()) {
            // [2010]ネットワークエラー アラートダイアログ表示
            CommonDialogBuilder.instance(activity)
                .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_page_get, ErrorNo.NO_2010))
                .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int whichButton) {
                        listener.onFinished(false);
                    }
                })
                .setCancelable(false)
                .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * ログインを促すダイアログを表示します。
     *
     * @param context 表示先コンテキスト
     * @param listener 結果リスナ
     */
    public static void showDialogForLogin(final FragmentActivity context, final LoginDialogCallback listener) {
        // The listener receives isCanceled: false when the user picks Yes and AUTO_AUTH login
        // starts, true when the user picks No. setCancelable(false) keeps back and outside taps
        // from closing it without an answer.
        Timber.d("dialog(%s)", context);
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                CommonDialogBuilder.instance(context)
                    .setMessage(ContextUtility.getContext().getString(jp.ixrivo.app.R.string.plan_login))
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, (dialog, which) -> {
                        LoginManager loginManager = new LoginManager(context);
                        loginManager.handleLoginView(LoginViewType.AUTO_AUTH);
                        listener.onFinished(false);
                    })
                    .setNegativeButton(jp.ixrivo.app.R.string.btn_no, (dialog, which) -> listener.onFinished(true))
                    .setCancelable(false)
                    .show();
            }
        });
    }

    /**
     * 雑誌一覧画面表示要求。
     *
     * @param activity 画面アクティビティ
     */
    public static void requestParticipationMagazineList(FragmentActivity activity) {
        Timber.d("requestParticipationMagazineList()");
        // The magazine list tag id from TagIdToNextViewConverter is the default target when no tag
        // is given.
        requestParticipationMagazineList(activity, TagIdToNextViewConverter.MAGAZINES.getTagId());
    }

    /**
     * 雑誌一覧画面表示要求。
     *
     * @param activity 画面アクティビティ
     * @param tagId    タグID
     */
    public static void requestParticipationMagazineList(FragmentActivity activity, String tagId) {
        // No failure callback is used, so a missing-metadata error only shows its dialog and sends
        // the end-of-web notice.
        requestParticipationMagazineList(activity, tagId, null);
    }

    /**
     * 雑誌一覧画面表示要求。
     *
     * @param activity 画面アクティビティ
     * @param tagId    タグID
     * @param callBack 表示失敗時のコールバック
     */
    public static void requestParticipationMagazineList(final FragmentActivity activity, String tagId,
                                                        final FailedOpenMagazineListCallBack callBack) {
        Timber.d("requestParticipationMagazineList()");
        // The list needs at least one magazine or mook entry in metadata. Otherwise error 1207 is
        // logged with detail "1" and an error dialog is shown in place of the list.
        if (!isMagazineMookList()) {
            // メタデータなし
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_1207, "1");
            CommonDialogBuilder.instance(activity)
                .setMessage(MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.error_message, ErrorNo.NO_1207))
                .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) -> {
                    Timber.d("requestParticipationMagazineList(): No Metadata. Send endWebView to TopActivity.");
                    // After OK, the top screen is told the web request ended first, and then the
                    // caller's failure callback runs if there is one.
                    TopNotification.getInstance().notifyEndWebView();
                    if (callBack != null) {
                        callBack.onFinished();
                    }
                })
                .setCancelable(false)
                .show();
        } else {
            Intent intent = new Intent(activity, TopMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Magazine and mook tag ids open the combined list fragment, and mook ids also set
            // "IsMook". The hide-list tag opens the hidden list. Any other tag id starts
            // TopMenuActivity with no "Menu-ID" extra. The activity must be a BaseActivity for the
            // launch cast.
            if (TagIdToNextViewConverter.isMagazines(tagId) || TagIdToNextViewConverter.isMooks(tagId)) {
                intent.putExtra("Menu-ID", Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST);
                if (TagIdToNextViewConverter.isMooks(tagId)) {
                    intent.putExtra("IsMook", true);
                }
            } else if (TagIdToNextViewConverter.isHideMagazines(tagId)) {
                intent.putExtra("Menu-ID", Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST);
            }
            ((BaseActivity) activity).launchActivityForResult(intent, BaseActivity.REQUEST_CODE_MAGAZINE_LIST);
        }
    }

    /**
     * 雑誌・Mook一覧タブのViewを生成します。
     *
     * @param activity 画面アクティビティ
     * @return 雑誌・Mook一覧タブのView / 雑誌・Mookがない場合はnull
     */
    public static MagazineMookListTabView requestMagazinesSegmentView(FragmentActivity activity) {
        // Builds the tab view only when magazine or mook metadata exists. Otherwise it shows the
        // introduction error dialog with code "5" and returns null, which callers must handle.
        if (isMagazineMookList()) {
            return new MagazineMookListTabView(activity, false);
        }
        TopMenuActivity.showIntroductionErrorDialog(activity, "5");
        return null;
    }

    /**
     * 雑誌イントロ画面表示要求。
     *
     * @param product 対象商品ID
     * @param active  画面アクティビティ
     */
    public static void openMagazineIntroduction(Product product, final FragmentActivity active) {
        // Same as the three-argument form with no failure callback, so a failed open is reported
        // only through the end-of-web notice.
        openMagazineIntroduction(product, active, null);
    }

    /**
     * 雑誌イントロ画面表示要求。
     *
     * @param product 対象商品ID
     * @param active  画面アクティビティ
     * @param callBack 表示失敗時のコールバック
     */
    public static void openMagazineIntroduction(Product product, final FragmentActivity active, final FailedOpenIntroductionCallBack callBack) {
        final String keyId = product.getProductId();
        Timber.d("openMagazineIntroduction(%s)", keyId);
        // A product without an id ends the request at once and reports PRODUCT_ID_ERROR. Nothing
        // is launched and no content code update is started.
        if (keyId == null) {
            Timber.e("keyId is null!");
            TopNotification.getInstance().notifyEndWebView();
            if (callBack != null) {
                callBack.onFinished(FailedOpenIntroductionCallBack.Result.PRODUCT_ID_ERROR);
            }
            return;
        }
        // Content-code resolution and the hidden and owned checks use this clone. The intent below
        // still serialises the product as the caller passed it.
        Product clonedProduct = product.clone();
        // The content code is refreshed with URGENT priority before any checks. The completion is
        // then posted through the pausable post handler, so the checks and launch run only when
        // that handler delivers.
        ProductsManager.getInstance().updateContentCode(clonedProduct, true, DownloadRequest.Priority.URGENT, true, () -> {
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                // Only products that are both not owned and hidden for the MAIN service code are
                // blocked. Owned hidden products still open. The dialog is shown on the current
                // top activity, which may differ from active.
                if (!RichOwnedManagerV2.getInstance().hasData(clonedProduct) && ProductsManager.getInstance().isHiddenProduct(clonedProduct, ServiceManager.getInstance().getServiceCode(AccountType.MAIN))) {
                    Timber.w("HiddenProduct.");
                    FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                    CommonDialogBuilder.instance(currentActivity).setMessage(ContextUtility.getContext().getString(R.string.hidden_product_message)).setPositiveButton(jp.ixrivo.app.R.string.btn_ok, (dialog, which) -> {
                        TopNotification.getInstance().notifyEndWebView();
                        if (callBack != null) {
                            callBack.onFinished(FailedOpenIntroductionCallBack.Result.HIDDEN_PRODUCT);
                        }
                    }).setCancelable(false).show();
                    return;
                }
                // getAndSet lets only the first request through while the flag is true. Later
                // requests are dropped silently, with no end-of-web notice and no failure
                // callback, and nothing in this class clears the flag.
                if (sIsOpenMagazineIntroduction.getAndSet(true)) {
                    Timber.d("Repeated hit prevention flag");
                    return;
                }
                Intent intent = new Intent(active, TopMenuActivity.class);

                // The "Menu-ID" extra picks the introduction fragment, and the product travels as
                // JSON. The result comes back to active under REQUEST_CODE_MAGAZINE_INTRODUCTION.
                intent.putExtra("Menu-ID", Setting.FRAGMENT_ID_MAGAZINE_INTRODUCTION);
                intent.putExtra("Product", product.toJson());
                ((BaseActivity) active).launchActivityForResult(intent, BaseActivity.REQUEST_CODE_MAGAZINE_INTRODUCTION);
            });
        });
    }

    /**
     * すぐに読むが選択されたときに実行され、コンテンツを取得して開きます。<br/>
     *
     * @param bookId    商品ID<br/>
     * @param contentId segment番号<br/>
     * @param listId    リストID<br/>
     * @param active    FragmentActivity<br/>
     */
    public static void immediateTakeAndReadContents(
        String bookId,
        String contentId,
        final String listId,
        final FragmentActivity active
    ) {
        // Without an activity there is nothing to launch from, so the request ends immediately.
        if (active == null) {
            TopNotification.getInstance().notifyEndWebView();
            return;
        }

        ServiceManager serviceManager = ServiceManager.getInstance();
        // Without a MAIN login, AUTO_AUTH login is started and the read request is dropped. No
        // end-of-web notice is sent on this path.
        if (serviceManager.isNotLoggedIn(AccountType.MAIN)) {
            Timber.d("not login.");
            LoginManager lm = new LoginManager(active);
            lm.handleLoginView(LoginViewType.AUTO_AUTH);
            return;
        }

        final Product product = new Product(bookId, contentId);
        // executePurchaseSimple performs the purchase for the MAIN account and returns the
        // resulting product, or null on failure, through its callback.
        PurchaseSimpleManager.executePurchaseSimple(product, AccountType.MAIN, active, new PurchaseSimpleManager.SimpleFinishedCallback() {
            @Override
            public void onFinished(final Product product) {
                // This code does not fix which thread the purchase callback runs on, so the work
                // is moved to the main looper before the viewer is opened.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    // A null product means the purchase did not produce readable content, so the
                    // request ends. Otherwise the viewer opens the content with the given list id.
                    if (product == null) {
                        TopNotification.getInstance().notifyEndWebView();
                    } else {
                        ViewerManager.openContent(product, listId, active);
                    }
                });
            }
        });
    }

    /**
     * メニュー情報を返します。
     *
     * @return メニュー情報リスト
     */
    public static List<MenuItem> getMenuList() {
        Timber.d("start getMenuList()");
        // The capacity matches the full table. The result may be shorter, because hidden items are
        // skipped.
        List<MenuItem> result = new ArrayList<>(MENU_MAP.size());
        for (Map.Entry<Integer, MenuItem> entry : MENU_MAP.entrySet()) {
            // State is recomputed on every call from the current login, plan and contract flags,
            // so the list reflects the account as it is now.
            SideMenuState state = getSideMenuState(entry.getKey());
            // GONE items are left out. DISABLED items stay in the list with mEnable false, so the
            // menu can show them without letting them open.
            if (state == SideMenuState.GONE) {
                continue;
            }

            final MenuItem seed = entry.getValue();
            // A fresh MenuItem is built on each call. Its title is the string resolved when the
            // class was loaded.
            result.add(new MenuItem(seed.mTitle, seed.mId, state == SideMenuState.ENABLED));
        }
        Timber.d("end getMenuList() -> %s", result);
        return result;
    }


    /**
     * メニューアクティビティを表示します。
     *
     * @param menuId  サイドメニュー選択ID
     * @param context コンテキスト
     */
    public static void openSideMenu(int menuId, final FragmentActivity context) {
        Timber.d("openSideMenu(%d)", menuId);

        // 有効の場合は該当のメニュー画面に遷移
        final SideMenuState state = getSideMenuState(menuId);
        // Only ENABLED items navigate. DISABLED and GONE ids fall through to the explanatory
        // dialogs below, and ids with no dialog case do nothing.
        if (state == SideMenuState.ENABLED) {
            // The mook list id goes through requestParticipationMagazineList, so the metadata
            // check and the list extras apply as they do for tapped tags.
            if (menuId == Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST) {
                // 雑誌単行本一覧を表示
                requestParticipationMagazineList(context);
            } else {
                Intent intent = null;
                switch (menuId) {
                    // The update id builds no intent, so an enabled update item does nothing
                    // through this method.
                    case Setting.FRAGMENT_ID_UPDATE:
                        break;
                    default:
                        intent = new Intent(context, TopMenuActivity.class);
                        intent.putExtra("Menu-ID", menuId);
                        // SINGLE_TOP is set except when TopMenuActivity opens the push
                        // notification settings itself, in which case a new instance is stacked on
                        // top. The menu id doubles as the request code.
                        if (!(context instanceof TopMenuActivity)
                            || menuId != Setting.FRAGMENT_PUSH_NOTIFICATION_SETTING) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                        ((BaseActivity) context).launchActivityForResult(intent, menuId);
                }
            }
        } else {
            switch (menuId) {
                case Setting.FRAGMENT_ID_HOW_TO_USE_APP:
                    // Viewer画面上から起動した場合のダイアログ表示
                    if (context instanceof ViewerActivity) {
                        // Inside the viewer, the how-to message uses an OK label. Elsewhere it
                        // uses the default close label from the two-argument messageDialog.
                        messageDialog(context,
                                      ContextUtility.getContext().getString(jp.ixrivo.app.R.string.cannot_use_how_to_use_app),
                                      ContextUtility.getContext().getString(jp.ixrivo.app.R.string.btn_ok));
                    } else {
                        messageDialog(context,
                                      ContextUtility.getContext().getString(jp.ixrivo.app.R.string.cannot_use_how_to_use_app));
                    }
                    break;
                // These items need a login, so the user is offered AUTO_AUTH login in place of the
                // screen.
                case Setting.FRAGMENT_ID_INQUIRY:
                case Setting.FRAGMENT_ID_MAGAZINE_HIDE_LIST:
                case Setting.FRAGMENT_PUSH_NOTIFICATION_SETTING:
                    loginMessageDialog(context);
                    break;
                case Setting.FRAGMENT_ID_LOGIN_FOR_BIZ:
                    messageDialog(context,
                                  ContextUtility.getContext().getString(jp.ixrivo.app.R.string.cannot_use_for_biz));
                    break;
                case Setting.FRAGMENT_ID_DOWNLOAD:
                    messageDialog(context,
                                  ContextUtility.getContext().getString(jp.ixrivo.app.R.string.cannot_use_download));
                    break;
                // Any other id, including an item that getSideMenuState marked GONE, gets no
                // dialog and no navigation.
                default:
                    break;
            }
        }
    }


    /**
     * ログインダイアログを表示します。
     *
     * @param context コンテキスト
     */
    private static void loginMessageDialog(final Activity context) {

        // Yes starts AUTO_AUTH login and sends no end-of-web notice. No sends the notice. The
        // context must be a FragmentActivity for the LoginManager cast on the Yes path.
        CommonDialogBuilder.instance(context).setMessage(ContextUtility.getContext().getString(jp.ixrivo.app.R.string.plan_login)).setPositiveButton(jp.ixrivo.app.R.string.btn_yes, (dialog, which) -> {
            LoginManager loginManager = new LoginManager((FragmentActivity) context);
            loginManager.handleLoginView(LoginViewType.AUTO_AUTH);
        }).setNegativeButton(jp.ixrivo.app.R.string.btn_no, (dialog, which) -> {
            Timber.d("Send endWebView to TopActivity.");
            TopNotification.getInstance().notifyEndWebView();
        })
        .setCancelable(false)
        .show();

    }

    /**
     * ダイアログを表示します。
     *
     * @param context コンテキスト
     * @param message メッセージ
     */
    private static void messageDialog(final Activity context, final String message) {
        // The default button label is the shared close string, read from the activity's resources.
        messageDialog(context, message, context.getString(jp.ixrivo.app.R.string.btn_close));
    }

    /**
     * ダイアログを表示します。
     *
     * @param context コンテキスト
     * @param message メッセージ
     * @param buttonLabel ボタンのラベル
     */
    private static void messageDialog(final Activity context, final String message, String buttonLabel) {

        CommonDialogBuilder.instance(context).setMessage(message).setPositiveButton(buttonLabel, (dialog, which) -> {
            // The end-of-web notice is sent only when the dialog was shown from TopActivity. In
            // other activities, closing the dialog has no further effect.
            if (context instanceof TopActivity) {
                Timber.d("Send endWebView to TopActivity.");
                TopNotification.getInstance().notifyEndWebView();
            }
        })
            .setCancelable(false)
            .show();
    }

    /**
     * ダイアログを閉じます。
     *
     * @param dialog ダイアログ
     */
    public static void dismissAlertDialog(final AlertDialog dialog) {
        // A null dialog is ignored, so callers can pass a field that was never set.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * サイドメニュー項目の状態を判定します。
     *
     * @param menuId サイドメニュー選択ID
     * @return サイドメニューの表示状態
     */
    private static SideMenuState getSideMenuState(int menuId) {
        // Every id starts ENABLED and is lowered only by the raw numeric cases below. Ids not
        // listed stay enabled except in the demo case.
        SideMenuState result = SideMenuState.ENABLED;
        ServiceManager sm = ServiceManager.getInstance();

        // The subscription contract is checked against the SUB service id, while the older biz
        // check below uses the MAIN service id.
        final String subsCode = sm.getServiceId(AccountType.SUB);
        final boolean isSubNotLoggedIn = sm.isNotLoggedIn(AccountType.SUB);
        final boolean isSubscription = sm.isDAccountSubscriptionContract(subsCode);
        final boolean isFreeUserOnDAccount = sm.isFreePlanAccount();
        final boolean isNewBizOnDAccount = sm.isBizAccountOnDAccount();
        // 従来BIZの判定
        final boolean isOldBizContract = sm.isBizAccount(sm.getServiceId(AccountType.MAIN));
        switch (menuId) {
            // Id 1024 is disabled when the SUB account is not logged in or the user is on the free
            // plan. It is never hidden.
            case 1024:
                if (isSubNotLoggedIn || isFreeUserOnDAccount) {
                    result = SideMenuState.DISABLED;
                }
                break;
            // Ids 2304, 8448 and 22784 are disabled without a SUB login. When logged in with an
            // older biz contract they are hidden. For example, a logged-in older-biz user gets
            // GONE for 2304, so getMenuList omits it.
            case 2304:
            case 8448:
            case 22784:
                // ログイン必須 (BIZの場合は非表示)
                if (isSubNotLoggedIn) {
                    result = SideMenuState.DISABLED;
                } else if (isOldBizContract) {
                    result = SideMenuState.GONE;
                }
                break;
            // Id 20992 is disabled under a subscription contract. Otherwise it is hidden for both
            // new and older biz accounts. Disabled takes precedence when both apply.
            case 20992:
                if (isSubscription) {
                    result = SideMenuState.DISABLED;
                }
                // BIZの場合は非表示
                else if (isNewBizOnDAccount || isOldBizContract) {
                    result = SideMenuState.GONE;
                }
                break;
            // Ids 21248 and 21504 are hidden only for an older biz contract. They are never
            // disabled.
            case 21248:
            case 21504:
                if (isOldBizContract) {
                    result = SideMenuState.GONE;
                }
                break;
            // For the DEMO service type on the SUB account, only ids 8960 and 1536 are disabled.
            // Every other id reaching the default stays enabled.
            default:
                // デモの場合は一部のメニューを無効にする
                if (sm.getServiceType(AccountType.SUB) == ServiceType.DEMO && (menuId == 8960 || menuId == 1536)) {
                    result = SideMenuState.DISABLED;
                }
                break;
        }
        // The log looks the id up in MENU_MAP, so an id outside the table prints null.
        Timber.d("(%s) -> %s", MENU_MAP.get(menuId), result);
        return result;
    }


    /**
     * 更新ボタンタップ時の処理です。
     *
     * @param _activity Activity
     */
    public static void clickUpdateButton(final FragmentActivity _activity) {
        Timber.d("clickUpdateButton(): Called.");
        // The update pattern runs with false and the current free-plan flag. The activity argument
        // is not consulted.
        CustomConfig.updatePatternG(false, ServiceManager.getInstance().isFreePlanAccount());
    }




    /**
     * ログインダイアログのコールバック
     */
    public interface LoginDialogCallback {
        void onFinished(boolean _isCanceled);
    }

    /**
     * 紹介リスト取得のコールバック
     */
    public interface IntroductionListCallback {
        void onFinished(final List<Map<String, Object>> values);
    }

    public interface FailedOpenMagazineListCallBack {
        void onFinished();
    }

    /**
     * Reports why an introduction did not open. A request dropped by the repeat-launch flag does
     * not call it.
     */
    public interface FailedOpenIntroductionCallBack {
        void onFinished(final Result result);

        enum Result {
            PRODUCT_ID_ERROR,
            HIDDEN_PRODUCT,
        }
    }

    /**
     * isOpenBrowser is true when a browser or custom-URL activity was launched, and false when
     * nothing was opened.
     */
    public interface BannerTappedCallback {
        void onFinished(boolean isOpenBrowser);
    }

    public static String getState() {
        Timber.d("Start getState: sState=%s", sState);
        // The value is loaded lazily from Configuration on the first call and after removeState.
        // If the stored value is also null, every call reads Configuration again.
        if (sState == null) {
            sState = (String) Configuration.get(ConfigurationKey.LIST_ID);
        }
        return sState;
    }

    public static void setState(String statusId) {
        Timber.d("Start setState: statusId=%s, sState=%s", statusId, sState);
        // An unchanged value returns early, with no conversion and no background save.
        // TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(sState, statusId)) {
            return;
        }
        // A value without '=' is a bare tag or list id and gets converted. A full state such as
        // "TabID=aTagID=b" splits into three parts and is stored as it is.
        if (!TextUtils.isEmpty(statusId) && statusId.split("=").length < 2) { // TabID=...TagID=... の形式でない場合のみ
            // The tag id is first mapped to a tab id and then to a grand-tab state. Only when no
            // grand-tab state exists are the tabs searched for a matching tag or list id.
            String tabId = TagIdToStateConverter.convertTagIdToPossibleState(statusId);//TabIDに変換
            final String state = TagIdToStateConverter.convertAppTypeStateForGrandTab(tabId); // グランドタブ用のStateに変換する
            if (TextUtils.isEmpty(state)) {
                // createContentState returns "" when no tab holds the id. The emptiness check
                // below then leaves sState unchanged.
                statusId = createContentState(statusId);// TabID=hogeTagID=hogeを作る
            } else {
                statusId = state;
            }
        }
        // Null or empty results are never stored, so a failed conversion keeps the previous state.
        if (!TextUtils.isEmpty(statusId)) {
            sState = statusId;

            // The Configuration write happens on a new thread and is skipped when
            // ServiceUtility.isMW() is true. The runnable reads sState when it runs, so it saves
            // whatever value is current at that moment.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (!ServiceUtility.isMW()) {
                        Configuration.put(ConfigurationKey.LIST_ID, sState);
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        }
        Timber.d("End setState: sState=%s", sState);
    }

    /**
     * 検索画面に遷移した際のstateから検索パラメータを取得し、保持します。
     *
     * @param parameter   smの値
     * @param parentGenre qsの値(検索クエリ文字列)
     */
    public static void setSearchParamMap(final String parameter, final String parentGenre) throws ParseException {
        Timber.d("sm=%s, qs=%s, sSearchParamMap=%s", parameter, parentGenre, sSearchParamMap);
        // Entering search clears the saved tab selection in memory and in Configuration before the
        // new parameters are parsed.
        removeState();


        // An empty query stores an empty map, not null. getSearchParamMap therefore returns a map
        // with no parameters, which differs from the null it returns once the map has been
        // consumed.
        if (TextUtils.isEmpty(parentGenre)) {
            // 引数がない場合は空のMapを作成
            synchronized (SEARCH_PARAM_LOCK) {
                sSearchParamMap = new HashMap<>();
            }
        } else {
            String decodeParam;
            String parseKey;
            String parseValue;
            Matcher m;
            HashMap<String, Object> work = new HashMap<>();
            // The query is split on the literal "%26", the encoded '&'. It contains no regex
            // metacharacters, so split treats it as plain text.
            for (String param : parentGenre.split(SEARCH_PARAM_SPLIT)) {
                // Every pattern is tried against every piece, in enum order. A later piece with
                // the same key overwrites an earlier value in work.
                for (SearchParams sp : SearchParams.values()) { // 定義順に照合する

                    m = sp.mPattern.matcher(param);
                    if (!m.find()) {
                        continue;
                    }

                    try {
                        parseKey = sp.mKey;
                        parseValue = m.group(2);
                        // Only the captured value is decoded. For example, the piece
                        // "q%3Dfoo%20bar" is stored as keyword "foo bar". A failure is logged and
                        // that key is skipped.
                        decodeParam = Uri.decode(parseValue);
                        work.put(parseKey, decodeParam);

                    } catch (Exception e) {
                        Timber.e(e, "Failed to decode.");
                    }
                }
            }


            // A parent-genre browse with no keyword and no series keeps the genre ids and drops
            // type, genre and sort. For example, "t%3D1%26pg%3D5" leaves only parentGenreId "5".
            if (work.containsKey(SearchParams.PARENT_GENRE_ID.mKey) &&
                !work.containsKey(SearchParams.KEYWORD.mKey) &&
                !work.containsKey(SearchParams.SERIES_TAG_ID.mKey)) {
                work.remove(SearchParams.TYPE.mKey);
                work.remove(SearchParams.GENRE_ID.mKey);
                work.remove(SearchParams.SORT_TYPE.mKey);
            } else {
                // Every other search drops the parent and child genres and forces the default
                // "new" sort, replacing any sort given. For example, "q%3Dabc%26s%3D3" becomes
                // keyword "abc" with the default sort type.
                work.remove(SearchParams.PARENT_GENRE_ID.mKey);
                work.remove(SearchParams.CHILD_GENRE_ID.mKey);
                work.put(SearchParams.SORT_TYPE.mKey, DEFAULT_SORT_TYPE);
            }

            // The finished map is published under the same lock that getSearchParamMap uses to
            // take it and clear it.
            synchronized (SEARCH_PARAM_LOCK) {
                sSearchParamMap = work;
            }
            Timber.d("setSearchParamMap finished. (%s)", work);
        }
    }

    public static void setIsSimpleBook(boolean isSimpleBook) {
        Boolean isSimpleBookCurrent = (Boolean) Configuration.get(ConfigurationKey.IS_SIMPLE_BOOK_SETTING);
        // Metadata listeners are notified only when a setting was already stored and it changes.
        // The first save never notifies.
        if (isSimpleBookCurrent != null && isSimpleBook != isSimpleBookCurrent) {
            MetadataWrapper.notifySimpleBook();
        }
        Timber.d("SimpleBookSetting = %s", isSimpleBook);
        Configuration.put(ConfigurationKey.IS_SIMPLE_BOOK_SETTING, isSimpleBook);
    }

    /**
     * 簡単本棚の表示/非表示を取得する
     */
    public static boolean isSimpleBook() {
        Boolean isSimpleBook = (Boolean) Configuration.get(ConfigurationKey.IS_SIMPLE_BOOK_SETTING);
        // The first read stores false as the default, so later reads and setIsSimpleBook see a
        // stored value.
        if (isSimpleBook == null) {
            isSimpleBook = false;
            Configuration.put(ConfigurationKey.IS_SIMPLE_BOOK_SETTING, isSimpleBook);
        }
        Timber.d("SimpleBookSetting = %s", isSimpleBook);
        return isSimpleBook;
    }



    /**
     * タグIDまたはリストIDから、State文字列(TabID=...TagID=...)を作成します。
     * 該当するタグがない場合は空文字を返します。
     */
    private static String createContentState(String status) {
        // Main tabs are searched before the other tabs, in their declared order, and the first tag
        // whose id or list_id matches wins.
        String tabID = "";

        ArrayList<String> tabIDList = new ArrayList<>();
        tabIDList.addAll(Arrays.asList(QualifiedController.MAIN_TABS_FILE_NAME));
        tabIDList.addAll(Arrays.asList(QualifiedController.TABS_FILE_NAME));

        for (String tabId : tabIDList) {
            List<Map<String, Object>> mapList = ProductsManager.getInstance().getTagListWithTabId(tabId);

            for (Map<String, Object> productMap : mapList) {
                String id = (String) productMap.get("id");
                String listId = (String) productMap.get("list_id");

                if (TextUtils.equals(status, id) || TextUtils.equals(status, listId)) {
                    tabID = tabId;
                    // The tag's id is used even when the match was on list_id. For example, status
                    // "L1" matching list_id in tab "T" with id "G" yields "TabID=TTagID=G".
                    return String.format("TabID=%sTagID=%s", tabID, id);
                }
            }
        }
        return tabID;
    }

    public static void removeState() {
        // Clears both the cached and the stored state, so the next getState reads null from
        // Configuration.
        sState = null;
        Configuration.put(ConfigurationKey.LIST_ID, null);
    }


    /**
     * メールマガジン許諾ダイアログを表示する
     */
    public static void showMailMagazinePermissionAndTutorial(final FragmentActivity activity, final View mainView) {
        // The startup layout is shown while the permission check runs. mainView is restored later
        // by showMailMagazinePermission.
        if (activity != null) {
            activity.setContentView(R.layout.activity_start_up);
        }
        showMailMagazinePermission(activity, mainView);
    }

    private static void showMailMagazinePermission(final FragmentActivity activity, final View mainView) {
        // When the dialog is needed, mainView is put back only in the callback after the dialog
        // appears. Otherwise it is restored at once.
        if (isMailMagazineShowDialog(activity)) {
            MailMagazinePermissionDialogFragment.newInstance(
                DAccountManager.getInstance().acid(),
                new MailMagazinePermissionDialogFragment.MailMagazinePermissionCallbacks() {
                    @Override
                    public void onMailMagazinePermissionShown(boolean isValid) {
                        if (activity != null && mainView != null) {
                            activity.setContentView(mainView);
                        }

                        if (activity != null) {
                            MailMagazinePermissionDialogFragment fragment =
                                (MailMagazinePermissionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MAIL_MAGAZINE_PERMISSION_DIALOG");

                            if (fragment != null) {
                                Dialog dialog = fragment.getDialog();
                                if (dialog != null) {
                                    Timber.d("Hide MagazinePermissionDialogFragment.");
                                    // A valid state hides the dialog, leaving the fragment
                                    // registered under its tag. An invalid one dismisses it.
                                    if (isValid) {
                                        dialog.hide();
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                    }
                }).showOnActivityAvailable(activity, "MAIL_MAGAZINE_PERMISSION_DIALOG");
        } else {
            if (activity != null && mainView != null) {
                activity.setContentView(mainView);
            }
        }
    }

    private static boolean isMailMagazineShowDialog(final FragmentActivity context) {
        // The dialog needs all of these: a DM build, a QUALIFIED MAIN service type, the prompt not
        // yet shown, and no fragment already registered under the dialog tag.
        if (!ServiceUtility.isDM()) {
            return false;
        }

        if (ServiceManager.getInstance().getServiceType(AccountType.MAIN) != ServiceType.QUALIFIED) {
            return false;
        }

        return !CustomAppData.isMailMagazinePromptDisplayed() && notExistFragmentDialog(context);
    }

    private static boolean notExistFragmentDialog(final FragmentActivity context) {
        // A null activity counts as "dialog exists", so isMailMagazineShowDialog returns false and
        // nothing is shown.
        return context != null
            && context.getSupportFragmentManager().findFragmentByTag(
            "MAIL_MAGAZINE_PERMISSION_DIALOG") == null;
    }


    /* ドリルダウン関連 ここから */

    /**
     * ドリルダウンのタップ時に使うMagIntro一覧を返す.
     *
     * @param currentMag 対象コンテンツ
     * @param callback   コールバック
     */
    private static void createMagIntroInfoForDrillDown(
        Product currentMag,
        ResultCallback<MagazineIntroductionInfoList> callback) {
        // Wraps getIntroductionList. When the result lacks selected-content info, it fills that
        // info from qualified metadata. The error passed on is always null.
        String productId = currentMag.getProductId();
        Timber.d("createMagIntroInfoForDrillDown(%s)", productId);

        getIntroductionList(currentMag,
            (magazineIntroductionInfoList, error) -> {
                // 選択コンテンツがない場合はメタデータから補完する.
                if (magazineIntroductionInfoList.getContentInfo() != null) {
                    callback.onFinished(magazineIntroductionInfoList, null);
                } else {
                    Timber.d("createMagIntroInfoForDrillDown(%s): selected content is null", productId);

                    // The fallback reads qualified metadata across all services. If that is
                    // missing too, the list is passed on without content info and only a warning
                    // is logged.
                    JsonContentQualifiedInfo qualifiedInfo = MetadataWrapper.getQualifiedContent(currentMag, ServiceSelect.ALL);
                    if (qualifiedInfo != null) {
                        magazineIntroductionInfoList.setContentInfo(Metadata3x.toMap(qualifiedInfo));
                        Timber.d("createMagIntroInfoForDrillDown(%s): selected content successfully retrieved from metadata", productId);
                    } else {
                        Timber.w("createMagIntroInfoForDrillDown(%s): selected content failed to get from metadata", productId);
                    }
                    callback.onFinished(magazineIntroductionInfoList, null);
                }
            });
    }

    /**
     * 雑誌紹介情報から、コンテンツのMapリストを取り出す
     *
     * @param magazineIntroductionList 雑誌紹介情報
     * @return コンテンツのMapリスト
     */
    private static List<Map<String, Object>> takeOutContents(MagazineIntroductionInfoList magazineIntroductionList) {
        final List<Map<String, Object>> contents = new ArrayList<>();
        // 現在選択されているコンテンツのMapを取り出して追加
        Metadata3x currentMag = magazineIntroductionList.getContentInfo();
        // The selected content comes first. Related contents follow in related-group order.
        if (currentMag != null) {
            contents.add(currentMag.getMap());
        }

        // 現在選択されているコンテンツの関連コンテンツをMapで取り出して足す
        for (MagazineRelatedInfo relatedInfo : magazineIntroductionList.getRelatedInfoList()) {
            for (Metadata3x drillDownMap : relatedInfo.getList()) {
                // contains compares maps by equality, so a content appearing under several related
                // groups is added once. The check is linear, so the cost grows with the square of
                // the list size.
                if (!contents.contains(drillDownMap.getMap())) {
                    contents.add(drillDownMap.getMap());
                }
            }
        }
        // Null maps, from entries whose getMap returned null, are stripped after collection.
        contents.removeAll(Collections.singleton(null));
        return contents;
    }

    /* ドリルダウン関連 ここまで */

    /**
     * 雑誌紹介画面用リスト取得
     *
     * @param currentMag コンテンツ
     * @param callback          コールバックリスナ
     */
    public static void getIntroductionList(Product currentMag,
                                           final ResultCallback<MagazineIntroductionInfoList> callback) {
        Timber.d("start (%s)", currentMag);

        // 指定されたコンテンツの情報をセットする
        final Map<String, Object> currentContentMap = new HashMap<>();
        // The selected content's basic fields come from ProductsManager: name as text_main, id,
        // segment_no and sale start and stop times.
        currentContentMap.put("text_main", ProductsManager.getInstance().getContentName(currentMag));
        currentContentMap.put("id", currentMag.getProductId());
        currentContentMap.put("segment_no", currentMag.getSegmentNo());
        currentContentMap.put("start_date", ProductsManager.getInstance().getSaleStartTime(currentMag));
        currentContentMap.put("stop_date", ProductsManager.getInstance().getSaleStopTime(currentMag));

        MagazineIntroductionInfoList magazineIntroductionInfoList = new MagazineIntroductionInfoList();
        // The selected-content map is attached before branching. The mook branch below still adds
        // qualified fields to the same map afterwards.
        magazineIntroductionInfoList.setContentInfo(currentContentMap);


        // 判別する前にMookかどうかを確認。Mookならばmook用の関連を取得して終わらせる。
        boolean isMookContent = MetadataManager.isMookContentForViewer(currentMag);
        // Mook content is handled synchronously, and the callback runs before this method returns.
        // Other content takes the asynchronous series path below.
        if (isMookContent) {
            List mookRelatedInfos = new ArrayList<>();


            Map<String, TagInfo> tagInfoMap = getRelatedMookList(currentMag);
            JsonContentQualifiedInfo qualifiedInfo = MetadataWrapper.getQualifiedContent(currentMag, ServiceSelect.ALL);
            if (qualifiedInfo != null) {
                // Qualified fields are merged in, and id and text_main are then overwritten with
                // the qualified product id and name.
                currentContentMap.putAll(qualifiedInfo.toMap()); // qualifiedの情報を追加
                currentContentMap.put("id", qualifiedInfo.getProductId()); //qualifiedの情報で、currentMagを更新
                currentContentMap.put("text_main", qualifiedInfo.getName()); // qualifiedの情報でtext_main更新
            }
            // Without related mook tags, the result holds only the selected content.
            if (CollectionUtility.isEmpty(tagInfoMap)) {// tag情報がない場合
                callback.onFinished(magazineIntroductionInfoList, null);
                return;
            }


            Timber.d("tagInfoMap.entrySet=%s", Arrays.toString(tagInfoMap.entrySet().toArray()));
            for (Map.Entry<String, TagInfo> entry : tagInfoMap.entrySet()) {
                TagInfo tag = entry.getValue();

                List<Metadata3x> contents = tag.getList();

                //ここではproductidとsegmentNoのみで判別
                Metadata3x metaContent = getIntroductionContent(contents, currentMag.getProductId(), currentMag.getSegmentNo());
                // The selected content is removed from each tag's list so it does not also appear
                // as related. It is matched on product id and segment number only.
                if (metaContent != null) { // 紹介のコンテンツが含まれる場合、取り除く。
                    if (magazineIntroductionInfoList.getContentInfo() == null) {
                        // 選択されたコンテンツの情報をセット
                        magazineIntroductionInfoList.setContentInfo(metaContent);
                    }
                    contents.remove(metaContent);
                }

                // 取り除いて空になった場合を除いて、関連情報として追加する。
                if (!CollectionUtility.isEmpty(contents)) {
                    // A tag whose list becomes empty after the removal is not shown as a related
                    // group.
                    mookRelatedInfos.add(tag);
                }
                Timber.d("getIntroductionList::metaContent= %s", metaContent);
            }
            // TagEntryのListOrder順にソート
            Collections.sort(mookRelatedInfos, new Comparator<TagInfo>() {
                @Override
                public int compare(TagInfo info, TagInfo t1) {
                    TagEntry entry1 = info.getTagEntry();
                    TagEntry entry2 = t1.getTagEntry();
                    // tagInfoMap is a HashMap and loses order. Sorting on the list order assigned
                    // in getRelatedMookList restores the order in which the tags appeared on the
                    // product.
                    return entry1.getListOrder() - entry2.getListOrder();
                }
            });
            magazineIntroductionInfoList.setRelatedInfoList(mookRelatedInfos);

            Timber.v("end (Mook)");
            callback.onFinished(magazineIntroductionInfoList, null);
            return;

        }


        // コンテンツのシリーズタグIDから該当するシリーズのリストを取得
        String tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(currentMag);

        // For non-mook content, every entry sharing the series tag id is fetched asynchronously. A
        // null list leaves only the selected content.
        ProductsManager.getInstance().getIdListWithTagId(tagId, idList -> {
            Timber.v("getIdListWithTagId->onFinished() called.");
            if (idList == null) {
                callback.onFinished(magazineIntroductionInfoList, null);
                return;
            }

            List<Metadata3x> contentsList = new ArrayList<>(idList.size());

            // 不正なデータと表示中のコンテンツを除いてリストを作成する
            for (Map content : idList) {
                Object idNow = content.get("id");
                Object segmentNoNow = content.get("segment_no");

                // Entries whose id or segment_no is not a String are skipped with a warning, so
                // malformed metadata cannot break the list.
                if (!(idNow instanceof String) || !(segmentNoNow instanceof String)) {
                    Timber.w("Invalid id or segmentNo: %s, %s", idNow, segmentNoNow);
                    continue;
                }
                // The displayed content is left out. The remaining entries form one related group,
                // labelled as back numbers for SUB products and as series otherwise.
                if (currentMag.getProductId().equals(idNow) && currentMag.getSegmentNo().equals(segmentNoNow)) {
                    continue;
                }

                contentsList.add(new Metadata3x(content));
            }

            // バックナンバー用の情報セット
            magazineIntroductionInfoList.addRelatedInfo(
                    (ProductsManager.isSub(currentMag)) ?
                            ResourceUtility.getString(R.string.text_magazine_introduction_back_number) :
                            ResourceUtility.getString(R.string.text_introduction_label_series)
            ).setList(contentsList);

            Timber.v("getIntroductionList end");
            callback.onFinished(magazineIntroductionInfoList, null);
        });
    }

    /**
     * 雑誌イントロで該当コンテンツのデータをリストから取りだします
     *
     * @param indexableContents idリスト
     * @param productID         商品ID
     * @return 該当コンテンツデータ
     */
    public static Map<String, Object> getIntroductionContentMap(List<Map<String, Object>> indexableContents, Product productID) {
        // Returns null for a null or empty list, and when no entry matches.
        if (CollectionUtility.isEmpty(indexableContents)) {
            Timber.d("getIntroductionContentMap(%s): list is empty.", productID, indexableContents);
            return null;
        }

        Timber.d("start getIntroductionContentMap(%s) list.size=%d", productID, indexableContents.size());

        for (Map<String, Object> contentMeta : indexableContents) {
            String id = "";
            // Non-string id or segment_no values are read as "", so such entries never match a
            // non-empty product id.
            if (contentMeta.get("id") instanceof String) {
                id = contentMeta.get("id").toString();
            }
            String segmentNo = "";
            if (contentMeta.get("segment_no") instanceof String) {
                segmentNo = contentMeta.get("segment_no").toString();
            }

            // Both product id and segment number must match, and the first match in list order is
            // returned.
            if (id.equals(productID.getProductId()) && segmentNo.equals(productID.getSegmentNo())) {
                Timber.d("end getIntroductionContentMap(): productId found.");
                return contentMeta;
            }
        }

        Timber.d("end getIntroductionContentMap(): Not found.");
        return null;
    }

    /**
     * 雑誌イントロで該当コンテンツのデータをリストから取りだします
     *
     * @param indexableContents    idリスト
     * @param indexableProductID   商品ID
     * @param indexableProductName セグメント番号
     * @return 該当コンテンツデータ
     */
    public static Metadata3x getIntroductionContent(List<Metadata3x> indexableContents, String indexableProductID, String indexableProductName) {
        // The third parameter is compared against the segment number, as the parameter
        // documentation says. Both fields must match.
        if (CollectionUtility.isEmpty(indexableContents)) {
            Timber.d("getIntroductionContent(%s): list is empty.", indexableProductID, indexableContents);
            return null;
        }

        Timber.d("start getIntroductionContent(%s) list.size=%d", indexableProductID, indexableContents.size());

        for (Metadata3x contentMeta : indexableContents) {
            if (contentMeta.getProductId().equals(indexableProductID) &&
                    contentMeta.getSegmentNo().equals(indexableProductName)) {
                Timber.d("end getIntroductionContent(): productId segmentNo found.");
                return contentMeta;
            }
        }

        Timber.d("end getIntroductionContent(): Not found.");
        return null;
    }


    /**
     * 選択したRankに対するアイコンを返す。
     *
     * @param rankId 対象RankID
     * @param cacheDataCallback コールバックリスナ
     */
    public static void getDRankImage(
        String rankId,
        ContentUtility.CacheDataCallback cacheDataCallback
    ) {
        Timber.d("Start getDRankImage(%s)", rankId);
        // An empty rank id fails immediately through the callback with (null, false).
        if (StringUtility.isNullOrEmpty(rankId)) {
            Timber.e("rankId is invalid!");
            if (cacheDataCallback != null) {
                cacheDataCallback.onGetData(null, false);
            }
            return;
        }

        // 期限を確認してから画像を取得する
        Map<String, RankImageInfo> rankImageMap = (HashMap) Configuration.get(ConfigurationKey.RANK_IMAGES);
        // RANK_IMAGES in Configuration maps each rank id to its URL and the time of the last
        // successful download. An unknown rank id fails at once.
        if (rankImageMap == null || !rankImageMap.containsKey(rankId)) {
            Timber.e("rankImageMap is invalid! (%s)", rankImageMap);
            if (cacheDataCallback != null) {
                cacheDataCallback.onGetData(null, false);
            }
            return;
        }

        final RankImageInfo rankInfo = rankImageMap.get(rankId);
        // Without both a URL and a fetch date there is nothing to download or age-check, so the
        // request fails.
        if (rankInfo == null || StringUtility.isNullOrEmpty(rankInfo.mUrl) || rankInfo.mDate == null) {
            Timber.e("RankImageInfo is invalid! (%s)", rankInfo);
            if (cacheDataCallback != null) {
                cacheDataCallback.onGetData(null, false);
            }
            return;
        }
        Timber.v("RankImageInfo = %s", rankInfo);

        long elapsedTime = (new Date()).getTime() - rankInfo.mDate.getTime();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms. For example, an image fetched 23 hours ago is
        // served from the cache file if one exists. At 25 hours it is downloaded again.
        if (elapsedTime < 1000 * 60 * 60 * 24) { // 24時間を経過していないので、キャッシュファイル取得
            Timber.d("It does not pass for 24 hours. elapsedTime=%d", elapsedTime);
            MwFile cacheFile = getRankImageFile(rankId);
            // A missing cache file falls through to download. A directory sitting at the cache
            // path is deleted first so the download can write a file there.
            if (cacheFile == null || !cacheFile.isFile()) {
                if (cacheFile != null && cacheFile.isDirectory()) {
                    Timber.w("file is directory! (%s)", cacheFile.getAbsolutePath());
                    FileUtility.delete(cacheFile);
                }
            } else {
                // キャッシュファイル出力
                if (cacheDataCallback != null) {
                    // A cache hit reads the whole file on the caller's thread. A read failure
                    // reports (null, false) and does not retry a download.
                    try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
                        cacheDataCallback.onGetData(IOUtils.toByteArray(inputStream), true);
                    } catch (IOException e) {
                        cacheDataCallback.onGetData(null, false);
                    }
                }
                return;
            }
        }

        // The download callback runs on the download thread, so callers may hear back off the main
        // thread, unlike a cache hit.
        downloadRankImage(rankId, rankInfo.mUrl, new ContentUtility.CacheDataCallback() {
            @Override
            public void onGetData(byte[] data, boolean isSuccess) {
                if (!isSuccess || data == null) {
                    Timber.e("Get rankImage failed! url=%s", rankInfo.mUrl);
                    if (cacheDataCallback != null) {
                        cacheDataCallback.onGetData(null, false);
                    }
                    return;
                }
                Timber.d("Get rankImage succeeded. url=%s", rankInfo.mUrl);

                // ダウンロード成功したので取得日時を保存
                final RankImageInfo saveData = new RankImageInfo();
                saveData.mUrl = rankInfo.mUrl;
                saveData.mDate = new Date();
                // The map read from Configuration is updated in place with a new fetch time under
                // the same URL and written back, which restarts the 24-hour window.
                rankImageMap.put(rankId, saveData);
                Configuration.put(ConfigurationKey.RANK_IMAGES, rankImageMap);

                if (cacheDataCallback != null) {
                    cacheDataCallback.onGetData(data, true);
                }
            }
        });

    }

    /**
     * 選択したRankに対するアイコンのダウンロードを開始する。
     *
     * @param rankId 対象RankID
     * @param url       RankImageのURL
     * @param callback コールバックリスナ
     */
    private static void downloadRankImage(
        final String rankId,
        final String url,
        final ContentUtility.CacheDataCallback callback
    ) {
        Timber.v("start downloadRankImage: rankId=%s, url=%s", rankId, url);

        // Each call starts its own thread and downloads into the same file path that the cache
        // check reads.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpDownloader downloader = new HttpDownloader(MwDownloadClient.getInstance());
                MwFile file = getRankImageFile(rankId);
                if (file != null) {
                    try {
                        // The progress listener is empty, and only the final outcome is reported.
                        downloader.setUrl(url);
                        downloader.setFile(file);
                        downloader.execute(false, new HttpDownloader.ProgressListener() {
                            @Override
                            public void progress(long written, long total) {

                            }
                        });
                    } catch (IOException e) {
                        Timber.e(e, "Get rankImage Failed!");
                        if (callback != null) {
                            callback.onGetData(null, false);
                        }
                        return;
                    }
                    Timber.d("Get rankImage Success. url=%s", url);

                    // After a download without an exception, the target must exist as a regular
                    // file before its bytes are returned.
                    if (file.isFile()) {
                        if (callback != null) {
                            try (FileInputStream inputStream = new FileInputStream(file)) {
                                callback.onGetData(IOUtils.toByteArray(inputStream), true);
                            } catch (IOException e) {
                                callback.onGetData(null, false);
                            }
                        }
                    } else {
                        Timber.d("Get rankImage file failed! rankId=%s", rankId);
                        if (callback != null) {
                            callback.onGetData(null, false);
                        }
                    }
                } else {
                    // A null file means the rank id was empty or the external rank directory was
                    // unavailable.
                    Timber.w("Get rankImageFile Failed!");
                    if (callback != null) {
                        callback.onGetData(null, false);
                    }
                }
            }
        });
        t.start();
    }

    private static MwFile getRankImageFile(String idNow) {
        // The path is <external files dir>/rank/<rankId>. It is null when the id is empty or the
        // directory cannot be obtained.
        if (StringUtility.isNullOrEmpty(idNow)) {
            return null;
        }
        // 出力先ファイル指定
        final MwFile cacheDir = StorageUtility.getExternalFilesDir(RANK_DIR_NAME);
        if (cacheDir == null) {
            return null;
        }
        return cacheDir.getChild(idNow);
    }






    /**
     * Mookファイルの一覧を取りだします。
     *
     * @return Mookファイル一覧
     */
    static List<Map<String, Object>> getMookList() {
        Timber.d("start getMookList(): Called.");

        // Each call queries ProductsManager afresh under the all-mook misc id, with no caching in
        // this class.
        final List<Map<String, Object>> contentList
            = ProductsManager.getInstance().getListWithMiscId(MiscId.MISC_ID_MOOK_ALL, -1);

        return contentList;
    }

    /**
     * 雑誌ファイルの一覧を取りだします。
     *
     * @return 雑誌ファイル一覧
     */
    static List<Map<String, Object>> getMagazineList() {
        Timber.d("start getMagazineList(): Called.");

        final List<Map<String, Object>> contentList
            = ProductsManager.getInstance().getListWithMiscId(MiscId.MISC_ID_MAGAZINE_ALL, -1);

        return contentList;
    }

    /**
     * 雑誌・Mookが表示できるか。(metadataがあるか)を返す
     *
     * @return true:メタデータあり(雑誌、単行本あり) false:メタデータなし(雑誌、単行本なし)
     */
    public static boolean isMagazineMookList() {
        // Both lists are always fetched. The result is true when either holds at least one entry.
        List<Map<String, Object>> magazineList = getMagazineList();
        List<Map<String, Object>> mookList = getMookList();

        return !CollectionUtility.isEmpty(magazineList) ||
            !CollectionUtility.isEmpty(mookList);
    }

    /**
     * メタデータの有無を取得します
     */
    public static HashMap<String, Integer> getMetadataStatus() {
        Timber.d("getMetadataStatus(): Called.");
        // Each tab key from the main and other tab lists maps to 0 or 1. A repeated key appears
        // once in the result.
        HashMap<String, Integer> metadataStatus = new HashMap<>();

        List<JsonQualifiedInfo> metadataList = MetadataWrapper.getTagsMetadata(ServiceSelect.ALL);
        ArrayList<String> tabKeyList = new ArrayList<>();
        tabKeyList.addAll(Arrays.asList(QualifiedController.MAIN_TABS_FILE_NAME));
        tabKeyList.addAll(Arrays.asList(QualifiedController.TABS_FILE_NAME));

        for (String tabKey : tabKeyList) {
            // 0:メタデータなし 1:メタデータあり
            metadataStatus.put(tabKey, 0);
            for (JsonQualifiedInfo xmlInfo : metadataList) {
                if (tabKey.equals(xmlInfo.getTabId())) {
                    // One tag metadata entry with this tab id is enough to mark the tab as having
                    // metadata.
                    metadataStatus.put(tabKey, 1);
                    break;
                }
            }
        }

        Timber.d("getMetadataStatus():%s", metadataStatus);
        return metadataStatus;
    }

    /***
     * Mookのコンテンツの場合、関連する単行本タグごとのコンテンツ一覧を返す
     *
     * @param currentContent 対象コンテンツ
     * @return 含む単行本(Mook)のTagID、コンテンツ一覧
     */
    static Map<String, TagInfo> getRelatedMookList(Product currentContent) {
        Timber.d("start getRelatedMookList(%s)", currentContent);


        String tagId;
        final Map<String, TagInfo> tagInfoMap = new HashMap<>();

        // タグ情報から単行本一覧1A31、単行本コミック1A32を取得
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(currentContent);
        // Tags come from the product info entry for the content's content code. Missing product or
        // content info yields an empty map.
        List<ProductInfo.Tags> tagList = null;
        if (productInfo != null) {
            ProductInfo.ContentInfo cInfo = productInfo.getContentInfo().get(currentContent.getContentCode());
            if (cInfo != null) {
                tagList = cInfo.getTags();
            }
        }

        if (tagList == null) {
            return tagInfoMap;
        }

        int listOrderCount = 0;
        for (ProductInfo.Tags tag : tagList) {
            // Only tags with code "1A31" or "1A32" whose service code equals the SUB service code
            // are kept.
            if (!("1A31".equals(tag.getTagCode()) || "1A32".equals(tag.getTagCode())) ||
                !ServiceManager.getInstance().getServiceCode(AccountType.SUB).equals(tag.getServiceCode())) {
                continue;
            }
            tagId = tag.getTagId();

            // タグに属するコンテンツ一覧を取得
            List<Map<String, Object>> tagList2 = ProductsManager.getInstance().getListWithTagIdImpl(tagId, -1, null);
            // Tags with no contents are skipped and do not use up an order number.
            if (CollectionUtility.isEmpty(tagList2)) {
                continue;
            }

            TagEntry entry = new TagEntry();
            // The display name comes from the SUB tag map. Tags without qualified info are skipped
            // before an order number is assigned.
            JsonQualifiedInfo qualifiedInfo = MetadataWrapper.getTagMapTagId(ServiceSelect.SUB).get(tagId);
            if (qualifiedInfo != null) {
                entry.setName(qualifiedInfo.getName());
            } else {
                continue;
            }

            // Orders run 0, 1, 2 over the kept tags in tag-list order. For example, if tags A and
            // C are kept and B is skipped, A gets 0 and C gets 1.
            entry.setListOrder(listOrderCount);

            TagInfo tagInfo = new TagInfo(entry, tagList2);
            // The map is keyed by tag id, so a repeated tag id replaces the earlier entry while
            // the counter still advances.
            tagInfoMap.put(tagId, tagInfo);
            listOrderCount++;
        }
        // サイズがコンテンツの数ではなく、タグの数になる。
        Timber.d("end getRelatedMookList() -> size=%d", tagInfoMap.size());
        return tagInfoMap;
    }

    /**
     * コンテンツの状態を取得します。
     *
     * @param productId  商品IDまたはシリーズタグID
     * @param segmentNo  セグメント番号
     * @param idType     IDの種別
     * @param statusType 取得する状態の種別
     * @param callback   コールバック
     */
    public static void getContentStatus(String productId, String segmentNo, String idType, StatusType statusType,
                                        StatusCallback callback) {
        // Qualified information is consulted by default.
        getContentStatus(productId, segmentNo, idType, statusType, true, callback);
    }

    /**
     * コンテンツの状態を取得します。
     *
     * @param productId        商品IDまたはシリーズタグID
     * @param segmentNo        セグメント番号
     * @param idType           IDの種別
     * @param statusType       取得する状態の種別
     * @param isReferQualified qualified情報を参照するか
     * @param callback         コールバック
     */
    public static void getContentStatus(String productId, String segmentNo, String idType, StatusType statusType,
                                        final boolean isReferQualified, final StatusCallback callback) {
        Timber.d("called. (idString=%s, segmentNo=%s, type=%s, statusType=%s, callback=%s)", productId, segmentNo,
                 idType, statusType, callback);
        // With no callback the request is ignored entirely, and no lookups start.
        if (callback == null) {
            return;
        }
        // idType is required even for plain product ids. Any missing argument or a null status
        // type yields a null status.
        if (StringUtility.isNullOrEmpty(productId) || StringUtility.isNullOrEmpty(segmentNo)
            || StringUtility.isNullOrEmpty(idType) || statusType == null) {
            callback.onFinished(null);
            return;
        }
        // Series tag ids are first resolved to a representative product. The resolved ids are
        // validated again by the five-argument overload, so an empty resolution gives a null
        // status.
        if (JsonQualifiedInfoIds.Type.SERIES_TAG_ID == JsonQualifiedInfoIds.Type.getType(idType)) {
            // シリーズタグIDの場合は代表の商品IDに変換する
            ProductsManager.getPriorIdWithTagId(productId, false, new ProductsManager.priorIdWithTagIdCallBack() {
                @Override
                public void onFinished(final String bookId, final String sId) {
                    getContentStatus(bookId, sId, statusType, isReferQualified, callback);
                }
            });
        } else {
            getContentStatus(productId, segmentNo, statusType, isReferQualified, callback);
        }
    }

    /**
     * コンテンツの状態を取得します。
     *
     * @param productId        商品ID
     * @param segmentNo        セグメント番号
     * @param statusType       取得する状態の種別
     * @param isReferQualified qualified情報を参照するか
     * @param callback         コールバック
     */
    public static void getContentStatus(final String productId, String segmentNo, final StatusType statusType,
                                        final boolean isReferQualified, final StatusCallback callback) {
        Timber.d("start. (idString=%s, segmentNo=%s, statusType=%s)", productId, segmentNo, statusType);
        if (callback == null) {
            return;
        }
        // These are the same checks as in the overload above, repeated because this overload is
        // also public and can be called directly.
        if (StringUtility.isNullOrEmpty(productId) || StringUtility.isNullOrEmpty(segmentNo) || statusType == null) {
            callback.onFinished(null);
            return;
        }
        final Product product = new Product(productId, segmentNo);
        // The content code is refreshed first. The status is then computed on the cached thread
        // pool, because the synchronous overload blocks on latches.
        ProductsManager.getInstance().updateContentCode(product, DownloadRequest.Priority.MIDDLE, false,
            () -> sCachedExecutor.execute(() -> {
                ContentStatus contentStatus = getContentStatus(product,
                    ProductsManager.getInstance().getProductInfo(product), statusType, isReferQualified, false);
                Timber.d("end: idString=%s, status=%s", productId, contentStatus);
                // The callback runs on a thread from the pool, not on the main thread.
                callback.onFinished(contentStatus);
            }));
    }

    /**
     * コンテンツの状態を取得します。
     *
     * @param product     コンテンツ
     * @param productInfo 商品情報
     * @param statusType  取得する状態の種別
     * @param checkUpdate キャンペーン価格取得時に更新を確認するか
     * @return コンテンツの状態
     */
    public static ContentStatus getContentStatus(Product product, ProductInfo productInfo, StatusType statusType,
                                                 boolean checkUpdate) {
        // Delegates with qualified information enabled.
        return getContentStatus(product, productInfo, statusType, true, checkUpdate);
    }

    /**
     * コンテンツの状態を取得します。
     *
     * @param product          コンテンツ
     * @param productInfo      商品情報
     * @param statusType       取得する状態の種別
     * @param isReferQualified qualified情報を参照するか
     * @param checkUpdate      キャンペーン価格取得時に更新を確認するか
     * @return コンテンツの状態
     */
    public static ContentStatus getContentStatus(Product product, ProductInfo productInfo, final StatusType statusType,
                                                 boolean isReferQualified, boolean checkUpdate) {
        final ContentStatus status = new ContentStatus();
        final JsonContentQualifiedInfo qualifiedInfo = MetadataWrapper.getQualifiedContent(product, ServiceSelect.ALL);
        // 新フォーマットのqualified情報を参照できる場合はそちらから判定する
        final boolean useQualified = isReferQualified && qualifiedInfo != null && qualifiedInfo.isNewFormat();
        final ProductInfo.ContentInfo contentInfo;
        if (productInfo != null) {
            // The content info for the product's content code is taken from the product info. It
            // is null when no product info is given.
            contentInfo = (ProductInfo.ContentInfo) productInfo.getContentInfo().get(product.getContentCode());
        } else {
            contentInfo = null;
        }

        // 価格関連と、読書・ダウンロード状態の非同期取得の完了待ち
        final CountDownLatch latch = new CountDownLatch(2);
        // The latch starts at two, one count for the price group and one for the reading and
        // download group. Each branch counts down once, immediately when its data is not requested
        // or when its lookup completes.
        if (!statusType.mNotPay && !statusType.mPay) {
            latch.countDown();
        } else if (useQualified) {
            if (statusType.mNotPay) {
                status.setNotPay(getNotPay(qualifiedInfo));
            }
            if (statusType.mPay) {
                status.setPay(getPay(qualifiedInfo));
            }
            latch.countDown();
        } else {
            // The campaign price arrives asynchronously, and both Pay and NotPay are computed from
            // it in the callback. getNotPay may block there on its own latch.
            ContentUtility.getFirstAvailableCampaignPrice(contentInfo, checkUpdate, CoaDb.Priority.MIDDLE, campaignPrice -> {
                if (statusType.mPay) {
                    status.setPay(getPay(contentInfo, campaignPrice));
                }
                if (statusType.mNotPay) {
                    status.setNotPay(getNotPay(contentInfo, campaignPrice));
                }
                latch.countDown();
            });
        }

        if (!statusType.mReadingStatus && !statusType.mDownloadStatus) {
            latch.countDown();
        } else {
            // updateDlContentCode works on a separate Product built from the same ids, so whatever
            // it sets stays on dlProduct and not on the product used by the other lookups.
            final Product dlProduct = new Product(product.getProductId(), product.getSegmentNo());
            ProductsManager.getInstance().updateDlContentCode(dlProduct, false, DownloadRequest.Priority.MIDDLE, () -> {
                if (statusType.mReadingStatus) {
                    status.setReadingStatus(getReadingStatus(dlProduct));
                }
                if (statusType.mDownloadStatus) {
                    status.setDownloadStatus(getDownloadStatus(dlProduct));
                }
                latch.countDown();
            });
        }

        // The remaining fields are computed synchronously on the calling thread while the latched
        // lookups are still running.
        if (statusType.mDeliveryDeadline) {
            if (useQualified) {
                status.setDeliveryDeadline(getDeliveryDeadline(qualifiedInfo));
            } else {
                status.setDeliveryDeadline(getDeliveryDeadline(contentInfo, ProductsManager.isSub(productInfo)));
            }
        }
        if (statusType.mPurchaseStatus) {
            status.setPurchaseStatus(getPurchaseStatus(product));
        }
        if (statusType.mContentType) {
            if (useQualified) {
                status.setContentType(getContentType(qualifiedInfo));
            } else {
                status.setContentType(getContentType(product, contentInfo));
            }
        }
        if (statusType.mFavoriteStatus) {
            status.setFavoriteStatus(getFavoriteStatus(product));
        }
        if (statusType.mInterestStatus) {
            status.setInterestStatus(getInterestStatus(product));
        }
        if (statusType.mRatingStatus) {
            status.setRatingStatus(getRatingStatus(product, productInfo));
        }
        if (statusType.mFreeProductStatus) {
            if (useQualified) {
                status.setFreeProductStatus(getFreeProductStatus(product, qualifiedInfo));
            } else {
                status.setFreeProductStatus(getFreeProductStatus(product, productInfo));
            }
        }

        try {
            // This blocks until both groups finish. On interruption it returns whatever fields
            // have been filled so far.
            latch.await();
        } catch (InterruptedException e) {
            // 割り込まれた場合はその時点の状態を返す
        }
        return status;
    }

    /**
     * qualified情報から配信期限の状態を取得します。
     */
    private static EnumSet<ContentStatus.DeliveryDeadline> getDeliveryDeadline(JsonContentQualifiedInfo qualifiedInfo) {
        List<ContentStatus.DeliveryDeadline> list = new ArrayList<>();
        List<JsonQualifiedInfoIds.Label> labels = qualifiedInfo.getLabels();
        // NEW_ARRIVAL and EXPIRE_SOON labels map directly to the two deadline flags. Missing
        // labels leave both out.
        if (labels != null) {
            if (labels.contains(JsonQualifiedInfoIds.Label.NEW_ARRIVAL)) {
                list.add(ContentStatus.DeliveryDeadline.NEW_ARRIVAL);
            }
            if (labels.contains(JsonQualifiedInfoIds.Label.EXPIRE_SOON)) {
                list.add(ContentStatus.DeliveryDeadline.JUST_BEFORE_THE_END);
            }
        }
        return CollectionUtility.toEnumSet(list);
    }

    /**
     * 商品情報から配信期限の状態を取得します。
     *
     * @param contentInfo コンテンツ情報
     * @param isSub       Subの商品か
     */
    private static EnumSet<ContentStatus.DeliveryDeadline> getDeliveryDeadline(ProductInfo.ContentInfo contentInfo,
                                                                               boolean isSub) {
        // A null content info returns null, not an empty set.
        if (contentInfo == null) {
            Timber.w("contentInfo is null.");
            return null;
        }
        TagDbSetItemFormat setItemTag = ProductsManager.getInstance().getFirstAvailableSetItemTag(contentInfo);
        // 新着と判定する日数
        int newArrivalDays = 30;
        String startTime;
        String stopTime;
        // When a set-item tag is available, its target window is used and the new-arrival length
        // stays at 30 days.
        if (setItemTag != null) {
            startTime = setItemTag.getTargetStartTime();
            stopTime = setItemTag.getTargetStopTime();
        } else {
            startTime = contentInfo.getSaleStartTime();
            stopTime = contentInfo.getSaleStopTime();
            // Otherwise the sale window is used, and SUB products, or any with a DM tag in the
            // comic-magazine id list, count as new for 3 days only.
            if (isSub) {
                newArrivalDays = 3;
            } else {
                List<ProductInfo.Tags> tags = contentInfo.getTags();
                if (tags != null) {
                    for (ProductInfo.Tags tag : tags) {
                        if ("DM".equals(tag.getServiceCode())
                            && Constants.TAG_ID_COMIC_MAGAZINE.contains(tag.getTagId())) {
                            newArrivalDays = 3;
                            break;
                        }
                    }
                }
            }
        }

        Date startDate = null;
        try {
            // A date that cannot be parsed stays null, and checkSaleTime treats null as outside
            // every window.
            startDate = DateUtility.fromISO8601String(startTime);
        } catch (ParseException e) {
            Timber.e(e, "Exception");
        }
        Date stopDate = null;
        try {
            stopDate = DateUtility.fromISO8601String(stopTime);
        } catch (ParseException e) {
            Timber.e(e, "Exception");
        }

        List<ContentStatus.DeliveryDeadline> list = new ArrayList<>();
        // NEW_ARRIVAL applies when now lies between the start and the start plus the new-arrival
        // days. For example, with 3 days it applies from day 0 to day 3 after the start.
        if (checkSaleTime(startDate, newArrivalDays, 0)) {
            list.add(ContentStatus.DeliveryDeadline.NEW_ARRIVAL);
        }
        // JUST_BEFORE_THE_END covers the three days up to and including the stop time. Mode 1
        // makes the shifted date the start of the window.
        if (checkSaleTime(stopDate, -3, 1)) {
            list.add(ContentStatus.DeliveryDeadline.JUST_BEFORE_THE_END);
        }
        // OUT_OF_PERIOD follows DateUtility.isValidDate on the raw strings. It can be set together
        // with either window flag.
        if (!DateUtility.isValidDate(startTime, stopTime)) {
            list.add(ContentStatus.DeliveryDeadline.OUT_OF_PERIOD);
        }
        return CollectionUtility.toEnumSet(list);
    }

    /**
     * qualified情報から無料・試し読みの状態を取得します。
     */
    private static ContentStatus.NotPay getNotPay(JsonContentQualifiedInfo qualifiedInfo) {
        // Free-to-get wins over the trial labels, and a full trial wins over an increased trial.
        // Null means none of these applies.
        if (qualifiedInfo.getFree2Get() == JsonQualifiedInfoIds.Free2Get.FREE) {
            return ContentStatus.NotPay.FREE;
        }
        List<JsonQualifiedInfoIds.Label> labels = qualifiedInfo.getLabels();
        if (labels == null) {
            return null;
        }
        if (labels.contains(JsonQualifiedInfoIds.Label.TRIAL_FULL)) {
            return ContentStatus.NotPay.TRIAL_READING_FULL;
        }
        if (labels.contains(JsonQualifiedInfoIds.Label.TRIAL_INCREASE)) {
            return ContentStatus.NotPay.TRIAL_READING_INCREASE;
        }
        return null;
    }

    /**
     * 商品情報から無料・試し読みの状態を取得します。
     *
     * @param contentInfo   コンテンツ情報
     * @param campaignPrice キャンペーン価格
     */
    private static ContentStatus.NotPay getNotPay(ProductInfo.ContentInfo contentInfo, String campaignPrice) {
        if (contentInfo == null) {
            return null;
        }
        List<ProductInfo.Prices> prices = contentInfo.getPrices();
        if (prices != null) {
            for (ProductInfo.Prices price : prices) {
                // Any DM price of "0" makes the content free, and the campaign price is then not
                // checked.
                if ("DM".equals(price.getServiceCode()) && "0".equals(price.getPrice())) {
                    return ContentStatus.NotPay.FREE;
                }
            }
        }
        // A campaign price of "0" also counts as free. A non-zero campaign price is handled as a
        // discount by getPay.
        if (!StringUtility.isNullOrEmpty(campaignPrice) && "0".equals(campaignPrice)) {
            return ContentStatus.NotPay.FREE;
        }

        // 試し読みタグコードの取得完了を待つ
        final CountDownLatch latch = new CountDownLatch(1);
        // A single-slot array lets the lambda hand back its result. The latch makes this method
        // block until the preview tag code arrives.
        final ContentStatus.NotPay[] result = {null};
        ContentUtility.getAvailablePreviewTagCode(contentInfo.getTags(), CoaDb.Priority.MIDDLE, false, previewTagCode -> {
            Timber.d("previewTagCode=%s", previewTagCode);
            if (previewTagCode != null) {
                // Only the codes "3ACF" and "3ACE" are mapped, to the full and increased trial.
                // Any other code leaves the result null.
                if (previewTagCode.equals("3ACF")) {
                    result[0] = ContentStatus.NotPay.TRIAL_READING_FULL;
                } else if (previewTagCode.equals("3ACE")) {
                    result[0] = ContentStatus.NotPay.TRIAL_READING_INCREASE;
                }
            }
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.w(e, "unexpected exception.");
        }
        return result[0];
    }

    /**
     * qualified情報から割引・ポイント増量の状態を取得します。
     */
    private static EnumSet<ContentStatus.Pay> getPay(JsonContentQualifiedInfo qualifiedInfo) {
        List<ContentStatus.Pay> list = new ArrayList<>();
        List<JsonQualifiedInfoIds.Label> labels = qualifiedInfo.getLabels();
        if (labels != null) {
            // DISCOUNT and POINT_INCREASE labels map directly to the two Pay flags.
            if (labels.contains(JsonQualifiedInfoIds.Label.DISCOUNT)) {
                list.add(ContentStatus.Pay.DISCOUNT);
            }
            if (labels.contains(JsonQualifiedInfoIds.Label.POINT_INCREASE)) {
                list.add(ContentStatus.Pay.POINT_INCREASE);
            }
        }
        return CollectionUtility.toEnumSet(list);
    }

    /**
     * 商品情報から割引・ポイント増量の状態を取得します。
     *
     * @param contentInfo   コンテンツ情報
     * @param campaignPrice キャンペーン価格
     */
    private static EnumSet<ContentStatus.Pay> getPay(ProductInfo.ContentInfo contentInfo, String campaignPrice) {
        List<ContentStatus.Pay> list = new ArrayList<>();
        if (contentInfo == null) {
            return CollectionUtility.toEnumSet(list);
        }
        List<ProductInfo.Prices> prices = contentInfo.getPrices();
        if (prices != null) {
            for (ProductInfo.Prices price : prices) {
                // Only the first DM price is considered, because the loop breaks after it.
                if (!"DM".equals(price.getServiceCode())) {
                    continue;
                }
                // 通常価格よりキャンペーン価格が安い場合は割引
                try {
                    // A discount needs a non-empty, non-zero campaign price below the regular
                    // price. For example, a regular "500" with a campaign "300" gives DISCOUNT.
                    // Non-numeric prices are logged and give no discount.
                    if (!StringUtility.isNullOrEmpty(campaignPrice) && !"0".equals(campaignPrice)
                        && Integer.parseInt(price.getPrice()) > Integer.parseInt(campaignPrice)) {
                        list.add(ContentStatus.Pay.DISCOUNT);
                    }
                } catch (NumberFormatException e) {
                    Timber.e(e, "Exception.");
                }
                break;
            }
        }
        List<ProductInfo.Tags> tags = contentInfo.getTags();
        if (tags != null) {
            for (ProductInfo.Tags tag : tags) {
                // One specific DM tag id marks point-increase content. The id is compared as a
                // literal string.
                if ("DM".equals(tag.getServiceCode())
                    && "1615bb6072d75f6edd4dd726713896c670c92f68c99696b59d9d834174b9cea7".equals(tag.getTagId())) {
                    list.add(ContentStatus.Pay.POINT_INCREASE);
                }
            }
        }
        return CollectionUtility.toEnumSet(list);
    }

    private static ContentStatus.PurchaseStatus getPurchaseStatus(Product product) {
        // Ownership in RichOwnedManagerV2 is the only test for purchased content.
        if (RichOwnedManagerV2.getInstance().hasData(product)) {
            return ContentStatus.PurchaseStatus.PURCHASED;
        }
        return ContentStatus.PurchaseStatus.NOT_PURCHASED;
    }

    /**
     * 読書状態のMapを取得します。
     */
    public static Map<String, Set<String>> getReadStatusMap() {
        Timber.d("start.");
        return LastPageInfoManager.getReadStatusMap();
    }

    private static ContentStatus.ReadingStatus getReadingStatus(Product product) {
        // Content with last page info that is not the -2 marker is either finished or in progress,
        // according to isFinishedReading.
        LastPageInfoV3 info = LastPageInfoManager.getInfo(product);
        // 最終ページ情報がない(-2)場合は未読
        if (info == null || info.lastPageOrder == -2) {
            return ContentStatus.ReadingStatus.UNREAD;
        }
        return info.isFinishedReading() ? ContentStatus.ReadingStatus.FINISHED_READING
            : ContentStatus.ReadingStatus.READING;
    }

    private static EnumSet<ContentStatus.DownloadStatus> getDownloadStatus(Product product) {
        List<ContentStatus.DownloadStatus> list = new ArrayList<>();
        // Preview and NONE content types get an empty set, and the removable-storage check is
        // skipped for them too.
        if (product.getContentType() == ContentType.PREVIEW || product.getContentType() == ContentType.NONE) {
            return CollectionUtility.toEnumSet(list);
        }
        // Only one state applies, checked in order: downloaded, then downloading (a pending-add
        // entry keyed by the unique key string, or a download record), then not downloaded if
        // product info exists. If none applies, no state is added.
        if (ContentUtility.getDlStatus(product, DownloadUtility.getAvailableEpubType(product))) {
            list.add(ContentStatus.DownloadStatus.DOWNLOADED);
        } else if (ContentUtility.getDownloadAddingProductMap().containsKey(product.getUniqueKey().toString())
            || DownloadUtility.hasDownloadInfosDb(product)) {
            list.add(ContentStatus.DownloadStatus.DOWNLOADING);
        } else if (ProductsManager.getInstance().getProductInfo(product) != null) {
            list.add(ContentStatus.DownloadStatus.NOT_DOWNLOADED);
        }
        // SAVE_SD_CARD is added on top of whichever download state applied.
        if (ContentManager.isCachedInRemovableStorage(product)) {
            list.add(ContentStatus.DownloadStatus.SAVE_SD_CARD);
        }
        return CollectionUtility.toEnumSet(list);
    }

    private static ContentStatus.ContentType getContentType(JsonContentQualifiedInfo qualifiedInfo) {
        // Unlimited reading outranks manga, and manga outranks novel. Null means no sub-label
        // matched.
        List<JsonQualifiedInfoIds.SubLabel> subLabels = qualifiedInfo.getSubLabels();
        if (subLabels == null) {
            return null;
        }
        if (subLabels.contains(JsonQualifiedInfoIds.SubLabel.UNLIMITED_READING)) {
            return ContentStatus.ContentType.UNLIMITED_READING;
        }
        if (subLabels.contains(JsonQualifiedInfoIds.SubLabel.MANGA)) {
            return ContentStatus.ContentType.COMIC;
        }
        if (subLabels.contains(JsonQualifiedInfoIds.SubLabel.NOVEL)) {
            return ContentStatus.ContentType.NOVEL;
        }
        return null;
    }

    private static ContentStatus.ContentType getContentType(Product product, ProductInfo.ContentInfo contentInfo) {
        // AUTHORIZED content counts as unlimited reading before content info is even checked.
        if (ContentType.AUTHORIZED.equals(product.getContentType())) {
            return ContentStatus.ContentType.UNLIMITED_READING;
        }
        if (contentInfo == null) {
            return null;
        }
        List<ProductInfo.Tags> tags = contentInfo.getTags();
        if (tags != null) {
            for (ProductInfo.Tags tag : tags) {
                // Tags are checked in order, and the first DM tag found in the comic or novel id
                // list decides the type.
                if ("DM".equals(tag.getServiceCode())) {
                    if (Constants.TAG_ID_COMIC.contains(tag.getTagId())) {
                        return ContentStatus.ContentType.COMIC;
                    }
                    if (Constants.TAG_ID_NOVEL.contains(tag.getTagId())) {
                        return ContentStatus.ContentType.NOVEL;
                    }
                }
            }
        }
        return null;
    }

    private static ContentStatus.FavoriteStatus getFavoriteStatus(Product product) {
        // Favourites are tracked per series, so content without a series tag id has no favourite
        // status.
        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
        if (TextUtils.isEmpty(seriesTagId)) {
            return null;
        }
        // Only a stored setting of 1 counts as registered, and any other value is not registered.
        if (FavoriteManager.getFavoriteSetting(seriesTagId) == 1) {
            return ContentStatus.FavoriteStatus.REGISTERED;
        }
        return ContentStatus.FavoriteStatus.NOT_REGISTERED;
    }

    private static ContentStatus.InterestStatus getInterestStatus(Product product) {
        // Interest is keyed by the MAIN account id, product id and index id together.
        if (InterestManager.isSetting(SessionManager.getInstance().getAccountId(AccountType.MAIN),
            product.getProductId(), product.getIndexId())) {
            return ContentStatus.InterestStatus.REGISTERED;
        }
        return ContentStatus.InterestStatus.NOT_REGISTERED;
    }

    private static ContentStatus.RatingStatus getRatingStatus(Product product, ProductInfo productInfo) {
        // Owned content is never rating-restricted. After that, hidden for the MAIN service
        // outranks the app-level restriction.
        if (RichOwnedManagerV2.getInstance().hasData(product)) {
            return ContentStatus.RatingStatus.NOT_RATING;
        }
        String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
        if (ProductsManager.getInstance().isHiddenProduct(product, serviceCode)) {
            return ContentStatus.RatingStatus.RATING_NG;
        }
        if (productInfo != null && ProductsManager.isRestricted(productInfo, product.getContentCode(), serviceCode)) {
            return ContentStatus.RatingStatus.APP_RATING_NG;
        }
        return ContentStatus.RatingStatus.NOT_RATING;
    }

    private static ContentStatus.FreeProductStatus getFreeProductStatus(Product product,
                                                                        JsonContentQualifiedInfo qualifiedInfo) {
        List<JsonQualifiedInfoIds.Label> labels = qualifiedInfo.getLabels();
        // Only the TIX label marks content as free. Null labels mean not free.
        if (labels != null && labels.contains(JsonQualifiedInfoIds.Label.TIX)) {
            Timber.d("product=%s is FREE.", product);
            return ContentStatus.FreeProductStatus.FREE;
        }
        Timber.d("product=%s is NOT_FREE.", product);
        return ContentStatus.FreeProductStatus.NOT_FREE;
    }

    private static ContentStatus.FreeProductStatus getFreeProductStatus(Product product, ProductInfo productInfo) {
        if (productInfo != null) {
            // A null answer from isFreeProduct is treated as not free.
            Boolean isFreeProduct = ProductsManager.isFreeProduct(productInfo, product.getContentCode());
            if (isFreeProduct != null && isFreeProduct) {
                Timber.d("product=%s is FREE.", product);
                return ContentStatus.FreeProductStatus.FREE;
            }
        }
        Timber.d("product=%s is NOT_FREE.", product);
        return ContentStatus.FreeProductStatus.NOT_FREE;
    }

    /**
     * 現在日時が、基準日時から指定日数ずらした日時との間にあるか判定します。
     *
     * @param date 基準日時
     * @param days ずらす日数
     * @param mode 0:基準日時〜基準日時+日数 1:基準日時+日数〜基準日時
     * @return true:期間内
     */
    private static boolean checkSaleTime(Date date, int days, int mode) {
        // The bounds are inclusive. Mode 0 spans from the date to the date plus days, and mode 1
        // from the date plus days to the date, so negative days look back. Any other mode returns
        // false.
        if (date == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        Date from;
        Date to;
        if (mode == 0) {
            from = date;
            to = calendar.getTime();
        } else if (mode == 1) {
            from = calendar.getTime();
            to = date;
        } else {
            return false;
        }
        Date now = new Date();
        return !from.after(now) && !to.before(now);
    }

    /*
     * サイドメニュー項目の状態
     */
    public enum SideMenuState {
        /** 表示、有効状態 */
        ENABLED,
        /** 表示、無効状態 */
        DISABLED,
        /** 非表示状態 */
        GONE
    }


    /**
     * メニュー項目クラス。
     */
    public static class MenuItem {
        /** タイトル */
        public final String mTitle;
        /** ID */
        public final int mId;
        /** Enable/disable状態*/
        public final boolean mEnable;

        /**
         * The title string is resolved once, when the item is constructed.
         */
        public MenuItem(int resId, int id) {
            this(ContextUtility.getContext().getString(resId), id);
        }

        public MenuItem(String title, int id) {
            // Items are enabled unless stated otherwise.
            this(title, id, true);
        }

        public MenuItem(String title, int id, boolean enabled) {
            mTitle = title;
            mId = id;
            mEnable = enabled;
        }

        @Override
        public String toString() {
            // The quoted title is what the menu logs show.
            return "'" + mTitle + "'";
        }
    }

    /**
     * コンテンツに対するステータス状態を取得するコールバック
     */
    public interface StatusCallback {

        /**
         * 処理終了イベント
         */
        void onFinished(ContentStatus contentStatus);

    }

    /**
     * 反対アプリがインストールされているかチェック
     */
    public static boolean checkInstallOppositeApp() {
        boolean isInstalled = false;
        // The other app's package name comes from a string resource.
        PackageManager packageManager = ContextUtility.getContext().getPackageManager();

        try {
            // API 33 and above require the PackageInfoFlags overload. Older versions take plain
            // int flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(ContextUtility.getContext().getString(R.string.opposite_app_package),
                                              PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES));
            } else {
                packageManager.getPackageInfo(ContextUtility.getContext().getString(R.string.opposite_app_package),
                                              PackageManager.GET_ACTIVITIES);
            }
            // Reached only when getPackageInfo did not throw. NameNotFoundException leaves the
            // flag false.
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.d(e, "Failed to getPackageInfo");
        }

        Timber.d("isInstalled=%s", isInstalled);
        return isInstalled;
    }

    /**
     * 反対アプリ起動
     */
    public static boolean openOppositeApp() {
        boolean result = true;

        Timber.d("isAppTypeMagazine=%s", ServiceManager.getInstance().isAppTypeMagazine());

        // The analytics event names the app being launched, which is the opposite of the current
        // app type.
        AnalyticsEventName eventName = ServiceManager.getInstance().isAppTypeMagazine() ? AnalyticsEventName.DBOOK_APP_LAUNCH : AnalyticsEventName.DMAGAZINE_APP_LAUNCH;

        // インストール済みなら反対アプリ起動　未インストールかつBookアプリならストア起動
        if (checkInstallOppositeApp()) {
            // The event is sent only when the other app is installed and is being launched.
            AnalyticsManager.getInstance().sendEventWithAccountIdAndStatus(eventName);
            Intent launchIntent = ContextUtility.getContext().getPackageManager()
                .getLaunchIntentForPackage(ContextUtility.getContext()
                    .getString(R.string.opposite_app_package));
            ContextUtility.getContext().startActivity(launchIntent);
        } else {
            // When the other app is missing, only the book app type opens the store page. The
            // magazine app type returns false.
            if (ServiceManager.getInstance().isAppTypeBook()) {
                openAppStore(RequiredAppType.OPPOSITE_APP, ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * ストアを起動します。
     *
     * @param type     必要アプリタイプ
     * @param activity 画面アクティビティ
     */
    public static boolean openAppStore(final RequiredAppType type, FragmentActivity activity) {
        PackageManager pm = ContextUtility.getContext().getPackageManager();

        boolean isStoreOpen = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // specifyUri is the version-check URI for the required app type. defaultPlayStoreUri is
        // the fallback store URI.
        Uri specifyUri = ServerManager.getInstance().getUriForCheckAppVersion(type);
        Uri defaultPlayStoreUri = ServerManager.getInstance().getPlayStoreUri(type);
        intent.setData(specifyUri);
        List<ResolveInfo> resolveInfoList;
        // Activities able to handle specifyUri are listed with MATCH_DEFAULT_ONLY. API 33 and
        // above need the ResolveInfoFlags overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resolveInfoList = pm.queryIntentActivities(intent,
                                                       PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY));
        } else {
            resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }


        try {
            // When isDAmInstalled is false or nothing resolves, the store URI is opened. Otherwise
            // the intent is pinned to the first resolver's component.
            if (!ApplicationUtility.isDAmInstalled() || CollectionUtility.isEmpty(resolveInfoList) || resolveInfoList.get(0) == null) {
                // dAMで開けない場合はPlay StoreのURIを開く
                Timber.d("getPlayStoreUri");
                intent.setData(defaultPlayStoreUri);
            } else {
                Timber.d("resolveInfoList.get(0)=%s", resolveInfoList.get(0));
                intent.setClassName(resolveInfoList.get(0).activityInfo.packageName,
                                    resolveInfoList.get(0).activityInfo.name);
            }
            Timber.v("Intent: %s", intent);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.d("Neither dAM nor Play Store was found.");
            // Chromeで開く
            try {
                // The second attempt goes back to specifyUri and limits the intent to the browser
                // package named below.
                intent.setData(specifyUri);
                intent.setPackage("com.android.chrome");
                Timber.v("Intent: %s", intent);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                // Chromeが見つからない
                Timber.d("Chrome is not found.");
                try {
                    // The third attempt reuses the same intent, with the package limit still in
                    // place, and pins the first resolver's component if there is one. Only if this
                    // also fails does the method return false.
                    if (!CollectionUtility.isEmpty(resolveInfoList) &&
                        resolveInfoList.get(0) != null) {
                        intent.setClassName(resolveInfoList.get(0).activityInfo.packageName,
                                            resolveInfoList.get(0).activityInfo.name);
                    }
                    Timber.v("Intent: %s", intent);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    Timber.e("cannot open store");
                    isStoreOpen = false;
                }
            }
        }
        Timber.d("return %b", isStoreOpen);
        return isStoreOpen;
    }


    /**
     * TopViewの検索バーでkeywordを入力したときにサジェスト一覧を返す。<br/>
     *
     * @param keyword キーワード<br/>
     * @param callback   コールバック<br/>
     */
    public static void getSuggestList(String keyword, final SuggestCallback callback) {
        // A null suggestion result gives an empty list. Otherwise SearchManager.updateSuggestList
        // shapes the list before it is handed back.
        SearchManager.getInstance().suggest(keyword, (result, suggest) -> {
            Timber.d("callback onFinished. result=%s,suggest=%s", result, suggest);
            List<String> suggestArray = new ArrayList<>();
            if (suggest == null) {
                callback.onFinished(suggestArray);
                return;
            }
            suggestArray = SearchManager.updateSuggestList(suggest);
            callback.onFinished(suggestArray);
        });
    }

    /**
     * 保持している検索パラメータのMapを返し、保持をクリアします。<br/>
     *
     * @return 検索パラメータのマップ / nullの場合は、検索パラメータなし
     */
    public static HashMap<String, Object> getSearchParamMap() {
        Timber.d("Start getSearchParamMap.(%s)", sSearchParamMap);
        // The map is consumed once: a second call returns null until setSearchParamMap runs again.
        synchronized (SEARCH_PARAM_LOCK) {
            HashMap<String, Object> returnMap = sSearchParamMap;
            sSearchParamMap = null;
            return returnMap;
        }
    }

    /**
     * 検索結果を返します。
     *
     * @param keyword    キーワード
     * @param type       タイプ
     * @param genreId    ジャンルID
     * @param pgenreId   親ジャンルID
     * @param cgenreId   子ジャンルID
     * @param sortType   ソートタイプ
     * @param callback      コールバック
     */
    public static void getSearchResultMap(
        String keyword,
        String type,
        String genreId,
        String pgenreId,
        String cgenreId,
        String sortType,
        final SearchResultMapCallback callback
    ) {
        SearchManager.getInstance().searchResult(
            keyword,
            type,
            genreId,
            pgenreId,
            cgenreId,
            sortType,
            (result, searchResultMap) -> {
                Timber.d("callback onFinished. result=%s,searchResultMap=%s", result, searchResultMap);
                // On success, the map is updated in place with hide flags and formatted dates
                // before the callback.
                if (result == SearchManager.Result.RESULT_SUCCESS) {
                    SearchManager.updateIsHide(searchResultMap);
                    SearchManager.updateDateFormat(searchResultMap);
                    Timber.d("searchResultMap update isHide flag. and date formatted.(%s)", searchResultMap);
                    callback.onFinished(searchResultMap);
                } else if (result == SearchManager.Result.NETWORK_OFFLINE ||
                    result == SearchManager.Result.HTTP_ERROR) {
                    // Offline and HTTP errors offer a retry. Each retry repeats the same search
                    // with the same arguments, and each failure shows another dialog.
                    Timber.d("Network offline or http error.");
                    showErrorDialog(
                        jp.ixrivo.app.R.string.failed_page_get,
                        new SearchResultErrorDialogCallback() {
                            @Override
                            public void onFinish(final boolean isRetry) {
                                if (isRetry) {
                                    getSearchResultMap(keyword, type, genreId, pgenreId, cgenreId, sortType, callback);
                                } else {
                                    // Closing the dialog passes on the failed result map without
                                    // the success post-processing.
                                    callback.onFinished(searchResultMap);
                                }
                            }
                        });
                } else {
                    // Any other result goes to the callback unchanged.
                    Timber.d("Parameter or response error.");
                    //isHideなどの処理は不要なので直接渡す。
                    callback.onFinished(searchResultMap);
                }
            });
    }

    /**
     * エラーダイアログを表示します。
     *
     * @param resId    メッセージID
     * @param callback リトライコールバック
     */
    private static void showErrorDialog(
        final int resId,
        final SearchResultErrorDialogCallback callback
    ) {
        // The dialog is posted to the main handler and shown on whichever activity is on top when
        // it runs.
        MainHandler.post(() -> CommonDialogBuilder.instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
            .setMessage(resId)
            .setPositiveButton(jp.ixrivo.app.R.string.btn_retry, (dialog, which) -> {
                if (callback != null) {
                    callback.onFinish(true);
                }
            })
            .setNegativeButton(jp.ixrivo.app.R.string.btn_close, (dialog, which) -> {
                if (callback != null) {
                    callback.onFinish(false);
                }
            })
            .setCancelable(false)
            .show());
    }

    /**
     * TopViewの検索バータップ時に推奨keywordを返す。<br/>
     *
     * @param callback コールバック<br/>
     */
    public static void getKeywordList(final KeywordCallback callback) {
        Timber.d("start.");
        String tagId = "";
        // The keyword tag id depends on the app type. Both ids are used as literal strings.
        if (ServiceManager.getInstance().isAppTypeMagazine()) {
            tagId = "f9f035f9cf2b825973d7b710975096745df01d49fda9f4251242ecadf78e585f";
        } else {
            tagId = "a481a62b8560a9cb4b221f52849d03d068b2a0f0a47bf0fbc1d6ccca8dd06588";
        }
        Timber.d("tagId=%s", tagId);

        CoaDbTagDb tagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.KEYWORD, tagId);
        // The tag database is asked to check for updates on this read.
        tagDb.setCheckUpdate(true);

        tagDb.getValue(new CoaDb.GetSingleValueCallback<TagDbKeywordFormat>() {
            @Override
            public void onFinished(TagDbKeywordFormat result, boolean isUpdated) {
                Timber.v("result=%s", result);
                // A null result gives an empty keyword list, so callers never receive null.
                if (result != null) {
                    callback.onFinished(result.getKeywordList());
                } else {
                    callback.onFinished(new ArrayList<>());
                }
            }
        });
    }

    /**
     * 推奨keyword取得のコールバック。
     *
     * @see #getKeywordList
     */
    public interface KeywordCallback {

        /**
         * 処理終了イベント
         *
         * @param keywordArray 推奨keyword一覧
         */
        void onFinished(List<String> keywordArray);
    }


    /**
     * サジェスト取得のコールバック。<br/>
     */
    public interface SuggestCallback {

        /**
         * 処理終了イベント。
         *
         * @param suggestArray サジェスト一覧<br/>
         */
        void onFinished(final List<String> suggestArray);
    }


    /**
     * 検索結果取得のコールバック
     */
    public interface SearchResultMapCallback {

        /**
         * 処理終了イベント。
         *
         * @param searchResultMap 検索結果<br/>
         */
        void onFinished(final Map<String, Object> searchResultMap);
    }

    /**
     * 検索結果でのエラーダイアログのコールバック
     */
    public interface SearchResultErrorDialogCallback {
        /**
         * @param isRetry true:リトライタップ false:閉じるタップ
         */
        void onFinish(final boolean isRetry);
    }


    public interface MyBookAvailableCallback {
        /**
         * isAvailable is true when the bookshelf may open now. False covers a refusal, a missing
         * network or a login that has only just started.
         */
        void onFinished(boolean isAvailable);
    }

    public interface TagInfoMapCallback {
        void onFinished(Map<String, TagInfo> tagInfoMap);
    }

    public interface TicketCountCallback {
        void onFinished(int ticketCount);
    }


    public static void getTicketCount(TicketCountCallback callback) {
        TicketManager ticketManager = TicketManager.getInstance();
        // The ticket count from TicketManager is passed straight to the caller's callback.
        ticketManager.getTicketCount(callback::onFinished);
    }


    /**
     * おすすめ機能設定画面を表示します。
     */
    public static void startPersonalizeSetting(final FragmentActivity context) {

        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            // ネットワークエラー
            if (!Reachability.isNetworkingAvailable()) {
                // Without a network, an error dialog with no error number is shown instead of
                // opening settings.
                messageDialog(context, MwDialogMessage.dialogMsg(jp.ixrivo.app.R.string.failed_page_get, null));
                return;
            }
            // Personalization settings open as a TopMenuActivity fragment with SINGLE_TOP. The
            // context must be a BaseActivity for the launch cast.
            Intent intent = new Intent(context, TopMenuActivity.class);
            intent.putExtra("Menu-ID", Setting.FRAGMENT_PERSONALIZE_SETTING);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((BaseActivity)context).launchActivityForResult(intent, BaseActivity.REQUEST_CODE_PERSONALIZE_SETTING);
        });
    }
}
