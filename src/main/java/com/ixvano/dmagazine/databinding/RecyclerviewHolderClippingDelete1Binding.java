/*
 * Holds typed references to R.layout.recyclerview_holder_clipping_delete1. Unlike the other row
 * bindings here, its root is a LinearLayout, and it has eight required children: a checkbox, a
 * nested RelativeLayout, an image and five CommonTextViews. inflate builds the tree and calls
 * bind. bind looks up every id in alphabetical order, throws a NullPointerException naming the
 * first missing one, and only then constructs the binding. A tree passed straight to bind must
 * have a LinearLayout root, or the final cast fails.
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
 * ViewBinding de recyclerview_holder_clipping_delete1.xml.
 */
public final class RecyclerviewHolderClippingDelete1Binding implements ViewBinding {
    
    /**
     * ルートビュー。
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * 記事名（android:id="@+id/article_title"）。
     */
    @NonNull
    public final CommonTextView articleTitle;

    /**
     * チェックボックス（android:id="@+id/list_item_checkbox_h_cd1_1"）。
     */
    @NonNull
    public final CheckBox listItemCheckboxHCd11;

    /**
     * リスト項目のView（android:id="@+id/list_item_view_h_cd1_1"）。
     */
    @NonNull
    public final RelativeLayout listItemViewHCd11;

    /**
     * 雑誌カバー画像（android:id="@+id/magazine_cover"）。
     */
    @NonNull
    public final ImageView magazineCover;

    /**
     * ページ（android:id="@+id/magazine_page"）。
     */
    @NonNull
    public final CommonTextView magazinePage;

    /**
     * 保存日（android:id="@+id/magazine_save_date"）。
     */
    @NonNull
    public final CommonTextView magazineSaveDate;

    /**
     * 保存日ヘッダー（android:id="@+id/magazine_save_date_header"）。
     */
    @NonNull
    public final CommonTextView magazineSaveDateHeader;

    /**
     * 雑誌名（android:id="@+id/magazine_title"）。
     */
    @NonNull
    public final CommonTextView magazineTitle;

    /**
     * コンストラクタ。
     * 
     * @param rootView ルートビュー
     * @param articleTitle articleTitle
     * @param listItemCheckboxHCd11 listItemCheckboxHCd11
     * @param listItemViewHCd11 listItemViewHCd11
     * @param magazineCover magazineCover
     * @param magazinePage magazinePage
     * @param magazineSaveDate magazineSaveDate
     * @param magazineSaveDateHeader magazineSaveDateHeader
     * @param magazineTitle magazineTitle
     */
    private RecyclerviewHolderClippingDelete1Binding(@NonNull LinearLayout rootView, @NonNull CommonTextView articleTitle, @NonNull CheckBox listItemCheckboxHCd11, @NonNull RelativeLayout listItemViewHCd11, @NonNull ImageView magazineCover, @NonNull CommonTextView magazinePage, @NonNull CommonTextView magazineSaveDate, @NonNull CommonTextView magazineSaveDateHeader, @NonNull CommonTextView magazineTitle) {
        // Called only from bind, so each of the eight view arguments has already been found
        // non-null.
        this.rootView = rootView;
        this.articleTitle = articleTitle;
        this.listItemCheckboxHCd11 = listItemCheckboxHCd11;
        this.listItemViewHCd11 = listItemViewHCd11;
        this.magazineCover = magazineCover;
        this.magazinePage = magazinePage;
        this.magazineSaveDate = magazineSaveDate;
        this.magazineSaveDateHeader = magazineSaveDateHeader;
        this.magazineTitle = magazineTitle;
    }
    
    /**
     * getRoot is declared to return LinearLayout, matching the root type this layout's bind casts
     * to.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() { return rootView; }
    /**
     * インスタンスの生成。
     *
     * @param inflater レイアウトインフレーター
     */
    @NonNull
    public static RecyclerviewHolderClippingDelete1Binding inflate(@NonNull LayoutInflater inflater) {
        // Forwards with a null parent and false, leaving the root unattached and without
        // parent-derived LayoutParams.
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
    public static RecyclerviewHolderClippingDelete1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the result is the layout's own LinearLayout root; with true,
        // LayoutInflater would return parent and the cast in bind would target the wrong view.
        View root = inflater.inflate(R.layout.recyclerview_holder_clipping_delete1, parent, false);
        // Attachment is manual; parent must be non-null whenever this flag is true.
        if (attachToParent)
            parent.addView(root);
        // bind runs after attachment, so a layout missing an id throws while the root already sits
        // in parent.
        return bind(root);
    }
    
    /**
     * インスタンスの生成。
     * 
     * @param rootView ルートビュー
     */
    @NonNull
    public static RecyclerviewHolderClippingDelete1Binding bind(@NonNull View rootView) {
        // The id variable is reassigned before each lookup, so each failure message reports
        // exactly the id that could not be found.
        int id;
        id = R.id.article_title;
        // The lookup searches below rootView and takes its result type from this assignment; a
        // non-CommonTextView under article_title throws ClassCastException.
        CommonTextView articleTitle = ViewBindings.findChildViewById(rootView, id);
        // For example, if article_title were absent, the message would carry the resource name
        // ending in "id/article_title", and none of the seven later ids would be checked.
        if (articleTitle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.list_item_checkbox_h_cd1_1;
        CheckBox listItemCheckboxHCd11 = ViewBindings.findChildViewById(rootView, id);
        if (listItemCheckboxHCd11 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // This nested RelativeLayout is a required child, separate from the LinearLayout root.
        id = R.id.list_item_view_h_cd1_1;
        RelativeLayout listItemViewHCd11 = ViewBindings.findChildViewById(rootView, id);
        if (listItemViewHCd11 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // magazine_cover is resolved here in the same way as in the cache-delete binding, but it
        // is searched only under this root.
        id = R.id.magazine_cover;
        ImageView magazineCover = ViewBindings.findChildViewById(rootView, id);
        if (magazineCover == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.magazine_page;
        CommonTextView magazinePage = ViewBindings.findChildViewById(rootView, id);
        if (magazinePage == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.magazine_save_date;
        CommonTextView magazineSaveDate = ViewBindings.findChildViewById(rootView, id);
        if (magazineSaveDate == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // The save-date header is looked up after the save date itself, because the ids are
        // checked in alphabetical order, not in field order.
        id = R.id.magazine_save_date_header;
        CommonTextView magazineSaveDateHeader = ViewBindings.findChildViewById(rootView, id);
        if (magazineSaveDateHeader == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.magazine_title;
        CommonTextView magazineTitle = ViewBindings.findChildViewById(rootView, id);
        if (magazineTitle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // The LinearLayout cast is the last check; a root of any other class throws
        // ClassCastException only after all eight lookups have passed.
        return new RecyclerviewHolderClippingDelete1Binding((LinearLayout) rootView, articleTitle, listItemCheckboxHCd11, listItemViewHCd11, magazineCover, magazinePage, magazineSaveDate, magazineSaveDateHeader, magazineTitle);
    }
}
