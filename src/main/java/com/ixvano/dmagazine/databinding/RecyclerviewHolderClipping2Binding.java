/*
 * Binds R.layout.recyclerview_holder_clipping2, a RelativeLayout row with two CommonTextViews.
 * inflate creates the tree and calls bind, which checks both ids before calling the private
 * constructor. Callers holding an already inflated tree can call bind directly, provided its root
 * is a RelativeLayout.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * ViewBinding de recyclerview_holder_clipping2.xml.
 */
public final class RecyclerviewHolderClipping2Binding implements ViewBinding {
    
    /**
     * ルートビュー。
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * 総数（android:id="@+id/holder_clipping_total_count"）。
     */
    @NonNull
    public final CommonTextView holderClippingTotalCount;

    /**
     * 総数タイトル（android:id="@+id/holder_clipping_total_title"）。
     */
    @NonNull
    public final CommonTextView holderClippingTotalTitle;

    /**
     * コンストラクタ。
     * 
     * @param rootView ルートビュー
     * @param holderClippingTotalCount holderClippingTotalCount
     * @param holderClippingTotalTitle holderClippingTotalTitle
     */
    private RecyclerviewHolderClipping2Binding(@NonNull RelativeLayout rootView, @NonNull CommonTextView holderClippingTotalCount, @NonNull CommonTextView holderClippingTotalTitle) {
        // Only bind calls this constructor, with both text views already confirmed non-null.
        this.rootView = rootView;
        this.holderClippingTotalCount = holderClippingTotalCount;
        this.holderClippingTotalTitle = holderClippingTotalTitle;
    }
    
    /**
     * Returns the inflated layout's outermost view, not any parent it was attached to.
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
    public static RecyclerviewHolderClipping2Binding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so no attachment takes place and the root gets
        // no parent-derived LayoutParams.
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
    public static RecyclerviewHolderClipping2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the returned value the layout root, which bind needs
        // for its lookups and final cast.
        View root = inflater.inflate(R.layout.recyclerview_holder_clipping2, parent, false);
        // A true flag with a null parent throws NullPointerException at addView.
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }
    
    /**
     * インスタンスの生成。
     * 
     * @param rootView ルートビュー
     */
    @NonNull
    public static RecyclerviewHolderClipping2Binding bind(@NonNull View rootView) {
        // Both lookups share this id variable, so the message of any failure names the id that was
        // looked up last.
        int id;
        id = R.id.holder_clipping_total_count;
        // A view found under this id but not a CommonTextView causes ClassCastException here,
        // since the lookup's type comes from this assignment.
        CommonTextView holderClippingTotalCount = ViewBindings.findChildViewById(rootView, id);
        if (holderClippingTotalCount == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.holder_clipping_total_title;
        CommonTextView holderClippingTotalTitle = ViewBindings.findChildViewById(rootView, id);
        if (holderClippingTotalTitle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // Succeeds only when both children exist and the root is a RelativeLayout; otherwise it
        // throws before any instance exists.
        return new RecyclerviewHolderClipping2Binding((RelativeLayout) rootView, holderClippingTotalCount, holderClippingTotalTitle);
    }
}
