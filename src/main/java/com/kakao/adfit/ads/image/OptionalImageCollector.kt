/*
 * Stores optional-image results in the preparer's map; a failure only logs a warning, so it never
 * changes the value prepareImages emits.
 */
package com.kakao.adfit.ads.image

import android.graphics.Bitmap
import com.kakao.adfit.util.AdFitLog
import kotlinx.coroutines.flow.FlowCollector

internal class OptionalImageCollector(
    private val cache: HashMap<String, Bitmap>
) : FlowCollector<ImagePreloader.ImageResult> {
    override suspend fun emit(value: ImagePreloader.ImageResult) {
        when (value) {
            is ImagePreloader.ImageResult.Success -> cache[value.url] = value.bitmap
            is ImagePreloader.ImageResult.Failure -> AdFitLog.warning("Optional image preparing failed. [url = ${value.url}]")
        }
    }
}
