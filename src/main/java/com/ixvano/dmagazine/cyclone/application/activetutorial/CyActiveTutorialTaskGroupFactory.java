/*
 * Builds the active-tutorial identifiers and task groups for ids 0 to 9. Each group is an ordered
 * list of tasks plus an optional function that picks the tutorials to run next. createGroup
 * dispatches on the id and resolves the identifier through createIdentifier, which caches
 * identifiers per id so repeated calls return the same instance. Some groups are built here and
 * others are handed to CyActiveTutorialTaskGroupFactoryAppDiff, which receives this factory back.
 * Each task carries a title, a message and an analytics screen name. Its callbacks take a context,
 * a view and coordinates, then mark a highlight rectangle or switch the tutorial to available once
 * the view reports it is ready.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial;

import android.graphics.RectF;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialKey;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialType;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

/**
 * アクティブチュートリアルのタスクグループを作成するクラス
 */
public class CyActiveTutorialTaskGroupFactory {
    /**
     * Holds the per-app differences. Ids 0 and 1 take their tutorial keys from it, and groups 1,
     * 4, 7, 8 and 9 are built by it, so this object has to be set before any create call.
     */
    private CyActiveTutorialTaskGroupFactoryAppDiff mAppDiff = new CyActiveTutorialTaskGroupFactoryAppDiff();

    /**
     * Maps a tutorial id to the identifier already created for it. Only non-null identifiers are
     * stored, so the map never holds more than the ten known ids.
     */
    private final Map<Integer, CyActiveTutorialIdentifier> mCache;
    /**
     * Fixed at construction. It chooses the comic or non-comic title, message or string resource
     * in every group built below.
     */
    private final boolean mIsComic;

    /**
     * コンストラクタ
     *
     * @param isComic コミック向けの場合は true を、それ以外は false
     */
    public CyActiveTutorialTaskGroupFactory(final boolean isComic) {
        mIsComic = isComic;
        mCache = new HashMap<>();
    }

