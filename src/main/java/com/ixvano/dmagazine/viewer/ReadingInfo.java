/*
 * Keeps one page's viewing record: its page number, when viewing of it started, and the time built
 * up on it, held both capped at 60000 and uncapped. updateDuration closes an open interval and
 * setPastTime opens a new one.
 */
package com.ixvano.dmagazine.viewer;

/**
 * 読了時間を管理するためのクラス
 */
class ReadingInfo {
        /** 初期ページ番号 */
        private static final int DEFAULT_PAST_PAGE = -1;
        /** 初期閲覧開始日時 */
        static final long DEFAULT_PAST_TIME = 0L;
        /** 初期閲覧時間 */
        private static final long DEFAULT_DURATION = 0L;
        /** ページ番号 */
        private int mPastPage;
        /** 閲覧開始日時 */
        private long mPastTime;
        /** 1ページ辺りの滞在時間 */
        private long mDuration; // 60000を上限とする
        /** 生滞在時間(上限なし) */
        private long mRawDuration;

        /**
         * Defaults give page -1, no open start time and zero built-up time.
         */
        ReadingInfo() {
                this(DEFAULT_PAST_PAGE, DEFAULT_PAST_TIME, DEFAULT_DURATION);
        }

        /**
         * The raw total starts equal to the given duration, so both totals begin in step.
         */
        ReadingInfo(int pastPage, long pastTime, long duration) {
                this.mPastPage = pastPage;
                this.mPastTime = pastTime;
                this.mDuration = duration;
                this.mRawDuration = duration;
        }

        /**
         * 閲覧時間を更新する.
         * @param time 現在時刻
         */
        void updateDuration(long time) {
                long duration = 0;
                // An interval counts only when both time and the stored start are non-zero;
                // otherwise zero is added, though the cap is still applied.
                if (time != 0L && mPastTime != DEFAULT_PAST_TIME) {
                        duration = time - mPastTime;
                }
                // Example: start 1000, time 5000 and duration 58000 give 62000, stored as 60000,
                // while the raw total becomes 62000.
                long newDuration = getDuration() + duration;
                this.mDuration = newDuration > 60000 ? 60000 : newDuration; // 60000上限
                // Clearing the start means a second call adds nothing until setPastTime opens a
                // new interval.
                this.mPastTime = DEFAULT_PAST_TIME;

                this.mRawDuration = getRawDuration() + duration;
        }

        int getPastPage() {
                return mPastPage;
        }

        void setPastTime(long pastTime) {
                this.mPastTime = pastTime;
        }

        /**
         * 1ページ辺りの滞在時間を取得する(上限60000)
         */
        long getDuration() {
                return mDuration;
        }

        long getRawDuration() {
                return mRawDuration;

        }
}
