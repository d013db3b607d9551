/*
 * Renders a header button that shows one or two point numbers inside a framed sprite, and lays
 * them out using glyph measurements taken once from rendered bitmaps. The constructor scans the
 * opaque pixels of "-", "0", "3", "8", "5" and "P" to get vertical centring offsets, a minimum
 * horizontal gap and a left-to-right column table. Each account update in updatedAccount decides
 * the values and whether a second number exists, then create() re-lays out the text and swaps the
 * frame texture. create() must run after the measurement fields are set, which is why the
 * constructor calls it last.
 */
package com.ixvano.dmagazine.cyclone.UI.Header.Book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CydAccountHolder;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Header.Implements.CydPointNumber;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.Map;

public class CydPointButton extends CyButton {
    private static final float CYDPOINT_FRAMESIZE = 130.0f;
    private static final float CYDPOINT_PORTSIZE = 37.0f;
    private static final int CYDPOINT_RIGHTRED = 7;
    private final CyApplicationViewInteractor _appViewInteractor;
    private float _hyphenFix;
    private float _numWidth;
    private float _strYFix;
    private CySprite _frameSprite;
    private int _minNegativeX;
    private int _pStringYPos;
    private CydPointNumber _bottomNumberCanNull;
    private CydPointNumber _number;
    private CyTextStatusParameter mTextStatusParameter;
    private float[] _numberPosX;

