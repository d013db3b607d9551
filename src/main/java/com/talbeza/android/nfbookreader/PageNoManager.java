/*
 * Reports a book's page number range, whether each end of that range is final, scroll offset
 * limits, and page counts with advertisement pages removed. MirroringPageNoManager holds a copy:
 * mirror copies the range, fixed flags and offsets from another manager under its lock, reset
 * clears the range and flags, and the advertisement conversions delegate to whichever
 * advertisement manager is set.
 */
package com.talbeza.android.nfbookreader;

public interface PageNoManager {
	/**
	 * Integer.MIN_VALUE serves as a "no page" marker. LinkHighlightManager uses it so that any
	 * real range compares as different.
	 */
	public static final int NULL_PAGE_NO = Integer.MIN_VALUE;

	/**
	 * MinPageNoもMaxPageNoも確定しているか
	 */
	boolean pageCountIsFixed();
	
	/**
	 * minPageNoが確定しているか
	 */
	boolean minPageNoIsFixed();
	
	/**
	 * maxPageNoが確定しているか
	 */
	boolean maxPageNoIsFixed();

	/**
	 * 総ページ数を取得する。
	 */
	int getPageCount();
	int getMinPageNo();
	int getMaxPageNo();
	
	int getMinVerticalScrollOffset();
	int getMaxVerticalScrollOffset();
	int getMinHorizontalScrollOffset();
	int getMaxHorizontalScrollOffset();

	/**
	 * pageNoを広告中も含めた実ページ番号から広告を除いた値に変換する。
	 * 
	 * @param pageNo
	 *            変換したいページ番号。
	 * @return 広告除去後の値。
	 */
	int getPageNumberWithoutAdvertisement(int pageNo);

	/**
	 * このリーダーが対象とする書籍の総ページ数(広告を除く)を取得する。
	 * @return 広告を除く総ページ数
	 */
	int getPageCountWithoutAdvertisement();
	
	public class MirroringPageNoManager implements PageNoManager {

		/**
		 * Fields are volatile so that a single getter sees the latest value from another thread.
		 * The methods that combine two fields are synchronized with mirror and reset so that they
		 * read a consistent pair.
		 */
		private volatile boolean mMinPageNoIsFixed = false;
		private volatile boolean mMaxPageNoIsFixed = false;
		private volatile int mMinPageNo = 0;
		private volatile int mMaxPageNo = 0;
		
		private volatile int mMinVerticalScrollOffset = 0;
		private volatile int mMaxVerticalScrollOffset = 0;
		private volatile int mMinHorizontalScrollOffset = 0;
		private volatile int mMaxHorizontalScrollOffset = 0;
		
		private volatile AdvertisementManager mAdvertisementManager;
		private volatile DynamicAdvertisementManager mDynamicAdvertisementManager;

		@Override
		public synchronized boolean pageCountIsFixed() {
			return mMinPageNoIsFixed && mMaxPageNoIsFixed;
		}

		@Override
		public boolean minPageNoIsFixed() {
			return mMinPageNoIsFixed;
		}

		@Override
		public boolean maxPageNoIsFixed() {
			return mMaxPageNoIsFixed;
		}

		@Override
		public synchronized int getPageCount() {
			// For example, a minimum of 0 and a maximum of 9 gives 10. Before any mirror call, or
			// after reset, both are 0 and the count is 1.
			return mMaxPageNo - mMinPageNo + 1; // ピッタリ同じ時は1になる
		}
		
		@Override
		public int getMinPageNo() {
			return mMinPageNo;
		}
		
		@Override
		public int getMaxPageNo() {
			return mMaxPageNo;
		}
		
		@Override
		public int getMinVerticalScrollOffset() {
			return mMinVerticalScrollOffset;
		}
		
		@Override
		public int getMaxVerticalScrollOffset() {
			return mMaxVerticalScrollOffset;
		}
		
		@Override
		public int getMinHorizontalScrollOffset() {
			return mMinHorizontalScrollOffset;
		}
		
		@Override
		public int getMaxHorizontalScrollOffset() {
			return mMaxHorizontalScrollOffset;
		}

		@Override
		public int getPageNumberWithoutAdvertisement(int pageNo) {
			// The static AdvertisementManager takes precedence. Without either manager, the page
			// number is returned unchanged.
			if (mAdvertisementManager != null) {
				return mAdvertisementManager.getPageNumberWithoutAdvertisement(pageNo);
			} else {
				return mDynamicAdvertisementManager != null ? mDynamicAdvertisementManager
						.getPageNumberWithoutAdvertisement(pageNo) : pageNo;
			}
		}

		@Override
		public int getPageCountWithoutAdvertisement() {
			if (mAdvertisementManager != null) {
				return mAdvertisementManager.getPageCountWithoutAdvertisement();
			}
			if (mDynamicAdvertisementManager != null) {
				return mDynamicAdvertisementManager.getPageCountWithoutAdvertisement();
			}
			// With no advertisement manager, the plain count from the mirrored range is returned.
			return getPageCount();
		}

		// mirror it
		public synchronized void mirror(PageNoManager pageNoManager) {
			mMinPageNoIsFixed = pageNoManager.minPageNoIsFixed();
			mMaxPageNoIsFixed = pageNoManager.maxPageNoIsFixed();
			mMinPageNo = pageNoManager.getMinPageNo();
			mMaxPageNo = pageNoManager.getMaxPageNo();
			
			mMinVerticalScrollOffset = pageNoManager.getMinVerticalScrollOffset();
			mMaxVerticalScrollOffset = pageNoManager.getMaxVerticalScrollOffset();
			mMinHorizontalScrollOffset = pageNoManager.getMinHorizontalScrollOffset();
			mMaxHorizontalScrollOffset = pageNoManager.getMaxHorizontalScrollOffset();
		}
		
		// ページ番号の状態をリセットする
		public synchronized void reset() {
			// The scroll offsets and the static advertisement manager are left as they were. Only
			// the dynamic manager is cleared.
			mMinPageNoIsFixed = mMaxPageNoIsFixed = false;
			mMinPageNo = mMaxPageNo = 0;
			if (mDynamicAdvertisementManager != null) {
				mDynamicAdvertisementManager.clear();
			}
		}
		
		public void setAdvertisementManager(AdvertisementManager manager) {
			mAdvertisementManager = manager;
		}

		public void setDynamicAdvertisementManager(DynamicAdvertisementManager manager) {
			mDynamicAdvertisementManager = manager;
		}
	}
}
