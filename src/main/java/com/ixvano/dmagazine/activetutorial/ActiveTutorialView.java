/*
 * Overlay view added to the activity's decor view. It fills an offscreen bitmap with the mask
 * colour, draws a SpotlightShape for each target, copies the bitmap onto its own canvas, and
 * swallows every touch. Targets come from setTarget or setTargetList, or from a
 * CreateSpotLightListCallBack that is queried again on every onDraw. The Builder creates the view,
 * sets its targets and the optional swipe hint (arrows plus a finger that slides back and forth),
 * and build applies the swipe setting. hide marks the view dismissed and removes it; only then
 * does onDetachedFromWindow tell the IDetachedListener, which ActiveTutorialSequence uses to move
 * to the next item.
 */
package com.ixvano.dmagazine.activetutorial;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

/*
 * スポットライト付きのチュートリアル表示用View
 */
public class ActiveTutorialView extends FrameLayout implements View.OnTouchListener {

    /* メンバ変数 */
    private static final int SWIPE_ANIMATION_DURATION = 1000; // スライドアニメーション期間
    /**
     * The offsets are fractions of the finger image's own width, so it travels from 40% left to
     * 40% right of its resting place; with a 100 px image that is -40 px to +40 px.
     */
    private static final float SWIPE_ANIMATION_START_POSITION = -0.4f; // 開始アニメーション時の位置
    private static final float SWIPE_ANIMATION_END_POSITION = 0.4f; // 終了アニメーション時の位置

    private Canvas mCanvas; // 描画用Canvas
    private Bitmap mBitmap; // 描画用Bitmap
    /**
     * The handler is created in show and dropped when the view is removed.
     */
    private Handler mHandler; // 画面を更新するために使用されるHandler
    private IDetachedListener mDetachedListener; // リスナー(この画面が終了したかどうかを伝える)
    private List<SpotlightInfo> mSpotlightInfoList; // スポットライト枠情報

    private TranslateAnimation mSwipeAnimation; // スライドアニメーション
    private ImageView mLeftArrow; // 左矢印
    private ImageView mRightArrow; // 右矢印
    private ImageView mFinger; // 指

    /**
     * Size at the last draw, used to decide when the bitmap must be reallocated.
     */
    private int mOldWidth;
    private int mOldHeight;

    /**
     * Only hide sets this flag, and onDetachedFromWindow notifies the listener only when it is
     * true.
     */
    private boolean mWasDismissed = false;

    /**
     * When set, onDraw rebuilds the spotlight list from this callback on every frame.
     */
    ActiveTutorialManager.CreateSpotLightListCallBack mCreateSpotLightListCallBack;

    /**
     * Every constructor runs initialize, so the inflated children and the swipe animation exist
     * however the view is created.
     */
    public ActiveTutorialView(Context context) {
        super(context);
        initialize();
    }

    public ActiveTutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ActiveTutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ActiveTutorialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /** 初期化処理 */
    private void initialize() {

        Timber.d("called.");

        // Drawing is enabled explicitly because a FrameLayout otherwise skips onDraw, and the
        // touch listener lets the overlay consume all touches.
        setWillNotDraw(false);
        setOnTouchListener(this);

        // The layout is inflated into this view and supplies the arrows and the finger used by the
        // swipe hint.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_active_tutorial, this, true);

        // スライドのチュートリアルため
        mLeftArrow = (ImageView)rootView.findViewById(R.id.left_arrow);
        mFinger = (ImageView)rootView.findViewById(R.id.finger);
        mRightArrow = (ImageView)rootView.findViewById(R.id.right_arrow);

        // スライドアニメーションの生成
        mSwipeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                ActiveTutorialView.SWIPE_ANIMATION_START_POSITION,
                Animation.RELATIVE_TO_SELF,
                ActiveTutorialView.SWIPE_ANIMATION_END_POSITION,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        mSwipeAnimation.setDuration(ActiveTutorialView.SWIPE_ANIMATION_DURATION);
        // REVERSE with INFINITE repeat makes the finger slide back and forth, one second per pass,
        // until the animation is cleared.
        mSwipeAnimation.setRepeatMode(Animation.REVERSE);
        mSwipeAnimation.setRepeatCount(Animation.INFINITE);
    }

