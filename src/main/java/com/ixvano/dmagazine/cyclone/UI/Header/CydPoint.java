/*
 * Draws a header button showing a point balance: a frame sprite, a wording label or one or two
 * rows of numbers, and a "P" mark beside each number. The constructor renders "-", "0", digits and
 * "P" into bitmaps and scans their alpha to derive vertical centring offsets, per-slot digit x
 * positions and a minimum gap before a minus sign. updatedAccount parses the account map into
 * _dPointNum, _pointNum and a draw type, then create rebuilds the text, the positions and the
 * frame texture from that state. setAnimationRate fades every part, and touch is allowed only at
 * rate 1; onFinal releases the textures once.
 */
package com.ixvano.dmagazine.cyclone.UI.Header;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CydAccountHolder;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Header.Implements.CydPointNumber;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;

import java.util.Map;

/***************************************************************************
 *	
 *	CydPoint
 *	ヘッダのｄポイント表示
 *
 **************************************************************************/

public class CydPoint extends CyButton
{
	/**
	 * Sentinel for "no value": it lies outside the clamped range of ±999999, so no parsed balance
	 * can equal it, and createNumber draws it as hyphens.
	 */
	private static final int CYDPOINT_HYPHONENUM = 10000000;
	private static final float CYDPOINT_TEXTSIZE = 12.0f;
	private static final int CYDPOINT_RIGHTRED  = 7;
	private static final byte CYDPOINT_DRAW_2 = 0;
	private static final byte CYDPOINT_DRAW_1 = 1;
	private static final byte CYDPOINT_DRAW_WORDING = 2;
	private static final byte CYDPOINT_NUMBER_HYPHONE = 0;
	private static final byte CYDPOINT_NUMBER_POSITIVE = 1;
	private static final byte CYDPOINT_NUMBER_NEGATIVE = 2;
	/**
	 * X offsets of the seven digit slots, indexed from the rightmost slot leftward.
	 */
	private float[] _numberPosX;
	private float _numWidth;
	private int _negativeX;
	/**
	 * Smallest allowed distance in pixels between a minus sign's x and the leftmost digit slot,
	 * widened in the constructor when a glyph overlap is measured.
	 */
	private int _minNegativeX;
	private int _dPointNum;
	private int _pointNum;
	private byte _drawType;
	private CydPointNumber _number;
	private CydPointNumber _bottomNumber;
	private byte _numberType;
	private byte _bottomNumberType;
	private float _animationRate;
	
	  /**
	   * Added to a row's centre y to give the top of a hyphen bitmap whose ink is centred there.
	   */
	  private float _hyphenFix;
	  /**
	   * Y of the vertical ink centre inside a "0" bitmap; subtracting it from a row centre centres
	   * the digits.
	   */
	  private float _strYFix;
	  /**
	   * Offset from a digit row's y to the "P" sprite's y that puts both inks on the same bottom
	   * row.
	   */
	  private int _pStringYPos;
	  private Typeface _fontName;
	
	private CyTexture _pTexture;
	private CyTexture _pTextureRedHolder;
	private CyTexture _texture;
	private CySprite _pSprite;
	private CySprite _pSprite2;
	private CySprite _frameSprite;
	
	private CyApplicationViewInteractor _appViewInteractor;
	
