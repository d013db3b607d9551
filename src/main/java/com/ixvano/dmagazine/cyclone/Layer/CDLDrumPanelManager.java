/*
 * Builds and runs a looping vertical drum of ranking labels, one per tag entry, rendered through
 * OpenGL. create fills the ring `_panelList`, copying whole sets until it holds at least five
 * labels and at least the scroll's visible row count. Each frame, run advances the opening,
 * scrolling, touch results and first-content loads, and draw renders them; refresh rebuilds the
 * layout after device state changes. The five ring positions around the center are kept in
 * `_bookIndex`, with their labels in `_updateBook`. The middle one of those is `_centerBook`, and
 * `_panelTop` marks the first visible row. request, sideBookLoad, hideBookLoad and unload keep
 * loaded textures near the amount their callers pass in, which is 100 from most callers. create
 * must succeed first, because most other methods read these lists directly.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOAnalytics;
import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDODialogManager;
import com.ixvano.dmagazine.cyclone.CDODrumContentLoad;
import com.ixvano.dmagazine.cyclone.CDODrumOpening;
import com.ixvano.dmagazine.cyclone.CDODrumScroll;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDORequestBook;
import com.ixvano.dmagazine.cyclone.CDOResponseManager;
import com.ixvano.dmagazine.cyclone.CDORunCheck;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSSpriteCache;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.core.content.metadata.TagEntry;

/**
 * ドラムパネルマネージャ
 */
public class CDLDrumPanelManager extends CDSLayer {
    private static final int DPM_BOOK_UPDATE = 5;
    
    /** ランキングラベルリスト */
    private ArrayList<CDLDrumLabel> _panelList;
    
    /** 画面回転フラグ */
    private boolean _orientation;
    
    /** 画面回転時に中央にするラベルの番号 */
    private int _orientationCenter;
    
    /** ランキングオブジェクトの個数 */
    private int _labelCount;
    
    /** 1セット分のランキング数 */
    private int _oneLoop;
    
    /** アンロード順のインデックスリスト */
    private int[] _numberList;
    
    /** パネルのトップ */
    private int _panelTop;
    
    /** 実体を持つラベルの数 */
    private int _bookCount;
    
    /** 重複ランキングか */
    private boolean _copy;
    
    /** 5冊持っているランキングのパネル位置 */
    private int[] _bookIndex = { 0, 0, 0, 0, 0 };
    
    /** 5冊持っているランキングのオブジェクト */
    private ArrayList<CDLDrumLabel> _updateBook;
    
    /** 中央のランキングオブジェクト */
    private CDLBookPanelManager _centerBook;
    
    /** 最後に選択したタグ */
    private CDLBookPanelManager _selectTagBook;
    
    /** ドラムオープニング */
    private CDODrumOpening _opening;
    
    /** ドラムスクロール */
    private CDODrumScroll _scroll;
    
    /** ランキング横の三角形テクスチャ */
    private CDSTexture _arrowTexture;
    
    /** ローディング画像テクスチャ */
    private CDSTexture _loadingTexture;
    
    /** ランキング初回ロードマネージャ */
    private CDODrumContentLoad _contentLoad;
    
    /** ランキングの自動スクロールON/OFF */
    private boolean _autoScroll;
    
    /** スクロール速度用システムタイマー */
    private long _scrollTime;
    
    /** 下のラベルが表示されているか */
    private boolean _isDown;
    
    /** 単一ドラム表示か（スマートフォンの横向き） */
    private boolean _singleDrum;
    
    /**
     * コンストラクタ
     * 
     * @param delegate
     *          アプリデリゲート
     * @param priority
     *          表示優先度
     */
    public CDLDrumPanelManager(CDSAppDelegate delegate, int priority) {
        super(delegate, priority);
    }
    
    /**
     * 端末状態に合わせた表示データの更新
     */
    private void refreshData() {
        // Single-drum layout is chosen only for a phone held in landscape; thumbnailComplete,
        // request, unload, hideBookLoad and the auto-scroll code all branch on this value.
        CDVAppMain main = (CDVAppMain) _delegate;
        CDSDeviceInfo info = CDSDirector.getInstance()._deviceInfo;
        _singleDrum = info._isPhone && info._landscape;
        // The scroll is refreshed and repositioned before it is handed to the drum text, so
        // setData receives the scroll after it has been refreshed.
        _scroll.refresh();
        _scroll.resetPosition();
        // The loading image's aspect ratio is width over height, with the width cast to float
        // first so the division is not integer division; for example 300 by 200 gives 1.5.
        main._drumString.setData(_scroll, _arrowTexture,
                (float) _loadingTexture._srcWidth / _loadingTexture._srcHeight, main._textureManager);
    }
    
