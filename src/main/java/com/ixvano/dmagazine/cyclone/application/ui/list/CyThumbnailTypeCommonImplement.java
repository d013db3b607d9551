/*
 * Shared reuse logic for list thumbnails. getUsedThumbnail finds an old thumbnail that matches a
 * content item, and resetReusedThumbnail prepares it for its new index. releaseUnusedThumbnail
 * hands thumbnails that were not reused to the release queue. onFinal drops the scene status, so
 * resetReusedThumbnail must not be called after it.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.List;

/**
 * 「一覧画面で表示するサムネイルのひな型（マガジンとかコミック）」に共通のUIロジックをまとめたクラス.
 */
public class CyThumbnailTypeCommonImplement<Thumbnail extends CyThumbnail> {

	private final CyReleaseBookingQueue mReleaseBookingQueue;
	private CySceneStatus mSceneStatus;

	public CyThumbnailTypeCommonImplement(CyReleaseBookingQueue releaseBookingQueue, CySceneStatus sceneStatus) {
		mReleaseBookingQueue = releaseBookingQueue;
		mSceneStatus = sceneStatus;
	}

	/** 再利用されたサムネイルを初期状態にリセットさせる. */
	public void resetReusedThumbnail(int index, Thumbnail thumbnail) {
		thumbnail.setIndex(index);
		thumbnail.setNeedsCancelRequest();

		// Only one branch runs: a pending thumbnail request is cancelled, and only if there is
		// none is a pending text booking cleared through the release queue.
		if (thumbnail.refreshThmCreate()) { // サムネイル予約中は予約キャンセルする.
			thumbnail.cancelRequest(mSceneStatus.getTextureLoader(), mSceneStatus);
		} else if (thumbnail.refreshTextCreate()) { // テキスト表示予約中は、リリースキューに予約する.
			thumbnail.clearTextBooking(mReleaseBookingQueue, mSceneStatus.getTextureLoader());
		}
	}

	/** 使いまわせるサムネイルを返す. */
	public Thumbnail getUsedThumbnail(List<Thumbnail> oldThumbnails, CyContent content) {
		if (CyCollections.isNullOrEmpty(oldThumbnails)) {
			return null;
		}
		// The series check comes before the blank check, so a blank series item can still be
		// matched by volume.
		if (content.isExSeries()) { // シリーズは巻で探す.
			return getUsedThumbnailInSeries(oldThumbnails, content);
		}
		if (content.isBlank()) { // 空のコンテンツは再利用しない.
			return null;
		}
		for (Thumbnail thumbnail : oldThumbnails) {
			if (thumbnail == null) {
				continue;
			}
			if (content.equals(thumbnail.getContent())) { // サムネイルコンテンツと等しい.
				return thumbnail;
			}
		}
		return null;
	}

	/**
	 * Scans in list order and returns the first thumbnail whose content is a series and either
	 * equals the content or shares its volume. In the volume case the thumbnail's content is
	 * replaced in place.
	 */
	private Thumbnail getUsedThumbnailInSeries(List<Thumbnail> oldThumbnails, CyContent content) {
		CyContent volume = content.getVolumeContent();
		for (Thumbnail thumbnail : oldThumbnails) {
			if (thumbnail == null) {
				continue;
			}

			// シリーズでないと再利用できない.
			CyContent thumbnailContent = thumbnail.getContent();
			if (thumbnailContent.isExSeries() == false) {
				continue;
			}

			if (content.equals(thumbnailContent)) { // コンテンツと等しい.
				return thumbnail;
			}

			// 現在の巻と同じ巻を持つサムネイルがあれば、コンテンツを差し替えて使う.
			if (volume.equals(thumbnailContent.getVolumeContent())) {
				thumbnail.resetContent(content);
				return thumbnail;
			}
		}
		return null;
	}

	/** 使いまわせなかったサムネイルを解放する. */
	public void releaseUnusedThumbnail(List<Thumbnail> releaseThumbnails) {
		if (CyCollections.isNullOrEmpty(releaseThumbnails)) {
			return;
		}
		for (Thumbnail thumbnail : releaseThumbnails) {
			if (thumbnail == null) {
				continue;
			}
			mReleaseBookingQueue.setThumbnail(thumbnail);
		}
		// Empties the caller's list after queueing, so the same thumbnails cannot be queued twice
		// through it.
		releaseThumbnails.clear();
	}

	public void onFinal() {
		mSceneStatus = null;
	}
}
