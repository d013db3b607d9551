/*
 * Lays out, draws and hit-tests a list-row thumbnail for purchased content: a cover panel with
 * shadow, a name and date text line, a right-up menu sprite and up to two side icons. A refresh
 * runs through onRefreshScreenList, then setRect (panel, shadow, right-up menu), then
 * setTextPosition (date, inline icon, side icons). setNameX is shared with thumbnail loading and
 * the after-right-up fix. changeIconSprite decides from the content's tag and download state which
 * side icons exist, and reuses existing CyBuyedListIcon instances where it can. Text layout, icon
 * changes and all drawing except the cover panel are skipped until requestThumbnail has created
 * _thmObject.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailObjectIcon2;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForSideIcon;

/**
 * 本棚のサムネイル
 */
public class CyBuyedListThumbnailSimple extends CyListThumbnail {
    public CyBuyedListThumbnailSimple( int width, CyThumbnailLineStatus content, CyContent cyContent )
    {
		super( width, content, cyContent );
	}

	public void createObjectInDrawList(
		CyApplicationViewController viewController,
		CyThumbnailLineStatus content,
		byte stringSpeed )
	{
		super.createObjectInDrawList( viewController, content, stringSpeed );

		// The shadow's first argument is 4% of the scene's thumbnail height, for example 200 gives
		// 8; setRect uses the same factor.
		_thumbnailShadow.setRect( content.getSceneStatus()._thmHeight * 0.04f,
								  _drawPanel._x, _drawPanel._y, _drawPanel._w, _drawPanel._h );
	}

	public boolean createRightUpSprite(
		CyThumbnailLineStatus content )
	{
		// Exの場合は表示しない
		if( _content.isExSeries() != false )
		  return false;

		return changeIconSprite( (CyListStatus)content.getSceneStatus(), false );
	}

	public void requestThumbnail( CyThumbnailLineStatus content ) {
		// The object is created only once, so retainThmReference is taken once per thumbnail
		// object.
		if( _thmObject == null ) {
			_thmObject = new CyThumbnailObjectIcon2( _content, content );
			_content.retainThmReference( );
		}
	}

	public boolean shouldFixText() {
		return false;
	}


	public byte checkTouchType(
		float localX, float localY, int beforeTouchType, CySceneStatus status )
	{
		// Converts the touch to row-local Y by subtracting the row's top.
		localY = (float) (localY - _y);

		CyListStatus lvl = (CyListStatus )status;

		// 表示範囲より上下だったらなにもなし
		if( localY <= 0 || localY >= lvl._listPanelHeight ) {
			return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
		}

    	boolean isMenu = false;
    	// A fresh touch on Ex-series content opens the list if the tag has a latest content or the
    	// series holds more than one content. A touch that is already OPENLIST stays OPENLIST, and
    	// any other previous type never opens it.
    	if( beforeTouchType == CySceneConfig.CY_TOUCHVIEWTYPE_NON )
    	{
	    	if (_content.isExSeries()) {

				CyTagEx tag = (CyTagEx)_content.getTag();
				if( tag != null && tag.getLatestContent( ) != null ) {
					isMenu = true;
				}
  	  			int seriesContents = _content.getSeriesContents().size();
  	  			if( seriesContents > 1 )
  	  			{
  	  				isMenu = true;
  	  			}
	    	}
    	}
    	else
		if(  beforeTouchType == CySceneConfig.CY_TOUCHVIEWTYPE_OPENLIST ) {
    		isMenu = true;
    	}

    	if( isMenu != false ) {
    		return CySceneConfig.CY_TOUCHVIEWTYPE_OPENLIST;
    	}

		// The viewer area runs from x=0 up to 1.3 thumbnail widths plus two side offsets. For
		// example, width 100 and offset 10 give 150, so x=160 or any negative x goes to the
		// introduction.
		if( localX < 0 || localX >= lvl._thmWidth*1.3f + lvl._thmSideOffset*2 ) {
			return CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION;
		}

		return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
	}

	public void cancelRequest(
		CyTextureLoaderForApplication loader, CySceneStatus status )
	{
		// Both branches cancel through the parent; setEditColor is reapplied only when a thumbnail
		// object exists.
		if( _thmObject == null ) {
			super.cancelRequest( loader, status );
		} else {
			super.cancelRequest( loader, status );
			setEditColor( );
		}
	}


