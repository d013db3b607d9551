/*
 * Holds direct typed references to the views of one row layout,
 * R.layout.recyclerview_holder_cache_delete1: its RelativeLayout root and eleven required
 * children. Both inflate overloads build the view tree and pass it to bind. bind looks up each id,
 * stops at the first one missing, and hands every view to the private constructor. Callers may
 * also call bind on a tree they inflated themselves, as long as its root is a RelativeLayout.
 * Every reference is final and set once, so an instance stays tied to the single view tree it was
 * built from.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * ViewBinding de recyclerview_holder_cache_delete1.xml.
 */
public final class RecyclerviewHolderCacheDelete1Binding implements ViewBinding {
    
    /**
     * ルートビュー。
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * 雑誌カバー画像（android:id="@+id/magazine_cover"）。
     */
    @NonNull
    public final ImageView magazineCover;

    /**
     * 雑誌名（android:id="@+id/magazine_title"）。
     */
    @NonNull
    public final CommonTextView magazineTitle;

    /**
     * 保存日（android:id="@+id/save_date"）。
     */
    @NonNull
    public final CommonTextView saveDate;

    /**
     * Container bound to R.id.layout_center_1; like every view field here, it is non-null once
     * bind has returned.
     */
    @NonNull
    public final LinearLayout layoutCenter1;

    /**
     * Bound to R.id.layout_center_2; bind assigns the lookup result to a RelativeLayout, so a view
     * of another class under this id fails with ClassCastException.
     */
    @NonNull
    public final RelativeLayout layoutCenter2;

    /**
     * Bound to R.id.layout_center_4, which bind looks up right after layout_center_2.
     */
    @NonNull
    public final RelativeLayout layoutCenter4;

    /**
     * チェックボックス（android:id="@+id/list_item_checkbox_h_cd1_1"）。
     */
    @NonNull
    public final CheckBox listItemCheckboxHCd11;

    /**
     * キャッシュサイズ（android:id="@+id/cache_size"）。
     */
    @NonNull
    public final CommonTextView cacheSize;

    /**
     * SDカード画像（android:id="@+id/sd_card_image"）。
     */
    @NonNull
    public final ImageView sdCardImage;

    /**
     * Header text view bound to R.id.cache_size_header, checked in bind right after cache_size.
     */
    @NonNull
    public final CommonTextView cacheSizeHeader;

    /**
     * 保存日ヘッダー（android:id="@+id/save_date_header"）。
     */
    @NonNull
    public final CommonTextView saveDateHeader;

    /**
     * コンストラクタ。
     * 
     * @param rootView ルートビュー
     * @param cacheSize cacheSize
     * @param cacheSizeHeader cacheSizeHeader
     * @param layoutCenter1 layoutCenter1
     * @param layoutCenter2 layoutCenter2
     * @param layoutCenter4 layoutCenter4
     * @param listItemCheckboxHCd11 listItemCheckboxHCd11
     * @param magazineCover magazineCover
     * @param magazineTitle magazineTitle
     * @param saveDate saveDate
     * @param saveDateHeader saveDateHeader
     * @param sdCardImage sdCardImage
     */
    private RecyclerviewHolderCacheDelete1Binding(@NonNull RelativeLayout rootView, @NonNull CommonTextView cacheSize, @NonNull CommonTextView cacheSizeHeader, @NonNull LinearLayout layoutCenter1, @NonNull RelativeLayout layoutCenter2, @NonNull RelativeLayout layoutCenter4, @NonNull CheckBox listItemCheckboxHCd11, @NonNull ImageView magazineCover, @NonNull CommonTextView magazineTitle, @NonNull CommonTextView saveDate, @NonNull CommonTextView saveDateHeader, @NonNull ImageView sdCardImage) {
        // Only bind reaches this constructor, and it has already checked every argument for null,
        // so no checks are repeated here. The parameter order follows the alphabetical order of
        // bind's lookups, not the order the fields are declared in.
        this.rootView = rootView;
        this.cacheSize = cacheSize;
        this.cacheSizeHeader = cacheSizeHeader;
        this.layoutCenter1 = layoutCenter1;
        this.layoutCenter2 = layoutCenter2;
        this.layoutCenter4 = layoutCenter4;
        this.listItemCheckboxHCd11 = listItemCheckboxHCd11;
        this.magazineCover = magazineCover;
        this.magazineTitle = magazineTitle;
        this.saveDate = saveDate;
        this.saveDateHeader = saveDateHeader;
        this.sdCardImage = sdCardImage;
    }
    