    /** 描画 */
    @Override
    protected void onDraw(Canvas canvas) {

        Timber.d("called.");

        super.onDraw(canvas);

        // The callback is queried again each frame so spotlights follow targets that move. With no
        // callback, or an empty result, setTargetList ignores the empty list and the existing
        // spotlights stay.
        setTargetList(createTargetList(mCreateSpotLightListCallBack));

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Before the first layout the size is 0, and Bitmap.createBitmap rejects a zero size, so
        // nothing is drawn.
        if (width > 0 && height > 0) {        // 描画エリアが0ではないの場合、描画可能

            // The bitmap is reused across frames and rebuilt only when it is missing or after a
            // size change such as rotation; the old bitmap is recycled first.
            if (this.mBitmap == null || this.mCanvas == null || this.mOldHeight != height || this.mOldWidth != width) {
                if (this.mBitmap != null) {
                    mBitmap.recycle();
                }
                this.mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                this.mCanvas = new Canvas(this.mBitmap);
            }
            this.mOldWidth = width;
            this.mOldHeight = height;

            // 透明色を設定
            this.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // The bitmap is cleared before the mask is filled so nothing from the previous frame
            // remains; each shape is then drawn on the mask with its target's centre point.
            this.mCanvas.drawColor(Color.parseColor(ActiveTutorialManager.MASK_COLOR_CODE));

            if (!CollectionUtility.isEmpty(mSpotlightInfoList)) {
                // 各スポットライトを描画する.
                for (SpotlightInfo spotlightInfo : mSpotlightInfoList) {
                    if (spotlightInfo != null && spotlightInfo.mShape != null) {
                        spotlightInfo.mShape.draw(this.mCanvas, spotlightInfo.mPosition);

                    }

                }
            }

            // チュートリアルエリアとチュートリアルビットマップを描画
            canvas.drawBitmap(this.mBitmap, 0, 0, null);
        }
    }

