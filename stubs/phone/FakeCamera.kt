// Stand-in for the phone's camera under CameraX: the bound ImageAnalysis analyzer gets frames made from pictures the run gives.
package stubs.phone

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/** A YUV_420_888 android.media.Image whose Y plane is [y] (grey image, w x h), chroma planes neutral. */
class GreyImage(private val w: Int, private val h: Int, private val y: ByteArray) : Image() {
    init { mIsImageValid = true }
    private fun plane(bytes: ByteArray, stride: Int) = object : Plane() {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }
    private val uv = ByteArray((w / 2) * (h / 2)) { 128.toByte() }
    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = w
    override fun getHeight() = h
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> = arrayOf(plane(y, w), plane(uv, w / 2), plane(uv, w / 2))
    override fun close() {}
}

/** The frames the fake camera hands to the ImageAnalysis analyzer when use cases are bound. */
object FakeCamera {
    var frames: List<Image> = emptyList()
    /** The analyzers bound now, each with its executor: a picture shown later reaches them too. */
    val analyzers = mutableListOf<Pair<Executor, ImageAnalysis.Analyzer>>()

    /** Shows the camera a picture: an Image, a bitmap, or the path of an image file. */
    fun show(picture: Any) {
        frames = listOf(picture as? Image ?: run {
            val bmp = picture as? Bitmap ?: BitmapFactory.decodeFile(picture.toString())
            val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
            GreyImage(bmp.width, bmp.height, ByteArray(px.size) { i ->
                ((Color.red(px[i]) * 299 + Color.green(px[i]) * 587 + Color.blue(px[i]) * 114) / 1000).toByte() })
        })
        analyzers.forEach(::deliver)
    }

    /** Hands the frames to an analyzer, unless its screen shut its executor down (and so stopped the camera). */
    fun deliver(to: Pair<Executor, ImageAnalysis.Analyzer>) {
        if ((to.first as? ExecutorService)?.isShutdown == true) return
        frames.forEach { img -> to.first.execute { to.second.analyze(imageProxyOf(img)) } }
    }
}

fun imageProxyOf(img: Image): ImageProxy = stub { name, args ->
    when (name) {
        "getImage" -> img
        "getWidth" -> img.width; "getHeight" -> img.height; "getFormat" -> img.format
        "getCropRect" -> Rect(0, 0, img.width, img.height)
        "getImageInfo" -> stub<ImageInfo>()
        else -> Unit
    }
}

/** ProcessCameraProvider.getInstance(ctx) (Kotlin callers go through the Companion) -> completed future. */
@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider\$Companion", isInAndroidSdk = false)
class ShadowProcessCameraProviderCompanion {
    @Implementation
    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
        Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider::class.java, "sAppInstance"))
}

/** bindToLifecycle feeds FakeCamera.frames to the bound ImageAnalysis' analyzer, on its executor. */
@Implements(ProcessCameraProvider::class, isInAndroidSdk = false)
class ShadowProcessCameraProvider {
    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        for (ia in useCases.filterIsInstance<ImageAnalysis>()) {
            val executor = ReflectionHelpers.getField<Executor>(ia, "mSubscribedAnalyzerExecutor") ?: continue
            val analyzer = ReflectionHelpers.getField<ImageAnalysis.Analyzer>(ia, "mSubscribedAnalyzer")
            FakeCamera.analyzers += executor to analyzer
            FakeCamera.deliver(executor to analyzer)
        }
        return stub()
    }
    @Implementation fun unbindAll() = FakeCamera.analyzers.clear()
    /**
     * unbind ignores the use cases it is given, so their analyzers stay listed and keep getting
     * shown pictures, while CameraX detaches them.
     */
    @Implementation fun unbind(vararg useCases: UseCase) {}
}