	public void drawForList(
		CyGraphicSystem g, boolean selectColor )
	{
		g.setAlphaBlendType( CyGraphicDefine.CY_ALPHABLEND_ONE );
		g.draw(_drawPanel);

		if( _thmObject != null ) {
			_thmObject.drawText( g );

			// The blend mode is set to ONE again so ranking and colour text do not depend on what
			// the preceding text draw left set.
			g.setAlphaBlendType( CyGraphicDefine.CY_ALPHABLEND_ONE );
			_thmObject.drawRanking( g );

			if( needsBookFormatDraw() ) {
				_thmObject.drawBookFormatIcon( g );
			}
			_thmObject.drawStateList( g );

			// Each side icon draws its own sprites and then its two text labels on top. The first
			// icon lives on this thumbnail and the second on _thmObject.
			CyBuyedListIcon icon = (CyBuyedListIcon)getIconSprite( );
			if( icon != null ) {
				icon.draw(g);

				g.draw( icon.getTextSprite1() );
		        g.draw( icon.getTextSprite2() );
			}

			icon = (CyBuyedListIcon)_thmObject.getIconSprite2();
			if( icon != null ) {
				icon.draw(g);

				g.draw( icon.getTextSprite1() );
		        g.draw( icon.getTextSprite2() );

			}

			g.setAlphaBlendType( CyGraphicDefine.CY_ALPHABLEND_ONE );
		    _thmObject.drawTextColor(g);

		}
	}

	public void setRect( CyThumbnailLineStatus content )
	{
		CyListStatus stat = (CyListStatus )content.getSceneStatus();

		// Fits the cover to the thumbnail box at the texture aspect _texRate, starting from the
		// full height. For example, height 200 and rate 0.7 give width 140; with _thmWidth 120 the
		// width clamps to 120 and the height becomes about 171.4.
		float height = stat._thmHeight;
		float width = height*_texRate;
		if( width > stat._thmWidth ) {
			width = stat._thmWidth;
			height = width/_texRate;
		}
		// The panel is centred horizontally on x=0 and vertically inside the band starting at
		// _thmStart.
		float xp = -width*0.5f;
		float yp = stat._thmStart + (stat._thmHeight-height)*0.5f;
		_drawPanel.setRect( xp, yp, width, height ); // float x, float y, float width, float height

		if( _thumbnailShadow != null ) {
			// The shadow is null-checked here, unlike in createObjectInDrawList.
			_thumbnailShadow.setRect( stat._thmHeight * 0.04f, xp, yp, width, height);
		}

		super.confirmStateSize( content );
		confirmRightUpSize( content );
		confirmStatePosition( content );

	}

	public void confirmRightUpSize( CyThumbnailLineStatus status ) {
		// The right-up menu can only be sized once the thumbnail object exists.
		if( _thmObject == null ) {
			return;
		}
		CyPlacementSprite2 isMenu = _thmObject._rightUpSprite;
    	if( isMenu != null ) {
    		CyListStatus lvr = (CyListStatus)status.getSceneStatus();

    		CySprite sprite = (CySprite)isMenu.getSprite1();
			// The outer square of side _contentMenuSize sits at _contentMenuX, about 15.3% down
			// the panel height. The inner sprite is 61% of that height, takes its width from its
			// own aspect, and is centred inside the outer square. For example, size 50 gives an
			// inner height of 30.5, and at width rate 1 an inset of 9.75 on each side.
			sprite.setRect(	lvr._contentMenuX, lvr._listPanelHeight*0.153153f,
							lvr._contentMenuSize, lvr._contentMenuSize );

			CySprite sprite2 = (CySprite)isMenu.getSprite2();

			float size = lvr._contentMenuSize * 0.61f;
			float width = sprite2.getWidthRate() * size;
			sprite2.setRect(
					sprite._x + ( lvr._contentMenuSize - width ) * 0.5f, sprite._y + ( lvr._contentMenuSize - size ) * 0.5f,
					width, size );
    	}
	}

	public boolean setThumbnail(
		CyThumbnailLineStatus status )
	{
		if( super.setThumbnail(status) ) {
			// The name position is recomputed only when the parent accepted the thumbnail.
			setNameX( (CyListStatus)status.getSceneStatus() );
			return true;
		} else {
			return false;
		}
	}