	public CydPoint(CyApplicationViewController c, CyApplicationViewInteractor vi)
	{
		super(c);
		
		_numberPosX = new float[7];
		
		_appViewInteractor = vi;
		
		CyDeviceInfo device = _appViewController._deviceInfo;
		
		float scale = _appViewController._layoutStatus._headerScale;
		
		CyTextureLoaderForApplication tl = vi._textureLoader;
		
		_number = new CydPointNumber( c, vi );
		_bottomNumber = new CydPointNumber( c, vi );
		
		_fontName = CyTextStatus.CY_FONTNAME_DPOINT;
		CyTextStatus ts = new CyTextStatus( scale * CYDPOINT_TEXTSIZE, _fontName );
		CyTextStatus ts2 = new CyTextStatus( scale * 10.0f, _fontName );
		
		// Width limit passed to the text texture loader for the "P" textures.
		int w = (int)(device._landscapeWidth);
		
		Bitmap map = ts.createBitmap("-");
		
		int width = map.getWidth();
		int height = map.getHeight();
		
		int size = width * height;
		int[] buf = new int[size];
		map.getPixels(buf, 0, width, 0, 0, width, height);
		
		// Finds the first and last rows with any non-zero alpha. The bottom scan stops before row
		// 0, so a glyph inked only in row 0 leaves the bottom at 0.
		int semi1Top_y = 0;	
		for(int i=0;i<size;++i)
		{
			if(0 < (buf[i]>>>24))
			{
				semi1Top_y = i / width;
				break;
			}
		}
		
		int semi1Bottom_y = 0;
		for(int i=size-1;width-1<i;--i)
		{
			if(0 < (buf[i]>>>24))
			{
				semi1Bottom_y = i / width;
				break;
			}
		}
		
		float hyphoneHeight = (float)(semi1Bottom_y-semi1Top_y);
		// Example: ink rows 10 to 14 give height 4 and _hyphenFix = -(10 + 2) = -12, so y = centre
		// - 12 puts the hyphen's middle on the centre.
		_hyphenFix = -((float)semi1Top_y + hyphoneHeight * 0.5f);
		
		// Example: scale 2 gives floor(10) - 1 = 9.
		_minNegativeX = (int)Math.floor( scale * 5.0f );
		_minNegativeX--;
		
		// Stays -1 when the hyphen bitmap is narrower than _minNegativeX, so the overlap
		// correction below is skipped. Otherwise it is one past the rightmost inked column.
		int pixelRight_x = -1;
		if(_minNegativeX <= width)
		{
			for(int i=width-1;0<=i;--i)
			{
				int pos = i;
				for(int j=0;j<height;++j)
				{
					if(0 < (buf[pos]>>>24))
					{
						pixelRight_x = i+1;
						break;	
					}	
					
					pos += width;
				}
				
				if(0 <= pixelRight_x)
					break;
			}
			
		}
		
		map.recycle();
		map = ts.createBitmap("0");
		
		// 高さは "-" のビットマップのものを使う
		width = map.getWidth();
		// The buffer is sized from the "0" width and the hyphen height; later bitmaps are never
		// wider than this, so they fit in it.
		size = width * height;
		buf = new int[size];
		map.getPixels(buf, 0, width, 0, 0, width, height);
		
		int semi1Top_y_2 = 0;
		// Starts at the second row, skipping row 0.
		for(int i=width;i<size;++i)
		{
			if(0 < (buf[i]>>>24))
			{
				semi1Top_y_2 = i / width;
				break;
			}	
		}
		
		int semi1Bottom_y_2 = 0;
		for(int i=size-1;width-1<i;--i)
		{
			if(0 < (buf[i]>>>24))
			{
				semi1Bottom_y_2 = i / width;
				break;
			}	
		}
		
		_strYFix = (float)((float)semi1Top_y_2+(semi1Bottom_y_2-semi1Top_y_2)*0.5f);
		
		// Runs only when the hyphen's ink reaches _minNegativeX. It then measures how far a
		// digit's ink starts from its left edge, scanning at most _minNegativeX + 1 columns.
		if(pixelRight_x >= _minNegativeX)
		{
			int max_xPixelRight = width;	
			if(_minNegativeX + 1 < max_xPixelRight)
				max_xPixelRight = _minNegativeX + 1;
			
			int pixelLeft_x = max_xPixelRight;
			for(int i=0;i<max_xPixelRight;++i)
			{
				int pos = i;
				for(int j=0;j<height;++j)
				{
					if(0 < (buf[pos]>>>24))
					{
						pixelLeft_x = i;
						break;
					}	
					
					pos += width;
				}
				
				if(pixelLeft_x < max_xPixelRight)
					break;
			}
			
			map.recycle();
			
			Canvas canvas = new Canvas();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(_fontName);
			paint.setColor(Color.rgb(255, 255, 255));
			String[] cStr = new String[3];
			cStr[0] = new String("3");
			cStr[1] = new String("8");
			cStr[2] = new String("5");
			
			paint.setTextSize(scale * CYDPOINT_TEXTSIZE);
			float bottom = -paint.getFontMetrics().top;
			
			// Repeats the left-edge scan on "3", "8" and "5" drawn at the font's top metric. Each
			// bitmap is clipped to the smallest left edge found so far, so pixelLeft_x only
			// shrinks, and a zero width ends the loop.
			for(int i=0;i<3;++i)
			{
				width = (int)paint.measureText(cStr[i]);
				
				if(width > pixelLeft_x)
				{
					width = pixelLeft_x;
				}
				
				if(width <= 0)
				{
					break;
				}
				else
				{
					map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					canvas.setBitmap(map);
					canvas.drawColor(Color.TRANSPARENT);
					canvas.drawText(cStr[i], 0.0f, bottom, paint);
					map.getPixels(buf, 0, width, 0, 0, width, height);
					
					for(int j=0;j<width;++j)
					{
						int pos = j;
						for(int k=0;k<height;++k)
						{
							if( 0 < (buf[pos]>>>24) )
							{
								pixelLeft_x = j;
								break;
							}
							
							pos += width;
						}
						
						if(pixelLeft_x == j)
							break;
					}
					
					map.recycle();
				}
			}
			//////////////////////////////////////////////////////////
			int overlap = pixelRight_x - pixelLeft_x;
			if (overlap >= _minNegativeX)
			{
				_minNegativeX = overlap + 1;
			}
			//////////////////////////////////////////////////////////
		}
		else
		{
			map.recycle();
		}
		
		map = ts2.createBitmap( "P" );
		
		width = map.getWidth();
		height = map.getHeight();
		size = height * width;
		buf = new int[size];
		map.getPixels( buf, 0, width, 0, 0, width, height );
		
		int substance_y = 0;
		for( int i=0; i<size; i++ )
		{
			if( 0 < (buf[i]>>>24) )
			{
				substance_y = i / width;
				break;
			}
		}
		
		int bottomP_y = 0;
		for( int i=size-1; width-1<i; i-- )
		{
			if( 0 < (buf[i]>>>24) )
			{
				bottomP_y = i / width;
				break;
			}
		}
		// Equals (bottom of "0" ink) - (bottom of "P" ink) measured from each bitmap's top, so y +
		// this value aligns the bottom of P's ink with the digits'.
		_pStringYPos = (int)Math.floor( (float)semi1Top_y_2 - (float)substance_y + (float)(semi1Bottom_y_2 - semi1Top_y_2) - (float)(bottomP_y - substance_y) );
		map.recycle();
		
		// 各数字の表示位置
		_numWidth = ts.getTextWidth("9");
		float space = scale * 8.0f;
		float[] pos = _numberPosX;
		// Example: scale 1, digit width 6: pos[0] = 106 + 1 = 107, then 99, 91, 88 (extra 3-pixel
		// gap before the fourth slot), 80, 72, 64.
		pos[0] = scale * 114.0f - space;
		pos[0] += (int)((space-_numWidth) * 0.5f);
		pos[1] = pos[0] - space;
		pos[2] = pos[1] - space;
		pos[3] = pos[2] - scale * 3.0f;
		pos[4] = pos[3] - space;
		pos[5] = pos[4] - space;
		pos[6] = pos[5] - space;
		
		_drawType = CYDPOINT_DRAW_WORDING;
		
		_frameSprite = new CySprite();
		// Loads an initial frame texture so _frameSprite has one before its UV and size are set;
		// create below swaps it for the texture of _drawType.
		changeTexture( CYDPOINT_DRAW_WORDING );
		
		if( scale >= 2.5f )
		{
			_frameSprite.setUV2( 390.0f, 111.0f );
		}
		else
		{
			_frameSprite.setUV2( 260.0f, 74.0f );
		}
		
		int iscale = (int)(scale * 130.0f);
		int scale2 = (int)(scale * 37.0f);
		
		_frameSprite.setSize(iscale, scale2);
		
		int intScale = (int)scale;
		// The touch rectangle extends the frame by the integer scale on every side. Example: scale
		// 2 gives a 260x74 frame and a button at (-2,-2) sized 264x78.
		_buttonY = _buttonX = -intScale;
		_buttonW = iscale + intScale * 2;
		_buttonH = scale2 + intScale * 2;
		
		_pTexture = tl.loadTextureFromText("P",ts2,w);
		_pTextureRedHolder = tl.loadTextureFromText( "P", new CyTextStatus(scale * 10.0f, _fontName,(byte)0x99,(byte)0x66,(byte)0x66,(byte)0xff,(byte)0,(byte)0,(byte)0,(byte)0), w);
		
		_pSprite = new CySprite( _pTexture );
		_pSprite.setRGB( (byte)0x99, (byte)0x99, (byte)0x99 );
		
		_pSprite2 = new CySprite( _pTexture );
		_pSprite2.setRGB( (byte)0x99, (byte)0x99, (byte)0x99 );
		
		_dPointNum = 0;
		_pointNum = 0;
		
		_animationRate = 1.0f;
		
		create();
		
	}

    
	/**
	 * Resets the values to "hyphen sentinel, no second row", then fills them from the map. A null
	 * map or result "51000" gives the wording; any other result than "00000" shows one row of
	 * hyphens. Integer.parseInt throws NumberFormatException on non-numeric strings.
	 */
	public void updatedAccount( CydAccountHolder accountHolder )
	{
		Map<String, String> info = accountHolder.getInfo();
		
		_dPointNum = CYDPOINT_HYPHONENUM;
		_pointNum = 0;
		
		boolean isDocomoObj = false;
		boolean isDispPoint = false;
		if(null != info)
		{			String resultStr = info.get("result");
			if( null != resultStr )
			{				if( resultStr.equals("00000") )
				{					isDocomoObj = true;
				}
				else if( resultStr.equals("51000") )
				{					isDispPoint = false;
				}
				else
				{
					isDispPoint = true;
				}
			}
			else
			{
				isDispPoint = true;
			}
		}
		else
		{			isDocomoObj = false;
		}
		
		if( isDocomoObj )
		{			String strDisp = info.get("dpoint_disp_flg");
			
			if(null != strDisp)
			{
		        isDispPoint = strDisp.equals("1");
			}
			
			strDisp = info.get("point_member_div");
			boolean flg = false;
			if(null != strDisp)
			{
				if(strDisp.equals("1"))
				{
			    	flg = true;
				}
			}
			
			// Without point_member_div "1", _pointNum stays 0, so any displayed value is one row
			// of hyphens.
			if(flg)
			{
				String strAvailableDPoint = info.get("available_dpoint");
				String strTotalLimitDPoint = info.get("total_limit_dpoint");
				
				if((null != strAvailableDPoint) && (null != strTotalLimitDPoint))
				{
					int availableD = Integer.parseInt(strAvailableDPoint);
					int totalLimitD = Integer.parseInt(strTotalLimitDPoint);
					
					// Values of the same sign are clamped to ±999999 before adding, and mixed
					// signs cannot overflow, so the sum is always a safe int. It is clamped again,
					// e.g. 700000 + 500000 becomes 999999.
					if((0 < availableD) && (0 < totalLimitD))
					{
						if( 999999 < availableD )
						{
							availableD = 999999;
						}
						
						if( 999999 < totalLimitD )
						{
							totalLimitD = 999999;
						}
					}
					else if( (availableD < 0) && (totalLimitD < 0) )
					{						if( availableD < -999999 )
						{
							availableD = -999999;
						}
						if( totalLimitD < -999999 )
						{
							totalLimitD = -999999;
						}
					}
					
					_dPointNum = availableD + totalLimitD;
					if( 999999 < _dPointNum)
					{
						_dPointNum = 999999;
					}
					else if( _dPointNum < -999999 )
					{
						_dPointNum = -999999;
					}
				}
				
				// If available_point is missing or negative, the second row shows hyphens.
				_pointNum = CYDPOINT_HYPHONENUM;
				
				String strAvailablePoint = info.get("available_point");
				if( null != strAvailablePoint )
				{					_pointNum = Integer.parseInt(strAvailablePoint);
					if( 999999 < _pointNum)
					{
						_pointNum = 999999;
					}
					else if( _pointNum < 0 )
					{
						_pointNum = CYDPOINT_HYPHONENUM;
					}
				}
			}
		}
		
		if( !isDispPoint )
		{
			_drawType = CYDPOINT_DRAW_WORDING;
		}
		else if( _pointNum == 0 )
		{
			_drawType = CYDPOINT_DRAW_1;
		}
		else
		{
			_drawType = CYDPOINT_DRAW_2;
		}
		
		create();
		
	}


