/*
 * Holds one content item with two dates, a display name and an ID, and offers comparisons against
 * another value so a sorter can order these holders. The date comparisons treat a null date as the
 * earliest date, while the ID comparison puts a null ID last, so nulls land at opposite ends
 * depending on the key chosen.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;

// ソートのための比較情報を保持するクラス
public class CyContentSortDic {

    private CyContent _content;
    private CyInflexibleDateWithoutTimezone _date1;
    private CyInflexibleDateWithoutTimezone _date2;
    private String _contentName;
    private String _ID;



    // コンストラクタ

    public CyContentSortDic(CyContent content, CyInflexibleDateWithoutTimezone date1, CyInflexibleDateWithoutTimezone date2, String contentName) {
        // イニシャライズ
        _content = content;
        _date1 = date1;
        _date2 = date2;
        _contentName = contentName;

        // metaデータのProductFPをそのままID用プロパティに
        _ID = content.getProductFp();
    }

    /**
     * Works like the first constructor but stores the given ID instead of reading it from the
     * content, and nothing here dereferences content.
     */
    public CyContentSortDic(CyContent content, CyInflexibleDateWithoutTimezone date1, CyInflexibleDateWithoutTimezone date2, String contentName, String ID) {
        // イニシャライズ
        _content = content;
        _date1 = date1;
        _date2 = date2;
        _contentName = contentName;

        // 渡されたIDをそのままID用プロパティに
        _ID = ID;
    }


    // ゲッター
    public CyInflexibleDateWithoutTimezone getDate1() {
        return _date1;
    }
    public CyInflexibleDateWithoutTimezone getDate2() {
        return _date2;
    }
    public String getContentName() {
        return _contentName;
    }
    public String getID() {
        return _ID;
    }
    public CyContent getContent() { return _content;}


    // 日付による比較
    public int isLateDate1(CyInflexibleDateWithoutTimezone comp) {
        // nullの日付は一番早い日付として扱う

        if (_date1 == null && comp == null) {
            // 双方の値がnull→差をつけない
            return 0;
        }

        if (_date1 == null) {
            // 自分の値がnull→自分の方が早い
            return -1;
        }

        if (comp == null) {
            // 基準値がnull→自分の方が遅い
            return 1;
        }

        // When both dates are present, the date type's compareTo decides the sign; a null own date
        // against any non-null comp has already returned -1 above, so this holder comes first in
        // ascending order.
        return _date1.compareTo(comp);
    }

    // 日付による比較
    public int isLateDate2(CyInflexibleDateWithoutTimezone comp) {
        // nullの日付は一番早い日付として扱う

        if (_date2 == null && comp == null) {
            // 双方の値がnull→差をつけない
            return 0;
        }

        if (_date2 == null) {
            // 自分の値がnull→自分の方が早い
            return -1;
        }

        if (comp == null) {
            // 基準値がnull→自分の方が遅い
            return 1;
        }

        // Follows the same null rule as isLateDate1, applied to the second date.
        return _date2.compareTo(comp);
    }



    // IDによる比較(文字列順)
    public int isIDAcending(String comp) {
        // A null ID sorts last: own null against "A" returns 1, and own "A" against null returns
        // -1. Otherwise String.compareTo gives lexicographic order by character code, so "B10"
        // comes before "B9" because '1' is below '9'.
        if (_ID == null && comp == null) {
            //双方の値がnull→差をつけない
            return 0;
        }

        if (_ID == null) {
            // 自分の値がnull→自分を後にする
            return 1;
        }

        if (comp == null) {
            // 基準値がnull→自分を先にする
            return -1;
        }

        // 自分の方が文字列順で早いと負数が返る
        return _ID.compareTo(comp);

    }


}
