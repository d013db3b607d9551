/*
 * Tracks the plan switch state of nine feature keys and derives a ten-slot scene visibility array
 * from it. changeIfNeeds is the entry point, and it runs in a fixed order. First changeForTop
 * rebuilds the switch map from BehaviorManager, asks the presenter to reset its menu if any key
 * differs, and recomputes every visibility slot. Then four cached byte codes are compared with
 * fresh ones, and a node event fires for each code that changed. The map must exist before
 * getPlanSwitch is called, so the constructor builds it before caching the codes.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.HashMap;

import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;

public class CyUseStateDelegate {
    public static final String PLAN_SWITCH_KEY_FAVORITE = "favorite";
    public static final String PLAN_SWITCH_KEY_CLIPPING = "clipping";
    public static final String PLAN_SWITCH_KEY_SEARCH = "search";
    public static final String PLAN_SWITCH_KEY_INQUIRY = "inquiry";
    public static final String PLAN_SWITCH_KEY_INTEREST = "interest";
    public static final String PLAN_SWITCH_KEY_BOOKMARK = "bookmark";
    public static final String PLAN_SWITCH_KEY_SHARING = "sharing";
    public static final String PLAN_SWITCH_KEY_BOOKSHELF = "bookshelf";
    public static final String PLAN_SWITCH_KEY_HIDE = "hide";

    /**
     * Ten slots where indices 0-4 and 5-9 share the page index i % 5; each slot ends up as 0, 1 or
     * 3, and getSceneVisible hands out this same array object.
     */
    private byte[]                   _sceneVisible;
    /**
     * The four m*PlanSwitch codes hold the last value from getPlanSwitch, so changeIfNeeds can
     * detect a change and fire the matching node event.
     */
    private byte                     mFavoritePlanSwitch;  //お気に入り可能かどうか
    private byte                     mInterestPlanSwitch;  //スマートレコメンド可能かどうか
    private byte                     mBookmarkPlanSwitch;
    private byte                     mHidePlanSwitch;
    /**
     * Value 1 turns on the extra hiding rules in changeForTop; the value is also passed to
     * CySceneIndexState.getTabIdFromIndex.
     */
    private byte                     mAppType;
    private HashMap<String, PlanSwitch> _planSwitchList;

    public CyUseStateDelegate(byte appType) {
        mAppType = appType;
        _sceneVisible = new byte[10];
        // Must run before the four getPlanSwitch calls below, which read _planSwitchList.
        _planSwitchList = createPlanSwitchList();
        mFavoritePlanSwitch =  getPlanSwitch(PLAN_SWITCH_KEY_FAVORITE);
        mInterestPlanSwitch =  getPlanSwitch(PLAN_SWITCH_KEY_INTEREST);
        mBookmarkPlanSwitch =  getPlanSwitch(PLAN_SWITCH_KEY_BOOKMARK);
        mHidePlanSwitch     =  getPlanSwitch(PLAN_SWITCH_KEY_HIDE);
    }
    public void release(){

    }

    private void changeForTop(CyViewPresenter presenter){
        String[] planSwitchKeyList = getPlanSwitchTextList();
        // The previous map is kept only to compare it key by key with the rebuilt one.
        HashMap<String, PlanSwitch> old = _planSwitchList;
        _planSwitchList = createPlanSwitchList();

        //メニュー更新必要性チェック
        int length = planSwitchKeyList.length;
        if(presenter != null) {
            for (int i = 0; i < length; i++) {
                PlanSwitch pastVal = old.get(planSwitchKeyList[i]);
                PlanSwitch newVal = _planSwitchList.get(planSwitchKeyList[i]);
                // A key missing from either map counts as a change, even when it is missing from
                // both; the break limits this to at most one resetMenu per call.
                if (newVal == null || pastVal == null) {

                    //含まれていないので更新.
                    presenter.resetMenu();
                    break;
                }
                if (!newVal.equals(pastVal)) {
                    presenter.resetMenu();
                    break;
                }
            }
        }
        HashMap<String, Integer> bookVisibleMap = TopViewRelation.getMetadataStatus();
        for(int i = 0; i < 10; i++){

            boolean isHide = false;
            // Slots repeat every five, so for example i = 7 gives page 2, the same as i = 2.
            int page = i % 5;
            if(mAppType == 1){
                // For app type 1, page 2 (slots 2 and 7) is always marked 1; page 1 (slots 1 and
                // 6) is marked 1 only when a presenter exists and reports a platform account.
                if(page == 2 || (page == 1 && presenter != null && presenter.getAppViewInteractor().isPlatFormAccount())){
                    isHide = true;
                }
            }
            if(isHide){
                _sceneVisible[i] = 1;
            }else{
                _sceneVisible[i] = 0;
                // Only pages 0-2 consult the metadata map; a tab id whose status is exactly 0
                // marks the slot 1, while a missing id, missing entry or null map leaves it at 0.
                if(page < 3){
                    String book_id = CySceneIndexState.getTabIdFromIndex(i, mAppType);
                    if(book_id != null){
                        if(bookVisibleMap != null) {
                            Integer value = bookVisibleMap.get(book_id);
                            if(value != null && value == 0){
                                _sceneVisible[i] = 1;
                            }
                        }
                    }
                }
            }
        }

        //検索・本棚はプランに応じて表示状態を変える
        PlanSwitch searchPlanSwitch = _planSwitchList.get(PLAN_SWITCH_KEY_SEARCH);
        // Runs after the loop, so it overrides slots 3 and 8: LOGIN sets 3, ON or RO keep the loop
        // result, any other value sets 1, and an absent key changes nothing.
        if(searchPlanSwitch != null) {
            if(searchPlanSwitch.equals(PlanSwitch.LOGIN)){
                _sceneVisible[3] = 3;
                _sceneVisible[8] = 3;
            }else if(searchPlanSwitch.equals(PlanSwitch.ON) || searchPlanSwitch.equals(PlanSwitch.RO)) {
                //そのまま表示
            }else{
                _sceneVisible[3] = 1;
                _sceneVisible[8] = 1;
            }
        }
        // Only slot 4 is affected here; slot 9 keeps whatever the loop gave it.
        PlanSwitch bookshelfPlanSwitch = _planSwitchList.get(PLAN_SWITCH_KEY_BOOKSHELF);
        if(bookshelfPlanSwitch != null) {
            if(bookshelfPlanSwitch.equals(PlanSwitch.LOGIN)){
                _sceneVisible[4] = 3;
            }else if(bookshelfPlanSwitch.equals(PlanSwitch.ON) || bookshelfPlanSwitch.equals(PlanSwitch.RO)) {
                //そのまま表示
            }else{
                _sceneVisible[4] = 1;
            }
        }
    }

    /**
     * Refreshes the map and visibility first, so the getPlanSwitch calls below read the new map.
     * Presenter and node may each be null.
     */
    public void changeIfNeeds(CyViewPresenter presenter, CyNode node){
        changeForTop(presenter);

        //Event起点作成
        byte newFavoritePlanSwitch = getPlanSwitch(PLAN_SWITCH_KEY_FAVORITE);
        // The cached code is updated even when node is null, so a change seen without a node is
        // not reported on a later call.
        if(mFavoritePlanSwitch != newFavoritePlanSwitch){
            mFavoritePlanSwitch = newFavoritePlanSwitch;
            if(node != null) {
                node.event(0, (byte) 2);
            }
        }

        byte newInterestPlanSwitch = getPlanSwitch(PLAN_SWITCH_KEY_INTEREST);
        if(mInterestPlanSwitch != newInterestPlanSwitch){
            mInterestPlanSwitch = newInterestPlanSwitch;
            if(node != null) {
                node.event(0, (byte) 1);
            }
        }

        byte newBookmarkPlanSwitch = getPlanSwitch(PLAN_SWITCH_KEY_BOOKMARK);
        if(mBookmarkPlanSwitch != newBookmarkPlanSwitch){
            mBookmarkPlanSwitch = newBookmarkPlanSwitch;
            if(node != null) {
                node.event(0, (byte) 16);
            }
        }

        byte newHidePlanSwitch = getPlanSwitch(PLAN_SWITCH_KEY_HIDE);
        if(mHidePlanSwitch != newHidePlanSwitch){
            mHidePlanSwitch = newHidePlanSwitch;
            if(node != null) {
                node.event(0, (byte) 8);
            }
        }

        // Runs after every cached code is current, whether or not any event fired.
        if(presenter != null) {
            presenter.updateUseState();
        }
    }

    /**
     * plan切り替えをnameから求める
     */
    private HashMap<String, PlanSwitch> createPlanSwitchList(){
        // Keys for which BehaviorManager returns null are left out, so callers treat absence as
        // "no value".
        HashMap<String, PlanSwitch> ret = new HashMap<>();

        String[] planSwitchKeyList = getPlanSwitchTextList();
        int length = planSwitchKeyList.length;
        for(int i = 0; i < length; i++){
            PlanSwitch value = BehaviorManager.getPlanSwitchWithKey(planSwitchKeyList[i]);
            if(value != null){
                ret.put(planSwitchKeyList[i], value);
            }
        }
        return ret;
    }

    private String[] getPlanSwitchTextList(){
        // The nine keys in a fixed order; both map building and the menu comparison walk them in
        // this order.
        String[] ret = {PLAN_SWITCH_KEY_FAVORITE, PLAN_SWITCH_KEY_CLIPPING,
                PLAN_SWITCH_KEY_SEARCH     , PLAN_SWITCH_KEY_INQUIRY ,
                PLAN_SWITCH_KEY_INTEREST   , PLAN_SWITCH_KEY_BOOKMARK,
                PLAN_SWITCH_KEY_SHARING    , PLAN_SWITCH_KEY_BOOKSHELF,
                PLAN_SWITCH_KEY_HIDE};
        return ret;
    }

    /**
     * Maps LOGIN to 4, NONE to 2 and OFF to 0; every other value, a key not in the map, or a key
     * outside the list gives 1, so for example ON and RO both yield 1.
     */
    public byte getPlanSwitch(String key){
        PlanSwitch value = _planSwitchList.get(key);
        if(value != null){
            if(value.equals(PlanSwitch.LOGIN)){
                return 4;
            }else if(value.equals(PlanSwitch.NONE)){
                return 2;
            }else if(value.equals(PlanSwitch.OFF)){
                return 0;
            }
        }
        return 1;

    }


    public byte[] getSceneVisible(){ return _sceneVisible; }
}
