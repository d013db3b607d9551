package com.ixvano.dmagazine.cyclone.application.activetutorial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.cyclone.UI.Footer.CyFooterView;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListTabCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyMyBookListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.CyMyBookRowCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySingleSubHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Parts.CyMyBookSceneTypeButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * チュートリアル処理仕様をひとまとめにしたグループを表します。<br/>
 * <p>
 * ひとつのアクティブチュートリアルは複数のチュートリアルタスクで構成されるため、ワークフローを管理します。
 * <ul>
 * <li>管理するタスクの順次実行を実現します。（次のタスクへの移動）</li>
 * <li>管理しているアクティブチュートリアル識別子に加え、現在の画面から取得される追加のスキップ可能なアクティブチュートリアル識別子を返します。</li>
 * <li>各ビューの処理を現在のタスクへ委譲します。</li>
 * </ul>
 * </p>
 */
public class CyActiveTutorialTaskGroup {

    /**
     * 都度追加される、スキップ可能アクティブチュートリアル識別子を取得するための実装です。
     */
    public interface CyActiveTutorialSkipAdditionalIdentifierGetter {
        /**
         * 追加のスキップ可能アクティブチュートリアル識別子を返します。
         *
         * @param currentScene 現在の画面
         * @return 追加のスキップ可能アクティブチュートリアル識別子の一覧
         */
        @NonNull
        List<CyActiveTutorialIdentifier> get(@Nullable CySceneCanvas currentScene);
    }

    /** アクティブチュートリアルのグループを識別するための識別子です。 */
    private final CyActiveTutorialIdentifier mIdentifier;
    /** このグループで提供するアクティブチュートリアルタスク一覧です。 */
    private final List<CyActiveTutorialTask> mTasks;
    /** 都度追加される、スキップ可能アクティブチュートリアル識別子を取得するための実装です。 */
    private final CyActiveTutorialSkipAdditionalIdentifierGetter mSkipIdentifierGetter;
    /** アクティブチュートリアルのタスクワークフロー内にて、現在位置する作業インデックスです。 */
    private int mCurrentIndex;

    /**
     * コンストラクタ
     *
     * @param identifier このグループを識別する値
     * @param tasks グループに属するタスク
     * @param skipIdentifierGetter 追加のスキップ可能アクティブチュートリアル識別子を取得する実装
     */
    public CyActiveTutorialTaskGroup(@NonNull CyActiveTutorialIdentifier identifier,
                                     @NonNull List<CyActiveTutorialTask> tasks,
                                     @Nullable CyActiveTutorialSkipAdditionalIdentifierGetter skipIdentifierGetter) {
        mIdentifier = identifier;
        // This is a read-only view of the caller's list, not a copy, so later changes the caller
        // makes to that list still change mTasks. An empty list means existsTask is false from the
        // start.
        mTasks = Collections.unmodifiableList(tasks);
        mSkipIdentifierGetter = skipIdentifierGetter;
        // The workflow always starts at the first task, and nothing here moves the index back.
        mCurrentIndex = 0;
    }

    /**
     * 現在のタスクに基づき、表示中のダイアログ群へテキストを反映します。
     */
    public void updateDisplayedText(CyActiveTutorialContext context) {
        CyActiveTutorialTask task = getCurrentTask();
        // After the last task nothing is updated, and the dialog is left as it was.
        if (task == null) {
            return;
        }
        task.updateDisplayedText(context);
        // The zero-based index and the task count are passed as they are. For example, the second
        // of 3 tasks gives (1, 3). Turning that into page text is left to the context.
        context.setDialogPageText(mCurrentIndex, mTasks.size());
        // The dialog is refreshed only after the title, explain text and page text are all set, so
        // it shows one consistent step.
        context.refreshDialog();
    }

    /**
     * タスクワークフロー内にて、次の作業へ移動します。
     */
    public void progressToNextTask() {
        // The index is capped at size + 1, so repeated calls past the end stop growing it. With 3
        // tasks it goes 0, 1, 2, 3, 4, 4. Every value from 3 up gives no current task.
        mCurrentIndex = Math.min(mTasks.size() + 1, mCurrentIndex + 1);
    }