    public CydPointButton(CyNodeContext context, CyApplicationViewController controller,
                          CyApplicationViewInteractor appViewInteractor) {
        super(context, controller);
        _numberPosX = new float[7];
        _appViewInteractor = appViewInteractor;
        float headerScale = getScale();
        _number = new CydPointNumber(mContext, headerScale, false);
        _number.setNumberInt(11000000);
        _bottomNumberCanNull = null;
        Typeface fontName = CyTextStatusParameter.CY_FONTNAME_DEFAULT;
        mTextStatusParameter = new CyTextStatusParameter(fontName);
        float numberSize = _number.getNumberSize();
        CyTextStatus numberTextStatus = new CyTextStatus(
                numberSize, mTextStatusParameter);
        CyTextStatus pTextStatus = new CyTextStatus(
                _number.getPSize(), mTextStatusParameter);

        // Vertical extent of the hyphen glyph
        Bitmap numBitmap = numberTextStatus.createBitmap("-");
        // The first pass finds the first opaque row of the hyphen (stored in bottom); the second,
        // scanning backwards and never reaching row 0, finds the last opaque row (stored in top),
        // and either stays 0 if nothing is found.
        int numW = numBitmap.getWidth();
        int numH = numBitmap.getHeight();
        int numPixelNum = numW * numH;
        int[] numPixels = new int[numPixelNum];
        numBitmap.getPixels(numPixels, 0, numW, 0, 0, numW, numH);
        int bottom = 0;
        for (int i = 0; i < numPixelNum; i++) {
            if ((numPixels[i] >>> 24) > 0) {
                bottom = i / numW;
                break;
            }
        }
        int top = 0;
        for (int i = numPixelNum - 1; i >= numW; i--) {
            if ((numPixels[i] >>> 24) > 0) {
                top = i / numW;
                break;
            }
        }
        // Negated midpoint of the hyphen's opaque rows, e.g. rows 10 to 14 give -(14 + (10 - 14) *
        // 0.5) = -12, so adding it to a centre y centres the hyphen there.
        _hyphenFix = -(top + (bottom - top) * 0.5f);
        // Minimum horizontal gap used by setDPointX, e.g. scale 2 gives floor(10) - 1 = 9; it may
        // be raised below.
        _minNegativeX = (int) Math.floor(5.0f * headerScale) - 1;
        // Rightmost opaque column of the hyphen
        int threeStartX = -1;
        // Columns are walked right to left and each column top to bottom with a stride of numW;
        // threeStartX becomes one past the rightmost opaque column, and setting j to -1 ends the
        // outer loop too. It stays -1 when the hyphen is narrower than the gap or has no opaque
        // pixel.
        if (_minNegativeX <= numW) {
            for (int j = numW - 1; j >= 0; j--) {
                for (int i = j, range = i + numPixelNum; i < range;
                     i += numW)
                    if ((numPixels[i] >>> 24) > 0) {
                        threeStartX = j + 1;
                        j = -1;
                        break;
                    }
            }
        }
        numBitmap.recycle();
        Bitmap zeroBitmap = numberTextStatus.createBitmap("0");

        // The zero bitmap is scanned with the hyphen's height
        numW = zeroBitmap.getWidth();
        numPixelNum = numW * numH;
        numPixels = new int[numPixelNum];
        // getPixels reads numH rows, the hyphen's height, so the zero's rows are only measured
        // within that height; row 0 is skipped by both loops.
        zeroBitmap.getPixels(numPixels, 0, numW, 0, 0, numW, numH);
        bottom = 0;
        for (int i = numW; i < numPixelNum; i++) {
            if ((numPixels[i] >>> 24) > 0) {
                bottom = i / numW;
                break;
            }
        }
        top = 0;
        for (int i = numPixelNum - 1; i >= numW; i--) {
            if ((numPixels[i] >>> 24) > 0) {
                top = i / numW;
                break;
            }
        }
        int zeroH = top - bottom;
        // Midpoint of the zero's opaque rows, subtracted from a centre y in create() to centre
        // ordinary digits.
        _strYFix = (top + bottom) * 0.5f;
        int zeroStartX;
        // When the hyphen's right edge is left of the current gap (including the -1 case), no
        // widening is needed and only the bitmap is released.
        if (threeStartX < _minNegativeX) {
            zeroBitmap.recycle();
        } else {
            // Leftmost opaque column among the digits, limited to the search width
            int w = _minNegativeX + 1;
            if (w > numW) {
                w = numW;
            }
            // Defaults to the search width, so a zero with no opaque column in range keeps
            // zeroStartX at w.
            zeroStartX = w;
            for (int j = 0; j < w; j++) {
                for (int i = j, range = i + numPixelNum; i < range;
                     i += numW)
                    if ((numPixels[i] >>> 24) > 0) {
                        zeroStartX = j;
                        j = w;
                        break;
                    }
            }
            zeroBitmap.recycle();
            Canvas canvas = new Canvas();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(fontName);
            paint.setColor(Color.rgb(255, 255, 255));
            paint.setTextSize(numberSize);
            float metric = -paint.getFontMetrics().top;
            String[] searchList = new String[]{"3", "8", "5"};
            // Each digit is drawn into a bitmap no wider than the current zeroStartX, so the
            // result can only shrink and numPixels, sized numW * numH, always holds w * numH
            // values; a zero width stops the search.
            for (int k = 0; k < 3; k++) {
                w = (int) paint.measureText(searchList[k]);
                if (w > zeroStartX)
                    w = zeroStartX;
                if (w <= 0)
                    break;
                Bitmap work = Bitmap.createBitmap(w, numH, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(work);
                canvas.drawColor(0);
                canvas.drawText(searchList[k], 0.0f, metric, paint);
                work.getPixels(numPixels, 0, w, 0, 0, w, numH);
                for (int j = 0; j < w; j++) {
                    for (int i = j, range = i + w * numH; i < range;
                         i += w)
                        if ((numPixels[i] >>> 24) > 0) {
                            zeroStartX = j;
                            j = w;
                            break;
                        }
                }
                work.recycle();
            }
            // Widens the gap when the hyphen's extent minus the digits' left bearing reaches it,
            // e.g. 12 - 2 = 10 >= 9 gives a gap of 11.
            int bottomMinX = threeStartX - zeroStartX;
            if (bottomMinX >= _minNegativeX)
                _minNegativeX = bottomMinX + 1;
        }
        // Vertical extent of the "P" glyph
        Bitmap pBitmap = pTextStatus.createBitmap("P");
        numW = pBitmap.getWidth();
        numH = pBitmap.getHeight();
        numPixelNum = numW * numH;
        numPixels = new int[numPixelNum];
        pBitmap.getPixels(numPixels, 0, numW, 0, 0, numW, numH);
        int topY = 0;
        for (int i = 0; i < numPixelNum; i++) {
            if ((numPixels[i] >>> 24) > 0) {
                topY = i / numW;
                break;
            }
        }
        int bottomY = 0;
        for (int i = numPixelNum - 1; i >= numW; i--) {
            if ((numPixels[i] >>> 24) > 0) {
                bottomY = i / numW;
                break;
            }
        }
        int pHeight = bottomY - topY;
        // bottom here still holds the zero's first opaque row; the result places the P bitmap so
        // its last opaque row lines up with the zero's last opaque row when both share the same y.
        topY = bottom - topY;
        _pStringYPos = (int) Math.floor(topY + zeroH - pHeight);
        pBitmap.recycle();

        _numWidth = numberTextStatus.getTextWidth("9");
        float numX = 8.0f * headerScale;
        // Rightmost slot, with a "9"-wide glyph centred in an 8*scale cell, e.g. scale 1 and width
        // 6 give 114 - 8 + 1 = 107.
        float startX = 114.0f * headerScale - numX + (int) ((numX - _numWidth) * 0.5f);
        _numberPosX[0] = startX;
        // Slots step left by one cell, with an extra 3*scale gap between slots 2 and 3; at scale 1
        // the table is 107, 99, 91, 88, 80, 72, 64.
        _numberPosX[1] = _numberPosX[0] - numX;
        _numberPosX[2] = _numberPosX[1] - numX;
        _numberPosX[3] = _numberPosX[2] - 3.0f * headerScale;
        _numberPosX[4] = _numberPosX[3] - numX;
        _numberPosX[5] = _numberPosX[4] - numX;
        _numberPosX[6] = _numberPosX[5] - numX;

        _frameSprite = new CySprite();
        changeFrameTexture();
        // Source texture size depends on the scale: 390x111 at 2.5 and above, else 260x74.
        if (headerScale >= 2.5f) {
            _frameSprite.setUV2(390.0f, 111.0f);
        } else {
            _frameSprite.setUV2(260.0f, 74.0f);
        }
        int w = (int) (130.0f * headerScale);
        int h = (int) (37.0f * headerScale);
        _frameSprite.setSize(w, h);
        // The touch area extends by the integer part of the scale on every side, e.g. scale 2
        // gives x = y = -2 and width 130*2 + 4.
        int hitMax = (int) headerScale;
        _buttonY = _buttonX = -hitMax;
        _buttonW = w + hitMax * 2;
        _buttonH = h + hitMax * 2;
        create();
    }

    /**
     * Reads the account map and sets the top number and optional bottom number. A null map, a
     * "51000" result, or a "00000" result with hideDcoin ending false all end in the 11000000/0
     * pair, which also releases the bottom number.
     */
    public void updatedAccount(CydAccountHolder holder) {
        boolean result = false;
        boolean hideDcoin = false;
        Map<String, String> account = holder.getInfo();
        if (account != null) {
            String str = account.get("result");
            if (str == null) {
                hideDcoin = true;
            } else if (str.equals("00000")) {
                result = true;
            } else if (!str.equals("51000")) {
                hideDcoin = true;
            }
        }
        int dPoint = 10000000;
        int portPoint = 0;
        if (result) {
            String str = account.get("dpoint_disp_flg");
            if (str != null) {
                // Any non-null flag overwrites hideDcoin, so a non-"1" value clears a hide set
                // earlier.
                hideDcoin = str.equals("1");
            }
            str = account.get("point_member_div");
            boolean ponitMemberDiv = str != null && str.equals("1");
            if (ponitMemberDiv) {
                int availableDpoint;
                int totalLimitDpoint;
                int dPointSum;
                str = account.get("available_dpoint");
                String str2 = account.get("total_limit_dpoint");
                if (str != null && str2 != null) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text and
                    // nothing here catches it.
                    availableDpoint = Integer.parseInt(str);
                    totalLimitDpoint = Integer.parseInt(str2);
                    dPoint = -999999;
                    // Each value is capped only when both share a sign, which keeps the sum inside
                    // int range; mixed signs are added as is.
                    if (availableDpoint > 0 && totalLimitDpoint > 0) {
                        if (availableDpoint > 999999) {
                            availableDpoint = 999999;
                        }
                        if (totalLimitDpoint > 999999) {
                            totalLimitDpoint = 999999;
                        }
                    } else if (availableDpoint < 0 && totalLimitDpoint < 0) {
                        if (availableDpoint < -999999) {
                            availableDpoint = -999999;
                        }
                        if (totalLimitDpoint < -999999) {
                            totalLimitDpoint = -999999;
                        }
                    }
                    // Sums above 999999 are capped, e.g. 500000 + 700000 gives 999999; sums below
                    // -999999 leave dPoint at -999999.
                    dPointSum = (availableDpoint + totalLimitDpoint);
                    if (dPointSum > 999999) {
                        dPoint = 999999;
                    } else if (dPointSum >= -999999)
                        dPoint = dPointSum;
                } else {
                    dPoint = 10000000;
                }
                str = account.get("available_point");
                if (str != null) {
                    // Values above 999999 are capped, and negative values or a missing key become
                    // 10000000.
                    portPoint = Integer.parseInt(str);
                    if (portPoint > 999999) {
                        portPoint = 999999;
                    } else if (portPoint < 0)
                        portPoint = 10000000;
                } else {
                    portPoint = 10000000;
                }
            }
        }
        if (!hideDcoin) {
            dPoint = 11000000;
            portPoint = 0;
        }
        _number.setNumberInt(dPoint);
        // A non-zero bottom value creates the second number on first use and reuses it afterwards;
        // zero releases it, which changes the frame chosen in changeFrameTexture.
        if (portPoint != 0) {
            if (_bottomNumberCanNull == null)
                _bottomNumberCanNull = new CydPointNumber(mContext, getScale(), false);
            _bottomNumberCanNull.setNumberInt(portPoint);
        } else if (_bottomNumberCanNull != null) {
            _bottomNumberCanNull.release();
            _bottomNumberCanNull = null;
        }
        create();
    }

