/*
 * Holds the render loop's pending-update and pending-draw flags, plus flags for touch permission,
 * open views, edit mode and footer-only passes. A pending draw always counts as a pending update.
 * Draining a draw re-arms the update flag, so each draw is followed by one more update pass.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

public class CyUpdateState {
	/**
	 * Both flags start true, so the first frame both updates and draws.
	 */
	private boolean _needsUpdateFrame = true;
	private boolean _needsDraw = true;

	private boolean _isOpenOtherView = false;
	private boolean _canButtonTouch = true;
	private boolean _canFooterTouch = true;
    private boolean _isOpening = false;
	private boolean _isEditMode = false;
	private boolean mIsFooterOnlyUpdate = false;
	private boolean mIsFooterOnlyDraw = false;

	public void setNeedsUpdateFrame() {
		_needsUpdateFrame = true;
	}
	public void setNeedsDraw() {
		_needsDraw = true;
	}

	public void setIsOpenOtherView(boolean isOpenOtherView) {
		_isOpenOtherView = isOpenOtherView;
	}
	public void setCanButtonTouch(boolean canButtonTouch) {
		_canButtonTouch = canButtonTouch;
	}
	public void setCanFooterTouch(boolean canFooterTouch) {
		_canFooterTouch = canFooterTouch;
	}
	public void setIsOpening(boolean isOpening) {
        _isOpening = isOpening;
    }
    public void setIsEditMode(boolean isEditMode) {
        _isEditMode = isEditMode;
    }

	/**
	 * Returns true if either flag is set but clears only the update flag; a pending draw stays so
	 * that needsDrawWithReset can consume it.
	 */
	public boolean needsUpdateFrameWithReset() {
		if ((_needsDraw || _needsUpdateFrame) == false) {
			return false;
		}

		_needsUpdateFrame = false;
		return true;
	}

	/**
	 * Example: with a draw pending, the update check returns true, this returns true and sets the
	 * update flag again, the next update check returns true once more, and the one after that
	 * returns false.
	 */
	public boolean needsDrawWithReset() {
		if (_needsDraw) {
			_needsDraw = false;
			_needsUpdateFrame = true;
			return true;
		}
		return false;
	}

	public boolean needsUpdateFrame() {
		return _needsDraw || _needsUpdateFrame;
	}

	public boolean needsDraw() {
		return _needsDraw;
	}

	public boolean isOpenOtherView() {
		return _isOpenOtherView;
	}
    public boolean isOpening() {
        return _isOpening;
    }
	public boolean canButtonTouch() {
		// While another view is open, button and footer touches are refused whatever their own
		// flags say.
		return _canButtonTouch && !_isOpenOtherView;
	}
	public boolean canFooterTouch() {
	    return _canFooterTouch && !_isOpenOtherView;
	}
	public boolean isEditMode() {
		return _isEditMode;
	}

	public void setIsFooterOnlyDrawWithUpdate(boolean isFooterOnly) {
	    mIsFooterOnlyDraw = isFooterOnly;
        mIsFooterOnlyUpdate = isFooterOnly;
	}
	public boolean isFooterOnlyDraw() {
	    return mIsFooterOnlyDraw;
	}
	public void setIsFooterOnlyUpdate(boolean isFooterOnly) {
        mIsFooterOnlyUpdate = isFooterOnly;
    }
	public boolean isFooterOnlyUpdate() {
	    // True if either footer-only flag is set, so setIsFooterOnlyUpdate(false) has no effect on
	    // this result while the draw flag stays true.
	    return (mIsFooterOnlyUpdate || mIsFooterOnlyDraw);
	}
}
