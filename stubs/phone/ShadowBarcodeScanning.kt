// Stand-in for ML Kit's barcode scanner, whose native library can't load on the JVM: ZXing decodes the frame.
package stubs.phone

import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** BarcodeScanning.getClient() -> scanner that decodes the InputImage (media Image Y plane or bitmap) with ZXing. */
@Implements(BarcodeScanning::class, isInAndroidSdk = false)
class ShadowBarcodeScanning {
    companion object {
        @JvmStatic @Implementation fun getClient(): BarcodeScanner = scanner()
        @JvmStatic @Implementation fun getClient(o: BarcodeScannerOptions): BarcodeScanner = scanner()

        private fun scanner(): BarcodeScanner = stub { name, args ->
            if (name == "process" && args[0] is InputImage) Tasks.forResult(decode(args[0] as InputImage)) else Unit
        }

        fun decode(img: InputImage): List<Barcode> {
            val media = img.mediaImage
            val source = if (media != null) {
                val plane = media.planes[0]; val buf = plane.buffer.duplicate()
                val y = ByteArray(buf.remaining()).also { buf.get(it) }
                PlanarYUVLuminanceSource(y, plane.rowStride, media.height, 0, 0, media.width, media.height, false)
            } else {
                val bmp = img.bitmapInternal!!; val px = IntArray(bmp.width * bmp.height)
                bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
                RGBLuminanceSource(bmp.width, bmp.height, px)
            }
            val result = try { MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))) }
                         catch (e: NotFoundException) { return emptyList() }
            return listOf(Barcode(stub<BarcodeSource> { n, _ ->
                when (n) {
                    "getRawValue", "getDisplayValue" -> result.text
                    "getRawBytes" -> result.rawBytes
                    "getFormat" -> Barcode.FORMAT_QR_CODE
                    "getValueType" -> Barcode.TYPE_TEXT
                    else -> Unit
                }
            }))
        }
    }
}
