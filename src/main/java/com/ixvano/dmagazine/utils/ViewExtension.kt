/*
 * Wraps the given listener in an OnSingleClickListener and routes every click through that
 * wrapper.
 */
package com.ixvano.dmagazine.utils

import android.view.View

import jp.ixrivo.app.common.util.OnSingleClickListener

fun View.setOnSingleClickListener(listener: View.OnClickListener) {
    val singleClickListener = OnSingleClickListener(listener)
    setOnClickListener { view -> singleClickListener.onClick(view) }
}