    /**
     * 指定された ID のチュートリアルの識別子を生成する。
     *
     * @param id チュートリアルの ID
     * @return 指定された ID のチュートリアルの識別子（CyActiveTutorialIdentifier）。存在しない ID が指定された場合は null
     */
    public CyActiveTutorialIdentifier createIdentifier(final int id) {
        // A cache hit returns the stored instance, so callers comparing identifiers from separate
        // calls for the same id see the same object.
        CyActiveTutorialIdentifier result = mCache.get(id);
        if (result != null) {
            return result;
        }

        // Ids 0 to 9 each map to one tutorial type and key. Ids 0 and 1 ask mAppDiff for their
        // key, and the rest use fixed keys. Any other id, such as -1 or 10, leaves the result
        // null.
        switch (id) {
            case 0: {
                // The key is looked up only on the first request for the id. The identifier built
                // from it is then cached, so any later change in what mAppDiff would return does
                // not reach callers.
                final ActiveTutorialKey key = mAppDiff.getTutorialKey(id);
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.HOME, key);
                break;
            }
            case 1: {
                final ActiveTutorialKey key = mAppDiff.getTutorialKey(id);
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELF, key);
                break;
            }
            case 2:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.HOME, ActiveTutorialKey.H01);
                break;
            case 3:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELF, ActiveTutorialKey.S00);
                break;
            case 4:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELF, ActiveTutorialKey.S01);
                break;
            case 5:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELF, ActiveTutorialKey.S03);
                break;
            case 6:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELF, ActiveTutorialKey.S02);
                break;
            case 7:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELF, ActiveTutorialKey.S04);
                break;
            case 8:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELFMANAGEMENT, ActiveTutorialKey.B00);
                break;
            case 9:
                result = new CyActiveTutorialIdentifier(ActiveTutorialType.BOOKSHELFMANAGEMENT, ActiveTutorialKey.B01);
                break;
            // An unknown id falls through with a null result. That result is not cached, so the
            // switch is evaluated again on every later request for the same id.
            default:
                // do nothing
                break;
        }

        // Only non-null results are cached. This keeps the map free of null entries, which the
        // lookup at the top could not tell apart from a missing id.
        if (result != null) {
            mCache.put(id, result);
        }
        return result;
    }

    /**
     * 指定された ID のチュートリアルの実体のタスクグループオブジェクトを生成する。
     *
     * @param id チュートリアルの ID
     * @return 生成したタスクグループオブジェクト（CyActiveTutorialTaskGroup）。存在しない ID が指定された場合は null
     */
    public CyActiveTutorialTaskGroup createGroup(final int id) {
        // A new group and new task lists are built on every call, while the identifier inside them
        // comes from the cache. The ids here match the cases in createIdentifier, so a known id
        // always gets a non-null identifier.
        switch (id) {
            case 0:
                return createOfStartup(createIdentifier(id));
            case 1:
                // For the groups mAppDiff builds, the factory passes itself along. This lets
                // mAppDiff reach back into this factory during construction.
                return mAppDiff.createOfFreePlanLogin(createIdentifier(id), this);
            case 2:
                return createOfLogin(createIdentifier(id));
            case 3:
                return createOfMyBookshelf(createIdentifier(id));
            case 4:
                return mAppDiff.createOfMyBookshelfOwned(createIdentifier(id), this);
            case 5:
                return createOfMyBookshelfHistory(createIdentifier(id));
            case 6:
                return createOfMyBookshelfFavorite(createIdentifier(id));
            case 7:
                return mAppDiff.createOfMyBookshelfOwnedBookshelf(createIdentifier(id), this);
            case 8:
                return mAppDiff.createOfBookshelf(createIdentifier(id), this);
            case 9:
                return mAppDiff.createOfBookshelfSelect(createIdentifier(id), this);
            default:
                return null;
        }
    }

    /**
     * Builds the group for id 0. It holds the app-specific usage tasks first, then the browsing
     * task and the cover-tap task. After that, every task gets the same home-availability and
     * footer handlers, and the group may hand over to tutorial 2.
     */
    private CyActiveTutorialTaskGroup createOfStartup(final CyActiveTutorialIdentifier identifier) {
        final List<CyActiveTutorialTask> tasks = new ArrayList<>();

        // 使い方のタスク（アプリごとの差分）
        mAppDiff.addTasksStarUpHowToBasicUsing(tasks);

        // One shared title serves both tasks built in this method, but not the tasks mAppDiff adds
        // above.
        final String title = (mIsComic ? "作品の閲覧" : "基本の使い方");

        // 一覧の閲覧
        {
            final String message
                    = (mIsComic
                    ? "縦に指を動かしてカテゴリーを変更、横に指を動かして作品の一覧を確認できます"
                    : "縦に指を動かしてカテゴリーを変更、横に指を動かして雑誌の一覧を確認できます。");
            final AnalyticsScreenName screenName = mAppDiff.getScreenNameStarUpBrowsing1();
            final CyActiveTutorialTask task = new CyActiveTutorialTask(title, message, screenName);
            // The same bottom-fixed highlight around the thumbnail at the given position is set up
            // for both drum rows and my-book rows. This lets the task point at whichever row type
            // is on screen.
            task.setProcessOfCyDrumRowCanvas((ctx, canvas, x, y) -> {
                ctx.setTutorialRedRectWithBottomFix(canvas.getThumbnailRect(x, y));
                return true;
            });
            task.setProcessOfCyMyBookRowCanvas((ctx, canvas, x, y) -> {
                ctx.setTutorialRedRectWithBottomFix(canvas.getThumbnailRect(x, y));
                return true;
            });
            tasks.add(task);
        }

        // 表紙画像をタップ
        {
            final AnalyticsScreenName screenName = mAppDiff.getScreenNameStarUpBrowsing2();
            final String message = (mIsComic
                    ? "表紙画像をタップすると、「作品」を読むことができます"
                    : "表紙画像をタップすると、「雑誌」を読むことができます。");
            final CyActiveTutorialTask task = new CyActiveTutorialTask(title, message, screenName);
            // Here the left thumbnail is highlighted with bottom-right placement, instead of the
            // bottom-fixed thumbnail rectangle used by the browsing task.
            task.setProcessOfCyDrumRowCanvas((ctx, canvas, x, y) -> {
                ctx.setTutorialRedRectWithBottomRight(canvas.getLeftThumbnailRect(x, y));
                return true;
            });
            task.setProcessOfCyMyBookRowCanvas((ctx, canvas, x, y) -> {
                ctx.setTutorialRedRectWithBottomRight(canvas.getLeftThumbnailRect(x, y));
                return true;
            });
            tasks.add(task);
        }

        // The tutorial is switched to available only once the drum canvas reports it is ready for
        // the home tutorial. Until then the callback does nothing, but it still returns true.
        final CyActiveTutorialTask.CyActiveTutorialProcessOfCyDrumCanvas processOfCyDrumCanvas = (ctx, canvas, x, y) -> {
            if (canvas.isReadyForTutorialForHome()) {
                ctx.changeToAvailable();
            }
            return true;
        };
        final CyActiveTutorialTask.CyActiveTutorialProcessOfCyFooterView processOfCyFooterView = (ctx, footerView, x, y) -> {
            final RectF rect = footerView.getTutorialTargetRect(x, y);
            ctx.setTutorialRedRectWithTopFix(rect);
            return true;
        };
        // This loop runs after all tasks are added, so the tasks from mAppDiff also get the
        // availability and footer handlers. Moving it above the task blocks would leave the later
        // tasks without them.
        for (final CyActiveTutorialTask task : tasks) {
            task.setProcessOfCyDrumCanvas(processOfCyDrumCanvas);
            task.setProcessOfCyFooterView(processOfCyFooterView);
        }

        // 次に実行するチュートリアルの識別子を返す
        return new CyActiveTutorialTaskGroup(identifier, tasks, (canvas) -> {
            // Tutorial 2 is proposed only when the canvas is not in the "more" list and the facade
            // singleton still reports tutorial 2 as needed. For example, if tutorial 2 is already
            // done, the list is empty and nothing follows.
            if (!canvas.isMoreList() && CyActiveTutorialFacade.getInstance().needsTutorial(2)) {
                return Arrays.asList(createIdentifier(2));
            } else {
                return Collections.emptyList();
            }
        });
    }

    /**
     * Builds the group for id 2 with four tasks in order. Two cover the check feature, one covers
     * the download feature and one covers other features. All four share a home-availability
     * handler and propose no follow-up tutorial.
     */
    private CyActiveTutorialTaskGroup createOfLogin(final CyActiveTutorialIdentifier identifier) {
        final List<CyActiveTutorialTask> tasks = new ArrayList<>();

        // チェック機能
        {
            final CyActiveTutorialTask.CyActiveTutorialProcessOfCyDrumRowCanvas processOfCyDrumRowCanvas = (ctx, canvas, x, y) -> {
                // getFunctionIconRect may return null, for instance when no icon sits at the
                // position. In that case no highlight is set, but the callback still returns true.
                final RectF rect = canvas.getFunctionIconRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithBottomRight(rect);
                }
                return true;
            };
            final CyActiveTutorialTask.CyActiveTutorialProcessOfCyMyBookRowCanvas processOfCyMyBookRowCanvas = (ctx, canvas, x, y) -> {
                final RectF rect = canvas.getFunctionIconRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithBottomRight(rect);
                }
                return true;
            };

            // The comic flag chooses a pair of string resources: the body text and a longer
            // read-more body, both given to the task as resource ids.
            final int bodyResId;
            final int readMoreBodyResId;
            if (mIsComic) {
                bodyResId = R.string.cy_active_tutorial_login_1_2b;
                readMoreBodyResId = R.string.cy_active_tutorial_login_1_2b_r;
            } else {
                bodyResId = R.string.cy_active_tutorial_login_1_2m;
                readMoreBodyResId = R.string.cy_active_tutorial_login_1_2m_r;
            }
            final CyActiveTutorialTask task = new CyActiveTutorialTask("チェック機能", bodyResId, readMoreBodyResId, AnalyticsScreenName.H01_AT11);
            task.setProcessOfCyDrumRowCanvas(processOfCyDrumRowCanvas);
            task.setProcessOfCyMyBookRowCanvas(processOfCyMyBookRowCanvas);
            tasks.add(task);
        }

        {
            final CyActiveTutorialTask.CyActiveTutorialProcessOfCyDrumRowCanvas processOfCyDrumRowCanvas = (ctx, canvas, x, y) -> {
                final RectF rect = canvas.getFunctionIconRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithBottomRight(rect);
                }
                return true;
            };
            final CyActiveTutorialTask.CyActiveTutorialProcessOfCyMyBookRowCanvas processOfCyMyBookRowCanvas = (ctx, canvas, x, y) -> {
                final RectF rect = canvas.getFunctionIconRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithBottomRight(rect);
                }
                return true;
            };

            // Unlike the first check task, this second task takes its body as a literal string and
            // has no read-more text.
            final String bodyText;
            if (mIsComic) {
                bodyText = "チェックリストは「マイ本棚」でも、サイトでも確認することができます";
            } else {
                bodyText = "チェックリストは「マイページ」で後から確認できます。";
            }
            final CyActiveTutorialTask task = new CyActiveTutorialTask("チェック機能", bodyText, AnalyticsScreenName.H01_AT12);
            task.setProcessOfCyDrumRowCanvas(processOfCyDrumRowCanvas);
            task.setProcessOfCyMyBookRowCanvas(processOfCyMyBookRowCanvas);
            tasks.add(task);
        }

        // ダウンロード機能
        {
            final int bodyResId;
            final int readMoreBodyResId;
            if (mIsComic) {
                bodyResId = R.string.cy_active_tutorial_login_2_1b;
                readMoreBodyResId = R.string.cy_active_tutorial_login_2_1b_r;
            } else {
                bodyResId = R.string.cy_active_tutorial_login_2_1m;
                readMoreBodyResId = R.string.cy_active_tutorial_login_2_1m_r;
            }

            // The download task uses the same null-guarded function-icon highlight as the two
            // check-feature tasks, built as separate lambda instances.
            final CyActiveTutorialTask.CyActiveTutorialProcessOfCyDrumRowCanvas processOfCyDrumRowCanvas = (ctx, canvas, x, y) -> {
                final RectF rect = canvas.getFunctionIconRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithBottomRight(rect);
                }
                return true;
            };
            final CyActiveTutorialTask.CyActiveTutorialProcessOfCyMyBookRowCanvas processOfCyMyBookRowCanvas = (ctx, canvas, x, y) -> {
                final RectF rect = canvas.getFunctionIconRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithBottomRight(rect);
                }
                return true;
            };

            final CyActiveTutorialTask task = new CyActiveTutorialTask("ダウンロード機能", bodyResId, readMoreBodyResId, AnalyticsScreenName.H01_AT21);
            task.setProcessOfCyDrumRowCanvas(processOfCyDrumRowCanvas);
            task.setProcessOfCyMyBookRowCanvas(processOfCyMyBookRowCanvas);
            tasks.add(task);
        }

        // その他の機能
        {
            final int bodyResId;
            final int readMoreBodyResId;
            if (mIsComic) {
                bodyResId = R.string.cy_active_tutorial_login_3_1b;
                readMoreBodyResId = R.string.cy_active_tutorial_login_3_1b_r;
            } else {
                bodyResId = R.string.cy_active_tutorial_login_3_1m;
                readMoreBodyResId = R.string.cy_active_tutorial_login_3_1m_r;
            }

            final CyActiveTutorialTask task = new CyActiveTutorialTask("その他の機能", bodyResId, readMoreBodyResId, AnalyticsScreenName.H01_AT31);

            // This task highlights the function menu button instead of the function icon, with
            // top-right placement, and is null-guarded the same way.
            task.setProcessOfCyDrumRowCanvas((ctx, canvas, x, y) -> {
                final RectF rect = canvas.getFunctionMenuButtonRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithTopRight(rect);
                }

                return true;
            });
            task.setProcessOfCyMyBookRowCanvas((ctx, canvas, x, y) -> {
                final RectF rect = canvas.getFunctionMenuButtonRect(x, y);
                if (rect != null) {
                    ctx.setTutorialRedRectWithTopRight(rect);
                }
                return true;
            });

            tasks.add(task);
        }

        // 利用可能フラグの設定
        final CyActiveTutorialTask.CyActiveTutorialProcessOfCyDrumCanvas processOfCyDrumCanvas = (ctx, canvas, x, y) -> {
            // The same ready-for-home check as the startup group decides when the tasks become
            // available. Only the drum canvas handler is attached here, with no footer handler.
            if (canvas.isReadyForTutorialForHome()) {
                ctx.changeToAvailable();
            }
            return true;
        };
        for (final CyActiveTutorialTask task : tasks) {
            task.setProcessOfCyDrumCanvas(processOfCyDrumCanvas);
        }

        // A null next-tutorial function means this group names no follow-up tutorial.
        return new CyActiveTutorialTaskGroup(identifier, tasks, null);
    }

    /**
     * Builds the group for id 3, one task introducing the bookshelf scene types. Its follow-up
     * function chooses later tutorials from the bookshelf scene currently shown.
     */
    private CyActiveTutorialTaskGroup createOfMyBookshelf(final CyActiveTutorialIdentifier identifier) {
        final List<CyActiveTutorialTask> tasks = new ArrayList<>();

        // 本棚紹介
        {
            final String title = mIsComic ? "マイ本棚の紹介" : "マイページの紹介";
            final String message = mIsComic
                    ? "買った作品が並ぶ「購入済」、読んだ作品が並ぶ「履歴」、お気に入り登録やチェックした作品が並ぶ「お気に入り」"
                    : "読んだ雑誌が並ぶ「履歴」、お気に入り登録やチェックした雑誌が並ぶ「お気に入り」。";
            final AnalyticsScreenName screenName = AnalyticsScreenName.S00_AT11;
            final CyActiveTutorialTask task = new CyActiveTutorialTask(title, message, screenName);
            // The highlight is placed on the scene-type button area, using the rectangle the
            // button computes for the given position.
            task.setProcessOfCyMyBookSceneTypeButton((ctx, sceneTypeButton, x, y) -> {
                ctx.setTutorialRedRectWithBottomFix(sceneTypeButton.getTutorialTargetRect(x, y));
                return true;
            });
            // Availability depends on the list canvas being ready for the bookshelf tutorial. This
            // handler returns false, unlike the row and button handlers, which return true.
            task.setProcessOfCyMyBookListCanvas((ctx, canvas, x, y) -> {
                if (canvas.isReadyForTutorialOfMyBookshelf()) {
                    ctx.changeToAvailable();
                }
                return false;
            });
            // mAppDiff may attach further per-app handling to this task. It runs before the task
            // is added, so the added task already carries those changes.
            mAppDiff.setProcessBookshelfFromOwned(task);
            tasks.add(task);
        }

        // 表示中の本棚に応じて次に実行するチュートリアルの識別子を返す
        return new CyActiveTutorialTaskGroup(identifier, tasks, (canvas) -> {
            // In the "more" list view no follow-up tutorial is proposed, whatever scene is
            // selected.
            if (canvas.isMoreList()) {
                return Collections.emptyList();
            }
            final CySceneIndexValue indexValue = canvas.getSceneIndexValue();
            // On the owned shelf, tutorial 4 comes first unless isSimpleBuyed is true, then
            // tutorial 7. For example, when isSimpleBuyed is false the list is [4, 7], and when it
            // is true the list is [7].
            if (indexValue.isMyBookshelfOwned()) {
                final List<CyActiveTutorialIdentifier> result = new ArrayList<>();
                if (!canvas.isSimpleBuyed()) {
                    result.add(createIdentifier(4));
                }
                result.add(createIdentifier(7));
                return result;

            } else if (indexValue.isMyBookshelfFavorite()) {
                // The favorite scene leads to tutorial 6 and the history scene to tutorial 5. Any
                // other scene index yields an empty list.
                return Arrays.asList(createIdentifier(6));
            } else if (indexValue.isMyBookshelfHistory()) {
                return Arrays.asList(createIdentifier(5));
            } else {
                return Collections.emptyList();
            }
        });
    }

    /**
     * Builds the group for id 5, one history-selection task. The highlight goes on the list tab,
     * and the task becomes available once the list canvas is ready for the history tutorial.
     */
    private CyActiveTutorialTaskGroup createOfMyBookshelfHistory(CyActiveTutorialIdentifier identifier) {
        final List<CyActiveTutorialTask> tasks = new ArrayList<>();

        // 履歴の選択
        {
            String title = "履歴の選択";
            String message = mIsComic
                    ? "最近読んだ本や訪問履歴など、確認したい履歴を選んでください"
                    : "最近読んだ雑誌や記事、ダウンロード済の雑誌など、確認したい履歴を選んでください。";
            AnalyticsScreenName screenName = AnalyticsScreenName.S03_AT11;
            final CyActiveTutorialTask task = new CyActiveTutorialTask(title, message, screenName);
            // The tab rectangle at the given position gets a bottom-fixed highlight.
            task.setProcessOfCyListTabCanvas((ctx, tab, x, y) -> {
                ctx.setTutorialRedRectWithBottomFix(tab.getTabRect(x, y));
                return true;
            });
            tasks.add(task);
        }

        // 利用可能フラグの設定
        final CyActiveTutorialTask.CyActiveTutorialProcessOfCyMyBookListCanvas processOfCyMyBookListCanvas = (ctx, canvas, x, y) -> {
            // The tutorial is switched to available only when the history list reports it is
            // ready. Like the bookshelf list handler, this one returns false.
            if (canvas.isReadyForTutorialOfHistory()) {
                ctx.changeToAvailable();
            }
            return false;
        };
        // This loop attaches the availability handler to every task in the list. Today the list
        // holds one task, but any task added above the loop gets the handler too.
        for (final CyActiveTutorialTask task : tasks) {
            task.setProcessOfCyMyBookListCanvas(processOfCyMyBookListCanvas);
        }

        return new CyActiveTutorialTaskGroup(identifier, tasks, null);
    }

    /**
     * Builds the group for id 6, the favorites counterpart of the history group. It has the same
     * tab highlight and loop-attached availability handler, and it checks readiness with
     * isReadyForTutorialOfFavorite.
     */
    private CyActiveTutorialTaskGroup createOfMyBookshelfFavorite(final CyActiveTutorialIdentifier identifier) {
        final List<CyActiveTutorialTask> tasks = new ArrayList<>();

        // お気に入りの確認と解除
        {
            final String message = mIsComic
                    ? "登録したお気に入りは本、作者別に管理されています"
                    : "登録したお気に入りは雑誌別に管理されています。";
            final CyActiveTutorialTask task = new CyActiveTutorialTask("お気に入りの確認と解除", message, AnalyticsScreenName.S02_AT11);
            // The list tab at the given position is highlighted with bottom-fixed placement, as in
            // the history group.
            task.setProcessOfCyListTabCanvas((ctx, tab, x, y) -> {
                ctx.setTutorialRedRectWithBottomFix(tab.getTabRect(x, y));
                return true;
            });
            tasks.add(task);
        }

        // 利用可能フラグの設定
        final CyActiveTutorialTask.CyActiveTutorialProcessOfCyMyBookListCanvas processOfCyMyBookListCanvas = (ctx, canvas, x, y) -> {
            // Availability waits for the favorite list to be ready. The handler returns false in
            // both branches.
            if (canvas.isReadyForTutorialOfFavorite()) {
                ctx.changeToAvailable();
            }
            return false;
        };
        for (final CyActiveTutorialTask task : tasks) {
            task.setProcessOfCyMyBookListCanvas(processOfCyMyBookListCanvas);
        }

        // No follow-up function is given, so finishing the favorites tutorial proposes no next
        // tutorial.
        return new CyActiveTutorialTaskGroup(identifier, tasks, null);
    }
}
