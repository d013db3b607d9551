/*
 * Sends app-usage events and screen views to Firebase Analytics through one lazily created
 * singleton. initialize must run first, because every send uses the Analytics instance it stores.
 * Screen views tied to an Activity pass through sendAnalytics. It drops them for a missing or
 * finishing Activity, and queues them while a BaseCompatActivity has not finished resuming;
 * sendRegisterAnalytics later replays that queue on the main thread. Custom events are checked
 * with isSendLog on the calling thread and then logged on one background thread. mLock serializes
 * every logEvent call between that thread and screen views sent from other threads.
 */
package jp.ixrivo.app.common.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * アプリ利用分析（Firebase Analytics）を管理する。
 *
 */
public class AnalyticsManager
{
    /** シングルトンインスタンス */
    private static AnalyticsManager sInstance;

    /** Firebase Analyticsインスタンス */
    private FirebaseAnalytics mAnalytics;
    
    /** スレッドロック　（アプリ利用分析の処理中のスレッドロック）*/
    private final Object mLock = new Object();
    
    /** スレッドロック　（未送信のアプリ利用分析のスレッドロック）*/
    private final Object mSendAnalyticsLock = new Object();

    /** 未送信のアプリ利用分析のキュー */
    private final Queue<Runnable> mSendAnalyticsQueue = new ArrayDeque<Runnable>();

    /** アプリ利用分析送信用スレッドのプール*/
    private ExecutorService mSendService = Executors.newSingleThreadExecutor();    // ExecuteService

    /**
     * インスタンスを作成することを許可しない。
     */
    private AnalyticsManager()
    {
        // nothing
    }

    /**
     * シングルトンなオブジェクトを取得します。
     * @return AnalyticsManagerのインスタンス
     */
    public synchronized static AnalyticsManager getInstance()
    {
        // getInstance is synchronized, so concurrent first calls still create only one instance.
        if (sInstance == null)
        {
            sInstance = new AnalyticsManager();
        }

        return sInstance;
    }

    /**
     * Firebaseとの連携の初期化処理を実施する。
     * @param context Contextクラス
     */
    @SuppressWarnings("deprecation")
    public void initialize(Context context)
    {
        // Stores the Firebase instance used by every send and setter; any of them called before
        // this dereferences a null field.
        mAnalytics = FirebaseAnalytics.getInstance(context);
    }
    
    
    /**
     * 未送信キューに溜まったアプリ利用分析を送信する
     * 
     * @param callback アプリ利用分析完了を受け取るリスナー
     */
    public void sendRegisterAnalytics(@NonNull final SendRegisterAnalyticsCallback callback)
    {
        // The drain runs later, on the main handler, and the callback fires from there whether the
        // queue was empty or not.
        MainHandler.post(() -> {
            // Holding mSendAnalyticsLock for the whole drain stops sendAnalytics from adding
            // entries during the loop, or between the loop and the clear, where they would be
            // wiped unsent.
            synchronized (mSendAnalyticsLock)
            {
                if (CollectionUtility.isEmpty(mSendAnalyticsQueue))
                {
                    Timber.d("sQueue is empty.");
                    callback.onFinish();
                    return;
                }
                
                Timber.v("start send. mSendAnalyticsQueue.size = %d.", mSendAnalyticsQueue.size());
                // Entries run in the order they were queued, on the main thread; each one is a
                // deferred screen-view send.
                for (Runnable runnable : mSendAnalyticsQueue)
                {
                    if (runnable == null)
                    {
                        Timber.w("runnable is null.");
                        continue;
                    }
                    
                    runnable.run();
                }
                
                // Clearing after the loop leaves an empty queue for the next call.
                mSendAnalyticsQueue.clear();
                callback.onFinish();
            }
        });
    }
    
    
    /**
     * アプリ利用分析を処理する
     * 
     * @param analytics アプリ利用分析のイベント
     * @param activity アプリ利用分析を実行するActivity。画面が消えている場合はアプリ利用分析しない。
     */
    private void sendAnalytics(@NonNull final Runnable analytics, @Nullable final Activity activity)
    {
        // With no Activity there is nothing to check, so the event is dropped rather than queued.
        if (activity == null)
        {
            return;
        }
        
        synchronized (mSendAnalyticsLock)
        {
            // A finishing Activity gets no event, and the runnable is discarded.
            if (activity.isFinishing())
            {
                Timber.d("activity is finished.");
            }
            // 画面表示準備が整ってない場合は未送信キューへ入れる
            else if (activity instanceof BaseCompatActivity && !((BaseCompatActivity) activity).isResumedPassDone())
            {
                // A queued event waits for sendRegisterAnalytics; this method does not send it
                // later when the Activity resumes.
                boolean offered = mSendAnalyticsQueue.offer(analytics);
                if (!offered)
                {
                    Timber.w("sSendAnalyticsQueue.offer failed.");
                }
            }
            else
            {
                // Runs on the caller's thread while still holding mSendAnalyticsLock, so the
                // screen view is logged before this method returns.
                analytics.run();
            }
        }
    }

