/*
 * Abstract base for a book. Subclasses supply the page count, keys, loader and sheet items. This
 * class keeps metadata, reading direction, cover and default layouts and a reading range.
 * createDefaultSheetItems pairs pages into sheets from the direction and layouts, then trims the
 * result to the reading range. The addSheetItem overloads append one or two pages to a sheet and
 * return the next sheet index. setRtl and setCoverLayout throw unless a subclass overrides the
 * matching "Supported" check to return true.
 */
package jp.welvimex.android.chogazo.core;

import java.util.ArrayList;
import java.util.List;

public abstract class Book {

	protected abstract BitmapLoader getLoader();

	public abstract int getPageCount();

	public abstract String getKey(int pageIndex);

	public abstract List<SheetItem> createSheetItems();

	private String mTitle = "";
	private String mAuthor = "";
	private String mPublisher = "";
	/**
	 * Right-to-left by default, and changeable only when directionChangeSupported is overridden.
	 */
	private boolean mRtl = true;
	private SheetLayout mCoverLayout = null;
	/**
	 * -1 marks an unset bound. The getters then fall back to 0 and getPageCount().
	 */
	private int mReadingBeginIndex = -1;
	private int mReadingEndIndex = -1;
	private SheetLayout mDefaultSheetLayout = null;

	public String getTitle() {
		return mTitle;
	}

	protected void setTitle(String title) {
		mTitle = title;
	}

	public String getAuthor() {
		return mAuthor;
	}

	protected void setAuthor(String author) {
		mAuthor = author;
	}

	public String getPublisher() {
		return mPublisher;
	}

	protected void setPublisher(String publisher) {
		mPublisher = publisher;
	}

	public boolean isRtl() {
		return mRtl;
	}

	public boolean directionChangeSupported() {
		return false;
	}

	public void setRtl(boolean rtl) throws UnsupportedOperationException {
		if (!directionChangeSupported()) {
			throw new UnsupportedOperationException();
		}
		mRtl = rtl;
	}

	public SheetLayout getCoverLayout() {
		return mCoverLayout;
	}

	public boolean coverLayoutChangeSupported() {
		return false;
	}

	public void setCoverLayout(SheetLayout coverLayout) throws UnsupportedOperationException {
		if (!coverLayoutChangeSupported()) {
			throw new UnsupportedOperationException();
		}
		mCoverLayout = coverLayout;
	}

	public SheetLayout getDefaultLayout() {
		return mDefaultSheetLayout;
	}

	public void setDefaultLayout(SheetLayout defaultSheetLayout) {
		mDefaultSheetLayout = defaultSheetLayout;
	}

	public int getReadingBeginIndex() {
		return (mReadingBeginIndex == -1) ? 0 : mReadingBeginIndex;
	}

	public int getReadingEndIndex() {
		return (mReadingEndIndex == -1) ? getPageCount() : mReadingEndIndex;
	}

	/**
	 * The range is half-open [beginIndex, endIndex), must be non-empty and must lie within
	 * 0..getPageCount(). With 10 pages, (0,10) is accepted, but (5,5) and (0,11) throw.
	 */
	public void setReadingRange(int beginIndex, int endIndex)
			throws IndexOutOfBoundsException, IllegalArgumentException {
		if (beginIndex < 0) {
			throw new IndexOutOfBoundsException("beginIndex = " + beginIndex);
		} else if (endIndex > getPageCount()) {
			throw new IndexOutOfBoundsException("endPageIndex(" + endIndex + ") > getPageCount(" + getPageCount() + ")");
		} else if (beginIndex >= endIndex) {
			throw new IllegalArgumentException("beginIndex(" + beginIndex + ") >= endPageIndex(" + endIndex + ")");
		}
		mReadingBeginIndex = beginIndex;
		mReadingEndIndex = endIndex;
	}

	public String getCoverImageKey() {
		return null;
	}

	public List<NavItem> getNavItems() {
		return new ArrayList<>();
	}