    /** Windowから外された時に呼び出される */
    @Override
    protected void onDetachedFromWindow() {

        Timber.d("called.");

        super.onDetachedFromWindow();
        // Only a detach caused by hide reports to the sequence; any other removal from the window
        // does not advance it.
        if (this.mWasDismissed) {
            notifyOnDismissed();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // スライドアニメーションの再設定
        if (this.mFinger != null && this.mSwipeAnimation != null) {
            // After a configuration change the finger animation is restarted from its beginning.
            this.mFinger.clearAnimation();
            this.mFinger.startAnimation(mSwipeAnimation);
        }
    }

    // Detachをリスナーに通知する
    private void notifyOnDismissed() {

        Timber.d("called.");

        if (this.mDetachedListener != null) {
            this.mDetachedListener.onActiveTutorialDetached(this, this.mWasDismissed);
        }
    }

    /**
     * スポットライトの対象Viewを一つ設定する.
     *
     * @param target スポットライトの対象View
     */
    public void setTarget(Target target) {

        Timber.d("called. target=%s", target);

        // A null target is ignored and the current spotlights are kept.
        if (target != null) {

            List<Target> targetList = new ArrayList<>(Collections.singletonList(target));
            setTargetList(targetList);
        }
    }

    /**
     * スポットライトの対象Viewリストを設定する.
     * @param targetList スポットライトの対象ViewList
     */
    public void setTargetList(List<? extends Target> targetList) {

        Timber.d("called. targetList=%s", targetList);

        // A null or empty list leaves the previous spotlights unchanged; otherwise the whole list
        // is replaced.
        if (!CollectionUtility.isEmpty(targetList)) {

            List<ActiveTutorialView.SpotlightInfo> spotlightInfoList = new ArrayList<>();
            for (Target target : targetList) {
                Rect rect = target.getBounds();
                // Targets with no bounds or no centre point are skipped. If every target is
                // skipped, an empty list replaces the spotlights.
                if (rect == null) {
                    continue;
                }

                SpotlightShape shape = new SpotlightShape(rect);
                Point position = target.getCenterPoint();
                if (position == null) {
                    continue;
                }

                spotlightInfoList.add(new ActiveTutorialView.SpotlightInfo(shape, position));
            }

            // スポットライト情報を設定
            setSpotlightInfoList(spotlightInfoList);
        }
    }

    /**
     * スポットライト情報リストを設定する.
     * @param spotlightInfoList スポットライト情報リスト
     */
    private void setSpotlightInfoList(List<ActiveTutorialView.SpotlightInfo> spotlightInfoList) {

        Timber.d("called. spotlightInfoList=%s", spotlightInfoList);

        this.mSpotlightInfoList = spotlightInfoList;
    }

    /**
     * Sequence用のリスナーを設定する.
     *
     * @param listener IDetachedListener
     */
    void setDetachedListener(IDetachedListener listener) {

        Timber.d("called. detachedListener=%s", listener);

        this.mDetachedListener = listener;
    }

    /**
     * スポットライトリスト生成コールバックを設定する.
     * @param callBack  CreateSpotLightListCallBack
     */
    private void setCreateSpotLightListCallBack(final ActiveTutorialManager.CreateSpotLightListCallBack callBack) {
        Timber.d("called.");

        this.mCreateSpotLightListCallBack = callBack;
    }
    /**
     * ターゲットリストを生成する.
     * @param callBack  CreateSpotLightListCallBack
     * @return  ターゲットリスト
     */
    private static List<RectTarget> createTargetList(final ActiveTutorialManager.CreateSpotLightListCallBack callBack) {
        // A null callback, an empty result and null rects all give fewer entries; the method
        // always returns a list, never null.
        List<RectTarget> targetList = new ArrayList<>();
        if (callBack == null) {
            return targetList;
        }
        List<Rect> spotlightList = callBack.getSpotLightList();
        if (CollectionUtility.isEmpty(spotlightList)) {
            return targetList;
        }

        for (Rect rect : spotlightList) {
            if (rect != null) {
                targetList.add(new RectTarget(rect));
            }
        }

        return targetList;
    }

    /**
     * スライドのチュートリアルが必要があるかを設定する.
     * @param needShow  needShow
     */
    public void setShowSwipeTutorial(boolean needShow) {

        Timber.d("called. needShow=%s", needShow);

        // Starting the animation does not change visibility; when the hint is not wanted, the
        // arrows and finger are set GONE so they take no space.
        if (needShow) {
            // スライドアニメーションを開始
            this.mFinger.startAnimation(this.mSwipeAnimation);
            } else {
            // スライドのチュートリアルが不要の場合、消し
            this.mLeftArrow.setVisibility(View.GONE);
            this.mFinger.setVisibility(View.GONE);
            this.mRightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * 引数ActivityにチュートリアルViewを表示する.
     * @param activity ターゲットViewが所属するActivity
     */
    public void show(FragmentActivity activity) {

        Timber.d("called.");

        // Viewを描画する
        ViewGroup contentArea = (ViewGroup) activity.getWindow().getDecorView();
        // The view is added last to the decor view, so it is drawn above the activity's content.
        contentArea.addView(this);

        // 画面再設定を実行する
        this.mHandler = new Handler(Looper.getMainLooper());
        // Visibility is set on a later main-loop pass, after the add call has returned.
        this.mHandler.post(() -> ActiveTutorialView.this.setVisibility(View.VISIBLE));
    }

    /* チュートリアルViewを消す */
    public void hide() {

        Timber.d("called.");

        // The flag must be set before removal because removeView detaches the view at once, and
        // onDetachedFromWindow checks the flag.
        this.mWasDismissed = true;
        removeFromWindow();
    }

    /* チュートリアルViewをWindowから削除する */
    private void removeFromWindow() {

        Timber.d("called.");

        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        // The bitmap is released after removal; because mCanvas is also nulled, a later draw would
        // allocate a new bitmap.
        if (this.mBitmap != null) {
            this.mBitmap.recycle();
            this.mBitmap = null;
        }

        this.mCanvas = null;

        this.mHandler = null;

    }

    /**
     * タッチイベントを消費して下のViewに渡さない.
     *
     * @param v View
     * @param event MotionEvent
     * @return trueを返す
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so the content underneath cannot be tapped while
        // the tutorial shows.
        return true;
    }

    /**
     * Builder class
     * (Builderクラス)
     * <ul>
     * メソッドのチェーンを使用して、ActiveTutorialViewを構築する
     * </ul>
     */
    public static class Builder {

        /* メンバ変数 */
        // ActiveTutorialView
        private final ActiveTutorialView mActiveTutorialView;
        // Activity
        private FragmentActivity mActivity;
        // スライドのチュートリアルにするかどうか
        private boolean mIsShowSwipeTutorial = false;

        /* コンストラクタ */
        Builder (FragmentActivity activity) {
            // The view is created at once, so target setters act on it directly; only the swipe
            // flag waits for build.
            this.mActivity = activity;
            this.mActiveTutorialView = new ActiveTutorialView(activity);
        }

        /**
         * スポットライトの位置を設定する.
         * @param target 矩形の情報(Target)
         * @return {@link Builder}
         */
        public Builder setTarget(Rect target) {

            Timber.d("target=%s", target);

            // The Rect is wrapped as a RectTarget; ActiveTutorialManager passes an empty rect when
            // no spotlight callback is given.
            this.mActiveTutorialView.setTarget(new RectTarget(target));
            return this;
        }

        /**
         * 複数のスポットライトの位置を設定する.
         * @param callBack スポットライトの位置リストを返すコールバック
         * @return {@link Builder}
         */
        Builder setTargetList(final ActiveTutorialManager.CreateSpotLightListCallBack callBack) {
            Timber.d("called.");

            // Targets are computed once now, and the callback is kept so that each onDraw can
            // compute them again.
            mActiveTutorialView.setTargetList(ActiveTutorialView.createTargetList(callBack));
            mActiveTutorialView.setCreateSpotLightListCallBack(callBack);
            return this;
        }

        /**
         * スライドチュートリアルかどうかを設定する.
         * @param needShow スライドチュートリアルかどうかを設定する
         * @return {@link Builder}
         */
        Builder setShowSwipeTutorial(boolean needShow) {
            Timber.d("called. needShow=%s", needShow);
            // The flag is only stored here and applied in build, so the order of setter calls does
            // not matter.
            this.mIsShowSwipeTutorial = needShow;
            return this;
        }

        /**
         * ActiveTutorialViewを生成する.
         * @return 生成したActiveTutorialView
         */
        public ActiveTutorialView build() {
            Timber.d("called.");

            // build returns the same instance every time, so one Builder yields one view.
            this.mActiveTutorialView.setShowSwipeTutorial(this.mIsShowSwipeTutorial);
            return this.mActiveTutorialView;
        }

        /**
         * ActiveTutorialViewを表示する.
         * @return 生成したActiveTutorialView
         */
        public ActiveTutorialView show() {
            Timber.d("called.");

            // Builds the view and attaches it to the activity given to the constructor.
            build().show(mActivity);
            return this.mActiveTutorialView;
        }
    }

    /**
     *  スポット情報内部クラス
     */
    private class SpotlightInfo {

        /* メンバ変数 */
        // スポットライトの形状
        private SpotlightShape mShape;
        // スポットライトの位置
        private Point mPosition;

        /**
         * Pairs a spotlight shape with its target's centre point; onDraw skips entries whose shape
         * is null.
         */
        SpotlightInfo(SpotlightShape shape, Point position) {
            this.mShape = shape;
            this.mPosition = position;
        }
    }
}
