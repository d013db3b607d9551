/*
 * Turns a JSON array of navigation lists into EpubNavigationList objects by walking two levels:
 * parse visits each list object, calls parseItem for every entry under "items", then reads that
 * list's "types". One list builder and one item builder are reused for all lists and items, and
 * each is reset with initialize() before use, so calls on one instance must not overlap. Optional
 * fields fall back to defaults through the parse* helpers: a null string, 0, false or an empty
 * array.
 */
package com.talbeza.bookreader.container;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In general - JSON describe tree-structure, where each node can contain list of attributes and list of subnodes.
 * In account of the fact that we have in SDK class NavigationBuilder - there is no need to build tree,
 * so JSON structure with two levels can be read directly.
 * 
 * Expected JSON structure:<br>
 * <pre>
 * "nav-lists"
 *     [
 *         {
 *             "types": [ type ]   # not necessary
 *             "items"
 *                       [
 *                           "href":""       # must have
 *                           "label":""      # must have
 *                           "nest":""       # not necessary
 *                           "type":[array]  # not necessary
 *                           "hidden":""     # not necessary
 *                       ]
 *         }
 *     ]
 * </pre>
*/
class JsonNavigationParser {
	/**
	 * Key names are matched exactly and case-sensitively by the lookups below.
	 */
	public static final String NAV_KEY_NAME    = "nav-lists";
	public static final String TYPES_KEY_NAME  = "types";
	public static final String ITEMS_KEY_NAME  = "items";
	public static final String HREF_KEY_NAME   = "href";
	public static final String LABEL_KEY_NAME  = "label";
	public static final String NEST_KEY_NAME   = "nest";
	public static final String TYPE_KEY_NAME   = "type";
	public static final String HIDDEN_KEY_NAME = "hidden";
	
	/**
	 * The builders are shared state across every list and item. Results accumulate in
	 * mResultLists, so calling parse twice on one instance returns the lists from both calls in
	 * the same list.
	 */
	private final NavigationBuilder.NavigationListBuilder mListBuilder;
	private final NavigationBuilder.NavigationItemBuilder mItemBuilder;
	private final List<EpubNavigationList> mResultLists;
		
	public JsonNavigationParser() {
		mListBuilder = new NavigationBuilder.NavigationListBuilder();
		mItemBuilder = new NavigationBuilder.NavigationItemBuilder();
		mResultLists = new ArrayList<>();
	}
	
	/**
	 * Returns null when getString throws JSONException, for example when the key is absent.
	 * parseItem relies on that null to skip setting the URI.
	 */
	private String parseString(JSONObject parentItem, String key) {
		String stringValue = null;
		try {stringValue = parentItem.getString(key);} catch (JSONException e) { }
		return stringValue;
	}
	
	/**
	 * An absent or unreadable "nest" gives nest level 0.
	 */
	private int parseInteger(JSONObject parentItem, String key) {
		int intValue = 0;
		try {intValue = parentItem.getInt(key);} catch (JSONException e) { }
		return intValue;
	}
	/**
	 * An absent or unreadable "hidden" leaves the item visible (false).
	 */
	private boolean parseBoolean(JSONObject parentItem, String key) {
		boolean boolValue = false;
		try {boolValue = parentItem.getBoolean(key);} catch (JSONException e) { }
		return boolValue;
	}
	
	/**
	 * Returns an empty array, never null, when the key is missing. The catch is outside the loop,
	 * so if a JSONException stops reading partway, the strings read before it are kept.
	 */
	private String[] parseStringArray(JSONObject parentItem, String key) {
		String stringValue;
		ArrayList<String> stringArrayList = new ArrayList<String>();
		try {
			JSONArray jsonArray = parentItem.getJSONArray(key);
			for(int i=0; i < jsonArray.length(); i++) {
				stringValue = jsonArray.getString(i);
				stringArrayList.add(stringValue);
			}
		} catch (JSONException e) { }
		String[] stringArray = new String[stringArrayList.size()];
		stringArrayList.toArray(stringArray);
		return stringArray;
	}
	
	/**
	 * Reads all five fields first, then resets the shared item builder and fills it. href is set
	 * only when present. A present but malformed href makes URI.create throw
	 * IllegalArgumentException, which is not a JSONException and so passes out through parse.
	 * label may be null and is passed to appendCaption as it is.
	 */
	public EpubNavigationItem parseItem(JSONObject item) {
		String href      = parseString(item, HREF_KEY_NAME);
		String label     = parseString(item, LABEL_KEY_NAME);
		int nestLevel    = parseInteger(item, NEST_KEY_NAME);
		String[] types   = parseStringArray(item, TYPE_KEY_NAME);
		boolean isHidden = parseBoolean(item, HIDDEN_KEY_NAME);
		
		mItemBuilder.initialize();
		if (href != null)
			mItemBuilder.setUri(URI.create(href));
		mItemBuilder.appendCaption(label);
		mItemBuilder.setNestLevel(nestLevel);		
		mItemBuilder.setTypes(types);
		mItemBuilder.setHidden(isHidden);
		return mItemBuilder.create();
	}
		

	/**
	 *  main JSON parse procedure
	 */
	public List<? extends EpubNavigationList> parse(JSONArray navListElement) {
		// A JSONException from getJSONObject or from a missing "items" array ends the whole loop.
		// Lists finished before it stay in the result, the list being built is dropped, and later
		// lists are skipped. Example: with three lists where the second lacks "items", only the
		// first is returned.
		try {
			int numberOfElements = navListElement.length();
			for (int i=0; i<numberOfElements; i++) {
				mListBuilder.initialize();
				JSONObject listElement = navListElement.getJSONObject(i);
				JSONArray items = listElement.getJSONArray(ITEMS_KEY_NAME);
				int numberOfItems = items.length();
				for (int j=0; j<numberOfItems; j++) {
					JSONObject item = items.getJSONObject(j);
					EpubNavigationItem navItem = parseItem(item);
					mListBuilder.addItem(navItem);
				} //  "items"
				
				// A list's types are read after its items. A missing "types" gives an empty array.
				String[] listTypes = parseStringArray(listElement, TYPES_KEY_NAME);
				mListBuilder.setTypes(listTypes);				
				mResultLists.add(mListBuilder.create());
			}  //  "nav-lists"
		} catch (JSONException e) {
		}
		return mResultLists;
	}
	
}
