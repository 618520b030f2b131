/*
 * Stores required-image results in the preparer's map and reports the first failure downstream as
 * false. It also sets the shared flag, so later failures and prepareImages emit nothing more.
 */
package com.kakao.adfit.ads.image

import android.graphics.Bitmap
import com.kakao.adfit.util.AdFitLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class ImageResultCollector(
    private val cache: HashMap<String, Bitmap>,
    private val isError: Ref.BooleanRef,
    private val collector: FlowCollector<Boolean>
) : FlowCollector<ImagePreloader.ImageResult> {
    override suspend fun emit(value: ImagePreloader.ImageResult) {
        when (value) {
            is ImagePreloader.ImageResult.Success -> cache[value.url] = value.bitmap
            is ImagePreloader.ImageResult.Failure -> {
                AdFitLog.error("Required image preparing failed. [url = ${value.url}]")
                // Keeps false from being emitted twice when several required images fail.
                if (!isError.element) {
                    isError.element = true
                    collector.emit(false) // failed
                }
            }
        }
    }
}