    @Override
    public void onDraw(CyGraphicSystem graphicSystem) {
        // Draw order puts the frame beneath the numbers.
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
        graphicSystem.draw(_frameSprite);
        _number.draw(graphicSystem);
        if (_bottomNumberCanNull != null)
            _bottomNumberCanNull.draw(graphicSystem);
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();
        // Vertices of every sprite must be rebuilt after a screen refresh, including the optional
        // bottom number.
        _frameSprite.resetVertex();
        _number.resetVertex();
        if (_bottomNumberCanNull != null)
            _bottomNumberCanNull.resetVertex();
    }

    @Override
    public boolean onEvent(int type, Object data) {
        // A web view closing clears the selection set in touchUp.
        if (type == CyUIConfig.CyEventEndWebView && isSelected()) {
            setIsSelected(false);
        }
        return super.onEvent(type, data);
    }

    /**
     * Frame 1 is used for a type-3 top number, frame 2 for one number and frame 3 for two; the new
     * texture is loaded before the old one is released.
     */
    private void changeFrameTexture() {
        String filename;
        if (_number.getType() == 3) {
            filename = "dpoint_frame_1";
        } else if (_bottomNumberCanNull == null) {
            filename = "dpoint_frame_2";
        } else {
            filename = "dpoint_frame_3";
        }
        CyTexture tex = mContext.loadTextureFromPathWithScale(filename);
        mContext.mTextureLoader.releaseTexture(_frameSprite.getTexture());
        _frameSprite.changeTexture(tex);
    }

