package jp.welvimex.android.chogazo.core;

public class BlankPageData {
	
	public final String id;
	
	/**
	 * Page index after which the blank page goes; -1 and -2 are special markers.
	 */
	public final int afterPage;

	public BlankPageData(String id, int afterPage) {
		this.id = id;
		this.afterPage = afterPage;
	}
	
	// -1 marks a blank page placed before the first page
	boolean isBeginPage() {
		return afterPage == -1;
	}
	
	// -2 marks a blank page placed after the last page
	boolean isEndPage() {
		return afterPage == -2;
	}
}
