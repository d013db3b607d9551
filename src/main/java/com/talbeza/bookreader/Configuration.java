package com.talbeza.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.talbeza.bookreader.container.PageLayout;

/**
 * Holds the reader's display settings. Every field starts at a default, so a new instance is
 * usable before any setter is called. Setters store values as given; only setFontSize and
 * setMargin check their argument.
 */
public final class Configuration {

    /**
     * Selection colors used until setSelectionForegroundColor or setSelectionBackgroundColor is
     * called.
     */
    public static final int DEFAULT_SELECTION_FOREGROUND_COLOR = Color.BLACK;
    /**
     * ARGB with alpha 0x80 (128 of 255), so the highlight is about half transparent and the
     * selected text stays readable under it.
     */
    public static final int DEFAULT_SELECTION_BACKGROUND_COLOR = 0x800781AA;

    /**
     * Initial value of mPageAlignmentDirection, so pages line up horizontally in page scroll
     * unless changed.
     */
    public static final Axis DEFAULT_PAGE_ALIGNMENT_DIRECTION = Axis.HORIZONTAL;

    /** The colors used for search hits. */
    public static final int DEFAULT_SEARCH_HIT_UNFOCUSED_BACKGROUND_COLOR = Color.YELLOW;
    public static final int DEFAULT_SEARCH_HIT_UNFOCUSED_FOREGROUND_COLOR = Color.BLACK;
    /**
     * The focused hit gets a different background from the other hits so the current one stands
     * out; both foregrounds are black.
     */
    public static final int DEFAULT_SEARCH_HIT_FOCUSED_BACKGROUND_COLOR = Color.GREEN;
    public static final int DEFAULT_SEARCH_HIT_FOCUSED_FOREGROUND_COLOR = Color.BLACK;


    /**
     * 100 percent, so text is not scaled; setFontSize rejects anything below 1.
     */
    public static final int DEFAULT_FONT_SIZE_PERCENTAGE = 100;
    /**
     * -1 is the value setLineHeight documents as selecting the default line height.
     */
    public static final float DEFAULT_LINE_HEIGHT        = -1;
    /**
     * The default color of the margins and blank spaces.
     * For reflowable contents, this color is used for the margins between the pages. (interpage space)
     */
    public static final int DEFAULT_BLANK_SPACE_COLOR = Color.WHITE;
    /**
     * Colors are ARGB ints; the foreground, background and link colors all start at 0, with every
     * channel zero.
     */
    public static final int DEFAULT_FOREGROUND_COLOR = 0;
    public static final int DEFAULT_BACKGROUND_COLOR = 0;
    public static final int DEFAULT_LINK_FOREGROUND_COLOR = 0;
    /** The default interpage space in the unit of pixel. */
    public static final int DEFAULT_INTERPAGE_SPACE = 10;

    /** Time desired to display the visibility changing indicator */
    private static final int INDICATOR_VISIBLE_MILLIS = 3000;
    /**
     * These three durations are passed to FadeInFadeOutDrawable in the order fade-in, visible,
     * fade-out; back to back they total 300 + 3000 + 1000 = 4300 ms.
     */
    private static final int INDICATOR_FADE_IN_MILLIS = 300;
    private static final int INDICATOR_FADE_OUT_MILLIS = 1000;


    /**
     * Three-way choice for the gutter; mGutterDisplayMode starts at DEPEND_ON_CONTENT.
     */
    public enum GutterDisplayMode {
        /** Always show the gutter. */
        VISIBLE,
        /** Show or hide the gutter depends on the content metadata. */
        DEPEND_ON_CONTENT,
        /** Always hide the gutter. */
        INVISIBLE
    };

    /**
     * How a landscape screen shows pages; mLandscapeSyntheticSpread starts at DOUBLE.
     */
    public static enum LandscapeSyntheticSpread {
        SINGLE, SINGLE_SCROLLABLE, DOUBLE
    }