    /**
     * OpenGLの初期化
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * @param list
     *            ランキングリスト
     * @param kind
     *            トップで表示しているタグのカインド
     * @param tagName
     *            選択状態にするタグのID
     * @param orientation
     *            オープニングを表示するか
     * @return 成功してtrue、失敗してfalse
     */
    public boolean create(GL10 gl10, ArrayList<TagEntry> list, int kind, String tagName, boolean orientation) {
        // Stays false only when the tag list is empty; in that case textures and scroll are still
        // set up, but no labels exist and run, onTouch and the loaders do nothing because
        // `_labelCount` stays 0.
        boolean returnFlag = false;
        
        // Each create starts from new lists, so labels from an earlier create are not reused here.
        _panelList = new ArrayList<CDLDrumLabel>();
        _updateBook = new ArrayList<CDLDrumLabel>();
        _contentLoad = null;
        _opening = null;
        
        CDVAppMain main = (CDVAppMain) _delegate;
        
        // 初期化
        _orientation = false;
        _copy = false;
        // Seeds the timer that run's auto-scroll compares against to decide when a whole frame
        // step has passed.
        _scrollTime = System.nanoTime();
        
        CDOTextureManager texture = main._textureManager;
        // 画像呼び出し
        CDOLayoutHelper helper = main._layoutHelper;
        // Large screens get the textures whose names end in "_r"; both branches load the same two
        // roles, the loading image and the arrow.
        boolean screenLarge = helper.getScreenLarge();
        if (screenLarge) {
            _loadingTexture = texture.createImage(gl10, "dmagazine_loading_r");
            _arrowTexture = texture.createImage(gl10, "arrow_r");
        } else {
            _loadingTexture = texture.createImage(gl10, "dmagazine_loading");
            _arrowTexture = texture.createImage(gl10, "arrow");
        }
        
        // スクロール初期化
        _scroll = main._drumScroll;
        _scroll.initFlag();
        _autoScroll = false;
        
        main._drumString.setFirst(kind == 3, screenLarge);
        
        // Must run after `_scroll`, `_arrowTexture` and `_loadingTexture` are assigned, since
        // refreshData reads all three.
        refreshData();
        
        _labelCount = 0;
        
        ArrayList<CDLDrumLabel> createLabelList = new ArrayList<CDLDrumLabel>();
        // `selectIndex` stays 0 when tagName is null or no tag ID matches, so the first tag
        // becomes the selection; with duplicate IDs the last match wins.
        int listNum = list.size();
        int selectIndex = 0;
        // 実質のランキング表示
        for (int i = 0; i < listNum; i++) {
            TagEntry tag = list.get(i);
            
            if (tagName != null) {
                // 指定タグの位置を記憶
                if (tagName.equals(tag.getId())) {
                    selectIndex = _labelCount;
                }
            }
            // Every tag gets a full book panel, so the first `_labelCount` labels all own real
            // book data.
            createLabelList.add(new CDLBookPanelManager(gl10, _delegate, 4010, tag));
            _labelCount++;
        }
        // `_oneLoop` is fixed at the tag count; later duplication adds whole sets, so labels i and
        // i + `_oneLoop` always show the same tag.
        _oneLoop = _labelCount;
        if (_labelCount != 0) {
            // レスポンス
            CDOResponseManager responseTag = main._responseManager;
            // コンテンツID
            String contentIdString;
            // Kinds 0 and 5 read "content_id" from the response lists; every other kind reads
            // "article_id".
            if (kind != 0 && kind != 5) {
                contentIdString = "article_id";
            } else {
                contentIdString = "content_id";
            }
            
            // Entries 0, 1 and 2 of this list are matched to the labels before, at and after the
            // selection by the loops below.
            ArrayList<List<Map<String, Object>>> chapterList = responseTag.getList();
            // 第1カラムロード
            int maxLoad;
            // With 1 tag, maxLoad is 0 and only the label at offset -1 (which wraps to the same
            // label) is loaded; with 2 tags, offsets -1 and 0 are loaded; with 3 or more, offsets
            // -1, 0 and 1.
            if (3 > _labelCount) {
                // ラベル数が3未満ならラベル数分のみロード
                maxLoad = _labelCount - 1;
            } else {
                // 選択ラベルとその前後をロード
                maxLoad = 2;
            }
            
            for (int i = -1; i < maxLoad; i++) {
                // `_labelCount` still equals the tag count here, so fixIndex wraps inside one set;
                // with 4 tags and selectIndex 0, offset -1 becomes label 3 and reads chapter list
                // 0.
                CDLDrumLabel dl = createLabelList.get(fixIndex(selectIndex + i));
                dl.createFirst(gl10, chapterList.get(i + 1), contentIdString);
            }
            
            // 5個未満なら5個以上になるまで複製
            while (_labelCount < 5) {
                // ランキング複製
                ArrayList<CDLDrumLabel> copyList = new ArrayList<CDLDrumLabel>();
                // ロードなしのランキング作成
                for (int i = 0; i < listNum; i++) {
                    // Each pass adds one fresh set of `_oneLoop` book panels; with 2 tags the
                    // count goes 2, 4, 6 and stops at 6, so the ring always ends with at least
                    // five labels.
                    TagEntry tag = list.get(i);
                    copyList.add(new CDLBookPanelManager(gl10, _delegate, 4010, tag));
                }

                // 第1カラムロード
                for (int i = -1; i < maxLoad; i++) {
                    // copyList holds only one set, so the index is folded into 0..`_oneLoop`-1 by
                    // hand instead of with fixIndex, whose range is the growing `_labelCount`.
                    int nextIndex = selectIndex + i;
                    // インデックスを1セットの範囲に補正
                    if (nextIndex >= _oneLoop) {
                        nextIndex = nextIndex % _oneLoop;
                    }
                    if (nextIndex < 0) {
                        nextIndex += _oneLoop;
                    }
                    // 繰り返しランキング作成
                    CDLBookPanelManager dl = (CDLBookPanelManager) copyList.get(nextIndex);
                    dl.createFirst(gl10, chapterList.get(i + 1), contentIdString);
                }
                // 複製リスト一括移動
                int copyListNum = copyList.size();
                for (int j = 0; j < copyListNum; j++) {
                    // Copies are appended after the existing sets, keeping tag order repeating
                    // every `_oneLoop` labels.
                    createLabelList.add(copyList.get(j));
                }
                // 複製リストクリア
                copyList.clear();
                _labelCount += _oneLoop;
            }
            // `_bookCount` counts labels that own real book panels; anything added after this
            // point is a lightweight CDLDrumLabel copy, which setCenter swaps out of the five
            // slots.
            _bookCount = _labelCount;
            // Example: 6 book labels with a `_drawMax` of 13 go 6, 12, 18 through the loop below,
            // and `_copy` is set so setCenter knows copies exist.
            int drawNum = _scroll._drawMax;
            if (_labelCount < drawNum) {
                _copy = true;
                // 表示数に足りるまで複製
                while (drawNum > _labelCount) {
                    // 複製リストにコピー
                    for (int i = 0; i < _bookCount; i++) {
                        // Every pass wraps the same first `_bookCount` labels, so the copy at
                        // position p mirrors label p modulo `_bookCount`.
                        createLabelList.add(new CDLDrumLabel(gl10, _delegate, 4010, createLabelList.get(i)));
                    }
                    _labelCount += _bookCount;
                }
            }
            // Scratch array for unload's eviction order; it must be as long as the ring, so
            // refresh reallocates it whenever labels are added.
            _numberList = new int[_labelCount];
            // トップ
            _panelTop = fixIndex(_labelCount / 2 - 3);
            
            // 初期状態で各グループ中央
            CDLDrumLabel dl = createLabelList.get(fixIndex(selectIndex));
            _panelList.add(dl);
            // 配列の前と後
            int left = fixIndex(selectIndex - 1);
            int right = fixIndex(selectIndex + 1);
            boolean orderFlag = true;
            // BOOKオブジェクト未作成リスト
            ArrayList<CDLDrumLabel> labelList = new ArrayList<CDLDrumLabel>();
            // 選択ラベルの前後に交互に追加
            do {
                // Neighbours are taken alternately before and after the selection, so the
                // selection ends at `_labelCount`/2; with 6 labels and selectIndex 0 the order
                // becomes 3,4,5,0,1,2, with label 0 at position 3.
                if (orderFlag) {
                    // 配列の前と後
                    dl = createLabelList.get(left);
                    _panelList.add(0, dl);
                } else {
                    dl = createLabelList.get(right);
                    _panelList.add(dl);
                }
                if (!dl._create) {
                    dl.createDummyLogo(gl10);
                    labelList.add(dl);
                }
                // 全部追加されたか
                if (left == right) {
                    break;
                }
                if (orderFlag) {
                    left--;
                    left = fixIndex(left);
                } else {
                    right++;
                    right = fixIndex(right);
                }
                orderFlag = !orderFlag;
                
            } while (true);
            // Children are registered in ring order and each label's `_index` is set to its list
            // position; setCenter, unload and refresh all rely on `_index` matching that position.
            int i = 0;
            while (i < _labelCount) {
                dl = _panelList.get(i);
                this.addChild(dl, null);
                dl.setIndex(i);
                i++;
            }
            
            // ドラム画像のデータ
            for (i = 0; i < 5; i++) {
                // 仮の
                _bookIndex[i] = 0;
            }
            
            // 中央を設定
            setCenter(_labelCount / 2);
            // ノードのデータ
            _scroll.setPanelPos(_panelList, _panelTop, _labelCount);
            // 本の高さ
            int bookCount = _updateBook.size();
            // setCenter has already filled `_updateBook` by now; five distinct ring positions
            // cannot all equal the zeroed `_bookIndex`, so its change check always rebuilds the
            // slots on create.
            for (i = 0; i < bookCount; i++) {
                CDLDrumLabel label = _updateBook.get(i);
                label.setBookHeight(_scroll);
            }
            // The center's ring position is remembered so refresh can recenter on it after
            // rotation.
            _orientationCenter = _bookIndex[2];
            // Analytics gets the kind, the center position and the real book count, not the padded
            // label count.
            main._analytics.resetScene(kind, _orientationCenter, _bookCount);
            // 選択状態のタグ保持
            main._stateManager.setID(_centerBook.getID());
            _selectTagBook = _centerBook;
            // Records the current scroll direction so run can detect when it flips.
            _isDown = _scroll.checkDown();
            // The loader is kept only while it has requests pending; otherwise it is released at
            // once and `_contentLoad` stays null, which run and loadBackGround test.
            _contentLoad = new CDODrumContentLoad(labelList, _oneLoop, kind);
            if (!_contentLoad.checkRequest()) {
                _contentLoad.release();
                _contentLoad = null;
            }
            // With an opening, the drum is driven by CDODrumOpening until its update reports
            // completion in run.
            if (orientation) {
                _opening = new CDODrumOpening(_panelList, _oneLoop, _scroll, helper);
                for (i = 0; i < bookCount; i++) {
                    _panelList.get(i).setRunFlag(false);
                }
            } else {
                // Without an opening, endOpening runs now, which starts the progress timer and
                // records the center through portStopFix; then the five slots are laid out and the
                // visible rows chosen.
                endOpening();
                for (i = 0; i < 5; i++) {
                    CDLDrumLabel label = _updateBook.get(i);
                    label.updatePanelAll();
                    label.setBookPos(gl10);
                }
                setLabelDraw();
            }
            // When the response keeps a tag selection, the center book restores its saved
            // position.
            if (responseTag._keepTag) {
                // タグ選択しているところがある
                _centerBook.loadPosition();
            }
            
            // Only the builder list is cleared; the labels themselves stay referenced from
            // `_panelList`.
            createLabelList.clear();
            returnFlag = true;
        }
        return returnFlag;
    }
    
