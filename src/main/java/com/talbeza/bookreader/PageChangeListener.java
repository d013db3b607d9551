/*
 * Callback for page changes, with the event it receives. The event is built only inside this
 * package and records the page numbers before and after the change and the time spent on the
 * previous page. It also carries flags for the first page, the last page and a user-initiated
 * change. Listeners read these values through getters; toString prints all six fields.
 */
package com.talbeza.bookreader;

import java.util.EventListener;

/**
 * ページ変更時に関する通知を受け取るためのインターフェース。
 */
public interface PageChangeListener extends EventListener
{
	void onPageChanged(PageChangeEvent e);

	class PageChangeEvent
	{
		private final int mOldPageNumber;   //変更前の表示ページ
		private final int mNewPageNumber;	//ページ遷移後の表示ページ
		private final int mStayTime;//以前のページに滞在していた時間
		private final boolean mContainsFirstPage;
		private final boolean mContainsLastPage;
		private final boolean mIsFromUser;

		PageChangeEvent(int oldPageNumber, int currentPageNumber, int stayTime, boolean containsFirstPage,
						boolean containsLastPage, boolean isFromUserOrRest)
		{
			mOldPageNumber = oldPageNumber;
			mNewPageNumber = currentPageNumber;
			mStayTime = stayTime;
			mContainsFirstPage = containsFirstPage;
			mContainsLastPage = containsLastPage;
			// mIsFromUser has no getter and shows up only in toString.
			mIsFromUser = isFromUserOrRest;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("PageChangeEvent(");
			sb.append("oldPageNumber=");
			sb.append(mOldPageNumber);
			sb.append(", newPageNumber=");
			sb.append(mNewPageNumber);
			sb.append(", stayTime=");
			sb.append(mStayTime);
			sb.append(", containsFirstPage=");
			sb.append(mContainsFirstPage);
			sb.append(", containsLastPage=");
			sb.append(mContainsLastPage);
			sb.append(", isFromUser=");
			sb.append(mIsFromUser);
			sb.append(")");
			return sb.toString();
		}

		/**
		 * 変更前の表示ページ数を取得する。
		 *
		 * @return 変更前の表示ページ
		 */
		public int getOldPageNumber()
		{
			return mOldPageNumber;
		}

		/**
		 * 変更後の表示ページ数を取得する。
		 *
		 * @return 変更後の表示ページ
		 */
		public int getNewPageNumber()
		{
			return mNewPageNumber;
		}

		public int getStayTime()
		{
			return mStayTime;
		}
		
		public boolean containsFirstPage()
		{
			return mContainsFirstPage;
		}
		
		public boolean containsLastPage()
		{
			return mContainsLastPage;
		}
	}
}
