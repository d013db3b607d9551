/*
 * Builds the thumbnail list for the simple bookshelf. It reuses an old thumbnail wherever the
 * common implementation finds one for a content, and creates the rest with the factory chosen by
 * the edit flag. A single separator thumbnail is inserted just before the first content that is
 * neither an EX nor a blank series. The separator is backed by a blank content assembled from
 * blank tag data supplied by the application view interactor. Every emitted thumbnail, the
 * separator included, is reported to the optional listener; the type number is 4.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListSeparationThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith2;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 簡易本棚のサムネイル種別クラス。
 */
public class CyListThumbnailTypeOfSimpleBookshelf extends CyListThumbnailType<CyListThumbnail> {
    //<editor-fold desc="private field">
    /**
     * アプリケーション表示制御モジュール。
     */
    private final CyApplicationViewInteractor mApplicationViewInteractor;
    //</editor-fold>

    //<editor-fold desc="public method">
    public CyListThumbnailTypeOfSimpleBookshelf(CyThumbnailTypeCommonImplement<CyListThumbnail> thumbnailTypeCommonImplement, CyApplicationViewInteractor applicationViewInteractor, boolean isEdit) {
        super(
                thumbnailTypeCommonImplement,
                isEdit
                        ? new CyListThumbnailFactoryOfEdit()
                        : new CyListThumbnailFactoryOfSimpleBookshelf()
        );
        // Kept only to build the blank tag and blank content behind the separator thumbnail.
        mApplicationViewInteractor = applicationViewInteractor;
    }

    /**
     * セパレーターサムネイルを生成する。
     */
    private CyListThumbnail createSeparationThumbnail(int index, CyThumbnailLineStatus lineStatus) {
        // The separator's tag is built from a blank entity and blank info, wrapped in a CyTagEx
        // with byte 0 and linked with setTagInfo before the content is created from it.
        CyTagEntity tagEntity = mApplicationViewInteractor.getBlankTagEntity();
        CyTagInfo tagInfo = mApplicationViewInteractor.getBlankTagInfo();
        CyTagEx tag = new CyTagEx(tagEntity, (byte) 0);
        tag.setTagInfo(tagInfo);

        // The blank content is created with the argument 4 and has its product info cleared to
        // nulls; nothing from the real content is copied into it.
        CyContent sepaContent = mApplicationViewInteractor.createBlankContent(4, tag);
        sepaContent.setProductInfo(null, null, null);
        return new CyListSeparationThumbnail(index, lineStatus, sepaContent);
    }

    /**
     * サムネイルを生成する。
     *
     * @param contentList   コンテンツリスト
     * @param oldThumbnails 生成済みサムネイルリスト
     * @param lineStatus    段状態
     * @param listener      サムネイル生成を通知するイベントリスナ
     * @return サムネイルリスト
     */
    @Override
    public List<CyListThumbnail> createThumbnails(
            List<CyContent> contentList,
            List<CyListThumbnail> oldThumbnails,
            CyThumbnailLineStatus lineStatus,
            CyCallbackOnFinishedWith2<CyListThumbnail, CyContent> listener) {
        // 空リスト
        if (CyCollections.isNullOrEmpty(contentList)) {
            // Null or empty input returns an immutable empty list, so callers must not add to the
            // result in that case.
            return Collections.emptyList();
        }

        //<editor-fold desc="コンテンツオブジェクトを元にサムネイルオブジェクトを生成する">
        List<CyListThumbnail> list = new ArrayList<>();
        CyListThumbnail reservedThumbnail = null;   // セパレーター挿入後に使う再利用サムネイル
        boolean needsSeparation = true;     // true:セパレーター未挿入
        // index starts at 1 and counts every emitted thumbnail, the separator included, so every
        // position after the separator is shifted by one.
        int index = 1;
        for (int contentIndex = 0; contentIndex < contentList.size(); contentIndex++) {
            CyContent content = contentList.get(contentIndex);
            // Null entries are skipped and do not use up an index number.
            if (content == null) {
                continue;
            }

            CyListThumbnail thumbnail;
            // A thumbnail held back on the previous pass is used directly, without searching
            // oldThumbnails again.
            if (reservedThumbnail == null) {
                thumbnail = mThumbnailTypeCommonImplement.getUsedThumbnail(oldThumbnails, content);
            } else {
                thumbnail = reservedThumbnail;
                reservedThumbnail = null;
            }

            // EX・ブランク以外の最初のコンテンツの前にセパレーターを挿入し、同じコンテンツを再度処理する
            if (thumbnail == null) {
                if (needsSeparation && !content.isExSeries() && !content.isBlankSeries()) {     // 非EXBLANK
                    thumbnail = createSeparationThumbnail(index, lineStatus);      // セパレーター用
                    // Stepping contentIndex back makes the loop's increment land on the same
                    // content again, so that content is processed on the next pass.
                    contentIndex--;
                    needsSeparation = false;
                } else {
                    thumbnail = mThumbnailFactory.create(index, lineStatus, content);
                }
            } else if (needsSeparation && !content.isExSeries() && !content.isBlankSeries()) {   // 非EXBLANK
                CyListThumbnail newThumbnail = createSeparationThumbnail(index, lineStatus);
                contentIndex--;
                needsSeparation = false;
                reservedThumbnail = thumbnail;   // 次回
                thumbnail = newThumbnail;
            } else {
                // This changes the caller's oldThumbnails list, so it must be mutable whenever a
                // thumbnail is reused.
                oldThumbnails.remove(thumbnail);
                // サムネイルを再利用する場合、コンテンツの状態を必要であればリフレッシュする
                content.refreshSubIfNeeds();
                // The reset receives the current index, which may differ from the thumbnail's
                // earlier position because of the separator shift.
                mThumbnailTypeCommonImplement.resetReusedThumbnail(index, thumbnail);
            }
            list.add(thumbnail);
            index++;
            //<editor-fold desc="サムネイル生成リスナーで通知処理">
            if (listener != null) {
                // Called once per emitted thumbnail. For the separator it receives the real
                // content that is processed again on the next pass, not the separator's blank
                // content.
                listener.onFinished(thumbnail, content);
            }
            //</editor-fold>
        }
        //</editor-fold>
        return list;
    }

    /**
     * サムネイル種別番号を取得する。
     *
     * @return サムネイル種別番号
     */
    @Override
    public int getTypeNumber() {
        return 4;
    }
    //</editor-fold>
}
