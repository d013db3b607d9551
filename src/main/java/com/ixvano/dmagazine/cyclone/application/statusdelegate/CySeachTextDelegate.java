/*
 * Tracks whether full-text search results for purchased items changed, and throttles the UI
 * refresh that follows. fixWhenGetTagInfo and fixWhenGetProductInfo rerun the search over newly
 * known tags or contents. They set a flag for each list (simple, rich, new book) when the drawn
 * search hit flips. checkWhenBeforeRun later turns the simple and rich flags into presenter
 * events, at most once per four seconds each. isChangedForNewBook lets a caller consume the
 * new-book flag, and refreshWhenSceneChange clears all flags.
 */
package com.ixvano.dmagazine.cyclone.application.statusdelegate;

import com.ixvano.dmagazine.cyclone.Interactor.CyCancelCheckForSearch;
import com.ixvano.dmagazine.cyclone.Interactor.CyCancelCheckForSearchList;
import com.ixvano.dmagazine.cyclone.Interactor.CyInteractorPartsForApp;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;

//全文検索用のパラメータチェッククラス。
public class CySeachTextDelegate {
    //キャンセルチェッククラス
    private final CyCancelCheckForSearchList mCancelCheckForSearchList;
    //変更が発生したか、読み取り中は発生なしにするため、発生ありで確定し　読み取り時にNGにもどす
    private boolean mIsChangedForNewBook;
    private boolean mIsChangedForSimple;
    private boolean mIsChangedForRich;
    //最後に更新処理を行った時間。連続で更新掛けると無駄処理しているため、ある程度の間隔をあける
    private long mUpdatedTimeForSimple;
    private long mUpdatedTimeForRich;

    //コンストラクト
    public CySeachTextDelegate( CyInteractorPartsForApp parts )
    {
        mCancelCheckForSearchList = parts.getCancelCheckForSearchList();
        mIsChangedForNewBook = false;
        mIsChangedForSimple = false;
        mIsChangedForRich = false;
        // Timestamps start at construction, so the first refresh of each list waits more than four
        // seconds.
        mUpdatedTimeForSimple = System.nanoTime();
        mUpdatedTimeForRich = System.nanoTime();
    }
    //シーン更新でのリセット
    public void refreshWhenSceneChange(  )
    {
        mIsChangedForNewBook = false;
        mIsChangedForRich = false;
        mIsChangedForSimple = false;
    }
    //タグ情報より変更通知
    public void fixWhenGetTagInfo( CyTag tag )
    {
        // Without a cancel-check list, no search is rerun and no flag changes.
        if( mCancelCheckForSearchList == null )
        {
            return;
        }
        if( tag.isExSeries() )
        {
            boolean bef = tag.isDrawSearchBuyedSimple();
            // The check obtained with 1 pairs with the simple flag, both here and in
            // fixWhenGetProductInfo, while 0 pairs with the rich and new-book flags. A flag is set
            // only when the drawn-hit state changed and that check has text enabled.
            CyCancelCheckForSearch cancel = mCancelCheckForSearchList.getCancelCheckForSearch( (byte) 1 );
            if( cancel != null ) {
                tag.searchTextFromBuyedSimple(cancel, false );
                if( tag.isDrawSearchBuyedSimple() != bef && cancel.isTextEnable() )
                {
                    mIsChangedForSimple = true;
                }
            }
        }
    }
    //商品情報より変更通知
    public void fixWhenGetProductInfo( CyContent content )
    {
        if( mCancelCheckForSearchList == null )
        {
            return;
        }
        // Only purchased contents are searched. A content that is not a new book updates the
        // simple list, and one not bought as an archive updates the rich or new-book list, so one
        // content can set two flags.
        if( content.isBuyedEx() )
        {
            if( ! content.isNewBook() )
            {
                boolean bef = content.isDrawSearchBuyed( true );
                CyCancelCheckForSearch cancel = mCancelCheckForSearchList.getCancelCheckForSearch( (byte) 1 );
                if( cancel != null ) {
                    content.searchTextFromBuyed( true, cancel, false );
                    if( content.isDrawSearchBuyed( true ) != bef &&
                            cancel.isTextEnable() )
                    {
                        mIsChangedForSimple = true;
                    }
                }
            }
            if( !content.isArchiveBuyed() )
            {
                boolean bef = content.isDrawSearchBuyed( false );
                CyCancelCheckForSearch cancel = mCancelCheckForSearchList.getCancelCheckForSearch( (byte) 0 );
                if( cancel != null ) {
                    content.searchTextFromBuyed( false, cancel, content.isNewBook() );
                    if( content.isDrawSearchBuyed( false ) != bef && cancel.isTextEnable() )
                    {
                        // A new book whose hit state flips sets only the new-book flag and leaves
                        // the rich flag alone.
                        if( content.isNewBook() )
                        {
                            mIsChangedForNewBook = true;
                        }
                        else{
                            mIsChangedForRich = true;
                        }
                    }
                }
            }
        }
    }
    //実際の処理部。
    public void checkWhenBeforeRun(CyViewPresenter presenter )
    {//更新処理の効率化のため、前回の更新から4秒以上空けて通知する
        if( mIsChangedForSimple )
        {
            // Elapsed nanoTime is compared with four times CY_ONESECOND_TIME. Until that is
            // exceeded the flag stays set, so the change is only put off to a later call, not
            // lost.
            if( System.nanoTime() - mUpdatedTimeForSimple > 4L * CyUIConfig.CY_ONESECOND_TIME )
            {
                mIsChangedForSimple = false;
                //イベントディスパッチ
                presenter.event( CyUIConfig.CyEventRefreshFromSortChangeSimple, null );
                presenter.event( CyUIConfig.CyEventRefreshFromSortChangeArchive, null );
                presenter.setNeedsDraw();
                // The timestamp is taken after dispatch, so the next interval starts when this
                // refresh ends.
                mUpdatedTimeForSimple = System.nanoTime();
            }
        }
        if( mIsChangedForRich )
        {
            if( System.nanoTime() - mUpdatedTimeForRich > 4L * CyUIConfig.CY_ONESECOND_TIME )
            {
                mIsChangedForRich = false;
                //イベント呼び出し

                presenter.event( CyUIConfig.CyEventRefreshFromSortChangeRich, null );
                presenter.setNeedsDraw();
                mUpdatedTimeForRich = System.nanoTime();
            }
        }
    }
    //True なら、新刊の変更あり
    public boolean isChangedForNewBook()
    {
        // The flag is read and cleared together: the first call after a change returns true, and
        // later calls return false until another new-book change is recorded.
        if( mIsChangedForNewBook )
        {//連続で通らないようにfalse
            mIsChangedForNewBook = false;
            return true;
        }
        return false;
    }
}
