// Stand-in for Kakao AdFit's image loader (com.kakao.adfit.core.ImageFetcher), which no registry
// here serves: fetches the image at a URL over HttpURLConnection, decodes it and caches the bitmap.
package com.kakao.adfit.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ImageFetcher {
    private val cache = ConcurrentHashMap<String, Bitmap>()

    fun getCached(url: String): Bitmap? = cache[url]

    /**
     * Emits the decoded bitmap once. A connection or HTTP error throws; an undecodable body emits
     * nothing.
     */
    fun fetch(url: String): Flow<Bitmap> = flow {
        val connection = URL(url).openConnection() as HttpURLConnection
        val bitmap = try {
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } finally {
            connection.disconnect()
        }
        if (bitmap != null) {
            cache[url] = bitmap
            emit(bitmap)
        }
    }.flowOn(Dispatchers.IO)
}