	protected List<SheetItem> createDefaultSheetItems(List<PageItem> pages) {
		final boolean rtl = isRtl();
		final SheetLayout defaultSheetLayout = getDefaultLayout();
		List<SheetItem> list = new ArrayList<>(pages.size());
		SheetLayout pendingSheetLayout = getCoverLayout();
		int sheetIndex;
		int pageIndex;
		SheetLayout layout;
		// The cover gets sheet 0 to itself when it is CENTER, LEFT in right-to-left or RIGHT in
		// left-to-right. Otherwise the cover layout stays pending and is applied to the first page
		// placed by the loop.
		if (pendingSheetLayout == SheetLayout.CENTER ||
				(rtl && pendingSheetLayout == SheetLayout.LEFT) ||
				(!rtl && pendingSheetLayout == SheetLayout.RIGHT)) {
			list.add(new SheetItem(pages.get(0), pendingSheetLayout, 0));
			sheetIndex = pageIndex = 1;
			pendingSheetLayout = null;
		} else {
			sheetIndex = pageIndex = 0;
		}

		// Each pass puts one page on a new sheet and, when the layout rules allow, a second page
		// on the same sheet.
		for (int size = pages.size(); pageIndex < size; ) {
			if (pendingSheetLayout != null) {
				layout = pendingSheetLayout;
				pendingSheetLayout = null;
			} else if (defaultSheetLayout != null) {
				layout = defaultSheetLayout;
				pendingSheetLayout = null;
			} else {
				layout = rtl ? SheetLayout.RIGHT : SheetLayout.LEFT;
			}
			list.add(new SheetItem(pages.get(pageIndex), layout, sheetIndex));
			// A second page joins only when there is no default layout, or when the default is not
			// CENTER and differs from the layout just used. Trace for right-to-left with no cover
			// or default layout: page0 RIGHT and page1 LEFT share sheet 0, then page2 RIGHT and
			// page3 LEFT share sheet 1. With a CENTER default, every page gets its own sheet.
			if (++pageIndex < size &&
					(defaultSheetLayout == null ||
							(defaultSheetLayout != SheetLayout.CENTER && defaultSheetLayout != layout))) {
				layout = rtl ? SheetLayout.LEFT : SheetLayout.RIGHT;
				list.add(new SheetItem(pages.get(pageIndex), layout, sheetIndex));
				++pageIndex;
			}
			sheetIndex++;
		}

		// Every page produces exactly one entry, so list positions match page indices and the
		// reading range can slice them directly. subList returns a view backed by list.
		return list.subList(getReadingBeginIndex(), getReadingEndIndex());
	}

	protected int addSheetItem(List<SheetItem> list, PageItem item, int sheetIndex) {
		return addSheetItem(list, item, sheetIndex, AccessScroll.NONE, AccessOrientation.BOTH);
	}

	/**
	 * A null item adds nothing and returns the same index, so chained calls leave no gaps in sheet
	 * numbering.
	 */
	protected int addSheetItem(List<SheetItem> list, PageItem item, 
			int sheetIndex, AccessScroll scrollType, AccessOrientation orientation) {
		if (item == null) {
			return sheetIndex;
		}
		list.add(new SheetItem(item, SheetLayout.CENTER, sheetIndex, scrollType, orientation));
		return sheetIndex + 1;
	}

	protected int addSheetItem(List<SheetItem> list, PageItem leftItem, PageItem rightItem, int sheetIndex) {
		if (leftItem == null && rightItem == null) {
			return sheetIndex;
		}
		// In right-to-left the right page is added first, so list order follows reading order.
		// Both pages share one sheet index.
		if (isRtl()) {
			if (rightItem != null) {
				list.add(new SheetItem(rightItem, SheetLayout.RIGHT, sheetIndex));
			}
			if (leftItem != null) {
				list.add(new SheetItem(leftItem, SheetLayout.LEFT, sheetIndex));
			}
		} else {
			if (leftItem != null) {
				list.add(new SheetItem(leftItem, SheetLayout.LEFT, sheetIndex));
			}
			if (rightItem != null) {
				list.add(new SheetItem(rightItem, SheetLayout.RIGHT, sheetIndex));
			}
		}
		return sheetIndex + 1;
	}
}
