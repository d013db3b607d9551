/*
 * Collects the parts of one navigation list or one navigation item piece by piece while a document
 * is read, then turns them into result objects with create. Both builders are reused: initialize
 * clears every field so one instance can build the next list or item.
 */
package com.talbeza.bookreader.container;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settable intermediate class to build instances of {@link EpubNavigationItem}/
 * {@link EpubNavigationList} for further customizations.
 */
class NavigationBuilder {

  /**
   * Settable intermediate class to build instances of {@link EpubNavigationItem}
   * for further customizations.
   */
  protected static final class NavigationItemBuilder {

    private final StringBuilder mCaption = new StringBuilder();
    private int mNestLevel = 0;
    private URI mUri = null;
    private List<String> mTypes = null;
    private boolean mIsHidden = false;

    /**
     * Rejects negative levels with IllegalArgumentException; 0 is the top level and the value
     * after initialize.
     */
    public void setNestLevel(int nestLevel) {
      if (nestLevel < 0) {
        throw new IllegalArgumentException();
      }
      mNestLevel = nestLevel;
    }

    /**
     * A null array leaves types unset (null); otherwise the list is a fixed-size view over the
     * given array.
     */
    public void setTypes(String... types) {
      mTypes = (types == null) ? (null) : (Arrays.asList(types));
    }

    public void setUri(URI uri) {
      mUri = uri;
    }

    public boolean isUriSet() {
      return (mUri != null);
    }

    public void appendCaption(CharSequence text) {
      mCaption.append(text);
    }

    public void appendCaption(char[] ch, int start, int length) {
      mCaption.append(ch, start, length);
    }

    public void setHidden(boolean isHidden) {
      mIsHidden = isHidden;
    }

    public void initialize() {
      mCaption.setLength(0);
      setUri(null);
      setNestLevel(0);
      mTypes = null;
      mIsHidden = false;
    }

    public EpubNavigationItem create() {
      // Every run of whitespace, newlines included, becomes one space before trimming, so "
      // Chapter\n   1 " gives "Chapter 1".
      String caption = mCaption.toString().replaceAll("((\\n|\\s)+)", " ").trim();
      return new EpubPublicationImpl.NavigationItemImpl(caption, mUri, mNestLevel, mTypes, mIsHidden);
    }
  }

  /**
   * Settable intermediate class to build instances of {@link EpubNavigationList}
   * for further customizations.
   */
  protected static final class NavigationListBuilder {

    private final StringBuilder mHeading = new StringBuilder();
    private final List<EpubNavigationItem> mItems = new ArrayList<EpubNavigationItem>();
    private List<String> mTypes = null;

    public void initialize() {
      mHeading.setLength(0);
      mItems.clear();
      mTypes = null;
    }

    public void setTypes(String... types) {
      mTypes = (types == null) ? (null) : (Arrays.asList(types));
    }

    public void appendHeadingText(CharSequence text) {
      mHeading.append(text);
    }

    public void appendHeadingText(char[] ch, int start, int length) {
      mHeading.append(ch, start, length);
    }

    public void addItem(EpubNavigationItem item) {
      mItems.add(item);
    }

    public EpubNavigationList create() {
      // A heading that never received text becomes null rather than empty; otherwise only the ends
      // are trimmed, so line breaks inside stay: "\nPart\nTwo" gives "Part\nTwo".
      String heading = (mHeading.length() == 0) ? (null) : (mHeading.toString().trim());
      return new EpubPublicationImpl.EpubNavigationListImpl(heading, mItems, mTypes);
    }

  }
}
