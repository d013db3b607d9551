/*
 * Models one listed content item. It holds the fetched product info with its receive state, the
 * received ContentStatus, and byte-coded favorite, download and interest-or-bookmark selections
 * shown in a right-up slot. Many getters here return fixed defaults (null, false, 0, 100) and are
 * overridden in subclasses such as CyContentBlank. Answers such as magazine name, free price and
 * publication are derived in this class from those hooks. Product info follows a cycle:
 * startInfoRequest marks it waiting, setProductInfo stores it, and the reset paths clear it. Each
 * selection setter stores its cancel check only when the current right-up type matches, and
 * needsRightUpFromFinish compares against that check to decide on a refetch.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyCancelCheckForSearch;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;
import com.ixvano.dmagazine.cyclone.common.threading.CyCancellationToken;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.common.util.CyRequestedObjectHolder;
import com.ixvano.dmagazine.cyclone.core.product.CyOwnedProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProduct;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;
import com.ixvano.dmagazine.cyclone.data.CyCreatorInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.content.ContentStatus;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;

public class CyContent {

    protected CyTag _tag;

    /**
     * 取得したProductInfoとその受信状態
     */
    private final CyRequestedObjectHolder<CyProductInfo> mProductInfo;

    /**
     * 右上表示の種別
     */
    private byte _rightUpType;
    /**
     * 取得したContentStatus
     */
    private ContentStatus _contentStatus;
    /**
     * お気に入りの選択状態。64:未定
     */
    private byte _favoriteSelect;
    /**
     * ダウンロードの選択状態。64:未定
     */
    private byte _downloadSelect;
    /**
     * 興味ありの選択状態。64:未定<br />
     * bookTypeが4の場合はブックマークの選択状態として使用する。
     */
    private byte _interestSelect;

    /**
     * 右上種別の選択状態をセットした時のCancelCheck
     */
    private CyCancelCheck _beforeRightUpCancelCheck;

    /**
     * サムネイル表示から参照されている数
     */
    private int _thmReferenceCount;

    /**
     * Starts with no info requested, type 0 and all three selections at 64. A recognised type
     * therefore reports 64 until a setter runs.
     */
    public CyContent(CyTag tag){
        _tag = tag;
        mProductInfo = new CyRequestedObjectHolder<>();
        _rightUpType = 0;
        _contentStatus = null;
        _favoriteSelect = 64;
        _downloadSelect = 64;
        _interestSelect = 64;
        _beforeRightUpCancelCheck = null;
        _thmReferenceCount = 0;
    }

    /**
     * getId returns null in this class, so here the result is always "". Subclasses that override
     * getId change it.
     */
    public String getIdNotNull(){
        String cmid = getId();
        if(cmid == null){
            cmid = "";
        }
        return cmid;
    }

    /**
     * Delegates to getPageOrderSimple, so overriding that one method changes both.
     */
    public String getPageOrderForGetBookmark(){
        return getPageOrderSimple();
    }
    public String getPageOrderSimple(){
        return null;
    }
    public String getPageOrderLunchForViewer(){
        return null;
    }

    public String getContentName(){
        CyProductInfo productInfo = mProductInfo.get();
        if(productInfo == null){
            return null;
        }
        return productInfo.getContentName();
    }

    public CyContent getVolumeContent(){
        return this;
    }

    /**
     * 誌名を返す。EXの場合はproductInfoのコンテンツ名、bookTypeが4の場合はサブテキスト、それ以外はメインテキスト。
     * @return 誌名
     */
    public String getMagazineName(){
        if(this.isEx()){
            // For EX items, missing product info gives null. Otherwise the name comes from the
            // info's content name.
            CyProductInfo productInfo = getProductInfo();
            if(productInfo == null){
                return null;
            }
            return getContentName();
        }else{
            // The base getBookType returns 100, so base instances fall through to getTextMain.
            if(getBookType() == 4){
                return getTextSub();
            }else{
                return getTextMain();
            }
        }
    }

    public CyProductInfo getProductInfo() {
        return mProductInfo.get();
    }

    public String getProductIdForSpine(){
        return null;
    }
    public ArrayList<CyContent> getSeriesContents(){
        return null;
    }

    public boolean isEx() {
        return false;
    }

    public Integer getSeriesSort(){
        return null;
    }

    public void setDate(CyInflexibleDateWithoutTimezone newDate){}

    public boolean resetDate(CyInflexibleDateWithoutTimezone newDate){
        return true;
    }

    public CyInflexibleDateWithoutTimezone getDate(){
        return null;
    }

    public Object getStartDate(){
        return null;
    }

    public void setTag(CyTag newTag){
        _tag = newTag;
    }
    public CyTag getTag(){
        return _tag;
    }

    /**
     * Only the first non-null big genre with a non-null id decides: 1 if that id is in genreIds,
     * otherwise 0. The result is 2 when the list is null or holds no such genre. Example: genres
     * [null, g2, g1] with genreIds [g1] gives 0, because g2 is checked first and the loop then
     * breaks.
     */
    public byte isComicGenre(String[] genreIds){
        byte isComic = 2; // 2:判定できない、1:漫画、0:漫画ではない
        List<RichOwnedProductInfo.BigGenre> bigGenres = getBigGenre();
        if(bigGenres != null){
            for (RichOwnedProductInfo.BigGenre bigGenre : bigGenres) {
                if (bigGenre == null) {
                    continue;
                }
                String genreId = bigGenre.getGenreId();
                if (genreId == null) {
                    continue;
                }
                // 最初に見つかったジャンルIDのみで判定する
                for(String genreIdComic : genreIds){
                    if (genreId.equals(genreIdComic)) {
                        isComic = 1;
                        break;
                    }
                }
                if(isComic != 1){
                    isComic = 0;
                }
                break;
            }
        }
        return isComic;
    }

    public List<RichOwnedProductInfo.BigGenre> getBigGenre(){
        return null;
    }

    public List<CyCreatorInfo> getCreators() {
        CyProductInfo info = mProductInfo.get();
        if (info == null) {
            return null;
        }
        return info.getCreators();
    }

    /**
     * 右上種別の選択状態を取得し直す必要があるかどうかを返す。
     *
     * @param cancelCheck キャンセルチェック
     * @param newRightUpType 新しく来た右上type
     * @return 再度取得し直す必要がある場合true
     */
    public boolean needsRightUpFromFinish(CyCancelCheck cancelCheck, byte newRightUpType){
        // With no check to compare, no refetch is reported, even if the type has changed.
        if(cancelCheck == null){
            return false;
        }

        //前回とタイプが違う場合は無条件に再度取得し直す
        if(_rightUpType != newRightUpType){
            return true;
        }

        //前回のcancelCheckがない場合は取得し直す
        CyCancelCheck lastCheck = _beforeRightUpCancelCheck;
        // Example: type 2 and favorite set with check A. Calling with (A, 2) gives false, (B, 2)
        // gives true and (A, 4) gives true.
        if(lastCheck != null) {
            //前回のcancelCheckと同一でない場合は取得し直す。
            return !cancelCheck.equals(lastCheck);
        }else{
            return true;
        }
    }

    /**
     * 右上種別を変更し、前回のcancelCheckを破棄する。
     * @param newRightUpType 新しいRightUpType
     */
    public void setRightUpType(byte newRightUpType){
        if(_rightUpType != newRightUpType){
            _rightUpType = newRightUpType;
            // Clearing the stored check makes needsRightUpFromFinish return true until the setter
            // for the new type records another check.
            _beforeRightUpCancelCheck = null;
        }
    }

    /**
     * productInfoを受信待ち状態にする。
     * @return 受信待ちのキャンセル用トークン
     */
    public CyCancellationToken startInfoRequest(){
        return mProductInfo.startWaitingForReceive();
    }

    /**
     * productInfoをセットする。
     */
    public void setProductInfo(CyProductInfo newProductInfo, CyMetadataCalc calc, CyInflexibleDateFormatter formatter){
        mProductInfo.set(newProductInfo);
    }

    /**
     * 受信済みでproductInfoがnullの場合、受信状態をリセットする。
     */
    public void refreshSubIfNeeds() {
        if (mProductInfo.isReceived()) {
            if (mProductInfo.get() == null) {
                // Resetting lets an empty received result be requested again, because
                // setNowRequestList queues only contents whose info is not received.
                mProductInfo.reset();
            }
        }
    }

    /**
     * bookTypeが1,3,5以外の場合のみrefreshSubIfNeedsを行う。
     */
    public void refreshWhenItemMenu(){
        // The base book type is 100, so base instances always reach refreshSubIfNeeds.
        byte bookType = getBookType();
        if (bookType != 1
                && bookType != 3
                && bookType != 5) {
            refreshSubIfNeeds();
        }
    }

    /**
     * @return productInfoが受信待ちか受信済みの場合true
     */
    public boolean isInfoRequest(){
        // True both while a request is pending and after it completes, which lets callers avoid
        // starting a second request.
        return mProductInfo.isWaitingForReceiving() || mProductInfo.isReceived();
    }

    public boolean isWaitingForReceiving(){
        return mProductInfo.isWaitingForReceiving();
    }

    /**
     * @return  productInfoを受信済みの場合true
     */
    public boolean isLoadedInfo(){
        return mProductInfo.isReceived();
    }

    /**
     * @return  productInfoを受信済みの場合true
     */
    public boolean isLoadedForTextCreate(){
        return mProductInfo.isReceived();
    }

    /**
     * productInfoの受信待ちをキャンセルする。
     */
    public void stopInfoRequest(){
        mProductInfo.cancelWaitingForReceive();
    }

    public byte getRightUpResult(){
        return getRightUpResult(_rightUpType);
    }

    /**
     * 右上種別に応じた選択状態を返す。
     * @param rightUpType 2:お気に入り、1:興味あり、16:ブックマーク、4:ダウンロード
     * @return 選択状態。該当しない種別の場合0
     */
    public byte getRightUpResult(byte rightUpType){
        if(rightUpType == 2){
            return _favoriteSelect;
        }else if(rightUpType == 1){
            return _interestSelect;
        }else if(rightUpType == 16){
            return _interestSelect;
        }else if(rightUpType == 4){
            return _downloadSelect;
        }
        return 0;
    }

    /**
     * contentStatusをセットする
     * @param newContentStatus 新しいContentStatus
     */
    public void setContentStatus(ContentStatus newContentStatus){
        _contentStatus = newContentStatus;
    }
    public ContentStatus getContentStatus(){
        return _contentStatus;
    }
    // ContentStatusのリクエストを省略するかどうかに使用。
    public boolean needsSkipRequestContentStatusFromIsSeries(){
        // Book types 1, 3 and 5 are the same set that refreshWhenItemMenu leaves untouched.
        byte bookType = getBookType();
        return bookType == 3 ||
                bookType == 1 ||
                bookType == 5;
    }

    public byte getRightUpType() {
        return _rightUpType;
    }

    public byte getDeliveryByte(){
        // 1:新着、2:終了間近、4:期間外 のビットを立てる
        byte ret = 0;
        // The bits combine: new arrival plus just-before-end gives 3. A null status or a null
        // deadline set gives 0.
        if (_contentStatus != null) {
            EnumSet<ContentStatus.DeliveryDeadline> deadline = _contentStatus.getDeliveryDeadline();
            if (deadline != null) {
                if (deadline.contains(ContentStatus.DeliveryDeadline.NEW_ARRIVAL)) {
                    ret |= 1;
                }
                if (deadline.contains(ContentStatus.DeliveryDeadline.JUST_BEFORE_THE_END)){
                    ret |= 2;
                }
                if(deadline.contains(ContentStatus.DeliveryDeadline.OUT_OF_PERIOD)){
                    ret |= 4;
                }
            }
        }
        return ret;
    }

    public byte convertDownloadByte(ContentStatus contentStatus) {
        // 2:ダウンロード済み、1:ダウンロード中、0:未ダウンロード、64:不明
        if (contentStatus != null) {
            EnumSet<ContentStatus.DownloadStatus> downloadStatuses = contentStatus.getDownloadStatus();
            if (downloadStatuses != null) {
                if (downloadStatuses.contains(ContentStatus.DownloadStatus.DOWNLOADED)) {
                    return 2;
                }
                if (downloadStatuses.contains(ContentStatus.DownloadStatus.DOWNLOADING)) {
                    return 1;
                }
                if (downloadStatuses.contains(ContentStatus.DownloadStatus.NOT_DOWNLOADED)) {
                    return 0;
                }
            }
        }
        return 64;
    }

    public String getCoverID(){
        return getId();
    }

    public String getContentType(){
        return getType();
    }

    public String getContentTypeWhenCoverID(){
        return getContentType();
    }

    /**
     * idをハイフンで区切った2番目の要素を返す。
     * @return indexID。idがないか区切りがない場合null
     */
    public String getIndexID(){
        // Example: "ab-12-x" gives "12". "ab" gives null, and so does "ab-", because split drops
        // trailing empty parts. "-12" gives "12".
        String id = getId();
        if (id == null) {
            return null;
        }

        String[] seps = id.split("-");
        if (seps.length < 2) {
            return null;
        }

        return seps[1];
    }

    public String getProductFp() {
        return null;
    }

    /**
     * idをハイフンで区切った先頭の要素を返す。
     * @return productID文字列
     */
    public String getProductIDNotNullFromID() {
        // A null id becomes "", which splits to one empty item and returns "". An id made only of
        // hyphens, such as "--", splits to no items and is returned unchanged.
        String cmid = getIdNotNull();
        String[] items = cmid.split("-");
        if (items.length < 1) {
            return cmid;
        }
        return items[0];
    }

    public void setFavoriteSelectWithoutPlanSwitch(byte newSelect, CyCancelCheck newCancelCheck){
        // The check is stored only when the favorite slot (2) is showing, so updating an unseen
        // selection does not mark the visible one as current.
        if(_rightUpType == 2){
            _beforeRightUpCancelCheck = newCancelCheck;
        }
        _favoriteSelect = newSelect;
    }

    /**
     * planSwitchが0の場合、選択状態1は0としてセットする。
     */
    public void setFavoriteSelect(byte newSelect, byte planSwitch, CyCancelCheck newCancelCheck) {
        // Example: (1, planSwitch 0) stores 0, (1, 1) stores 1, and any other select value is
        // stored as given.
        if (newSelect == 1 && planSwitch == 0) {
            setFavoriteSelectWithoutPlanSwitch((byte) 0, newCancelCheck);
        } else {
            setFavoriteSelectWithoutPlanSwitch(newSelect, newCancelCheck);
        }
    }

    public void setDownloadSelectWithoutPlanSwitch(byte newSelect, CyCancelCheck newCancelCheck){
        if(_rightUpType == 4){
            _beforeRightUpCancelCheck = newCancelCheck;
        }
        _downloadSelect = newSelect;
    }

    public void setDownloadSelect(byte newSelect, CyCancelCheck newCancelCheck) {
        setDownloadSelectWithoutPlanSwitch(newSelect, newCancelCheck);
    }

    public void setInterestSelectWithoutPlanSwitch(byte newSelect, CyCancelCheck newCancelCheck){
        // Writes are ignored for bookType 4 because _interestSelect then holds the bookmark state.
        if(getBookType() != 4){
            if(_rightUpType == 1){
                _beforeRightUpCancelCheck = newCancelCheck;
            }
            _interestSelect = newSelect;
        }
    }

    public void setInterestSelect(byte newSelect, byte planSwitch, CyCancelCheck newCancelCheck) {
        if (getBookType() != 4) {
            if (newSelect == 1 && planSwitch == 0) {
                setInterestSelectWithoutPlanSwitch((byte) 0, newCancelCheck);
            } else {
                setInterestSelectWithoutPlanSwitch(newSelect, newCancelCheck);
            }
        }
    }

    /**
     * bookTypeが4の場合のみ、ブックマークの選択状態をinterestSelectにセットする。
     */
    public void setBookmarkSelectWithoutPlanSwitch(byte newSelect, CyCancelCheck newCancelCheck){
        if(getBookType() == 4){
            // The bookmark slot is type 16, and getRightUpResult reads it from _interestSelect.
            if(_rightUpType == 16){
                _beforeRightUpCancelCheck = newCancelCheck;
            }
            _interestSelect = newSelect;
        }
    }

    public void setBookmarkSelect(byte newSelect, byte planSwitch, CyCancelCheck newCancelCheck) {
        if(getBookType() == 4){
            if (newSelect == 1 && planSwitch == 0) {
                setBookmarkSelectWithoutPlanSwitch((byte) 0, newCancelCheck);
            } else {
                setBookmarkSelectWithoutPlanSwitch(newSelect, newCancelCheck);
            }
        }
    }

    public byte getFavoriteSelect(){
        return _favoriteSelect;
    }
    public byte getDownloadSelect(){
        return _downloadSelect;
    }

    public byte getInterestSelect(){
        return _interestSelect;
    }

    /**
     * ブックマークの選択状態はinterestSelectを共用する。
     */
    public byte getBookmarkSelect(){
        return _interestSelect;
    }

    /**
     * サブ機能種別に応じた選択状態を返す。
     */
    public byte getSubFunctionResult(){
        return getRightUpResult(getSubFunctionType());
    }

    public byte getSubFunctionType(){
        return 0;
    }
    public void setSubFunctionType(byte newSubFunctionType){
    }

    public boolean isFinishSubFunctuionRequest(){
        return true;
    }

    public boolean isSubFunctionRequesting(){
        return false;
    }

    public boolean shouldSubFunctionPriorityRequestWithReset(){
        return false;
    }

    public void selectSubFunctionButton() {
    }

    public void retainThmReference(){
        _thmReferenceCount++;
    }

    /**
     * 参照数を減らす。
     * @return 参照がなくなった場合true
     */
    public boolean subtractionThmReference(){
        // Example: a count of 1 drops to 0 and returns true. An extra call at 0 goes to -1, is
        // reset to 0 and still returns true.
        if(--_thmReferenceCount <= 0){
            _thmReferenceCount = 0;
            return true;
        }
        return false;
    }

    public boolean isThmReference(){
        return _thmReferenceCount > 0;
    }

    public void resetInfoWhenRefresh(){
        // Resets whatever state the info is in, unlike refreshSubIfNeeds, which resets only an
        // empty received result.
        mProductInfo.reset();
    }

    public void resetContentStatusWhenRefresh(){
        _contentStatus = null;
    }

    public void refreshAllWhenMainLoop(){
        // Only the thumbnail count is cleared; info, status and selections are kept.
        _thmReferenceCount = 0;
    }

    public String getVisitingType() {
        return null;
    }

    public String getSegmentNo() {
        return "000";
    }
    public String getSpineIndex() {
        return null;
    }
    public String getSpineIndexNotNull(){
        return "";
    }

    public boolean isBlank(){
        return false;
    }
    public boolean isExSeries(){
        return false;
    }
    public boolean isHomeEx(){
        return false;
    }
    public boolean isBlankSeries(){
        return false;
    }
    public void setIsBlankSeries(){
    }
    public void setSaleStartDate(CyInflexibleDateWithoutTimezone newSaleStartDate){
    }
    public boolean resetSaleStartDate(CyInflexibleDateWithoutTimezone newDate) {
        return true;
    }
    public CyInflexibleDateWithoutTimezone getSaleStartDate(){
        return null;
    }
    public void setSaleStopDate(CyInflexibleDateWithoutTimezone newSaleStopDate){
    }
    public CyInflexibleDateWithoutTimezone getSaleStopDate(){
        return null;
    }

    /**
     * 100 matches none of the book types 1, 3, 4 and 5 tested in this class, so base instances
     * take the default branches.
     */
    public byte getBookType(){
        return 100;
    }
    public void setBookType(byte newBookType){
    }
    public boolean isHide(){
        return false;
    }
    public void setIsHide(boolean isHide, byte favoriteSelect){
    }
    public void setHideState(byte ss, byte ide){
    }

    /**
     * getIdNotNull, getIndexID, getProductIDNotNullFromID and getCoverID all build on this value.
     */
    public String getId(){
        return null;
    }
    public String getType(){
        return null;
    }
    public String getTextMain(){
        return null;
    }
    public String getTextSub(){
        return null;
    }

    /**
     * 日付を比較する。日付がない方を古いものとみなす。
     * @param other 比較対象のコンテンツ
     */
    public int isLateDateFromOther(CyContent other){
        final CyInflexibleDateWithoutTimezone otherDate = other.getDate();
        final CyInflexibleDateWithoutTimezone myDate = getDate();

        // Base getDate returns null, so two base instances compare as 0. With both dates present,
        // the result is the sign given by compareTo.
        if(myDate == null && otherDate == null){
            return 0;
        }else if(myDate == null){
            return -1;
        }else if(otherDate == null){
            return 1;
        }

        return myDate.compareTo(otherDate);
    }
    public int getColumnCount(){
        return 0;
    }

    public boolean isFinishedSortRequest(){
        return false;
    }
    public void resetIsFinishedSortRequest(){
    }

    /**
     * 選択状態を保存（セット）する
     * @param newSelected 新しい選択状態
     */
    public void setSelectedStateOnEdit(boolean newSelected){
    }
    /**
     * 選択状態を取得する
     * @return 選択状態
     */
    public boolean isSelectedOnEdit(){
        return false;
    }
    public boolean isAnySelectedOnEdit(){
        return isSelectedOnEdit();
    }
    public void aggregateSelectedContentsOnEdit(List<CyContent> aggregateArray){
        // Base isSelectedOnEdit is false, so base instances add nothing to the array.
        if(!isSelectedOnEdit()) {
            return;
        }
        aggregateArray.add(this);
    }

    public void updateSegmentNo(String newSsmnPosition){
    }

    /**
     * お届け状態が不明(48)か期間外の場合、公開中としない。
     */
    public boolean isPublication(final boolean limited, final CyItemMenuState itemMenuState) {
        byte deliveryFinishType = itemMenuState.getDeliveryByte();
        // Bit 4 marks out of period: a delivery byte of 5 gives false, while 1 goes on to the
        // later checks.
        if (deliveryFinishType == 48 || (deliveryFinishType & 4) != 0) {
            return false;
        }
        // With limited set, ratings 48, 6 and 7 also block publication.
        if (limited) {
            byte rating = itemMenuState.getRating();
            if (rating == 48 ||
                    rating == 6 ||
                    rating == 7) {
                return false;
            }
        }

        // Last, the received info must exist and report public. Missing info gives false.
        CyProductInfo productInfo = mProductInfo.get();
        if (productInfo == null) {
            return false;
        }
        return productInfo.isPublic();
    }

    public boolean isDrawFromTrial(final CyItemMenuState itemMenuState){
        // Either NotPay trial reading (full or increase) or the menu state's own trial flag is
        // enough.
        ContentStatus.NotPay notPay = itemMenuState.getNotPay();
        if (notPay != null) {
            if (notPay == ContentStatus.NotPay.TRIAL_READING_FULL || notPay == ContentStatus.NotPay.TRIAL_READING_INCREASE) {
                return true;
            }
        }
        return itemMenuState.isDrawFromTrial();
    }

    public int getIndexIfNeeds(){
        return 0;
    }
    public void setIndexIfNeeds(int index){
    }

    public void setReadingByte(byte newReadingByte){
    }
    public byte getReadingByte(){
        return 0;
    }
    public void setReadingStatus(ContentStatus contentStatus){
    }

    public byte getBuyStatus(){
        return 0;
    }
    public void setBuyStatusFromFlag(byte newFlag){
    }
    public void setBuyStatusFromResult(ContentStatus contentStatus){
    }

    public String getLocationDetail() {
        return null;
    }

    public void setDownloadStateForBuyed(byte newDownloadState){
    }
    public boolean isDownloadingOrFinishForBuyed(){
        return false;
    }
    public boolean isDownloadingForBuyed(){
        return false;
    }
    public boolean isDownloadFinishForBuyed(){
        return false;
    }

    public void setFileSizeByte(int newFileSizeByte){
    }
    public int getFileSizeByte(){
        return 0;
    }

    public boolean isArchiveBuyed(){
        return false;
    }

    public boolean isNewBook(){
        return false;
    }

    public boolean isFreePrice() {
        // Checks run in order. Recommend items use their free status alone, where 1 means free.
        // For non-EX items, a free2get of "1" or "0" settles the answer. Then NotPay.FREE, and
        // last a price of "0" in the product info. Example: non-EX, no free2get, NotPay not FREE,
        // price "0" gives true.
        if (isRecommend()) {
            byte freeStatus = getIsFreeStatusForRecommend();
            return freeStatus == 1;
        }
        if (!isEx()) {
            // free2getの値がある場合はそれを優先する
            String freePrice = getFreeToGetValue();
            if ("1".equals(freePrice)) {
                return true;
            }
            if ("0".equals(freePrice)) {
                return false;
            }
        }

        ContentStatus status = getContentStatus();
        if (status != null) {
            ContentStatus.NotPay notPay = status.getNotPay();
            if (notPay == ContentStatus.NotPay.FREE)
                return true;
        }

        CyProductInfo productInfo = this.getProductInfo();
        return productInfo != null && "0".equals(productInfo.getPrice());
    }

    private String getFreeToGetValue() {
        // Reads the "free2get" entry as a string through CyObjects.castToString, and gives null
        // when there is no value map. The base getValue returns null.
        Map<String, Object> value = getValue();
        if (value == null) {
            return null;
        }
        return CyObjects.castToString(value.get("free2get"));
    }

    public boolean isRecommend() {
        return false;
    }

    public byte getIsFreeStatusForRecommend() {
        return 0;
    }

    public void resetIsFreeStatusForRecommend() {

    }

    /**
     * 無料かどうかを判断できるだけの情報がそろっている場合trueを返す。
     */
    public boolean canCheckFreePrice() {
        // Uses the same sources as isFreePrice: a recommend status other than 48, received info,
        // NotPay.FREE, or for non-EX items a free2get of "1" or "0". Received info is checked
        // first here.
        if (isRecommend()) {
            final byte freeStatus = getIsFreeStatusForRecommend();
            return freeStatus != 48;
        }

        if (isLoadedInfo()) return true;
        ContentStatus status = this.getContentStatus();
        if (status != null) {
            ContentStatus.NotPay notPay = status.getNotPay();
            if (notPay == ContentStatus.NotPay.FREE) return true;
        }
        if (this.isEx()) return false;
        String f2g = getFreeToGetValue();
        return "1".equals(f2g) || "0".equals(f2g);
    }

    public boolean isArticleTimeLine(){
        return false;
    }

    public void setUpdatedContentNeedsSync(CyProduct product){
    }

    public String getSeriesTagName(){
        return null;
    }

    public boolean isDrawSearchBuyed(boolean hideBuyed){
        return false;
    }
    public boolean isDrawSearchBuyedWithCancelCheck(boolean hideBuyed){
        return false;
    }
    public boolean needsRequestSearchBuyed(boolean hideBuyed){
        return false;
    }
    public void searchTextFromBuyed(boolean hideBuyed, CyCancelCheckForSearch cancelCheck, boolean isRetry){
    }
    public void searchTextFromBuyedExSeries(CyCancelCheckForSearch cancelCheck, boolean isRetry){
    }

    public boolean isBuyedEx(){
        return false;
    }

    public void setOwnedProduct(CyOwnedProduct product) {

    }

    public Object getLastSaveDate(){
        return null;
    }

    public Object getLatestPvDate(){
        return null;
    }

    public Object	getCachedDatetime(){
        return null;
    }

    public Object getExDictionary(){
        return null;
    }

    public void setContentStatusCancelCheckIfNeeds(CyCancelCheck contentStatusCancelCheck) {
        return;
    }
    public CyCancelCheck getContentStatusCancelCheckCanNull(){
        return null;
    }

    public List<String> getGenreIdList(){
        return null;
    }

    public HashMap<String,Object> getValue(){
        return null;
    }
}
