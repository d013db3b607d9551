/*
 * Supplies the app-specific content for the active tutorial. getTutorialKey maps a numeric
 * tutorial id to a key. The other methods add tutorial tasks, return analytics screen names, or
 * build task groups from a task list and an optional selector of follow-up tutorial identifiers.
 * createOfFreePlanLogin is the only builder that fills its group: it makes one task and attaches
 * two per-view callbacks, one that highlights the free plan button and one that marks the tutorial
 * context available. The bookshelf builders return groups with no tasks and a null third argument.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial;

import android.graphics.RectF;

import com.ixvano.dmagazine.activetutorial.ActiveTutorialKey;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySingleSubHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

public class CyActiveTutorialTaskGroupFactoryAppDiff {

    /** @brief チュートリアルキーの取得 */
    ActiveTutorialKey getTutorialKey(int aActiveTutorialId) {
        // Any id other than 0 or 1 falls through to the H00 default; for example 1 gives H03 and 5
        // gives H00.
        ActiveTutorialKey result = ActiveTutorialKey.H00;
        switch (aActiveTutorialId) {
            case 0:
                result = ActiveTutorialKey.H02;
                break;
            case 1:
                result = ActiveTutorialKey.H03;
                break;
        }
        return result;
    }
    /** @brief 【スター】チュートリアル-雑誌が選択 */
    void addTasksStarUpHowToBasicUsing(final List<CyActiveTutorialTask> ioTaskCandidateArray) {
        // 基本の使い方
        ioTaskCandidateArray.add(
                new CyActiveTutorialTask(
                        "基本の使い方",
                        "「おすすめ」や「さがす」で読みたい雑誌や記事を見つけてください。<br>読んだ履歴は「マイページ」で確認できます。",
                        AnalyticsScreenName.H02_AT11
                )
        );
    }
    /** @brief 【スター】雑誌が選択後-読むボタン */
    AnalyticsScreenName getScreenNameStarUpBrowsing1() {
        return AnalyticsScreenName.H02_AT12; // 読むボタンのチュートリアル
    }
    /** @brief 【スター】雑誌が選択後-紙面 */
    AnalyticsScreenName getScreenNameStarUpBrowsing2() {
        return AnalyticsScreenName.H02_AT13; // 紙面のチュートリアル
    }
    /**
     * @brief フリープランが有効の時に対象のタスクグループを生成する（ログイン直後）
     * @param refTutorialIdentifier チュートリアル識別子
     * @return 構築されたタスクグループ
     */
    CyActiveTutorialTaskGroup createOfFreePlanLogin(
            final CyActiveTutorialIdentifier refTutorialIdentifier,
            final CyActiveTutorialTaskGroupFactory refActiveTutorialTaskGroupFactory
    ) {
        // This list ends up holding the single ticket task, and the same list is passed into the
        // returned group.
        List<CyActiveTutorialTask> outTaskCandidateArray = new ArrayList<>();

        final CyActiveTutorialTask.CyActiveTutorialProcessOfCySingleSubHeaderView dProcessOfCySingleSubHeaderView =
                new CyActiveTutorialTask.CyActiveTutorialProcessOfCySingleSubHeaderView() {
                    @Override
                    public boolean onProcess(
                            final CyActiveTutorialContext refCyActiveTutorialContext,
                            final CySingleSubHeaderView refCySingleSubHeaderView,
                            final float aCenterX,
                            final float aCenterY
                    ) {
                        // When the free plan button is disabled, the callback returns false and
                        // leaves the context untouched; otherwise it returns true.
                        if (!refCySingleSubHeaderView.isEnableFreePlanButton()) {
                            return false;
                        }
                        RectF dRect = refCySingleSubHeaderView.getFreePlanButtonRect(
                                aCenterX,
                                aCenterY
                        );
                        // A null rectangle leaves the current red highlight unchanged, yet the
                        // callback still returns true because the button itself is enabled.
                        if (dRect != null) {
                            refCyActiveTutorialContext.setTutorialRedRectWithBottomFix(dRect);
                        }
                        return true;
                    }
                };
        final CyActiveTutorialTask.CyActiveTutorialProcessOfCyDrumCanvas dProcessOfCyDrumCanvas =
                new CyActiveTutorialTask.CyActiveTutorialProcessOfCyDrumCanvas() {
                    @Override
                    public boolean onProcess(
                            final CyActiveTutorialContext refCyActiveTutorialContext,
                            final CyDrumCanvas refCyDrumCanvas,
                            final float aCenterX,
                            final float aCenterY
                    ) {
                        // The context is switched to available only once the drum canvas reports
                        // it is ready for the home tutorial; the callback returns true either way.
                        if (refCyDrumCanvas.isReadyForTutorialForHome()) {

                            refCyActiveTutorialContext.changeToAvailable();

                        }
                        return true;
                    }
                };

        // チケットで読む
        CyActiveTutorialTask dTask = new CyActiveTutorialTask(
                "チケットで読む",
                "サク読みチケットを利用して記事を読めます。チケットは毎週配布されます。",
                AnalyticsScreenName.H03_AT11
        );
        // Only the sub-header callback is specific to this task; the drum callback is attached to
        // every task by the loop below.
        dTask.setProcessOfCySingleSubHeaderView(dProcessOfCySingleSubHeaderView);
        outTaskCandidateArray.add(dTask);

        // This loop runs after all tasks are added, so any task inserted into the list above also
        // receives the drum callback.
        for (CyActiveTutorialTask dInTask : outTaskCandidateArray) {
            dInTask.setProcessOfCyDrumCanvas(dProcessOfCyDrumCanvas);
        }

        return new CyActiveTutorialTaskGroup(
                refTutorialIdentifier,
                outTaskCandidateArray,
                (final CySceneCanvas refCyCurrentSceneCanvas) -> {
                    // The selector returns Collections.emptyList(), an immutable list, when the
                    // scene shows the more list or has column nodes disabled, so no follow-up
                    // tutorial is offered there.
                    List<CyActiveTutorialIdentifier> outTargetIdArray = Collections.emptyList();
                    if (refCyCurrentSceneCanvas.isMoreList() || !refCyCurrentSceneCanvas.isEnableColumnNode()) {
                        return outTargetIdArray;
                    }
                    outTargetIdArray = new ArrayList<>();
                    // Ids 0 and 2 are checked in that order, so the result holds zero, one or two
                    // identifiers; for example, if only tutorial 2 still needs showing, the list
                    // holds just the identifier for 2.
                    if (CyActiveTutorialFacade.getInstance().needsTutorial(0)) {
                        outTargetIdArray.add(refActiveTutorialTaskGroupFactory.createIdentifier(0));
                    }
                    if (CyActiveTutorialFacade.getInstance().needsTutorial(2)) {
                        outTargetIdArray.add(refActiveTutorialTaskGroupFactory.createIdentifier(2));
                    }
                    return outTargetIdArray;
                }
        );
    }// createOfFreePlanLogin()
    /**
     * @brief マイ本棚の対象タスクグループを生成
     */
    CyActiveTutorialTaskGroup createOfMyBookshelfOwned(
            final CyActiveTutorialIdentifier refTutorialIdentifier,
            final CyActiveTutorialTaskGroupFactory refActiveTutorialTaskGroupFactory
    ) {
        // The group is built with an empty task list and null as the third argument, so the
        // factory parameter goes unused here; the next three builders follow the same pattern.
        List<CyActiveTutorialTask> outTaskCandidateArray = new ArrayList<>();
        // do nothing
        return new CyActiveTutorialTaskGroup(
                refTutorialIdentifier,
                outTaskCandidateArray,
                null
        );
    }
    /**
     * @brief マイ本棚詳細-所有本棚の対象タスクグループを生成
     */
    CyActiveTutorialTaskGroup createOfMyBookshelfOwnedBookshelf(
            final CyActiveTutorialIdentifier refTutorialIdentifier,
            final CyActiveTutorialTaskGroupFactory refActiveTutorialTaskGroupFactory
    ) {
        List<CyActiveTutorialTask> outTaskCandidateArray = new ArrayList<>();
        // do nothing
        return new CyActiveTutorialTaskGroup(
                refTutorialIdentifier,
                outTaskCandidateArray,
                null
        );
    }
    /**
     * @brief 本棚の対象タスクグループを生成
     */
    CyActiveTutorialTaskGroup createOfBookshelf(
            final CyActiveTutorialIdentifier refTutorialIdentifier,
            final CyActiveTutorialTaskGroupFactory refActiveTutorialTaskGroupFactory
    ) {
        List<CyActiveTutorialTask> outTaskCandidateArray = new ArrayList<>();
        // do nothing
        return new CyActiveTutorialTaskGroup(
                refTutorialIdentifier,
                outTaskCandidateArray,
                null
        );
    }
    /**
     * @brief 本棚のくくり解除の対象タスクグループを生成
     */
    CyActiveTutorialTaskGroup createOfBookshelfSelect(
            final CyActiveTutorialIdentifier refTutorialIdentifier,
            final CyActiveTutorialTaskGroupFactory refActiveTutorialTaskGroupFactory
    ) {
        List<CyActiveTutorialTask> outTaskCandidateArray = new ArrayList<>();
        // do nothing
        return new CyActiveTutorialTaskGroup(
                refTutorialIdentifier,
                outTaskCandidateArray,
                null
        );
    }
    /** @brief 所有本棚向けの処理設定（処理なし） */
    void setProcessBookshelfFromOwned(CyActiveTutorialTask refActiveTutorialTask) {
    }

}// class