    /**
     * ドラム表示の進行
     * 
     * @param gl10
     *            OpenGLオブジェクト
     */
    @Override
    public void run(GL10 gl10) {
        // Nothing runs when create found no tags.
        if (_labelCount != 0) {
            CDVAppMain main = (CDVAppMain) _delegate;
            CDORunCheck runCheck = main._runCheck;
            boolean activity = false;
            int contentIndex = -1;
            // Any nonzero value at the end of the pass triggers unload and a frame update; a value
            // of 2 from centerUpdate makes request skip reloading the center.
            byte loadRandom = 0;
            
            if (_opening == null) {
                // ダイアログチェック
                CDODialogManager progressDialog = main._progressDialog;
                // While the progress dialog is active, its timer stops once the center and its
                // neighbours have thumbnails; until then frames keep being requested.
                int progressCount = progressDialog.check();
                if (progressCount > 0) {
                    if (thumbnailComplete()) {
                        progressDialog.stopTimer();
                    } else {
                        runCheck.setUpdate();
                    }
                }
                // その他のイベント処理
                if (_scroll.dragUpdate()) {
                    // ドラッグ処理の最終処理
                    runCheck.setUpdate();
                }
                // スクロール処理
                activity = _scroll.update(_centerBook);
                
                // 自データ初回ロード
                if (_contentLoad != null) {
                    // checkLoad returns the ring position of a label whose first content just
                    // finished, or -1 when none did.
                    contentIndex = _contentLoad.checkLoad(gl10, _panelList, _oneLoop, _bookCount);
                    if (contentIndex != -1) {
                        // ロード処理があった
                        activity = true;
                    } else {
                        // A load is still pending, so another frame is requested to poll it again.
                        runCheck.setUpdate();
                    }
                }
                CDLDrumLabel loadOld = null;

                // Everything in this block runs only while the scroll moved or a content load
                // finished.
                if (activity) {
                    runCheck.setDraw();
                    // 本の入れ替え計算
                    int move = _scroll.getMoveIndex();
                    // fixIndex shifts a negative value by only one ring length, so the loop adds
                    // more for larger negatives; with 10 labels, top 1 and a move of -3, the
                    // result is -2 and then 8.
                    if (move != 0) {
                        _panelTop = fixIndex(_panelTop + move);
                        while (_panelTop < 0) {
                            _panelTop += _labelCount;
                        }
                    }
                    int i = 0;
                    // 計算リセット
                    while (i < _labelCount) {
                        // Each label's calculation is reset before setPanelPos recomputes
                        // positions from the new top.
                        CDLDrumLabel label = _panelList.get(i);
                        label.resetCalc();
                        i++;
                    }
                    // 本のトップを設定
                    _scroll.setPanelPos(_panelList, _panelTop, _labelCount);
                    
                    // 中央状態計算処理
                    CDLDrumLabel label = null;
                    float heightRate = 0.0f;
                    // When the scroll has its own draw flag set, the first label whose height rate
                    // reaches 0.8 becomes the candidate center.
                    if (_scroll._draw) {
                        for (i = 0; i < _labelCount; i++) {
                            label = _panelList.get(i);
                            if (label._heightRate >= 0.8f) {
                                loadOld = label;
                                heightRate = label._heightRate;
                                break;
                            }
                        }
                    } else {
                        // Otherwise the scroll rate's magnitude decides: 0.9 or -0.9 means a
                        // neighbour has nearly reached the center.
                        heightRate = _scroll._scrollRate;
                        if (heightRate < 0) {
                            heightRate *= -1.0f;
                        }
                        if (heightRate >= 0.8f) {
                            if (_scroll.checkDown()) {
                                // The row above the center (`_panelTop`+2) is chosen when
                                // checkDown is true, otherwise the row below (`_panelTop`+4).
                                loadOld = _panelList.get(fixIndex(_panelTop + 2));
                            } else {
                                loadOld = _panelList.get(fixIndex(_panelTop + 4));
                            }
                        } else {
                            // 選択ラベルは逆方向
                            heightRate = 1.0f - heightRate;
                            // A small rate is inverted, so 0.15 becomes 0.85 and the label in the
                            // center row keeps the selection.
                            if (heightRate >= 0.8f) {
                                loadOld = _panelList.get(fixIndex(_panelTop + 3));
                            }
                        }
                    }
                    boolean selectDraw = false;
                    // ドラムの位置・拡大率を決定
                    if (loadOld == null) {
                        // 選択中ランキングがない
                        selectDraw = true;
                    }
                    // With no candidate, the current center is kept unless its `_portIndex` has
                    // left 2..4, or sits at 4 with a positive rate or at 2 with a negative rate;
                    // then the label whose `_portIndex` is 3 takes over.
                    if (selectDraw) {
                        // 選択ラベルがない
                        int keepIndex = _centerBook._portIndex;
                        float checkZero = _scroll._scrollRate;
                        // 中央ラベルが範囲外へ出ている場合は中央位置のラベルを選択
                        if (keepIndex < 2 || keepIndex > 4
                                || (keepIndex == 4 && checkZero > 0)
                                || (keepIndex == 2 && checkZero < 0)) {
                            for (i = 0; i < _labelCount; i++) {
                                label = _panelList.get(i);
                                if (label._portIndex == 3) {
                                    loadOld = label;
                                    break;
                                }
                            }
                        }
                    }

                    if (loadOld != null) {
                        // 選択ラベルの変更
                        if (loadOld._index != _centerBook._index) {
                            // setCenter rebuilds the five slots only when the candidate is a
                            // different label.
                            setCenter(loadOld._index);
                        }
                        // 回転時に中央にするラベルの変更
                        if (_scroll._portMode != 1 && !selectDraw) {
                            // The rotation center follows only a threshold pick, not the fallback,
                            // and not while `_portMode` is 1.
                            _orientationCenter = _bookIndex[2];
                        }

                    }
                    // 本の高さ
                    int bookCount = _updateBook.size();
                    // Book heights are recomputed after any slot change so the new five are
                    // measured against the scroll.
                    for (i = 0; i < bookCount; i++) {
                        label = _updateBook.get(i);
                        label.setBookHeight(_scroll);
                    }

                    if (loadOld != null) {
                        // The candidate's height rate is applied after the slot heights, so it is
                        // the last value set on that label in this pass.
                        loadOld.setHeightRate(heightRate);
                    }
                    // 表示のリロード
                    boolean update = false;
                    // When the scroll reports a positive max rate, the slot moves are updated in
                    // full and the load steps below run.
                    if (_scroll.checkMaxRate() > 0) {
                        update = true;
                    }
                    // ON・OFFのタイミングか
                    if (_isDown != _scroll.checkDown()) {
                        // When the direction flips, `_isDown` is toggled and the visible rows are
                        // reselected; a move of one or more rows reselects them as well.
                        _isDown = !_isDown;
                        setLabelDraw();
                    } else if (move != 0) {
                        setLabelDraw();
                    }
                    // 5冊の移動更新
                    for (i = 0; i < 5; i++) {
                        // Slot labels are looked up by ring position rather than through
                        // `_updateBook`.
                        label = _panelList.get(_bookIndex[i]);
                        label.updateMove(update);
                    }

                    if (_scroll._portMode != 0) {
                        // When `_portMode` is nonzero, the center's fragment is unloaded every
                        // active pass.
                        _centerBook.unloadFragment(gl10);
                    }

                    // ロード
                    if (update) {
                        // centerUpdate's result drives loading: 1 requests every part of the
                        // center, and 2 excludes the center from the request below.
                        loadRandom = _centerBook.centerUpdate(gl10);

                        // Skipped while a rotation is pending, because the rotation request later
                        // in this pass reloads everything.
                        if (loadRandom == 1 && !_orientation) {
                            // 全パーツ描画設定しておく
                            _centerBook.request(gl10, 100, false, true);
                        }
                        
                        // 選択タグ更新
                        if (_scroll._portMode == 2 
                                && _centerBook.checkStateUpdate()) {
                            // In `_portMode` 2, the center becomes the remembered tag book once it
                            // reports a state change.
                            _selectTagBook = _centerBook;
                        }
                        
                        if (_scroll.checkRequest()) {
                            if (!_orientation) {
                                // request runs unload itself, so loadRandom is cleared below to
                                // avoid a second unload at the end of the pass.
                                request(gl10, 100, (loadRandom != 2));
                            }
                            if (_scroll._portMode == 0) {
                                // Analytics and the saved tag ID are updated only when `_portMode`
                                // is 0.
                                portStopFix();
                            }
                            loadRandom = 0;
                        }
                    }
                }
                
                // Auto-scroll runs only in double-drum layout and only while no progress dialog is
                // counting.
                if (_autoScroll && !_singleDrum) {
                    // オートスクロールON
                    if (progressDialog.check() <= 0) {
                        // Only the two slots next to the center (1 and 3) take part in
                        // auto-scroll.
                        CDLDrumLabel update1 = _updateBook.get(1);
                        CDLDrumLabel update2 = _updateBook.get(3);

                        if (_scroll._portMode == 0 && !activity) {
                            // 次の本を移動する時間
                            long checkTime = System.nanoTime();
                            // Once more than one frame interval has elapsed, `_scrollTime`
                            // advances in whole intervals up to the present; with 2.5 intervals
                            // elapsed it advances by 2, and the half interval counts toward the
                            // next step, while autoScroll is still called only once.
                            if (CDOAppConfig.CDL_ONEFRAME_RATE < (checkTime - _scrollTime)) {
                                long oneFrame = CDOAppConfig.CDL_ONEFRAME_RATE;
                                while ((checkTime - _scrollTime) >= oneFrame) {
                                    _scrollTime += oneFrame;
                                }
                                // 両側を移動量の変更
                                update1.autoScroll();
                                update2.autoScroll();
                                // ドラムの色合い
                                _scroll.setPanelAlpha(_panelList, _panelTop, _labelCount);
                            } else if (update1.checkAutoScroll() || update2.checkAutoScroll()) {
                                // Between steps, frames keep coming only while either side is
                                // still auto-scrolling.
                                runCheck.setUpdate();
                            }
                        } else {
                            // While the drum moves or `_portMode` is nonzero, the side alphas are
                            // reset instead of advanced.
                            update1.resetAlphaRate();
                            update2.resetAlphaRate();
                            // ドラムの色合い
                            _scroll.setPanelAlpha(_panelList, _panelTop, _labelCount);
                        }
                    }
                }
                
                // 停止中の選択ランキングのロード
                if (_scroll._portMode == 0 && !activity && !_orientation) {
                    // When the drum rests, this block retries center and side loads that are still
                    // pending, without waiting for movement.
                    CDLDrumLabel update1 = _updateBook.get(1);
                    CDLDrumLabel update3 = _updateBook.get(3);

                    // The center is reloaded when it asks for it with 1 or still needs a fix, but
                    // never when it returns 2.
                    loadRandom = _centerBook.centerUpdate(gl10);
                    if (loadRandom != 2) {
                        if (loadRandom == 1 || _centerBook.checkRequestFix()) {
                            _centerBook.request(gl10, 100, false, true);
                            loadRandom = 1;
                        }
                    }
                    
                    // `activity` is reused here to mean "a side slot still needs its load fixed".
                    activity = update1.checkRequestFix();
                    if (update3.checkRequestFix()) {
                        activity = true;
                    }
                    if (activity) {
                        sideBookLoad(gl10, 100);
                        loadRandom = 1;
                    }
                }

                // データの更新があった
                if (contentIndex != -1) {
                    // `activity` now means "read one more finished load"; it is set only when
                    // `_oneLoop` is 4, so at most two results are handled per pass.
                    activity = false;
                    if (_oneLoop == 4) {
                        // 続けてもう1件のロード結果を確認する
                        activity = true;
                    }
                    while (contentIndex != -1) {
                        // The finished label is reloaded according to which slot it fills: the
                        // center alone, the two sides together, or the two outer slots outside
                        // single-drum layout; labels outside the five slots need nothing here.
                        if (_bookIndex[2] == contentIndex) {
                            // 中央
                            _centerBook.request(gl10, 100, false, false);
                        } else {
                            if (_bookIndex[1] == contentIndex || _bookIndex[3] == contentIndex) {
                                // 上下
                                sideBookLoad(gl10, 100);
                            } else {
                                if (!_singleDrum) {
                                    if (_bookIndex[0] == contentIndex || _bookIndex[4] == contentIndex) {
                                        // 上上下下
                                        hideBookLoad(gl10, 100);
                                    }
                                }
                            }
                        }
                        
                        if (activity) {
                            // 次インデックスのロード処理を実行する
                            contentIndex = _contentLoad.checkLoad(gl10, _panelList, _oneLoop, _bookCount);
                            activity = false;
                            loadRandom = 1;
                        } else {
                            loadRandom = 1;
                            break;
                        }
                    }
                    // The loader is dropped once it has no requests left.
                    if (!_contentLoad.checkRequest()) {
                        _contentLoad.release();
                        _contentLoad = null;
                    }
                }
                
                if (_orientation) {
                    // 画面回転時のロード
                    request(gl10, 100, true);
                    loadRandom = 1;
                }
                if (loadRandom != 0) {
                    // メモリクリアの実行
                    unload(gl10, 100);
                    // 更新
                    runCheck.setUpdate();
                }
            } else {
                // During the opening only the outer slots' heights are refreshed as their content
                // arrives; the remaining loads wait until the opening ends.
                if (_contentLoad != null) {
                    contentIndex = _contentLoad.checkLoad(gl10, _panelList, _oneLoop, _bookCount);
                    if (contentIndex != -1) {
                        if (_bookIndex[0] == contentIndex || _bookIndex[4] == contentIndex) {
                            if (!_singleDrum) {
                                // 上上下下
                                CDLDrumLabel label = _panelList.get(contentIndex);
                                label.setBookHeight(_scroll);
                            }
                        }
                        if (_oneLoop == 4) {
                            contentIndex = _contentLoad.checkLoad(gl10, _panelList, _oneLoop, _bookCount);
                            if (contentIndex != -1 && !_singleDrum) {
                                if (_bookIndex[0] == contentIndex || _bookIndex[4] == contentIndex) {
                                    // 上上下下
                                    CDLDrumLabel label = _panelList.get(contentIndex);
                                    label.setBookHeight(_scroll);
                                }
                            }
                        }
                        if (!_contentLoad.checkRequest()) {
                            _contentLoad.release();
                            _contentLoad = null;
                        }
                    }
                }

                // Frames are always drawn while the opening plays.
                runCheck.setDraw();
                // When the opening finishes, the layer switches to normal mode: the opening is
                // released, the first screen analytics are sent, visible rows are set, and all
                // five slots are requested.
                if (_opening.update(gl10, _scroll)) {
                    endOpening();
                    // 初回解析
                    AnalyticsManager.getInstance().sendAnalyticsScreen(main._analytics.getSceneScreen());
                    setLabelDraw();
                    request(gl10, 100, true);
                }
            }

            // 回転フラグのリセット
            _orientation = false;
        }
    }
    
