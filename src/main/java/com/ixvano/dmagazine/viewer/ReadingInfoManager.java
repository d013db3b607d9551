/*
 * Tracks the pages now on screen as ReadingInfo records. A record is carried over while its page
 * stays visible; once the page leaves view, its timing is closed and it is handed to a
 * PageStatusListener. pageChanged, rotatedToPortrait and pause decide which records to report.
 * stop closes timing on every shown page but keeps the records, and restart reopens timing for
 * pages still shown, so stop is expected before restart. When the shared list is empty, at first
 * use or after pause, pageChanged just fills it.
 */
package com.ixvano.dmagazine.viewer;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * 読了時間を管理するためのクラス
 */
class ReadingInfoManager {
        /** 現在表示しているページとその開始時間を保持する(1-2pageの場合は2ページ分あり) */
        private ArrayList<ReadingInfo> mPastPageList;

        /**
         * Gets each hidden page's record after its time has been closed; tappedClickable also uses
         * it, passing the lowest-numbered shown page without closing its time.
         */
        interface PageStatusListener {
                /** 非表示にかわるページを検知した時に呼ばれる */

                void onDetectHiddenPage(ReadingInfo readingInfo);
        }

        ReadingInfoManager() {
                mPastPageList = new ArrayList<ReadingInfo>();
        }

        /**
         * Returns the internal list itself, so changes made by the caller alter the manager's
         * state.
         */
        ArrayList<ReadingInfo> getList() {
                return mPastPageList;
        }

        /**
         * ページが更新されたらページ管理を更新する
         * 前ページ:[101],[102] -> 現ページ:[103],[104],[105] の場合は[101],[102]の情報が前ページとなり、onDetectHiddenページで呼び出し先に送る
         * 前ページ:[101],[102] -> 現ページ:[102],[103] の場合は[102]の情報は含まれているので引き継がれる
         */
        void pageChanged(int[] currentPages, long time, PageStatusListener listener) {
                if (currentPages == null) {
                        Timber.d("currentPages is null.");
                        return;
                }

                // 初回の場合
                if (mPastPageList.isEmpty()) {
                        // First call, or first after pause: every shown page gets a record that
                        // starts at time with zero duration, and nothing is reported.
                        for (int page : currentPages) {
                                mPastPageList.add(new ReadingInfo(page, time, ReadingInfo.DEFAULT_PAST_TIME));
                        }
                        return;
                }

                // Fresh records for the new pages are built first; any that match an old page
                // number are then swapped for the old record, which keeps its start and totals.
                // Example: old 101,102 and new 102,103 keeps the old 102, adds a fresh 103 and
                // reports 101.
                ArrayList<ReadingInfo> newPastPageList = createCurrentPageInfoList(currentPages, time);
                for (ReadingInfo pastPage : mPastPageList) {
                        int pastPageNo = pastPage.getPastPage();

                        // 連続するページとして存在したら、現時点のpageListの値をそのまま用いる
                        boolean isExist = false;
                        for (int i = 0; i < newPastPageList.size(); i++) {
                                ReadingInfo currentPage = newPastPageList.get(i);
                                if (pastPageNo == currentPage.getPastPage()) {
                                        newPastPageList.set(i, pastPage);
                                        isExist = true;
                                        break;
                                }
                        }

                        // 連続するページとして存在しなかった場合
                        if (!isExist) {
                                // With a null listener detectHiddenPage does nothing, so the page
                                // leaves the list without its time being closed.
                                detectHiddenPage(pastPage, time, listener);
                        }
                }

                // Replacing the contents rather than the list object keeps any reference from
                // getList pointing at the current pages.
                mPastPageList.clear();
                mPastPageList.addAll(newPastPageList);
        }


