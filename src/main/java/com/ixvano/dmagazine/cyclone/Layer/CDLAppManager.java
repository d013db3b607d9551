/*
 * Root layer that builds the header, footer and scene manager, plus a slide-in menu view unless
 * service mode is 1. It keeps them in step with each other. begin must be called first, since the
 * other methods use _header, _footer or _scene without checks. Each frame, run handles deferred
 * menu resets, header info, menu touches and menu sliding, and menuMoveCalc passes the slide
 * offset to the header, footer and scene. drawSet animates _sideARate between 0 and 1 for the side
 * bar. startActivity handles the "refreshReq" and "updateComp" intents through metaDataUpdate,
 * which can set _menuReset; run or refresh then consume that flag using a GL context.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDORunCheck;
import com.ixvano.dmagazine.cyclone.CDOStateManager;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;

public class CDLAppManager extends CDSLayer {
    private CDLSceneManager _scene = null;           // シーン管理オブジェクト
    private CDLMenuView _menuView = null;            // メニュー画面
    private CDLHeader _header = null;                 // ヘッダー
    private CDLFooter _footer = null;                 // フッター

    // メニューダイアログ
    private boolean _menuStart = false;

    // サイドバー描画回転率用
    private float _sideARate = 0.0f;
    /**
     * _sideARate runs from 0 to 1 and drives the header's side-bar rate in portrait.
     * _barCheckStart and _startTime mark when the scene's bar-draw condition first became true.
     */
    private boolean _barCheckStart = false;
    private long _startTime = 0;

    //-----------------------------------------------------
    // メニューダイアログ用プランスイッチ
    private PlanSwitch _favorite;
    private PlanSwitch _clipping;
    private PlanSwitch _inquiry;

    /**
     * Set by metaDataUpdate when the plan switches change; cleared by run or refresh, which
     * rebuild the menu buttons with a GL context.
     */
    private boolean _menuReset = false;                 // ai設定メニューリセットフラグ

    //=========================================================
    public CDLAppManager(CDSAppDelegate delegate) {
        super(delegate);

        _scene = null;
        _menuView = null;
        _header = null;
        _footer = null;

        // メニューダイアログタッチフラグ
        _menuStart = false;
        // サイドバー描画回転率初期化
        _sideARate = 0.0f;
        _barCheckStart = false;
        // メニューリセットフラグ
        _menuReset = false;

        // 起動時間
        _startTime = System.nanoTime();
    }

    //=========================================================
    @Override
    public void run(GL10 gl) {
        if (_menuView != null) {
            // メニューダイアログがリセットされているかチェック
            if (_menuReset) {
                // Cleared before the reset work so it runs once per request.
                _menuReset = false;

                // このタイミングでボタンリセット
                _menuView.buttonReset(gl);
                // メニューダイアログの座標を再セット
                _menuView.setX();
                // メニューダイアログの位置を取得し、座標計算
                float x = _menuView.getMoveX();
                // Skipped at 0 because menuMoveCalc(0) treats the menu as closed, re-enables all
                // nodes and ends the menu.
                if (x != 0) {
                    menuMoveCalc(x);
                }

                ((CDVAppMain) _delegate)._runCheck.setDraw();
            }
            // ヘッダーの情報セットチェック
            if (_header.checkInfoSet()) {
                CDSDirector director = CDSDirector.getInstance();
                // In landscape the header gets rate 0 instead of the animated _sideARate.
                if (director._deviceInfo._landscape) {
                    _header.setInfo(gl, _menuView.getMoveX(), 0.0f);
                } else {
                    _header.setInfo(gl, _menuView.getMoveX(), _sideARate);
                }
            }

            // メニューダイアログが起動しているかチェック
            if (_menuView._run) {
                // メニューボタンがタッチされたかチェック
                if (_menuStart) {
                    // タッチ処理
                    _scene.menuStart(gl);
                    _menuStart = false;
                }

                // メニューダイアログの座標を再セットチェック
                if (_menuView.moveX()) {
                    // 座標計算
                    menuMoveCalc(_menuView.getMoveX());
                }
            }
        }

        // 共有APIからDrumSesのデータがリセットされているかチェック
        checkDataReset(gl);
    }

