/*
 * Holds an ad image's drawable with a size fixed from the model image, and asks the view to
 * refresh only when a different drawable is set.
 */
package com.kakao.adfit.ads.image

import android.graphics.drawable.Drawable
import com.kakao.adfit.view.ImageAdView

internal class ImageAdDrawable(
    private val view: ImageAdView,
    image: NativeAdModel.Image
) : ImageAdItem {

    override var drawable: Drawable? = null
        set(value) {
            if (field != value) {
                field = value
                view.updateImageAdImage()
            }
        }

    override val width: Int = image.width

    override val height: Int = image.height
}
