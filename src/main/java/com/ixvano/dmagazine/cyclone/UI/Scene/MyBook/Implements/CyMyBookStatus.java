/*
 * Fills the CySceneStatus layout fields for the my-book scene from a CyMyBookColumnStatus that is
 * passed as an untyped source. onRefreshScreen runs uniqueRefresh first, then the inherited common
 * status and texture refreshes. It then widens mMinThmWidth by the wider of two sample date
 * strings. The extra bottom area for articles is kept in a private field and returned through
 * getExtendBottomArea.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMyBookStatus extends CySceneStatus {
    private float _mExtendArticleBottom = 0.0f;

    public CyMyBookStatus(CyNodeContext context, CyApplicationViewInteractor interactor, CySceneIndexValue index) {
        super(context, interactor, index);
    }

    /**
     * src must be a CyMyBookColumnStatus, or the cast throws ClassCastException.
     */
    protected void uniqueRefresh(Object src) {
        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        _textMaxWidth = (int) deviceInfo._landscapeWidth;
        CyMyBookColumnStatus mWrapper = (CyMyBookColumnStatus) src;
        _thmHeight = mWrapper.getThmSize();
        _contentMenuSize = mWrapper.getItemMenuSize(_sceneIndex);
        _contentMenuY = mWrapper.getItemMenuY(_sceneIndex);
        float contentAreaH = mWrapper.getBaseAreaHeight() - mWrapper._labelHeight;
        float nameFontSize = mWrapper.getNameFontSize(deviceInfo, _sceneIndex);
        float dateFontSize = mWrapper.getDateFontSize(deviceInfo, _sceneIndex);
        createNameStatus(nameFontSize);
        createDateStatus(dateFontSize);
        // The heights are read only after createNameStatus and createDateStatus have built the
        // statuses they come from.
        _nameH = _nameTextStatus.getTextHeight();
        _dateH = _dateTextStatus.getTextHeight();
        if (mIsLayout2024) {
            _textStartOffsetY = 0.0f;
            float textLineH = _nameTextStatus.descender + _nameH + _textStartOffsetY + _dateH + _dateTextStatus.descender;
            // Both branches centre the name and date block in the menu: a menu of 50 and a block
            // of 30 give a margin of 10, so the name sits at the menu Y plus 10.
            float margin = (_contentMenuSize - textLineH) * 0.5f;
            _nameY = _contentMenuY + margin;
            _dateY = _nameY + _nameH + _nameTextStatus.descender + _textStartOffsetY;
            // The 2024 layout subtracts only the thumbnail height from the content area, while the
            // other layout also subtracts the center thumbnail Y.
            _textAreaH = contentAreaH - _thmHeight;

            _selectSize = 0.21f * _thmHeight;
            // A name font size of 20 gives an extended article bottom of 64.
            _mExtendArticleBottom = nameFontSize * mWrapper.getExtendListLine2AreaRate();
        } else {
            _textStartOffsetY = 0.0434783f * _thmHeight;
            float textLineH = _nameTextStatus.descender + _nameH + _textStartOffsetY + _dateH + _dateTextStatus.descender;
            float margin = (_contentMenuSize - textLineH) * 0.5f;
            _nameY = _contentMenuY + margin;
            _dateY = _nameY + _nameH + _nameTextStatus.descender + _textStartOffsetY;
            _textAreaH = contentAreaH - mWrapper.getCenterThmY() - _thmHeight;

            // Portrait or other view parts use the smaller shadow and select ratios, and landscape
            // uses 0.1562 and 0.253.
            if (deviceInfo._landscape != true || isOtherViewParts()) {
                float shadowWidth = 0.142f * _thmHeight;
                _stateBackHeight = shadowWidth;
                _selectSize = 0.23f * _thmHeight;
            } else {
                float shadowWidth = 0.1562f * _thmHeight;
                _stateBackHeight = shadowWidth;
                _selectSize = 0.253f * _thmHeight;
            }
        }

        mBottomStateIconHeight = _thmHeight * 0.1f;
    }

    @Override
    public void onRefreshScreen(CyNodeContext context, Object src) {
        uniqueRefresh(src);
        refreshCommonStatus();
        refreshCommonTexture();
        // The minimum width starts from the menu size and is read after the common refreshes,
        // because it uses text statuses and the red-point texture that the base class holds.
        mMinThmWidth = _contentMenuSize;
        float dateSize0 = _boldDateTextStatus.getTextWidth("1日前配信");
        float dateRightWidth = getDateTextReadPointLeftX(getDateRedPointTextureSize());
        float markRedPointRightWith = dateSize0 + dateRightWidth + mDateRedPointTexture._width;
        float dateSize1 = _dateTextStatus.getTextWidth("12/99 配信");
        // With a relative date of 60, a red-point offset of 10 and a texture 8 wide, the total is
        // 78, which beats an absolute date of 70, so 78 is added.
        if (markRedPointRightWith > dateSize1) {
            mMinThmWidth += markRedPointRightWith;
        } else {
            mMinThmWidth += dateSize1;
        }
    }

    @Override
    public float getExtendBottomArea(CyThumbnailLineStatus lineSource) {
        // Only article lines get the extra bottom area; every other line gets zero.
        if (lineSource._isArticle) {
            return _mExtendArticleBottom;
        }
        return 0.0f;
    }
}
