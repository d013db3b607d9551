/*
 * A header button that draws an icon followed by a point value held in a CydPointNumber, with
 * pixel positions derived from measured font metrics. The constructor and refreshAll compute the
 * scale, measure hyphen, digit, cap-height and label widths into fields, and then call create(),
 * which places the icon and the number glyphs from those fields. updatedAccount maps an account
 * info map to a clamped total or to the fixed values 10000000 or 11000000, and returns true only
 * when the shown value changes. getPX and getFrameAreaWidth reuse the same metrics, so refreshAll
 * must have run before layout queries.
 */
package com.ixvano.dmagazine.cyclone.UI.Header.Magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CydAccountHolder;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Header.Implements.CydPointNumber;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.Map;

public class CydPointSimpleButton extends CyButton {
	/**
	 * All layout constants are unscaled units that are multiplied by getScale() where they are
	 * used.
	 */
	private final static float CYDPOINT_COMKMAWIDTH = 5;
	private final static float CYDPOINT_LEFTOFFSET = 2;
	private final static float CYDPOINT_RIGHTOFFSET = 2;
	private final static float CYDPOINT_ICONSIZE = 20;
	private final static float CYDPOINT_ICONRIGHTOFFSET = 7;
	private final static float CYDPOINT_PORTSIZE = 29;
	private final static float CYDPOINT_PORTSIZE_OLD = 37;

	private final CyApplicationViewInteractor _appViewInteractor;
	private CydPointNumber _number;

	private CyTextStatusParameter mTextStatusParameter;
	private float mNmberWidthWithOffset;
	private int mMinusHyphenOffset;

	private float mPTextureHeight;
	private float mNumberTopSize;
	private float mNumberCapHeight;
	private float mHyphenFix;
	private float mNumberTextureHeight;
	private float mWordWidth;
	private float mHyphenWidth;
	private CySprite mIconSprite;

	/**
	 * Recomputed by calcScale in the constructor and on every refreshAll call.
	 */
	private float mScale = 0;// 現在のスケール

	public CydPointSimpleButton(CyNodeContext nodeContext, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor,
			float elementsBaseScale) {
		super(nodeContext, appViewController);

		mScale = calcScale(mContext, elementsBaseScale);
		_appViewInteractor = appViewInteractor;
		_number = new CydPointNumber(mContext, getScale(), true);
		mIconSprite = new CySprite(mContext.loadTextureFromPathWithScale("dpointicon"));

		// A value is set before refreshAll so that create() has a defined number to lay out.
		_number.setNumberInt(11000000);

		refreshAll(elementsBaseScale);
	}