    /**
     * このグループで、及び表示中のビューから読み取られた、スキップ可能と判定されたチュートリアルの識別子一覧を返します。
     *
     * @param currentScene 現在の画面
     * @param includeAdditional 追加のスキップ可能アクティブチュートリアル識別子を含めるか
     * @return このグループで、及び表示中のビューから読み取られた、スキップ可能と判定された識別子一覧
     */
    @NonNull
    public List<CyActiveTutorialIdentifier> getSkipActiveTutorialIdentifiers(@Nullable CySceneCanvas currentScene, boolean includeAdditional) {
        List<CyActiveTutorialIdentifier> identifiers = new ArrayList<>();
        // The group's own identifier always comes first, even when includeAdditional is false or
        // no getter was given.
        identifiers.add(mIdentifier);
        if (mSkipIdentifierGetter != null && includeAdditional) {
            // The getter's result is copied, so later changes to its list do not reach the
            // returned one. Duplicates of mIdentifier are not removed.
            identifiers.addAll(new ArrayList<>(mSkipIdentifierGetter.get(currentScene)));
        }
        return identifiers;
    }

    /**
     * 現在処理すべきタスクが、ワークフローの終端を越えて存在しないか判断します。
     *
     * @return 現在処理すべきタスクが存在すれば true
     */
    public boolean existsTask() {
        // Returns false once the index has reached the task count, and always false for an empty
        // task list.
        return getCurrentTask() != null;
    }

    /**
     * 現在の処理中タスクが持つスクリーンをトラッキングします。
     */
    public void sendCurrentAnalytics(CyActiveTutorialContext context) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return;
        }
        task.sendCurrentAnalytics(context);
    }

    /**
     * このチュートリアルグループを完了します。
     */
    public void finish(CyActiveTutorialContext context) {
        // Only this group's identifier is saved. The additional skip identifiers are not saved,
        // and the task index is left unchanged.
        context.saveActiveTutorialStatus(mIdentifier);
    }

    // region ビュー群の処理委譲
    /**
     * {@link com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyDrumCanvas canvas, float positionX, float positionY) {
        // Once the workflow has passed its last task, every view reports no target.
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, canvas, positionX, positionY);
    }

    /**
     * {@link com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyDrumRowCanvas canvas, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, canvas, positionX, positionY);
    }

    /**
     * {@link CyMyBookRowCanvas} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyMyBookRowCanvas canvas, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, canvas, positionX, positionY);
    }

    /**
     * {@link com.ixvano.dmagazine.cyclone.UI.Footer.CyFooterView} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param view 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyFooterView view, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, view, positionX, positionY);
    }

    /**
     * {@link CyListColumnNode} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param node 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyListColumnNode node, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, node, positionX, positionY);
    }

    /**
     * {@link CyListTabCanvas} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyListTabCanvas canvas, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, canvas, positionX, positionY);
    }

    /**
     * {@link CySingleSubHeaderView} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param view 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CySingleSubHeaderView view, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, view, positionX, positionY);
    }

    /**
     * {@link CyMyBookSceneTypeButton} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param button 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyMyBookSceneTypeButton button, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, button, positionX, positionY);
    }

    /**
     * {@link CyMyBookListCanvas} 上のチュートリアル対象が指定座標上に存在するかを現在実行中のタスクへ委譲します。
     *
     * @param context 判定に必要な情報を保持したコンテキストです。
     * @param canvas 判定対象のビューです。
     * @param positionX タッチ座標の X座標（ビュー左端が基準）です。
     * @param positionY タッチ座標の Y座標（ビュー上端が基準）です。
     * @return 指定座標上にチュートリアル対象が存在するか否かです。現在のタスクがなければ false
     */
    public boolean processOn(@NonNull CyActiveTutorialContext context, @NonNull CyMyBookListCanvas canvas, float positionX, float positionY) {
        CyActiveTutorialTask task = getCurrentTask();
        if (task == null) {
            return false;
        }
        return task.processOn(context, canvas, positionX, positionY);
    }
    // endregion

    /**
     * 現在のタスクを取得します。
     *
     * @return 現在のタスク。インデックスが範囲外なら null
     */
    @Nullable
    private CyActiveTutorialTask getCurrentTask() {
        // Both bounds are checked. In this class the index starts at 0 and only grows, so the
        // upper bound is what ends the workflow.
        return mCurrentIndex < 0 || mTasks.size() <= mCurrentIndex
                ? null
                : mTasks.get(mCurrentIndex);
    }
}