    /**
     * Positions the sprites for the current number type and row count, then updates the frame.
     */
    private void create() {
        float headerScale = getScale();
        // Type 3 shows a fixed text label centred in a 123*scale area instead of digits.
        if (_number.getType() == 3) {
            _number.releaseText();
            CyTextStatus textStatus = new CyTextStatus(_number.getNumberSize(), mTextStatusParameter);
            _number.set("\u3054\u5229\u7528\u53ef\u80fd\u30dd\u30a4\u30f3\u30c8", textStatus);
            _number.setX(0, (float) Math.floor((123.0f * headerScale - _number.getWidth()) * 0.5f));
        } else {
            _number.setMultipleInt(mTextStatusParameter);
            _number.setPColorWithAlpha((byte) -1);
            CySprite pSprite = _number.getPSprite();
            // The P sprite is right-aligned at 121*scale, and the bottom P shares its x.
            pSprite.setX((float) Math.floor(121.0f * headerScale - pSprite._w));
            setDPointX(_number);
            if (_bottomNumberCanNull != null) {
                _bottomNumberCanNull.setMultipleInt(mTextStatusParameter);
                _bottomNumberCanNull.setPColorWithAlpha((byte) -1);
                setDPointX(_bottomNumberCanNull);
                CySprite pBottomSprite = _bottomNumberCanNull.getPSprite();
                pBottomSprite.setX(pSprite._x);
            }
        }
        changeFrameTexture();
        // One row is centred at 18.5*scale, half the 37-unit frame height; two rows are centred at
        // 9.25 and 27.75, a quarter and three quarters.
        float f = headerScale * 18.5f;
        if (_bottomNumberCanNull != null) {
            f = headerScale * 9.25f;
            float bottomF = headerScale * 27.75f;
            float tmp = (float) Math.ceil(bottomF - _strYFix);
            // Type 0 centres on the hyphen's midpoint and other types on the zero's; the P sprite
            // always follows the zero-based y.
            if (_bottomNumberCanNull.getType() != 0) {
                _bottomNumberCanNull.setY(tmp);
            } else {
                _bottomNumberCanNull.setY((float) Math.floor(bottomF + _hyphenFix));
            }
            CySprite pSprite = _bottomNumberCanNull.getPSprite();
            pSprite.setY(tmp + _pStringYPos);
        }
        float numberY = (float) Math.ceil(f - _strYFix);
        if (_number.getType() != 0) {
            _number.setY(numberY);
        } else {
            _number.setY((float) Math.floor(f + _hyphenFix));
        }
        CySprite pSprite = _number.getPSprite();
        pSprite.setY(numberY + _pStringYPos);
    }

