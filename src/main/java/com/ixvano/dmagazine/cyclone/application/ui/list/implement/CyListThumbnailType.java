/*
 * Base for thumbnail layout types. createThumbnails rebuilds a line's thumbnails from contents,
 * reusing old ones through the shared implementation or creating new ones through the factory.
 * Reused thumbnails are removed from the old list, so whatever remains should then go to
 * releaseUnusedThumbnail. onFinal finalizes the shared implementation and drops it.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListThumbnailFactory;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith2;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 【サムネイルのひな型】基本はここから、派生させることで表示するサムネイルの種類をきりかえる.
 */
public abstract class CyListThumbnailType<Thumbnail extends CyThumbnail> {

	protected final CyListThumbnailFactory<Thumbnail> mThumbnailFactory;
	protected CyThumbnailTypeCommonImplement<Thumbnail> mThumbnailTypeCommonImplement;

	public CyListThumbnailType(CyThumbnailTypeCommonImplement<Thumbnail> thumbnailTypeCommonImplement,
			CyListThumbnailFactory<Thumbnail> thumbnailFactory) {
		mThumbnailFactory = thumbnailFactory;
		mThumbnailTypeCommonImplement = thumbnailTypeCommonImplement;
	}

	/** このサムネイルのひな型に対応したデータ型. */
	abstract public int getTypeNumber();

	/** 一行に表示できるサムネイル数. */
	public int convertLineup(int lineup) {
		// The base layout shows one thumbnail per line and ignores the requested lineup.
		return 1;
	}

	/** ピンチ操作可能な場合は true を返す. */
	public boolean isEnabledPinch() {
		return false;
	}

	/** サムネイル間に区切りをつけるか否かを返す. */
	public boolean isEnabledSeparatorBetweenThumbnail() {
		return true;
	}

	/** サムネイルを再利用、または新規作成する. */
	public List<Thumbnail> createThumbnails(List<CyContent> contents, List<Thumbnail> oldThumbnails,
			CyThumbnailLineStatus lineStatus, CyCallbackOnFinishedWith2<Thumbnail, CyContent> callback) {
		// A null or empty input returns an immutable empty list, so callers must not add to the
		// result in that case.
		if (CyCollections.isNullOrEmpty(contents)) {
			return Collections.emptyList();
		}

		List<Thumbnail> thumbnails = new ArrayList<Thumbnail>();
		// Indices start at 1 and advance only for non-null contents. For [A, null, B] with an old
		// thumbnail for B, A is created with index 1 and B is reused with index 2 and removed from
		// oldThumbnails.
		int index = 1;
		for (CyContent content : contents) {
			if (content == null) {
				continue;
			}

			Thumbnail thumbnail = mThumbnailTypeCommonImplement.getUsedThumbnail(oldThumbnails, content);
			if (thumbnail == null) {
				thumbnail = create(index, lineStatus, content);
			} else {
				// 再利用表示.
				oldThumbnails.remove(thumbnail);
				content.refreshSubIfNeeds();
				mThumbnailTypeCommonImplement.resetReusedThumbnail(index, thumbnail);
			}
			thumbnails.add(thumbnail);
			++index;

			// The callback runs for created and reused thumbnails alike, after each one is added.
			if (callback != null) {
				callback.onFinished(thumbnail, content);
			}
		}
		return thumbnails;
	}

	/** 使いまわせなかったサムネイルを解放する. */
	public void releaseUnusedThumbnail(List<Thumbnail> releaseThumbnails) {
		mThumbnailTypeCommonImplement.releaseUnusedThumbnail(releaseThumbnails);
	}

	/** 新しくサムネイルを作る. */
	protected Thumbnail create(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		Thumbnail thumbnail = mThumbnailFactory.create(index, lineStatus, content);
		return thumbnail;
	}

	public void onFinal() {
		if (mThumbnailTypeCommonImplement != null) {
			mThumbnailTypeCommonImplement.onFinal();
			mThumbnailTypeCommonImplement = null;
		}
	}

}
