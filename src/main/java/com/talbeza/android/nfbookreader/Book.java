package com.talbeza.android.nfbookreader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.talbeza.android.nfbookreader.rendering.HighlightChangeListener;
import com.talbeza.android.nfbookreader.rendering.PaginatedContent;
import com.talbeza.android.nfbookreader.rendering.VideoSettingCallback;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;

/**
 * A interface class for book contents
 */

public abstract class Book implements Closeable {

    /**
     * Filled in by subclasses, usually on load. The getters return null until then.
     */
    protected String mTitle;
    protected String mAuthor;
    protected String mDate;

    /**
     * Load a file specified in a constructor.
     *
     * @return true when loading succeeded, false otherwise.
     */
    public abstract boolean load();
    
    /**
     * Set sheet size for splitting (paginating) book.
     * 本文ビューのサイズが大きく変わった場合は、再度設定し直す必要がある。
     *
     * @param sheetWidth The width of paginated book contents.
     * @param sheetHeight The height of usable area in one sheet, i.e. the maximum height of one line.
     * @return false when invalid parameter, true otherwise.
     */
    public abstract boolean setSheetSize(float sheetWidth, float sheetHeight);
    
    /**
     * Request to paginate book contents.
     *
     * @return a task object of pagination. See {@link PaginatedContent}.
     */
    public abstract PaginatedContent paginate(final TaskBroker<Serializable, ?> broker);
    
    /**
     * Retrieve a book cover into a Bitmap object. Only for bookshelf view.
     *
     * @param desiredSize The maximum width or height of returned bitmap should not exceed this value.
     * @return a Bitmap object, or null if retrieving cover failed or cover image does not exist.
     */
    public abstract Bitmap getIcon(int desiredSize) throws IOException;

    public String getTitle() {
        return mTitle;
    }
    
    public String getAuthor() {
        return mAuthor;
    }

    public String getDateString() {
        return mDate;
    }

	/**
	 * Setters and lifecycle hooks from here on are no-ops by default. Subclasses override only
	 * those their format supports.
	 */
	public void setContentsPreviewID(
			String contentsPreviewID) {
	}

    public void setHighlightChangeListener(HighlightChangeListener highlightChangeListener) {
    }

    public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener) {
    }
    
	public void setAdvertisementManager(AdvertisementManager advertisementManager) {
	}
	
	public void setAnimationType(PageView.AnimationType animationType) {
    }
	
	public void setLoadingImage(Drawable drawable) {
	}
	
	public void setLoadingImageBackgroundColor(int color) {
	}
	
	public void setInterPageSpace(int interPageSpace) {
    }
	
	public void onStart() {
	}
	
	public void onStop() {       
	}
	
    public void setScrollDirection(PageView.ScrollDirection newScrollDirection) {
	}
    
    public void removeHighlight(String classId) {
	}
    
    public void addExtraHighlight(ExtraHighlight eh) {
	}
    
    public void clearExtraHighlights() {
	}
    
    public void setSelectionHighlightColor(int highlightColor) {
    }
    
    /**
     * Distinct from close(), which each subclass must implement through Closeable.
     */
    public void finish() {
    }
    
    public void setUserEventListenerEnabled(boolean enabled) {
    }

    public void onResume() {
    }
	
    public void onPause() {
    }
    
    public void setContentMessageListener(ContentMessage.ContentMessageListener listener) {
    }
    
	public void postContentMessage(ContentMessage message) {
    }
	
	public void postMediaEnded(int typeOrdinal) {
    }
	
	public void setVideoSettingListener(VideoSettingCallback videoSettingListener) {
    }
}
