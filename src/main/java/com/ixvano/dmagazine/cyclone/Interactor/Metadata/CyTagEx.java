/*
 * Extends a tag with an optional ID override, locally stored names, a stored in-my-book value and
 * the lifecycle of an asynchronous info request. Callers start a request with startInfoRequest and
 * register thumbnail cancel checks while views wait on the info. setTagInfo stores the result and
 * marks the tag finished. Removing the last thumbnail check cancels the info request unless an
 * in-my-book check is still live. resetInfoWhenRefresh and refreshTagInfoIfNeeds clear this state
 * so that a new request can start.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;

import java.util.ArrayList;
import java.util.Map;

public class CyTagEx extends CyTag {
    private final String _ID;
    private String _name;
    private String _nameFromInfo;
    private byte _inMyBook;
    private boolean _canNameReset;
    /**
     * Set by setTagInfo even when the info passed is null; visible within the package.
     */
    boolean _isFinished;
    private CyTagInfo mTagInfo;
    /**
     * Thumbnail cancel checks that are waiting on the info; null when none are registered.
     */
    private ArrayList<CyCancelCheck> _requestThmCancelList;
    /**
     * Exists while the thumbnail list is non-empty; cancelled when the list empties, is recreated
     * or the info arrives.
     */
    private CyCancelCheck _thmListCancelCheck;
    private CyCancelCheck _infoRequestCancelCheck;
    private CyCancelCheck _inMyBookCancelCheck;

    public CyTagEx(CyTagEntity tag, byte inMyBook) {
        super(tag);
        // A null override makes getID and getIDNotNull fall back to the entity.
        this._ID     = null;
        this.initializeVariables(inMyBook);
    }

    public CyTagEx(CyTagEntity tag, byte inMyBook, String ID) {
        super(tag);
        this._ID  = ID;
        this.initializeVariables(inMyBook);
    }

    public CyTagEx(CyTagEntity tag, byte inMyBook, String ID, String name) {
        super(tag);
        this._ID  = ID;
        // initializeVariables sets _name to null, so the explicit name has to be assigned after
        // it.
        this.initializeVariables(inMyBook);
        this._name = name;
        // A name given at construction is locked until setCanNameReset is called.
        this._canNameReset = false;
    }

    private void initializeVariables(byte inMyBook){
        mTagInfo = null;
        _name = null;
        _nameFromInfo = null;
        _inMyBook = inMyBook;
        _isFinished = false;
        _requestThmCancelList = null;
        _infoRequestCancelCheck = null;
        _thmListCancelCheck = null;
        _inMyBookCancelCheck = null;
        _canNameReset = true;
    }

    @Override
    public String getID() {
        if(_ID == null){
            return super.getID();
        }
        return _ID;
    }

    @Override
    public String getIDNotNull(){
        if(_ID == null){
            return super.getIDNotNull();
        }
        return _ID;
    }

    /**
     * Cancels any earlier request before issuing a new check, so each tag has at most one live
     * info request.
     */
    public CyCancelCheck startInfoRequest(){
        if(_infoRequestCancelCheck != null){
            _infoRequestCancelCheck.cancel();
        }
        _infoRequestCancelCheck = new CyCancelCheck();
        return _infoRequestCancelCheck;
    }

    /**
     * The request stays alive while thumbnails still wait on it, or while an in-my-book check
     * exists and is not cancelled; in any other case it is cancelled and cleared.
     */
    public void stopInfoRequestIfNeeds() {
        if(_infoRequestCancelCheck == null){
            return;
        }
        if(_thmListCancelCheck != null){
            return;
        }
        if(_inMyBookCancelCheck == null){
            _infoRequestCancelCheck.cancel();
            _infoRequestCancelCheck = null;
            return;
        }
        if(_inMyBookCancelCheck.isCancel()){
            _infoRequestCancelCheck.cancel();
            _infoRequestCancelCheck = null;
            return;
        }
        return;
    }

    /**
     * Starting a fresh list cancels and replaces any leftover list check, and duplicate checks are
     * ignored. If the info has already finished, the list and the list check are cleared again
     * right away, so a finished tag keeps no waiters.
     */
    public void setThmCancelCheck(CyCancelCheck cancelCheck) {
        ArrayList<CyCancelCheck> list = _requestThmCancelList;
        if(list == null){
            list = new ArrayList<>();
            _requestThmCancelList = list;
            if(_thmListCancelCheck != null){
                _thmListCancelCheck.cancel();
                _thmListCancelCheck = null;
            }
        }
        if(_thmListCancelCheck == null){
            _thmListCancelCheck = new CyCancelCheck();
        }
        if(!list.contains(cancelCheck)){
            list.add(cancelCheck);
        }
        if(_isFinished){
            _requestThmCancelList = null;
            _thmListCancelCheck   = null;
        }
        return;
    }

    public void removeThmCancelCheck(CyCancelCheck cancelCheck) {
        if(_requestThmCancelList == null){
            return;
        }
        _requestThmCancelList.remove(cancelCheck);
        // Once the last waiter is removed, the list check is cancelled and the info request is
        // stopped if nothing else holds it.
        if(_requestThmCancelList.size() <= 0){
            if(_thmListCancelCheck != null){
                _thmListCancelCheck.cancel();
                _thmListCancelCheck = null;
            }
            _requestThmCancelList = null;
            stopInfoRequestIfNeeds();
        }
    }

    /**
     * Replaces the stored check whenever the new one differs by equals; passing null therefore
     * clears a stored check.
     */
    public void setInMyBookCancelCheckIfNeeds(CyCancelCheck cancelCheck){
        if(_inMyBookCancelCheck == null){
            _inMyBookCancelCheck = cancelCheck;
        } else if(!_inMyBookCancelCheck.equals(cancelCheck)) {
            _inMyBookCancelCheck = cancelCheck;
        }
        return;
    }

    /**
     * True while a request is pending or after the info has arrived, which lets callers avoid
     * issuing a second request.
     */
    public boolean isInfoRequest() {
        return _infoRequestCancelCheck != null || _isFinished;
    }

    /**
     * Null info still marks the tag finished; refreshTagInfoIfNeeds later treats that
     * finished-but-empty state as retryable.
     */
    public void setTagInfo(CyTagInfo tagInfo) {
        mTagInfo = tagInfo;
        _isFinished  = true;
        if(_infoRequestCancelCheck != null){
            _infoRequestCancelCheck.cancel();
            _infoRequestCancelCheck = null;
        }
        if(_thmListCancelCheck != null){
            _thmListCancelCheck.cancel();
            _thmListCancelCheck  = null;
        }
        _requestThmCancelList    = null;
        _inMyBookCancelCheck     = null;
        // isExSeries returns false in this class, so the info name is copied into _nameFromInfo
        // only for a subclass that overrides it.
        if(this.isExSeries() && tagInfo != null){
            String val = tagInfo.getName();
            if(val != null){
                _nameFromInfo = val;
            }
        }
    }

    /**
     * Resets only the finished-without-info case, for example after setTagInfo(null); a tag whose
     * info is loaded is left alone.
     */
    public void refreshTagInfoIfNeeds(){
        if(_isFinished && mTagInfo == null){
            _isFinished  = false;
            if(_infoRequestCancelCheck != null){
                _infoRequestCancelCheck.cancel();
                _infoRequestCancelCheck = null;
            }
            if(_thmListCancelCheck != null){
                _thmListCancelCheck.cancel();
                _thmListCancelCheck  = null;
            }
            _requestThmCancelList    = null;
            _inMyBookCancelCheck     = null;
        }
    }

    @Override
    public boolean isInfoLoaded(){
        return _isFinished;
    }

    /**
     * Also treats the tag as usable before loading when any name source gives a non-empty name.
     */
    public boolean isInfoLoadedOrGetName(){
        if(_isFinished){
            return true;
        }
        String name = this.getName();
        return !CyString.isNullOrEmpty(name);
    }

    public boolean existsTagInfo(){
        return mTagInfo != null;
    }

    /**
     * Unlike refreshTagInfoIfNeeds, this clears state unconditionally and drops loaded info too,
     * while _name and _nameFromInfo are kept.
     */
    public void resetInfoWhenRefresh(){
        _isFinished  = false;
        if(_infoRequestCancelCheck != null){
            _infoRequestCancelCheck.cancel();
            _infoRequestCancelCheck = null;
        }
        if(_thmListCancelCheck != null){
            _thmListCancelCheck.cancel();
            _thmListCancelCheck  = null;
        }
        _requestThmCancelList    = null;
        _inMyBookCancelCheck     = null;
        mTagInfo                 = null;
    }

    public void setCanNameReset(){
        _canNameReset = true;
    }

    @Override
    public boolean canNameReset(){
        // A name can be reset when it is unlocked or when no explicit name was ever set.
        if(_canNameReset){
            return true;
        }
        if(_name == null){
            return true;
        }
        return false;
    }

    /**
     * A non-empty value stores and locks the name and drops the info-derived name. A null or empty
     * value changes nothing and returns whether an explicit name already exists.
     */
    public boolean setName(String value) {
        if(!CyString.isNullOrEmpty(value)){
            _name = value;
            _canNameReset = false;
            _nameFromInfo = null;
            return true;
        }
        if(_name == null){
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        if(_name != null){
            return _name;
        }
        if(_nameFromInfo != null){
            return  _nameFromInfo;
        }
        if(_name != null){
            return _name;
        }
        // Loaded info's name is preferred over the entity's own name when both exist.
        if(mTagInfo != null){
            String info = mTagInfo.getName();
            if(info != null){
                return info;
            }
        }
        return super.getName();
    }

    @Override
    public String getNameNotNull(){
        if(_name != null){
            return _name;
        }
        if(_nameFromInfo != null){
            return  _nameFromInfo;
        }
        if(_name != null){
            return _name;
        }
        if(mTagInfo != null){
            String info = mTagInfo.getName();
            if(info != null){
                return info;
            }
        }
        return super.getNameNotNull();
    }

    @Override
    public void setInMyBook(byte inMyBook){
        _inMyBook = inMyBook;
    }

    @Override
    public byte getInMyBook(){
        return this._inMyBook;
    }

    /**
     * Null until info has been set through setTagInfo.
     */
    public Map<String,Object> getLatestDic() {
        if(mTagInfo == null){
            return null;
        }
        return this.mTagInfo.getLatest();
    }

    /**
     * These latest-related methods are fixed defaults: nothing needs requesting, checks report
     * done, and the setters do nothing.
     */
    public boolean shouldLatestRequest() {
        return false;
    }

    public boolean needsDBRequest() {
        return false;
    }

    public boolean needsDBRequestWithReset(){
        return false;
    }

    public boolean isCheckedLatest(){
        return true;
    }

    public CyCancelCheck getDBCancelCheck() {
        return null;
    }

    public void setShouldLatestRequest(boolean val){
    }

    public void setIsCheckedLatest(){
    }

    public void setLatestFromInfo(CyTagInfo info){
    }

    public void setNeedsDBRequest(boolean val){
    }

    public void setLatestContent(CyContent latestCont) {
    }

    @Override
    public CyContent getLatestContent() {
        return null;
    }
    @Override
    public boolean isEx(){
        return true;
    }

}