	@Override
	public void onDraw(CyGraphicSystem graphicSystem)
	{
		graphicSystem.draw( _frameSprite );
		// Blend type 1 applies to the top number only. It is reset to 0 after the P sprite, and
		// _pointNum is never negative, so the bottom row never needs it.
		if (_numberType == CYDPOINT_NUMBER_NEGATIVE) {
			graphicSystem.setAlphaBlendType((byte)1);
		}
	    
		_number.draw(graphicSystem);
	    if (_drawType != CYDPOINT_DRAW_WORDING) {
	    	graphicSystem.draw( _pSprite );
	    	byte alphaType = 0;
	    	graphicSystem.setAlphaBlendType( alphaType );
	    	if (_drawType == CYDPOINT_DRAW_2) {
	    		_bottomNumber.draw(graphicSystem);
	    		graphicSystem.draw( _pSprite2 );
	    	}
	    }
	}


	@Override
	public void onRefreshScreen()
	{
		super.onRefreshScreen();
	    
		// Each sprite and number drops its cached vertices after the base refresh so they are
		// rebuilt.
		_frameSprite.resetVertex();
		_pSprite.resetVertex();
		_pSprite2.resetVertex();
		_number.resetVertex();
	    _bottomNumber.resetVertex();
	}


	@Override
	public boolean onEvent(int eventID, Object eventData)
	{
		// touchUp sets the selection; the first event 10 afterwards triggers one account refresh
		// and clears it, so later events do nothing until the next touch.
		if( eventID == 10 )
		{	    	if( isSelected() )
			{				_appViewInteractor.updatedAccount();
				setIsSelected( false );
			}
		}
		
		return super.onEvent(eventID, eventData);
	}
	