	public void refreshAll(float elementsBaseScale) {
		mScale = calcScale(mContext, elementsBaseScale);
		final float scale = getScale();
		_number.setScale(scale);
		mTextStatusParameter = new CyTextStatusParameter(CyTextStatusParameter.CY_FONTNAME_DEFAULT);
		final CyTextStatus ptextStatus_0 = new CyTextStatus(_number.getNumberSize(), mTextStatusParameter);
		final CyTextStatus ptextStatus = new CyTextStatus(_number.getPSize(), mTextStatusParameter);

		ptextStatus_0.setCalcData("-");
		// Measured while the text data is "-" and before the reset below; this is the distance
		// from the ascender top to half the cap height, used to center the type 0 glyph row.
		mHyphenFix = -ptextStatus_0.ascender + ptextStatus_0.capHeight * 0.5f;
		ptextStatus_0.setCalcData();
		ptextStatus.setCalcData();

		final float numberTopSize = ptextStatus_0.ascender - ptextStatus_0.capHeight;
		final float numberCapHeight = ptextStatus_0.capHeight;

		mPTextureHeight = ptextStatus.getTextHeight();

		mNumberTopSize = numberTopSize;
		mNumberCapHeight = numberCapHeight;
		mNumberTextureHeight = ptextStatus_0.getTextHeight();

		mHyphenWidth = ptextStatus_0.getTextWidth("-");
		// Example: at scale 2 with hyphen width 2, 2 + 4 + 1 = 7, which is below floor(5*2)-1 = 9,
		// so the offset becomes 9.
		mMinusHyphenOffset = (int)mHyphenWidth + (int)(2 * scale) + 1;
		if (mMinusHyphenOffset < (int)Math.floor(CYDPOINT_COMKMAWIDTH * scale) - 1) {
			mMinusHyphenOffset = (int)Math.floor(CYDPOINT_COMKMAWIDTH * scale) - 1;
		}
		// Digit advance is the width of "9" plus max(1, scale); for example, scale 1.5 and a width
		// of 8 gives 9.5.
		mNmberWidthWithOffset = (scale < 1.0f ? 1.0f : scale) + ptextStatus_0.getTextWidth("9");
		final CyTextStatus ptextStatus_3 = new CyTextStatus(_number.getWordSize(), mTextStatusParameter);
		final float wordWidth = ptextStatus_3.getTextWidth("ご利用可能ポイント");
		mWordWidth = wordWidth;

		mIconSprite.setSize((int)(CYDPOINT_ICONSIZE * scale), (int)(CYDPOINT_ICONSIZE * scale));

		// create() depends on every metric computed above, so it must come last.
		create();
	}

	/**
	 * A null map leaves isHome false. Result "00000" enables the value path. Result "51000" clears
	 * isHome. Any other result, or a missing result key, keeps isHome true with the value left at
	 * 10000000.
	 */
	public boolean updatedAccount(CydAccountHolder accountHolder) {
		final Map<String, String> result = accountHolder.getInfo();
		boolean getResult = false;
		boolean isHome = false;
		if (result != null) {
			isHome = true;
			final String resultParameter = result.get("result");
			if (resultParameter != null) {
				if (resultParameter.equals("00000")) {
					getResult = true;
					isHome = false;
				}
				else if (resultParameter.equals("51000")) {
					isHome = false;
				}
			}
		}

		// 値設定用
		int dpointNumber = 10000000;

		// dpointNumber starts at 10000000 and stays there unless a total is computed below.
		if (getResult) {
			String templeParameter = result.get("dpoint_disp_flg");
			if (templeParameter != null) {
				// After "00000", only this flag decides isHome; if the flag is absent, isHome
				// stays false and the value later becomes 11000000.
				isHome = templeParameter.equals("1");
			}
			boolean isHome2 = false;
			templeParameter = result.get("point_member_div");
			if (templeParameter != null) {
				isHome2 = templeParameter.equals("1");
			}
			if (isHome2) {

				final String dpoint = result.get("available_dpoint");
				final String dpointTotalLimit = result.get("total_limit_dpoint");

				if (dpoint != null && dpointTotalLimit != null) {
					// A non-numeric string makes parseInt throw NumberFormatException out of this
					// method.
					int dpoint_int = Integer.parseInt(dpoint);
					int dpointTotalLimint_int = Integer.parseInt(dpointTotalLimit);

					// 数値をチェックして調整する
					if (dpoint_int > 0 && dpointTotalLimint_int > 0) {
						// Each value is clamped to ±999999 only when both share a sign. With mixed
						// signs, such as 5 and -3, they are left as is and only the sum is
						// clamped.
						if (dpoint_int > 999999) {
							dpoint_int = 999999;
						}
						if (dpointTotalLimint_int > 999999) {
							dpointTotalLimint_int = 999999;
						}
					}
					else if (dpoint_int < 0 && dpointTotalLimint_int < 0) {
						if (dpoint_int < -999999) {
							dpoint_int = -999999;
						}

						if (dpointTotalLimint_int < -999999) {
							dpointTotalLimint_int = -999999;
						}
					}

					// The sum cannot overflow: same-sign operands are already within ±999999, and
					// opposite-sign operands shrink toward zero. Example: 999999 + 200 = 1000199,
					// which is clamped to 999999.
					int totalDpoint = dpoint_int + dpointTotalLimint_int;
					if (totalDpoint > 999999) {
						totalDpoint = 999999;
					}
					else if (totalDpoint < -999999) {
						totalDpoint = -999999;
					}
					else {
						// 何もしない
					}
					dpointNumber = totalDpoint;
				}
			}
		}

		// Any path that ends with isHome false overrides a computed total with 11000000.
		if (!isHome) {
			dpointNumber = 11000000;
		}

		// Repeated updates with the same value return false and do not touch the number.
		if (_number.getNumberInt() != dpointNumber) {
			_number.setNumberInt(dpointNumber);
			return true;
		}

		return false;
	}

	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

