/*
 * Fits a TextView's text into a target width by shrinking its size, remembers sizes so the text
 * can grow back after the screen is refreshed, and applies a text colour once. Sizes appear in two
 * units: pixel values from getTextSize and Paint, and scaled values obtained by dividing by the
 * display's scaledDensity, which is the unit TextView.setTextSize(float) takes. The fit methods
 * call getMachTextSizeForWidth, which measures with one shared Paint, then apply the result and
 * clear mNeedsCalc. setRefreshIfWidthChange raises a reset flag that fixSizeWhenBeforeCalc
 * consumes before the next fit, restoring the largest recorded size and re-arming mNeedsCalc and
 * mNeedsColor.
 */
package com.ixvano.dmagazine.cyclone.application.ticketdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;

public class CyDialogFixItemForText {
    /**
     * テキストのサイズ変更を行う必要があるか否か
     */
    public boolean mNeedsCalc = true;
    /**
     * convertTextSizeGetToSetから取得したサイズ保存(サイズがそもそも一致するかを判定するための変数)
     */
    private float mSaveSizeAfterConvert = 0f;
    /**
     * 画面に戻ってきたタイミングでのサイズリセットフラグ
     */
    public boolean mSizeResetFromRefreshScreen = false;
    /**
     * 画面に戻ってきたタイミングのサイズリセットするためのサイズ数値
     */
    public float mSizeForReset = 0f;
    /**
     * テキストサイズの見込みを行うためのテキストサイズ(これまでの最大値)
     */
    private float mMaxPaintSize = 0f;

    /**
     * テキストの色変更を行う必要があるか否か
     */
    public boolean mNeedsColor = true;

    /**
     * テキストのセンターX値を自動判定からセットする必要があるか否か
     */
    public boolean mNeedsSetX = false;

    public boolean isDefaultCenterX = true;

    /**
     * 測定用のクラス
     */
    private Paint mPaint = new Paint();
    /**
     * Last width passed to setRefreshIfWidthChange; it starts at 0, so the first nonzero width
     * counts as a change.
     */
    private float mWidthForRefreshChange = 0f;

    /**
     * テキストビュー内でTextViewの横幅を超えていたら、TextViewのテキストサイズを小さくする<br/>
     * フォントごとでテキストビューの中身がはみ出ないようにするため
     * @param tv TextView
     * @param standardTextWidth テキストサイズの増減基準となる横幅値
     * @param uiPresenter アクティビティを取得するためのプレゼンター
     * @return サイズを変更したらtrue、設定されていないときはfalse
     */
    boolean fixOverTextViewMatchSize(TextView tv, float standardTextWidth, CyViewPresenter uiPresenter) {
        if (tv == null) {
            return false;
        }
        // The view's current text is measured; a null text makes the size search return without
        // shrinking.
        boolean ret = fixOverTextViewMatchSizeInClass(tv, getTextFromView(tv), standardTextWidth, uiPresenter);
        // mNeedsCalc is cleared even when nothing changed, so callers gated on it fit only once
        // until fixSizeWhenBeforeCalc re-arms it.
        mNeedsCalc = false;
        return ret;
    }

    /**
     * テキストビュー内でTextViewの横幅を超えていたら、TextViewのテキストサイズを小さくする<br/>
     * フォントごとでテキストビューの中身がはみ出ないようにするため
     * @param tv TextView
     * @param tmpStr 計測対象の文字列
     * @param standardTextWidth テキストサイズの増減基準となる横幅値
     * @param uiPresenter アクティビティを取得するためのプレゼンター
     * @return サイズを変更したらtrue、設定されていないときはfalse
     */
    boolean fixOverTextViewMatchSize(TextView tv, String tmpStr, float standardTextWidth, CyViewPresenter uiPresenter) {
        if (tv == null) {
            return false;
        }
        boolean ret = fixOverTextViewMatchSizeInClass(tv, tmpStr, standardTextWidth, uiPresenter);
        mNeedsCalc = false;
        return ret;
    }