	/**
	 * The icon colour selection hooks do nothing for this thumbnail.
	 */
	public void selectIconColor( CySceneStatus statusBase ) {
	}

	public void cancelIconColor( ) {
	}

	public void setTextPosition( CyThumbnailLineStatus content ) {

		CyListStatus status = (CyListStatus)content.getSceneStatus();
		boolean isSet = false;

		if( _thmObject != null ) {
			CyThumbnailIconInTextLine icon = _thmObject.getTextLineIcon();
			if( icon != null ) {
				icon.setSize( status );
			}
			CySprite dateSpr = null;
			CySprite nameSprite = null;
			CyTexture dateTexture = null;
			CyPrimitive dateEditColor = null;

			CyBuyedListIcon icon1 = (CyBuyedListIcon)getIconSprite();
			CyBuyedListIcon icon2 = (CyBuyedListIcon)_thmObject.getIconSprite2();

			float thmX = 0;
			CyThumbnailText text = _thmObject.getNameTextObject();
			nameSprite = text.mSprite;

			// From here on, text holds the date object, which the overflow branch below uses to
			// create or clear its colour primitive.
			text = _thmObject.getDateTextObject();
			dateSpr = text.mSprite;
			dateTexture = text.mTexture;
			dateEditColor = text.mColor4;

			// The date is shifted right of the inline text-line icon only when both the icon and
			// the date sprite exist.
			if( icon != null && dateSpr != null ) {
				thmX = icon.getDateLeftFix(status);
			}

			// The date starts at half the thumbnail width plus the side offset, the same origin
			// setNameX uses. The available width stops at the leftmost side-icon slot in use
			// (icon2's slot, else icon1's), or at the text area minus the scroll-bar fix when
			// there is no icon.
			float dateX = status._thmSideOffset + status._thmWidth*0.5f;
		    // 名前横幅
			float nameW = 0;
			if( icon2 != null ) {
				nameW = status.getSimpleIconX((byte)2) - dateX - status._thmSideOffset;
			} else if( getIconSprite() != null ) {
				nameW = status.getSimpleIconX((byte)1) - dateX - status._thmSideOffset;
			} else {
				nameW = status._textAreaW - status._thmSideOffset - status.getFixFromScrollBarX();
			}

			if( nameSprite != null ) {
				nameSprite.setY( status._nameY );
				nameSprite.setHeight( status._nameH );

				setNameX( status );
			}

		    float dateY = status._dateY;

		    if( dateSpr != null ) {
		        float dH = status._dateH;
		        float dW;
		        // The date width follows the texture aspect at height dH, truncated to a whole
		        // number; a zero-height texture counts as zero width.
		        if( dateTexture._height == 0 ) {
		            dW = 0;
		        } else {
		            dW = dateTexture.getWidthRate() * dH;
		            dW = (int)dW;
		        }
		        float dLeft = dateX + thmX;
		        float leftSpc = nameW - thmX;
		        // On overflow, the right UV edge is cut to the part that fits,
		        // texHeight/dH*leftSpc. For example, texture height 32, dH 16 and leftSpc 100 give
		        // 200 texels drawn 100 wide. A colour primitive is also created to mark the cut,
		        // and isSet makes setEditColor run at the end.
		        if( dW > leftSpc ) {
		            // 描画範囲オーバーの場合、描画サイズ減衰
		            dateSpr.setUVX2(dateTexture._height/dH*leftSpc );
		            dW = leftSpc;
		            if( dateEditColor == null ) {
		            	dateEditColor = text.createColor4();
		            	isSet = true;
		            }
		        } else {
		            dateSpr.setUVX2(dateTexture._width );
		            text.setNullColor4();
		        }
				dateSpr.setPosition( dLeft, dateY );
				dateSpr.setSize(dW, dH);
				dateSpr.setUVY2(dateTexture._height);

		        if( dateEditColor != null ) {
		            // The square marker of side dH starts 0.85*dH left of the panel's right edge.
		            // It moves further right to the clipped text's end if that lies beyond.
		            float barW = status._dateH*0.85f;
		            float x = _drawPanel._x + _drawPanel._w- barW;
		            dateEditColor.setX(x);
		            x = dateSpr._x + dW - barW;
		            if( dateEditColor._x < x ) {
		            	dateEditColor.setX(x);
		            }
		            dateEditColor.setY(dateSpr._y);
		            dateEditColor.setSize(dH,dH);
		        }
			}
			// 日付・アイコン共通位置指定
			if( icon != null ) {
				icon.setX( dateX, status );
				icon.setY( dateY, status );
			}

			// 本棚用アイコン

			CySceneStatusForSideIcon scf = status.getSideIconStatus();

			float cmenuSize;
			float contentSize;

			if( icon1 != null ) {
				contentSize = status._contentMenuSize;

				float iconX = status.getSimpleIconX((byte)1);
				float iconY = status._contentMenuY;
				float fixX2 = scf.getTextY(icon1.getTypeBit());
				float fixY2 = scf.getTextFixH(icon1.getTypeBit());

				icon1.getSprite1().setRect( iconX, iconY, contentSize, contentSize );

				cmenuSize = contentSize*0.9f;
				// The inner square is 90% of the background, but always at least 4 units smaller,
				// leaving a border of 2 or more on each side. For example, 30 gives 26 instead of
				// 27, while 60 gives 54.
				if( contentSize-cmenuSize <= 4 ) {
					cmenuSize = contentSize-4;
				}

				CyPrimitive poly = (CyPrimitive)icon1.getSprite2();
				iconX += (contentSize-cmenuSize)*0.5f;
				iconY += (contentSize-cmenuSize)*0.5f;

				poly.setRect( iconX, iconY, cmenuSize, cmenuSize );

		        CySprite textSprite1 = icon1.getTextSprite1();
				CySprite textSprite2 = icon1.getTextSprite2();

				// Both labels are centred horizontally in the inner square. The upper one sits at
				// fixX2+fixY2 and the lower one at half height plus fixX2-fixY2; these offsets
				// come from the icon's type byte.
				textSprite1.setPosition(
						iconX + (cmenuSize-textSprite1._w)*0.5f,
						iconY + fixX2 + fixY2);
				textSprite2.setPosition(
		                iconX + (cmenuSize-textSprite2._w)*0.5f,
		                iconY + cmenuSize*0.5f + fixX2 - fixY2);
			}


			// The second side icon uses the same layout as the first, in the slot for index 2.
			if( icon2 != null ) {
				contentSize = status._contentMenuSize;

				float iconX = status.getSimpleIconX((byte)2);
				float iconY = status._contentMenuY;
				float fixX2 = scf.getTextY(icon2.getTypeBit());
				float fixY2 = scf.getTextFixH(icon2.getTypeBit());

				icon2.getSprite1().setRect( iconX, iconY, contentSize, contentSize );

				cmenuSize = contentSize*0.9f;
				if( contentSize-cmenuSize <= 4 ) {
					cmenuSize = contentSize-4;
				}

				CyPrimitive poly = (CyPrimitive)icon2.getSprite2();
				iconX += (contentSize-cmenuSize)*0.5f;
				iconY += (contentSize-cmenuSize)*0.5f;

				poly.setRect( iconX, iconY, cmenuSize, cmenuSize );

		        CySprite textSprite1 = icon2.getTextSprite1();
				CySprite textSprite2 = icon2.getTextSprite2();

				textSprite1.setPosition(
						iconX + (cmenuSize-textSprite1._w)*0.5f,
						iconY + fixX2 + fixY2);

				textSprite2.setPosition(
		                iconX + (cmenuSize-textSprite2._w)*0.5f,
		                iconY + cmenuSize*0.5f + fixX2 - fixY2);
			}
			// Clears the flag so the thumbnail object does not ask for this layout again until
			// something sets it.
			_thmObject._needsTextPosition = false;
		}
		// setEditColor runs once, after all positions are final, only when a new colour primitive
		// was created.
		if( isSet != false ) {
   			setEditColor( );
		}
	}

