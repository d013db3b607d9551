/*
 * Scrolls one drum row's thumbnails sideways by shifting every panel's center x through moveAllX.
 * Touch input feeds setDrag and startFlick. update is then called each frame to apply pending drag
 * with rubber-band damping past either end, decay a flick, or spring the row back after an
 * overshoot. The first panel's bound is its half width. The last panel's bound is the safe width
 * minus its half width and _bookStartX. Drag and flick totals kept since touch down let
 * isSendScrollAnalytics decide whether a gesture counts as a scroll.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.List;

public class CyDrumRowScroll {
private final CyNodeContext mContext;
  //コンテンツページ
  private List<CyDrumThumbnail> _panelList;

  /**
   * Extra inset taken off the last panel's right bound.
   */
  private float _bookStartX;

  //変数
  private boolean _dragMove;

  //スクロール力
  private float _dragLength;    // 移動量
  /**
   * Flick velocity per update call; 0 means no flick is running.
   */
  private double _panelVecX;     // 移動速度
  /**
   * Overshoot recorded at the previous spring step; nonzero while moveSpring is pulling the row
   * back.
   */
  private float _springBefore;  // スプリング前(移動量)
  /**
   * Flick and spring movement since touch down.
   */
  private float _vecMoveLength;
  /**
   * Drag movement since touch down.
   */
  private float _dragAllLength;

  //定数
  private static final float CYDRUMROW_SPRING_RATE = 0.35f;   // スプリング


  // ======================================================================
  // コンストラクタ
  public CyDrumRowScroll(CyNodeContext context, List<CyDrumThumbnail> panelList) {
    mContext = context;
    _panelList = panelList;

    //移動量
    _dragLength = 0.0f;
  }
  public void setPanelList(List<CyDrumThumbnail> panelList) {
    _panelList = panelList;
  }

  /**
   * Each call moves the row a quarter of the way toward putting the first panel at its half-width
   * home: an offset of 10 moves 2.5 and leaves 7.5. Once a step would be under 0.25 it snaps the
   * rest and returns true.
   */
  public boolean resetMove() {
    // コンテンツページリセット
    CyDrumThumbnail panel = _panelList.get(0);

    double m0 = (double) (panel._widthHalfOffset) - panel._centerX;
    double m1 = m0 - (m0 * 0.75);
    _panelVecX = m1;

    boolean isDifference = (m1 >= 0.0 && m1 < 0.25) ||
      (m1 <= 0.0 && m1 > -0.25);
    if (isDifference) {
      _panelVecX = m0;
      _vecMoveLength += m0;

      //コンテンツを設置
      moveAllX(m0);
      return true;
    } else {
      _vecMoveLength += m1;

      //コンテンツを設置
      moveAllX(m1);
      return false;
    }
  }
  public void changeThmHeight(float bookStartX) {
    _bookStartX = bookStartX;
  }

  /**
   * Returns CYDRUMROW_UPDATE when panels moved, else 0. In drag mode the pending drag is applied
   * and cleared. Otherwise a flick decays by 0.965 per call, for example 10 to 9.65, and stops
   * below 0.25, with moveSpring run after each step. With no flick, the spring runs only when
   * isSpringMove is set.
   */
  public byte update(boolean isSpringMove) {
    byte result = 0;

    //ドラッグ移動
    if (_dragMove) {
      if (_dragLength != 0.0f) {
        result = CyDrumConfig.CYDRUMROW_UPDATE;

        float fixDrag = getFixDragLength();
        moveAllX(fixDrag);
        _dragLength = 0.0f;
      }
    } else {
      //フリック
      if (_panelVecX != 0.0) {
        result = CyDrumConfig.CYDRUMROW_UPDATE;

        double vecX = _panelVecX;
        vecX *= 0.965F;
        _panelVecX = vecX;
        _vecMoveLength += vecX;
        if ((vecX >= 0.0 && vecX < 0.25) ||
          (vecX <= 0.0 && vecX > -0.25)) {
          _panelVecX = 0.0;
          _dragMove = false;
          _dragLength = 0.0f;
        } else {
          moveAllX(vecX);
        }

        moveSpring();
      } else {
        //スプリング移動
        if (isSpringMove) {
          if (moveSpring()) {
            result = CyDrumConfig.CYDRUMROW_UPDATE;
          }
        }
      }
    }

    return result;
  }
  /**
   * Only the part of a drag beyond the bound moves at 0.35 speed. With the first panel at 40, a
   * bound of 50 and a drag of +20, the result is 50 + 10 * 0.35 - 40 = 13.5. A drag that starts
   * already past the bound is scaled whole.
   */
  private float getFixDragLength() {
    double dragLength = _dragLength;
    if (dragLength > 0) {
      CyDrumThumbnail panel = _panelList.get(0);
      float width = panel._widthHalfOffset;
      double limit = width;
      if (panel._centerX < limit) {
        if ((panel._centerX + dragLength) >= limit) {
          dragLength = (limit + (panel._centerX + dragLength - limit)
            * CYDRUMROW_SPRING_RATE) - panel._centerX;
        }
      }
      else {
        dragLength *= CYDRUMROW_SPRING_RATE;
      }
    } else {
      // Non-positive drags check the last panel against the right bound.
      CyDrumThumbnail panel = _panelList.get(_panelList.size() - 1);
      float width = mContext.mDeviceInfo._safeWidth - panel._widthHalfOffset - _bookStartX;
      double limit = width;
      if (panel._centerX > limit) {
        if ((panel._centerX + dragLength) < limit) {
          dragLength = (limit + (panel._centerX + dragLength - limit)
            *CYDRUMROW_SPRING_RATE) - panel._centerX;
        }
      }
      else {
        dragLength *= CYDRUMROW_SPRING_RATE;
      }
    }

    return (float) dragLength;
  }

  /**
   * The 26 and 105 ranges scale with _screenScale. The drag total alone counts only when isSelect
   * is false; the flick total alone, or drag plus flick, must pass 105.
   */
  public boolean isSendScrollAnalytics(boolean isSelect) {
    boolean result = false;

    float scale = mContext.mDeviceInfo._screenScale;
    float dragAll = _dragAllLength;
    final float cycloneAnalysisScrollDragRange = 26F;
    final float cycloneAnalysisScrollVecMoveRange = 105F;

    float dragRange = cycloneAnalysisScrollDragRange * scale;
    if (!isSelect && ( (dragAll > 0.0f && dragAll > dragRange) ||
      (dragAll < 0.0f && dragAll < -dragRange) )) {
      result = true;
    } else {
      float move = _vecMoveLength, moveRange = cycloneAnalysisScrollVecMoveRange * scale;
      if ((move > 0.0f && move > moveRange) ||
        (move < 0.0f && move < -moveRange)) {
        result = true;
      } else {
        float moveLength = move + dragAll;
        if ((moveLength > 0.0f && moveLength > moveRange) ||
          (moveLength < 0.0f && moveLength < -moveRange)) {
          result = true;
        }
      }
    }

    return result;
  }

  /**
   * Touch down starts a new gesture by clearing the totals; touch up drops any drag not yet
   * applied.
   */
  public void touch(CyTouch touch) {
    if (touch._type == CyTouch.CYTOUCH_UP) {
      _dragLength = 0.0f;
    } else if (touch._type == CyTouch.CYTOUCH_DOWN) {
      _vecMoveLength = 0.0f;
      _dragAllLength = 0.0f;
    }
  }
  /**
   * Drag, flick and spring state are cleared first, so a call with isFlick false just stops the
   * row. Speeds within 9 scaled units are dropped. A flick toward an end already at or past its
   * bound is cancelled.
   */
  public void startFlick(float vx, boolean isFlick) {
    resetMoveStatus();

    int size = _panelList.size();
    if (size > 0 && isFlick) {
      vx = checkStopFlick(vx);

      _panelVecX = vx;
      if (_panelVecX > 0.0f) {
        CyDrumThumbnail panel  = _panelList.get(0);
        if (panel._widthHalfOffset <= panel._centerX) {
          _panelVecX = 0.0;
        }
      } else if (_panelVecX < 0.0f) {
        CyDrumThumbnail panel = _panelList.get(size - 1);
        if (mContext.mDeviceInfo._safeWidth - panel._widthHalfOffset - _bookStartX >=
          panel._centerX) {
          _panelVecX = 0.0;
        }
      }
    }
  }
  private float checkStopFlick(float vx){
    // 小さすぎるフリック速度は無視する
    float scale = mContext.mDeviceInfo._screenScale;

    if (vx > 0.0f && vx <= 9.0f * scale) {
      vx = 0.0f;
    } else if (vx < 0.0f && vx >= -9.0f * scale) {
      vx = 0.0f;
    }

    return vx;
  }
  /**
   * True when the flick is zero or strictly within ±borderline scaled units.
   */
  private boolean isStopXFlick(float borderline) {
    borderline *= mContext.mDeviceInfo._screenScale;
    return _panelVecX == 0.0 ||
      (_panelVecX > 0.0 && _panelVecX < borderline) ||
      (_panelVecX < 0.0 && _panelVecX > -borderline);
  }

  /**
   * Returns true while the row is past a bound and being pulled back; it also ends any flick. The
   * first step only records the overshoot. Each later step in the same direction leaves 0.85 of
   * the overshoot, and the row snaps home once that falls to 0.25.
   */
  public boolean moveSpring() {
    boolean result = false;

    int size = _panelList.size();
    if (size != 0) {
      CyDrumThumbnail first = _panelList.get(0);
      double basePosition = (double) first._widthHalfOffset;
      double basePositionLimit;
      double m0 = first._centerX - basePosition;
      if (m0 > 0.0) {
        basePositionLimit = first._centerX;
      } else if (m0 < 0.0) {
        CyDrumThumbnail last = _panelList.get(_panelList.size() - 1);
        float width = mContext.mDeviceInfo._safeWidth - last._widthHalfOffset - _bookStartX;
        double widthLimit = width;
        // Where the last panel would sit with the first one at home; capping to it pulls a row
        // narrower than the space back to the left home instead.
        double maxWidth = (last._centerX - first._centerX) + basePosition;   //移動前の暫定の"全体スクロールサイズ"
        if (widthLimit > maxWidth) {
          widthLimit = maxWidth;
        }
        basePosition = widthLimit;
        m0 = last._centerX - basePosition;
        if (m0 < 0.0) {
          basePositionLimit = last._centerX;
        } else {
          // The first panel is left of home but the last still reaches its bound, so this is
          // normal scrolling and no spring is needed.
          m0 = 0.0;
          basePositionLimit = 0.0;
        }
      } else {
        basePosition = 0.0;
        basePositionLimit = 0.0;
      }

      if (m0 == 0.0) {
        _springBefore = 0.0f;
      } else {
        if ((_springBefore > 0.0f && m0 > 0.0) ||
          (_springBefore < 0.0f && m0 < 0.0)) {
          double spring = m0 * (0.85f);
          double m3;
          if ((_springBefore > 0.0f && spring <= 0.25) ||
            (_springBefore < 0.0f && spring >= -0.25)) {
            moveAllX(basePosition - basePositionLimit);
            _springBefore = (float) 0.0;
            m3 = spring;
          } else {
            double m2 = basePosition - basePositionLimit + spring;
            moveAllX(m2);

            m3 = _springBefore - spring;
            _springBefore = (float) (spring);
          }

          // m3 changes the flick total only when its sign is opposite to the total, and the total
          // is clamped so it stops at zero.
          if (_vecMoveLength > 0.0f && m3 < 0.0) {
            _vecMoveLength += m3;
            if (_vecMoveLength < 0.0f) {
              _vecMoveLength = 0.0f;
            }
          } else if (_vecMoveLength < 0.0f && m3 > 0.0) {
            _vecMoveLength += m3;
            if (_vecMoveLength > 0.0f) {
              _vecMoveLength = 0.0f;
            }
          }
        } else {
          // First step of an overshoot: record it, restart the flick total and move nothing yet.
          _springBefore = (float) (m0);
          _vecMoveLength = 0.0f;
        }

        _panelVecX = 0.0;
        result = true;
      }
    }

    return result;
  }

  /**
   * With the spring history cleared, the next moveSpring treats any overshoot as a new one.
   */
  public void onRefreshScreen() {
    //リフレッシュが入ったら、スプリング開始位置を最低にする
    _springBefore = 0.0f;
    _dragLength = 0.0f;
  }
  /**
   * Drags add up until update applies them, and drag mode makes update skip the flick and spring.
   */
  public void setDrag(float mx) {
    _dragLength += mx;
    _dragAllLength += mx;

    _dragMove = true;
  }

  /**
   * Unlike resetMoveStatus, this leaves drag mode and the gesture totals untouched.
   */
  public void resetScroll() {
    _dragLength = 0.0f;
    _panelVecX = 0.0;
    _springBefore = 0.0f;
  }

  public void stopDrag() {
    _dragMove = false;
    _dragLength = 0.0f;
  }

  public void resetMoveStatus() {
    stopDrag();
    _panelVecX = 0.0;
    _springBefore = 0.0f;
    _vecMoveLength = 0.0f;
    _dragAllLength = 0.0f;
  }
  /**
   * True once the flick speed is within ±1.5, zero included.
   */
  public boolean isEndScroll() {
    boolean result = false;

    final float border = 1.5f;
    double vecX = _panelVecX;
    if ((vecX >= 0.0 && border >= vecX) ||
      (vecX <= 0.0 && -border <= vecX)) {
      result = true;
    }

    return result;
  }
  /**
   * True when the flick is within ±border or a spring is in progress.
   */
  public boolean canNextRequest(float border) {
    return (
      _panelVecX == 0.0 ||
        (_panelVecX >= 0.0 && border >= _panelVecX) ||
        (_panelVecX <= 0.0 && -border <= _panelVecX) ||
        _springBefore != 0.0f
        );
  }

  /**
   * Every panel shifts by the same amount, so their spacing is kept.
   */
  public void moveAllX(double mx) {
    int size = _panelList.size();
    for (int i = 0; i < size; ++i) {
      CyDrumThumbnail panel = _panelList.get(i);

      panel.addCenterX(mx);
    }
  }
  /**
   * Lays panels edge to edge around the given one without moving it. Rightward, each center is the
   * previous right edge plus its half width; leftward, each is the previous left edge minus its
   * half width. Starting at _index and _index - 2 treats _index as one past the panel's list
   * position.
   */
  public void resetXWithThumbnail(CyDrumThumbnail thumbnail) {
    CyDrumThumbnail prev = thumbnail;

    //タイトルより右
    int size = _panelList.size();
    for (int i = thumbnail._index; i < size; ++i) {
      CyDrumThumbnail curt = _panelList.get(i);

      curt.setCenterX(prev.getRight() + curt._widthHalfOffset);
      prev = curt;
    }

    //タイトルより左
    prev = thumbnail;
    for (int i = thumbnail._index - 2; i >= 0; --i) {
      CyDrumThumbnail curt = _panelList.get(i);

      curt.setCenterX(prev.getLeft() - curt._widthHalfOffset);
      prev = curt;
    }
  }

  public boolean isStopXFlick(){
    // The borderline is 10 scaled units.
    float scale = 10.0f;
    return isStopXFlick(scale);
  }
}