  private void setPColor(CySprite sprite, byte numberType)
  {
    // Only negative numbers use the additive blend; it re-applies the sprite's current alpha in
    // that mode.
    if (numberType == CYDPOINT_NUMBER_NEGATIVE) {
      byte alpha = sprite.getA();
      sprite.setAlphaBlendOne(alpha);
    }
  }
	
	private void changeTexture(byte type)
	{
	    CyTexture oldTexture = _texture;
	    
		String fileName;
	    // Maps the draw type to one of three frame images; any type other than the two named ones
	    // uses "dpoint_frame_3".
	    if (type == CYDPOINT_DRAW_WORDING)
	    {	    	fileName = "dpoint_frame_1";
	    }
	    else if (type == CYDPOINT_DRAW_1)
	    {	    	fileName = "dpoint_frame_2";
	    }
	    else
	    {	    	fileName = "dpoint_frame_3";
	    }
	    _texture = _appViewInteractor.loadTextureFromPathWithScale(fileName, _appViewController._layoutStatus._headerScale);
	    
	    _frameSprite.changeTexture(_texture);
	    
	    // The old texture is released only after the sprite points at the new one. On the first
	    // call there is nothing to release.
	    if (oldTexture != null) {
	    	_appViewInteractor._textureLoader.releaseTexture(oldTexture);
	    }
	}