		// アイコン
		graphicSystem.draw(mIconSprite);

		// Dポイント数字
		_number.draw(graphicSystem);
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();

		// Vertex data is rebuilt after the base refresh so the sprites follow the new screen
		// state.
		mIconSprite.resetVertex();
		_number.resetVertex();
	}

	@Override
	public boolean onEvent(int eventType, Object body) {
		switch (eventType) {
		case CyUIConfig.CyEventEndWebView:
			// Clears the selection set in touchUp; the event is always forwarded to super.
			if (isSelected()) {
				setIsSelected(false);
			}
			break;
		default:
			break;
		}

		return super.onEvent(eventType, body);
	}

	/**
	 * Type 3 replaces the digits with the label text placed after the icon. Other types build the
	 * digit glyphs and position the point sprite, and then the icon and rows are placed
	 * vertically.
	 */
	public void create() {
		final float scale = getScale();

		// ステータスの設定
		if (_number.getType() == 3) {
			_number.releaseText();
			_number.set("ご利用可能ポイント", new CyTextStatus(_number.getWordSize(), mTextStatusParameter));
			_number.setX(0, getIconEndXWithOffset());
		}
		else {
			_number.setMultipleInt(mTextStatusParameter);
			_number.setPColorWithAlpha((byte)0xff);
			_number.getPSprite().setX(getPX());
			setDPointX(_number);
		}

		// アイコンのX,Y
		mIconSprite.setX(CYDPOINT_LEFTOFFSET * scale);
		// The icon is centered in a 29-unit-high row; at scale 1, (29 - 20) * 0.5 = 4.5.
		mIconSprite.setY((CYDPOINT_PORTSIZE * scale - mIconSprite._h) * 0.5f);

		float ypos;
		if (_number.getType() == 3) {
			ypos = mIconSprite._y + (mIconSprite._h - _number.getSprite(0)._h) * 0.5f;
			_number.setY(ypos);
		}
		else {
			// 数字のY
			ypos = (float)Math.floor(mIconSprite._y + mIconSprite._h * 0.5f - mNumberTopSize - mNumberCapHeight * 0.5f);
			if (_number.getType() == 0) {
				_number.setY(mIconSprite._y + mIconSprite._h * 0.5f + mHyphenFix);
			}
			else {
				_number.setY(ypos);
			}
		}

		// ポイントのY
		_number.getPSprite().setY(ypos + mNumberTextureHeight - mPTextureHeight);

		if (_number.getType() == 0) {
			float xpos = getIconEndXWithOffset();
			final float hyphenWidth = mHyphenWidth + mContext.mDeviceInfo._screenScale;
			// Places six glyphs from index 5 down to 0, left to right, each hyphen width plus
			// screen scale apart.
			for (int i = 5; i >= 0; i--) {
				_number.setX(i, xpos);
				xpos += hyphenWidth;
			}
		}
	}

	/**
	 * Walks glyphs from the highest index, the leftmost, down to 0. It advances by the digit
	 * advance, or by (int)(5*scale) after a comma, and floors each x. Type 0 returns because
	 * create() positions those glyphs itself.
	 */
	private void setDPointX(CydPointNumber number) {
		final byte type = number.getType();
		if (type == 0) {
			return;
		}

		final int stringCount = number.getStringCount();
		final float scale = getScale();
		final float spaceXOffset = mNmberWidthWithOffset;
		float xpos = (int)(getIconEndXWithOffset());
		int count = stringCount - 1;
		if (type == 2) {
			count--;
			// Type 2 places the last glyph first and then skips mMinusHyphenOffset before the
			// remaining glyphs.
			number.setX(stringCount - 1, (float)Math.floor(xpos));
			xpos += mMinusHyphenOffset;
		}
		for (int i = count; i >= 0; i--) {
			number.setX(i, (float)Math.floor(xpos));

			if (number.isComma(i)) {
				xpos += (int)(CYDPOINT_COMKMAWIDTH * scale);
			}
			else {
				xpos += spaceXOffset;
			}
		}
	}

	public float getScale() {
		return mScale;
	}

	public float calcScale(CyNodeContext context, float baseScale) {
		// The product of the header area scale, a fixed factor and the caller's base scale.
		return context.mLayoutStatus.getHeaderAreaScale() * 0.8648649f * baseScale;
	}

	/**
	 * Returns the x of the point sprite, computed from the value rather than from glyph positions.
	 * Example: 12345 at scale 1 with an advance of 9 gives 29 + 2 + 9 = 40, then four more digits
	 * add 36 to reach 76, and one comma makes 81.
	 */
	private float getPX() {
		if (_number.getType() == 0) {
			return getIconEndXWithOffset() + mHyphenWidth * 6 + mContext.mDeviceInfo._screenScale * 5 + getScale() * 4;
		}

		final int number = _number.getNumberInt();
		final int nabs = (number < 0 ? number * -1 : number);

		final float scale = getScale();

		// 始点
		float xpos = getIconEndXWithOffset() + scale * 2 + mNmberWidthWithOffset;

		// 桁数加算
		final float spaceXOffset = mNmberWidthWithOffset;
		// Adds one advance per decimal digit beyond the first.
		for (int ix = 10; nabs >= ix; ix *= 10) {
			xpos += spaceXOffset;
		}

		// カンマ加算
		if (nabs >= 1000) {
			xpos += scale * CydPointSimpleButton.CYDPOINT_COMKMAWIDTH;
		}

		if (number < 0) {
			xpos += mMinusHyphenOffset;
		}

		return xpos;
	}

	private float getIconEndXWithOffset() {
		// Truncated to an int, so at scale 1.5 the icon area is 43, not 43.5.
		return (int)(getScale() * CYDPOINT_PORTSIZE);
	}

	/**
	 * Type 3 uses the label width after the icon. Other types use the point x plus a truncated
	 * digit advance and the right offset.
	 */
	public float getFrameAreaWidth() {
		final float scale = getScale();

		if (_number.getType() == 3) {
			return mWordWidth + getIconEndXWithOffset();
		}
		return getPX() + (float)(int)(mNmberWidthWithOffset + scale * CYDPOINT_RIGHTOFFSET);
	}

	@Override
	public float getHeight() {
		return getScale() * CYDPOINT_PORTSIZE;
	}

	@Override
	public boolean isTouchEnabled(CyTouch tap) {
		return _appViewController.canButtonTouch();
	}

	@Override
	public void touchUp() {
		// The selection stays set until CyEventEndWebView arrives in onEvent.
		setIsSelected(true);

		_appViewController.getViewDelegate().opendPointView();
		_appViewController.getPresenterHolder().get().requestdAccountWhenSelect();
	}

	@Override
	public void onFinal() {
		// The null check makes a second call do nothing, including the call to super.onFinal.
		if (_number != null) {
			mContext.mTextureLoader.releaseTexture(mIconSprite.getTexture());
			_number.release();
			_number = null;

			super.onFinal();
		}
	}

}
