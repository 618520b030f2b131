// Stand-in for Kakao AdFit's service container (com.kakao.adfit.core.AdFitContainer), which no
// registry here serves: one per process, handing out the shared ImageFetcher.
package com.kakao.adfit.core

import android.content.Context

class AdFitContainer private constructor() {
    private val imageFetcher = ImageFetcher()

    fun imageFetcher(): ImageFetcher = imageFetcher

    companion object {
        private var instance: AdFitContainer? = null

        @JvmStatic
        fun getInstance(context: Context): AdFitContainer =
            instance ?: AdFitContainer().also { instance = it }
    }
}
