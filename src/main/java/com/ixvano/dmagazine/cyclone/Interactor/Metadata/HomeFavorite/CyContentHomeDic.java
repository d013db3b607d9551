/*
 * Wraps one home-favorite content map with its tag id and caches the name and sale-start date
 * alongside it. The name is read from the map's "name" key when constructed, and the date starts
 * unset. Both setters refuse to replace a set value with null, so fields only fill in or update.
 * isSetExStatus reports whether both name and date are present.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite;

import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;

import java.util.Map;

public class CyContentHomeDic
{
    private Map<String, Object> _content;
    private String _tagID;
    private String _name;
    private CyInflexibleDateWithoutTimezone _saleStartDate;
    private String _saleStartString;


    public CyContentHomeDic(Map<String, Object> dic, String tagID)
    {
        _content = dic;
        _tagID = tagID;
        _name = null;
        _saleStartDate = null;
        _saleStartString = null;

        if (dic != null)
        {
            String name = CyObjects.castToString(dic.get("name"));
            if (name != null)
                _name = name;
        }
    }


    public String getTagID()
    {
        return _tagID;
    }
    public String getContentIDNotNull()
    {
        // A missing or non-string "id" gives "" rather than null.
        String contentID = CyObjects.castToString(_content.get("id"));
        if (contentID != null)
            return contentID;
        return "";
    }
    public String getContentName()
    {
        return _name;
    }
    public CyInflexibleDateWithoutTimezone getSaleStartDate()
    {
        return _saleStartDate;
    }
    public Map<String, Object> getContent()
    {
        return _content;
    }
    public String getSegmentNo()
    {
        if (_content != null)
        {
            String segmentNo = CyObjects.castToString(_content.get("segment_no"));
            if (segmentNo != null)
                return segmentNo;
        }
        // Falls back to "000" when there is no map or no string "segment_no" entry.
        return "000";
    }
    public void setContentName(String name)
    {
        // A null name only lands while no name is held; a set name is never cleared this way.
        if (_name == null || name != null)
            _name = name;
    }
    public void setSaleStartDate(CyInflexibleDateWithoutTimezone date, String saleStartString)
    {
        // A null date is stored only when none is held; the string is always replaced together
        // with the date so the two stay paired.
        if (_saleStartDate == null || date != null)
        {
            _saleStartDate = date;
            _saleStartString = saleStartString;
        }
    }
    public String getSaleStartString() { return _saleStartString; }

    public boolean isSetExStatus() { return (_name != null && _saleStartDate != null); }

}