    /**
     * 表紙画像の作成チェック<br>
     * 
     * @return 終わったらtrue、終わっていなかったらfalse
     */
    private boolean thumbnailComplete() {
        // Returns true only if every checked label has its thumbnail: slots 1 to 3 in double-drum
        // layout, stopping at the first miss, or just the center in single-drum layout.
        boolean returnFlag = false;
        
        if (!_singleDrum) {
            int minFive = 1;
            int maxFive = 4;
            for (int i = minFive; i < maxFive; i++) {
                CDLDrumLabel label = _updateBook.get(i);
                returnFlag = label.thumbnailComplete();
                if (!returnFlag) {
                    break;
                }
            }
        } else {
            returnFlag = _centerBook.thumbnailComplete();
        }
        
        return returnFlag;
    }
    
    /**
     * タッチイベント
     * 
     * @param touch
     *            タッチデータ
     */
    @Override
    public void onTouch(CDSTouch touch) {
        // Touches are ignored until create found labels, while the opening plays, and while the
        // progress dialog counts.
        CDVAppMain main = (CDVAppMain) _delegate;
        boolean update = false;
        
        if (_labelCount != 0) {
            if (_opening == null) {
                CDODialogManager progressDialog = main._progressDialog;
                
                if (progressDialog.check() == 0) {
                    // The scroll consumes the touch first; its `_maxSizeRate` then decides whether
                    // the five slots accept touches.
                    _scroll.touchMove(touch, _centerBook);
                    float maxRate = _scroll._maxSizeRate;
                    for (int i = 0; i < 5; i++) {
                        CDLDrumLabel label = _updateBook.get(i);
                        if (maxRate > 0) {
                            label.setTouchPossible(true);
                        } else {
                            // `update` is set only on the first slot so that resetScroll runs
                            // once, not five times.
                            if (i == 0) {
                                update = true;
                            }
                            label.setTouchPossible(false);
                        } 
                    }
                    if (update) {
                        _centerBook.resetScroll();
                    }
                }
            }
        }
    }
    
    /**
     * 画面表示
     * 
     * @param gl10
     *            OpenGLオブジェクト
     */
    @Override
    public void draw(GL10 gl10) {
        // During the opening only the opening draws, using the loading texture.
        if (_opening == null) {
            CDSDirector director = CDSDirector.getInstance();
            CDSPrimitiveCache cache = director._primitiveCache;
            CDSSpriteCache sprite = director._spriteCache;

            // テキストの描画
            for (int i = 0; i < 5; i++) {
                // Groups are issued in a fixed order (slot text, primitives, arrow sprites, books,
                // loading sprites, primitives, rankings), and that is the order they reach OpenGL.
                CDLDrumLabel label = _updateBook.get(i);
                label.drawString(gl10);
            }
            cache.draw(gl10);

            // スプライトの描画
            sprite.draw(gl10, _arrowTexture);
            // テクスチャの描画
            for (int i = 0; i < 5; i++) {
                CDLDrumLabel label = _updateBook.get(i);
                label.drawBook(gl10);
            }
            sprite.draw(gl10, _loadingTexture);
            cache.draw(gl10);
            for (int i = 0; i < 5; i++) {
                CDLDrumLabel label = _updateBook.get(i);
                label.drawRanking(gl10);
            }

            // ラベルの背景と文字列
            int i = _panelTop;
            // 表示数上限の計算:表示数上限が実表示数を上回っている場合の実表示数に変更
            int maxNum = _scroll._drawMax;
            // The visible window is min(`_drawMax`, `_labelCount`) rows long, starting drawStart
            // rows below `_panelTop`.
            if (maxNum > _labelCount) {
                maxNum = _labelCount;
            }
            int drawStart = _scroll.getDrawStart();
            // 表示控えはスタート位置を上に移動
            if (drawStart != 0) {
                // Start and end both shift by drawStart, so the row count stays the same; with top
                // 8, 10 labels, `_drawMax` 7 and drawStart 1, rows 9,0,1,2,3,4,5 are drawn.
                maxNum += drawStart;
                i = fixIndex(i + drawStart);
            }

            for (int index = drawStart; index < maxNum; index++) {
                CDLDrumLabel label = _panelList.get(i);
                label.drawLabelBack();

                i++;
                i = fixIndex(i);
            }
            cache.draw(gl10);

            // The same window is walked again for strings, so all backgrounds are flushed before
            // any label text.
            i = fixIndex(_panelTop + drawStart);
            for (int index = drawStart; index < maxNum; index++) {
                CDLDrumLabel label = _panelList.get(i);
                label.drawLabelString(gl10);

                i++;
                i = fixIndex(i);
            }
        } else {
            _opening.draw(gl10, _loadingTexture);
        }
    }
    
