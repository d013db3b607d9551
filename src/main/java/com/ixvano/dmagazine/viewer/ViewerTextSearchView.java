/*
 * A draggable text-search panel that inflates its own layout and reports next, previous and close
 * actions to the host context. The constructor checks that the context implements
 * OnFragmentInteractionListener before inflating, and each search button passes the current text
 * of the search field. Dragging the header moves it by the change in raw screen coordinates
 * between touch events. A listener given to setOnClickListener is not used as a normal click
 * listener: the dispatch methods call it on every touch-up and on every enter or D-pad-centre
 * key-up that passes through the panel.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixvano.dmagazine.R;

public class ViewerTextSearchView extends RelativeLayout {
    private OnFragmentInteractionListener mListener;
    private EditText mSearchText;
    /**
     * The raw screen position of the previous touch event, used to work out how far the header
     * moved.
     */
    private int mOldX, mOldY;
    /**
     * Kept here instead of being passed to super, so the view's own click handling never calls it.
     */
    private OnClickListener mOnClickListener;

    public ViewerTextSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // attachView runs before initialize, so a context without the listener interface fails
        // before any views are inflated.
        attachView(context);
        initialize();
    }

    public ViewerTextSearchView(final Context context) {
        this(context, null);
    }

    private void initialize() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_view_text_search, this);
        contentView.findViewById(R.id.button_viewer_setting_menu_3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                selectCloseButton();
            }
        });

        contentView.findViewById(R.id.layout_viewer_setting_menu_1).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Raw screen coordinates are used because coordinates relative to the view would
                // shift as the view itself is moved.
                int newX = (int)event.getRawX();
                int newY = (int)event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // On ACTION_MOVE the header is offset by the change since the last event, for
                    // example old x 100 and new x 130 move it 30 px right; other actions only
                    // record the position.
                    int left = v.getLeft() + (newX - mOldX);
                    int top = v.getTop() + (newY - mOldY);
                    int right = left + v.getWidth();
                    int bottom = top + v.getHeight();
                    v.layout(left, top, right, bottom);
                }
                mOldX = newX;
                mOldY = newY;
                // Consuming every event, including ACTION_DOWN, is what keeps the following MOVE
                // events coming to this listener.
                return true;
            }
        });

        mSearchText = contentView.findViewById(R.id.edit_text_search);
        // Puts the caret in the search field as soon as the panel is built.
        mSearchText.requestFocus();

        contentView.findViewById(R.id.button_next_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null != mListener) {
                    mListener.onNextSearchButtonSelected(mSearchText.getText().toString());
                }
            }
        });

        contentView.findViewById(R.id.button_previous_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null != mListener) {
                    mListener.onPreviousSearchButtonSelected(mSearchText.getText().toString());
                }
            }
        });
    }

    private void attachView(final Context context) {
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Fires on every ACTION_UP, including ones that land on child buttons or end a drag, and
        // the event is still dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Only key-up events for ENTER or DPAD_CENTER count as a click; the key event still
        // continues to the children.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void selectCloseButton() {
        if (null != mListener) {
            mListener.onTextSearchCloseButtonSelected();
        }
    }

    public void setFocus() {
        mSearchText.requestFocus();
    }

    /**
     * テキスト検索EditTextをクリアします.
     */
    public void clearSearchText() {
        // Empties the search field; the listener is not notified.
        mSearchText.setText("");
    }

    public interface OnFragmentInteractionListener {
        void onNextSearchButtonSelected(String searchWord);

        void onPreviousSearchButtonSelected(String searchWord);

        void onTextSearchCloseButtonSelected();
    }

}
