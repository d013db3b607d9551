/*
 * Keeps the list of loaded magazine IDs, the time that list was last reset, and a flag for whether
 * a recommendation was chosen, all persisted in SharedPreferences. The constructor reads the date
 * and the flag, and it resets the ID list when no date is stored or twelve hours have passed.
 * Reads and writes of the ID list happen under _syncMagazineDBSystem. The list is loaded lazily
 * from a JSON string. Each reset or releaseActivity cancels the current CyCancelCheck and installs
 * a new one, so any save still holding the old check is skipped.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Magazine;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import jp.ixrivo.app.common.util.ContextUtility;

import org.json.JSONArray;

/**
 * 雑誌のDB処理周辺とアプリデータを保持する.
 */
public class CyMagazineAppData {
    /**
     * The single lock for the ID list, the cancel check and the preference writes; the nested
     * acquisitions below work because Java monitors are reentrant.
     */
    private final Object _syncMagazineDBSystem = new Object();
    /**
     * The token for the current generation; saves run only while the token they captured is not
     * cancelled.
     */
    private CyCancelCheck _magazineDBCancelCheck = new CyCancelCheck();
    /**
     * Null means not yet loaded from preferences.
     */
    private ArrayList<String> _magazineDBLoadedIDs = null;
    /**
     * Epoch milliseconds of the last reset, persisted under "date".
     */
    private long _magazineDBUpdatedDate = 0;
    private boolean mIsSelectedRecommend;

    public CyMagazineAppData() {
        _magazineDBLoadedIDs = null;
        _magazineDBUpdatedDate = 0;
        mIsSelectedRecommend = false;
        SharedPreferences sp = magazineDateSavePath();
        Map<String, ?> data = sp != null ? sp.getAll() : null;
        boolean isExistData = false;
        if (data != null) {
            Object getObj = data.get("date");
            if (getObj != null) {
                // Only a Long is accepted; a value of any other type is treated as no stored date.
                if ((getObj instanceof Long)) {
                    isExistData = true;
                    _magazineDBUpdatedDate = (long) getObj;
                }
            }
        }

        sp = selectedRecommendPath();
        data = sp != null ? sp.getAll() : null;
        if(data != null){
            // Only the presence of "result" matters; its contents are never read.
            if(data.get("result") != null){
                mIsSelectedRecommend = true;
            }
        }


        if (!isExistData) {
            _magazineDBUpdatedDate = Calendar.getInstance().getTimeInMillis();
            // refreshMagazineDB(true) stamps the time again, empties and saves the list, and
            // persists the date.
            refreshMagazineDB(true);
        } else {
            if (isProgressMagazineHalfDay()) {
                _magazineDBUpdatedDate = Calendar.getInstance().getTimeInMillis();
                refreshMagazineDB(true);//半日以上たつとIDsが全て消える
            }
        }

        //旧バージョンのファイルを削除
        clearForBeforeVer();
    }

