/*
 * Caches OpenGL textures by name in separate maps: bundled drawable images, downloaded thumbnails,
 * thumbnail requests in flight, rendered strings, and one ranking texture slot. Thumbnails are
 * fetched on a request handler thread. They are decoded and padded to power-of-two bitmaps on a
 * response thread, queued in a shared list, and moved into the thumbnail map by
 * setResponseTexture. Background decoding calls synchronizedThread, which waits on the frame
 * timing set by mainThreadLock and mainThreadUnLock. Ranking images use a handler thread created
 * on demand and quit when its job count reaches zero. release nulls every map, so it must be the
 * last call.
 */
package com.ixvano.dmagazine.cyclone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;

import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import jp.ixrivo.app.core.content.content.ContentUtility;

public class CDOTextureManager
{
	/**
	 * Bundled drawable textures keyed by resource name; createImage uploads them to GL as soon as
	 * they are added.
	 */
	private HashMap<String, CDSTexture>_image;
	/**
	 * Thumbnails that already have a bitmap; an entry may still have _textureId 0 until
	 * createGLData runs with a GL context.
	 */
	private HashMap<String, CDSTexture>_thumbnail;
	/**
	 * Thumbnails requested but not yet delivered; setResponseTexture accepts a decoded thumbnail
	 * only while its name is still here.
	 */
	private HashMap<String, CDSTexture>_requestThumbnail;
	/**
	 * Holds the ranking texture under the key "rank_texture"; it is written while holding
	 * CDOAppConfig.CDL_SYNCHRO_GL.
	 */
	private HashMap<String, CDSTexture>_loading;
	/**
	 * Decoded thumbnails handed from the response thread to setResponseTexture, always accessed
	 * under CDL_SYNCHRO_TEXRESPONSE.
	 */
	private ArrayList<CDSTexture>_responseThumbnail;
	/**
	 * Rendered text textures keyed by their string, filled only through setString.
	 */
	private HashMap<String, CDSTexture>_string;
	private Context _context;
	private HandlerThread _reqImageThread;
	private Handler _reqImageHandler;
	private HandlerThread _resImageThread;
	private Handler _resImageHandler;
	private HandlerThread _rankThread;
	private Handler _rankHandler;
	private Canvas _canvas;
	private Canvas _thumCanvas;
	private Paint _paint;
	/**
	 * True while the main thread is inside a frame; synchronizedThread keeps background work
	 * waiting while it is set.
	 */
	private boolean _threadLock = false;
	/**
	 * Set when synchronizedThread moves _startTime forward; getStartTime or mainThreadUnLock
	 * clears it.
	 */
	private boolean _startChange = false;
	private long _limitTime = CDOAppConfig.CDL_ONEFRAME_HALF;
	private long _startTime = 0;
	private int _strDefaultColor;
	/**
	 * Response jobs posted but not finished; after release the response thread quits only once
	 * this reaches zero.
	 */
	private int _resCount;
	/**
	 * Ranking jobs still pending; the ranking thread quits when this drops to zero.
	 */
	private int _rankCount;
	/**
	 * Guards _responseThumbnail, both job counters and the lazily created threads and handlers.
	 */
	private static final Object CDL_SYNCHRO_TEXRESPONSE = new Object();

	public CDOTextureManager(Context context)
	{
		try
		{
			_image = new HashMap<String, CDSTexture>();
			_thumbnail = new HashMap<String, CDSTexture>();
			_requestThumbnail = new HashMap<String, CDSTexture>();
			_loading = new HashMap<String, CDSTexture>();
			_responseThumbnail = new ArrayList<CDSTexture>();
			_string = new HashMap<String, CDSTexture>();
			_context = context;
			// The request and response threads are started here and live until release; the
			// ranking thread is created only by dRankImage.
			_reqImageThread = new HandlerThread("cycRequest");
			_reqImageThread.start();
			_reqImageHandler = new Handler(_reqImageThread.getLooper());
			_resImageThread = new HandlerThread("cycResponse");
			_resImageThread.start();
			_resImageHandler = new Handler(_resImageThread.getLooper());
			_rankThread = null;
			_rankHandler = null;
			_canvas = new Canvas();
			_thumCanvas = new Canvas();
			_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			_strDefaultColor = Color.argb(255, 255, 255, 255);
			_resCount = 0;
			_rankCount = 0;
		}
		catch( Error e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw e;
		}
	}

