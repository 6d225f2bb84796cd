/*
 * Turns a bitmap into the bytes of one ESC/POS raster image command, with one bit per pixel.
 */
package com.alrenex.sistargempresas

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream

class Utils {

    /**
     * The picture as an ESC/POS raster bit image (GS v 0, normal size): a header with the width in
     * bytes and the height in dots, then one bit a pixel, row by row, most significant bit first,
     * set where the pixel is dark and not transparent.
     */
    fun decodeBitmap(bmp: Bitmap): ByteArray {
        // Rows are padded to whole bytes: a width of 10 gives (10 + 7) / 8 = 2 bytes, and the last
        // 6 bits stay blank.
        val anchoBytes = (bmp.width + 7) / 8
        val salida = ByteArrayOutputStream()
        // Width and height are written low byte first, so a height of 300 becomes 44 then 1.
        salida.write(
            byteArrayOf(
                0x1D, 0x76, 0x30, 0x00,
                (anchoBytes % 256).toByte(), (anchoBytes / 256).toByte(),
                (bmp.height % 256).toByte(), (bmp.height / 256).toByte()
            )
        )
        for (y in 0 until bmp.height) {
            for (columna in 0 until anchoBytes) {
                var byte = 0
                for (bit in 0 until 8) {
                    val x = columna * 8 + bit
                    if (x < bmp.width && esOscuro(bmp.getPixel(x, y))) byte = byte or (0x80 shr bit)
                }
                salida.write(byte)
            }
        }
        return salida.toByteArray()
    }

    private fun esOscuro(color: Int): Boolean {
        // A weighted luma of the three channels out of 1000. White gives 255 and stays blank, and
        // a transparent pixel stays blank whatever its colour.
        val luminancia = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000
        return Color.alpha(color) >= 128 && luminancia < 128
    }
}
