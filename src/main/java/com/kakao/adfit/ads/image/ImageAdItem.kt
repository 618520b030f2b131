package com.kakao.adfit.ads.image

import android.graphics.drawable.Drawable

/** An ad image slot: its fixed size and the drawable shown in it. */
interface ImageAdItem {
    var drawable: Drawable?
    val width: Int
    val height: Int
}
