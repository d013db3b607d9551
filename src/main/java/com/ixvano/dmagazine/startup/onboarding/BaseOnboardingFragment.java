/*
 * Gives every onboarding page the shared plumbing: navigation helpers that forward to the hosting
 * StartUpActivity, a system back-button hook, and a configuration-change hook that swaps in a
 * fresh copy of the current page. Subclass constructors must call initListener, which installs
 * both hooks at object creation time. The back hook routes presses to backPressed, a no-op here
 * that pages override. Every navigation helper looks up the current top activity at call time and
 * does nothing if it is not a StartUpActivity.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.content.res.Configuration;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.startup.StartUpActivity;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseFragment;

import timber.log.Timber;

public class BaseOnboardingFragment extends BaseFragment {
    /**
     * Receives the fragment whose configuration changed so the handler can choose a replacement by
     * its type.
     */
    public interface ConfigurationChangedCallback {
        void onConfigurationChanged(BaseOnboardingFragment fragment);
    }

    /**
     * Registered with an activity's back dispatcher in initListener and removed in onDestroyView.
     */
    private OnBackPressedCallback mBackButtonCallback;
    ConfigurationChangedCallback mConfigurationChangedCallback;
    /**
     * Subclasses overwrite this from their arguments when the view is created; it stays true for
     * pages that take no isBack argument.
     */
    protected boolean mIsBack = true;

    public BaseOnboardingFragment() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Timber.d("new %s %s", mConfigurationChangedCallback, this);

        super.onConfigurationChanged(newConfig);

        // Stays null unless a subclass constructor called initListener, in which case no rebuild
        // happens.
        if(mConfigurationChangedCallback != null) {
            mConfigurationChangedCallback.onConfigurationChanged(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops a page whose view is gone from still receiving back presses.
        if(mBackButtonCallback != null) {
            mBackButtonCallback.remove();
            Timber.v("mBackButtonCallback remove");
        }
        super.onDestroyView();
    }

    /**
     * Because each subclass calls this from its constructor, registration happens when the object
     * is built, before the fragment is attached.
     */
    void initListener() {
        // Recreate the current onboarding page when the configuration changes
        mConfigurationChangedCallback = (fragment) -> {
            BaseOnboardingFragment replaceFragment = null;
            // Each known page type maps to a new instance of itself; the two pages that take
            // isBack reuse this fragment's mIsBack, so an AccessCheckFragment opened with false
            // comes back with false, and any other subclass falls back to StartUpFragment.
            if(fragment instanceof StartUpFragment) {
                replaceFragment = StartUpFragment.newInstance();
            } else if(fragment instanceof EulaFragment) {
                replaceFragment = EulaFragment.newInstance();
            } else if(fragment instanceof AccessCheckFragment) {
                replaceFragment = AccessCheckFragment.newInstance(mIsBack);
            } else if(fragment instanceof NotificationPermissionFragment) {
                replaceFragment = NotificationPermissionFragment.newInstance();
            } else if(fragment instanceof LoginSelectFragment) {
                replaceFragment = LoginSelectFragment.newInstance();
            } else if(fragment instanceof LocationPermissionFragment) {
                replaceFragment = LocationPermissionFragment.newInstance(mIsBack);
            } else if(fragment instanceof ForbizSelectFragment ) {
                replaceFragment = ForbizSelectFragment.newInstance();
            } else if(fragment instanceof IntroductionFavoriteFragment) {
                replaceFragment = IntroductionFavoriteFragment.newInstance();
            } else if(fragment instanceof IntroductionRecommendationFragment) {
                replaceFragment = IntroductionRecommendationFragment.newInstance();
            } else {
                replaceFragment = StartUpFragment.newInstance();
            }

            replaceFragment(replaceFragment);
        };

        // Uses whichever activity is on top at construction; if there is none, no back callback is
        // created and back presses keep their default handling.
        FragmentActivity currentTopActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (currentTopActivity != null) {
            // Created enabled, so while registered it takes back presses in place of the
            // activity's default behaviour.
            mBackButtonCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    backPressed();
                }
            };
            currentTopActivity.getOnBackPressedDispatcher().addCallback(mBackButtonCallback);
        }
    }

    /**
     * Returns null when there is no top activity or it is some other activity, which turns every
     * helper below into a no-op.
     */
    StartUpActivity getStartUpActivity() {
        FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        StartUpActivity startUpActivity = null;
        if(activity != null && activity instanceof StartUpActivity ) {
            startUpActivity = (StartUpActivity) activity;
        }
        return startUpActivity;
    }

    public void goContentSelection() {
        StartUpActivity startUpActivity = getStartUpActivity();
        if(startUpActivity != null) {
            startUpActivity.doContentSelection();
        }
    }

    public void goNextPage() {
        StartUpActivity startUpActivity = getStartUpActivity();
        if(startUpActivity != null){
            startUpActivity.goToNextPage();
        }
    }

    public void openAuthorizedLogin() {
        StartUpActivity startUpActivity = getStartUpActivity();
        if(startUpActivity != null) {
            startUpActivity.openAuthorizedLogin();
        }
    }

    public void replaceFragment(BaseOnboardingFragment replaceFragment) {
        StartUpActivity startUpActivity = getStartUpActivity();
        if(startUpActivity != null) {
            startUpActivity.openOnboradingFragment(replaceFragment);
        }
    }

    public void closeFragment() {
        StartUpActivity startUpActivity = getStartUpActivity();
        if(startUpActivity != null) {
            // Passes this instance so the activity knows which page to finish.
            startUpActivity.finishFragment(this);
        }
    }

    /**
     * Default does nothing, so on pages that do not override it a back press is consumed without
     * effect.
     */
    public void backPressed() {

    }
}
