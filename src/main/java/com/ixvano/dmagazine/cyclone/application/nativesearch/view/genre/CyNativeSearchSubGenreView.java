/*
 * Shows a main genre's sub-genres as a grid of keyword buttons that wraps into rows and can expand
 * or collapse with an animation. setGenre rebuilds the buttons: an "all" button first, then one
 * per sub-genre. Each updateImmediately advances any running easing, lays the grid out again for
 * the current width, and hides every button while less than half of the view is open. The reported
 * height is the full grid height scaled by mHeightRate, so open and close work by animating that
 * rate. A touch dims the button under it and records it as focused; a click reports that button
 * through the callback, and a cancel restores its colour.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre;

import com.ixvano.dmagazine.cyclone.Library.easing.CyEasingTask;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingOut;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingTaskWithEasing;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyMainGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CySubGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyKeywordButton;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * サブジャンルView
 */
public class CyNativeSearchSubGenreView extends CyListViewItem {
    public interface CyNativeSearchSubGenreViewOnSelectedGenreCallback {
        void onSelectedSubGenre(CySubGenre subGenre, CyMainGenre parent);

        void onSelectedSubGenreAll(CyMainGenre main);
    }

    /**
     * Duration given to each easing task that startAnimation creates.
     */
    private final long mAnimationDuration;

    private final List<CyKeywordButton> mSubGenreButtons;
    /**
     * Button dimmed by the last touch; onClick acts on this button, not on the click coordinates.
     */
    private CyKeywordButton mFocusedSubGenre;
    /**
     * The "all" button, compared by identity in onClick to choose onClickAll over onClickSubGenre.
     */
    private CyKeywordButton mButtonOfAll;

    private CyNativeSearchSubGenreViewOnSelectedGenreCallback mCallback;
    private CyMainGenre mMainGenre;
    /**
     * Non-null only while an open or close animation is running; isCancelEasing reports true when
     * it is null.
     */
    private CyEasingTask mEasingTask;

    private int mIndex;
    /**
     * Visible fraction of the full height, kept in 0..1 by setHeightRate.
     */
    private float mHeightRate;
    private float mFontSize;
    private float mWidth;
    /**
     * Stored by setItemRect and setItemSize only to detect changes; getHeight is computed from
     * mMaxHeight instead.
     */
    private float mHeight;
    /**
     * Full grid height, recomputed on every layout pass by repositioningSubGenresView.
     */
    private float mMaxHeight;


    public CyNativeSearchSubGenreView(CyNodeContext context, long animationDuration, int index) {
        super(context);

        mHeightRate = 1f;
        mFontSize = 1f;
        mIndex = index;

        mMaxHeight = 0;
        mWidth = 0;
        mHeight = 0;

        mAnimationDuration = animationDuration;
        mSubGenreButtons = new ArrayList<>();
    }

    @Override
    public float getX() {
        return _nodeX;
    }

    @Override
    public float getY() {
        return _nodeY;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        // Example: a grid 120 high at rate 0.25 reports 30, so the list gives this view only the
        // opened part.
        return mMaxHeight * mHeightRate;
    }