    /**
     * 表示設定
     */
    private void setLabelDraw() {
        // 非表示
        for (int i = 0; i < _labelCount; i++) {
            // Every label is hidden first, so only the rows in the window below end up with the
            // run flag set; the window matches the one draw uses.
            CDLDrumLabel label = _panelList.get(i);
            label.setRunFlag(false);
        }
        
        int i = _panelTop;
        // 表示数上限の計算:表示数上限が実表示数を上回っている場合の実表示数に変更
        int maxNum = _scroll._drawMax;
        if (maxNum > _labelCount) {
            maxNum = _labelCount;
        }
        int index = _scroll.getDrawStart();
        if (index != 0) {
            // 表示控えがある
            int indexMax = index;
            maxNum += indexMax;
            i = fixIndex(i + indexMax);
        }

        // 表示
        for (; index < maxNum; index++) {
            CDLDrumLabel label = _panelList.get(i);
            label.setRunFlag(true);

            i = fixIndex(i + 1);
        }
    }
    
    /**
     * 表示・選択タグ設定
     */
    private void portStopFix() {
        // Center analytics and the saved tag ID are sent together, and the center becomes the
        // remembered tag book for savePosition.
        CDVAppMain main = (CDVAppMain) _delegate;
        
        // 現在のランキング情報
        main._analytics.sendAnalyticsDisplay(_bookIndex[2], _centerBook.getID());
        // 選択状態のタグ保持
        main._stateManager.setID(_centerBook.getID());
        _selectTagBook = _centerBook;
    }
    
    /**
     * オープニング終了
     */
    private void endOpening() {
        // Safe to call with no opening, as create does when it skips the opening.
        if (_opening != null) {
            _opening.release();
            _opening = null;
        }

        CDVAppMain main = (CDVAppMain) _delegate;
        // Starting the progress timer here is what lets run and loadBackGround later stop it when
        // the thumbnails are complete.
        main._progressDialog.startTimer();

        int i = 0;
        while (i < _labelCount) {
            CDLDrumLabel label = _panelList.get(i);
            label.endOpening();

            i++;
        }
        // Records the starting center once the drum becomes interactive.
        portStopFix();
    }
    
    /**
     * リフレッシュ
     * 
     * @param gl10
     *            OpenGLオブジェクト
     */
    @Override
    public void refresh(GL10 gl10) {
        // refreshData may change `_drawMax` and `_singleDrum`, so it must come before the copy
        // loop and the slot setup below.
        refreshData();
        // A refresh during the opening ends it at once and sends the first screen analytics that
        // run would otherwise send.
        if (_opening != null) {
            endOpening();
            CDVAppMain main = (CDVAppMain) _delegate;
            // 初回解析
            AnalyticsManager.getInstance().sendAnalyticsScreen(main._analytics.getSceneScreen());
        }
        // 表示数に足りない分のコピー
        while (_scroll._drawMax > _labelCount) {
            // Runs only if the new layout shows more rows than the ring has; `_copy` tells
            // setCenter that copies now exist.
            _copy = true;

            // Copies start from the first label that owns a real book, taking its `_index`.
            int copyIndex = 0;
            for (int i = 0; i < _labelCount; i++) {
                // 実体を持つ最初のラベルから複製
                CDLDrumLabel test = _panelList.get(i);
                if (test.checkBookEntity()) {
                    copyIndex = test._index;
                    break;
                }
            }
            int i = 0;
            while (i < _bookCount) {
                // With copyIndex 0 and 6 books, copies of labels 0 to 5 are inserted at positions
                // 6 to 11; each insert lands after its source, so the source positions stay valid.
                _panelList.add(_bookCount + copyIndex,
                        new CDLDrumLabel(gl10, _delegate,
                                4010,
                                _panelList.get(copyIndex++)));
                _labelCount++;
                
                i++;
            }
            
            // Children are re-added so the layer and `_index` match the new list order.
            removeAllChild();
            
            i = 0;
            while (i < _labelCount) {
                CDLDrumLabel dl = _panelList.get(i);
                this.addChild(dl, null);
                dl.setIndex(i);
                
                i++;
            }
        }

        _numberList = null;
        // Resized to the new ring length, because unload writes up to one entry per label.
        _numberList = new int[_labelCount];

        // The top is set three rows above the saved center, keeping the same geometry create uses.
        _panelTop = fixIndex(_orientationCenter - 3);
        // If the five slot positions are unchanged, setCenter keeps the current `_updateBook`.
        setCenter(_orientationCenter);

        int i = 0;

        portStopFix();

        if (_autoScroll) {
            for (i = 0; i < _labelCount; i++) {
                CDLDrumLabel test = _panelList.get(i);
                test.resetAlphaRate();
            }
            _scroll.setPanelAlpha(_panelList, _panelTop, _labelCount);
        }
        for (i = 0; i < _labelCount; i++) {
            CDLDrumLabel test = _panelList.get(i);
            test.resetCalc();
            // Each label's layout is recomputed for the new screen before positions are set.
            test.setLabel(gl10);
        }
        _scroll.setPanelPos(_panelList, _panelTop, _labelCount);

        // 本の高さ
        int bookCount = _updateBook.size();
        // Every slot is remeasured and fully moved; only the slots that end up visible are marked
        // drawable: 1 to 3, or the center alone in single-drum layout.
        for (i = 0; i < bookCount; i++) {
            CDLDrumLabel label = _updateBook.get(i);
            label.setBookHeight(_scroll);
            label.updateMove(true);
            if (!_singleDrum) {
                if (i >= 1 && i <= 3) {
                    label.setDrawPossible();
                }
            } else {
                if (i == 2) {
                    label.setDrawPossible();
                }
            }
        }
        // The center starts fully enlarged after a refresh.
        _centerBook.setHeightRate(1.0f);
        setLabelDraw();
        // 回転フラグ
        _orientation = true;
    }

    /**
     * インデックスをラベル数の範囲に補正
     * 
     * @param index
     *            確認するインデックス
     * @return 補正後のインデックス
     */
    private int fixIndex(int index) {
        // Folds an index into 0..`_labelCount`-1: with 10 labels, 12 becomes 2 and -1 becomes 9. A
        // negative input is shifted by one ring length only, so callers keep offsets within one
        // lap; with 0 labels a non-negative index is returned unchanged.
        if (index >= _labelCount && _labelCount > 0) {
            return index % _labelCount;
        } else if (index < 0) {
            return index + _labelCount;
        }
        return index;
    }
    
    /**
     * 中央ランキングのセット
     * 
     * @param centerInt
     *            中央の番号
     */
    private void setCenter(int centerInt) {
        // 一番上のラベル
        int top = centerInt - 2;

        // The slots are the five ring positions from two above to two below the center, for
        // example center 6 gives 4 to 8; `_updateBook` is rebuilt only if any of them changed.
        boolean update = false;
        for (int i = 0; i < 5; i++) {
            int nodeIndex = fixIndex(top + i);
            if (nodeIndex != _bookIndex[i]) {
                _bookIndex[i] = nodeIndex;
                update = true;
            }
        }

        if (update) {
            _updateBook.clear();

            // With copies present, any slot that holds a copy is swapped with a real book label
            // found by stepping whole `_bookCount` strides around the ring.
            if (_copy) {
                // 重複している場合は実体を持つラベルと場所を入れ替える
                for (int i = 0; i < 5; i++) {
                    CDLDrumLabel label = _panelList.get(_bookIndex[i]);
                    if (!label.checkBookEntity()) {
                        int forwad = label._index;
                        CDLDrumLabel label2;

                        do {
                            // Stepping by `_bookCount` lands on labels that show the same book;
                            // with 6 books and 12 labels, a copy at 8 checks position 2.
                            forwad = fixIndex(forwad + _bookCount);
                            label2 = _panelList.get(forwad);
                        } while (!label2.checkBookEntity());

                        int oldCenter = label._index;
                        label.setIndex(forwad);
                        label2.setIndex(oldCenter);
                        // Both are removed, then the lower position is inserted first so the later
                        // insert at the higher position lands where intended; swapping 8 and 2
                        // inserts at 2 and then at 8.
                        _panelList.remove(label);
                        _panelList.remove(label2);
                        if (forwad > oldCenter) {
                            _panelList.add(oldCenter, label2);
                            _panelList.add(forwad, label);
                        } else {
                            _panelList.add(forwad, label);
                            _panelList.add(oldCenter, label2);
                        }
                        // 自分を変更、相手も変更

                        boolean check = label._run;
                        // Run flags are exchanged with the positions, so the visible rows stay
                        // visible after the swap.
                        boolean check2 = label2._run;
                        if (check != check2) {
                            label.setRunFlag(check2);
                            label2.setRunFlag(check);
                        }

                        // Scroll positions are given relative to the top row, folded into the
                        // ring.
                        _scroll.panelPosChange(label, fixIndex(label._index - _panelTop));
                        _scroll.panelPosChange(label2, fixIndex(label2._index - _panelTop));

                        // After the swap the real book label fills the slot, so `_updateBook`
                        // never holds a copy.
                        _updateBook.add(label2);
                    } else {
                        _updateBook.add(label);
                    }
                }
            } else {
                // 重複していない場合
                for (int i = 0; i < 5; i++) {
                    CDLDrumLabel label = _panelList.get(_bookIndex[i]);
                    _updateBook.add(label);
                }
            }

            // The cast relies on slot 2 holding a book panel; every label built in create is one,
            // and the swap above replaces copies.
            _centerBook = (CDLBookPanelManager) _updateBook.get(2);
        }
    }
    