    /**
     * 画面表示イベントを送信する。
     * @param screenName 画面名
     * @param activity Android OSから呼ばれたActivity
     */
    public void sendScreen(AnalyticsScreenName screenName, Activity activity)
    {
        if (screenName != null)
        {
            // The name's string form is taken only when the runnable runs, which may be much later
            // if it was queued.
            sendAnalytics(() -> this.sendScreen(screenName.toString()), activity);
        }
    }
    
    
    /**
     * 画面表示イベントを送信する。（Activityを伴わない場合）
     * @param screenName 画面名
     */
    public void sendScreen(AnalyticsScreenName screenName)
    {
        if (screenName != null)
        {
            // Skips the Activity checks and the queue, and sends at once on the caller's thread.
            this.sendScreen(screenName.toString());
        }
    }
    
    
    /**
     * 画面表示イベントを送信する。
     * @param screenName 画面名
     */
    public void sendScreen(String screenName)
    {
        // Unlike the custom events, screen views are logged synchronously on the calling thread;
        // mLock keeps them from interleaving with the background sender.
        boolean isSendLog = isSendLog();
        Timber.d("sendScreen(%s): isSendLog = %s", screenName, isSendLog);
        if (!isSendLog || screenName == null)
        {
            return;
        }
        synchronized (mLock)
        {
            
            Bundle params = new Bundle();
            // Logged as the standard screen_view event, with the name under the screen_name
            // parameter.
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            Timber.d("%s=\"%s\"", FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            mAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    /**
     * 独自のイベントを送信する。
     * @param eventName イベント名
     */
    public void sendEvent(final AnalyticsEventName eventName)
    {
        boolean isSendLog = isSendLog();
        Timber.d("eventName=%s, isSendLog = %s", eventName, isSendLog);
        // A null name is dropped here, before anything reaches the executor.
        if (!isSendLog || eventName == null)
        {
            return;
        }
        // The single-thread executor logs events one at a time in submission order, while this
        // method returns to the caller at once.
        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {                    
                    // This event carries no parameters.
                    mAnalytics.logEvent(eventName.toString(), null);
                }
            }
        });
    }