	// サムネイル固定のNAME位置を作る
	private void setNameX( CyListStatus status )
	{
		boolean isSet = false;

		if( _thmObject != null ) {
			CySprite nameSprite = null;
			CyTexture nameTexture = null;
			CyPrimitive nameEditColor = null;

			CyThumbnailText text = _thmObject.getNameTextObject();
			nameSprite = text.mSprite;
			nameTexture = text.mTexture;
			nameEditColor = text.mColor4;

			if( nameSprite != null ) {

			    float nameX;
			    float nameW;

			    nameX = status._thmWidth*0.5f + status._thmSideOffset;

				// The name width uses the same right limit as the date in setTextPosition.
				if( _thmObject.getIconSprite2() != null ) {
					nameW = status.getSimpleIconX((byte)2) - nameX;
					nameW -= status._thmSideOffset;
				} else if( getIconSprite() != null ) {
					nameW = status.getSimpleIconX((byte)1) - nameX;
					nameW -= status._thmSideOffset;
				} else {
					nameW = status._textAreaW - status._thmSideOffset - status.getFixFromScrollBarX();
				}

			    float nameH = status._nameH;
		        float nW;
		        if( nameTexture._height == 0 ) {
		            nW = 0;
		        } else {
		            nW = nameTexture.getWidthRate() * nameH;
		            nW = (int)nW;
		        }

		        // The overflow handling matches the date: cut the UV, clamp the width and add a
		        // marker, or else show the full texture and drop the marker.
		        if( nW > nameW ) {
		            nameSprite.setUVX2(nameTexture._height/nameH* nameW );
		            nW = nameW;
		            if( nameEditColor == null ) {
		            	nameEditColor = text.createColor4();
		            	isSet = true;
		            }
		        } else {
		            nameSprite.setUVX2( nameTexture._width );
		            text.setNullColor4();
		        }

		        // Only the X position and width are set here; the Y position and height come from
		        // setTextPosition.
		        nameSprite.setX( nameX );
		        nameSprite.setWidth(nW);
		        nameSprite.setUVY2( nameTexture._height );

		        if( nameEditColor != null ) {
		            float barW = status._nameH*0.85f;
		            float x = _drawPanel._x + _drawPanel._w - barW;

		            nameEditColor.setX(x);
		            x = nameSprite._x + nW - barW;
		            if( nameEditColor._x < x ) {
		            	nameEditColor.setX(x);
		            }
		            nameEditColor.setY(nameSprite._y);
		            nameEditColor.setSize(nameH,nameH);
		        }
			}
		}
		if( isSet != false ) {
   			setEditColor( );
		}
	}


