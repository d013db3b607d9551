/*
 * Binds R.layout.recyclerview_holder_docomo_id, a RelativeLayout row with a left and a right
 * CommonTextView. inflate creates the tree and passes it to bind. bind requires both ids, fails
 * with a NullPointerException naming the first missing one, and only then calls the private
 * constructor.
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
 * ViewBinding de recyclerview_holder_docomo_id.xml.
 */
public final class RecyclerviewHolderDocomoIdBinding implements ViewBinding {
    
    /**
     * ルートビュー。
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * 左側テキスト（android:id="@+id/left_docomo_id_text_holder"）。
     */
    @NonNull
    public final CommonTextView leftDocomoIdTextHolder;

    /**
     * 右側テキスト（android:id="@+id/right_text_holder"）。
     */
    @NonNull
    public final CommonTextView rightTextHolder;

    /**
     * コンストラクタ。
     * 
     * @param rootView ルートビュー
     * @param leftDocomoIdTextHolder leftDocomoIdTextHolder
     * @param rightTextHolder rightTextHolder
     */
    private RecyclerviewHolderDocomoIdBinding(@NonNull RelativeLayout rootView, @NonNull CommonTextView leftDocomoIdTextHolder, @NonNull CommonTextView rightTextHolder) {
        // Only bind creates instances, so both text views are guaranteed present by the time they
        // are stored.
        this.rootView = rootView;
        this.leftDocomoIdTextHolder = leftDocomoIdTextHolder;
        this.rightTextHolder = rightTextHolder;
    }
    
    /**
     * Returns the row's own RelativeLayout root, never the parent handed to inflate.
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
    public static RecyclerviewHolderDocomoIdBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment, so the root's XML layout parameters are not turned
        // into parent-specific LayoutParams.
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
    public static RecyclerviewHolderDocomoIdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view the layout root, which bind
        // requires.
        View root = inflater.inflate(R.layout.recyclerview_holder_docomo_id, parent, false);
        // Setting this to true while passing a null parent throws NullPointerException.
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
    public static RecyclerviewHolderDocomoIdBinding bind(@NonNull View rootView) {
        // The shared id variable makes each error message name the resource that was actually
        // being looked up.
        int id;
        id = R.id.left_docomo_id_text_holder;
        // The left text id is checked first; if both ids are missing, only
        // left_docomo_id_text_holder is reported.
        CommonTextView leftDocomoIdTextHolder = ViewBindings.findChildViewById(rootView, id);
        if (leftDocomoIdTextHolder == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        id = R.id.right_text_holder;
        CommonTextView rightTextHolder = ViewBindings.findChildViewById(rootView, id);
        if (rightTextHolder == null)
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        
        // The RelativeLayout cast fails with ClassCastException when bind is given a tree with
        // another root class.
        return new RecyclerviewHolderDocomoIdBinding((RelativeLayout) rootView, leftDocomoIdTextHolder, rightTextHolder);
    }
}
