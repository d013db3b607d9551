/*
 * Wraps a key in a page that has no clickable map and places it as a centered sheet that reports
 * itself blank. Both its location and its Cfi's value come from that key.
 */
package jp.welvimex.android.chogazo.core;

class BlankSheetItem extends SheetItem {

	BlankSheetItem(String key, int index) {
		super(new BlankPageItem(key), SheetLayout.CENTER, index);
	}

	@Override
	boolean isBlankSheet() {
		return true;
	}

	private static class BlankPageItem implements PageItem {

		private final String mKey;
		private final Cfi mCfi;

		BlankPageItem(String key) {
			mKey = key;
			// The anonymous Cfi calls getLocation on each get, so it follows the page's location
			// instead of holding its own copy.
			mCfi = new SimpleCfi() {
				@Override
				public String get() {
					return BlankPageItem.this.getLocation();
				}
			};
		}

		@Override
		public String getLocation() {
			return getKey();
		}

		@Override
		public Cfi getCfi() {
			return mCfi;
		}

		@Override
		public String getKey() {
			return mKey;
		}

		@Override
		public ClickableMap getClickableMap() {
			return null;
		}
	}
}
