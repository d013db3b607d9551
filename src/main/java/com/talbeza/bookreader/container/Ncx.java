package com.talbeza.bookreader.container;

import android.net.Uri;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Entities of TOC document of EPUB 2.0 publications.
 */
final class Ncx {

  /**
   * Comparator of NavPoint.
   */
  public static final Comparator<NcxNavPoint> PLAY_ORDER_COMPARATOR = new Comparator<NcxNavPoint>() {

    @Override
    public int compare(NcxNavPoint lhs, NcxNavPoint rhs) {
      // Ascending play order. Items with equal play orders keep their list order because
      // Arrays.sort on objects is stable.
      return lhs.mPlayOrder - rhs.mPlayOrder;
    }
  };

  /**
   * A list of navPoints.
   */
  public final List<NcxNavPoint> navPoints;

  /**
   * Initialize instance of Ncx
   *
   * @param navPoints a list of {@link NcxNavPoint}s.
   */
  Ncx(List<NcxNavPoint> navPoints) {
    this.navPoints = navPoints;
  }

  /**
   * Return sorted NavPoints
   *
   * @return sorted NavPoints
   */
  public NcxNavPoint[] getSortedNavPoints() {
    // Sorts a copy; the navPoints list itself keeps its order.
    NcxNavPoint[] sortedNavPoints = new NcxNavPoint[navPoints.size()];
    sortedNavPoints = navPoints.toArray(sortedNavPoints);
    Arrays.sort(sortedNavPoints, PLAY_ORDER_COMPARATOR);
    return sortedNavPoints;
  }

  /**
   * Entity of {@code navLabel} element of an NCX document.
   */
  public static class NavLabel {

    /**
     * Language code of the label.
     */
    public final String lang;

    /**
     * Text of the label.
     */
    public final String text;

    NavLabel(String lang, String text) {
      this.lang = lang;
      this.text = text;
    }
  }

  /**
   * Entity of {@code navPoint} elements of NCX documents.
   */
  public static class NcxNavPoint extends EpubPublicationImpl.NavigationItemImpl implements NavPoint {

    private final int mPlayOrder;

    NcxNavPoint(int nestLevel, int playOrder, List<NavLabel> navLabels, URI uri) {
      // The caption comes from the first label only. NCX points never carry types and are never
      // hidden.
      super(getCaption(navLabels), uri, nestLevel, null, false);
      mPlayOrder = playOrder;
    }

    @Override
    public Uri getUri() {
      return super.getUri();
    }

    @Override
    public int getPlayOrder() {
      return mPlayOrder;
    }

    @Override
    public String getDefaultLabel() {
      return getCaption();
    }

    private static String getCaption(List<NavLabel> navLabels) {
      if (navLabels.isEmpty()) {
        return "";
      }
      // Uses the same whitespace collapsing as NavigationItemBuilder.create. Labels after the
      // first, such as other languages, are ignored.
      return navLabels.get(0).text.replaceAll("((\\n|\\s)+)", " ").trim();
    }
  }
}