	/**
	 * Returns null both when the name is unknown and when its GL texture is not yet created, so
	 * callers cannot tell these cases apart.
	 */
	public CDSTexture getThumbnail(String filename)
	{
		CDSTexture texture = _thumbnail.get(filename);
		if ( texture != null )
		{
			if ( texture._textureId == 0 )
			{
				return null;
			}
		}
		return texture;
	}

	/**
	 * Must run where gl is current, because a thumbnail without a texture id is uploaded here on
	 * first access.
	 */
	public CDSTexture getGLThumbnail(GL10 gl, String filename)
	{
		CDSTexture texture = _thumbnail.get(filename);
		if ( texture != null )
		{
			if ( texture._textureId == 0 )
			{
				texture.createGLData(gl);
			}
		}
		return texture;
	}

	// Waits while the main thread holds the frame or a frame-time change is pending
	private void synchronizedThread()
	{
		// Spins until the time since _startTime is within _limitTime and the main thread is not
		// locked, or until release sets _image to null. If the frame has overrun, _startTime is
		// moved to now minus the overrun modulo _limitTime. For example, with a limit of 8 and 20
		// elapsed it becomes now minus 4. _startChange then keeps the loop waiting until
		// mainThreadUnLock or getStartTime clears it.
		long lTime;
		do
		{
			lTime = _startTime;
			if ( !_startChange )
			{
				lTime = System.nanoTime() - lTime;
				if ( _limitTime < lTime )
				{
					long line = lTime % _limitTime;
					_startTime = System.nanoTime() - line;
					_startChange = true;
				}
				else if ( !_threadLock )
				{
					break;
				}
			}

			// The empty block only waits until no other thread holds CDL_SYNCHRO_TEX, which
			// throttles each pass.
			synchronized (CDOAppConfig.CDL_SYNCHRO_TEX)
			{
			}
		}
		while( _image != null );
	}

	public void mainThreadLock()
	{
		if ( !_threadLock )
		{
			_threadLock = true;
		}
	}

	/**
	 * l becomes the new frame start; synchronizedThread subtracts it from System.nanoTime, so it
	 * must be on that scale.
	 */
	public void mainThreadUnLock( long l )
	{
		_threadLock = false;
		_startTime = l;
		_startChange = false;
	}

	/**
	 * Hands out the adjusted start time once; 0 means synchronizedThread has not moved it since
	 * the last call.
	 */
	public long getStartTime()
	{
		if ( _startChange )
		{
			_startChange = false;
			return _startTime;
		}
		_startChange = false;
		return 0;
	}

	/**
	 * Every path calls create() on the texture, which pairs with the subtractionCount check in
	 * requestStop. The method returns a texture only when the thumbnail is loaded and uploaded. A
	 * repeat request for a pending URL returns null without sending another request, and a new URL
	 * is recorded in _requestThumbnail before thumbnailRequest is called.
	 */
	public CDSTexture requestImage( String url, CDOResponseManager responseManager )
	{
		CDSTexture texture = _thumbnail.get(url);
		if ( texture != null )
		{
			texture.create();
			if ( texture._textureId == 0 )
			{
				return null;
			}
			return texture;
		}

		texture = _requestThumbnail.get(url);
		if ( texture != null )
		{
			texture.create();
			return null;
		}

		texture = new CDSTexture(url);
		texture.create();
		_requestThumbnail.put(url, texture);
		responseManager.thumbnailRequest(texture);
		return null;
	}

