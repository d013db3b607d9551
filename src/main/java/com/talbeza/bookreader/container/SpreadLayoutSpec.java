/*
 * Bundles the layout and spread settings that decide how pages are shown and paired, combining
 * Sony-style layout attributes with EPUB rendition properties. Nested enums turn attribute strings
 * into constants through exact, case-sensitive matches, with null or unknown text giving a
 * fallback constant, and several turn constants back into property strings. The constructor stores
 * its nine values into final fields without checks, so any of them may be null. equals and
 * hashCode read eight of them, leaving out the global rendition layout, and DEFAULT supplies a
 * reflowable, auto-spread baseline.
 */
package com.talbeza.bookreader.container;

import java.io.Serializable;

/**
 * <p>このクラスは、{@code sony:layout}（NavXML、*.mlx）、{@code rendition:spread}属性（OPF, *.xhtml, *.opf）の
 * 値の集合である一つの見開き仕様（specification）を表す。</p>
 */
public final class SpreadLayoutSpec implements Serializable {

    /**
     * Standard EPUBが定めた Rendition属性値。
     */
    public enum PageSide {

        /**
         * DEFAULT means no side is assigned; toStandardEpubProperty maps it, like CENTER, to
         * page-spread-center.
         */
        DEFAULT /* grouping */,
        LEFT    /* rend:page-spread-left */,
        RIGHT   /* rend:page-spread-right */,
        CENTER  /* rend:page-spread-center */,
        ;

        public static String toStandardEpubProperty(PageSide pageSide) {
            // pageSide must be non-null, since switching on a null enum throws
            // NullPointerException.
            switch (pageSide) {
                case LEFT:   return "page-spread-left";
                case RIGHT:  return "page-spread-right";
                case CENTER:
                default:     return "page-spread-center";
            }
        }

    }

    /**
     * Standard EPUBが定めた Rendition属性値。
     */
    public enum RenditionLayout {

        UNDEFINED /* unknown */,
        REFLOWABLE /* rend:reflowable */,
        PREPAGINATED /* rend:pre-paginated */,
        ;

        public static RenditionLayout convert(String renditionLayout) {
            if (renditionLayout != null) {
                // contentEquals is exact and case-sensitive: "reflowable" gives REFLOWABLE, but
                // "Reflowable", " reflowable" or null give UNDEFINED.
                if ("reflowable".contentEquals(renditionLayout)) {
                    return REFLOWABLE;
                } else if ("pre-paginated".contentEquals(renditionLayout)) {
                    return PREPAGINATED;
                }
            }
            return UNDEFINED;
        }

        public static String toStandardEpubProperty(RenditionLayout layout) {
            // layout must be non-null, since switching on a null enum throws NullPointerException.
            switch (layout) {
                case REFLOWABLE:
                    return "reflowable";
                case PREPAGINATED:
                    return "pre-paginated";
                // UNDEFINED becomes the empty string, which convert maps back to UNDEFINED, so
                // every constant survives a round trip through text.
                case UNDEFINED:
                default:
                    return "";
            }
        }

    }

    /**
     * Standard EPUBが定めた Rendition属性値。
     */
    public enum RenditionSpread {

        UNDEFINED /* unknown */,
        NONE /* rend:none */,
        PORTRAIT /* rend:portrait */,
        LANDSCAPE /* rend:landscape */,
        BOTH /* rend:both */,
        AUTO /* rend:auto */
        ;

        /**
         * Each of the five spread keywords maps to its constant; other text, including the empty
         * string and different case, gives UNDEFINED.
         */
        public static RenditionSpread convert(String renditionSpread)
        {
            if (renditionSpread != null) {
                if ("none".contentEquals(renditionSpread)) {
                    return NONE;
                } else if ("portrait".contentEquals(renditionSpread)) {
                    return PORTRAIT;
                } else if ("landscape".contentEquals(renditionSpread)) {
                    return LANDSCAPE;
                } else if ("both".contentEquals(renditionSpread)) {
                    return BOTH;
                } else if ("auto".contentEquals(renditionSpread)) {
                    return AUTO;
                }
            }
            return UNDEFINED;
        }

        public static String toStandardEpubProperty(RenditionSpread spread) {
            // spread must be non-null, since switching on a null enum throws NullPointerException.
            switch (spread) {
                case NONE:
                    return "none";
                case PORTRAIT:
                    return "portrait";
                case LANDSCAPE:
                    return "landscape";
                case BOTH:
                    return "both";
                case AUTO:
                    return "auto";
                // As with RenditionLayout, the empty string for UNDEFINED converts back to
                // UNDEFINED, so conversion in both directions is lossless.
                case UNDEFINED:
                default:
                    return "";
            }
        }

    }