    /**
     * Picks which font setting applies: AUTHOR is the initial value, and SERIF and SANS_SERIF use
     * the names from setSerifFontFamily and setSansSerifFontFamily.
     */
    public static enum FontFace {
        AUTHOR, SERIF, SANS_SERIF
    }

    /**
     * Where audio and video are played; each has its own setting, and both start at
     * INTERNAL_ALWAYS.
     */
    public static enum MediaPlayerType {
        INTERNAL_ALWAYS,
        DEPEND_ON_CONTENTS,
        EXTERNAL_ALWAYS
    }


    /**
     * A percentage of the content's size, always greater than zero, since the default is 100 and
     * setFontSize rejects other values.
     */
    private int mFontSize = Configuration.DEFAULT_FONT_SIZE_PERCENTAGE;
    private float mLineHeight = Configuration.DEFAULT_LINE_HEIGHT;

    private int mForegroundColor = Configuration.DEFAULT_FOREGROUND_COLOR;
    private int mBackgroundColor = Configuration.DEFAULT_BACKGROUND_COLOR;

    private int mSelectionBackgroundColor = Configuration.DEFAULT_SELECTION_BACKGROUND_COLOR;
    private int mSelectionForegroundColor = Configuration.DEFAULT_SELECTION_FOREGROUND_COLOR;

    /**
     * An empty string, the initial value, selects the built-in or default font, as the setters
     * document.
     */
    private String mStandardFontFamily = "";
    private String mSerifFontFamily = "";
    private String mSansSerifFontFamily = "";

    private FontFace mFontFace = FontFace.AUTHOR;

    private int mBlankSpaceColor = Configuration.DEFAULT_BLANK_SPACE_COLOR;
    private int mLinkForegroundColor = Configuration.DEFAULT_LINK_FOREGROUND_COLOR;

    /**
     * The header and the page number are both shown until turned off.
     */
    private boolean mShowsHeader = true;

    private boolean mShowsPageNumber = true;

    /**
     * -1 means the default header size is used.
     */
    private int mHeaderTextSize = -1;

    private String mHeaderFontFamily = "";

    /**
     * Both are built in the constructor; the setters replace them with whatever Drawable is
     * passed.
     */
    private Drawable mVerticalScrollIndicator;
    private Drawable mHorizontalScrollIndicator;

    /**
     * Scroll direction is not locked initially.
     */
    private boolean mLockScrollDirection = false;

    private MediaPlayerType mAudioPlayingType = MediaPlayerType.INTERNAL_ALWAYS;
    private MediaPlayerType mVideoPlayingType = MediaPlayerType.INTERNAL_ALWAYS;

    /** The number of pages to use proportionally-composited preview images before extracting contents. */
    private int mPageCount = 0;

    /** The margins between the elements in a reflowable page and the boundary of the element. */
    private MarginSet mMargins = new MarginSet();


    /** The space between the neighboring pages. (in the direction of pagination) */
    private int mInterPageSpace = Configuration.DEFAULT_INTERPAGE_SPACE;

    /** The scale-lock parameter. */
    private PageLayout mPageLayout = PageLayout.DEFAULT;


    /** The display mode of the interpage space, page number, etc, in the case of landscape screen rotation and when dual layout is set. */
    private LandscapeSyntheticSpread mLandscapeSyntheticSpread = LandscapeSyntheticSpread.DOUBLE;

    /** Show the gutter, or depend on the content metadata, or don't show. */
    private GutterDisplayMode mGutterDisplayMode = GutterDisplayMode.DEPEND_ON_CONTENT;

    /** The user style sheet. */
    private String mUserStyleSheet = "";

    /**
     * Null until setLoadingImage is called.
     */
    private Bitmap mLoadingImage;

    /** The color for the search highlighting */
    private int mSearchHitFocusedBackgroundColor = Color.GREEN;
    /**
     * These repeat the colors of the DEFAULT_SEARCH_HIT constants instead of referring to them, so
     * changing a constant leaves these initial values unchanged.
     */
    private int mSearchHitFocusedForegroundColor = Color.BLACK;
    private int mSearchHitUnfocusedBackgroundColor = Color.YELLOW;
    private int mSearchHitUnfocusedForegroundColor = Color.BLACK;