    /**
     * 移動ラベル初回ロード
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * @param amount
     *            ロード数
     * @param fancy
     *            中央のラベルもロードする
     */
    private void request(GL10 gl10, int amount, boolean fancy) {
        // The center's fragment is unloaded before any loading so that the budget checks below
        // start from its reduced count.
        _centerBook.unloadFragment(gl10);
        if (fancy) {
            _centerBook.request(gl10, amount, false, true);
        }
        sideBookLoad(gl10, amount);
        if (!_singleDrum) {
            // Outer slots are loaded only in double-drum layout.
            hideBookLoad(gl10, amount);
        }

        // Loading ends with eviction, so the total returns to amount after the requests above.
        unload(gl10, amount);
    }

    /**
     * 上上下下本の読み込み
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * @param amount
     *            ロード可能数
     */
    private void hideBookLoad(GL10 gl10, int amount) {
        CDLDrumLabel label = null;
        CDLDrumLabel keep = null;
        
        // The leading outer slot (0 when checkDown is true, else 4) is served first; the other is
        // `keep`.
        if (_scroll.checkDown()) {
            label = _updateBook.get(0);
            keep = _updateBook.get(4);
        } else {
            label = _updateBook.get(4);
            keep = _updateBook.get(0);
        }

        label.unloadFragment(gl10);
        keep.unloadFragment(gl10);
        // Loading is only split when both outer slots have been created.
        if (label._create && keep._create) {
            int labelRight = label.calcMaxRight(false);
            int keepRight = keep.calcMaxRight(false);
            int labelLoad = label.insideLoadCount(labelRight);
            int keepLoad = keep.insideLoadCount(keepRight);
            
            CDLDrumLabel label2 = _updateBook.get(1);
            CDLDrumLabel label3 = _updateBook.get(3);
            // current sums what is already loaded in the outer slots with what the center keeps
            // and the side slots hold.
            int current = labelLoad + keepLoad + _centerBook.getCenterKeep() 
                    + label2.insideCountSide() + label3.insideCountSide();
            if (current < amount) {
                // 本の片側を読み込む
                int copyLabel = labelLoad;

                // The max values become each side's remaining need: the count inside its visible
                // right edge minus what is already loaded.
                int maxLabel = label.insideCount(labelRight);
                maxLabel = maxLabel - labelLoad;
                int maxKeep = keep.insideCount(keepRight);
                maxKeep = maxKeep - keepLoad;
                
                int[] loadList = { maxLabel, maxKeep, 0 };
                // The third entry keeps `keep`'s original need, because the second entry is
                // reduced in the split below.
                loadList[2] = loadList[1];
                maxLabel = amount - current;
                
                // 個数配分
                while (loadList[0] + loadList[1] > maxLabel) {
                    // The larger share is reduced one at a time until both fit the free space;
                    // with needs 8 and 7 and 10 free, the shares end at 5 and 5.
                    if (loadList[0] <= 0 && loadList[1] <= 0) {
                        // 終了判定
                        break;
                    }
                    if (loadList[0] > loadList[1]) {
                        loadList[0] -= 1;
                    } else {
                        loadList[1] -= 1;
                    }
                }
                
                // Only a positive share is requested for the leading side.
                if (loadList[0] > 0) {
                    label.request(gl10, loadList[0], true, false);
                }
                
                copyLabel -= label.insideLoadCount(labelRight);
                // copyLabel becomes minus what the leading side actually loaded, so `keep` gets
                // the remaining space capped at its need; with 10 free and 3 loaded, `keep` may
                // take 7.
                maxLabel = maxLabel + copyLabel;
                if (maxLabel > 0 && loadList[2] > 0) {
                    maxKeep = maxLabel;
                    if (loadList[2] < maxKeep) {
                        // 最大値制御
                        maxKeep = loadList[2];
                    }
                    keep.request(gl10, maxKeep, true, false);
                }

                // Both sides fix their load positions once, after the split.
                label.fixLoadPosition();
                keep.fixLoadPosition();
            }
        }
    }
    
    /**
     * 本の読み込み
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * @param amount
     *            ロード可能数
     */
    private void sideBookLoad(GL10 gl10, int amount) {
        CDLDrumLabel label = null;
        CDLDrumLabel keep = null;

        // The side slot in the scroll direction is `label`, and the opposite slot is `keep`.
        if (_scroll.checkDown()) {
            label = _updateBook.get(1);
            keep = _updateBook.get(3);
        } else {
            label = _updateBook.get(3);
            keep = _updateBook.get(1);
        }
        label.unloadFragment(gl10);
        keep.unloadFragment(gl10);

        int labelRight = label.calcMaxRight(false);
        int keepRight = keep.calcMaxRight(false);
        // insideCount here measures each side's visible need, not what it has loaded.
        int labelLoad = label.insideCount(labelRight);
        int keepLoad = keep.insideCount(keepRight);
        int centerDisplay = _centerBook.getCenterDisplay();
        
        int current = labelLoad + keepLoad + centerDisplay;
        // If both sides plus the center's display fit, each side is sent the full amount.
        if (current <= amount) {
            label.request(gl10, amount, false, false);
            keep.request(gl10, amount, false, false);
        } else {
            // 本の片側を読み込む
            int maxAmount = amount - centerDisplay;
            
            // Otherwise the larger need shrinks first until the sides fit what the center leaves;
            // with 100, center 40, needs 40 and 30, the result is 30 and 30. If the center alone
            // exceeds amount, the loop stops once both reach zero.
            while (labelLoad + keepLoad > maxAmount) {
                if (labelLoad <= 0 && keepLoad <= 0) {
                    // 終了判定
                    break;
                }
                if (labelLoad > keepLoad) {
                    labelLoad -= 1;
                } else {
                    keepLoad -= 1;
                }
            }
            
            label.request(gl10, labelLoad, false, false);
            keep.request(gl10, keepLoad, false, false);
        }
    }
    
    /**
     * ロードされている数のチェック
     * 
     * @return ロードされているテクスチャの数
     */
    private int checkLoadCount() {
        // Sums `_loadCount` over every label in the ring; unload calls it again after each
        // eviction step.
        int loadCount = 0;
        int i = 0;
        
        while (i < _labelCount) {
            CDLDrumLabel label = _panelList.get(i);
            
            loadCount = loadCount + label._loadCount;

            i++;
        }
        
        return loadCount;
    }
    