	private void create()
	{
	    
		// Both types are reset here, so the wording and a missing second row always count as
		// positive.
		_numberType = CYDPOINT_NUMBER_POSITIVE;
		_bottomNumberType = CYDPOINT_NUMBER_POSITIVE;
		
		float scaleA = _appViewController._layoutStatus._headerScale;
		
		if (_drawType == CYDPOINT_DRAW_WORDING)
		{
			_number.releaseText();
			
			String w = new String("ご利用可能ポイント");
			CyTextStatus ts = new CyTextStatus( scaleA * CYDPOINT_TEXTSIZE, _fontName );
			
			_number.set(w,ts);
			
			// Centres the wording in 123 scaled units. Example: scale 2, text 150 wide: floor((246
			// - 150) / 2) = 48.
			float posX = scaleA * 123.0f - _number.getWidth();
			posX = (float)Math.floor( posX * 0.5f );
			_number.setX(0,posX);
		}
		else
		{
			_numberType = createNumber( _dPointNum, _number, _pSprite);
	    
			if( _drawType == CYDPOINT_DRAW_2 )
			{
				_bottomNumberType = createNumber(_pointNum, _bottomNumber, _pSprite2);
			}
			
			// The P mark's right edge sits at floor(121 * scale); the second P shares its x.
			float rightXPos = (float)Math.floor(121.0f*scaleA-_pSprite._w);
			_pSprite.setX(rightXPos);
	    
			setDPointX( _number, _numberType );
	    
			if( _drawType == CYDPOINT_DRAW_2 )
			{
				setDPointX( _bottomNumber, _bottomNumberType );
				_pSprite2.setX(_pSprite._x);
			}
		}
	    
		changeTexture( _drawType );
	    
		float yPos;
		if (_drawType == CYDPOINT_DRAW_2)
		{
			// Row centres at 9.25 and 27.75 scaled units are a quarter and three quarters of the
			// 37-unit frame height; a single row uses the middle, 18.5.
			yPos = 9.25f * scaleA;
	    
			float secondfixY = 27.75f * scaleA;
			
			float secondPosY = secondfixY - _strYFix;
			secondPosY = (float)Math.ceil( secondPosY );
			
			// Hyphens (type 0) centre by their own ink; positive and negative numbers use the
			// digit centre.
			if( _bottomNumberType > 0 )
				_bottomNumber.setY( secondPosY );
			else
				_bottomNumber.setY( (float)Math.floor( secondfixY + _hyphenFix ) );
			
			float bottomPStringY = secondPosY + (float)_pStringYPos;
			_pSprite2.setY( bottomPStringY );
			
		}
		else
		{
			yPos = 18.5f * scaleA;
		}
	    
		float fixY =  yPos - (float)_strYFix;
		fixY = (float)Math.ceil(fixY);
	    
		if( _numberType > 0 )
			_number.setY( fixY );
		else
			_number.setY( (float)Math.floor( yPos + _hyphenFix ) );
		
		float pStringY = (float)fixY + (float)_pStringYPos;
		_pSprite.setY( pStringY );
	}