    /** The way to align across the pages in the case of page scroll without mergin. */
    private Axis mPageAlignmentDirection = DEFAULT_PAGE_ALIGNMENT_DIRECTION;

    /**
     * Package-private, so instances are only made inside this package. The Context is used only to
     * load the two scroll indicator drawables; all other state comes from the field initializers.
     */
    Configuration(Context context){
        // Both indicators share the same fade timings and differ only in the drawable resource.
        mVerticalScrollIndicator = new FadeInFadeOutDrawable(
                context.getResources().getDrawable(R.drawable.viewer_scroll_v_a),
                0,
                INDICATOR_FADE_IN_MILLIS, INDICATOR_VISIBLE_MILLIS, INDICATOR_FADE_OUT_MILLIS);
        mHorizontalScrollIndicator = new FadeInFadeOutDrawable(
                context.getResources().getDrawable(R.drawable.viewer_scroll_h_a),
                0,
                INDICATOR_FADE_IN_MILLIS, INDICATOR_VISIBLE_MILLIS, INDICATOR_FADE_OUT_MILLIS);
    }

    /** Get the font size (in percentage). */
    public int getFontSize() {
        return mFontSize;
    }

    /**
     * Set the default font size.
     * @param pixelSize the desired font size in percentage (more than zero).
     */
    public void setFontSize(int pixelSize) {
        // Zero and negative values throw IllegalArgumentException and leave the previous size in
        // place.
        if(pixelSize <= 0) {
            throw new IllegalArgumentException();
        }
        mFontSize = pixelSize;
    }

    /**
     * Get the typeface parameter
     * @return Typeface
     */
    public FontFace getFontFace() {
        return mFontFace;
    }

    /**
     * Set the font face parameter.
     * @param face the desired font face
     */
    public void setFontFace(FontFace face) {
        mFontFace = face;
    }

    /**
     * Get the name of the standard font.
     * @return the standard font name
     */
    public String getStandardFontFamily() {
        return mStandardFontFamily;
    }

    /**
     * Set the name of the font used when Font face is Standard.
     * @param font The name of the system font.
     *             If this parameter is "" (default), the default font built in the module is used.
     */
    public void setStandardFontFamily(String font) {
        mStandardFontFamily = font;
    }

    /**
     * Get the Serif font
     * @return the name of Serif font
     */
    public String getSerifFontFamily() {
        return mSerifFontFamily;
    }

    /**
     * Set the name of the font used when Font face is Serif.
     * @param font The name of the system Serif font.
     *             If this parameter is "" (default), the default font family name is used.
     */
    public void setSerifFontFamily(String font) {
        mSerifFontFamily = font;
    }

    /**
     * Get the Sans Serif font.
     * @return the name of Sans Serif font
     */
    public String getSansSerifFontFamily() {
        return mSansSerifFontFamily;
    }

    /**
     * Set the name of the font used when Font face is SansSerif.
     * @param font The name of the system Sans Serif font.
     *             If this parameter is "" (default), the default font family name is used.
     */
    public void setSansSerifFontFamily(String font) {
        mSansSerifFontFamily = font;
    }

    /**
     * Set the default initial display configuration settings, assuming the content uses OMF and
     * is in fixed layout. <br>
     */
    public void applyOmfDisplaySettings() {
        // Opaque dark gray, 59 on each channel, for the area around fixed-layout pages.
        setBlankSpaceColor(Color.rgb(59, 59, 59));
        // Overwrites any earlier page layout and blank space color, so custom values must be set
        // after calling this method.
        setDefaultPageLayout(PageLayout.CENTER);
    }

    /** Get the desired color of the margin areas around the contents. */
    public int getBlankSpaceColor() {
        return mBlankSpaceColor;
    }

