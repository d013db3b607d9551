/*
 * Binds R.layout.recyclerview_holder_download2: a RelativeLayout root with two CommonTextViews and
 * a ToggleButton. It shares the description and title ids with RecyclerviewHolderDownload1Binding
 * but has a toggle where that binding has an image. inflate creates the tree and calls bind, which
 * looks up all three ids, throws on the first one missing, and passes the views to the private
 * constructor.
 */
package com.ixvano.dmagazine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.CommonTextView;

/**
 * ViewBinding de recyclerview_holder_download2.xml.
 */
public final class RecyclerviewHolderDownload2Binding implements ViewBinding {
    
    /**
     * ルートビュー。
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * 説明文（android:id="@+id/holder_download_description"）。
     */
    @NonNull
    public final CommonTextView holderDownloadDescription;

    /**
     * タイトル（android:id="@+id/holder_download_title"）。
     */
    @NonNull
    public final CommonTextView holderDownloadTitle;

    /**
     * トグルボタン（android:id="@+id/holder_download_toggle"）。
     */
    @NonNull
    public final ToggleButton holderDownloadToggle;

    /**
     * コンストラクタ。
     * 
     * @param rootView ルートビュー
     * @param holderDownloadDescription holderDownloadDescription
     * @param holderDownloadTitle holderDownloadTitle
     * @param holderDownloadToggle holderDownloadToggle
     */
    private RecyclerviewHolderDownload2Binding(@NonNull RelativeLayout rootView, @NonNull CommonTextView holderDownloadDescription, @NonNull CommonTextView holderDownloadTitle, @NonNull ToggleButton holderDownloadToggle) {
        // Only bind calls this constructor, so the toggle and both text views are already known to
        // be non-null.
        this.rootView = rootView;
        this.holderDownloadDescription = holderDownloadDescription;
        this.holderDownloadTitle = holderDownloadTitle;
        this.holderDownloadToggle = holderDownloadToggle;
    }
    
    /**
     * Returns this layout's own RelativeLayout root, never the parent given to inflate.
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
    public static RecyclerviewHolderDownload2Binding inflate(@NonNull LayoutInflater inflater) {
        // Forwards with no parent and no attachment, so the root's layout attributes are not
        // resolved against a parent.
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
    public static RecyclerviewHolderDownload2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view the layout root; with true, LayoutInflater
        // would hand back parent and bind would search the wrong tree.
        View root = inflater.inflate(R.layout.recyclerview_holder_download2, parent, false);
        // parent must be non-null whenever attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent)
            parent.addView(root);
        // Lookups run after attachment, so a layout lacking an id throws with the root already
        // added to parent.
        return bind(root);
    }
    
    /**
     * インスタンスの生成。
     * 
     * @param rootView ルートビュー
     */
    @NonNull
    public static RecyclerviewHolderDownload2Binding bind(@NonNull View rootView) {
        // The single id variable is reassigned for each lookup so the error message names the
        // exact missing resource.
        int id;
        id = R.id.holder_download_description;
        CommonTextView holderDownloadDescription = ViewBindings.findChildViewById(rootView, id);
        // If holder_download_description is missing, bind throws here, and the title and toggle
        // are never checked.
        if (holderDownloadDescription == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.holder_download_title;
        CommonTextView holderDownloadTitle = ViewBindings.findChildViewById(rootView, id);
        if (holderDownloadTitle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.holder_download_toggle;
        // The result is assigned to ToggleButton, so a plain button or another view class under
        // this id throws ClassCastException instead of reaching the null check.
        ToggleButton holderDownloadToggle = ViewBindings.findChildViewById(rootView, id);
        if (holderDownloadToggle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // Constructs the binding only once all three views exist and the root casts to
        // RelativeLayout; otherwise no instance is produced.
        return new RecyclerviewHolderDownload2Binding((RelativeLayout) rootView, holderDownloadDescription, holderDownloadTitle, holderDownloadToggle);
    }
}
