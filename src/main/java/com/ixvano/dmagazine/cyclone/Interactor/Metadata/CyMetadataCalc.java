/*
 * Indexes CyContent lists by id, tracks the device's UTC offset, and converts raw values to
 * CyInflexibleDateWithoutTimezone dates. One index keeps the first content per id and the other
 * groups every content sharing an id. The offset is held as a signed hour and minute pair: the
 * constructor sets it, and setTimeZone can refresh it later. createDateFormatter hands the current
 * pair to a new formatter by value, so a formatter created before a later setTimeZone keeps the
 * older offset. objectToDate parses through whatever formatter it is given, and the blank tag
 * getters expose one shared placeholder tag and tag info per calculator.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CyMetadataCalc {
    /**
     * Number of characters dropped for a leading "\n" (this field) or "\r" (the next) in
     * objectToDate; both are single characters, so each is 1.
     */
    private int             _nLength                = 1;
    private int             _rLength                = 1;

    /**
     * Empty-named placeholder built once per calculator, so getBlankTag returns the same instance
     * on every call.
     */
    private final CyTagEntity mBlankTag           = new CyImmutableTagEntity("");                   //ダミー
    private final CyTagInfo   mBlankTagInfo       = new CyImmutableTagInfo();                       //ダミー
    /**
     * Hour and minute carry the same sign, so an offset of -0330 is stored as -3 and -30; both
     * stay 0 until setTimeZone finds a different offset.
     */
    private int             _timeZoneHour           = 0;                                            //時差
    private int             _timeZoneMinute         = 0;                                            //時差

    public CyMetadataCalc() {
        setTimeZone();
    }

    /**
     * idをキーに持つハッシュを作成(同一idは最初のもののみ)
     * @param   contents    生成元データ
     * @return  生成されたハッシュ
     */
    public HashMap<String, CyContent> createBeforeContentDictionary(List<CyContent> contents) {
        HashMap<String, CyContent> dic;

        // A null or empty list yields null rather than an empty map, so callers must null-check
        // the result.
        if (contents != null && contents.size() > 0) {
            //-- コンテンツの更新前の値をidをキーに持つ辞書に変換
            dic = new HashMap<String, CyContent>();
            
            for (int i = 0, icount = contents.size(); i < icount; i++) {
                CyContent    content  = contents.get(i);
                String      contentID = content.getId();

                // Contents with a null id are skipped, and a later content with an id already
                // present is ignored, so the first occurrence in list order wins.
                if (contentID != null && dic.get(contentID) == null) {
                    dic.put(contentID, content);
                }
            }
        } else {
            dic = null;
        }

        return dic;
    }

    /**
     * idをキーに持つハッシュを作成(同一idはリストにまとめる).
     * @param   contents    生成元データ
     * @return  生成されたハッシュ
     */
    public HashMap<String, ArrayList<CyContent>> createBeforeContentDictionaryForBookmark(List<CyContent> contents) {
        HashMap<String, ArrayList<CyContent>> dic;
        
        // Same null-or-empty rule as createBeforeContentDictionary: the result is null, not an
        // empty map.
        if (contents != null && contents.size() > 0) {
            //-- コンテンツの更新前の値をidをキーに持つ辞書に変換
            dic = new HashMap<String, ArrayList<CyContent>>();

            for (int i = 0, icount = contents.size(); i < icount; i++) {
                CyContent   content     = contents.get(i);
                String      contentID   = content.getId();

                if (contentID != null) {
                    ArrayList<CyContent> list;

                    list = dic.get(contentID);

                    // Lists keep the input order, e.g. ids a, b, a give a to [first, third] and b
                    // to [second].
                    if (list == null) {
                        list = new ArrayList<CyContent>();
                        dic.put(contentID, list);
                    }
                    
                    list.add(content);
                }
            }
        } else {
            dic = null;
        }

        return dic;
    }
    

    /**
     * 本端末の時差をセット
     * @return  true: 変化あり/false: 変化なし.
     */
    public boolean setTimeZone() {
        int     nTimeZoneHour;
        int     nTimeZoneMinute;

        try {
            SimpleDateFormat    formatter;
            Date                currentTime;
            String              dateString;
            String              dateTimeZoneHourString;
            String              dateTimeZoneMinuteString;
            String              plusMinusString;
            int                 plusMinus;
            int                 nPlusMinusStartIndex;
            int                 nPlusMinusEndIndex;
            int                 nMinutusStartIndex;
            int                 nMinutusEndIndex;


            // With pattern letter Z the offset is written without a colon (such as +0900) right
            // after the 19-character date-time part, so the sign sits at index 19.
            formatter   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            currentTime = new Date();
            dateString  = formatter.format(currentTime);
            
            nPlusMinusStartIndex    = 19;
            nPlusMinusEndIndex      = nPlusMinusStartIndex + 1;
            plusMinusString         = dateString.substring(nPlusMinusStartIndex, nPlusMinusEndIndex);

            if (plusMinusString.equals("+")) {
                plusMinus = 1;
            } else if (plusMinusString.equals("-")) {
                plusMinus = -1;
            } else {
                // Any other character at index 19 sets the multiplier to 0, which makes both
                // offset parts 0.
                plusMinus = 0;
            }
            
            // The hour digits are indices 20 and 21; the minutes follow at 22 and 23, or at 23 and
            // 24 when a colon sits at 22.
            nPlusMinusEndIndex          = nPlusMinusEndIndex + 2;
            dateTimeZoneHourString      = dateString.substring(nPlusMinusEndIndex - 2, nPlusMinusEndIndex);
            // Traced example: "-0330" gives hour 3 times -1 = -3 and minute 30 times -1 = -30;
            // "+0530" gives 5 and 30.
            nTimeZoneHour               = Integer.parseInt(dateTimeZoneHourString) * plusMinus;
            nMinutusStartIndex          = nPlusMinusEndIndex;
            
            if (dateString.charAt(nMinutusStartIndex) == ':') {
                nMinutusStartIndex++;
            }
            
            nMinutusEndIndex            = nMinutusStartIndex + 2;
            dateTimeZoneMinuteString    = dateString.substring(nMinutusStartIndex, nMinutusEndIndex);
            nTimeZoneMinute             = Integer.parseInt(dateTimeZoneMinuteString) * plusMinus; //分の計算
        } catch (Exception ex) {
            nTimeZoneHour   = 0;
            nTimeZoneMinute = 0;
        }

        
        // Returns true only when either part differs, so the call from the constructor reports
        // true only for a non-zero offset, since both fields start at 0.
        if (_timeZoneHour != nTimeZoneHour || _timeZoneMinute != nTimeZoneMinute) {
            //変化があった場合のみ更新
            _timeZoneHour   = nTimeZoneHour;
            _timeZoneMinute = nTimeZoneMinute;
            return true;
        }

        return false;
    }
    
    /**
     * 日付フォーマッター生成.
     * @return 日付フォーマッター
     */
    public CyInflexibleDateFormatter createDateFormatter() {
        return new CyInflexibleDateFormatter(_timeZoneHour, _timeZoneMinute);
    }

    /**
     * 文字列またはCyInflexibleDateWithoutTimezoneからCyInflexibleDateWithoutTimezoneに変換.
     * @param   target  変換対象
     * @param   dateFormatter   日付フォーマッター.
     * @return  変換後オブジェクト.
     */
    public CyInflexibleDateWithoutTimezone objectToDate(Object target, CyInflexibleDateFormatter dateFormatter) {
        CyInflexibleDateWithoutTimezone flexibleDate = null;
        if (target != null) {
            if (target instanceof String) {
                String  dateString = (String)target;
                
                //正常値が来ている場合
                flexibleDate = dateFormatter.parseWithTimezone(dateString);
                if (flexibleDate != null) {
                    return flexibleDate;
                }
                
                // Strips any mix of leading "\n", "\r", ASCII spaces and full-width spaces
                // (U+3000) in any order, e.g. "\r\n  x" becomes "x". The loop ends when the string
                // is empty or starts with any other character; trailing whitespace is kept.
                while (true) {
                    if (dateString.startsWith("\n")) {
                        //改行文字
                        dateString = dateString.substring(_nLength);
                        continue;
                    }

                    if (dateString.startsWith("\r")) {
                        //改行文字
                        dateString = dateString.substring(_rLength);
                        continue;
                    }

                    if (dateString.startsWith(" ")) {
                        //スペース
                        while (dateString.startsWith(" ") == true) {
                            dateString = dateString.substring(1);
                        }
                        continue;
                    }

                    if (dateString.startsWith("　") != false) {
                        //全角スペース
                        while (dateString.startsWith("　") == true) {
                            dateString = dateString.substring(1);
                        }
                        continue;
                    }
                    
                    break;
                }
                
                // The second attempt's result is returned as is, so it may still be null.
                flexibleDate = dateFormatter.parseWithTimezone(dateString);
            } else if (target instanceof CyInflexibleDateWithoutTimezone) {
                //正常値が来ている場合
                flexibleDate = (CyInflexibleDateWithoutTimezone)target;
            }
        }
        // Null input, or a value that is neither a String nor a CyInflexibleDateWithoutTimezone,
        // yields null; a date input is returned as the same instance.
        return flexibleDate;
    }
    
    /**
     * ダミータグを取得.
     * @return ダミータグ.
     */
    public CyTagEntity  getBlankTag() {
        // Every caller receives the same immutable placeholder instance.
        return mBlankTag;
    }

    /**
     * ダミータグ情報を取得.
     * @return ダミータグ情報.
     */
    public CyTagInfo getBlankTagInfo() {
        return mBlankTagInfo;
    }
}
