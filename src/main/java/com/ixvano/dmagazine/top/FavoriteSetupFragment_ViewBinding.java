/*
 * Connects FavoriteSetupFragment's bound fields and click handlers to views inside the inflated
 * layout. The constructor looks up each required id in the source view, casts it to the field's
 * type and assigns it to the target. It also installs click listeners on the two container views
 * that call onCheckClick and onCheckClickAutoDL. unbind clears those fields and listeners, and a
 * second call throws.
 */
package com.ixvano.dmagazine.top;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvano.dmagazine.R;

public class FavoriteSetupFragment_ViewBinding implements Unbinder {
  private FavoriteSetupFragment target;

  /**
   * The two containers are kept so unbind can remove the listeners installed on them.
   */
  private View checkContainerView;
  private View autoDlContainerView;

  public FavoriteSetupFragment_ViewBinding(final FavoriteSetupFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.magazine_favorite_checkbox_container, "field 'mSelectAllContainer' and method 'onCheckClick'");
    target.mSelectAllContainer = Utils.castView(view, R.id.magazine_favorite_checkbox_container, "field 'mSelectAllContainer'", ViewGroup.class);
    checkContainerView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has finished
    // dispatching, which keeps a double tap from toggling select-all twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCheckClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.magazine_favorite_auto_download_checkbox_container, "field 'mSelectAllContainer_auto_download' and method 'onCheckClickAutoDL'");
    target.mSelectAllContainer_auto_download = Utils.castView(view, R.id.magazine_favorite_auto_download_checkbox_container, "field 'mSelectAllContainer_auto_download'", ViewGroup.class);
    autoDlContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCheckClickAutoDL(clickedView);
      }
    });
    target.selectAllBtn = Utils.findRequiredViewAsType(source, R.id.magazine_favorite_checkbox, "field 'selectAllBtn'", CheckBox.class);
    target.selectAllBtn_auto_download = Utils.findRequiredViewAsType(source, R.id.magazine_favorite_auto_download_checkbox, "field 'selectAllBtn_auto_download'", CheckBox.class);
    target.selectAllBtnTitle1 = Utils.findRequiredViewAsType(source, R.id.magazine_favorite_title, "field 'selectAllBtnTitle1'", TextView.class);
    target.selectAllBtnTitle2 = Utils.findRequiredViewAsType(source, R.id.magazine_favorite_title2, "field 'selectAllBtnTitle2'", TextView.class);
    target.selectAllBtnTitle_auto_download = Utils.findRequiredViewAsType(source, R.id.magazine_favorite_title_auto_download, "field 'selectAllBtnTitle_auto_download'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.favorite_setup_background, "field 'background'", ImageView.class);
  }

  @Override
  public void unbind() {
    FavoriteSetupFragment target = this.target;
    // Guards against a second unbind; the fragment binds afresh in each onCreateView and unbinds
    // once in onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any repeated call hits the check above.
    this.target = null;

    target.mSelectAllContainer = null;
    target.mSelectAllContainer_auto_download = null;
    target.selectAllBtn = null;
    target.selectAllBtn_auto_download = null;
    target.selectAllBtnTitle1 = null;
    target.selectAllBtnTitle2 = null;
    target.selectAllBtnTitle_auto_download = null;
    target.background = null;

      // Removing the listeners drops the anonymous listeners' hold on the fragment, since those
      // listeners capture the target.
      checkContainerView.setOnClickListener(null);
      checkContainerView = null;
      autoDlContainerView.setOnClickListener(null);
      autoDlContainerView = null;
    }
}