    /**
     * テクスチャのアンロード
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * @param amount
     *            ロード可能数
     */
    private void unload(GL10 gl10, int amount) {
        CDLDrumLabel label = _updateBook.get(0);
        CDLDrumLabel keep = _updateBook.get(4);

        // Eviction runs only while the ring holds more than amount.
        int current = checkLoadCount();
        if (current > amount) {
            // ロード数超過
            int indexLeft = fixIndex(_bookIndex[0] - 1);
            int indexRight = fixIndex(_bookIndex[4] + 1);
            
            // 表示中の5冊から近い順に、ロード済みのラベルを並べる
            for (int i = 0; i < _labelCount; i++) {
                // Entries not filled below stay -1; only the first listCount entries are read.
                _numberList[i] = -1;
            }
            int listCount = 0;
            
            boolean orderFlag = false;
            for (;;) {
                if (orderFlag) {
                    CDLDrumLabel next = _panelList.get(indexLeft);
                    if (next._loadCount > 0) {
                        _numberList[listCount] = indexLeft;
                        listCount++;
                    }
                } else {
                    CDLDrumLabel next = _panelList.get(indexRight);
                    if (next._loadCount > 0) {
                        _numberList[listCount] = indexRight;
                        listCount++;
                    }
                }

                // The walks meet on the last unvisited position, which has just been checked.
                if (indexLeft == indexRight) {
                    // 最後のリソース
                    break;
                }
                
                if (orderFlag) {
                    indexLeft--;
                    indexLeft = fixIndex(indexLeft);
                } else {
                    indexRight++;
                    indexRight = fixIndex(indexRight);
                }
                orderFlag = !orderFlag;
            }
            
            // The body runs once, because the flag is set on entry; the breaks inside act as early
            // exits once the count fits.
            for (boolean tryFlag = false; tryFlag == false;) {
                tryFlag = true;

                for (int i = 0; i < listCount; i++) {
                    CDLDrumLabel test = _panelList.get(_numberList[i]);
                    // First pass: side parts of labels outside the slots are freed in
                    // nearest-first order, rechecking the total after each success.
                    boolean activity = test.unloadSide(gl10, current - amount);
                    if (activity) {
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                    }
                }

                if (current > amount) {
                    // 別LOOPでキレイにする
                    for (int i = 0; i < listCount; i++) {
                        CDLDrumLabel test = _panelList.get(_numberList[i]);
                        // Second pass: the same labels give up display parts.
                        boolean activity = test.unLoadDisplay(gl10, current - amount);
                        if (activity) {
                            current = checkLoadCount();
                            if (current <= amount) {
                                break;
                            }
                        }
                    }
                }

                if (current > amount) {
                    // 上下下の枠を消す
                    boolean activity = label.unloadSide(gl10, current - amount);
                    if (activity) {
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                    }
                    activity = keep.unloadSide(gl10, current - amount);
                    if (activity) {
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                    }
                    activity = _updateBook.get(1).unloadSide(gl10, current - amount);
                    if (activity) {
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                    }
                    activity = _updateBook.get(3).unloadSide(gl10, current - amount);
                    if (activity) {
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                    }
                    // 上上下下の表示分を減らす
                    sideBookClear(gl10, true, amount, current, false);
                    // Outer-slot displays are then trimmed evenly, with no minimum kept.
                    current = checkLoadCount();
                    if (current <= amount) {
                        break;
                    }
                    
                    if (_singleDrum) {
                        // In single-drum layout the side slots are trimmed too, but keep what lies
                        // inside their visible right edge.
                        sideBookClear(gl10, false, amount, current, true);
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                    }
                    
                    // The center's side parts are freed only after every other slot.
                    activity = _centerBook.unloadSide(gl10, current - amount);
                    if (activity) {
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                    }
                    
                    // 5冊の左側を解放対象に追加
                    _numberList[listCount] = _updateBook.get(0)._index;
                    // The five slot labels join the list for the left-side pass; the counter is
                    // decremented per success rather than recounted, on the basis that each
                    // success frees one texture.
                    listCount++;
                    _numberList[listCount] = _updateBook.get(4)._index;
                    listCount++;
                    _numberList[listCount] = _updateBook.get(1)._index;
                    listCount++;
                    _numberList[listCount] = _updateBook.get(3)._index;
                    listCount++;
                    _numberList[listCount] = _centerBook._index;
                    listCount++;
                    
                    for (int i = 0; i < listCount; i++) {
                        CDLDrumLabel test = _panelList.get(_numberList[i]);
                        // 解放できたら残り枚数を減らす
                        if (test.unLoadLeftSide(gl10)) {
                            current--;
                            if (current <= amount) {
                                break;
                            }
                        }
                    }

                    if (current > amount) {
                        // Last resort: the side slots are trimmed with no minimum, then the center
                        // gives up display parts.
                        sideBookClear(gl10, false, amount, current, false);
                        current = checkLoadCount();
                        if (current <= amount) {
                            break;
                        }
                        
                        _centerBook.unLoadDisplay(gl10, current - amount);
                    }
                    
                    break;
                }
            }
        }
        
        // In double-drum layout, outer slots whose loaded counts differ by more than one are
        // evened out.
        if (!_singleDrum) {
            if (label._create && keep._create) {
                // 上上と下下のロード数の偏りを均す
                int loadCount = label.insideLoadCount();
                int maxCount = keep.insideLoadCount();
                CDLDrumLabel fewer = null;
                // When `label` holds more, the names are switched: `keep` becomes the fuller side
                // and `fewer` the emptier, with the counts swapped to match; a difference of one
                // or less resets `keep` to null and skips the move.
                if (loadCount > maxCount + 1) {
                    int test = loadCount;
                    loadCount = maxCount;
                    maxCount = test;
                    fewer = keep;
                    keep = label;
                } else if (maxCount > loadCount + 1) {
                    fewer = label;
                } else {
                    loadCount = 0;
                    maxCount = 0;
                    keep = null;
                }
                
                if (keep != null) {
                    int countMax = fewer.insideCountSide();
                    countMax = countMax - loadCount;
                    if (countMax > 0) {
                        // 差分の半分を移す
                        int moveCount = maxCount - loadCount;
                        // Half the difference is moved, capped by how much the emptier side can
                        // still take; loaded 9 and 3 moves 3, or 2 if the emptier side has room
                        // for only 2.
                        moveCount = moveCount / 2;
                        if (countMax < moveCount) {
                            moveCount = countMax;
                        }
                        
                        // The fuller side unloads first, so the total does not grow while the
                        // emptier side requests.
                        keep.unLoadDisplay(gl10, moveCount);
                        fewer.request(gl10, moveCount, true, false);
                    }
                }
            }
        }
    }
    
    /**
     * 枠外の描画を消す
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * @param top
     *            上上下下か上下か
     * @param amount
     *            ロード可能数
     * @param check
     *            現在のロード数
     * @param remain
     *            最低一枚残すモード
     */
    private void sideBookClear(GL10 gl10, boolean top, int amount, int check, boolean remain) {
        CDLDrumLabel label;
        CDLDrumLabel keep;

        // top selects the outer slots (0 and 4); otherwise the side slots (1 and 3).
        if (top) {
            label = _updateBook.get(0);
            keep = _updateBook.get(4);
        } else {
            label = _updateBook.get(1);
            keep = _updateBook.get(3);
        }

        int labelCount = label.insideLoadCount();
        int keepCount = keep.insideLoadCount();
        if (labelCount > 0 || keepCount > 0) {
            int labelMin = 0;
            int keepMin = 0;

            // In keep-one mode each side keeps at least what is loaded inside its visible right
            // edge.
            if (remain) {
                // 1枚の描画領域を残す
                labelMin = label.insideLoadCount(label.calcMaxRight(false));
                keepMin = keep.insideLoadCount(keep.calcMaxRight(false));
            }

            int current = labelCount;
            int test = keepCount;
            // The excess over amount is removed one at a time from the larger side; counts 6 and 4
            // with an excess of 3 become 4 and 3, so 2 are unloaded from `label` and 1 from
            // `keep`.
            for (int rest = check - amount; rest > 0 && (current > labelMin || test > keepMin); rest--) {
                if (current > test && current > labelMin) {
                    current--;
                } else {
                    test--;
                }
            }

            // Only sides that actually shrank are asked to unload.
            if (current < labelCount) {
                label.unLoadDisplay(gl10, labelCount - current);
            }
            if (test < keepCount) {
                keep.unLoadDisplay(gl10, keepCount - test);
            }
        }
    }
    
    /**
     * 制限時間内のオブジェクト作成
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * @param systemTime
     *            システムタイマー
     * @param direTime
     *            １フレーム時間
     * @return 描画処理が変化がある場合：true, 無い場合：false
     */
    public boolean createObject(GL10 gl10, long systemTime, long direTime) {
        // Runs the deferred object work in stages, checking the elapsed time against direTime
        // between stages and returning early once it is over; returns true if anything visible
        // changed.
        boolean update = false;
        int numCount = 0;

        if (_opening == null) {
            // 残留リソースの開放
            while (numCount < _labelCount) {
                // Each call starts again from the first label, so later labels are cleared only
                // when earlier ones finish within the time limit.
                if (direTime < (System.nanoTime() - systemTime)) {
                    break;
                }
                
                CDLDrumLabel label = _panelList.get(numCount); 
                label.clearKeepBook(gl10, systemTime, direTime);
                numCount++;
            }

            if (direTime < (System.nanoTime() - systemTime)) {
                return update;
            }

            // Center text is built only while the drum is above 0.8 of full size.
            if (_scroll._maxSizeRate > 0.8f) {
                // 文字列処理
                update = _centerBook.createStringCenter(gl10, systemTime, direTime);
            }

            // Below that size, `_portMode` 2 ends the call before any images are set.
            if (!(_scroll._maxSizeRate > 0.8f)) {
                if (_scroll._portMode == 2) {
                    return update;
                }
            }
            if (direTime < (System.nanoTime() - systemTime)) {
                return update;
            }
            CDVAppMain main = (CDVAppMain) _delegate;
            CDOTextureManager texture = main._textureManager;
            CDOResponseManager response = main._responseManager;
            
            if (_centerBook.setImageDone(gl10, systemTime, direTime)) {
                update = true;
            }
            CDORequestBook request = main._requestBook;
            // When the shared book request finishes images, every label still loading is asked to
            // fix its position.
            if (request.setImageDone(gl10, systemTime, direTime, texture, response)) {
                // ロード中のラベルに位置修正リクエスト
                for (int i = 0; i < _labelCount; i++) {
                    CDLDrumLabel label = _panelList.get(i);
                    if (label._loadCount > 0) {
                        label.requestPosFix();
                    }
                }
                update = true;
            }

            // Side text is built only when the drum is at exactly full size and the request book
            // has nothing kept.
            if (_scroll._maxSizeRate == 1.0f) {
                // 動きがない時のみ処理
                if (request.checkRequestKeep() || direTime < (System.nanoTime() - systemTime)) {
                    return update;
                }
                
                if (_centerBook.createStringSide(gl10, systemTime, direTime)) {
                    update = true;
                }

                if (direTime < (System.nanoTime() - systemTime)) {
                    return update;
                }

                // サイドの文字処理
                CDLDrumLabel label = _updateBook.get(3);
                // The text for slot 3 is built before the text for slot 1, and each waits for the
                // time check.
                if (label.createStringOther(gl10, systemTime, direTime)) {
                    update = true;
                }

                if (direTime < (System.nanoTime() - systemTime)) {
                    return update;
                }
                label = _updateBook.get(1);
                if (label.createStringOther(gl10, systemTime, direTime)) {
                    update = true;
                }
            }
        }

        return update;
    }
    
