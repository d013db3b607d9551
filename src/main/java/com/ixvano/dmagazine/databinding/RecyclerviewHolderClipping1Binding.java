/*
 * Holds typed references to R.layout.recyclerview_holder_clipping1: its RelativeLayout root, two
 * CommonTextViews and one ImageView. The inflate overloads create the tree and delegate to bind.
 * bind resolves each required id in turn, throws on the first one absent, and builds the instance
 * through the private constructor, so no field is ever null.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * ViewBinding de recyclerview_holder_clipping1.xml.
 */
public final class RecyclerviewHolderClipping1Binding implements ViewBinding {
    
    /**
     * ルートビュー。
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * 説明文（android:id="@+id/holder_clipping_description"）。
     */
    @NonNull
    public final CommonTextView holderClippingDescription;

    /**
     * タイトル（android:id="@+id/holder_clipping_title"）。
     */
    @NonNull
    public final CommonTextView holderClippingTitle;

    /**
     * 画像（android:id="@+id/image_clipping1"）。
     */
    @NonNull
    public final ImageView imageClipping1;

    /**
     * コンストラクタ。
     * 
     * @param rootView ルートビュー
     * @param holderClippingDescription holderClippingDescription
     * @param holderClippingTitle holderClippingTitle
     * @param imageClipping1 imageClipping1
     */
    private RecyclerviewHolderClipping1Binding(@NonNull RelativeLayout rootView, @NonNull CommonTextView holderClippingDescription, @NonNull CommonTextView holderClippingTitle, @NonNull ImageView imageClipping1) {
        // Reached only from bind, after all three children have been checked for null.
        this.rootView = rootView;
        this.holderClippingDescription = holderClippingDescription;
        this.holderClippingTitle = holderClippingTitle;
        this.imageClipping1 = imageClipping1;
    }
    
    /**
     * Returns this layout's own root view, never the parent passed to inflate.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() { return rootView; }
    /**
     * インスタンスの生成。
     *
     * @param inflater レイアウトインフレーター
     */
    @NonNull
    public static RecyclerviewHolderClipping1Binding inflate(@NonNull LayoutInflater inflater) {
        // Same as calling the three-argument overload with no parent and no attachment; the root's
        // XML layout parameters are then not resolved against any parent.
        return inflate(inflater, null, false);
    }
    
    /**
     * インスタンスの生成。
     *
     * @param inflater レイアウトインフレーター
     * @param parent 親ビュー
     * @param attachToParent 親に載せるときはtrue
     */
    @NonNull
    public static RecyclerviewHolderClipping1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflated root, not parent, comes back and is the view bind
        // searches and casts.
        View root = inflater.inflate(R.layout.recyclerview_holder_clipping1, parent, false);
        // When this is true, parent must not be null, or addView throws NullPointerException.
        if (attachToParent)
            parent.addView(root);
        // Lookup failures surface here, after the optional attachment has already happened.
        return bind(root);
    }
    
    /**
     * インスタンスの生成。
     * 
     * @param rootView ルートビュー
     */
    @NonNull
    public static RecyclerviewHolderClipping1Binding bind(@NonNull View rootView) {
        // The id variable is reused across lookups so each error message names the specific
        // resource that was missing.
        int id;
        id = R.id.holder_clipping_description;
        CommonTextView holderClippingDescription = ViewBindings.findChildViewById(rootView, id);
        // Stops at the first missing view; if both text ids were absent, only
        // holder_clipping_description would be reported.
        if (holderClippingDescription == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.holder_clipping_title;
        CommonTextView holderClippingTitle = ViewBindings.findChildViewById(rootView, id);
        if (holderClippingTitle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.image_clipping1;
        ImageView imageClipping1 = ViewBindings.findChildViewById(rootView, id);
        if (imageClipping1 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // The cast requires the root to be a RelativeLayout; any other root class throws
        // ClassCastException here.
        return new RecyclerviewHolderClipping1Binding((RelativeLayout) rootView, holderClippingDescription, holderClippingTitle, imageClipping1);
    }
}
