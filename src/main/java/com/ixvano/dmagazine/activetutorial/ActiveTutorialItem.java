/*
 * Pairs one ActiveTutorialView overlay with the ActiveTutorialDialogFragment shown alongside it,
 * so ActiveTutorialSequence can queue, show and advance them together as a single tutorial page.
 */
package com.ixvano.dmagazine.activetutorial;

/*
 * チュートリアルアイテム
 */
class ActiveTutorialItem {

    /* チュートリアルView */
    private ActiveTutorialView mView;
    /* ターゲットViewの位置を指すチュートリアルDialogFragment */
    private ActiveTutorialDialogFragment mDialogFragment;

    ActiveTutorialItem(ActiveTutorialView view, ActiveTutorialDialogFragment dialogFragment) {
        this.mView = view;
        this.mDialogFragment = dialogFragment;
    }

    ActiveTutorialView getView() {
        return mView;
    }

    ActiveTutorialDialogFragment getDialogFragment() {
        return mDialogFragment;
    }
}