    /**
     * Webビューの終了
     */
    public void endWebView() {
        // Touches are cancelled first; the center then springs back only when `_portMode` is 0.
        touchesCancelled();
        if (_scroll._portMode == 0) {
            _centerBook.startSpring();
        }
    }
    
    /**
     * ドラムの広がり
     * 
     * @param x
     *            X座標
     */
    public void moveX(float x) {
        // Applies the spread to the same visible window that draw and setLabelDraw use.
        int i = _panelTop;
        
        int maxNum = _scroll._drawMax;
        if (maxNum > _labelCount) {
            maxNum = _labelCount;
        }
        int index = _scroll.getDrawStart();
        if (index != 0) {
            int indexMax = index;
            maxNum += indexMax;
            i = fixIndex(i + indexMax);
        }
        
        for (; index < maxNum; index++) {
            CDLDrumLabel label = _panelList.get(i);
            label.moveX(x);

            i++;
            i = fixIndex(i);
        }
    }
    
    /**
     * メニューを開く時の処理
     */
    public void menuStart() {
        // Cancels scroll touches before every label switches to menu mode.
        _scroll.touchesCancelled();
        for (int i = 0; i < _labelCount; i++) {
            CDLDrumLabel label = _panelList.get(i);
            label.menuStart();
        }
    }

    /**
     * 開始
     * 
     * @param gl
     *            OpenGL
     */
    public void menuStart(GL10 gl) {
        // Runs the clearing and center-text steps of createObject for every label, with zero
        // passed for both timer arguments, before each label's menu start.
        for (int i = 0; i < _labelCount; i++) {
            CDLDrumLabel label = _panelList.get(i);
            label.clearKeepBook(gl, 0, 0);
        }
        _centerBook.createStringCenter(gl, 0, 0);
        for (int i = 0; i < _labelCount; i++) {
            CDLDrumLabel label = _panelList.get(i);
            label.menuStart(gl);
        }
    }
    
    /**
     * スクロールバーの許可
     * 
     * @return 描画可能:true, 描画不可:false
     */
    public boolean checkBarDraw() {
        // During the opening the bar is always allowed.
        if (_opening == null) {
            return _scroll.checkBarDraw(_centerBook);
        }
        return true;
    }
    
    /**
     * キャンセルタッチ
     */
    public void touchesCancelled() {
        // Cancels the scroll's touch state and every label's view state, not just the five slots.
        _scroll.touchesCancelled();
        
        for (int i = 0; i < _labelCount; i++) {
            CDLDrumLabel label = _panelList.get(i);
            label.viewCancel();
        }
    }
    
    /**
     * ボタン操作の可否
     * 
     * @return 可:true, 不可:false
     */
    public boolean buttonPossible() {
        // Buttons are allowed only after the opening has ended.
        return (_opening == null);
    }
    
    /**
     * カラーの変更
     * 
     * @param rate
     *            カラー割合
     */
    public void setViewColor(float rate) {
        if (_opening == null) {
            // rate is scaled to a byte channel; 0.5 gives 127 because the cast truncates, and 1.0
            // gives 255, which Java stores as the signed byte -1.
            byte color = (byte) (0xFF * rate);

            for (int i = 0; i < _labelCount; i++) {
                CDLDrumLabel label = _panelList.get(i);
                label.setViewColor(rate, color);
            }
        } else {
            _opening.setViewColor(rate);
        }
    }
    
    /**
     * タグ位置のセーブ
     * 
     * @param tagIndex
     *            タグ番号
     */
    public void savePosition(int tagIndex) {
        if (_opening == null) {
            // Saves on the last selected tag book, which can differ from the current center.
            _selectTagBook.savePosition(tagIndex);
        }
    }
    
    /**
     * バックグラウンドでのロード
     * 
     * @param gl10
     *            OpenGLオブジェクト
     * 
     * @return true:表紙画像の作成が終わった、false:作成中
     */
    public boolean loadBackGround(GL10 gl10) {
        CDVAppMain main = (CDVAppMain) _delegate;
        // Returns true unless the progress timer is running and the thumbnails are still
        // incomplete.
        boolean updateEnd = true;
        
        if (main._progressDialog.checkTimer()) {
            updateEnd = thumbnailComplete();
            if (updateEnd) {
                // 終了
                main._progressDialog.stopTimer();
            }
        }

        if (_contentLoad != null) {
            CDORunCheck runCheck = main._runCheck;
            
            // Drains finished loads: it continues while a load finishes and more requests remain,
            // and releases the loader once no request is left.
            do {
                // 完了したコンテンツのロードがない場合
                if (_contentLoad.checkLoad(gl10, _panelList, _oneLoop, _bookCount) == -1) {
                    if (!_contentLoad.checkRequest()) {
                        // ロード終了
                        _contentLoad.release();
                        _contentLoad = null;
                        break;
                    }
                    runCheck.setUpdate();
                    break;
                }
                runCheck.setDraw();
                if (_contentLoad.checkRequest()) {
                    continue;
                }
                // ロード終了
                _contentLoad.release();
                _contentLoad = null;
                break;
            } while (true);
        }
        
        // Ends every call with a full request, center included, using a budget of 99.
        request(gl10, 99, true);
        
        return updateEnd;
    }
    
    /**
     * リソース解放
     * 
     * @param gl10
     *            OpenGLオブジェクト
     */
    public void viewRelease(GL10 gl10) {
        // This layer and every label are raised by the same 1000, so their relative priority order
        // is unchanged.
        _priority += 1000;

        int i = 0;
        while (i < _labelCount) {
            CDLDrumLabel label = _panelList.get(i);
            label.setPriority(label._priority + 1000);
            label.setBookPosIfNeed(gl10);

            i++;
        }
    }
    
    /**
     * クロスフェードの初期設定
     * 
     * @param gl10
     *            OpenGLオブジェクト
     */
    public void addCrossFade(GL10 gl10) {
        // Only slots 1 to 3 whose `_bookPos` flag is set are laid out again.
        int i = 1;
        while (i < 4) {
            CDLDrumLabel label = _updateBook.get(i);
            if (label._bookPos) {
                label.updatePanelAll();
                label.setBookPos(gl10);
            }
            i++;
        }
    }
    
    /**
     * クロスフェードの終了
     * 
     * @param gl10
     *            OpenGLオブジェクト
     */
    public void endCrossFade(GL10 gl10) {
        CDVAppMain main = (CDVAppMain) _delegate;
        CDOAnalytics analytics = main._analytics;
        // The display and screen analytics are sent before the reload, then slot alphas and drum
        // shading are reset.
        analytics.sendAnalyticsDisplay(_bookIndex[2], _centerBook.getID());
        AnalyticsManager.getInstance().sendAnalyticsScreen(analytics.getSceneScreen());

        request(gl10, 100, true);

        for (int i = 0; i < 5; i++) {
            CDLDrumLabel label = _updateBook.get(i);
            label.resetAlpha();
        }

        // ドラムの色合い
        _scroll.setPanelAlpha(_panelList, _panelTop, _labelCount);
    }
    
    /**
     * OpenGLの削除
     * 
     * @param gl10
     *            OpenGLオブジェクト
     */
    @Override
    public void release(GL10 gl10) {
        // Owned objects and both textures are released, references are cleared, and the base class
        // is released last.
        _scroll = null;
        if (_opening != null) {
            _opening.release();
            _opening = null;
        }
        if (_contentLoad != null) {
            _contentLoad.release();
            _contentLoad = null;
        }

        // テクスチャ解放
        CDVAppMain main = (CDVAppMain) _delegate;
        CDOTextureManager texture = main._textureManager;
        // Textures are released by name through the same manager that created them in create.
        if (_loadingTexture != null) {
            texture.releaseImage(gl10, _loadingTexture._name);
            _loadingTexture = null;
        }
        if (_arrowTexture != null) {
            texture.releaseImage(gl10, _arrowTexture._name);
            _arrowTexture = null;
        }

        _centerBook = null;
        _selectTagBook = null;

        if (_panelList != null) {
            _panelList.clear();
            _panelList = null;
        }
        if (_updateBook != null) {
            _updateBook.clear();
            _updateBook = null;
        }
        _bookIndex = null;
        _numberList = null;
        
        super.release(gl10);
    }
}