    /**
     * Places each string of a number at the table positions from right to left, so
     * getStringCount() must not exceed the seven slots.
     */
    private void setDPointX(CydPointNumber dpoint) {
        byte type = dpoint.getType();
        int n = dpoint.getStringCount();
        int offset = 0;
        // Type 0 shifts every string so the first one is centred against a "9"-wide cell.
        if (type == 0) {
            offset += (int) Math.ceil((_numWidth - dpoint
                    .getWidth(0)) * 0.5f);
        } else if (type == 2) {
            n--;
        }
        for (int i = 0; i < n; i++) {
            dpoint.setX(i, offset + (float) Math.floor(_numberPosX[i]));
        }
        // Type 2 places its last string 5*scale left of the second-last slot, but never closer
        // than _minNegativeX, e.g. slot 80 at scale 2 gives 70, or 69 when the gap is 11.
        if (type == 2) {
            n = dpoint.getStringCount() - 2;
            float p = (float) Math.floor(_numberPosX[n] - getScale() * 5.0f);
            float margin = (float) Math.floor(_numberPosX[n] - p);
            if (margin < _minNegativeX) {
                p = (float) Math.floor(_numberPosX[n]) - _minNegativeX;
            }
            dpoint.setX(n + 1, offset + p);
        }
    }

    /**
     * Every size in this class derives from this value, so changing the factor moves the whole
     * layout.
     */
    public float getScale() {
        return mContext.mLayoutStatus.getHeaderAreaScale() * 0.8648649f;
    }

    public float getFrameAreaWidth() {
        // Matches the frame sprite's width, which create-time layout and the constructor also base
        // on 130*scale.
        return getScale() * CYDPOINT_FRAMESIZE;
    }

    @Override
    public boolean isTouchEnabled(CyTouch touch) {
        return _appViewController.canButtonTouch();
    }

    @Override
    public void touchUp() {
        setIsSelected(true);
        // Selects the button, opens the point view and then asks the presenter to refresh the
        // account, whose reply is expected to arrive through updatedAccount.
        _appViewController.getViewDelegate().opendPointView();
        _appViewController.getPresenterHolder().get().requestdAccountWhenSelect();
    }

    @Override
    public void onFinal() {
        // A null _number marks a previous release, so a repeat call returns before releasing
        // anything twice or calling super.onFinal again.
        if (_number == null) return;
        mContext.mTextureLoader.releaseTexture(_frameSprite.getTexture());
        _number.release();
        _number = null;
        if (_bottomNumberCanNull != null) {
            _bottomNumberCanNull.release();
            _bottomNumberCanNull = null;
        }
        super.onFinal();
    }
}