    private void clearForBeforeVer(){
        // Clears the old preference file on the UI thread rather than in the constructor's thread.
        CyThreadManager.getInstance().addUIThread(false, new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = latestContentsSaveOldPath();
                if(sp != null) {
                    //最新雑誌IDS
                    sp.edit().clear().apply();
                }
            }
        });
    }

    /**
     * Example: a reset at 00:00 checked at 11:59 gives 43140 s, below 43200, so false; at 12:00 it
     * gives true.
     */
    public boolean isProgressMagazineHalfDay() {
        boolean isProgress = false;
        long prevTime = _magazineDBUpdatedDate;
        long currentTime = Calendar.getInstance().getTimeInMillis();//現在のミリ秒(Javaの場合1/1000秒)
        // A clock that moved backwards counts as elapsed, which forces a reset.
        if (currentTime < prevTime) {
            isProgress = true;
        } else {
            long deltaTimeSec = ((currentTime - prevTime) / 1000);//変位をミリ秒で取得し[秒]に単位変換
            isProgress = (deltaTimeSec >= (60*60*12));//半日
        }
        return isProgress;
    }

    public void loadMagazineDBLoadedIDsIFNeeds(){
        synchronized (_syncMagazineDBSystem) {
            // Loads only once; once set, the list is changed only by assignment and never re-read
            // from disk.
            if (_magazineDBLoadedIDs == null) {

                SharedPreferences sp = magazineIDsSavePath();
                Map<String, ?> data = sp != null ? sp.getAll() : null;
                if (data != null) {
                    // Non-string array elements are skipped; if parsing fails, the catch leaves
                    // the field null and it becomes an empty list below.
                    String string = sp.getString("ids", null);
                    ArrayList<String> ids = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(string);
                        int size = array.length();
                        for(int i = 0; i < size; i++){
                            Object obj = array.get(i);
                            if(obj instanceof String){
                                ids.add((String)obj);
                            }
                        }
                        _magazineDBLoadedIDs = ids;
                    } catch (Exception e) {
                        //エラーだったら後でnullになるので無視.
                    }
                }
                // After this the field is never null.
                if (_magazineDBLoadedIDs == null) {
                    _magazineDBLoadedIDs = new ArrayList<>();
                }
            }
        }
    }

    /**
     * Cancels the old token first, so saves already holding it are skipped, then empties the list
     * and persists both the empty list and the date.
     */
    public void refreshMagazineDB(boolean isDate) {
        synchronized (_syncMagazineDBSystem) {
            if (isDate) {
                _magazineDBUpdatedDate = Calendar.getInstance().getTimeInMillis();
            }
            CyCancelCheck oldCheck = _magazineDBCancelCheck;
            if (oldCheck != null) {
                oldCheck.cancel();
            }
            CyCancelCheck cancelCheck = new CyCancelCheck();
            _magazineDBCancelCheck = cancelCheck;
            _magazineDBLoadedIDs = new ArrayList<>();
            // With an empty list, the save removes the "ids" key instead of writing "[]".
            saveMagazineDBLoadedIDs(_magazineDBLoadedIDs, cancelCheck);
            SharedPreferences sp = magazineDateSavePath();
            if(sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("date", _magazineDBUpdatedDate);
                editor.apply();
            }
        }
    }

    //listはmagazineDBLoadedIDsと必ず同じだが再取得しなくてもいいようにコピーしている。
    public ArrayList<String> copyMagazineDBLoadedIDsNotNull() {
        // Builds a fresh list so the caller can change it freely; it is empty when nothing is
        // loaded yet.
        ArrayList<String> ret = new ArrayList<>();
        synchronized (_syncMagazineDBSystem) {
            ArrayList<String> list = _magazineDBLoadedIDs;
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ret.add(list.get(i));
                }
            }
        }
        return ret;
    }

    public void updateMagazineDBLoadedIDsWhenMain(ArrayList<String> ids) {
        if(ids == null){
            return;
        }
        // The token is read before the lock. If a reset replaces it in between, this one is
        // already cancelled and the update is dropped.
        CyCancelCheck cancelCheckCopy = _magazineDBCancelCheck;
        synchronized (_syncMagazineDBSystem) {

            if (cancelCheckCopy != null && !cancelCheckCopy.isCancel()) {
                _magazineDBLoadedIDs = ids;
                saveMagazineDBLoadedIDs(ids, cancelCheckCopy);
            }
        }
    }

    /**
     * Callers must pass a non-null check because it is dereferenced under the lock.
     */
    private void saveMagazineDBLoadedIDs(ArrayList<String> ids, CyCancelCheck cancelCheckCopy) {

        SharedPreferences sp = magazineIDsSavePath();
        if (sp == null || ids == null) {
            return;
        }

        synchronized (_syncMagazineDBSystem) {
            if (!cancelCheckCopy.isCancel()) {
                SharedPreferences.Editor editor = sp.edit();
                int size = ids.size();
                // An empty list and a missing key both load back as an empty list.
                if (size > 0) {
                    //これはJSONArrayでの保存が無難か
                    try {
                    JSONArray array = new JSONArray();
                        for(int i = 0; i < size; i++){
                            array.put(ids.get(i));
                        }
                        editor.putString("ids", array.toString());
                        editor.apply();
                    } catch (Exception e) {
                    }
                } else {
                    editor.remove("ids");
                    editor.apply();
                }
            }
        }
    }

    /**
     * A one-way flag: once set, later calls return immediately. The in-memory flag is set even
     * when no preferences are available.
     */
    public void setIsSelectedRecommend(){
        if(mIsSelectedRecommend){
            return;
        }
        SharedPreferences sp = selectedRecommendPath();
        if(sp != null) {
            synchronized (_syncMagazineDBSystem) {
                SharedPreferences.Editor editor = sp.edit();
                try {
                    JSONArray array = new JSONArray();
                    array.put("1");
                    editor.putString("result", array.toString());
                    editor.apply();
                } catch (Exception e) {
                }
            }
        }
        mIsSelectedRecommend = true;
    }

    public boolean isSelectedRecommend(){ return mIsSelectedRecommend;}

    //旧保存先.最新雑誌IDS
    private SharedPreferences latestContentsSaveOldPath(){
        Context appContext = ContextUtility.getContext();
        return appContext.getSharedPreferences("cysave_latest_content", Context.MODE_PRIVATE);
    }
    private SharedPreferences magazineDateSavePath(){
        Context appContext = ContextUtility.getContext();
        return appContext.getSharedPreferences("cysave_magazine_date", Context.MODE_PRIVATE);
    }

    private SharedPreferences selectedRecommendPath(){
        Context appContext = ContextUtility.getContext();
        return appContext.getSharedPreferences("cysave_selected_recommend", Context.MODE_PRIVATE);
    }
    private SharedPreferences magazineIDsSavePath(){
        Context appContext = ContextUtility.getContext();
        return appContext.getSharedPreferences("cysave_magazine_ids", Context.MODE_PRIVATE);
    }

    public void startActivity(){
    }
    /**
     * Installs a new token before updating, so saves holding the old token are skipped while the
     * given ids are stored and saved under the new one.
     */
    public void releaseActivity( ArrayList<String> ids ) {
        synchronized (_syncMagazineDBSystem) {
            CyCancelCheck oldCancelCheck = _magazineDBCancelCheck;
            if (oldCancelCheck != null) {
                oldCancelCheck.cancel();
            }
            _magazineDBCancelCheck = new CyCancelCheck();
            if(ids != null){
                updateMagazineDBLoadedIDsWhenMain(ids);
            }
        }
    }
}
