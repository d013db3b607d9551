/*
 * Builds the composite filter for the new-book screen from the screen's settings.
 * createContentFilter asks the private helpers for one filter per concern (narrow type, search,
 * genre and download state) and combines them with CyContentFilterAnd. Each helper returns
 * CyContentFilterAlwaysTrue when its concern is switched off. The row-canvas variant checks for
 * one shortcut before delegating. The receiver given at construction reaches only the
 * latest-in-series filter.
 */
package com.ixvano.dmagazine.cyclone.application.contentfilter;

import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterAlwaysTrue;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterAnd;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterDownloaded;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterNot;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterOfExistingSearchResult;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterOnlyAlreadyRead;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterOnlyUnread;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterOnlyUnreadWithinSeries;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterWithLatestContentInSeries;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterWithNewBook;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentFilterWithNewBookFromTag;
import com.ixvano.dmagazine.cyclone.application.contentfilter.implement.CyContentGenreFilterOfComic;

import java.util.Arrays;

public class CyContentFilterFactory {

    /**
     * Receiver handed to CyContentFilterWithLatestContentInSeries. No other filter built here
     * receives it.
     */
    private final CyContentFilterInsideReceiver mInsideReceiver;

    public CyContentFilterFactory(final CyContentFilterInsideReceiver insideReceiver) {
        mInsideReceiver = insideReceiver;
    }

    /**
     * シリーズ情報、検索条件から新刊画面でのフィルタを構築する
     *
     * @param isUseSeries       シリーズ一覧を使用するか(一話表示)
     * @param isSearchResult    検索結果を使用するか
     * @param narrowType        絞込みタイプ
     * @param useSearchFilter   検索結果フィルタを使用するかどうか
     * @param genre             ジャンルタイプ
     * @param isDownloaded      ダウンロードタブか
     * @return                  構築したフィルタ
     */
    public CyContentFilter createContentFilter(final boolean isUseSeries, final boolean isSearchResult, final int narrowType, final boolean useSearchFilter, final byte genre, boolean isDownloaded) {
        final CyContentFilter narrowFilter = createNarrowTypeContentFilter(isUseSeries, narrowType);
        final CyContentFilter searchFilter = createSearchContentFilter(isSearchResult, useSearchFilter);
        final CyContentFilter downloadedFilter = createDownloadedContentFilter(isDownloaded);

        // The genre filter is added only in series mode; without series, the genre argument is
        // ignored. For example, isUseSeries false, narrowType 1, useSearchFilter false and
        // isDownloaded true give And(And(Not(WithNewBook), OnlyUnread), AlwaysTrue, Downloaded).
        if (isUseSeries) {
            final CyContentFilter genreFilter = createGenreContentFilter(genre);
            return new CyContentFilterAnd(Arrays.asList(narrowFilter, searchFilter, genreFilter, downloadedFilter));
        } else {
            return new CyContentFilterAnd(Arrays.asList(narrowFilter, searchFilter, downloadedFilter));
        }
    }

    /**
     * 絞込みタイプ3かつダウンロードタブの場合は常に真となるフィルタを返し、
     * それ以外は {@link #createContentFilter} でフィルタを構築する。
     *
     * @param isUseSeries シリーズを使用するか
     * @param isSearchResult 検索結果を使用するか
     * @param narrowType 絞込みタイプ
     * @param useSearchFilter 検索結果フィルタを使用するかどうか
     * @param genre ジャンルタイプ
     * @param isDownloaded ダウンロードタブかどうか
     * @return 構築したフィルタ
     */
    public CyContentFilter createContentFilterForRowCanvasNewBook(final boolean isUseSeries, final boolean isSearchResult, final int narrowType, final boolean useSearchFilter, final byte genre, boolean isDownloaded) {

        // Narrow type 3 on the downloaded tab skips every other filter, including the search and
        // download filters, and returns an AND over a single always-true filter. Any other
        // combination, such as type 3 away from the downloaded tab, goes through
        // createContentFilter.
        if (narrowType == 3 && isDownloaded) {
            return new CyContentFilterAnd(Arrays.<CyContentFilter>asList(new CyContentFilterAlwaysTrue()));
        } else {
            return createContentFilter(isUseSeries, isSearchResult, narrowType, useSearchFilter, genre, isDownloaded);
        }
    }

    private CyContentFilter createNarrowTypeContentFilter(boolean isUseSeries, int narrowType) {

        // The same narrow type selects different filters in series and non-series mode. In series
        // mode, type 2 has no case of its own and falls to the always-true default.
        if (isUseSeries) {
            switch (narrowType) {
            case 1:
                return new CyContentFilterOnlyUnreadWithinSeries();
            case 3:
                // シリーズ内の最新コンテンツの状態で絞り込む
                return new CyContentFilterWithLatestContentInSeries(mInsideReceiver);

            default:
                return new CyContentFilterAlwaysTrue();
            }
        } else {
            switch (narrowType) {
            case 1:
                // Types 1 and 2 both exclude new books first. They then keep unread content (type
                // 1) or already-read content (type 2).
                return new CyContentFilterAnd(new CyContentFilterNot(new CyContentFilterWithNewBook()), new CyContentFilterOnlyUnread());
            case 2:
                return new CyContentFilterAnd(new CyContentFilterNot(new CyContentFilterWithNewBook()), new CyContentFilterOnlyAlreadyRead());
            case 3:
                return new CyContentFilterWithNewBookFromTag();

            default:
                // 絞込みを行わないため、常時trueで返却。
                return new CyContentFilterAlwaysTrue();
            }
        }
    }

    private CyContentFilter createSearchContentFilter(boolean isSearchResult, boolean useSearchFilter) {
        // isSearchResult is used only when useSearchFilter is true; otherwise it has no effect.
        if (useSearchFilter) {
            return new CyContentFilterOfExistingSearchResult(isSearchResult);
        }

        // 検索結果フィルタを使用しないため、常に真が返るフィルタを作成
        return new CyContentFilterAlwaysTrue();
    }

    private CyContentFilter createGenreContentFilter(final byte genre) {
        // Genre 1 keeps comics and genre 2 keeps everything except comics by negating the same
        // filter. Any other value, such as 0, filters nothing.
        switch (genre) {
        case 1:
            // コミックのみ絞込
            return new CyContentGenreFilterOfComic();
        case 2:
            // コミック以外を絞込
            return new CyContentFilterNot(new CyContentGenreFilterOfComic());
        default:
            // それ以外は常に真となるフィルタを構築
            return new CyContentFilterAlwaysTrue();
        }
    }

    private CyContentFilter createDownloadedContentFilter(boolean useDownloaded) {
        // Only the downloaded tab limits results to downloaded content.
        if (useDownloaded) {
            return new CyContentFilterDownloaded();
        }

        // ダウンロード済みの絞込みを行わないため、常に真が返るフィルタを作成
        return new CyContentFilterAlwaysTrue();
    }

}