    /**
     * Set the desired color of the margin areas around the contents.
     * @param color the desired color (alpha: ignored)
     */
    public void setBlankSpaceColor(int color) {
        // Also overwritten by applyOmfDisplaySettings.
        mBlankSpaceColor = color;
    }

    /**
     * Set the desired foreground color of the selected text.
     * @param color the desired color
     */
    public void setSelectionForegroundColor(int color){
        mSelectionForegroundColor = color;
    }

    /**
     * Get the current foreground color of selected text.
     * @return the current color
     */
    public int getSelectionForegroundColor(){
        return mSelectionForegroundColor;
    }

    /**
     * Set the desired background color of the selected text.
     * @param color the desired color
     */
    public void setSelectionBackgroundColor(int color){
        mSelectionBackgroundColor = color;
    }

    /**
     * Get the current background color of selected text.
     * @return the current color
     */
    public int getSelectionBackgroundColor(){
        return mSelectionBackgroundColor;
    }

    /**
     * Get the interpage space. <br>
     * @return the current interpage space in the unit of pixel
     */
    public int getInterpageSpace() {
        return mInterPageSpace;
    }

    /**
     * Set the interpage space. <br>
     * @param pixels the desired interpage space in the unit of pixel
     */
    public void setInterpageSpace(int pixels) {
        // No range check; the value is stored as given.
        mInterPageSpace = pixels;
    }

    /** Get the scale-lock parameter. */
    public PageLayout getDefaultPageLayout() {
        return mPageLayout;
    }


    /**
     * Set the function of the scale-lock. <br>
     * @param mode the desired scale-lock mode
     */
    public void setDefaultPageLayout(PageLayout mode) {
        // Also set by applyOmfDisplaySettings, which overwrites it with CENTER.
        mPageLayout = mode;
    }

    /**
     * Get the type of the audio playback.
     * @return  the type
     */
    public MediaPlayerType getAudioPlayerType() {
        return mAudioPlayingType;
    }

    /**
     * Set the type of the audio playback.
     */
    public void setAudioPlayerType(MediaPlayerType type) {
        mAudioPlayingType = type;
    }

    /**
     * Get the type of the video playback.
     * @return  the type
     */
    public MediaPlayerType getVideoPlayerType() {
        return mVideoPlayingType;
    }

    /**
     * Set the type of the video playback.
     */
    public void setVideoPlayerType(MediaPlayerType type) {
        mVideoPlayingType = type;
    }

    /**
     * Get the number of pages to use proportionally-composited preview images before extracting contents.
     * @return the desired number of pages. 0 means use full rendering image.
     */
    public int getContentsPreviewPageCount(){
        return mPageCount;
    }

    /**
     * Set the number of pages to use proportionally-composited preview images before extracting contents.
     * @param count the desired number of pages.<br>0 means use full rendering image.
     */
    public void setContentsPreviewPageCount(int count){
        // No range check; 0, the initial value, means full rendering image.
        mPageCount = count;
    }

    /**
     * Set the default foreground color.<br>
     * This value is used for reflowable contents.<br>
     * @param color The desired color
     */
    public void setForegroundColor(int color){
        mForegroundColor = color;
    }

    /**
     * Get the default foreground color.<br>
     * @return the current default foreground color
     */
    public int getForegroundColor(){
        return mForegroundColor;
    }

    /**
     * Set the default background color.<br>
     * This value is used for reflowable contents.<br>
     * @param color The desired color
     */
    public void setBackgroundColor(int color){
        mBackgroundColor = color;
    }

    /**
     * Get the default background color.<br>
     * @return the current default BG color
     */
    public int getBackgroundColor(){
        return mBackgroundColor;
    }

    /** Get the link foreground color. */
    public int getLinkForegroundColor() {
        return mLinkForegroundColor;
    }

    /**
     * Set the link foreground color.
     * @param color the desired color
     */
    public void setLinkForegroundColor(int color) {
        mLinkForegroundColor = color;
    }

    /**
     * Get the line height. <br>
     * @return the line height
     */
    public float getLineHeight() {
        return mLineHeight;
    }

