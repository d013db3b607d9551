/*
 * Builds and shows the viewer's settings popup inside a PopupDialogFragment, while the fragment's
 * own inflated view is returned to the host separately. Arguments from newInstance seed
 * brightness, tap-area progress, content type and orientation. onCreateView wires the brightness
 * bar and checkbox, the tap-area bar with two preview views that fade out, a font spinner for
 * reflow content, and a page-animation spinner whose items and stored key depend on type and
 * orientation. User changes reach the host activity, which must implement
 * OnFragmentInteractionListener, through small helpers that skip the call while mListener is null.
 * Several choices are also written to Configuration, and onDetach writes the last brightness and
 * tap-area values.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.talbeza.bookreader.container.ContentScrollDirection;
import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.window.dialog.PopupDialogFragment;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * {@link ViewerSettingMenuFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ViewerSettingMenuFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewerSettingMenuFragment extends BaseFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM_EPUB_TYPE = "epub_type";
    /**
     * Bundle keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String ARG_PARAM_BRIGHTNESS_PROGRESS = "brightness_progress";
    private static final String ARG_PARAM_PAGE_TAP_AREA_PROGRESS = "page_tap_area_progress";
    private static final String ARG_PARAM_IS_VERTICAL = "is_vertical";

    /**
     * Compared with the REFLOW value from ServiceManager.EpubType; null or any other value takes
     * the fixed-layout branches for the font row, the animation list and the configuration key.
     */
    private String mEpubType;

    /**
     * Only consulted for non-reflow content, where true picks the vertical animation list and key
     * and false picks the horizontal ones.
     */
    private boolean mIsVertical;

    //明るさ設定の最大値
    private int maxBrightnessProgress = 100;

    //明るさ設定の現在の値
    private int mBrightnessProgress = 0;

    //明るさ設定バー
    private SeekBar mBrightnessBar;

    //明るさ設定のチェックボックス
    private CheckBox mBrightnessCheckBox;

    //ページタップ範囲設定の現在の値
    private int mPageTapAreaProgress = 0;

    //ポップアップダイアログ
    private PopupDialogFragment mDialog;

    //ページタップ範囲設定バー
    private SeekBar mPageTapAreaBar;

    //左 ページタップ範囲
    private View mLeftPageTapArea;

    //右 ページタップ範囲
    private View mRightPageTapArea;

    // タップ範囲の表示を一定時間で消すためのハンドラ
    private Handler mHandler;

    // タップ範囲を消すための処理
    private Runnable mDismissTapArea;

    // アニメーションで非表示にするか判断するフラグ
    private boolean mIsDismisTapArea = false;

    /**
     * Root of the popup layout handed to mDialog; every control below is looked up in it, not in
     * the fragment's own view.
     */
    private View mPopupView;

    // 左をループする配列位置
    private final int left = 0;
    // 右をループする配列位置
    private final int right = 1;

    /**
     * Position in the page-animation spinner, stored under the key from getPageAnimationKey, so
     * its meaning depends on which string array was loaded.
     */
    private int mPageAnimationInt;

    /**
     * Position in the font spinner, saved as REFLOW_FONT_FACE and compared with each new selection
     * to drop repeated callbacks.
     */
    private int mFontFaceInt;

    /**
     * Host activity captured in onAttach and cleared in onDetach; every notify helper at the end
     * checks it for null.
     */
    private OnFragmentInteractionListener mListener;

    // ページタップ範囲設定のフェードアウトアニメーション
    private AlphaAnimation mFadeOutAnimation = null;

    //ビューの濃さを戻すための定数
    private final static float VIEW_ANIMATION_DIRECTION_DISABLE_COLOR = 0.5F;
    private final static float VIEW_ANIMATION_DIRECTION_ENABLE_COLOR = 1F;

    public ViewerSettingMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param progress     明るさ設定の現在の値
     * @param epubType     epub種別
     * @param isVertical   true:縦開き false:横開き
     *
     * @return A new instance of fragment ViewerSettingMenuFragment.
     */
    public static ViewerSettingMenuFragment newInstance(int progress, int pageTapAreaProgress, String epubType, boolean isVertical) {
        // Values go into the arguments Bundle rather than fields, because the framework keeps
        // arguments when it recreates the fragment through the empty constructor.
        ViewerSettingMenuFragment fragment = new ViewerSettingMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_BRIGHTNESS_PROGRESS, progress);
        args.putInt(ARG_PARAM_PAGE_TAP_AREA_PROGRESS, pageTapAreaProgress);
        args.putString(ARG_PARAM_EPUB_TYPE, epubType);
        args.putBoolean(ARG_PARAM_IS_VERTICAL, isVertical);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: both progresses 0, epub type null
        // (treated as fixed layout) and horizontal.
        if (getArguments() != null) {
            mBrightnessProgress = getArguments().getInt(ARG_PARAM_BRIGHTNESS_PROGRESS);
            mPageTapAreaProgress = getArguments().getInt(ARG_PARAM_PAGE_TAP_AREA_PROGRESS);
            mEpubType = getArguments().getString(ARG_PARAM_EPUB_TYPE);
            mIsVertical = getArguments().getBoolean(ARG_PARAM_IS_VERTICAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_viewer_setting_menu, container, false);

        //ポップアップウィンドウ表示
        mPopupView = inflater.inflate(R.layout.fragment_viewer_setting, null);

        //OnClickListenerの設定
        mPopupView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Timber.d("Start mPopupView.onClick()");

                // Background tap, back gesture and close button share one sequence: dismiss only
                // while the fragment reports it shows as a dialog, then tell the host through
                // selectCloseButton.
                if (mDialog.getShowsDialog()) {
                    mDialog.dismiss();
                    selectCloseButton();
                }
            }
        });

        //ポップアップ表示
        mDialog = PopupDialogFragment.newInstance(mPopupView, true, new PopupDialogFragment.OnBackGestureListener() {
            @Override
            public void onBackGesture() {
                // The back gesture uses the same close sequence as the background tap.
                if (mDialog.getShowsDialog()) {
                    mDialog.dismiss();
                    selectCloseButton();
                }
            }
        });

        //閉じるボタン押したらポップアップと編集メニューを閉じる
        mPopupView.findViewById(R.id.button_viewer_setting_menu_3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDialog.getShowsDialog()) {
                    mDialog.dismiss();
                    selectCloseButton();
                }
            }
        });

        // Bound to the main looper so the fade runnable runs on the UI thread that owns the
        // tap-area views.
        mHandler = new Handler(Looper.getMainLooper());

        // ページタップ範囲を徐々に消す処理の設定
        mFadeOutAnimation = new AlphaAnimation(1F, 0F);
        // The fade lasts one second, and the same animation object drives both tap-area views.
        mFadeOutAnimation.setDuration(1000);
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Timber.d("Start animation.");
                // Marks the fade as running; onAnimationEnd hides the views only while this is
                // still true.
                mIsDismisTapArea = true;
                mLeftPageTapArea.setVisibility(View.VISIBLE);
                mRightPageTapArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Timber.d("End animation.");
                // If a new drag cleared the flag, the end callback leaves the views visible
                // instead of hiding them during the adjustment.
                if(mIsDismisTapArea) {
                    mIsDismisTapArea = false;
                    // ページタップ範囲の表示を消す
                    mLeftPageTapArea.setVisibility(View.INVISIBLE);
                    mRightPageTapArea.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mDismissTapArea = new Runnable() {
            @Override
            public void run() {
                // The post is not delayed, so the fade starts at once and its one second is the
                // only time the preview stays on screen.
                mLeftPageTapArea.startAnimation(mFadeOutAnimation);
                mRightPageTapArea.startAnimation(mFadeOutAnimation);
                mPopupView.invalidate();
            }
        };

        //設定をデフォルトに戻すボタン
        mPopupView.findViewById(R.id.button_viewer_setting_menu_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host is told first, so if it resets the bar through setPageTapAreaProgress,
                // the resize below already reads the new progress; the preview then fades out.
                selectPageTapAreaInitButton();
                setPageTapAreaSize(mPageTapAreaBar.getProgress());
                mHandler.post(mDismissTapArea);
            }
        });

        //アイコン凡例ボタン
        mPopupView.findViewById(R.id.button_viewer_setting_menu_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDialog.getShowsDialog()) {
                    selectHowToButton();
                    // The popup stays open when isBizAccount is true for the MAIN account's
                    // service id and closes otherwise; the host is notified in both cases.
                    AccountType type = AccountType.MAIN;
                    String serviceId = ServiceManager.getInstance().getServiceId(type);
                    if (!ServiceManager.getInstance().isBizAccount(serviceId)) {
                        mDialog.dismiss();
                    }
                }
            }
        });

        // 端末の明るさを設定するためのチェックボックス
        // (もともとの端末の明るさに戻す機能)
        mBrightnessCheckBox = (CheckBox)mPopupView.findViewById(R.id.checkbox_viewer_setting_menu_1);
        // Made visible over the brightness controls while the checkbox is checked and removed from
        // layout while it is unchecked.
        final Button overlayEnabler = (Button)mPopupView.findViewById(R.id.view_overlay_bright_enabler);
        mBrightnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked hands control to the device brightness: the host is told and the flag is
                // saved. Unchecked resends the fragment's current brightness (progress 40 becomes
                // 0.4) so the in-app setting applies again.
                if (mBrightnessCheckBox.isChecked()) {
                    //明るさの調整を無効にする
                    overlayEnabler.setVisibility(View.VISIBLE);
                    checkBrightnessCheckBox(mBrightnessCheckBox.isChecked());
                    Configuration.put(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK, true);
                } else {
                    //明るさの調整を有効にする
                    overlayEnabler.setVisibility(View.GONE);

                    float fMoveProgress = ((float)mBrightnessProgress / 100F) * 1F;
                    moveBrightnessProgress(fMoveProgress);
                    Configuration.put(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK, false);
                }

            }
        });


        //明るさ設定バーの表示・設定
        mBrightnessBar = (SeekBar)mPopupView.findViewById(R.id.seekbar_viewer_setting_menu_1);
        // The listener is attached after this call, so the initial value is not sent to the host
        // here.
        mBrightnessBar.setProgress(mBrightnessProgress);
        mBrightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //タッチされたときのイベント
                Timber.v("onStartTrackingTouch()", String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // 1から最大値の範囲に収めた値
                int fixProgress = 0;
                int movePoint = progress;

                // Clamps to 1..maxBrightnessProgress before sending value / 100: 0 becomes 1 and
                // is sent as 0.01, 55 is sent as 0.55, and anything above 100 is cut to 100.
                if(movePoint <= 1) {
                    movePoint = 1;
                    fixProgress = movePoint;
                } else if(maxBrightnessProgress < movePoint) {
                    movePoint = maxBrightnessProgress;
                    fixProgress = movePoint;
                } else {
                    fixProgress = movePoint;
                }

                //固定値を代入
                mBrightnessProgress = fixProgress;

                //ViewerActivityに明るさを送る。
                float fMoveProgress = ((float)mBrightnessProgress / 100F) * 1F;
                moveBrightnessProgress(fMoveProgress);
            }

            // On release the host gets the bar's raw integer progress, not the clamped
            // mBrightnessProgress, so a 0 is passed on as 0.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //タッチが離されたときのイベント
                stopBrightnessProgress(seekBar.getProgress());
            }
        });

        // A missing flag counts as unchecked. The checkbox listener is already attached, so
        // setChecked fires it only when the state differs from the layout's initial state, and
        // that notifies the host and writes the flag again.
        Boolean bright = (Boolean) Configuration.get(ConfigurationKey.SCREEN_BRIGHTNESS_CHECK);
        if(bright == null ? false : bright) {
            //明るさの調整を無効にする
            overlayEnabler.setVisibility(View.VISIBLE);
            mBrightnessCheckBox.setChecked(true);
        } else {
            //明るさの調整を有効にする
            overlayEnabler.setVisibility(View.GONE);
            mBrightnessCheckBox.setChecked(false);
        }

        //ページタップ範囲設定
        mLeftPageTapArea = mPopupView.findViewById(R.id.view_viewer_setting_menu_1);
        mRightPageTapArea = mPopupView.findViewById(R.id.view_viewer_setting_menu_2);

        //タップ範囲設定バーの表示・設定
        mPageTapAreaBar = (SeekBar) mPopupView.findViewById(R.id.seekbar_viewer_setting_menu_2);
        // The preview is sized once from the argument value; the bar listener is attached
        // afterwards, so this setProgress does not reach it.
        mPageTapAreaBar.setProgress(mPageTapAreaProgress);
        setPageTapAreaSize(mPageTapAreaProgress);
        mPageTapAreaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // A new drag resizes from the stored value and stops any fade. The flag is cleared
            // before cancel so that an end callback raised by the cancel leaves the views visible,
            // and clearAnimation drops the running alpha so they show fully.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //タッチされたときのイベント
                setPageTapAreaSize(mPageTapAreaProgress);
                // フェードアウトアニメーションを切る
                mIsDismisTapArea = false;
                mFadeOutAnimation.cancel();
                mLeftPageTapArea.clearAnimation();
                mRightPageTapArea.clearAnimation();
                // 画像を表示させる
                mLeftPageTapArea.setVisibility(View.VISIBLE);
                mRightPageTapArea.setVisibility(View.VISIBLE);
                mPopupView.invalidate();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Also reached through setPageTapAreaProgress, since SeekBar reports programmatic
                // changes too; mPageTapAreaProgress is the value onDetach saves.
                mPageTapAreaProgress = progress;
                setPageTapAreaSize(progress);
                mPopupView.invalidate();
            }

            // Sizes are measured after scaling, so the host receives each preview's on-screen
            // pixel size, indexed by left and right, before the preview fades.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //タッチが離されたときのイベント
                Point[] pageTapAreaSize = getPageTapAreaSize();
                stopPageTapAreaProgress(seekBar.getProgress(), pageTapAreaSize[left], pageTapAreaSize[right]);
                // ページタップ範囲の表示を一定時間で消す
                mHandler.post(mDismissTapArea);
            }
        });
        // 最初に表示されないようにする
        mLeftPageTapArea.setVisibility(View.INVISIBLE);
        mRightPageTapArea.setVisibility(View.INVISIBLE);


        FragmentActivity activity = getActivity();

        // The popup is shown here, before the spinners below are filled, so their setup works on
        // the already shown view.
        mDialog.showAllowingStateLoss(activity, null);

        //フォント種別
        Spinner fontFaceSpinner = mPopupView.findViewById(R.id.spinner_viewer_setting_menu_4);

        // The font row applies only to reflow content; other types hide its whole layout.
        if (TextUtils.equals(mEpubType, ServiceManager.EpubType.REFLOW.getValue())) {
            //リフロー
            if (activity != null) {

                //フォント種別：初期設定
                mFontFaceInt = (Integer) Configuration.get(ConfigurationKey.REFLOW_FONT_FACE);

                // Spinnerに設定するためのアダプタ生成
                String[] spinnerItems = getResources().getStringArray(R.array.spinner_font_face);
                ArrayAdapter<String> adapterFontFace = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);
                adapterFontFace.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fontFaceSpinner.setAdapter(adapterFontFace);

                //フォント種別：初期値代入
                fontFaceSpinner.setSelection(mFontFaceInt);

                // setSelection above runs before this listener is attached; a callback for the
                // position already stored returns early, so only real changes are saved and sent
                // to the host.
                fontFaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Timber.d("fontFaceSpinner.onItemSelected: %d", position);

                        if (mFontFaceInt == position) return;	//変更なし

                        mFontFaceInt = position;
                        Configuration.put(ConfigurationKey.REFLOW_FONT_FACE, position);

                        selectReflowFontFace();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        } else {
            mPopupView.findViewById(R.id.view_font_face_layout).setVisibility(View.GONE);	
        }

        //ページアニメーション種別
        Spinner pageAnimationSpinner = mPopupView.findViewById(R.id.spinner_viewer_setting_menu_5);

        //ページアニメーション種別：デフォルト値代入
        mPageAnimationInt = getPageAnimation();

        // Without an activity no adapter can be built, so the animation spinner is left without
        // items and the view is returned as is.
        if(activity == null) return view;

        //上から下への開き方向用処理
        ContentScrollDirection direction = null;
        if (activity instanceof ViewerActivity) {
            direction = ((ViewerActivity)activity).getContentScrollDirection();
        }
        // For top-to-bottom content the animation choice is fixed: the row is greyed, the spinner
        // is disabled with the fixed list, and the method returns before any selection or listener
        // is set, so nothing is stored.
        if (direction == ContentScrollDirection.TOP_TO_BOTTOM) {
            //上から下用
            View dirView = mPopupView.findViewById(R.id.view_page_direction_layout);
            dirView.setBackgroundColor(ContextUtility.getColor(R.color.menu_background_gray));

            String[] spinnerItems = getResources().getStringArray(R.array.spinner_page_animation_vertical_fixed);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);

            pageAnimationSpinner.setEnabled(false);
            pageAnimationSpinner.setAdapter(adapter);

            return view;
        }

        // 種別と開き方向でそれぞれのアニメーションが変わるため、それに対応したArrayAdapterを生成
        // Spinnerのアイテムをリソースファイルにより指定
        int arrayResId;
        // The item array must line up with the enum whose ordinal getPageAnimation returns as the
        // default; reflow, vertical or horizontal is chosen by the same tests as in
        // getPageAnimationKey.
        if(TextUtils.equals(mEpubType, ServiceManager.EpubType.REFLOW.getValue())) {
            //リフロー
            arrayResId = R.array.spinner_page_animation_reflow;
        } else {
            //固定
            if(mIsVertical) {
                //縦開き
                arrayResId = R.array.spinner_page_animation_vertical;
            } else {
                //横開き
                arrayResId = R.array.spinner_page_animation_horizontal;
            }
        }

        // Spinnerに設定するためのアダプタ生成
        String[] spinnerItems = getResources().getStringArray(arrayResId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pageAnimationSpinner.setAdapter(adapter);

        // Positions are ordinals: for example, a horizontal fixed-layout book with no saved value
        // starts at the Horizontal.SLIDE ordinal.
        pageAnimationSpinner.setSelection(mPageAnimationInt);

        pageAnimationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Unlike the font spinner there is no same-value check, so every callback, including
            // one for the initial selection, writes the key and notifies the host.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            	//変更有無に関わらず設定値を保持
                mPageAnimationInt = position;
                Configuration.put(getPageAnimationKey(), mPageAnimationInt);

                //Activity通知
                selectPageAnimation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Callbacks the host activity implements; the brightness float is the clamped integer progress
     * divided by 100.
     */
    public interface OnFragmentInteractionListener {
        void onSettingMenuBrightnessProgressMoved(float progress);
        void onSettingMenuBrightnessProgressStoped(int progress);
        void onSettingMenuBrightnessCheckBoxChecked(boolean isChecked);
        void onSettingMenuPageTapAreaProgressMoved(float progress);
        void onSettingMenuPageTapAreaProgressStoped(int progress, Point leftPageTapAreaSize, Point rightPageTapAreaSize);
        void onSettingMenuReflowFontFaceSelected(int item);
        void onSettingMenuPageAnimationSelected(int item);
        void onFragmentInteraction(Uri uri);
        void onCloseButtonSelected();
        void onHowToButtonSelected();
        void onPageTapAreaInitButtonSelected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the interface; otherwise attaching fails with a
            // ClassCastException.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Saves the last brightness, already clamped to 1..100 if the bar moved, and the tap-area
        // progress. The listener is cleared afterwards, so later view callbacks are dropped by the
        // helpers.
        Configuration.put(ConfigurationKey.SCREEN_BRIGHTNESS, mBrightnessProgress);
        Configuration.put(ConfigurationKey.TAP_AREA, mPageTapAreaProgress);

        mListener = null;
    }

    /**
     * Reflow uses one key, and fixed layout uses the vertical or horizontal key by mIsVertical,
     * matching the list chosen in onCreateView.
     */
    private ConfigurationKey getPageAnimationKey() {
        if(TextUtils.equals(mEpubType, ServiceManager.EpubType.REFLOW.getValue())) {
            return ConfigurationKey.PAGE_ANIMATION_REFLOW;
        } else {
            if (mIsVertical) {
                return ConfigurationKey.PAGE_ANIMATION_VERTICAL;
            } else {
                return ConfigurationKey.PAGE_ANIMATION_HORIZONTAL;
            }
        }
    }

    /**
     * Returns the stored position or, when none is stored, the ordinal of the type's default:
     * Reflow.SLIDE, Vertical.SCROLL or Horizontal.SLIDE.
     */
    private int getPageAnimation() {
        int defaultValue;
        if (TextUtils.equals(mEpubType, ServiceManager.EpubType.REFLOW.getValue())) {
            //リフロー
            defaultValue = PageAnimation.Reflow.SLIDE.ordinal();
        } else {
            //固定
            if (mIsVertical) {
                //縦開き
                defaultValue = PageAnimation.Vertical.SCROLL.ordinal();
            } else {
                //横開き
                defaultValue = PageAnimation.Horizontal.SLIDE.ordinal();
            }
        }
        return Configuration.get(getPageAnimationKey(), defaultValue);
    }

    //ページタップ範囲設定
    //scaleXは設定値を130で割った値
    //scaleYは設定値を100で割り、0.3を掛けて0.7を足した値
    private void setPageTapAreaSize(int progress){
        // Width scales by progress / 130, so 65 gives 0.5 and 100 gives about 0.77. Height runs
        // from 0.7 at 0 to 1.0 at 100, with 50 giving 0.85.
        float scaleX = (progress / 130F) * 1F;
        float scaleY = (progress / 100F) * 0.3F + 0.7F;

        // Pivots sit at the outer bottom corners, bottom-left for the left view and bottom-right
        // for the right view, so each area grows inward and upward from its outer edge.
        mLeftPageTapArea.setPivotX(0);
        mLeftPageTapArea.setPivotY(mLeftPageTapArea.getHeight());
        mLeftPageTapArea.setScaleX(scaleX);
        mLeftPageTapArea.setScaleY(scaleY);

        mRightPageTapArea.setPivotX(mRightPageTapArea.getWidth());
        mRightPageTapArea.setPivotY(mRightPageTapArea.getHeight());
        mRightPageTapArea.setScaleX(scaleX);
        mRightPageTapArea.setScaleY(scaleY);
    }

    private Point[] getPageTapAreaSize(){
        Point leftPageTapAreaSize = new Point();
        Point rightPageTapAreaSize = new Point();

        // Scaled size in pixels, truncated toward zero; for example, a 300 px wide view at scale
        // 0.5 reports 150.
        leftPageTapAreaSize.x = (int) (mLeftPageTapArea.getWidth() * mLeftPageTapArea.getScaleX());
        leftPageTapAreaSize.y = (int) (mLeftPageTapArea.getHeight() * mLeftPageTapArea.getScaleY());


        rightPageTapAreaSize.x = (int) (mRightPageTapArea.getWidth() * mRightPageTapArea.getScaleX());
        rightPageTapAreaSize.y = (int) (mRightPageTapArea.getHeight() * mRightPageTapArea.getScaleY());

        Timber.d("ページ移動タップ範囲 左幅" + leftPageTapAreaSize.x);
        Timber.d("ページ移動タップ範囲 左高さ" + leftPageTapAreaSize.y);
        Timber.d("ページ移動タップ範囲 右幅" + rightPageTapAreaSize.x);
        Timber.d("ページ移動タップ範囲 右高さ" + rightPageTapAreaSize.y);

        // Two slots, filled at index left for the left view and index right for the right view,
        // matching how onStopTrackingTouch reads them.
        Point[] tapAreaSizeArray = new Point[2];
        tapAreaSizeArray[left] = leftPageTapAreaSize;
        tapAreaSizeArray[right] = rightPageTapAreaSize;

        return tapAreaSizeArray;
    }

    /**
     * Requires onCreateView to have run, because the bar is created there; a changed value goes
     * through the bar listener, which stores it and resizes the preview.
     */
    public void setPageTapAreaProgress(int progress){
        mPageTapAreaBar.setProgress(progress);
    }

    /**
     * This and the helpers below forward to the host only while attached; after onDetach they do
     * nothing.
     */
    private void moveBrightnessProgress(float progress) {
        if(mListener != null) {
            mListener.onSettingMenuBrightnessProgressMoved(progress);
        }
    }

    private void stopBrightnessProgress(int progress) {
        if(mListener != null) {
            mListener.onSettingMenuBrightnessProgressStoped(progress);
        }
    }
    private void checkBrightnessCheckBox(boolean isChecked) {
        if(mListener != null) {
            mListener.onSettingMenuBrightnessCheckBoxChecked(isChecked);
        }
    }

    private void stopPageTapAreaProgress(int progress, Point leftPageTapAreaSize, Point rightPageTapAreaSize) {
        if(mListener != null) {
            mListener.onSettingMenuPageTapAreaProgressStoped(progress, leftPageTapAreaSize, rightPageTapAreaSize);
        }
    }

    /**
     * Sends mFontFaceInt, the spinner position, which equals the value just saved as
     * REFLOW_FONT_FACE.
     */
    private void selectReflowFontFace() {
        if(mListener != null) {
            mListener.onSettingMenuReflowFontFaceSelected(mFontFaceInt);
        }
    }

    private void selectPageAnimation() {
        if(mListener != null) {
            mListener.onSettingMenuPageAnimationSelected(mPageAnimationInt);
        }
    }

    private void selectHowToButton() {
        if(mListener != null) {
            mListener.onHowToButtonSelected();
        }
    }

    private void selectCloseButton() {
        if(mListener != null) {
            mListener.onCloseButtonSelected();
        }
    }

    /**
     * Only notifies the host; the reset button handler does the resize and fade after this
     * returns.
     */
    private void selectPageTapAreaInitButton() {
        if(mListener != null) {
            mListener.onPageTapAreaInitButtonSelected();
        }
    }
}
