/*
 * Binds five views of the title fragment into its fields by id and type, and sends clicks on the
 * close layout to onClick. unbind clears the fields and the listener, and throws if it is called
 * twice.
 */
package com.ixvano.dmagazine.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class ViewerTitleFragment_ViewBinding implements Unbinder {
  private ViewerTitleFragment target;

  private View closeView;

  public ViewerTitleFragment_ViewBinding(final ViewerTitleFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up and casts in one call. It throws if the id is missing or if
    // the view is not of the given class.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_fragment_viewer_title_1, "field 'mTitle'", TextView.class);
    target.mPageNo = Utils.findRequiredViewAsType(source, R.id.title_fragment_viewer_title_2, "field 'mPageNo'", TextView.class);
    target.mFavoriteLayout = Utils.findRequiredViewAsType(source, R.id.layout_viewer_title_favorite, "field 'mFavoriteLayout'", ViewGroup.class);
    target.mFavoriteButton = Utils.findRequiredViewAsType(source, R.id.toggle_fragment_viewer_title_favorite, "field 'mFavoriteButton'", ToggleButton.class);
    target.mDownLoadBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'mDownLoadBar'", ProgressBar.class);
    View view;
    // The close layout has no field in the target. closeView holds it only so that unbind can
    // remove the listener.
    view = Utils.findRequiredView(source, R.id.layout_viewer_title_close, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ViewerTitleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPageNo = null;
    target.mFavoriteLayout = null;
    target.mFavoriteButton = null;
    target.mDownLoadBar = null;

    // Removing the listener drops the view's reference to the anonymous listener, and through it
    // the reference to the fragment it captured.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