	public void fixWhenAfterRightUp( CyThumbnailLineStatus status )
	{
		CyListStatus _status = (CyListStatus )status.getSceneStatus();
		// The name is placed first, then the full text and icon layout runs against it.
		setNameX(_status);
		setTextPosition(status);
	}


	public void requestText( CyThumbnailLineStatus status, boolean prevSetted )
    {
		// The title string is built before the text request so the request can use it.
		setTextString( status );	// statusからタイトル作る

		if( _thmObject != null ) {
			_thmObject.requestTextForList( status, prevSetted, this );
		}
    }

	public boolean needsBookFormatDraw( )
	{
		return getTextLineIcon() != null
				 && getTextLoad() == 2;
	}

	public boolean needsCreateIconWhenText( )
	{
		return false;
	}

	public boolean isRightUpDraw( ) {
		return _thmObject != null
				 && _thmObject._rightUpSelect != 64;
	}

	public boolean needsDefaultIconSprite( ) {
		return false;
	}

	public boolean needsStateIcon( ) {
		return false;
	}

	public boolean changeIconSprite( CyListStatus status )
	{
		return changeIconSprite( status, false );
	}

	public boolean changeIconSprite( CyListStatus status, boolean frame )
	{
		boolean isInvalidate = false;
		if( _thmObject != null )
		{

			// mask is the sum of the current icons' type bytes: 2 for the first icon and 1 for the
			// second, which are the only values this method assigns.
			byte mask = 0;
			CyBuyedListIcon org = (CyBuyedListIcon)getIconSprite();
			if( org != null ) {
				mask += org.getTypeBit();
			}

			CyBuyedListIcon org2 = (CyBuyedListIcon)_thmObject.getIconSprite2();
			if( org2 != null ) {
				mask += org2.getTypeBit();
			}

			// ext is the wanted mask: +1 when the tag has a latest content (second icon), and +2
			// when the purchased download has finished, or when non-Ex content has download select
			// 2 (first icon).
			byte dsterl = 0;
			byte ext = 0;
			boolean rel = false;
			CyTagEx tag = (CyTagEx)_content.getTag();
			if( tag != null )
			{
				CyContent c = tag.getLatestContent( );
				if( c != null ) {
					ext = (byte)1;
					rel = true;
				}
			}

	    	if( _content.isDownloadFinishForBuyed( ) != false
	    		|| ( _content.isExSeries( ) == false
	    		&& _content.getDownloadSelect( ) == 2 ) )
	    	{
	    		ext += 2;
	    		dsterl = (byte)2;
	    	}

	    	// The icons are rebuilt when mask and ext differ, or when frame is true and any icon
	    	// exists. For example, with only the first icon (mask 2) and a tag that gains a latest
	    	// content (ext 3), the icons are rebuilt and the method returns true.
	    	if( (mask == ext) && (!frame || mask == 0) )
    		{
    			isInvalidate = false;
    		}
    		else
    		{
    			CySceneStatusForSideIcon scf =
    					status.getSideIconStatus();

    			if( dsterl != 0 )
    			{
    				// An existing icon is refreshed in place with textures 2 and 3; otherwise a
    				// new one is built.
    				if( org == null )
    				{
	    				_thmObject._iconSprite =
	    						new CyBuyedListIcon(
	    								new CyPrimitive(), new CyPrimitive(),
			    						scf.getTexture((byte)2),
			    						scf.getTexture((byte)3),
			    						(byte)2 );
    				}
    				else
    				{
    					org.refreshWithSize(
			    				scf.getTexture((byte)2),
    							scf.getTexture((byte)3),
			    						(byte)2 );
    				}
    			}
    			else
    			{
    				_thmObject._iconSprite = null;
    			}

    			if( rel )
    			{
    				// The second icon is handled the same way, using textures 0 and 1 and type 1.
    				if( org2 == null )
        				{
	    				_thmObject.setIconSprite2(
			    				new CyBuyedListIcon(
    								new CyPrimitive(), new CyPrimitive(),
			    						scf.getTexture((byte)0),
			    						scf.getTexture((byte)1),
			    						(byte)1 ) );
        				}
    				else
    				{
    					org2.refreshWithSize(
			    				scf.getTexture((byte)0),
					    						scf.getTexture((byte)1),
			    						(byte)1 );
					}
    			}
    			else
    			{
    				_thmObject.setIconSprite2(null);
    			}
    			isInvalidate = true;
    		}
		}
		return isInvalidate;
	}