    /**
     * Event(独自)を送信する。（display用）
     * @param id 選択したID
     * @param label タブ名
     */
    public void sendEventDisplay(final String id, final String label)
    {
        boolean isSendLog = isSendLog();
        Timber.d("sendEventDisplay(%s, %s): isSendLog = %s", id, label, isSendLog);
        // Both id and label must be non-empty, or nothing is sent.
        if (!isSendLog || TextUtils.isEmpty(id) || TextUtils.isEmpty(label))
        {
            return;
        }

        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {
                    String eventName = AnalyticsEventName.DISPLAY.toString();
                    // イベントパラメータを生成
                    Bundle eventParams = new Bundle();
                    // Key dmag_top holds the label and key display holds the id; for example,
                    // sendEventDisplay("123", "news") logs event display with dmag_top=news and
                    // display=123.
                    eventParams.putString(AnalyticsCategory.DMAG_TOP.toString(), label);
                    eventParams.putString(eventName, id);
                    mAnalytics.logEvent(eventName, eventParams);
                }
            }
        });
    }

    /**
     * Event(独自)を送信する。（select用）
     * @param id 選択したID
     * @param label タブ名
     */
    public void sendEventSelect(final String id, final String label)
    {
        boolean isSendLog = isSendLog();
        Timber.d("sendEventSelect(%s, %s): isSendLog = %s", id, label, isSendLog);
        if (!isSendLog || TextUtils.isEmpty(id) || TextUtils.isEmpty(label))
        {
            return;
        }
        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {
                    String eventName = AnalyticsEventName.SELECT.toString();
                    // イベントパラメータを生成
                    Bundle eventParams = new Bundle();
                    // Same layout as the display event, under the name select; for example,
                    // sendEventSelect("9", "ranking") gives dmag_top=ranking and select=9.
                    eventParams.putString(AnalyticsCategory.DMAG_TOP.toString(), label);
                    eventParams.putString(eventName, id);
                    mAnalytics.logEvent(eventName, eventParams);
                }
            }
        });
    }

    /**
     * Event(独自)を送信する。（scroll用）
     * @param id 選択したID
     * @param label タブ名
     */
    public void sendEventScroll(final String id, final String label)
    {
        boolean isSendLog = isSendLog();
        Timber.d("sendEventScroll(%s, %s): isSendLog = %s", id, label, isSendLog);
        if (!isSendLog || TextUtils.isEmpty(id) || TextUtils.isEmpty(label))
        {
            return;
        }

        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {
                    String eventName = AnalyticsEventName.SCROLL.toString();
                    // イベントパラメータを生成
                    Bundle eventParams = new Bundle();
                    // Same layout again, with the label under dmag_top and the id under the key
                    // scroll.
                    eventParams.putString(AnalyticsCategory.DMAG_TOP.toString(), label);
                    eventParams.putString(eventName, id);
                    mAnalytics.logEvent(eventName, eventParams);
                }
            }
        });
    }


    /**
     * Event(独自)を送信する。（dmag_rn用）
     * @param id 選択したID
     */
    public void sendEventRn(final String id)
    {
        boolean isSendLog = isSendLog();
        Timber.d("sendEventRn(%s): isSendLog = %s", id, isSendLog);
        // Only isSendLog is checked here; id goes into the bundle as given.
        if (!isSendLog)
        {
            return;
        }
        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {
                    Bundle eventParams = new Bundle();
                    // Uses the display event name, but its only parameter is dmag_rn holding the
                    // id, unlike the two keys of sendEventDisplay.
                    eventParams.putString(AnalyticsCategory.DMAG_RN.toString(), id);
                    mAnalytics.logEvent(AnalyticsEventName.DISPLAY.toString(), eventParams);
                }
            }
        });
    }

    /**
     * イベント(独自)を送信する。（accountIdとステイタス用）
     * @param eventName イベント名
     */
    public void sendEventWithAccountIdAndStatus(final AnalyticsEventName eventName)
    {
        boolean isSendLog = isSendLog();
        // Account and service ids are read on the calling thread and captured, so the event
        // reflects the session at call time even if it changes before the executor runs it.
        final String accountId = SessionUtility.getAccountIdForDatabase();
        final String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        Timber.d("accountId=%s, serviceID=%s, isSendLog=%s", accountId, serviceId, isSendLog);

        // Nothing is sent unless both an account id and a service id are present.
        if (!isSendLog || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(serviceId))
        {
            return;
        }

        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {
                    String name = eventName.toString();
                    Bundle eventParams = new Bundle();
                    // dmag_acct_hash carries the database account id, and mem_status carries the
                    // main account's service id.
                    eventParams.putString("dmag_acct_hash", accountId);
                    eventParams.putString("mem_status", serviceId);
                    mAnalytics.logEvent(name, eventParams);
                }
            }
        });
    }

    /**
     * イベント(独自)を送信する。（BuyNowとAddCart用）
     * @param eventName イベント名
     * @param productId プロダクトID
     * @param price ブックの価格
     * @param authorId ブックの作家ID
     */
    public void sendEventBuyNowAndAddCart(final AnalyticsEventName eventName, final String productId, final String price, final String authorId)
    {
        boolean isSendLog = isSendLog();
        // The ids are captured at call time, as in sendEventWithAccountIdAndStatus; productId,
        // price and authorId are not checked and go into the bundle as given.
        final String accountId = SessionUtility.getAccountIdForDatabase();
        final String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);

        Timber.d("accountId=%s, serviceId=%s, isSendLog=%s, productId=%s, price=%s, authorId=%s", accountId, serviceId, isSendLog, productId, price, authorId);

        if (!isSendLog || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(serviceId))
        {
            return;
        }

        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {
                    String name = eventName.toString();
                    Bundle eventParams = new Bundle();
                    eventParams.putString("dmag_acct_hash", accountId);
                    eventParams.putString("mem_status", serviceId);
                    eventParams.putString("dbook_product_id", productId);
                    // The price is stored under the key purchase as the string passed in, not as a
                    // number.
                    eventParams.putString("purchase", price);
                    eventParams.putString("dbook_author_id", authorId);
                    mAnalytics.logEvent(name, eventParams);
                }
            }
        });
    }

    /**
     * イベント(独自)を送信する。（ShowCart用）
     * @param eventName イベント名
     * @param productList 商品リスト
     */
    public void sendEventShowCart(final AnalyticsEventName eventName, final List<Product> productList)
    {
        boolean isSendLog = isSendLog();
        final String accountId = SessionUtility.getAccountIdForDatabase();
        final String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);

        Timber.d("accountId=%s, serviceId=%s, isSendLog=%s, productList=%s", accountId, serviceId, isSendLog, productList);

        if (!isSendLog || TextUtils.isEmpty(accountId) || TextUtils.isEmpty(serviceId))
        {
            return;
        }

        // The list is read later on the executor thread, so changes the caller makes to it after
        // this call can show up in what is sent.
        mSendService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock)
                {
                    // One event is logged per product, each with a new bundle; for example, three
                    // products produce three events, and an empty list produces none.
                    for(Product product : productList)
                    {
                        String name = eventName.toString();

                            Bundle eventParams = new Bundle();
                            eventParams.putString("dmag_acct_hash", accountId);
                            eventParams.putString("mem_status", serviceId);
                            // A product with no id still produces an event, carrying only the
                            // account and service values.
                            if (!StringUtility.isNullOrEmpty(product.getProductId()))
                            {
                                eventParams.putString("dbook_product_id", product.getProductId());
                            }

                        mAnalytics.logEvent(name, eventParams);

                    }
                }
            }
        });
    }

    /**
     * ユーザIDを設定する。
     * @param userId ユーザID
     */
    public void setUserId(String userId)
    {
        // Passes the id straight to Firebase, with no isSendLog check, unlike the event senders.
        mAnalytics.setUserId(userId);
    }

    /**
     * ユーザプロパティを設定する。（sdkver用）
     * @param sdkVer DA-SDKのバージョン
     */
    public void setDaSdkVersion(String sdkVer)
    {
        // The SDK version is stored as the user property da_sdk_ver_id, also without an isSendLog
        // check.
        final String userPropertyKey = "da_sdk_ver_id";
        mAnalytics.setUserProperty(userPropertyKey, sdkVer);
    }

    /**
     * Firebaseから取得したインスタンスIDを取得する。
     * @return Firebaseから割り振られるインスタンスID
     */
    public @NonNull Task<String> getAppInstanceId()
    {
        // Returns the Firebase task; the id is available only once that task completes.
        return mAnalytics.getAppInstanceId();
    }

    /**
     * ログの送信可否を返す。
     * @return 送信する場合はtrue
     */
    private boolean isSendLog()
    {
        // DEMOまたはOPERATIONの場合はログを送信しない
        ServiceType serviceTypeHc = ServiceType.valueOf("NONE");
        Timber.d("serviceTypeHc : %s", serviceTypeHc.toString());
        // The result starts true and becomes false only when the type from valueOf("NONE") above
        // is DEMO or OPERATION; no session or account value is consulted.
        boolean isSendLog = true;
        if (serviceTypeHc == ServiceType.DEMO || serviceTypeHc == ServiceType.OPERATION)
        {
            isSendLog = false;
            Timber.d("DEMO or OPERATION");
        }

        return isSendLog;
    }


    /**
     * 画面表示時のアプリ利用分析イベントを送信する
     * 
     * @param eventName アプリ利用分析イベント
     * @param accountId アプリ利用分析に流すユーザID
     * @param serviceId アプリ利用分析に流すユーザステータス
     * @param productId アプリ利用分析に必要なproductId
     * @param publisherOrCreatorId アプリ利用分析に必要な出版社IDまたは作家ID
     * @param appType アプリ利用分析に流す利用アプリ
     * @param appName 利用アプリ名
     */
    public void sendEventReaderScreen(final AnalyticsEventName eventName, final String accountId, final String serviceId, final String productId,
            final String publisherOrCreatorId, final int appType, final String appName)
    {
        // Only isSendLog gates this event; missing values simply leave their parameters out of the
        // bundle.
        boolean isSendLog = isSendLog();
        if (!isSendLog)
        {
            return;
        }
        
        mSendService.execute(new Runnable() {
            @Override
            public void run()
            {
                synchronized (mLock)
                {
                    final String name = eventName.toString();
                    final Bundle eventParams = new Bundle();
                    
                    if (!StringUtility.isNullOrEmpty(accountId))
                    {
                        eventParams.putString("dmag_acct_hash", accountId);
                    }

                    if (!StringUtility.isNullOrEmpty(serviceId))
                    {
                        eventParams.putString("mem_status", serviceId);
                    }

                    // isSub on a Product built from productId picks the keys: dmag_product_id and
                    // dmag_publisher_id when true, dbook_product_id and dbook_author_id otherwise.
                    boolean isSub = ProductsManager.isSub(new Product(productId));
                    if (isSub)
                    {
                        if (!StringUtility.isNullOrEmpty(productId))
                        {
                            eventParams.putString("dmag_product_id", productId);
                        }
                        if (!StringUtility.isNullOrEmpty(publisherOrCreatorId))
                        {
                            eventParams.putString("dmag_publisher_id", publisherOrCreatorId);
                        }
                    }
                    else
                    {
                        if (!StringUtility.isNullOrEmpty(productId))
                        {
                            eventParams.putString("dbook_product_id", productId);
                        }
                        if (!StringUtility.isNullOrEmpty(publisherOrCreatorId))
                        {
                            eventParams.putString("dbook_author_id", publisherOrCreatorId);
                        }
                    }

                    // String.valueOf of an int is never empty, so use_app_id is always added as a
                    // decimal string; for example, 2 becomes "2".
                    if(!StringUtility.isNullOrEmpty(String.valueOf(appType)))
                    {
                        eventParams.putString("use_app_id", String.valueOf(appType));
                    }

                    if(!StringUtility.isNullOrEmpty(appName))
                    {
                        eventParams.putString("use_app_name", appName);
                    }

                    // The optional keys are all added before this single log call, so a bundle may
                    // hold only some of them.
                    mAnalytics.logEvent(name, eventParams);
                }
            }
        });
    }
    
    
    /**
     * 未送信キューのアプリ利用分析送信完了のリスナー
     */
    public interface SendRegisterAnalyticsCallback
    {
        /** アプリ利用分析完了時に実行される */
        void onFinish();
    }
}
