// Stand-in for com.fungo.banner's holder factory (the library isn't served here).
package com.fungo.banner.holder

interface BannerHolderCreator<T, VH : BaseBannerHolder<T>> {
    fun onCreateBannerHolder(): VH
}
