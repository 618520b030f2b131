// Stand-in for Kakao AdFit's image ad view (com.kakao.adfit.view.ImageAdView), which no registry
// here serves: updateImageAdImage redraws it when an ad image's drawable changes.
package com.kakao.adfit.view

import android.content.Context
import android.view.View

open class ImageAdView(context: Context) : View(context) {
    open fun updateImageAdImage() {
        invalidate()
    }
}
