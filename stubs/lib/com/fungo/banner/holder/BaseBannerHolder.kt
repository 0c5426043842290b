// Stand-in for com.fungo.banner's page holder (the library isn't served here): a page's layout,
// binding and click.
package com.fungo.banner.holder

import android.view.View

interface BaseBannerHolder<T> {
    fun getHolderResId(): Int

    fun onBindData(itemView: View, data: T)

    fun onPageClick(itemView: View, position: Int, data: T)
}