    /**
     * Standard EPUBが定めた Rendition属性値。
     */
    public enum AccessScroll {

        UNDEFINED /* unknown */,
        NONE /* rend:none */,
        HORIZONTAL /* rend:horizontal */,
        VERTICAL /* rend:vertical */,
        BOTH /* rend:both */,
        ;

        /**
         * The four scroll keywords map to their constants and anything else, including null, to
         * UNDEFINED; there is no conversion back to text.
         */
        public static AccessScroll convert(String scroll) {
            if (scroll != null) {
                if ("none".contentEquals(scroll)) {
                    return NONE;
                } else if ("horizontal".contentEquals(scroll)) {
                    return HORIZONTAL;
                } else if ("vertical".contentEquals(scroll)) {
                    return VERTICAL;
                } else if ("both".contentEquals(scroll)) {
                    return BOTH;
                }
            }
            return UNDEFINED;
        }

    }

    /**
     * Standard EPUBが定めた Rendition属性値。
     */
    public enum AccessOrientation {

      UNDEFINED /* unknown */,
      BOTH /* rend:both */,
      LANDSCAPE /* rend:landscape */,
      PORTRAIT /* rend:portrait */,
      ;

      /**
       * Matches landscape, portrait and both exactly; null or any other text yields UNDEFINED.
       */
      public static AccessOrientation convert(String accessOrientation)  {
          if (accessOrientation != null) {
              if ("landscape".contentEquals(accessOrientation)) {
                  return LANDSCAPE;
              } else if ("portrait".contentEquals(accessOrientation)) {
                  return PORTRAIT;
              } else if ("both".contentEquals(accessOrientation)) {
                  return BOTH;
              }
          }
          return UNDEFINED;
      }

    }

    /**
     * old-epub(いわゆる*.mlx) のsony:layoutの値
     */
    public enum PageSpread {

      AUTO,
      FULL,
      DOUBLE,
      ;

      /**
       * There is no unknown constant here: null and any text other than "full" or "double" fall
       * back to AUTO.
       */
      public static PageSpread convertSonyLayout(String sonyLayout) {
          if (sonyLayout != null) {
              if ("full".contentEquals(sonyLayout)) {
                  return FULL;
              } else if ("double".contentEquals(sonyLayout)) {
                  return DOUBLE;
              }
          }
          return AUTO;
      }

    }

    /**
     * 端末のデバイス向き, {@code sony:orientation}属性値
     */
    public enum DeviceOrientation {

      /**
       * Constants are declared in a different order than in AccessOrientation, so same-named
       * constants of the two enums have different ordinal values.
       */
      LANDSCAPE,
      PORTRAIT,
      BOTH,
      UNDEFINED,
      ;

      public static DeviceOrientation convert(String deviceOrientation) {
          if (deviceOrientation != null) {
              if ("portrait".contentEquals(deviceOrientation)) {
                  return PORTRAIT;
              } else if ("landscape".contentEquals(deviceOrientation)) {
                  return LANDSCAPE;
              } else if ("both".contentEquals(deviceOrientation)) {
                  return BOTH;
              }
          }
          return UNDEFINED;
      }

      // global rendition:orientation プロパティ値
      public static String toStandardEpubProperty(DeviceOrientation orientation) {
          // Returns the empty string for UNDEFINED; a null argument throws NullPointerException in
          // the switch.
          switch (orientation) {
              case LANDSCAPE: return "landscape";
              case PORTRAIT: return "portrait";
              case BOTH: return "both";
              default: return "";
          }
      }
    }

    private static final long serialVersionUID = -180390187370701986L;

    /**
     * Baseline spec: automatic Sony layout, no assigned page side, both orientations, no viewport,
     * reflowable with automatic spread, no scroll, both access orientations and an undefined
     * global layout.
     */
    public static final SpreadLayoutSpec DEFAULT = new SpreadLayoutSpec(
            PageSpread.AUTO,
            PageSide.DEFAULT,
            DeviceOrientation.BOTH,
            null,
            RenditionLayout.REFLOWABLE,
            RenditionSpread.AUTO,
            AccessScroll.NONE,
            AccessOrientation.BOTH,
            RenditionLayout.UNDEFINED);