    /**
     * Set the line height for reflowable contents.
     * @param lineHeight the desired line height (-1.0 for the default value)
     */
    public void setLineHeight(float lineHeight){
        // Stored without checks; -1 restores the default.
        mLineHeight = lineHeight;
    }

    /**
     * Get the margin parameter.
     * @return the value of the margin
     */
    public MarginSet getMargin() {
        // Returns the stored object itself, so changes to it alter this configuration's margins.
        // Never null.
        return mMargins;
    }

    /**
     * Set the margin for reflowable contents.
     * @param margins the desired margins (null resets them to an empty set)
     */
    public void setMargin(MarginSet margins) {
        // Null is replaced by a new empty MarginSet, which keeps getMargin from ever returning
        // null.
        mMargins = margins != null ? margins : new MarginSet();
    }

    /** Get the parameter indicating the visibility of the header area. <br> */
    public boolean getShowsHeader() {
        return mShowsHeader;
    }

    /**
     * Set the parameter indicating the visibility of the header area.
     * @param showHeader if true, the header area is visible. <br>
     *                   if false, the header area is invisible.
     */
    public void setShowsHeader(boolean showHeader) {
        mShowsHeader = showHeader;
    }

    /** Get the parameter indicating the visibility of the page number. <br> */
    public boolean getShowsPageNumber() {
        return mShowsPageNumber;
    }

    /**
     * Set the parameter indicating the visibility of the page number.
     * @param showPageNumber if true, the page number is visible. <br>
     *                       if false, the page number is invisible.
     */
    public void setShowsPageNumber(boolean showPageNumber) {
        mShowsPageNumber = showPageNumber;
    }

    /**
     * Get the height of the header including the text of page number.
     * @return the desired header height in the unit of pixel. <br>
     *         -1 means the default value will be used.
     */
    public int getHeaderTextSize() {
        return mHeaderTextSize;
    }

    /**
     * Set the height of the header including the text of page number.
     * @param headerTextSize the desired header height in the unit of pixel. <br>
     *                       -1 means the default value is used.
     */
    public void setHeaderTextSize(int headerTextSize) {
        // Any int is stored; only -1 has a documented special meaning.
        mHeaderTextSize = headerTextSize;
    }

    /**
     * get the current font-family used for tab, page number etc.
     * @return the current font type used for display the header area
     */
    public String getHeaderFontFamily() {
        return mHeaderFontFamily;
    }

    /**
     * set the font-family used for display header area.
     * @param fontFamily the desired font family
     */
    public void setHeaderFontFamily(String fontFamily) {
        mHeaderFontFamily = fontFamily;
    }

    /** Get the display mode of the interpage space, page number, etc, in the case of landscape screen rotation and when dual layout is set. */
    public LandscapeSyntheticSpread getLandscapeSyntheticSpread() {
        return mLandscapeSyntheticSpread;
    }

    /**
     * Set the display mode of the interpage space, page number, etc, in the case of landscape screen rotation and when dual layout is set.
     * @param landscapeDualLayoutSynthesis the desired display mode
     */
    public void setLandscapeSyntheticSpread(
            LandscapeSyntheticSpread landscapeDualLayoutSynthesis) {
        mLandscapeSyntheticSpread = landscapeDualLayoutSynthesis;
    }

    /** Get the display mode of the gutter. */
    public GutterDisplayMode getGutterDisplayMode() {
        return mGutterDisplayMode;
    }

    /**
     * Set the display mode of the gutter.
     * @param gutterDisplayMode the desired display mode of the gutter.
     */
    public void setGutterDisplayMode(GutterDisplayMode gutterDisplayMode) {
        mGutterDisplayMode = gutterDisplayMode;
    }

    /**
     * Set the user style sheet.
     * @param userStyle style sheet containing CSS properties other than "@font-face" rules
     */
    public void setUserStyleSheet(String userStyle){
        // Stored as given; the CSS is not parsed or checked here.
        mUserStyleSheet = userStyle;
    }