    private boolean fixOverTextViewMatchSizeInClass(TextView tv, String tmpStr, float standardTextWidth, CyViewPresenter uiPresenter) {
        boolean ret = false;
        if (tv == null) {
            return false;
        }
        float paintSize = tv.getTextSize();

        if(paintSize <= 0.0f || standardTextWidth <= 0.0f) {
            return false;
        }

        // uiPresenter must be non-null and return an activity, since the density comes from its
        // resources.
        Context activity = uiPresenter.getActivity();
        float metricsSize = activity.getResources().getDisplayMetrics().scaledDensity;
        // Pixels become scaled units, e.g. 48px at scaledDensity 3 gives 16.
        paintSize = paintSize / metricsSize;

        /*
        テキストのはみ出し処理をするためのサイズフラグ
        画面復帰のタイミングでのサイズリセット用に使う
         */
        if(mSizeForReset < paintSize) {
            mSizeForReset = paintSize;
        }

        /*
        変換後サイズの最大値を保存
         */
        if(mSaveSizeAfterConvert < paintSize) {
            mSaveSizeAfterConvert = paintSize;
        }

        // The search result is in pixels, not scaled units.
        float nextTextSize = this.getMachTextSizeForWidth(tv, tmpStr, standardTextWidth, uiPresenter);

        // Equal pixel sizes mean the current size already fits, so nothing is set and false is
        // returned.
        if(nextTextSize == tv.getTextSize()) {
            return false;
        }

        // Stored in scaled units because setTextSize(float) reads its argument that way, e.g. 45px
        // / 3 = 15.
        mSaveSizeAfterConvert = nextTextSize / metricsSize;

        //nextTextSizeに合わせてTextViewのテキストサイズを変更
        tv.setTextSize(mSaveSizeAfterConvert);
        tv.requestLayout();
        ret = true;
        return ret;
    }

    /**
     * テキストサイズを設定する(最小サイズは2)
     * @param tv TextView
     * @param textSize 設定するテキストサイズ
     */
    void setTextSize(TextView tv, float textSize) {
        if(tv == null) {
            return;
        }
        // An explicit size replaces the computed one, so no further fit is requested.
        mNeedsCalc = false;
        /*
        リセット用のサイズを更新
         */
        if(mSizeForReset < textSize) {
            mSizeForReset = textSize;
        }

        /*
        最小サイズを2に制限
         */
        if(textSize <= 2f) {
            textSize = 2f;
        }

        mSaveSizeAfterConvert = textSize;
        /*
        計測したサイズをテキストサイズとして設定
         */
        tv.setTextSize(textSize);
        tv.requestLayout();
    }

    /**
     * Returns true once for each new width, arming the reset that fixSizeWhenBeforeCalc carries
     * out.
     */
    public boolean setRefreshIfWidthChange(float unknownTextFrameWidth) {
        if(mWidthForRefreshChange != unknownTextFrameWidth) {
            mWidthForRefreshChange = unknownTextFrameWidth;
            mSizeResetFromRefreshScreen = true;
            return true;
        }
        return false;
    }

    /**
     * Meant to run before a fit: it tracks the largest pixel size seen and the largest scaled
     * size, and after a width change restores that scaled size so the next fit starts from the
     * full size rather than an already shrunken one.
     */
    public boolean fixSizeWhenBeforeCalc(TextView tv, CyViewPresenter uiPresenter) {
        if(tv == null) {
            return false;
        }
        float paintSize = tv.getTextSize();
        if(mMaxPaintSize < paintSize) {
            mMaxPaintSize = paintSize;
        }
        float convertTextSize = 0f;
        // A zero or negative size leaves convertTextSize at 0, so any recorded reset size counts
        // as larger.
        if(paintSize > 0f) {
            convertTextSize = this.convertTextSizeGetToSet(paintSize, uiPresenter);
            if(mSizeForReset < convertTextSize) {
                mSizeForReset = convertTextSize;
            }
        }

        /*
        画面復帰の場合
         */
        if(mSizeResetFromRefreshScreen) {
            mSizeResetFromRefreshScreen = false;
            //画面復帰の場合に強制的にテキストサイズをリセット
            if(mSizeForReset > convertTextSize) {
                tv.setTextSize(mSizeForReset);
                tv.requestLayout();
                mNeedsCalc = true;
                mNeedsColor = true;
                mSaveSizeAfterConvert = mSizeForReset;
                return true;
            }
        }
        return false;
    }

    float getMachTextSizeForWidth(TextView tv, CyViewPresenter uiPresenter) {
        //TextViewの横幅を基準にする
        float centerX = tv.getWidth();
        return this.getMachTextSizeForWidth(tv, centerX, uiPresenter);
    }

    float getMachTextSizeForWidth(TextView tv, float standardTextWidth, CyViewPresenter uiPresenter) {
        String textFromView = this.getTextFromView(tv);
        return this.getMachTextSizeForWidth(tv, textFromView, standardTextWidth, uiPresenter);
    }