        /**
         * ページがDUALからSINGLEへ変わった場合に呼び出し、不要なページを削除する
         */
        void rotatedToPortrait(int finalOpenPage, long time, PageStatusListener listener) {
                // Records to drop are gathered first, because removing from mPastPageList inside
                // its own for-each loop would throw ConcurrentModificationException.
                ArrayList<ReadingInfo> discardList = new ArrayList<ReadingInfo>();
                // Every page except finalOpenPage is reported; if finalOpenPage is not in the
                // list, the list ends up empty.
                for (ReadingInfo pastPage : mPastPageList) {
                        if (pastPage.getPastPage() != finalOpenPage) {
                                detectHiddenPage(pastPage, time, listener);
                                discardList.add(pastPage);
                        }
                }

                for (ReadingInfo discard : discardList) {
                        mPastPageList.remove(discard);
                }
        }


        /**
         * 表示中のページの時間だけを閉じる
         */
        void stop(long time) {
                // Each record's interval is closed and its start cleared, but the records stay so
                // that restart can reopen them.
                for (ReadingInfo pastPage : mPastPageList) {
                        pastPage.updateDuration(time);
                }
        }

        /**
         * ストップ中に見ていたページの再開時間を更新する
         */
        void restart(int[] currentPages, long time) {
                if (currentPages == null) {
                        Timber.d("currentPages is null.");
                        return;
                }

                // Pages no longer shown are dropped here without being reported, and newly shown
                // pages start fresh at time.
                ArrayList<ReadingInfo> newPastPageList = createCurrentPageInfoList(currentPages, time);

                for (ReadingInfo pastPage : mPastPageList) {
                        int pastPageNo = pastPage.getPastPage();

                        // 連続するページとして存在したら、現時点のpageListの値をそのまま用いる
                        for (int i = 0; i < newPastPageList.size(); i++) {
                                ReadingInfo currentPage = newPastPageList.get(i);
                                if (pastPageNo == currentPage.getPastPage()) {
                                        // Reopens the kept record's interval; if stop was not
                                        // called first, any time since its previous start is
                                        // overwritten rather than counted.
                                        pastPage.setPastTime(time);
                                        newPastPageList.set(i, pastPage);
                                        break;
                                }
                        }
                }

                mPastPageList.clear();
                mPastPageList.addAll(newPastPageList);
        }

        /**
         * ページが停止になった場合に呼ばれる
         */
        void pause(long time, PageStatusListener listener) {
                // Everything shown is reported and the list emptied, so the next pageChanged takes
                // the first-call branch.
                for (ReadingInfo pastPage : mPastPageList) {
                        detectHiddenPage(pastPage, time, listener);
                }
                mPastPageList.clear();
        }


        void tappedClickable(PageStatusListener listener) {
                // Picks the record with the smallest page number, e.g. 11 out of 11 and 12; it is
                // neither closed nor removed, and an empty list reports nothing.
                ReadingInfo pastPage = null;
                for (ReadingInfo page : mPastPageList) {
                        if (pastPage == null) {
                                pastPage = page;
                                continue;
                        }

                        if (pastPage.getPastPage() > page.getPastPage()) {
                                pastPage = page;
                        }
                }

                if (pastPage != null) {
                        listener.onDetectHiddenPage(pastPage);
                }
        }

        /**
         * Each record starts timing at time, with ReadingInfo.DEFAULT_PAST_TIME (0) passed as its
         * starting duration.
         */
        private ArrayList<ReadingInfo> createCurrentPageInfoList(int[] pages, long time) {
                ArrayList<ReadingInfo> newPastPageList = new ArrayList<ReadingInfo>();
                for (int page : pages) {
                        newPastPageList.add(new ReadingInfo(page, time, ReadingInfo.DEFAULT_PAST_TIME));
                }
                return newPastPageList;
        }

        /**
         * Closes the open interval before handing the record over, so the listener sees totals
         * that include time up to the given moment.
         */
        private void detectHiddenPage(ReadingInfo pastPage, long time, PageStatusListener listener) {
                if (listener != null) {
                        // 時間を閉じる
                        pastPage.updateDuration(time);

                        // 呼び出し先に送る
                        listener.onDetectHiddenPage(pastPage);
                }

        }
}
