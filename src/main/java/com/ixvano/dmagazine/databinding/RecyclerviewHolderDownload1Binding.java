/*
 * Binds R.layout.recyclerview_holder_download1: a RelativeLayout root with a description and a
 * title CommonTextView and an ImageView. inflate builds the tree and delegates to bind. bind
 * checks the three ids in order and builds the instance only when all are present, so every public
 * field is non-null. Its description and title ids are the same as in
 * RecyclerviewHolderDownload2Binding, but each binding searches only its own tree.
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
 * ViewBinding de recyclerview_holder_download1.xml.
 */
public final class RecyclerviewHolderDownload1Binding implements ViewBinding {
    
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
     * 画像（android:id="@+id/image_download1"）。
     */
    @NonNull
    public final ImageView imageDownload1;

    /**
     * コンストラクタ。
     * 
     * @param rootView ルートビュー
     * @param holderDownloadDescription holderDownloadDescription
     * @param holderDownloadTitle holderDownloadTitle
     * @param imageDownload1 imageDownload1
     */
    private RecyclerviewHolderDownload1Binding(@NonNull RelativeLayout rootView, @NonNull CommonTextView holderDownloadDescription, @NonNull CommonTextView holderDownloadTitle, @NonNull ImageView imageDownload1) {
        // Reached only through bind, after all three child views have been checked for null.
        this.rootView = rootView;
        this.holderDownloadDescription = holderDownloadDescription;
        this.holderDownloadTitle = holderDownloadTitle;
        this.imageDownload1 = imageDownload1;
    }
    
    /**
     * Returns the outermost view of this row layout, as ViewBinding requires.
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
    public static RecyclerviewHolderDownload1Binding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false; no attachment happens, and the root gets no
        // parent-based LayoutParams.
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
    public static RecyclerviewHolderDownload1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so LayoutParams match its type, but attachToRoot is false so the
        // inflated root, not parent, is returned to bind.
        View root = inflater.inflate(R.layout.recyclerview_holder_download1, parent, false);
        // When this flag is true, parent must be non-null; addView on null throws
        // NullPointerException.
        if (attachToParent)
            parent.addView(root);
        // Any missing id throws from here, even when the root was just added to parent.
        return bind(root);
    }
    
    /**
     * インスタンスの生成。
     * 
     * @param rootView ルートビュー
     */
    @NonNull
    public static RecyclerviewHolderDownload1Binding bind(@NonNull View rootView) {
        // id is overwritten before each lookup so the failure message always matches the lookup
        // that failed.
        int id;
        id = R.id.holder_download_description;
        CommonTextView holderDownloadDescription = ViewBindings.findChildViewById(rootView, id);
        // The first missing view stops bind; with the description absent, the title and image ids
        // are never checked.
        if (holderDownloadDescription == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.holder_download_title;
        CommonTextView holderDownloadTitle = ViewBindings.findChildViewById(rootView, id);
        if (holderDownloadTitle == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.image_download1;
        ImageView imageDownload1 = ViewBindings.findChildViewById(rootView, id);
        // A view under image_download1 that is not an ImageView fails with ClassCastException on
        // the assignment above, not with this null check.
        if (imageDownload1 == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // The final cast requires a RelativeLayout root and throws ClassCastException for any
        // other root class.
        return new RecyclerviewHolderDownload1Binding((RelativeLayout) rootView, holderDownloadDescription, holderDownloadTitle, imageDownload1);
    }
}