/* DRUM SESTYLE START */

    /*
     * 共有APIからDrumSesのデータがリセットされているかチェック
     */
    public void checkDataReset(GL10 gl) {
        CDVAppMain main = (CDVAppMain) _delegate;
        // The header's rank texture is replaced and its position fixed without a full setInfo.
        if (main._runCheck.getdRankReset()) {
            CDOTextureManager manager = main._textureManager;
            // d-ランクテクスチャを取り直す
            _header.resetdRankTexture(gl, manager.getLoadingImage("rank_texture"));
            // 座標をセットしておく
            CDSDirector director = CDSDirector.getInstance();
            if (director._deviceInfo._landscape) {
                _header.setInfoFix(_menuView.getMoveX(), 0.0f);
            } else {
                _header.setInfoFix(_menuView.getMoveX(), _sideARate);
            }
        }
    }

/* DRUM SESTYLE END */

    //=========================================================
    @Override
    public void onTouch(CDSTouch touch) {
        CDORunCheck runCheck = ((CDVAppMain) _delegate)._runCheck;

        // 再描画実行
        runCheck.setDraw();
        // True while the open menu takes the touch, which keeps scene buttons from reacting.
        boolean possible = false;

        // メニューダイアログが起動しているかチェック
        if (_menuView != null) {
            if (_menuView._run) {
                // 起動しているなら、他の項目は触らせない
                possible = true;
                // ボタンを触らないよう、ボタン実行ステータスをセット
                runCheck.buttonPossible(false);
            }
        }

        // サブクラスのタッチ処理
        if (!possible && _scene != null) {
            // アップやダウンの判定をするので、このタイミングでのシーンの状態をチェック
            runCheck.buttonPossible(_scene.buttonPossible());
            // These states are sampled at touch time, because up and down events are judged
            // against them.
            runCheck.scenePossible(_scene.scenePossible());
            if (_menuView != null) {
                // A slide that starts on the menu also marks the menu button as selected.
                if (_menuView.slideStart(touch)) {
                    CDLMenuButton menuButton = (CDLMenuButton) _delegate.find("menuButton");
                    menuButton.select();
                }
            }
        }
    }

    //=========================================================
    public void begin(GL10 gl) {
        CDVAppMain main = (CDVAppMain) _delegate;
        // ステート
        CDOStateManager stateManager = main._stateManager;
        // レイアウト補助
        CDOLayoutHelper layoutHelper = main._layoutHelper;

        // layoutHelperを最初に叩く（テクスチャがセットされるように）
        layoutHelper.setFirst(stateManager._serviceMode);

        // ヘッダー
        CDLHeader header = new CDLHeader(gl, main, 6150);
        addChild(header, "header");
        _header = header;

        // フッター
        CDLFooter footer = new CDLFooter(gl, main, 6030);
        addChild(footer, "footer");
        _footer = footer;

        // ドラムスクロールにレイアウト情報セット
        main._drumScroll.refresh(layoutHelper);

        // シーン
        CDLSceneManager scene = new CDLSceneManager(gl, main);
        addChild(scene, "sceneManager");
        _scene = scene;

        // メニューダイアログ
        _menuView = null;
        //-----------------------------------------------------
        // aiCOSで取得
        _favorite = BehaviorManager.getPlanSwitchWithKey("favorite");
        // These plan switches are the baseline that metaDataUpdate compares against to decide
        // whether the menu needs a reset.
        _clipping = BehaviorManager.getPlanSwitchWithKey("clipping");
        _inquiry = BehaviorManager.getPlanSwitchWithKey("inquiry");
        // In service mode 1 no menu is created, so _menuView stays null and run, checkMenuRun and
        // menuButtonTouch skip all menu work.
        if (stateManager._serviceMode != 1) {
            CDLMenuView menuView = new CDLMenuView(main, gl);
            addChild(menuView, "menuView");
            _menuView = menuView;
            // 情報セット
            header.updateInfo();

            // 共有APIからDrumSesのデータを取り続ける
            main._runCheck.checkRequestDPoint();
        }
        // 最初の画面を作成
        scene.changeScene();
    }

    @Override
    public void refresh(GL10 gl) {
        // メニュー設定リセットのチェック
        if (_menuReset) {
            _menuReset = false;

            _menuView.buttonReset(gl);
        }

        // 方向転換時のレイアウト再計算
        CDVAppMain main = (CDVAppMain) _delegate;
        // If the header cannot lay itself out, the device is forced to portrait, layout data is
        // recomputed and setFrame is tried again.
        if (!_header.setFrame(gl)) {
            CDSDirector.getInstance()._deviceInfo.setLandscape(false);
            main._layoutHelper.setDeviceData(main._stateManager._serviceMode);
            _header.setFrame(gl);
        }
        // ドラムスクロールにレイアウト情報セット
        main._drumScroll.refresh(main._layoutHelper);
    }

    public void requestInfoDict() {
        if (_header != null) {
            _header.updateInfo();
        }
    }

    public void drawSet() {
        CDSDirector director = CDSDirector.getInstance();
        CDORunCheck runCheck = ((CDVAppMain) _delegate)._runCheck;

        // 表示判定をチェックし、表示判定のタイミングがずれないようにする
        if (_scene.checkBarDraw()) {
            // The timer starts on the first frame the scene asks for the bar, not on every frame.
            if (!_barCheckStart) {
                // 初回起動
                _barCheckStart = true;
                _startTime = System.nanoTime();
            }
            if (!runCheck.checkBarDraw()) {
                long time = System.nanoTime() - _startTime;
                // Until CDL_SIDEPOS_MOVETIME nanoseconds pass, updates are requested each frame;
                // after that the bar-draw flag is set.
                if (CDOAppConfig.CDL_SIDEPOS_MOVETIME <= time) {
                    // 一定時間で検知リセット
                    runCheck.setBarDraw(true);
                } else {
                    // 時間内は更新を続ける
                    runCheck.setUpdate();
                }
            }
        } else {
            _barCheckStart = false;
            runCheck.setBarDraw(false);
        }

        // 描画判定のコントロール
        boolean end = false;
        // Bar shown: the rate falls by 0.0333334 per call, 1 to 0 in 30 calls. Otherwise it rises
        // by 0.1, about 10 calls from 0 to 1. Both are clamped to the 0–1 range.
        if (runCheck.checkBarDraw()) {
        	if (_sideARate > 0.0f) {
                _sideARate -= 0.0333334f;
                if (_sideARate < 0.0f) {
                    _sideARate = 0.0f;
                }
            } else {
                end = true;
            }

        } else {
            if (_sideARate < 1.0f) {
                _sideARate += (0.1f);
                if (_sideARate > 1.0f) {
                    _sideARate = 1.0f;
                }
            } else {
                end = true;
            }
        }

        // 描画コントロールをセットするか
        if (!end) {
            // A redraw is requested only while the rate is still moving; once it rests at 0 or 1,
            // nothing more is drawn.
            if (!director._deviceInfo._landscape) {
                _header.changeARate(_sideARate);
            }
            runCheck.setDraw();
        }
    }

    /**
     * Jumps straight to the bar-shown state with rate 0, with no animation.
     */
    public void resetBarDraw() {
        CDORunCheck runCheck = ((CDVAppMain) _delegate)._runCheck;

        // サイドバー描画状態をリセット、及び描画
        runCheck.setBarDraw(true);
        runCheck.setDraw();

        // サイドバー描画変数も初期化
        if (_sideARate != 0.0f) {
            _sideARate = 0.0f;
            CDSDirector director = CDSDirector.getInstance();
            if (!director._deviceInfo._landscape) {
                _header.changeARate(0.0f);
            }
        }
    }

    /**
     * After an orientation change, the rate snaps to 0 when the scene wants the bar and to 1
     * otherwise, so no animation replays.
     */
    public void fixOrientation() {
        _barCheckStart = _scene.checkBarDraw();
        ((CDVAppMain) _delegate)._runCheck.setBarDraw(_barCheckStart);
        _sideARate = 0.0f;
        if (!_barCheckStart) {
            _sideARate = 1.0f;
            CDSDirector director = CDSDirector.getInstance();
            if (!director._deviceInfo._landscape) {
                _header.changeARate(1.0f);
            }
        }
        // メニューダイアログの座標再セットチェック
        if (_menuView != null) {
            if (_menuView._run) {
                menuMoveCalc(_menuView.moveXOrientation());
            }
        }
    }

    // WebViewを閉じた
    public void endWebView() {
        CDORunCheck runCheck = ((CDVAppMain) _delegate)._runCheck;
        if (runCheck != null) {
            // The child endWebView calls run only while the cyclone flag is false, and setting it
            // true makes them run once until it is cleared again.
            if (!runCheck.checkCyclone()) {
                // 閉じた時に呼んで欲しい処理
                if (_scene != null) {
                    _scene.endWebView();
                }
                if (_footer != null) {
                    _footer.endWebView();
                }
                if (_header != null) {
                    _header.endWebView();
                }
                runCheck.setCyclone(true);
            }

            // 再描画させる
            runCheck.setDraw();
            // DRUM SESTYLE START
            if (runCheck.checkRequestDPoint()) {
                // Header info is requested again when the rank-point request flag is set.
                requestInfoDict();
            }
            // DRUM SESTYLE END
        }
    }

    //=========================================================
    // 座標計算
    private void menuMoveCalc(float x) {
        // Floored, e.g. 123.7 becomes 123, so all parts move by the same whole-number offset.
        x = (float) Math.floor(x);
        // スライド座標を受けてヘッダーから順々に各クラスへ伝達
        _header.setX(x);
        _footer.moveX(x);
        _scene.moveX(x);

        // 閉じたときの処理
        if (x == 0) {
            // Menu closed: this undoes menuButtonTouch by re-enabling every child node, then
            // clears the refresh selection and ends the menu.
            int count = _nodeList.size();
            for (int i = 0; i < count; i++) {
                _nodeList.get(i).setRunFlag(true);
            }

            // 選択状態をリセット
            CDLRefreshButton refresh = (CDLRefreshButton) _header.find("refreshButton");
            refresh.resetSelect();

            _menuView.end();
        }
    }

    //=========================================================
    public void startActivity(Intent intent) {
        String name = intent.getStringExtra("notificationName");

        if (name != null) {
            switch (name) {
                // リフレッシュ表示
                case "refreshReq":
                    if (_header != null) {
                        CDLRefreshButton refresh = (CDLRefreshButton) _header.find("refreshButton");
                        refresh.setRefresh(false);

                        // The scene is refreshed here only when metaDataUpdate did not already
                        // switch and refresh it.
                        if (!metaDataUpdate()) {
                            _scene.refreshView();
                        }
                        ((CDVAppMain) _delegate)._runCheck.setDraw();
                    }
                    break;
                // 更新完了
                case "updateComp":
                    if (_header != null) {
                        // If the extra is missing it reads 0, and only update_req 1 runs the
                        // metadata check.
                        int req = intent.getIntExtra("update_req", 0);
                        if (req == 1) {
                            if (!metaDataUpdate()) {
                                CDLRefreshButton refresh = (CDLRefreshButton) _header.find("refreshButton");
                                refresh.setRefresh(true);
                            }
                            ((CDVAppMain) _delegate)._runCheck.setDraw();
                        }
                    }
                    if (_scene != null) {
                        // The scene checks for a reset on every updateComp, whatever the
                        // update_req value.
                        _scene.checkReset(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //=========================================================
    //---------------------------------------------
    // メタ情報の更新
    boolean metaDataUpdate() {
        // Returns true only when the footer's available index differs from the current one, in
        // which case the scene was switched and refreshed.
        CDOStateManager manager = ((CDVAppMain) _delegate)._stateManager;

        int index = manager.getIndex();


        // メタ情報を参照し、ボタンを有効にするかチェック
        int available = _footer.setAvailable(index);

        // setAvailable returns the index the footer can actually select; if it differs,
        // sceneButtonTouch moves to it.
        boolean update = false;

        // フッターボタンの更新チェック
        if (index != available) {
            // フッターボタンを更新
            sceneButtonTouch(available);
            // シーンを更新
            _scene.refreshView();
            // 更新実行フラグ
            update = true;
        }

        // ヘッダーの更新
        if (_header.setDrawState()) {
            // サイドバーの開閉
            float x = 0f;
            // Without a menu, the header is placed at offset 0.
            if (_menuView != null) {
                x = _menuView.getMoveX();
            }
            _header.setX(x);
        }

        //--------------------------------------------------
        // aiCOS
        if (_menuView != null) {
            PlanSwitch f = BehaviorManager.getPlanSwitchWithKey("favorite");
            PlanSwitch c = BehaviorManager.getPlanSwitchWithKey("clipping");
            PlanSwitch i = BehaviorManager.getPlanSwitchWithKey("inquiry");
            // If any switch is missing on either side, the menu is reset, the same as when a value
            // changed.
            if (_favorite != null && f != null && _clipping != null && c != null && _inquiry != null && i != null) {
                if (!_favorite.equals(f) || !_clipping.equals(c) || !_inquiry.equals(i)) {
                    // 一つでも違っていたなら、メニューダイアログの設定をリセット
                    _menuReset = true;
                }
            } else {
                _menuReset = true;
            }

            // プランスイッチ保存
            _favorite = f;
            // The new switches become the baseline even when they are null.
            _clipping = c;
            _inquiry = i;
        }
        return update;
    }

    //=========================================================
    //---------------------------------------------
    // フッターボタンの押下
    public void sceneButtonTouch(int index) {
        // Footer selection, stored index, button lock and refresh button are updated before the
        // scene is rebuilt for the new index.
        CDVAppMain main = (CDVAppMain) _delegate;

        // 選択ボタンを更新、表示更新
        _footer.touchButton(index);

        // インデックスをセット
        main._stateManager.setIndex(index);

        // 処理進行のチェック
        main._runCheck.buttonPossible(false);
        // The refresh indicator is cleared because a new scene replaces the current view.
        CDLRefreshButton refresh = (CDLRefreshButton) _header.find("refreshButton");
        refresh.setRefresh(false);

        // シーンを作製
        _scene.changeScene();
    }

    //---------------------------------------------
    // メニューボタン押下
    public boolean menuButtonTouch() {
        // Returns true only when a menu exists and is enabled. It disables every child node, opens
        // the menu, flags _menuStart for the next run and logs a screen view.
        if (_menuView != null) {
            // フラグチェック
            if (_menuView.isEnable()) {
                // メニューダイアログを展開
                int count = _nodeList.size();
                for (int i = 0; i < count; i++) {
                    _nodeList.get(i).setRunFlag(false);
                }

                _menuView.start();
                _menuStart = true;
                _scene.menuStart();

                // GoogleAnalyticsにデータを送信
                AnalyticsManager manager = AnalyticsManager.getInstance();
                manager.sendAnalyticsScreen("Menu Screen");

                return true;
            }
        }

        return false;
    }

    //=========================================================
    //---------------------------------------------
    // フリック系
    // タッチキャンセル
    public void touchesCancelled() {
        // Sent to the scene, and to the menu when one exists, so neither keeps a half-finished
        // gesture.
        _scene.touchesCancelled();
        if (_menuView != null) {
            _menuView.touchesCancelled();
        }
    }

    /**
     * オブジェクトを生成
     */
    public boolean createObject(GL10 gl, long len, long size) {
        // Forwarded to the scene manager, whose result is returned unchanged.
        return _scene.createObject(gl, len, size);
    }

    //=========================================================
    //---------------------------------------------
    // チェック系
    // メニューダイアログの起動チェック
    public boolean checkMenuRun() {
        // メニューダイアログインスタンスの生成チェック
        if (_menuView != null) {
            // Without a menu this returns false.
            return _menuView._run;
        }

        return false;
    }

    //=========================================================
    @Override
    public void release(GL10 gl) {
        // _header and _footer are not cleared here.
        _scene = null;
        _menuView = null;

        super.release(gl);
    }
}
