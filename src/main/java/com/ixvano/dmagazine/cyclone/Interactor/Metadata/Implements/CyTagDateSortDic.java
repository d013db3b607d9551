/*
 * Pairs a tag with its list of contents and one date so tags can be ordered by date. isLateDate1
 * returns the sign of this holder's date against another and treats null as the earliest date, so
 * two null dates tie and a null date comes before any real date in ascending order.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;

import java.util.ArrayList;

public class CyTagDateSortDic {

    private CyTag _tag;
    private ArrayList<CyContent> _contents;
    private CyInflexibleDateWithoutTimezone _date1;


    // コンストラクタ

    public CyTagDateSortDic(CyTag tag, ArrayList<CyContent> contents, CyInflexibleDateWithoutTimezone date1) {

        // イニシャライズ
        _tag = tag;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through getContents.
        _contents = contents;
        _date1 = date1;

    }


    // ゲッター
    public CyInflexibleDateWithoutTimezone getDate1() { return _date1; }
    public CyTag getTag() {return _tag;}
    public ArrayList<CyContent> getContents() {return _contents;}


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

        return _date1.compareTo(comp);
    }

}
