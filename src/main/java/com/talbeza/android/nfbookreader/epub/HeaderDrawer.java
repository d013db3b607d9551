package com.talbeza.android.nfbookreader.epub;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

import com.talbeza.android.nfbookreader.ResultCallback;
import com.talbeza.android.nfbookreader.concurrent.SuccessCallback;
import com.talbeza.android.nfbookreader.rendering.PhysicalPageSide;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;

import java.util.concurrent.CountDownLatch;

/**
 * A class for drawing the header of one EPUB page.
 */
final class HeaderDrawer {
  /**
   * Arguments in order: background as six hex digits, font size in px, line height in px,
   * text-align, escaped header text.
   */
  private static final String HEADER_FORMAT = "<!DOCTYPE html><meta charset='UTF-8'><title></title>" +
      "<style>*{margin:0 1px;border:none;padding:0;background:#%06X;font-size:%dpx;line-height:%dpx;text-align:%s}</style>" +
      "<p id='-acs-header'>%s";

  /** The pagination type used to request the title. */
  public PaginationType paginationType;
  /** The page number, or Integer.MIN_VALUE if there is none. */
  public int pageNo;
  /** The side of the page this HeaderDrawer draws the header on. */
  public PhysicalPageSide side;
  /** The layout of the current chapter, which specifies the position and size of the header. */
  public ChapterLayout layout;
  /** The controller to be used to render the header content. */
  public RenderingController renderingController;

  /** The canvas to draw this header on. */
  public Canvas canvas;

  /** The background color of the header. */
  public int bgColor;

  // Other member variables
  private Rect bounds;  // the bounds of the header in canvas coordinate
  /**
   * finish() restores to this count, undoing the clip and translate done in prepare().
   */
  private int canvasSave;  // the saved Canvas state count (returned by Canvas.save())
  private int fontSize;

  /**
   * Counted down exactly once by finish(), either when start() skips drawing or after the header
   * render callback.
   */
  protected final CountDownLatch mDoneSignal = new CountDownLatch(1);

  /** Draws the header on this.canvas.  Completion is signalled through await(). */
  public void start() {
    // Saved before prepare(), because prepare() may clip the canvas and still return false.
    canvasSave = canvas.save();
    if (prepare()) {
      RenderingParameter parameter = layout.getRenderingParameter();
      fontSize = parameter.headerTextSize;
      renderingController.requestTitle(parameter, paginationType, new ResultCallback<String>() {
        @Override
        public void receiveResult(String title) {
          renderHeaderDocument(title);
        }
      });
    } else {
      finish();
    }
  }

  /** Checks the preconditions for drawing.  Returns true if the drawing operation can proceed. */
  private boolean prepare() {
    // A right page of a synthetic spread shows only its page number. computeHeaderText() relies on
    // this exclusion.
    if (layout.isSyntheticSpread() && side == PhysicalPageSide.RIGHT &&
        pageNo == Integer.MIN_VALUE) {
      return false;  // no need to draw anything
    }
    bounds = layout.getHeaderBounds();
    if (bounds == null) {
      return false;  // no need to draw anything
    }
    if (!canvas.clipRect(bounds)) {
      // The header is entirely clipped out.
      return false;
    }
    // Moves the header's top-left to (0, 0), where the rendered header document is drawn.
    canvas.translate(bounds.left, bounds.top);
    return true;
  }

  private void renderHeaderDocument(String title) {
    String documentUri = computeHeaderRenderingUri((title != null) ? title: "");
    int targetWidth  = bounds.width();
    int targetHeight = bounds.height();
    RenderingParameter parameter = new RenderingParameter(
        RenderingParameter.RendererType.WEBVIEW,
        documentUri,
        null,
        targetWidth,
        targetHeight,
        false,
        100,
        BookEPUB.FontFace.SERIF,
        layout.getRenderingParameter().fontSet,
        "sans-serif",
        layout.getRenderingParameter().userStyleSheetLocation,
        fontSize,
        false,
        false
    );
    PaginationType paginationType = PaginationType.NONE;
    ListenableFuture<RenderingController.RendererState> stateFuture =
        renderingController.requestLockedState(parameter, paginationType);
    Futures.addCallback(stateFuture, new SuccessCallback<RenderingController.RendererState>() {
      @Override
      public void onSuccess(final RenderingController.RendererState state) {
        // With a null state nothing is drawn, but finish() still runs so await() returns.
        if (state != null) {
          state.draw(null, canvas, false, false);
          state.release();
        }
        finish();
      }
    }, RenderingController.getWebViewThreadExecutor());
  }

  private String computeHeaderRenderingUri(String title) {
    String headerText = computeHeaderText(title);
    String headerUri = convertToDataUri(headerText);
    return headerUri;
  }

  private String computeHeaderText(String title) {
    String pageNoString;
    switch (side) {
      case LEFT:
      case SPREAD:
        // Two non-breaking spaces separate number and title. For example, 12 and "Intro" give "12
        // Intro".
        pageNoString = (pageNo != Integer.MIN_VALUE) ? (pageNo + "\u00A0\u00A0") : "";
        return pageNoString + title;
      case RIGHT:
        if (layout.isSyntheticSpread()) {
          if (pageNo == Integer.MIN_VALUE) {
            throw new AssertionError();  // excluded by prepare()
          }
          pageNoString = Integer.toString(pageNo);
          return pageNoString;
        } else {
          pageNoString = (pageNo != Integer.MIN_VALUE) ? ("\u00A0\u00A0" + pageNo) : "";
          return title + pageNoString;
        }
      default:
        throw new AssertionError();
    }
  }

  private String convertToDataUri(String headerText) {
    String textAlign = (side == PhysicalPageSide.RIGHT) ? "right" : "left";
    int fs = fontSize;
    // A negative size means derive it from the header height. For example, a 40px header gets a
    // 20px font with a 40px line height.
    if(fontSize < 0) {
      fs = bounds.height() / 2;  // default: half the header height
    }
    final String header = String.format(HEADER_FORMAT,
        bgColor & 0xFFFFFF, fs, bounds.height(), textAlign, headerText.replaceAll("&", "&amp;").replaceAll("<", "&lt;"));
    // NO_WRAP keeps the base64 on one line, as the data URI needs.
    return "data:text/html;charset=UTF-8;base64," + Base64.encodeToString(header.getBytes(), Base64.NO_WRAP);
  }

  private void finish() {
    canvas.restoreToCount(canvasSave);
    mDoneSignal.countDown();
  }

  public void await() throws InterruptedException {
    mDoneSignal.await();
  }
}