	private byte createNumber(int num, CydPointNumber pointValue, CySprite pSprite)
	{
		CyLayoutStatus layout = _appViewController._layoutStatus;
		float textsize = layout._headerScale * 12.0f;
		
		pointValue.releaseText();
		
		int type = 0;
		
		// num is at least -999999 here, so negating it cannot overflow.
		if(num < 0)
		{			
	    	pointValue.setMultipleMinusInt( -num, textsize, _fontName );
			// The last string is taken as the minus sign, so r is the slot of the leftmost digit;
			// six digits give r = 5, within the seven slots.
			int r = pointValue.getStringCount() - 2;
			
			// Places the minus sign 5 scaled units left of that digit, or further when that gap is
			// below _minNegativeX. Example: scale 2, slot 64.0, minimum 12: 54 gives a gap of 10,
			// so it moves to 52.
			_negativeX = (int)(Math.floor(_numberPosX[r] - layout._headerScale*5.0f));
			
			float rPos = (float)Math.floor(_numberPosX[r]) - (float)_negativeX;
			if( (int)rPos < _minNegativeX )
			{
				float renew = (float)Math.floor(_numberPosX[r]) - (float)_minNegativeX;
				_negativeX = (int)renew;
			}
			
			pSprite.changeTextureWithUV(_pTextureRedHolder);
			
			type = CYDPOINT_NUMBER_NEGATIVE;
		}
		else
		{
			CyTextStatus ts = new CyTextStatus(textsize, _fontName);			
			
			// The sentinel is shown as three hyphen strings in place of digits.
			if(num == CYDPOINT_HYPHONENUM)
			{				String sep = new String("-");
				pointValue.set(sep,ts);
				pointValue.set(sep,ts);
				pointValue.set(sep,ts);
		    
				type = CYDPOINT_NUMBER_HYPHONE;
			}
			else
			{				pointValue.setMultipleInt(num,ts);
				type = CYDPOINT_NUMBER_POSITIVE;
			}
			pSprite.changeTextureWithUV(_pTexture);
		}
		
		setPColor(pSprite, (byte)type);
		
		return (byte)type;
	}

