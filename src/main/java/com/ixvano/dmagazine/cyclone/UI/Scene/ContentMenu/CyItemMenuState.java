/*
 * Holds one content item's menu state: delivery flags, rating, unpaid status, trial flag, prior
 * content, hide state, and the page order and location detail captured at construction. It also
 * holds a cancel token that refresh replaces. The constructor seeds values from the content. Later
 * ContentStatus updates refine them, with rules that keep an already-set rating or delivery value
 * from being replaced by a weaker update. The value 48 marks rating and delivery as unset, and 64
 * is the initial hide state.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;

import java.util.EnumSet;

import jp.ixrivo.app.core.content.content.ContentStatus;

public class CyItemMenuState {
     private String _key;
    // コンテンツの状態
    // 1	新刊
    // 2	公開終了間近
    // 4	公開終了
    // 48	設定なし
    private byte _deliveryByte;
    // レーティングの状態
    private byte _rating;
    // 未払い状態
    private ContentStatus.NotPay _notPay;
    // コンテンツ状態が設定されたか
    private boolean _isSetContentStatus;
    // 試し読み可能フラグ
    // true	試し読み可能
    // false	試し読み不可能
    private boolean _isDrawFromTrial;
    // 特別処理用
    // null	設定なし
    // それ以外	設定あり
    private CyContent _priorContent;
    private CyCancelCheck _cancelCheck;
    private byte mHideState;
    private String mPageOrder;
    private String mLocationDetail;
    /**
     * Book types 1, 3 and 5 skip content status entirely and keep the defaults. For other types
     * with a status, the unpaid value is copied. The delivery byte is copied from the content only
     * when the content is ex, otherwise it stays 48.
     */
    public CyItemMenuState(String key, CyContent content)
    {
        _key = key;

        _rating = 48;
        _deliveryByte = 48;
        _notPay = null;
        _isSetContentStatus = false;

        byte bookType = content.getBookType();
        if (bookType != 1 && bookType != 3 && bookType != 5) {
            ContentStatus state = content.getContentStatus();
            if (state != null) {
                if(content.isEx()) {
                    _deliveryByte = content.getDeliveryByte();
                }
                _notPay = state.getNotPay();
                _isSetContentStatus = true;
            }

        }
        _isDrawFromTrial = false;
        _priorContent = null;
        _cancelCheck = new CyCancelCheck();

        mHideState = 64;
        // Page order and location detail are fixed here and used by CyItemMenuStateList to tell
        // bookmark entries with the same ID apart.
        mPageOrder = content.getPageOrderSimple();
        mLocationDetail = content.getLocationDetail();
    }
    /**
     * Cancels the current token before replacing it, so anything still holding the old token sees
     * it cancelled.
     */
    void refresh()
    {
        _cancelCheck.cancel();
        _cancelCheck = new CyCancelCheck();
    }
    
    public CyCancelCheck getCancelCheck()
    {
        return _cancelCheck;
    }
    String getKey() { return _key; }
    /**
     * The mapping is APP_RATING_NG to 6, RATING_NG to 7, NOT_RATING to 5, and any other or null
     * status to 2. For example, with a stored 7, a null update maps to 2 and then reverts to 7.
     * From the initial 48, a null update stores 2.
     */
    public void setRating(ContentStatus state)
    {
        byte inputRating = 2;
        if (state != null) {
            ContentStatus.RatingStatus ratingStatus = state.getRatingStatus();
            if (ratingStatus != null) {
                if (ratingStatus == ContentStatus.RatingStatus.APP_RATING_NG) {
                    inputRating = 6;
                } else if (ratingStatus == ContentStatus.RatingStatus.RATING_NG) {
                    inputRating = 7;
                } else if (ratingStatus == ContentStatus.RatingStatus.NOT_RATING) {
                    inputRating = 5;
                }
            }
        }
        // レーティングの状態が登録済みで、更新値が未登録の場合は上書きをしない（未定はレーティング済みで統一）
        if (_rating != 48 && inputRating == 2) {
            inputRating = _rating;
        }

        _rating = inputRating;
    }

    public byte getRating() 
    {
        return _rating;
    }
    public void setIsDrawFromTrial(boolean value)
    {
        _isDrawFromTrial = value;
    }

    public boolean isDrawFromTrial() 
    {
        return _isDrawFromTrial;
    }

    public void setPriorContent(CyContent content)
    {
        _priorContent = content;
    }

    public CyContent getPriorContent()
    {
        return _priorContent;
    }

    /**
     * Sums flag values: new arrival is 1, just before the end is 2 and out of period is 4. For
     * example, new arrival plus out of period gives 5. A null status or empty set gives 0 and is
     * stored. It returns false and keeps the old value only when a value is already set (not 48)
     * and the new value is exactly 2.
     */
    public boolean setDeliveryStatus(ContentStatus contentStatus) {
        byte newDeliveryByte = 0;
        if (contentStatus != null) {
            EnumSet<ContentStatus.DeliveryDeadline> deliveryDeadlineList = contentStatus.getDeliveryDeadline();
            if (deliveryDeadlineList != null) {
                if (deliveryDeadlineList.contains(ContentStatus.DeliveryDeadline.NEW_ARRIVAL)) {
                    newDeliveryByte += 1;
                }
                if (deliveryDeadlineList.contains(ContentStatus.DeliveryDeadline.JUST_BEFORE_THE_END)) {
                    newDeliveryByte += 2;
                }
                if (deliveryDeadlineList.contains(ContentStatus.DeliveryDeadline.OUT_OF_PERIOD)) {
                    newDeliveryByte += 4;
                }
            }
        }
        // 公開状態が既に設定済みかつ新規値が公開終了間近のみの場合は設定しない
        if (_deliveryByte != 48 && newDeliveryByte == 2) {
            return false;
        }
        _deliveryByte = newDeliveryByte;
        return true;
    }
    public byte getDeliveryByte()
    {
        return _deliveryByte;
    }
    public ContentStatus.NotPay getNotPay()
    {
        return _notPay;
    }
    /**
     * Marks the status as set whenever a status is given. A null unpaid value in the update leaves
     * the previous one in place.
     */
    public void setContentStatus(ContentStatus contentStatus)
    {
        if (contentStatus != null) {
            _isSetContentStatus = true;
            ContentStatus.NotPay cnotPay = contentStatus.getNotPay();
            if (cnotPay != null) {
                _notPay = cnotPay;
            }
        }
    }
    public boolean isSetContentStatus()
    {
        return _isSetContentStatus;
    }
    /**
     * Stores the value as given, unlike setHideState below.
     */
    public void setHideStateWithoutPlanSwitch(byte mHideState) {
        this.mHideState = mHideState;
    }

    /**
     * A state of 1 with plan switch 0 is stored as 0. Every other pair is stored unchanged.
     */
    public void setHideState(byte state, byte planState) {
        if (state == 1 && 
            planState == 0) {
            state = 0;
        }
        mHideState = state;
    }

    public byte getHideState() {
        return mHideState;
    }
    public String getPageOrder() {
        return mPageOrder;
    }
    public String getLocationDetail() {
        return mLocationDetail;
    }   
}
