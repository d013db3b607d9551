/*
 * Computes the layout metrics for a list of thumbnails: cell size, side spacing, menu size and the
 * vertical offsets that centre name, date, ranking, state and book-format text. setThmStatus
 * derives the sizes from the device's safe width and the column count, and setTextStatus builds
 * text statuses and offsets on top of them. setTextStatus reads _defaultContentThmHeight, so
 * setThmStatus must run first. The public fields are read directly by the list drawing code.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;

public class CyListPinchStatus
{
    public float _thmWidth, _thmHeight;
    public float _defaultContentThmHeight;
    public float _nameH;
    public float _dateH;
    public float _stateBackHeight, _stateTextHeight, _stateTextFixY;
    public float _nameY, _dateY;
    public float _rankingW, _rankingTextHeight;
    public int _lineUp;
    public float _thmSideOffset;
    public float _contentMenuSize;
    public float _bookFormatTextFixY, _bookFormatTextHeight, _bookFormatIconFixY, _bookFormatIconHeight;
    public float _selectSize;
    public float _ranking1Y, _ranking4Y, _ranking1TextY, _ranking4TextY;
    private CyTextStatus _nameTextStatus, _dateTextStatus;
    private CyTextStatus _boldNameTextStatus, _boldDateTextStatus;
    private CyTextStatus _rankingStatus;
    /**
     * Selects the alternative sizing in which name and date cells are measured against a width
     * partway between the portrait width and the safe width.
     */
    private boolean mIsLayout2024;

    public CyListPinchStatus(boolean layout2024) {
        mIsLayout2024 = layout2024;
    }

    /**
     * Example, portrait, not landscape, safe width 1000, lineUp 3: the offset is 40, so _thmWidth
     * is 320 and _thmSideOffset is 10. _defaultContentThmHeight is about 390.2 and _thmHeight is
     * about 216.3. Widths below 1 are raised to 1 so later divisions and text fitting never see
     * zero.
     */
    public void setThmStatus(CyDeviceInfo device, int lineUp, boolean portrait)
    {
        _lineUp = lineUp;

        float width = device._safeWidth;

        float nameMax = 0;
        float dateMax = 0;
        if (mIsLayout2024) {
            // If the portrait width exceeds the safe width, the safe width is used. Otherwise the
            // width is the portrait width plus 15% of the extra safe width (60% for the date width
            // below), so wide screens do not grow cells in proportion.
            float width_name = device._portraitWidth > device._safeWidth ? device._safeWidth : device._portraitWidth + (device._safeWidth - device._portraitWidth) * 0.15f;
            nameMax = (width_name - calcOffsetWidth(width_name, device, portrait)) / _lineUp;
            if (nameMax < 1.0f) nameMax = 1.0f;
            float width_date = device._portraitWidth > device._safeWidth ? device._safeWidth : device._portraitWidth + (device._safeWidth - device._portraitWidth) * 0.6f;
            dateMax = (width_date - calcOffsetWidth(width_date, device, portrait)) / _lineUp;
            if (dateMax < 1.0f) dateMax = 1.0f;
        }

        float x = calcOffsetWidth(width, device, portrait);
        _thmWidth = (width - x)/_lineUp;
        if(_thmWidth < 1){ _thmWidth = 1; }

        float nameThmWidth = _thmWidth;
        float dateThmWidth = _thmWidth;
        if (mIsLayout2024) {
            nameThmWidth = nameMax;
            dateThmWidth = dateMax;
        }
        _defaultContentThmHeight = nameThmWidth/0.82f;
        if(portrait){ _thmHeight = dateThmWidth*0.676f; }
        else{ _thmHeight = dateThmWidth/0.82f; }

        // The total side margin is split into lineUp+1 equal gaps, one on each side of every
        // column.
        _thmSideOffset = x/(_lineUp+1);

        if (mIsLayout2024) {
            _contentMenuSize = _defaultContentThmHeight * 0.2f;
        } else {
            _contentMenuSize = _defaultContentThmHeight * 0.15455f;
        }
    }

    /**
     * Returns the total horizontal margin as 4% of the width in portrait or 6.4% otherwise. In
     * landscape it is further multiplied by 2.5 on phones and 1.5 on other devices.
     */
    private float calcOffsetWidth(float width, CyDeviceInfo device, boolean portrait)
    {
        float x = width*(portrait ? 0.04f : 0.064f);
        if(device._landscape){
            x *= device._isPhone ? 2.5f : 1.5f;
        }
        return x;
    }

    public void setContentMenuSize(float size){
        this._contentMenuSize = size;
    }

    public void setTextStatus(float size, float dateSize, float selectSize, float stateBackHeight,
            CyTexture rankingBookTex, CyTexture rankingTex)
    {
        // Sizes below 1 are raised to 1 so that every text status gets a positive font size.
        if(size < 1){ size = 1; }
        if(dateSize < 1){ dateSize = 1; }

        _nameTextStatus = new CyTextStatus(size);
        _dateTextStatus = new CyTextStatus(dateSize);
        // Metrics such as ascender, capHeight and descender are read below only from statuses that
        // went through setCalcData. The bold variants are only stored for getters.
        _nameTextStatus.setCalcData();
        _dateTextStatus.setCalcData();

        CyTextStatusParameter param = new CyTextStatusParameter();
        param.setIsBold();
        _boldNameTextStatus = new CyTextStatus(size, param);
        _boldDateTextStatus = new CyTextStatus(dateSize, param);

        CyTextStatus nameStatus = _nameTextStatus;
        CyTextStatus dateStatus = _dateTextStatus;

        _nameH = _nameTextStatus.getTextHeight();
        _dateH = _dateTextStatus.getTextHeight();

        // Name starts 3.5% down the content height, and the date follows below the name's height
        // plus descender with a further 4.091% gap.
        _nameY = _defaultContentThmHeight*0.035f;
        _dateY = _nameY + _nameH + nameStatus.descender + _defaultContentThmHeight * 0.04091f;

        _selectSize = selectSize;
        // Ranking badge width scales with the name font, and its number is drawn at half that
        // width.
        _rankingW = _nameTextStatus.getFontSize()*1.72733f;

        _rankingStatus = new CyTextStatus(_rankingW*0.5f);
        _rankingStatus.setCalcData();
        _rankingTextHeight = _rankingStatus.getTextHeight();
        CyTextStatus bookRankingStatus = _rankingStatus;
        CyTextStatus rankingStatus = _rankingStatus;

        float ranking1Default = bookRankingStatus.ascender - bookRankingStatus.capHeight;
        float rankingDefault = rankingStatus.ascender - rankingStatus.capHeight;
        // Badge heights keep each texture's aspect ratio at width _rankingW.
        float bookRankingTexHeight = _rankingW * ((float)rankingBookTex._height/rankingBookTex._width);
        float rankingTexHeight = _rankingW * ((float)rankingTex._height/rankingTex._width);
        // The book ranking number is aligned one third down its badge, with the gap between
        // ascender and cap height removed so the glyph top lands there.
        _ranking1TextY = bookRankingTexHeight * 0.3333334f - ranking1Default;
        // Centres the glyph span, from cap top to descender bottom, inside the badge height. The
        // same box-centring formula is used for the state label and the book-format text below.
        _ranking4TextY = (rankingTexHeight - (_rankingStatus.getTextHeight() - rankingDefault + rankingStatus.descender))*0.5f - rankingDefault;

        rankingDefault = nameStatus.ascender - nameStatus.capHeight;
        // Offsets that place the badges relative to the name text baseline, so each badge lines up
        // with the visible glyphs of the name rather than its full line box.
        _ranking1Y = -bookRankingTexHeight*0.333334f + (bookRankingTexHeight - bookRankingTexHeight*0.333334f - (_nameH+_nameTextStatus.descender-rankingDefault))*0.5f+rankingDefault;
        _ranking4Y = (-rankingTexHeight + (_nameH+_nameTextStatus.descender-rankingDefault))*0.5f+rankingDefault;

        _stateBackHeight = stateBackHeight;
        CyTextStatus stateStatus = new CyTextStatus(_stateBackHeight*0.6f);
        stateStatus.setCalcData();
        float stateDefault = stateStatus.ascender - stateStatus.capHeight;
        _stateTextHeight = stateStatus.getTextHeight();
        _stateTextFixY = (_stateBackHeight-(_stateTextHeight-stateDefault+stateStatus.descender))*0.5f-stateDefault;

        // The format icon is 1.27273 times the date text height, and its label font is 60% of the
        // icon height.
        _bookFormatIconHeight = _dateH * 1.27273f;
        CyTextStatus bookFormatTextStatus = new CyTextStatus(_bookFormatIconHeight*0.6f);
        bookFormatTextStatus.setCalcData();
        _bookFormatTextHeight = bookFormatTextStatus.getTextHeight();
        float dateDefault = dateStatus.ascender - dateStatus.capHeight;
        float formatTextDefault = bookFormatTextStatus.ascender - bookFormatTextStatus.capHeight;
        _bookFormatIconFixY = (_bookFormatIconHeight - (_dateH - dateDefault + dateStatus.descender))*0.5f - dateDefault;
        // Negated because it is the offset of the icon relative to the date text rather than of
        // the text inside the icon.
        _bookFormatIconFixY *= -1.0f;
        _bookFormatTextFixY = (_bookFormatIconHeight - (_bookFormatTextHeight - formatTextDefault + bookFormatTextStatus.descender))*0.5f - formatTextDefault;
    }

    public CyTextStatus getNameTextStatus(){  return _nameTextStatus;           }
    public CyTextStatus getDateTextStatus(){  return _dateTextStatus;           }
    public CyTextStatus getBoldNameTextStatus(){  return _boldNameTextStatus;   }
    public CyTextStatus getBoldDateTextStatus(){  return _boldDateTextStatus;   }
    public CyTextStatus getRankingStatus(){  return _rankingStatus;             }

}
