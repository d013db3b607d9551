/*
 * Shows a non-cancelable dialog that displays up to three string resources (title, text1, text2)
 * and a close button, and tells a listener from the base class when it is dismissed. newInstance
 * stores the title and text1 ids in the fragment arguments. onCreateDialog reads them back,
 * inflates the layout and hides each text view whose id is 0. newInstance never supplies text2, so
 * text2 reads as 0 and its view is hidden.
 */
package jp.ixrivo.app.common.ordinary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.BaseListenerDialogFragment;

public class OrdinaryDialogFragment extends BaseListenerDialogFragment<OrdinaryDialogFragment.EventListener> {

    /**
     * Bundle keys for the resource ids, so the ids survive when the framework recreates the
     * fragment.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT1 = "text1";
    private static final String ARG_TEXT2 = "text2";

    private TextView mTitleTextView;
    private TextView mText1View;
    private TextView mText2View;

    /**
     * String resource ids, where 0 means the matching view is hidden; initSetting reads these
     * values.
     */
    private int mTitle;
    private int mText1;
    private int mText2;

    private EventListener mListener;

    public interface EventListener {

        void onDismiss();
    }

    /**
     * Android needs a public no-argument constructor to recreate a fragment; this one sets no
     * arguments.
     */
    public OrdinaryDialogFragment() {
        super();

        //無理に初期化
        mTitle = 0;
        mText1 = 0;
        mText2 = 0;
    }

    /**
     * Kept private so callers go through newInstance, which puts the ids into the arguments rather
     * than into fields.
     */
    private OrdinaryDialogFragment(int title, int text1) {
        super();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_TEXT1, text1);
        setArguments(args);
    }

    public static OrdinaryDialogFragment newInstance(int title, int text1) {
        return new OrdinaryDialogFragment(title, text1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    private int getTitleFromBundle(Bundle args) {
        return args.getInt(ARG_TITLE, 0);
    }

    private int getText1FromBundle(Bundle args) {
        return args.getInt(ARG_TEXT1, 0);
    }

    private int getText2FromBundle(Bundle args) {
        return args.getInt(ARG_TEXT2, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The ids are read again each time the dialog is built, so a recreated fragment shows the
        // same texts; a missing key yields 0.
        Bundle args = getArguments();
        mTitle = getTitleFromBundle(args);
        mText1 = getText1FromBundle(args);
        mText2 = getText2FromBundle(args);

        // The listener is captured here and used later by onDismiss.
        mListener = getListener();

        View view = View.inflate(getContext(), R.layout.fragment_ordinary_dialog, null);

        mTitleTextView = (TextView) view.findViewById(R.id.ordinary_dialog_title);
        mText1View = (TextView) view.findViewById(R.id.ordinary_dialog_text1);
        mText2View = (TextView) view.findViewById(R.id.ordinary_dialog_text2);

        view.findViewById(R.id.ordinary_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Back and outside touches do not close the dialog, so the close button is the only way to
        // dismiss it.
        setCancelable(false);

        // This must run after the three views are looked up, because initSetting writes to them.
        initSetting();

        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // super runs first; with no listener the dismiss is not reported.
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Each view either gets its text or is set to GONE. For example, newInstance(someTitle, 0)
     * shows only the title and hides both text views.
     */
    private void initSetting() {

        //-- タイトル設定 --
        if (mTitle != 0) {
            mTitleTextView.setText(mTitle);
        }
        else {
            mTitleTextView.setVisibility(View.GONE);
        }

        //-- テキスト１設定 --
        if (mText1 != 0) {
            mText1View.setText(mText1);
        }
        else {
            mText1View.setVisibility(View.GONE);
        }

        //-- テキスト２設定 --
        if (mText2 != 0) {
            mText2View.setText(mText2);
        }
        else {
            mText2View.setVisibility(View.GONE);
        }
    }

}
