/*
 * Preloads ad images into a per-instance bitmap map. prepareImages makes one load flow per
 * uncached URL and runs the required loads concurrently, then the optional ones, all under one
 * timeout, while two collectors store the results in the map. Its flow emits false at the first
 * required failure; otherwise it emits one true or false, depending on whether every required URL
 * ended up in the map.
 */
package com.kakao.adfit.ads.image

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import com.kakao.adfit.core.AdFitContainer
import com.kakao.adfit.core.ImageFetcher
import com.kakao.adfit.util.AdFitLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.flow.singleOrNull

class ImagePreloader(private val loader: ImageFetcher) {

    constructor(context: Context) : this(AdFitContainer.getInstance(context).imageFetcher())

    sealed class ImageResult(val url: String) {
        class Success(url: String, val bitmap: Bitmap) : ImageResult(url)
        class Failure(url: String) : ImageResult(url)
    }

    private val cache: HashMap<String, Bitmap> = HashMap()

    fun getBitmap(url: String): Bitmap? {
        // Copies a bitmap found in the fetcher's cache into the local map, so later lookups and
        // the required-URL check in prepareImages see it.
        return cache[url] ?: loader.getCached(url)?.also { cache[url] = it }
    }

    suspend fun loadFlow(url: String, timeout: Long): Flow<Bitmap?> {
        // fetch is invoked here, outside the returned flow, so it runs on every loadFlow call even
        // if the flow is never collected.
        val imageFlow = loader.fetch(url)
        return flow {
            val result = withTimeoutOrNull(timeout) {
                // Gives null if the fetch flow completes empty, has more than one element, or
                // outlasts the timeout.
                imageFlow.singleOrNull()
            }
            emit(result)
        }
    }

    suspend fun awaitBitmap(url: String, timeout: Long = PrepareTimeout): Bitmap? {
        return try {
            // Any exception, including one from fetch itself, becomes null, which createLoadFlows
            // reports as a Failure.
            loadFlow(url, timeout).single()
        } catch (_: Exception) {
            null
        }
    }

    suspend fun prepareForAd(ad: NativeAdModel): Flow<Boolean> {
        // A video contributes only its image's URL, and any other media type gives no required
        // URL, so only the optional icon and ad-info images are prepared.
        val backgroundUrl = when (val media = ad.media) {
            is NativeAdModel.Image -> media.url
            is NativeAdModel.Video -> media.image?.url
            else -> null
        }
        return prepareImages(listOfNotNull(backgroundUrl),
            buildList {
                ad.iconImage?.let { add(it.url) }
                ad.adInfoImage?.let { add(it.url) }
            }
        )
    }

    suspend fun prepareImages(
        urls: List<String>,
        optionalUrls: List<String> = emptyList(),
        timeout: Long = PrepareTimeout
    ): Flow<Boolean> {
        val startTime = if (AdFitLog.isDebugEnabled()) {
            AdFitLog.debug("Image preparing started. [${urls.size} / ${optionalUrls.size}]")
            SystemClock.elapsedRealtime()
        } else {
            0L
        }
        val requiredFlows = createLoadFlows(urls)
        val optionalFlows = createLoadFlows(optionalUrls)
        // URLs that are already cached produce no flow. If every required and optional URL is
        // cached, both lists are empty and the result is flowOf(true) with no loading.
        return if (requiredFlows.isNotEmpty() || optionalFlows.isNotEmpty()) {
            flow {
                val isError = Ref.BooleanRef()
                try {
                    // Optional loads start only after all required loads finish. A timeout is
                    // swallowed, so the required check below still decides the result.
                    withTimeout(timeout) {
                        requiredFlows.merge().collect(ImageResultCollector(cache, isError, this@flow))
                        optionalFlows.merge().collect(OptionalImageCollector(cache))
                    }
                } catch (_: Exception) {
                }
                if (isError.element) {
                    // already failed
                } else if (urls.any { !cache.contains(it) }) {
                    if (AdFitLog.isDebugEnabled()) {
                        val elapsed = SystemClock.elapsedRealtime() - startTime
                        AdFitLog.debug("Image preparing failed. [${cache.size} / ${urls.size + optionalUrls.size}] [elapsed = ${elapsed}ms]")
                    }
                    emit(false) // failed
                } else {
                    if (AdFitLog.isDebugEnabled()) {
                        val elapsed = SystemClock.elapsedRealtime() - startTime
                        AdFitLog.debug("Image preparing completed. [${cache.size} / ${urls.size + optionalUrls.size}] [elapsed = ${elapsed}ms]")
                    }
                    emit(true) // prepared
                }
            }
        } else {
            if (AdFitLog.isDebugEnabled()) {
                AdFitLog.debug("Image preparing is already finished.")
            }
            flowOf(true)
        }
    }

    private fun createLoadFlows(urls: List<String>): List<Flow<ImageResult>> {
        if (urls.isEmpty()) return emptyList()
        return buildList {
            for (url in urls) {
                // Cached URLs get no flow, so prepareImages checks the map rather than counting
                // results.
                if (getBitmap(url) != null) continue
                add(flow {
                    val bitmap = awaitBitmap(url)
                    if (bitmap == null) {
                        emit(ImageResult.Failure(url))
                    } else {
                        emit(ImageResult.Success(url, bitmap))
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Default wait in milliseconds, used per image by awaitBitmap and for a whole
         * prepareImages call.
         */
        private const val PrepareTimeout = 3000L
    }
}
