/*
 * Once the host activity exists, shows a cancelable list dialog offering login, closing the viewer
 * or cancelling. The host must be a ViewerActivity, since every handler casts getActivity to it.
 * Each handler clears the activity's mIsShowPreviewLastConfirmation flag after acting. The
 * fragment's own layout is inflated normally, while the choices live in a separate dialog built
 * with CommonDialogBuilder.
 */
package com.ixvano.dmagazine.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.top.TopViewRelation;

import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

/**
 * 試し読み最終ページ遷移時の案内ダイアログ.
 */
public class PreviewLastConfirmationFragment extends Fragment {
    /**
     * Newインスタンス(Fragment)化
     * @return フラグメント
     */
    public static PreviewLastConfirmationFragment newInstance() {
        return new PreviewLastConfirmationFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        @SuppressWarnings("UnnecessaryLocalVariable")
        final View view = inflater.inflate(R.layout.fragment_preview_last_confirmation, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreate so that the activity is available; each call to
        // onActivityCreated shows a new dialog.
        final AlertDialog.Builder builder = CommonDialogBuilder.instance(getActivity());
        builder.setCancelable(true);

        // The order of these strings fixes the indexes handled in the click listener: 0 is login,
        // 1 closes the viewer and 2 cancels.
        String[] items = new String[]{
                getResources().getString(R.string.preview_viewer_dialog_login),
                getResources().getString(R.string.preview_viewer_dialog_closeViewer),
                getResources().getString(R.string.preview_viewer_dialog_cancel)
        };
        // Copies the strings into the CharSequence array that setItems takes.
        CharSequence[] message = new CharSequence[items.length];
        int i = 0;
        for (String item : items) {
            message[i] = item;
            i++;
        }

        builder.setItems(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which) {
                    case 0:
                        onClickLogin();
                        break;
                    case 1:
                        onClickViewerClose();
                        break;
                    case 2:
                        onClickCancel();
                        break;
                    // Any other index is treated as a cancel.
                    default:
                        onClickCancel();
                        break;
                }
                // Dismissed after every choice, once its handler has run.
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                // Cancelling the dialog, for example with Back, counts as the cancel choice, so
                // the flag is still cleared.
                onClickCancel();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // DIALOG CALLBACKS ////////////////////////////////////////////////////////////////////////////
    /**
     * ログインボタン押下
     */
    public void onClickLogin() {
        // Throws ClassCastException if the host is not a ViewerActivity.
        final ViewerActivity viewerActivity = (ViewerActivity) getActivity();
        // The viewer is closed first, and only then is the login screen requested from the same
        // activity.
        viewerActivity.onBackPressed(); // ビューワークローズ
        TopViewRelation.requestStartLoginView(getActivity()); // ログインアクティビティ起動
        // Cleared last, after the close and login requests.
        viewerActivity.mIsShowPreviewLastConfirmation = false;
    }

    /**
     * ビューワークローズボタン押下
     */
    public void onClickViewerClose() {
        final ViewerActivity viewerActivity = (ViewerActivity) getActivity();
        viewerActivity.onBackPressed(); // ビューワークローズ
        viewerActivity.mIsShowPreviewLastConfirmation = false;
    }

    /**
     * キャンセルボタン押下
     */
    public void onClickCancel() {
        final ViewerActivity viewerActivity = (ViewerActivity) getActivity();
        // Leaves the viewer open and calls menuAndTitleOn on it.
        viewerActivity.menuAndTitleOn();
        viewerActivity.mIsShowPreviewLastConfirmation = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