	/**
	 * Pending requests are checked before loaded thumbnails. In either map the texture is stopped,
	 * removed and released only when subtractionCount returns true.
	 */
	public void requestStop( GL10 gl, String url, CDOResponseManager responseManager )
	{
		CDSTexture texture = _requestThumbnail.get(url);
		if ( texture != null )
		{
			if ( texture.subtractionCount() )
			{
				responseManager.responseStop(url);
				_requestThumbnail.remove(url);
				texture.release(gl);
			}
		}
		else
		{
			texture = _thumbnail.get(url);
			if ( texture != null )
			{
				if ( texture.subtractionCount() )
				{
					responseManager.responseStop(url);
					_thumbnail.remove(url);
					texture.release(gl);
				}
			}
		}
	}

	public void coverImage( final CDSTexture texture )
	{
		// The fetch runs on the request thread; the decode is posted to the response thread so
		// slow decoding does not hold up further fetches.
		_reqImageHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String url = texture._name;
				if ( url != null )
				{
					ContentUtility.getCoverImage( url, new ContentUtility.CacheDataCallback(){
						public void onGetData( final byte[] data, boolean isCache ) {
							if ( data != null )
							{
								synchronized (CDL_SYNCHRO_TEXRESPONSE)
								{
									if ( _resImageHandler != null )
									{
										// Counted under the lock before posting, so a release that
										// runs meanwhile leaves the response thread alive for this
										// job.
										_resCount++;
										_resImageHandler.post(new Runnable()
										{
											public void run()
											{
												// Waits until CDOAppConfig.CDL_TEXLOOP_STOP is free
												// before any decoding starts.
												synchronized (CDOAppConfig.CDL_TEXLOOP_STOP)
												{
												}
												synchronizedThread();

												// A null _name at this point skips decoding and
												// releases the texture.
												if ( texture._name != null )
												{
													Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
													Canvas canvas = _thumCanvas;
													int texWidth = 2;
													int texHeight = 2;

													if ( ( bitmap != null ) && ( canvas != null ) )
													{
														int picWidth = bitmap.getWidth();
														int picHeight = bitmap.getHeight();

														// Round the texture size up to a power of two
														while ( texWidth < picWidth )
														{
															texWidth *= 2;
														}
														while ( texHeight < picHeight )
														{
															texHeight *= 2;
														}

														if ( ( picWidth != texWidth ) || ( picHeight != texHeight ) )
														{
															Bitmap texBitmap = Bitmap.createBitmap( texWidth, texHeight,
															                                        Bitmap.Config.ARGB_8888);
															canvas.setBitmap(texBitmap);
															// The unused padding is filled light gray.
															canvas.drawColor(Color.argb(255, 192, 192, 192));
															canvas.drawBitmap(bitmap, 0, 0, null);
															bitmap.recycle();
															texture.setBitmap(texBitmap);
														}
														else
														{
															texture.setBitmap(bitmap);
														}

														texture.setSize(texWidth, texHeight, picWidth, picHeight);

														boolean isPending = false;
														if ( texture._name == null )
														{
															isPending = true;
														}
														else
														{
															// _name and the list are checked again under the
															// lock because release may have nulled
															// _responseThumbnail during decoding.
															synchronized (CDL_SYNCHRO_TEXRESPONSE)
															{
																if ( ( _responseThumbnail != null ) &&
																     ( texture._name != null ) )
																{
																	_responseThumbnail.add(texture);
																}
																else
																{
																	isPending = true;
																}
															}
														}

														if ( isPending )
														{
															texture.release(null);
														}
													}
												}
												else
												{
													texture.release(null);
												}

												synchronized (CDL_SYNCHRO_TEXRESPONSE)
												{
													_resCount--;
												}
												// After release has nulled the list, the last
												// finishing job quits the response thread that
												// release left running.
												if ( _responseThumbnail == null )
												{
													synchronized (CDL_SYNCHRO_TEXRESPONSE)
													{
														if ( ( _resCount <= 0 ) && ( _resImageThread != null ) )
														{
															_resImageThread.quit();
															_resImageHandler = null;
															_resImageThread = null;
														}
													}
												}
											}
										} );
									}
									else
									{
										// The response thread is already gone, so the texture is
										// released instead of decoded.
										texture.release(null);
									}
								}
							}
						}
					} );
				}
			}
		} );
	}

	public void dRankImage( final String url, final CDORunCheck runCheck, final Object object )
	{
		// The ranking thread is created lazily and counted under the same lock that
		// releaseRankHandler uses to quit it.
		synchronized (CDL_SYNCHRO_TEXRESPONSE)
		{
			if ( _rankHandler == null )
			{
				_rankThread = new HandlerThread("cycdRank");
				_rankThread.start();
				_rankHandler = new Handler(_rankThread.getLooper());
			}
			_rankCount++;
		}

		_rankHandler.post(new Runnable()
		{
			public void run()
			{
				TopViewRelation.getDRankImage( url, new ContentUtility.CacheDataCallback() {
					public void onGetData( final byte[] data, boolean isCache ) {
						synchronized (CDL_SYNCHRO_TEXRESPONSE)
						{
							if ( _rankHandler != null )
							{
								// The decode is posted back onto the ranking thread rather than
								// run inside the fetch callback.
								_rankHandler.post( new Runnable()
								{
									public void run()
									{
										synchronizedThread();
										// The request is checked before decoding and again under
										// the GL lock, because it can be cancelled in between.
										if ( runCheck.checkdRankRequest(object) )
										{
											CDSTexture texture = new CDSTexture( "rank_texture" );
											Bitmap bitmap = null;
											if ( data != null )
											{
												bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
											}
											if ( bitmap != null )
											{
												int width = bitmap.getWidth();
												int height = bitmap.getHeight();
												int texWidth = 2;
												int texHeight = 2;

												while ( texWidth < width )
												{
													texWidth *= 2;
												}
												while ( texHeight < height )
												{
													texHeight *= 2;
												}
												if ( ( width != texWidth ) || ( height != texHeight ) )
												{
													Bitmap texBitmap = Bitmap.createBitmap( texWidth, texHeight,
													                                        Bitmap.Config.ARGB_8888);
													// A new ARGB_8888 bitmap starts transparent, so the
													// padding here stays clear.
													new Canvas(texBitmap).drawBitmap(bitmap, 0, 0, null);
													bitmap.recycle();
													bitmap = texBitmap;
												}
												texture.setBitmap(bitmap);
												texture.setSize(texWidth, texHeight, width, height);
											}

											synchronized (CDOAppConfig.CDL_SYNCHRO_GL)
											{
												if ( ( _loading == null ) ||
												     !runCheck.checkdRankRequest(object) )
												{
													texture.release(null);
												}
												else
												{
													// The previous ranking texture is released only if
													// it was never uploaded; an uploaded one is left to
													// its owner.
													CDSTexture texBak = _loading.remove("rank_texture");
													if ( texBak != null )
													{
														if ( texBak._textureId == 0 )
														{
															texBak.release(null);
														}
													}
													_loading.put("rank_texture", texture);
													runCheck.setdRankReset();
												}
											}
										}
										synchronized (CDL_SYNCHRO_TEXRESPONSE)
										{
											// Counts this job as finished and quits the ranking
											// thread if it was the last.
											_rankCount--;
											releaseRankHandler();
										}
									}
								} );
							}
						}
					}
				} );
			}
		} );
	}

	/**
	 * Callers must hold CDL_SYNCHRO_TEXRESPONSE, since the count and thread fields are shared with
	 * dRankImage.
	 */
	private void releaseRankHandler()
	{
		if ( ( _rankCount <= 0 ) && ( _rankThread != null ) )
		{
			_rankThread.quit();
			_rankHandler = null;
			_rankThread = null;
		}
	}

	public CDSTexture getLoadingImage(String filename)
	{
		return _loading.get(filename);
	}

	/**
	 * A decoded thumbnail moves into _thumbnail only while its name is still in _requestThumbnail
	 * and no thumbnail of that name exists. Otherwise it is released as cancelled or duplicate.
	 * Its request entry is removed in both cases, and the list is cleared after the pass.
	 */
	public void setResponseTexture()
	{
		synchronized (CDL_SYNCHRO_TEXRESPONSE)
		{
			if ( _responseThumbnail.size() > 0 )
			{
				int count = _responseThumbnail.size();
				for ( int i = 0; i < count; i++ )
				{
					CDSTexture texture = _responseThumbnail.get(i);

					boolean isPending = false;
					if ( texture._name == null )
					{
						isPending = true;
					}
					else
					{
						if ( _requestThumbnail.get(texture._name) == null )
						{
							isPending = true;
						}
						else
						{
							if ( _thumbnail.get(texture._name) == null )
							{
								_thumbnail.put(texture._name, texture);
							}
							else
							{
								isPending = true;
							}
							_requestThumbnail.remove(texture._name);
						}
					}

					if ( isPending )
					{
						texture.release(null);
					}
				}
				_responseThumbnail.clear();
			}
		}
	}

	/**
	 * Loads a drawable by name without density scaling, pads it to a power-of-two size, uploads it
	 * and recycles the bitmap. The result is cached in _image. create() runs on every call,
	 * including the one that builds the texture.
	 */
	public CDSTexture createImage(GL10 gl, String filename)
	{
		CDSTexture texture = _image.get(filename);
		if ( texture == null )
		{
			texture = new CDSTexture(filename);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;

			Resources resources = _context.getResources();
			Bitmap bitmap =
					BitmapFactory.decodeResource( resources,
												resources.getIdentifier(
														filename, "drawable", _context.getPackageName()),
												options );
			int texWidth = 2;
			int texHeight = 2;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			while ( texWidth < width )
			{
				texWidth *= 2;
			}
			while ( texHeight < height )
			{
				texHeight *= 2;
			}

			if ( ( width != texWidth ) || ( height != texHeight ) )
			{
				Bitmap texBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
				_canvas.setBitmap(texBitmap);
				// Loading images are padded light gray and the listed logo and frame images white;
				// any other name keeps transparent padding.
				if ( filename.equals("dmagazine_loading_r") || filename.equals("dmagazine_loading") )
				{
					_canvas.drawColor(Color.argb(255, 226, 226, 226));
				}
				else if ( filename.equals("dmagazine_logo_r") || filename.equals("dmagazine_logo") ||
				          filename.equals("daccount_frame_r") ||
						  filename.equals("daccount_frame") ||
						  filename.equals("daccount_right_r") ||
						  filename.equals("daccount_right") ||
						  filename.equals("daccount_arrow_r") ||
						  filename.equals("daccount_arrow"))
				{
					_canvas.drawColor(Color.argb(255, 255, 255, 255));
				}
				_canvas.drawBitmap(bitmap, 0, 0, null);
				bitmap.recycle();
				bitmap = texBitmap;
			}

			texture.setSize(texWidth, texHeight, width, height);
			texture.createGLData(gl, bitmap);
			bitmap.recycle();
			_image.put(filename, texture);
		}
		texture.create();
		return texture;
	}

	/**
	 * The name must already have been loaded by createImage, because the looked-up texture is used
	 * without a null check.
	 */
	public CDSTexture getImage(String filename)
	{
		CDSTexture texture = _image.get(filename);
		texture.create();
		return texture;
	}

	public CDSTexture createString( GL10 gl, String string, float fontSize, Typeface typeface, int maxWidth )
	{
		// Uses the default opaque white text on a fully transparent background.
		return createString( gl, string, fontSize, typeface, maxWidth,
		                         _strDefaultColor, Color.argb( 0, 0, 0, 0 ) );
	}

	public CDSTexture createString( GL10 gl, String string, float fontSize, Typeface typeface, int maxWidth,
	                                     int fontColor, int bgColor )
	{
		// If GL reports no maximum texture size or string is null, the texture comes back with no
		// bitmap or GL data.
		CDSTexture texture = new CDSTexture(null);

		int maxTexSize[] = new int[1];
		gl.glGetIntegerv( GL10.GL_MAX_TEXTURE_SIZE, maxTexSize, 0 );

		if ( ( maxTexSize[0] > 0 ) && ( string != null ) )
		{
			_paint.setTypeface(typeface);
			_paint.setColor(fontColor);
			_paint.setTextSize(fontSize);
			Paint.FontMetrics fontMetrics = _paint.getFontMetrics();

			int width = (int)_paint.measureText(string);
			float height = fontMetrics.bottom - fontMetrics.top;

			// Width is capped by maxWidth and then by the GL limit, so text past either is cut off
			// on the right.
			if ( width > maxWidth )
			{
				width = maxWidth;
			}

			if ( width > maxTexSize[0] )
			{
				width = maxTexSize[0];
			}

			if ( height > (float)maxTexSize[0] )
			{
				height = (float)maxTexSize[0];
			}

			// テクスチャサイズのチェック
			int texWidth = 2;
			int texHeight = 2;

			while ( texWidth < width )
			{
				texWidth *= 2;
			}
			while ( texHeight < height )
			{
				texHeight *= 2;
			}

			// Rounding up can pass the GL limit, so the size is halved back under it. For example,
			// width 600 rounds to 1024; with a limit of 512 both the texture width and the text
			// width become 512.
			while ( texWidth > maxTexSize[0] )
			{
				texWidth = texWidth / 2;
				width = texWidth;
			}

			while ( texHeight > maxTexSize[0] )
			{
				texHeight = texHeight / 2;
				height = texHeight;
			}

			Bitmap bmp = Bitmap.createBitmap( texWidth, texHeight, Bitmap.Config.ARGB_8888);
			_canvas.setBitmap(bmp);
			_canvas.drawColor(bgColor);
			// Drawing at y = -fontMetrics.top puts the top of the tallest glyphs at row 0.
			_canvas.drawText( string, 0, -fontMetrics.top, _paint );
			texture.createGLData( gl, bmp );
			texture.setSize( texWidth, texHeight, width, (int)height );
			bmp.recycle();
		}
		return texture;
	}

	public void setString( CDSTexture texture, String string )
	{
		_string.put( string, texture );
	}

	/**
	 * With isAll, the entry is removed only when destroy returns true; otherwise it is always
	 * released and removed.
	 */
	public void releaseString( GL10 gl, String key, boolean isAll )
	{
		CDSTexture texture = _string.get(key);
		if ( isAll )
		{
			if ( ( texture != null ) && ( texture.destroy(gl) ) )
			{
				_string.remove( key );
			}
		}
		else
		{
			if ( texture != null )
			{
				texture.release(gl);
				_string.remove(key);
			}
		}
	}

	public CDSTexture getString( String string )
	{
		CDSTexture texture = _string.get( string );

		if ( texture != null )
		{
			texture.create();
		}
		return texture;
	}

	public Bitmap getStringBitmap( String string, Typeface typeface, float fontSize )
	{
		return getStringBitmap( string, typeface, fontSize, _strDefaultColor, Color.argb( 0, 0, 0, 0 ) );
	}

	/**
	 * Unlike createString, the bitmap has the exact text size with no power-of-two padding and no
	 * GL upload, and the caller owns it. fontSize is raised to at least 1. The string must measure
	 * at least one pixel wide, since Bitmap.createBitmap rejects a zero width.
	 */
	public Bitmap getStringBitmap( String string, Typeface typeface,
	                               float fontSize, int fontColor, int bgColor )
	{
		Bitmap bmp = null;

		fontSize = ( fontSize < 1.0f ) ? 1.0f : fontSize;
		_paint.setTypeface(typeface);
		_paint.setColor(fontColor);
		_paint.setTextSize(fontSize);
		Paint.FontMetrics fontMetrics = _paint.getFontMetrics();

		int width = (int)_paint.measureText(string);
		float height = fontMetrics.bottom - fontMetrics.top;
		bmp = Bitmap.createBitmap( width, (int)height, Bitmap.Config.ARGB_8888);
		_canvas.setBitmap(bmp);
		_canvas.drawColor( bgColor );
		_canvas.drawText( string, 0, -fontMetrics.top, _paint );
		return bmp;
	}

	public Paint.FontMetrics getFontMetrics( float fontSize, Typeface typeface )
	{
		return getFontMetrics( fontSize, typeface, _strDefaultColor );
	}

	/**
	 * Shares _paint with the drawing methods, so it leaves the paint set to this typeface, color
	 * and size.
	 */
	private Paint.FontMetrics getFontMetrics( float fontSize, Typeface typeface, int fontColor )
	{
		_paint.setTypeface(typeface);
		_paint.setColor(fontColor);
		_paint.setTextSize(fontSize);
		return _paint.getFontMetrics();
	}

	/**
	 * The map entry is dropped only when destroy returns true.
	 */
	public void releaseThumbnail( GL10 gl, String string )
	{
		if ( string != null )
		{
			CDSTexture texture = _thumbnail.get(string);
			if ( ( texture != null ) && ( texture.destroy(gl) ) )
			{
				_thumbnail.remove(string);
			}
		}
	}

	public void releaseImage( GL10 gl, String string )
	{
		if ( string != null )
		{
			CDSTexture texture = _image.get(string);
			if ( ( texture != null ) && ( texture.destroy(gl) ) )
			{
				_image.remove(string);
			}
		}
	}

	/**
	 * Releases a texture the caller holds without touching _string, for textures that createString
	 * returns but setString never stored.
	 */
	public void releaseString( GL10 gl, CDSTexture texture )
	{
		if ( texture != null )
		{
			texture.release(gl);
		}
	}

	public void releaseImageUI( GL10 gl, CDSTexture texture )
	{
		if ( texture != null )
		{
			texture.release(gl);
		}
	}

	/**
	 * Must run where gl is current; uploads every thumbnail whose GL texture was not yet created,
	 * such as ones added by setResponseTexture.
	 */
	public void setGLThumbnail( GL10 gl )
	{
		for ( String key : _thumbnail.keySet() )
		{
			CDSTexture texture = _thumbnail.get(key);
			if ( texture._textureId == 0 )
			{
				texture.createGLData( gl );
			}
		}
	}

	public void release( GL10 gl )
	{
		// Holding the response lock while nulling the maps makes an in-flight response job see a
		// null _responseThumbnail and release its own texture.
		synchronized (CDL_SYNCHRO_TEXRESPONSE)
		{
			for ( String key : _image.keySet() )
			{
				_image.get(key).release(gl);
			}
			_image.clear();
			// A null _image also ends any synchronizedThread loop still spinning.
			_image = null;

			for ( String key : _thumbnail.keySet() )
			{
				_thumbnail.get(key).release(gl);
			}
			_thumbnail.clear();
			_thumbnail = null;

			for ( String key : _requestThumbnail.keySet() )
			{
				_requestThumbnail.get(key).release(gl);
			}
			_requestThumbnail.clear();
			_requestThumbnail = null;

			for ( String key : _string.keySet() )
			{
				_string.get(key).release(gl);
			}
			_string.clear();
			_string = null;

			int count = _responseThumbnail.size();
			for ( int i = 0; i < count; i++ )
			{
				_responseThumbnail.get(i).release(gl);
			}
			_responseThumbnail.clear();
			_responseThumbnail = null;

			for ( String key : _loading.keySet() )
			{
				_loading.get(key).release(gl);
			}
			_loading.clear();
			_loading = null;

			_context = null;
			_canvas = null;
			_thumCanvas = null;
			_paint = null;
			_reqImageThread.quit();
			_reqImageHandler = null;
			_reqImageThread = null;
			// With response jobs still queued, the thread is left running and the last finishing
			// job quits it.
			if ( _resCount <= 0 )
			{
				_resImageThread.quit();
				_resImageHandler = null;
				_resImageThread = null;
			}
		}
	}
}