    private final PageSpread mPageSpread;
    private final PageSide mPageSide; /* grouping */
    private final DeviceOrientation mDeviceOrientation;
    /**
     * May be null, as in DEFAULT; equals and hashCode treat null as a value of its own.
     */
    private final ViewportProperties mViewportProperties;
    private final RenditionLayout mRenditionLayout;
    private final RenditionSpread mRenditionSpread;
    private final AccessScroll mAccessScroll;
    private final AccessOrientation mAccessOrientation;
    private final RenditionLayout mGlobalRenditionLayout;

    /**
     * @param sonyLayout sony:layout属性値
     * @param pageSide Section属性値
     * @param sonyOrientation sony:orientation属性値
     * @param renditionLayout rendition:layout属性値
     * @param renditionSpread rendition:spread属性値
     * @param globalRenditionLayout &lt;meta property="rendition:layout"&gt;属性値
     */
    public SpreadLayoutSpec(final PageSpread sonyLayout, final PageSide pageSide, final DeviceOrientation sonyOrientation, final ViewportProperties viewport, final RenditionLayout renditionLayout, final RenditionSpread renditionSpread, final AccessScroll accessScroll, final AccessOrientation accessOrientation, final RenditionLayout globalRenditionLayout) {
        mPageSpread = sonyLayout;
        mPageSide = pageSide;
        mDeviceOrientation = sonyOrientation;
        mViewportProperties = viewport;
        mRenditionLayout = renditionLayout;
        mRenditionSpread = renditionSpread;
        mAccessScroll = accessScroll;
        mAccessOrientation = accessOrientation;
        mGlobalRenditionLayout = globalRenditionLayout;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpreadLayoutSpec)) {
            return false;
        }
        final SpreadLayoutSpec spec = (SpreadLayoutSpec)o;
        // Enum fields are compared by reference, which is exact because each constant is a single
        // instance; the viewport uses its own equals, with null matching only null.
        // mGlobalRenditionLayout is not compared, so specs that differ only there are equal.
        return mPageSpread == spec.mPageSpread
            && mPageSide == spec.mPageSide
            && mDeviceOrientation == spec.mDeviceOrientation
            && mRenditionLayout == spec.mRenditionLayout
            && mRenditionSpread == spec.mRenditionSpread
            && mAccessScroll == spec.mAccessScroll
            && mAccessOrientation == spec.mAccessOrientation
            && ((mViewportProperties == null)
                ? spec.mViewportProperties == null
                : mViewportProperties.equals(spec.mViewportProperties))
        ;
    }

    @Override
    public int hashCode() {
        // Each non-null field is XORed into the running value, which is then multiplied by 7
        // before the next field; a null field leaves the value unchanged but is still multiplied,
        // and the last field gets no multiply. For example, if every field but mAccessOrientation
        // is null, hash stays 0 through the seven multiplies and the result is just that field's
        // hashCode.
        int hash = 0;
        hash = ((mPageSpread != null) ? hash ^ mPageSpread.hashCode() : hash) * 7;
        hash = ((mPageSide != null) ? hash ^ mPageSide.hashCode() : hash) * 7;
        hash = ((mDeviceOrientation != null) ? hash ^ mDeviceOrientation.hashCode() : hash) * 7;
        hash = ((mViewportProperties != null) ? hash ^ mViewportProperties.hashCode() : hash) * 7;
        hash = ((mRenditionLayout != null) ? hash ^ mRenditionLayout.hashCode() : hash) * 7;
        hash = ((mRenditionSpread != null) ? hash ^ mRenditionSpread.hashCode() : hash) * 7;
        hash = ((mAccessScroll != null) ? hash ^ mAccessScroll.hashCode() : hash) * 7;
        return (mAccessOrientation != null) ? hash ^ mAccessOrientation.hashCode() : hash;
    }

    public PageSpread getPageSpread() {
        return mPageSpread;
    }

    public PageSide getPageSide() {
        return mPageSide;
    }

    public DeviceOrientation getDeviceOrientation() {
        return mDeviceOrientation;
    }

    public ViewportProperties getViewportProperties() {
        return mViewportProperties;
    }

    public RenditionLayout getRenditionLayout() {
        return mRenditionLayout;
    }

    public RenditionSpread getRenditionSpread() {
        return mRenditionSpread;
    }

    public AccessScroll getAccessScroll() {
        return mAccessScroll;
    }

    public AccessOrientation getAccessOrientation() {
        return mAccessOrientation;
    }

    public RenditionLayout getGlobalRenditionLayout() {
        return mGlobalRenditionLayout;
    }

}
