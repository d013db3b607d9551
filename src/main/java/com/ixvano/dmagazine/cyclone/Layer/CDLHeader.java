/*
 * Draws the top header bar (a background strip, a green line under it and a logo) and owns its
 * child buttons, with layout scaled by the layout helper's header scale. The constructor builds
 * the children according to the service mode and calls setFrame. setFrame computes the button
 * spacing, the point and account positions and the touch margins, then calls setX(0) to place
 * everything. setX moves the whole header by a horizontal shift. updateInfo starts an asynchronous
 * point-info request on its own thread. Once the callback's flag is set, checkInfoSet returns true
 * and setInfo applies the result and discards the callback.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.os.Handler;
import android.os.HandlerThread;

import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.identity.behavior.PlanSwitch;

public class CDLHeader extends CDSLayer {

    /** ヘッダーボタンサイズ幅 */
    private static final int HEDBUTTON_LANDSIZE = 32;

    /** ヘッダーディアカウント右側移動ドット */
    private static final int DPOINT_LAND_RIGHT = 18;

    /**
     * Created together only when the service mode is 0, so most methods test _dPoint alone and
     * then use both fields.
     */
    private CDLDAccountButton _dAccount = null;
    private CDLDPointDetailButton _dPoint = null;
    /**
     * Exists only from updateInfo until setInfo or release discards it, so checkInfoSet is false
     * outside that window.
     */
    private CDLDPointCallback _dPointCallback = null;

    private CDSPrimitive _backSprite;
    private CDSPrimitive _linePrimitive;
    private CDSSprite _logoSprite;

    /**
     * Gap between neighbouring header buttons, recomputed by setFrame and read by getButtonEnd and
     * setX; getButtonEnd depends on it being set first.
     */
    private int _buttonOffset;
    /**
     * X positions relative to the header's left edge, computed by setFrame or landPointX and
     * applied with the current shift in setX and setInfoFix.
     */
    private int _pointX;
    private int _accountX;

    /**
     * Y positions for the point and account children; setFrame adds the header height to them in
     * portrait.
     */
    private int _basePointY;
    private int _baseAccountY;

    public CDLHeader(GL10 gl, CDSAppDelegate delegate, int zOrder) {
        super(delegate, zOrder);
        CDVAppMain mainDelegate = (CDVAppMain) delegate;
        CDOLayoutHelper helper = mainDelegate._layoutHelper;
        //ヘッダー系スプライト
        _backSprite = new CDSPrimitive();
        _linePrimitive = new CDSPrimitive();

        helper.setGreenColor(_linePrimitive);

        float rate = helper.getHeaderScale();
        // Scales of 2.5 and above use the "_r" logo; each UV size must match the aspect ratio used
        // for sizing further down.
        if (rate >= 2.5F) {
            _logoSprite = new CDSSprite(mainDelegate._textureManager.createImage(gl, "dmagazine_logo_r"));
            _logoSprite.setUV2(352, 87);
        } else {
            _logoSprite = new CDSSprite(mainDelegate._textureManager.createImage(gl, "dmagazine_logo"));
            _logoSprite.setUV2(234, 59);
        }

        // The button size follows the scale, e.g. rate 3 gives 96x126 and rate 2 gives 64x84.
        int buttonH = (int) (42 * rate);
        int buttonW = (int) (32 * rate);
        float buttonFixelY;
        if (rate >= 2.5F) {
            // Vertically centres the button height (42*rate, written as 126*rate/3 or 84*rate/2)
            // in a 52*rate band; for rate 3: (156 - 126) / 2 = 15, and for rate 2: (104 - 84) / 2
            // = 10.
            buttonFixelY = (float) Math.floor((52 * rate - Math.floor(126 * rate / 3)) / 2);
        } else {
            buttonFixelY = (float) Math.floor((52 * rate - Math.floor(84 * rate / 2)) / 2);
        }
        //ヘッダーボタン
        CDLRefreshButton refreshButton = new CDLRefreshButton(_delegate, 6160, gl);
        refreshButton.setY(buttonFixelY);
        refreshButton.setSize(buttonW, buttonH);
        addChild(refreshButton, "refreshButton");

        // Mode 0 adds the point and account children plus the full button row, mode 1 leaves only
        // the refresh button, and other modes get the row without point or account. Because of
        // this, a non-null _dPoint always comes with a search button.
        byte svcmode = mainDelegate._stateManager._serviceMode;
        if (svcmode == 0) {
            CDLDPointDetailButton dp = new CDLDPointDetailButton(_delegate, 0, gl);
            CDLDAccountButton da = new CDLDAccountButton(_delegate, 0, gl);
            addChild(dp, "dPointDetailButton");
            _dPoint = dp;
            addChild(da, "dAccount");
            _dAccount = da;
        }
        if (svcmode != 1) {
            CDLMenuButton menuButton = new CDLMenuButton(_delegate, 6160, gl);
            menuButton.setY(buttonFixelY);
            menuButton.setSize(buttonW, buttonH);
            addChild(menuButton, "menuButton");

            CDLListButton listButton = new CDLListButton(_delegate, 6160, gl);
            listButton.setY(buttonFixelY);
            listButton.setSize(buttonW, buttonH);
            addChild(listButton, "listButton");

            CDLSearchButton searchButton = new CDLSearchButton(_delegate, 6160, gl);
            addChild(searchButton, "searchButton");
            searchButton.setY(buttonFixelY);
            searchButton.setSize(buttonW, buttonH);
            searchButton.setDrawState();
        }
        // The background stops above the green line, which setFrame places directly below it.
        _backSprite.setHeight(helper.getHeaderSize() - helper.getGreenLine());
        int logoH = (int) (29 * rate);
        // Centres the logo in the background; the width keeps the texture aspect, e.g. rate 2
        // gives a height of 58 and a width of 234/59*58 ≈ 230.
        _logoSprite.setY((int) ((helper.getHeaderSize() - helper.getGreenLine() - logoH) * (float) 0.5));
        if (rate >= 2.5F) {
            _logoSprite.setSize((float) 352 / 87 * logoH, logoH);
        } else {
            _logoSprite.setSize((float) 234 / 59 * logoH, logoH);
        }
        // setFrame returns false only when a landscape multi-window header cannot fit the account
        // child; the layout is then redone as portrait, and that pass always returns true.
        if (!setFrame(gl)) {
            CDSDeviceInfo deviceInfo = CDSDirector.getInstance()._deviceInfo;
            deviceInfo.setLandscape(false);
            helper.setDeviceData(svcmode);
            setFrame(gl);
        }
    }

    /**
     * 情報構成チェック
     * @return チェック結果
     */
    protected boolean checkInfoSet() {
        // True only after the pending callback's onFinished has run, which signals that setInfo
        // may be called.
        if (_dPointCallback == null || _dPoint == null) {
            return false;
        } else {
            return _dPointCallback._isUpdateDPoint;
        }
    }

    /**
     * 情報セット
     * @param gl OpenGL
     * @param headerX ヘッダーのＸ座標
     */
    protected void setInfo(GL10 gl, float headerX, final float aRate) {
        // setInfo expects a live callback whenever _dPoint exists, so it should only follow a true
        // checkInfoSet.
        if (_dPoint != null) {
            Map<String, String> info = _dPointCallback.getDPointInfo();
            // The account child reports whether its content was reset, and the point child gets
            // the same flag so both update consistently.
            boolean isReseted = _dAccount.setInfo(gl, info);
            _dPoint.setInfo(gl, info, isReseted);
            //情報更新時(再描画が必要な場合)の処理
            if (isReseted) {
                setInfoFix(headerX, aRate);
                CDVAppMain mainDelegate = (CDVAppMain) _delegate;
                mainDelegate._runCheck.setDraw();
            }
            // Discarding the callback quits its thread and makes checkInfoSet false until the next
            // updateInfo.
            _dPointCallback.release();
            _dPointCallback = null;
        }
    }

    /**
     * 情報セット時の再描画処理
     * @param headerX ヘッダーのＸ座標
     */
    protected void setInfoFix(float headerX, float aRate) {
        // Repeats the placement that setX and changeARate apply, so the rebuilt children match the
        // current shift and fade without changing priorities.
        _dPoint.setX((int) (_pointX + headerX));
        _dAccount.setX((int) (headerX + _accountX));

        _dPoint.setY(_basePointY);
        _dAccount.setY(_baseAccountY);

        // Alpha falls as the rate rises: rate 0 gives 255 (stored as byte -1) and rate 1 gives 0.
        byte alpha = (byte) ((1 - aRate) * 255);
        _dPoint.setAlpha(alpha);
        _dAccount.setAlpha(alpha);
        _dPoint.changeRunRate(aRate);
        _dAccount.changeRunRate(aRate);
        CDVAppMain mainDelegate = (CDVAppMain) _delegate;
        mainDelegate._runCheck.setDraw();
    }


    /**
     * D-Accountランクリセット時のテクスチャの再セット
     * @param gl OpenGL
     * @param texture 新規に作成したテクスチャ
     */
    protected void resetdRankTexture(GL10 gl, CDSTexture texture){
        if (_dPoint != null) {
            // Hands the new rank texture to the account child and rebuilds the point child, then
            // reports the reset as done to the run check.
            _dAccount.resetdRankTexture(gl, texture);
            _dPoint.create(gl);
            CDVAppMain mainDelegate = (CDVAppMain) _delegate;
            mainDelegate._runCheck.enddRankReset();
        }
    }

    /**
     * 向きステータスに合わせて呼び出し
     * @return 画面サイズのチェック結果
     */
    protected boolean setFrame(GL10 gl) {
        CDVAppMain main = (CDVAppMain) _delegate;
        CDOLayoutHelper helper = main._layoutHelper;
        float rate = helper.getHeaderScale();
        CDSDirector director = CDSDirector.getInstance();
        CDSDeviceInfo info = director._deviceInfo;
        int screenWidth = (int) info._screenWidth;
        CDLRefreshButton refleshButton = (CDLRefreshButton) find("refreshButton");
        CDLSearchButton searchButton = (CDLSearchButton) find("searchButton");
        int buttonW = (int) refleshButton._w;
        // Budget for the button row: half the screen minus a margin, e.g. 1080 wide at rate 3
        // gives 540 - 18 = 522.
        int subHeaderW = (int) ((screenWidth / 2) - (6 * rate));
        _buttonOffset = (int) (29 * rate);
        // Width of the four-button row measured from the right screen edge; with 96-wide buttons
        // and an 87 gap: 384 + 261 + 21 = 666.
        int buttonAllW = getButtonEnd(4);
        float touchW = buttonW * 0.5f;
        if (searchButton != null) {
            // Each step narrows the three gaps by one, so the width drops by 3; in the example 48
            // steps bring it to 522 with a gap of 39. The gap never goes below 2*rate.
            while (buttonAllW > subHeaderW && _buttonOffset > rate * 2) {
                _buttonOffset--;
                buttonAllW -= 3;
            }
            // Touch padding is capped at half the gap so neighbouring buttons' hit areas do not
            // overlap (here 48 becomes 19.5).
            if (touchW > (_buttonOffset * 0.5f)) {
                touchW = (_buttonOffset * 0.5f);
            }
        }
        //ディアカウント
        if (_dPoint != null) {
            CDLSubHeader subHeader = (CDLSubHeader) find("subheader");
            int subheaderW = (int) (180 * rate);
            if (info._landscape) {
                //通常判定
                int fixelX = landPointX(buttonAllW, subheaderW);
                if (fixelX > 0) {
                    subheaderW -= fixelX;
                    // In multi-window mode an account child that cannot reach its minimum width
                    // aborts the layout with false, and the constructor falls back to portrait.
                    if (main.isInMultiWindowMode()) {
                        if (_dAccount.getMinimumWidth() > subheaderW) {
                            return false;
                        }
                    }
                }
                _dPoint.setPriority(6160);
                _dAccount.setPriority(6160);
                // Centres a 39*rate element in the 52*rate band, e.g. rate 3: (156 - 117) / 2 =
                // 19.
                _baseAccountY = (int) (rate * 52) - (int) (rate * 39);
                _baseAccountY /= 2;
            } else {
                // In portrait, point and account sit on the sub-header row below the header: the
                // account 7*rate from the left, the point 130*rate wide at the right, e.g. 1080
                // wide at rate 3 gives _pointX 669.
                int fixelX = (int) (7 * rate);
                int pointW = (int) (130 * rate);
                _pointX = screenWidth - (fixelX + pointW);
                _accountX = fixelX;
                float headerBaseW = screenWidth * 0.5f;
                // The sub-header is limited to the left half of the screen, then limited again so
                // it, the point, both margins and a rate-sized spacer fit across the screen.
                if (subheaderW > (int)((headerBaseW - _accountX))) {
                    subheaderW = (int)((headerBaseW - _accountX));
                }
                if (subheaderW + pointW + fixelX * 2 + (int)rate > screenWidth) {
                    subheaderW = screenWidth - (pointW + fixelX * 2 + (int) rate);
                }
                _dPoint.setPriority(5030);
                _dAccount.setPriority(5030);
                _baseAccountY = (int) (rate * 52) - (int) (rate * 39);
                _baseAccountY /= 2;
                _baseAccountY += helper.getHeaderSize();
            }
            // The point child sits rate pixels lower than the account child.
            _basePointY = (int) (_baseAccountY + rate);
            if (subheaderW < 0) {
                subheaderW = 0;
            }
            // A sub-header size of zero removes any existing sub-header; otherwise one is created
            // on first need and resized on each pass.
            if (helper.getSubHeaderSize() == 0) {
                if (subHeader != null) {
                    subHeader.release(gl);
                    removeChild(subHeader);
                }
            } else {
                if (subHeader == null) {
                    subHeader = new CDLSubHeader(_delegate, 5020);
                    addChild(subHeader, "subheader");
                }
                subHeader.initData(subheaderW, _baseAccountY, _basePointY);
                subHeader.setY(helper.getHeaderSize());
            }
            // The account child lays itself out within the final width, which can change its _w,
            // so the landscape check below uses the new width.
            _dAccount.refreshInfo(gl, subheaderW);
            _dPoint.setY(_basePointY);
            _dAccount.setY(_baseAccountY);
            // With the search button hidden only three buttons occupy the row, so the landscape
            // positions are recomputed against the narrower row and the real account width.
            if (info._landscape) {
                if (searchButton._drawState == PlanSwitch.NONE) {
                    landPointX(getButtonEnd(getButtonCount()), (int)_dAccount._w);
                }
            }
        }
        // Touch margins cover from the button top to the bottom of the background; the horizontal
        // margin is touchW rounded up, e.g. 19.5 becomes 20.
        int fixelY = (int) (refleshButton._y);
        int fixelH = (int) (_backSprite._h - (fixelY + refleshButton._h));
        int fixelX = (int) touchW;
        if (touchW - fixelX != 0) {
            fixelX++;
        }
        int fixelExX = (int) (7 * rate + 1);
        int buttonMinW = (int) (CDLHeader.HEDBUTTON_LANDSIZE * rate / 2);
        _backSprite.setY(0);
        if (searchButton != null) {
            if (info._landscape) {
                if (buttonMinW > 19 * rate) {
                    buttonMinW = (int) (CDLHeader.DPOINT_LAND_RIGHT * rate);
                }
            }
            CDLMenuButton menuButton = (CDLMenuButton) find("menuButton");
            // The menu button is outermost, so it gets the fixed right margin fixelExX instead of
            // the shared half-gap padding.
            menuButton.collisionExtend(fixelX, fixelY, fixelExX, fixelH);
            CDLListButton listButton = (CDLListButton) find("listButton");

            refleshButton.collisionExtend(fixelX, fixelY, (int) touchW, fixelH);
            searchButton.collisionExtend(fixelX, fixelY, (int) touchW, fixelH);
            listButton.collisionExtend(buttonMinW, fixelY, (int) touchW, fixelH);
        } else {
            // A lone refresh button has no neighbours, so it gets the minimum margin on the left
            // and the full right margin.
            refleshButton.collisionExtend(buttonMinW, fixelY, fixelExX, fixelH);
        }
        _backSprite.setWidth(screenWidth);
        _linePrimitive.setRect(0, _backSprite._h, screenWidth, helper.getGreenLine());
        // Resets the fade and positions to the unshifted state. When a sub-header exists,
        // changeARate(0) replaces the priorities set above with 4020/4030.
        changeARate(0);
        setX(0);
        return true;
    }

    /**
     * 検索ボタンの描画ステート切り替え
     * このタイミングでＤアカの検索ボタンとの重なりチェックを行う。
     */
    boolean setDrawState() {
        CDLSearchButton searchButton = (CDLSearchButton) find("searchButton");
        boolean result = false;
        if (searchButton != null) {
            // The child's setDrawState reports whether its state changed; only then can the row
            // width move, so only then are the landscape point and account positions recomputed.
            // The new values take effect on the next setX or setInfoFix.
            if (searchButton.setDrawState()){
                result = true;
                CDSDirector directer = CDSDirector.getInstance();
                CDSDeviceInfo deviceInfo = directer._deviceInfo;
                if (deviceInfo._landscape) {
                    if (_dPoint != null) {
                        landPointX(getButtonEnd(getButtonCount()), (int)_dAccount._w);
                    }
                }
            }
        }
        return result;
    }

    /**
     * ヘッダーボタンの個数を取得
     * @return ボタン個数
     */
    private int getButtonCount() {
        CDLSearchButton searchButton = (CDLSearchButton) find("searchButton");
        // One when only the refresh button exists, three when the search button is hidden, and
        // four otherwise.
        int result = 1;
        if (searchButton != null) {
            if (searchButton._drawState == PlanSwitch.NONE) {
                result = 3;
            } else {
                result = 4;
            }
        }
        return result;
    }

    /**
     * 右端のボタンのＸ軸終端座標取得処理
     * @param buttons ボタンの個数
     * @return 右端ボタンのＸ軸終端
     */
    private int getButtonEnd(int buttons) {
        CDVAppMain main = (CDVAppMain) _delegate;
        CDOLayoutHelper helper = main._layoutHelper;
        float rate = helper.getHeaderScale();
        CDLRefreshButton refleshButton = (CDLRefreshButton) find("refreshButton");
        // Width of `buttons` buttons plus the gaps between them plus a 7*rate right margin,
        // measured from the screen's right edge. It matches the row that setX lays out, e.g. 96*4
        // + 39*3 + 21 = 522.
        float buttonsW = refleshButton._w * buttons;
        if (buttons > 1) {
            buttonsW += _buttonOffset * (buttons - 1);
        }
        int result = (int) (buttonsW + Math.floor(7 * rate));
        return result;
    }

    /**
     * 横向き表示の際のＤアカウントＸ座標チェック
     * @param x ヘッダーボタンの終端Ｘ座標
     * @param width サブヘッダーまでの幅
     * @return Ｄアカウントのサブヘッダーまでの移動サイズ
     */
    private int landPointX(int x, int width) {
        CDSDirector directer = CDSDirector.getInstance();
        CDSDeviceInfo deviceInfo = directer._deviceInfo;
        CDVAppMain main = (CDVAppMain) _delegate;
        CDOLayoutHelper helper = main._layoutHelper;
        int screenWidth = (int) deviceInfo._screenWidth;
        float rate = helper.getHeaderScale();
        // The point child sits 148*rate left of the row, and the account child sits 13*rate
        // further left plus its own width. If that overlaps the logo's right edge (7*rate + 3*rate
        // + logo width), the account child is pushed right and the push is returned.
        _pointX = (int) (screenWidth - x - 148 * rate);
        _accountX = screenWidth - ((int) (screenWidth - _pointX + 13 * rate) + width);
        float logoXBase = (int) (7 * rate) + 3 * rate;
        int result = 0;
        if (_accountX < (int) (logoXBase + _logoSprite._w)) {
            result = (int) (logoXBase + _logoSprite._w - _accountX);
            _accountX += result;
        }
        return result;
    }

    @Override
    public void draw(GL10 gl) {
        CDSDirector director = CDSDirector.getInstance();
        CDSPrimitiveCache primitiveCache = director._primitiveCache;
        // Background and line are batched through the primitive cache, and the logo is drawn
        // afterwards so it stays on top.
        primitiveCache.add(_backSprite);
        primitiveCache.add(_linePrimitive);
        primitiveCache.draw(gl);
        director._renderer.draw(gl, _logoSprite);
    }

    @Override
    public void refresh(GL10 gl) {
        // Each primitive advances its vertex data so position or size changes show on the next
        // draw.
        _backSprite.setNextVertex();
        _linePrimitive.setNextVertex();
        _logoSprite.setNextVertex();
    }

    /**
     * DAccount情報更新
     */
    public void updateInfo() {
        if (_dPoint != null) {
            // Any earlier request is discarded first so that at most one callback and one worker
            // thread are held.
            if (_dPointCallback != null) {
                _dPointCallback.release();
                _dPointCallback = null;
            }
            _dPointCallback = new CDLDPointCallback();
        }
    }

    /**
     * Ｘ座標を更新
     * @param width Ｘ方向のずらし量
     */
    public void setX(float width) {
        CDVAppMain main = (CDVAppMain) _delegate;
        CDOLayoutHelper helper = main._layoutHelper;
        float rate = helper.getHeaderScale();
        CDSDirector director = CDSDirector.getInstance();
        CDSDeviceInfo info = director._deviceInfo;
        float screenWidth = info._screenWidth;
        // Buttons are placed right to left, starting 7*rate in from the right edge: at rate 3 on a
        // 1080 screen with a gap of 39, menu 963, refresh 828, search 693 and list 558. The search
        // slot is skipped while it is hidden.
        float buttonSize = (int) ((float) CDLHeader.HEDBUTTON_LANDSIZE * rate);
        float buttonOffset = (int) (7 * rate);
        float refX = screenWidth - buttonSize - buttonOffset + width;

        CDLMenuButton menuButton = (CDLMenuButton) find("menuButton");
        if (menuButton != null) {
            float buttomOffset = buttonSize + _buttonOffset;
            menuButton.setX(refX);
            refX -= buttomOffset;
            CDLRefreshButton refleshButton = (CDLRefreshButton) find("refreshButton");
            refleshButton.setX(refX);
            CDLSearchButton searchButton = (CDLSearchButton) find("searchButton");
            if (searchButton._drawState != PlanSwitch.NONE) {
                refX -= buttomOffset;
                searchButton.setX(refX);
            }
            CDLListButton listButton = (CDLListButton) find("listButton");
            refX -= buttomOffset;
            listButton.setX(refX);
        } else {
            CDLRefreshButton refleshButton = (CDLRefreshButton) find("refreshButton");
            refleshButton.setX(refX);
        }

        if (_dPoint != null) {
            _dPoint.setX((int) (_pointX + width));
            _dAccount.setX((int) (_accountX + width));
        }

        // The logo, background and line move or stretch by the same shift, so the header stays
        // aligned with the buttons when the whole header is offset.
        screenWidth += width;
        refX = (buttonOffset);
        refX += width;
        _logoSprite.setX(refX);
        _backSprite.setWidth(screenWidth);
        _linePrimitive.setWidth(screenWidth);

        CDLSubHeader subHeader = (CDLSubHeader) find("subheader");
        if (subHeader != null) {
            subHeader.setX(width);
        }
    }

    /**
     * セット用 α値
     * @param rate 0.0～1.0
     */
    public void changeARate(float rate) {
        if (_dPoint != null) {
            // Same rate-to-alpha mapping as setInfoFix. A rate of exactly 1 raises the sub-header,
            // point and account to 5020/5030; any other rate uses 4020/4030.
            byte alpha = (byte) ((1 - rate) * 255);
            CDLSubHeader subHeader = (CDLSubHeader) find("subheader");
            if (subHeader != null) {
                subHeader.setAlpha(alpha);
                if (rate == 1) {
                    subHeader.setPriority(5020);
                    _dPoint.setPriority(5030);
                    _dAccount.setPriority(5030);
                } else {
                    subHeader.setPriority(4020);
                    _dPoint.setPriority(4030);
                    _dAccount.setPriority(4030);
                }
            }
            _dPoint.setAlpha(alpha);
            _dAccount.setAlpha(alpha);
            _dPoint.changeRunRate(rate);
            _dAccount.changeRunRate(rate);
        }
    }

    /**
     * Webviewから戻った時の処理
     *
     */
    public void endWebView() {
        //検索ボタンとリストボタンのリセット
        CDLListButton listButton = (CDLListButton) find("listButton");
        // Clears touch state left over from opening the web view, so the list, search, account and
        // point children can be pressed again.
        if (listButton != null) {
            listButton.resetTouch();
            CDLSearchButton searchButton = (CDLSearchButton) find("searchButton");
            if (searchButton != null) {
                searchButton.resetTouch();
            }
        }
        if (_dPoint != null) {
            _dAccount.resetTouch();
            _dPoint.resetTouch();
        }
    }

    @Override
    public void release(GL10 gl) {
        if (_backSprite != null) {
            _backSprite.release();
            _backSprite = null;
        }
        if (_logoSprite != null) {
            CDVAppMain main = (CDVAppMain) _delegate;
            // The logo texture is returned to the texture manager by name before its sprite is
            // released, because the constructor created it through that manager.
            main._textureManager.releaseImage(gl, _logoSprite.getTextureName());
            _logoSprite.release();
            _logoSprite = null;
        }
        if (_linePrimitive != null) {
            _linePrimitive.release();
            _linePrimitive = null;
        }
        _dPoint = null;
        _dAccount = null;
        if (_dPointCallback != null) {
            _dPointCallback.release();
            _dPointCallback = null;
        }
        super.release(gl);
    }

    /**
     * Bridges the point-info request: the request runs on a dedicated HandlerThread, and the
     * result is stored under the GL sync lock and later read by setInfo on the caller's side.
     */
    private class CDLDPointCallback implements DAccountManager.DPointInfoCallback {
        boolean _isUpdateDPoint = false;
        private Map<String, String> _dPointInfo = null;
        private HandlerThread _thread = null;
        CDLDPointCallback() {
            final CDLDPointCallback dPointCallback = this;
            _thread = new HandlerThread("cycdPointLoop");
            _thread.start();
            // The request is posted to the new thread's looper, so getDPointInfo does not run on
            // the constructing thread.
            new Handler(_thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DAccountManager.getInstance().getDPointInfo(dPointCallback);
                }
            });
        }
        @Override
        public void onFinished(Map<String, String> info, String error) {
            // Holding the GL sync lock keeps the flag and info from being set while GL-side code
            // runs under the same lock. Nothing is recorded once the header's delegate is null,
            // and the error argument is ignored.
            synchronized (CDOAppConfig.CDL_SYNCHRO_GL) {
                if (_delegate != null) {
                    _isUpdateDPoint = true;
                    _dPointInfo = info;
                    CDVAppMain mainDelegate = (CDVAppMain) _delegate;
                    mainDelegate._runCheck.setDraw();
                }
            }
        }
        protected Map<String, String> getDPointInfo() {
            return _dPointInfo;
        }

        /**
         * 解除処理
         */
        protected void release(){
            _dPointInfo = null;
            // Quitting stops the worker looper; onFinished may still arrive later, but the header
            // no longer reads this callback once its reference is cleared.
            _thread.quit();
            _thread = null;
        }
    }
}