	private void setDPointX( CydPointNumber pointNumObj, byte type )
	{
		
		int textAmount = pointNumObj.getStringCount();
		int startRightX = 0;
		if(type == CYDPOINT_NUMBER_HYPHONE)
		{			startRightX = (int)(0 + Math.ceil((_numWidth - pointNumObj.getWidth(0)) * 0.5f));
		}
		else 
		{
			if( type == CYDPOINT_NUMBER_NEGATIVE )
			{
				// The minus sign is kept out of the slot loop and placed at _negativeX below.
				textAmount--;
	     	}
	     
		}
	    
		for(int i=0;i<textAmount;++i)
		{			pointNumObj.setX(i, (float)startRightX + (float)Math.floor( _numberPosX[i] )  );
		}
	    
		if(type == CYDPOINT_NUMBER_NEGATIVE)
		{			pointNumObj.setX(textAmount, startRightX + _negativeX );
		}	
	}
	
	public void setAnimationRate(float rate)
	{
	    // Any rate other than exactly 1 cancels a pending press, matching isTouchEnabled.
	    if (rate != 1.0f) {
	    	cancelTouchDown();
	    }
		
		_animationRate = rate;
		
		// Example: rate 0.5 gives 127; rate 1 gives 255, stored in the byte as the bit pattern
		// 0xFF.
		byte alphaRate = (byte)((float)255 * rate);
		
		_frameSprite.setAlpha(alphaRate);
	    
		if (_numberType == CYDPOINT_NUMBER_NEGATIVE) {
			_number.setAlphaBlendOne(alphaRate);
		} else {
			_number.setAlpha(alphaRate);
		}
	    if (_drawType != CYDPOINT_DRAW_WORDING) {
	    	_pSprite.setAlpha(alphaRate);
	    	setPColor(_pSprite, _numberType);
	    	
	    	if (_drawType == CYDPOINT_DRAW_2) {
	    		_bottomNumber.setAlpha(alphaRate);
	    		_pSprite2.setAlpha(alphaRate);
	    		setPColor(_pSprite2, _bottomNumberType);
	    	}
	    }
	}
	
	@Override
	public boolean isTouchEnabled()
	{
		return _appViewController.canButtonTouch() && _animationRate == 1.0f;
	}

	@Override
	public void touchUp() {
		// Marks the button selected so the next event 10 in onEvent refreshes the account once.
		setIsSelected( true );
		_appViewController.setIsOpenOtherView( true );
		_appViewInteractor.opendPointView();
		
	}   

    
	@Override
	public void onFinal()
	{
		// The null check on _texture makes a second call a no-op, because the first call nulls the
		// fields; super.onFinal runs only in that first call.
		if( _texture != null )
		{			CyTextureLoaderForApplication tl = _appViewInteractor._textureLoader;
			tl.releaseTexture(_texture);
			
			tl.releaseTexture(_pTexture);
			tl.releaseTexture(_pTextureRedHolder);
			
			_texture = null;
			_pTexture = null;
			_pTextureRedHolder = null;
			
			_number.release();
			_bottomNumber.release();
			
			_number = null;
			_bottomNumber = null;
			
			super.onFinal();
		}
	}
}