    /**
     * Get the user style sheet containing CSS properties other than "@font-face" rules.
     * @return the string of user style sheet
     */
    public String getUserStyleSheet(){
        return mUserStyleSheet;
    }

    /** Set the image to show in the case of the page data are not yet loaded or rendered.*/
    public void setLoadingImage(Bitmap img){
        mLoadingImage = img;
    }

    /** Get the image to show in the case of the page data are not yet loaded or rendered.*/
    public Bitmap getLoadingImage(){
        return mLoadingImage;
    }

    /**
     * Set the color of the focused search hit (foreground).
     * @param color the desired color
     */
    public void setSearchHitFocusedForegroundColor(int color){
        mSearchHitFocusedForegroundColor = color;
    }

    /**
     * Get the color of the focused search hit (foreground).
     * @return the desired color
     */
    public int getSearchHitFocusedForegroundColor(){
        return mSearchHitFocusedForegroundColor;
    }

    /**
     * Set the color of the focused search hit (background).
     * @param color the desired color
     */
    public void setSearchHitFocusedBackgroundColor(int color){
        mSearchHitFocusedBackgroundColor = color;
    }

    /**
     * Get the color of the focused search hit (background).
     * @return the current color
     */
    public int getSearchHitFocusedBackgroundColor(){
        return mSearchHitFocusedBackgroundColor;
    }

    /**
     * Set the color of the unfocused search hit (foreground).
     * @param color the desired color
     */
    public void setSearchHitUnfocusedForegroundColor(int color){
        mSearchHitUnfocusedForegroundColor = color;
    }

    /**
     * Get the color of the unfocused search hit (foreground).
     * @return the current color
     */
    public int getSearchHitUnfocusedForegroundColor(){
        return mSearchHitUnfocusedForegroundColor;
    }

    /**
     * Set the color of the unfocused search hit (background).
     * @param color the desired color
     */
    public void setSearchHitUnfocusedBackgroundColor(int color){
        mSearchHitUnfocusedBackgroundColor = color;
    }

    /**
     * Get the color of the unfocused search hit (background).
     * @return the current color
     */
    public int getSearchHitUnfocusedBackgroundColor(){
        return mSearchHitUnfocusedBackgroundColor;
    }

    /**
     * Sets the scroll indicator that you want to use when the screen is scrolled horizontally.<br>
     * @param drawable The drawable object.
     */
    public void setHorizontalScrollIndicator(Drawable drawable) {
        mHorizontalScrollIndicator = drawable;
    }

    /**
     * Get the scroll indicator that you want to use when the screen is scrolled horizontally.<br>
     * @return The drawable object.
     */
    public Drawable getHorizontalScrollIndicator() {
        return mHorizontalScrollIndicator;
    }

    /**
     * Sets the scroll indicator that you want to use when the screen is scrolled vertically.<br>
     * @param drawable The drawable object.
     */
    public void setVerticalScrollIndicator(Drawable drawable) {
        mVerticalScrollIndicator = drawable;
    }

    /**
     * Get the scroll indicator that you want to use when the screen is scrolled vertically.<br>
     * @return The drawable object.
     */
    public Drawable getVerticalScrollIndicator() {
        return mVerticalScrollIndicator;
    }

    /**
     * Set lock scroll direction
     * @param lock the lock flag
     */
    public void setLockScrollDirection(boolean lock) {
        mLockScrollDirection  = lock;
    }

    /**
     * Get lock scroll direction
     * @return the lock flag
     */
    public boolean getLockScrollDirection() {
        return mLockScrollDirection;
    }

    /** Get the current direction to align the page (for reflowable content page scroll). */
    public Axis getPageAlignmentDirection() {
        return mPageAlignmentDirection;
    }

    /**
     * Set the direction to align the pages (for reflowable content page scroll).
     * @param axis the desired direction
     */
    public void setPageAlignmentDirection(Axis axis) {
        mPageAlignmentDirection = axis;
    }
}
