/*
 * Draws a header button that shows an account label inside a stretchable three-part frame, with an
 * optional rank badge at its right end, or only a flat fill while no account is shown. setInfo
 * reads an info map and either builds the label at once through create or starts an asynchronous
 * rank-image load, after which resetdRankTexture installs the badge and calls create. create
 * shrinks the font until the text fits, renders it to a texture and scans its bitmap for the first
 * and last opaque rows. setY uses those rows to centre and clip the text, and refreshInfo re-runs
 * create after a width change.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.ixvano.dmagazine.cyclone.CDOAppConfig;
import com.ixvano.dmagazine.cyclone.CDOLayoutHelper;
import com.ixvano.dmagazine.cyclone.CDORunCheck;
import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitiveCache;
import com.ixvano.dmagazine.cyclone.Library.CDSRenderer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSSpriteCache;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class CDLDAccountButton extends CDLButton {
	/**
	 * Texture x where the left cap ends and the stretched middle begins, used as the UV boundary:
	 * 155 for the normal frame image, 233 for the _r image chosen when the header scale is 2.5 or
	 * more.
	 */
	private static final int DACCOUNT_FRAME_SIDE_LEFT = 155;
	private static final int DACCOUNT_FRAME_SIDE_LEFT_R = 233;
	private static final int DACCOUNT_FRAME_SIDE_RIGHT = 9;
	private static final int HED_DACCOUNT_LEFT = 5;
	private static final int DACCOUNT_RANK_XOFFSET = 2;
	/**
	 * With DACCOUNT_NONE only _fixPrimitive is drawn; DACCOUNT_DRAW draws the frame, label and
	 * badge.
	 */
	private static final byte DACCOUNT_NONE = 0;
	private static final byte DACCOUNT_DRAW = 1;

	private CDSSprite     _leftFrame;
	private CDSSprite     _rightFrame;

	private CDSSprite     _string;
	private CDSTexture    _stringTex;

	private CDSTexture    _dRankTex;
	private CDSSprite     _dRank;

	/**
	 * Flat box spanning the full button width, drawn instead of the frame while _drawType is
	 * DACCOUNT_NONE.
	 */
	private CDSPrimitive  _fixPrimitive;

	/**
	 * Rows of the first and last opaque pixel in the rendered label bitmap, set by create and read
	 * by setY for vertical centring.
	 */
	private int _stringTop;
	private int _stringBottom;

	/**
	 * _addressString holds the label text as rendered, already cut to 16 characters plus an
	 * ellipsis; _nextString holds text kept until the rank image arrives.
	 */
	private String _addressString;
	private String _nextString;

	private byte _drawType;
	/**
	 * Space reserved beside the text at the last render; when it changes, create rebuilds the
	 * label texture.
	 */
	private float _sideOffset;

	public CDLDAccountButton(CDSAppDelegate table, int tagId, GL10 gl) {
		super(table, tagId);

		float dposx = 0.0f;
		CDVAppMain appMain = (CDVAppMain)_delegate;
		CDOLayoutHelper lh = appMain._layoutHelper;
		float hs = lh.getHeaderScale();
		CDOTextureManager textureManager = appMain._textureManager;

		CDSTexture t1post = null;
		CDSTexture t2post = null;
		// Header scales of 2.5 and above use the _r images with the wider left boundary.
		if (hs >= 2.5f) {
			dposx = DACCOUNT_FRAME_SIDE_LEFT_R;
			_texture1 = textureManager.createImage(gl, "daccount_frame_r");
			t1post = _texture1;
			_texture2 = textureManager.createImage(gl, "daccount_right_r");
			t2post = _texture2;
		} else {
			dposx = DACCOUNT_FRAME_SIDE_LEFT;
			_texture1 = textureManager.createImage(gl, "daccount_frame");
			t1post = _texture1;
			_texture2 = textureManager.createImage(gl, "daccount_right");
			t2post = _texture2;
		}

		// Height follows a 39-unit header, e.g. scale 2 gives 78.
		final float height = (float)Math.floor(39.0f * hs);

		_string = new CDSSprite();

		_rightFrame = new CDSSprite(t2post);
		_leftFrame = new CDSSprite(t1post);

		// The middle sprite samples from the left boundary to 2 pixels short of the texture's
		// right edge, so widening it stretches the frame's central region.
		_sprite = new CDSSprite(t1post);

		_fixPrimitive = new CDSPrimitive();
		_dRank = new CDSSprite();
		_dRankTex = null;

		int texwidth = t1post._srcWidth;
		int texheight = t1post._srcHeight;

		// The left cap samples the texture from x=0 up to dposx.
		_leftFrame.setUVX2(dposx);
		_leftFrame.setUVY2Default();
		_sprite.setUV(dposx, 0.0f, (int)texwidth - 2, (int)texheight);

		if (hs >= 2.5f) {
			_leftFrame.setWidth((float)Math.floor(77.666666666666f * hs));
		} else {
			_leftFrame.setWidth((float)Math.floor(77.5f * hs));
		}
		// The right cap is 9 units wide rounded up, e.g. scale 1.5 gives ceil(13.5) = 14.
		_rightFrame.setWidth((float)Math.ceil(DACCOUNT_FRAME_SIDE_RIGHT * hs));
		_rightFrame.setHeight(height);
		_leftFrame.setHeight(height);
		_sprite.setHeight(height);
		_x = 0.0f;
		_y = 0.0f;
		_h = height;
		_fixPrimitive.setHeight(height);

		_addressString = null;
		_nextString = null;
		_drawType = DACCOUNT_NONE;
		_sideOffset = 0.0f;
	}

	@Override
	public void draw(GL10 gl) {
		// The middle and left pieces share _texture1 and go through one batched sprite-cache draw;
		// the right cap and label have their own textures and are drawn singly.
		if (_drawType != DACCOUNT_NONE) {
			CDSDirector director = CDSDirector.getInstance();
			CDSSpriteCache spriteCache = director._spriteCache;
			CDSRenderer renderer = director._renderer;
			spriteCache.addSprite(_sprite);
			spriteCache.addSprite(_leftFrame);
			spriteCache.draw(gl, _texture1);
			renderer.draw(gl, _rightFrame);
			if (_stringTex != null) {
				renderer.draw(gl, _string);
			}
			if (_dRankTex != null) {
				// The badge alpha is set with setAlphaBlendOne, so it is drawn with
				// premultiplied-alpha blending and the normal blend mode is restored after it.
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				renderer.draw(gl, _dRank);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		} else {
			CDSDirector director = CDSDirector.getInstance();
			CDSPrimitiveCache primitiveCache = director._primitiveCache;
			primitiveCache.add(_fixPrimitive);
			primitiveCache.draw(gl);

		}
	}

	@Override
	public void onTouch(CDSTouch touch) {

		// Taps are handled only while a label exists; the do/while(false) lets each failed check
		// leave early with break.
		if (_stringTex != null) {

			do {
				if (_isSelect == true) {
					break;
				}
				CDVAppMain appMain = (CDVAppMain)_delegate;
				CDORunCheck runCheck = appMain._runCheck;
				if (runCheck.buttonTouchCheck() == false) {
					break;
				}

				// On release inside the button it marks itself selected, clears the cyclone flag,
				// calls setRequestDPoint and opens the account view.
				if (checkSelectUp(touch) == true) {
					setSelect(true);
					appMain._runCheck.setCyclone(false);
					appMain._runCheck.setRequestDPoint();
					TopViewRelation.openDAccountView(appMain._activity);
				}

			} while(false);
		} else {

			/*
			 * 未登録の時には、吸い取る
			 */
			_isPassDown = false;
		}
	}

	public void refreshInfo(GL10 gl, float width) {

		// Width is raised to at least both caps so the middle never goes negative, e.g. caps of 78
		// and 14 raise a request of 60 to 92.
		if (width < (_rightFrame._w + _leftFrame._w)) {
			width = _rightFrame._w + _leftFrame._w;
		}

		_w = width;
		_fixPrimitive.setWidth(width);
		_sprite.setWidth(width - _leftFrame._w - _rightFrame._w);
		if (_sprite._w < 0.0f) {
			_sprite.setWidth(0.0f);
		}

		// Clearing the draw type and address first makes create treat the label as new and rebuild
		// its texture for the new width.
		byte drawType = _drawType;
		_drawType = DACCOUNT_NONE;
		String addressString = _addressString;
		_addressString = null;
		create(gl, drawType, addressString);
	}

	@Override
	public void refresh(GL10 gl) {
		// Advances the vertex data of each sprite this class owns before the base refresh.
		_rightFrame.setNextVertex();
		_leftFrame.setNextVertex();
		_fixPrimitive.setNextVertex();
		_dRank.setNextVertex();

		if (_string != null) {
			_string.setNextVertex();
		}

		super.refresh(gl);
	}

	@Override
	public void setX(float x) {
		_x = x;
		_fixPrimitive.setX(x);
		// When the frame is drawn, pieces are laid left to right: left cap, middle after it, right
		// cap after the middle.
		if (_drawType != DACCOUNT_NONE) {
			_leftFrame.setX(x);
			_sprite.setX(x + _leftFrame._w);
			_rightFrame.setX(_sprite._x + _sprite._w);
		}
		CDVAppMain appMain = (CDVAppMain)_delegate;
		CDOLayoutHelper lh = appMain._layoutHelper;
		float hs = lh.getHeaderScale();

		if (_stringTex != null) {
			_x = _leftFrame._x;
			// The label starts 5 scale units right of the button's left edge.
			_string.setX(hs * HED_DACCOUNT_LEFT + x);
		}
		// The badge is right-aligned inside the full width, 3 scale units from the right edge.
		_dRank.setX(x + _fixPrimitive._w - (_dRank._w + 3.0f * hs));
	}

	public void setAlpha(byte alpha) {
		if (_drawType != DACCOUNT_NONE) {
			_sprite.setAlpha(alpha);
			_rightFrame.setAlpha(alpha);
			_leftFrame.setAlpha(alpha);
		}
		if (_stringTex != null) {
			_string.setAlpha(alpha);
		}
		// The badge alpha uses the GL_ONE blend form it is drawn with.
		_dRank.setAlphaBlendOne(alpha);
		_fixPrimitive.setAlpha(alpha);
	}

	/*
	 * 返り値は、コンテキストが変化したかしないか
	 */
	public boolean setInfo(GL10 gl, Map<String, String> info) {

		boolean reset = false;
		boolean dRank = false;

		_nextString = null;

		CDVAppMain appMain = (CDVAppMain)_delegate;
		CDORunCheck runCheck = appMain._runCheck;

		// The id entry decides whether the frame is shown; an empty id shows the fixed placeholder
		// text. A rank entry starts an image load tied to a fresh token object, and the label
		// build then waits for resetdRankTexture.
		if (info != null) {

			String docomoId = info.get("docomo_id");
			if (docomoId != null) {
				reset = true;
				if (docomoId.equals("") == false) {
					_nextString = docomoId;
				} else {
					_nextString = "未発行";
				}
				String level = info.get("stage_rank_id");
				if (level != null) {
					Object ref = new Object();
					runCheck.dRankRequestStart(ref);
					CDOTextureManager textureManager = appMain._textureManager;
					textureManager.dRankImage(level, runCheck, ref);
					dRank = true;
				}
			}
		}

		// Without a rank request the badge is cleared and the label is built now; a null map or
		// missing id switches to fill-only mode. Returning false means create is deferred and
		// _nextString kept for it.
		if (dRank == false) {
			if (_dRankTex != null) {
				_dRankTex.release(gl);
				_dRankTex = null;
			}
			_dRank.setSize(0.0f, 0.0f);
			create(gl, (reset == true) ? DACCOUNT_DRAW : DACCOUNT_NONE, _nextString);
			runCheck.enddRankReset();
			_nextString = null;
			return true;
		}

		return false;
	}

	private void create(GL10 gl, byte drawType, String addressString) {

		boolean addressChanged = false;

		// DACCOUNT_NONE only frees the label texture; the frame textures stay.
		if (drawType == DACCOUNT_NONE) {
			if (_stringTex != null) {
				CDVAppMain appMain = (CDVAppMain)_delegate;
				appMain._textureManager.releaseString(gl, _stringTex);
				_stringTex = null;
			}
		} else {
			CDVAppMain appMain = (CDVAppMain)_delegate;
			CDOLayoutHelper lh = appMain._layoutHelper;
			float hs = lh.getHeaderScale();
			CDOTextureManager textureManager = appMain._textureManager;

			// The right cap texture is acquired again and the old reference released by name at
			// the end, after the cap sprite has been pointed at the new one.
			String dRankName = _texture2._name;
			_texture2 = null;

			// Text over 16 characters is cut to 16 and an ellipsis added, e.g. 20 characters
			// become 17.
			if (addressString.length() > 16) {
				addressString = String.format("%s\u2026", addressString.substring(0, 16));
			}

			if (_addressString != null) {
				if (addressString.equals(_addressString) == false) {
					_addressString = null;
					_addressString = addressString;
					addressChanged = true;
				}
			} else {
				_addressString = addressString;
			}

			// 8 scale units plus the current badge width, e.g. scale 2 and a 30-wide badge give
			// 46.
			float sideOffset = 8 * hs + _dRank._w;

			if (hs >= 2.5f) {
				_texture2 = textureManager.createImage(gl, "daccount_right_r");
			} else {
				_texture2 = textureManager.createImage(gl, "daccount_right");
			}

			// The label texture is rebuilt only when the mode, text or reserved space changed, or
			// none exists.
			if (drawType != _drawType ||
					addressChanged == true ||
					_stringTex == null ||
					_sideOffset != sideOffset) {

				int pointColor = Color.argb(255, 0x20, 0x20, 0x20);
				float pointSize = 13.0f * hs;
				Typeface typeface = CDOAppConfig.MENUVIEW_FONT_NAME;

				// Font size starts at 13 scale units and drops by 1 until text plus side offset
				// fits _w; reaching 0 leaves no label texture.
				for (;;) {
					float width = lh.getStringWidth(pointSize, typeface, _addressString, pointColor);
					if (width + sideOffset > _w) {
						pointSize -= 1.0f;
						if (pointSize <= 0.0f) {
							break;
						}
					} else {
						break;
					}
				}

				if (_stringTex != null) {
					textureManager.releaseString(gl, _stringTex);
					_stringTex = null;
				}
				if (pointSize > 0.0f) {
					_stringTex = textureManager.createString(gl,
							_addressString, pointSize, typeface, (int)_w, pointColor, 0);
					_string.resetTextureUV(_stringTex);
					_string.setSize(_stringTex._srcWidth, _stringTex._srcHeight);

					{
						/*
						 * 描画される文字の上端・下端の行を求める
						 */
						Bitmap bitmap = textureManager.getStringBitmap(
								_addressString, typeface, pointSize, pointColor, 0);

						int width1 = bitmap.getWidth();
						int height1 = bitmap.getHeight();
						_stringTop = 0;
						_stringBottom = 0;
						int maxLoop = width1 * height1;
						int[] pixels = new int[maxLoop];
						bitmap.getPixels(pixels, 0, width1, 0, 0, width1, height1);

						// The first opaque pixel in row-major order gives the top row as i /
						// width.
						for (int i = 0; i < maxLoop; i++) {
							if ((pixels[i] >>> 24) > 0) {
								_stringTop = i / width1;
								break;
							}
						}

						// Scanning backwards gives the last opaque row; the loop stops before row
						// 0, so text found only there leaves the bottom at 0.
						for (int i = maxLoop - 1; i >= width1; i--) {
							if ((pixels[i] >>> 24) > 0) {
								_stringBottom = i / width1;
								break;
							}
						}

						bitmap.recycle();
						bitmap = null;
					}
				}
			}
			_sideOffset = sideOffset;
			_rightFrame.resetTexture(_texture2);
			textureManager.releaseImage(gl, dRankName);
		}
		_drawType = drawType;
	}

	/**
	 * Badge height is 15 scale units and width keeps the image aspect, e.g. scale 2 and a 40x20
	 * image give 60x30; the old badge texture is released before the new one is kept, and create
	 * reruns because the badge width changes the side offset.
	 */
	public void resetdRankTexture(GL10 gl, CDSTexture texture) {
		texture.createGLData(gl);
		_dRank.resetTextureUV(texture);
		if (texture._srcHeight != 0) {
			CDVAppMain appMain = (CDVAppMain)_delegate;
			CDOLayoutHelper lh = appMain._layoutHelper;
			float hs = lh.getHeaderScale();
			float size = 15.0f * hs;
			float width = size * ((float)texture._srcWidth / texture._srcHeight);
			_dRank.setSize(width, size);
		} else {
			_dRank.setSize(0.0f, 0.0f);
		}
		if (_dRankTex != null) {
			_dRankTex.release(gl);
			_dRankTex = null;
		}

		_dRankTex = texture;

		/*
		 * dRankの配置が変わる可能性があるので再度コンテキスト作成
		 */
		create(gl, DACCOUNT_DRAW, _nextString);
		_nextString = null;
	}

	/**
	 * Smallest width leaving at least one unit for the middle section, rounded up.
	 */
	protected int getMinimumWidth() {
		return (int)Math.ceil(_rightFrame._w + _leftFrame._w + 1.0f);
	}

	@Override
	public void setY(float y) {

		_y = y;
		_fixPrimitive.setY(y);

		if (_drawType != DACCOUNT_NONE) {
			_rightFrame.setY(y);
			_leftFrame.setY(y);
			_sprite.setY(y);
		}
		CDVAppMain appMain = (CDVAppMain)_delegate;
		CDOLayoutHelper lh = appMain._layoutHelper;
		float hs = lh.getHeaderScale();

		// The label is centred in a 15-unit band 21 units down using its opaque rows, e.g. scale
		// 1, top 3, bottom 12 gives 21 + (int)((15 - 9) * 0.5 - 3) = 21.
		float stringTop = 21.0f * hs;
		float stringHeight = 15.0f * hs;

		if (_stringTex != null) {
			float posy = (int)stringTop + (int)((stringHeight - (_stringBottom - _stringTop)) * 0.5f - _stringTop);

			/*
			 * 適正なクリッピング
			 */
			if ((posy + _string._h) > 39.0f * hs) {
				// Whatever passes the 39-unit bottom is cut by shortening both the UV and the
				// height.
				float bottomSize = _string._h - ((posy + _string._h) - (39.0f * hs));
				_string.setUV2(_stringTex._srcWidth, bottomSize);
				_string.setHeight(bottomSize);
			}

			_string.setY(posy + y);
		}
		// The badge is centred vertically in the same band.
		_dRank.setY(y + stringTop + (stringHeight - _dRank._h) * 0.5f);
	}

	@Override
	public void release(GL10 gl) {
		// Returns frame images to the texture manager by name, frees every sprite and the label
		// texture, then calls the base release; fields are nulled, so the button cannot be drawn
		// afterwards.
		CDOTextureManager textureManager = ((CDVAppMain)_delegate)._textureManager;
		textureManager.releaseImage(gl, _texture1._name);
		textureManager.releaseImage(gl, _texture1._name);
		textureManager.releaseImage(gl, _texture1._name);

		_rightFrame.release();
		_leftFrame.release();
		_sprite.release();
		_fixPrimitive.release();
		_dRank.release();

		_rightFrame        = null;
		_leftFrame         = null;
		_sprite            = null;
		_fixPrimitive      = null;
		_dRank             = null;
		_dRankTex          = null;
		_nextString        = null;

		_string.release();
		_string            = null;
		if (_stringTex != null) {
			textureManager.releaseString(gl, _stringTex);
			_stringTex     = null;
		}
		_addressString     = null;

		super.release(gl);
	}

}
