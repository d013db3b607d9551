/*
 * Keeps one cancellation flag per URL string in a map. get returns the existing flag or creates
 * and stores one. getWithRefresh cancels the current flag and stores a fresh one, so holders of
 * the old flag see it cancelled. refresh and release cancel flags and drop them from the map.
 */
package com.ixvano.dmagazine.cyclone.Library;

import java.util.HashMap;
import java.util.Set;

public class CyCancelCheckDic {

    // メンバ変数
    private HashMap<String, CyCancelCheck> _cancelDictionary = new HashMap<String, CyCancelCheck>();


    // CCの取得
    public CyCancelCheck get(String URL) {
        // A missing entry and an entry mapped to null both lead to a new flag being stored.
        CyCancelCheck cc = _cancelDictionary.get(URL);
        if (cc == null) {
            // まだない場合は作る
            cc = new CyCancelCheck();
            _cancelDictionary.put(URL, cc);
        }

        return cc;
    }

    // リフレッシュしてCCを取得する
    // (すでにあるCCはキャンセルし消して新しく作り直す)
    public CyCancelCheck getWithRefresh(String URL) {
        // The old flag is cancelled before it is replaced, so work still holding it can see
        // through isCancel that a newer request for the same URL took over, while the new flag
        // starts uncancelled.
        CyCancelCheck cc = _cancelDictionary.get(URL);
        if (cc == null) {
            //まだない場合はキャンセルはいらない

        } else {
            // 取れた場合はキャンセルして配列からはずす
            cc.cancel();
            _cancelDictionary.remove(URL);
        }

        // 新しく作る
        cc = new CyCancelCheck();
        _cancelDictionary.put(URL, cc);




        return cc;
    }

    // 引数のURLに紐づくCCをキャンセルする(配列からも消す)
    public void refresh(String URL) {
        CyCancelCheck cc = _cancelDictionary.get(URL);
        if (cc == null) {
            //まだない場合はキャンセルはいらない

        } else {
            // 取れた場合はキャンセルして配列からはずす
            cc.cancel();
            _cancelDictionary.remove(URL);
        }
    }

    // すべてのCCをキャンセルし捨てる
    public void refresh() {

        Set<String> keys = _cancelDictionary.keySet();
        for (String key : keys) {
            CyCancelCheck cc = _cancelDictionary.get(key);

            if (cc == null) {
                // 何もしなくていい

            } else {
                // 用意されてたCCをキャンセル
                cc.cancel();
            }
        }

        // The map is cleared after the loop rather than inside it, because removing entries from a
        // HashMap while iterating its key set would throw ConcurrentModificationException.
        _cancelDictionary.clear();
    }


    // すべてのCCをキャンセルし捨てる(解放時)
    public void release() {

        Set<String> keys = _cancelDictionary.keySet();
        for (String key : keys) {
            CyCancelCheck cc = _cancelDictionary.get(key);

            // CCをキャンセル
            cc.cancel();
        }

        _cancelDictionary.clear();
    }






}
