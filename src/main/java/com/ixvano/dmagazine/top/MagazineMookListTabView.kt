/*
 * Builds a two-page pager, magazine list and mook list, inside a ConstraintLayout that shares an
 * activity-scoped MagazineListViewModel. The constructor inflates the layout, gets the view model
 * and calls initialize. initialize wires the adapter, title text, tab labels and back button, and
 * creates the back callback and the scrolling observer. Those two are registered only in
 * onAttachedToWindow and removed in onDetachedFromWindow, so initialize must run before the view
 * is attached. Going back either notifies TopNotification, when the host is TopActivity, or
 * finishes the activity.
 */
package com.ixvano.dmagazine.top

import android.view.LayoutInflater

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.ixvano.dmagazine.R
import com.ixvano.dmagazine.databinding.ListMagazineTablistViewBinding
import com.ixvano.dmagazine.utils.TabLayoutExtension

import jp.ixrivo.app.common.util.ContextUtility
import jp.ixrivo.app.common.util.MagazineListViewModel

import timber.log.Timber

/**
 * 雑誌・ムック一覧タブの画面クラス
 */
class MagazineMookListTabView  : ConstraintLayout {

    private val binding: ListMagazineTablistViewBinding

    private val viewModel: MagazineListViewModel

    private val isMook: Boolean

    private val fragmentActivity: FragmentActivity

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private lateinit var scrollingObserver: Observer<Boolean>

    companion object {
        // 各タブの文字列
        private val TAB_TITLES = arrayOf(
            ContextUtility.getContext().getString(R.string.text_magazine_list_button3),
            ContextUtility.getContext().getString(R.string.text_mook_list_button1)
        )
    }

    constructor(fragmentActivity: FragmentActivity, isMook: Boolean) : super(fragmentActivity) {
        this.fragmentActivity = fragmentActivity
        this.isMook = isMook
        binding = ListMagazineTablistViewBinding.inflate(LayoutInflater.from(fragmentActivity), this, true)
        // Scoped to the activity, so the instance lives as long as the activity, not this view.
        viewModel = ViewModelProvider(fragmentActivity)[MagazineListViewModel::class.java]
        // Must run after binding and viewModel are assigned, because it uses both, and before
        // attach, because onAttachedToWindow reads the lateinit fields it sets.
        initialize()
    }

    /**
     * 初期化処理
     */
    private fun initialize() {
        Timber.d("start")


        //戻る操作のコールバックを設定
        onBackPressedDispatcher()

        //ViewPager2の設定
        binding.pager.adapter = ScreenSlidePagerAdapter(fragmentActivity)
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //処理なし
            }

            override fun onPageSelected(position: Int) {
                Timber.d("onPageSelected(%d)", position)
                // Positions other than 0 and 1 leave the title text unchanged.
                when (position) {
                    0 -> {
                        binding.titleTab.setText(R.string.option_menu_section1)
                    }
                    1 -> {
                        binding.titleTab.setText(R.string.option_menu_section13)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                Timber.d("onPageScrollStateChanged(%d)", state)
            }
        })

        // ラベルを太文字にする
        with(TabLayoutExtension) { binding.tabLayout.enableBoldSelectedTabListener() }

        //初期タブ選択
        binding.pager.setCurrentItem(getPosition(), false)

        // タブ設定
        TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position ->
            // TabLayoutの文字列をセット
            tab.text = TAB_TITLES[position]
        }.attach()

        // backボタン
        binding.backButton.setOnClickListener {
            backPressed()
        }

        // スクロール判定LiveData
        scrollingObserver = Observer { isScrolling ->
            Timber.d("isScrolling = %s", isScrolling)
            // A true value turns off swipe paging and false turns it back on.
            binding.pager.isUserInputEnabled = !isScrolling
        }

        Timber.d("end")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added without a lifecycle owner, so the matching remove in onDetachedFromWindow is what
        // ends it.
        fragmentActivity.onBackPressedDispatcher.addCallback(onBackPressedCallback)
        // Observed with the activity as owner, so it would outlive this view; the removeObserver
        // on detach bounds it to the window lifetime.
        viewModel.scrollingInCaptionLiveData.observe(fragmentActivity, scrollingObserver)
    }

    override fun onDetachedFromWindow() {
        onBackPressedCallback.remove()
        viewModel.scrollingInCaptionLiveData.removeObserver(scrollingObserver)
        super.onDetachedFromWindow()
    }

    private fun getPosition(): Int {
        if (isMook) {
            return 1
        }
        return 0
    }

    /**
     * 戻る操作の処理
     */
    private fun onBackPressedDispatcher() {
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backPressed()
                // Removed after the first handling, so a later back press goes to other callbacks
                // or the default behaviour.
                this.remove()    //戻る操作のコールバックを削除
            }
        }
    }

    private fun backPressed() {
        // Activityの違いによって処理を変える
        if (fragmentActivity is TopActivity) {
            TopNotification.getInstance().notifyCloseMagazineView()
        } else {
            fragmentActivity.finish()
        }
        // ViewModel の LiveData の observer を明示的に削除する
        viewModel.scrollingInCaptionLiveData.removeObservers(fragmentActivity)
    }

    /**
     * ViewPager2 の adapter クラス
     */
    class ScreenSlidePagerAdapter(fm: FragmentActivity) : FragmentStateAdapter(fm) {
        override fun getItemCount(): Int = TAB_TITLES.size

        /**
         * Every page gets argument 0; any position above 1 falls back to the magazine list.
         */
        override fun createFragment(position: Int): Fragment = when(position) {
            0 -> MagazineListFragment.newInstance(0)
            1 -> MookListFragment.newInstance(0)
            else -> MagazineListFragment.newInstance(0)
        }
    }

}
