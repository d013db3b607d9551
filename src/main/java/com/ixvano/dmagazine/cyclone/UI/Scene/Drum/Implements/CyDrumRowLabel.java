/*
 * Builds and draws the header label of one drum row: a title on the left, and a gray see-more text
 * with a "＞" arrow anchored at the right edge of the safe area. onRefreshScreen must run before
 * drawing or hit testing, because it rebuilds the text textures, positions the sprites and records
 * the body height that isListButtonCollision uses. Pressing the right-hand text dims it through
 * fadeAnimation. customSelect acts only when the tag supplies its own see-more title. onFinal
 * hands the three text textures back to the loader.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.top.TopViewRelation;

public class CyDrumRowLabel {
private final CyNodeContext mContext;
  //表示データ
  private CyTag _tag;
  /**
   * Set by onRefreshScreen when the tag has a non-empty see-more title; it picks the shown text
   * and gates customSelect.
   */
  public boolean _isNewMagazine;

  //データ
  private float _bodyH;

  //フォントスプライト
  private CySprite _textSprite;
  /**
   * Gradient drawn over the right end of a title too wide for its space; null whenever the title
   * fits.
   */
  CyPrimitive _textTransparent;
  private CySprite _changeTextSprite;   //雑誌切り替え
  private CySprite _arrowTextSprite;

  /**
   * True while the see-more text is pressed; fadeAnimation halves its color and alpha while this
   * is set.
   */
  private boolean _isTouchChangeText;

  /**
   * Starts with no overlay and full opacity; the sprites get textures only once onRefreshScreen
   * loads them.
   */
  public CyDrumRowLabel(CyNodeContext context, CyTag tag) {
    mContext = context;
    _tag = tag;
    _textSprite = new CySprite();
    _textSprite.setBlack();
    _textTransparent = null;
    _changeTextSprite = new CySprite();
    _arrowTextSprite = new CySprite();
    _isTouchChangeText = false;

    //通常状態
    fadeAnimation(1.0f);
  }

  public void setAlpha(byte a) {
    _textSprite.setAlpha(a);
    _arrowTextSprite.setAlpha(a);
    _changeTextSprite.setAlpha(a);
  }

  /**
   * Each loader call is given the sprite's current texture to release and replace. The see-more
   * text and arrow are laid out before the title because the title's allowed width is measured
   * from the see-more text's left edge.
   */
  public void onRefreshScreen(final CyNodeContext context, CyDrumColumnPosition position, CyTag tag) {
    final CyDeviceInfo deviceInfo = context.mDeviceInfo;
    final CyLayoutStatus layoutStatus = context.mLayoutStatus;

    float safeWidth = deviceInfo._safeWidth;
    float landscapeWidth = deviceInfo._landscapeWidth;

    float layoutScale = layoutStatus.getLayoutScale();
    int lineW = layoutStatus._greenLineWidth;
    // Height inside the top and bottom lines: a label height of 40 with a line width of 2 gives a
    // body of 36.
    _bodyH = position._labelHeight - (float) (lineW * 2);

    _textSprite.resetVertex();
    _changeTextSprite.resetVertex();
    _arrowTextSprite.resetVertex();

    //サイズ
    float metrics = layoutStatus.getLayoutScale();

    //Textテクスチャ作成
    final CyTextureLoaderForApplication loader = context.mTextureLoader;
    CyTextStatus textStatus;
    CyTextStatus moreStatus;
    // Landscape sizes the fonts from the label height (0.5 and 0.428 of it); portrait uses 14 and
    // 12 scaled by the layout scale.
    if (deviceInfo._landscape) {
      textStatus = new CyTextStatus(position._labelHeight * 0.5f);
      moreStatus = new CyTextStatus(position._labelHeight * 0.428f);
    } else {
      textStatus = new CyTextStatus(14.0f * metrics);
      moreStatus = new CyTextStatus(12.0f * metrics);
    }
    String seeMore = _tag.getSeeMoreTitle();
    String moreText;
    _isNewMagazine = !CyString.isNullOrEmpty(seeMore);
    if (_isNewMagazine) {
      moreText = seeMore;
    } else {
      moreText = "もっと見る";
    }
    final CyTexture t0 = loader.loadTextureFromTextWithRelease(
      moreText,
      moreStatus,
      (int) landscapeWidth,
      _changeTextSprite.getTexture()
    );
    _changeTextSprite.changeTextureWithUV(t0);
    _changeTextSprite.setSize(t0._width, t0._height);

    final CyTexture t1 = loader.loadTextureFromTextWithRelease(
      "＞",
      textStatus,
      (int) landscapeWidth,
      _arrowTextSprite.getTexture()
    );
    _arrowTextSprite.changeTextureWithUV(t1);
    _arrowTextSprite.setSize(t1._width, t1._height);

    // The arrow's height is the reference line height for vertically centering all three sprites.
    float textHeight = t1._height;

    //位置
    float margin = position.getThmSize(true) * 0.07727272f;
    float py;
    if (deviceInfo._landscape) {
      py = (position._labelHeight - textHeight) * 0.5f;
    } else {
      py = (position._labelHeight - textHeight) * 0.55f;
    }
    // The arrow sits 15 scaled units in from the right safe edge, and the see-more text sits 2
    // units left of the arrow.
    float px = safeWidth - (_arrowTextSprite._w + layoutScale * 15.0f);
    _arrowTextSprite.setPosition(px, py + (textHeight - _arrowTextSprite._h) * 0.5f);
    _changeTextSprite.setPosition(px - (_changeTextSprite._w + layoutScale * 2.0f), py + (textHeight - _changeTextSprite._h) * 0.5f);

    //タイトル
    String name = tag.getNameNotNull();
    // Truncating to int and then adding 1 keeps the measured width from coming out smaller than
    // the text.
    int textWidth = (int) textStatus.getTextWidth(name) + 1;
    int maxWidth = (int) landscapeWidth;
    // Room for the title: from the left margin to 3 scaled units short of the see-more text.
    int cw = (int) (_changeTextSprite._x - margin - 3.0f * layoutScale);
    // A title wider than cw is rendered clipped to cw and gets the fade overlay; otherwise it may
    // use the full landscape width and the overlay is dropped.
    if (textWidth > cw) {
      if (_textTransparent == null) {
        _textTransparent = new CyPrimitive();
        // Two vertices get alpha 0 and two get -1, which is 0xFF as a byte, so the overlay blends
        // from clear to opaque.
        _textTransparent.setAlphaBlendOne(0, (byte) 0);
        _textTransparent.setAlphaBlendOne(1, (byte) 0);
        _textTransparent.setAlphaBlendOne(2, (byte) -1);
        _textTransparent.setAlphaBlendOne(3, (byte) -1);
      } else {
        _textTransparent.resetVertex();
      }
      maxWidth = cw;
    } else {
      _textTransparent = null;
    }

    //作成
    final CyTexture tex = loader.loadTextureFromTextWithRelease(
      name, textStatus, maxWidth, _textSprite.getTexture()
    );
    _textSprite.changeTextureWithUV(tex);
    _textSprite.setRect(margin, py, tex._width, textStatus.getTextHeight());

    if (_textTransparent != null) {
      // The overlay is 1.3 text heights wide and ends one unit past the clipped title's right
      // edge; a height of 20 gives a width of 26.
      float width = textHeight * 1.3f;
      _textTransparent.setRect(margin + tex._width - width + 1.0f, py, width, textHeight);
    }
  }

  public void drawText(CyGraphicSystem g) {
    // One blend type serves all sprites; the overlay is drawn last so it covers the end of the
    // title.
    g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
    g.draw(_textSprite);
    g.draw(_changeTextSprite);
    g.draw(_arrowTextSprite);

    if(_textTransparent != null){
      g.draw(_textTransparent);
    }
  }

  /**
   * x and y are compared in the same space the sprites are positioned in. The box spans from 4
   * scaled units left of the see-more text to the right safe edge, and from 8 units above the body
   * to 8 units below it.
   */
  public boolean isListButtonCollision(float x, float y) {
   float scale = mContext.mLayoutStatus.getLayoutScale();

    return (
      x > _changeTextSprite._x - 4.0f * scale &&
      x < mContext.mDeviceInfo._safeWidth &&
      y > -8.0f * scale &&
      y < _bodyH + 8.0f * scale
    );
  }

  public void selectText(CySceneStatus status) {
    _isTouchChangeText = true;
    // Reapplies the current scene fade so the pressed dimming shows at once.
    fadeAnimation(status.getFadeRate());
  }
  public void cancelTouch(CySceneStatus status) {
    _isTouchChangeText = false;
    fadeAnimation(status.getFadeRate());
  }

  /**
   * Returns true when the tag has its own see-more, opening its target only if one is set; false
   * means nothing was done here.
   */
  public boolean customSelect(FragmentActivity activity) {
    if (_isNewMagazine) {
      String target = _tag.getSeeMoreTarget();
      if (target != null) {
        TopViewRelation.actionCustomURL(target, activity);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Title alpha follows rate directly. The see-more text and arrow use gray 136 and alpha 255
   * scaled by rate, halved while pressed, so at rate 1 a pressed button gets gray 68 and alpha
   * 127.
   */
  public void fadeAnimation(float rate) {
    _textSprite.setAlpha((byte) (255.0f * rate));
    float rate0 = rate;
    if (_isTouchChangeText) {
      rate0 *= 0.5f;
    }
    _changeTextSprite.setColor(
      (byte) (136.0f * rate0),
      (byte) (136.0f * rate0),
      (byte) (136.0f * rate0),
      (byte) (255.0f * rate0)
    );
    _arrowTextSprite.setColor(
      (byte) (136.0f * rate0),
      (byte) (136.0f * rate0),
      (byte) (136.0f * rate0),
      (byte) (255.0f * rate0)
    );
  }

  /**
   * Releases the textures of the title, see-more and arrow sprites through the shared loader.
   */
  public void onFinal() {
    mContext.mTextureLoader.releaseTexture(_textSprite.getTexture());

    mContext.mTextureLoader.releaseTexture(_changeTextSprite.getTexture());

    mContext.mTextureLoader.releaseTexture(_arrowTextSprite.getTexture());
  }
}