    public float getHeightRate() {
        return mHeightRate;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public void setItemRect(float x, float y, float width, float height) {
        // Returning early on an unchanged rect avoids requesting another layout pass.
        if (_nodeX == x &&
                _nodeY == y &&
                mWidth == width &&
                mHeight == height) {
            //変化なし
            return;
        }

        setNodePosition(x, y);

        mWidth = width;
        mHeight = height;
        onChangedContent();
    }

    @Override
    public void setItemSize(float width, float height) {
        if (mWidth == width &&
                mHeight == height) {
            //変化なし
            return;
        }

        mWidth = width;
        mHeight = height;
        onChangedContent();
    }

    @Override
    public void onTouched(float x, float y) {
        if (mFocusedSubGenre != null) {
            changeViewOnTouchReleased(mFocusedSubGenre);
            mFocusedSubGenre = null;
        }
        // Buttons are placed relative to this node, so the touch point is converted to local
        // coordinates first.
        CyKeywordButton button = getSubGenreButton(x - getNodeX(), y - getNodeY());
        if (button == null) {
            return;
        }
        mFocusedSubGenre = button;
        changeViewOnTouched(button);
    }

    @Override
    public void onClick(float x, float y) {
        if (mFocusedSubGenre != null) {
            if (mFocusedSubGenre == mButtonOfAll) {
                onClickAll();
            } else {
                // Every button other than "all" is built with its CySubGenre as the tag.
                onClickSubGenre((CySubGenre) mFocusedSubGenre.getTag());
            }
        }
        // Runs even with no focused button; setButtonColor does nothing for null.
        changeViewOnTouchReleased(mFocusedSubGenre);
        mFocusedSubGenre = null;
    }

    @Override
    public void onCancelledTouched(float x, float y) {
        changeViewOnTouchReleased(mFocusedSubGenre);
        mFocusedSubGenre = null;
    }

    public void onClickSubGenre(CySubGenre subGenre) {
        if (mCallback == null) {
            return;
        }
        mCallback.onSelectedSubGenre(subGenre, mMainGenre);
    }

    public void onClickAll() {
        if (mCallback == null) {
            return;
        }
        mCallback.onSelectedSubGenreAll(mMainGenre);
    }

    @Override
    protected void updateImmediately() {
        // The easing step comes first so that the visibility test below uses the rate for this
        // frame.
        onUpdateFrameForEasing();
        repositioningSubGenresView(getWidth());
        for (CyKeywordButton button : mSubGenreButtons) {
            // Example: at rate 0.4 every button is hidden, and at 0.5 and above they are all
            // shown.
            button.setVisibility(mHeightRate >= 0.5f);
        }
        onUpdatedContent();
    }

    @Override
    public void onFinal() {
        // Releases every button and drops the callback so no selection is reported afterwards.
        removeSubGenreView();
        mCallback = null;
    }

    public void setCallback(CyNativeSearchSubGenreViewOnSelectedGenreCallback callback) {
        mCallback = callback;
    }

    public void setRect(float x, float y, float width, float height) {
        setItemRect(x, y, width, height);
    }

    public void setSize(float width, float height) {
        setItemSize(width, height);
    }

    /**
     * Does not request an update itself; the size takes effect at the next layout pass and on
     * buttons created later.
     */
    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    /**
     * mainGenre must be non-null, because its sub-genres are read right away.
     */
    public void setGenre(CyMainGenre mainGenre) {
        removeSubGenreView();
        mMainGenre = mainGenre;
        makeSubGenresView(mainGenre.getSubGenres());
        onChangedContent();
    }

    public void open() {
        startOpenAnimation();
    }

    public void openImmediately() {
        // Dropping the task stops a running animation from overwriting the rate on the next frame.
        mEasingTask = null;
        setHeightRate(1f);
        onChangedContent();
    }

    public void close() {
        startCloseAnimation();
    }

    public void closeImmediately() {
        mEasingTask = null;
        setHeightRate(0f);
        onChangedContent();
    }

    public boolean isCancelEasing() {
        return (mEasingTask == null);
    }

    //グリッドの間隔はテキストのフォントサイズに対する割合で指定
    private static final float SUB_GENRE_GRID_BORDER = 0.65f;
    /**
     * Spacing is given in font-size units; at font size 20 the gap is 13, the left start 38 and
     * the top padding 17.
     */
    private static final float SUB_GENRE_GRID_OFFSET = 1.9f;
    private static final float SUB_GENRE_GRID_PADDING_TOP = 0.85f;


    /**
     * With no sub-genres nothing is created, not even the "all" button.
     */
    private void makeSubGenresView(Collection<CySubGenre> subGenres) {
        removeSubGenreView();
        if (subGenres.isEmpty()) {
            return;
        }

        {
            //すべてボタンを生成
            CyKeywordButton button = new CyKeywordButton(mContext, mMainGenre);
            setButtonColor(button, 255);
            button.setTextWithLayoutParameter("すべて", mFontSize);
            mSubGenreButtons.add(button);
            mButtonOfAll = button;
            addChild(button);
        }

        //ボタンを生成する
        for (CySubGenre subGenre : subGenres) {
            {
                CyKeywordButton button = new CyKeywordButton(mContext, subGenre);
                setButtonColor(button, 255);
                button.setTextWithLayoutParameter(subGenre.getName(), mFontSize);
                mSubGenreButtons.add(button);
                addChild(button);
            }
        }
    }

    /**
     * Places buttons left to right and wraps greedily. Example: width 300 and font 20 give gap 13
     * and start x 38. A button 80 wide goes at 38 and moves x to 131. One 100 wide fits
     * (131+113=244) and moves x to 244. One 70 wide overflows (244+83=327>300), so it wraps to x
     * 38 on a new row.
     */
    private void repositioningSubGenresView(float width) {
        mWidth = width;

        if (mSubGenreButtons.isEmpty()) {
            mMaxHeight = 0f;
            return;
        }

        float grid = SUB_GENRE_GRID_BORDER * mFontSize;
        float x = SUB_GENRE_GRID_OFFSET * mFontSize;
        float y = SUB_GENRE_GRID_PADDING_TOP * mFontSize;

        {
            //ボタンの配置
            float maxHeight = 0f;
            for (CyKeywordButton button : mSubGenreButtons) {
                button.setLayoutParameter(mFontSize, true);
                float w = button.getWidth();
                w += grid;

                //改行処理
                if (x != SUB_GENRE_GRID_OFFSET * mFontSize) {
                    //一度も改行されていない時以外 改行処理
                    if ((x + w) > width) {
                        //改行
                        x = SUB_GENRE_GRID_OFFSET * mFontSize;
                        // The next row starts below the tallest button of the finished row, plus
                        // one gap.
                        y += maxHeight + grid;
                        maxHeight = 0;
                    }
                }

                // maxHeight 更新
                maxHeight = CyMath.maxF(maxHeight, button.getHeight());

                //サブジャンル配置
                button.setNodePosition(x, y);

                //次のサブジャンル位置
                x += w;
            }

            //最大高さ
            mMaxHeight = y + maxHeight + mFontSize * 1.5f;

        }
    }

    /**
     * Measures one row from the first button and returns 0 when there are none. Example: a button
     * 30 high at font 20 gives 30 + (0.85 + 0.4875) × 20 = 56.75.
     */
    public float getOneLineHeight() {
        // 先頭ボタンの高さから1行分の高さを求める
        for (CyKeywordButton button : mSubGenreButtons) {
            return button.getHeight() + (SUB_GENRE_GRID_PADDING_TOP + SUB_GENRE_GRID_BORDER * 0.75f) * mFontSize;
        }
        return 0f;
    }

    /**
     * Clears the focus and "all" references as well, so a later click cannot reach a released
     * button.
     */
    private void removeSubGenreView() {
        for (CyKeywordButton button : mSubGenreButtons) {
            removeChild(button);
            button.release();
        }
        mSubGenreButtons.clear();
        mFocusedSubGenre = null;
        mButtonOfAll = null;
    }

    /**
     * Takes coordinates local to this view and converts them into each button's own space; the
     * first hit in list order wins.
     */
    private CyKeywordButton getSubGenreButton(float x, float y) {
        for (CyKeywordButton child : mSubGenreButtons) {
            float cx = x - child.getNodeX();
            float cy = y - child.getNodeY();

            if (child.isIntoRect(cx, cy)) {
                return child;
            }
        }
        return null;
    }

    private void setHeightRate(float heightRate) {
        // Clamping keeps easing overshoot and out-of-range arguments within 0..1.
        heightRate = (float) CyMath.clamp01(heightRate);

        if (mHeightRate == heightRate) {
            //値同じなので更新処理しない
            return;
        }
        mHeightRate = heightRate;
    }

    private void startOpenAnimation() {
        // Starting the animation from the current rate lets a close interrupted midway reopen from
        // its present height.
        if (mHeightRate >= 1f) {
            //既に開いているから何もしない
            return;
        }

        startAnimation(mHeightRate, 1f);
    }

    private void startCloseAnimation() {
        if (mHeightRate <= 0f) {
            //既に閉じているからなにもしない
            return;
        }

        startAnimation(mHeightRate, 0f);
    }

    private void startAnimation(float fromValue, float toValue) {
        //easing を作成
        mEasingTask = new CyEasingTaskWithEasing(new CyEasingOut(), mAnimationDuration, fromValue, toValue);
        //easingを開始
        mEasingTask.start();

        onChangedContent();
    }

    /**
     * While the animation runs, each frame feeds the eased value through setHeightRate and calls
     * onChangedContent to request the next frame. At the end, or when no task is active, the task
     * is set to null.
     */
    private void onUpdateFrameForEasing() {
        if (mEasingTask == null || !mEasingTask.isActive()) {
            //アニメーションが無いので必要な時にアニメーションが起動するようにNullをセットしておく
            mEasingTask = null;
            return;
        }

        mEasingTask.updateFrame();
        float rate = mEasingTask.easing(mHeightRate);
        setHeightRate(rate);

        if (mEasingTask.isEnd()) {
            mEasingTask = null;
        } else {
            onChangedContent();
        }
    }

    private void changeViewOnTouched(CyKeywordButton button) {
        //小ボタンが押された時の演出
        setButtonColor(button, 127);
    }

    private void changeViewOnTouchReleased(CyKeywordButton button) {
        //Button が復元した時の演出
        setButtonColor(button, 255);
    }

    /**
     * Alpha 255 is the normal look and 127 the pressed look.
     */
    private void setButtonColor(CyKeywordButton button, int a) {
        if (button == null) {
            return;
        }

        button.setTextColor(52, 61, 67, a);
        button.setFrameColor(217, 217, 217, a);
        button.setTextBackgroundColor(255, 255, 255, a);
    }

    @Override
    public boolean onEvent(int eventID, Object param) {
        switch (eventID) {
            // Restores every button still showing the pressed alpha, which also covers cancels
            // that never reach onCancelledTouched.
            case CyUIConfig.CyEventTouchesCancelled:
                //押下表示のままのボタンを元に戻す
                for (CyKeywordButton button : mSubGenreButtons) {
                    if (button.getTextAlphaInt() != 255) {
                        changeViewOnTouchReleased(button);
                    }
                }
                break;
        }
        return super.onEvent(eventID, param);
    }
}
