/*
 * Inflates or wraps the cy_fragment_explan_ticket_dialog layout, whose root is a ScrollView, and
 * exposes typed references to twenty-three required children: text views, image views, a button,
 * an image button and plain views. inflate builds the tree and passes its root to bind. bind first
 * casts the root, then resolves each child by id in a fixed order, building the binding only when
 * all are found. Otherwise it throws a NullPointerException naming the first id that was not
 * found. No child is optional, so removing any of these views from the layout makes every bind
 * call fail.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class CyFragmentExplanTicketDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * bind assigns the same cast root to this field and to rootView, so both name one ScrollView.
   */
  @NonNull
  public final ScrollView cyExplanTicketView;

  /**
   * This is declared as plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View cyExplanticketBottom;

  /**
   * The lookup result is cast to the declared type at the call site. A view of another class under
   * this id therefore throws ClassCastException in bind rather than a missing-id error.
   */
  @NonNull
  public final ImageButton cyExplanticketClose;

  @NonNull
  public final Button cyExplanticketCloseWhite;

  @NonNull
  public final ImageView cyExplanticketFirsticon;

  @NonNull
  public final View cyExplanticketFrame;

  @NonNull
  public final TextView cyExplanticketInframeText1;

  @NonNull
  public final TextView cyExplanticketInframeText1Blankforsetposition;

  @NonNull
  public final TextView cyExplanticketInframeText2;

  @NonNull
  public final TextView cyExplanticketInframeTitle;

  @NonNull
  public final ImageView cyExplanticketLeftimage;

  @NonNull
  public final TextView cyExplanticketLeftimageText1;

  @NonNull
  public final TextView cyExplanticketLeftimageText2;

  @NonNull
  public final ImageView cyExplanticketRightimage;

  @NonNull
  public final TextView cyExplanticketRightimageText1;

  @NonNull
  public final TextView cyExplanticketRightimageText2;

  @NonNull
  public final TextView cyExplanticketTextBlock1;

  @NonNull
  public final TextView cyExplanticketTextBlock21;

  @NonNull
  public final TextView cyExplanticketTextBlock22Blank;

  @NonNull
  public final TextView cyExplanticketTextBlock23;

  @NonNull
  public final TextView cyExplanticketTextBlock23Left;

  @NonNull
  public final View cyExplanticketTextUnderline;

  @NonNull
  public final TextView cyExplanticketTitle1;

  @NonNull
  public final View cyExplanticketWidthcheckback;

  /**
   * This constructor is called only from bind, which passes the arguments in the same order as the
   * fields. Reordering parameters without updating that call would silently swap views of equal
   * type, such as the many TextView arguments.
   */
  private CyFragmentExplanTicketDialogBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView cyExplanTicketView, @NonNull View cyExplanticketBottom,
      @NonNull ImageButton cyExplanticketClose, @NonNull Button cyExplanticketCloseWhite,
      @NonNull ImageView cyExplanticketFirsticon, @NonNull View cyExplanticketFrame,
      @NonNull TextView cyExplanticketInframeText1,
      @NonNull TextView cyExplanticketInframeText1Blankforsetposition,
      @NonNull TextView cyExplanticketInframeText2, @NonNull TextView cyExplanticketInframeTitle,
      @NonNull ImageView cyExplanticketLeftimage, @NonNull TextView cyExplanticketLeftimageText1,
      @NonNull TextView cyExplanticketLeftimageText2,
      @NonNull ImageView cyExplanticketRightimage,
      @NonNull TextView cyExplanticketRightimageText1,
      @NonNull TextView cyExplanticketRightimageText2,
      @NonNull TextView cyExplanticketTextBlock1, @NonNull TextView cyExplanticketTextBlock21,
      @NonNull TextView cyExplanticketTextBlock22Blank,
      @NonNull TextView cyExplanticketTextBlock23,
      @NonNull TextView cyExplanticketTextBlock23Left,
      @NonNull View cyExplanticketTextUnderline, @NonNull TextView cyExplanticketTitle1,
      @NonNull View cyExplanticketWidthcheckback) {
    this.rootView = rootView;
    this.cyExplanTicketView = cyExplanTicketView;
    this.cyExplanticketBottom = cyExplanticketBottom;
    this.cyExplanticketClose = cyExplanticketClose;
    this.cyExplanticketCloseWhite = cyExplanticketCloseWhite;
    this.cyExplanticketFirsticon = cyExplanticketFirsticon;
    this.cyExplanticketFrame = cyExplanticketFrame;
    this.cyExplanticketInframeText1 = cyExplanticketInframeText1;
    this.cyExplanticketInframeText1Blankforsetposition = cyExplanticketInframeText1Blankforsetposition;
    this.cyExplanticketInframeText2 = cyExplanticketInframeText2;
    this.cyExplanticketInframeTitle = cyExplanticketInframeTitle;
    this.cyExplanticketLeftimage = cyExplanticketLeftimage;
    this.cyExplanticketLeftimageText1 = cyExplanticketLeftimageText1;
    this.cyExplanticketLeftimageText2 = cyExplanticketLeftimageText2;
    this.cyExplanticketRightimage = cyExplanticketRightimage;
    this.cyExplanticketRightimageText1 = cyExplanticketRightimageText1;
    this.cyExplanticketRightimageText2 = cyExplanticketRightimageText2;
    this.cyExplanticketTextBlock1 = cyExplanticketTextBlock1;
    this.cyExplanticketTextBlock21 = cyExplanticketTextBlock21;
    this.cyExplanticketTextBlock22Blank = cyExplanticketTextBlock22Blank;
    this.cyExplanticketTextBlock23 = cyExplanticketTextBlock23;
    this.cyExplanticketTextBlock23Left = cyExplanticketTextBlock23Left;
    this.cyExplanticketTextUnderline = cyExplanticketTextUnderline;
    this.cyExplanticketTitle1 = cyExplanticketTitle1;
    this.cyExplanticketWidthcheckback = cyExplanticketWidthcheckback;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The return type is narrowed to ScrollView, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static CyFragmentExplanTicketDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params and attaches it nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CyFragmentExplanTicketDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so that inflate returns the layout root itself, and attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.cy_fragment_explan_ticket_dialog, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CyFragmentExplanTicketDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup. A root that is not a ScrollView throws ClassCastException
      // before any id is checked, instead of the missing-id exception.
      ScrollView cyExplanTicketView = (ScrollView) rootView;

      // findChildViewById searches beneath the root rather than matching the root itself, which is
      // why the root is taken by cast above.
      id = R.id.cy_explanticket_bottom;
      View cyExplanticketBottom = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketBottom == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_close;
      ImageButton cyExplanticketClose = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketClose == null) {
        break missingId;
      }

      // This is typed as Button, while the previous id is typed as ImageButton. Each lookup's cast
      // must match the class the layout declares for that id.
      id = R.id.cy_explanticket_close_white;
      Button cyExplanticketCloseWhite = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketCloseWhite == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_firsticon;
      ImageView cyExplanticketFirsticon = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketFirsticon == null) {
        break missingId;
      }

      // This is another plain View, like bottom, underline and widthcheckback, so its concrete
      // class is not constrained.
      id = R.id.cy_explanticket_frame;
      View cyExplanticketFrame = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketFrame == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_inframe_text_1;
      TextView cyExplanticketInframeText1 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketInframeText1 == null) {
        break missingId;
      }

      // Like all ids here, this one is required. If it is absent while inframe_text_1 is present,
      // the exception names this id and the later lookups are skipped.
      id = R.id.cy_explanticket_inframe_text_1_blankforsetposition;
      TextView cyExplanticketInframeText1Blankforsetposition = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketInframeText1Blankforsetposition == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_inframe_text_2;
      TextView cyExplanticketInframeText2 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketInframeText2 == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_inframe_title;
      TextView cyExplanticketInframeTitle = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketInframeTitle == null) {
        break missingId;
      }

      // The left image and its two texts are checked before the right-hand group. If views from
      // both groups are missing, the left one is the one reported.
      id = R.id.cy_explanticket_leftimage;
      ImageView cyExplanticketLeftimage = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketLeftimage == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_leftimage_text_1;
      TextView cyExplanticketLeftimageText1 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketLeftimageText1 == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_leftimage_text_2;
      TextView cyExplanticketLeftimageText2 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketLeftimageText2 == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_rightimage;
      ImageView cyExplanticketRightimage = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketRightimage == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_rightimage_text_1;
      TextView cyExplanticketRightimageText1 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketRightimageText1 == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_rightimage_text_2;
      TextView cyExplanticketRightimageText2 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketRightimageText2 == null) {
        break missingId;
      }

      // From here the text blocks are resolved in the order block_1, block2_1, block2_2_blank,
      // block2_3, block2_3_left.
      id = R.id.cy_explanticket_text_block_1;
      TextView cyExplanticketTextBlock1 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketTextBlock1 == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_text_block2_1;
      TextView cyExplanticketTextBlock21 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketTextBlock21 == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_text_block2_2_blank;
      TextView cyExplanticketTextBlock22Blank = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketTextBlock22Blank == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_text_block2_3;
      TextView cyExplanticketTextBlock23 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketTextBlock23 == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_text_block2_3_left;
      TextView cyExplanticketTextBlock23Left = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketTextBlock23Left == null) {
        break missingId;
      }

      // Plain View type, so any view class under this id is accepted.
      id = R.id.cy_explanticket_text_underline;
      View cyExplanticketTextUnderline = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketTextUnderline == null) {
        break missingId;
      }

      id = R.id.cy_explanticket_title1;
      TextView cyExplanticketTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketTitle1 == null) {
        break missingId;
      }

      // This is the last lookup. Passing it means all twenty-three child ids resolved and the
      // binding can be built.
      id = R.id.cy_explanticket_widthcheckback;
      View cyExplanticketWidthcheckback = ViewBindings.findChildViewById(rootView, id);
      if (cyExplanticketWidthcheckback == null) {
        break missingId;
      }

      // rootView is cast again here, although cyExplanTicketView already holds the same cast
      // object. The two fields therefore match.
      return new CyFragmentExplanTicketDialogBinding((ScrollView) rootView, cyExplanTicketView,
          cyExplanticketBottom, cyExplanticketClose, cyExplanticketCloseWhite,
          cyExplanticketFirsticon, cyExplanticketFrame, cyExplanticketInframeText1,
          cyExplanticketInframeText1Blankforsetposition, cyExplanticketInframeText2,
          cyExplanticketInframeTitle, cyExplanticketLeftimage, cyExplanticketLeftimageText1,
          cyExplanticketLeftimageText2, cyExplanticketRightimage, cyExplanticketRightimageText1,
          cyExplanticketRightimageText2, cyExplanticketTextBlock1, cyExplanticketTextBlock21,
          cyExplanticketTextBlock22Blank, cyExplanticketTextBlock23, cyExplanticketTextBlock23Left,
          cyExplanticketTextUnderline, cyExplanticketTitle1, cyExplanticketWidthcheckback);
    }
    // getResourceName turns the numeric id into its resource name, so the message identifies the
    // view that failed, for example cy_explanticket_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
