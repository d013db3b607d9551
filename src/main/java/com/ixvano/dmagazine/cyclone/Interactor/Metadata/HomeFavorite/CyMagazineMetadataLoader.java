/*
 * Metadata loader that serves only the home favorite-magazine tag, building its contents from a
 * CyMagazineFavoriteStatus. requestDrumContentsIfNeeds returns a holder at once and fills it on a
 * background thread. setContentsFromID fills the metadata holder synchronously, but only when no
 * list exists for the tag yet. On the magazine home, scene creation is gated by the status object.
 * The bookshelf, custom-request and final hooks do nothing.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomMetadataLoader;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * マガジンのメタデータのローダ
 */
public class CyMagazineMetadataLoader implements CyCustomMetadataLoader
{
	/** お気に入りマガジンの状態Model */
	private final CyMagazineFavoriteStatus mMagazineFavorite;
	
    /**
     * Lock object handed out through getSyncKeepCreatorStatus; the loader itself never
     * synchronizes on it.
     */
    private final Object _syncKeepCreatorStatus;
	

    /**
     * コンストラクタ
     * @param magazineFavorite マガジンの状態Model
     */
    public CyMagazineMetadataLoader(CyMagazineFavoriteStatus magazineFavorite)
    {
        mMagazineFavorite = magazineFavorite;
        _syncKeepCreatorStatus = new Object();
    }

    @Override
    public void resetWhenMainRequest(CyMetadataHolder metadataHolder)
    {
        mMagazineFavorite.requestWithSetShould(metadataHolder.getSceneIndexValue().isMagazineHome());
    }

    @Override
    public CyContentsHolder requestDrumContentsIfNeeds(final CyTag callerTag, final int mainIndex, final CySceneIndexValue sceneIndexValue, final List<CyContent> callerBeforeContents, final CyMetadataDelegate.CyLoadContentsCallback callback)
    {
    	// Any other tag gets null, meaning this loader does not handle it.
    	if (CyCustomHomeHashedTagIdSpecification.isTagIdOfFavoritesMagazinesForHome(callerTag.getIDNotNull()) == false)
    		return null;

        final CyContentsHolder contentsHolder = new CyContentsHolder();
        CyThreadManager.getInstance().addThreadSimple(new Runnable()
        {
            @Override
            public void run()
            {
                // Cancellation is checked before the contents are built and again under the GL
                // lock before the callback, so the callback is not run for a holder seen as
                // cancelled under that lock.
                if (contentsHolder.isCancel())
                    return;

                // マガジンのContentを作成する
                ArrayList<CyContent> contents = mMagazineFavorite.createContentsInLock(callerTag, (byte) 2, callerBeforeContents);
                // Contents are stored before the cancel recheck, so a cancelled holder may still
                // carry them.
                contentsHolder.setContents(contents);

                synchronized (CyUIConfig.CY_SYNCHRO_GL)
                {
                    if (contentsHolder.isCancel() == false)
                        callback.onFinished(contentsHolder);
                }
            }
        });
        return contentsHolder;
    }

    @Override
    public void setContentsFromID(CyMetadataHolder metadataHolder, CyTag callerTag)
    {
        String tagID = callerTag.getIDNotNull();
        if (CyCustomHomeHashedTagIdSpecification.isTagIdOfFavoritesMagazinesForHome(tagID) == false)
        	return;

        //もし既に対象のタグIDが存在しているのなら、処理しない
        CyMagazineFavoriteStatus magazineFavoriteStatus = mMagazineFavorite;
        // Skips when the status has nothing or the tag already has a list, so existing contents
        // are never replaced.
        if (magazineFavoriteStatus != null && magazineFavoriteStatus.isHave() && metadataHolder.getContentsListWithNull(tagID) == null)
        {
            //取っておいたマガジンからContentsを生成して、メタデータにセットする。
            ArrayList<CyContent> contentsList = magazineFavoriteStatus.createContentsInLock(callerTag, (byte) 2, metadataHolder.getBeforeContents(tagID));
            // A null result leaves the tag without a list, so a later call will try again.
            if (contentsList != null)
                metadataHolder.setContentsList(contentsList, tagID);
        }
    }

    @Override
    public boolean canCreateScene(CyMetadataHolder metadataHolder)
    {
        // Outside the magazine home a scene can always be created.
        if (metadataHolder.getSceneIndexValue().isMagazineHome())
            return mMagazineFavorite.canCreateScene();
        return true;
    }

    @Override
    public CyContent createBlankContent(int mainIndex, CyTag callerTag)
    {
        return new CyContent(callerTag);
    }

    @Override
    public void customRequestIfNeeds(CyMetadataHolder metadataHolder)
    {
        return;
    }

    @Override
    public void onFinal()
    {
        return;
    }

    @Override
    public void requestForMyBookshelf(byte bookType, CyMetadataHolder metadataHolder, List<CyTag> result, ArrayList<ArrayList<CyContent>> contents, CyCancelCheck cancelCheck)
    {
        return;
    }

    @Override
    public Object getSyncKeepCreatorStatus() { return _syncKeepCreatorStatus; }

    @Override
    public HashMap<String, CyTagEx> getKeepCreatorTagDictionary(int mainIndex)
    {
        // No creator-tag dictionary is kept for any index.
        return null;
    }
}
