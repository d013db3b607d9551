/*
 * Shows the magazine or mook tab screen as a full-screen fragment. The secondary constructor
 * stores an is_mook flag in the arguments Bundle. onCreateView reads that flag once and inflates
 * the layout. It then adds a MagazineMookListTabView built from the host activity and the flag,
 * and hides the action bar.
 */
package com.ixvano.dmagazine.top

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.ixvano.dmagazine.databinding.ListMagazineTablistBinding

import jp.ixrivo.app.common.util.BaseFragment

import timber.log.Timber

/**
 * 雑誌一覧タブ画面の Fragment クラス
 */
class MagazineMookListTabFragment(): BaseFragment() {

    private var _binding: ListMagazineTablistBinding? = null
    private val argIsMook = "is_mook"
    private var isMookDefaultValue = false
    /**
     * Lazy, so the value is read from arguments on first use in onCreateView, after the
     * constructor has set them; missing arguments or a missing key give false.
     */
    private val isMook by lazy {
        getIsMookFromBundle(arguments)
    }

    /**
     * Only valid between onCreateView and onDestroyView; outside that window _binding is null and
     * this throws.
     */
    private val binding get() = _binding!!

    /**
     * The flag goes into arguments rather than a field because a recreated fragment is built with
     * the no-argument constructor and only its arguments Bundle carries the value over.
     */
    constructor(isMook: Boolean): this() {
        val bundle = Bundle()
        bundle.putBoolean(argIsMook, isMook)
        arguments = bundle
    }

    private fun getIsMookFromBundle(arguments: Bundle?): Boolean {
        if (arguments == null) {
            return isMookDefaultValue
        }
        return arguments.getBoolean(argIsMook, isMookDefaultValue)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("start onCreateView")
        // Inflate the layout for this fragment
        _binding = ListMagazineTablistBinding.inflate(inflater, container, false)
        val context = activity
        // activity is null when the fragment is not attached; the tab view is then not added and
        // the container stays empty.
        if (context != null) {
            binding.magazineList.addView(MagazineMookListTabView(context, isMook))
        }
        hideActionBar()
        Timber.d("end onCreateView")
        return binding.root
    }

    /**
     * ActionBarを非表示とする。
     */
    private fun hideActionBar() {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    override fun onDestroyView() {
        Timber.d("onDestroyView called.")
        super.onDestroyView()
        // Cleared after super so the fragment holds no views once they are destroyed; later
        // binding access would throw.
        _binding = null
    }

}
