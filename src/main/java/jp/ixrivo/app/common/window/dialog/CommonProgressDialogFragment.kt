/*
 * Shows a full-screen progress dialog that cannot be cancelled, optionally tinting its content
 * with a color passed in the arguments. onCreateDialog builds the content view and the dialog,
 * using the theme stored through initialize. The public methods can later hide the spinner or show
 * and hide the content view.
 */
package jp.ixrivo.app.common.window.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import jp.ixrivo.app.common.util.ActivityLifecycleUtility
import jp.ixrivo.app.common.util.BaseDialogFragment
import jp.ixrivo.app.databinding.PopupProgressBinding
import timber.log.Timber

class CommonProgressDialogFragment : BaseDialogFragment() {

    private var _binding: PopupProgressBinding? = null
    private var color: Int = initialColor

    /**
     * Throws if read before onCreateDialog creates the binding or after onDestroy clears it.
     */
    private val binding get() = _binding!!

    private fun getColorFromBundle(bundle: Bundle): Int {
        return bundle.getInt(ARG_COLOR, initialColor)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Timber.d("onCreateDialog(): Called.")
        _binding = PopupProgressBinding.inflate(requireActivity().layoutInflater)
        arguments?.let { color = getColorFromBundle(it) }

        // The sentinel -1 means no color was given, so the layout keeps its own background.
        if (color != initialColor) {
            binding.root.setBackgroundColor(color)
        }

        return Dialog(requireActivity(), dialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            // The window is transparent, so only the content view's background shows.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Back presses and outside touches cannot close it; only code can.
            setCancelable(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    fun hideProgress() {
        // Uses the binding directly, so this throws after onDestroy.
        binding.progress.visibility = View.INVISIBLE
    }

    fun hideBackground() {
        setBackgroundVisibility(View.INVISIBLE)
    }

    fun visibleBackground() {
        setBackgroundVisibility(View.VISIBLE)
    }

    private fun setBackgroundVisibility(visibility: Int) {
        // The task runs later, after onDestroy may have cleared the binding, hence the null check.
        ActivityLifecycleUtility.getInstance().pausablePostHandler.post {
            if (_binding == null) {
                Timber.w("_binding is null.")
                return@post
            }
            binding.root.visibility = visibility
        }
    }

    companion object {
        private const val ARG_COLOR = "color"
        const val initialColor = -1
        /**
         * Stays 0 until initialize is called.
         */
        private var dialogTheme: Int = 0

        @JvmStatic
        fun initialize(dialogTheme: Int) {
            this.dialogTheme = dialogTheme
        }

        @JvmStatic
        fun newInstance(): CommonProgressDialogFragment {
            return CommonProgressDialogFragment()
        }

        @JvmStatic
        fun newInstance(color: Int): CommonProgressDialogFragment {
            return CommonProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    // The color is stored as a boxed Integer and read back with getInt.
                    putSerializable(ARG_COLOR, color)
                }
            }
        }
    }
}