    /**
     * Returns the outermost view of this layout, which is what the ViewBinding contract requires,
     * never the parent given to inflate.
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
    public static RecyclerviewHolderCacheDelete1Binding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so LayoutInflater has no parent type to turn the root's XML
        // layout_ attributes into LayoutParams.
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
    public static RecyclerviewHolderCacheDelete1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets LayoutInflater build LayoutParams of the parent's type. Passing
        // false makes it return the inflated root itself; with true it would return parent, and
        // bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.recyclerview_holder_cache_delete1, parent, false);
        // Attaching happens by hand after inflation. When attachToParent is true, parent must be
        // non-null, or addView throws NullPointerException. RecyclerView adds item views itself,
        // so a row inflated for it should use false.
        if (attachToParent)
            parent.addView(root);
        // bind runs after any attachment, so a missing id throws even though the view is already
        // inside parent.
        return bind(root);
    }
    
    /**
     * インスタンスの生成。
     * 
     * @param rootView ルートビュー
     */
    @NonNull
    public static RecyclerviewHolderCacheDelete1Binding bind(@NonNull View rootView) {
        // The one id variable is reused for each lookup, so the error message always names the
        // resource that was actually missing.
        int id;
        id = R.id.cache_size;
        // findChildViewById searches below rootView, and its result type is set by the assignment
        // target. A view of the wrong class under this id therefore fails with ClassCastException,
        // not with null.
        CommonTextView cacheSize = ViewBindings.findChildViewById(rootView, id);
        // A failed lookup becomes a NullPointerException whose message carries the full resource
        // name from getResourceName, ending in "id/cache_size". The first missing id aborts bind,
        // and the ids after it are never checked.
        if (cacheSize == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.cache_size_header;
        CommonTextView cacheSizeHeader = ViewBindings.findChildViewById(rootView, id);
        if (cacheSizeHeader == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // The three layout containers are required just like the text views, so renaming or
        // removing one in XML breaks bind even if no caller uses that field.
        id = R.id.layout_center_1;
        LinearLayout layoutCenter1 = ViewBindings.findChildViewById(rootView, id);
        if (layoutCenter1 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.layout_center_2;
        RelativeLayout layoutCenter2 = ViewBindings.findChildViewById(rootView, id);
        if (layoutCenter2 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.layout_center_4;
        RelativeLayout layoutCenter4 = ViewBindings.findChildViewById(rootView, id);
        if (layoutCenter4 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // This checkbox id is also resolved by RecyclerviewHolderClippingDelete1Binding; each
        // binding searches only under its own root, so the shared id does not collide.
        id = R.id.list_item_checkbox_h_cd1_1;
        CheckBox listItemCheckboxHCd11 = ViewBindings.findChildViewById(rootView, id);
        if (listItemCheckboxHCd11 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.magazine_cover;
        ImageView magazineCover = ViewBindings.findChildViewById(rootView, id);
        if (magazineCover == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.magazine_title;
        CommonTextView magazineTitle = ViewBindings.findChildViewById(rootView, id);
        if (magazineTitle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.save_date;
        CommonTextView saveDate = ViewBindings.findChildViewById(rootView, id);
        if (saveDate == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.save_date_header;
        CommonTextView saveDateHeader = ViewBindings.findChildViewById(rootView, id);
        if (saveDateHeader == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.sd_card_image;
        ImageView sdCardImage = ViewBindings.findChildViewById(rootView, id);
        if (sdCardImage == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // bind accepts any View, so a root that is not a RelativeLayout fails here with
        // ClassCastException, only after all eleven lookups have succeeded.
        return new RecyclerviewHolderCacheDelete1Binding((RelativeLayout) rootView, cacheSize, cacheSizeHeader, layoutCenter1, layoutCenter2, layoutCenter4, listItemCheckboxHCd11, magazineCover, magazineTitle, saveDate, saveDateHeader, sdCardImage);
    }
}
