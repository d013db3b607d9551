/*
 * Bolds the title of the selected tab in a TabLayout and sets the title of the tab being left back
 * to normal weight. The listener built by getTypefaceSelectedListener passes each tab's position
 * to setTypeface. setTypeface waits 100 ms on MainHandler and then reaches the title by fixed
 * child indexes. Any failure is logged rather than thrown, and reselecting a tab changes nothing.
 */
package com.ixvano.dmagazine.utils

import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

import jp.ixrivo.app.common.util.MainHandler

import timber.log.Timber

object TabLayoutExtension {

    private const val DELAY_MILLIS = 100L

    fun TabLayout.enableBoldSelectedTabListener(){
        // TabLayout is a HorizontalScrollView, which extends FrameLayout, so this cast always
        // succeeds.
        addOnTabSelectedListener(getTypefaceSelectedListener(this as FrameLayout))
    }

    @JvmStatic
    fun getTypefaceSelectedListener(frameLayout: FrameLayout): TabLayout.OnTabSelectedListener {
        return object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setTypefaceSelected(tab, Typeface.BOLD)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                setTypefaceSelected(tab, Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            private fun setTypefaceSelected(tab: TabLayout.Tab?, typeface: Int) {
                tab?.let {
                    setTypeface(frameLayout, tab.position, typeface)
                }
            }
        }
    }

    // タブのビュー階層が更新されるのを待ってから、タイトルの TextView の書体を変更する
    private fun setTypeface(frameLayout: FrameLayout, position: Int, @Typeface.Style typeface: Int) {
        try {
            MainHandler.postDelayed({
                try {
                    Timber.d("position %d", position)
                    // The path assumes that child 0 holds one child per tab in tab order, and that
                    // each tab's title TextView is its child at index 1.
                    val tabsContentFrameLayout = frameLayout.getChildAt(0) as ViewGroup
                    val tabs = tabsContentFrameLayout.getChildAt(position) as LinearLayout
                    val textViewTabTitle = tabs.getChildAt(1) as TextView
                    // Typeface.create keeps the current family and only swaps the style.
                    textViewTabTitle.typeface = Typeface.create(textViewTabTitle.typeface, typeface)
                } catch (e: Exception) {
                    Timber.e(e, "setTypeface error.")
                }
            }, DELAY_MILLIS)
        } catch (e: Exception) {
            Timber.e(e, "setTypeface error.")
        }
    }
}
