/*
 * Wraps a CyViewPresenter reference; onFinal drops it, after which get returns null and
 * isReleaseTop returns true.
 */
package com.ixvano.dmagazine.cyclone.UI;

public class CyViewPresenterHolder{

    CyViewPresenter mPresenter;

    public CyViewPresenterHolder(CyViewPresenter presenter) {
        mPresenter = presenter;
    }

    public CyViewPresenter get() {
        return mPresenter;
    }

    public boolean isReleaseTop() {
        return mPresenter == null;
    }

    public void onFinal() {
        mPresenter = null;
    }

}
