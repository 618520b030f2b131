/*
 * Robolectric tests of ImagePreloader and ImageAdDrawable against a local HTTP server that serves
 * a small PNG for .png paths and 404 for the rest. prepareForAd fetches an ad's images and emits
 * one Boolean, which the tests read with runBlocking and single. The fetched bitmaps are then read
 * back by URL with getBitmap.
 */
package com.kakao.adfit.ads.image

import android.graphics.drawable.BitmapDrawable
import com.kakao.adfit.core.ImageFetcher
import com.kakao.adfit.view.ImageAdView
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ImagePreloaderTest {
    private lateinit var server: HttpServer

    /** Serves a 2x2 PNG for every path ending in .png, 404 for the rest. */
    @Before
    fun serve() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 lets the system pick a free port, which url reads back from the server address.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { ex ->
            val found = ex.requestURI.path.endsWith(".png")
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
            if (found) ex.responseBody.write(png)
            ex.close()
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun url(name: String) = "http://localhost:${server.address.port}/$name"
    private fun image(name: String) = NativeAdModel.Image(url(name), 2, 2)
    private fun prepared(ad: NativeAdModel) = runBlocking { ImagePreloader(ImageFetcher()).prepareForAd(ad).single() }

    @Test
    fun preparesAnAdAndShowsItsImages() {
        val preloader = ImagePreloader(ImageFetcher())
        val ad = NativeAdModel(image("bg.png"), image("icon.png"), image("info.png"))
        assertTrue(runBlocking { preloader.prepareForAd(ad).single() })
        val bitmap = preloader.getBitmap(url("bg.png"))!!
        assertEquals(2, bitmap.width)

        var updates = 0
        val view = object : ImageAdView(RuntimeEnvironment.getApplication()) {
            override fun updateImageAdImage() { updates++ }
        }
        val slot = ImageAdDrawable(view, image("bg.png"))
        val drawable = BitmapDrawable(view.resources, bitmap)
        slot.drawable = drawable
        slot.drawable = drawable
        // Setting the same drawable twice updates the view only once; a different drawable updates
        // it again.
        assertEquals(1, updates)
        slot.drawable = BitmapDrawable(view.resources, preloader.getBitmap(url("icon.png")))
        assertEquals(2, updates)
    }

    @Test
    fun requiredImagesDecideOptionalOnesDoNot() {
        // The first image is required: a missing one fails the ad even when the second is found,
        // and so does a video whose image is missing.
        assertFalse(prepared(NativeAdModel(image("gone"), image("icon.png"), null)))
        assertFalse(prepared(NativeAdModel(NativeAdModel.Video(image("gone")), null, null)))
        // With the video image found, missing second and third images still leave the result true.
        assertTrue(prepared(NativeAdModel(NativeAdModel.Video(image("poster.png")), image("gone"), image("gone2"))))
        // prepareImages on URLs that all return 404 emits false.
        assertFalse(runBlocking { ImagePreloader(ImageFetcher()).prepareImages(listOf(url("a"), url("b"))).single() })
    }
}