	public void onRefreshScreenList(
		CyTextureLoaderForApplication loader,
		CyThumbnailLineStatus status )
	{
		// If text was loaded, the method records whether it was set, clears it, recomputes the
		// rect and requests it again with that flag. setTextPosition runs last so it sees the new
		// panel.
		super.onRefreshScreen( loader, status ,false);
		if( getTextLoad() != 0 ) {
			boolean text = isSettedText();
			clearText(loader);
			setRect( status );
			requestText( status, text );
		} else {
			setRect( status );
		}
		setTextPosition(status);
	}

	public void setTextAlpha( byte alpha ) {
		super.setTextAlpha( alpha );

		if( _thmObject != null ) {
			CyBuyedListIcon icon = (CyBuyedListIcon)getIconSprite( );
			if( icon != null ) {

				CySprite textSprite1= icon.getTextSprite1( );
				CySprite textSprite2= icon.getTextSprite2( );
				// Each icon's first sprite gets its own fixed colour together with the alpha; the
				// other sprites and the text labels take only the alpha.
				icon.getSprite1().setColorOne( (byte)0xe0, (byte)0x5f, (byte)0, alpha );
				icon.getSprite2().setAlphaBlendOne( alpha );

				textSprite1.setAlphaBlendOne( alpha );
				textSprite2.setAlphaBlendOne( alpha );
			}

			icon = (CyBuyedListIcon)_thmObject.getIconSprite2( );
			if( icon != null ) {

				CySprite textSprite1= icon.getTextSprite1( );
				CySprite textSprite2= icon.getTextSprite2( );
				icon.getSprite1().setColorOne( (byte)0, (byte)0x91, (byte)0x5d, alpha );
				icon.getSprite2().setAlphaBlendOne( alpha );

				textSprite1.setAlphaBlendOne( alpha );
				textSprite2.setAlphaBlendOne( alpha );
			}
		}
	}


}
