/*
 * Tracks a two-finger pinch over the thumbnail list and turns the pinch length into a new number
 * of thumbnails per line. The first touch of a pinch records the starting count and a reference
 * row, and every touch records the current length. onUpdateFrame converts that length into an
 * integer line-up plus a fractional rate, and pinchCancel rounds the result and ends the pinch. A
 * pinch is active while _startNumber is non-negative. The two flags are read through methods that
 * clear them, so each change is reported once.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyThumbnailLineUp;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.List;

public class CyListThumbnailPinch {

    private CyApplicationViewController _appViewController;

    private final CyNodeContext mContext;

    public CyListThumbnailPinch(
            CyApplicationViewController appViewController,
            CyNodeContext context,
            boolean isArticle) {
        _appViewController = appViewController;
        mContext = context;
        _isArticle = isArticle;

        CyThumbnailLineUp lineUp = appViewController.getThumbnailLineUp(isArticle);
        lineUp.setIsArticle(isArticle);
        _lineUp = lineUp.getLineUp();

        // -1 in _startNumber and _pinchReference means no pinch is active; isPinch and pinchChange
        // test these values.
        _startNumber = -1;
        _pinchLength = 0;
        _pinchRate = 0;
        _pinchReference = -1;
        _isChangeLength = false;
        _needsRefreshData = false;
        _referenceNum = -1;
        _referenceRate = 0;
        _fixY = 0;
    }

    public int _lineUp;
    private int _startNumber;
    private float _pinchLength;
    public float _pinchRate;
    private int _pinchReference;
    private boolean _isChangeLength;
    private boolean _needsRefreshData;

    /**
     * Captured in onTouch when a pinch begins: the index of the reference row, its position
     * relative to the panel height, and a scroll position kept when the top row is held fixed.
     */
    public int _referenceNum;
    public double _referenceRate;
    public double _fixY;

    public boolean _isArticle;

    public void onTouch(CyTouch touch, List<CyListThumbnail> list,
                        CyListStatus status,
                        CyListColumnScroll scroll) {
        // Start
        int thumbnailCount = list.size();
        // Only the first touch of a pinch, and only with a non-empty list, records the start
        // state; later touches only update the length.
        if (isPinch() == false && thumbnailCount > 0) {
            start(touch);
            touch.saveStartPinch();

            // Reference
            // Find the first thumbnail that is still on screen
            int lineUp = status._lineUp;
            // A row counts as on screen once its y is no more than one thumbnail height plus the
            // start offset above zero.
            float compareY = -status._thmHeight - status._thmStart;

            int loop;
            double listY = 0.0f;
            for (loop = 0; loop < thumbnailCount; loop++) {
                listY = list.get(loop).getY();
                if (listY >= compareY) {
                    break;
                }
            }

            // Pick up the end when it is out of it
            loop = (loop == thumbnailCount) ? Math.min(Math.max((thumbnailCount % lineUp == 0 ? thumbnailCount - lineUp : thumbnailCount - thumbnailCount % lineUp), 0), thumbnailCount - 1) : loop;
            // When no row qualified, loop equals the count and the line above picks the first row
            // of the last line, clamped to 0..count-1: 10 rows at 4 per line gives 10 - 2 = 8, and
            // 12 rows gives 12 - 4 = 8.
            listY = list.get(loop).getY();

            // Reference keeping, YFix keeping
            float listPanelHeight = status._listPanelHeight;
            _referenceNum = loop;
            // Panel height 1000 with listY -200 gives a rate of 0.8; listY 100 gives 1.1.
            _referenceRate = (listPanelHeight + listY) / listPanelHeight;
            // The rate exceeds 1 only when listY is positive; for the first row it is capped at 1
            // and the scroll position is saved.
            if (loop == 0 && _referenceRate > 1.0) {
                // Keep the top object in place when pinching out
                _referenceRate = 1.0f;
                _fixY = scroll.getPositionY();
            } else {
                _fixY = 0.0f;
            }
        }

        // Every touch, including the one that starts the pinch, updates the stored length.
        pinchChange(touch);
    }

    public void onUpdateFrame() {
        pinchUpdate();
    }

    public void onRefreshScreen() {
        CyThumbnailLineUp lineUp = _appViewController.getThumbnailLineUp(_isArticle);
        _lineUp = lineUp.getLineUp();

        resetPinchData();

        _isChangeLength = false;
        _needsRefreshData = false;
    }

    /* Pinch processing */
    // start >>-- pinchChange --> pinchUpdate --> pinchCancel or
    //             pinchChange --> pinchUpdate --> finish

    private void start(CyTouch touch) {
        if (isPinch()) {
            return;
        }

        // Start pinch command
        _pinchReference = 0;

        // Preservation of pinch distance before start
        touch.saveStartPinch();

        // Saving current quantity
        _startNumber = _lineUp;
    }

    private void pinchChange(CyTouch touch) {
        // Touches are ignored until start has set _pinchReference to 0.
        if (_pinchReference < 0) {
            return;
        }

        // The length flag is raised only when the length actually differs.
        if (_pinchLength != touch.getPinchLength()) {
            _pinchLength = touch.getPinchLength();
            _isChangeLength = true;
        }
    }

    private void pinchUpdate() {

        CyDeviceInfo device = mContext.mDeviceInfo;
        CyThumbnailLineUp lineUp = _appViewController.getThumbnailLineUp(_isArticle);

        // Pinch rate calculation
        float rate = device._safeWidth * device._safeWidth + device._safeHeight * device._safeHeight;
        // The step is the safe-area diagonal divided by 9.5. On a 1080x1920 area the diagonal is
        // about 2203, so the step is about 231.9; starting at 4 with a length of 300 gives 4 -
        // 1.29 = 2.71.
        rate = (float)Math.sqrt(rate) / 9.5f;

        float num = _startNumber - _pinchLength / rate;

        // Split into the integer line-up and the remaining fraction
        int num2 = (int)Math.ceil(num);
        // ceil splits 2.71 into line-up 3 and a fraction of -0.29, so the fraction lies in (-1,
        // 0].
        num -= num2;

        // Past the maximum, or at or below the minimum, the count is clamped and a negative
        // fraction is dropped, so no partial step shows beyond the limits.
        if (num2 > lineUp.getMax()) {
            num2 = lineUp.getMax();
            if (num < 0) {
                num = 0;
            }
        } else if (num2 <= lineUp.getMinimum()) {
            num2 = lineUp.getMinimum();
            if (num < 0) {
                num = 0;
            }
        }

        setNumber(num2, num);
    }

    private void setNumber(int lineUp, float rate) {
        // A new line-up is pushed to the line-up object and flags a data refresh; the rate only
        // updates the stored fraction.
        if (_lineUp != lineUp) {
            _lineUp = lineUp;

            CyThumbnailLineUp lineUpObject = _appViewController.getThumbnailLineUp(_isArticle);
            lineUpObject.setRealWithFix(lineUp);

            _needsRefreshData = true;
        }

        if (_pinchRate != rate) {
            _pinchRate = rate;
        }
    }

    public void setPinchFromOther(int lineUp) {
        // Applies a line-up chosen elsewhere, ends any pinch in progress and clears the rate; if
        // the line-up is unchanged, the call does nothing.
        if (_lineUp == lineUp) {
            return;
        }

        _lineUp = lineUp;
        CyThumbnailLineUp lineUpObject = _appViewController.getThumbnailLineUp(_isArticle);
        lineUpObject.setRealWithFix(lineUp);

        _needsRefreshData = true;

        resetPinchData();
        _pinchRate = 0;
    }

    public void pinchCancel() {
        if (isPinch() == false) {
            return;
        }

        pinchUpdate();
        int lineUp = _lineUp;
        // Rounds the pinch: a fraction of -0.5 or less steps one lower unless the count is already
        // at the minimum. With 2.4, ceil gives 3 and a fraction of -0.6, so the count ends at 2;
        // with 2.71 it stays at 3.
        if (lineUp != _appViewController.getThumbnailLineUp(_isArticle).getMinimum() && (_pinchRate <= -0.5)) {
            lineUp = lineUp - 1;
        }
        setNumber(lineUp, 0);

        resetPinchData();
    }

    private void resetPinchData() {
        // Works only during a pinch; it raises both flags so callers redraw. onRefreshScreen
        // clears them right after calling this.
        if (isPinch() == false) {
            return;
        }

        _startNumber = -1;
        _pinchReference = -1;
        _pinchRate = 0;
        _pinchLength = 0;

        _isChangeLength = true;
        _needsRefreshData = true;
    }

    public void setTagChange(boolean isArticle) {
        _isArticle = isArticle;

        CyThumbnailLineUp lineUp = _appViewController.getThumbnailLineUp(isArticle);
        lineUp.setIsArticle(isArticle);
        _lineUp = lineUp.getLineUp();

        // The line-up is reread for the new tag before the pinch ends, and the flags are cleared
        // afterwards so the switch reports no change.
        pinchCancel();

        _isChangeLength = false;
        _needsRefreshData = false;
    }

    public boolean isChangeLengthWithReset() {
        // Read-and-clear: true is returned once per change.
        if (_isChangeLength) {
            _isChangeLength = false;
            return true;
        }

        return false;
    }

    public boolean needsRefreshDataWithReset() {
        // Read-and-clear like isChangeLengthWithReset.
        if (_needsRefreshData) {
            _needsRefreshData = false;
            return true;
        }

        return false;
    }

    public boolean isPinch() {
        return (_startNumber >= 0);
    }
}