    /**
     * 指定の横幅に収まるテキストサイズ(ピクセル)を求める
     * @param tv TextView
     * @param tmpStr 計測対象の文字列
     * @param standardTextWidth 収めたい横幅
     * @param uiPresenter アクティビティを取得するためのプレゼンター
     * @return 横幅に収まるテキストサイズ
     */
    float getMachTextSizeForWidth(TextView tv, String tmpStr, float standardTextWidth, CyViewPresenter uiPresenter) {
        if(tv == null) {
            return 0f;
        }
        float nextTextSize = tv.getTextSize();
        // The search starts from the largest pixel size ever seen, not the current one, so earlier
        // shrinking can be undone; e.g. current 30px with max 40px starts at 40.
        if(mMaxPaintSize < nextTextSize) {
            mMaxPaintSize = nextTextSize;
        }
        else {
            nextTextSize = mMaxPaintSize;
        }
        if(tmpStr == null) {
            return nextTextSize;
        }
        //テキストサイズを提供
        float currentPaintSize = mPaint.getTextSize();
        // The Paint is set to the same size the search starts from, so the first measurement
        // matches nextTextSize.
        if(currentPaintSize != mMaxPaintSize) {
            mPaint.setTextSize(mMaxPaintSize);
        }
        mPaint.setTypeface(tv.getTypeface());
        Context activity = uiPresenter.getActivity();
        float metricsSize = activity.getResources().getDisplayMetrics().scaledDensity;
        /*
        1ずつ減らし、最小サイズはscaledDensity + 1とする
         */
        float subValue = 1.0f;
        // Floor in pixels; at scaledDensity 3 it is 4px.
        float minTextSize = metricsSize + subValue;
        /*
        適切なテキストサイズになるまで小さくしていく
         */
        float paintWidth = mPaint.measureText(tmpStr);
        // Steps down 1px per pass and remeasures, e.g. a string 330px wide at 40px against a 300px
        // target tries 39, 38 and so on until it fits; reaching the floor returns the floor even
        // if the text still overflows.
        while(paintWidth > standardTextWidth) {
            nextTextSize -= subValue;
            if(nextTextSize < minTextSize) {
                nextTextSize = minTextSize;
                mPaint.setTextSize(nextTextSize);
                break;
            }
            mPaint.setTextSize(nextTextSize);
            paintWidth = mPaint.measureText(tmpStr);
        }
        return nextTextSize;
    }

    /**
     * Converts a pixel size from getTextSize to scaled units, e.g. 48px / 3 = 16.
     */
    public float convertTextSizeGetToSet(float fontPaintSize, CyViewPresenter uiPresenter) {
        Context activity = uiPresenter.getActivity();
        float metricsSize = activity.getResources().getDisplayMetrics().scaledDensity;
        fontPaintSize = fontPaintSize / metricsSize;
        return fontPaintSize;
    }

    String getTextFromView(TextView tv) {
        if(tv == null) {
            return null;
        }
        String tmpStr = null;

        CharSequence text = tv.getText();
        if(text != null) {
            tmpStr = text.toString();
        }
        return tmpStr;
    }

    /**
     * TextView使わずに指定のテキストサイズでの横幅を計測する
     * @param paintSize テキストサイズ
     * @param text 計測対象の文字列
     * @return 横幅(textがnullなら0)
     */
    public float getTextWidthWithGetTextSize(float paintSize, String text) {
        if(text == null) {
            return 0f;
        }
        // Also raises mMaxPaintSize, which moves the starting point of later size searches.
        if(mMaxPaintSize < paintSize) {
            mMaxPaintSize = paintSize;
        }
        if(mPaint.getTextSize() != paintSize) {
            mPaint.setTextSize(paintSize);
        }
        return mPaint.measureText(text);
    }

    public void setNeedsColorIfNeeds(TextView tv, byte red, byte green, byte blue) {
        if(tv != null && mNeedsColor) {
            // Java bytes are signed, so masking restores 0–255, e.g. (byte)0xC8 is -56 and becomes
            // 200.
            int r = ((int)red) & 0x00FF;
            int g = ((int)green) & 0x00FF;
            int b = ((int)blue) & 0x00FF;
            tv.setTextColor(Color.rgb(r,g,b));
            tv.requestLayout();
            mNeedsColor = false;
        }
    }

}
