package com.kakao.adfit.ads.image

/**
 * The images of a native ad. `media` is an [Image] or a [Video].
 */
class NativeAdModel(
    val media: Any?,
    val iconImage: Image?,
    val adInfoImage: Image?
) {
    class Image(val url: String, val width: Int, val height: Int)

    /** A video ad; `image` is its poster. */
    class Video(val image: Image?)
}
