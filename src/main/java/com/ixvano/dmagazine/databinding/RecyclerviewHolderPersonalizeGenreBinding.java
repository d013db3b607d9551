/*
 * Wraps one inflated genre row, a ConstraintLayout root holding a ToggleButton, so callers reach
 * the toggle through a field. inflate builds the view tree and always passes it to bind, which
 * returns a holder only after the toggle has been found.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

public final class RecyclerviewHolderPersonalizeGenreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ToggleButton selectGenre;

  private RecyclerviewHolderPersonalizeGenreBinding(@NonNull ConstraintLayout rootView,
      @NonNull ToggleButton selectGenre) {
    this.rootView = rootView;
    this.selectGenre = selectGenre;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewHolderPersonalizeGenreBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewHolderPersonalizeGenreBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only gives the root its layout params here; attaching is left to addView below,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.recyclerview_holder_personalize_genre, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewHolderPersonalizeGenreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.select_genre;
      // findChildViewById searches the root's descendants and returns null when none carries the
      // id, which sends control to the error path.
      ToggleButton selectGenre = ViewBindings.findChildViewById(rootView, id);
      if (selectGenre == null) {
        break missingId;
      }

      return new RecyclerviewHolderPersonalizeGenreBinding((ConstraintLayout) rootView,
          selectGenre);
    }
    // id still holds select_genre, the only lookup, so the message names that resource in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
