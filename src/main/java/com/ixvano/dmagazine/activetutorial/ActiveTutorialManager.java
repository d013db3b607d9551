/*
 * Entry point for active tutorials: it keeps per-screen "shown" flags as nested JSON in
 * Configuration, and turns a 1-indexed list of page descriptions into ActiveTutorialItems grouped
 * inside an ActiveTutorialSequence. showActiveTutorial builds each page's overlay view and dialog,
 * splits pages into groups at entries marked "next_item_exist", numbers pages within each group,
 * and then starts the sequence with this singleton as its finish listener. The showing flag is
 * true from just before start until onSequenceFinished, which also calls and drops the one-shot
 * finish listener. The status helpers are static and need no instance.
 */
package com.ixvano.dmagazine.activetutorial;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

/*
 * Facade for the entire work of active tutorial.
 * (アクティブチュートリアルの全ての作業の窓口)
 */
public class ActiveTutorialManager
        implements ActiveTutorialSequence.SequenceFinishListener {

    /* マスク色 */
    public static final String MASK_COLOR_CODE = "#99000000";
    /* スポットライトフレーム色 */
    public static final String SPOTLIGHT_FRAME_COLOR_CODE = "#FFFF0000";
    /* スポットライトフレーム幅 */
    public static final float SPOTLIGHT_FRAME_WIDTH =
            DeviceUtility.convertDp2Px(2.5f, ContextUtility.getContext());
    /* スポットライトフレーム角丸半径 */
    public static final float SPOTLIGHT_FRAME_RADIUS =
            DeviceUtility.convertDp2Px(5f, ContextUtility.getContext());
    /* スポットライト枠とコンテンツの間隔 */
    public static final float SPOTLIGHT_PADDING =
            DeviceUtility.convertDp2Px(5f, ContextUtility.getContext());

    /* メンバ変数 */
    // インスタンス
    private static ActiveTutorialManager sInstance = new ActiveTutorialManager();
    // チュートリアル終了イベントを通知するためのリスナー
    private ActiveTutorialFinishListener mListener;
    // 現在チュートリアル実行中かどうか
    private boolean mIsActiveTutorialShowing = false;

    /** コンストラクタ */
    private ActiveTutorialManager() {
    }

    /** 自身のインスタンスを取得する */
    public static ActiveTutorialManager getInstance() {
        // The single instance is created eagerly when the class loads, so every caller shares one
        // showing flag and one finish listener.
        return sInstance;
    }

    /**
     * ActiveTutorial を表示したかを取得する.
     *
     * @param type  ActiveTutorialType
     * @param key   ActiveTutorialKey
     * @return  実行済みの場合はtrue
     */
    public static boolean isShownActiveTutorial(final ActiveTutorialType type, final ActiveTutorialKey key) {
        // A null type or key gives false; otherwise this delegates with the key's string value, so
        // both overloads read the same stored entries.
        Timber.v("called. type=%s, key=%s", type, key);
        boolean ret = false;
        if (type == null || key == null) {
            Timber.d("return false (Parameter error)");
            return ret;
        }
        return isShownActiveTutorial(type, key.getValue());
    }

    /**
     * ActiveTutorial を表示したかを取得する.
     *
     * @param type  ActiveTutorialType
     * @param key   キー文字列
     * @return  実行済みの場合はtrue
     */
    public static boolean isShownActiveTutorial(final ActiveTutorialType type, final String key) {
        Timber.d("called. type=%s, key=%s", type, key);
        boolean ret = false;
        // A null type, or a null or empty key, returns false without reading storage.
        if (type == null || StringUtility.isNullOrEmpty(key)) {
            Timber.d("return false (Parameter error)");
            return ret;
        }

        // 大区分毎のActiveTutorial実行状態Mapを取得
        String typeMapStr = (String) Configuration.get(ConfigurationKey.ACTIVE_TUTORIAL_STATUS);
        Timber.d("typeMapStr=%s", typeMapStr);

        // The stored form is a JSON object keyed by type value whose values map key strings to
        // booleans, for example {"0":{"H00":true}}; an empty or missing string leaves typeMap
        // null.
        Map<String, Map<String, Boolean>> typeMap = null;
        if (!StringUtility.isNullOrEmpty(typeMapStr)) {
            try {
                // The raw cast assumes the parsed values are nested maps of booleans; an
                // IOException is logged and leaves typeMap null.
                typeMap = (Map) JsonUtility.parseJsonMap(typeMapStr, Map.class);
            } catch (IOException e) {
                Timber.w(e, "Parse error.");
            }
        }

        // パースエラーの場合もFalseを返す
        if (typeMap == null) {
            // A parse error and an absent stored string both report the tutorial as not shown.
            Timber.d("return %s", ret);
            return ret;
        }

        // 小区分毎のActiveTutorial実行状態Mapを取得
        Map<String, Boolean> statusMap = typeMap.get(type.getValue());
        if (statusMap != null) {
            Boolean readFlg = statusMap.get(key);
            if (readFlg != null) {
                ret = readFlg;
            }
        }

        Timber.d("return %s", ret);
        return ret;
    }

    /**
     * ActiveTutorial の実行状態を保存する.
     *
     * @param type  ActiveTutorialType
     * @param key   ActiveTutorialKey
     * @param isShown 実行済みの場合はtrue
     */
    public static void saveActiveTutorialStatus(final ActiveTutorialType type, final ActiveTutorialKey key, final boolean isShown) {
        // Null arguments return without saving; otherwise this delegates with the key's string
        // value.
        Timber.v("called. type=%s, key=%s, hasRead=%s", type, key, isShown);
        if (type == null || key == null) {
            Timber.d("Parameter error");
            return;
        }

        saveActiveTutorialStatus(type, key.getValue(), isShown);
    }

    /**
     * ActiveTutorial の実行状態を保存する.
     *
     * @param type  ActiveTutorialType
     * @param key   キー文字列
     * @param isShown 実行済みの場合はtrue
     */
    public static void saveActiveTutorialStatus(final ActiveTutorialType type, final String key, final boolean isShown) {
        Timber.d("called. type=%s, key=%s, hasRead=%s", type, key, isShown);
        // A null type, or a null or empty key, returns without touching storage.
        if (type == null || StringUtility.isNullOrEmpty(key)) {
            Timber.d("Parameter error");
            return;
        }

        // 大区分毎のActiveTutorial実行状態Mapを取得
        String typeMapStr = (String) Configuration.get(ConfigurationKey.ACTIVE_TUTORIAL_STATUS);
        Map<String, Map<String, Boolean>> typeMap = null;
        // Only a null stored string starts a fresh map; a non-null string is parsed, and a parse
        // failure leaves typeMap null.
        if (typeMapStr != null) {
            try {
                typeMap = (Map) JsonUtility.parseJsonMap(typeMapStr, Map.class);
            } catch (IOException e) {
                Timber.w("Parse error.");
                // パースエラーの場合は新しくインスタンスを作成するので何もしない
            }
        } else {
            typeMap = new HashMap<>();
        }

        // 小区分毎のActiveTutorial実行状態Mapを取得
        Map<String, Boolean> statusMap = null;
        // typeMap can be null here only after a parse failure; a new map is then created below, so
        // the stored flags of every type are replaced by this single entry.
        if (typeMap != null) {
            statusMap = typeMap.get(type.getValue());
        }
        if (statusMap == null) {
            statusMap = new HashMap<>();
        }

        //保存
        statusMap.put(key, isShown);
        if (typeMap == null) {
            typeMap = new HashMap<>();
        }
        typeMap.put(type.getValue(), statusMap);

        // The whole nested map is serialized back and replaces the previously stored string.
        String jsonStr = JsonUtility.serializeJson(typeMap);
        Timber.d("jsonStr=%s", jsonStr);
        Configuration.put(ConfigurationKey.ACTIVE_TUTORIAL_STATUS, jsonStr);
    }

    /**
     * Viewの位置とサイズを取得する.
     *
     * @param view  View
     * @return Rect
     */
    public static Rect getViewRect(final View view) {
        // A null view returns null; otherwise the bounds come from ViewTarget.
        if (view == null) {
            return null;
        }
        Timber.v("called. view=%s", view);
        return new ViewTarget(view).getBounds();
    }

    /**
     * The listener is held until the next onSequenceFinished, which calls it once and then clears
     * it.
     */
    public void setActiveTutorialFinishListener(ActiveTutorialFinishListener listener) {
        this.mListener = listener;
    }

    /** チュートリアルを開始する */
    public void showActiveTutorial(FragmentActivity activity,
                                   ActiveTutorialType activeTutorialType,
                                   SparseArray<Map<String, Object>> infoList) {
        Timber.d("called. activity=%s, type=%s, info=%s", activity, activeTutorialType, infoList);
        // A missing or finishing activity, or an empty list, starts nothing and leaves the showing
        // flag unchanged.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // infoListが空の場合は何もしない
        if (infoList == null || infoList.size() < 1) {
            return;
        }
        ActiveTutorialSequence sequence = new ActiveTutorialSequence(activity);

        // currentItemPageNo counts pages within the current group and totalPageNo is that group's
        // page count; the first group starts at key 1.
        int currentItemPageNo = 0;
        int totalPageNo = getNextItemEndPageNo(infoList, 1);
        // i only advances inside get(++i), so entries are read by keys 1 through size(); the loop
        // assumes the keys are contiguous from 1.
        for (int i = 0; i < infoList.size();) {
            currentItemPageNo++;

            Map<String, Object> infoMap = infoList.get(++i);
            ActiveTutorialDetailKey key = (ActiveTutorialDetailKey) infoMap.get("key");
            // The "spotlight" entry supplies targets only when it implements
            // CreateSpotLightListCallBack; any other value, or none, gives a zero-size target
            // rect.
            final Object obj = infoMap.get("spotlight");

            final ActiveTutorialManager.CreateSpotLightListCallBack callBack;
            if (obj instanceof ActiveTutorialManager.CreateSpotLightListCallBack) {
                callBack = (ActiveTutorialManager.CreateSpotLightListCallBack) obj;

            } else {
                callBack = null;
            }

            /* 生成 ActiveTutorialView */
            boolean showSwipeTutorial = (key == ActiveTutorialDetailKey.R00_1
                    || key == ActiveTutorialDetailKey.R03_1);
            // showSwipeTutorial is true only for R00_1 and R03_1. With a callback, the view
            // re-reads its spotlight rects on every draw; without one, it keeps the empty rect.
            ActiveTutorialView view;
            if (callBack == null) {
                view = new ActiveTutorialView.Builder(activity)
                        .setTarget(new Rect(0, 0, 0, 0))
                        .setShowSwipeTutorial(showSwipeTutorial)
                        .build();
            } else {
                view = new ActiveTutorialView.Builder(activity)
                        .setTargetList(callBack)
                        .setShowSwipeTutorial(showSwipeTutorial)
                        .build();
            }
            /* 次のアイテムの開始時はページ番号をリセット */
            boolean nextItem = "next_item_exist".equals(infoMap.get("next_item"));
            // An entry marked "next_item_exist" starts a new group: pages queued so far are pushed
            // as one group, and this page becomes page 1 of the next. For example, five entries
            // with the marker on key 3 are numbered 1/2, 2/2, then 1/3, 2/3, 3/3.
            if (nextItem) {
                sequence.updateSequenceQueueItem();
                totalPageNo = getNextItemEndPageNo(infoList, i);
                currentItemPageNo = 1;
            }

            // The detail key is passed to the dialog and also chooses where the dialog is placed.
            ActiveTutorialDialogFragment.DialogPosition dialogPosition
                    = ActiveTutorialDialogFragment.DialogPosition.getDialogPositionWithDetailKey(key);
            /* 生成 ActiveTutorialDialogFragment */
            ActiveTutorialDialogFragment dialogFragment
                    = ActiveTutorialDialogFragment.newInstance(
                    activeTutorialType,
                    currentItemPageNo,
                    totalPageNo,
                    key,
                    dialogPosition);
            /* チュートリアルアイテム */
            ActiveTutorialItem item = new ActiveTutorialItem(view, dialogFragment);
            /* 配列追加 */
            sequence.addSequenceItem(item);
        }

        // This pushes the last group; afterwards every item sits in the queue of groups and the
        // current queue is empty.
        sequence.updateSequenceQueueItem();
        sequence.setSequenceFinishListener(this);
        // チュートリアル実行状態を設定
        this.mIsActiveTutorialShowing = true;
        // The flag is set before start because start can finish synchronously. On a phone in
        // landscape the queues are cleared, so onSequenceFinished resets the flag at once.
        sequence.start();
    }

    /**
     * チュートリアルのページ単位の次のItemの最後のページNoを取得する.
     */
    private int getNextItemEndPageNo(SparseArray<Map<String, Object>> infoList, int currentIndex) {

        // Counts the page at currentIndex plus each following key up to size(), stopping at the
        // next "next_item_exist" marker, which belongs to the following group. With size 5 and the
        // marker on key 3, currentIndex 1 gives 2 and currentIndex 3 gives 3; a missing key is
        // counted as a page.
        int nextItemEndPageNo = 1;

        for (int i = currentIndex + 1; i < infoList.size() + 1; i++) {
            Map<String, Object> map = infoList.get(i);
            if (map != null && "next_item_exist".equals(map.get("next_item"))) {
                break;
            }
            nextItemEndPageNo++;
        }

        return nextItemEndPageNo;
    }

    @Override
    public void onSequenceFinished() {
        // チュートリアル実行状態を変更
        this.mIsActiveTutorialShowing = false;
        // The listener fires at most once per registration and is then cleared, so a later
        // sequence notifies only a newly set listener.
        if (this.mListener != null) {
            this.mListener.onActiveTutorialFinished();
            this.mListener = null;
        }
    }

    /**
     * チュートリアルの実行状態を取得する.
     * @return  実行状態(trueの場合は実行中)
     */
    public boolean isActiveTutorialShowing() {
        // True from just before a sequence starts until onSequenceFinished runs.
        return mIsActiveTutorialShowing;
    }

    /** リスナー */
    // チュートリアル終了イベントリスナー
    public interface ActiveTutorialFinishListener {
        void onActiveTutorialFinished();
    }

    /**
     * Supplies the rects to spotlight; ActiveTutorialView calls it when built and again on every
     * draw, skipping null rects.
     */
    public interface CreateSpotLightListCallBack {
        List<Rect> getSpotLightList();
    }
}
